/*
 * Collects named values into a BasicAttributes set whose names ignore case, one attribute per
 * name, where each write replaces any earlier attribute of that name.
 */
package internal.atlaslite.jcce.datasource;

import java.util.Collection;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * A named record whose values are kept as directory attributes (names without case).
 */
public class SimpleWritableDataSource implements WritableDataSource<String> {
  private final String m_name;
  private final Attributes m_attributes = new BasicAttributes(true);

  public SimpleWritableDataSource(String name) {
    m_name = name;
  }

  public String getName() { return m_name; }

  public Attributes getAttributes() { return m_attributes; }

  @Override
  public void setValue(String name, String value) {
    // put replaces an existing attribute of the same name, even one differing only in case, so a
    // later single value discards earlier values.
    m_attributes.put(new BasicAttribute(name, value));
  }

  @Override
  public void setValues(String name, Collection<String> values) {
    // An ordered attribute keeps the values in the collection's order and allows duplicates.
    Attribute a = new BasicAttribute(name, true);
    for (String v : values) a.add(v);
    m_attributes.put(a);
  }

  @Override
  public String toString() { return m_name + " " + m_attributes; }
}
