package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition for an attribute whose value is a delimited list of integer values.
 */
@SuppressWarnings("WeakerAccess")
public class AttrDefDelimitedIntegers extends AttrDefItem {

    /** The default delimiter. */
    private static final String DEFAULT_DELIMITER = ",";

    /** Message when a required integer attr is missing. */
    private static final String MSG_MISSING_REQUIRED_INTEGER_ATTR = "The required delimited integer string attribute ''{0}'' is missing.";

    /** Message when an integer is invalid. */
    private static final String MSG_INVALID_INTEGER_ATTR = "The attribute ''{0}'' must be a valid delimited integer string value (found ''{1}''}.";

    /** Message when an integer is out of range. */
    private static final String MSG_OUT_OF_RANGE_INTEGER_ATTR = "The attribute ''{0}'' must be contain valid integer value(s) between {2} and {3} (found ''{1}''}.";

    /** The maximum allowed value. */
    private final int maximum;
    
    /** The minimum allowed value. */
    private final int minimum;

    /** The delimiter. */
    private final String delimiter;

    /**
     * Constructor for an optional integer string attribute in the null namespace with no enforced range.
     * @param name the attribute name
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final String delimiter) {
        // No range is given, so the chain ends with Integer.MIN_VALUE and Integer.MAX_VALUE, and
        // every int is accepted.
        this(name, Namespace.NULL, Required.OPTIONAL, delimiter);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final int minimum, final int maximum) {
        // Uses the default "," delimiter, an optional attribute, and no deprecation.
        this(name, Namespace.NULL, Required.OPTIONAL, DEFAULT_DELIMITER, minimum, maximum);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final String delimiter, final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, delimiter, minimum, maximum);
    }

    /**
     * Constructor for an attribute in the null namespace with no enforced range.
     * @param name the attribute name
     * @param required whether an attribute is required
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Required required, final String delimiter) {
        this(name, Namespace.NULL, required, delimiter);
    }

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param required whether an attribute is required
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Required required, final int minimum, final int maximum) {
        this(name, Namespace.NULL, required, DEFAULT_DELIMITER, minimum, maximum);
    }

    /**
     * Constructor for an attribute in the null namespace.
     * @param name the attribute name
     * @param required whether an attribute is required
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Required required, final String delimiter, final int minimum, final int maximum) {
        this(name, Namespace.NULL, required, delimiter, minimum, maximum);
    }

    /**
     * Constructor for an attribute in the null namespace that is optional.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Deprecation deprecation, final String delimiter) {
        // Has no range arguments, so it goes through the unbounded constructor.
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, delimiter);
    }

    /**
     * Constructor for an attribute in the null namespace that is optional.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Deprecation deprecation, final String deprecatedMessage, final String delimiter) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecatedMessage, delimiter);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Deprecation deprecation, final int minimum, final int maximum) {
        // No deprecation message is given, so null is passed together with the default delimiter.
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, DEFAULT_DELIMITER, minimum, maximum);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Deprecation deprecation, final String delimiter, final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, delimiter, minimum, maximum);
    }

    /**
     * Constructor for an optional attribute in the null namespace.
     * @param name the attribute name
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Deprecation deprecation, final String deprecatedMessage, final String delimiter, final int minimum, final int maximum) {
        this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecatedMessage, delimiter, minimum, maximum);
    }

    /**
     * Constructor for a not deprecated integer string attribute with no enforced range.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final String delimiter) {
        // Not deprecated, with no message. The range is left open by the next constructor in the
        // chain.
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter);
    }

    /**
     * Constructor for an attribute with no enforced range.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String delimiter) {
        // The full int range is used as "no limit". buildString omits bounds that equal these
        // extremes.
        this(name, namespace, required, deprecation, null, delimiter, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructor for an attribute with no enforced range.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String deprecatedMessage, final String delimiter) {
        // Same open range, but with a custom deprecation message passed along.
        this(name, namespace, required, deprecation, deprecatedMessage, delimiter, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructor for a not deprecated integer string attribute.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final String delimiter, final int minimum, final int maximum) {
        // Not deprecated, with no message. The given bounds are passed on unchanged.
        this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter, minimum, maximum);
    }

    /**
     * Constructor for an attribute.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String delimiter, final int minimum, final int maximum) {
        this(name, namespace, required, deprecation, null, delimiter, minimum, maximum);
    }

    /**
     * Constructor for an attribute; if the minimum exceeds the maximum, both are set to zero.
     * @param name the attribute name
     * @param namespace the namespace
     * @param required whether an attribute is required
     * @param deprecation flag indicating whether the attribute is deprecated
     * @param deprecatedMessage the deprecation message, may be null
     * @param delimiter the delimiter for separating the tokens, if not set, uses {@value #DEFAULT_DELIMITER}
     * @param minimum the minimum allowed value
     * @param maximum the maximum allowed value
     **/
    public AttrDefDelimitedIntegers(final String name, final Namespace namespace, final Required required, final Deprecation deprecation, final String deprecatedMessage, final String delimiter, final int minimum, final int maximum) {
        // Bounds and delimiter are normalized after the base class has stored the common fields.
        super(name, namespace, required, deprecation, deprecatedMessage);
        int theMin = minimum;
        int theMax = maximum;
        if (theMin > theMax) {
            // A reversed range collapses to 0..0, so only 0 is then accepted. For example, minimum
            // 10 and maximum 5 give a definition that accepts only "0".
            theMax = theMin = 0;
        }
        this.minimum = theMin;
        this.maximum = theMax;
        // A delimiter that StringUtil.isDefined rejects falls back to ",".
        this.delimiter = StringUtil.isDefined(delimiter) ? delimiter : DEFAULT_DELIMITER;
    }

    /**
     * Gets the minimum.
     * @return the minimum allowed value
     **/
    public int getMinimum() {
        return minimum;
    }

    /**
     * Gets the maximum.
     * @return the maximum allowed value
     **/
    public int getMaximum() {
        return maximum;
    }

    /**
     * Gets the delimiter.
     * @return the delimiter
     **/
    private String getDelimiter() {
        return delimiter;
    }

    /**
     * Gets whether the value is in the allowed range.
     * @param value the value to check
     * @return true if in range, false otherwise
     **/
    public boolean inRange(final int value) {
        // Both bounds are inclusive. For example, with minimum 1 and maximum 3, the values 1, 2
        // and 3 pass, while 0 and 4 fail.
        return (value >= minimum) && (value <= maximum);
    }

    /**
     * Validates the attribute definition.
     * @param attrValue the value of the attribute, may be null
     * @param messages the validation messages to be used for reporting any issues
     * @return the value with the validation results
     **/
    @Override
    public ValidationResultValue validate(final String attrValue, final ValidationMessages messages) {
        // If the base class reports the value absent, that result is returned without parsing any
        // tokens.
        ValidationResultValue result = super.validate(attrValue, messages);
        if (result instanceof ValidationResultValueDoesNotExist) {
            return result;
        }
        boolean hasFormatErrors = false;
        boolean hasRangeErrors = false;
        // Every token is checked, even after an error, so each bad token gets its own message.
        for (String intStr : StringUtil.divideString(attrValue, delimiter, false)) {
            try {
                // Integer.parseInt accepts a leading sign but no surrounding spaces. Text beyond
                // the int range also throws, so "99999999999" counts as a format error, not a
                // range error.
                int theValue = Integer.parseInt(intStr);
                if (!inRange(theValue)) {
                    hasRangeErrors = true;
                    // The range message quotes the single offending token as {1}, with the bounds
                    // as {2} and {3}.
                    messages.addError(ValidationEngine.createMessageAttrNameValueAndRange(MSG_OUT_OF_RANGE_INTEGER_ATTR, getNamespace(), getName(), intStr, "" + getMinimum(), "" + getMaximum()));
                 }
            } catch (NumberFormatException ex) {
                hasFormatErrors = true;
                // The parse exception is attached to the message, and the failing token is quoted.
                messages.add(ValidationMessage.Level.ERROR, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_INTEGER_ATTR, getNamespace(), getName(), intStr), ex);
            }
        }
        // Format errors take precedence over range errors. With range 0..10, "1,x,99" yields an
        // invalid result, although messages for both "x" and "99" have been added.
        if (hasFormatErrors) {
            result = new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
        } else if (hasRangeErrors) {
            // Every token parsed, but at least one fell outside the range.
            result = new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(attrValue));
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
        return MSG_MISSING_REQUIRED_INTEGER_ATTR;
    }

    /**
     * Generates a hash code for used when interacting with collections that use a hash code.
     * @return the hash code
     **/
    @Override
    public int hashCode() {
        // Combines maximum, minimum and delimiter with the base hash, which are the same fields
        // that equals compares.
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getMaximum()), getMinimum()), getDelimiter());
    }

    /**
     * Gets whether this object is equal to another item definition.
     * @param otherObject the other object used for comparison
     * @return true if equal (and both are of the same type), false otherwise
     **/
    @Override
    public boolean equals(final Object otherObject) {
        if (super.equals(otherObject)) {
            if (otherObject instanceof AttrDefDelimitedIntegers) {
                AttrDefDelimitedIntegers ad = (AttrDefDelimitedIntegers)otherObject;
                // Both bounds and the delimiter must match. Bounds are compared as stored, after
                // any reversed range was collapsed to 0..0.
                return (getMaximum() == ad.getMaximum()) && (getMinimum() == ad.getMinimum()) && StringUtil.areReferencesEqual(getDelimiter(), ad.getDelimiter());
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
        StringUtil.toString(sb, "Delimiter", getDelimiter(), indent + 1);
        // Bounds left at the open defaults are omitted, so an unbounded definition shows only its
        // delimiter.
        if (getMinimum() != Integer.MIN_VALUE) {
            StringUtil.toString(sb, "Min", getMinimum(), indent + 1);
        }
        if (getMaximum() != Integer.MAX_VALUE) {
            StringUtil.toString(sb, "Max", getMaximum(), indent + 1);
        }
        return sb;
    }

} // class AttrDefDelimitedIntegers
