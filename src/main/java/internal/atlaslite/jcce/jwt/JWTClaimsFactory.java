package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWBodyFactory;

/**
 * Makes JWT claim sets.
 */
public interface JWTClaimsFactory<T extends JWTClaims> extends JWBodyFactory<T>, HasClaimsRegistry {
}
