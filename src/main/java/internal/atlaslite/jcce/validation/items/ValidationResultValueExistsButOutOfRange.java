package internal.atlaslite.jcce.validation.items;

/**
 * The value is present but outside the allowed range.
 */
public class ValidationResultValueExistsButOutOfRange extends ValidationResultValue {
  public ValidationResultValueExistsButOutOfRange(ValidationItem item, ValidationValueString value) {
    super(item, value);
  }
}
