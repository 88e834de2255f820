/*
 * Defines an attribute whose value may be any string, with no namespace unless one is given.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * An attribute holding any string.
 */
public class AttrDefString extends AttrDefItem {
  /**
   * The name-only form uses Namespace.NULL.
   */
  public AttrDefString(String name, Required required) {
    this(name, Namespace.NULL, required);
  }

  public AttrDefString(String name, Namespace namespace, Required required) {
    super(name, namespace, required);
  }
}
