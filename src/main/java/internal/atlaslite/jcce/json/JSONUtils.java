package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Objects;

/**
 * JSON writing helpers.
 */
public final class JSONUtils {
  private JSONUtils() {
  }

  public static String toString(HasToJson json) {
    StringWriter writer = new StringWriter();
    try {
      json.toJson(new JSONSerializer(writer));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    return writer.toString();
  }

  /** Writes the member when the value is not null. */
  public static void value(JSONHandler handler, String name, String value) throws IOException {
    if (value != null) {
      handler.name(name).stringValue(value);
    }
  }

  /** Writes the member when the value differs from its default. */
  public static <T> void value(JSONHandler handler, String name, T value, T defaultValue)
      throws IOException {
    if ((value != null) && !Objects.equals(value, defaultValue)) {
      if (value instanceof Boolean) {
        handler.name(name).booleanValue((Boolean) value);
      } else {
        handler.name(name).stringValue(
            (value instanceof XMLEnum) ? ((XMLEnum<?>) value).toXml() : value.toString());
      }
    }
  }

  /** Writes the member as an array of the values, when there are any. */
  public static void jsonValues(JSONHandler handler, String name,
                                Collection<? extends HasToJson> values) throws IOException {
    if ((values != null) && !values.isEmpty()) {
      handler.name(name).startArray();
      for (HasToJson next : values) {
        next.toJson(handler);
      }
      handler.endArray();
    }
  }
}
