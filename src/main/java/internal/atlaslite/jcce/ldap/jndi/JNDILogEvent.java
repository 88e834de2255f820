/*
 * Immutable log record for the LDAP subsystem. The public constructors fold optional parameters
 * into a single message string. The private constructor also records the creating thread's name
 * and, as the source location, the first stack frame outside this class.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.LogAudience;

import java.util.logging.Level;

/**
 * A log message of the LDAP subsystem, with the place it was raised from.
 */
public class JNDILogEvent {
  /** Session id used when there is no session. */
  public static final String SESSIONID_INAPPROPRIATE = "-";

  private final String m_message;
  private final Level m_level;
  private final LogAudience m_audience;
  /**
   * Captured at construction, so it names the thread that created the event, not the one that
   * later logs it.
   */
  private final String m_threadName = Thread.currentThread().getName();
  private String m_className = "", m_methodName = "";
  private int m_lineNumber;

  public JNDILogEvent(String message, Level level) {
    // The cast selects the Object[] constructor, which then sets the audience to DEVELOPER.
    this(message, level, (Object[]) null);
  }

  public JNDILogEvent(String message, Level level, LogAudience audience) {
    this(message, level, audience, (Object[]) null);
  }

  public JNDILogEvent(String message, Level level, Throwable t) {
    // The throwable is appended to the message through its toString as a parameter. It is not kept
    // as a throwable.
    this(message, level, new Object[] {t});
  }

  public JNDILogEvent(String message, Level level, Object[] params) {
    this(message, level, LogAudience.DEVELOPER, params);
  }

  /** A numbered event of a session; the details follow the message number. */
  public JNDILogEvent(int messageNumber, String message, String sessionId, Level level, LogAudience audience, Object... details) {
    // With number 12, session "abc" and message "Bind failed", the text becomes "[12] session abc:
    // Bind failed". A null session leaves out the session part.
    this("[" + messageNumber + "] " + (sessionId != null ? "session " + sessionId + ": " : "") + message, level, audience, details);
  }

  private JNDILogEvent(String message, Level level, LogAudience audience, Object[] params) {
    StringBuilder sb = new StringBuilder(message != null ? message : "");
    // Null parameters are skipped. A separator is added only when text already exists, so an empty
    // message with parameters a and b gives "a, b".
    if (params != null) for (Object p : params) if (p != null) sb.append(sb.length() > 0 ? ", " : "").append(p);
    m_message = sb.toString();
    m_level = level;
    m_audience = audience;
    // Walks the current stack and stops at the first frame whose class is not JNDILogEvent, which
    // skips every chained constructor. If no such frame is found, the class and method stay empty
    // and the line stays 0.
    for (StackTraceElement e : new Throwable().getStackTrace()) {
      if (!e.getClassName().equals(JNDILogEvent.class.getName())) {
        m_className = e.getClassName();
        m_methodName = e.getMethodName();
        m_lineNumber = e.getLineNumber();
        break;
      }
    }
  }

  public String getMessage() { return m_message; }

  public Level getLevel() { return m_level; }

  public LogAudience getAudience() { return m_audience; }

  public String getClassName() { return m_className; }

  public String getMethodName() { return m_methodName; }

  public int getLineNumber() { return m_lineNumber; }

  public String getThreadName() { return m_threadName; }

  @Override
  public String toString() { return m_level + ": " + m_message; }
}
