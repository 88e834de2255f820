/*
 * Holds the driver's configuration, filled one parameter at a time from raw string values and read
 * back through typed getters. Yes/no parameters accept yes, y, true, no, n or false in any case;
 * interval parameters must be whole seconds within fixed bounds. Missing or unrecognized optional
 * values fall back to the class defaults, and most of these setters then add a warning to the
 * given OutputDocument. Missing required values (sync tables, sync schema, log table) throw
 * JDBCException instead. The connection tester setter loads a class by reflection, checks that it
 * is usable, records which tester version it supports and creates an instance.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester;
import com.novell.nds.dirxml.driver.util.OutputDocument;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class JDBCConfigData
{
	private static final int POLLING_INTERVAL = 10;		// 10 seconds
	/**
	 * Bounds in seconds; setPollingInterval replaces any value outside 1..604800 with
	 * POLLING_INTERVAL.
	 */
	private static final int POLLING_INTERVAL_MAX = 604800;
	private static final int POLLING_INTERVAL_MIN = 1;

	private static final int RECONNECT_INTERVAL = 30;	// 30 seconds
	/**
	 * Bounds in seconds; setReconnectInterval replaces any value outside 1..3600 with
	 * RECONNECT_INTERVAL.
	 */
	private static final int RECONNECT_INTERVAL_MAX = 3600;
	private static final int RECONNECT_INTERVAL_MIN = 1;

	private static final boolean ALLOW_LOOPBACK = false;
	private static final boolean REMOVE_ALL_VALUES = false;

	private static final boolean OPTIMIZE_UPDATE = false;
	private static final boolean DELETE_FROM_LOG = true;
	private static final boolean DISABLE_PUBLISHER = false;
	private static final boolean DISABLE_SUBSCRIBER = false;
	private static final boolean CALL_BEFORE = true;
	private static final boolean USE_SINGLE_CONNECTION = false;
	private static final boolean MINIMAL_METADATA = false;
	private static final boolean QUALIFIED_TABLE_NAMES = false;
	
	/**
	 * jdbcConnectionTesterClass is declared further down with no initializer, so it is still null
	 * here and the class is loaded now; if the class is missing, initialization of JDBCConfigData
	 * itself fails with NoClassDefFoundError.
	 */
	private static final String CONNECTION_TESTER_CLASS_NAME = (JDBCConfigData.jdbcConnectionTesterClass == null ? (JDBCConfigData.jdbcConnectionTesterClass =
		classForName("com.novell.nds.dirxml.driver.jdbc.util.JDBCConnectionTester")) : JDBCConfigData.jdbcConnectionTesterClass)
		.getName();
	
	/**
	 * By this point the cache was filled by the constant above, so the ternary just reuses that
	 * Class object.
	 */
	private static final Class CONNECTION_TESTER_CLASS = (JDBCConfigData.jdbcConnectionTesterClass == null ? (JDBCConfigData.jdbcConnectionTesterClass =
		classForName("com.novell.nds.dirxml.driver.jdbc.util.JDBCConnectionTester")) : JDBCConfigData.jdbcConnectionTesterClass);

	private static final String CONNECTION_INIT = null;
	private static final boolean CHECK_UPDATE_COUNT = true;
	private static final boolean ENABLE_REFS = true;

	/**
	 * Codes used for connectionTesterVersion and also as the stored values of
	 * useManualTransactions.
	 */
	static final int CT_1_0 = 0;
	static final int CT_1_1 = 1;
	
	static final boolean REUSE_STATEMENTS = true;
	/**
	 * A third code, distinct from CT_1_0 and CT_1_1, stored when 'Use Manual Transactions?' is
	 * missing or unrecognized.
	 */
	static final int USE_MANUAL_TRANSACTIONS = 2;
	static final TransactionIsolationLevel ISOLATION_LEVEL = TransactionIsolationLevel.READ_COMMITTED;
	static final StatementResults HANDLE_STMT_RESULTS = StatementResults.MULTIPLE;
	
	private String className;
	private String sServerName;
	private String sUserName;
	private String sUserPassword;
	private String syncSchemaName;
	/**
	 * Table names as split by setSyncTables; each call replaces the whole list.
	 */
	private List syncTables;
	private String logTableName;
	/**
	 * Both intervals hold the JDBCLib.ToMillis result for the accepted number of seconds, not the
	 * raw parameter.
	 */
	private long pollingInterval;
	private long reconnectInterval;
	
	private boolean optimizeUpdate;
	private boolean deleteFromLog;
	private boolean disablePublisher;
	private boolean disableSubscriber;
	private String rdn;
	private boolean callBefore;
	private boolean reuseStatements;
	/**
	 * 0 (CT_1_0) for yes, 1 (CT_1_1) for no, 2 (USE_MANUAL_TRANSACTIONS) otherwise.
	 */
	private int useManualTransactions;
	private TransactionIsolationLevel isolationLevel;
	private boolean useSingleConnection;
	private boolean minimalMetaData;
	private StatementResults handleStmtResults;
	private DBConnectionTester connectionTesterInstance;
	private String connectionInit;
	private boolean allowLoopBack;
	private boolean checkUpdateCount;
	private String testStatement;
	/**
	 * Set only by getClass, to CT_1_1 when the tester has the three-argument isBad and CT_1_0
	 * otherwise.
	 */
	private int connectionTesterVersion;
	private boolean enableRefs;

	/**
	 * Used to convert a String value to a Java boolean
	 *
	 */
	private static boolean IsNo( String value )
	{
		// A null value fails every equalsIgnoreCase test and gives false, so null and unrecognized
		// text both fall past IsNo and IsYes to the setters' default branches.
		if ( "no".equalsIgnoreCase( value ) ||
			 "n".equalsIgnoreCase( value ) ||
			 "false".equalsIgnoreCase( value ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Like IsNo, this returns false for null, and each of the two never matches a string the other
	 * accepts.
	 */
	private static boolean IsYes( String value )
	{
		if ( "yes".equalsIgnoreCase( value ) ||
			 "y".equalsIgnoreCase( value ) ||
			 "true".equalsIgnoreCase( value ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Turns a default into the text quoted in warning messages, e.g. false gives "NO".
	 */
	private static String GetYesNo( boolean value )
	{
		return value ? "YES" : "NO";
	}

	public String setURL(final String sServerName)
	{
		if (sServerName == null)
		{
			this.sServerName = null;
			return null;
		}
		else
		{
			// The stored string is a fresh copy, and that copy is what the method returns; null
			// clears the URL.
			this.sServerName = new String(sServerName);
			return this.sServerName;
		}
	}

	public String getURL()
	{
		return this.sServerName;
	}

	public String setUserName(final String sUserName)
	{
		if (sUserName == null)
		{
			this.sUserName = null;
			return null;
		}
		else
		{
			this.sUserName = new String(sUserName);
			return this.sUserName;
		}
	}

	public String getUserName()
	{
		return this.sUserName;
	}

	public String setPassword(final String sUserPassword)
	{
		// Unlike the URL and user name, the password is stored as the same reference it was given.
		this.sUserPassword = sUserPassword;
		return this.sUserPassword;
	}

	public String getPassword()
	{
		return this.sUserPassword;
	}

	public void setDatabaseDriverClassName(String className)
	{
		this.className = className;
	}

	public String getDatabaseDriverClassName()
	{
		return className;
	}

	public void setDriverRDN(String rdn)
	{
		this.rdn = rdn;
	}

	public String getDriverRDN()
	{
		return rdn;
	}

	public void setConnectionTestStatement( String testStatement )
	{
		this.testStatement = testStatement;
	}
	
	public String getConnectionTestStatement()
	{
		return testStatement;
	}
	
	/**
	 * Splits a comma-separated list of table names; no element is trimmed.
	 */
	public void setSyncTables( String syncTablesList ) throws JDBCException
	{
		if ( syncTablesList == null )
		{
			throw new JDBCException( "No value was supplied for driver parameter 'Sync Tables'." );
		}

		// Empty tokens are skipped, so "a,,b" gives [a, b], while "a, b" gives "a" and " b" with
		// its leading space; "" or "," gives no tokens and throws.
		StringTokenizer tokenz = new StringTokenizer( syncTablesList, "," );
		if ( tokenz.countTokens() < 1 )
		{
			throw new JDBCException( "No value was supplied for driver parameter 'Sync Tables'." );
		}

		syncTables = new ArrayList( tokenz.countTokens() );
		while ( tokenz.hasMoreElements() )
		{
			syncTables.add( tokenz.nextToken() );
		}
	}

	public List getSyncTables()
	{
		return syncTables;
	}

	/**
	 * Only null is rejected; an empty string is stored as given.
	 */
	public void setSyncSchemaName( String syncSchemaName ) throws JDBCException
	{
		if ( syncSchemaName == null )
		{
			throw new JDBCException( "No value was supplied for driver parameter 'Sync Schema'." );
		}

		this.syncSchemaName = syncSchemaName;
	}

	public String getSyncSchemaName()
	{
		return syncSchemaName;
	}

	public void setLogTableName( String logTableName ) throws JDBCException
	{
		if ( logTableName == null )
		{
			throw new JDBCException( "Initialization document missing required value for element 'log-table'." );
		}

		this.logTableName = logTableName;
	}

	public String getLogTableName()
	{
		return logTableName;
	}

	/**
	 * Any failure falls back to RECONNECT_INTERVAL with a warning, so outputDoc must be non-null
	 * whenever the value is missing or bad.
	 */
	public void setReconnectInterval( String value, OutputDocument outputDoc )
	{
		Integer reconnectInterval;
		if ( value == null )
		{
			outputDoc.addStatusErrorInfo( "No value was supplied for parameter 'Reconnect Interval'." +
				"  Defaulting to '" + RECONNECT_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
			reconnectInterval = new Integer( RECONNECT_INTERVAL );
		}
		else
		{
			try
			{
				// Parsing takes decimal digits only, so "45" passes but " 45" or "1.5" throws
				// NumberFormatException and gets the default.
				reconnectInterval = new Integer( value );
				// E.g. "0" or "3601" are out of range and become 30, while "3600" is kept.
				if ( reconnectInterval.intValue() < RECONNECT_INTERVAL_MIN ||
					reconnectInterval.intValue() > RECONNECT_INTERVAL_MAX )
				{
					outputDoc.addStatusErrorInfo( "An illegal value '" + value + "' was supplied " +
						"for parameter 'Reconnect Interval'." + "  Defaulting to '" +
							RECONNECT_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
					reconnectInterval = new Integer( RECONNECT_INTERVAL );
				}
			}
			catch ( NumberFormatException e )
			{
				outputDoc.addStatusErrorInfo( "An illegal value '" + value + "' was supplied " +
					"for parameter 'Reconnect Interval'." + "  Defaulting to '" +
						RECONNECT_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
				reconnectInterval = new Integer( RECONNECT_INTERVAL );
			}
		}
		// Every path above leaves a value in range, so only a checked number reaches the
		// conversion.
		this.reconnectInterval = JDBCLib.ToMillis( reconnectInterval.intValue() );
	}

	/**
	 * Same rules as setReconnectInterval with bounds 1..604800 and default POLLING_INTERVAL; e.g.
	 * "604801" becomes 10.
	 */
	public void setPollingInterval( String value, OutputDocument outputDoc )
	{
		Integer pollingInterval;
		if ( value == null )
		{
			outputDoc.addStatusErrorInfo( "No value was supplied for parameter 'Polling Interval'." +
				"  Defaulting to '" + POLLING_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
			pollingInterval = new Integer( POLLING_INTERVAL );
		}
		else
		{
			try
			{
				pollingInterval = new Integer( value );
				if ( pollingInterval.intValue() < POLLING_INTERVAL_MIN ||
					pollingInterval.intValue() > POLLING_INTERVAL_MAX )
				{
					outputDoc.addStatusErrorInfo( "An illegal value '" + value + "' was supplied " +
						"for parameter 'Polling Interval'." + "  Defaulting to '" +
						POLLING_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
					pollingInterval = new Integer( POLLING_INTERVAL );
				}
			}
			catch ( NumberFormatException e )
			{
				outputDoc.addStatusErrorInfo( "An illegal value '" + value + "' was supplied " +
					"for parameter 'Polling Interval'." + "  Defaulting to '" +
					POLLING_INTERVAL + "' seconds.", OutputDocument.SL_WARNING );
				pollingInterval = new Integer( POLLING_INTERVAL );
			}
		}
		this.pollingInterval = JDBCLib.ToMillis( pollingInterval.intValue() );
	}

	public long getReconnectInterval()
	{
		return this.reconnectInterval;
	}

	public long getPollingInterval()
	{
		return this.pollingInterval;
	}

	/**
	 * Unlike the yes/no setters, a null value takes HANDLE_STMT_RESULTS without a warning.
	 */
	public void setHandleStatementResults( String value, OutputDocument outputDoc )
	{
		if ( value == null )
		{
			handleStmtResults = HANDLE_STMT_RESULTS;
		}
		else
		{
			// StatementResults names are tried first; only when GetNoOfResults gives null are
			// yes/no spellings read, with yes meaning MULTIPLE and no meaning NONE.
			handleStmtResults = StatementResults.GetNoOfResults( value );
			if ( handleStmtResults == null )
			{
				if ( IsNo( value ) )
				{
					handleStmtResults = StatementResults.NONE;
				}
				else if ( IsYes( value ) )
				{
					handleStmtResults = StatementResults.MULTIPLE;
				}
				else
				{
					outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
						"'Handle Statement Results?'.  Defaulting to '" + HANDLE_STMT_RESULTS + "'.",
						OutputDocument.SL_WARNING );
					handleStmtResults = HANDLE_STMT_RESULTS;
				}
			}
		}
	}

	public StatementResults getHandleStatementResults()
	{
		return handleStmtResults;
	}

	/**
	 * Yes/no setter pattern shared by the setters below: null takes the default silently, a yes or
	 * no spelling sets the flag, and anything else warns and takes the default.
	 */
	public void setAllowLoopBack( String allowloopback, OutputDocument outputDoc )
	{
		if ( allowloopback == null )
		{
			allowLoopBack = ALLOW_LOOPBACK;
		}
		else if ( IsNo( allowloopback ) )
		{
			allowLoopBack = false;
		}
		else if ( IsYes( allowloopback ) )
		{
			allowLoopBack = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Allow Loopback?'.  Defaulting to '" + GetYesNo( ALLOW_LOOPBACK ) + "'.",
				OutputDocument.SL_WARNING );
			allowLoopBack = ALLOW_LOOPBACK;
		}
	}

	public boolean getAllowLoopBack()
	{
		return allowLoopBack;
	}

	public void setEnableRefs( String enableRefs, OutputDocument outputDoc )
	{
		if ( enableRefs == null )
		{
			this.enableRefs = ENABLE_REFS;
		}
		else if ( IsNo( enableRefs ) )
		{
			this.enableRefs = false;
		}
		else if ( IsYes( enableRefs ) )
		{
			this.enableRefs = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Enable Referential Support?'.  Defaulting to '" + GetYesNo( ENABLE_REFS ) + "'.",
				OutputDocument.SL_WARNING );
			this.enableRefs = ENABLE_REFS;
		}
	}

	public boolean getEnableRefs()
	{
		return enableRefs;
	}

	public void setReuseStatements( String reuseStatements, OutputDocument outputDoc )
	{
		if ( reuseStatements == null )
		{
			this.reuseStatements = REUSE_STATEMENTS;
		}
		else if ( IsNo( reuseStatements ) )
		{
			this.reuseStatements = false;
		}
		else if ( IsYes( reuseStatements ) )
		{
			this.reuseStatements = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Reuse Statements?'.  Defaulting to '" + GetYesNo( REUSE_STATEMENTS ) + "'.",
				OutputDocument.SL_WARNING );
			this.reuseStatements = REUSE_STATEMENTS;
		}
	}

	/**
	 * TransactionIsolationLevel.GetLevel decides which names are accepted; a null result counts as
	 * unrecognized.
	 */
	public void setIsolationLevel( String isolationLevel, OutputDocument outputDoc )
	{
		if ( isolationLevel == null )
		{
			this.isolationLevel = ISOLATION_LEVEL;
		}
		else
		{
			this.isolationLevel = TransactionIsolationLevel.GetLevel( isolationLevel );
			if ( this.isolationLevel == null )
			{
				// The default is stored before the warning is built, so the message quotes
				// ISOLATION_LEVEL's toString.
				this.isolationLevel = ISOLATION_LEVEL;
				outputDoc.addStatusErrorInfo(
					"An unrecongized value was supplied for parameter " +
					"'Default Transaction Isolation Level'.  Defaulting to '" + this.isolationLevel.toString() + "'.",
					OutputDocument.SL_WARNING );
			}
		}
	}

	public TransactionIsolationLevel getIsolationLevel()
	{
		return this.isolationLevel;
	}

	/**
	 * Yes stores CT_1_0 (0) and no stores CT_1_1 (1); anything else stores 2 and the warning says
	 * metadata decides.
	 */
	public void setUseManualTransactions( String useManualTransactions, OutputDocument outputDoc )
	{
		if ( useManualTransactions == null )
		{
			this.useManualTransactions = USE_MANUAL_TRANSACTIONS;
		}
		else if ( IsNo( useManualTransactions ) )
		{
			this.useManualTransactions = CT_1_1;
		}
		else if ( IsYes( useManualTransactions ) )
		{
			this.useManualTransactions = CT_1_0;
		}
		else
		{
			this.useManualTransactions = USE_MANUAL_TRANSACTIONS;
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Use Manual Transactions?'.  Deferring to metadata information.",
				OutputDocument.SL_WARNING );
		}
	}

	public boolean getUseSingleConnection()
	{
		return this.useSingleConnection;
	}

	public int getUseManualTransactions()
	{
		return this.useManualTransactions;
	}

	public boolean getReuseStatements()
	{
		return this.reuseStatements;
	}
	public void setUseSingleConnection( String useSingleConnection, OutputDocument outputDoc )
	{
		if ( useSingleConnection == null )
		{
			this.useSingleConnection = USE_SINGLE_CONNECTION;
		}
		else if ( IsNo( useSingleConnection ) )
		{
			this.useSingleConnection = false;
		}
		else if ( IsYes( useSingleConnection ) )
		{
			this.useSingleConnection = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Use Single Connection?'.  Defaulting to '" + GetYesNo( USE_SINGLE_CONNECTION ) + "'.",
				OutputDocument.SL_WARNING );
			this.useSingleConnection = USE_SINGLE_CONNECTION;
		}
	}

	/**
	 * Whatever JDBCLib.IsValue rejects is replaced by CONNECTION_INIT, which is null, and no
	 * warning is written.
	 */
	public void setConnectionInit( String connectionInit, OutputDocument outputDoc )
	{
		if ( JDBCLib.IsValue( connectionInit ) )
		{
			this.connectionInit = connectionInit;
		}
		else
		{
			this.connectionInit = CONNECTION_INIT;
		}
	}

	public String getConnectionInit()
	{
		return this.connectionInit;
	}

	/**
	 * With no value (per JDBCLib.IsValue) the built-in tester class is used; a load, check or
	 * instantiation failure throws JDBCException.
	 */
	public void setConnectionTesterInstance( String connectionTesterInstance, OutputDocument outputDoc )
		throws JDBCException
	{
		Class connectionTesterClass = null;
		if ( JDBCLib.IsValue( connectionTesterInstance ) )
		{
			// The built-in class is used directly, so it bypasses the reflective checks and the
			// version probe in getClass.
			if ( connectionTesterInstance.equals( CONNECTION_TESTER_CLASS.getName() ) )
			{
				connectionTesterClass = CONNECTION_TESTER_CLASS;
			}
			else
			{
				connectionTesterClass = getClass( connectionTesterInstance );
			}
		}
		else
		{
			connectionTesterClass = CONNECTION_TESTER_CLASS;
		}

		try
		{
			// Any exception from creating the instance, including a failed cast to
			// DBConnectionTester, is wrapped in a JDBCException with code 0 and the cause
			// attached.
			this.connectionTesterInstance = (DBConnectionTester) connectionTesterClass.newInstance();
		}
		catch ( Exception e )
		{
			JDBCException ue = new JDBCException( "Unable to instantiate " +
				"class '" + connectionTesterClass.getName() + "'.", 0 );
			ue.setException( e );
			throw( ue );
		}
	}

	/**
	 * Validates a tester class in order: it must load, be a non-interface public class, have a
	 * public no-argument constructor and be assignable to DBConnectionTester; each failure throws
	 * JDBCException. It also sets connectionTesterVersion as a side effect.
	 */
	private Class getClass( String className ) throws JDBCException
	{
		Class clazz;
		Constructor constructor;
		try
		{
			clazz = Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			JDBCException ue = new JDBCException( "Unable to load " +
				"class '" + className + "'.", 0 );
			ue.setException( e );
			throw( ue );
		}

		if ( clazz.isInterface() )
		{
			throw( new JDBCException( "Class '" + className +
				"' is an interface.", 0 ) );
		}

		if ( !Modifier.isPublic( clazz.getModifiers() ) )
		{
			throw( new JDBCException( "Class '" + className +
				"' must be public.", 0 ) );
		}

		try
		{
			// getConstructor with no arguments looks up only a public no-argument constructor, so
			// a class that lacks one fails here.
			constructor = clazz.getConstructor();
		}
		catch ( Exception e )
		{
			JDBCException ue = new JDBCException( "Class '" + className
				+ "' must have a parameter-less " + "constructor.", 0 );
			ue.setException( e );
			throw( ue );
		}

		if ( !Modifier.isPublic( constructor.getModifiers() ) )
		{
			throw( new JDBCException( "Default constructor of class '"
				+ className + "' must be public.", 0 ) );
		}

		// The DBConnectionTester class is loaded through the lazy cache on first use and reused
		// afterwards.
		boolean implementsConnectionTester = (dbConnectionTesterClass == null ? (dbConnectionTesterClass =
			classForName("com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester")) :
			dbConnectionTesterClass).isAssignableFrom( clazz );
		// The assignability test also accepts DBConnectionTester through a superclass or a
		// subinterface.

		if ( !implementsConnectionTester )
		{
			throw( new JDBCException( "Class '" + className +
				"' does not implement " + "interface '" + (dbConnectionTesterClass == null ?
					(dbConnectionTesterClass = classForName("com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester")) :
						dbConnectionTesterClass) .getName() + "'.", 0 ) );
		}

		// a tester offering isBad(Connection, SQLException, Trace) is the newer version
		try
		{
			// If isBad is not found, NoSuchMethodException lands in the catch below; a
			// NoClassDefFoundError from classForName is an Error, not an Exception, so it
			// propagates instead.
			clazz.getMethod( "isBad", new Class[] { (connectionClass == null ? (connectionClass =
				classForName("java.sql.Connection")) : connectionClass ),
				(sqlExceptionClass == null ? (sqlExceptionClass = classForName("java.sql.SQLException")) :
					sqlExceptionClass), (traceClass == null ? (traceClass =
						classForName("com.novell.nds.dirxml.driver.Trace")) : traceClass) });
			connectionTesterVersion = CT_1_1;
		}
		catch ( Exception e )
		{
			connectionTesterVersion = CT_1_0;
		}
		return clazz;
	}

	public DBConnectionTester getConnectionTesterInstance()
	{
		return this.connectionTesterInstance;
	}

	public int getConnectionTesterVersion()
	{
		return this.connectionTesterVersion;
	}

	public void setCheckUpdateCount( String checkUpdateCount, OutputDocument outputDoc )
	{
		if ( checkUpdateCount == null )
		{
			this.checkUpdateCount = CHECK_UPDATE_COUNT;
		}
		else if ( IsNo( checkUpdateCount ) )
		{
			this.checkUpdateCount = false;
		}
		else if ( IsYes( checkUpdateCount ) )
		{
			this.checkUpdateCount = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Check Update Counts?'.  Defaulting to '" + GetYesNo( CHECK_UPDATE_COUNT ) + "'.",
				OutputDocument.SL_WARNING );
			this.checkUpdateCount = CHECK_UPDATE_COUNT;
		}
	}

	public boolean getCheckUpdateCount()
	{
		return this.checkUpdateCount;
	}

	public void setMinimalMetaData( String minimalMetaData, OutputDocument outputDoc )
	{
		if ( minimalMetaData == null )
		{
			this.minimalMetaData =  MINIMAL_METADATA;
		}
		else if ( IsNo( minimalMetaData ) )
		{
			this.minimalMetaData = false;
		}
		else if ( IsYes( minimalMetaData ) )
		{
			this.minimalMetaData = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Retrieve Minimal Metadata?'.  Defaulting to '" + GetYesNo( MINIMAL_METADATA ) + "'.",
				OutputDocument.SL_WARNING );
			this.minimalMetaData = MINIMAL_METADATA;
		}
	}

	public boolean getMinimalMetaData()
	{
		return this.minimalMetaData;
	}

	public void setDeleteFromLog( String deleteEntries, OutputDocument outputDoc )
	{
		if ( deleteEntries == null )
		{
			this.deleteFromLog = DELETE_FROM_LOG;
		}
		else if ( IsNo( deleteEntries ) )
		{
			this.deleteFromLog = false;
		}
		else if ( IsYes( deleteEntries ) )
		{
			this.deleteFromLog = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Delete From Log?'.  Defaulting to '" + GetYesNo( DELETE_FROM_LOG ) + "'.",
				OutputDocument.SL_WARNING );
			this.deleteFromLog = DELETE_FROM_LOG;
		}
	}

	public void setOptimizeUpdate( String optimizeUpdate, OutputDocument outputDoc )
	{
		if ( optimizeUpdate == null )
		{
			this.optimizeUpdate = OPTIMIZE_UPDATE;
		}
		else if ( IsNo( optimizeUpdate ) )
		{
			this.optimizeUpdate = false;
		}
		else if ( IsYes( optimizeUpdate ) )
		{
			this.optimizeUpdate = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Optimize Updates?'.  Defaulting to '" + GetYesNo( OPTIMIZE_UPDATE ) + "'.",
				OutputDocument.SL_WARNING );
			this.optimizeUpdate = OPTIMIZE_UPDATE;
		}
	}

	/**
	 * Only "before" or "after", in any case, are accepted here, not yes/no; a non-value falls back
	 * to CALL_BEFORE without a warning.
	 */
	public void setCallBefore( String callBefore, OutputDocument outputDoc )
	{
		if ( JDBCLib.IsValue( callBefore ) )
		{
			if ( "before".equalsIgnoreCase( callBefore ) )
			{
				this.callBefore = true;
			}
			else if ( "after".equalsIgnoreCase( callBefore ) )
			{
				this.callBefore = false;
			}
			else
			{
				outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
					"'Key Generation Timing'.  Defaulting to 'true'.", OutputDocument.SL_WARNING );
				this.callBefore = CALL_BEFORE;
			}
		}
		else
		{
			this.callBefore = CALL_BEFORE;
		}
	}

	public boolean getCallBefore()
	{
		return this.callBefore;
	}

	/**
	 * Follows the yes/no setter pattern with DISABLE_SUBSCRIBER as the default.
	 */
	public void setDisableSubscriber( String disableSubscriber, OutputDocument outputDoc )
	{
		if ( disableSubscriber == null )
		{
			this.disableSubscriber =  DISABLE_SUBSCRIBER;
		}
		else if ( IsNo( disableSubscriber ) )
		{
			this.disableSubscriber = false;
		}
		else if ( IsYes( disableSubscriber ) )
		{
			this.disableSubscriber = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Enable Optimizations?'.  Defaulting to '" + GetYesNo( DISABLE_SUBSCRIBER ) + "'.",
				OutputDocument.SL_WARNING );
			this.disableSubscriber = DISABLE_SUBSCRIBER;
		}
	}

	/**
	 * Follows the yes/no setter pattern with DISABLE_PUBLISHER as the default.
	 */
	public void setDisablePublisher( String disablePublisher, OutputDocument outputDoc )
	{
		if ( disablePublisher == null )
		{
			this.disablePublisher = DISABLE_PUBLISHER;
		}
		else if ( IsNo( disablePublisher ) )
		{
			this.disablePublisher = false;
		}
		else if ( IsYes( disablePublisher ) )
		{
			this.disablePublisher = true;
		}
		else
		{
			outputDoc.addStatusErrorInfo( "An unrecongized value was supplied for parameter " +
				"'Enable Optimizations?'.  Defaulting to '" + GetYesNo( DISABLE_PUBLISHER ) + "'.",
				OutputDocument.SL_WARNING );
			this.disablePublisher = DISABLE_PUBLISHER;
		}
	}

	public boolean disabledSubscriber()
	{
		return this.disableSubscriber;
	}

	public boolean disabledPublisher()
	{
		return this.disablePublisher;
	}

	public boolean getOptimizeUpdate()
	{
		return this.optimizeUpdate;
	}

	public boolean getDeleteFromLog()
	{
		return this.deleteFromLog;
	}

	/**
	 * Lazy caches for reflected classes; each stays null until the first expression that needs it
	 * loads it through classForName and stores the result.
	 */
	private static Class jdbcConnectionTesterClass;
	private static Class dbConnectionTesterClass;
	private static Class connectionClass;
	private static Class sqlExceptionClass;
	private static Class traceClass;
	
	/**
	 * Turns a checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
	 * loader can be called from field initializers and inline expressions.
	 */
	private static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
