package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import java.util.function.Predicate;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * String helpers, including the indented "label: value" layout used by buildString.
 */
public final class StringUtil {
  public static final Charset UTF_8 = StandardCharsets.UTF_8;
  public static final Charset US_ASCII = StandardCharsets.US_ASCII;
  public static final Comparator<String> CASE_IGNORE_COMPARATOR = String.CASE_INSENSITIVE_ORDER;
  /** Case-ignoring comparator that orders null first. */
  public static final Comparator<String> CS_CASE_IGNORE_COMPARATOR =
      Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
  public static final Collection<? extends String> TRUE_POSSIBILITIES =
      CollectionUtil.finalCollection("true", "yes", "on", "1", "y", "t");
  private static final String INDENT = "  ";

  private StringUtil() {
  }

  public static boolean isDefined(CharSequence s) {
    return (s != null) && (s.length() > 0);
  }

  /** The string, or null when it is empty. */
  public static String notEmpty(String s) {
    return isDefined(s) ? s : null;
  }

  public static boolean areReferencesEqual(String a, String b) {
    return (a == null) ? (b == null) : a.equals(b);
  }

  public static boolean isStringIn(String s, Collection<? extends String> list) {
    return (list != null) && list.contains(s);
  }

  public static boolean containsAnyOf(String s, char[] chars) {
    if (s != null) {
      for (char c : chars) {
        if (s.indexOf(c) >= 0) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean parseBoolean(String s) {
    return parseBoolean(s, TRUE_POSSIBILITIES);
  }

  public static boolean parseBoolean(String s, Collection<? extends String> trueValues) {
    return (s != null) && trueValues.contains(s.trim().toLowerCase());
  }

  /** TRUE/FALSE for a boolean string, else the default. */
  public static TernaryValue validBoolean(String s, TernaryValue defaultValue) {
    if (s != null) {
      s = s.trim();
      if (s.equalsIgnoreCase("true")) {
        return TernaryValue.TRUE;
      } else if (s.equalsIgnoreCase("false")) {
        return TernaryValue.FALSE;
      }
    }
    return defaultValue;
  }

  public static byte[] toBytes(String s, Charset charset) {
    return (s == null) ? null : s.getBytes(charset);
  }

  public static byte[] toUTF8Bytes(String s) {
    return toBytes(s, UTF_8);
  }

  public static byte[] toUTF8Bytes(char[] chars) {
    ByteBuffer buf = UTF_8.encode(CharBuffer.wrap(chars));
    byte[] ret = Arrays.copyOf(buf.array(), buf.limit());
    Arrays.fill(buf.array(), (byte) 0);
    return ret;
  }

  public static String toUTF8String(byte[] bytes) {
    return (bytes == null) ? null : new String(bytes, UTF_8);
  }

  public static String toSingleString(Collection<? extends String> values) {
    return toSingleString(values, ", ");
  }

  public static String toSingleString(String[] values) {
    return toSingleString(Arrays.asList(values));
  }

  public static String toSingleString(String[] values, String separator) {
    return toSingleString(Arrays.asList(values), separator);
  }

  public static String toSingleString(Collection<? extends String> values, String separator) {
    return (values == null) ? "" : String.join(separator, values);
  }

  /** Joins the values with ", ", showing at most max of them. */
  public static String toSingleString(Collection<? extends String> values, int max) {
    if ((values == null) || (values.size() <= max)) {
      return toSingleString(values);
    }
    return toSingleString(new ArrayList<String>(values).subList(0, max)) + ", ...";
  }

  public static Collection<String> fromSingleString(String s, String separator) {
    return new ArrayList<>(Arrays.asList(divideString(s, separator, true)));
  }

  /** Splits at each separator (literal), trimming the parts when asked; empty parts are dropped. */
  public static String[] divideString(String s, String separator, boolean trim) {
    Collection<String> ret = new ArrayList<>();
    if (s != null) {
      int start = 0;
      for (int end; start <= s.length(); start = end + separator.length()) {
        end = s.indexOf(separator, start);
        if (end < 0) {
          end = s.length();
        }
        String part = trim ? s.substring(start, end).trim() : s.substring(start, end);
        if (!part.isEmpty()) {
          ret.add(part);
        }
      }
    }
    return ret.toArray(new String[0]);
  }

  public static String replaceSubString(String s, String find, String replacement) {
    return (s == null) ? null : s.replace(find, replacement);
  }

  public static String format(String pattern, String[] args) {
    return MessageFormat.format(pattern, (Object[]) args);
  }

  public static String formatLogDate(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
  }

  public static String displaySensitive(String s) {
    return (s == null) ? null : "********";
  }

  public static String getSpaces(int count) {
    return " ".repeat(Math.max(count, 0));
  }

  public static String getIndent(int indent) {
    return INDENT.repeat(Math.max(indent, 0));
  }

  public static boolean terminatedBy(StringBuilder sb, String suffix) {
    return (sb.length() >= suffix.length())
        && sb.substring(sb.length() - suffix.length()).equals(suffix);
  }

  public static int terminatedByHowManyCrLf(StringBuilder sb) {
    int count = 0;
    for (int end = sb.length(); (end >= 2) && sb.substring(end - 2, end).equals("\r\n"); end -= 2) {
      count++;
    }
    return count;
  }

  public static void appendWithIndent(StringBuilder sb, String text, int indent) {
    sb.append(getIndent(indent)).append(text).append('\n');
  }

  public static void label(StringBuilder sb, String label, int indent) {
    appendWithIndent(sb, label + ":", indent);
  }

  public static void message(StringBuilder sb, String message, int indent) {
    appendWithIndent(sb, message, indent);
  }

  public static void toStringSimpleClass(StringBuilder sb, Object obj, int indent) {
    appendWithIndent(sb, obj.getClass().getSimpleName(), indent);
  }

  /** Appends an object: a HasBuildString builds itself, a collection each element. */
  public static void toString(StringBuilder sb, Object obj, int indent) {
    if (obj instanceof HasBuildString) {
      ((HasBuildString) obj).buildString(sb, indent);
    } else if (obj instanceof Collection) {
      for (Object next : (Collection<?>) obj) {
        toString(sb, next, indent);
      }
    } else if (obj != null) {
      appendWithIndent(sb, obj.toString(), indent);
    }
  }

  /** Appends "label: value" when the value is not null. */
  public static void toString(StringBuilder sb, String label, Object value, int indent) {
    if (value != null) {
      appendWithIndent(sb, label + ": " + value, indent);
    }
  }

  public static void toString(StringBuilder sb, String label, String key, Map<String, String> map,
                              int indent) {
    if (map != null) {
      toString(sb, label, map.get(key), indent);
    }
  }

  public static void toStringLabeled(StringBuilder sb, String label, Collection<?> values,
                                     int indent) {
    if (!CollectionUtil.isEmpty(values)) {
      label(sb, label, indent);
      toString(sb, values, indent + 1);
    }
  }

  public static void toStringAbbreviated(StringBuilder sb, Collection<?> values, int indent) {
    toString(sb, "Count", (values == null) ? 0 : values.size(), indent);
  }

  public static void toStringAbbreviated(StringBuilder sb, String label, Object value, int indent) {
    if (value != null) {
      toString(sb, label, value.getClass().getSimpleName(), indent);
    }
  }

  public static void toStringSensitive(StringBuilder sb, String label, Object value, int indent) {
    if (value != null) {
      toString(sb, label, "********", indent);
    }
  }

  public static void toStringSize(StringBuilder sb, String label, long size, int indent) {
    toString(sb, label, size + " bytes", indent);
  }

  public static void toStringEllipsis(StringBuilder sb, CharSequence s) {
    sb.append((s.length() > 64) ? s.subSequence(0, 61) + "..." : s);
  }

  // ---- log message builders: text is added only when the builder logs at the matching level

  private static Object printable(Object v) {
    return v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v;
  }

  public static void labelTerse(LogMessageBuilder b, String label, int indent) {
    if (b.isLoggableTerse()) label(b.getStringBuilder(), label, indent);
  }

  public static void labelVerbose(LogMessageBuilder b, String label, int indent) {
    if (b.isLoggableVerbose()) label(b.getStringBuilder(), label, indent);
  }

  public static void messageTerse(LogMessageBuilder b, String message, int indent) {
    if (b.isLoggableTerse()) message(b.getStringBuilder(), message, indent);
  }

  public static void messageVerbose(LogMessageBuilder b, String message, int indent) {
    if (b.isLoggableVerbose()) message(b.getStringBuilder(), message, indent);
  }

  public static void messageLoggable(LogMessageBuilder b, Predicate<LogMessageBuilder> when, String message, int indent) {
    if (b.getStringBuilder() != null && when.test(b)) message(b.getStringBuilder(), message, indent);
  }

  public static void toStringTerse(LogMessageBuilder b, String label, Object value, int indent) {
    if (b.isLoggableTerse()) toString(b.getStringBuilder(), label, printable(value), indent);
  }

  public static void toStringVerbose(LogMessageBuilder b, String label, Object value, int indent) {
    if (b.isLoggableVerbose()) toString(b.getStringBuilder(), label, printable(value), indent);
  }

  /** Adds "label: period" with the period in terse form (for example 1m30s). */
  public static void toStringPeriodTerse(LogMessageBuilder b, String label, long millis, int indent) {
    if (b.isLoggableTerse()) toString(b.getStringBuilder(), label, DateTimeUtil.toTersePeriod(millis), indent);
  }

  public static void toStringAbbreviatedVerbose(LogMessageBuilder b, String label, Object value, int indent) {
    if (b.isLoggableVerbose()) toStringAbbreviated(b.getStringBuilder(), label, value, indent);
  }

  /** Adds "label: value" (or the default when the value is null) when the test passes. */
  public static void toStringLoggable(LogMessageBuilder b, Predicate<LogMessageBuilder> when, String label, Object value,
                                      Object defaultValue, int indent) {
    if (b.getStringBuilder() != null && when.test(b)) {
      toString(b.getStringBuilder(), label, printable(value != null ? value : defaultValue), indent);
    }
  }

  /** "display name (id)", or the id alone when both are the same. */
  public static <T extends HasId & HasDisplayName> String buildLoggableName(T o) {
    String id = o.getId(), name = o.getDisplayName();
    return (name == null || name.equals(id)) ? String.valueOf(id) : name + " (" + id + ")";
  }
}
