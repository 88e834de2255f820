/*
 * Parses a compact JWE into an object that holds the received text and has the header as its only
 * recipient. When decryption is on, it checks the algorithms and critical parameters, asks the key
 * selector for a key chosen by alg, and decrypts. It then replaces the kept text with the payload
 * and validates if asked. With decryption off, the object keeps the encrypted text and serializes
 * back to it, and setters throw once the factory is immutable.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

import java.security.Key;
import java.util.Set;

/**
 * Base of JWE factories: parses compact serializations and decrypts them with the key the
 * selector gives for the header.
 */
public abstract class AbstractJWEFactory<H extends JWEHeader, R extends JWERecipient<H>, T>
    implements JWEFactory<H, R, T> {
  private final JWEHeaderFactory<H> m_headerFactory;
  private final boolean m_immutable;
  private boolean m_validate;
  /**
   * Decryption is on unless switched off.
   */
  private boolean m_decrypt = true;

  protected AbstractJWEFactory(JWEHeaderFactory<H> headerFactory, boolean validate) {
    this(headerFactory, validate, false);
  }

  protected AbstractJWEFactory(JWEHeaderFactory<H> headerFactory, boolean validate,
                               boolean immutable) {
    m_headerFactory = headerFactory;
    m_validate = validate;
    m_immutable = immutable;
  }

  protected void checkMutable() {
    if (isImmutable()) {
      throw new UnsupportedOperationException("Factory instance is immutable");
    }
  }

  @Override
  public JWEHeaderFactory<H> getHeaderFactory() {
    return m_headerFactory;
  }

  @Override
  public boolean isImmutable() {
    return m_immutable;
  }

  @Override
  public boolean isValidate() {
    return m_validate;
  }

  @Override
  public void setValidate(boolean validate) {
    checkMutable();
    m_validate = validate;
  }

  @Override
  public boolean isDecrypt() {
    return m_decrypt;
  }

  @Override
  public void setDecrypt(boolean decrypt) {
    checkMutable();
    m_decrypt = decrypt;
  }

  @Override
  public int getJsonIndent() {
    return -1;
  }

  @Override
  public boolean isLikelyCompactSerialization(String data) {
    try {
      return JOSEType.fromCompactSerialization(data) == JOSEType.ENCRYPTED;
    } catch (JWValidationException ex) {
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T newInstance(String data, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                       HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException {
    // A null input gives no parts and so fails the five-part check, just as "a.b.c", with three
    // parts, does.
    String[] parts = (data == null) ? new String[0] : data.split("\\.", -1);
    if (parts.length != 5) {
      throw new JWValidationException("A compact JWE has five parts");
    }
    H header = getHeaderFactory().newInstance(parts[0]);
    T ret = newInstance();
    // Unchecked: newInstance() of a subclass must return an AbstractJWE, or this cast fails.
    AbstractJWE<H, R, T> jwe = (AbstractJWE<H, R, T>) ret;
    jwe.addRecipient(header);
    jwe.setEncrypted(data);
    if (isDecrypt()) {
      if (algValidator != null) {
        algValidator.validateAlgorithms(header);
      }
      Set<String> critical = header.checkCritical(criticalHandler);
      String alg = header.getAlgorithm();
      Key key = null;
      if (keySelector != null) {
        // For "dir" the key is looked up by the enc algorithm, since that key encrypts the content
        // itself. Key-pair algorithms take the private key the header selects, and the rest look
        // up a secret by alg and key id.
        key = "dir".equals(alg)
            ? keySelector.getSymmetricKey(header.getEncryptionAlgorithm(), header.getKeyId())
            : JWA.isAsymmetricKeyAlgorithm(alg) ? header.selectPrivateKey(alg, keySelector)
            : keySelector.getSymmetricKey(alg, header.getKeyId());
      }
      // A missing selector also leaves the key null and ends here.
      if (key == null) {
        throw new JWEKeyManagementException("No key to decrypt the content (alg " + alg + ")");
      }
      jwe.setRawPayload(AbstractJWE.decrypt(data, key, critical));
      // The text is cleared only after the payload is stored, so haveEncryptedPayload turns false.
      // Later serialization then re-encrypts instead of replaying the received text.
      jwe.setEncrypted(null);
      if (isValidate()) {
        jwe.validate();
      }
    }
    return ret;
  }
}
