/*
 * Picks the request object signing algorithm from the client's preferred signature algorithms,
 * filtered by the provider's "request_object_signing_alg_values_supported" metadata.
 */
package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the signature algorithm of request objects.
 */
public class RequestObjectSigAlgSelector extends ClientJwtAlgSelector {
  public RequestObjectSigAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "request_object_signing_alg_values_supported", SIGNATURE);
  }
}
