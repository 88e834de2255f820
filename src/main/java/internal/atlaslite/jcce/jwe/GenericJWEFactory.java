/*
 * Makes GenericJWE objects with plain JWE headers and validation on. getInstance returns one
 * shared instance built immutable, so its validate and decrypt settings cannot be changed;
 * subclasses may pass false.
 */
package internal.atlaslite.jcce.jwe;

/**
 * Makes JWE objects with any payload.
 */
public class GenericJWEFactory
    extends AbstractJWEFactory<JWEHeader, JWERecipient<JWEHeader>, GenericJWE> {
  private static final GenericJWEFactory INSTANCE = new GenericJWEFactory(true);

  protected GenericJWEFactory(boolean immutable) {
    super(new JWEHeaderFactory<>(JWEHeader::new), true, immutable);
  }

  public static GenericJWEFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public GenericJWE newInstance() {
    return new GenericJWE(this);
  }
}
