package internal.atlaslite.jcce.encoding;

import java.nio.charset.Charset;

/**
 * Says how stored values are encoded, how to return them, and in which character set.
 */
public interface HasEncodingDefinition {
  EncodingType getInEncoding();

  EncodingType getOutEncoding();

  Charset getCharset();
}
