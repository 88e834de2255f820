/*
 * Loads a target database's JDBC metadata into the table model the driver synchronizes from. The
 * constructor probes DatabaseMetaData once for product, driver, user, identifier case, view,
 * transaction and limit facts. A probe that fails on a healthy connection keeps a fallback value,
 * and a failure the connection reports as bad throws JDBCException. The getSchema variants then
 * gather parent tables and views that have primary keys, find child tables through exported keys,
 * link both with foreign keys in the parents, children and tables maps, and post warnings to a
 * CommonDocument. Each entry point sets trace from the connection and clears it afterwards.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;
import com.novell.nds.dirxml.driver.util.OutputDocument;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * One instance is bound to the database that answered the constructor's probes and keeps its table
 * model between calls. getParentTableMetaData resets parents, while children and tables keep
 * entries from earlier getSchema calls on the same instance, and the lookup methods read whatever
 * the last call left behind.
 */
public class JDBCMetaData
{
   /**
    * JDBC's getMax* methods return 0 when a limit is unknown or absent, so 0 means both here. The
    * set* probes also store it when the call fails, and tooManyColumnsInSelect treats it as no
    * limit.
    */
   static final int UNKNOWN_UNLIMITED = 0;	
   /**
    * Stored in the string fields, or printed in the trace, in place of a value whose metadata call
    * threw an SQLException on a connection that isBad did not flag.
    */
   static final String UNAVAILABLE = "unavailable";	
    
/*  ======================================================================
    Case refers to the case of stored database identifiers.  E.g. Is "A"
    stored as "A," "a," or "A" QuAlEd?
*/    
    static final Case CASE_LOWER = new Case("lower");
    /**
     * The Case constants are compared by reference (==) in toStoredCase and setCaseProperties, so
     * storedCase and associationCase must hold one of these three instances; any other Case object
     * makes toStoredCase throw.
     */
    static final Case CASE_MIXED = new Case("mixed");
    static final Case CASE_UPPER = new Case("upper");
    /**
     * Starting values that setCaseProperties assigns before it asks the driver;
     * ambiguousStoredCase starts as DEFAULT_STORED_CASE == CASE_MIXED, which is false while the
     * default stays CASE_UPPER.
     */
    static final Case DEFAULT_STORED_CASE = CASE_UPPER;
    static final Case DEFAULT_ASSOCIATION_CASE = CASE_UPPER;    
    /**
     * supportsViews starts false and turns true only when getTableTypes lists a VIEW type; while
     * it is false, a schema scan skips getViewMetaData.
     */
    static final boolean DEFAULT_SUPPORTS_VIEWS = false;
    static final boolean DEFAULT_CASE_SENSITIVE = false;


/*  ======================================================================
    These are the JDBC result set indexes.
*/    
    private static final ResultSetIndex TABLE_SCHEM = new ResultSetIndex("TABLE_SCHEM", 1);
    /**
     * Each index is the 1-based column position JDBC defines for a DatabaseMetaData result set:
     * TABLE_NAME is column 3 of getTables rows, COLUMN_NAME through IS_NULLABLE index getColumns
     * rows, and COLUMN_NAME also serves getPrimaryKeys rows, where the key column is likewise
     * fourth.
     */
    private static final ResultSetIndex TABLE_NAME = new ResultSetIndex("TABLE_NAME", 3);
    private static final ResultSetIndex COLUMN_NAME = new ResultSetIndex("COLUMN_NAME", 4);
    private static final ResultSetIndex DATA_TYPE = new ResultSetIndex("DATA_TYPE", 5);
    private static final ResultSetIndex COLUMN_SIZE = new ResultSetIndex("COLUMN_SIZE", 7);
    private static final ResultSetIndex DECIMAL_DIGITS = new ResultSetIndex("DECIMAL_DIGITS", 9);    
    private static final ResultSetIndex ORDINAL_POSITION = new ResultSetIndex("ORDINAL_POSITION", 17); 
    private static final ResultSetIndex IS_NULLABLE = new ResultSetIndex("IS_NULLABLE", 18);
    /**
     * PKCOLUMN_NAME through FKCOLUMN_NAME and DELETE_RULE index getExportedKeys rows; position 4
     * repeats COLUMN_NAME's number because the two constants read different result sets.
     */
    private static final ResultSetIndex PKCOLUMN_NAME = new ResultSetIndex("PKCOLUMN_NAME", 4);    
    private static final ResultSetIndex FKTABLE_SCHEM = new ResultSetIndex("FKTABLE_SCHEM", 6);
    private static final ResultSetIndex FKTABLE_NAME = new ResultSetIndex("FKTABLE_NAME", 7);
    private static final ResultSetIndex FKCOLUMN_NAME = new ResultSetIndex("FKCOLUMN_NAME", 8);    
    /**
     * getTableTypes rows carry a single column, TABLE_TYPE, read at position 1 by
     * setSupportsViews.
     */
    private static final ResultSetIndex TABLE_TYPE = new ResultSetIndex("TABLE_TYPE", 1);
    /**
     * Read with getShort because JDBC reports DELETE_RULE as a short code; getForeignKeyMetaData
     * hands it unchanged to the child table's setDeleteRule.
     */
    private static final ResultSetIndex DELETE_RULE = new ResultSetIndex("DELETE_RULE", 11);    
    
    
    /**
     * Message for the non-fatal branch of newJDBCException; when the connection is bad the
     * exception carries "Connection is bad." instead.
     */
    private static final String ERROR_UNABLE_RETRIEVE = "Unable to retrieve database metadata.";    
    
/*  ======================================================================
    Table type filters for DatabaseMetaData.getTables.
*/    
    private static final String TYPE_KEYWORD_TABLE = "TABLE";
    /**
     * Besides filtering getTables, the view keyword is matched case-insensitively against trimmed
     * getTableTypes values to decide supportsViews.
     */
    private static final String TYPE_KEYWORD_VIEW = "VIEW";    
    
    /**
     * Filters passed as the types argument of getTables. getParentTableORViewMetaData tells which
     * query produced a row by comparing these array references with ==, so the same static arrays
     * must be passed, not copies.
     */
    private static final String [] TYPE_TABLE = {TYPE_KEYWORD_TABLE};    
    private static final String [] TYPE_VIEW = {TYPE_KEYWORD_VIEW};    
    /**
     * Read-only list of the reserved association words, filled by the static block below and
     * matched with ContainsIgnoreCase.
     */
    private static final List KEYWORDS;

/*  ======================================================================
    Vendor-specific SQL data type constants.
*/    
    static final int TYPE_NVARCHAR = -9;
    /**
     * Type codes outside java.sql.Types that GetStandardType folds into standard ones, so columns
     * reporting them are stored with a standard SQL type.
     */
    static final int TYPE_NTEXT = -10;
    static final int TYPE_UNIQUEIDENTIFIER = -11;


/*  ======================================================================
    The words the driver reserves to create associations.
*/    
    static 
    {
           // Builds the reserved-word list once at class load, and the unmodifiable wrapper keeps
           // the shared static list from being altered through KEYWORDS. Matching is
           // case-insensitive, so "Schema" or "TABLE" count as reserved too.
           LinkedList list;
            
            list = new LinkedList();
            list.add("schema");
            list.add("table");
            KEYWORDS = Collections.unmodifiableList(list);
    }    


/*  ======================================================================
    The parents map is null until parent metadata is retrieved.  The
    children map is allocated up front.
*/    
    private HashMap parents = null;
    private HashMap children = new HashMap();
    /**
     * Every constrained table the model knows, whether parent, view or child, keyed by identifier.
     * getConstrainedTable reads it, which is how getChildTableMetaData and getForeignKeyMetaData
     * decide whether a referencing table is already loaded.
     */
    private HashMap tables = new HashMap();

    /**
     * Stored-case schema identifier, set by the schema-name getSchema only after its checks pass
     * and cleared by the names-list variant. getUnconstrainedTable uses it as the default
     * qualifier, and getForeignKeyMetaData compares it with each referencing table's schema.
     */
    private JDBCIdentifier schemaName;

    private String databaseName;
    private String databaseVersion;   
    private String driverName;
    private String driverVersion;
    
    /**
     * Integer driver version parts, read outside any try block because getDriverMajorVersion and
     * getDriverMinorVersion declare no SQLException.
     */
    private int major;
    private int minor;
    
    private JDBCIdentifier userName;
    private boolean caseSensitive;
    /**
     * True only when the driver reports mixed-case storage without the database being treated as
     * case-sensitive; getSchema then adds a hint that names may be miscased.
     */
    private boolean ambiguousStoredCase;    
    private Case storedCase;    
    /**
     * Upper in every branch of setCaseProperties except the case-sensitive one, where it is mixed;
     * exposed as text by associationCase().
     */
    private Case associationCase;
    private boolean supportsViews;

    /**
     * Tri-state ints: 0 means yes and 1 means no, both from GetYesNo, and 2 means the probe failed
     * on a healthy connection. getSupportsTransactions maps only 0 to true, so "unknown" reads as
     * unsupported.
     */
    private int supportsTransactions;
    private int supportsMultipleTransactionsOverMultipleConnections;    
    /**
     * Limits from the driver, where 0 (UNKNOWN_UNLIMITED) means unknown or unlimited;
     * tooManyColumnsInSelect compares against maxColumnsInSelect.
     */
    private int maxColumnsInSelect;
    private int maxOpenStatements;
    private int maxConnections;
    /**
     * Transaction behaviour flags. Their fallbacks on a failed probe differ: the DML-and-DDL flag
     * falls back to false, while the only-DML, DDL-commits and DDL-ignored flags fall back to
     * true.
     */
    private boolean supportsDMLAndDDLTransactions;
    private boolean supportsOnlyDMLTransactions;
    private boolean ddlCausesTransactionCommit;
    private boolean ddlIgnoredInTransactions;    
    /**
     * Schema-qualifier support flags; each is false when its probe fails on a healthy connection.
     */
    private boolean supportsSchemasInDML;
    private boolean supportsSchemasInSPs;


/*  ======================================================================
    Number of tables and views found in the schema.
*/    
    private int noOfTables = 0;
    /**
     * Identifiers for the reserved words, built at the end of the constructor after setProperties
     * has filled the case fields and trace has been cleared.
     */
    private JDBCIdentifier schemaKeyword;
    private JDBCIdentifier tableKeyword;
    
    /**
     * Non-null only while the constructor, a getSchema variant or getUnconstrainedTable runs. Each
     * sets it from the connection and resets it to null at the end of its normal path, and the
     * private helpers call it without a null check.
     */
    private JDBCTrace trace;
    
    
/******************************************************************************
    @return   0 for yes, 1 for no
*/    
    private static int GetYesNo(boolean value)
    {
            // Encodes the boolean into the tri-state transaction fields; the third value, 2, is
            // set only by the probes' catch blocks.
            if (value)
                return 0;
            else
                return 1;
    }
    
    
    /**
     * Linear, case-insensitive scan; every element must be a String or the cast throws
     * ClassCastException. A null s matches nothing, since equalsIgnoreCase(null) is false.
     */
    private static boolean ContainsIgnoreCase(List list, String s)
    {
           ListIterator iter;
            
            iter = list.listIterator();
            while (iter.hasNext())
            {
                if ( ( (String) iter.next() ).equalsIgnoreCase(s) )
                    return true;
            }
            
            return false;
    }

    
    
/******************************************************************************
    Maps vendor-specific JDBC data types to standard JDBC data types.
*/    
    static int GetStandardType(int jdbcType)
    {
           // Only the four listed codes change. For example, TYPE_UNIQUEIDENTIFIER (-11) becomes
           // Types.BINARY and TYPE_NTEXT (-10) becomes Types.LONGVARCHAR, while a standard code
           // such as Types.INTEGER reaches default and is returned as is.
           switch(jdbcType)
           {
                 case TYPE_UNIQUEIDENTIFIER:
                    jdbcType = Types.BINARY;
                    break;

                 case TYPE_NTEXT:
                    jdbcType = Types.LONGVARCHAR;
                    break;

                 // The case labels fall through, so both TYPE_NVARCHAR and the generic Types.OTHER
                 // end up as Types.VARCHAR.
                 case TYPE_NVARCHAR:
                 case Types.OTHER:
                    jdbcType = Types.VARCHAR;
                    break;
                    
                 default:
                    break;
           }
            
            return jdbcType;
    }
    
    
    
    public JDBCMetaData(JDBCConnection connection)
            throws JDBCException {
        // setProperties writes to trace on every probe, so trace must come from the connection
        // first; it is cleared afterwards so the instance holds no trace between calls. A
        // JDBCException from any probe propagates and no instance is created.
        this.trace = connection.getTrace();
        setProperties(connection);
        this.trace = null;
        // The keyword identifiers are built only after setProperties, when the case fields already
        // hold the driver's answers.
        this.schemaKeyword = new JDBCIdentifier("schema", this);
        this.tableKeyword = new JDBCIdentifier("table", this);
    }
    
    
/******************************************************************************
    @return   true if numberOfColumns exceeds the max
*/    
    boolean tooManyColumnsInSelect(int numberOfColumns)
    {
            // For example, with a limit of 100, a select of 100 columns passes and one of 101 is
            // too many; a limit of 0 means unknown or unlimited, so any count passes.
            if (maxColumnsInSelect == UNKNOWN_UNLIMITED)
                return false;
            else
                return ( (numberOfColumns > maxColumnsInSelect) );
    }
    
    
    
/***************************************************************************
    Called by the constructor, this sets the connection properties.
*/
    void setProperties(JDBCConnection connection)
            throws JDBCException {
        // The probes run in a fixed order. getMetaData and setCaseProperties fail the whole load
        // on any SQLException, while the other probes fail it only for a bad connection and
        // otherwise keep a fallback. setUserName runs before setCaseProperties, so the user
        // identifier is built while storedCase is still null and caseSensitive is false.
        trace.trace("BEGIN Get database properties.", 3);
        trace.indent();

        DatabaseMetaData meta = getMetaData(connection);
        getDatabaseInfo(meta, connection);
        getDriverInfo(meta, connection);
        setUserName(meta, connection);
        setCaseProperties(meta, connection);
        setSupportsViews(connection, meta);
        setSupportsTransactions(meta, connection);
        setSupportsMultipleTransactionsOverMultipleConnections(meta, connection);
        setMaxColumnsInSelect(meta, connection);
        setMaxConnections(meta, connection);
        setMaxOpenStatements(meta, connection);
        setSupportsDMLAndDDLTransactions(meta, connection);
        setSupportsOnlyDMLTransactions(meta, connection);
        setDataDefinitionCausesTransactionCommit(meta, connection);
        setDataDefinitionIgnoredInTransactions(meta, connection);
        setSupportsSchemasInDML(meta, connection);
        setSupportsSchemasInSPs(meta, connection);
        trace.outdent();
        trace.trace("END   Get database properties.", 3);
    }
    
    
    
/******************************************************************************
    @return   the supportsSchemasInDML value
*/   
    boolean supportsSchemasInDML()
    {
            return supportsSchemasInDML;
    }
    
    
    private void setSupportsSchemasInDML(DatabaseMetaData meta,
                                         JDBCConnection connection)
            throws JDBCException {
        String value;

        trace.trace("CALLING DatabaseMetaData.supportsSchemasInDataManipulation()", 5);
        try
        {
            // Asks whether statements may qualify table names with a schema; the answer is read
            // back through supportsSchemasInDML().
            supportsSchemasInDML = meta.supportsSchemasInDataManipulation();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + supportsSchemasInDML, 5);
            value = String.valueOf(supportsSchemasInDML);
        }
        catch(SQLException exception)
        {
              // Error rule shared by the probes: an SQLException that isBad attributes to the
              // connection becomes a JDBCException typed app-connection at level 3 that wraps the
              // original. Any other error is traced, and the probe keeps a fallback value and logs
              // "unavailable" at level 2.
              if (connection.isBad(exception))
              {
                 JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);                
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  supportsSchemasInDML = false;
                  value = UNAVAILABLE;
              }
        }
        trace.trace("Supports schema qualifiers in DML statements:  " + value, 2);
    }
    
    
    private void setSupportsSchemasInSPs(DatabaseMetaData meta,
                                         JDBCConnection connection)
            throws JDBCException {
        String value;

        trace.trace("CALLING DatabaseMetaData.supportsSchemasInSPs", 5);
        try
        {
            // Asks supportsSchemasInProcedureCalls; a non-connection failure stores false, as in
            // the DML probe.
            supportsSchemasInSPs = meta.supportsSchemasInProcedureCalls();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + supportsSchemasInSPs, 5);
            value = String.valueOf(supportsSchemasInSPs);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  supportsSchemasInSPs = false;
                  value = UNAVAILABLE;
              }
        }
        trace.trace("Supports schema qualifiers in procedure calls:  " + value, 2);
    }
    
    
/*************************************************************************
    @return   the retrieved metadata
*/
    private DatabaseMetaData getMetaData(JDBCConnection connection)
            throws JDBCException {
        // Unlike most probes, any SQLException here is fatal, and newJDBCException chooses between
        // the bad-connection error and the general one. Each public schema path calls this again
        // to get a fresh DatabaseMetaData rather than keeping one from construction.
        try
        {
           DatabaseMetaData metaData;

            trace.trace("CALLING DatabaseMetaData Connection.getMetaData()", 5);
            metaData = connection.getImpl().getMetaData();
            Assert.NotNull(metaData);
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + metaData, 5);
            return metaData;
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
    }
    
    
/***************************************************************************
    @param    meta -- the retrieved metadata
*/
    private void getDatabaseInfo(DatabaseMetaData meta,
                                 JDBCConnection connection)
            throws JDBCException {
        // Product name and version are read in separate try blocks, so a failure on one still
        // leaves the other's real value; each failed read stores UNAVAILABLE.
        try {
            databaseName = meta.getDatabaseProductName();
        }
        catch(SQLException exception) {
            if (connection.isBad(exception)) {
                JDBCException e = new JDBCException("Connection is bad.");
                e.setType("app-connection");
                e.setLevel(3);
                e.setException(exception);
                throw e;
            } else {
                trace.traceException(exception);
                databaseName = UNAVAILABLE;
            }
        }

        try {
            databaseVersion = meta.getDatabaseProductVersion();
        }
        catch(SQLException exception) {
            if (connection.isBad(exception)) {
                JDBCException e = new JDBCException("Connection is bad.");
                e.setType("app-connection");
                e.setLevel(3);
                e.setException(exception);
                throw e;
            } else {
                trace.traceException(exception);
                databaseVersion =  UNAVAILABLE;
            }
        }
 
        trace.trace("Database name:  " + databaseName, 1);
        trace.trace("Database version:  " + databaseVersion, 1);
    }

    
/***************************************************************************
    @param    meta -- the retrieved metadata
*/ 
    private void getDriverInfo(DatabaseMetaData meta,
                               JDBCConnection connection)
            throws JDBCException {
        // Driver name and version follow the same split as the database info, so one failed read
        // does not hide the other.
        try {
            driverName = meta.getDriverName();
        } catch(SQLException exception) {
            if (connection.isBad(exception)) {
                JDBCException e = new JDBCException("Connection is bad.");
                e.setType("app-connection");
                e.setLevel(3);
                e.setException(exception);
                throw e;
            } else {
                trace.traceException(exception);
                driverName = UNAVAILABLE;
            }
        }

        try {
            driverVersion = meta.getDriverVersion();
        } catch(SQLException exception) {
            if (connection.isBad(exception)) {
                JDBCException e = new JDBCException("Connection is bad.");
                e.setType("app-connection");
                e.setLevel(3);
                e.setException(exception);
                throw e;
            } else {
                trace.traceException(exception);
                driverVersion = UNAVAILABLE;
            }
        }
        
        // These two calls declare no SQLException, so they sit outside the try blocks; the integer
        // parts come from separate driver calls than the version string above.
        major = meta.getDriverMajorVersion();
        minor = meta.getDriverMinorVersion();
        trace.trace("JDBC driver name:  " + driverName, 1);
        trace.trace("JDBC driver version:  " + driverVersion, 1);
        trace.trace("JDBC driver major version:  " + major, 2);
        trace.trace("JDBC driver minor version:  " + minor, 2);
    }


    private void setSupportsViews(JDBCConnection connection,
                                  DatabaseMetaData meta)
            throws JDBCException {
        ResultSet rs;
        String value;
        
        // supportsViews starts at the default, so a failed or empty getTableTypes leaves views
        // unsupported.
        supportsViews = DEFAULT_SUPPORTS_VIEWS;
        rs = null;    
        try
        {
            trace.trace("CALLING ResultSet DatabaseMetaData.getTableTypes()", 5);
            rs = meta.getTableTypes();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            Assert.NotNull(rs);

            // Scans the table types until one equals VIEW, ignoring case and surrounding spaces.
            // For example, rows "TABLE" and " view " stop the loop at the second row with
            // supportsViews true.
            while(rs.next())
            {
                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + TABLE_TYPE, 5);
                value = rs.getString(TABLE_TYPE.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + value, 5);
                Assert.NotNull(value);
                
                // A null type string skips the trim; equalsIgnoreCase(null) is false, so such a
                // row never sets supportsViews.
                if (value != null)
                    value = value.trim();
                
                if (TYPE_KEYWORD_VIEW.equalsIgnoreCase(value))
                {
                    supportsViews = true;
                    break;
                }
                trace.trace("CALLING boolean ResultSet.next()", 5);
            }
            
            // These two lines log the final next() call of a loop that ran out of rows. When a
            // VIEW row ended the loop early no further next() was called, so they are skipped.
            if (supportsViews == false)
            {
               trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  false", 5);
            }

            trace.trace("CALLING ResultSet.close()", 5);
            // rs is closed explicitly and then nulled, so the finally block's JDBCLib.Close
            // receives null on the normal path and the open set only when an exception interrupted
            // the loop.
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  // A non-connection failure is only traced; supportsViews keeps whatever it held,
                  // which is false unless a VIEW row was already seen.
                  trace.traceException(exception);
              }
        }
        finally
        {        
            trace.trace("Supports views:  " + supportsViews, 2);
            JDBCLib.Close(rs, trace);
        }        
    }


/***************************************************************************
    @return   the supportsTransactions value
*/    
    boolean getSupportsTransactions()
    {
            // Maps the tri-state field to a boolean: 0 gives true, while 1 (no) and 2 (unknown)
            // both give false.
            return supportsTransactions == 0;
    }
    
    
/***************************************************************************
    @return   the supportsDMLAndDDLTransactions value 
*/    
    boolean getSupportsDMLAndDDLTransactions()
    {
            return supportsDMLAndDDLTransactions;
    }
    
    /**
     * Reads whether DDL and DML may share a transaction; a non-connection failure stores false and
     * logs "unavailable".
     */
    private void setSupportsDMLAndDDLTransactions(DatabaseMetaData meta,
                                                  JDBCConnection connection)
            throws JDBCException {
        String value;
        
        trace.trace("CALLING DatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions()", 5);
        try
        {
            supportsDMLAndDDLTransactions = meta.supportsDataDefinitionAndDataManipulationTransactions();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + supportsDMLAndDDLTransactions, 5);
            value = String.valueOf(supportsDMLAndDDLTransactions);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;                
              }
              else
              {
                  trace.traceException(exception);
                  supportsDMLAndDDLTransactions = false;
                  value = UNAVAILABLE;
              }
        }
        trace.trace("Supports mixed DML And DDL transactions:  " + value, 2);        
    }   


/***************************************************************************
    @return   the supportsOnlyDMLTransactions value    
*/    
    boolean getSupportsOnlyDMLTransactions()
    {
            return supportsOnlyDMLTransactions;
    }

    /**
     * Reads whether transactions cover DML only; a non-connection failure stores true, the
     * opposite fallback to the DML-and-DDL probe.
     */
    private void setSupportsOnlyDMLTransactions(DatabaseMetaData meta,
                                                JDBCConnection connection)
            throws JDBCException {
        String value;
        
        trace.trace("CALLING DatabaseMetaData.supportsDataManipulationTransactionsOnly()", 5);
        try
        {
            supportsOnlyDMLTransactions = meta.supportsDataManipulationTransactionsOnly();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + supportsOnlyDMLTransactions, 5);
            value = String.valueOf(supportsOnlyDMLTransactions);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  supportsOnlyDMLTransactions = true;
                  value = UNAVAILABLE;
              }
        }
        trace.trace("Supports only DML transactions:  " + value, 2);         
    }   

    
    /**
     * Reads whether a DDL statement commits the open transaction; a non-connection failure stores
     * true.
     */
    private void setDataDefinitionCausesTransactionCommit(DatabaseMetaData meta,
                                                          JDBCConnection connection)
            throws JDBCException {
        String value;
        
        try
        {
            trace.trace("CALLING DatabaseMetaData.dataDefinitionCausesTransactionCommit()", 5);
            ddlCausesTransactionCommit = meta.dataDefinitionCausesTransactionCommit();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + ddlCausesTransactionCommit, 5);
            value = String.valueOf(ddlCausesTransactionCommit);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  ddlCausesTransactionCommit = true;
                  value = UNAVAILABLE;
              }
        }
        trace.trace("DDL statement in transaction forces commit:  " + value, 2); 
    }    

    
    /**
     * Reads whether DDL inside a transaction is ignored; a non-connection failure stores true.
     */
    private void setDataDefinitionIgnoredInTransactions(DatabaseMetaData meta,
                                                        JDBCConnection connection)
            throws JDBCException {
        String value;
         
        try
        {
            trace.trace("CALLING DatabaseMetaData.dataDefinitionIgnoredInTransaction()", 5);
            ddlIgnoredInTransactions = meta.dataDefinitionIgnoredInTransactions();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + ddlIgnoredInTransactions, 5);
            value = String.valueOf(ddlIgnoredInTransactions);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                    trace.traceException(exception);
                    ddlIgnoredInTransactions = true;
                    value = UNAVAILABLE;
              }
        }
        trace.trace("DDL statement ignored in transactions:  " + value, 2); 
    }    

    
    /**
     * Stores the driver's open-statement limit. A result of 0 is logged as "unknown/unlimited",
     * and a non-connection failure also stores 0 but logs "unknown", so the trace tells the two
     * cases apart while the field does not.
     */
    private void setMaxOpenStatements(DatabaseMetaData meta,
                                      JDBCConnection connection)
            throws JDBCException {
        String value;
        
        trace.trace("CALLING DatabaseMetaData.getMaxStatements()", 5);
        try
        {
            maxOpenStatements = meta.getMaxStatements();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + maxOpenStatements, 5);
            if (maxOpenStatements == UNKNOWN_UNLIMITED)
                value = "unknown/unlimited";
            else
                value = String.valueOf(maxOpenStatements);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  maxOpenStatements = UNKNOWN_UNLIMITED;
                  value = "unknown";
              }
        }
        trace.trace("Maximum number of open statements:  " + value, 2);
    }

    
    /**
     * Same scheme as setMaxOpenStatements, applied to the connection limit: the field holds 0 both
     * when the driver returns 0 and after a failed probe, and only the traced text differs.
     */
    private void setMaxConnections(DatabaseMetaData meta,
                                   JDBCConnection connection)
            throws JDBCException {
        String value;
        
        trace.trace("CALLING DatabaseMetaData.getMaxConnections()", 5);
        try
        {
            maxConnections = meta.getMaxConnections();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + maxConnections, 5);
            if (maxConnections == UNKNOWN_UNLIMITED)
                value = "unknown/unlimited";
            else
                value = String.valueOf(maxConnections);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  maxConnections = UNKNOWN_UNLIMITED;
                  value = "unknown";
              }
        }
        trace.trace("Maximum number of connections:  " + value, 2);        
    }

    
    /**
     * Same scheme for the column limit that tooManyColumnsInSelect checks; for example, a failed
     * probe leaves 0, which lets a SELECT of any width pass.
     */
    private void setMaxColumnsInSelect(DatabaseMetaData meta,
                                       JDBCConnection connection)
            throws JDBCException {
        String value;
        
        try
        {
            trace.trace("CALLING DatabaseMetaData.getMaxColumnsInSelect()", 5);
            maxColumnsInSelect = meta.getMaxColumnsInSelect();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + maxColumnsInSelect, 5);
            if (maxColumnsInSelect == UNKNOWN_UNLIMITED)
                value = "unknown/unlimited";
            else
                value = String.valueOf(maxColumnsInSelect);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  maxColumnsInSelect = UNKNOWN_UNLIMITED;
                  value = "unknown";
              }
        }
        trace.trace("Maximum number of columns in select statement:  " + value, 2);
    }

    
    /**
     * Prefers the user name the driver reports. A non-connection failure falls back to the user
     * name from the connection's properties, so userName is set on both paths.
     */
    private void setUserName(DatabaseMetaData meta, JDBCConnection connection)
            throws JDBCException {
        try
        {
           String s;

            trace.trace("CALLING DatabaseMetaData.getUserName()", 5);
            s = meta.getUserName();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + s, 5);
            userName = new JDBCIdentifier(s, this);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  userName = new JDBCIdentifier(connection.getProperties().getUserName(), this);
              }
        }
        trace.trace("Username:  '" + userName + "'", 1);
    }   

    
    /**
     * Picks the identifier case rules from three driver flags, checked in the priority order
     * lower, mixed, upper. For example, a driver answering false, true, true is treated as mixed
     * and ambiguous, because the mixed test comes first. When all three are false, the database is
     * taken as case-sensitive with mixed stored and association case. Any SQLException here fails
     * the load through newJDBCException.
     */
    private void setCaseProperties(DatabaseMetaData meta,
                                   JDBCConnection connection)
            throws JDBCException {
        boolean lower;
        boolean mixed;
        boolean upper;              
        try
        {
            // The defaults are assigned first, so every case field holds a value before the driver
            // is asked.
            caseSensitive = DEFAULT_CASE_SENSITIVE;
            storedCase = DEFAULT_STORED_CASE;
            associationCase = DEFAULT_ASSOCIATION_CASE;
            // Evaluates to false while DEFAULT_STORED_CASE is CASE_UPPER.
            ambiguousStoredCase = DEFAULT_STORED_CASE == CASE_MIXED;

            trace.trace("CALLING DatabaseMetaData.storesLowerCaseIdentifiers()", 5);
            lower = meta.storesLowerCaseIdentifiers();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + lower, 5);
            
            trace.trace("CALLING DatabaseMetaData.storesMixedCaseIdentifiers()", 5);
            mixed = meta.storesMixedCaseIdentifiers();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + mixed, 5);

            trace.trace("CALLING DatabaseMetaData.storesUpperCaseIdentifiers()", 5);
            upper = meta.storesUpperCaseIdentifiers();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + upper, 5);
            // Lower-case storage: names are folded to lower case for lookups, while the
            // association case stays upper.
            if (lower)
            {
               storedCase = CASE_LOWER;
                associationCase = CASE_UPPER;
                caseSensitive = false;
                ambiguousStoredCase = false;
            }
            else if (mixed)
            {
               storedCase = CASE_MIXED;
                associationCase = CASE_UPPER;
                caseSensitive = false;
                ambiguousStoredCase = true;
            }            
            else if (upper)
            {
               storedCase = CASE_UPPER;
                associationCase = CASE_UPPER;
                caseSensitive = false;
                ambiguousStoredCase = false;
            }
            else
            {
               storedCase = CASE_MIXED;
                associationCase = CASE_MIXED;
                caseSensitive = true;
                ambiguousStoredCase = false;
            }

            trace.trace("Case sensitive:  " + caseSensitive, 1);
            trace.trace("Stored case:  " + storedCase, 2);
            trace.trace("Association case:  " + associationCase, 2);
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
    }

    
    /**
     * Stores 0 or 1 through GetYesNo on success and 2 after a non-connection failure; the traced
     * text is "true", "false" or "unknown" to match.
     */
    private void setSupportsTransactions(DatabaseMetaData meta,
                                         JDBCConnection connection)
            throws JDBCException {
        boolean value;
        String s;
        
        trace.trace("CALLING DatabaseMetaData.supportsTransactions()", 5);
        try
        {
            value = meta.supportsTransactions();

            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + value, 5);
            s = String.valueOf(value);
            supportsTransactions = GetYesNo(value);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                  trace.traceException(exception);
                  supportsTransactions = 2;
                  s = "unknown";
              }
        }
        trace.trace("Supports transactions:  " + s, 2);
    }

    
    /**
     * Same tri-state scheme for supportsMultipleTransactions, which JDBC defines as several
     * transactions open at once on different connections.
     */
    private void setSupportsMultipleTransactionsOverMultipleConnections(DatabaseMetaData meta,
                                                                       JDBCConnection connection)
            throws JDBCException {
        boolean value;
        String s;
        
        trace.trace("CALLING DatabaseMetaData.supportsMultipleTransactions()", 5);
        try
        {
            value = meta.supportsMultipleTransactions();

            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + value, 5);
            s = String.valueOf(value);
            supportsMultipleTransactionsOverMultipleConnections = GetYesNo(value);
        }
        catch(SQLException exception)
        {
              if (connection.isBad(exception))
              {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
              }
              else
              {
                    trace.traceException(exception);
                    supportsMultipleTransactionsOverMultipleConnections = 2;
                    s = "unknown";
              }
        }
        trace.trace("Supports multiple transactions over multiple connections:  " + s, 2);        
    }
    
    
/***************************************************************************
    @return   the schemaKeyword
*/
    JDBCIdentifier getSchemaKeyword()
    {
            return schemaKeyword;
    }
    
    
/***************************************************************************
    @return   the tableKeyword
*/    
    JDBCIdentifier getTableKeyword()
    {
            return tableKeyword;
    }


/***************************************************************************
    @return   the databaseName string
*/    
    public String databaseName()
    {
            return databaseName;
    }

    
/***************************************************************************
    @return   the databaseVersion string
*/    
    public String databaseVersion()
    {
            return databaseVersion;
    }

    
/***************************************************************************
    @return   the driverName string
*/    
    public String driverName()
    {
            return driverName;
    }

    
/***************************************************************************
    @return   the driverVersion string
*/    
    public String driverVersion()
    {
            return driverVersion;
    }

    
/***************************************************************************
    @return   the associationCase as a string
*/    
    public String associationCase()
    {
            // Returns the text form of the Case object; the null guard matters only if
            // setCaseProperties never assigned the field.
            return associationCase == null ? null : associationCase.toString();
    }
    
    
/***************************************************************************
    @return   the userName
*/    
    JDBCIdentifier getUserName()
    {   
        return userName;
    }    

    
/***************************************************************************
    @return   the ambiguousStoredCase value
*/    
    boolean ambiguousStoredCase()
    {
            return ambiguousStoredCase;
    }    
    
/***************************************************************************
    @return   the caseSensitive value
*/    
    boolean isCaseSensitive()
    {
            return caseSensitive;
    }
    
    
/***************************************************************************
    @return   the storedCase
*/    
    Case getStoredCase()
    {
            return storedCase;
    }
    
/***************************************************************************
    @return   the storedCase as a string
*/    
    public String storedCase()
    {
            return storedCase == null ? null : storedCase.toString();
    }
    
    
/***************************************************************************
    @param    s -- the source string
    @return   a string with the case as stored in the database
*/    
    String toStoredCase(String s)
    {         
            // Folds a name to the stored case with String's default-locale toUpperCase or
            // toLowerCase. For example, "Emp" becomes "EMP" under CASE_UPPER and "emp" under
            // CASE_LOWER, and stays "Emp" under CASE_MIXED. The tests compare by reference, so a
            // Case other than the three constants throws RuntimeException, and a null s throws
            // NullPointerException except under CASE_MIXED.
            if (storedCase == CASE_UPPER)
                return s.toUpperCase();
            else if (storedCase == CASE_MIXED)
                return s;
            else if (storedCase == CASE_LOWER)
                return s.toLowerCase();
            else
                throw new RuntimeException("Broken switch statement.");
    }
    
    
/***************************************************************************
    @param    s -- the source string 
    @return   an uppercase string if the target DB is not case sensitive
*/    
    String normalize(String s)
    {
            // Canonical form for comparing names. null stays null, a case-sensitive database keeps
            // the text, and any other database upper-cases it regardless of storedCase, so "emp"
            // and "EMP" normalize alike even where identifiers are stored in lower case.
            if (s == null)
                return null;
            
            if (caseSensitive == true)
                return s;
            else
                return s.toUpperCase();
    }    

    
    
/***************************************************************************
    Retrieves the target database metadata.
*/
    public void getSchema(JDBCConnection conn,
                          String schemaName,
                          boolean generateEvent,
                          boolean bulkLoad) 
      throws JDBCException      
   {
       // Convenience form that collects the warnings in a fresh OutputDocument the caller never
       // sees.
       getSchema(conn, schemaName, generateEvent, bulkLoad, new OutputDocument());
    }
    
    
/******************************************************************************
    @return   the children map, allocated if needed
*/
    private HashMap children()
    {
            if (children == null)
                children = new HashMap();
            return children;
    }
    
    
/******************************************************************************
    @return   the parents map, allocated if needed
*/     
     private HashMap parents()
     {
            // parents is allocated only on the first put through this accessor. A parents field
            // still null after a scan therefore means no parent table or view was recorded, and
            // getSchema turns that into its "unable to resolve" errors.
            if (parents == null)
                parents = new HashMap();
            return parents;
     }


    /**
     * Resolves each caller-supplied name, folded to stored case, as a view or a table through two
     * exact-name getTables calls, then loads its columns and key and records it in parents and
     * tables. A name matched by neither query throws, and an SQL error aborts the remaining names
     * while earlier ones stay recorded. The name is passed as a JDBC pattern, so "_" and "%" in it
     * act as wildcards.
     */
    private void getParentTableORViewMetaData(JDBCConnection connection, 
                                 DatabaseMetaData meta, 
                                 List names)
            throws JDBCException {
        ResultSet rs;
        // Views are probed before tables. If both queries return a row, the table check runs last
        // and its JDBCParentTable replaces the JDBCView.
        final String [][] TYPES = {TYPE_VIEW, TYPE_TABLE};

        rs = null;
        // The meta argument is replaced with a freshly fetched DatabaseMetaData, so the caller's
        // instance is not used here.
        meta = getMetaData(connection);
                 
        ListIterator iter = names.listIterator();
        try
        {
            while (iter.hasNext())
            {
                JDBCParentTable parentTable = null;
                String schema;
                // Each list element must be a String; the identifier is built from it and then
                // folded to stored case.
                JDBCIdentifier name = new JDBCIdentifier( (String) iter.next(), this);
                             
                /*
                  Adjust the table name to the case as stored by the database.
                */
                trace.trace("Adjusting table name to stored case.", 4);
                name.toStoredCase();
                trace.trace("Stored case table name:  " + name.toQualifiedString(), 4);

                trace.trace("BEGIN Get metadata for table '" + name + "'.", 4);
                trace.trace("BEGIN Get parent table metadata.", 4);
               
                for (int i = 0; i < TYPES.length; i++)
                {
                    // The schema pattern comes from the name's own qualifier, or is null to search
                    // every schema.
                    schema = name.isQualified() ? name.getQualifier().toString() : null;
                    trace.trace("CALLING ResultSet DatabaseMetaData.getTables(String catalog, String schemaPattern, String tableNamePattern,String[] types)", 5);
                    trace.trace("WITH PARAM 1:  " + (String) null, 5);
                    trace.trace("WITH PARAM 2:  " + schema, 5);
                    trace.trace("WITH PARAM 3:  " + name, 5);
                    trace.trace("WITH PARAM 4:  " + TYPES[i], 5);
                    
                    rs = meta.getTables((String) null, schema, name.toString(), TYPES[i]);

                    trace.trace("CALLED", 5);
                    trace.trace("RETURNED VALUE:  " + rs, 5);
                    Assert.NotNull(rs);

                    if (rs.next())
                    {
                        // The reference comparison works because TYPES holds the same static
                        // arrays that were passed to getTables.
                        if (TYPES[i] == TYPE_VIEW)
                           parentTable = new JDBCView(name);
                        else if (TYPES[i] == TYPE_TABLE)
                           parentTable = new JDBCParentTable(name);
                       else
                           throw new RuntimeException("Broken IF-ELSEIF-ELSE statement.");                            
                     }

                    trace.trace("CALLING ResultSet.close()", 5);
                    rs.close();
                    trace.trace("CALLED", 5);
                    rs = null;
                }
                
                // Neither the view query nor the table query returned a row, so the whole call
                // fails rather than skipping the name.
                if(parentTable == null)
                    throw new JDBCException("Table '" + name.toQualifiedString() + "' is undefined.");
                              
                // Columns load before any key work: getPrimaryKeyMetaData finds key columns
                // through table.getColumn, and the view branch reads its key column list from the
                // loaded view.
                getColumnMetaData(connection, meta, name.getQualifier(),
                                  name, parentTable);
                
                // getClass() must match exactly, so a JDBCView, which is also a JDBCParentTable,
                // takes only the first branch. Views get their key from their columns, tables from
                // getPrimaryKeys.
                if (parentTable.getClass() == JDBCView.class)
                {
                    JDBCIdentifier pkName;
                    String s;
                    JDBCView view;
                    JDBCPrimaryKey primaryKey;
                    LinkedList list;
                    
                    view = (JDBCView)parentTable;
                    list = view.getPrimaryKeyColumnList();
                    // An empty key list fails the whole call here, whereas getViewMetaData only
                    // traces such a view and skips it.
                    if (list.isEmpty())
                    {
                        throw new JDBCException("View '" + name + "' is " + "not syncable.  No columns are identified as primary keys.  " + "At least one column must be prefixed with 'pk_' " + "(case-insensitive).");
                    }
                    s = JDBCKey.MakeName(list);
                    pkName = new JDBCIdentifier(s, this);
                    primaryKey = new JDBCPrimaryKey(pkName, list);
                    // The key refers to itself, as in every other place this class builds a
                    // primary key.
                    primaryKey.setRefersTo(primaryKey);
                    view.setPrimaryKey(primaryKey);
                }
                else if (parentTable.getClass() == JDBCParentTable.class)
                {
                    getPrimaryKeyMetaData(connection, meta, name.getQualifier(), name, parentTable);

                    // getPrimaryKeyMetaData leaves the key unset when getPrimaryKeys returns no
                    // rows, and that makes this call fail.
                    if (parentTable.getPrimaryKey() == null)
                        throw new JDBCException("Table '" + name  + "' is not syncable.  " + "Missing required primary key column(s).");
                }
               else
               {
                   throw new RuntimeException("Broken IF-ELSEIF-ELSE statement.");
               }
                
                // Unlike the schema scan, these puts do not check for an existing entry, so a
                // repeated name replaces the earlier definition.
                parents().put(name, parentTable);
                tables.put(name, parentTable);

                trace.trace("END   Get metadata for parent table '" + name + "'.", 4);
            }
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException, ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            // rs is nulled after each explicit close, so this closes only a set left open by an
            // exception.
            JDBCLib.Close(rs, trace);
        }
    }
    
    
    public void getSchema(JDBCConnection connection, List names,
                          boolean generateEvent, boolean bulkLoad)
            throws JDBCException {
        // Convenience form that discards the warnings into a fresh OutputDocument.
        getSchema(connection, names, generateEvent, bulkLoad, new OutputDocument());
    }
    
    public void getSchema(JDBCConnection connection, List names,
                          boolean generateEvent, boolean bulkLoad,
                          CommonDocument doc)
            throws JDBCException {

        // Cleared so that getForeignKeyMetaData applies no outside-schema filtering and
        // getUnconstrainedTable gets no default qualifier after this call.
        schemaName = null;
        trace = connection.getTrace();
        trace.trace("BEGIN Get table metadata.", 3);
        trace.indent();
        
       DatabaseMetaData meta = getMetaData(connection);
        getParentTableORViewMetaData(connection, meta, names); 

        // parents stays null when nothing has been recorded on this instance, for example with an
        // empty names list on a fresh object. Case-sensitive or ambiguous-case databases get an
        // extra hint about miscased names.
        if (parents == null)
        {
            if (this.ambiguousStoredCase == true || this.caseSensitive == true)
            {
                throw new JDBCException("Unable to resolve table/view names.  " + "They may be miscased or the driver may lack the " + "necessary privileges to see them.", 0);
            }
            else
            {
                throw new JDBCException("Unable to resolve table/view names.  " + "The driver may lack the necessary privileges to see them.", 0);                 
            }
        }

        if (parents.isEmpty())
        {
            throw new JDBCException("Unable to resolve table/view names.  " + "The driver may lack the necessary privileges to see them.", 0);
        }
        
        // The event path skips child and foreign key discovery and works only with the parents
        // already resolved.
        if (generateEvent == true)
        {
            setTableProperties(bulkLoad);
            checkForCaseUnequalIdentifiers(doc);
        }
        else
        {
            // The order matters. Children must be in tables before getForeignKeyMetaData looks
            // referencing tables up, checkChildTables needs the foreign keys in order to drop
            // children that have none, and the warning checks read the finished model.
            getChildTableMetaData(connection, meta, doc);
            getForeignKeyMetaData(connection, meta, doc);
            checkChildTables(doc);
            setTableProperties(bulkLoad);
            checkForCaseUnequalIdentifiers(doc);
            checkNoOfChildTableColumns(doc);
            checkSiblingColumnNullability(doc);
        }
        
        trace.trace("Number of tables/views cached   :  " + tables.values().size(), 3);
        trace.outdent();
        trace.trace("END   Get table metadata.", 3);
        // trace is cleared only on the normal path; an exception leaves it set until the next
        // entry point replaces it.
        trace = null;
    }
    

    /**
     * Schema-wide variant. The schema name is folded to stored case, then every table with a
     * primary key and, when views are supported, every view with key columns is loaded; the
     * remaining steps match the names-list variant. noOfTables chooses the error message: 0 points
     * to an empty, miscased or hidden schema, while a positive count with no parents means tables
     * exist but none is constrained.
     */
    public void getSchema(JDBCConnection connection, 
                          String name,
                          boolean generateEvent, 
                          boolean bulkLoad,
                          CommonDocument doc)
            throws JDBCException {
        JDBCIdentifier identifier;
        
        trace = connection.getTrace();
        trace.trace("BEGIN Get metadata from schema '" + name + "'.", 3);
        trace.indent();
        
        /*
          Adjust the schema name to the case as stored by the database.
        */       
        trace.trace("Adjusting schema name to stored case.", 4);
        identifier = new JDBCIdentifier(name, this);
        identifier.toStoredCase();
        trace.trace("Stored case schema name:  " + identifier, 4);
       DatabaseMetaData meta = getMetaData(connection);
        getParentTableMetaData(connection, meta, identifier);
        trace.trace("Number of tables/views in schema:  " + noOfTables, 3);
        
        // For example, five tables without primary keys and no keyed view leave parents null and
        // noOfTables at 5, so the "does not contain any constrained tables/views" message is
        // thrown.
        if (parents == null)
        {
            if (ambiguousStoredCase == true || caseSensitive == true)
            {
                if (noOfTables == 0)
                    throw new JDBCException("Schema '" + name  + "' is empty, " + "miscased, or the driver lacks the necessary " + "privileges " + "to see its members.", 0);
                    else
                        throw new JDBCException("Schema '" + name + "' does not " + "contain any constrained tables/views or the driver lacks " + "the necessary privileges to see its members.", 0);
            }
            else
            {
                if (noOfTables == 0)
                    throw new JDBCException("Schema '" + name + "' is empty " + "or the driver lacks the necessary privileges to see " + "its members.", 0);
                else
                    throw new JDBCException("Schema '" + name + "' does " + "not contain any constrained tables/views or the driver " + "lacks the necessary privileges to see its members.", 0);
            }
        }
        
        if (parents.isEmpty())
            throw new JDBCException("Schema '" + name + "' does not " + "contain any constrained tables/views or the driver lacks " + "the necessary privileges to see its members.", 0);
        
        // Assigned only after the checks pass and before getForeignKeyMetaData, which reads it to
        // skip referencing tables outside this schema.
        schemaName = identifier;              
        
        if (generateEvent == true)
        {
            setTableProperties(bulkLoad);
            checkForCaseUnequalIdentifiers(doc);
        }
        else
        {
            getChildTableMetaData(connection, meta, doc);
            getForeignKeyMetaData(connection, meta, doc);
            checkChildTables(doc);
            setTableProperties(bulkLoad);
            checkForCaseUnequalIdentifiers(doc);
            checkNoOfChildTableColumns(doc);
            checkSiblingColumnNullability(doc);
        }
        
        trace.trace("Number of table/view definitions cached:  " + tables.values().size(), 3);
        trace.outdent();
        trace.trace("END   Get metadata from schema '" + schemaName + "'.", 3);
        trace = null;
    }    
    
    /**
     * Warns about each child that has no foreign key and unlinks it from tables and from every
     * parent's child list; its entry remains in the children map.
     */
    private void checkChildTables(CommonDocument doc)
    {
            Iterator iter;
            Iterator parentIter;
            JDBCChildTable childTable;

            iter = this.children.values().iterator();
            while (iter.hasNext())
            {
                childTable = (JDBCChildTable) iter.next();
                if (childTable.hasForeignKeys() == false)
                {
                    doc.addStatusErrorInfo("Child table '" + childTable + "' is not syncable.  " + "It does not have any foreign key constraint(s).", CommonDocument.SL_WARNING);
                    tables.remove(childTable.getName());                    
                    parentIter = this.parents.values().iterator();
                    while (parentIter.hasNext())
                       ( (JDBCParentTable) parentIter.next()).removeChild(childTable);
                }
            }
    }
    
    /**
     * For each primary key's foreign keys whose table is itself a parent, warns when the key's
     * nullability is NULLABLE_MAYBE or NULLABLE_NOT. getPrimaryKey() is dereferenced without a
     * check, so every parent must already carry a key, which both load paths require before
     * recording one.
     */
    private void checkSiblingColumnNullability(CommonDocument doc)
    {
            List foreignKeys;
            JDBCParentTable parentTable;
            JDBCForeignKey foreignKey;
            Iterator parentIter;
            ListIterator iter2;
            
            parentIter = this.parents.values().iterator();
            while (parentIter.hasNext())
            {
                parentTable = (JDBCParentTable) parentIter.next();
                foreignKeys = parentTable.getPrimaryKey().getForeignKeys();
                iter2 = foreignKeys.listIterator();
                while (iter2.hasNext())
                {
                    foreignKey = (JDBCForeignKey) iter2.next();
                    if ( ( (JDBCConstrainedTable) foreignKey.getTable() ).isParent())
                    {
                        if (foreignKey.getNullable() == JDBCAbstractColumn.NULLABLE_MAYBE)
                            doc.addStatusErrorInfo("Column '" + foreignKey + "' may not be nullable.", CommonDocument.SL_WARNING);
                       else if (foreignKey.getNullable() == JDBCAbstractColumn.NULLABLE_NOT)
                           doc.addStatusErrorInfo("Column '" + foreignKey + "' in non-nullable.", CommonDocument.SL_WARNING);
                    }
                }
            }
    }    
  

    /**
     * Warns for each child whose abstract-column count differs from one, for example a child with
     * 0 or 2 synchronizable columns.
     */
    private void checkNoOfChildTableColumns(CommonDocument doc)
    {
            Iterator iter;
            JDBCChildTable childTable;
            final int NO_OF_COLUMNS_RECOMMENDED = 1;
            
            iter = children.values().iterator();
            while (iter.hasNext())
            {
                childTable = (JDBCChildTable) iter.next();
                if (childTable.getNoOfAbstractColumns() != NO_OF_COLUMNS_RECOMMENDED)
                {
                    doc.addStatusErrorInfo("Child table '" + childTable  + "' should have " + NO_OF_COLUMNS_RECOMMENDED + " syncable column(s).", CommonDocument.SL_WARNING);
                }
            }
    }
    
    
    /**
     * Applies the bulk-load flag as the prefetch setting to every child, then to every parent.
     * parents must be non-null, which both getSchema variants ensure before calling this.
     */
    private void setTableProperties(boolean usePreFetch)
    {
       JDBCTable table;
        Iterator iter;
        
        iter = this.children.values().iterator();
        while (iter.hasNext())
        {
            table = (JDBCTable) iter.next();
            table.setProperties(usePreFetch);
        }

        iter = this.parents.values().iterator();
        while (iter.hasNext())
        {
            table = (JDBCTable) iter.next();
            table.setProperties(usePreFetch);
        }
    }
    
    
    /**
     * Runs the per-table foreign key pass for each parent that is not a view; views get no foreign
     * key metadata.
     */
    private void getForeignKeyMetaData(JDBCConnection connection, 
                                       DatabaseMetaData meta, 
                                       CommonDocument doc)
            throws JDBCException {
       Iterator iter;
        JDBCParentTable table;

        iter = parents.values().iterator();
        while(iter.hasNext())
        {
            table = (JDBCParentTable) iter.next();
            if (table.isView() == false)
                getForeignKeyMetaData(connection, meta, table.getName(),
                                  table, doc);
        }
    }

    
/******************************************************************************
    @return   an unmodifiable parents collection
*/    
    public Collection getParentTables()
    {
            // Read-only view that tracks later changes to parents. Before any getSchema has
            // recorded a parent, parents is null and this throws NullPointerException.
            return  Collections.unmodifiableCollection(parents.values());
    }

    
    
 /***************************************************************************
    @param    name -- the target table name
    @return   a child table or null
*/    
    private JDBCChildTable getChildTable(JDBCIdentifier name)
    {
            // Looks the identifier up in the children map; returns null when it is not there.
            return (JDBCChildTable) children.get(name);
    } 
    
    
/***************************************************************************
    @param    name -- the target table name 
    @return   a parent table or null
*/
    public JDBCParentTable getParentTable(JDBCIdentifier name)
    {
            // Returns null for an unknown name and, like getParentTables, needs parents to be
            // non-null.
            return (JDBCParentTable) parents.get(name);
    }
        
    
/***************************************************************************
    @param    name -- the target table name
    @return   a constrained table
*/    
    public JDBCConstrainedTable getConstrainedTable(JDBCIdentifier name)
    {
            // Looks in tables, so it finds parents, views and children alike; returns null when
            // the name is unknown.
            return (JDBCConstrainedTable) tables.get(name);
    }
    
    
    
    /**
     * Loads one table outside the constrained model: the name is folded to stored case, an
     * unqualified name takes the last scanned schema as its qualifier, and the result is not added
     * to any map. Returns null when no table matches; a found table gets setProperties(false), so
     * no prefetch.
     */
    public JDBCUnconstrainedTable getUnconstrainedTable(JDBCConnection connection,
                                                        String name)
            throws JDBCException {
       JDBCIdentifier schema;
        
       this.trace = connection.getTrace();
       JDBCIdentifier tableName = new JDBCIdentifier(name, this);
        
        /* Adjust the table name to the case as stored by the database. */           
        trace.trace("Adjusting table name to stored case.", 4);
        tableName.toStoredCase();
        trace.trace("Stored case table name:  " + tableName.toQualifiedString(), 4);

        schema = tableName.getQualifier();
                      
        // schemaName is null after the names-list getSchema; an unqualified name is then searched
        // across all schemas and may trigger the ambiguity error in getTableMetaData.
        if (schema == null)
            schema = schemaName;
        JDBCUnconstrainedTable table = getTableMetaData(connection, 
                                         getMetaData(connection), 
                                         schema,
                                         tableName);
       if (table != null)
           table.setProperties(false);
       this.trace = null;
        
        return table;
    }
    
    
    /**
     * Warns for each parent whose name equals a reserved association word in any case, for example
     * a table named Schema.
     */
    private void checkForKeywords(CommonDocument doc)
    {
            Iterator iter;
            JDBCParentTable table;
            Iterator iter2;
            JDBCColumn column;

            iter = this.parents.values().iterator();
            while (iter.hasNext())
            {
                table = (JDBCParentTable) iter.next();
                if (ContainsIgnoreCase(JDBCMetaData.KEYWORDS, table.getName().toString()))
                {
                    doc.addStatusErrorInfo("The driver reserves the words 'schema' and 'table' to create associations.  " + "Because table '" + table  + "' uses one of these " + "keywords as a name, it cannot be synchronized.", CommonDocument.SL_WARNING);
                }

                iter2 = table.getPrimaryKey().getColumns().listIterator();
                while (iter2.hasNext())
                {
                    column = (JDBCColumn) iter2.next();
                    if (ContainsIgnoreCase(JDBCMetaData.KEYWORDS, table.getName().toString()))
                    {
                        doc.addStatusErrorInfo("The driver reserves the words 'schema' and 'table' to create associations.  " + "Because column '" + column.toTableQualifiedString() + "' uses one of these " + "keywords as a primary key column name, it cannot be " + "synchronized.", CommonDocument.SL_WARNING);
                    }
                }
            }
    }


    /**
     * Only case-sensitive databases can hold names that differ just by case, so other databases
     * skip the check. Every ordered pair of distinct tables is compared, which is quadratic in the
     * table count. For example, tables Emp and EMP are visited as (Emp, EMP) and as (EMP, Emp),
     * and each match adds its own warning.
     */
    private void checkForCaseUnequalIdentifiers(CommonDocument doc)
    {
       if (this.caseSensitive)
       {
           Iterator iter;
           Iterator iter2;
           JDBCConstrainedTable table;
           JDBCConstrainedTable table2;

           iter = tables.values().iterator();
           while (iter.hasNext())
           {
               table = (JDBCConstrainedTable) iter.next();
               iter2 = this.tables.values().iterator();
               while (iter2.hasNext())
               {
                   table2 = (JDBCConstrainedTable) iter2.next();
                   if (table != table2 && table.hasUnqualifiedName(table2.getUnqualifiedName()))
                   {
                       doc.addStatusErrorInfo("Because schema mapping rules are case-insensitive " + "and table names '" + table + "' " + "and '" + table2 + "' differ only by case, a " + "schema mapping style sheet is recommended (as " + "opposed to a rule) when syncing these tables." , CommonDocument.SL_WARNING);
                   }
               }
           }
        }
    }    
  
  

    /**
     * Looks up one base table by exact name (a JDBC pattern) and TABLE type, loads its columns and
     * returns it, or returns null when no row comes back. More than one row is an error; for
     * example, with a null schema and the same name in two schemas, getTables returns two rows and
     * the call throws.
     */
    private JDBCUnconstrainedTable getTableMetaData(JDBCConnection connection,
                                                    DatabaseMetaData meta,
                                                    JDBCIdentifier schema,
                                                    JDBCIdentifier name)
            throws JDBCException {
       ResultSet resultSet;
        String schemaPattern;
        String sTableName;
       JDBCUnconstrainedTable table;
 
        resultSet = null;
        sTableName = null;
        table = null;
        
        try
        {
            schemaPattern = schema == null ? null : schema.toString();

            trace.trace("BEGIN Get metadata for table '" + name + "'.", 4);
            trace.trace("CALLING DatabaseMetaData.getTables(String catalog, String schemaNamePattern, String tableNamePattern, String[] types)", 5);
            trace.trace("WITH PARAM 1:  " + (String)null, 5);
            trace.trace("WITH PARAM 2:  " + schemaPattern, 5);
            trace.trace("WITH PARAM 3:  " + name, 5); 
            trace.trace("WITH PARAM 4:  " + TYPE_TABLE, 5);
            
            resultSet = meta.getTables( (String) null, schemaPattern, name.toString(), TYPE_TABLE);

            trace.trace("CALLED)", 5);
            trace.trace("RETURNED VALUE:  " + resultSet, 5);
            
            boolean first = true;
            trace.trace("CALLING boolean ResultSet.next()", 5);
            while(resultSet.next())
            {
                // The first row is accepted; a second row raises the ambiguity error before its
                // name is read.
                if (first == true)
                    first = false;
                else
                    throw new JDBCException("Ambiguous table identifier.  Table '" + name + "' maps to multiple tables.", 0);
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  true", 5);
                
                trace.trace("CALLING ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + TABLE_NAME, 5);
                sTableName = resultSet.getString(TABLE_NAME.toInt());

                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + sTableName, 5);
                Assert.NotNull(sTableName);
            }
            
            trace.trace("CALLED  boolean ResultSet.next()", 5);
            trace.trace("RETURNED VALUE:  false", 5);

            trace.trace("CALLING ResultSet.close()", 5);
            resultSet.close();
            trace.trace("CALLED", 5);
            resultSet = null;

            // With no row, the table is reported as undefined only in the trace, and null is
            // returned.
            if (sTableName == null)
            {
                trace.trace("Table '" + name.toQualifiedString() + "' is undefined.", 4);
            }
            else
            {
                // The identifier is rebuilt from the name the database returned and qualified with
                // the requested schema, so the table carries the database's own spelling.
                name = new JDBCIdentifier(sTableName, this);

                if (schema != null)
                   name.setQualifier(schema);

                table = new JDBCUnconstrainedTable(name);
                getColumnMetaData(connection, meta, name.getQualifier(),
                               name, table);
            }

            trace.trace("END   Get metadata for table '" + name + "'.", 4);
            return table;
            
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException, ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(resultSet, trace);
        }
    }



    /**
     * Reads the primary key of one table. Each key column must already exist on the table from
     * getColumnMetaData; otherwise the metadata is inconsistent and the call fails. Matched
     * columns are marked as key columns that refer to themselves, then sorted by
     * JDBCConstants.POSITION_COMPARATOR before the key name is built, because getPrimaryKeys
     * orders its rows by column name. When there are no rows, the table is left without a key.
     */
    private void getPrimaryKeyMetaData(JDBCConnection connection, 
                                       DatabaseMetaData meta, 
                                       JDBCIdentifier schema, 
                                       JDBCIdentifier name,
                                       JDBCParentTable table)
            throws JDBCException {
            ResultSet rs;
           String s;
            String schemaPattern;
            LinkedList keyColumns;
            JDBCColumn column;
            JDBCPrimaryKey primaryKey;

            trace.trace("BEGIN Get primary key metadata for table '" + name + "'.", 4);
            rs = null;
            keyColumns = null;
            try
            {
                schemaPattern = schema == null ? null : schema.toString();
            
                trace.trace("CALLING DatabaseMetaData.getPrimaryKeys(String catalog, String schema, String table)", 5);
                trace.trace("WITH PARAM 1:  " + (String) null, 5);
                trace.trace("WITH PARAM 2:  " + schemaPattern, 5);
                trace.trace("WITH PARAM 3:  " + name, 5);
                rs = meta.getPrimaryKeys( (String) null, schemaPattern, name.toString());

                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + rs, 5);
                
                trace.trace("CALLING boolean ResultSet.next()", 5);
                while (rs.next())
                {
                    trace.trace("CALLED  ResultSet.next()", 5);
                    trace.trace("RETURNED VALUE:  true", 5);
                    
                    trace.trace("CALLING int ResultSet.getString(int columnIndex)", 5);
                    trace.trace("WITH PARAM 1:  " + COLUMN_NAME, 5);
                    s = rs.getString(COLUMN_NAME.toInt());
                    trace.trace("CALLED", 5);
                    trace.trace("RETURNED VALUE:  " + s, 5);

                    Assert.NotNull(s);
                    column = table.getColumn(new JDBCIdentifier(s, this));
                    
                    if(column == null)
                        throw new JDBCException("Inconsistent or missing metadata.  " + "Table '" + name + "' missing metadata definition " + "for column '" + s + "'.", 0);

                    // keyColumns stays null until a row arrives, which is how an empty result is
                    // recognized after the loop.
                    if (keyColumns == null)
                        keyColumns = new LinkedList();

                   column.setPrimaryKey(true);
                    column.setRefersTo(column);
                    keyColumns.add(column);
                    trace.trace("CALLING boolean ResultSet.next()", 5);                        
                }
                
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  false", 5);
                
                trace.trace("CALLING ResultSet.close()", 5);
                rs.close();
                trace.trace("CALLED", 5);
                rs = null;
    
                if (keyColumns != null)
                {
                    // The sorted list feeds both MakeName and the key, so the key's column order
                    // and its name follow the comparator.
                    Collections.sort(keyColumns, JDBCConstants.POSITION_COMPARATOR);
                    s = JDBCKey.MakeName(keyColumns);
                    primaryKey = new JDBCPrimaryKey(new JDBCIdentifier(s, this), keyColumns);
                    primaryKey.setRefersTo(primaryKey);
                    table.setPrimaryKey(primaryKey);
                }
            }
            catch (SQLException sqlException)
            {
                throw newJDBCException(connection, sqlException,
                                       ERROR_UNABLE_RETRIEVE);
            }
            finally
            {
                JDBCLib.Close(rs, trace);
            }
            
            trace.trace("END   Get primary key metadata for table '" + name + "'.", 4);        
    }



    /**
     * Finds the tables that reference each non-view parent through getExportedKeys and attaches
     * them as children. A referencing table not yet in tables is loaded as an unconstrained table,
     * wrapped in JDBCChildTable and registered in children and tables. One already present is
     * attached only when isChild is true, so a parent that references another parent is not made a
     * child.
     */
    private void getChildTableMetaData(JDBCConnection connection,
                                       DatabaseMetaData meta,
                                       CommonDocument doc)
            throws JDBCException {
       ResultSet resultSet;
        String tableName;
       JDBCIdentifier identifier;
        Iterator iter;
        ListIterator iter2;
        String schemaName;
        LinkedList list;
        JDBCParentTable parentTable;
        JDBCChildTable childTable;
        JDBCConstrainedTable constrainedTable;
        JDBCUnconstrainedTable unconstrainedTable;
        
        resultSet = null;
        list = new LinkedList();        
        
        try
        {
            iter = parents.values().iterator();
            while (iter.hasNext())
            {
                parentTable = (JDBCParentTable) iter.next();
                if (parentTable.isView())
                    continue;

                // The identifier list is reused for each parent and cleared first, so names from
                // the previous parent are not processed again.
                list.clear();
                identifier = parentTable.getName();

                schemaName = identifier.getQualifier() == null ? null : identifier.getQualifier().toString();
       
                trace.trace("BEGIN Get metadata for children of table '" + identifier + "'.", 4);
                trace.trace("CALLING DatabaseMetaData.getExportedKeys(String catalog, String schema, String table)", 5);
                trace.trace("WITH PARAM 1:  " + (String) null, 5);
                trace.trace("WITH PARAM 2:  " + schemaName, 5);
                trace.trace("WITH PARAM 3:  " + identifier, 5);
                resultSet = meta.getExportedKeys( (String) null, schemaName, identifier.toString());

                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + resultSet, 5);

                trace.trace("CALLING boolean ResultSet.next()", 5);
                while (resultSet.next())
                {
                    trace.trace("CALLED  ResultSet.next()", 5);
                    trace.trace("RETURNED VALUE:  true", 5);
                    
                    trace.trace("CALLING ResultSet.getString(int)", 5);
                    trace.trace("WITH PARAM 1:  " + FKTABLE_NAME, 5);
                    tableName = resultSet.getString(FKTABLE_NAME.toInt());
                    trace.trace("CALLED", 5);
                    trace.trace("RETURNED VALUE:  " + tableName, 5);
                    Assert.NotNull(tableName);
                    
                    trace.trace("CALLING ResultSet.getString(int)", 5);
                    trace.trace("WITH PARAM 1:  " + FKTABLE_SCHEM, 5);
                    String childSchemaName = resultSet.getString(FKTABLE_SCHEM.toInt());
                    trace.trace("CALLED", 5);
                    trace.trace("RETURNED VALUE:  " + childSchemaName, 5);

                    identifier = new JDBCIdentifier(tableName, this);
                    if (childSchemaName != null)
                        identifier.setQualifier(new JDBCIdentifier(childSchemaName, this));
                    // Rows are buffered and the result set is closed before any lookup, so the
                    // nested getTables and getColumns queries never run while it is open. A
                    // composite foreign key gives one row per column, so the same identifier can
                    // appear several times; after the first time it is found in tables and takes
                    // the isChild branch.
                    list.add(identifier);
                    trace.trace("CALLING boolean ResultSet.next()", 5);
                }

                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  false", 5);

                trace.trace("CALLING ResultSet.close()", 5);
                resultSet.close();
                trace.trace("CALLED", 5);
                resultSet = null;
                
                iter2 = list.listIterator();

                while (iter2.hasNext())
                {
                    identifier = (JDBCIdentifier) iter2.next();
                    constrainedTable = getConstrainedTable(identifier);

                    if (constrainedTable == null)
                    {
                        unconstrainedTable = getTableMetaData(connection,
                                                              meta,
                                                              identifier.getQualifier(),
                                                              identifier);
                        // getTableMetaData found no matching table row, so the reference is
                        // skipped with a warning instead of failing the call.
                        if(unconstrainedTable == null)
                        {
                            doc.addStatusErrorInfo("Table '" + identifier.toQualifiedString() + "' is reported as referencing the " + "primary key column of table '" + parentTable.getName().toQualifiedString() + "' but its metadata is unavailable.  Ignoring.", CommonDocument.SL_WARNING);
                            continue;
                        }

                        childTable = new JDBCChildTable(unconstrainedTable);
                        children.put(childTable.getName(), childTable);
                        tables.put(childTable.getName(), childTable);
                        // Once registered, the child is found in tables by later parents that
                        // reference it, which attach it through the isChild branch.
                        parentTable.addChild(childTable);
                    }
                    else if (constrainedTable.isChild())
                    {
                        parentTable.addChild( (JDBCChildTable) constrainedTable);
                    }
                }
                trace.trace("END   Get metadata for children of table '" + parentTable.getName() + "'.", 4);
            }
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException, ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(resultSet, trace);
        }
    }



    /**
     * Loads every column of one table through getColumns with a null column pattern, converting
     * vendor types with GetStandardType, and adds each column to table in result order. For
     * example, a column reported as type -9 is stored as Types.VARCHAR. A table with no column
     * rows fails the call.
     */
    private void getColumnMetaData(JDBCConnection connection,
                                   DatabaseMetaData meta,
                                   JDBCIdentifier schema,
                                   JDBCIdentifier name,
                                   JDBCTable table)
            throws JDBCException {
       ResultSet rs;
        String columnName;
        int dataType;
       String nullable;
        int columnSize;
        int columnDecimalDigits;
        int columnPosition;
        boolean columnFound;
        JDBCColumn column;
        JDBCIdentifier identifier;
        String schemaPattern;

        rs = null;
        columnName = null;
        dataType = 0;
        columnSize = 0;
        columnDecimalDigits = 0;
        columnPosition = 0;
        columnFound = false;        
        
        try
        {
            schemaPattern = schema == null ? null : schema.toString();

            trace.trace("CALLING ResultSet DatabaseMetaData.getColumns(String catalog, String schema, String table, String column)", 5);
            trace.trace("WITH PARAM 1:  " + (String) null, 5);
            trace.trace("WITH PARAM 2:  " + schemaPattern, 5);
            trace.trace("WITH PARAM 3:  " + name, 5);
            trace.trace("WITH PARAM 4:  " + (String) null, 5);
            
            rs = meta.getColumns((String) null, schemaPattern, name.toString(), (String) null);

            trace.trace("CALLED", 5);
            trace.trace("RETURNED RESULT:  " + rs, 5);
            
            trace.trace("CALLING boolean ResultSet.next()", 5);
            while (rs.next())
            {
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED RESULT:  true", 5);
                columnFound = true;
                
                trace.trace("CALLING String ResultSet.getString(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + COLUMN_NAME, 5);
                columnName = rs.getString(COLUMN_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + columnName, 5);

                Assert.NotNull(columnName);
                identifier = new JDBCIdentifier(columnName, this);
                column = new JDBCColumn(identifier);
                
                trace.trace("CALLING int ResultSet.getInt(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + DATA_TYPE, 5);
                dataType = rs.getInt(DATA_TYPE.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + dataType, 5);

                column.setSQLType(JDBCMetaData.GetStandardType(dataType));
                
                trace.trace("CALLING int ResultSet.getInt(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + COLUMN_SIZE, 5);
                columnSize = rs.getInt(COLUMN_SIZE.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + columnSize, 5);
                // getInt returns 0 for SQL NULL, so a NULL COLUMN_SIZE or DECIMAL_DIGITS, which
                // JDBC allows for types where they do not apply, arrives here as 0.
                Assert.IsPositive(columnSize);
                column.setPrecision(columnSize);
                
                trace.trace("CALLING int ResultSet.getInt(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + DECIMAL_DIGITS, 5);
                columnDecimalDigits = rs.getInt(DECIMAL_DIGITS.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + columnDecimalDigits, 5);
                Assert.IsPositive(columnDecimalDigits);
                column.setScale(columnDecimalDigits);

                
                trace.trace("CALLING String ResultSet.getInt(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + ORDINAL_POSITION, 5);
                // JDBC numbers ORDINAL_POSITION from 1 in table column order.
                columnPosition = rs.getInt(ORDINAL_POSITION.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + columnPosition, 5);
                column.setPosition(columnPosition);

                trace.trace("CALLING String ResultSet.getString(int columnIndex)", 5);
                trace.trace("WITH PARAM 1:  " + IS_NULLABLE, 5);
                nullable = rs.getString(IS_NULLABLE.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + nullable, 5);
                // JDBC reports IS_NULLABLE as "YES", "NO" or an empty string when unknown;
                // setNullable receives the text unchanged.
                column.setNullable(nullable);
                
                table.addColumn(column);
                trace.traceColumn(column);
                trace.trace("CALLING boolean ResultSet.next()", 5);
            }
            
            trace.trace("CALLED  boolean ResultSet.next()", 5);
            trace.trace("RETURNED RESULT:  false", 5);

            trace.trace("CALLING ResultSet.close()", 5);
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;
            
            // Checked after the close, so the set is released before the error; for example, a
            // name that matches no table yields no rows and this exception.
            if (columnFound == false)
                throw new JDBCException("Unable to retrieve column metadata for " + "table '" + name  + "'.", 0);
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(rs, trace);
        }    
    }

     

/***************************************************************************
    @return   the string at index, or null if it could not be read
*/   
    private String GetOptionalString(JDBCConnection connection, ResultSet rs, int index)
            throws JDBCException {
           // Reads an optional text column. A value the driver cannot supply on a healthy
           // connection becomes null, just like an SQL NULL, while a bad connection still throws.
           String s;
            
         try
         {
            trace.trace("CALLING String ResultSet.getString(int)", 5);
            trace.trace("WITH PARAM 1:  " + index, 5);
            s = rs.getString(index);
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + s, 5);
         }
         catch(SQLException exception)
         {
             if (connection.isBad(exception))
             {
                  JDBCException e = new JDBCException("Connection is bad.");
                  e.setType("app-connection");
                  e.setLevel(3);
                  e.setException(exception);
                  throw e;
             }
             else
             {
                 trace.traceException(exception);
                 s = null;
             }
         }
            return s;
    }

         
  
    
    /**
     * Builds the foreign keys that point at one parent. Each exported-key row names a parent key
     * column and a referencing column. Rows from another schema than schemaName, from unknown
     * tables or against non-key parent columns become warnings, and a referencing column missing
     * from its table fails the call. Valid referencing columns are grouped by child table; each
     * group becomes one JDBCForeignKey, named from its columns and qualified by the parent name,
     * and is registered on both the primary key and the child.
     */
    private void getForeignKeyMetaData(JDBCConnection connection,
                                       DatabaseMetaData meta,
                                       JDBCIdentifier parentTableName,
                                       JDBCParentTable parentTable,
                                       CommonDocument doc)
            throws JDBCException {
      ResultSet rs;
        String s;
        String pkFTableSchema;
        String pkFTableName;
        JDBCPrimaryKey primaryKey;
        JDBCColumn fkColumn;
        JDBCForeignKey foreignKey;
        JDBCIdentifier foreignKeyName;
        JDBCConstrainedTable childTable;
        JDBCColumn pkColumn;
        String pkFColumnName;
        short deleteRule;
        LinkedList list;
        HashMap map;
        String schemaPattern; 
       
        trace.trace("BEGIN Get foreign key metadata for table '" + parentTableName + "'.", 4);
        // The parent's primary key must already be set, because every pkColumn lookup goes through
        // it.
        primaryKey = parentTable.getPrimaryKey();        
        map = null;
        rs = null;
        try
        {
            schemaPattern = parentTableName.isQualified() ? parentTableName.getQualifier().toString() : null;
        
            trace.trace("CALLING ResultSet DatabaseMetaData.getExportedKeys(String catalog, String schema, String table)", 5);
            trace.trace("WITH PARAM 1:  " + (String) null, 5);
            trace.trace("WITH PARAM 2:  " + schemaPattern, 5);
            trace.trace("WITH PARAM 3:  " + parentTableName, 5);
            rs = meta.getExportedKeys((String) null, schemaPattern, parentTableName
               .toString());

            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            
            trace.trace("CALLING boolean ResultSet.next()", 5);
            while(rs.next())
            {
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  true", 5);
                
                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + PKCOLUMN_NAME, 5);
                s = rs.getString(PKCOLUMN_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + s, 5);
                Assert.NotNull(s);
                
                
                // The schema is read through GetOptionalString, so an unreadable FKTABLE_SCHEM
                // becomes null and turns off the schema filter for this row.
                pkFTableSchema = GetOptionalString(connection, rs, FKTABLE_SCHEM.toInt());

                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + FKTABLE_NAME, 5);
                pkFTableName = rs.getString(FKTABLE_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + pkFTableName, 5);
                Assert.NotNull(pkFTableName);

                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + FKCOLUMN_NAME, 5);                              
                pkFColumnName = rs.getString(FKCOLUMN_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + pkFColumnName, 5);                
                Assert.NotNull(pkFColumnName);

                trace.trace("CALLING String ResultSet.getShort(int)", 5);
                trace.trace("WITH PARAM 1:  " + DELETE_RULE, 5);
                deleteRule = rs.getShort(DELETE_RULE.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + deleteRule, 5);

               /*  Skip child tables outside the driver's schema. */
                
                if(pkFTableSchema != null && schemaName != null && schemaName.equals(pkFTableSchema) == false)
                {
                    doc.addStatusErrorInfo("Column '" + pkFTableName + "." + pkFColumnName + "' " + "is not syncable.  " + "It references a table outside of the " + "driver's schema.", CommonDocument.SL_WARNING);
                }
                else
                {
                    foreignKey = null;
                    foreignKeyName = new JDBCIdentifier(pkFTableName, this);
                    if (pkFTableSchema != null)
                        foreignKeyName.setQualifier(new JDBCIdentifier(pkFTableSchema, this));                    
              
                    childTable = getConstrainedTable(foreignKeyName);

                    if(childTable == null)
                    {
                        doc.addStatusErrorInfo("Column '" + pkFTableName + "." + pkFColumnName + "' " + "is not syncable.  " + "It references a table without a primary " + "key constraint.", CommonDocument.SL_WARNING);
                    }
                    else
                    {
                        // The delete rule is set per row, so for a child with several rows the
                        // last row read decides it.
                        childTable.setDeleteRule(deleteRule);
                        fkColumn = null;
                        pkColumn = null;
                                        
                        fkColumn = childTable.getColumn(new JDBCIdentifier(pkFColumnName, this));
                        if(fkColumn == null)
                            throw new JDBCException("Inconsistent metadata.  Table '" + childTable + "' missing foreign key column '" + pkFColumnName + "'.", 0);
                        
                        // s still holds the parent column name from PKCOLUMN_NAME; the match must
                        // be a column of the parent's primary key, not just any parent column.
                        pkColumn = primaryKey.getColumn(new JDBCIdentifier(s, this));
                        if(pkColumn == null)
                        {
                            doc.addStatusErrorInfo("Column '" + fkColumn.getTableQualifiedName() + "' is not syncable.  It references a column without a primary key constraint." , CommonDocument.SL_WARNING);
                        }
                        else
                        {
                            fkColumn.setForeignKey(true);
                            fkColumn.setRefersTo(pkColumn);
                            if(map == null)
                                map = new HashMap();
                            
                            // The grouping key is the child table object; for example, two rows
                            // for ORDERS columns A and B give one list [A, B] and later a single
                            // two-column foreign key.
                            list = (LinkedList) map.get(childTable);
                            if(list == null)
                            {
                                list = new LinkedList();
                                list.add(fkColumn);
                                map.put(childTable, list);
                            }
                            else
                            {
                                list.add(fkColumn);
                            }
                        }
                    }
                }
                trace.trace("CALLING boolean ResultSet.next()", 5);
            }
            
            trace.trace("CALLED  boolean ResultSet.next()", 5);
            trace.trace("RETURNED VALUE:  false", 5);

            trace.trace("CALLING ResultSet.close()", 5);
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;

            if(map != null)
            {
                Iterator iter2;
                
                iter2 = map.keySet().iterator();
                while(iter2.hasNext())
                {
                    childTable = (JDBCConstrainedTable) iter2.next();
                    list = (LinkedList) map.get(childTable);
                    // Sorting fixes the column order, and with it the name MakeName builds,
                    // regardless of the row order getExportedKeys used.
                    Collections.sort(list, JDBCConstants.POSITION_COMPARATOR);
                    s = JDBCKey.MakeName(list);
                    foreignKeyName = new JDBCIdentifier(s, this);
                    foreignKeyName.setQualifier(parentTableName);
                    // The foreign key and the primary key are linked both ways, and the child also
                    // records the key, so a parent reaches its children's key columns and each
                    // child reaches the parent key.
                    foreignKey = new JDBCForeignKey(primaryKey, foreignKeyName, list);
                    foreignKey.setRefersTo(primaryKey);
                    primaryKey.addForeignKey(foreignKey);
                    childTable.addForeignKey(foreignKey);
                }
            }
            
            trace.trace("END   Get foreign key metadata for table '" + parentTableName + "'.", 4);
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(rs, trace);        
        }
    }



/***************************************************************************
    @return   true if the specified table is a parent
*/    
    private boolean isParentTable(JDBCConnection connection,
                                  DatabaseMetaData meta,
                                  String schema,
                                  String table)
            throws JDBCException {
        // A table counts as a parent when getPrimaryKeys returns at least one row; only the first
        // row is read.
        ResultSet rs;
        boolean doesHavePrimaryKey;

        rs = null;        
        try
        {
            /*  An empty ResultSet signifies no primary keys and,
                therefore, the lack of a parent table.
            */
            trace.trace("CALLING ResultSet DatabaseMetaData.getPrimaryKeys(String catalog, String schema, String table)", 5);
            trace.trace("WITH PARAM 1:  " + (String) null, 5);
            trace.trace("WITH PARAM 2:  " + schema, 5);
            trace.trace("WITH PARAM 3:  " + table, 5);
            rs = meta.getPrimaryKeys((String) null, schema, table);
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            Assert.NotNull(rs);

            doesHavePrimaryKey = false;            
            trace.trace("CALLING boolean ResultSet.next()", 5);            
            if (rs.next())
                doesHavePrimaryKey = true;
            trace.trace("CALLED  ResultSet.next()", 5);            
            if (doesHavePrimaryKey)
                trace.trace("RETURNED VALUE:  true", 5);
            else
                trace.trace("RETURNED VALUE:  false", 5);
            
            trace.trace("CALLING ResultSet.close()", 5);
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;            
            return doesHavePrimaryKey;
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(rs, trace);
        }
    }

  
    /**
     * Scans one schema, or every schema when it is null, for base tables and keeps those with a
     * primary key as parents with their columns and key; keyed views are added afterwards when
     * supportsViews is set. parents is reset to null first, so each scan starts empty. Table names
     * are buffered and the set closed before the per-table queries, and two tables whose
     * identifiers collide as map keys fail the scan.
     */
    private void getParentTableMetaData(JDBCConnection connection,
                                        DatabaseMetaData meta,
                                        JDBCIdentifier schema)
            throws JDBCException {
        ResultSet rs;
        String schemaName;
        String tableName;
        LinkedList tableNames;
        ListIterator iter;
        JDBCIdentifier identifier;
        JDBCParentTable table;
        JDBCTable oldTable;

        rs = null;        
        try
        {
            this.parents = null;
            tableNames = new LinkedList();
            trace.trace("BEGIN Get parent table metadata.", 4);
            
            schemaName = schema == null ? null : schema.toString();
            
            trace.trace("CALLING ResultSet DatabaseMetaData.getTables(String catalog, String schemaPattern, String tableNamePattern,String[] types)", 5);
            trace.trace("WITH PARAM 1:  " + (String) null, 5);
            trace.trace("WITH PARAM 2:  " + schemaName, 5);
            trace.trace("WITH PARAM 3:  " + (String) null, 5);
            trace.trace("WITH PARAM 4:  " + TYPE_TABLE, 5);
            rs = meta.getTables((String) null, schemaName, (String) null, TYPE_TABLE);
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            Assert.NotNull(rs);
            
            trace.trace("CALLING boolean ResultSet.next()", 5);
            while (rs.next())
            {
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  true", 5);
                
                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + TABLE_NAME, 5);
                tableName = rs.getString(TABLE_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + tableName, 5);

                Assert.NotNull(tableName);
                tableNames.add(tableName);
                trace.trace("CALLING boolean ResultSet.next()", 5);
            }
            
            trace.trace("CALLED  boolean ResultSet.next()", 5);
            trace.trace("RETURNED VALUE:  false", 5);

            trace.trace("CALLING ResultSet.close()", 5);
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;

            // noOfTables counts every base table found, keyed or not, and getViewMetaData adds one
            // per keyed view. For example, three tables, two of them with keys, plus one keyed
            // view give noOfTables 4 and three parents.
            noOfTables = tableNames.size();  // Doesn't include views.
            iter = tableNames.listIterator();
            while (iter.hasNext())
            {
                tableName = (String) iter.next();
                if (isParentTable(connection, meta, schemaName, tableName))
                {
                    identifier = new JDBCIdentifier(tableName, this);
                    trace.trace("BEGIN Get metadata for parent table '" + identifier + "'.", 4);                    
                    // The qualifier is attached only when a schema was given, so a scan with a
                    // null schema yields unqualified identifiers.
                    if (schemaName != null)
                        identifier.setQualifier(schema);
                    
                    table = new JDBCParentTable(identifier);
                    getColumnMetaData(connection, meta, schema, identifier, table);
                    getPrimaryKeyMetaData(connection, meta, schema, identifier, table);

                    // put returns the previous value for an equal key, so a second table that maps
                    // to the same identifier is detected here and the scan fails.
                    oldTable = (JDBCTable) parents().put(identifier, table);
                    if (oldTable != null)
                        throw new JDBCException("Ambiguous table identifiers.  " + "Table '" + oldTable.getName() + "' and " + "table '" + identifier + "' have case equivalent names.", 0);
                        
                    tables.put(identifier, table);
                    trace.trace("END   Get metadata for parent table '" + identifier + "'.", 4);                    
                }
            }

            if (supportsViews == true)
                getViewMetaData(connection, meta, schema);
            
            trace.trace("END   Get parent table metadata.", 4);
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(rs, trace);
        }
    }    



    /**
     * Adds each view of the schema that has primary key columns as a parent, with a JDBCPrimaryKey
     * built from those columns; views without them are only traced. Unlike the table scan, the
     * columns are loaded while the getTables set is still open. A view whose identifier equals
     * that of an existing parent, table or view, fails the scan.
     */
    private void getViewMetaData(JDBCConnection connection,
                                 DatabaseMetaData meta,
                                 JDBCIdentifier schema)
            throws JDBCException {
        ResultSet rs;
        String schemaName;
        String tableName;
        JDBCIdentifier identifier;
        JDBCView view;
        LinkedList primaryKeyColumnList;
        String keyName;
        JDBCIdentifier primaryKeyName;
        JDBCPrimaryKey primaryKey;
        JDBCTable oldTable;
        
        rs = null;
        try
        {
            trace.trace("BEGIN Get view metadata.", 4);            
            
            schemaName = schema == null ? null : schema.toString();
            
            trace.trace("CALLING ResultSet DatabaseMetaData.getTables(String catalog, String schemaPattern, String tableNamePattern,String[] types)", 5);
            trace.trace("WITH PARAM 1:  " + (String) null, 5);
            trace.trace("WITH PARAM 2:  " + schemaName, 5);
            trace.trace("WITH PARAM 3:  " + (String) null, 5);
            trace.trace("WITH PARAM 4:  " + TYPE_VIEW, 5);
            rs = meta.getTables((String) null, schemaName, (String) null, TYPE_VIEW);
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            Assert.NotNull(rs);
            
            trace.trace("CALLING boolean ResultSet.next()", 5);
            while (rs.next())
            {
                trace.trace("CALLED  boolean ResultSet.next()", 5);
                trace.trace("RETURNED VALUE:  true", 5);
                
                trace.trace("CALLING String ResultSet.getString(int)", 5);
                trace.trace("WITH PARAM 1:  " + TABLE_NAME, 5);
                tableName = rs.getString(TABLE_NAME.toInt());
                trace.trace("CALLED", 5);
                trace.trace("RETURNED VALUE:  " + tableName, 5);
                Assert.NotNull(tableName);
                
                identifier = new JDBCIdentifier(tableName, this);
                trace.trace("BEGIN Get metadata for view '" + identifier + "'.", 4);                    
                
                if (schemaName != null)
                    identifier.setQualifier(schema);
                
                view = new JDBCView(identifier);
                getColumnMetaData(connection, meta, schema, identifier, view);
                primaryKeyColumnList = view.getPrimaryKeyColumnList();

                if(primaryKeyColumnList.isEmpty())
                {
                   trace.trace("View '" + identifier + "' is not syncable.  Missing primary key columns.", 4);
                }
                else
                {
                    keyName = JDBCKey.MakeName(primaryKeyColumnList);
                    primaryKeyName = new JDBCIdentifier(keyName, this);
                    primaryKey = new JDBCPrimaryKey(primaryKeyName, primaryKeyColumnList);
                    primaryKey.setRefersTo(primaryKey);
                    view.setPrimaryKey(primaryKey);
                    oldTable = (JDBCTable) parents().put(identifier, view);
                    if (oldTable != null)
                        throw new JDBCException("Ambiguous table identifiers.  " + "Table '" + oldTable.getName() + "' and " + "view '" + identifier + "' have case equivalent names.", 0);
                    tables.put(identifier, view);
                    trace.trace("END   Get metadata for view '" + identifier + "'.", 4);
                    // Only views that became parents raise noOfTables.
                    noOfTables++;
                }
                
                trace.trace("CALLING boolean ResultSet.next()", 5);
            }
            
            trace.trace("CALLED  boolean ResultSet.next()", 5);
            trace.trace("RETURNED VALUE:  false", 5);
            
            trace.trace("CALLING ResultSet.close()", 5);
            rs.close();
            trace.trace("CALLED", 5);
            rs = null;
            
            trace.trace("END   Get view metadata.", 4);            
        }
        catch (SQLException sqlException)
        {
            throw newJDBCException(connection, sqlException,
                                   ERROR_UNABLE_RETRIEVE);
        }
        finally
        {
            JDBCLib.Close(rs, trace);
        }    
    }



/***************************************************************************
    Creates a new JDBCException.

    @return   the created JDBCException
*/
    private JDBCException newJDBCException(JDBCConnection connection,
                                           SQLException sqlException,
                                           String nonFatalMessage) 
        throws JDBCException {
        // Builds the exception without throwing it; callers throw the result. A bad connection
        // gives "Connection is bad." typed app-connection at level 3, and anything else gives the
        // supplied message typed app-general at level 0 with stack-trace printing on. The
        // SQLException is attached in both cases.
        JDBCException exception;
        
        if (connection.isBad(sqlException))
        {
           exception = new JDBCException("Connection is bad.");
            exception.setLevel(3);
            exception.setType("app-connection");
        }
        else
        {
            exception = new JDBCException(nonFatalMessage);
            exception.setLevel(0);
            exception.setType("app-general");
            exception.setPrintStackTrace(true);
        }
        exception.setException(sqlException);
        return exception;
    }    
}
