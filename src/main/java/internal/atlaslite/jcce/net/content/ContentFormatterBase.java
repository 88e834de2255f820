package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.HasLoggingContentFormatter;

import java.nio.charset.Charset;

/**
 * Base of content readers and writers: renders content for logs through a formatter, if set.
 */
public abstract class ContentFormatterBase implements HasLoggingContentFormatter {
  private final HasLoggingContentFormatter m_formatter;

  protected ContentFormatterBase(HasLoggingContentFormatter formatter) {
    m_formatter = formatter;
  }

  protected HasLoggingContentFormatter getFormatter() {
    return m_formatter;
  }

  @Override
  public String formatForLogging(byte[] bytes, Charset charset) {
    return (m_formatter != null) ? m_formatter.formatForLogging(bytes, charset)
        : HasLoggingContentFormatter.super.formatForLogging(bytes, charset);
  }
}
