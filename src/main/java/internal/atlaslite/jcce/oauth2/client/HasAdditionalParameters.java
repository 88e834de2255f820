package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.net.content.FormUrlEncodedContentWriter;

/**
 * Additional parameters for an OAuth 2.0 authorization request.
 * 
 */
public interface HasAdditionalParameters {

    /**
     * Add additional parameters for an OAuth 2.0 authorization or token request which cannot
     * be easily added using the other request configuration parameters.
     * 
     * @param parameters The object which will be serialized to an {@code application/x-www-form-urlencoded} request
     * or redirect URI parameters.
     */
    void addParameters(FormUrlEncodedContentWriter parameters);
}
