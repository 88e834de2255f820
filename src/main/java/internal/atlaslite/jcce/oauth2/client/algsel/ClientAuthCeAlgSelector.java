package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the content encryption algorithm of client authentication JWTs.
 */
public class ClientAuthCeAlgSelector extends ClientJwtAlgSelector {
  public ClientAuthCeAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "token_endpoint_auth_encryption_enc_values_supported", CONTENT_ENCRYPTION);
  }
}
