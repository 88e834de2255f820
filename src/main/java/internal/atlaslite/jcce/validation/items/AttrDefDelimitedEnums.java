package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Collection;

/**
 * Definition for a attribute whose value must be valid enumeration following a delimited string.
 * @param <T> the type of the enum
 */
@SuppressWarnings("WeakerAccess")
public class AttrDefDelimitedEnums<T extends Enum<T> & XMLEnum<T>> extends AttrDefItem {

    /** The default delimiter, i.e. {@value}. */
    private static final String DEFAULT_DELIMITER = ",";

    /** Message when a required enum attr is missing. */
    private static final String MSG_MISSING_REQUIRED_ENUM_ATTR = "The required enum attribute ''{0}'' is missing.";

    /** Message when an enum value is invalid. */
    private static final String MSG_INVALID_ENUM_ATTR = "The attribute ''{0}'' must be one or more valid enum value of type ''{2}'' (found ''{1}''}.";

    /** Any value of the allowed enum type. */
    private final T m_anyValue;

    /** The delimiter. */
    private final String m_delimiter;

    /**
     * Constructor for an optional enum attribute in the null namespace.
     * @param name the attribute name
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final T anyValue) {
        this(name, Namespace.NULL, anyValue);
    } // Constructor

    /**
     * Constructor for an optional enum attribute.
     * @param name the attribute name
     * @param namespace the namespace
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Namespace namespace, final T anyValue) {
        // Uses the default "," delimiter; the attribute is optional and not deprecated.
        this(name, namespace, DEFAULT_DELIMITER, anyValue);
    } // Constructor

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param required whether an attribute is required
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Required required, final T anyValue) {
        // Passes the default delimiter and no deprecation message straight to the full
        // constructor.
        this(name, Namespace.NULL, DEFAULT_DELIMITER, required, Deprecation.NOT_DEPRECATED, null, anyValue);
    }

    /**
     * Constructor for an optional enum attribute.
     * @param name the attribute name
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param namespace the namespace
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Namespace namespace, final String delimiter, final T anyValue) {
        // The delimiter may be null or empty here. The full constructor replaces it with the
        // default.
        this(name, namespace, delimiter, Required.OPTIONAL, Deprecation.NOT_DEPRECATED, null, anyValue);
    } // Constructor

    /**
     * Constructor for a not deprecated enum attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Namespace namespace, final Required required, final T anyValue) {
        this(name, namespace, DEFAULT_DELIMITER, required, Deprecation.NOT_DEPRECATED, null, anyValue);
    } // Constructor

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation whether the attribute is deprecated
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Deprecation deprecation, final T anyValue) {
        // No custom deprecation message, which means null is passed on.
        this(name, deprecation, null, anyValue);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation the deprecation status
     * @param deprecatedMessage custom deprecation warning message, may be null
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Deprecation deprecation, final String deprecatedMessage, final T anyValue) {
        // Uses the null namespace, the default delimiter, and an optional attribute.
        this(name, Namespace.NULL, DEFAULT_DELIMITER, Required.OPTIONAL, deprecation, deprecatedMessage, anyValue);
    }

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Required required, final Deprecation deprecation, final T anyValue) {
        this(name, Namespace.NULL, DEFAULT_DELIMITER, required, deprecation, null, anyValue);
    }

    /**
     * Constructor for an attribute in the null namespace with the default delimiter.
     * @param name the attribute name
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param deprecatedMessage custom deprecation warning message, may be null
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Required required, final Deprecation deprecation, final String deprecatedMessage, final T anyValue) {
        this(name, Namespace.NULL, DEFAULT_DELIMITER, required, deprecation, deprecatedMessage, anyValue);
    }

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param delimiter the delimiter for separating enum values
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final String delimiter, final Required required, final Deprecation deprecation, final T anyValue) {
        this(name, Namespace.NULL, delimiter, required, deprecation, null, anyValue);
    }

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param delimiter the delimiter for separating enum values
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param deprecatedMessage custom deprecation warning message, may be null
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final String delimiter, final Required required, final Deprecation deprecation, final String deprecatedMessage, final T anyValue) {
        this(name, Namespace.NULL, delimiter, required, deprecation, deprecatedMessage, anyValue);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param delimiter the delimiter for separating enum values
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Namespace namespace, final String delimiter, final Required required, final Deprecation deprecation, final T anyValue) {
        this(name, namespace, delimiter, required, deprecation, null, anyValue);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param delimiter the delimiter for separating enum values
     * @param required whether the attribute is required
     * @param deprecation whether the attribute is deprecated
     * @param deprecatedMessage custom deprecation warning message, may be null
     * @param anyValue any enum value
     **/
    public AttrDefDelimitedEnums(final String name, final Namespace namespace, final String delimiter, final Required required, final Deprecation deprecation, final String deprecatedMessage, final T anyValue) {
        // The base class keeps name, namespace, required flag and deprecation. Only the enum token
        // and the delimiter are stored here.
        super(name, namespace, required, deprecation, deprecatedMessage);
        // This value serves only as a type token. Its enum type drives token parsing, and its
        // class name appears in messages. It must not be null, because getEnumClassName calls
        // getClass on it.
        m_anyValue = anyValue;
        // A delimiter that StringUtil.isDefined rejects falls back to ",", so getDelimiter is
        // never left undefined.
        m_delimiter = StringUtil.isDefined(delimiter) ? delimiter : DEFAULT_DELIMITER;
    } // Constructor

    /**
     * Gets the delimiter.
     * @return the delimiter
     **/
    protected String getDelimiter() {
        return m_delimiter;
    }

    /**
     * Gets any enum value.
     * @return any value
     **/
    protected T getAnyValue() {
        return m_anyValue;
    } // method getAnyValue

    /**
     * Gets the class name of the enumeration.
     * @return the enum class name
     **/
    protected String getEnumClassName() {
        // Uses the simple class name, without the package, for messages and buildString output.
        return getAnyValue().getClass().getSimpleName();
    } // method getEnumClassName

    /**
     * Gets whether the value is an allowed for this attribute definition.
     * @param attrValue the value of the attribute, may be null
     * @return true if allowed, false otherwise
     **/
    protected boolean isValueAllowed(final String attrValue) {
        // An undefined value is rejected before splitting.
        if (StringUtil.isDefined(attrValue)) {
            // With the default delimiter, "A,B" is split into the tokens "A" and "B", and each is
            // checked on its own.
            Collection<String> enumValues = StringUtil.fromSingleString(attrValue, getDelimiter());
            // If splitting yields no tokens at all, the value is rejected and is not treated as an
            // empty valid list.
            if (!CollectionUtil.isEmpty(enumValues)) {
                for (String enumValue : enumValues) {
                    // A null lookup means the token matches no constant of the enum type. The
                    // first such token rejects the whole value, and later tokens are not examined.
                    if (XMLEnumImpl.fromXmlAttrWithValidation(enumValue, getAnyValue()) == null) {
                        // value is invalid
                        return false;
                    }
                }
                // all values were valid
                return true;
            }
        }
        return false;
    } // method isValueAllowed

    /**
     * Validates the attribute definition.
     * @param attrValue the value of the attribute, may be null
     * @param messages the validation messages to be used for reporting any issues
     * @return the value with the validation results
     **/
    @Override
    public ValidationResultValue validate(final String attrValue, final ValidationMessages messages) {
        // If the base class reports the value absent, that result is returned without checking any
        // tokens.
        ValidationResultValue result = super.validate(attrValue, messages);
        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        }
        if (isValueAllowed(attrValue)) {
            return new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
        }
        // The message names the enum type as {2} instead of listing its constants. It quotes the
        // whole attribute text, not the failing token.
        messages.addError(ValidationEngine.createMessageAttrNameValueAndExpectedValues(MSG_INVALID_ENUM_ATTR, getNamespace(), getName(), attrValue, getEnumClassName()));
        return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
    } // method validate

    /**
     * Gets the format string for reporting that a required attribute is missing that expects one argument, the attribute name.
     * @return the attribute name as a string format with one argument
     **/
    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_ENUM_ATTR;
    }

    /**
     * Generates a hash code for used when interacting with collections that use a hash code.
     * @return the hash code
     **/
    @Override
    public int hashCode() {
        // Combines the base hash with the enum token and the delimiter, which are the same fields
        // that equals compares.
        return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getAnyValue()), getDelimiter());
    }

    /**
     * Gets whether this object is equal to another item definition.
     * @param otherObject the other object used for comparison
     * @return true if equal (and both are of the same type), false otherwise
     **/
    @Override
    public boolean equals(final Object otherObject) {
        if (super.equals(otherObject)) {
            if (otherObject instanceof AttrDefDelimitedEnums) {
                // The type argument is erased at run time, so this cast cannot be checked. The
                // result is used only through its getters.
                @SuppressWarnings("unchecked") AttrDefDelimitedEnums<T> ad = (AttrDefDelimitedEnums<T>)otherObject;
                // The enum token is compared by identity. Two definitions built with different
                // constants of the same enum are therefore unequal, even though they accept the
                // same values.
                return (getAnyValue() == ad.getAnyValue()) && StringUtil.areReferencesEqual(getDelimiter(), ad.getDelimiter());
            }
        }
        return false;
    }

    /**
     * Serializes this object into a string.
     * @param builder the builder to use for constructing the string
     * @param indent the indent, cannot be less than zero
     * @return the string
     **/
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        StringBuilder sb = super.buildString(builder, indent);
        // Extra fields are written one indent level deeper than the base output, so they nest
        // under it.
        StringUtil.toString(sb, "Type", getEnumClassName(), indent + 1);
        StringUtil.toString(sb, "Delimiter", getDelimiter(), indent + 1);
        return sb;
    }

} // class AttrDefDelimitedEnums
