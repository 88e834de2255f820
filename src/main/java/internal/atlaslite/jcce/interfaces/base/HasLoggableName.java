/*
 * Supplies a name for use in log output.
 */
package internal.atlaslite.jcce.interfaces.base;

public interface HasLoggableName {
  String getLoggableName();
}
