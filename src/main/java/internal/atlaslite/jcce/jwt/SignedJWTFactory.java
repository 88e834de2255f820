/*
 * Extends the JWS factory for signed JWTs with a claims factory, a claims registry, clock skew and
 * a switchable time-window check. A string is read either as a plain signed JWT or as one nested
 * inside an encrypted JWT. Each layer is checked with its own alg validator and key selector: the
 * unwrap pair for the envelope, the other pair for the inner JWT. wrap and unwrap move between a
 * JWT and its encrypted envelope.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.JWSFactory;
import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.net.HasClockSkew;

/**
 * Makes signed JWTs; reads them plain or nested in an encrypted JWT.
 */
public interface SignedJWTFactory<T extends SignedJWT<C>, C extends JWTClaims>
    extends JWSFactory<SignedJWTHeader, JWTSignature, T>, HasClaimsRegistry, HasClockSkew {
  boolean isValidateTimeWindow();

  /**
   * May throw UnsupportedOperationException, as the flag setters of an immutable factory do.
   */
  void setValidateTimeWindow(boolean validateTimeWindow) throws UnsupportedOperationException;

  JWTClaimsFactory<? extends C> getClaimsFactory();

  default JWSHeaderFactory<SignedJWTHeader> getJWTHeaderFactory() {
    // By default the JWT header factory is simply the JWS header factory.
    return getHeaderFactory();
  }

  T newInstance(String subject);

  JWTEncryptedEnvelope<T, C> wrap(T jwt);

  JWTEncryptedEnvelope<T, C> unwrap(String data, JOSEAlgValidator algValidator,
                                    JOSEKeySelector keySelector,
                                    HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException;

  default T newInstance(String data, JOSEAlgValidator unwrapAlgValidator,
                        JOSEKeySelector unwrapKeySelector, JOSEAlgValidator algValidator,
                        JOSEKeySelector keySelector)
      throws JWValidationException, JSONParseException {
    // Same as the full form, with a null critical-parameter handler.
    return newInstance(data, unwrapAlgValidator, unwrapKeySelector, algValidator, keySelector, null);
  }

  /** Reads a signed JWT, or one nested in an encrypted JWT (decrypted with the unwrap pair). */
  T newInstance(String data, JOSEAlgValidator unwrapAlgValidator, JOSEKeySelector unwrapKeySelector,
                JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException;
}
