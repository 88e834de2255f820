/*
 * Exposes a display name through its single getter.
 */
package internal.atlaslite.jcce.interfaces.base;

public interface HasDisplayName {
  String getDisplayName();
}
