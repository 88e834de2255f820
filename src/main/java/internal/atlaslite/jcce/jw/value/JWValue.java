/*
 * Base of typed values that double as JSON event handlers. A parser feeds events straight into the
 * value, each subclass accepts the events its type allows, and the rest fall to refuse, which
 * throws. Writing goes the other way through toJson. Scalar covers strings and numbers for a class
 * chosen at run time, and scalarFactory hands out fresh Scalars of one class.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * A typed value of a JSON web body. It is also the handler that parses the value: events it
 * does not accept are refused.
 */
public abstract class JWValue<E> implements JSONHandler, HasToJson, HasFromJson {
  private E m_value;

  protected JWValue(E value) {
    m_value = value;
  }

  public E getValue() {
    return m_value;
  }

  public void setValue(E value) {
    m_value = value;
  }

  public abstract Class<? extends E> getValueClass();

  protected void append(StringBuilder sb) {
    // Subclasses may override this to change what toString shows.
    sb.append(getValueAsString());
  }

  public String getValueAsString() {
    return (m_value == null) ? null : m_value.toString();
  }

  @Override
  public JSONHandler getHandler() {
    return this;
  }

  /**
   * Always throws; the JSONHandler return type only lets callers write return refuse(...). The
   * field name is not known at this level, hence the placeholder.
   */
  protected JSONHandler refuse(String what) throws IOException {
    throw new ParsingValidationException(new JWInvalidFieldValueException(
        "<Unknown>", "Unexpected " + what + " for a value of type " + getValueClass().getSimpleName()));
  }

  @Override
  public JSONHandler startObject() throws IOException {
    return refuse("object");
  }

  @Override
  public JSONHandler endObject() throws IOException {
    return refuse("object end");
  }

  @Override
  public JSONHandler startArray() throws IOException {
    return refuse("array");
  }

  @Override
  public JSONHandler endArray() throws IOException {
    return refuse("array end");
  }

  @Override
  public JSONHandler name(String name) throws IOException {
    return refuse("member name");
  }

  @Override
  public JSONHandler stringValue(String value) throws IOException {
    return refuse("string");
  }

  @Override
  public JSONHandler numberValue(String value) throws IOException {
    return refuse("number");
  }

  @Override
  public JSONHandler booleanValue(boolean value) throws IOException {
    return refuse("boolean");
  }

  @Override
  public JSONHandler nullValue() throws IOException {
    // Every kind of value accepts null, which clears the value.
    m_value = null;
    return this;
  }

  @Override
  public int hashCode() {
    // Byte arrays are hashed by content, so two arrays with the same bytes hash alike.
    return (m_value instanceof byte[]) ? Arrays.hashCode((byte[]) m_value)
        : (m_value == null) ? 0 : m_value.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Values of different subclasses never compare equal, even when they hold the same object.
    return (obj != null) && (obj.getClass() == getClass())
        && ObjectUtil.areReferencesEqual(m_value, ((JWValue<?>) obj).m_value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    append(sb);
    return sb.toString();
  }

  /**
   * A string or number value (String, Long, or any Number).
   */
  public static class Scalar<V> extends JWValue<V> {
    /**
     * Decides at run time which events are accepted and which Number type a parsed number becomes.
     */
    private final Class<V> m_class;

    public Scalar(V value, Class<V> valueClass) {
      super(value);
      m_class = valueClass;
    }

    @Override
    public Class<? extends V> getValueClass() {
      return m_class;
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
      if (getValue() == null) {
        handler.nullValue();
      } else if (getValue() instanceof Number) {
        // A Number is written through its toString text as a JSON number; anything else is written
        // as a JSON string.
        handler.numberValue(getValueAsString());
      } else {
        handler.stringValue(getValueAsString());
      }
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
      // Only String-typed scalars accept strings; a numeric scalar refuses "12".
      return (m_class == String.class) ? set(value) : refuse("string");
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {
      if (!Number.class.isAssignableFrom(m_class)) {
        return refuse("number");
      }
      BigDecimal number = new BigDecimal(value);
      // The target class picks the conversion. Long and Integer drop any fraction, so "2.7" gives
      // 2, and BigDecimal keeps the number exactly. For any other Number class, an integral value
      // becomes a Long, and longValueExact throws ArithmeticException if it does not fit.
      // Otherwise it becomes a Double, so "1e3" gives 1000L and "1.5" gives 1.5.
      return set((m_class == Long.class) ? (Number) Long.valueOf(number.longValue())
          : (m_class == Integer.class) ? (Number) Integer.valueOf(number.intValue())
          : (m_class == Double.class) ? (Number) Double.valueOf(number.doubleValue())
          : (m_class == Float.class) ? (Number) Float.valueOf(number.floatValue())
          : (m_class == BigDecimal.class) ? (Number) number
          : (number.scale() <= 0) ? (Number) number.longValueExact() : (Number) number.doubleValue());
    }

    private JSONHandler set(Object value) {
      // The cast checks the converted value against the declared class at run time.
      setValue(m_class.cast(value));
      return this;
    }
  }

  /** The factory of string or number values of the given class. */
  public static <V> JWValueFactory<V> scalarFactory(Class<V> valueClass) {
    // Each newValue call makes a separate Scalar, so two values from one factory never share
    // state.
    return new JWValueFactory<V>() {
      @Override
      public Class<? extends V> getValueClass() {
        return valueClass;
      }

      @Override
      public JWValue<V> newValue() {
        return new Scalar<>(null, valueClass);
      }

      @Override
      public JWValue<V> newValue(V value) {
        return new Scalar<>(value, valueClass);
      }
    };
  }
}
