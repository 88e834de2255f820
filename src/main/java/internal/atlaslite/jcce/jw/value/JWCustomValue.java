/*
 * Wraps an application object that writes and reads itself as JSON, so that it can sit in a JW
 * body beside the built-in value types. Writing passes the handler straight to the wrapped object,
 * and the string form is that same JSON built in memory. Parsing relies on getHandler: it creates
 * a fresh instance through the value class's public no-argument constructor, stores it as the
 * current value and returns that object's handler, so the parser fills the new object in place.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class JWCustomValue<E extends HasToJson & HasFromJson>
    extends JWValue<E> {

  /**
   * These empty argument lists are used to look up and call the no-argument constructor
   * reflectively.
   */
  private static final Class<?>[] CTOR_ARG_TYPES;

  private static final Object[] CTOR_ARGS;

  static {
    CTOR_ARG_TYPES = new Class<?>[0];
    CTOR_ARGS = new Object[0];
  }


  private final Class<? extends E> m_valueClass;


  public JWCustomValue(E value, Class<? extends E> valueClass) {
    super(value);
    m_valueClass = valueClass;
    return;
  }


  public JWCustomValue(Class<? extends E> valueClass) {
    this(null, valueClass);
    return;
  }


  @Override
  public Class<? extends E> getValueClass() {
    return m_valueClass;
  }


  @Override
  protected void append(StringBuilder sb) {
    sb.append(getValue());
  }


  @Override
  public String getValueAsString() {
    String ret;

    // A null value yields null rather than text; otherwise toJson writes into a StringWriter, and
    // an IOException counts as unexpected and is rethrown unchecked.
    if (getValue() != null) {
      final StringWriter writer = new StringWriter();
      final JSONSerializer serializer = new JSONSerializer(writer);
      try {
        toJson(serializer);
        writer.flush();
      } catch (IOException ex) {
        throw new IllegalStateException
            ("Unexpected error producing string representation of "
             + getClass().getSimpleName(), ex);
      }

      ret = writer.toString();
    } else {
      ret = null;
    }

    return ret;
  }


  @Override
  public int hashCode() {
    return super.hashCode();
  }


  @Override
  public boolean equals(Object obj) {
    boolean ret;

    if (this == obj) {
      // Accepts another custom value whose class equals this value's class or extends it, and then
      // compares the wrapped objects with ObjectUtil.
      ret = true;
    } else if ((obj instanceof JWCustomValue)
               && getValueClass().isAssignableFrom
                      (((JWCustomValue<?>)obj).getValueClass())) {
      final JWCustomValue<?> other = (JWCustomValue<?>) obj;
      ret = ObjectUtil.areReferencesEqual(getValue(), other.getValue());
    } else {
      ret = false;
    }

    return ret;
  }


  @Override
  public void toJson(JSONHandler handler) throws IOException {
    // A null value writes nothing, not a JSON null.
    if (getValue() != null) {
      getValue().toJson(handler);
    }
    return;
  }


  @Override
  public JSONHandler getHandler() {
    final JSONHandler ret;
    try {
      // Any earlier value is replaced before parsing starts. A missing or inaccessible
      // constructor, or a failure during construction, becomes IllegalStateException naming the
      // class.
      final Constructor<? extends E> ctor
          = getValueClass().getConstructor(CTOR_ARG_TYPES);
      final E value = ctor.newInstance(CTOR_ARGS);
      setValue(value);
      ret = value.getHandler();
    } catch (NoSuchMethodException | SecurityException ex) {
      throw new IllegalStateException
          ("Class " + getValueClass().getName()
           + " used with " + getClass().getName()
           + " must have a public, default constructor", ex);
    } catch
        (InstantiationException | IllegalAccessException | 
         IllegalArgumentException | InvocationTargetException ex) {
      throw new IllegalStateException
          ("Unable to create instance of " + getValueClass().getName() 
           + " in order to obtain JSON handler", ex);
    }

    return ret;
  }
}
