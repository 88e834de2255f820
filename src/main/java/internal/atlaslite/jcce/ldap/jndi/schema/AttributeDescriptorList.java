package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;

/**
 * Linked attribute definitions.
 */
public class AttributeDescriptorList extends ArrayList<AttributeEntry> {
  private static final long serialVersionUID = 1L;

  /** The attribute with this name or OID (without case), or null. */
  public AttributeEntry getByName(String name) {
    if (name != null) for (AttributeEntry a : this) {
      if (name.equals(a.getOID())) return a;
      for (String n : a.getNames()) if (n.equalsIgnoreCase(name)) return a;
    }
    return null;
  }
}
