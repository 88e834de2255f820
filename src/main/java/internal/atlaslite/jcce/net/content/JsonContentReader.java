/*
 * Fills a caller-supplied object from a JSON response by sending the parser's events to that
 * object's handler, then returns the same instance. When the object is a JWBody its validate runs
 * after parsing. Parse and validation failures both surface as IOException carrying the original
 * message.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

/**
 * Reads a JSON response into the given object, and gives that object back (checked, when it
 * is a JSON web body).
 */
public class JsonContentReader<T extends HasFromJson> implements ResponseReader<T> {
  /**
   * This instance is filled on every call, so using the reader again writes into the same object.
   */
  private final T m_result;

  public JsonContentReader(T result) {
    m_result = result;
  }

  @Override
  public Collection<? extends MediaType> getSupportedMediaTypes() {
    return Collections.singleton(MediaType.APPLICATION_JSON);
  }

  @Override
  public T constructResponse(InputStream in, Charset charset) throws IOException {
    JSONParser parser = JWJsonParserFactory.getInstance().newParser(in, charset);
    // The parser feeds its events straight into the result's handler, which fills the result in
    // place.
    parser.setHandler(m_result.getHandler());
    try {
      parser.parse();
      // Validation runs only after the whole body has been parsed.
      if (m_result instanceof JWBody) {
        ((JWBody) m_result).validate();
      }
    } catch (JSONParseException | JWValidationException ex) {
      throw new IOException("Invalid JSON response: " + ex.getMessage(), ex);
    }
    return m_result;
  }
}
