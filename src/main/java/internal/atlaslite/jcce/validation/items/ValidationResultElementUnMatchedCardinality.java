package internal.atlaslite.jcce.validation.items;

/**
 * The element occurs a number of times the cardinality does not allow.
 */
public class ValidationResultElementUnMatchedCardinality extends ValidationResultElement {
  public ValidationResultElementUnMatchedCardinality(ValidationItem item, int count) {
    super(item, count);
  }
}
