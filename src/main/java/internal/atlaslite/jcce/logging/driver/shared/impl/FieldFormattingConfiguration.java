/*
 * Turns a set of id strings into a flat list of field ids, splitting each string on commas and
 * whitespace.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.logging.entry.FieldResolvableId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The fields a driver shows, from ids separated by commas or blanks.
 */
public class FieldFormattingConfiguration {
  private final List<FieldResolvableId> m_fields = new ArrayList<>();

  public FieldFormattingConfiguration(Set<String> ids) {
    for (String s : ids) {
      if (s == null) continue;
      // For example, "a, b c" gives a, b and c. A leading separator yields an empty first piece,
      // which the check below skips.
      for (String id : s.split("[,\\s]+")) {
        if (!id.isEmpty()) m_fields.add(() -> id);
      }
    }
  }

  public Collection<FieldResolvableId> getFields() { return m_fields; }
}
