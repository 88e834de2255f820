package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWE;
import internal.atlaslite.jcce.jwe.AbstractJWERecipient;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * An abstract base implementation of an {@linkplain EncryptedJWT encrypted JWT}.
 *
 * @param <T> The concrete {@link EncryptedJWT} type.
 * @param <C> The {@link JWTClaims} body type.
 * @param <F> The {@link EncryptedJWTFactory} type.
 */
public abstract class AbstractEncryptedJWT<T extends EncryptedJWT<C>, C extends JWTClaims, F extends EncryptedJWTFactory<T, C>>
    extends AbstractJWE<EncryptedJWTHeader, JWTRecipient, T> implements EncryptedJWT<C> {

  private final boolean m_validateTimeWindow;
  private C m_claims;
  private byte[] m_rawPayload;
  /**
   * Starts at Integer.MIN_VALUE. It records the claims change number the cached payload bytes were
   * built from, so any later edit to the claims makes the cache stale.
   */
  private int m_payloadChangeNumber = Integer.MIN_VALUE;

  /**
   * An implementation of {@link JWTRecipient} for the private use of {@link AbstractEncryptedJWT}.
   */
  protected class EncryptedJWTRecipient extends AbstractJWERecipient<EncryptedJWTHeader> implements JWTRecipient {
    /**
     * Create a recipient with the given header.
     *
     * @param header The header to wrap.
     */
    protected EncryptedJWTRecipient(EncryptedJWTHeader header) {
      super(header, AbstractEncryptedJWT.this);
    }
  }

  /**
   * Create a new encrypted JWT created by the given factory.
   *
   * @param factory The factory.
   */
  protected AbstractEncryptedJWT(F factory) {
    super(factory);
    // Copied once at construction, so changing the factory flag later does not affect instances
    // already created.
    m_validateTimeWindow = factory.isValidateTimeWindow();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected F getFactory() {
    return (F) super.getFactory();
  }

  /**
   * Return whether the factory is to validate the time window.
   *
   * @return True if validating the time window.
   */
  protected boolean isValidateTimeWindow() {
    return m_validateTimeWindow;
  }

  @Override
  public C getClaims() {
    if (m_claims == null) {
      m_claims = getFactory().getClaimsFactory().newInstance();
    }
    return m_claims;
  }

  @Override
  public JWTHeader getJWTHeader() {
    return (JWTHeader) super.getHeader();
  }

  @Override
  public JWTRecipient newRecipient() {
    // Compact serialization, which getSerialization always uses, carries a single recipient, so a
    // second recipient is refused.
    if (!getRecipients().isEmpty()) {
      throw new UnsupportedOperationException("An encrypted JWT instance may have only a single recipient.");
    }
    return super.newRecipient();
  }

  @Override
  public String getSerialization() throws IllegalStateException, IOException, JWValidationException {
    return getCompactSerialization();
  }

  @Override
  public byte[] getRawPayload() throws JWValidationException {
    // Rebuilds the JSON bytes only when nothing is cached or the claims changed since the last
    // build; otherwise the same array is returned.
    if (m_rawPayload == null || m_payloadChangeNumber != getClaims().getChangeNumber()) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Writer writer = new OutputStreamWriter(baos, StringUtil.UTF_8);
      JSONSerializer serializer = new JSONSerializer(writer);
      serializer.setIndent(getFactory());
      try {
        getClaims().toJson(serializer);
        writer.flush();
      }
      catch (IOException e) {
        throw new JWValidationException("Error serializing payload to JSON", e);
      }
      m_rawPayload = baos.toByteArray();
      m_payloadChangeNumber = getClaims().getChangeNumber();
    }
    return m_rawPayload;
  }

  @Override
  public void setRawPayload(byte[] rawPayload) throws JWValidationException {
    // The given bytes become the cache, so getRawPayload returns them unchanged until the claims
    // are edited.
    m_rawPayload = rawPayload;
    ByteArrayInputStream bais = new ByteArrayInputStream(rawPayload);
    try {
      m_claims = getFactory().getClaimsFactory().newInstance(bais);
      // Records the parsed claims' change number so the next getRawPayload does not reserialize.
      m_payloadChangeNumber = getClaims().getChangeNumber();
    }
    catch (JSONParseException e) {
      throw new JWValidationException("Error parsing claims payload", e);
    }
  }

  @Override
  public int getPayloadChangeNumber() {
    return m_payloadChangeNumber;
  }

  @Override
  protected JWTRecipient newRecipient(EncryptedJWTHeader jwtHeader) {
    return new EncryptedJWTRecipient(jwtHeader);
  }

  @Override
  public void validate() throws JWValidationException {
    super.validate();
    // The time-window check runs after the base validation, and only when it was enabled at
    // construction.
    if (isValidateTimeWindow()) {
      JWTValidationHelper.validateTimeWindow(this, getFactory().getMaxClockSkew());
    }
  }

}
