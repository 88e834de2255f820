package internal.atlaslite.jcce.validation.items;

/**
 * The value is present but not valid.
 */
public class ValidationResultValueExistsButInvalid extends ValidationResultValue {
  public ValidationResultValueExistsButInvalid(ValidationItem item, ValidationValueString value) {
    super(item, value);
  }
}
