package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * <p>Defines a TCP Port attribute</p>
 *
 * <b>Implementation Notes:</b><BR>
 * This validates within a inclusive min/max range.
 */
public class AttrDefTCPPort extends AttrDefItem {
	
	/**
	 * Missing required TCP Port attribute.  ''{0}'' is the attribute name.
	 */
	private static final String MSG_MISSING_REQUIRED_TCPPORT_ATTR = "The required TCP Port attribute ''{0}'' is missing.";
	/**
	 * Invalid TCP Port attribute.  ''{0}'' is the attribute name.  ''{1}'' is the attribute value
	 */
	private static final String MSG_INVALID_TCPPORT_ATTR = "The attribute ''{0}'' must be a valid TCP Port value (found ''{1}''}.";
	/**
	 * Out of range TCP Port attribute.
	 * ''{0}'' is the attribute name.  ''{1}'' is the attribute value that is out of range, ''{2}'' is the minimum
	 * value, and ''{3}'' is the maximum value.
	 */
	private static final String MSG_OUT_OF_RANGE_TCPPORT_ATTR = "The attribute ''{0}'' must be a valid TCP Port value " +
					"between {2} and {3} (found ''{1}''}.";

	/**
	 * Constructs a new TCP Port attribute definition that is not required, not deprecated, and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 */
	public AttrDefTCPPort(String p_name) {
		this(p_name, Namespace.NULL, Required.OPTIONAL);
	}

	/**
	 * Constructs a new TCP Port attribute definition that is not deprecated and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_required required state
	 */
	public AttrDefTCPPort(String p_name, Required p_required) {
		this(p_name, Namespace.NULL, p_required);
	}

	/**
	 * Constructs a new TCP Port attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_deprecate deprecation state
	 */
	public AttrDefTCPPort(String p_name, Deprecation p_deprecate) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecate, null);
	}

	/**
	 * Constructs a new TCP Port attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_msg Deprecation message
	 * @param p_deprecate deprecation state
	 */
	public AttrDefTCPPort(String p_name, Deprecation p_deprecate, String p_msg) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecate, p_msg);
	}

	/**
	 * Constructs a new TCP Port attribute definition that is not deprecated.
	 *
	 * @param p_name attribute name
	 * @param p_namespace attribute namespace
	 * @param p_required required state
	 */
	public AttrDefTCPPort(String p_name, Namespace p_namespace, Required p_required) {
		// This class adds no fields, so equals and hashCode come from AttrDefItem alone.
		super(p_name, p_namespace, p_required);
	}

	/**
	 * Constructs a new TCP Port attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecate deprecation state
	 */
	public AttrDefTCPPort(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecate) {
		this(p_name, p_namespace, p_required, p_deprecate, null);
	}

	/**
	 * Constructs a new TCP Port attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecate deprecation state
	 * @param p_msg Deprecation message
	 */
	public AttrDefTCPPort(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecate, String p_msg) {
		super(p_name, p_namespace, p_required, p_deprecate, p_msg);
	}

	/**
	 * Returns the minimum range supported
	 *
	 * @return minimum
	 */
	public int getMinimum() {
		// Port 0 is not accepted here; the valid range is 1 to 65535 inclusive.
		return 1;
	}

	/**
	 * Returns the maximum range supported
	 *
	 * @return maximum
	 */
	public int getMaximum() {
		return 65535;
	}

	/**
	 * Returns whether the range is in range of the specified value
	 *
	 * @param p_value value to check
	 * @return <code>true</code> if in range, <code>false</code> if not
	 */
	public boolean inRange(int p_value) {
		// Both ends are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
		return ((p_value >= getMinimum()) && (p_value <= getMaximum()));
	}

	/**
	 *
	 * @see AttrDefItem#validate(java.lang.String,ValidationMessages)
	 */
	public ValidationResultValue validate(String p_attrValue, ValidationMessages p_messages) {
		// Missing-required errors and deprecation or replacement-tag warnings are already recorded
		// by the base call. Only an absent value returns early.
		ValidationResultValue result = super.validate(p_attrValue, p_messages);
		if (result instanceof ValidationResultValueDoesNotExist) {
			return result;
		}
		else {
				// Attribute does exist so determine if it's a valid TCP Port value
			try {
				// Integer.parseInt rejects non-numeric text and anything beyond the int range.
				// "3000000000" is reported as invalid, while "70000" and "-1" parse and are then
				// reported as out of range.
				int intValue = Integer.parseInt(p_attrValue);
				if (inRange(intValue)) {
					return new ValidationResultValueExistsAndValid(this, new ValidationValueString(p_attrValue));
				}
			}
			catch (NumberFormatException e) {
				String msg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_TCPPORT_ATTR, getNamespace(), getName(), p_attrValue);
				// Only the formatted message is recorded here, without the parse exception.
				p_messages.addError(msg);
				return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(p_attrValue));
			}
			// Still here, not in range so build message and report error
			String msg = ValidationEngine.createMessageAttrNameValueAndRange(MSG_OUT_OF_RANGE_TCPPORT_ATTR, getNamespace(), getName(), p_attrValue, getMinimum() + "", getMaximum() + "");
			p_messages.addError(msg);
			return new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(p_attrValue));
		}
	}

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		// The base validate uses this when a required TCP Port attribute is absent.
		return MSG_MISSING_REQUIRED_TCPPORT_ATTR;
	}
}
