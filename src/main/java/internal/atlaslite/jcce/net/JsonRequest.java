/*
 * Sends one HTTP request through a JDK HttpURLConnection and turns the response into a result.
 * issue() opens the connection and applies the TLS overrides for HTTPS. It then sets the method,
 * an Accept header built from the reader's media types, the optional Authorization and the extra
 * headers, and writes a body through the ContentWriter when there is one. A 2xx response goes to
 * the ResponseReader with the charset taken from Content-Type. Any other status reads the error
 * stream and throws the error factory's exception or a plain HttpException. setAuthorization must
 * be called before issue for its value to be sent.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request whose response is read by a ResponseReader (JDK HttpURLConnection).
 * An error status becomes the exception the error factory makes, else an HttpException.
 */
public class JsonRequest<T, E extends HttpException> {
  /** Makes the exception for an error response, or null when the response is not one it knows. */
  public interface ErrorFactory<E extends HttpException> {
    /**
     * Receives the raw error body and the charset already parsed from the Content-Type; returning
     * null makes issue fall back to a plain HttpException.
     */
    E newException(int status, String contentType, byte[] content, Charset charset);
  }

  private final HttpUtil.HttpMethod m_method;
  private final URL m_url;
  private final ResponseReader<T> m_reader;
  private final ContentWriter m_writer;
  private final ErrorFactory<E> m_errorFactory;
  private final Map<String, String> m_headers;
  private final SSLSocketFactory m_socketFactory;
  private final HostnameVerifier m_hostnameVerifier;
  /**
   * The only mutable field: set by setAuthorization and read on each issue call.
   */
  private String m_authorization;

  public JsonRequest(HttpUtil.HttpMethod method, String url, ResponseReader<T> reader,
                     ContentWriter writer, SSLSocketFactory socketFactory,
                     HostnameVerifier hostnameVerifier) throws MalformedURLException {
    // With no error factory and no extra headers, every error status ends as a plain
    // HttpException.
    this(method, url, reader, writer, null, null, socketFactory, hostnameVerifier);
  }

  public JsonRequest(HttpUtil.HttpMethod method, String url, ResponseReader<T> reader,
                     ContentWriter writer, ErrorFactory<E> errorFactory,
                     Map<String, String> headers, SSLSocketFactory socketFactory,
                     HostnameVerifier hostnameVerifier) throws MalformedURLException {
    m_method = method;
    // The URL is parsed here, so a malformed URL fails at construction with MalformedURLException
    // rather than in issue.
    m_url = new URL(url);
    m_reader = reader;
    m_writer = writer;
    m_errorFactory = errorFactory;
    // A null map becomes an empty one, so issue can call forEach without a null check.
    m_headers = (headers != null) ? headers : Collections.emptyMap();
    m_socketFactory = socketFactory;
    m_hostnameVerifier = hostnameVerifier;
  }

  /** The Authorization header value. */
  public void setAuthorization(String authorization) {
    m_authorization = authorization;
  }

  /**
   * Scans the ';'-separated Content-Type parameters for a charset name, ignoring case and quotes;
   * e.g. "application/json; charset=\"ISO-8859-1\"" gives ISO-8859-1, while "text/xml" or a null
   * header gives UTF-8. An unknown charset name makes Charset.forName throw.
   */
  private static Charset charsetOf(String contentType) {
    if (contentType != null) {
      for (String param : contentType.split(";")) {
        // The split limit of 2 keeps any further '=' inside the value.
        String[] kv = param.trim().split("=", 2);
        if ((kv.length == 2) && kv[0].equalsIgnoreCase("charset")) {
          return Charset.forName(kv[1].replace("\"", "").trim());
        }
      }
    }
    return StringUtil.UTF_8;
  }

  public T issue() throws IOException, HttpException, E {
    HttpURLConnection c = (HttpURLConnection) m_url.openConnection();
    try {
      // The socket factory and hostname verifier apply only to HTTPS connections; plain HTTP
      // ignores them.
      if (c instanceof HttpsURLConnection) {
        if (m_socketFactory != null) {
          ((HttpsURLConnection) c).setSSLSocketFactory(m_socketFactory);
        }
        if (m_hostnameVerifier != null) {
          ((HttpsURLConnection) c).setHostnameVerifier(m_hostnameVerifier);
        }
      }
      c.setRequestMethod(m_method.name());
      // Accept lists the reader's media types joined by ", ", e.g. "application/json" for a JSON
      // reader; with no reader any type is accepted.
      c.setRequestProperty("Accept", (m_reader == null) ? "*/*"
          : m_reader.getSupportedMediaTypes().stream().map(MediaType::toContentType)
              .collect(Collectors.joining(", ")));
      if (m_authorization != null) {
        c.setRequestProperty("Authorization", m_authorization);
      }
      // The extra headers are set after Accept and Authorization, so an entry with the same name
      // overwrites them; the writer's Content-Type below in turn overwrites any Content-Type
      // entry.
      m_headers.forEach(c::setRequestProperty);
      if (m_writer != null) {
        // Output must be enabled and Content-Type set before getOutputStream, because request
        // headers cannot change once the body stream is open.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type",
                             m_writer.getMediaType().toContentType(m_writer.getEncoding()));
        // Closing the stream completes the body before the response code is requested.
        try (OutputStream out = c.getOutputStream()) {
          m_writer.writeContent(out);
        }
      }
      // Sends the request if that has not happened yet and waits for the status line.
      int status = c.getResponseCode();
      // The charset is derived once and used for both success and error bodies.
      Charset charset = charsetOf(c.getContentType());
      if ((status >= 200) && (status < 300)) {
        try (InputStream in = c.getInputStream()) {
          if (m_reader == null) {
            // With no reader the body is drained and discarded, and the result is null.
            in.readAllBytes();
            return null;
          }
          return m_reader.constructResponse(in, charset);
        }
      }
      byte[] content;
      // getErrorStream can return null when there is no body, which gives an empty content array.
      try (InputStream in = c.getErrorStream()) {
        content = (in == null) ? new byte[0] : in.readAllBytes();
      }
      if (m_errorFactory != null) {
        E ex = m_errorFactory.newException(status, c.getContentType(), content, charset);
        if (ex != null) {
          throw ex;
        }
      }
      // Fallback exception: the status, the reason phrase, and the body decoded with the response
      // charset.
      throw new HttpException(status, c.getResponseMessage(), new String(content, charset));
    } finally {
      // Runs after a result or after any exception, including the error exceptions thrown above.
      c.disconnect();
    }
  }
}
