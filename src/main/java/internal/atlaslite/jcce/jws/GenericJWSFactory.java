/*
 * Provides a JWS factory whose instances hold a byte-array payload and plain JWS headers, with
 * validation on. getInstance returns one shared immutable factory, and getNewInstance returns a
 * fresh one whose flags can be changed.
 */
package internal.atlaslite.jcce.jws;

/**
 * Makes JWS objects with any payload.
 */
public class GenericJWSFactory
    extends AbstractJWSFactory<JWSHeader, JWSignature<JWSHeader>, GenericJWSFactory.GenericJWS> {
  private static final GenericJWSFactory INSTANCE = new GenericJWSFactory(true);

  protected GenericJWSFactory(boolean immutable) {
    super(new JWSHeaderFactory<>(JWSHeader::new), true, immutable);
  }

  public static GenericJWSFactory getInstance() {
    return INSTANCE;
  }

  public static GenericJWSFactory getNewInstance() {
    return new GenericJWSFactory(false);
  }

  @Override
  public GenericJWS newInstance() {
    return new GenericJWS(this);
  }

  /** A JWS whose payload is bytes. */
  public static class GenericJWS
      extends AbstractJWS<JWSHeader, JWSignature<JWSHeader>, GenericJWS> {
    private byte[] m_payload;
    /**
     * Starts at 0 and goes up by one on each setRawPayload call, even when the same bytes are set
     * again.
     */
    private int m_changeNumber;

    GenericJWS(GenericJWSFactory factory) {
      super(factory);
    }

    @Override
    protected JWSignature<JWSHeader> newSignature(JWSHeader header) {
      return new GenericJWSignature(header, this);
    }

    @Override
    public byte[] getRawPayload() {
      // Returns the stored array itself, or null before the first setRawPayload.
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
}
