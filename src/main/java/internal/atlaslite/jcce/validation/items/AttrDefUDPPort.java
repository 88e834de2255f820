package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * <p>Defines a UDP port attribute</p>
 *
 * <b>Implementation Notes:</b><BR>
 * This validates within a inclusive min/max range.
 */
public class AttrDefUDPPort extends AttrDefItem {
	
	/**
	 * Missing required UDP port attribute.  ''{0}'' is the attribute name.
	 */
	private static final String MSG_MISSING_REQUIRED_UDP_PORT_ATTR = "The required UDP port attribute ''{0}'' is missing.";
	/**
	 * Invalid UDP port attribute.  ''{0}'' is the attribute name.  ''{1}'' is the attribute value
	 */
	private static final String MSG_INVALID_UDP_PORT_ATTR = "The attribute ''{0}'' must be a valid UDP port value (found ''{1}''}.";
	/**
	 * Out of range UDP port attribute.
	 * ''{0}'' is the attribute name.  ''{1}'' is the attribute value that is out of range, ''{2}'' is the minimum
	 * value, and ''{3}'' is the maximum value.
	 */
	private static final String MSG_OUT_OF_RANGE_UDP_PORT_ATTR = "The attribute ''{0}'' must be a valid UDP port value " +
					"between {2} and {3} (found ''{1}''}.";

	/**
	 * Constructs a new UDP Port attribute definition that is not required, not deprecated, and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 */
	public AttrDefUDPPort(String p_name) {
		this(p_name, Namespace.NULL, Required.OPTIONAL);
	}

	/**
	 * Constructs a new UDP Port attribute definition that is not deprecated and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_required required state
	 */
	public AttrDefUDPPort(String p_name, Required p_required) {
		this(p_name, Namespace.NULL, p_required);
	}

	/**
	 * Constructs a new UDP Port attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_deprecation deprecation state
	 */
	public AttrDefUDPPort(String p_name, Deprecation p_deprecation) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, null);
	}

	/**
	 * Constructs a new UDP Port attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_deprecation deprecation state
	 * @param p_deprecationMessage deprecation message
	 */
	public AttrDefUDPPort(String p_name, Deprecation p_deprecation, String p_deprecationMessage) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, p_deprecationMessage);
	}

	/**
	 * Constructs a new UDP Port attribute definition that is not deprecated.
	 *
	 * @param p_name attribute name
	 * @param p_namespace attribute namespace
	 * @param p_required required state
	 */
	public AttrDefUDPPort(String p_name, Namespace p_namespace, Required p_required) {
		// This class adds no fields, so equals and hashCode come from AttrDefItem alone.
		super(p_name, p_namespace, p_required);
	}

	/**
	 * Constructs a new UDP Port attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 */
	public AttrDefUDPPort(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation) {
		this(p_name, p_namespace, p_required, p_deprecation, null);
	}

	/**
	 * Constructs a new UDP Port attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 * @param p_deprecationMessage deprecation message
	 */
	public AttrDefUDPPort(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation, String p_deprecationMessage) {
		super(p_name, p_namespace, p_required, p_deprecation, p_deprecationMessage);
	}

	/**
	 * Returns the minimum range supported
	 *
	 * @return minimum
	 */
	public int getMinimum() {
		// Unlike the TCP definition, port 0 is accepted, giving an inclusive range of 0 to 65535.
		return 0;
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
		// Both ends are inclusive: 0 and 65535 pass, while -1 and 65536 fail.
		return ((p_value >= getMinimum()) && (p_value <= getMaximum()));
	}

	/**
	 *
	 * @see AttrDefItem#validate(java.lang.String,ValidationMessages)
	 */
	public ValidationResultValue validate(String p_attrValue, ValidationMessages p_messages) {
		// The base call has already handled absence, the missing-required error and any
		// deprecation or replacement-tag warning. Only an absent value stops here.
		ValidationResultValue result = super.validate(p_attrValue, p_messages);
		if (result instanceof ValidationResultValueDoesNotExist) {
			return result;
		}
		else {
				// Attribute does exist so determine if it's a valid UDP port
			try {
				// Text that is not an integer, or that lies beyond the int range such as
				// "3000000000", throws and is reported as invalid. "70000" and "-1" parse and are
				// reported as out of range instead.
				int intValue = Integer.parseInt(p_attrValue);
				if (inRange(intValue)) {
					return new ValidationResultValueExistsAndValid(this, new ValidationValueString(p_attrValue));
				}
			}
			catch (NumberFormatException e) {
				String msg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_UDP_PORT_ATTR, getNamespace(), getName(), p_attrValue);
				// Only the formatted message is recorded here, without the parse exception.
				p_messages.addError(msg);
				return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(p_attrValue));
			}
			// Still here, not in range so build message and report error
			String msg = ValidationEngine.createMessageAttrNameValueAndRange(MSG_OUT_OF_RANGE_UDP_PORT_ATTR, getNamespace(), getName(), p_attrValue, getMinimum() + "", getMaximum() + "");
			p_messages.addError(msg);
			return new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(p_attrValue));
		}
	}

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		// The base validate uses this when a required UDP port attribute is absent.
		return MSG_MISSING_REQUIRED_UDP_PORT_ATTR;
	}
}
