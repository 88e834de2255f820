package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the key management algorithm of request objects.
 */
public class RequestObjectKmAlgSelector extends ClientJwtAlgSelector {
  public RequestObjectKmAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "request_object_encryption_alg_values_supported", KEY_MANAGEMENT);
  }
}
