package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the signature algorithm of JWT authorization grants.
 */
public class BearerJwtSigAlgSelector extends ClientJwtAlgSelector {
  public BearerJwtSigAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "token_endpoint_auth_signing_alg_values_supported", SIGNATURE);
  }
}
