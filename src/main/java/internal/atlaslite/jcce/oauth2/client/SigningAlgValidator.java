package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

/**
 * Accepts signed tokens with a signature or MAC algorithm only ("none" is refused).
 */
public class SigningAlgValidator implements JOSEAlgValidator {
  @Override
  public void validateAlgorithms(JOSEHeader header) throws JWValidationException {
    String alg = header.getAlgorithm();
    if (!JWA.isSignatureAlgorithm(alg) && !JWA.isMacAlgorithm(alg)) {
      throw new JWValidationException("Signing algorithm not accepted: " + alg);
    }
  }
}
