/*
 * Checked exception for provider metadata that fails validation; its message is its only detail.
 */
package internal.atlaslite.jcce.oauth2.discovery;

/**
 * Provider metadata is not valid.
 */
public class ProviderMetadataValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  public ProviderMetadataValidationException(String message) {
    super(message);
  }
}
