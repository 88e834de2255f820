package internal.atlaslite.jcce.oauth2.discovery;

/**
 * A provider metadata field has a value it may not have.
 */
public class InvalidFieldValueException extends ProviderMetadataValidationException {
  private static final long serialVersionUID = 1L;

  public InvalidFieldValueException(String fieldName, String message) {
    super(fieldName + ": " + message);
  }
}
