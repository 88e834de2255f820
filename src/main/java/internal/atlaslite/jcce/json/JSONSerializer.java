/*
 * Turns JSONHandler events into calls on a Jackson JsonGenerator writing to the given writer. It
 * flushes after each value or structure, so text reaches the writer straight away. Indentation
 * stays off until setIndent is called. The indent text is kept in a field, so setIndent and
 * setWhitespace can rebuild the pretty printer in either order. The generator does not close the
 * writer, which stays with the caller.
 */
package internal.atlaslite.jcce.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes JSON events as text (Jackson underneath). Output is flushed to the writer as it goes.
 */
public class JSONSerializer implements JSONHandler {
  /** Something that says how many spaces to indent by (negative: none). */
  public interface IndentSource {
    int getJsonIndent();
  }

  private final JsonGenerator m_gen;
  private String m_whitespace = "  ";

  public JSONSerializer(Writer writer) {
    try {
      // AUTO_CLOSE_TARGET is disabled so closing the generator leaves the caller's writer open. A
      // creation failure is rethrown unchecked, so the constructor declares no IOException.
      m_gen = new JsonFactory().createGenerator(writer)
          .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  public void setIndent(boolean indent) {
    // A null pretty printer puts Jackson back to compact output. Objects and arrays use the same
    // indent text, with each level on a new line.
    m_gen.setPrettyPrinter(indent ? new DefaultPrettyPrinter()
        .withObjectIndenter(new DefaultIndenter(m_whitespace, "\n"))
        .withArrayIndenter(new DefaultIndenter(m_whitespace, "\n")) : null);
  }

  public void setIndent(IndentSource source) {
    // Example: an indent of 4 sets the text to four spaces and turns indenting on. An indent of -1
    // turns it off and keeps the previous text for a later setIndent(true).
    int indent = source.getJsonIndent();
    if (indent >= 0) {
      m_whitespace = " ".repeat(indent);
    }
    setIndent(indent >= 0);
  }

  /** The text used for one level of indentation. */
  public void setWhitespace(String whitespace) {
    m_whitespace = whitespace;
    // The printer is rebuilt only when indenting is already on, so changing the text never turns
    // indenting on by itself.
    if (m_gen.getPrettyPrinter() != null) {
      setIndent(true);
    }
  }

  private JSONHandler done() throws IOException {
    m_gen.flush();
    return this;
  }

  @Override
  public JSONHandler startObject() throws IOException {
    m_gen.writeStartObject();
    return done();
  }

  @Override
  public JSONHandler endObject() throws IOException {
    m_gen.writeEndObject();
    return done();
  }

  @Override
  public JSONHandler startArray() throws IOException {
    m_gen.writeStartArray();
    return done();
  }

  @Override
  public JSONHandler endArray() throws IOException {
    m_gen.writeEndArray();
    return done();
  }

  @Override
  public JSONHandler name(String name) throws IOException {
    m_gen.writeFieldName(name);
    // No flush after a field name; it goes out with the flush of the value that follows.
    return this;
  }

  @Override
  public JSONHandler stringValue(String value) throws IOException {
    m_gen.writeString(value);
    return done();
  }

  @Override
  public JSONHandler numberValue(String value) throws IOException {
    m_gen.writeNumber(value);
    return done();
  }

  @Override
  public JSONHandler booleanValue(boolean value) throws IOException {
    m_gen.writeBoolean(value);
    return done();
  }

  @Override
  public JSONHandler nullValue() throws IOException {
    m_gen.writeNull();
    return done();
  }
}
