package internal.atlaslite.jcce.net;

/**
 * An HTTP request got an error status the caller did not handle.
 */
public class HttpException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int m_status;
  private final String m_content;

  public HttpException(int status, String message, String content) {
    super("HTTP " + status + ((message != null) ? " " + message : ""));
    m_status = status;
    m_content = content;
  }

  public int getStatus() {
    return m_status;
  }

  /** The response body, if any. */
  public String getContent() {
    return m_content;
  }
}
