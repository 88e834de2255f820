package internal.atlaslite.jcce.resolver;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces ${name} references with the values of the given properties.
 */
public final class VariableReferenceResolver {
  private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

  private VariableReferenceResolver() {}

  public static boolean anyReferences(String s) {
    return s != null && REFERENCE.matcher(s).find();
  }

  /** Replaces each reference that has a property; unknown references stay as written. */
  public static String resolveReferences(String s, Properties properties) {
    if (s == null || properties == null) return s;
    Matcher m = REFERENCE.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String v = properties.getProperty(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
