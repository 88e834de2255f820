package internal.atlaslite.jcce.validation.items;

/**
 * The element occurs a number of times the cardinality allows.
 */
public class ValidationResultElementMatchedCardinality extends ValidationResultElement {
  public ValidationResultElementMatchedCardinality(ValidationItem item, int count) {
    super(item, count);
  }
}
