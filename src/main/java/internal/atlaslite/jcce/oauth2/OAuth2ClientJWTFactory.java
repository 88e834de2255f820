/*
 * Holds a single shared GenericSignedJWTFactory for client authentication JWTs, returned by
 * getInstance. The constructor is protected, so code outside the package can make new instances
 * only through subclasses.
 */
package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.GenericSignedJWTFactory;

/**
 * Makes JWTs for client authentication (RFC 7523 section 2.2).
 */
public class OAuth2ClientJWTFactory extends GenericSignedJWTFactory {
  private static final OAuth2ClientJWTFactory INSTANCE = new OAuth2ClientJWTFactory();

  protected OAuth2ClientJWTFactory() {
  }

  public static OAuth2ClientJWTFactory getInstance() {
    return INSTANCE;
  }
}
