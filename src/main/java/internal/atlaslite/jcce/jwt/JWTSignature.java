package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.JWSignature;

/**
 * The signature of a signed JWT.
 */
public interface JWTSignature extends JWSignature<SignedJWTHeader> {
}
