package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasId;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Collection helpers; the final* methods return unmodifiable collections.
 */
public final class CollectionUtil {
  private CollectionUtil() {
  }

  public static int getHashInitialCapacity(int size) {
    return Math.max(16, (int) (size / 0.75f) + 1);
  }

  public static boolean isEmpty(Collection<?> c) {
    return (c == null) || c.isEmpty();
  }

  public static boolean isEmpty(Map<?, ?> m) {
    return (m == null) || m.isEmpty();
  }

  public static <T> T getFirst(Collection<? extends T> c) {
    if (isEmpty(c)) {
      return null;
    }
    return c.iterator().next();
  }

  public static <T> T getLast(List<? extends T> list) {
    return isEmpty(list) ? null : list.get(list.size() - 1);
  }

  @SuppressWarnings("unchecked")
  public static <E> Class<? extends Collection<? extends E>> getCollectionClass(Class<E> elementClass) {
    return (Class<? extends Collection<? extends E>>) (Class<?>) Collection.class;
  }

  public static <K, V> Map.Entry<K, V> newEntry(K key, V value) {
    return new AbstractMap.SimpleImmutableEntry<>(key, value);
  }

  @SafeVarargs
  public static <T> Collection<? extends T> finalCollection(T... values) {
    return Collections.unmodifiableList(Arrays.asList(values));
  }

  public static <T> Collection<? extends T> finalize(List<T> values) {
    return Collections.unmodifiableList(values);
  }

  @SafeVarargs
  public static <T> Collection<? extends T> finalHashSet(T... values) {
    return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
  }

  public static <T> Collection<? extends T> finalHashSet(Iterable<? extends T> values) {
    Set<T> set = new HashSet<>();
    values.forEach(set::add);
    return Collections.unmodifiableSet(set);
  }

  @SafeVarargs
  public static <T> Collection<? extends T> finalSortedSet(Comparator<? super T> comparator, T... values) {
    Collection<T> set = new TreeSet<>(comparator);
    set.addAll(Arrays.asList(values));
    return Collections.unmodifiableCollection(set);
  }

  @SafeVarargs
  public static <K, V> Map<K, V> finalHashMap(Map.Entry<? extends K, ? extends V>... entries) {
    Map<K, V> map = new HashMap<>(getHashInitialCapacity(entries.length));
    for (Map.Entry<? extends K, ? extends V> e : entries) {
      map.put(e.getKey(), e.getValue());
    }
    return Collections.unmodifiableMap(map);
  }

  @SafeVarargs
  public static <K, V> Map<K, V> finalTreeMap(Comparator<? super K> comparator,
                                              Map.Entry<? extends K, ? extends V>... entries) {
    Map<K, V> map = new TreeMap<>(comparator);
    for (Map.Entry<? extends K, ? extends V> e : entries) {
      map.put(e.getKey(), e.getValue());
    }
    return Collections.unmodifiableMap(map);
  }

  /** All elements of the given collections, in order. */
  @SafeVarargs
  public static <T> Iterable<T> aggregate(Collection<? extends T>... collections) {
    List<T> ret = new ArrayList<>();
    for (Collection<? extends T> c : collections) {
      if (c != null) {
        ret.addAll(c);
      }
    }
    return ret;
  }

  public static <T> List<T> assignArrayListNoNull(Collection<? extends T> values) {
    List<T> ret = new ArrayList<>();
    if (values != null) {
      for (T next : values) {
        if (next != null) {
          ret.add(next);
        }
      }
    }
    return ret;
  }

  /** Same elements in the same order (arrays by content); null and empty are equal. */
  public static boolean equals(Collection<?> a, Collection<?> b) {
    return (isEmpty(a) && isEmpty(b))
        || ((a != null) && (b != null) && Arrays.deepEquals(a.toArray(), b.toArray()));
  }

  public static boolean equals(Map<?, ?> a, Map<?, ?> b) {
    return (isEmpty(a) && isEmpty(b)) || Objects.equals(a, b);
  }

  /** Maps do not keep an order, so this is plain map equality. */
  public static boolean equalsIgnoreOrder(Map<?, ?> a, Map<?, ?> b) {
    return equals(a, b);
  }

  /** Same elements with the same counts, in any order. */
  public static boolean equalsIgnoreOrder(Collection<?> a, Collection<?> b) {
    if (isEmpty(a) || isEmpty(b)) {
      return isEmpty(a) && isEmpty(b);
    }
    if (a.size() != b.size()) {
      return false;
    }
    List<Object> rest = new ArrayList<>(b);
    for (Object next : a) {
      if (!rest.remove(next)) {
        return false;
      }
    }
    return true;
  }

  /** The first element that has the id (elements implement HasId). */
  public static <T> T findById(String id, Collection<? extends T> c) {
    if (c != null) {
      for (T next : c) {
        if ((next instanceof HasId) && Objects.equals(id, ((HasId) next).getId())) {
          return next;
        }
      }
    }
    return null;
  }

  public static <T> T removeById(String id, Collection<T> c) {
    if (c != null) {
      for (Iterator<T> it = c.iterator(); it.hasNext(); ) {
        T next = it.next();
        if ((next instanceof HasId) && Objects.equals(id, ((HasId) next).getId())) {
          it.remove();
          return next;
        }
      }
    }
    return null;
  }

  public static <T> T findFirstOfClass(Collection<?> c, Class<T> type) {
    if (c != null) {
      for (Object next : c) {
        if (type.isInstance(next)) {
          return type.cast(next);
        }
      }
    }
    return null;
  }
}
