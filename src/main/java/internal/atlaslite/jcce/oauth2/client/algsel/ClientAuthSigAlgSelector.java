package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the signature algorithm of client authentication JWTs.
 */
public class ClientAuthSigAlgSelector extends ClientJwtAlgSelector {
  public ClientAuthSigAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "token_endpoint_auth_signing_alg_values_supported", SIGNATURE);
  }
}
