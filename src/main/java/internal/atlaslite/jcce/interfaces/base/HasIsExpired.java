/*
 * Reports whether an object has expired.
 */
package internal.atlaslite.jcce.interfaces.base;

public interface HasIsExpired {
  boolean isExpired();
}
