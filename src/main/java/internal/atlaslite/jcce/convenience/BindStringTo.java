/*
 * Pairs a string with a value. Ordering and hash use only the string, but equality also needs
 * equal values, so two pairs with the same string hash alike and compare as 0 yet may be unequal.
 */
package internal.atlaslite.jcce.convenience;

/**
 * A value bound to a name; ordered by the name.
 */
public class BindStringTo<T> implements Comparable<BindStringTo<T>> {
  private final String m_string;
  private final T m_value;

  public BindStringTo(String string, T value) {
    m_string = string;
    m_value = value;
  }

  public String getString() { return m_string; }

  public T getValue() { return m_value; }

  @Override
  public int compareTo(BindStringTo<T> o) { return m_string.compareTo(o.m_string); }

  @Override
  public boolean equals(Object o) {
    return o instanceof BindStringTo && m_string.equals(((BindStringTo<?>) o).m_string) && java.util.Objects.equals(m_value, ((BindStringTo<?>) o).m_value);
  }

  @Override
  public int hashCode() { return m_string.hashCode(); }

  @Override
  public String toString() { return m_string + "=" + m_value; }
}
