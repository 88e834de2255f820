/*
 * Plain OAuth 2.0 client that takes its request and JWT handling from OAuth2ClientJwtBase and
 * supplies only the provider metadata factory to use. It has no endpoint for reading user
 * attributes, so readAttrs always throws; the OpenID Connect client overrides readAttrs with its
 * userinfo endpoint.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadata;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactory;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Map;

public class OAuth2Client extends OAuth2ClientJwtBase<OAuth2ProviderMetadata> {

    public OAuth2Client(String providerUri) { super(providerUri); }
    public OAuth2Client(String providerUri, String clientId, HasClientSecrets clientCredentials) {
        super(providerUri, clientId, clientCredentials);
    }

    @Override
    protected OAuth2ProviderMetadataFactoryBase<OAuth2ProviderMetadata, ?> getProviderMdFactory() {
        // The raw cast adapts the factory returned by getNewInstance to the generic type the base
        // class expects.
        return (OAuth2ProviderMetadataFactoryBase) OAuth2ProviderMetadataFactory.getNewInstance();
    }

    @Override
    public Map<? extends String, ? extends Collection<? extends String>>
            readAttrs(String accessToken, Collection<? extends String> attrs)
                    throws MalformedURLException, ProviderMetadataValidationException, IOException, HttpException
    {
        // Always thrown, so any code that needs attributes beyond the tokens must use a client
        // type that overrides readAttrs.
        throw new UnsupportedOperationException("Default OAuth 2.0 client does not support a read attributes endpoint");
    }
}
