package internal.atlaslite.jcce.validation.items;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds values that are still an unreplaced replacement tag, such as "%HOST-NAME%" or "${host}".
 */
public final class ReplacementTagParser {
  private static final Pattern TAG = Pattern.compile("^\\s*(?:%([^%\\s][^%]*)%|\\$\\{([^}]+)\\})\\s*$");

  private ReplacementTagParser() {}

  /** The tag's text when the value is a replacement tag, else null. */
  public static String parse(String value) {
    if (value == null) return null;
    Matcher m = TAG.matcher(value);
    return m.matches() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
  }
}
