/*
 * Holds a JWE's recipients and its encryption settings, and turns the raw payload supplied by a
 * subclass into a compact serialization through nimbus-jose-jwt. A parsed but undecrypted JWE
 * keeps its received text and gives it back unchanged. Otherwise the header is filled with the
 * chosen alg and enc, re-read by nimbus, and encrypted with an encrypter picked by key type. The
 * static decrypt is the reverse path, used by the factory, and toJson splits the compact form into
 * the flattened JSON members.
 */
package internal.atlaslite.jcce.jwe;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEDecrypter;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.AESDecrypter;
import com.nimbusds.jose.crypto.AESEncrypter;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.ECDHDecrypter;
import com.nimbusds.jose.crypto.ECDHEncrypter;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.crypto.SecretKey;

/**
 * A JWE (RFC 7516): an encrypted payload. Compact serialization encrypts with the key
 * management algorithm/key and content encryption algorithm set here (nimbus-jose-jwt does
 * the crypto).
 */
public abstract class AbstractJWE<H extends JWEHeader, R extends JWERecipient<H>, T>
    implements JOSE<H> {
  private final JWEFactory<H, R, T> m_factory;
  /**
   * The first recipient's header serves as the header of the whole JWE.
   */
  private final List<R> m_recipients = new ArrayList<>();
  private String m_kmAlg;
  private Key m_kmKey;
  private String m_enc;
  private SecretKey m_cek;
  /**
   * The received compact text while the payload has not been decrypted; null once the payload is
   * known.
   */
  private String m_encrypted;

  protected AbstractJWE(JWEFactory<H, R, T> factory) {
    m_factory = factory;
  }

  protected JWEFactory<H, R, T> getFactory() {
    return m_factory;
  }

  @Override
  public JOSEType getJOSEType() {
    return JOSEType.ENCRYPTED;
  }

  public List<R> getRecipients() {
    return Collections.unmodifiableList(m_recipients);
  }

  public R newRecipient() {
    // The new recipient is added to the list as well as returned.
    return addRecipient(getFactory().getHeaderFactory().newInstance());
  }

  protected R addRecipient(H header) {
    R recipient = newRecipient(header);
    m_recipients.add(recipient);
    return recipient;
  }

  protected abstract R newRecipient(H header);

  @Override
  public H getHeader() {
    // With no recipient yet, this adds one, so even a read creates the header that later calls
    // return.
    return (m_recipients.isEmpty() ? newRecipient() : m_recipients.get(0)).getHeader();
  }

  public abstract byte[] getRawPayload() throws JWValidationException;

  public abstract void setRawPayload(byte[] data) throws JWValidationException;

  public abstract int getPayloadChangeNumber();

  /** True while the payload is known only in encrypted form. */
  public boolean haveEncryptedPayload() {
    return m_encrypted != null;
  }

  /** The received serialization, kept when it is not decrypted. */
  protected void setEncrypted(String compact) {
    m_encrypted = compact;
  }

  /** The key management algorithm and the key (public or secret) to encrypt the CEK with. */
  public void setKeyManagement(String alg, Key key) {
    m_kmAlg = alg;
    m_kmKey = key;
  }

  /** The content encryption algorithm and, for "dir", the key. */
  public void setCEK(String enc, SecretKey cek) {
    m_enc = enc;
    m_cek = cek;
  }

  public String getCompactSerialization()
      throws IllegalStateException, IOException, JWValidationException {
    byte[] payload = getRawPayload();
    // A payload that was never decrypted is passed on exactly as received, without re-encryption.
    if ((payload == null) && haveEncryptedPayload()) {
      return m_encrypted;
    }
    H header = getHeader();
    // The settings are written into the header itself, so they stay there after serialization.
    // When none are set, whatever the header already holds is used.
    if (m_kmAlg != null) {
      header.setAlgorithm(m_kmAlg);
    }
    if (m_enc != null) {
      header.setEncryptionAlgorithm(m_enc);
    }
    try {
      // The header goes through its JSON text so that nimbus parses and checks it like a received
      // header.
      JWEObject jwe = new JWEObject(com.nimbusds.jose.JWEHeader.parse(JSONUtils.toString(header)),
                                    new Payload(payload));
      Key key = "dir".equals(header.getAlgorithm()) ? m_cek : m_kmKey;
      // With "dir", the content is encrypted directly with the CEK. Otherwise the key type chooses
      // RSA key wrapping, ECDH agreement or AES key wrapping, tested in that order.
      JWEEncrypter encrypter = "dir".equals(header.getAlgorithm()) ? new DirectEncrypter(m_cek)
          : (key instanceof RSAPublicKey) ? new RSAEncrypter((RSAPublicKey) key)
          : (key instanceof ECPublicKey) ? new ECDHEncrypter((ECPublicKey) key)
          : (key instanceof SecretKey) ? new AESEncrypter((SecretKey) key) : null;
      if (encrypter == null) {
        throw new IllegalStateException("No key management key for " + header.getAlgorithm());
      }
      jwe.encrypt(encrypter);
      return jwe.serialize();
    } catch (ParseException | JOSEException ex) {
      throw new JWValidationException("Unable to encrypt: " + ex.getMessage(), ex);
    }
  }

  /** Decrypts a compact serialization with the key; critical parameters given are understood. */
  static byte[] decrypt(String compact, Key key, Set<String> critical)
      throws JWValidationException {
    try {
      JWEObject jwe = JWEObject.parse(compact);
      String alg = jwe.getHeader().getAlgorithm().getName();
      // A key of the wrong kind fails its cast and is reported like any other decryption failure
      // below.
      JWEDecrypter decrypter = "dir".equals(alg) ? new DirectDecrypter((SecretKey) key, critical)
          : (key instanceof ECPrivateKey) ? new ECDHDecrypter((ECPrivateKey) key, critical)
          : (key instanceof PrivateKey) ? new RSADecrypter((PrivateKey) key, critical)
          : new AESDecrypter((SecretKey) key, critical);
      jwe.decrypt(decrypter);
      return jwe.getPayload().toBytes();
    } catch (ParseException | JOSEException | ClassCastException ex) {
      throw new JWEKeyManagementException("Unable to decrypt: " + ex.getMessage(), ex);
    }
  }

  public void validate() throws JWValidationException {
    getHeader().validate();
  }

  /** The flattened JWE JSON serialization (RFC 7516 section 7.2.2). */
  @Override
  public void toJson(JSONHandler handler) throws IOException {
    String[] parts;
    try {
      // The -1 limit keeps empty parts. With "dir" the encrypted key is empty, so "h..iv.ct.tag"
      // still splits into five entries.
      parts = getCompactSerialization().split("\\.", -1);
    } catch (JWValidationException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
    String[] names = {"protected", "encrypted_key", "iv", "ciphertext", "tag"};
    handler.startObject();
    for (int i = 0; i < names.length; i++) {
      handler.name(names[i]).stringValue(parts[i]);
    }
    handler.endObject();
  }
}
