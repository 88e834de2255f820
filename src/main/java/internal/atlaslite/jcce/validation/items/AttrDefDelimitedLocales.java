package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.LocaleUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * A specialized form of {@link AttrDefItem} for an attribute that contains a
 * delimited locales string.
 */
public class AttrDefDelimitedLocales extends AttrDefItem {
    //////////////////////////////////////////////////
    // Data members

    private static final String DEFAULT_DELIMITER = ",";

    //////////////////////////////////////////////////
    // Validation failure message formats

    private static final String MSG_MISSING_REQUIRED_DELIMITED_LOCALES_ATTR = "The required delimited locales string attribute ''{0}'' is missing.";
    /**
     * {0} takes the attribute name and {1} the offending entry. validate passes the single failing
     * locale here, not the whole attribute value.
     */
    private static final String MSG_INVALID_DELIMITED_LOCALES_ATTR = "The attribute ''{0}'' must be a valid delimited locales string value (found ''{1}''}.";

    //////////////////////////////////////////////////
    // Member variables

    private final String m_delimiter;

    //////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs a delimited locales string attribute definition with comma
     * delimited.
     *
     * @param name The name of the attribute.
     */
    public AttrDefDelimitedLocales(final String name) {
        // Defaults are no namespace, optional and a comma delimiter.
        this(name, Namespace.NULL, Required.OPTIONAL, DEFAULT_DELIMITER);
    }

    /**
     * Constructs a delimited locales string attribute definition with comma
     * delimited.
     *
     * @param name     The name of the attribute.
     * @param required Flag that indicates whether the element is required or
     *                 optional.
     */
    public AttrDefDelimitedLocales(final String name, final Required required) {
        this(name, Namespace.NULL, required, DEFAULT_DELIMITER);
    }

    /**
     * Constructs a delimited locales string attribute definition.
     *
     * @param name      The name of the attribute.
     * @param delimiter The delimiter for the string.
     */
    public AttrDefDelimitedLocales(final String name, final String delimiter) {
        this(name, Namespace.NULL, Required.OPTIONAL, delimiter);
    }

    /**
     * Constructs a delimited locales string attribute definition.
     *
     * @param name      The name of the attribute.
     * @param namespace The namespace of the attribute.
     * @param required  Flag that indicates whether the attribute is required or
     *                  optional.
     * @param delimiter The delimiter for the string.
     */
    public AttrDefDelimitedLocales(final String name, final Namespace namespace,
                                   final Required required, final String delimiter) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter);
    }

    /**
     * Constructs a delimited locales string attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param delimiter   The delimiter for the string.
     */
    public AttrDefDelimitedLocales(final String name, final Namespace namespace,
                                   final Required required, final Deprecation deprecation, final String delimiter) {
        this(name, namespace, required, deprecation, null, delimiter);
    }

    /**
     * Constructs a delimited locales string attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     * @param delimiter   The delimiter for the string; a comma if undefined.
     */
    public AttrDefDelimitedLocales(final String name, final Namespace namespace,
                                   final Required required, final Deprecation deprecation, final String description,
                                   final String delimiter) {
        super(name, namespace, required, deprecation, description);
        // An undefined delimiter falls back to a comma, so m_delimiter is never undefined after
        // construction. A null delimiter and an explicit "," therefore build equal definitions,
        // given equal superclass state.
        this.m_delimiter = StringUtil.isDefined(delimiter) ? delimiter : DEFAULT_DELIMITER;
    }

    //////////////////////////////////////////////////
    // Properties

    private String getDelimiter() {
        // This getter is private, so equals, hashCode and buildString are its only users outside
        // the field itself.
        return m_delimiter;
    }

    //////////////////////////////////////////////////
    // Validation methods

    /**
     * Validates the delimited locales string value of the attribute.
     */
    @Override
    public ValidationResultValue validate(final String value,
                                          final ValidationMessages messages) {
        final ValidationResultValue superResult = super.validate(value, messages);
        // A value the superclass reports as absent is returned unchanged. Missing-required
        // reporting stays with the superclass and is not repeated here.
        if (superResult instanceof ValidationResultValueDoesNotExist) return superResult;

        // Every entry is checked rather than stopping at the first bad one. Each invalid locale
        // gets its own message, and the flag only decides the final result type.
        boolean valid = true;
        for (String locale : StringUtil.divideString(value, m_delimiter, false)) {
            // A fresh builder per entry keeps the error detail of one locale out of the message
            // for the next.
            StringBuilder error = new StringBuilder();
            if (!LocaleUtil.isValidLocale(locale, error)) {
                valid = false;
                // The detail text from LocaleUtil is attached as an exception so the message can
                // carry the reason alongside the formatted text.
                messages.add(ValidationMessage.Level.ERROR,
                        ValidationEngine.createMessageAttrNameAndValue(
                                MSG_INVALID_DELIMITED_LOCALES_ATTR,
                                getNamespace(), getName(), locale), new Exception(error.toString()));
            }
        }
        if (!valid) {
            // The result always wraps the whole original value, even when only some entries
            // failed.
            return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
        }
        return new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
    }

    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_DELIMITED_LOCALES_ATTR;
    }

    //////////////////////////////////////////////////
    // Object methods

    /**
     * Provides a hash code using both the superclass and the members of this class.
     *
     * @return A hash code based on the members.
     */
    @Override
    public int hashCode() {
        // The delimiter is hashed because equals compares it, keeping equal definitions at equal
        // hash codes.
        return HashCodeUtil.hash(
                super.hashCode(),
                getDelimiter()
        );
    }

    /**
     * Compares this instance to the other instance for equality.
     *
     * @param other The other instance to compare with.
     * @return true if the superclass and the delimiter are equal, otherwise false.
     */
    @Override
    public boolean equals(final Object other) {
        if (super.equals(other) && other instanceof AttrDefDelimitedLocales) {
            final AttrDefDelimitedLocales that = (AttrDefDelimitedLocales)other;
            // Both delimiters passed through the constructor default, so neither side is ever
            // undefined here.
            if (StringUtil.areReferencesEqual(this.getDelimiter(), that.getDelimiter()))
                return true;
        }
        return false;
    }

    /**
     * Adds the member variables and values to the string builder for output.
     *
     * @param builder A StringBuilder to append to.
     * @param indent  The number of indentation levels.
     * @return A StringBuilder for chaining.
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        final StringBuilder b = super.buildString(builder, indent);
        // The delimiter is printed unconditionally since it always has a value.
        StringUtil.toString(b, "Delimiter", getDelimiter(), indent + 1);
        return b;
    }
}
