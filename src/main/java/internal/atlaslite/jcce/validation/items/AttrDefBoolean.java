package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition for a boolean attribute.
 */
@SuppressWarnings("WeakerAccess")
public class AttrDefBoolean extends AttrDefItem {

    /** Message when a required boolean attr is missing. */
    private static final String MSG_MISSING_REQUIRED_BOOLEAN_ATTR = "The required attribute ''{0}'' is missing.";

    /** Message when a boolean value is invalid. */
    private static final String MSG_INVALID_BOOLEAN_ATTR = "The attribute ''{0}'' must be a valid boolean value (found ''{1}''}.";

    /**
     * Constructor for an optional, not deprecated attribute in the null namespace.
     * @param name the attribute name
     **/
    public AttrDefBoolean(final String name) {
        this(name, Namespace.NULL, Required.OPTIONAL);
    }

    /**
     * Constructor for a not deprecated attribute in the null namespace.
     * @param name the attribute name
     * @param required whether an attribute is required
     **/
    public AttrDefBoolean(final String name, final Required required) {
        this(name, Namespace.NULL, required);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     **/
    public AttrDefBoolean(final String name, final Deprecation deprecation) {
        this(name, deprecation, null);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     **/
    public AttrDefBoolean(final String name, final Deprecation deprecation, final String deprecatedMessage) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecatedMessage);
    }

    /**
     * Constructor for a not deprecated attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     **/
    public AttrDefBoolean(final String name, final Namespace namespace, final Required required) {
        super(name, namespace, required);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     **/
    public AttrDefBoolean(final String name, final Namespace namespace, final Required required, final Deprecation deprecation) {
        this(name, namespace, required, deprecation, null);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace of the attribute
     * @param required whether the attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     **/
    public AttrDefBoolean(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String deprecatedMessage) {
        super(name, namespace, required, deprecation, deprecatedMessage);
    }

    /**
     * Validates the attribute definition.
     * @param attrValue the value of the attribute, may be null
     * @param messages the validation messages to be used for reporting any issues
     * @return the value with the validation results
     **/
    @Override
    public ValidationResultValue validate(final String attrValue, final ValidationMessages messages) {
        // The base class decides whether the value exists and whether it is required. When it
        // reports the value absent, this returns early so that no boolean error is added on top of
        // its own message.
        ValidationResultValue result = super.validate(attrValue, messages);
        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        }
        // UNDEFINED is passed as the fallback, so getting UNDEFINED back is how the check below
        // tells that the text did not read as a boolean.
        TernaryValue tvBoolean = StringUtil.validBoolean(attrValue, TernaryValue.UNDEFINED);
        if (tvBoolean == TernaryValue.UNDEFINED) {
            // The error quotes the raw attribute text as {1}, together with the
            // namespace-qualified name as {0}.
            messages.addError(ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_BOOLEAN_ATTR, getNamespace(), getName(), attrValue));
            // An unparseable value is still wrapped with its text. Callers can then tell "present
            // but wrong" apart from "absent".
            result = new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
        } else {
            result = new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
        }
        return result;
    } // method validate

    /**
     * Gets the format string for reporting that a required attribute is missing that expects one argument, the attribute name.
     * @return the attribute name as a string format with one argument
     **/
    @Override
    public String getMissingRequiredAttributeFormatString() {
        return MSG_MISSING_REQUIRED_BOOLEAN_ATTR;
    }

    /**
     * Gets whether two attribute values are equal, also comparing them as boolean values.
     * @param value the first value, may be null
     * @param otherValue the second value, may be null
     * @return true if equal, false otherwise
     **/
    @Override
    public boolean equalsAttributeValue(final ValidationValueString value, final ValidationValueString otherValue) {
        // Plain textual equality from the base class is tried first. Values are compared as
        // booleans only when that fails, so two different spellings that read as the same boolean
        // count as equal.
        boolean areEqual = super.equalsAttributeValue(value, otherValue);
        if (areEqual) {
            return true;
        }
        // With only one side null there is nothing to parse. Any null case the base comparison
        // treats as equal has already returned true above.
        if ((null == value) || (null == otherValue)) {
            return false;
        }
        TernaryValue tvThis = StringUtil.validBoolean(value.getValue(), TernaryValue.UNDEFINED);
        TernaryValue tvOther = StringUtil.validBoolean(otherValue.getValue(), TernaryValue.UNDEFINED);
        // Two texts that both fail to parse each yield UNDEFINED; they differ textually, so they are not equal.
        return (tvThis != TernaryValue.UNDEFINED) && (tvThis == tvOther);
    } // method equalsAttributeValue
    
} // class AttrDefBoolean
