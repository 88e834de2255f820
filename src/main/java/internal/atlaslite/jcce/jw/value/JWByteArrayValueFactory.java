/*
 * Creates JWByteArrayValue instances for binary JW body entries, either empty for parsing or
 * wrapping a given byte array; INSTANCE is a shared factory.
 */
package internal.atlaslite.jcce.jw.value;

public class JWByteArrayValueFactory
    implements JWValueFactory<byte[]> {

  public static final JWByteArrayValueFactory INSTANCE;


  static {
    INSTANCE = new JWByteArrayValueFactory();
  }


  public JWByteArrayValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends byte[]> getValueClass() {
    return byte[].class;
  }


  @Override
  public JWValue<byte[]> newValue() {
    return new JWByteArrayValue();
  }


  @Override
  public JWValue<byte[]> newValue(byte[] value) {
    return new JWByteArrayValue(value);
  }
}
