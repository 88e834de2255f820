package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;

/**
 * Chooses the content encryption algorithm of request objects.
 */
public class RequestObjectCeAlgSelector extends ClientJwtAlgSelector {
  public RequestObjectCeAlgSelector(OAuth2ClientJwtBase<?> client) {
    super(client, "request_object_encryption_enc_values_supported", CONTENT_ENCRYPTION);
  }
}
