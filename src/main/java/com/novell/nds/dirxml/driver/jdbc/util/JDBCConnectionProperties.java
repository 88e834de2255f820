/*
 * Holds the settings used to open and manage a JDBC connection. The URL and credentials are fixed
 * at construction, while isolation level, statement reuse, statement-result handling, manual
 * transactions, connection testing and connection initialization can be changed later. The
 * constructor fills defaults, some taken from JDBCConfigData, and each setter overrides one of
 * them. Nothing here validates the values or acts on them.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester;

import java.util.StringTokenizer;

public class JDBCConnectionProperties
	{
	private static final String INIT_DELIMITER = ";";
	
	private String url;

	private String userName;

	private String password;

	private TransactionIsolationLevel level;

	private boolean reuseStatements;

	private StatementResults handleStmtResults;
	
	private DBConnectionTester tester;

	private StringTokenizer init;
	
	private String testStatement;
	
	private int transactions;

	private int testerVersion;
	
	public JDBCConnectionProperties (String url, String userName, String password)
		{
		this.url = url;
		this.userName = userName;
		this.password = password;
		level = JDBCConfigData.ISOLATION_LEVEL;
		reuseStatements = true;
		handleStmtResults = JDBCConfigData.HANDLE_STMT_RESULTS;
		// Defaults to 2, the same number as JDBCConstants.UNKNOWN.
		transactions = 2;
		tester = null;
		init = null;
		testStatement = null;
		}
		
	public void setTestStatement (String testStatement)
		{
		this.testStatement = testStatement;
		}
	
	public String getTestStatement ()
		{
		return testStatement;
		}
	
	public void setTransactionIsolationLevel (TransactionIsolationLevel level)
		{
		this.level = level;
		}
				
	public TransactionIsolationLevel getTransactionIsolationLevel()
		{
		return level;
		}
		
	public void setReuseStatements (boolean reuseStatements)
		{
		this.reuseStatements = reuseStatements;
		}

	public boolean getReuseStatements ()
		{
		return reuseStatements;
		}
		
	/**
	 * A null argument leaves any earlier tokenizer in place. Otherwise the string is split on
	 * semicolons, and StringTokenizer skips empty pieces, so "a;;b" yields "a" and then "b".
	 */
	public void setConnectionInit (final String s)
		{
		if (s != null){
			init = new StringTokenizer (s, INIT_DELIMITER);
		}
		}
	
	/**
	 * Returns the same stateful tokenizer on every call, so tokens consumed by one caller are gone
	 * for the next. It stays null until setConnectionInit receives a non-null string.
	 */
	public StringTokenizer getConnectionInit ()
		{
		return init;
		}
		
	public void setConnectionTester (DBConnectionTester tester)
		{
		this.tester = tester;
		}
		
	public DBConnectionTester getConnectionTester ()
		{
		return tester;
		}
		
	public void setTesterVersion(int testerVersion){
		this.testerVersion=testerVersion;
	}
	/**
	 * Returns 0 unless setTesterVersion was called, because the constructor leaves this field at
	 * its default.
	 */
	public int getTesterVersion(){
		return testerVersion;
	}
	public void setHandleStatementResults (StatementResults handleStmtResults)
		{
		this.handleStmtResults = handleStmtResults;
		}
	
	public void setUseManualTransactions (int transactions)
		{
		this.transactions = transactions;
		}
	
	public int getUseManualTransactions ()
		{
		return transactions;
		}
	
	public StatementResults getHandleStatementResults ()
		{
		return handleStmtResults;
		}
		
	public String getUserName ()
		{
		return userName;
		}
		
	public String getURL ()
		{
		return url;
		}
	public String getPassword(){
		return password;
	}
	}
