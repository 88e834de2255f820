/*
 * Reads compact JWS strings into instances of the factory's type, and checks them when its flags
 * allow. newInstance splits the input, builds the header, creates an empty instance, attaches the
 * header as its first signature and decodes the payload. If verify is on, it then runs the alg
 * validator, checks critical parameters, picks a key and checks the signature. If validate is on,
 * it finally calls validate. Verify starts as true, and both flags can be changed only on a
 * mutable factory.
 */
package internal.atlaslite.jcce.jws;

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
 * Base of JWS factories: parses compact serializations and verifies their signature with the
 * key the selector gives for the header.
 */
public abstract class AbstractJWSFactory<H extends JWSHeader, S extends JWSignature<H>, T>
    implements JWSFactory<H, S, T> {
  private final JWSHeaderFactory<H> m_headerFactory;
  private final boolean m_immutable;
  private boolean m_validate;
  private boolean m_verify = true;

  protected AbstractJWSFactory(JWSHeaderFactory<H> headerFactory, boolean validate) {
    this(headerFactory, validate, false);
  }

  protected AbstractJWSFactory(JWSHeaderFactory<H> headerFactory, boolean validate,
                               boolean immutable) {
    m_headerFactory = headerFactory;
    m_validate = validate;
    m_immutable = immutable;
  }

  /**
   * Called by both flag setters, so an immutable factory throws instead of changing its flags.
   */
  protected void checkMutable() {
    if (isImmutable()) {
      throw new UnsupportedOperationException("Factory instance is immutable");
    }
  }

  @Override
  public JWSHeaderFactory<H> getHeaderFactory() {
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
  public boolean isVerify() {
    return m_verify;
  }

  @Override
  public void setVerify(boolean verify) {
    checkMutable();
    m_verify = verify;
  }

  @Override
  public int getJsonIndent() {
    return -1;
  }

  @Override
  public boolean isLikelyCompactSerialization(String data) {
    try {
      // Only the JOSE type of the string is checked, not its signature; a malformed string gives
      // false instead of an exception.
      return JOSEType.fromCompactSerialization(data) == JOSEType.SIGNED;
    } catch (JWValidationException ex) {
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T newInstance(String data, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                       HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException {
    // Limit -1 keeps empty parts, so "a.b." counts as three parts with an empty signature, while
    // null or "a.b" fails the length check.
    String[] parts = (data == null) ? new String[0] : data.split("\\.", -1);
    if (parts.length != 3) {
      throw new JWValidationException("A compact JWS has three parts");
    }
    H header = getHeaderFactory().newInstance(parts[0]);
    T ret = newInstance();
    // The cast assumes every T this factory makes is an AbstractJWS; attaching the header first
    // makes getHeader return it.
    AbstractJWS<H, S, T> jws = (AbstractJWS<H, S, T>) ret;
    jws.addSignature(header);
    try {
      jws.setRawPayload(Base64Url.decode(parts[1]));
    } catch (IllegalArgumentException ex) {
      throw new JWValidationException("Payload is not base64url-encoded", ex);
    }
    if (isVerify()) {
      String alg = header.getAlgorithm();
      if (algValidator != null) {
        algValidator.validateAlgorithms(header);
      }
      Set<String> critical = header.checkCritical(criticalHandler);
      Key key = null;
      if (keySelector != null) {
        // MAC algorithms get a symmetric key looked up by alg and kid; other algorithms let the
        // header choose a public key. With no selector, key stays null and the next check fails.
        key = JWA.isMacAlgorithm(alg) ? keySelector.getSymmetricKey(alg, header.getKeyId())
            : header.selectPublicKey(alg, keySelector);
      }
      if (key == null) {
        throw new JWValidationException("No key to verify the signature (alg " + alg + ")");
      }
      // The signing input is rebuilt from the received encoded parts rather than re-encoded, so
      // its bytes match what was signed.
      AbstractJWSignature.verify(parts[0], parts[0] + "." + parts[1], parts[2], key, critical);
    }
    // Validation runs after verification, and it also runs when verification is turned off.
    if (isValidate()) {
      jws.validate();
    }
    return ret;
  }
}
