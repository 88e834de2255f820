package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * <p>Defines a <code>long</code> attribute</p>
 *
 * <b>Implementation Notes:</b><BR>
 * This validates within a inclusive min/max range.
 */
public class AttrDefLong extends AttrDefItem {
	
	/**
	 * Missing required long attribute.  ''{0}'' is the attribute name.
	 */
	private static final String MSG_MISSING_REQUIRED_LONG_ATTR = "The required long attribute ''{0}'' is missing.";
	/**
	 * Invalid long attribute.  ''{0}'' is the attribute name.  ''{1}'' is the attribute value
	 */
	private static final String MSG_INVALID_LONG_ATTR = "The attribute ''{0}'' must be a valid long value (found ''{1}''}.";
	/**
	 * Out of range long attribute.
	 * ''{0}'' is the attribute name.  ''{1}'' is the attribute value that is out of range, ''{2}'' is the minimum
	 * value, and ''{3}'' is the maximum value.
	 */
	private static final String MSG_OUT_OF_RANGE_LONG_ATTR = "The attribute ''{0}'' must be a valid long value " +
					"between {2} and {3} (found ''{1}''}.";

	/**
	 * Maximum value
	 */
	private long m_maximum;

	/**
	 * Minimum value
	 */
	private long m_minimum;

	/**
	 * Constructs a new long attribute definition that is not required, not deprecated, and is in the NULL namespace
	 * with no min/max range (defaults to min/max long values).
	 *
	 * @param p_name attribute name
	 */
	public AttrDefLong(String p_name) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition that is not deprecated and is in the NULL namespace
	 * with no min/max range (defaults to min/max long values).
	 *
	 * @param p_name attribute name
	 * @param p_required required state
	 */
	public AttrDefLong(String p_name, Required p_required) {
		this(p_name, Namespace.NULL, p_required, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition that is not required, not deprecated, and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, long p_minimum, long p_maximum) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition that is not deprecated and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_required required state
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Required p_required, long p_minimum, long p_maximum) {
		this(p_name, Namespace.NULL, p_required, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition that is not required and is in the NULL namespace
	 * with no min/max range (defaults to min/max long values).
	 *
	 * @param p_name attribute name
	 *
	 * @param p_deprecation deprecation state
	 */
	public AttrDefLong(String p_name, Deprecation p_deprecation) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, null, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition that is not required and is in the NULL namespace
	 * with no min/max range (defaults to min/max long values).
	 *
	 * @param p_name attribute name
	 */
	public AttrDefLong(String p_name, Deprecation p_deprecation, String p_msg) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, p_msg, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_deprecation deprecation state
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Deprecation p_deprecation, int p_minimum, int p_maximum) {
		// The int bounds widen to long. This overload is the one chosen when int arguments follow
		// a Deprecation.
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, null, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_deprecation deprecation state
	 * @param p_deprecationMessage deprecation message
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Deprecation p_deprecation, String p_deprecationMessage, int p_minimum, int p_maximum) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, p_deprecationMessage, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition that is not deprecated, with the range defaulting to the
	 * min/max long values.
	 *
	 * @param p_name attribute name
	 * @param p_namespace attribute namespace
	 * @param p_required required state
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required) {
		// Reaches the long-bounded default range through the constructors below.
		this(p_name, p_namespace, p_required, Deprecation.NOT_DEPRECATED, null);
	}

	/**
	 * Constructs a new long attribute definition with the range defaulting to the min/max long values.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation) {
		// The range here defaults to the long bounds, the same as those used by
		// AttrDefLong(String). The two forms therefore agree under equals, and buildString
		// prints no Min or Max for this one.
		this(p_name, p_namespace, p_required, p_deprecation, null, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition with the range defaulting to the min/max long values.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 * @param p_deprecateMsg deprecation message
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation, String p_deprecateMsg) {
		this(p_name, p_namespace, p_required, p_deprecation, p_deprecateMsg, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Constructs a new long attribute definition that is not deprecated.
	 *
	 * @param p_name attribute name
	 * @param p_namespace attribute namespace
	 * @param p_required required state
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required, long p_minimum, long p_maximum) {
		this(p_name, p_namespace, p_required, Deprecation.NOT_DEPRECATED, null, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation, long p_minimum, long p_maximum) {
		this(p_name, p_namespace, p_required, p_deprecation, null, p_minimum, p_maximum);
	}

	/**
	 * Constructs a new long attribute definition.  If the minimum is greater than the maximum, both are set to 0.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 * @param p_deprecationMsg deprecation message
	 * @param p_minimum minimum range
	 * @param p_maximum maximum range
	 */
	public AttrDefLong(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation, String p_deprecationMsg, long p_minimum, long p_maximum) {
		super(p_name, p_namespace, p_required, p_deprecation, p_deprecationMsg);
		// If the minimum exceeds the maximum, both collapse to 0, and only "0" then validates. For
		// example, a range of 10 to 5 becomes 0 to 0.
		if (p_minimum > p_maximum) {
			p_minimum = p_maximum = 0;
		}
		m_minimum = p_minimum;
		m_maximum = p_maximum;
	}

	/**
	 * Returns the minimum range supported
	 *
	 * @return minimum
	 */
	public long getMinimum() {
		return m_minimum;
	}

	/**
	 * Returns the maximum range supported
	 *
	 * @return maximum
	 */
	public long getMaximum() {
		return m_maximum;
	}

	/**
	 * Returns whether the range is in range of the specified value
	 *
	 * @param p_value value to check
	 * @return <code>true</code> if in range, <code>false</code> if not
	 */
	public boolean inRange(long p_value) {
		// Both ends are inclusive: with a range of 1 to 10, the values 1 and 10 pass while 0 and
		// 11 fail.
		return ((p_value >= m_minimum) && (p_value <= m_maximum));
	}

	/**
	 *
	 * @see AttrDefItem#validate(java.lang.String,ValidationMessages)
	 */
	public ValidationResultValue validate(String p_attrValue, ValidationMessages p_messages) {
		// Only an absent value returns here. Any present value, even one that triggered a
		// deprecation or replacement-tag warning, is then parsed.
		ValidationResultValue result = super.validate(p_attrValue, p_messages);
		if (result instanceof ValidationResultValueDoesNotExist) {
			return result;
		}
		else {
			// Attribute does exist so determine if it's a valid long value
			try {
					// If the long value is in range, it's valid
				long longValue = Long.parseLong(p_attrValue);
				// Long.parseLong accepts an optional sign but no surrounding whitespace, and a
				// number beyond the long range throws. "99999999999999999999" is therefore
				// reported as invalid, not as out of range.
				if (inRange(longValue)) {
					return new ValidationResultValueExistsAndValid(this, new ValidationValueString(p_attrValue));
				}
			}
			catch (NumberFormatException e) {
					// Create a message to explain what the problem was
					// Note that last message component is the catch exception
				String msg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_LONG_ATTR, getNamespace(), getName(), p_attrValue);
				// The parse exception is attached to the error so its detail is kept.
				p_messages.add(ValidationMessage.Level.ERROR, msg, e);
				return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(p_attrValue));
			}
			// Still here, not in range so build message and report error
			String msg = ValidationEngine.createMessageAttrNameValueAndRange(MSG_OUT_OF_RANGE_LONG_ATTR, getNamespace(), getName(), p_attrValue, getMinimum() + "", getMaximum() + "");
			p_messages.addError(msg);
			return new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(p_attrValue));
		}
	}

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		return MSG_MISSING_REQUIRED_LONG_ATTR;
	}

	/**
	 * Returns the hash code for this attribute definition.  Instances are considered equal based on:<P>
	 * <UL>
	 * <LI> Maximum and minimum range.
	 * <LI> Deprecation
	 * <LI> Required
	 * <LI> AttrDefItem rules
	 * </UL>
	 *
	 * @return hash code.
	 */
	public int hashCode() {
		int code = super.hashCode();
		// The range is folded in on top of the base hash, matching the extra fields that equals
		// compares.
		code = HashCodeUtil.hash(code, getMaximum());
		code = HashCodeUtil.hash(code, getMinimum());
		return code;
	}

	/**
	 * Returns whether this item is as another definitional item.  Items are considered equal based on:
	 * <UL>
	 * <LI> Maximum and minimum range
	 * <LI> AttrDefItem rules
	 * </UL>
	 *
	 * @return <code>true</code> if equal, <code>false</code> if not.
	 */
	public boolean equals(Object p_other) {
		// Base equality is checked first, so name, namespace, required state and deprecation must
		// match as well as the range.
		if (super.equals(p_other) && (p_other instanceof AttrDefLong)) {
			AttrDefLong other = (AttrDefLong)p_other;
			if (getMaximum() == other.getMaximum()) {
				if (getMinimum() == other.getMinimum()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @see AttrDefItem#buildString(java.lang.StringBuilder,int)
	 */
	public StringBuilder buildString(StringBuilder p_builder, int p_level) {
		StringBuilder sb = super.buildString(p_builder, p_level);
		// A bound is printed only when it differs from the full long range, so the default
		// bounds do not show up.
		if (getMinimum() != Long.MIN_VALUE) {
			StringUtil.toString(sb, "Min", Long.valueOf(getMinimum()), p_level+1);
		}
		if (getMaximum() != Long.MAX_VALUE) {
			StringUtil.toString(sb, "Max", Long.valueOf(getMaximum()), p_level+1);
		}
		return sb;
	}
}
