package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Collection;
import java.util.Collections;

/**
 * Definition for an attribute whose value must come from a set of constants.
 */
@SuppressWarnings("WeakerAccess")
public class AttrDefConstant extends AttrDefItem {

    /** Message when a required attr is missing. */
    private static final String MSG_MISSING_REQUIRED_CONSTANT_ATTR = "The required constant attribute ''{0}'' is missing.";

    /** Maximum number of characters to show for valid constant value when showing invalid constant attributes. */
    private static final int MSG_INVALID_CONSTANT_ATTR_MAXIMUM_CONSTANTS_LENGTH = 80;

    /** Message when a constant is not one of the allowed values. */
    private static final String MSG_INVALID_CONSTANT_ATTR = "The attribute ''{0}'' must be a valid constant value from the set ''{2}'' (found ''{1}''}.";

    /** The constants that may be set to the attribute value. */
    private final Collection<? extends String> m_allowedValues;
    
    /**
     * Constructor for an optional, not deprecated attribute in the null namespace.
     * @param name the attribute name
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Collection<? extends String> allowedValues) {
        this(name, Namespace.NULL, Required.OPTIONAL, allowedValues);
    }

    /**
     * Constructor for a not deprecated attribute in the null namespace.
     * @param name the attribute name
     * @param required whether an attribute is required
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Required required, final Collection<? extends String> allowedValues) {
        this(name, Namespace.NULL, required, allowedValues);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Deprecation deprecation, final Collection<? extends String> allowedValues) {
        this(name, deprecation, null, allowedValues);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Deprecation deprecation, final String deprecatedMessage, final Collection<? extends String> allowedValues) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecatedMessage, allowedValues);
    }

    /**
     * Constructor for a not deprecated attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Namespace namespace, final Required required, final Collection<? extends String> allowedValues) {
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, allowedValues);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final Collection<? extends String> allowedValues) {
        this(name, namespace, required, deprecation, null, allowedValues);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param allowedValues the values that may be set to the attribute
     **/
    public AttrDefConstant(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String deprecatedMessage, final Collection<? extends String> allowedValues) {
        super(name, namespace, required, deprecation, deprecatedMessage);
        // A null collection becomes an empty list, so getAllowedValues never returns null and
        // every value is then rejected. A non-null collection is kept by reference, so later
        // changes made by the caller are seen here.
        m_allowedValues = (allowedValues != null) ? allowedValues : Collections.<String>emptyList();
    }

    /**
     * Gets the constants that may be set to this attribute.
     * @return the allowed values, not null
     **/
    public Collection<? extends String> getAllowedValues() {
        return m_allowedValues;
    } // method getAllowedValues

    /**
     * Gets whether the attribute contains one of the constants.
     * @param attrValue the value of the attribute, may be null
     * @return true if allowed, false otherwise
     **/
    public boolean allowedValue(final String attrValue) {
        // Null is rejected before the lookup, so a missing value never matches, even if the
        // collection holds a null entry.
        if (null == attrValue) {
            return false;
        }
        return StringUtil.isStringIn(attrValue, m_allowedValues);
    } // allowedValue

    /**
     * Validates the attribute definition.
     * @param attrValue the value of the attribute, may be null
     * @param messages the validation messages to be used for reporting any issues
     * @return the value with the validation results
     **/
    @Override
    public ValidationResultValue validate(final String attrValue, final ValidationMessages messages) {
        // The base class handles the missing and required cases. If it reports the value absent,
        // that result is returned as is, without checking against the constants.
        ValidationResultValue result = super.validate(attrValue, messages);
        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        }
        if (allowedValue(attrValue)) {
            return new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
        }
        // The allowed set is flattened into one string limited to 80 characters, so a large set
        // does not flood the message. That string fills {2}, and the offending value fills {1}.
        messages.addError(ValidationEngine.createMessageAttrNameValueAndExpectedValues(MSG_INVALID_CONSTANT_ATTR, getNamespace(), getName(), attrValue,
                StringUtil.toSingleString(getAllowedValues(), MSG_INVALID_CONSTANT_ATTR_MAXIMUM_CONSTANTS_LENGTH)));
        // The rejected text is kept in the result so callers can still see what was supplied.
        return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
    } // method validate

    /**
     * Gets the format string for reporting that a required attribute is missing that expects one argument, the attribute name.
     * @return the attribute name as a string format with one argument
     **/
    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_CONSTANT_ATTR;
    }

    /**
     * Generates a hash code for used when interacting with collections that use a hash code.
     * @return the hash code
     **/
    @Override
    public int hashCode() {
        // Combines the base hash with the allowed values, which is the one extra field that equals
        // compares.
        return HashCodeUtil.hash(super.hashCode(), getAllowedValues());
    }

    /**
     * Gets whether this object is equal to another item definition.
     * @param otherObject the other object used for comparison
     * @return true if equal (and both are of the same type), false otherwise
     **/
    @Override
    public boolean equals(final Object otherObject) {
        // Base equality is checked first, then the type. Allowed values are compared without
        // regard to order, so definitions listing "a","b" and "b","a" are equal.
        if (super.equals(otherObject)) {
            if (otherObject instanceof AttrDefConstant) {
                AttrDefConstant ad = (AttrDefConstant)otherObject;
                return CollectionUtil.equalsIgnoreOrder(getAllowedValues(), ad.getAllowedValues());
            }
        }
        return false;
    } // method equals

    /**
     * Serializes this object into a string.
     * @param builder the builder to use for constructing the string
     * @param indent the indent, cannot be less than zero
     * @return the string
     **/
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        StringBuilder sb = super.buildString(builder, indent);
        // The allowed values are appended under their own label after the base fields.
        StringUtil.toStringLabeled(sb, "Allowed values", getAllowedValues(), indent);
        return sb;
    } // method buildString

} // class AttrDefConstant
