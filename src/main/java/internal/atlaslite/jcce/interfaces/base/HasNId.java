/*
 * Exposes a numeric identifier as an int.
 */
package internal.atlaslite.jcce.interfaces.base;

public interface HasNId {
  int getNId();
}
