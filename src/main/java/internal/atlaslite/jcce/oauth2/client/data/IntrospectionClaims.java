package internal.atlaslite.jcce.oauth2.client.data;

import internal.atlaslite.jcce.jwt.JWTClaims;

/**
 * The answer of a token introspection endpoint (RFC 7662 section 2.2).
 */
public interface IntrospectionClaims extends JWTClaims {
}
