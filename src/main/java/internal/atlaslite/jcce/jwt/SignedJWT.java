package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.security.Key;
import java.util.List;

/**
 * A signed JWT (a JWS whose payload is claims).
 */
public interface SignedJWT<C extends JWTClaims> extends JWT<C, SignedJWTHeader> {
  List<JWTSignature> getSignatures();

  String getCompactSerialization() throws IllegalStateException, IOException, JWValidationException;

  /** The algorithm and (private or secret) key to sign with. */
  void setSigningParameters(String alg, Key key);

  int getPayloadChangeNumber();
}
