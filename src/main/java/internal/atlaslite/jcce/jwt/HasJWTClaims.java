/*
 * Gives typed access to claims: get and remove are keyed by a claim definition whose type fixes
 * the value type V, and set takes a whole claim.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

import java.util.Collection;

/**
 * Holds typed claims.
 */
public interface HasJWTClaims {
  /** The claims whose type is registered. */
  Collection<? extends JWTClaim<?>> getRegisteredClaims();

  <V> JWTClaim<V> getClaim(JWTClaimDefinition<? extends V> definition);

  void setClaim(JWTClaim<?> claim);

  <V> JWTClaim<V> removeClaim(JWTClaimDefinition<? extends V> definition);
}
