package internal.atlaslite.jcce.net;

import java.nio.charset.Charset;

/**
 * Renders request or response content for a log; by default the text as it is.
 */
public interface HasLoggingContentFormatter {
  default String formatForLogging(byte[] bytes, Charset charset) {
    return (bytes == null) ? "" : new String(bytes, charset);
  }
}
