/*
 * Copies the given values and overrides indexOf, with contains built on it, to match an element
 * when the comparator returns 0 instead of when equals holds.
 */
package internal.atlaslite.jcce.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list that finds its elements with a comparator instead of equals.
 */
public class ComparatorArrayList<T> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;
  private final Comparator<? super T> m_comparator;

  public ComparatorArrayList(Comparator<? super T> comparator, Collection<? extends T> values) {
    super(values);
    m_comparator = comparator;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int indexOf(Object o) {
    for (int i = 0; i < size(); i++) {
      try {
        // Null matches only null, so the comparator never sees a null element.
        if (o == null ? get(i) == null : get(i) != null && m_comparator.compare((T) o, get(i)) == 0) return i;
      } catch (ClassCastException e) {
        // An object of the wrong type cannot match, so the search ends at the first element that
        // throws.
        return -1;
      }
    }
    return -1;
  }

  @Override
  public boolean contains(Object o) { return indexOf(o) >= 0; }
}
