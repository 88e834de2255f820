/*
 * Collects object class definitions and, in link, checks their attribute names against the linked
 * attributes.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Object class definitions as read.
 */
public class ClassEntryList {
  private final List<ClassEntry> m_entries = new ArrayList<>();

  public void add(ClassEntry entry) { m_entries.add(entry); }

  /** Checks that the attributes each class names exist. */
  public ClassDescriptorList link(AttributeDescriptorList attributes, List<String> errors) {
    ClassDescriptorList out = new ClassDescriptorList();
    // Every class is kept even when it has unknown attributes. Each MUST or MAY name that
    // getByName cannot find adds one error, so a name listed twice is reported twice.
    for (ClassEntry c : m_entries) {
      List<String> names = new ArrayList<>(c.getMust());
      names.addAll(c.getMay());
      for (String n : names) if (attributes.getByName(n) == null) errors.add("Class " + c.getName() + ": unknown attribute " + n);
      out.add(c);
    }
    return out;
  }
}
