package internal.atlaslite.jcce.validation;

/**
 * Collects remarks made while an object was built from its configuration.
 */
public interface HasConstructionMessages {
  void addConstructionWarning(String message);

  void addConstructionInformation(String message);
}
