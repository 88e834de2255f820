package internal.atlaslite.jcce.net;

import java.nio.charset.Charset;

/**
 * The media types the library reads and writes.
 */
public enum MediaType {
  APPLICATION_JSON("application/json"),
  APPLICATION_JWT("application/jwt"),
  APPLICATION_FORM_URLENCODED("application/x-www-form-urlencoded"),
  TEXT_XML("text/xml");

  private final String m_contentType;

  MediaType(String contentType) {
    m_contentType = contentType;
  }

  public String toContentType() {
    return m_contentType;
  }

  /** The Content-Type value with the charset parameter. */
  public String toContentType(Charset charset) {
    return (charset == null) ? m_contentType : m_contentType + "; charset=" + charset.name();
  }

  /**
   * The type of a Content-Type value (parameters ignored); "application/" may be left out, as
   * in JOSE headers ("JWT"). Null when unknown.
   */
  public static MediaType fromContentType(String contentType) {
    if (contentType != null) {
      String type = contentType.split(";", 2)[0].trim();
      for (MediaType next : values()) {
        if (next.m_contentType.equalsIgnoreCase(type)
            || next.m_contentType.equalsIgnoreCase("application/" + type)) {
          return next;
        }
      }
    }
    return null;
  }
}
