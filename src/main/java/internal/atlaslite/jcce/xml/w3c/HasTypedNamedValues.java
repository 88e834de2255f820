/*
 * Declares access to named values kept in groups keyed by a type string.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

/**
 * Holds named values grouped by type.
 */
public interface HasTypedNamedValues {
  /**
   * Several operations come in an untyped form and a typed form, the typed one taking the group's
   * type string first.
   */
  ConfigNamedValues getNamedValues();

  ConfigNamedValues getNamedValues(String type);

  /**
   * Adds a boolean create flag to the typed lookup.
   */
  ConfigNamedValues getNamedValues(String type, boolean create);

  void setNamedValues(ConfigNamedValues namedValues);

  /**
   * Takes a whole collection of groups, unlike the single-group setter above.
   */
  void setNamedValues(Collection<? extends ConfigNamedValues> namedValues);

  void addNamedValue(String name, String value);

  void addNamedValue(String type, String name, String value);

  void addNamedValue(ConfigNamedValue namedValue);

  void addNamedValue(String type, ConfigNamedValue namedValue);

  void addNamedValues(ConfigNamedValues namedValues);

  void removeNamedValue(String name);

  void removeNamedValue(String type, String name);

  void replaceNamedValue(String type, ConfigNamedValue namedValue);

  Iterable<ConfigNamedValues> getAllNamedValuesTypes();
}
