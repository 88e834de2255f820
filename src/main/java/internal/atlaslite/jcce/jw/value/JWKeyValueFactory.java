/*
 * Creates JWKeyValue instances for JSON Web Key entries of a JW body, either empty for parsing or
 * wrapping a given key; INSTANCE is a shared factory.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.jwk.JWKey;

public class JWKeyValueFactory
    implements JWValueFactory<JWKey> {

  public static final JWKeyValueFactory INSTANCE;


  static {
    INSTANCE = new JWKeyValueFactory();
  }


  public JWKeyValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends JWKey> getValueClass() {
    return JWKey.class;
  }


  @Override
  public JWValue<JWKey> newValue() {
    return new JWKeyValue();
  }


  @Override
  public JWValue<JWKey> newValue(JWKey key) {
    return new JWKeyValue(key);
  }
}
