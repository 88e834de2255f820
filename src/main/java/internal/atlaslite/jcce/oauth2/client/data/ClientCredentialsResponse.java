package internal.atlaslite.jcce.oauth2.client.data;

/**
 * The token response to a client credentials grant (RFC 6749 4.4.3).
 */
public class ClientCredentialsResponse extends TokenResponseBase {
}
