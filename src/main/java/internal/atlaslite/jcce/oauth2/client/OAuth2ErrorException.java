/*
 * Represents an OAuth 2.0 error response as an HttpException that carries the "error" code and
 * uses "error: description" as its message. The shared ErrorFactory parses the error body as JSON
 * with Jackson and builds this exception only when a non-null "error" member is present. Otherwise
 * it returns null, so JsonRequest throws a plain HttpException.
 */
package internal.atlaslite.jcce.oauth2.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;

import java.io.IOException;

/**
 * An error response of an OAuth 2.0 endpoint (RFC 6749 section 5.2).
 */
public class OAuth2ErrorException extends HttpException {
  private static final long serialVersionUID = 1L;
  /**
   * The content type and charset are ignored; Jackson reads the raw bytes and detects their
   * encoding itself.
   */
  private static final JsonRequest.ErrorFactory<OAuth2ErrorException> FACTORY =
      (status, contentType, content, charset) -> {
        try {
          JsonNode json = new ObjectMapper().readTree(content);
          // A body that is not JSON raises IOException, which is caught below and leads to null,
          // as does JSON with no "error".
          if ((json != null) && json.hasNonNull("error")) {
            return new OAuth2ErrorException(status, json.get("error").asText(),
                text(json, "error_description"));
          }
        } catch (IOException ex) {
          // not an OAuth 2.0 error response
        }
        return null;
      };
  private final String m_error;

  public OAuth2ErrorException(int status, String error, String description) {
    // e.g. error "invalid_grant" with description "expired" gives the message "invalid_grant:
    // expired", and with no description just "invalid_grant"; the body text is not kept.
    super(status, error + ((description != null) ? ": " + description : ""), null);
    m_error = error;
  }

  private static String text(JsonNode json, String name) {
    // An absent member or a JSON null gives null; any other value is returned as text.
    return json.hasNonNull(name) ? json.get(name).asText() : null;
  }

  /** Makes this exception from an error response that carries an "error" member. */
  public static JsonRequest.ErrorFactory<OAuth2ErrorException> getFactory() {
    return FACTORY;
  }

  public String getError() {
    return m_error;
  }
}
