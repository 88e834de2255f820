package internal.atlaslite.jcce.interfaces.base;

/**
 * Has an identifier.
 */
public interface HasId {
  String getId();
}
