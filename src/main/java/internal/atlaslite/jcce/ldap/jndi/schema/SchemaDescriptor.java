/*
 * Holds a linked schema's classes, attributes and linking errors and renders them as indented
 * text. The static value and values helpers turn one JNDI attribute into strings, and the entry
 * classes read their definitions through them.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * A directory schema read through JNDI: classes, attributes, and the problems found linking them.
 */
public class SchemaDescriptor {
  private final ClassDescriptorList m_classes;
  private final AttributeDescriptorList m_attributes;
  private final List<String> m_errors;

  public SchemaDescriptor(ClassDescriptorList classes, AttributeDescriptorList attributes, List<String> errors) {
    m_classes = classes;
    m_attributes = attributes;
    // A null error list becomes an empty one so toString can loop without a check. The other two
    // lists are kept as the references passed.
    m_errors = errors != null ? errors : Collections.emptyList();
  }

  public String toString(int indent) {
    // String.repeat throws on a negative indent. With an indent of 2, headers start with two
    // spaces and entries with four.
    String pad = " ".repeat(indent);
    StringBuilder sb = new StringBuilder();
    sb.append(pad).append("Classes: ").append(m_classes.size()).append('\n');
    for (ClassEntry c : m_classes) sb.append(pad).append("  ").append(c).append('\n');
    sb.append(pad).append("Attributes: ").append(m_attributes.size()).append('\n');
    for (AttributeEntry a : m_attributes) sb.append(pad).append("  ").append(a).append('\n');
    for (String e : m_errors) sb.append(pad).append("Error: ").append(e).append('\n');
    return sb.toString();
  }

  @Override
  public String toString() { return toString(0); }

  static String value(Attributes attrs, String id) {
    List<String> v = values(attrs, id);
    // A missing or empty attribute gives null; otherwise the first value is returned.
    return v.isEmpty() ? null : v.get(0);
  }

  static List<String> values(Attributes attrs, String id) {
    List<String> out = new ArrayList<>();
    Attribute a = attrs.get(id);
    if (a != null) {
      try {
        // Each value is converted with String.valueOf. A NamingException part way through keeps
        // the values already read instead of failing.
        for (NamingEnumeration<?> e = a.getAll(); e.hasMore();) out.add(String.valueOf(e.next()));
      } catch (NamingException e) {
        // keep what was read
      }
    }
    return out;
  }
}
