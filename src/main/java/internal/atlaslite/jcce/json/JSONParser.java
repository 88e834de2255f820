/*
 * Pulls tokens from a Jackson parser over the reader and forwards each one as the matching
 * JSONHandler event. Every failure becomes a JSONParseException. The factory supplies the
 * configured JsonFactory and reader. setHandler must be called before parse, because parse calls
 * the handler without checking it. Integer and floating-point numbers both arrive as their text,
 * so the handler decides how to read them.
 */
package internal.atlaslite.jcce.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import internal.atlaslite.jcce.exception.ParsingValidationException;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads one JSON value and sends its events to the handler.
 */
public class JSONParser {
  private final JsonFactory m_factory;
  private final Reader m_reader;
  private JSONHandler m_handler;

  JSONParser(JsonFactory factory, Reader reader) {
    m_factory = factory;
    m_reader = reader;
  }

  public void setHandler(JSONHandler handler) {
    m_handler = handler;
  }

  public void parse() throws JSONParseException {
    // The try-with-resources closes the Jackson parser when the loop ends or fails. The loop stops
    // when nextToken returns null at the end of the input.
    try (JsonParser p = m_factory.createParser(m_reader)) {
      for (JsonToken t; (t = p.nextToken()) != null; ) {
        switch (t) {
          case START_OBJECT: m_handler.startObject(); break;
          case END_OBJECT: m_handler.endObject(); break;
          case START_ARRAY: m_handler.startArray(); break;
          case END_ARRAY: m_handler.endArray(); break;
          case FIELD_NAME: m_handler.name(p.currentName()); break;
          case VALUE_STRING: m_handler.stringValue(p.getText()); break;
          case VALUE_NUMBER_INT:
          case VALUE_NUMBER_FLOAT: m_handler.numberValue(p.getText()); break;
          case VALUE_TRUE: m_handler.booleanValue(true); break;
          case VALUE_FALSE: m_handler.booleanValue(false); break;
          case VALUE_NULL: m_handler.nullValue(); break;
          // Any other token type has no handler event, so it ends the parse with an error.
          default: throw new JSONParseException("Unsupported JSON token " + t);
        }
      }
    } catch (ParsingValidationException ex) {
      // Handlers report refused content with ParsingValidationException. It is unwrapped so the
      // JSONParseException carries its message and the cause it wraps, such as a
      // JWValidationException from a body handler.
      throw new JSONParseException(ex.getMessage(), ex.getCause());
    } catch (JsonProcessingException ex) {
      // getOriginalMessage leaves out the location text that Jackson appends to getMessage.
      throw new JSONParseException(ex.getOriginalMessage(), ex);
    } catch (IOException ex) {
      throw new JSONParseException("Error reading JSON: " + ex.getMessage(), ex);
    }
  }
}
