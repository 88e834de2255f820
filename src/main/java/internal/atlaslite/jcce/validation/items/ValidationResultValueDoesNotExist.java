/*
 * Result for a missing value of the given item; getValue returns null.
 */
package internal.atlaslite.jcce.validation.items;

/**
 * The value is missing.
 */
public class ValidationResultValueDoesNotExist extends ValidationResultValue {
  public ValidationResultValueDoesNotExist(ValidationItem item) {
    super(item, null);
  }
}
