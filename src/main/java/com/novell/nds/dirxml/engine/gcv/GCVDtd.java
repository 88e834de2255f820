/*
 * String constants naming the XML vocabulary of configuration value definitions: value type names,
 * DN formats, product kinds, boolean text, attribute and element names, and the fixed xml:space
 * pieces. GCParent, GCStringValue, GCRealValue, GCPasswordRefValue and GCSubordinates read and
 * write their XML through these names.
 */
package com.novell.nds.dirxml.engine.gcv;

/**
 * Collection of constants used by GCValues
 */
public abstract class GCVDtd
{
	// Value types
	public static final String VAL_STRING              = "string";
	public static final String VAL_BOOLEAN             = "boolean";
	public static final String VAL_INTEGER             = "integer";
	public static final String VAL_REAL                = "real";
	public static final String VAL_DN                  = "dn";
	public static final String VAL_ENUM                = "enum";
	public static final String VAL_PASSWORD_REF        = "password-ref";
	public static final String VAL_DN_REF              = "dn-ref";

	// DN types
	public static final String VAL_LIST                = "list";
	/**
	 * Some DN format names share their text with other constants, such as list with TAG_LIST, so
	 * only the context decides which is meant.
	 */
	public static final String VAL_LDAP                = "ldap";
	public static final String VAL_SLASH               = "slash";
	public static final String VAL_QUALIFIED_SLASH     = "qualified-slash";
	public static final String VAL_DOT                 = "dot";
	public static final String VAL_QUALIFIED_DOT       = "qualified-dot";
	public static final String VAL_CUSTOM              = "custom";

	// Product types
	public static final String VAL_DIRXML              = "dirxml";
	public static final String VAL_APPLICATION         = "application";

	// Boolean constants
	public static final String VAL_TRUE                = "true";
	/**
	 * Compared exactly, so only lowercase true turns on multiline, and only true or false is
	 * accepted as an active value under a boolean leader.
	 */
	public static final String VAL_FALSE               = "false";

	// Common XML definitions
	public static final String ATTR_NAME               = "name";
	public static final String ATTR_DISPLAY_NAME       = "display-name";
	public static final String ATTR_DISPLAY_NAME_REF   = "display-name-ref";
	public static final String ATTR_DESCRIPTION_REF    = "description-ref";
	public static final String ATTR_TYPE               = "type";
	public static final String ATTR_DN_TYPE            = "dn-type";
	public static final String ATTR_DN_DELIMS          = "dn-delims";
	public static final String ATTR_DN_SPACE           = "dn-space";
	/**
	 * Written by GCRealValue only when a bound is set, and read as inclusive limits.
	 */
	public static final String ATTR_RANGE_LO           = "range-lo";
	public static final String ATTR_RANGE_HI           = "range-hi";
	/**
	 * Names the leader value that activates a subordinates element; an empty value is rejected.
	 */
	public static final String ATTR_ACTIVE_VALUE       = "active-value";
	public static final String ATTR_HIDE              = "hide";
	public static final String ATTR_ITEM_SEPARATOR     = "item-separator";
	public static final String ATTR_ATTR_NAME          = "attr-name";
	public static final String ATTR_AUX_CLASS_NAME     = "aux-class-name";
	public static final String ATTR_MULTILINE          = "multiline";

	// Xml Tags
	public static final String TAG_CONFIGURATION_VALUES = "configuration-values";
	public static final String TAG_DEFINITIONS          = "definitions";
	/**
	 * A definition element names its type in the type attribute, while group, subordinates and
	 * gcv-ref elements pass their tag name as the type name.
	 */
	public static final String TAG_DEFINITION           = "definition";
	/**
	 * Only the first value element under a definition is read for a leaf's text.
	 */
	public static final String TAG_VALUE               = "value";
	public static final String TAG_DESCRIPTION          = "description";
	public static final String TAG_ENUM_CHOICE          = "enum-choice";
	/**
	 * A header element is rejected when it appears among a parent's children.
	 */
	public static final String TAG_HEADER               = "header";
	public static final String TAG_GROUP                = "group";
	public static final String TAG_SUBORDINATES         = "subordinates";
	public static final String TAG_GCV_REF             = "gcv-ref";
	public static final String TAG_LIST                = "list";
	public static final String TAG_ITEM                = "item";
	public static final String TAG_TARGET_CLASS        = "target-class";

	// Other miscelaneous constants
	public static final String ATTR_XML_SPACE = "xml:space";
	/**
	 * Written as xml:space=preserve on string and password-ref value elements.
	 */
	public static final String VAL_PRESERVE   = "preserve";
	/**
	 * The XML Namespaces standard binds the xml prefix to this namespace, so setAttributeNS must
	 * pass it when writing xml:space.
	 */
	public static final String XML_NAMESPACE  = "http://www.w3.org/XML/1998/namespace";
}
