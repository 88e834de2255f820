/*
 * Declares the connection operations used on the subscription side, beyond those of
 * JDBCConnection: calling a parsed JDBCStoredRoutine with a map and a list, selecting a column's
 * maximum as a string, and deleting, inserting and updating against a JDBCIdentifier, each
 * reporting failure as JDBCException.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.List;
import java.util.Map;

public interface JDBCSubscriptionConnection extends JDBCConnection
{
	void callRoutine(JDBCStoredRoutine paramJDBCStoredRoutine, Map paramMap, List paramList)
			throws JDBCException;

	String selectMax(JDBCColumn paramJDBCColumn)
			throws JDBCException;

	int deleteFrom(JDBCIdentifier paramJDBCIdentifier, List paramList)
			throws JDBCException;

	int insertInto(JDBCIdentifier paramJDBCIdentifier, List paramList)
			throws JDBCException;

	int update(JDBCIdentifier paramJDBCIdentifier, List paramList1, List paramList2)
			throws JDBCException;
}
