package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.LocaleUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Defines a Locale attribute
 */
public class AttrDefLocale extends AttrDefItem {

	/**
	 * Missing required Locale attribute.  ''{0}'' is the attribute name.
	 */
	private static final String MSG_MISSING_REQUIRED_LOCALE_ATTR = "The required Locale attribute ''{0}'' is missing.";
	/**
	 * Invalid Locale attribute.  ''{0}'' is the attribute name.  ''{1}'' is the attribute value
	 */
	private static final String MSG_INVALID_LOCALE_ATTR = "The attribute ''{0}'' must be a valid Locale value (found ''{1}''}.";

	/**
	 * Constructs a new Locale attribute definition that is not required, not deprecated, and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 */
	public AttrDefLocale(String p_name) {
		// Chains down to the AttrDefItem constructor, which fills in the remaining defaults.
		this(p_name, Namespace.NULL, Required.OPTIONAL);
	}

	/**
	 * Constructs a new Locale attribute definition that is not deprecated and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 * @param p_required required state
	 */
	public AttrDefLocale(String p_name, Required p_required) {
		this(p_name, Namespace.NULL, p_required);
	}

	/**
	 * Constructs a new Locale attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 *
	 * @param p_deprecation deprecation state
	 */
	public AttrDefLocale(String p_name, Deprecation p_deprecation) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, null);
	}

	/**
	 * Constructs a new Locale attribute definition that is not required and is in the NULL namespace.
	 *
	 * @param p_name attribute name
	 */
	public AttrDefLocale(String p_name, Deprecation p_deprecation, String p_msg) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecation, p_msg);
	}

	/**
	 * Constructs a new Locale attribute definition that is not deprecated.
	 *
	 * @param p_name attribute name
	 * @param p_namespace attribute namespace
	 * @param p_required required state
	 */
	public AttrDefLocale(String p_name, Namespace p_namespace, Required p_required) {
		super(p_name, p_namespace, p_required);
	}

	/**
	 * Constructs a new Locale attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 */
	public AttrDefLocale(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation) {
		this(p_name, p_namespace, p_required, p_deprecation, null);
	}

	/**
	 * Constructs a new Locale attribute definition.
	 *
	 * @param p_name attribute name
	 * @param p_namespace Named attribute namespace.  If <code>null</code>, this will default to {@link Namespace.NULL}
	 * @param p_required required state
	 * @param p_deprecation deprecation state
	 * @param p_msg deprecation message
	 */
	public AttrDefLocale(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecation, String p_msg) {
		super(p_name, p_namespace, p_required, p_deprecation, p_msg);
	}

	/**
	 *
	 * @see AttrDefItem#validate(java.lang.String,ValidationMessages)
	 */
	public ValidationResultValue validate(String p_attrValue, ValidationMessages p_messages) {
		// The base call has already recorded any missing-required error and any deprecation or
		// replacement-tag warning. Only an absent value stops here; every present value goes on to
		// the Locale check.
		ValidationResultValue result = super.validate(p_attrValue, p_messages);
		if (result instanceof ValidationResultValueDoesNotExist) {
			return result;
		}
		else {
			// LocaleUtil writes its failure detail into sb. That detail travels as the Exception
			// attached to the error, separate from the formatted message text.
			StringBuilder sb = new StringBuilder();
			if (LocaleUtil.isValidLocale(p_attrValue, sb)) {
				// A new result replaces the one from the base call and carries the same value.
				return new ValidationResultValueExistsAndValid(this, new ValidationValueString(p_attrValue));
			}
			else {
				String msg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_LOCALE_ATTR, getNamespace(), getName(), p_attrValue);
				p_messages.add(ValidationMessage.Level.ERROR, msg, new Exception(sb.toString()));
				return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(p_attrValue));
			}
		}
	}

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		// The base validate uses this when a required Locale attribute is absent.
		return MSG_MISSING_REQUIRED_LOCALE_ATTR;
	}
}
