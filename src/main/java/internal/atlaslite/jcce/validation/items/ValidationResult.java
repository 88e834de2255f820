package internal.atlaslite.jcce.validation.items;

/**
 * The outcome of checking one validation item.
 */
public interface ValidationResult {
  ValidationItem validationItem();
}
