/*
 * Defines what a driver database connection offers: opening, resetting and closing, running arrays
 * of SQL statements as updates, plain executions or queries, stepping through several results, and
 * transactions with an optional isolation level and transaction id. It also carries the
 * connection's properties, trace and metadata, and exposes the underlying java.sql.Connection
 * through getImpl.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface JDBCConnection
{
	void init() throws JDBCException;
	int executeUpdate( String[] sqlStatements ) throws JDBCException;
	void execute( String[] sqlStatements ) throws JDBCException;
	boolean getNextResult( JDBCResultSet[] rs, int[] updateCount ) throws JDBCException;
	void noMoreResults();
	Connection getImpl();
	void open() throws JDBCException;
	JDBCConnectionProperties getProperties();
	boolean isBad( SQLException jse ) throws JDBCException;
	void close();
	void beginTransaction( TransactionIsolationLevel isolationLevel, String xaid, boolean isJoinedTransaction )
		throws JDBCException;
	void beginTransaction() throws JDBCException;
	void endTransaction( String xaid, boolean isSuccess ) throws JDBCException;
	void endTransaction() throws JDBCException;
	void rollBack();
	JDBCResultSet executeQuery( String[] sqlStatements ) throws JDBCException;
	JDBCResultSet selectFrom( JDBCIdentifier table, Collection columnNames, List whereClause, List whereData )
		throws JDBCException;
	void reset() throws JDBCException;
	boolean isClosed();
	boolean isOpen();
	void setTrace( JDBCTrace trace );
	JDBCTrace getTrace();
	void setMetaData( JDBCMetaData connMetaData );
	JDBCMetaData getMetaData();
}
