package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import javax.crypto.SecretKey;

/**
 * Finds the key for a received object, by the key id, certificate thumbprint or certificate
 * its header names. Each method answers null when it has no such key.
 */
public interface JOSEKeySelector {
  PublicKey getPublicKey(String alg, String keyId);

  PublicKey getPublicKey(String alg, byte[] certificateThumbprint);

  PublicKey getPublicKey(String alg, X509Certificate certificate);

  PrivateKey getPrivateKey(String alg, String keyId);

  PrivateKey getPrivateKey(String alg, byte[] certificateThumbprint);

  PrivateKey getPrivateKey(String alg, X509Certificate certificate);

  SecretKey getSymmetricKey(String alg, String keyId);
}
