package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute definitions as read, before their syntaxes are resolved.
 */
public class AttributeEntryList {
  private final List<AttributeEntry> m_entries = new ArrayList<>();

  public void add(AttributeEntry entry) { m_entries.add(entry); }

  /** Resolves each attribute's syntax, through its superior when it names none. */
  public AttributeDescriptorList link(SyntaxEntryList syntaxes, List<String> errors) {
    AttributeDescriptorList out = new AttributeDescriptorList();
    for (AttributeEntry a : m_entries) out.add(a);
    for (AttributeEntry a : m_entries) {
      AttributeEntry cur = a;
      for (int depth = 0; cur != null && cur.getSyntaxOID() == null && depth < 32; depth++) cur = out.getByName(cur.getSuperior());
      String oid = cur != null ? cur.getSyntaxOID() : null;
      SyntaxEntry s = oid != null ? syntaxes.getByOID(oid) : null;
      if (s == null) errors.add("Attribute " + a.getName() + ": unknown syntax " + oid);
      a.setSyntax(s);
    }
    return out;
  }
}
