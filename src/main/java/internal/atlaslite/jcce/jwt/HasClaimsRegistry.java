package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

/**
 * Knows the types of claims by name; more can be registered.
 */
public interface HasClaimsRegistry {
  void registerClaim(JWTClaimDefinition<?> definition);
}
