package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Collects one log message piece by piece and logs it when closed. The terse level decides
 * whether the message is logged, the verbose level whether details are added.
 */
public class LogMessageBuilder implements AutoCloseable {
  /** Logs nothing. */
  public static final LogMessageBuilder NULL_INSTANCE = new LogMessageBuilder(Level.OFF, Level.OFF, null);

  /** Restores the level that was in force before {@link #pushLevel(Level)}. */
  public interface LevelState extends AutoCloseable {
    @Override
    void close();
  }

  private final Level m_verbose;
  private final CommonLogger m_logger;
  private final StringBuilder m_sb;
  private Level m_level;

  public LogMessageBuilder(Level terse, Level verbose, CommonLogger logger) {
    m_level = terse;
    m_verbose = verbose;
    m_logger = logger;
    m_sb = logger != null ? new StringBuilder() : null;
  }

  public boolean isLoggable(Level level) {
    return m_logger != null && level != Level.OFF && m_logger.isLoggable(level);
  }

  public boolean isLoggableTerse() { return isLoggable(m_level); }

  public boolean isLoggableVerbose() { return isLoggable(m_verbose); }

  /** The text collected so far, or null when nothing can be logged. */
  public StringBuilder getStringBuilder() { return m_sb; }

  public LogMessageBuilder append(String s) {
    if (m_sb != null) m_sb.append(s);
    return this;
  }

  /** Logs at the given level until the returned state is closed. */
  public LevelState pushLevel(Level level) {
    final Level previous = m_level;
    m_level = level;
    return () -> m_level = previous;
  }

  @Override
  public void close() {
    if (m_sb != null && m_sb.length() > 0) {
      if (isLoggableTerse()) m_logger.log(m_level, m_sb.toString());
      m_sb.setLength(0);
    }
  }
}
