package internal.atlaslite.jcce.util;

import java.net.URLEncoder;
import java.nio.CharBuffer;

/**
 * HTTP helpers.
 */
public final class HttpUtil {
  /** HTTP request methods. */
  public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD
  }

  private HttpUtil() {
  }

  /** An Authorization header value of the given scheme. */
  public static String newAuthorization(String scheme, String credentials) {
    return scheme + " " + credentials;
  }

  /** A Basic Authorization header value; id and secret are form-encoded first (RFC 6749 2.3.1). */
  public static String newBasicAuthorization(String id, char[] secret) {
    String pair = URLEncoder.encode(id, StringUtil.UTF_8) + ":"
        + URLEncoder.encode(CharBuffer.wrap(secret).toString(), StringUtil.UTF_8);
    return newAuthorization("Basic", Base64Util.encode(StringUtil.toUTF8Bytes(pair)));
  }
}
