package internal.atlaslite.jcce.xml;

/**
 * Takes the values it lacks from a template.
 */
public interface HasApplyTemplate<T> {
  void applyTemplate(T template);
}
