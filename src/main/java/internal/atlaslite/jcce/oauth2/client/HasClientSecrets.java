package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.jwk.JWKey;

/**
 * Supplies per-client credentials, and only getClientSecret must be implemented.
 * ProviderKeySelector fills the returned secret array with zeros after use, so return a copy and
 * never a stored array.
 */
public interface HasClientSecrets {

    /**
     * Get the client secret which is used to authenticate a client.
     * 
     * @param clientId The client ID for which the client secret is required.
     * @return The client secret.
     */
    char[] getClientSecret(String clientId);

    /**
     * Get the JWK for a client's secret.
     * 
     * @param clientId The client ID for which the key is required.
     * @param keyId    The 'key identifier' for the key.
     * @return The JWK or {@code null} if none exists.
     */
    default JWKey getClientSecretKey(String clientId, String keyId) { return null; }

    /**
     * Get the JWK for a client's request signing key.
     * 
     * @param clientId The client ID for which the key is required.
     * @param keyId    The 'key identifier' for the key.
     * @return The key to sign the client's request or {@code null} if there is none to use.
     */
    default JWKey getClientSigningKey(String clientId, String keyId) { return null; }
}
