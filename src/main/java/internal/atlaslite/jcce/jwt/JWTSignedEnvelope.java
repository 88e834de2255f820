/*
 * Describes a JWS that carries an encrypted JWT as its payload. getPayload takes an alg validator,
 * key selector and critical-parameter handler to read that inner JWT. Producing the compact form
 * needs setPayload and setSigningParameters with the signing algorithm and key.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.JWSHeader;

import java.io.IOException;
import java.security.Key;

/**
 * A JWS whose payload is an encrypted JWT (a nested JWT).
 */
public interface JWTSignedEnvelope<E extends EncryptedJWT<C>, C extends JWTClaims>
    extends JOSE<JWSHeader> {
  E getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
               HasCriticalParameterHandler criticalHandler) throws JWValidationException;

  void setPayload(E jwt);

  void setSigningParameters(String alg, Key key);

  String getCompactSerialization() throws IllegalStateException, IOException, JWValidationException;
}
