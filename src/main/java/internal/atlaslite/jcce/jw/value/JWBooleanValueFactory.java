/*
 * Creates JWBooleanValue instances for boolean JW body entries, either empty for parsing or from a
 * given Boolean; INSTANCE is a shared factory.
 */
package internal.atlaslite.jcce.jw.value;

public class JWBooleanValueFactory
    implements JWValueFactory<Boolean> {

  public static final JWBooleanValueFactory INSTANCE;


  static {
    INSTANCE = new JWBooleanValueFactory();
  }


  public JWBooleanValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends Boolean> getValueClass() {
    return Boolean.class;
  }


  @Override
  public JWValue<Boolean> newValue() {
    return new JWBooleanValue();
  }


  @Override
  public JWValue<Boolean> newValue(Boolean value) {
    // Unboxes the argument, so a null Boolean throws NullPointerException.
    return new JWBooleanValue(value.booleanValue());
  }

}
