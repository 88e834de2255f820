package internal.atlaslite.jcce.oauth2.client.data;

/**
 * The token response to an authorization code or refresh token grant (RFC 6749 4.1.4, 6).
 */
public class AccessTokenResponse extends TokenResponseBase {
}
