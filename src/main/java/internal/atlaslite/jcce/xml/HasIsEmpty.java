package internal.atlaslite.jcce.xml;

/**
 * Can tell whether it holds anything.
 */
public interface HasIsEmpty {
  boolean isEmpty();
}
