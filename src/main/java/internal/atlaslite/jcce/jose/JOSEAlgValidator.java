package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Decides whether the algorithms named in a received header are acceptable.
 */
public interface JOSEAlgValidator {
  void validateAlgorithms(JOSEHeader header) throws JWValidationException;
}
