package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * A specialized form of {@link AttrDefItem} for an attribute that contains an
 * enumeration value.
 */
public class AttrDefEnum<T extends Enum<T> & XMLEnum<T>> extends AttrDefItem {
    //////////////////////////////////////////////////
    // Validation failure message formats

    private static final String MSG_MISSING_REQUIRED_ENUM_ATTR = "The required enum attribute ''{0}'' is missing.";
    /**
     * {0} is the attribute name, {1} the value found and {2} the enum class name. The text shows
     * {2} before {1}, but the arguments are supplied as name, value, class.
     */
    private static final String MSG_INVALID_ENUM_ATTR = "The attribute ''{0}'' must be a valid enum value of type ''{2}'' (found ''{1}''}.";

    //////////////////////////////////////////////////
    // Member variables

    private final T m_anyValue;

    //////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs an enum attribute definition.
     *
     * @param name     The name of the attribute.
     * @param anyValue The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final T anyValue) {
        // Defaults are no namespace and optional; m_anyValue serves both as the type to check
        // against and as the reference constant in allowedValue.
        this(name, Namespace.NULL, Required.OPTIONAL, anyValue);
    }

    /**
     * Constructs an enum attribute definition.
     *
     * @param name     The name of the attribute.
     * @param required Flag that indicates whether the element is required or
     *                 optional.
     * @param anyValue The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Required required, final T anyValue) {
        this(name, Namespace.NULL, required, anyValue);
    }

    /**
     * Constructs an enum attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param anyValue    The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Deprecation deprecation, final T anyValue) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, anyValue);
    }

    /**
     * Constructs an enum attribute definition.
     *
     * @param name        The name of the attribute.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     * @param anyValue    The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Deprecation deprecation, final String description,
                       final T anyValue) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, description, anyValue);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name      The name of the attribute.
     * @param namespace The namespace of the attribute
     * @param required  Flag that indicates whether the element is required or
     *                  optional.
     * @param anyValue  The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Namespace namespace,
                       final Required required, final T anyValue) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, anyValue);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param anyValue    The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Namespace namespace,
                       final Required required, final Deprecation deprecation, final T anyValue) {
        this(name, namespace, required, deprecation, null, anyValue);
    }

    /**
     * Constructs an attribute definition.
     *
     * @param name        The name of the attribute.
     * @param namespace   The namespace of the attribute
     * @param required    Flag that indicates whether the element is required or
     *                    optional.
     * @param deprecation Flag that indicates whether the element is deprecated.
     * @param description An optional description of the element.
     * @param anyValue    The enum value that specifies the type to check against.
     */
    public AttrDefEnum(final String name, final Namespace namespace,
                       final Required required, final Deprecation deprecation,
                       final String description, final T anyValue) {
        super(name, namespace, required, deprecation, description);
        this.m_anyValue = anyValue;
    }

    //////////////////////////////////////////////////
    // Properties

    /**
     * Gets the enumeration value.
     *
     * @return The enumeration.
     */
    public T getAnyValue() {
        return m_anyValue;
    }

    /**
     * Gets the name of the enumeration class.
     *
     * @return The name of the enumeration class.
     */
    public String getEnumClassName() {
        // This is the simple name of the runtime class of m_anyValue, without package. It is used
        // as the expected type in messages and output.
        return m_anyValue.getClass().getSimpleName();
    }

    //////////////////////////////////////////////////
    // Methods

    /**
     * Evaluates whether the value of the attribute is an allowed value for the
     * enum.
     *
     * @return True if the value is an allowed enum value; false otherwise.
     */
    public boolean allowedValue(final String value) {
        // A null or undefined value is never allowed.
        if (StringUtil.isDefined(value)) {
            // A fromXml result other than m_anyValue is taken as a match.
            if (m_anyValue.fromXml(value) != m_anyValue) {
                return true;
            }
            // The value maps to m_anyValue; check it against another constant
            for (T any : m_anyValue.enumValues()) {
                if (any != m_anyValue) {
                    if (any.fromXml(value) == m_anyValue) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    //////////////////////////////////////////////////
    // Validation methods

    /**
     * Validates the enumeration value of the attribute.
     */
    @Override
    public ValidationResultValue validate(final String value,
                                          final ValidationMessages messages) {
        final ValidationResultValue superResult = super.validate(value, messages);
        // A value the superclass reports as absent is returned unchanged, so required-attribute
        // handling stays in the superclass.
        if (superResult instanceof ValidationResultValueDoesNotExist) return superResult;

        if (allowedValue(value)) {
            return new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
        }
        // The enum's simple class name fills the expected-values slot of the message.
        messages.addError(
                ValidationEngine.createMessageAttrNameValueAndExpectedValues(
                        MSG_INVALID_ENUM_ATTR, getNamespace(), getName(), value, getEnumClassName()));
        return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
    }

    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_ENUM_ATTR;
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
        // Only the constant is added to the superclass hash, matching the identity check in
        // equals.
        return HashCodeUtil.hash(
                super.hashCode(),
                getAnyValue()
        );
    }

    /**
     * Compares this instance to the other instance for equality.
     *
     * @param other The other instance to compare with.
     * @return true if the superclass and the enum value are equal, otherwise false.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object other) {
        if (super.equals(other) && other instanceof AttrDefEnum) {
            final AttrDefEnum that = (AttrDefEnum)other;
            // Enum constants are singletons, so identity is equality. Two definitions over the
            // same enum but with different reference constants are unequal even though they accept
            // the same values.
            if (this.getAnyValue() == that.getAnyValue()) return true;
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
        // The type is printed by class name only, not by the reference constant.
        StringUtil.toString(b, "Type", getEnumClassName(), indent + 1);
        return b;
    }
}
