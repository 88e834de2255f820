package internal.atlaslite.jcce.xml;

/**
 * Copies itself for use as a template.
 */
public interface HasCloneTemplate<T> {
  T cloneTemplate();
}
