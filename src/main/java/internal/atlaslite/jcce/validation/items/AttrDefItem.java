package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Base implementation of an attribute definition item.</p>
 */
public abstract class AttrDefItem implements ValidationItem {
	
	/**
	 * Word delimiters common in strings
	 */
	private static final char[] WORD_DELIMS = { ' ', '\t', '\n', '\r' };
	/**
	 * Missing required attribute
	 */
	private static final String MSG_MISSING_REQUIRED_ATTR = "The required attribute ''{0}'' is missing.";
	/**
	 * Deprecated attribute message.  ''{0}'' is the name of the element attribute, ''{1}'' is the deprecation resolution
	 * message.
	 */
	private static final String MSG_DEPRECATED_ATTR = "The attribute ''{0}'' is deprecated: {1}. Please update configuration.";
	/**
	 * Fragment used to describe attribute replacement during deprecation messages.  ''{0}'' is the name of the
	 * attribute that should be used as a replacement.
	 */
	private static final String MSG_REPLACE_WITH_ATTR = "replace with ''{0}'' attribute";
	/**
	 * Error ocurred validating attribute.  ''{0}'' is the name of the attribute that caused the error.
	 */
	private static final String MSG_ERROR_VALIDATING_ATTR = "An internal error ocurred validating attribute ''{0}''.";
	/**
	 * Replacement tag used message.  ''{0}'' is the attribute name.  ''{1}'' is the replacement tag that needs to be
	 * replaced.
	 */
	private static final String MSG_REPLACEMENT_TAG = "The value of the attribute ''{0}'' is a replacement tag that " +
				"has not been replaced with valid content. The attribute value needs to be replaced with ''{1}''.";
	/**
	 * Default deprecation resolution message
	 */
	private static final String MSG_DEPRECATION_RESOLUTION_DEFAULT = "remove the attribute";
	/**
	 * Attribute name
	 */
	private final String m_name;

	/**
	 * Attribute namespace
	 */
	private final Namespace m_namespace;

	/**
	 * Required status
	 */
	private final Required m_required;

	/**
	 * Deprecation status
	 */
	private final Deprecation m_deprecated;

	/**
	 * Deprecation resolution message.  Example use:
	 * "The attribute ''{0}'' is deprecated: " + m_deprecationResolutionMessage + ". Please update configuration."
	 */
	private final String m_deprecationResolutionMessage;

	/**
	 * Constructs a new attribute definition item using defaults
	 *
	 * @param p_name Attribute name
	 */
	protected AttrDefItem(String p_name) {
		// Chains through the two-argument constructor, so the item is optional and not deprecated,
		// with no resolution message.
		this(p_name, Namespace.NULL);
	}

	/**
	 * Constructs a new attribute definition item using optional attribute defaults.
	 *
	 * @param p_name Attribute name
	 * @param p_namespace Attribute namespace
	 */
	public AttrDefItem(String p_name, Namespace p_namespace) {
		this(p_name, p_namespace, null);
	}

	/**
	 * Constructs a new attribute definition item using null namespace defaults.
	 *
	 * @param p_name Attribute name
	 * @param p_required Required option
	 */
	protected AttrDefItem(String p_name, Required p_required) {
		this(p_name, Namespace.NULL, p_required);
	}

	/**
	 * Constructs a new attribute definition item
	 *
	 * @param p_name Attribute name
	 * @param p_namespace Attribute namespace
	 * @param p_required Required option
	 */
	public AttrDefItem(String p_name, Namespace p_namespace, Required p_required) {
		this(p_name, p_namespace, p_required, null, null);
	}

	/**
	 * Constructs a new attribute definition item using null namespace and not required options
	 *
	 * @param p_name Attribute name
	 * @param p_deprecated whether attribute is deprecated.
	 * @param p_deprecationResolutionMessage Deprecation resolution message.
	 */
	protected AttrDefItem(String p_name, Deprecation p_deprecated, String p_deprecationResolutionMessage) {
		this(p_name, Namespace.NULL, Required.OPTIONAL, p_deprecated, p_deprecationResolutionMessage);
	}

	/**
	 * Constructs a new attribute definition item using the null namespace.
	 *
	 * @param p_name Attribute name
	 * @param p_required Required option
	 * @param p_deprecated whether attribute is deprecated.
	 * @param p_deprecationResolutionMessage Deprecation resolution message.
	 */
	protected AttrDefItem(String p_name, Required p_required, Deprecation p_deprecated, String p_deprecationResolutionMessage) {
		this(p_name, Namespace.NULL, p_required, p_deprecated, p_deprecationResolutionMessage);
	}

	/**
	 * Constructs a new attribute definition item
	 *
	 * @param p_name Attribute name
	 * @param p_namespace Attribute namespace
	 * @param p_required Required option
	 * @param p_deprecated whether attribute is deprecated.
	 * @param p_deprecationResolutionMessage Deprecation resolution message.
	 */
	public AttrDefItem(String p_name, Namespace p_namespace, Required p_required, Deprecation p_deprecated, String p_deprecationResolutionMessage) {
		// Each argument falls back to a default instead of failing. An undefined name becomes the
		// empty string, a null namespace becomes Namespace.NULL, a null required state becomes
		// OPTIONAL, and a null deprecation becomes NOT_DEPRECATED.
		m_name = StringUtil.isDefined(p_name) ? p_name : "";
		m_namespace = (p_namespace != null) ? p_namespace : Namespace.NULL;
		m_required = (p_required != null) ? p_required : Required.OPTIONAL;
		m_deprecated = (null != p_deprecated) ? p_deprecated : Deprecation.NOT_DEPRECATED;
		m_deprecationResolutionMessage = StringUtil.notEmpty(p_deprecationResolutionMessage);
	}

	/**
	 * Returns if the attribute is required
	 *
	 * @return <code>true</code> if required, <code>false</code> if not
	 */
	public boolean isRequired() {
		return (Required.REQUIRED == m_required);
	}

	/**
	 * Returns required state
	 *
	 * @return required state
	 */
	public Required getRequired() {
		return m_required;
	}

	/**
	 * Returns whether this attribute is deprecated or not.
	 *
	 * @return <code>true</code> if deprecated, <code>false</code> if not
	 */
	public boolean isDeprecated() {
		return (Deprecation.DEPRECATED == m_deprecated);
	}

	/**
	 * Returns the deprecation state
	 *
	 * @return deprecation state
	 */
	public Deprecation getDeprecation() {
		return m_deprecated;
	}

	/**
	 * Returns the deprecation resolution message
	 *
	 * @return deprecation resolution message
	 */
	public String getDeprecationResolutionMessage() {
		// With no message set, a deprecated item gets the default "remove the attribute" and a
		// non-deprecated item gets null.
		String resolution = null;
		if (!StringUtil.isDefined(m_deprecationResolutionMessage)) {
			resolution = isDeprecated() ? MSG_DEPRECATION_RESOLUTION_DEFAULT : null;
		}
		else {
			// A message containing none of WORD_DELIMS is taken as the name of a replacement
			// attribute. For example, "port" becomes "replace with 'port' attribute", because the
			// doubled quotes in the pattern print as single quotes. Text with a space, tab or line
			// break is returned unchanged.
			if (!StringUtil.containsAnyOf(m_deprecationResolutionMessage, WORD_DELIMS)) {
				resolution = MessageFormat.format(MSG_REPLACE_WITH_ATTR, m_deprecationResolutionMessage);
			}
			else {
				resolution = m_deprecationResolutionMessage;
			}
		}
		return resolution;
	}

	/**
	 * Returns this definition item's name
	 *
	 * @return name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns this definition item's namespace.
	 *
	 * @return namespace
	 */
	public Namespace getNamespace() {
		return m_namespace;
	}

	/**
	 * Validates the attribute value if it exists and reports any failures that occur during validation.
	 * Validation is done relative to any given attribute state (ie, deprecation, valid value constraints, etc.)
	 * using the given attribute definition item.  The default implementation performs a null check and returns that
	 * a definite string value was found or not.
	 *
	 * @param p_attrValue attribute value as specified in the input document or <code>null</code> if not specified.
	 * @param p_messages message accumulator for this processing that are reported back to the consumer.
	 * @return Value results from validation
	 */
	public ValidationResultValue validate(String p_attrValue, ValidationMessages p_messages) {
		// Absence is checked first and returns early. A missing attribute therefore never yields
		// the deprecation or replacement-tag warnings, and a missing optional attribute yields no
		// message at all.
		if (!StringUtil.isDefined(p_attrValue)) {
			if (isRequired()) {
				// The format string comes from the overridable
				// getMissingRequiredAttributeFormatString, so subclasses supply their own wording
				// here. ValidationEngine adds the namespace to the name.
				String msg = ValidationEngine.createMessageAttrName(getMissingRequiredAttributeFormatString(), getNamespace(), getName());
				p_messages.addError(msg);
			}
			return new ValidationResultValueDoesNotExist(this);
		}
		if (isDeprecated()) {
			// Only the local name goes into this warning, not the namespace.
			String msg = MessageFormat.format(MSG_DEPRECATED_ATTR, getName(), getDeprecationResolutionMessage());
			p_messages.addWarning(msg);
		}
		// A replacement tag only produces a warning; the value is still returned as existing and
		// valid.
		String replacementTag = ReplacementTagParser.parse(p_attrValue);
		if (null != replacementTag) {
			String msg = MessageFormat.format(MSG_REPLACEMENT_TAG, getName(), replacementTag);
			p_messages.addWarning(msg);
		}
		// Subclasses call this first and run their own checks on any result other than
		// ValidationResultValueDoesNotExist. Messages added above stay in p_messages whatever the
		// subclass decides afterwards.
		return new ValidationResultValueExistsAndValid(this, new ValidationValueString(p_attrValue));
	}

	/**
	 * Returns the format string (one parameter {0}) used to describe that this attribute is missing and is required.
	 * By default, this is "The required attribute ''{0}'' is missing."
	 *
	 * @return missing required attribute format string
	 */
	public String getMissingRequiredAttributeFormatString() {
		return MSG_MISSING_REQUIRED_ATTR;
	}

	/**
	 * Return the format string (one parameter {0}) used to describe that an internal error ocurred validating an
	 * the attribute.  By default, this is: "An internal error ocurred validating attribute ''{0}''."
	 *
	 * @return format string that describes an internal error validated an attribute
	 */
	public String getErrorValidatingAttributeFormatString() {
		return MSG_ERROR_VALIDATING_ATTR;
	}

	/**
	 * Convenience method that determines if the two given attribute values are equal.  An attribute value can be
	 * equal to another based on the overall value and, for XML, the namespace.
	 *
	 * @param p_attrValue1 first attribute value to compare
	 * @param p_attrValue2 second attribute value to compare
	 * @return <code>true</code> if equals, <code>false</code> if not
	 */
	public boolean equalsAttributeValue(ValidationValueString p_attrValue1, ValidationValueString p_attrValue2) {
		// The same reference, including both being null, counts as equal.
		if (p_attrValue1 == p_attrValue2) {
			return true;
		}
		// ValidationValueAny matches anything, even null, because this test runs before the null
		// test below. Swapping the two tests would make Any versus null unequal.
		if (p_attrValue1 instanceof ValidationValueAny || p_attrValue2 instanceof ValidationValueAny) {
			return true;
		}
		if (null == p_attrValue1 || null == p_attrValue2) {
			return false;
		}
		return StringUtil.areReferencesEqual(p_attrValue1.getValue(), p_attrValue2.getValue());
	}

	/**
	 * Convenience method that obtains the string names of the given attribute definitions.
	 *
	 * @param p_defs attribute definition items to use to find names.
	 * @return list of attribute names in the same iteration order as the given collection or empty if none/null given.
	 */
	public static Collection<String> getNames(final Collection<? extends ValidationItem> p_defs) {
		// Always returns a new list, which is empty for null input. Items that are not
		// AttrDefItem, such as AttrDefOverride, and items whose name is not defined are skipped.
		Collection<String> names = new ArrayList<String>();
		if (null != p_defs) {
			for (ValidationItem def : p_defs) {
				if (def instanceof AttrDefItem) {
					String name = ((AttrDefItem)def).getName();
					if (StringUtil.isDefined(name)) {
						names.add(name);
					}
				}
			}
		}
		return names;
	}

	/**
	 * Returns the "required attribute missing" message based on the namespace and name defined with the instance
	 * of this attribute definition.
	 *
	 * @return "required attribute missing" message text
	 */
	public String constructMissingRequiredAttrMsg() {
		// Routes to the static form, which always uses the base text. A subclass that overrides
		// getMissingRequiredAttributeFormatString can therefore see different wording here than
		// from validate.
		return constructMissingRequiredAttrMsg(getNamespace(), getName());
	}

	/**
	 * Returns the "required attribute missing" message based on the given name but no namespace.
	 *
	 * @param p_name attribute name
	 * @return "required attribute missing" message text
	 */
	public static String constructMissingRequiredAttrMsg(String p_name) {
		return constructMissingRequiredAttrMsg(Namespace.NULL, p_name);
	}

	/**
	 * Returns the "required attribute missing" message based on the given namespace and name.
	 *
	 * @param p_namespace attribute namespace
	 * @param p_name attribute name
	 * @return "required attribute missing" message text
	 */
	public static String constructMissingRequiredAttrMsg(Namespace p_namespace, String p_name) {
		return ValidationEngine.createMessageAttrName(MSG_MISSING_REQUIRED_ATTR, p_namespace, p_name);
	}

	/**
	 * Returns the hash code for this attribute definition.  The hash code is based on:<P>
	 * <UL>
	 * <LI> Name
	 * <LI> Namespace
	 * <LI> Deprecation
	 * <LI> Required
	 * </UL>
	 *
	 * @return hash code.
	 */
	public int hashCode() {
		int code = 0;
		code = HashCodeUtil.hash(code, getName());
		code = HashCodeUtil.hash(code, getNamespace());
		code = HashCodeUtil.hash(code, getDeprecation());
		code = HashCodeUtil.hash(code, getRequired());
		return code;
	}

	/**
	 * Returns whether this item is as another definitional item.  Items are considered equal based on:
	 * <UL>
	 * <LI> Namespace
	 * <LI> Name
	 * <LI> Deprecation
	 * <LI> Required
	 * </UL>
	 *
	 * @return <code>true</code> if equal, <code>false</code> if not.
	 */
	public boolean equals(Object p_other) {
		if (p_other instanceof AttrDefItem) {
			AttrDefItem other = (AttrDefItem)p_other;
			// The deprecation resolution message takes no part in equality. Required and
			// deprecation are compared by identity.
			if (getNamespace().equals(other.getNamespace())) {
				if (getRequired() == other.getRequired()) {
					if (getDeprecation() == other.getDeprecation()) {
						if (StringUtil.areReferencesEqual(getName(), other.getName())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds a nice string representation of this definition item into the given string buffer.  This is used
	 * mostly for debugging.
	 *
	 * @param p_builder builder to use to append
	 * @param p_level nesting level starting with 0, useful for formatting purposes.
	 * @return builder used for appending - same instance as the given returned back.
	 */
	public StringBuilder buildString(StringBuilder p_builder, int p_level) {
		StringUtil.toStringSimpleClass(p_builder, this, p_level);
		StringUtil.toString(p_builder, "Name", getName(), p_level+1);
		// Namespace is printed only when it is not NULL, and Deprecated only when true. Required
		// is always printed, and it is true only for REQUIRED.
		if (!Namespace.NULL.equals(getNamespace())) {
			StringUtil.toString(p_builder, "Namespace", getNamespace(), p_level+1);
		}
		StringUtil.toString(p_builder, "Required", Boolean.valueOf(isRequired()), p_level+1);
		if (isDeprecated()) {
			StringUtil.toString(p_builder, "Deprecated", Boolean.valueOf(true), p_level+1);
		}
		return p_builder;
	}

	/**
	 * @see #buildString(java.lang.StringBuilder,int)
	 */
	public final String toString() {
		// Final, so subclasses change the output only through buildString.
		return buildString(new StringBuilder(), 0).toString();
	}
}
