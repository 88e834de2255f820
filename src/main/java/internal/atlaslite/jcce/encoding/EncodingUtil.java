package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

/**
 * Converts stored values between encodings.
 */
public final class EncodingUtil {
  private EncodingUtil() {
  }

  /**
   * Each value (bytes or text) decoded from its stored encoding and given back in the out
   * encoding; text is read and written in the charset (UTF-8 when null).
   */
  public static Collection<? extends String> decode(List<?> values, EncodingType in,
                                                    EncodingType out, Charset charset) {
    Charset cs = (charset != null) ? charset : StringUtil.UTF_8;
    List<String> ret = new ArrayList<>(values.size());
    for (Object value : values) {
      byte[] raw = (value instanceof byte[]) ? (byte[]) value : String.valueOf(value).getBytes(cs);
      if (in == EncodingType.BASE64) {
        raw = Base64.getMimeDecoder().decode(raw);
      }
      ret.add((out == EncodingType.BASE64) ? Base64Util.encode(raw)
          : new String(raw, cs));
    }
    return ret;
  }
}
