package internal.atlaslite.jcce.oauth2.discovery;

/**
 * The metadata names another issuer than the one it was fetched for.
 */
public class WrongIssuerException extends ProviderMetadataValidationException {
  private static final long serialVersionUID = 1L;

  public WrongIssuerException(String expected, String actual) {
    super("Expected issuer " + expected + " but metadata names " + actual);
  }
}
