package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWT;

/**
 * A JWT used as an authorization grant (RFC 7523 section 2.1).
 */
public interface OAuth2BearerJWT extends SignedJWT<JWTClaims> {
}
