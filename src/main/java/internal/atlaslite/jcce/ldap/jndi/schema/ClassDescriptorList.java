/*
 * An ArrayList of linked object class definitions, adding no behavior of its own.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;

/**
 * Linked object class definitions.
 */
public class ClassDescriptorList extends ArrayList<ClassEntry> {
  private static final long serialVersionUID = 1L;
}
