/*
 * Hands out one JWValueFactory per custom value class and caches them in a lazily allocated map
 * that is shared across the process. getInstance reads the map under its lock and, on a miss,
 * builds a FactoryImpl and stores it unless another thread stored one first. FactoryImpl creates
 * JWCustomValue objects bound to its class. The private constructor keeps the abstract class a
 * purely static entry point.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.util.HashMap;
import java.util.Map;

public abstract class JWCustomValueFactory {

  private static final LazyAllocator<Map<Class<?>, JWValueFactory<?>>>
      FACTORIES;


  static {
    FACTORIES = new LazyAllocator<>
        (new LazyAllocator.HasAllocate<Map<Class<?>, JWValueFactory<?>>>() {
          @Override
          public Map<Class<?>, JWValueFactory<?>> allocate() {
            return new HashMap<>();
          }
        });
  }


  private JWCustomValueFactory() {
    super();
    return;
  }


  public static <E extends HasToJson & HasFromJson> JWValueFactory<E>
      getInstance(Class<? extends E> valueClass) {
    final Map<Class<?>, JWValueFactory<?>> factories = FACTORIES.get();
    JWValueFactory<E> ret;
    synchronized (factories) {
      ret = (JWValueFactory<E>) factories.get(valueClass);
    }

    // If two threads miss at the same moment, both build a factory and only the first is cached;
    // the other caller still gets its own equivalent, uncached instance.
    if (ret == null) {
      ret = new FactoryImpl<>(valueClass);
      synchronized (factories) {
        if (! factories.containsKey(valueClass)) {
          factories.put(valueClass, ret);
        }
      }
    }

    return ret;
  }


  private static class FactoryImpl<E extends HasToJson & HasFromJson>
      implements JWValueFactory<E> {

    private final Class<? extends E> m_valueClass;


    private FactoryImpl(Class<? extends E> valueClass) {
      super();
      m_valueClass = valueClass;
      return;
    }


    @Override
    public Class<? extends E> getValueClass() {
      return m_valueClass;
    }


    @Override
    public JWValue<E> newValue() {
      return new JWCustomValue<>(getValueClass());
    }


    @Override
    public JWValue<E> newValue(E value) {
      return new JWCustomValue<>(value, getValueClass());
    }
  }
}
