package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.JSONParserFactory;

/**
 * The shared parser factory for JSON web objects: duplicate member names are refused.
 */
public final class JWJsonParserFactory {
  private static final JSONParserFactory INSTANCE = JSONParserFactory.newInstance();

  static {
    INSTANCE.setProperty("mode.reject-duplicate-names", "true");
  }

  private JWJsonParserFactory() {
  }

  public static JSONParserFactory getInstance() {
    return INSTANCE;
  }
}
