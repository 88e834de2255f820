/*
 * Collects the vocabulary of the rule engine in one interface: XML element and attribute names for
 * policies, conditions, actions, arguments and tokens as string constants, small integer codes for
 * enumerated settings, and String arrays that turn each code back into its name by position. The
 * only members built at run time are the arrays, the read-only variable list and the two shared
 * helpers, messageSource and displayString; the helpers are created once when the interface is
 * initialized, and every class that reads them gets the same instance. The string and int
 * constants are compile-time constants, so Java copies their values into each class that refers to
 * them, and all users need recompiling after one changes. The two marker values are single Unicode
 * characters, U+FFFD and U+FFFC.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.rules.util.DisplayString;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rule-related string and token constants.
 */
public interface RuleConstants
{
	// Localized messages for this class.
	//
	public static final LocalizedMessageSource
		messageSource = new LocalizedMessageSource ("com.novell.nds.dirxml.engine.rules.RuleConstants");

	// Display string handler.
	//
	public static final DisplayString
		displayString = new DisplayString ();

	// Marker value for more than one matching object.
	//
	public static final String
		MULTIPLE_MATCHES = "\ufffd";		// Replacement character.

	// Marker value for a match that is already associated.
	//
	public static final String
		MATCH_ALREADY_ASSOCIATED = "\ufffc";	// Object replacement character.

	// Operator codes.
	//
	public static final int
		OP_AND					= 0,
		OP_OR					= 1;

	// Maximum nesting depth of includes.
	//
	public static final int
		MAX_INCLUDE_DEPTH			= 100;

	// Default flags for regular expression parsing
	// (CASE_INSENSITIVE | DOTALL | UNICODE_CASE).
	//
	public static final int
		DEFAULT_REGEX_FLAGS = (Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

	// Argument types.
	//
	public static final int
		ARG_TYPE_ACTIONS			= 0,
		ARG_TYPE_ASSOCIATION		= 1,
		ARG_TYPE_COMPONENT			= 2,
		ARG_TYPE_DN					= 3,
		ARG_TYPE_MATCH_ATTR			= 4,
		ARG_TYPE_NODE_SET			= 5,
		ARG_TYPE_STRING				= 6,
		ARG_TYPE_VALUE				= 7,
		ARG_TYPE_STRUCTURED_VALUE	= 8,
		ARG_TYPE_NESTED_TOKEN		= 9,
		ARG_TYPE_OBJECT				= 10,
		ARG_TYPE_CONDITIONS			= 11,
		ARG_TYPE_NESTED_TOKEN_NS	= 12,
		ARG_TYPE_PASSWORD			= 13;


	/**
	 * The values are lower-case, hyphenated literals, and a comparison with String.equals is
	 * case-sensitive, so "If-Attr" would not equal IF_ATTR. Several names do double duty in the
	 * tables below: DIRECT, declared among the attribute names, is also the fourth entry of
	 * WHEN_TABLE, and NOCASE, CASE and NUMERIC from the comparison modes fill KEY_TYPE_TABLE, so
	 * changing one of these values also changes a table entry. NOT_PREFIX is a fragment rather
	 * than a full name: NOT_PREFIX + EQUAL gives "not-equal".
	 */
	public static final String

		// Search scopes.
		ENTRY						= "entry",
		SUBORDINATES				= "subordinates",
		SUBTREE						= "subtree",

		// Value types.
		STRING						= "string",
		TELENUMBER					= "teleNumber",
		INT							= "int",
		STATE						= "state",
		COUNTER						= "counter",
		DN							= "dn",
		INTERVAL					= "interval",
		OCTET						= "octet",
		TIME						= "time",

		STRUCTURED					= "structured",
		DOT							= "dot",
		QUALIFIED_DOT				= "qualified-dot",
		SLASH						= "slash",
		QUALIFIED_SLASH				= "qualified-slash",
		LDAP						= "ldap",
		CUSTOM						= "custom",

		// Boolean values.
		TRUE						= "true",
		FALSE						= "false",

		// Data stores.
		SRC							= "src",
		DEST						= "dest",

		// When values.
		AUTO						= "auto",
		BEFORE						= "before",
		AFTER						= "after",

		APP_ID						= "app-id",
		STORE_DEF_DN				= "store-def-dn",

		VALUE						= "value",
		CHARSET						= "charset",

		FORMAT						= "format",
		LANG						= "lang",
		TZ							= "tz",

		SRC_FORMAT					= "src-format",
		SRC_LANG					= "src-lang",
		SRC_TZ						= "src-tz",
		DEST_FORMAT					= "dest-format",
		DEST_LANG					= "dest-lang",
		DEST_TZ						= "dest-tz",

		COUNTER_USE					= "counter-use",

		COUNTER_PATTERN				= "counter-pattern",

		ON_UNAVAILABLE				= "on-unavailable",

		DELIMITER					= "delimiter",
		CSV							= "csv",
		TABLE						= "table",

		NOTRACE						= "notrace",

		URL							= "url",
		WORKFLOW_ID					= "workflow-id",
		POLICY_DN					= "policy-dn",

		IGNORE						= "ignore",
		RESET						= "reset",
		NOTIFY						= "notify",
		SYNC						= "sync",
		DEFAULT						= "default",

		EDIR						= "edir",
		APP							= "app",
		NONE						= "none",

		// String constants.
		ATTR_NAME					= "attr-name",
		CLASS_NAME					= "class-name",
		TYPE						= "type",
		NOT_PREFIX					= "not-",

		// Condition operators.
		ASSOCIATED					= "associated",
		AVAILABLE					= "available",
		CHANGING					= "changing",
		CHANGING_FROM				= "changing-from",
		CHANGING_TO					= "changing-to",
		EQUAL						= "equal",
		IN_CONTAINER				= "in-container",
		IN_SUBTREE					= "in-subtree",
		LT							= "lt",
		GT							= "gt",

		// Comparison modes.
		CASE						= "case",
		NOCASE						= "nocase",
		REGEX						= "regex",
		SRC_DN						= "src-dn",
		DEST_DN						= "dest-dn",
		NUMERIC						= "numeric",

		SUBSCRIBER					= "subscriber",
		PUBLISHER					= "publisher",
		MERGE_AUTHORITY				= "merge-authority",

		PUBLISHER_OPTIMIZE_MODIFY	= "publisher-optimize-modify",
		PUBLISHER_CREATE_HOMEDIR	= "publisher-create-homedir",
		PUBLISHER_TRACK_TEMPLATE_MEMBER = "publisher-track-template-member",

		// Attribute name map elements.
		ATTR_NAME_MAP				= "attr-name-map",
		NDS_NAME					= "nds-name",
		APP_NAME					= "app-name",

		// Policy structure element names.
		//
		POLICY						= "policy",
		DESCRIPTION					= "description",
		COMMENT						= "comment",
		INCLUDE						= "include",
		POP_INCLUDE					= "pop_include",
		RULE						= "rule",
		CONDITIONS					= "conditions",
		AND							= "and",
		OR							= "or",

		// Condition element names.
		IF_ASSOCIATION				= "if-association",
		IF_ATTR						= "if-attr",
		IF_CLASS_NAME				= "if-class-name",
		IF_DEST_ATTR				= "if-dest-attr",
		IF_DEST_DN					= "if-dest-dn",
		IF_ENTITLEMENT				= "if-entitlement",
		IF_GLOBAL_VARIABLE			= "if-global-variable",
		IF_LOCAL_VARIABLE			= "if-local-variable",
		IF_NAMED_PASSWORD			= "if-named-password",
		IF_OP_ATTR					= "if-op-attr",
		IF_OP_PROPERTY				= "if-op-property",
		IF_OPERATION				= "if-operation",
		IF_PASSWORD					= "if-password",
		IF_SRC_ATTR					= "if-src-attr",
		IF_SRC_DN					= "if-src-dn",
		IF_XML_ATTR					= "if-xml-attr",
		IF_XPATH					= "if-xpath",

		// Action element names.
		COMPONENT					= "component",
		ACTIONS						= "actions",

		DO_ADD_ASSOCIATION			= "do-add-association",
		DO_ADD_DEST_ATTR_VALUE		= "do-add-dest-attr-value",
		DO_ADD_DEST_OBJECT			= "do-add-dest-object",
		DO_ADD_SRC_ATTR_VALUE		= "do-add-src-attr-value",
		DO_ADD_SRC_OBJECT			= "do-add-src-object",
		DO_APPEND_XML_ELEMENT		= "do-append-xml-element",
		DO_APPEND_XML_TEXT			= "do-append-xml-text",
		DO_BREAK					= "do-break",
		DO_CLEAR_DEST_ATTR_VALUE	= "do-clear-dest-attr-value",
		DO_CLEAR_SRC_ATTR_VALUE		= "do-clear-src-attr-value",
		DO_CLEAR_OP_PROPERTY		= "do-clear-op-property",
		DO_CLEAR_SSO_CREDENTIAL		= "do-clear-sso-credential",
		DO_CLONE_OP_ATTR			= "do-clone-op-attr",
		DO_CLONE_XPATH				= "do-clone-xpath",
		DO_DELETE_DEST_OBJECT		= "do-delete-dest-object",
		DO_DELETE_SRC_OBJECT		= "do-delete-src-object",
		DO_FIND_MATCHING_OBJECT		= "do-find-matching-object",
		DO_FOR_EACH					= "do-for-each",
		DO_GENERATE_EVENT			= "do-generate-event",
		DO_IF						= "do-if",
		DO_IMPLEMENT_ENTITLEMENT	= "do-implement-entitlement",
		DO_MOVE_DEST_OBJECT			= "do-move-dest-object",
		DO_MOVE_SRC_OBJECT			= "do-move-src-object",
		DO_REFORMAT_OP_ATTR			= "do-reformat-op-attr",
		DO_REMOVE_ASSOCIATION		= "do-remove-association",
		DO_REMOVE_DEST_ATTR_VALUE	= "do-remove-dest-attr-value",
		DO_REMOVE_SRC_ATTR_VALUE	= "do-remove-src-attr-value",
		DO_RENAME_DEST_OBJECT		= "do-rename-dest-object",
		DO_RENAME_OP_ATTR			= "do-rename-op-attr",
		DO_RENAME_SRC_OBJECT		= "do-rename-src-object",
		DO_SEND_EMAIL				= "do-send-email",
		DO_SEND_EMAIL_FROM_TEMPLATE	= "do-send-email-from-template",
		DO_SET_DEFAULT_ATTR_VALUE	= "do-set-default-attr-value",
		DO_SET_DEST_ATTR_VALUE		= "do-set-dest-attr-value",
		DO_SET_DEST_PASSWORD		= "do-set-dest-password",
		DO_SET_LOCAL_VARIABLE		= "do-set-local-variable",
		DO_SET_OP_ASSOCIATION		= "do-set-op-association",
		DO_SET_OP_CLASS_NAME		= "do-set-op-class-name",
		DO_SET_OP_DEST_DN			= "do-set-op-dest-dn",
		DO_SET_OP_PROPERTY			= "do-set-op-property",
		DO_SET_OP_SRC_DN			= "do-set-op-src-dn",
		DO_SET_OP_TEMPLATE_DN		= "do-set-op-template-dn",
		DO_SET_SRC_ATTR_VALUE		= "do-set-src-attr-value",
		DO_SET_SSO_CREDENTIAL		= "do-set-sso-credential",
		DO_SET_SSO_PASSPHRASE		= "do-set-sso-passphrase",
		DO_SET_XML_ATTR				= "do-set-xml-attr",
		DO_SET_SRC_PASSWORD			= "do-set-src-password",
		DO_START_WORKFLOW			= "do-start-workflow",
		DO_STATUS					= "do-status",
		DO_STRIP_OP_ATTR			= "do-strip-op-attr",
		DO_STRIP_XPATH				= "do-strip-xpath",
		DO_TRACE_MESSAGE			= "do-trace-message",
		DO_VETO						= "do-veto",
		DO_VETO_IF_OP_ATTR_NOT_AVAILABLE
			= "do-veto-if-op-attr-not-available",
		DO_WHILE					= "do-while",

		// Argument element names.
		ARG_ACTIONS					= "arg-actions",
		ARG_ASSOCIATION				= "arg-association",
		ARG_COMPONENT				= "arg-component",
		ARG_DN						= "arg-dn",
		ARG_MATCH_ATTR				= "arg-match-attr",
		ARG_NODE_SET				= "arg-node-set",
		ARG_STRING					= "arg-string",
		ARG_VALUE					= "arg-value",
		ARG_OBJECT					= "arg-object",
		ARG_CONDITIONS				= "arg-conditions",
		ARG_PASSWORD				= "arg-password",


		// Token element names.
		TOKEN_ADDED_ENTITLEMENT		= "token-added-entitlement",
		TOKEN_ASSOCIATION			= "token-association",
		TOKEN_ATTR					= "token-attr",
		TOKEN_BASE64_DECODE			= "token-base64-decode",
		TOKEN_BASE64_ENCODE			= "token-base64-encode",
		TOKEN_CHAR					= "token-char",
		TOKEN_CLASS_NAME			= "token-class-name",
		TOKEN_CONVERT_TIME			= "token-convert-time",
		TOKEN_DEST_ATTR				= "token-dest-attr",
		TOKEN_DEST_DN				= "token-dest-dn",
		TOKEN_DEST_NAME				= "token-dest-name",
		TOKEN_DOCUMENT				= "token-document",
		TOKEN_ENTITLEMENT			= "token-entitlement",
		TOKEN_ESCAPE_FOR_DEST_DN	= "token-escape-for-dest-dn",
		TOKEN_ESCAPE_FOR_SRC_DN		= "token-escape-for-src-dn",
		TOKEN_GENERATE_PASSWORD		= "token-generate-password",
		TOKEN_GLOBAL_VARIABLE		= "token-global-variable",
		TOKEN_JOIN					= "token-join",
		TOKEN_LOCAL_VARIABLE		= "token-local-variable",
		TOKEN_LOWER_CASE			= "token-lower-case",
		TOKEN_NAMED_PASSWORD		= "token-named-password",
		TOKEN_MAP					= "token-map",
		TOKEN_OP_ATTR				= "token-op-attr",
		TOKEN_OP_PROPERTY			= "token-op-property",
		TOKEN_OPERATION				= "token-operation",
		TOKEN_PARSE_DN				= "token-parse-dn",
		TOKEN_PASSWORD				= "token-password",
		TOKEN_QUERY					= "token-query",
		TOKEN_REMOVED_ATTR			= "token-removed-attr",
		TOKEN_REMOVED_ENTITLEMENT	= "token-removed-entitlement",
		TOKEN_REPLACE_ALL			= "token-replace-all",
		TOKEN_REPLACE_FIRST			= "token-replace-first",
		TOKEN_RESOLVE				= "token-resolve",
		TOKEN_SPLIT					= "token-split",
		TOKEN_SRC_ATTR				= "token-src-attr",
		TOKEN_SRC_DN				= "token-src-dn",
		TOKEN_SRC_NAME				= "token-src-name",
		TOKEN_SUBSTRING				= "token-substring",
		TOKEN_TEXT					= "token-text",
		TOKEN_TIME					= "token-time",
		TOKEN_UNIQUE_NAME			= "token-unique-name",
		TOKEN_UNMATCHED_SRC_DN		= "token-unmatched-src-dn",
		TOKEN_UPPER_CASE			= "token-upper-case",
		TOKEN_XML_PARSE				= "token-xml-parse",
		TOKEN_XML_SERIALIZE			= "token-xml-serialize",
		TOKEN_XPATH					= "token-xpath",

		// Attribute names.
		OP							= "op",
		MODE						= "mode",
		NAME						= "name",
		NAMESPACE_URI				= "namespace-uri",
		DIRECT						= "direct",
		SRC_NAME					= "src-name",
		DEST_NAME					= "dest-name",
		EXPRESSION					= "expression",
		SRC_EXPRESSION				= "src-expression",
		DEST_EXPRESSION				= "dest-expression",
		START						= "start",
		LENGTH						= "length",
		REPLACE_WITH				= "replace-with",
		SCOPE						= "scope",
		COUNTER_DIGITS				= "counter-digits",
		COUNTER_START				= "counter-start",
		COUNTER_PAD					= "counter-pad",
		CONVERT						= "convert",
		LEVEL						= "level",
		ID							= "id",
		SERVER						= "server",
		PASSWORD					= "password",
		NOTIFICATION_DN				= "notification-dn",
		TEMPLATE_DN					= "template-dn",
		WRITE_BACK					= "write-back",
		DISABLED					= "disabled",
		DEST_DN_DELIMS				= "dest-dn-delims",
		DEST_DN_FORMAT				= "dest-dn-format",
		SRC_DN_DELIMS				= "src-dn-delims",
		SRC_DN_FORMAT				= "src-dn-format",
		COLOR						= "color",
		WHEN						= "when",
		DATASTORE					= "datastore",
		MAX_RESULT_COUNT			= "max-result-count",
		FILTER						= "filter",
		FILTER_CLASS				= "filter-class",
		FILTER_ATTR					= "filter-attr";


	/**
	 * SEARCH_SCOPE_TABLE keeps the first two entries of SCOPE_TABLE in the same order but drops
	 * ENTRY, so index 0 is SUBTREE and index 1 is SUBORDINATES in both arrays. Index 2 exists only
	 * in SCOPE_TABLE, and reading SEARCH_SCOPE_TABLE[2] throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[]
		SCOPE_TABLE =
		{
			SUBTREE,
			SUBORDINATES,
			ENTRY
		},
		SEARCH_SCOPE_TABLE =
		{
			SUBTREE,
			SUBORDINATES
		};

	// When values.
	//
	public static final int
		WHEN_AUTO					= 0,
		WHEN_AFTER					= 1,
		WHEN_BEFORE					= 2,
		WHEN_DIRECT					= 3;

	/**
	 * Each entry sits at the index given by its WHEN_ code above: WHEN_TABLE[WHEN_AUTO] is
	 * WHEN_TABLE[0], "auto", and WHEN_TABLE[WHEN_DIRECT] is WHEN_TABLE[3], "direct". The array
	 * order (auto, after, before) differs from the order of the string declarations (auto, before,
	 * after), so a new value must be placed to match its int code, not the string list. The last
	 * entry comes from the attribute-name block rather than the when-values block.
	 */
	public static final String[]
		WHEN_TABLE =
		{
			AUTO,
			AFTER,
			BEFORE,
			DIRECT
		};

	// Data store values.
	//
	public static final int
		DATASTORE_SRC				= 0,
		DATASTORE_DEST				= 1;

	/**
	 * DATASTORE_TABLE[DATASTORE_SRC] is "src" and DATASTORE_TABLE[DATASTORE_DEST] is "dest". These
	 * two codes are the only valid indexes, and the array length, 2, is one more than the largest
	 * code.
	 */
	public static final String[]
		DATASTORE_TABLE =
		{
			SRC,
			DEST
		};

	// Reserved variable names.
	//
	public static final String
		VAR_CURRENT_NODE = "current-node",
		VAR_CURRENT_VALUE = "current-value",
		VAR_CURRENT_OP = "current-op",

		VAR_FROM_NDS = "fromNds",
		VAR_SRC_QUERY_PROCESSOR = "srcQueryProcessor",
		VAR_DEST_QUERY_PROCESSOR = "destQueryProcessor",
		VAR_SRC_COMMAND_PROCESSOR = "srcCommandProcessor",
		VAR_DEST_COMMAND_PROCESSOR = "destCommandProcessor",
		VAR_DN_CONVERTER = "dnConverter";

	/**
	 * Arrays.asList wraps the array in a fixed-size list: contains and get work, but add and
	 * remove throw UnsupportedOperationException, so the list cannot grow or shrink. It is a raw
	 * List, so elements come back as Object and need a cast to String. VAR_CURRENT_OP is declared
	 * with the other reserved names but is not in this list, so contains("current-op") returns
	 * false while contains("current-node") returns true.
	 */
	public static final List
		VARS_READ_ONLY = Arrays.asList (new String[]
		{
			VAR_CURRENT_NODE,
			VAR_CURRENT_VALUE,
			VAR_FROM_NDS,
			VAR_SRC_QUERY_PROCESSOR,
			VAR_DEST_QUERY_PROCESSOR,
			VAR_SRC_COMMAND_PROCESSOR,
			VAR_DEST_COMMAND_PROCESSOR,
			VAR_DN_CONVERTER
		});

	// Variable scopes.
	//
	public static final String
		VARSCOPE_DRIVER_STRING = "driver",
		VARSCOPE_POLICY_STRING = "policy";

	/**
	 * Scope codes that index VARSCOPE_TABLE: 0 for the driver scope name and 1 for the policy
	 * scope name.
	 */
	public static final int
		VARSCOPE_DRIVER = 0,
		VARSCOPE_POLICY = 1;

	/**
	 * VARSCOPE_TABLE[VARSCOPE_POLICY] is VARSCOPE_TABLE[1], "policy". The entries come from the
	 * VARSCOPE_*_STRING constants rather than from literals, so renaming a scope means editing
	 * only those constants.
	 */
	public static final String[]
		VARSCOPE_TABLE =
		{
			VARSCOPE_DRIVER_STRING,
			VARSCOPE_POLICY_STRING
		};

	// Counter use values.
	//
	public static final String
		NEVER			= "never",
		ALWAYS			= "always",
		FALLBACK		= "fallback";

	/**
	 * Counter-use codes, each the index of its name in COUNTER_USE_TABLE. The values 0 to 2 follow
	 * the declaration order of NEVER, ALWAYS and FALLBACK.
	 */
	public static final int
		COUNTER_USE_NEVER		= 0,
		COUNTER_USE_ALWAYS		= 1,
		COUNTER_USE_FALLBACK	= 2;

	/**
	 * COUNTER_USE_TABLE[COUNTER_USE_FALLBACK] is COUNTER_USE_TABLE[2], "fallback". Three entries
	 * cover codes 0 to 2, and a fourth code would need a fourth entry at index 3.
	 */
	public static final String[]
		COUNTER_USE_TABLE =
		{
			NEVER,
			ALWAYS,
			FALLBACK
		};

	/**
	 * Names of the counter-pattern choices. They fill COUNTER_PATTERN_TABLE in this same order,
	 * which matches the codes declared next.
	 */
	public static final String
		FIRST			= "first",
		LAST			= "last",
		ALL			= "all";

	/**
	 * Counter-pattern codes, each the index of its name in COUNTER_PATTERN_TABLE.
	 */
	public static final int
		COUNTER_PATTERN_FIRST		= 0,
		COUNTER_PATTERN_LAST		= 1,
		COUNTER_PATTERN_ALL		= 2;

	/**
	 * COUNTER_PATTERN_TABLE[COUNTER_PATTERN_LAST] is COUNTER_PATTERN_TABLE[1], "last". Reordering
	 * these entries without renumbering the codes above would pair each code with the wrong name.
	 */
	public static final String[]
		COUNTER_PATTERN_TABLE =
		{
			FIRST,
			LAST,
			ALL
		};

	/**
	 * Severity names for the on-unavailable setting. The lowest level, IGNORE, is declared among
	 * the earlier strings rather than here, but it still takes index 0 in ON_UNAVAILABLE_TABLE.
	 */
	public static final String
		WARNING			= "warning",
		ERROR			= "error",
		FATAL			= "fatal";

	/**
	 * Codes rise with severity from 0 (ignore) to 3 (fatal), so a test such as level >=
	 * ON_UNAVAILABLE_ERROR selects both error and fatal. Each code is also the index of its name
	 * in ON_UNAVAILABLE_TABLE.
	 */
	public static final int
		ON_UNAVAILABLE_IGNORE	= 0,
		ON_UNAVAILABLE_WARNING	= 1,
		ON_UNAVAILABLE_ERROR	= 2,
		ON_UNAVAILABLE_FATAL	= 3;

	/**
	 * ON_UNAVAILABLE_TABLE[ON_UNAVAILABLE_WARNING] is ON_UNAVAILABLE_TABLE[1], "warning". The
	 * first entry reuses the general IGNORE string rather than a separate literal, so it reads
	 * "ignore".
	 */
	public static final String[]
		ON_UNAVAILABLE_TABLE =
		{
			IGNORE,
			WARNING,
			ERROR,
			FATAL
		};

	// Mapping table elements.
	//
	public static final String
		MAPPING_TABLE = "mapping-table",
		COL_DEF = "col-def",
		ROW = "row",
		COL = "col";

	/**
	 * Key-type codes, each the index of its name in KEY_TYPE_TABLE, with NOCASE first as code 0.
	 */
	public static final int
		KEY_TYPE_NOCASE = 0,
		KEY_TYPE_CASE = 1,
		KEY_TYPE_NUMERIC = 2;

	/**
	 * The order here (nocase, case, numeric) differs from the comparison-mode declarations (case,
	 * nocase, ...), so KEY_TYPE_TABLE[KEY_TYPE_CASE] is KEY_TYPE_TABLE[1], "case", not index 0.
	 * The entries reuse the comparison-mode strings instead of new literals.
	 */
	public static final String[]
		KEY_TYPE_TABLE =
		{
			NOCASE,
			CASE,
			NUMERIC
		};

	// E-mail elements.
	//
	public static final String
		EMAIL_TO = "to",
		EMAIL_CC = "cc",
		EMAIL_BCC = "bcc",
		EMAIL_REPLY_TO = "reply-to",
		EMAIL_ENCODING = "encoding",
		EMAIL_FROM = "from",
		EMAIL_SUBJECT = "subject",
		EMAIL_MESSAGE = "message",
		EMAIL_CUSTOM_SMTP_HEADER = "custom-smtp-header";


	// Prefix for error variables.
	//
	public static final String
		ERROR_VAR_BASE = "error.";


	// Trace message resource keys.
	//
	public static final String
		RCT_APPLYING_RULES = "rct_applying_rules",
		RCT_APPLYING_TO = "rct_applying_to",
		RCT_EVAL_SELECT = "rct_eval_select",
		RCT_RULE_SELECTED = "rct_rule_selected",
		RCT_RULE_REJECTED = "rct_rule_rejected",
		RCT_APPLYING_RULE = "rct_applying_rule",
		RCT_PERFORMING_ACTION = "rct_performing_action",
		RCT_TOKEN_EXPANDS_TO = "rct_token_expands_to",
		RCT_ARG_EXPANDS_TO = "rct_arg_expands_to",
		RCT_TOKEN_EXPANDS_TO_NS = "rct_token_expands_to_ns",
		RCT_ARG_EXPANDS_TO_NS = "rct_arg_expands_to_ns",
		RCT_PERFORMING_ACTIONS_FOR_NODE = "rct_performing_actions_for_node",
		RCT_SKIPPING_VALUE_NOT_NEEDED = "rct_skipping_value_not_needed",
		RCT_SKIPPING_VALUE_DUP = "rct_skipping_value_dup",
		RCT_ADDING_VALUE = "rct_adding_value",
		RCT_NO_MATCHES = "rct_no_matches",
		RCT_MATCH_FOUND_APP = "rct_match_found_app",
		RCT_MATCH_FOUND_EDIR = "rct_match_found_edir",
		RCT_CONDITION_FALSE = "rct_condition_false",
		RCT_CONDITION_TRUE = "rct_condition_true",
		RCT_MAPPING_ATTR_TO = "rct_matto",
		RCT_NO_MAPPING_FOR_ATTR = "rct_nmatt",
		RCT_MAPPING_CLASS_TO = "rct_mclsto",
		RCT_NO_MAPPING_FOR_CLASS = "rct_nmcls",
		RCT_APPLYING_STYLESHEET_RULE = "rct_appsty",
		RCT_RULE_STYLESHEET_RET = "rct_rulret",
		RCT_NO_DRIVER_RIGHTS = "rct_nodrt",
		RCT_FILTERED_OUT = "rct_fltrdout",
		RCT_NO_EMAIL_TO = "rct_noemailto",
		RCT_NO_SMTP_SRVR = "rct_nosmtpsrvr",
		RCT_SUPPRESSED = "rct_suppressed",
		RCT_USER_EVENT = "rct_user_event",
		RCT_SSO_RESULT = "rct_sso_result",
		RCT_EXPANDING_VARIABLE = "rct_exp_var",
		RCT_STARTED_WORKFLOW = "rct_st_wf",
		RCT_EVALUATING_CONDITIONS = "rct_ev_cnd",
		RCT_PERFORMING_IF_ACTIONS = "rct_if_actions",
		RCT_PERFORMING_ELSE_ACTIONS = "rct_else_actions",
		RCT_PERFORMING_WHILE_ACTIONS = "rct_while_actions",
		RCT_ABORT_SHUTDOWN = "rct_abort_shutdown";

}
