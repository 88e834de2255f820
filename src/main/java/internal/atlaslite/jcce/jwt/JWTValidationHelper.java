package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Checks a JWT's time window (exp, nbf).
 */
public final class JWTValidationHelper {
  private JWTValidationHelper() {
  }

  /** Fails when the JWT has expired or is not yet valid, allowing maxSkew milliseconds. */
  public static void validateTimeWindow(JWT<?, ?> jwt, long maxSkew) throws JWValidationException {
    long now = System.currentTimeMillis();
    long exp = jwt.getClaims().getExpiration();
    if ((exp != -1) && (now - maxSkew >= exp)) {
      throw new JWValidationException("The JWT has expired");
    }
    long nbf = jwt.getClaims().getNotBefore();
    if ((nbf != -1) && (now + maxSkew < nbf)) {
      throw new JWValidationException("The JWT is not yet valid");
    }
  }
}
