/*
 * Holds a JSON Web Key as a JW body value; it serialises through the key itself and parses by
 * forwarding JSON events to a JWKey.KeyHandler. A depth counter steers parsing. Opening the outer
 * object creates the key handler, and inner events pass through to it. Closing the outer object
 * asks the handler for the finished key, stores the key and drops the handler.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jwk.JWKey;

import java.io.IOException;
import java.io.StringWriter;

public class JWKeyValue
    extends JWValue<JWKey> {

  /**
   * Current nesting depth within this value while parsing; it is 0 when no parse is in progress.
   */
  private int m_level;

  /**
   * Parser for the key being read; it is set only between the outer startObject and its matching
   * endObject.
   */
  private JWKey.KeyHandler m_keyHandler;


  public JWKeyValue(JWKey value) {
    super(value);
    m_level = 0;
    m_keyHandler = null;
    return;
  }


  public JWKeyValue() {
    this(null);
  }


  @Override
  public Class<? extends JWKey> getValueClass() {
    return JWKey.class;
  }


  @Override
  protected void append(StringBuilder sb) {
    sb.append(getValue());
    return;
  }


  @Override
  public String getValueAsString() {
    String ret;

    if (getValue() != null) {
      final StringWriter writer = new StringWriter();
      final JSONSerializer serializer = new JSONSerializer(writer);
      try {
        toJson(serializer);
        writer.flush();
      } catch (IOException ex) {
        throw new IllegalStateException
            ("Unexpected error producing string representation of "
             + getClass().getSimpleName(), ex);
      }

      ret = writer.toString();
    } else {
      ret = null;
    }

    return ret;
  }


  @Override
  public void toJson(JSONHandler handler) throws IOException {
    // There is no null check here, so a value must be set before this value is written.
    getValue().toJson(handler);
    return;
  }


  @Override
  public JSONHandler startObject() throws IOException {
    // Depth 1 is the key's own object; a nested object inside it raises the count to 2 and goes to
    // the same handler.
    m_level++;

    if (m_level == 1) {
      m_keyHandler = new JWKey.KeyHandler();
    }

    return m_keyHandler.startObject();
  }


  @Override
  public JSONHandler endObject() throws IOException {
    m_level--;

    if (m_level > 0) {
      return m_keyHandler.endObject();
    } else {
      // Back at depth 0, the handler receives the closing event before the key is taken from it; a
      // failure in either step becomes a field-value error, and returning this hands control back
      // to this value.
      try {
        m_keyHandler.endObject();
        setValue(m_keyHandler.getKey());
      } catch (JSONParseException ex) {
        throw new ParsingValidationException
            (new JWInvalidFieldValueException
                ("<Unknown>", "Invalid JWK key value", ex));
      }

      m_keyHandler = null;

      return this;
    }
  }


  @Override
  public JSONHandler startArray() throws IOException {
    m_level++;

    // An array at depth 1 is not inside a key object, so it goes to the base class's handling
    // instead of the key handler.
    if (m_level == 1) {
      return super.startArray();
    } else {
      return m_keyHandler.startArray();
    }
  }


  @Override
  public JSONHandler endArray() throws IOException {
    m_level--;

    if (m_level == 0) {
      return super.endArray();
    } else {
      return m_keyHandler.endArray();
    }
  }


  @Override
  public JSONHandler name(String value) throws IOException {
    return m_keyHandler.name(value);
  }


  @Override
  public JSONHandler stringValue(String value) throws IOException {
    return m_keyHandler.stringValue(value);
  }


  @Override
  public JSONHandler stringValue(char[] value) throws IOException {
    return m_keyHandler.stringValue(value);
  }


  @Override
  public JSONHandler numberValue(String value) throws IOException {
    return m_keyHandler.numberValue(value);
  }


  @Override
  public JSONHandler booleanValue(boolean value) throws IOException {
    return m_keyHandler.booleanValue(value);
  }


  @Override
  public JSONHandler nullValue() throws IOException {
    return m_keyHandler.nullValue();
  }
}
