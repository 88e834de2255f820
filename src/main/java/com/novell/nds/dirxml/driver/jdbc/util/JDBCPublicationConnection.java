package com.novell.nds.dirxml.driver.jdbc.util;

import java.math.BigDecimal;
import java.util.List;

/**
 * An enhanced JDBC connection for reading and writing the event log table.
 */
public interface JDBCPublicationConnection extends JDBCConnection {

  /**
   * Constant which represents the statement for retrieving the first row
   * from the event log.
   */
  public static final int FIRST_SELECT = 0;

  /**
   * Constant which represents the statement for retrieving the nth row
   * from the event log.
   */
  public static final int NTH_SELECT = 1;

  /**
   * Constant which represents the statement for updating the status of an
   * event in the event log.
   */
  public static final int UPDATE_EVENT_STATUS = 2;

  /**
   * Constant which represents the statement for updating the status of
   * events in the event log which carry the same group id.
   */
  public static final int UPDATE_GROUP_STATUS = 3;

  /**
   * Constant which represents the statement for deleting events from
   * the event log.
   */
  public static final int DELETE_GROUP = 4;

  /**
   * Constant which represents the statement for marking an event's group
   * as processed.
   */
  public static final int SET_GROUP_PROCESSED = 5;

  /**
   * Constant used internally to refer to an index into the values
   * representing the SQL statement.  All statements are represented in 2
   * forms, a String form and a JDBCStatement form.  This constant refers
   * to the String form of the statement.
   */
  public static final int INDEX_STRING = 0;

  /**
   * Constant used internally to refer to an index into the values
   * representing the SQL statement.  All statements are rrepresented in 2
   * forms, a String form and a JDBCStatement form.  This constant refers
   * to the JDBCStatement form of the statement.
   */
  public static final int INDEX_STATEMENT = 1;

  /**
   * Constant used internally to refer to the number of statements maintained.
   */
  public static final int NO_OF_STATEMENTS = 6;

  /**
   * Constant used internally to refer to a number of rows.
   */
  public static final int NO_OF_ROWS = 6;

  /**
   * Constant used internally to refer to a number of columns.
   */
  public static final int NO_OF_COLUMNS = 2;

  /**
   * Sets the log table to be used for this connection.
   *
   * @param eventLog The JDBCEventLog to use.
   * @throws JDBCException If the given event log is invalid.
   */
  public void setLogTable (JDBCEventLog eventLog) throws JDBCException;

  /**
   * Queries the event log table configured for this connection for events
   * belonging to the group identified by the given group id.
   *
   * @param groupId The group id of the events to retrieve.
   * @param cache The metadata cache to use.
   * @return A JDBCResultSet plus metadata representing the event.
   * @throws JDBCException If an error occurs fetching the events.
   */
  public JDBCResultSet queryEventLog (BigDecimal groupId, JDBCMetaData cache) throws JDBCException;

  /**
   * Tags the event identified by the given record id and belonging to the
   * group identified by the given group id as having been processed.
   *
   * @param recordId A unique identifier for the record.
   * @param groupId The group id.
   * @throws JDBCException If an error occurs modifying the log table.
   */
  public void setProcessed (String recordId, BigDecimal groupId) throws JDBCException;

  /**
   * Deletes the record from the log table identified by the given record id
   * and belonging to the group identified by the given group id.
   *
   * @param recordId A unique identifier for the record.
   * @param groupId The group id.
   * @throws JDBCException If an error occurs modifying the log table.
   */
  public void delete (String recordId, BigDecimal groupId) throws JDBCException;

  /**
   * Updates the event status for all of the eventId in the given list with
   * the given status.
   *
   * @param statusList A List of String objects, where each String object
   * uniquely identified one event in the database.
   * @param status The new status for each of the specified records.
   * @param groupId The group id.
   * @throws JDBCException If an error occurs modifying the log table.
   */
  public void updateRecordStatus (List statusList, String status, BigDecimal groupId) throws JDBCException;

  /**
   * Updates the event status for the given eventId.
   *
   * @param recordId A unique identifier for the record.
   * @param status The new status for the record.
   * @param newGroupId The new groupId to set on the record.
   * @param groupId The group id.
   * @throws JDBCException If an error occurs modifying the log table.
   */
  public void updateRecordStatus (String recordId, String status, BigDecimal newGroupId, BigDecimal groupId) throws JDBCException;
}
