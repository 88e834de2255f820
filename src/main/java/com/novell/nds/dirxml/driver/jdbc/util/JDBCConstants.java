/*
 * Gathers the driver's shared constants: ternary flag values, numeric sentinels, LDAP DN syntax
 * characters and keywords, XML element and attribute names, and list positions. The
 * package-private members (SCALE, the comparator, the lost-connection message and the DN keywords)
 * are visible only inside this package. The class is abstract and has only static members, so it
 * is used through the class name.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.math.BigDecimal;

public abstract class JDBCConstants
	{
// flags
	// ternary values
	public final static int YES = 0;
	/**
	 * Together with YES (0), these form three distinct values, so a single int can record yes, no
	 * or unknown.
	 */
	public final static int NO = 1;
	public final static int UNKNOWN = 2;

	static final int SCALE = 0;
	/**
	 * A single comparator instance, shared by JDBCConstrainedTable to order foreign keys and
	 * columns by position.
	 */
	static final JDBCPositionedObjectComparator POSITION_COMPARATOR = new JDBCPositionedObjectComparator();
	
// misc
	static final String ERROR_LOST_CONNECTION = "Connection is bad.";
	public final static String EMPTY_STRING = "";
	public final static String WHITE_SPACE = " ";
	public final static int EMPTY = 0;
	/**
	 * The double constructor is exact for 1.0 and 0.0, so ONE and ZERO hold the integers 1 and 0
	 * with scale 0.
	 */
	public final static BigDecimal ONE = new BigDecimal (1.0);
	public final static BigDecimal ZERO = new BigDecimal (0.0);
	/**
	 * These follow comparator sign conventions. NOT_FOUND uses -1 as List.indexOf does, and FIRST
	 * is index 0.
	 */
	public final static int EQUAL = 0;
	public final static int GREATER_THAN = 1;
	public final static int LESS_THAN = -1;
	public final static int NOT_FOUND = -1;
	public final static int FIRST = 0;
	
// ldap DN constants
	public static final int LDAP_DN_NO_OF_DELIMITERS	= 2;
	public static final int LDAP_DN_NO_OF_ESCAPED_CHARS	= 2;
	/**
	 * The DN delimiter is a double quote and the escape character a backslash. '+' joins
	 * name/value pairs within one multi-valued RDN, ',' separates RDNs, and '=' splits a name from
	 * its value.
	 */
	public static final char LDAP_DN_DELIMITER = '\"';
	public static final char LDAP_DN_CHAR_ESCAPE = '\\';
	public static final char LDAP_DN_DELIMITER_MV_RDN = '+';
	public static final char LDAP_DN_DELIMITER_RDN = ',';
	public static final char LDAP_DN_DELIMITER_NAME_VALUE = '=';
	/**
	 * JDBCDNParser matches these case-insensitively to pull the schema and table RDNs out of a DN;
	 * every other RDN name becomes a key field.
	 */
	final static String LDAP_DN_KEYWORD_SCHEMA = "schema";
	final static String LDAP_DN_KEYWORD_TABLE = "table";

// xml tags
	public final static String TAG_ASSOCIATION = "association";
	public final static String TAG_DESCRIPTION = "description";
	public final static String TAG_PASSWORD = "password";
	public final static String TAG_OLD_PASSWORD = "old-password";
	
	public final static String TAG_PRODUCT = "product";
	public final static String TAG_BUILD = "build";
	public final static String TAG_INSTANCE = "instance";
	public final static String ATTR_EVENT_ID = "event-id";
	
	public final static String JDBC_PREFIX = "jdbc";
	public final static String JDBC_URN = "urn:dirxml:jdbc";
	/**
	 * Evaluates to "xmlns:jdbc", the XML attribute name that declares the jdbc prefix. The
	 * "jdbc:"-qualified tags and attributes below use that prefix.
	 */
	public final static String ATTR_JDBC = "xmlns:" + JDBC_PREFIX;
	/**
	 * These are unprefixed element names. Several match settings held by JDBCConnectionProperties,
	 * such as reuse-statements, transaction-isolation-level, handle-stmt-results,
	 * connection-tester-class, connection-test-stmt and connection-init.
	 */
	public final static String TAG_JDBC_CLASS = "jdbc-class";
	public final static String TAG_SYNC_SCHEMA = "sync-schema";
	public final static String TAG_SYNC_TABLES = "sync-tables";
	public final static String TAG_LOG_TABLE = "log-table";
	public final static String TAG_REUSE_STATEMENTS = "reuse-statements";
	public final static String TAG_USE_MANUAL_TRANSACTIONS = "use-manual-transactions";
	public final static String TAG_USE_SINGLE_CONNECTION = "use-single-connection";
	public final static String TAG_ISOLATION_LEVEL = "transaction-isolation-level";
	public final static String TAG_MINIMAL_METADATA = "minimal-metadata";
	public final static String TAG_QUALIFIED_TABLE_NAMES = "qualified-table-names";
	public final static String TAG_HANDLE_STMT_RESULTS = "handle-stmt-results";
	public final static String TAG_CONNECTION_TEST_CLASS = "connection-tester-class";
	public final static String TAG_CONNECTION_TEST_STMT = "connection-test-stmt";
	public final static String TAG_CONNECTION_INIT = "connection-init";
	public final static String TAG_ENABLE_REFS = "enable-refs";
	public final static String TAG_OPTIMIZE_UPDATE = "optimize-update";
	public final static String TAG_POLLING_INTERVAL = "polling-interval";
	public final static String TAG_RECONNECT_INTERVAL = "reconnect-interval";
	public final static String TAG_DELETE_FROM_LOG = "delete-from-log";
	public final static String TAG_ALLOW_LOOPBACK = "allow-loopback";
	public final static String TAG_KEY_GEN = "key-gen";
	public final static String TAG_KEY_GEN_TIMING = "key-gen-timing";
	public final static String TAG_CHECK_UPDATE_COUNT = "check-update-count";
	public final static String TAG_DISABLE = "disable";
	
	public final static String TAG_ERROR = "jdbc:error";
	public final static String TAG_MESSAGE = "jdbc:message";
	public final static String TAG_STACK_TRACE = "jdbc:stack-trace";
	public final static String TAG_EXCEPTION = "jdbc:exception";
	public final static String TAG_DOCUMENT = "jdbc:document";
	public final static String TAG_RESULT_SET = "jdbc:result-set";
	public final static String TAG_ROW = "jdbc:row";
	public final static String TAG_COLUMN = "jdbc:column";
	public final static String TAG_VALUE = "jdbc:value";
	public final static String TAG_SQL = "sql";
	public final static String TAG_STATEMENT = "statement";
	
//xml attributes
	public final static String ATTR_CLASS = "jdbc:class";
	public final static String ATTR_COLUMN_NAME = "jdbc:name";
	public final static String ATTR_TYPE = "jdbc:type";
	public final static String ATTR_UPDATE_COUNT = "jdbc:update-count";
	public final static String ATTR_NUMBER = "jdbc:number";
	public final static String ATTR_POSITION = "jdbc:position";
	public final static String ATTR_NO_OF_ROWS = "jdbc:number-of-rows";
	public final static String ATTR_SQL_STATE = "jdbc:sql-state";
	public final static String ATTR_ERROR_CODE = "jdbc:error-code";

	/**
	 * Unprefixed, unlike the jdbc:-qualified attributes above.
	 */
	public final static String ATTR_STATEMENT_TYPE = "type";
		
	public final static String ATTR_TRANSACTION_ID = "transaction-id";
	public final static String ATTR_TRANSACTION_TYPE = "transaction-type";
	public final static String ATTR_OP_ID = "op-id";
	public final static String ATTR_OP_TYPE = "op-type";
	public final static String ATTR_ISOLATION_LEVEL = "isolation-level";

// xml attribute values
	public final static String VALUE_UPDATE = "update";
	public final static String VALUE_QUERY = "query";
	public final static String VALUE_AUTO = "auto";
	public final static String VALUE_MANUAL = "manual";
	
// list index values
	public final static int INDEX_PSEUDO = 0;
	public final static int INDEX_ACTUAL = 1;
	public final static int INDEX_STATUS_TYPE = 0;
	public final static int INDEX_EVENT_IDS = 1;
	public final static int INDEX_EXCEPTIONS = 2;
	public final static int INDEX_EVENT_ID = 0;
	public final static int INDEX_UPDATE_COUNT = 1;
	}
