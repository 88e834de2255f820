package internal.atlaslite.jcce.store;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

import java.util.Map.Entry;

/**
 * A small string store a caller keeps between requests.
 */
public interface StorageCache extends HasLoggableName, HasBuildString {
  String getItem(String key);

  void putItem(String key, String value);

  String removeItem(String key);

  Iterable<Entry<String, String>> items();
}
