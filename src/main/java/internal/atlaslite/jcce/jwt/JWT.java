package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

import java.io.IOException;
import java.security.Key;

/**
 * Interface implemented by JSON Web Tokens: signed and encrypted.
 * @param <C>	{@link JWT} claims class (all cryptography-specific parameters are
 * 				defined in the header)
 * @param <H>	{@link JWT#getHeader() Header} type
 */
public interface JWT<C extends JWTClaims, H extends JOSEHeader> extends JOSE<H> {
	
	/**
	 * @return This instance's JOSE type
	 */
	JOSEType getJOSEType();
	
	/**
	 * @return This instance's JWT header
	 * @see #getHeader()
	 */
	JWTHeader getJWTHeader();
	
	/**
	 * Returns the claims enclosed within this instance, if any (defaulting to
	 * {@code null})
	 * @return The claims, or {@code null}
	 */
	C getClaims();
	
	/**
	 * Returns this JWT's serialization
	 * @return The serialization
	 */
	String getSerialization()
		throws IllegalStateException, IOException, JWValidationException;
  
  /**
   * Returns the default signature algorithm for a specified signing key
   * @param signingKey				The signing key; may not be {@code null}
   * @return The appropriate signing alg (RS256 for RSA, ES256 for EC, HS256 for
   * other)
   * @throws IllegalArgumentException	The signing key is {@code null} or of an
   * 									unsupported type
   */
  static String getDefaultSignatureAlgorithm(Key signingKey) {
    // A null key is rejected before the key type lookup.
    if (signingKey == null) {
      throw new IllegalArgumentException(
          "Signing key may not be null");
    }
    String keyType = JWA.getKeyType(signingKey);
    
    // A key type that JWA.getKeyType can't name is rejected instead of being given a default.
    if (keyType == null) {
      throw new IllegalArgumentException(
          "Unsupported signing key type.");
    }

    switch (keyType) {
      case "RSA":
        return "RS256";
        
      case "EC":
        return "ES256";

      // Every other recognized key type falls back to HMAC with SHA-256.
      default:
        return "HS256";
    }
  }
  
  /**
   * Returns the default encryption key management algorithms for security equivalent
   * with {@link #getDefaultSignatureAlgorithm(Key) signing} processing
   * @param keyManagementKey		Key management key; may not be {@code null}
   * @return The default, matching key management algorithm
   */
  static String getDefaultKeyManagementAlgorithm(Key keyManagementKey) {
    // A null key is rejected before the key type lookup.
    if (keyManagementKey == null) {
      throw new IllegalArgumentException(
          "Key management key may not be null");
    }
    String keyType = JWA.getKeyType(keyManagementKey);
    
    if (keyType == null) {
      throw new IllegalArgumentException(
          "Unsupported key management key type.");
    }

    // These mirror the signing defaults. RSA maps to RSA-OAEP-256 and EC to ECDH-ES; any other
    // type uses the key directly ("dir").
    switch (keyType) {
      case "RSA":
        return "RSA-OAEP-256";
        
      case "EC":
        return "ECDH-ES";

      default:
        return "dir";
    }
  }
}
