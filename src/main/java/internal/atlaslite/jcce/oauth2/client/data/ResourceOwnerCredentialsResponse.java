package internal.atlaslite.jcce.oauth2.client.data;

/**
 * The token response to a resource owner password credentials grant (RFC 6749 4.3.3).
 */
public class ResourceOwnerCredentialsResponse extends TokenResponseBase {
}
