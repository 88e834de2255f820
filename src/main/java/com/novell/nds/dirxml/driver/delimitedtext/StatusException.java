package com.novell.nds.dirxml.driver.delimitedtext;

/**
 * This exception can be thrown by any interface implementation.
 */
public class StatusException extends Exception {
  /**
   * Indicates that Designer Driver reports this exception with status level WARNING
   */
  public static final int STATUS_WARNING = 0;

  /**
   * Indicates that Designer Driver reports this exception with status level ERROR
   */
  public static final int STATUS_ERROR = 1;

  /**
   * Indicates that Designer Driver reports this exception with status level FATAL
   */
  public static final int STATUS_FATAL = 2;

  /**
   * Holds the level given to the constructor. It is not checked against STATUS_WARNING,
   * STATUS_ERROR or STATUS_FATAL, so getStatusLevel returns whatever int was passed.
   */
  private int statusLevel;

  /**
   * Creates an instance of the exception class.
   * @param statusLevel:
   * <code>StatusException.STATUS_WARNING</code><br>
   * <code>StatusException.STATUS_ERROR</code><br>
   * <code>StatusException.STATUS_FATAL</code><br>
   * @param msg the status message
   */
  public StatusException(int statusLevel, String msg) {
    super(msg);
    this.statusLevel = statusLevel;
  }

  /**
   * Returns the status level defined at the constructor.
   * @return status level, e.g.<br>
   * <code>StatusException.STATUS_WARNING</code><br>
   * <code>StatusException.STATUS_ERROR</code><br>
   * <code>StatusException.STATUS_FATAL</code><br>
   */
  public int getStatusLevel() {
    return statusLevel;
  }
}
