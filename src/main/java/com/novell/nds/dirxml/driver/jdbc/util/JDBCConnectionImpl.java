package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester;
import com.novell.xml.util.Base64Codec;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * An object-oriented abstraction for a JDBC connection.
 */
public class JDBCConnectionImpl implements JDBCPublicationConnection,
                                           JDBCSubscriptionConnection {

// FIELD CONSTANTS
// DEFAULT VALUES
   private static final int DEFAULT_SIZE_SELECT_BUFFER = 48;

// OTHER CONSTANTS
   private static final String COLUMN_SEPARATOR = ", ";

   private static final String ALL_COLUMNS = " * ";

   private static final String DELIMITER = ".";

// CONNECTION INFORMATION
   private JDBCConnectionProperties properties;

   /**
    * Default transaction isolation level.
    */
   private TransactionIsolationLevel defaultLevel;

   /**
    * Current transaction isolation level.
    */
   private TransactionIsolationLevel currentLevel;

   /**
    * Whether the connection is open or closed.
    */
   private boolean connected = false;

   /**
    * Underlying database connection implementation.
    */
   private Connection connection;

// PUBLICATION SPECIFIC INFORMATION
   /**
    * Used to hold event log statements.
    */
   private Object[][] statements;

   /**
    * Event log table information.
    */
   private JDBCEventLog logTable;

// MISCELLANEOUS
   /**
    * Used to keep track of prepared <code>CallableStatements</code>.
    */
   private HashMap callableStmts;

   private Statement executable;

   /**
    * Whether or not a statement was just executed for which the get next result
    * functionality has not yet been called (used to work around having to call
    * <code>Statement.getMoreResults()</code> before getting the updated count
    * or result set).
    */
   private boolean first;

   /**
    * Used to hold the SQL statement to handle results for.
    * @see JDBCConnectionImpl#execute(String[])
    * @see JDBCConnectionImpl#getNextResult(JDBCResultSet[], int[])
    */
   private Statement tmpStmt;

   /**
    * Allows DBA customization while testing the connection health.
    */
   private DBConnectionTester tester;

   /**
    * SQL statement for testing connection health.
    */
   private String testStatement;

   /**
    * Trace object for logging purposes.
    */
   private JDBCTrace trace;

   /**
    * Reference to database meta-data.
    */
   private JDBCMetaData metaData;

   /**
    * Whether transaction handling applies to this connection at all. init sets it;
    * beginTransaction and endTransaction do nothing while it is false.
    */
   private boolean transactions;
   /**
    * Constructor.
    *
    * @param properties Properties for this connection object.
    */
   JDBCConnectionImpl(JDBCConnectionProperties properties) {
      // properties must be non-null. The tester and the test statement are captured here, once.
      this.properties = properties;

      // Keyed by routine signature, and filled only when statement reuse is on.
      this.callableStmts = new HashMap(20);

      // Six slots, one per event log statement. Column 0 holds the SQL text; column 1 holds the
      // prepared statement when statement reuse is on.
      this.statements = new Object[6][2];

      this.first = false;

      this.tester = this.properties.getConnectionTester();

      this.trace = new JDBCTrace();

      this.testStatement = this.properties.getTestStatement();

      this.transactions = false;

      // Explicitly null non-primitive types used by publication and
      // subscription.
      this.logTable = null;

      this.executable = null;

      this.metaData = null;

      this.connection = null;

      this.defaultLevel = null;

      this.currentLevel = null;
   }

   /**
    * Sets the reference to the meta-data object associated with the data store
    * to which these connection objects are connected.
    *
    * @param meta_data Data store meta-data object.
    */
   public void setMetaData(JDBCMetaData meta_data) {
      // Must be set before any method that reads it: init (when transactions follow the
      // meta-data), selectFrom, setLogTable, selectMax, deleteFrom, insertInto and update.
      metaData = meta_data;
   }

   /**
    * Used to obtain a reference to database meta-data.
    *
    * @return Reference to application meta-data object.
    */
   public JDBCMetaData getMetaData() {
      return metaData;
   }

   /**
    * Sets the trace object for this connection.
    *
    * @param trace Trace information.
    */
   public void setTrace(JDBCTrace trace) {
      // Replaces the trace object created in the constructor.
      this.trace = trace;
   }

   /**
    * Returns the connection.
    *
    * @return Underlying connection implementation object.
    */
   public Connection getImpl() {
      return connection;
   }

   /**
    * Opens a connection to the database.
    *
    * @exception JDBCException
    *              <b><em>type:</em></b> <br>app-connection <br><br>
    *              <b><em>level:</em></b> <br>3 (INFO)
    */
   public void open() throws JDBCException {
      try {
         trace.trace("BEGIN Open connection.", 3);
         trace.indent();

         // Opening an already open connection closes it first, which also closes all cached
         // statements.
         if (connected) {
            trace.trace("Connection already open.", 3);

            close();
         }

         setConnection();
         connected = true;
      } catch (SQLException e) {
         JDBCException exception = new JDBCException("Unable to connect to database.");
         exception.setType("app-connection");
         exception.setLevel(3);
         exception.setException(e);
         throw exception;
      } finally {
         trace.outdent();
         trace.trace("END   Open connection.", 3);

         // connected is still false here whenever the open failed, so any connection object is
         // closed.
         if (!connected) {
            JDBCLib.Close(connection, trace);
         }
      }
   }

   /**
    * Configures the connection prior to it's use.
    *
    * @exception JDBCException
    *              <b><em>type:</em></b> <br>app-connection <br><br>
    *              <b><em>level:</em></b> <br>3 (INFO)
    */
   public void init() throws JDBCException {
      trace.trace("BEGIN Initialize connection.", 3);
      trace.indent();

      try {
         int use_manual_trans = properties.getUseManualTransactions();

         // A setting of 0 forces transactions on and 1 forces them off. Any other value follows
         // the database meta-data, which must then be set before init.
         if (use_manual_trans == 0) {
            transactions = true;
         } else if (use_manual_trans == 1) {
            transactions = false;
         } else {
            transactions = metaData.getSupportsTransactions();
         }

         if (transactions) {
            defaultLevel = properties.getTransactionIsolationLevel();

            // Copying an unsupported default level into currentLevel makes
            // setTransactionIsolationLevel a no-op from then on.
            if (defaultLevel == TransactionIsolationLevel.UNSUPPORTED) {
               currentLevel = defaultLevel;
            } else {
               // Reading the driver's level first means the call below changes it only when the
               // configured default differs.
               getCurrentLevel(); // To distinguish "current" from "previous".

               // Auto-commit is switched on only when the level was actually changed.
               if (setTransactionIsolationLevel(defaultLevel)) {
                  setAutoCommit(true);
               }
            }
         }

         // Initialization statements run after the transaction setup, so they run under the
         // default level.
         executeInitStatements();
      } catch (SQLException e) {
         // A failed SQL step marks the connection closed, so the finally block closes it.
         connected = false;

         JDBCException exception = new JDBCException("Unable to initialize connection.");
         exception.setType("app-connection");
         exception.setLevel(3);
         exception.setException(e);
         throw exception;
      } finally {
         trace.outdent();
         trace.trace("END   Initialize connection.", 3);

         if (!connected) {
            JDBCLib.Close(connection, trace);
         }
      }
   }

   /**
    * Executes any initialization statements associated with a connection.
    */
   private void executeInitStatements() throws JDBCException {
      // A null tokenizer means there are no initialization statements. Each token runs as one
      // statement on a single Statement; the first failure stops the rest and is reported at level
      // 0.
      StringTokenizer ddl_stmts = properties.getConnectionInit();

      if (ddl_stmts != null) {
         Statement tmp_stmt = null;

         try {
            tmp_stmt = connection.createStatement();

            while (ddl_stmts.hasMoreTokens()) {
               String sql = ddl_stmts.nextToken();
               trace.trace(sql, 3);

               tmp_stmt.execute(sql);
            }
         } catch (SQLException e) {
            JDBCException exception = new JDBCException("Unable to initialize connection.");
            exception.setType("app-connection");
            exception.setLevel(0);
            exception.setException(e);
            throw exception;
         } finally {
            JDBCLib.Close(tmp_stmt, trace);
         }
      }
   }

   /**
    * Returns whether or not the connection has been closed.
    *
    * @return <code>true</code> when the connection to the database has been
    *           closed.
    */
   public boolean isClosed() {
      return !connected;
   }

   /**
    * Returns whether or not the connection has been opened.
    *
    * @return <code>true</code> when the connection has been opened.
    */
   public boolean isOpen() {
      return connected;
   }

   /**
    * Updates the current transaction isolation level.
    *
    * @exception SQLException Thrown when an error occurs associated with the
    *              handling of the underlying connection implementation.
    */
   private void getCurrentLevel() throws SQLException {
      trace.trace("CALLING Connection.getTransactionIsolation()", 5);

      int level = connection.getTransactionIsolation();

      trace.trace("CALLED", 5);
      trace.traceException(connection.getWarnings());

      // Despite its name, this method stores the driver's level in currentLevel and returns
      // nothing.
      currentLevel = TransactionIsolationLevel.GetLevel(level);
      trace.trace("Transaction isolation level:  " + currentLevel, 4);
   }

   /**
    * Gets the underlying connection.
    *
    * @exception SQLException Thrown when an error occurs associated with the
    *              handling of the underlying connection implementation.
    */
   private void setConnection() throws SQLException {
      trace.trace("CALLING DriverManager.getConnection(String, String, String)",
                  5);
      trace.trace("WITH PARAM 1:  " + properties.getURL(),
                  5);
      trace.trace("WITH PARAM 2:  " + properties.getUserName(),
                  5);
      // The password is never written to the trace.
      trace.trace("WITH PARAM 3:  <!-- content suppressed -->",
                  5);

      connection = DriverManager.getConnection(properties.getURL(),
                                               properties.getUserName(),
                                               properties.getPassword());

      trace.trace("CALLED", 5);
      trace.trace("RETURNED VALUE:  " + connection, 5);
   }

   /**
    * Sets the current transaction isolation level.
    *
    * @param level Transaction isolation level.
    *
    * @return <code>true</code> when a new transaction isolation level has been
    *           set.
    */
   private boolean setTransactionIsolationLevel(TransactionIsolationLevel level)
   throws SQLException {
      boolean success = false;

      // No change is made when the level is unsupported or already current. The return value tells
      // callers whether the level changed, which decides whether they reset auto-commit.
      if (   (currentLevel != TransactionIsolationLevel.UNSUPPORTED)
          && (currentLevel != level) ) {
         TransactionIsolationLevel previous_level = currentLevel;

         trace.trace("CALLING Connection.setTransactionIsolation(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + level,
                     5);

         connection.setTransactionIsolation(level.getLevel());
         trace.trace("CALLED", 5);
         trace.traceException(connection.getWarnings());

         currentLevel = level;

         success = true;
         trace.trace(  "Changed transaction isolation level from '"
                     + previous_level + "' to '" + currentLevel + "'.", 4);
      }

      return success;
   }

   /**
    * Enables/disables auto-commit mode for this connection.
    *
    * @param auto_commit Whether or not auto-commit mode is to be enabled.
    *
    * @exception SQLException Thrown when an error occurs associated with the
    *              handling of the underlying connection implementation.
    */
   private void setAutoCommit(boolean auto_commit) throws SQLException {
      trace.trace("CALLING Connection.setAutoCommit(boolean)",
                  5);
      trace.trace("WITH PARAM 1:  " + auto_commit,
                  5);

      connection.setAutoCommit(auto_commit);
      trace.trace("CALLED", 5);
      trace.trace("Auto commit:  " + connection.getAutoCommit(), 4);
      trace.traceException(connection.getWarnings());
   }

   /**
    * Returns the connection properties associated with this connection.
    *
    * @return The connection properties instance associated with this
    *           connection.
    */
   public JDBCConnectionProperties getProperties() {
      return properties;
   }

   /**
    * Tests the health of this <code>Connection</code> object. When a bad
    * connection has been identified, messages will be logged along with
    * information obtained from the <code>SQLException</code>, if one was
    * caught.
    *
    * @param ex Usually an exception thrown due to a recently executed
    *      statement. Note: In some cases this may be <code>null</code>.
    *
    * @return Whether or not the connection is bad.
    *
    * @exception JDBCException
    *              <b><em>type:</em></b> <br>driver-general
    *            <br><br>
    *            <b><em>level:</em></b> <br>0 (ERROR)
    */
   public boolean isBad(SQLException ex) throws JDBCException {
      // A connection that is already closed is considered bad.
      if (connected) {
         // The outcome is stored in connected, so a bad verdict makes isOpen false and isClosed
         // true until open is called again.
         trace.trace("BEGIN Test for bad connection.", 4);

         // A configured test statement takes precedence over the tester. Any SQLException it
         // raises counts as a bad connection, and the exception passed in is not examined.
         if (testStatement != null) {
            // The user has specified a specific statement that MUST work on the
            // connection in order for it to be considered good.
            Statement stmt = null;

            try {
               trace.trace(testStatement, 3);
               stmt = connection.createStatement();
               stmt.execute(testStatement);

               connected = true;
            } catch (SQLException e) {
               connected = false;
            } finally {
               JDBCLib.Close(stmt);
            }
         } else {
            // Without a test statement, a tester is required.
            if (tester == null) {
               throw new RuntimeException("Broken SWITCH statement.");
            }

            try {
               // Tester version 0 receives only the connection; version 1 also receives the
               // exception. Any other version leaves connected unchanged, so the connection counts
               // as good.
               if (properties.getTesterVersion() == 0) {
                  connected = !tester.isBad(connection, trace.getImpl());
               } else if (properties.getTesterVersion() == 1) {
                  connected = !tester.isBad(connection, ex, trace.getImpl());
               }

               trace.trace("END   Test for bad connection.", 4);
            } catch (Exception e) {
               // Any exception from the tester, including runtime ones, becomes a level 0
               // driver-general error.
               JDBCException excep = new JDBCException(  "An unhandled exception was thrown from class '"
                                                       + properties.getConnectionTester().getClass().getName()
                                                       + "', method '"
                                                       + "isBad(java.sql.Connection, "
                                                       + "com.novell.nds.dirxml.driver.Trace)'."
                                                     );

               excep.setType("driver-general");
               excep.setLevel(0);

               throw excep;
             }
         }

         if (connected) {
            trace.trace("Connection is good.", 4);
         } else {
            trace.trace("Connection is bad.", 4);
         }

         return !connected;
      }

      // A connection already marked closed is reported bad without any test.
      return true;
   }

   /**
    * Closes the connection.
    */
   public void close() {
      // Cleared before anything is released, so the object reports closed from the start of this
      // call.
      connected = false;

      trace.trace("BEGIN Close connection.", 3);

      // Statements are released before the connection they belong to is closed.
      releaseStatements();
      JDBCLib.Close(connection, trace);

      trace.trace("END   Close connection.", 3);
   }

   /**
    * Sets the value of the indicated field.
    *
    * @param stmt The statement having a value set.
    * @param index The index into the parameters list.
    * @param field The value to set.
    *
    * @exception JDBCException Thrown when the SQL type of the field is not
    *              supported.
    */
   private void setValue(PreparedStatement stmt, int index, JDBCField field)
   throws JDBCException, SQLException {
      // The NULL check comes first, so a null field is always bound with setNull and its declared
      // type, even for types the branches below do not handle. Types are matched in branch order,
      // with the SQLTypes string test ahead of the exact Types constants. Any other type raises a
      // JDBCException before anything is bound.
      int type = field.getSQLType();

      if (field.isNULL()) {
         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = NULL",
                     3
                    );

         trace.trace("CALLING PreparedStatement.setNull(int, int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + type,
                     5);

         stmt.setNull(index, type);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (SQLTypes.IsJavaString(type)) {
         String value = field.getString();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = '"
                     + value
                     + "', length: "
                     + value.length(),
                     3
                    );

         trace.trace("CALLING PreparedStatement.setString(int, String)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setString(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.BIT) {
         boolean value = field.getBoolean();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setBoolean(int, boolean)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setBoolean(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (SQLTypes.IsJavaBigDecimal(type)) {
         BigDecimal value = field.getBigDecimal();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setBigDecimal(int, BigDecimal)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setBigDecimal(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.BIGINT) {
         long value = field.getLong();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setLong(int, long)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setLong(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.DOUBLE) {
         double value = field.getDouble();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setDouble(int, double)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setDouble(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.INTEGER) {
         int value = field.getInteger();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setInt(int, int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setInt(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.REAL) {
         float value = field.getFloat();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setFloat(int, float)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setFloat(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.SMALLINT) {
         short value = field.getShort();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setShort(int, short)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setShort(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.TINYINT) {
         byte value = field.getByte();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setByte(int, byte)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setByte(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.TIMESTAMP) {
         Timestamp value = field.getTimestamp();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setTimestamp(int, Timestamp)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setTimestamp(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.TIME) {
         Time value = field.getTime();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setTime(int, Time)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setTime(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (type == Types.DATE) {
         Date value = field.getDate();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setDate(int, Date)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setDate(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else if (SQLTypes.IsJavaByteArray(type)) {
         byte[] value = field.getBytes();

         trace.trace(  "\tIN param @ index "
                     + index
                     + ", field '"
                     + field
                     + "' = "
                     + value
                     + ", length: "
                     + value.length,
                     3
                    );

         trace.trace("CALLING PreparedStatement.setBytes(int, byte[])",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         trace.trace("WITH PARAM 2:  " + value,
                     5);

         stmt.setBytes(index, value);

         trace.trace("CALLED", 5);
         trace.traceException(stmt.getWarnings());
      } else {
         throw new JDBCException(  "Unsupported SQL type '"
                                 + field.getSQLTypeAsString()
                                 + "'."
                                );
      }
   }

   // Subscription and publication methods.

   /**
    * If transactions are in use, this method is used both to set the desired
    * transaction isolation level and to set auto commit mode to
    * <code>false</code> (implying that manual transactions will be used) prior
    * to executing any statements.
    *
    * @exception JDBCException Thrown when the transaction can't be begun.
    */
   public void beginTransaction() throws JDBCException {
      beginTransaction(defaultLevel, null, transactions);
   }

   /**
    * This method is used both to set the desired transaction isolation level
    * and to set auto commit mode to <code>false</code> (implying that manual
    * transactions will be used) prior to executing any statements.
    *
    * @param level The desired transaction isolation level.
    * @param detail Additional information (can be useful in log message).
    * @param manual Whether or not to use manual transaction handling.
    *
    * @exception JDBCException Thrown when the transaction can't be begun.
    */
   public void beginTransaction(  TransactionIsolationLevel level,
                                  String detail,
                                  boolean manual )
   throws JDBCException {
      if (detail == null) {
         detail = "";
      }

      try {
         // Nothing happens unless init enabled transactions. In manual mode the level is set and
         // auto-commit switched off, and the trace indent opened here is closed by a manual
         // endTransaction. Otherwise the level is applied, and auto-commit is reset only if the
         // level changed.
         if (transactions) {
            if (manual) {
               trace.trace("BEGIN Transaction " + detail, 3);
               trace.indent();

               setTransactionIsolationLevel(level);
               setAutoCommit(false);
            } else {
               if (setTransactionIsolationLevel(level)) {
                  setAutoCommit(true);
               }
            }
         }
      } catch (Exception e) {
         // Any failure, including runtime ones, is repackaged. An SQLException can mark the
         // connection bad through isBad.
         throw repackage(e, "Unable to begin transaction.");
      }
   }

   /**
    * Repackage original exceptions as appropriate.
    *
    * @param throwable    Exception/ RuntimeException thrown by other methods.
    * @param msg          Application specific prefix to be appended to
    *                     pre-existing messages.
    * @exception  JDBCException  If <code>throwable</code> is an instance of
    *                            <code>java.lang.Exception</code>.
    */
   private JDBCException repackage(Exception throwable, String msg)
   throws JDBCException {
      // Uses warning level 2 for errors that are neither JDBCExceptions nor bad-connection
      // failures.
      return repackage(throwable, msg, 2);
      }

   /**
    * Repackage original exceptions as appropriate.
    *
    * @param throwable    Exception/ RuntimeException thrown by other methods.
    * @param msg          Application specific prefix to be appended to
    *                     pre-existing messages.
    * @param warning_level  Java-compatible trace level to be used when
    *                       throwable is not an instance of
    *                       <code>JDBCException</code>.
    * @exception  JDBCException  If <code>throwable</code> is an instance of
    *                            <code>java.lang.Exception</code>.
    */
   private JDBCException repackage(Exception throwable, String msg,
                                   int warning_level)
   throws JDBCException {
      // Returns the exception for the caller to throw. It declares JDBCException because isBad can
      // throw one. A JDBCException passes through with msg appended, keeping its type and level.
      JDBCException exception = null;

      if (throwable instanceof JDBCException) {
         exception = (JDBCException) throwable;
         exception.appendMessage(msg);
      } else {
         // An SQLException triggers a health check that is given that exception. If the check
         // finds the connection bad, connected becomes false and the error is reported as
         // app-connection at level 3 in place of msg.
         if (  (throwable instanceof SQLException)
               && isBad((SQLException) throwable)) {
            // Connection is bad.
            // We were in the middle of doing something else, so modify the value
            // of 'exception' accordingly.
            exception = new JDBCException("Connection is bad.");
            exception.setType("app-connection");
            exception.setLevel(3);
         } else {
            exception = new JDBCException(msg);
            exception.setType("app-general");
            exception.setLevel(warning_level);
            exception.setPrintStackTrace(true);
         }

         exception.setException(throwable);
      }

      return exception;
   }

   /**
    * Ends a transaction. If transactions are in use, this method commits
    * all changes and sets auto commit mode to <code>true</code> (implying
    * that automatic transactions will be used).
    *
    * @exception JDBCException Thrown when the transaction can't be ended.
    */
   public void endTransaction() throws JDBCException {
      endTransaction(null, transactions);
   }

   /**
    * Ends a transaction. This method commits all changes and, if requested,
    * sets auto commit mode to <code>true</code> (implying that automatic
    * transactions will be used).
    *
    * @param detail Additional information (can be useful in log message).
    * @param manual Whether or not to use manual transaction handling.
    *
    * @exception JDBCException Thrown when the transaction can't be ended.
    */
   public void endTransaction(String detail, boolean manual)
   throws JDBCException {
      if (detail == null) {
         detail = "";
      }

      try {
         if (transactions) {
            // Commit first, then return to the default level and auto-commit, so later statements
            // outside a transaction run under the defaults.
            if (manual) {
               trace.trace("CALLING Connection.commit()",
                           5);
               connection.commit();

               trace.trace("CALLED", 5);
               trace.trace("COMMIT", 3);

               setTransactionIsolationLevel(defaultLevel);
               setAutoCommit(true);

               trace.outdent();
               trace.trace("END   Transaction " + detail, 3);
            } else {
               if (setTransactionIsolationLevel(defaultLevel)) {
                  setAutoCommit(true);
               }
            }
         }
      } catch (Exception e) {
         throw repackage(e, "Unable to end transaction.");
      }
   }

   /**
    * Rolls the transaction back to its starting point.
    */
   public void rollBack() {
      // Does not depend on the transactions flag, so any error path can call it. A null connection
      // means there is nothing to undo.
      if (connection != null) {
         try {
            trace.trace("BEGIN rollback.", 4);
            trace.trace("ROLLBACK", 3);

            trace.trace("CALLING Connection.rollback()",
                        5);
            connection.rollback();
            trace.trace("CALLED", 5);

            if (setTransactionIsolationLevel(defaultLevel)) {
               setAutoCommit(true);
            }

            trace.trace("END   rollback.", 4);
         } catch (Exception e) {
            // Prevents exception masking.
            trace.trace("Unable to rollback transaction.", 4);
            trace.traceException(e);
         }
      }
   }

   /**
    * Executes the query and returns the result set.
    *
    * @param desc_sql The description/SQL pair to be executed.
    *
    * @exception JDBCException Thrown when the statement can't be executed.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect application for
    *              syntax errors.
    */
   public JDBCResultSet executeQuery(String[] desc_sql)
   throws JDBCException {
      // desc_sql must hold at least two elements. Element 0 is a description that is only logged;
      // element 1 is the SQL that runs.
      trace.trace(desc_sql[0], 3);

      Statement stmt = null;
      ResultSet rs = null;

      try {
         stmt = connection.createStatement();

         trace.trace("BEGIN Execute Query.", 4);
         rs = stmt.executeQuery(desc_sql[1]);
         trace.trace("END   Execute Query.", 4);

         // Built with true, as is every wrapper over a statement made only for one query. The
         // reused event log statements are wrapped with false.
         return new JDBCResultSet(this, rs, stmt, true);
      } catch (Exception e) {
         // On failure both are closed here; rs may still be null at this point.
         JDBCLib.Close(rs, trace);
         JDBCLib.Close(stmt, trace);

         throw repackage(  e,
                             "An error occurred executing statement \""
                           + desc_sql[0]
                           + "\".");
      }
   }

   /**
    * Returns a result set containing the values associated with the list of
    * column names, that being either those values defined by the list of
    * columns provided or, if none are provided, those of the index columns.
    *
    * @param table           Table information (schema.table-name).
    * @param select_columns  Columns in select portion of SQL statement.
    * @param index_columns   Primary key columns to be retrieved.
    * @param values          Primary key values.
    *
    * @return  Result set wrapper object containing data retrieved from the
    *          server.
    *
    * @exception JDBCException Thrown when the row(s) can't be selected.
    */
   public JDBCResultSet selectFrom(JDBCIdentifier table,
                                   Collection select_columns,
                                   List index_columns,
                                   List values)
   throws JDBCException {
      // Column list rule: a null select_columns selects every column. An empty list (the shared
      // Collections.EMPTY_LIST, or entries whose counts sum to zero) selects the index columns
      // instead. Otherwise the select columns are listed and the index columns appended. When the
      // meta-data says the list would have too many columns, " * " is used instead.
      PreparedStatement ps = null;

      try {
         StringBuffer sql;

         int val_idx, ncols;

         // Build query.
         sql = new StringBuffer(DEFAULT_SIZE_SELECT_BUFFER);
         sql.append("SELECT ");

         if (select_columns != null) {
            int size;
            boolean include_all = true;

            size = 0;
            // size counts database columns through count(), which can differ from the number of
            // entries. It feeds the too-many check, while ncols below counts entries for separator
            // placement. Example: two entries, one counting 3, give size 4 but ncols 2.
            for (Iterator iter = select_columns.iterator(); iter.hasNext(); ) {
               JDBCAbstractColumn col = (JDBCAbstractColumn) iter.next();
               size += col.count();
            }

            // The identity test lets callers pass the shared Collections.EMPTY_LIST. Other empty
            // collections are caught by size == 0.
            if ((select_columns == Collections.EMPTY_LIST) || (size == 0)) {
               // After this assignment select_columns and index_columns are the same object. The
               // identity test before the index loop relies on that to avoid listing the index
               // columns twice.
               select_columns = index_columns;

               if (metaData.tooManyColumnsInSelect(index_columns.size())) {
                  sql.append(ALL_COLUMNS);
                  include_all = false;
               }
            } else if (metaData.tooManyColumnsInSelect(  size
                                                       + index_columns.size())) {
               sql.append(ALL_COLUMNS);
               include_all = false;
            }

            if (include_all) {
               // Get the actual number of columns we're returning.
               ncols = select_columns.size();

               val_idx = 1;
               for (Iterator iter = select_columns.iterator(); iter.hasNext(); ) {
                  JDBCAbstractColumn col = (JDBCAbstractColumn) iter.next();
                  sql.append(col.getSelectList());

                  if (val_idx < ncols) {
                     // Not last column.
                     sql.append(COLUMN_SEPARATOR);
                  }

                  ++val_idx;
               }

               // Add index columns.
               if (index_columns != select_columns) {
                  // Index columns are appended by plain name with a leading separator, so at least
                  // one select column has been written by this point. Example: select entries
                  // rendering as "a" and "b" with index column id give "SELECT a, b, id".
                  for (Iterator iter = index_columns.iterator(); iter.hasNext(); ) {
                     JDBCAbstractColumn col = (JDBCAbstractColumn) iter.next();

                     sql.append(COLUMN_SEPARATOR);
                     sql.append(col.getName());
                  }
               }
            }
         } else {
            sql.append(ALL_COLUMNS);
         }

         sql.append(" FROM ");
         // Schema-qualified names are used only when the meta-data reports schema support in DML.
         // Every statement built in this class follows the same rule.
         if (metaData.supportsSchemasInDML()) {
            sql.append(table.toQualifiedString());
         } else {
            sql.append(table.toString());
         }

         // A null values list adds no WHERE clause, so every row of the table is returned.
         if (values != null) {
            // Add where clause.
            JDBCField field;
            sql.append(" WHERE ");

            val_idx = 0;

            for (ListIterator li = values.listIterator(); li.hasNext(); ) {
               field = (JDBCField) li.next();

               if (val_idx != 0) {
                  sql.append(" AND ");
               }

               sql.append(  field.getColumnName()
                          + " "
                          + field.getWhereClauseSuffix()
                         );

               if (!field.isNULL()) {
                  ++val_idx;
               }
            }
         }

         // Execute query.
         String sqls = sql.toString();
         trace.trace(sqls, 3);

         ps = newPreparedStatement(sqls);

         // Set search parameters.
         if (values != null) {
            // Parameters are numbered from 1 over the non-null fields only, because null fields
            // are not bound. Each non-null field's where suffix must therefore hold exactly one
            // placeholder, and a null field's suffix none.
            val_idx = 1;

            // Set parameter values.
            for (ListIterator li = values.listIterator(); li.hasNext(); ) {
               JDBCField field = (JDBCField) li.next();
               if (!field.isNULL()) {
                  setValue(ps, val_idx++, field);
               }
            }
         }

         // Return result of query.
         return new JDBCResultSet(this, executeQuery(ps), ps, true);
      } catch (Exception e) {
         // On failure the statement is closed here. On success it passes to the returned wrapper,
         // built with true as in executeQuery.
         JDBCLib.Close(ps, trace);

         throw repackage(  e,
                             "Unable to select row(s) from table '"
                           + table
                           + "'.");
      }
   }

   /**
    * Closes the connection, then opens and initializes it again.
    *
    * @exception JDBCException Thrown when the connection can't be reopened or
    *              initialized.
    */
   public void reset() throws JDBCException {
      trace.trace("BEGIN Reset connection.", 3);
      trace.indent();

      try {
         // Order matters: close drops the cached statements, open makes a new connection, and init
         // reapplies transaction settings and initialization statements. Prepared event log
         // statements come only from setLogTable.
         close();
         open();
         init();
      } finally {
         trace.outdent();
         trace.trace("END   Reset connection.", 3);
      }
   }

   /**
    * Sets information about the event log table (assumed to already exist).
    *
    * @param logTable_ Event log table descriptor instance.
    *
    * @exception JDBCException Thrown when the publication statements can't be
    *              created.
    */
   public void setLogTable(JDBCEventLog logTable_)
   throws JDBCException {
      // Builds the six event log statements into statements[i][0]. Every index from 0 to 5 must be
      // filled, because prepareStatements and releaseStatements walk all six. In every query that
      // filters on status, 'N' marks unprocessed rows.
      try {
         this.logTable = logTable_;

         JDBCIdentifier table = this.logTable.getName();
         String outer_table;

         if (metaData.supportsSchemasInDML()) {
            outer_table = table.toQualifiedString();
         } else {
            outer_table = table.toString();
         }

         JDBCIdentifier status_col = this.logTable.getStatusColumn().getName();
         JDBCIdentifier id_col = this.logTable.getIDColumn().getName();
         JDBCIdentifier key_col = this.logTable.getKeyColumn().getName();
         this.logTable.getTimeColumn().getName();

         // statements[0]
         StringBuffer sql = new StringBuffer()
            .append("SELECT * FROM ")
            .append(outer_table)
            .append(" ")
            .append("WHERE ")
            .append(key_col.toString())
            .append(" = ")
            .append("(")
               .append("SELECT ")
               .append(key_col.toString())
               .append(" FROM ")
               .append(outer_table)
               .append(" ")
               .append("WHERE ")
               .append(id_col.toString())
               .append(" = ")
               .append("(")
                  .append("SELECT MIN(")
                  .append(id_col.toString())
                  .append(") FROM ")
                  .append(outer_table)
                  .append(" WHERE ")
                  .append(status_col.toString())
                  .append(" = 'N'")
               .append(")")
            .append(") ")
            .append("AND ")
            .append(status_col.toString())
            .append(" = 'N' ")
            .append("ORDER BY ")
            .append(id_col.toString())
            .append(" ASC");

         // statements[0]: all unprocessed rows sharing the key of the lowest-numbered unprocessed
         // event, in ascending ID order. Example: unprocessed rows (ID 1, k1), (2, k2), (3, k1)
         // return rows 1 and 3. The middle subquery must yield a single row, so event IDs must be
         // unique. With no unprocessed rows, MIN gives NULL and the result is empty.
         statements[0][0] = sql.toString();

         // statements[1]
         sql = new StringBuffer()
            .append("SELECT * FROM ")
            .append(outer_table)
            .append(" ")
            .append("WHERE ")
            .append(key_col.toString())
            .append(" = ")
            .append("(")
               .append("SELECT ")
               .append(key_col.toString())
               .append(" FROM ")
               .append(outer_table)
               .append(" ")
               .append("WHERE ")
               .append(id_col.toString())
               .append(" = ?")
            .append(") ")
            .append("AND ")
            .append(status_col.toString())
            .append(" = 'N' ")
            .append("ORDER BY ")
            .append(id_col.toString())
            .append(" ASC");

         // statements[1]: like statements[0], but keyed on the event whose ID is bound as
         // parameter 1, whatever that event's own status is.
         statements[1][0] = sql.toString();

         // statements[2]
         sql = new StringBuffer()
            .append("UPDATE ")
            .append(outer_table)
            .append(" SET ")
            .append(status_col.toString())
            .append(" = ? ")
            .append("WHERE ")
            .append(key_col.toString())
            .append(" = ? ")
            .append("AND ")
            .append(id_col.toString())
            .append(" >= ? ")
            .append("AND ")
            .append(id_col.toString())
            .append(" <= ?");

         // statements[2]: parameters are status, key, lowest ID and highest ID. The ID range
         // includes both ends.
         statements[2][0] = sql.toString();

         // statements[3]
         sql = new StringBuffer()
            .append("UPDATE ")
            .append(outer_table)
            .append(" SET ")
            .append(status_col.toString())
            .append(" = ? ")
            .append("WHERE ")
            .append(id_col.toString())
            .append(" = ? ");

         // statements[3]: parameters are status and ID. It changes that one event whatever its
         // current status.
         statements[3][0] = sql.toString();

         // statements[5]
         sql = new StringBuffer()
            .append("UPDATE ")
            .append(outer_table)
            .append(" SET ")
            .append(status_col.toString())
            .append(" = ? ")
            .append(" WHERE ")
            .append(key_col.toString())
            .append(" = ? AND ")
            .append(id_col.toString())
            .append(" <= ? ")
            .append("AND ")
            .append(status_col.toString())
            .append(" = 'N'");

         // statements[5]: parameters are status, key and highest ID. Only rows still at 'N'
         // change, so rows already given another status are left alone.
         statements[5][0] = sql.toString();

         // statements[4]
         sql = new StringBuffer()
            .append("DELETE FROM ")
            .append(outer_table)
            .append(" WHERE ")
            .append(key_col.toString())
            .append(" = ? AND ")
            .append(id_col.toString())
            .append(" <= ? ")
            .append("AND ")
            .append(status_col.toString())
            .append(" = 'N'");

         // statements[4]: parameters are key and highest ID. It deletes only rows still at 'N'.
         // Building it after slot 5 does not matter, since each slot is independent.
         statements[4][0] = sql.toString();

         // With reuse on, all six are prepared here, on each call to this method. With reuse off,
         // getStatement prepares a new one for each use.
         if (properties.getReuseStatements()) {
            // performance enhancement
            prepareStatements();
         }
      } catch (Exception e) {
         // Failures here are reported at level 0, not at the level 2 that repackage uses by
         // default.
         throw repackage(e,
                         "Unable to create publication statements.",
                         0);
      }
   }

   /**
    * Prepares <code>SQL</code> statements for reuse.
    */
   private void prepareStatements() throws SQLException {
      for (int i = 0; i < 6; ++i) {
         String sql = (String) statements[i][0];
         statements[i][1] = newPreparedStatement(sql);
      }
   }

   /**
    * Executes a <code>SQL</code> query and traces the activity.
    *
    * @param stmt The <code>Statement</code> object up for execution.
    * @param sql The <code>SQL</code> statement.
    */
   private ResultSet executeQuery(Statement stmt, String sql)
   throws SQLException {
      trace.trace(sql, 3);

      trace.trace("CALLING Statement.executeQuery(String)",
                  5);

      ResultSet rs = stmt.executeQuery(sql);
      trace.trace("CALLED", 5);
      trace.trace("RETURNED VALUE:  " + rs, 5);
      trace.traceException(stmt.getWarnings());

      // The result set is checked against null before it is returned.
      Assert.NotNull(rs);

      return rs;
   }

   /**
    * Executes a prepared query and traces the activity.
    *
    * @param s The <code>PreparedStatement</code> object up for execution.
    *
    * @return <code>ResultSet</code> object.
    */
   private ResultSet executeQuery(PreparedStatement s)
   throws SQLException {
      trace.trace("CALLING PreparedStatement.executeQuery()",
                  5);

      ResultSet rs = s.executeQuery();
      trace.trace("CALLED", 5);
      trace.trace("RETURNED VALUE:  " + rs, 5);
      trace.traceException(s.getWarnings());

      Assert.NotNull(rs);

      return rs;
   }

   /**
    * Executes an update and returns the number of rows updated.
    *
    * @param s The <code>PreparedStatement</code> object up for execution.
    */
   private int executeUpdate(PreparedStatement s)
   throws SQLException {
      trace.trace("CALLING PreparedStatement.executeUpdate()",
                  5);

      int updated = s.executeUpdate();
      trace.trace("CALLED", 5);
      trace.traceException(s.getWarnings());

      return updated;
   }

   /**
    * Sets a <code>String</code> value in a <code>PreparedStatement</code> and
    * traces the activity.
    *
    * @param statement The <code>PreparedStatement</code> to be updated.
    * @param index Index into the parameter list.
    * @param value The value.
    */
   private void setString(PreparedStatement statement, int index,
                          String value)
   throws SQLException {
      trace.trace("\tIN param @ index " + index + " = '" + value + "'", 3);

      trace.trace("CALLING PreparedStatement.setString(int, String)",
                  5);
      trace.trace("WITH PARAM 1:  " + index,
                  5);
      trace.trace("WITH PARAM 2:  '" + value + "'",
                  5);

      statement.setString(index, value);

      trace.trace("CALLED", 5);
      trace.traceException(statement.getWarnings());
   }

   /**
    * Sets a <code>BigDecimal</code> value in a <code>PreparedStatement</code>
    * and traces the activity.
    *
    * @param statement The <code>PreparedStatement</code> to be updated.
    * @param index Index into the parameter list.
    * @param value The value.
    */
   private void setBigDecimal(PreparedStatement statement, int index,
                          BigDecimal value)
   throws SQLException {
      trace.trace(  "\tIN param @ index "
                  + index
                  + " = "
                  + value,
                  3);

      trace.trace("CALLING PreparedStatement.setBigDecimal(int, BigDecimal)",
                  5);
      trace.trace("WITH PARAM 1:  " + index,
                  5);
      trace.trace("WITH PARAM 2:  " + value,
                  5);

      statement.setBigDecimal(index, value);

      trace.trace("CALLED", 5);
      trace.traceException(statement.getWarnings());
   }

   /**
    * Provides access to the correct <code>PreparedStatement</code> based on
    * the value of the <code>reuse_statements</code> property associated with
    * this connection.
    *
    * @param idx Index into the <code>statements</code> table.
    *
    * @return The requested <code>PreparedStatement</code>.
    */
   private PreparedStatement getStatement(int idx)
   throws SQLException {
      // With reuse on, this returns the cached statement from setLogTable, which the caller must
      // not close. Otherwise a new statement is prepared, and the caller owns it and releases it
      // through cleanupStatement or conditionalClose.
      PreparedStatement stmt;

      if (properties.getReuseStatements()) {
         stmt = (PreparedStatement) statements[idx][1];
      } else {
         stmt = newPreparedStatement((String) statements[idx][0]);
      }

      return stmt;
   }

   /**
    * Closes the statement unless statements are reused.
    */
   private Statement conditionalClose(Statement s) {
      // Returns null when it has closed the statement.
      if (properties.getReuseStatements()) {
         return s;
      } else {
         JDBCLib.Close(s);
         s = null;
      }

      return s;
   }

   /**
    * Cleans up after using a <code>PreparedStatement</code>.
    *
    * @param stmt The <code>PreparedStatement</code> object to be cleaned up.
    */
   private void cleanupStatement(PreparedStatement stmt) {
      // A reused statement keeps its SQL but loses its bound parameters and warnings, so the next
      // caller starts without stale values.
      if (properties.getReuseStatements()) {
         JDBCLib.ClearParams(stmt, trace);
         JDBCLib.ClearWarnings(stmt, trace);
      } else {
         JDBCLib.Close(stmt, trace);
      }
   }

   /**
    * Queries the event log.
    *
    * @param highNumUpdated The event number of the record updated last.
    * @param metaData Reference to meta-data associated with database to which
    *                 this connection is connected.
    *
    * @exception JDBCException Thrown when the event log can't be queried.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect
    *              <code>Error code</code> and <code>SQL state</code>, if
    *              present.
    */
   public JDBCResultSet queryEventLog(BigDecimal highNumUpdated,
                                      JDBCMetaData metaData)
   throws JDBCException {
      ResultSet rs = null;
      PreparedStatement stmt = null;

      try {
         // A null event number asks for the rows of the oldest unprocessed key. Otherwise it asks
         // for the rows sharing the key of that event.
         if (highNumUpdated == null) {
            String sql = (String) statements[0][0];
            trace.trace(sql, 3);

            stmt = getStatement(0);
         } else {
            // High row in table.
            String sql = (String) statements[1][0];
            trace.trace(sql, 3);

            stmt = getStatement(1);
            setBigDecimal(stmt, 1, highNumUpdated);
            // We're only interested in the row with this event number.
         }

         rs = executeQuery(stmt);

         JDBCResultSet jdbc_rs;
         if (properties.getReuseStatements()) {
            // Parameters can be cleared once the query has run. A cached statement is handed to
            // the wrapper with false; one made for this call is handed over with true.
            JDBCLib.ClearParams(stmt, trace);
            jdbc_rs = new JDBCResultSet(this, rs, stmt, false);
         } else {
            jdbc_rs = new JDBCResultSet(this, rs, stmt, true);
         }

         return jdbc_rs;
      } catch (Exception e) {
         JDBCLib.Close(rs);
         stmt = (PreparedStatement) conditionalClose(stmt);

         throw repackage(  e,
                             "Unable to query table '"
                           + logTable.getName()
                           + "'.",
                           0);
      }
   }

   /**
    * Marks the row that was just processed as processed so that we don't try
    * to process it again.
    *
    * @param oldKey The key value associated with the set of records just
    *               processed.
    * @param num_updated Unique identifier of event having been updated.
    *
    * @exception JDBCException Thrown when the event log can't be updated.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect
    *              <code>Error code</code> and <code>SQL state</code>, if present.
    */
   public void setProcessed(String oldKey, BigDecimal num_updated)
   throws JDBCException {
      PreparedStatement stmt = null;

      try {
         // The fixed status written by this method. Parameter order follows statements[5]: status,
         // key, highest ID. Example: key k1 and ID 7 update every row with key k1, ID up to 7 and
         // status 'N'.
         String idx = "S";
         String sql = (String) statements[5][0];
         trace.trace(sql, 3);

         stmt = getStatement(5);

         setString(stmt, 1, idx);
         setString(stmt, 2, oldKey);
         setBigDecimal(stmt, 3, num_updated);

         executeUpdate(stmt);
      } catch (Exception e) {
         stmt = (PreparedStatement) conditionalClose(stmt);

         throw repackage(  e,
                             "Unable to update table '"
                           + logTable.getName()
                           + "'.",
                           0);
      }
      finally {
         cleanupStatement(stmt);
      }
   }

   /**
    * Deletes unprocessed event records having the given key whose ID is equal
    * to or less than the one provided.
    *
    * @param oldKey The key value associated with the set of records just
    *               processed.
    * @param num_updated Unique identifier of event having been updated.
    *
    * @exception JDBCException Thrown when the event log can't be updated.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect
    *              <code>Error code</code> and <code>SQL state</code>, if present.
    */
   public void delete(String oldKey, BigDecimal num_updated)
   throws JDBCException {
      PreparedStatement stmt = null;

      try {
         String sql = (String) statements[4][0];
         trace.trace(sql, 3);

         stmt = getStatement(4);

         // Parameter order follows statements[4]: key, then highest ID.
         setString(stmt, 1, oldKey);
         setBigDecimal(stmt, 2, num_updated);

         executeUpdate(stmt);
      } catch (Exception e) {
         stmt = (PreparedStatement) conditionalClose(stmt);

         throw repackage(  e,
                             "Unable to update table '"
                           + logTable.getName()
                           + "'.",
                           0);
      }
      finally {
         cleanupStatement(stmt);
      }
   }

   /**
    * After publishing the current data set, updates the event log entries
    * associated with each record to an appropriate state.
    *
    * @param num_updated Unique identifiers of events having been updated.
    * @param state The data state.
    * @param highEventNum The highest event number to be updated.
    *
    * @exception JDBCException Thrown when the event log can't be updated.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect
    *              <code>Error code</code> and <code>SQL state</code>, if present.
    */
   public void updateRecordStatus(List num_updated, String state,
                                  BigDecimal highEventNum)
   throws JDBCException {
      // num_updated must be a mutable list in ascending order, and highEventNum must be non-null.
      // The loop stops at the first number above highEventNum and removes each number it updates,
      // so after a failure the list still holds the failed entry and all later ones. Example: [3,
      // 5, 9] with highEventNum 5 updates events 3 and 5 and leaves [9].
      PreparedStatement stmt = null;

      try {
         String sql = (String) statements[3][0];
         stmt = getStatement(3);

         for (ListIterator li = num_updated.listIterator(); li.hasNext(); ) {
            BigDecimal num = (BigDecimal) li.next();

            // BigDecimal.compareTo returns only -1, 0 or 1, so this tests for "greater than"; an
            // equal number is still updated. The comparison is numeric, so 5 and 5.0 count as
            // equal.
            if (num.compareTo(highEventNum) == 1) {
               // Break when passing high event number.
               break;
            }
            trace.trace(sql, 3);

            setString(stmt, 1, state);
            setBigDecimal(stmt, 2, num);

            executeUpdate(stmt);
            // Parameters are cleared after each row so the same statement can be bound for the
            // next event in the list.
            JDBCLib.ClearParams(stmt, trace);

            // It's been updated. No need to keep in list.
            li.remove();
         }
      } catch (Exception e) {
         stmt = (PreparedStatement) conditionalClose(stmt);

         throw repackage(  e,
                             "Unable to update table '"
                           + logTable.getName()
                           + "'.",
                           0);
      }
      finally {
         cleanupStatement(stmt);
      }
   }

   /**
    * Updates records having the given key whose event numbers lie between
    * the given minimum and highest event numbers.
    *
    * @param keyColValues Key column values associated with event rows that need
    *                     to be updated.
    * @param state The new record state.
    * @param minEventNum The minimum unique event identifier having the given
    *                    key.
    * @param highEventNum The highest event number having the given key.
    *
    * @exception JDBCException Thrown when the event log can't be updated.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect
    *              <code>Error code</code> and <code>SQL state</code>, if present.
    */
   public void updateRecordStatus(  String keyColValues,
                                    String state,
                                    BigDecimal minEventNum,
                                    BigDecimal highEventNum )
   throws JDBCException {
      PreparedStatement stmt = null;

      try {
         String sql = (String) statements[2][0];
         trace.trace(sql, 3);

         stmt = getStatement(2);

         setString(stmt, 1, state);
         setString(stmt, 2, keyColValues);
         setBigDecimal(stmt, 3, minEventNum);
         setBigDecimal(stmt, 4, highEventNum);

         executeUpdate(stmt);
      } catch (Exception e) {
         stmt = (PreparedStatement) conditionalClose(stmt);

         throw repackage(  e,
                             "Unable to update table '"
                           + logTable.getName()
                           + "'.",
                           0);
      }
      finally {
         cleanupStatement(stmt);
      }
   }

   /**
    * Closes all prepared statements.
    */
   private void releaseStatements() {
      // tmpStmt is closed whatever the reuse setting. Cached statements exist only when reuse is
      // on.
      JDBCLib.Close(tmpStmt, trace);

      if (properties.getReuseStatements()) {
         for (int i = 0; i < 6; ++i) {
            JDBCLib.Close((PreparedStatement) statements[i][1], trace);
         }

         for (Iterator iter = callableStmts.values().iterator(); iter.hasNext(); ) {
            CallableStatement stmt = (CallableStatement) iter.next();
            JDBCLib.Close(stmt, trace);
         }

         // Clearing the cache makes getCallableStmt prepare new statements after the connection is
         // reopened.
         callableStmts.clear();
      }
   }
   // Subscription-specific methods

   /**
    * Executes a non-query, <code>SQL</code> statement (such as an insert,
    * delete, or update).
    *
    * @param desc_sql The description/ <code>SQL</code> pair to be executed.
    *
    * @return The number of rows affected.
    *
    * @exception JDBCException Thrown when the statement can't be executed.
    */
   public int executeUpdate(String[] desc_sql)
   throws JDBCException {
      try {
         // tmpStmt serves as the scratch statement here and is always closed and cleared in the
         // finally block, so getNextResult cannot read anything from this call.
         tmpStmt = connection.createStatement();

         trace.trace("BEGIN Execute SQL.", 4);
         trace.trace(desc_sql[0], 3);

         int updated = tmpStmt.executeUpdate(desc_sql[1]);
         trace.trace("END   Execute SQL.", 4);

         return updated;
      } catch (Exception e) {
         this.noMoreResults();

         throw repackage(  e,
                             "An error occurred executing statement \""
                           + desc_sql[0]
                           + "\".");
      } finally {
         this.noMoreResults();
      }
   }

   /**
    * Executes the described <code>SQL</code> statement (which can be either a
    * call to a stored procedure or some other statement (such as an insert,
    * delete, or update).
    *
    * @param desc_sql The description/ <code>SQL</code> pair to be executed.
    *
    * @exception JDBCException Thrown when the statement can't be executed.
    */
   public void execute(String[] desc_sql) throws JDBCException {
      // Set before executing, so that the next getNextResult reads the first result directly
      // instead of advancing past it.
      first = true;

      try {
         // On success tmpStmt stays open for getNextResult. The caller must read results until a
         // false return, or call noMoreResults.
         tmpStmt = connection.createStatement();

         trace.trace("BEGIN Execute SQL.", 4);
         trace.trace(desc_sql[0], 3);
         tmpStmt.execute(desc_sql[1]);
         trace.trace("END   Execute SQL.", 4);
      } catch (Exception e) {
         this.noMoreResults();

         throw repackage(  e,
                             "An error occurred executing statement \""
                           + desc_sql[0]
                           + "\".");
      }
   }

   /**
    * Used to iterate through the list of results associated with the
    * <code>SQL</code> statement received by the <code>execute(String[])</code>
    * method.
    *
    * @param resultSet Array whose first element is used to return the next
    *                   result set, or <code>null</code> if there is none.
    * @param result_count Reference to a scalar integer value used to keep
    *                     track of the cumulative update count.
    *
    * @return Indicates if a result set is available from the previously
    *         executed statement.
    *
    * @exception JDBCException Thrown when the statement results can't be
    *              retrieved.
    */
   public boolean getNextResult(JDBCResultSet[] resultSet, int[] result_count)
   throws JDBCException {
      // Call this repeatedly after execute(String[]) until it returns false. Each true return
      // leaves a wrapped result set in resultSet[0]. Update counts met on the way are added to
      // result_count[0], so the caller must start that at zero. Example: with full handling,
      // results "2 rows updated, 3 rows updated, one result set" give one true return with
      // result_count[0] = 5, then a false return.
      ResultSet rs = null;
      boolean more_results = false;

      // With result handling set to NONE the method returns here, before the try block, so the
      // finally block below does not run and noMoreResults is called directly on this path.
      if (properties.getHandleStatementResults() == StatementResults.NONE) {
         this.noMoreResults();
         return more_results;
      }

      try {
         int update_count;

         while (true) {
            // The first pass after execute must read the current result as it stands.
            // Statement.getMoreResults() would move past that result and close any open result
            // set.
            if (first) {
               first = false;
            } else {
               // In single mode only the first result is ever read. Every later call ends here
               // with false, and the finally block closes the statement.
               if (properties.getHandleStatementResults() == StatementResults.SINGLE) {
                  break;
               }

               trace.trace("CALLING Statement.getMoreResults()",
                           5);

               tmpStmt.getMoreResults();
               trace.trace("CALLED", 5);
               trace.traceException(tmpStmt.getWarnings());
            }

            // Get update count.
            trace.trace("CALLING Statement.getUpdateCount()",
                        5);

            update_count = tmpStmt.getUpdateCount();
            trace.trace("CALLED", 5);
            trace.trace(  "RETURNED VALUE:  " + update_count,
                        5);
            trace.traceException(tmpStmt.getWarnings());

            // Per JDBC, an update count of -1 means the current result is a result set or there
            // are no more results. Counts of 0 or more are summed; outside single mode the loop
            // then moves on to the next result instead of returning.
            if (update_count > -1) {
               result_count[0] += update_count;

               if (properties.getHandleStatementResults() != StatementResults.SINGLE) {
                  continue;
               }
            }

            trace.trace("CALLING Statement.getResultSet()",
                        5);

            rs = tmpStmt.getResultSet();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            trace.traceException(tmpStmt.getWarnings());

            // A null result set together with an update count of -1 marks the end of the results.
            // In single mode a null also follows an update count, because that result holds no
            // rows.
            if (rs == null) {
               resultSet[0] = null;
            } else {
               // tmpStmt stays open while this wrapper is in use. It is closed by a later call
               // that finds no more results, or by noMoreResults.
               resultSet[0] = new JDBCResultSet(this, rs, tmpStmt, false);
               more_results = true;
            }

            break;
         }
      } catch (Exception e) {
         rs = JDBCLib.Close(rs, trace);
         this.noMoreResults();

         throw repackage(e, "Unable to retrieve statement results.");
      } finally {
         // Only a successful call that produced a result set keeps tmpStmt open. Every other
         // outcome closes it and clears the reference.
         if (!more_results) {
            rs = JDBCLib.Close(rs, trace);
            this.noMoreResults();
         }
      }

      return more_results;
   }

   /**
    * Close the statement used to handle statement results.
    */
   public void noMoreResults() {
      JDBCLib.Close(tmpStmt, trace);
      tmpStmt = null;
   }

   /**
    * Calls the stored routine.
    *
    * @param routine Information about the stored procedure or function to be
    *        called.
    * @param typedParams Mapping of routine parameter names to values.
    * @param primaryKeys Ordered list of field instances associated with the
    *        data retrieved.
    *
    * @exception  JDBCException
    */
   public void callRoutine(  JDBCStoredRoutine routine,
                             Map typedParams,
                             List primaryKeys)
   throws JDBCException {
      trace.trace("BEGIN Call stored procedure/function.", 4);
      trace.trace(routine.getSignature(), 3);

      // A routine must report itself as either a procedure or a function; anything else is a
      // runtime error.
      if (routine.isProcedure()) {
         callProcedure((JDBCProcedure) routine, typedParams, primaryKeys);
      } else if (routine.isFunction()) {
         callFunction((JDBCFunction) routine, typedParams, primaryKeys);
      } else {
         throw new RuntimeException("Broken IF-ELSE-IF-ELSE statement.");
      }

      trace.trace("END   Call stored procedure/function.", 4);
   }

   /**
    * With reuse on, returns the cached statement for the signature and creates it on first use.
    * With reuse off, every call prepares a new one, which callers release through
    * cleanupStatement.
    */
   private CallableStatement getCallableStmt(String signature)
   throws SQLException {
      CallableStatement stmt;

      if (properties.getReuseStatements()) {
         trace.trace("BEGIN Lookup callable statement.", 4);

         stmt = (CallableStatement) callableStmts.get(signature);

         if (stmt == null) {
            trace.trace("Statement not found.", 4);

            stmt = newCallableStatement(signature);
            callableStmts.put(signature, stmt);
         } else {
            // Statement exists.
            trace.trace("Statement found.", 4);
         }

         trace.trace("END   Lookup callable statement.", 4);
      } else {
         stmt = newCallableStatement(signature);
      }

      return stmt;
   }

   /**
    * Retrieves the primary key values.
    *
    * @param function Function to be invoked.
    * @param typedParams Mapping of method parameter names to values.
    * @param primaryKeys Returned primary key values.
    *
    * @exception  JDBCException Thrown when the primary key values can't be
    *             obtained.
    */
   private void callFunction(  JDBCFunction function, Map typedParams,
                               List primaryKeys)
   throws JDBCException {
      CallableStatement cstmt = null;
      JDBCResultSet rs = null;

      try {
         cstmt = getCallableStmt(function.getSignature());

         ListIterator li = function.columns();

         int paramNum = 1;

         // Bind input parameters.
         trace.trace("BEGIN Set IN parameter(s).", 4);

         for (; li.hasNext(); ++paramNum) {
            // Bind value.
            JDBCColumn col = (JDBCColumn) li.next();
            // Same binding rule as callProcedure, but function parameters are bound as IN only.
            LinkedList p = (LinkedList) typedParams.get(col.getName());

            JDBCField field;
            if (p == null) {
               field = new JDBCField(col, null);
            } else {
               field = (JDBCField) p.getFirst();
            }

            setValue(cstmt, paramNum, field);
         }

         trace.trace("END   Set IN parameter(s).", 4);

         trace.trace("BEGIN Execute function.", 4);
         trace.trace("CALLING CallableStatement.execute()",
                     5);
         cstmt.execute();
         trace.trace("CALLED", 5);
         trace.trace("END   Execute function.", 4);
         trace.traceException(cstmt.getWarnings());

         trace.trace("BEGIN Get result set value(s).", 4);

         li = function.getTable().getPrimaryKey().getColumns().listIterator();

         // The function's result must come back as a result set, and its first row supplies the
         // key values.
         ResultSet rs_ = cstmt.getResultSet();

         if (rs_ == null) {
            throw new JDBCException(  "Function '"
                                      + function.getSignature()
                                      + "' did not return a result set."
                                   );
         }

         // Built with false because the statement is handled separately, through cleanupStatement.
         // The wrapper itself is closed in the finally block.
         rs = new JDBCResultSet(this, rs_, cstmt, false);

         // Numerical-based indexing starts at 1.
         int index = 1;
         boolean foundFirstPrimaryKeyValue = false;

         // Only the first row is read. Key values are taken from result positions 1 to n in the
         // order of the table's primary key columns, not by column name.
         if (rs.next()) {
            foundFirstPrimaryKeyValue = true;

            // Get primary key value(s).
            while (li.hasNext()) {
               primaryKeys.add(rs.getField((JDBCColumn) li.next(), function.getSignature(), index));

               ++index;
            }
         }

         // A result set with no rows is an error, just as a missing one is; either way nothing is
         // added to primaryKeys.
         if (!foundFirstPrimaryKeyValue) {
            throw new JDBCException(  "Function '"
                                      + function.getSignature()
                                      + "' returned an empty result set."
                                   );
         }

         trace.trace("Get result set value(s).", 4);
      } catch (Exception e) {
         cstmt = (CallableStatement) conditionalClose(cstmt);

         throw repackage(  e,
                             "Unable to obtain primary key value(s) from function '"
                           + function.getName()
                           + "'.");
      }
      finally {
         cleanupStatement(cstmt);
         JDBCLib.Close(rs);
      }
   }

   /**
    * Retrieves the primary key values.
    *
    * @param procedure The procedure to be called.
    * @param typedParams Mapping of method parameter names to values.
    * @param primaryKeys Returned primary key values.
    *
    * @exception  JDBCException Thrown when the primary key values can't be
    *             obtained.
    */
   private void callProcedure(  JDBCProcedure procedure, Map typedParams,
                                List primaryKeys)
   throws JDBCException {
      CallableStatement cstmt = null;

      try {
         cstmt = getCallableStmt(procedure.getSignature());

         ListIterator li = procedure.columns();

         // Numerical-based indexing starts at 1.
         int paramNum = 1;

         // Bind parameters.
         trace.trace("BEGIN Set IN, register OUT parameter(s).", 4);

         // Parameters are numbered from 1 in the order of procedure.columns(). A column with no
         // entry in typedParams is bound as a field with a null value, and only the first field of
         // each list is used.
         for (; li.hasNext(); ++paramNum) {
            // Bind value.
            JDBCColumn col = (JDBCColumn) li.next();
            LinkedList p = (LinkedList) typedParams.get(col.getName());

            JDBCField field;
            if (p == null) {
               field = new JDBCField(col, null);
            } else {
               field = (JDBCField) p.getFirst();
            }

            setValue(cstmt, paramNum, field);

            // Primary key columns are bound as IN values and also registered as OUT. They act as
            // IN OUT parameters whose returned values become the keys.
            if (col.isPrimaryKey()) {
               trace.trace(  "CALLING CallableStmt.registerOutParameter("
                             + "int, int)",
                             5);
               trace.trace("WITH PARAM 1:  " + paramNum,
                           5);
               trace.trace("WITH PARAM 2:  " + col.getSQLTypeAsString(),
                           5);

               // Register primary key OUT parameters.
               cstmt.registerOutParameter(paramNum, col.getSQLType());
               trace.trace("CALLED", 5);
            }
         }

         trace.trace("END   Set IN, register OUT parameter(s).", 4);

         trace.trace("BEGIN Execute procedure.", 4);
         trace.trace("CALLING CallableStatement.execute()",
                     5);
         cstmt.execute();
         trace.trace("CALLED", 5);
         trace.trace("END   Execute procedure.", 4);
         trace.traceException(cstmt.getWarnings());

         // Per JDBC, all results of a callable statement should be read before its OUT parameters,
         // so any extra results are read and closed first.
         if (properties.getHandleStatementResults() != StatementResults.NONE) {
            // Clean up any/ all other statement results.
            getExtraneousResults(cstmt, procedure.getSignature());
         }

         trace.trace("BEGIN Get OUT parameter values.", 4);

         // Numerical-based indexing starts at 1.
         paramNum = 1;

         // Get primary key value(s).
         for (li = procedure.columns(); li.hasNext(); ++paramNum) {
            // The column list is walked again from the start, so paramNum lines up with the
            // binding loop above. Keys are appended to primaryKeys in column order, without
            // clearing it first.
            JDBCColumn col = (JDBCColumn) li.next();

            if (col.isPrimaryKey()) {
               primaryKeys.add(  getValue(cstmt,
                                          procedure.getSignature(),
                                          paramNum,
                                          col));
            }
         }
      } catch (Exception e) {
         // On failure, a statement made for this call is closed and the variable set to null. A
         // cached statement stays open for reuse and only has its parameters cleared in the
         // finally block.
         cstmt = (CallableStatement) conditionalClose(cstmt);

         throw repackage(  e,
                             "Unable to obtain primary key value(s) from stored"
                           + " procedure '"
                           + procedure.getName()
                           + "'.");
      }
      finally {
         cleanupStatement(cstmt);
      }
   }

   /**
    * Create a statement for reuse.
    *
    * @param sql The <code>SQL</code> statement from which a prepared statement
    *            is to be obtained.
    */
   private PreparedStatement newPreparedStatement(String sql)
   throws SQLException {

      trace.trace("CALLING Connection.prepareStatement(String)",
                  5);
      trace.trace("WITH PARAM 1:  " + sql, 5);

      PreparedStatement stmt = connection.prepareStatement(sql);
      trace.trace("CALLED", 5);
      trace.trace("RETURNED VALUE:  " + stmt, 5);
      trace.traceException(connection.getWarnings());

      Assert.NotNull(stmt);

      return stmt;
   }

   /**
    * Create a statement for reuse.
    *
    * @param sql The <code>SQL</code> statement from which a callable statement
    *            is to be obtained.
    */
   private CallableStatement newCallableStatement(String sql)
   throws SQLException {

      trace.trace("BEGIN Create callable statement.", 4);

      trace.trace("CALLING Connection.prepareCall(String)",
                  5);
      trace.trace("WITH PARAM 1:  " + sql, 5);

      CallableStatement stmt = connection.prepareCall(sql);
      trace.trace("CALLED", 5);
      trace.trace("RETURNED VALUE:  " + stmt, 5);
      trace.traceException(connection.getWarnings());

      Assert.NotNull(stmt);

      trace.trace("END   Create callable statement.", 4);

      return stmt;
   }

   // Reads and closes any further results of the executed statement.
   private void getExtraneousResults(Statement stmt, String signature)
   throws SQLException {
      ResultSet rs = null;
      int updateCount;

      trace.trace("BEGIN Clean-up statement results.", 4);

      try {
         // The loop ends when the current result is neither an update count nor a result set.
         // Result sets met on the way are closed unread. In single mode it stops after the first
         // result set, or after the result that follows a leading update count.
         while (true) {
            // Get update count.
            trace.trace("CALLING Statement.getUpdateCount()",
                        5);
            updateCount = stmt.getUpdateCount();
            trace.trace("CALLED", 5);
            trace.trace(  "RETURNED VALUE:  " + updateCount,
                          5);
            trace.traceException(stmt.getWarnings());

            // An update count is skipped with getMoreResults. Outside single mode the loop then
            // checks the next result from the top.
            if (updateCount > -1) {
               trace.trace("CALLING Statement.getMoreResults()",
                           5);
               stmt.getMoreResults();
               trace.trace("CALLED", 5);
               trace.traceException(stmt.getWarnings());

               if (properties.getHandleStatementResults() != StatementResults.SINGLE) {
                  continue;
               }
            }

            trace.trace("CALLING Statement.getResultSet()",
                        5);
            rs = stmt.getResultSet();
            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + rs, 5);
            trace.traceException(stmt.getWarnings());

            // A null result set here means the results are used up.
            if (rs == null) {
               trace.trace("END   Clean-up statement results.", 4);
               break;
            }

            trace.trace("CALLING ResultSet.close()",
                        5);
            rs.close();
            rs = null;
            trace.trace("CALLED", 5);

            trace.trace("CALLING Statement.getMoreResults()",
                        5);
            stmt.getMoreResults();
            trace.trace("CALLED", 5);
            trace.traceException(stmt.getWarnings());

            // In single mode only one result set is read and closed.
            if (properties.getHandleStatementResults() == StatementResults.SINGLE) {
               break;
            }
         }
      } finally {
         rs = JDBCLib.Close(rs, trace);
      }
   }

   /**
    * Obtains the maximum value in the specified column.
    *
    * @param column Info column instance about the column for which max value is
    *               to be obtained.
    *
    * @exception JDBCException Thrown when the value can't be selected.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect application for
    *              syntax errors.
    */
   public String selectMax(JDBCColumn column)
   throws JDBCException {

      String max_val = null;
      ResultSet rs = null;
      Statement stmt = null;
      JDBCIdentifier tmp_column = column.getName();
      StringBuffer sql = new StringBuffer("SELECT MAX(")
         .append(tmp_column.toString())
         .append(") FROM ");

      // The table name comes from the column's qualifier.
      if (metaData.supportsSchemasInDML()) {
         sql.append(tmp_column.getQualifier().toQualifiedString());
      } else {
         sql.append(tmp_column.getQualifier().toString());
      }

      try {
         trace.trace("CALLING Connection.createStatement()",
                     5);
         stmt = connection.createStatement();
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + stmt, 5);
         trace.traceException(connection.getWarnings());

         Assert.NotNull(stmt);

         rs = executeQuery(stmt, sql.toString());

         boolean gotResult = false;

         trace.trace("CALLING ResultSet.next()",
                     5);

         if (rs.next()) {
            gotResult = true;
            trace.trace("CALLED  ResultSet.next()",
                        5);
            trace.trace("RETURNED VALUE:  true",
                        5);
            trace.traceException(rs.getWarnings());
            trace.trace("CALLING ResultSet.getString(int)",
                        5);
            trace.trace(  "WITH PARAM 1:  "
                        + 1,
                        5);

            // The result is null when the column holds only NULLs or the table has no rows. MAX
            // over no rows yields SQL NULL, and getString returns null for it.
            max_val = rs.getString(1);

            trace.trace("CALLED", 5);
            trace.trace("RETURNED VALUE:  " + max_val, 5);
            trace.traceException(rs.getWarnings());
         }

         if (!gotResult) {
            trace.trace("CALLED  ResultSet.next()",
                        5);
            trace.trace("RETURNED VALUE:  false",
                        5);
         }

         trace.traceException(rs.getWarnings());

         rs.close();
         rs = null;

         stmt.close();
         stmt = null;
      } catch (Exception e) {
         rs = JDBCLib.Close(rs, trace);
         stmt = JDBCLib.Close(stmt, trace);

         throw repackage(  e,
                           "Unable to select max value from column '"
                           + column.getTableQualifiedName()
                           + "'.");
      } finally {
         rs = JDBCLib.Close(rs, trace);
         stmt = JDBCLib.Close(stmt, trace);
      }

      return max_val;
   }

   /**
    * Deletes the rows matching the given values.
    *
    * @param table The table from which row(s) are to be deleted.
    * @param where_values The values used to build the WHERE clause.
    *
    * @return Number of rows deleted.
    *
    * @exception JDBCException Thrown when the row(s) can't be deleted.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect application for
    *              integrity constraint violations.
    */
   public int deleteFrom(JDBCIdentifier table, List where_values)
   throws JDBCException {

      StringBuffer sql;
      JDBCField field;

      sql = new StringBuffer(32);
      sql.append("DELETE FROM ");

      if (metaData.supportsSchemasInDML()) {
         sql.append(table.toQualifiedString());
      } else {
         sql.append(table);
      }

      sql.append(" WHERE ");

      // Every where field becomes "column = ?" and is bound in list order from 1, null fields
      // included. Example: fields a and b give "DELETE FROM t WHERE a = ? AND b = ?".
      int val_idx = 0;

      // Set where parameters.
      for (  ListIterator li = where_values.listIterator();
             li.hasNext();) {
         // Set value.
         field = (JDBCField) li.next();

         if (val_idx != 0) {
            sql.append(" AND ");
         }

         sql.append(  field.getColumnName()
                    + " = ?"
                   );

         ++val_idx;
      }

      PreparedStatement stmt = null;

      try {
         String sqls = sql.toString();

         trace.trace(sqls, 3);

         stmt = newPreparedStatement(sqls);

         // Set where parameters.
         val_idx = 1;

         // Set field values.
         for (ListIterator li = where_values.listIterator(); li.hasNext(); ) {
            // Set value.
            field = (JDBCField) li.next();
            setValue(stmt, val_idx++, field);
         }

         return (executeUpdate(stmt));
      } catch (Exception e) {
         stmt = (PreparedStatement) JDBCLib.Close(stmt, trace);

         throw repackage(  e,
                             "Unable to delete row(s) from table '"
                           + table
                           + "'.");
      } finally {
         JDBCLib.Close(stmt, trace);
      }
   }

   /**
    * Inserts one row built from the given fields.
    *
    * @param table The table info about which row(s) are to be changed.
    * @param columns The columns to be inserted
    *
    * @return Number of rows inserted.
    *
    * @exception JDBCException Thrown when the row can't be inserted.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect application for
    *              integrity constraint violations.
    */
   public int insertInto(JDBCIdentifier table, List columns)
   throws JDBCException {

      JDBCField field;

      StringBuffer sql;
      // Add the 'number_of_set_clause_params' elements to the string.
      int set_size = columns.size();
      // Example: fields a, b and c give "INSERT INTO t(a, b, c) VALUES (?, ?, ?)". The separator
      // follows every column except the last.
      int val_idx = 1;

      sql = new StringBuffer(48);
      sql.append("INSERT INTO ");

      if (metaData.supportsSchemasInDML()) {
         sql.append(table.toQualifiedString());
      } else {
         sql.append(table);
      }

      sql.append("(");

      // Set set values.
      for (ListIterator li = columns.listIterator(); li.hasNext(); ) {
         // Add value.
         field = (JDBCField) li.next();
         sql.append(field.getColumnName().toString());

         if (val_idx != set_size) {
            sql.append(COLUMN_SEPARATOR);
         }

         ++val_idx;
      }

      sql.append(")");

      sql.append(" VALUES (");

      val_idx = 1;

      // Generate the values string.
      for (ListIterator li = columns.listIterator(); li.hasNext(); ) {
         field = (JDBCField) li.next();

         sql.append("?");

         if (val_idx != set_size) {
            sql.append(COLUMN_SEPARATOR);
         }

         ++val_idx;
      }

      sql.append(")");

      PreparedStatement stmt = null;

      String sqls = sql.toString();

      trace.trace(sqls, 3);

      try {
         stmt = newPreparedStatement(sqls);

         val_idx = 1;

         // Set column values.
         for (  ListIterator li = columns.listIterator();
                li.hasNext();) {
            // Set value.
            field = (JDBCField) li.next();
            setValue(stmt, val_idx++, field);
         }

         return (executeUpdate(stmt));
      } catch (Exception e) {
         stmt = (PreparedStatement) JDBCLib.Close(stmt, trace);

         throw repackage(  e,
                             "Unable to insert row into table '"
                           + table
                           + "'.");
      } finally {
         JDBCLib.Close(stmt, trace);
      }
   }

   /**
    * Updates the rows matching the given WHERE values with the given SET
    * values.
    *
    * @param table The table info about which row(s) are to be changed.
    * @param set_values The values used to build the SET clause.
    * @param where_values The values used to build the WHERE clause.
    *
    * @return Number of rows updated.
    *
    * @exception JDBCException Thrown when the row(s) can't be updated.
    *            <br><br>
    *            <b><em>user remedy:</em></b> <br>Inspect application for
    *              integrity constraint violations.
    */
   public int update(JDBCIdentifier table, List set_values, List where_values)
   throws JDBCException {

      StringBuffer sql;
      JDBCField field;
      // Add the 'number_of_set_clause_params' elements to the string.
      int set_size = set_values.size();
      int val_idx = 1;

      sql = new StringBuffer(32);
      sql.append("UPDATE ");

      if (metaData.supportsSchemasInDML()) {
         sql.append(table.toQualifiedString());
      } else {
         sql.append(table);
      }

      sql.append(" SET ");

      // Set set values.
      for (ListIterator li = set_values.listIterator(); li.hasNext(); ) {
         // Add value.
         field = (JDBCField) li.next();
         sql.append(  field.getColumnName().toString()
                    + "=?"
                   );

         if (val_idx != set_size) {
            sql.append(COLUMN_SEPARATOR);
         }

         ++val_idx;
      }

      // The counter restarts at 0 for the WHERE clause, where it only decides when to write AND.
      val_idx = 0;

      sql.append(" WHERE ");

      // Set where parameters.
      for (  ListIterator li = where_values.listIterator();
             li.hasNext();) {
         // Set value.
         field = (JDBCField) li.next();

         if (val_idx != 0) {
            sql.append(" AND ");
         }

         sql.append(  field.getColumnName().toString()
                    + "=?"
                   );

         ++val_idx;
      }

      String sqls = sql.toString();

      trace.trace(sqls, 3);

      PreparedStatement stmt = null;

      try {
         // Numbering runs through the SET fields and continues into the WHERE fields. Example: SET
         // a, b with WHERE id gives "UPDATE t SET a=?, b=? WHERE id=?", binding a at 1, b at 2 and
         // id at 3.
         val_idx = 1;

         stmt = newPreparedStatement(sqls);

         // Set set values.
         for (  ListIterator li = set_values.listIterator();
                li.hasNext();) {
            // Set value.
            field = (JDBCField) li.next();
            setValue(stmt, val_idx++, field);
         }

         // Set field values.
         for (  ListIterator li = where_values.listIterator();
                li.hasNext();) {
            // Set value.
            field = (JDBCField) li.next();
            setValue(stmt, val_idx++, field);
         }

         return (executeUpdate(stmt));
      } catch (Exception e) {
         stmt = (PreparedStatement) JDBCLib.Close(stmt, trace);

         throw repackage(  e,
                             "Unable to update row(s) in table '"
                           + table
                           + "'.");
      } finally {
         JDBCLib.Close(stmt, trace);
      }
   }

   /**
    * Reads one OUT primary key value and returns it as a text field. NULL is rejected for every
    * type, and for small string types so is the empty string. Unsupported types raise a
    * JDBCException.
    */
   private JDBCField getValue(  CallableStatement cstmt, String signature,
                                int index, JDBCColumn column)
   throws JDBCException, SQLException {

      int type = column.getSQLType();

      JDBCField field;
      // Types are matched in branch order, with the SQLTypes group tests placed ahead of the exact
      // Types constants that follow them.
      if (SQLTypes.IsSmallString(type)) {
         // Get value.
         trace.trace("CALLING CallableStatement.getString(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);

         String value = cstmt.getString(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         // Neither null nor an empty string is accepted as a key value.
         if (value == null) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned '"
                                      + value
                                      + "' at OUT parameter index "
                                      + index
                                      + ".");
         } else if ("".compareTo(value) == 0) {
            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned '"
                                      + value
                                      + "' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = '"
                     + value
                     + "'",
                     3);

         field = new JDBCField(column, value);
      } else if (SQLTypes.IsJavaBigDecimal(type)) {
         // Get value.
         trace.trace("CALLING CallableStatement.getBigDecimal(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         // Read with the column's scale through the two-argument getBigDecimal.
         BigDecimal value = cstmt.getBigDecimal(index, column.getScale());
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (value == null) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);


            throw new JDBCException("Stored procedure '"
                                    + signature
                                    + "' returned 'NULL' at OUT parameter index "
                                    + index
                                    + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, value.toString());
      } else if (type == Types.BIGINT) {
         // Get value.
         trace.trace("CALLING CallableStatement.getLong(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         long value = cstmt.getLong(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         // Primitive getters return 0 or false for SQL NULL, so wasNull tells a real zero apart
         // from NULL.
         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (type == Types.DOUBLE) {
         // Get value.
         trace.trace("CALLING CallableStatement.getDouble(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         double value = cstmt.getDouble(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (type == Types.INTEGER) {
         // Get value.
         trace.trace("CALLING CallableStatement.getInt(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         int value = cstmt.getInt(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (SQLTypes.IsJavaFloat(type)) {
         // Get value.
         trace.trace("CALLING CallableStatement.getFloat(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         float value = cstmt.getFloat(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (type == Types.SMALLINT) {
         // Get value.
         trace.trace("CALLING CallableStatement.getShort(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         short value = cstmt.getShort(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (type == Types.TINYINT) {
         // Get value.
         trace.trace("CALLING CallableStatement.getByte(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         byte value = cstmt.getByte(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, String.valueOf(value));
      } else if (type == Types.BIT) {
         // Get value.
         trace.trace("CALLING CallableStatement.getBoolean(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         boolean value = cstmt.getBoolean(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         // Stored as the number given by JDBCLib.ToNumber rather than as "true" or "false" text.
         field = new JDBCField(column, String.valueOf(JDBCLib.ToNumber(value)));
      } else if (SQLTypes.IsSmallBinary(type)) {
         // Get value.
         trace.trace("CALLING CallableStatement.getBytes(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         byte[] value = cstmt.getBytes(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (cstmt.wasNull()) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);
            trace.traceException(cstmt.getWarnings());

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         // Binary values are stored as Base64 text.
         String b64_str = String.valueOf(Base64Codec.encode(value));
         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + b64_str,
                     3);

         field = new JDBCField(column, b64_str);
      } else if (type == Types.TIMESTAMP) {
         // Get value.
         trace.trace("CALLING CallableStatement.getTimestamp(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         Timestamp value = cstmt.getTimestamp(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (value == null) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, value.toString());
      } else if (type == Types.DATE) {
         // Get value.
         trace.trace("CALLING CallableStatement.getDate(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         Date value = cstmt.getDate(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (value == null) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, value.toString());
      } else if (type == Types.TIME) {
         // Get value.
         trace.trace("CALLING CallableStatement.getTime(int)",
                     5);
         trace.trace("WITH PARAM 1:  " + index,
                     5);
         Time value = cstmt.getTime(index);
         trace.trace("CALLED", 5);
         trace.trace("RETURNED VALUE:  " + value, 5);
         trace.traceException(cstmt.getWarnings());

         if (value == null) {
            trace.trace(  "\tOUT param @ index "
                        + index
                        + ", field '"
                        + column
                        + "' = NULL",
                        3);

            throw new JDBCException(  "Stored procedure '"
                                      + signature
                                      + "' returned 'NULL' at OUT parameter index "
                                      + index
                                      + ".");
         }

         trace.trace(  "\tOUT param @ index "
                     + index
                     + ", field '"
                     + column
                     + "' = "
                     + value,
                     3);

         field = new JDBCField(column, value.toString());
      } else {
         throw new JDBCException(  "Unsupported primary key type '"
                                   + column.getSQLTypeAsString()
                                   + "'."
                                );
      }

      return field;
   }

   public JDBCTrace getTrace() {
      return this.trace;
   }
}
