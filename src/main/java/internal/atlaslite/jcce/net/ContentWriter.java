/*
 * Describes request content by media type and character set and writes its bytes to a stream. It
 * can also render that content for logs and describe itself as text.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes the content of a request.
 */
public interface ContentWriter extends HasLoggingContentFormatter, HasBuildString {
  MediaType getMediaType();

  Charset getEncoding();

  void writeContent(OutputStream out) throws IOException;
}
