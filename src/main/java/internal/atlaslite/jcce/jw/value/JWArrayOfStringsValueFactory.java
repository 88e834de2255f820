/*
 * Creates JWArrayOfStringsValue instances for string-array entries of a JW body, either empty for
 * parsing or wrapping a given collection; INSTANCE is a shared factory.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public class JWArrayOfStringsValueFactory
    implements JWValueFactory<Collection<? extends String>> {

  public static final JWArrayOfStringsValueFactory INSTANCE;


  static {
    INSTANCE = new JWArrayOfStringsValueFactory();
  }


  public JWArrayOfStringsValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends Collection<? extends String>> getValueClass() {
    // A class literal for Collection<String> cannot be written, so CollectionUtil supplies one.
    return CollectionUtil.getCollectionClass(String.class);
  }


  @Override
  public JWArrayOfStringsValue newValue(Collection<? extends String> value) {
    return new JWArrayOfStringsValue(value);
  }


  @Override
  public JWArrayOfStringsValue newValue() {
    return new JWArrayOfStringsValue();
  }

}
