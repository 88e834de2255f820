package internal.atlaslite.jcce.datasource;

import java.util.Collection;

/**
 * A record that values can be written into by name.
 */
public interface WritableDataSource<T> {
  void setValue(String name, String value);

  void setValues(String name, Collection<String> values);
}
