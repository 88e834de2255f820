package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;
import java.util.Collection;

/**
 * An array of strings; a single string is read as an array of one.
 */
public class JWArrayOfStringsValue extends JWArrayValue<String> {
  public JWArrayOfStringsValue(Collection<? extends String> values) {
    super(values, String.class);
  }

  public JWArrayOfStringsValue() {
    this(null);
  }

  @Override
  protected void elementToJson(JSONHandler handler, String element) throws IOException {
    handler.stringValue(element);
  }

  @Override
  public JSONHandler stringValue(String value) {
    addElement(value);
    return this;
  }
}
