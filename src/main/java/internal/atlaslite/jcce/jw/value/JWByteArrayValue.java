/*
 * Holds raw bytes that travel as a base64url JSON string. getValueAsString encodes the bytes,
 * toJson writes that text, and a parsed string event is decoded back into bytes.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jws.Base64Url;

import java.io.IOException;

/**
 * Bytes, written as a base64url string.
 */
public class JWByteArrayValue extends JWValue<byte[]> {
  public JWByteArrayValue(byte[] value) {
    super(value);
  }

  public JWByteArrayValue() {
    super(null);
  }

  @Override
  public Class<? extends byte[]> getValueClass() {
    return byte[].class;
  }

  @Override
  public String getValueAsString() {
    // A null value gives null rather than any encoded text.
    return (getValue() == null) ? null : Base64Url.encode(getValue());
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.stringValue(getValueAsString());
  }

  @Override
  public JSONHandler stringValue(String value) throws IOException {
    try {
      setValue(Base64Url.decode(value));
    } catch (IllegalArgumentException ex) {
      // A string that does not decode raises the same refusal error as an unexpected event, and
      // the previous value stays in place.
      return refuse("non-base64url string");
    }
    return this;
  }
}
