/*
 * Keeps the payload as a plain byte array and counts how many times it is set. The count rises by
 * one on each setRawPayload, including the one made after decryption, so comparing two readings
 * shows whether the payload was replaced between them.
 */
package internal.atlaslite.jcce.jwe;

/**
 * A JWE whose payload is bytes.
 */
public class GenericJWE extends AbstractJWE<JWEHeader, JWERecipient<JWEHeader>, GenericJWE> {
  private byte[] m_payload;
  private int m_changeNumber;

  GenericJWE(GenericJWEFactory factory) {
    super(factory);
  }

  @Override
  protected JWERecipient<JWEHeader> newRecipient(JWEHeader header) {
    return new GenericJWERecipient(header, this);
  }

  @Override
  public byte[] getRawPayload() {
    return m_payload;
  }

  @Override
  public void setRawPayload(byte[] data) {
    m_payload = data;
    m_changeNumber++;
  }

  @Override
  public int getPayloadChangeNumber() {
    return m_changeNumber;
  }
}
