package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the key management algorithm of JWT authorization grants.
 */
public class BearerJwtKmAlgSelector extends ClientJwtAlgSelector {
  public BearerJwtKmAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "token_endpoint_auth_encryption_alg_values_supported", KEY_MANAGEMENT);
  }
}
