/*
 * Reports an enabled state; ATTR_DEF_ENABLED describes it as the boolean attribute "enabled".
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;

public interface HasIsEnabled {
  AttrDefBoolean ATTR_DEF_ENABLED = new AttrDefBoolean("enabled");

  boolean isEnabled();
}
