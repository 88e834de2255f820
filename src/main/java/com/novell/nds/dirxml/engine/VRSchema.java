/*
 * Holds string constants that name directory schema classes and attributes, so other code refers
 * to each name through one field instead of repeating the literal. Every field except the last is
 * a static final String with a literal initializer, so Java inlines these values into the classes
 * that use them, and changing a value means recompiling those classes too. The closing table pairs
 * attributes that refer back to each other.
 */
package com.novell.nds.dirxml.engine;

/**
 * The VRSchema defines DirXML schema object and attribute references.
 *
 */
public final class VRSchema
{
	/**
	 * Values are used exactly as written, so any change in case, spacing or hyphenation yields a
	 * different name.
	 */
	public static final String ASSOCIATIONS = "DirXML-Associations";

	public static final String SHIM_AUTH_ID = "DirXML-ShimAuthID";

	public static final String SHIM_AUTH_PASSWORD = "DirXML-ShimAuthPassword";

	public static final String SHIM_AUTH_SERVER = "DirXML-ShimAuthServer";

	public static final String SHIM_CONFIG_INFO = "DirXML-ShimConfigInfo";

	public static final String NATIVE_MODULE = "DirXML-NativeModule";

	public static final String JAVA_MODULE = "DirXML-JavaModule";

	public static final String DRIVER_CACHE = "DirXML-DriverCache";

	public static final String DRIVER_FILTER = "DirXML-DriverFilter";

	public static final String DRIVER_SET_DN = "DirXML-DriverSetDN";

	public static final String DRIVER_START_OPTION = "DirXML-DriverStartOption";

	public static final String STATE = "DirXML-State";

	public static final String SERVER_LIST = "DirXML-ServerList";

	public static final String TIMESTAMP = "DirXML-Timestamp";

	public static final String INPUT_TRANSFORM = "DirXML-InputTransform";

	public static final String OUTPUT_TRANSFORM = "DirXML-OutputTransform";

	/**
	 * Unlike its neighbours, this value has no DirXML- prefix.
	 */
	public static final String XML_DATA = "XmlData";

	public static final String MAPPING_RULE = "DirXML-MappingRule";

	public static final String PLACEMENT_RULE = "DirXML-PlacementRule";

	public static final String MATCHING_RULE = "DirXML-MatchingRule";

	public static final String CREATE_RULE = "DirXML-CreateRule";

	public static final String EVENT_TRANSFORMATION_RULE = "DirXML-EventTransformationRule";

	public static final String COMMAND_TRANSFORMATION_RULE = "DirXML-CommandTransformationRule";

	public static final String DRIVER_TRACE_LEVEL = "DirXML-DriverTraceLevel";

	public static final String TRACE_LEVEL = "DirXML-TraceLevel";

	public static final String TRACE_FILE = "DirXML-TraceFile";

	public static final String TRACE_NAME = "DirXML-TraceName";

	public static final String TRACE_SIZE_LIMIT = "DirXML-TraceSizeLimit";

	public static final String XSL_TRACE_LEVEL = "DirXML-XSLTraceLevel";

	public static final String JAVA_TRACE_FILE = "DirXML-JavaTraceFile";

	public static final String APPLICATION_SCHEMA = "DirXML-ApplicationSchema";

	public static final String DRIVER_STORAGE = "DirXML-DriverStorage";

	public static final String NEXT_TRANSFORMATION = "DirXML-NextTransformation";

	/**
	 * The value leaves out the Driver part of the field name, as do the two constants that follow.
	 */
	public static final String DRIVER_LOG_LIMIT = "DirXML-LogLimit";

	public static final String DRIVER_STATUS_LOG = "DirXML-StatusLog";

	public static final String DRIVER_LAST_LOG_TIME = "DirXML-LastLogTime";

	public static final String DRIVER_ID = "DirXML-DriverId";

	public static final String DRIVER_VERSION = "DirXML-DriverVersion";

	public static final String COMMAND = "DirXML-Command";

	public static final String RESPONSE = "DirXML-Response";

	public static final String CONFIG_VALUES = "DirXML-ConfigValues";

	public static final String ENGINE_CONTROL_VALUES = "DirXML-EngineControlValues";

	public static final String LOG_EVENTS = "DirXML-LogEvents";

	public static final String NAMED_PASSWORDS = "DirXML-NamedPasswords";

	/**
	 * Field name and value differ here: the value is DirXML-ConfigManifest.
	 */
	public static final String MANIFEST = "DirXML-ConfigManifest";

	public static final String POLICIES = "DirXML-Policies";

	public static final String DATA = "DirXML-Data";

	public static final String CONTENT_TYPE = "DirXML-ContentType";

	public static final String SCOPE = "DirXML-Scope";

	public static final String EMAIL_SERVER = "DirXML-EmailServer";

	public static final String EMAIL_TEMPLATES = "DirXML-EmailTemplates";

	public static final String PASSWORD_SYNC_STATUS = "DirXML-PasswordSyncStatus";

	public static final String DRIVER_SET = "DirXML-DriverSet";

	public static final String DRIVER = "DirXML-Driver";

	public static final String PUBLISHER = "DirXML-Publisher";

	public static final String SUBSCRIBER = "DirXML-Subscriber";

	/**
	 * These are two distinct names, one with the DirXML- prefix and one without, so they are not
	 * interchangeable.
	 */
	public static final String VR_STYLE_SHEET = "DirXML-StyleSheet";

	public static final String STYLE_SHEET = "StyleSheet";

	public static final String RULE = "DirXML-Rule";

	public static final String RESOURCE = "DirXML-Resource";

	public static final String JOB = "DirXML-Job";

	public static final String PASSWORD_SYNC_STATUS_USER = "DirXML-PasswordSyncStatusUser";

	/**
	 * These four values contain spaces and have no prefix; they are also the four names that make
	 * up CROSS_REFERENCE_ATTRIBUTES below.
	 */
	public static final String SECURITY_EQUALS = "Security Equals";

	public static final String EQUIVALENT_TO_ME = "Equivalent To Me";

	public static final String GROUP_MEMBERSHIP = "Group Membership";

	public static final String MEMBER = "Member";

	public static final String NSPM_DIST_PASSWORD = "nspmDistributionPassword";

	/**
	 * The value contains both a colon and a space and is kept whole as a single name.
	 */
	public static final String SAS_LOGIN_CONFIGURATION = "SAS:Login Configuration";

	public static final String PUBLIC_KEY = "Public Key";

	public static final String PRIVATE_KEY = "Private Key";

	/**
	 * The value, DirXML-SPEntitlements, does not follow the field name.
	 */
	public static final String OLD_ENTITLEMENTS = "DirXML-SPEntitlements";

	public static final String ENTITLEMENT_REF = "DirXML-EntitlementRef";
	public static final String ENTITLEMENT_RESULT = "DirXML-EntitlementResult";

	/**
	 * Six names that share the DirXML-Access prefix.
	 */
	public static final String ACCESS_RUN = "DirXML-AccessRun";
	public static final String ACCESS_MIGRATE = "DirXML-AccessMigrate";
	public static final String ACCESS_SUBMIT_COMMAND = "DirXML-AccessSubmitCommand";
	public static final String ACCESS_CHECK_OBJECT_PASSWORD = "DirXML-AccessCheckObjectPassword";
	public static final String ACCESS_CONFIGURE = "DirXML-AccessConfigure";
	public static final String ACCESS_MANAGE = "DirXML-AccessManage";

	/**
	 * These values use lower camel case with no prefix, unlike the DirXML- group above.
	 */
	public static final String ENCRYPTION_POLICY = "encryptionPolicy";
	public static final String ATTR_ENCRYPTION_DEFINITION = "attrEncryptionDefinition";
	public static final String ATTR_ENCRYPTION_REQUIRES_SECURE = "attrEncryptionRequiresSecure";
	public static final String ENCRYPTION_POLICY_DN = "encryptionPolicyDN";

	public static final String NCP_SERVER = "NCP Server";
	public static final String PASSWORD_MANAGEMENT = "Password Management";
	public static final String ACL = "ACL";

	/**
	 * Each row pairs an attribute with its reciprocal, and every pair appears in both orders, so
	 * looking up either member in the first column finds the other in the second. For example, the
	 * row starting with MEMBER yields GROUP_MEMBERSHIP, and the row starting with GROUP_MEMBERSHIP
	 * yields MEMBER. Adding a new reciprocal pair takes two rows to keep this symmetry.
	 */
	public static final String[][] CROSS_REFERENCE_ATTRIBUTES = new String[][]
	{	new String[]{ SECURITY_EQUALS, EQUIVALENT_TO_ME },
		new String[]{ EQUIVALENT_TO_ME, SECURITY_EQUALS },
		new String[]{ MEMBER, GROUP_MEMBERSHIP },
		new String[]{ GROUP_MEMBERSHIP, MEMBER }
	};
}
