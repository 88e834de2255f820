package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Signed (JWS, three parts) or encrypted (JWE, five parts).
 */
public enum JOSEType {
  SIGNED, ENCRYPTED;

  /** The type from the number of parts of a compact serialization. */
  public static JOSEType fromCompactSerialization(String data) throws JWValidationException {
    if (data != null) {
      int dots = data.length() - data.replace(".", "").length();
      if (dots == 2) {
        return SIGNED;
      } else if (dots == 4) {
        return ENCRYPTED;
      }
    }
    throw new JWValidationException("Not a JOSE compact serialization");
  }
}
