/*
 * Holds a Boolean that writes itself as a JSON boolean. As its own parse handler it accepts
 * boolean and null events, and the base class refuses every other event.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

/**
 * A boolean value.
 */
public class JWBooleanValue extends JWValue<Boolean> {
  public JWBooleanValue(boolean value) {
    super(value);
  }

  public JWBooleanValue() {
    super(null);
  }

  @Override
  public Class<? extends Boolean> getValueClass() {
    return Boolean.class;
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.booleanValue(getValue());
  }

  @Override
  public JSONHandler booleanValue(boolean value) {
    setValue(value);
    return this;
  }
}
