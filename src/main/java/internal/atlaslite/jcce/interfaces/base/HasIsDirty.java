/*
 * Tracks a dirty flag that callers set, reset and query.
 */
package internal.atlaslite.jcce.interfaces.base;

public interface HasIsDirty {
  boolean isDirty();

  void setDirty();

  void resetDirty();
}
