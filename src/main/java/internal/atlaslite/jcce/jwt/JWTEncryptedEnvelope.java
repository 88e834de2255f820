/*
 * Describes a JWE that carries a signed JWT as its payload. getPayload takes an alg validator, key
 * selector and critical-parameter handler for that inner JWT. The write side needs setPayload, the
 * key-management algorithm and key, and the content encryption with its key before
 * getCompactSerialization can run.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEHeader;

import java.io.IOException;
import java.security.Key;
import javax.crypto.SecretKey;

/**
 * A JWE whose payload is a signed JWT (a nested JWT).
 */
public interface JWTEncryptedEnvelope<S extends SignedJWT<C>, C extends JWTClaims>
    extends JOSE<JWEHeader> {
  S getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
               HasCriticalParameterHandler criticalHandler) throws JWValidationException;

  void setPayload(S jwt);

  boolean haveEncryptedPayload();

  void setKeyManagement(String alg, Key key);

  void setCEK(String enc, SecretKey cek);

  String getCompactSerialization() throws IllegalStateException, IOException, JWValidationException;
}
