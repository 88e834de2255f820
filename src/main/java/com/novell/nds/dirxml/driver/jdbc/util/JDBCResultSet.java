/*
 * Wraps one JDBC ResultSet and the Statement that produced it, turning column values into strings
 * and writing each driver call to the connection's trace. getField reads a column by position for
 * a typed column, rejects NULL and empty strings, and builds a JDBCField. getString(JDBCColumn)
 * reads by column name and returns null for NULL, Base64-encoding binary data. next() closes the
 * result set once the cursor is exhausted, and close() closes the Statement only if the
 * constructor allowed it. Every SQLException passes through newJDBCException, which may first
 * close both objects, depending on the connection's statement-reuse property.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.io.Base64OutputStream;
import com.novell.xml.util.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds one query's cursor; the caller creates it with the live ResultSet and decides up front
 * whether this object may close the Statement.
 */
public class JDBCResultSet
{
    /**
     * Messages for failures where the connection is not judged bad; newJDBCException replaces them
     * with a fixed connection message otherwise.
     */
    private final static String ERROR_RS_METADATA = 
        "Unable to retrieve result set metadata.";
    private final static String ERROR_VALUE = 
        "Unable to retrieve value from result set.";
    private final static String ERROR_ADVANCE =
        "Unable to advance result set cursor.";

    /**
     * Supplies the trace, the database metadata, the statement-reuse property and the isBad test
     * that classifies SQL failures.
     */
    private JDBCConnection connection;
    /**
     * Set to null by closeStatement, so a null value marks the Statement as already closed by this
     * object.
     */
    private Statement      stmt;
    private ResultSet      rs;
    private JDBCTrace      trace;
    /**
     * Consulted only by close(); the error path in conditionalClose closes the Statement without
     * checking it.
     */
    private boolean        closeStatement;

    /**
     * conn.getTrace() is called here, so conn must not be null; the trace is cached and reused for
     * every later call.
     */
    public JDBCResultSet(JDBCConnection conn, ResultSet rs, 
                         Statement stmt, boolean canCloseStatement)
    {
        this.connection = conn;
        this.rs = rs;
        this.stmt = stmt;
        this.trace = conn.getTrace();
        this.closeStatement = canCloseStatement;
    }

    public JDBCMetaData getDatabaseMetaData()
    {
        return this.connection.getMetaData();
    }

    /**
     * Builds the column list at once through getImpl(), so the result set must still be open; any
     * SQLException goes through newJDBCException and may close this object.
     */
    public JDBCResultSetMetaData getMetaData() throws JDBCException
    {
        try
        {
            return new JDBCResultSetMetaData(this);
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_RS_METADATA);
        }
    }
    
    /**
     * Runs only from newJDBCException: when statements are not reused it releases both result set
     * and Statement after a failure, and when they are reused it leaves both open.
     */
    private void conditionalClose()
    {
        if (!this.connection.getProperties().getReuseStatements())
        {
            closeResultSet();
            closeStatement();
        }
    }

    /**
     * Closes statement.
     */
    private void closeStatement()
    {
        JDBCLib.Close(this.stmt, this.trace);
        // Clearing the reference records that the Statement is closed.
        this.stmt = null;
    }

    JDBCTrace getTrace()
    {
        return this.trace;    
    }
    
    /**
     * Package-private raw access, used by JDBCResultSetMetaData to read column count, names and
     * types.
     */
    ResultSet getImpl()
    {
        return this.rs;
    }

    /**
     * Reads the value at 1-based position index using the getter that matches the column's SQL
     * type, checks it is not NULL, and wraps its string form in a JDBCField. contextName appears
     * only in error messages. Any NULL value, an empty string, or an unlisted type raises a
     * JDBCException, so a returned field always carries text. Raw SQLExceptions are not wrapped
     * here and go straight to the caller.
     */
    JDBCField getField(JDBCColumn column, String contextName, int index) 
        throws JDBCException, SQLException
    {
        JDBCField field = null;
        int type = column.getSQLType();
        // Character types are tested before every other branch, so they are read with getString
        // even if a later test would also match.
        if (SQLTypes.IsSmallString(type))
        {
            this.trace.trace("CALLING ResultSet.getString(int)", 5);
            this.trace.trace("WITH PARAM 1:  " + index, 5);
            String value = this.rs.getString(index);
            this.trace.trace("CALLED", 5);
            this.trace.trace("RETURNED VALUE:  " + value, 5);
            this.trace.traceException(this.rs.getWarnings());
            if (value == null)
            {
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = NULL", 3);
                // value is null here, so the message reads "returned 'null'" in lower case, unlike
                // the 'NULL' used by the other branches.
                throw new JDBCException("Function '" + contextName + 
                    "' returned '" + value + "' at result set index " + 
                    index + ".");
            }
            else
            {
                // An empty string is refused just like NULL: for a value of "" compareTo returns 0
                // and the same style of exception is thrown with ''.
                int compVal = "".compareTo(value);
                if (compVal == 0)
                {
                    throw new JDBCException("Function '" + contextName + 
                        "' returned '" + value + "' at result set index " + 
                        index + ".");
                }
            }
            this.trace.trace("\tRS value @ index " + index + 
                             ", field '" + column + "' = '" + value + "'", 3);
            field = new JDBCField(column, value);
        }
        else
        {
            if (SQLTypes.IsJavaBigDecimal(type))
            {
                this.trace.trace("CALLING ResultSet.getBigDecimal(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                // The column's own scale is passed, so the string form has that many decimal
                // places.
                java.math.BigDecimal value = 
                    this.rs.getBigDecimal(index, column.getScale());
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (value == null)
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, value.toString());
            }
            else if (type == java.sql.Types.BIGINT)
            { 
                this.trace.trace("CALLING ResultSet.getLong(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                long value = this.rs.getLong(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a stored 0
                // from a missing value; the other primitive branches below rely on the same check.
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName +
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                // For example, a BIGINT of 42 at index 2 becomes the field text "42".
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (type == java.sql.Types.DOUBLE)
            {
                this.trace.trace("CALLING ResultSet.getDouble(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                double value = this.rs.getDouble(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (type == java.sql.Types.INTEGER)
            {
                this.trace.trace("CALLING ResultSet.getInt(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                int value = this.rs.getInt(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (SQLTypes.IsJavaFloat(type))
            {
                this.trace.trace("CALLING ResultSet.getFloat(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                float value = this.rs.getFloat(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (type == java.sql.Types.SMALLINT)
            {
                this.trace.trace("CALLING ResultSet.getShort(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                short value = this.rs.getShort(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (type == java.sql.Types.TINYINT)
            {
                this.trace.trace("CALLING ResultSet.getByte(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                byte value = this.rs.getByte(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                    ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, String.valueOf(value));
            }
            else if (type == java.sql.Types.BIT)
            {
                this.trace.trace("CALLING ResultSet.getBoolean(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                boolean value = this.rs.getBoolean(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                    ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                // The boolean is passed through JDBCLib.ToNumber before String.valueOf, so the
                // field holds that method's numeric form and not "true" or "false".
                field = new JDBCField(column, 
                    String.valueOf(JDBCLib.ToNumber(value)));
            }
            else if (SQLTypes.IsSmallBinary(type))
            {
                this.trace.trace("CALLING ResultSet.getBytes(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                byte[] value = this.rs.getBytes(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (this.rs.wasNull())
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                    ", field '" + column + "' = NULL", 3);
                    this.trace.traceException(this.rs.getWarnings());
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                // Binary values are stored as Base64 text; every three input bytes become four
                // characters.
                String encoded = 
                    String.valueOf(Base64Codec.encode(value));
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + encoded, 3);
                field = new JDBCField(column, encoded);
            }
            else if (type == java.sql.Types.TIMESTAMP)
            {
                this.trace.trace("CALLING ResultSet.getTimestamp(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                java.sql.Timestamp value = this.rs.getTimestamp(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                // Object getters return null for SQL NULL, so the timestamp, date and time
                // branches test the value directly and do not call wasNull.
                if (value == null)
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff;
                // Date and Time below give yyyy-mm-dd and hh:mm:ss.
                field = new JDBCField(column, value.toString());
            }
            else if (type == java.sql.Types.DATE)
            {
                this.trace.trace("CALLING ResultSet.getDate(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                java.sql.Date value = this.rs.getDate(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (value == null)
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, value.toString());
            }
            else if (type == java.sql.Types.TIME)
            {
                this.trace.trace("CALLING ResultSet.getTime(int)", 5);
                this.trace.trace("WITH PARAM 1:  " + index, 5);
                java.sql.Time value = this.rs.getTime(index);
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + value, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (value == null)
                {
                    this.trace.trace("\tRS value @ index " + index + 
                                     ", field '" + column + "' = NULL", 3);
                    throw new JDBCException("Function '" + contextName + 
                        "' returned 'NULL' at result set index " + index + 
                        ".");
                }
                this.trace.trace("\tRS value @ index " + index + 
                                 ", field '" + column + "' = " + value, 3);
                field = new JDBCField(column, value.toString());
            }
            else
            {
                // Any type not matched above, for example a large binary or large text column,
                // ends here with an error naming the type.
                throw new JDBCException("Unsupported " + "primary key type '" +  
                    column.getSQLTypeAsString() + "'.");
            }
        }

        return field;
    }

    /**
     * Reads by column name, not position, so it depends on the driver's name lookup. Unlike
     * getField, SQL NULL comes back as null instead of throwing. Small binaries become Base64
     * text, large binaries are streamed through a Base64 encoder, and all other types use
     * getString.
     */
    public String getString(JDBCColumn column) throws JDBCException
    {
        try
        {
            String value = null;
            int type = column.getSQLType();
            JDBCIdentifier name = column.getName();
            // Small binaries are read fully into memory with getBytes and encoded in one step.
            if (SQLTypes.IsSmallBinary(type))
            {
                this.trace.trace("CALLING ResultSet.getBytes(String)", 5);
                this.trace.trace("WITH PARAM 1:  " + name, 5);
                byte[] temp = this.rs.getBytes(name.toString());
                this.trace.trace("CALLED", 5);
                this.trace.trace("RETURNED VALUE:  " + temp, 5);
                this.trace.traceException(this.rs.getWarnings());
                if (temp == null)
                {
                    value = null;
                }
                else
                {
                    value = new String(Base64Codec.encode(temp));
                }
            }
            else
            {
                // Large binaries are read as a stream so the whole value is never held as a byte
                // array; the Base64 text is still gathered in memory.
                if (SQLTypes.IsLargeBinary(type))
                {
                    StringWriter sw = null;
                    Base64OutputStream b64OutputStream = null;
                    this.trace.trace("CALLING " + 
                                     "ResultSet.getBinaryStream(String)", 5);
                    this.trace.trace("WITH PARAM 1:  " + name, 5);
                    InputStream inputStream = 
                        this.rs.getBinaryStream(name.toString());
                    this.trace.trace("CALLED", 5);
                    this.trace.trace("RETURNED VALUE:  " + inputStream, 5);
                    this.trace.traceException(this.rs.getWarnings());
                    try
                    {
                        if (inputStream == null)
                        {
                            value = null;
                        }
                        else
                        {
                            sw = new StringWriter();
                            b64OutputStream = new Base64OutputStream(sw);
                            // Copies the whole stream through the encoder into sw; the flush calls
                            // push any buffered characters into sw before toString.
                            b64OutputStream.write(inputStream);
                            b64OutputStream.flush();
                            sw.flush();
                            value = sw.toString();
                        }
                    }
                    catch (IOException ioe)
                    {
                        JDBCException je = new JDBCException(ioe.toString());
                        je.setException(ioe);
                        je.setPrintStackTrace(true);
                        throw je;
                    }
                    finally
                    {
                        if (sw != null)
                        {
                            try
                            {
                                sw.close();
                            }
                            catch (IOException ioex) { }
                        }
                        if (b64OutputStream != null)
                        {
                            try
                            {
                                b64OutputStream.close();
                            }
                            catch (IOException ioex) { }
                        }
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException ioex) { }
                        }
                    }
                }
                else
                {
                    this.trace.trace("CALLING ResultSet.getString(String)", 5);
                    this.trace.trace("WITH PARAM 1:  " + name, 5);
                    value = this.rs.getString(name.toString());
                    this.trace.trace("CALLED", 5);
                    this.trace.trace("RETURNED VALUE:  " + value, 5);
                    this.trace.traceException(this.rs.getWarnings());
                }
            }

            return value;
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_VALUE);
        }   
    }

    /**
     * Moves the cursor one row; when it returns false the result set is closed at once, so callers
     * must not read values after a false result.
     */
    public boolean next() throws JDBCException
    {
        try
        {
            this.trace.trace("CALLING ResultSet.next()", 5);
            boolean value = this.rs.next();
            this.trace.trace("CALLED", 5);
            this.trace.trace("RETURNED VALUE:  " + value, 5);
            this.trace.traceException(this.rs.getWarnings());
            if (!value)
            {
                // close() also releases the Statement when closeStatement is true, so a fully read
                // result set frees its resources without an explicit close call.
                close();
            }

            return value;
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_ADVANCE);
        }
    }
    
    /**
     * Thin pass-through: NULL comes back as null, driver warnings are not traced, and only
     * SQLExceptions are translated.
     */
    public String getString(int index) throws JDBCException
    {
        String value = null;
        try
        {
            this.trace.trace("CALLING ResultSet.getString(int)", 5);
            this.trace.trace("WITH PARAM 1:  " + 1, 5);
            this.trace.trace("WITH PARAM 2:  " + 0, 5);
            value = this.rs.getString(index);
            this.trace.trace("CALLED", 5);
            this.trace.trace("RETURNED VALUE:  " + value, 5);
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_VALUE);
        }
        
        return value;
    }
    
    /**
     * Uses the JDBC getBigDecimal(int, int) form with a caller-chosen scale; NULL comes back as
     * null.
     */
    public java.math.BigDecimal getBigDecimal(int index, int decimals) 
        throws JDBCException
    {
        java.math.BigDecimal value = null;
        try
        {
            this.trace.trace("CALLING ResultSet.getBigDecimal(int, int)", 5);
            this.trace.trace("WITH PARAM 1:  " + 1, 5);
            this.trace.trace("WITH PARAM 2:  " + 0, 5);
            value = this.rs.getBigDecimal(index, decimals);
            this.trace.trace("CALLED", 5);
            this.trace.trace("RETURNED VALUE:  " + value, 5);
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_VALUE);
        }
        
        return value;
    }
    
    /**
     * JDBC getInt returns 0 for SQL NULL, and this method does not call wasNull, so a caller
     * cannot tell NULL from 0 here.
     */
    public int getInt(int index) throws JDBCException
    {
        int value = Integer.MIN_VALUE;
        try
        {
            this.trace.trace("CALLING ResultSet.getInt(int)", 5);
            this.trace.trace("WITH PARAM 1:  " + 4, 5);
            value = this.rs.getInt(index);
            this.trace.trace("CALLED", 5);
            this.trace.trace("RETURNED VALUE:  " + value, 5);
        }
        catch (SQLException se)
        {
            throw newJDBCException(se, ERROR_VALUE);
        }
        
        return value;
    }

    private void closeResultSet()
    {
        // Setting rs to null afterwards marks the result set as closed.
        JDBCLib.Close(this.rs, this.trace);
        this.rs = null;
    }

    /**
     * Always closes the result set; the Statement is closed only when the constructor's
     * canCloseStatement was true, leaving a shared Statement open for reuse.
     */
    public void close()
    {
        closeResultSet();
        if (this.closeStatement)
        {
            closeStatement();
        }
    }

    /**
     * Declared to throw but returns the exception, so callers write "throw newJDBCException(...)"
     * and the compiler sees the method end. Each call may close the result set and Statement
     * first.
     */
    private JDBCException newJDBCException(SQLException se, 
                                           String message) throws JDBCException
    {
        // Closing happens before the exception is built, so later calls on this object after a
        // failure may find rs or stmt already null.
        conditionalClose();
        JDBCException je = null;
        // A bad connection overrides the caller's message: for example a failed next() on a
        // dropped link reports "Connection is bad." of type app-connection at level 3 and not
        // ERROR_ADVANCE.
        if (this.connection.isBad(se))
        {
            je = new JDBCException("Connection is bad.");
            je.setType("app-connection");
            je.setLevel(3);
        }
        else
        {
            je = new JDBCException(message);
            je.setType("app-general");
            je.setLevel(2);
            je.setPrintStackTrace(true);
        }

        // The original SQLException is attached in both cases so the cause is kept.
        je.setException(se);
        return je;
    }
}
