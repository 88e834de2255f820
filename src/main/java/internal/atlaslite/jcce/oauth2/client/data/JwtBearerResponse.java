package internal.atlaslite.jcce.oauth2.client.data;

/**
 * The token response to a JWT bearer grant (RFC 7523 section 2.1), with the JWT that was sent.
 */
public class JwtBearerResponse extends TokenResponseBase {
  private String m_bearerJwt;

  public String getBearerJwt() {
    return m_bearerJwt;
  }

  public void setBearerJwt(String bearerJwt) {
    m_bearerJwt = bearerJwt;
  }
}
