package internal.atlaslite.jcce.logging;

/**
 * Who a log message is meant for.
 */
public enum LogAudience {
  USER, SYSADMIN, SUPPORT, DEVELOPER
}
