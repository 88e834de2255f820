package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * Receives JSON events: from a parser, or to write them (a serializer). Calls chain.
 */
public interface JSONHandler {
  JSONHandler startObject() throws IOException;

  JSONHandler endObject() throws IOException;

  JSONHandler startArray() throws IOException;

  JSONHandler endArray() throws IOException;

  JSONHandler name(String name) throws IOException;

  JSONHandler stringValue(String value) throws IOException;

  default JSONHandler stringValue(char[] value) throws IOException {
    return stringValue(new String(value));
  }

  /** A number, in its JSON text form. */
  JSONHandler numberValue(String value) throws IOException;

  JSONHandler booleanValue(boolean value) throws IOException;

  JSONHandler nullValue() throws IOException;
}
