package internal.atlaslite.jcce.jw.value;

/**
 * Makes the values of one kind.
 */
public interface JWValueFactory<V> {
  Class<? extends V> getValueClass();

  JWValue<V> newValue();

  JWValue<V> newValue(V value);
}
