/*
 * Wraps an optional driver Trace and filters messages by the trace level read when the Trace is
 * set. A message is written only when a Trace is present and the message level is at most that
 * configured level. Every method returns without output when no Trace is set. Helpers format
 * SQLException chains, column metadata and event-log records as multi-line blocks at fixed levels.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.Trace;

import java.sql.DriverManager;
import java.sql.SQLException;

public class JDBCTrace {
	public static final int LEVEL_GENERAL = 1;
	public static final int LEVEL_PROPERTIES = 2;
	public static final int LEVEL_CONNECTION = 3;
	public static final int LEVEL_VERBOSE = 4;
	public static final int LEVEL_JDBC = 5;
	public static final int LEVEL_ODBC = 6;
	private static final int DEFAULT_LEVEL = 2147483647;
	private static final int NO_OF_TABS = 1;
	private static final int TAB_LENGTH = 4;
	private int level;
	private Trace trace;

	public JDBCTrace() {
	}

	public JDBCTrace(Trace trace) {
		setTrace(trace);
	}

	Trace getImpl() {
		return this.trace;
	}

	/**
	 * The configured level is read once here, so changing the Trace's level later has no effect
	 * until setTrace is called again.
	 */
	public void setTrace(Trace trace) {
		this.trace = trace;
		if (this.trace != null) this.level = this.trace.getTraceLevel(); else
			this.level = DEFAULT_LEVEL;
	}

	public void resetIndent() {
		if (this.trace == null) return;
		this.trace.resetIndent();
	}

	public void indent()
	{
		if (this.trace == null) return;
		this.trace.pushIndent(1);
	}

	public void outdent()
	{
		if (this.trace == null) return;
		this.trace.popIndent();
	}

	/**
	 * For example, with a configured level of 3, a message at level 4 is dropped and one at level
	 * 3 is written.
	 */
	public void trace(String message, int level)
	{
		if ((this.trace == null) || (level > this.level)) return;
		this.trace.trace(message, level);
	}

	/**
	 * JDBC driver-manager logging is sent to System.out only when the configured level reaches
	 * LEVEL_ODBC (6); below that it is switched off. With no Trace set, the global log stream is
	 * left unchanged.
	 */
	public void setTraceODBC()
	{
		if (this.trace != null)
			if (LEVEL_ODBC > this.level) DriverManager.setLogStream(null); else DriverManager.setLogStream(System.out);
	}

	public Trace getTrace()
	{
		return this.trace;
	}

	/**
	 * Static form of the level filter for callers that hold a Trace and a write level but no
	 * JDBCTrace instance.
	 */
	public static void Trace(Trace drv, int writeLevel, String message, int level)
	{
		if ((drv == null) || (level > writeLevel)) return;
		drv.trace(message, level);
	}

	/**
	 * Writes every exception in the SQLException chain, following getNextException until it
	 * returns null, each at level 5.
	 */
	public void traceException( SQLException ex )
	{
		if ( ex == null ) return;
		if ( ( trace == null ) || ( 5 > level ) ) return;

		while ( ex != null )
		{
			trace.trace( ex.toString(), 5 );
			ex = ex.getNextException();
		}

		return;
	}

	public void traceException( Exception ex )
	{
		if ( ex == null ) return;
		if ( ( trace == null ) || ( 5 > level ) ) return;
		trace.trace( ex.toString(), 5 );
		return;
	}

	/**
	 * Writes the column block at level 4, and only when the configured level is at least 4.
	 */
	public void traceColumn( JDBCColumn column )
	{
		if ( ( trace != null ) && ( 4 <= level ) )
		{
			trace.trace( "BEGIN Column.", 4 );
			trace.trace( "\tName:            '" + column + "'", 4 );
			trace.trace( "\tSQL Type:        " + column.getSQLTypeAsString(), 4 );
			trace.trace( "\tScale:           " + column.getScale(), 4 );
			trace.trace( "\tPrecision/Size:  " + column.getPrecision(), 4 );
			trace.trace( "\tPosition:        " + column.getPosition(), 4 );
			trace.trace( "\tNullable:        " + column.getNullable(), 4 );
			trace.trace( "END   Column.", 4 );
		}
		return;
	}

	/**
	 * Every field is padded to the log table's longest column-name length, so the values line up
	 * in one column of the trace output.
	 */
	public void traceRecord( JDBCEventLogRecord record )
	{
		if ( ( trace != null ) && ( 3 <= level ) )
		{
			JDBCEventLog table = record.getLogTable();
			String idString = record.getID().toString();
			int width = table.getLongestColumnNameLength();

			trace.trace( "BEGIN Record.", 3 );
			traceField( table.getIDColumn(), idString, width, false );
			traceField( table.getTypeColumn(), record.getLiteralType(), width, false );
			traceField( table.getPerpetratorColumn(), record.getLiteralPerpetrator(), width, true );
			traceField( table.getTableColumn(), record.getLiteralTableName(), width, true );
			traceField( table.getKeyColumn(), record.getLiteralKey(), width, true );
			traceField( table.getColumnColumn(), record.getLiteralColumnName(), width, true );
			traceField( table.getOldValueColumn(), record.getOldValue(), width, true );
			traceField( table.getNewValueColumn(), record.getNewValue(), width, true );
			trace.trace( "END   Record.", 3 );
		}

		return;
	}

	/**
	 * Pads the column name with spaces up to width, then adds two spaces and the value. For
	 * example, with width 10 and a 4-character name, 6 spaces are added before the two-space gap.
	 * A null value prints as NULL without quotes, even when quotes is true.
	 */
	private void traceField( JDBCColumn column, String value, int width, boolean quotes )
	{
		int leng = 0;
		int space = 0;
		int delta = 0;
		StringBuffer buf = null;

		if ( value == null )
		{
			value = "NULL";
			quotes = false;
		}

		leng = column.getName().length();
		space = width - leng;
		delta = quotes ? 5 : 3;

		// This only sizes the buffer up front; StringBuffer grows as needed if the estimate is
		// short.
		buf = new StringBuffer( NO_OF_TABS*TAB_LENGTH + leng + space + value.length() + delta );
	
		buf.append( "\t" + column + ":" );
		while ( space > 0 ) { buf.append( " " ); space -= 1; }
		buf.append( "  " );
		if ( quotes ) buf.append( "'" + value + "'" );
			else buf.append( value );
		trace.trace( buf.toString(), 3 );

		return;
	}
}
