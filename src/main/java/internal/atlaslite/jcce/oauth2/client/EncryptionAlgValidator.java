/*
 * Checks the header of an encrypted token. alg must be "dir" or a JWA key wrapping or key
 * agreement algorithm, and enc must be a JWA content encryption algorithm. Otherwise it throws
 * JWValidationException naming both values.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

/**
 * Accepts encrypted tokens with a key management and a content encryption algorithm of JWA.
 */
public class EncryptionAlgValidator implements JOSEAlgValidator {
  @Override
  public void validateAlgorithms(JOSEHeader header) throws JWValidationException {
    String alg = header.getAlgorithm();
    String enc = header.getStringValue("enc");
    // Both tests must pass: "dir" satisfies the first without a JWA lookup, yet the header still
    // fails when enc is not a content encryption algorithm.
    if (!("dir".equals(alg) || JWA.isKeyWrappingAlgorithm(alg) || JWA.isKeyAgreementAlgorithm(alg))
        || !JWA.isContentEncryptionAlgorithm(enc)) {
      throw new JWValidationException("Encryption algorithms not accepted: " + alg + ", " + enc);
    }
  }
}
