/*
 * Describes a JWT carried in encrypted form. It lists its recipients, takes the key-management
 * algorithm and key as well as the content encryption and its key, and yields the compact
 * serialization.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.security.Key;
import java.util.List;
import javax.crypto.SecretKey;

/**
 * An encrypted JWT (a JWE whose payload is claims).
 */
public interface EncryptedJWT<C extends JWTClaims> extends JWT<C, EncryptedJWTHeader> {
  List<JWTRecipient> getRecipients();

  String getCompactSerialization() throws IllegalStateException, IOException, JWValidationException;

  void setKeyManagement(String alg, Key key);

  void setCEK(String enc, SecretKey cek);

  int getPayloadChangeNumber();
}
