/*
 * Creates JSONParser instances, each on a fresh Jackson JsonFactory set up from this factory's
 * settings. The only recognised property switches on Jackson's strict duplicate detection; other
 * names are ignored. A setting applies only to parsers made after it is set.
 */
package internal.atlaslite.jcce.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Makes JSON parsers (Jackson underneath). Property "mode.reject-duplicate-names" = "true"
 * refuses objects that repeat a member name.
 */
public class JSONParserFactory {
  private boolean m_rejectDuplicates;

  protected JSONParserFactory() {
  }

  public static JSONParserFactory newInstance() {
    return new JSONParserFactory();
  }

  public void setProperty(String name, String value) {
    if ("mode.reject-duplicate-names".equals(name)) {
      // Boolean.parseBoolean is true only for "true", ignoring case, so any other value, or null,
      // turns the check off.
      m_rejectDuplicates = Boolean.parseBoolean(value);
    }
  }

  public JSONParser newParser(Reader reader) {
    JsonFactory factory = new JsonFactory();
    if (m_rejectDuplicates) {
      factory.enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION);
    }
    return new JSONParser(factory, reader);
  }

  public JSONParser newParser(InputStream in, Charset charset) {
    // The caller chooses the charset; no detection from the bytes is done.
    return newParser(new InputStreamReader(in, charset));
  }
}
