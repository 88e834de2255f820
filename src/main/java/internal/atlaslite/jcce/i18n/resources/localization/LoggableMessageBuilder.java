package internal.atlaslite.jcce.i18n.resources.localization;

import java.util.UUID;
import java.util.logging.Level;

/**
 * Builds a {@link LoggableMessage}.
 */
public class LoggableMessageBuilder {
  private final String m_message;
  private final String m_correlationId;
  private Level m_level = Level.INFO;

  /**
   * @param withCorrelationId true to give the message a new correlation id
   */
  public LoggableMessageBuilder(String message, boolean withCorrelationId) {
    m_message = message;
    m_correlationId = withCorrelationId ? UUID.randomUUID().toString() : null;
  }

  public LoggableMessageBuilder level(Level level) {
    if (level != null) m_level = level;
    return this;
  }

  public LoggableMessage build() {
    return new LoggableMessage(m_message, m_level, m_correlationId);
  }
}
