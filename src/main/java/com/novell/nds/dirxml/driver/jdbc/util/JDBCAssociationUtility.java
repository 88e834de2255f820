/*
 * Command-line tool that scans an LDAP directory subtree for DirXML-Associations values belonging
 * to one driver and, depending on a numeric operation code, lists them, checks them against a
 * database, normalizes them, or rewrites one schema, table or field name inside them. main builds
 * an instance and start runs a fixed sequence: read arguments and a properties file (prompting on
 * the console for missing values), load the JDBC driver class for database operations, open the
 * LDAP connection, then the database connection and its metadata, parse the replacement RDNs, and
 * dispatch to one scanner. The four scanners share the same subtree search, the same split of each
 * value into driver DN, a three-character state marker and an association body, the same counter
 * array and the same console/file output helpers. Operations 5 and 7 write each change to the
 * directory and record the reverse change in an LDIF file. Files and connections are closed in
 * start's finally block whatever happened.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class JDBCAssociationUtility {

	/***************************************************************************
	 * Constants
	 **************************************************************************/
	private static final int NO_OF_MODIFICATIONS = 2;
	/**
	 * Command-line flags: "-p" names the properties file and "-o" sets the operation code; both
	 * are matched case-insensitively in validArguments.
	 */
	private static final String FLAG_PROPERTIES = "-p";
	private static final String FLAG_OPERATION = "-o";
	/**
	 * Slots of the two-element Object arrays the scanners collect per entry; slot 0 always holds
	 * the stored value, and slot 1 holds the error text, the normalized value or the modified
	 * value depending on the scanner, which is why three constants share index 1.
	 */
	private static final int INDEX_ENTRY_ASSOCIATION = 0;
	private static final int INDEX_ENTRY_ERROR = 1;
	private static final int INDEX_ENTRY_ORIGINAL = 0;
	private static final int INDEX_ENTRY_NORMALIZED = 1;
	private static final int INDEX_ENTRY_MODIFIED = 1;
	/**
	 * Literal "*" accepted as an RDN value (and rejected as an RDN name) in setRDNs; values are
	 * compared after trim, names exactly.
	 */
	private static final String WILDCARD_STRING = "*";
	/**
	 * Indexes into counters; NO_OF_COUNTERS must stay one past the highest index or the array
	 * built in the constructor is too small.
	 */
	private static final int INDEX_COUNT_SEARCHED = 0;
	private static final int INDEX_COUNT_ASSOCIATED = 1;
	private static final int INDEX_COUNT_MULTIPLE = 2;
	private static final int INDEX_COUNT_INVALID = 3;
	private static final int INDEX_COUNT_NORMALIZE = 4;
	private static final int INDEX_COUNT_MODIFY = 5;
	private static final int NO_OF_COUNTERS = 6;
	/**
	 * Three-character state markers that sit directly after the driver DN in an association value;
	 * AssociatedState compares case-insensitively against the disabled and pending markers only.
	 */
	private static final String ASSOCIATION_STATE_DISABLED = "#0#";
	private static final String ASSOCIATION_STATE_PROCESSED = "#1#";
	private static final String ASSOCIATION_STATE_PENDING = "#2#";
	private static final String ASSOCIATION_STATE_MANUAL = "#3#";
	private static final String ASSOCIATION_STATE_MIGRATE = "#4#";
	/**
	 * Kind of RDN being replaced, chosen in setRDNs from how the old RDN parses and used by
	 * replace to pick one of three rewrite branches.
	 */
	private static final int RDN_SCHEMA = 1;
	private static final int RDN_TABLE = 2;
	private static final int RDN_NAME = 3;
	
	/**
	 * Operation codes; setOperation accepts only values in OPERATIONS, and the four predicates
	 * below group them: 3 to 7 need the database, 4 and 5 normalize, 6 and 7 replace, and only 5
	 * and 7 change the directory.
	 */
	private static final Integer OP_LIST_ASSOCIATED = new Integer(1);
	private static final Integer OP_LIST_MULTIPLE = new Integer(2);
	private static final Integer OP_LIST_INVALID = new Integer(3);
	private static final Integer OP_LIST_TONORMALIZE = new Integer(4);
	private static final Integer OP_NORMALIZE = new Integer(5);
	private static final Integer OP_LIST_TOREPLACE = new Integer(6);
	private static final Integer OP_REPLACE = new Integer(7);

	/**
	 * Column indexes into each PARAMS row: the properties-file key and the console prompt.
	 */
	private static final int I_TAG = 0;
	private static final int I_PROMPT = 1;
	/**
	 * Row indexes into PARAMS; each must match the position of its row in the array initializer
	 * below.
	 */
	private static final int I_DRIVER_DN = 0;
	private static final int I_LDAP_HOST_ADDRESS = 1;
	private static final int I_LDAP_BIND_ID = 2;
	private static final int I_LDAP_PASSWORD = 3;
	private static final int I_LDAP_SEARCH_BASE = 4;
	private static final int I_OPERATION = 5;
	private static final int I_JDBC_CLASS_NAME = 6;
	private static final int I_JDBC_URL = 7;
	private static final int I_JDBC_USERNAME = 8;
	private static final int I_JDBC_PASSWORD = 9;
	private static final int I_JDBC_SCHEMA_NAME = 10;
	private static final int I_JDBC_TABLE_NAMES = 11;
	private static final int I_TRANSACTION_ISOLATION = 12;
	private static final int I_OLD_RDN = 13;
	private static final int I_NEW_RDN = 14;
	private static final int I_NEW_DRIVER_DN = 15;
	private static final int I_LDIF_FILENAME = 16;
	private static final int I_OUTPUT_FILENAME = 17;
	/**
	 * Prompts are padded to one width so echoed values line up on the console; the new-driver-dn
	 * row has an empty prompt.
	 */
	private static final String PARAMS[][] = 
	{
		{ "driver-dn", "Driver dn:              " },
		{ "ldap-host-address", "LDAP host address:      " },
		{ "ldap-bind-id", "LDAP bind id:           " },
		{ "ldap-bind-password", "LDAP bind password:     " },
		{ "ldap-search-base", "LDAP search base:       " },
		{ "operation", "Operation:              " },
		{ "jdbc-classname", "JDBC classname:         " },
		{ "jdbc-url", "JDBC URL:               " },
		{ "jdbc-username", "JDBC username:          " },
		{ "jdbc-password", "JDBC password:          " },
		{ "jdbc-schema-name", "JDBC schema name:       " },
		{ "jdbc-table-names", "JDBC table names:       " },
		{ "transaction-isolation", "Transaction isolation:  "},
		{ "old-rdn", "Old RDN:                " },
		{ "new-rdn", "New RDN:                " },
		{ "new-driver-dn", "" },
		{ "ldif-file-path", "LDIF filename:          " },
		{ "output-file-path", "Output filename:        " },
	};

	/**
	 * Wrapped around a property key to build the messages in ERRORS, for example "Missing argument
	 * for 'driver-dn'.".
	 */
	private static final String ERROR_ARG_PREFIX = "Missing argument for '";
	private static final String ERROR_ARG_SUFFIX = "'.";
	
	/**
	 * Multi-valued attribute with one value per association; each value is the driver DN, then a
	 * state marker, then the association body.
	 */
	private static final String ATTR_ASSOCIATION = "DirXML-Associations";
	/**
	 * Attribute list for ldapQuery, so the search returns only the association values rather than
	 * whole entries.
	 */
	private static final String QUERY_ATTRIBUTES[] = 
	{
		ATTR_ASSOCIATION
	};
	
	/**
	 * Value every counter starts at in the constructor.
	 */
	private static final int DEFAULT_COUNTER = 0;
	/**
	 * Together with the host and LDIF defaults below, stored in DEFAULTS: a file without these
	 * keys runs operation 1 against "localhost" and writes to "undo.ldif".
	 */
	private static final Integer DEFAULT_OPERATION = OP_LIST_ASSOCIATED;
	private static final String DEFAULT_LDAP_HOST_ADDRESS = "localhost";
	private static final String DEFAULT_LDIF_FILENAME = "undo.ldif";
	
	/**
	 * Isolation level for the database connection unless transaction-isolation names a level that
	 * GetLevel recognizes.
	 */
	private static final TransactionIsolationLevel DEFAULT_LEVEL = 
		TransactionIsolationLevel.READ_COMMITTED;
	
	/**
	 * Fallback layer under every Properties object built in setProperties, so getProperty returns
	 * these values for keys the file omits.
	 */
	private static final Properties DEFAULTS;
	/**
	 * Read-only map from a required parameter's key to its missing-argument message, used by
	 * getRequiredArgument and databaseConnect; a key without an entry yields a null message.
	 */
	private static final Map ERRORS;
	/**
	 * The seven valid operation codes; membership uses Integer.equals, so a code parsed from text
	 * matches whichever Integer instance holds it.
	 */
	private static final Set OPERATIONS;
	/**
	 * First-argument values that make validArguments return false so start prints usage; unlike
	 * the -p and -o flags they are matched exactly.
	 */
	private static final Set HELP_FLAGS;
	
	/***************************************************************************
	 * LDAP Connection!
	 **************************************************************************/
	private LDAPConnection lc = null;
	
	/***************************************************************************
	 * Database Connection and Command Variables!
	 **************************************************************************/
	private JDBCConnection dc = null;
	/**
	 * Set by databaseConnect and passed to every JDBCLDAPDN built here; stays null for operations
	 * 1 and 2, which never parse association bodies.
	 */
	private JDBCMetaData md = null;
	
	/***************************************************************************
	 * File IO Variables!
	 **************************************************************************/
	private PrintWriter ldif = null;
	/**
	 * Opened lazily in append mode by openOutputFile on the first write, and closed in closeFiles.
	 */
	private PrintWriter output = null;
	
	/***************************************************************************
	 * Statistic Counters!
	 **************************************************************************/
	private String driverDN = null;
	/**
	 * Operation code; null until setOperation runs, and once set only a forced call from the -o
	 * flag replaces it.
	 */
	private Integer op;
	/**
	 * Length of the configured driver DN, which is also the index where the state marker starts in
	 * a matching association value.
	 */
	private int dnSize = -1;
	/**
	 * Index of the association body: driver DN length plus three state characters. With a
	 * 20-character driver DN the state occupies indexes 20 to 22 and the body starts at 23.
	 */
	private int indexAssociationBegin = -1;
	/**
	 * Driver DN length plus 2, the index of the last character of the state marker.
	 */
	private int indexDelimiterEnd = -1;
	/**
	 * Single RDNs parsed from old-rdn and new-rdn in setRDNs; newRDN is normalized there before
	 * replace uses it.
	 */
	private JDBCRDN oldRDN = null;
	private JDBCRDN newRDN = null;
	/**
	 * One of RDN_SCHEMA, RDN_TABLE or RDN_NAME once setRDNs has run; -1 before that.
	 */
	private int rdnType = -1;
	/**
	 * Running totals shared by whichever scanner runs, indexed by the INDEX_COUNT constants and
	 * printed in that scanner's summary.
	 */
	private int counters[];
	/**
	 * Set when the old schema RDN value is "*", so replace rewrites the schema RDN of every
	 * association regardless of its identifier.
	 */
	private boolean wildcard;
	
	/***************************************************************************
	 * Properties file variables!
	 **************************************************************************/
	private String ldapHostAddress;
	private String ldapBindID;
	/**
	 * May end up null or empty when neither the file nor the console supplies it; it is passed to
	 * bind unchanged.
	 */
	private String ldapPassword;
	/**
	 * Base DN of the subtree search in ldapQuery.
	 */
	private String ldapSearchBase;
	private String jdbcClassName;
	private String jdbcURL;
	private String jdbcUserName;
	private String jdbcPassword;
	/**
	 * Exactly one of the schema name and the comma-separated table names may be set; setProperties
	 * rejects both or neither, and databaseConnect reads metadata for whichever is present.
	 */
	private String jdbcSchemaName;
	private String jdbcTableNames;
	/**
	 * Loaded from the -p file with DEFAULTS underneath; null until setProperties runs.
	 */
	private Properties properties;
	/**
	 * Target of the undo LDIF records; read only for operations 5 and 7.
	 */
	private String ldifFilePath;
	private String newRDNString;
	/**
	 * Raw text of the RDNs, parsed against the database metadata in setRDNs.
	 */
	private String oldRDNString;
	/**
	 * When set, listing lines go to this file and the console shows only progress dots and
	 * summaries.
	 */
	private String outputFilePath;
	/**
	 * True only when output-file-path has a value; switches output and both to file mode and
	 * enables progress dots.
	 */
	private boolean outputToFile;
	/**
	 * Starts at DEFAULT_LEVEL and is handed to the connection properties in databaseConnect.
	 */
	private TransactionIsolationLevel level;

	/***************************************************************************
	 * Modifications!
	 **************************************************************************/
	private LDAPModification mods[];
	
	/**
	 * Builds the read-only lookup tables once per class load; ERRORS and both sets are wrapped
	 * unmodifiable so no instance can alter them.
	 */
	static
	{
		// String.valueOf(DEFAULT_OPERATION) stores "1", which setOperation later parses back into
		// an Integer.
		DEFAULTS = new Properties();
		DEFAULTS.put(PARAMS[I_OPERATION][I_TAG], 
			String.valueOf(DEFAULT_OPERATION));
		DEFAULTS.put(PARAMS[I_LDAP_HOST_ADDRESS][I_TAG], 
			DEFAULT_LDAP_HOST_ADDRESS);
		DEFAULTS.put(PARAMS[I_LDIF_FILENAME][I_TAG], 
			DEFAULT_LDIF_FILENAME);
		// Only required parameters get a message; the host has a default and the optional ones
		// accept whatever the user types.
		Map map = new HashMap();
		map.put(PARAMS[I_DRIVER_DN][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_DRIVER_DN][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_LDAP_BIND_ID][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_LDAP_BIND_ID][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_LDAP_PASSWORD][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_LDAP_PASSWORD][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_LDAP_SEARCH_BASE][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_LDAP_SEARCH_BASE][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_CLASS_NAME][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_CLASS_NAME][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_URL][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_URL][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_USERNAME][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_USERNAME][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_PASSWORD][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_PASSWORD][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_SCHEMA_NAME][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_SCHEMA_NAME][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_JDBC_TABLE_NAMES][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_JDBC_TABLE_NAMES][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_OLD_RDN][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_OLD_RDN][I_TAG] + ERROR_ARG_SUFFIX));
		map.put(PARAMS[I_NEW_RDN][I_TAG], (ERROR_ARG_PREFIX + 
			PARAMS[I_NEW_RDN][I_TAG] + ERROR_ARG_SUFFIX));
		ERRORS = Collections.unmodifiableMap(map);
		Set temp = new HashSet();
		temp.add(OP_LIST_ASSOCIATED);
		temp.add(OP_LIST_MULTIPLE);
		temp.add(OP_LIST_INVALID);
		temp.add(OP_LIST_TONORMALIZE);
		temp.add(OP_NORMALIZE);
		temp.add(OP_LIST_TOREPLACE);
		temp.add(OP_REPLACE);
		OPERATIONS = Collections.unmodifiableSet(temp);
		temp = new HashSet();
		temp.add("?");
		temp.add("/?");
		temp.add("-?");
		temp.add("-h");
		temp.add("/h");
		temp.add("-H");
		temp.add("/H");
		HELP_FLAGS = Collections.unmodifiableSet(temp);
	}
	
	/***************************************************************************
	 * @param state Association state.
	 * @return <code>true</code> if the state is associated;
	 * <code>false</code> otherwise.
	 **************************************************************************/
	private static boolean AssociatedState(String state)
	{
		// Any marker other than the disabled or pending one counts as associated, including the
		// processed, manual and migrate markers and any unexpected three characters. Callers
		// always pass a three-character substring, so state is never null here.
		return !(state.equalsIgnoreCase(ASSOCIATION_STATE_DISABLED) || 
			state.equalsIgnoreCase(ASSOCIATION_STATE_PENDING));
	}

	/***************************************************************************
	 * @param op Operation.
	 * @return <code>true</code> if the specified operation involves
	 * the database; <code>false</code> otherwise.
	 **************************************************************************/
	private static boolean DatabaseOperation(Integer op)
	{
		// True for codes 3 to 7; these load the JDBC driver class, open the database and read its
		// metadata, so setProperties collects their JDBC parameters.
		return (NormalizeOperation(op) || op.equals(OP_LIST_INVALID) || 
			ReplaceOperation(op));
	}

	/***************************************************************************
	 * @param op Operation.
	 * @return <code>true</code> if the specified operation involves
	 * table or column replacement; <code>false</code> otherwise.
	 **************************************************************************/
	private static boolean ReplaceOperation(Integer op)
	{
		// True for 6 and 7; these also need old-rdn and new-rdn, and connect runs setRDNs for them
		// after the database is open.
		return (op.equals(OP_REPLACE) || op.equals(OP_LIST_TOREPLACE));
	}

	/***************************************************************************
	 * @param op Operation.
	 * @return <code>true</code> if the specified operation involves
	 * DN normalization; <code>false</code> otherwise.
	 **************************************************************************/
	private static boolean NormalizeOperation(Integer op)
	{
		// True for 4 and 5, both handled by normalize, which checks op again to choose between
		// listing and writing.
		return (op.equals(OP_LIST_TONORMALIZE) || op.equals(OP_NORMALIZE));
	}

	/***************************************************************************
	 * @param op Operation.
	 * @return <code>true</code> if the specified operation modifies
	 * associations in eDirectory; <code>false</code> otherwise.
	 **************************************************************************/
	private static boolean LDIFOperation(Integer op)
	{
		// True for 5 and 7, the only operations that call updateAssociation and writeLDIF, so only
		// they read the LDIF file path.
		return (op.equals(OP_NORMALIZE) || op.equals(OP_REPLACE));
	}
	
	/***************************************************************************
	 * Default constructor.
	 **************************************************************************/
	private JDBCAssociationUtility()
	{
		// Leaves every parameter unset so setProperties can tell what still needs reading, and
		// allocates the counters and the reusable two-slot modification array.
		super();
		// Initialize parameters.
		op = null;
		wildcard = false;
		counters = new int[NO_OF_COUNTERS];
		for (int i = 0; i < counters.length; i++)
		{
			counters[i] = DEFAULT_COUNTER;
		}
		ldapHostAddress = null;
		ldapBindID = null;
		ldapPassword = null;
		ldapSearchBase = null;
		jdbcClassName = null;
		jdbcURL = null;
		jdbcUserName = null;
		jdbcPassword = null;
		jdbcSchemaName = null;
		jdbcTableNames = null;
		ldifFilePath = null;
		newRDNString = null;
		oldRDNString = null;
		outputFilePath = null;
		properties = null;
		outputToFile = false;
		level = DEFAULT_LEVEL;
		mods = new LDAPModification[NO_OF_MODIFICATIONS];
	}
	
	/***************************************************************************
	 * Driver main.
	 * @param args Command line arguments.
	 **************************************************************************/
	public static void main(String args[])
	{
		// All work, including error reporting and cleanup, happens in start, which catches every
		// Throwable, so main does not throw.
		new JDBCAssociationUtility().start(args);
	}
	
	/***************************************************************************
	 * Read an optional parameter, one without a default value.
	 * @param param Parameter index.
	 * @return Parameter value if set; <code>null</code> otherwise.
	 * @throws IOException Error reading input stream.
	 **************************************************************************/
	private String getOptionalArgument(int param) throws IOException
	{
		// Variant for non-secret parameters, whose file value is echoed as is.
		return getOptionalArgument(param, false);
	}

	/***************************************************************************
	 * Read an optional parameter, one without a default value.
	 * @param param Parameter index.
	 * @param hide Whether to print a string of stars, instead of the value,
	 * as might be the case with a password parameter.
	 * @return Parameter value if set; <code>null</code> otherwise.
	 * @throws IOException Error reading input stream.
	 **************************************************************************/
	private String getOptionalArgument(int param, boolean hide)
		throws IOException
	{
		// Value from the properties file, or from DEFAULTS when the file lacks the key.
		String result = properties.getProperty(PARAMS[param][I_TAG]);
		// A value from the file is echoed with its prompt (as stars when hide is set) so the
		// console records what the run used; the console is then not read.
		if (JDBCLib.IsValue(result))
		{
			if (hide)
			{
				System.out.println(PARAMS[param][I_PROMPT] + 
					getStars(result));
			}
			else
			{
				System.out.println(PARAMS[param][I_PROMPT] + result);
			}
			return result;
		}
		else
		{
			// Reached only when neither the file nor DEFAULTS has a value. readLine returns null
			// at end of input; an empty or null answer is returned as is, since this parameter is
			// optional.
			BufferedReader reader = new BufferedReader(
				new InputStreamReader(System.in));
			System.out.print(PARAMS[param][I_PROMPT]);
			return reader.readLine();
		}
	}

	/***************************************************************************
	 * Read a required parameter, one without a default value.
	 * @param param Parameter index.
	 * @return Parameter value.
	 * @throws IOException Error reading input stream.
	 **************************************************************************/
	private String getRequiredArgument(int param) throws IOException
	{
		// Same lookup as getOptionalArgument, but an empty console answer is an error instead of a
		// value.
		String result = 
			properties.getProperty(PARAMS[param][I_TAG]);
		if (JDBCLib.IsValue(result))
		{
			System.out.println(PARAMS[param][I_PROMPT] + result);
			return result;
		}
		// Prompt appears only when neither the file nor DEFAULTS has a value.
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(System.in));
		System.out.print(PARAMS[param][I_PROMPT]);
		result = reader.readLine();
		if (JDBCLib.IsValue(result))
		{
			return result;
		}
		// A missing value aborts the run; start prints the message from ERRORS for this key.
		throw new IllegalArgumentException((String)ERRORS.get(
			PARAMS[param][I_TAG]));
	}
	
	/***************************************************************************
	 * Set the operation for this utility.
	 * @param value Operation value.
	 * @param force Whether to ignore an already set value for the operation.
	 **************************************************************************/
	private void setOperation(String value, boolean force)
	{
		// Without force the first value set wins: setProperties passes false, so a -o given
		// earlier on the command line is not replaced by the file's operation or its default.
		if ((op == null) || (force))
		{
			try
			{
				// Parsed first, then checked against OPERATIONS: "8" parses but is rejected as
				// invalid, while "x" throws NumberFormatException and is reported below as
				// non-numeric.
				op = new Integer(value);
				if (!(OPERATIONS.contains(op)))
				{
					throw new IllegalArgumentException("Invalid " +
						"operation:  " + op + ".");
				}
				// The accepted code is echoed so the console shows which operation runs.
				System.out.println(PARAMS[I_OPERATION][I_PROMPT] + op);
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Non-numeric value '" + 
					value + "' passed for parameter '" + 
					PARAMS[I_OPERATION][I_TAG] + "'.");
			}
		}
	}
	
	/***************************************************************************
	 * Print the command line usage.
	 **************************************************************************/
	private void printUsage()
	{
		// Printed when validArguments returns false: no arguments, more than four, an odd count,
		// or a help flag first.
		System.out.println("Usage: java -classpath <classpath> " +
			"com.novell.nds.dirxml.driver.jdbc.util.JDBCAssociationUtility " +
			"[options]");
		System.out.println("\noptions:\n");
		// options
		System.out.println("	-o	" + "operation code");
		System.out.println("	-p	" + "properties file path");
	}
	
	/***************************************************************************
	 * @return A string of stars as long as the specified string.
	 **************************************************************************/
	private String getStars(String s)
	{
		// Used to echo passwords: "secret" becomes "******"; null gives an empty string.
		if (s == null)
		{
			return "";
		}
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			result.append("*");
		}
		return result.toString();
	}

	/***************************************************************************
	 * @param arg Command line argument specifying the properties file.
	 * @throws JDBCException Properties file reading error.
	 * @throws IOException Error reading user simulation command line answers.
	 * @throws IllegalArgumentException Error with command line arguments.
	 **************************************************************************/
	private void setProperties(String arg) throws JDBCException, IOException,
		IllegalArgumentException
	{
		// Fresh Properties over DEFAULTS, so keys missing from the file still resolve to the
		// defaults.
		properties = new Properties(DEFAULTS);
		File f = new File(arg);
		try
		{
			FileInputStream in = new FileInputStream(f);
			try
			{
				properties.load(in);
			}
			finally
			{
				// Closed even when load fails; the load error then surfaces as the JDBCException
				// below.
				in.close();
			}
		}
		catch (IOException e)
		{
			// Any read failure, including a missing file, is wrapped so start prints this message
			// followed by the cause.
			JDBCException je = new JDBCException("Unable to read " +
				"properties file.");
			je.setException(e);
			throw je;
		}
		// The operation is settled first because it decides which of the parameters below are read
		// at all.
		setOperation(properties.getProperty(PARAMS[I_OPERATION][I_TAG]), 
			false);
		driverDN = getRequiredArgument(I_DRIVER_DN);
		// The driver DN length fixes where the state and body start in every association value, so
		// both offsets are computed once here. For a 20-character DN the state is at indexes 20 to
		// 22 and the body starts at 23.
		dnSize = driverDN.length();
		indexAssociationBegin = dnSize + 3;
		indexDelimiterEnd = dnSize + 2;
		ldapHostAddress = getRequiredArgument(I_LDAP_HOST_ADDRESS);
		// Bind id and password may be left empty.
		ldapBindID = getOptionalArgument(I_LDAP_BIND_ID);
		ldapPassword = getOptionalArgument(I_LDAP_PASSWORD, true);
		ldapSearchBase = getRequiredArgument(I_LDAP_SEARCH_BASE);
		// JDBC settings are read, and prompted for, only for codes 3 to 7.
		if (DatabaseOperation(op))
		{
			jdbcClassName = getRequiredArgument(I_JDBC_CLASS_NAME);
			jdbcURL = getRequiredArgument(I_JDBC_URL);
			jdbcUserName = getRequiredArgument(I_JDBC_USERNAME);
			jdbcPassword = getOptionalArgument(I_JDBC_PASSWORD, true);

			// Either a schema name or table names, not both.
			jdbcSchemaName = getOptionalArgument(I_JDBC_SCHEMA_NAME);
			jdbcTableNames = getOptionalArgument(I_JDBC_TABLE_NAMES);
			// Exactly one of the two must have a value; the same split decides in databaseConnect
			// whether to read one schema or a list of tables.
			if (JDBCLib.IsValue(jdbcSchemaName) && 
				JDBCLib.IsValue(jdbcTableNames))
			{
				throw new IllegalArgumentException("Amgibuous arguments.  " + 
					"Have values for parameters '" + 
					PARAMS[I_JDBC_SCHEMA_NAME][I_TAG] + "' and '" + 
					PARAMS[I_JDBC_TABLE_NAMES][I_TAG] +".  Only one of " + 
					"these arguments should have a value.");
			}
			else if (!JDBCLib.IsValue(jdbcSchemaName) && 
				!JDBCLib.IsValue(jdbcTableNames))
			{
				throw new IllegalArgumentException(ERROR_ARG_PREFIX +
					PARAMS[I_JDBC_SCHEMA_NAME][I_TAG] +
					"' or " + PARAMS[I_JDBC_TABLE_NAMES][I_TAG] +
					ERROR_ARG_SUFFIX);
			}
			
			// Transaction isolation level.
			String temp = properties.getProperty(
				PARAMS[I_TRANSACTION_ISOLATION][I_TAG]);
			// An absent or empty setting keeps DEFAULT_LEVEL without echoing it; a name GetLevel
			// does not recognize aborts the run.
			if (JDBCLib.IsValue(temp))
			{
				TransactionIsolationLevel t = 
					TransactionIsolationLevel.GetLevel(temp);
				if (t != null)
				{
					level = t;
				}
				else
				{
					throw new IllegalArgumentException("Unrecognized " +
						"transaction isolation level '" + temp +
						"'.");
				}
				System.out.println("Transaction isolation:  " +
					level.toString());
			}
		}
		
		// Get LDIF file path.
		if (LDIFOperation(op))
		{
			// Read only from the file or DEFAULTS and never prompted, so it falls back to
			// "undo.ldif".
			ldifFilePath = properties.getProperty(PARAMS[I_LDIF_FILENAME][I_TAG]);
			System.out.println(PARAMS[I_LDIF_FILENAME][I_PROMPT] + ldifFilePath);
		}
		
		// Get the RDNs.
		if (ReplaceOperation(op))
		{
			// Read once the operation is known and before any connection; they are parsed in
			// setRDNs after the metadata exists.
			oldRDNString = getRequiredArgument(I_OLD_RDN);
			newRDNString = getRequiredArgument(I_NEW_RDN);
		}
		
		// Output file name.
		outputFilePath = properties.getProperty(PARAMS[I_OUTPUT_FILENAME][I_TAG]);
		// An output path switches every listing line to the file and turns on progress dots.
		if (JDBCLib.IsValue(outputFilePath))
		{
			outputToFile = true;
			System.out.println(PARAMS[I_OUTPUT_FILENAME][I_PROMPT] + 
				outputFilePath);
		}
	}
	
	/***************************************************************************
	 * @param args Command line arguments.
	 **************************************************************************/
	private boolean validArguments(String args[]) throws JDBCException,
		IOException, IllegalArgumentException
	{
		// Accepts one or two flag/value pairs: an even count of 2 or 4 whose first token is not a
		// help flag. For example "-p a.properties" passes, while "-p" alone or "-h x" prints
		// usage.
		if ((args.length < 1) || (args.length > 4) || 
			(HELP_FLAGS.contains(args[0])) || (args.length % 2 != 0))
		{
			return false;
		}
		// Pairs are applied in order: with "-o 5 -p f" op is fixed before the file is read and the
		// file's operation is ignored; with "-p f -o 5" the file's operation decides which
		// parameters setProperties reads and op is replaced afterwards.
		for (int i = 0; i < args.length; i += 2)
		{
			String temp = args[i];
			if (FLAG_PROPERTIES.equalsIgnoreCase(temp))
			{
				setProperties(args[i+1]);
			}
			else if (FLAG_OPERATION.equalsIgnoreCase(temp))
			{
				// force=true so the command line overrides a code already taken from the file.
				setOperation(args[i+1], true);
			}
			else
			{
				// An unknown flag is an error, not a usage request.
				throw new IllegalArgumentException("Invalid flag '" +
					temp + "'.");
			}
		}
		return true;
	}
	
	/***************************************************************************
	 * @throws JDBCException Error connecting to database.
	 **************************************************************************/
	private void databaseConnect() throws JDBCException
	{
		// Built from the values setProperties collected; the driver class was already loaded by
		// loadDriver in start.
		JDBCConnectionProperties jdbcProperties = 
			new JDBCConnectionProperties(jdbcURL, jdbcUserName, jdbcPassword);
		jdbcProperties.setTransactionIsolationLevel(level);
		dc = JDBCConnectionFactory.NewConnection(jdbcProperties);
		System.out.println("Connecting to database...");
		// Metadata is read only after open succeeds, since it is built from the open connection.
		dc.open();
		System.out.println("Connected.");
		System.out.println("Retrieving database metadata...");
		md = new JDBCMetaData(dc);
		// No schema name means table names were given, which setProperties guarantees.
		if (!JDBCLib.IsValue(jdbcSchemaName))
		{
			StringTokenizer st = new StringTokenizer(jdbcTableNames, ",");
			// A value made only of commas, such as ",,", gives no tokens and aborts with the
			// table-names message.
			if (st.countTokens() < 1)
			{
				throw new IllegalArgumentException((String)ERRORS.get(
					PARAMS[I_JDBC_TABLE_NAMES][I_TAG]));
			}
			List tables = new ArrayList(st.countTokens());
			while (st.hasMoreElements())
			{
				tables.add(st.nextToken());
			}
			// Metadata is restricted to the listed tables; tokens are not trimmed, so "a, b"
			// passes " b" with its leading space.
			md.getSchema(dc, tables, true, false);
		}
		else
		{
			md.getSchema(dc, jdbcSchemaName, true, false);
		}
		dc.setMetaData(md);
		System.out.println("	Database name            :  " +
			md.databaseName());
		System.out.println("	Database version         :  " +
			md.databaseVersion());
		System.out.println("	3rd-party driver name    :  " +
			md.driverName());
		System.out.println("	3rd-party driver version :  " +
			md.driverVersion());
		System.out.println("	Case sensitive           :  " +
			md.isCaseSensitive());
		System.out.println("	Stored case              :  " +
			md.storedCase());
		System.out.println("	Association case         :  " +
			md.associationCase());
		System.out.println("Retrieved.");
	}
	
	/***************************************************************************
	 * Set the RDNs, for table or column replacement.
	 * @throws JDBCException Error resolving the RDNs.
	 **************************************************************************/
	private void setRDNs() throws JDBCException
	{
		// Both strings are parsed against the metadata, so databaseConnect must have run first;
		// connect keeps that order.
		JDBCLDAPDN olddn = new JDBCLDAPDN(oldRDNString, md);
		JDBCLDAPDN newdn = new JDBCLDAPDN(newRDNString, md);

		// Size.
		if (olddn.size() > 1)
		{
			throw new IllegalArgumentException("Multiple RDNs in Old RDN.");
		}
		if (newdn.size() > 1)
		{
			throw new IllegalArgumentException("Multiple RDNs in New RDN.");
		}
		
		// Type.
		oldRDN = olddn.getRDNAtIndex(0);
		newRDN = newdn.getRDNAtIndex(0);
		// Identity comparison classifies the RDN: if the parsed DN's schema RDN object is the one
		// at index 0, this is a schema replacement; the table case works the same way, and
		// anything else is a field-name replacement.
		if (oldRDN == olddn.getSchemaRDN())
		{
			rdnType = RDN_SCHEMA;
			// The new RDN must be of the same kind, and its value must be a single unqualified
			// identifier; only the old schema value may be "*", which sets wildcard.
			if (newRDN != newdn.getSchemaRDN())
			{
				throw new IllegalArgumentException("Cannot change schema " +
					"RND into non-schema RDN.");
			}
			else if (newRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) == 0)
			{
				throw new IllegalArgumentException("Cannot use wildcard " +
					"in new schema RDN value.");
			}
			else if (oldRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) == 0)
			{
				// wildcard stays false in every other case, so replace then matches schema
				// identifiers exactly.
				wildcard = true;
			}
			if (newRDN.getIdentifierValue().isQualified())
			{
				throw new IllegalArgumentException("Cannot set new schema " +
					"RND value to qualified identifier.");
			}
		}
		else if (oldRDN == olddn.getTableRDN())
		{
			// Table replacement allows no wildcard on either side because replace matches the old
			// table identifier exactly.
			rdnType = RDN_TABLE;
			if (newRDN != newdn.getTableRDN())
			{
				throw new IllegalArgumentException("Cannot change table " +
					"RND into non-table RDN.");
			}
			else if (newRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) == 0)
			{
				throw new IllegalArgumentException("Cannot use wildcard " +
					"in new table RDN value.");
			}
			else if (oldRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) == 0)
			{
				throw new IllegalArgumentException("Cannot use wildcard " +
					"in old table RDN value.");
			}
			else if (newRDN.getIdentifierValue().isQualified())
			{
				throw new IllegalArgumentException("Cannot set new table " +
					"RND value to qualified identifier.");
			}
		}
		else
		{
			// Field-name replacement renames a column: both sides must have "*" as their value,
			// and replace compares and swaps only the names; the new name may not be qualified.
			rdnType = RDN_NAME;
			// Old naming RDN.
			if (oldRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) != 0)
			{
				throw new IllegalArgumentException("Must use wildcard value " +
					"on right side of old naming RDN.");
			}
			else if (newRDN.getLiteralValue().trim().compareTo(WILDCARD_STRING) != 0)
			{
				throw new IllegalArgumentException("Must use wildcard value " +
					"on right side of new naming RDN.");
			}
			else if (oldRDN.getName().equals(WILDCARD_STRING))
			{
				throw new IllegalArgumentException("Cannot use wildcard " +
					"value on left side of old naming RDN.");
			}
			else if (newRDN.getName().equals(WILDCARD_STRING))
			{
				throw new IllegalArgumentException("Cannot use wildcard " +
					"value on left side of new naming RDN.");
			}
			else if (newRDN == newdn.getSchemaRDN())
			{
				throw new IllegalArgumentException("Cannot change non-schema " + 
					"RND into schema RDN.");
			}
			else if (newRDN == newdn.getTableRDN())
			{
				throw new IllegalArgumentException("Cannot change non-table " + 
					"RND into table RDN.");
			}
			else if (newRDN.getName().isQualified())
			{
				throw new IllegalArgumentException("Cannot use qualified " +
					"identifier on left side of new naming RDN.");
			}
		}
		
		// Normalized once here so every rewritten association uses the same form of the new RDN.
		newRDN.normalize();
	}
		
	/***************************************************************************
	 * @throws LDAPException Error connecting to LDAP server.
	 * @throws JDBCException Error connecting to database.
	 **************************************************************************/
	private void connect() throws LDAPException, JDBCException
	{
		// LDAP first, so a bad host or bind fails before the database is touched.
		ldapConnect();
		if (DatabaseOperation(op))
		{
			databaseConnect();
		}
		// Depends on md, which databaseConnect has set because codes 6 and 7 are also database
		// operations.
		if (ReplaceOperation(op))
		{
			setRDNs();
		}
	}
	
	/***************************************************************************
	 * @throws LDAPException Error connecting to LDAP server.
	 **************************************************************************/
	private void ldapConnect() throws LDAPException
	{
		try
		{
			// Constraints are set before connect so the search in ldapQuery runs with them.
			lc = new LDAPConnection();

			// Set timeouts.
			LDAPSearchConstraints constraints = lc.getSearchConstraints();
			// Zero time limit and zero max results leave the search unbounded on the client side;
			// a batch size of 1 lets results be read as they arrive.
			constraints.setTimeLimit(0);
			// Referrals returned by the server are followed automatically.
			constraints.setReferralFollowing(true);
			constraints.setMaxResults(0);
			constraints.setBatchSize(1);
			constraints.setMaxResults(0);
			lc.setConstraints(constraints);

			System.out.println("\r\nConnecting to LDAP server...");
			// A plain connection on the default LDAP port, or the one the system property ldap.port names.
			lc.connect(ldapHostAddress, Integer.getInteger("ldap.port", LDAPConnection.DEFAULT_PORT));
			System.out.println("Connected.");
			System.out.println("Binding to LDAP server...");
			lc.bind(LDAPConnection.LDAP_V3, ldapBindID, ldapPassword);
			System.out.println("Bound.");
		}
		catch (LDAPException le)
		{
			// Rewraps any connect or bind failure with a fixed message, keeping the server's
			// result code and the original text.
			throw new LDAPException("Unable to connect to LDAP server.  ", 
				le.getResultCode(), le.toString());
		}
	}
	
	/***************************************************************************
	 * Close the database and LDAP connections.
	 **************************************************************************/
	private void disconnect()
	{
		// Either connection may be null if the run stopped before opening it; only opened ones are
		// closed.
		if (dc != null)
		{
			dc.close();
		}
		if (lc != null)
		{
			try
			{
				// A failure while disconnecting is ignored because the run is already over.
				lc.disconnect();
			}
			catch (LDAPException e)
			{
			}
		}
	}
	
	/***************************************************************************
	 * @throws JDBCException Error loading driver.
	 **************************************************************************/
	private void loadDriver() throws JDBCException
	{
		try
		{
			// Class.forName loads and initializes the class before databaseConnect asks for a
			// connection.
			Class.forName(jdbcClassName);
		}
		catch (ClassNotFoundException e)
		{
			JDBCException je = new JDBCException("Unable to load JDBC class '" +
				jdbcClassName + "'.");
			je.setException(e);
			throw je;
		}
	}
	
	/***************************************************************************
	 * Start method.
	 * @param args Command line arguments.
	 **************************************************************************/
	private void start(String args[])
	{
		// Every failure is caught here and printed; only unexpected exception types get a stack
		// trace.
		try
		{
			System.out.print("\r\n");
			// Sequence: arguments, driver class (database codes only), connections, then the
			// chosen scan.
			if (validArguments(args))
			{
				// Load the driver.
				if (DatabaseOperation(op))
				{
					loadDriver();
				}
				connect();
				performOperation();
			}
			else
			{
				printUsage();
			}
		}
		catch (Throwable t)
		{
			// Expected failures print a single line from toString.
			if ((t instanceof LDAPException) || 
				(t instanceof IOException) ||
				(t instanceof IllegalArgumentException))
			{
				System.out.println("\r\n" + t.toString());
			}
			else if (t instanceof JDBCException)
			{
				// JDBCException prints its message and then its wrapped cause when one is set.
				JDBCException e = (JDBCException)t;
				System.out.print("\r\n" + e.getMessage());
				Throwable t1 = e.getException();
				if (t1 == null)
				{
					System.out.print("\r\n");
					return;
				}
				System.out.println("\r\n\r\n" + t1.toString());
			}
			else
			{
				System.out.println("\r\nUnhandled exception:\r\n");
				t.printStackTrace();
			}
		}
		finally
		{
			// Runs on success and failure alike; each close checks for null because a failure can
			// happen before anything was opened.
			closeFiles();
			disconnect();
		}
	}
	
	/***************************************************************************
	 * Close the output and LDIF files.
	 **************************************************************************/
	private void closeFiles()
	{
		// Only writers that were opened are closed; closing flushes their buffers.
		if (output != null)
		{
			output.close();
		}
		if (ldif != null)
		{
			ldif.close();
		}
	}
	
	/***************************************************************************
	 * @param data String data to write to the console and the output file.
	 * @exception IOException if there is an I/O error
	 **************************************************************************/
	private void both(String data) throws IOException
	{
		// Summary lines always go to the console and, in file mode, to the file as well, so the
		// user sees totals either way.
		System.out.println(data);
		if (outputToFile)
		{
			openOutputFile();
			output.println(data);
			output.flush();
		}
	}
	
	/***************************************************************************
	 * @param data String data to write to the output file.
	 * @exception IOException if there is an I/O error
	 **************************************************************************/
	private void output(String data) throws IOException
	{
		// Console mode.
		if (!outputToFile)
		{
			// Console mode: output and both print the same way.
			System.out.println(data);
		}
		else
		{
			// File mode: each line is flushed at once so the file is complete up to any later
			// failure.
			openOutputFile();
			output.println(data);
			output.flush();
		}
	}
	
	/***************************************************************************
	 * @exception IOException if any I/O error occurs
	 **************************************************************************/
	private void openOutputFile() throws IOException
	{
		// Opens at most once; later calls reuse the writer. Append mode keeps earlier runs' output
		// in the file.
		if ((outputFilePath != null) && (output == null))
		{
			try
			{
				output = new PrintWriter(new BufferedWriter(new FileWriter(
					outputFilePath, true)));
			}
			catch (IOException e)
			{
				// The original exception text is folded into the message so start prints it on one
				// line.
				throw new IOException("Unable to open output file.  " +
					e.toString());
			}
		}
	}
	
	/***************************************************************************
	 * @param dn Dn of the user object.
	 * @param delete Association to remove.
	 * @param add Association to add.
	 * @exception IOException if any I/O error occurs
	 **************************************************************************/
	private void writeLDIF(String dn, String delete, String add)
		throws IOException
	{
		// Record in LDIF modify syntax: a delete of one value and an add of another, each ended by
		// "-". Callers pass the new value as delete and the old one as add, so applying the file
		// reverses the run's changes.
		openLDIFFile();
		ldif.println("dn: " + dn);
		ldif.println("changetype: modify");
		ldif.println("delete: " + ATTR_ASSOCIATION);
		ldif.println(ATTR_ASSOCIATION + ": " + delete);
		ldif.println("-");
		ldif.println("add: " + ATTR_ASSOCIATION);
		ldif.println(ATTR_ASSOCIATION + ": " + add);
		ldif.println("-");
		// Blank line ends the record.
		ldif.println("");
		// Flushed per record so the file holds every change already made even if the run stops.
		ldif.flush();
	}
	
	/***************************************************************************
	 * @exception IOException if any I/O error occurs
	 **************************************************************************/
	private void openLDIFFile() throws IOException
	{
		// Opened on the first change only, so a run with nothing to change leaves an existing LDIF
		// file untouched.
		if (ldif == null)
		{
			try
			{
				// append=false truncates the file when it is opened, so it records only this run's
				// changes.
				ldif = new PrintWriter(new BufferedWriter(new FileWriter(
					ldifFilePath, false)));
			}
			catch (IOException e)
			{
				throw new IOException("Unable to open LDIF file.  " +
					e.toString());
			}
		}
	}
	
	/***************************************************************************
	 * @param dn The object DN.
	 * @param original The original DirXML-Association value.
	 * @param fixed The fixed DirXML-Association value.
	 **************************************************************************/
	private void updateAssociation(String dn, String original, String fixed)
		throws LDAPException
	{
		// Both modifications go in one modify request, a delete of the exact old value then an add
		// of the new one; the mods array is reused across calls.
		mods[0] = new LDAPModification(LDAPModification.DELETE, new 
			LDAPAttribute(ATTR_ASSOCIATION, original));
		mods[1] = new LDAPModification(LDAPModification.ADD, new 
			LDAPAttribute(ATTR_ASSOCIATION, fixed));
		// Throws LDAPException if the server rejects the change, which ends the scan in start.
		lc.modify(dn, mods);
	}
	
	/***************************************************************************
	 * @throws Exception Exception of varying nature.
	 **************************************************************************/
	private void performOperation() throws Exception
	{
		// Codes 1 and 2 share listAssociated, 4 and 5 share normalize, and 6 and 7 share replace;
		// each method checks op again to choose listing or modifying.
		if (OP_LIST_ASSOCIATED.equals(op))
		{
			listAssociated();
		}
		else if (OP_LIST_MULTIPLE.equals(op))
		{
			listAssociated();
		}
		else if (OP_LIST_INVALID.equals(op))
		{
			listInvalid();
		}
		else if (OP_LIST_TONORMALIZE.equals(op))
		{
			normalize();
		}
		else if (OP_NORMALIZE.equals(op))
		{
			normalize();
		}
		else if (OP_LIST_TOREPLACE.equals(op))
		{
			replace();
		}
		else if (OP_REPLACE.equals(op))
		{
			replace();
		}
		else
		{
			// Reached only if op holds none of the seven codes.
			throw new RuntimeException("Broken IF-ELSE statement.");
		}
		// Printed only after the scan finishes without an exception.
		System.out.println("\r\nDone");
	}
	
	/***************************************************************************
	 * @throws LDAPException Error in query.
	 **************************************************************************/
	private LDAPSearchResults ldapQuery() throws LDAPException
	{
		// Subtree search under the configured base for entries that have any association value,
		// returning only that attribute with its values (typesOnly is false).
		return lc.search(
			ldapSearchBase, 
			LDAPConnection.SCOPE_SUB, 
			"(" + ATTR_ASSOCIATION + "=*)", 
			QUERY_ATTRIBUTES, 
			false);
	}

	/***************************************************************************
	 * @throws IOException I/O operation error.
	 * @throws LDAPException Error in query or modify operation.
	 * @throws JDBCException 
	 * @throws SQLException 
	 **************************************************************************/
	private void listInvalid() throws IOException, LDAPException, 
		SQLException, JDBCException
	{
		// DN.
		String dn;
		
		// Attribute values.
		LDAPAttribute a;
		LDAPEntry entry;
		Enumeration values;
		// The local driverDN holds the prefix cut from each value and shadows the field, which is
		// read as this.driverDN.
		String associationValue, driverDN, associationState, 
			associationDN;
		int length;
		
		// Work vars.
		JDBCLDAPDN dn2;
		JDBCAssociation association;
		JDBCResultSet rs = null;
		int local, count;
		ListIterator li;
		Object data[];
		LinkedList list;
		
		// Output.
		output("\r\nThe following objects have invalid associations with driver '" +
			this.driverDN + "':\r\n");
		
		// LDAP search.
		LDAPSearchResults results = ldapQuery();
		// Starts the progress-dot line in file mode.
		newLine();
		while (results.hasMore())
		{
			entry = results.next();
			// Every returned entry counts as searched, including those skipped below.
			counters[INDEX_COUNT_SEARCHED]++;
			printProgress();
			dn = entry.getDN();
			a = entry.getAttribute(ATTR_ASSOCIATION);
			// Entries without the attribute or without string values are counted as searched and
			// otherwise skipped.
			if (a == null)
			{
				continue;
			}
			values = a.getStringValues();
			if (values == null)
			{
				continue;
			}
			// Snapshot of the associated count so incrementAssociated adds at most one per entry
			// however many of its values match.
			local = counters[INDEX_COUNT_ASSOCIATED];
			// Reset per entry and created only when the entry has a problem, so entries without
			// problems print nothing.
			list = null;
			while (values.hasMoreElements())
			{
				associationValue = (String)values.nextElement();
				length = associationValue.length();
				// Minimum length to be associated might have.
				if (length < this.driverDN.length())
				{
					continue;
				}
				
				// Driver DN.
				driverDN = associationValue.substring(0, dnSize);

				// Must match driver.
				if (!this.driverDN.equalsIgnoreCase(driverDN))
				{
					continue;
				}
				
				// Absolute minimum length to be associated.
				if (length < indexAssociationBegin)
				{
					// The value matches this driver but has no complete state marker. With a
					// 20-character driver DN, lengths 20 to 22 land here.
					incrementAssociated(local);
					if (list == null)
					{
						list = new LinkedList();
					}
					counters[INDEX_COUNT_INVALID]++;
					data = new Object[2];
					data[INDEX_ENTRY_ASSOCIATION] = associationValue;
					data[INDEX_ENTRY_ERROR] = "Bad association state.";
					list.add(data);
					continue;
				}
				
				// Association state.
				associationState = associationValue.substring(dnSize, 
					indexAssociationBegin);
				
				// Do we want this one?
				if (length == indexAssociationBegin)
				{
					// No association value.
					if (AssociatedState(associationState))
					{
						// This is an invalid association.
						incrementAssociated(local);
						if (list == null)
						{
							list = new LinkedList();
						}
						counters[INDEX_COUNT_INVALID]++;
						data = new Object[2];
						data[INDEX_ENTRY_ASSOCIATION] = associationValue;
						data[INDEX_ENTRY_ERROR] = "No association value.";
						list.add(data);
					}
					// A disabled or pending value with no body is neither counted nor reported; an
					// associated one was reported just above.
					continue;
				}
				
				// Increment associated count.
				incrementAssociated(local);
				associationDN = associationValue.substring(0,
					dnSize);
				// Body of the value: for a 20-character driver DN, everything from index 23 on.
				associationDN = associationValue.substring(indexAssociationBegin);

				// Create RDN object.
				dn2 = null;
				try
				{
					// A body that does not parse against the metadata is reported with the
					// parser's message; the entry was already counted as associated above.
					dn2 = new JDBCLDAPDN(associationDN, md);	
				}
				// Bad association value.
				catch (JDBCException e)
				{
					// This is an invalid association.
					if (list == null)
					{
						list = new LinkedList();
					}
					counters[INDEX_COUNT_INVALID]++;
					data = new Object[2];
					data[INDEX_ENTRY_ASSOCIATION] = associationValue;
					data[INDEX_ENTRY_ERROR] = e.getMessage();
					list.add(data);
					continue;
				}
				
				try
				{
					// Built separately from the parse so a failure here is reported with its own
					// message.
					association = new JDBCAssociation(dn2);
					rs = null;
				}
				catch (JDBCException e)
				{
					// This is an invalid association.
					if (list == null)
					{
						list = new LinkedList();
					}
					counters[INDEX_COUNT_INVALID]++;
					data = new Object[2];
					data[INDEX_ENTRY_ASSOCIATION] = associationValue;
					data[INDEX_ENTRY_ERROR] = e.getMessage();
					list.add(data);
					continue;
				}
				
				try
				{
					JDBCParentTable pt = association.getParentTable();
					List columns = pt.getPrimaryKey().getColumns();
					// Looks the row up by primary key: selects the first key column from the
					// parent table, matching the key columns against the keys carried by the
					// association.
					rs = dc.selectFrom(pt.getName(),
						columns.subList(0, 1), columns, association.getKeys());
					// Rows are counted only up to two: one means valid, none means no match, and a
					// second row means multiple matches.
					count = 0;
					boolean multiple = false;
					while (rs.next())
					{
						if (count == 0)
						{
							count++;
						}
						else
						{
							multiple = true;
							break;
						}
					}
					// Zero rows: no row matches the keys this association carries.
					if (count == 0)
					{
						// This is an invalid association.
						if (list == null)
						{
							list = new LinkedList();
						}
						counters[INDEX_COUNT_INVALID]++;
						data = new Object[2];
						data[INDEX_ENTRY_ASSOCIATION] = associationValue;
						data[INDEX_ENTRY_ERROR] = "No match.";
						list.add(data);
					}
					else if (multiple)
					{
						// This is an invalid association.
						if (list == null)
						{
							list = new LinkedList();
						}
						counters[INDEX_COUNT_INVALID]++;
						data = new Object[2];
						data[INDEX_ENTRY_ASSOCIATION] = associationValue;
						data[INDEX_ENTRY_ERROR] = "Multiple matches.";
						list.add(data);
					}
				}
				// Cleanup, Cleanup, everybody cleanup.
				finally
				{
					// Closed whether the check passed, failed or threw; rs is reset to null before
					// each query, so a failed selectFrom does not close the previous result set
					// again.
					JDBCLib.Close(rs);
				}
			}
			
			// Only print the name of the user object if it
			// has invalid associations.
			if (list != null)
			{
				// The DN is printed once, followed by each invalid value and its reason.
				li = list.listIterator();
				output("DN: " + dn);
				while (li.hasNext())
				{
					data = (Object[])li.next();
					// Output.
					output("    Association:  " + 
						data[INDEX_ENTRY_ASSOCIATION]);
					output("          Error:  " + 
						data[INDEX_ENTRY_ERROR]);
				}
			}
		}
		newLine();
		// Totals: entries searched, entries with at least one value for this driver, and
		// individual invalid values, of which one entry may add several.
		both("\r\nNumber of associated objects searched = " + 
			counters[INDEX_COUNT_SEARCHED]);
		both("Number of objects associated with driver '" + 
			this.driverDN + "' = " + counters[INDEX_COUNT_ASSOCIATED]);
		both("Number of objects with invalid associations to driver '" + 
			this.driverDN + "' = " + counters[INDEX_COUNT_INVALID]);
	}

	/***************************************************************************
	 * @throws IOException I/O operation error.
	 * @throws LDAPException Error in query or modify operation.
	 **************************************************************************/
	private void normalize() throws IOException, LDAPException
	{
		// DN.
		String dn;
		
		// Attribute values.
		LDAPAttribute a;
		LDAPEntry entry;
		Enumeration values;
		String associationValue, driverDN, associationState, 
			associationDN;
		int length;
		
		// Work vars.
		JDBCLDAPDN dn2;
		JDBCAssociation association;
		int local;
		ListIterator li;
		Object data[];
		LinkedList list;
		String normalized;
		
		// Output.
		if (op.equals(OP_LIST_TONORMALIZE))
		{
			output("\r\nThe following object associations need to be " + 
				"normalized:\r\n");
		}
		else if (op.equals(OP_NORMALIZE))
		{
			output("\r\nThe following object associations have been " +
				"normalized:\r\n");
		}
		
		// LDAP search.
		LDAPSearchResults results = ldapQuery();
		// Starts the progress-dot line in file mode.
		newLine();
		while (results.hasMore())
		{
			entry = results.next();
			counters[INDEX_COUNT_SEARCHED]++;
			printProgress();
			dn = entry.getDN();
			a = entry.getAttribute(ATTR_ASSOCIATION);
			if (a == null)
			{
				continue;
			}
			values = a.getStringValues();
			if (values == null)
			{
				continue;
			}
			// Same per-entry snapshot as in listInvalid, so each entry is counted as associated at
			// most once.
			local = counters[INDEX_COUNT_ASSOCIATED];
			list = null;
			while (values.hasMoreElements())
			{
				associationValue = (String)values.nextElement();
				length = associationValue.length();
				// Minimum length to be associated might have.
				if (length < this.driverDN.length())
				{
					continue;
				}
				
				// Driver DN.
				driverDN = associationValue.substring(0, dnSize);

				// Must match driver.
				if (!this.driverDN.equalsIgnoreCase(driverDN))
				{
					continue;
				}
				
				// Absolute minimum length to be associated.
				if (length < indexAssociationBegin)
				{
					// Too short for a state marker: counted as associated, but there is no body to
					// normalize.
					incrementAssociated(local);
					continue;
				}
				
				// Association state.
				associationState = associationValue.substring(dnSize, 
					indexAssociationBegin);
				
				// Do we want this one?
				if (length == indexAssociationBegin)
				{
					if (AssociatedState(associationState))
					{
						incrementAssociated(local);
					}
					continue;
				}
				
				// Increment associated count.
				incrementAssociated(local);
				// The prefix is taken from the value itself, so the stored case of the driver DN
				// is kept in the rewritten value.
				driverDN = associationValue.substring(0, dnSize);
				associationDN = associationValue.substring(indexAssociationBegin);

				// Create RDN object.  No errors.
				dn2 = null;
				try
				{
					// Parse or build errors are skipped silently here; operation 3 is the one that
					// reports them.
					dn2 = new JDBCLDAPDN(associationDN, md);
					association = new JDBCAssociation(dn2);
				}
				catch (JDBCException e)
				{
					continue;
				}
				
				// The association's string form is the normalized body; an equal string means the
				// value is already normalized and is left alone.
				normalized = association.toString();
				if (normalized.compareTo(associationDN) == 0)
				{
					continue;
				}
				counters[INDEX_COUNT_NORMALIZE]++;
				// Rebuilt as stored prefix + unchanged state + normalized body: with prefix P,
				// state "#1#" and body B normalized to B2, the new value is P#1#B2.
				normalized = driverDN + associationState + normalized;
				data = new Object[2];
				data[INDEX_ENTRY_ORIGINAL] = associationValue;
				data[INDEX_ENTRY_NORMALIZED] = normalized;
				if (list == null)
				{
					list = new LinkedList();
				}
				list.add(data);
				
				// Normalize only.
				if (op.equals(OP_NORMALIZE))
				{
					// Directory first, then the reverse record, so the LDIF lists only changes
					// that were applied; a failed modify throws before its record is written and
					// ends the scan.
					updateAssociation(dn, associationValue, normalized);
					writeLDIF(dn, normalized, associationValue);
				}
			}
			
			// Only print the name of the user object if it
			// has associations to normalize.
			if (list != null)
			{
				// Each entry with changes is printed once, followed by every old/new pair.
				li = list.listIterator();
				output("DN: " + dn);
				while (li.hasNext())
				{
					data = (Object[])li.next();
					// Output.
					output("    Original Association:    " + 
						data[INDEX_ENTRY_ORIGINAL]);
					output("    Normalized Association:  " + 
						data[INDEX_ENTRY_NORMALIZED]);
				}
			}
		}
		newLine();
		both("\r\nNumber of associated objects searched = " + 
			counters[INDEX_COUNT_SEARCHED]);
		both("Number of objects associated with driver '" + this.driverDN + 
			"' = " + counters[INDEX_COUNT_ASSOCIATED]);
		// Listing mode reports the count and names the code that applies the changes.
		if (op.equals(OP_LIST_TONORMALIZE))
		{
			both("Number of object associations that need to be normalized = " + 
				counters[INDEX_COUNT_NORMALIZE]);
			both("\r\nNo associations have been normalized.");
			both("To normalize associations, run this utility again " + 
				"with the operation set to " + OP_NORMALIZE + ".");
		}
		else if (op.equals(OP_NORMALIZE))
		{
			both("Number of associations normalized = " + 
				counters[INDEX_COUNT_NORMALIZE]);
		}
	}
	
	/***************************************************************************
	 * @throws IOException I/O operation error.
	 * @throws LDAPException Error in query or modify operation.
	 **************************************************************************/
	private void replace() throws IOException, LDAPException
	{
		// DN.
		String dn;
		
		// Attribute values.
		LDAPAttribute a;
		LDAPEntry entry;
		Enumeration values;
		String associationValue, driverDN, associationState, 
			associationDN;
		int length;
		
		// Work vars.
		JDBCLDAPDN dn2;
		int local;
		ListIterator li;
		Object data[];
		LinkedList list;
		String modified;
		
		// Output.
		if (op.equals(OP_LIST_TOREPLACE))
		{
			output("\r\nThe following object associations will be " + 
				"modified:\r\n");
		}
		else if (op.equals(OP_REPLACE))
		{
			output("\r\nThe following object associations have been " +
				"modified:\r\n");
		}
		
		// LDAP search.
		LDAPSearchResults results = ldapQuery();
		newLine();
		while (results.hasMore())
		{
			entry = results.next();
			counters[INDEX_COUNT_SEARCHED]++;
			printProgress();
			dn = entry.getDN();
			a = entry.getAttribute(ATTR_ASSOCIATION);
			if (a == null)
			{
				continue;
			}
			values = a.getStringValues();
			if (values == null)
			{
				continue;
			}
			// Same per-entry snapshot as in the other scanners.
			local = counters[INDEX_COUNT_ASSOCIATED];
			list = null;
			while (values.hasMoreElements())
			{
				associationValue = (String)values.nextElement();
				length = associationValue.length();
				// Minimum length to be associated might have.
				if (length < this.driverDN.length())
				{
					continue;
				}
				
				// Driver DN.
				driverDN = associationValue.substring(0, dnSize);

				// Must match driver.
				if (!this.driverDN.equalsIgnoreCase(driverDN))
				{
					continue;
				}
				
				// Absolute minimum length to be associated.
				if (length < indexAssociationBegin)
				{
					incrementAssociated(local);
					continue;
				}
				
				// Association state.
				associationState = associationValue.substring(dnSize, 
					indexAssociationBegin);
				
				// Do we want this one?
				if (length == indexAssociationBegin)
				{
					if (AssociatedState(associationState))
					{
						incrementAssociated(local);
					}
					continue;
				}
				
				// Increment associated count.
				incrementAssociated(local);
				// The prefix is taken from the value itself, so the rebuilt value keeps its stored
				// case.
				driverDN = associationValue.substring(0, dnSize);
				associationDN = associationValue.substring(indexAssociationBegin);

				// Create RDN object.  No errors.
				dn2 = null;
				try
				{
					// Bodies that do not parse are skipped; operation 3 reports them.
					dn2 = new JDBCLDAPDN(associationDN, md);	
				}
				catch (JDBCException e)
				{
					continue;
				}
				
				// rdnType was fixed by setRDNs; each branch rewrites dn2 in place and rebuilds the
				// full value from it.
				if (rdnType == RDN_SCHEMA)
				{
					JDBCRDN oldTemp = dn2.getSchemaRDN();
					if (oldTemp != null)
					{
						// Matches by identifier, or every schema RDN when the old value was "*";
						// associations without a schema RDN are left alone.
						if (wildcard || oldTemp.getIdentifierValue().equals(
							oldRDN.getIdentifierValue()))
						{
							dn2.setSchemaRDN(newRDN);
							modified = driverDN + associationState + 
								dn2.toString();
							// Only a real change is counted or written; replacing an identifier
							// with an equal one yields the same string and is skipped.
							if (associationValue.compareTo(modified) != 0)
							{
								counters[INDEX_COUNT_MODIFY]++;
								data = new Object[2];
								data[INDEX_ENTRY_ORIGINAL] = associationValue;
								data[INDEX_ENTRY_MODIFIED] = modified;
								if (list == null)
								{
									list = new LinkedList();
								}
								list.add(data);
								
								// Replace only.
								if (op.equals(OP_REPLACE))
								{
									updateAssociation(dn, associationValue, modified);
									writeLDIF(dn, modified, associationValue);
								}
							}
						}
					}
				}
				else if (rdnType == RDN_TABLE)
				{
					// The table RDN must match the old identifier exactly; setRDNs allows no
					// wildcard here.
					JDBCRDN oldTemp = dn2.getTableRDN();
					if (oldTemp != null)
					{
						if (oldTemp.getIdentifierValue().equals(
							oldRDN.getIdentifierValue()))
						{
							dn2.setTableRDN(newRDN);
							modified = driverDN + associationState + 
								dn2.toString();
							if (associationValue.compareTo(modified) != 0)
							{
								counters[INDEX_COUNT_MODIFY]++;
								data = new Object[2];
								data[INDEX_ENTRY_ORIGINAL] = associationValue;
								data[INDEX_ENTRY_MODIFIED] = modified;
								if (list == null)
								{
									list = new LinkedList();
								}
								list.add(data);
								
								// Replace only.
								if (op.equals(OP_REPLACE))
								{
									updateAssociation(dn, associationValue, modified);
									writeLDIF(dn, modified, associationValue);
								}
							}
						}
					}
				}
				else if (rdnType == RDN_NAME)
				{
					// Every field RDN whose name equals the old name gets the new name, so one
					// association can have several fields renamed at once.
					JDBCRDN oldTemp;
					boolean updateAssociation = false;
					ListIterator rdns = dn2.getFieldRDNs().listIterator();
					while (rdns.hasNext())
					{
						oldTemp = (JDBCRDN)rdns.next();
						if (oldTemp.getName().equals(oldRDN.getName()))
						{
							updateAssociation = true;
							// Renamed in place inside dn2, so toString below reflects the change.
							oldTemp.setName(newRDN.getName());
						}
					}
					// Rebuilt only if at least one field was renamed; the string comparison still
					// guards against a rename to identical text.
					if (updateAssociation)
					{
						modified = driverDN + associationState + dn2.toString();
							if (associationValue.compareTo(modified) != 0)
							{
								counters[INDEX_COUNT_MODIFY]++;
								data = new Object[2];
								data[INDEX_ENTRY_ORIGINAL] = associationValue;
								data[INDEX_ENTRY_MODIFIED] = modified;
								if (list == null)
								{
									list = new LinkedList();
								}
								list.add(data);
								
								// Replace only.
								if (op.equals(OP_REPLACE))
								{
									updateAssociation(dn, associationValue, modified);
									writeLDIF(dn, modified, associationValue);
								}
							}
					}
				}
				else
				{
					// rdnType keeps -1 only when setRDNs has not run.
					throw new RuntimeException("Broken if-else statement.");
				}
			}
			
			// Only print the name of the user object if it
			// has modified associations.
			if (list != null)
			{
				li = list.listIterator();
				output("DN: " + dn);
				while (li.hasNext())
				{
					data = (Object[])li.next();
					// Output.
					output("    Original Association:  " + data[INDEX_ENTRY_ORIGINAL]);
					output("    Modified Association:  " + data[INDEX_ENTRY_MODIFIED]);
				}
			}
		}
		newLine();
		both("\r\nNumber of associated objects searched = " + 
			counters[INDEX_COUNT_SEARCHED]);
		both("Number of objects associated with driver '" + this.driverDN + 
			"' = " + counters[INDEX_COUNT_ASSOCIATED]);
		// Listing mode reports the count and names the code that applies the changes.
		if (op.equals(OP_LIST_TOREPLACE))
		{
			both("Number of object associations that will be modified = " + 
				counters[INDEX_COUNT_MODIFY]);
			both("\r\nNo associations have been modified.");
			both("To modify associations, run this utility again " + 
				"with the operation set to " + OP_REPLACE + ".");
		}
		else if (op.equals(OP_REPLACE))
		{
			both("Number of associations modified = " + 
				counters[INDEX_COUNT_MODIFY]);
		}
	}

	/***************************************************************************
	 * @param l Associated count before the current object was processed.
	 **************************************************************************/
	private void incrementAssociated(int l)
	{
		// Count each object at most once, however many associations it has.
		if (counters[INDEX_COUNT_ASSOCIATED] - l < 1)
		{
			// Example: local is 5; the first call for an entry raises the count to 6, and later
			// calls for the same entry see a difference of 1 and leave it.
			counters[INDEX_COUNT_ASSOCIATED]++;
		}
	}
	
	/***************************************************************************
	 * @throws LDAPException Error in connections to server.
	 **************************************************************************/
	private void listAssociated() throws IOException, LDAPException
	{
		// DN.
		String dn;
		
		// Attribute values.
		LDAPAttribute a;
		LDAPEntry entry;
		Enumeration values;
		String associationValue, driverDN;
		int length;
		
		// Work vars.
		LinkedList list;
		ListIterator li;
		
		// Output.
		if (op.equals(OP_LIST_ASSOCIATED))
		{
			output("\r\nThe following objects are associated with driver '" +
				this.driverDN + "':\r\n");
		}
		else if (op.equals(OP_LIST_MULTIPLE))
		{
			output("\r\nThe following objects have multiple associations with driver '" +
				this.driverDN + "':\r\n");
		}
		
		// LDAP search.
		LDAPSearchResults results = ldapQuery();
		newLine();
		while (results.hasMore())
		{
			entry = results.next();
			counters[INDEX_COUNT_SEARCHED]++;
			printProgress();
			dn = entry.getDN();
			a = entry.getAttribute(ATTR_ASSOCIATION);
			if (a == null)
			{
				continue;
			}
			values = a.getStringValues();
			if (values == null)
			{
				continue;
			}
			// Holds this entry's matching values; creating it marks the first match, which is when
			// the entry is counted as associated, so this method does not need
			// incrementAssociated.
			list = null;
			while (values.hasMoreElements())
			{
				associationValue = (String)values.nextElement();
				length = associationValue.length();
				// Minimum length to be associated might have.
				if (length < this.driverDN.length())
				{
					continue;
				}
				
				// Driver DN.
				driverDN = associationValue.substring(0, dnSize);

				// Must match driver.
				if (!this.driverDN.equalsIgnoreCase(driverDN))
				{
					continue;
				}
				
				// Absolute minimum length to be associated.
				if (length < indexAssociationBegin)
				{
					// Too short for a state marker, yet still listed and counted as one of this
					// driver's values.
					if (list == null)
					{
						counters[INDEX_COUNT_ASSOCIATED]++;
						list = new LinkedList();
					}
					list.add(associationValue);
					continue;
				}
				
				// Association state.
				String associationState = associationValue.substring(dnSize, 
					indexAssociationBegin);
				
				// Do we want this one?
				if (length == indexAssociationBegin)
				{
					// A value with only a state marker is listed unless the state is disabled or
					// pending.
					if (AssociatedState(associationState))
					{
						if (list == null)
						{
							counters[INDEX_COUNT_ASSOCIATED]++;
							list = new LinkedList();
						}
						list.add(associationValue);
						continue;
					}
					continue;
				}
				// A value with a body is listed whatever its state marker, disabled and pending
				// included.
				if (list == null)
				{
					counters[INDEX_COUNT_ASSOCIATED]++;
					list = new LinkedList();
				}
				list.add(associationValue);
			}
			// Print every associated object, or for the multiple listing
			// only those with more than one association.
			if (list != null)
			{
				// Operation 1 prints every entry with at least one listed value.
				if (op.equals(OP_LIST_ASSOCIATED))
				{
					li = list.listIterator();
					output("DN: " + dn);
					while (li.hasNext())
					{
						// Output.
						output("    Association:  " + (String)li.next());
					}
				}
				else
				{
					if (op.equals(OP_LIST_MULTIPLE))
					{
						// Operation 2 prints and counts only entries with two or more listed
						// values for this driver.
						if (list.size() > 1)
						{
							counters[INDEX_COUNT_MULTIPLE]++;
							li = list.listIterator();
							output("DN: " + dn);
							while (li.hasNext())
							{
								// Output.
								output("    Association:  " + (String)li.next());
							}
						}
					}
				}
			}
		}
		newLine();
		both("\r\nNumber of associated objects searched = " + 
			counters[INDEX_COUNT_SEARCHED]);
		both("Number of objects associated with driver '" + this.driverDN + 
			"' = " + counters[INDEX_COUNT_ASSOCIATED]);
		// The multiple count is printed only for operation 2.
		if (op.equals(OP_LIST_MULTIPLE))
		{
			both("Number of objects with multiple associations to driver '" + 
				this.driverDN + "' = " + counters[INDEX_COUNT_MULTIPLE]);
		}
	}
	
	/**
	 * Print a progress dot every 50 searched objects when writing to a file.
	 */
	private void printProgress()
	{
		// Only in file mode, where the console would otherwise stay silent during a long scan.
		if (outputToFile)
		{
			// The searched counter is incremented before each call, so the first dot appears after
			// 50 entries and never at 0.
			if (counters[INDEX_COUNT_SEARCHED] % 50 == 0)
			{
				System.out.print(".");
			}
			// 79 dots per console line: a line break every 3950 entries.
			if (counters[INDEX_COUNT_SEARCHED] % (50 * 79) == 0)
			{
				System.out.print("\n");
			}
		}
	}
	
	/***************************************************************************
	 * Print a line break on the console when writing to a file.
	 **************************************************************************/
	private void newLine()
	{
		// Keeps the progress dots on their own line, before the scan starts and after it ends.
		if (outputToFile)
		{
			System.out.print("\n");
		}
	}
}
