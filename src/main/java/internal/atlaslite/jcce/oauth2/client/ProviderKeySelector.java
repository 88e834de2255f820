/*
 * Supplies keys for verifying and decrypting JOSE objects received from a provider. Public keys
 * come from the provider's JWK set, matched by algorithm together with a key ID, certificate
 * thumbprint, certificate or encoded key. Private-key lookups return null. Symmetric keys come
 * from the JWK set by key ID; failing that, they are derived from the client secret for that ID
 * and cached in a map guarded by a read-write lock.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.oauth2.oic.IdTokenSecretKeyGenerator;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

class ProviderKeySelector implements JOSEKeySelector {

    /**
     * Guards m_clientKeys only. The JWK set and the credentials are final fields and are read
     * without the lock.
     */
    private final ReadWriteLock m_lock =new ReadWriteLock();
    private final JWKeySet m_jwks;
    private final HasClientSecrets m_clientCredentials;

    /**
     * Derived keys, keyed by the SHA-256 digest of the client secret followed by the algorithm
     * name. The map is created on first use. A null value records an algorithm that could not be
     * derived, so the derivation is not retried.
     */
    private Map<String, SecretKey> m_clientKeys;

    ProviderKeySelector(JWKeySet jwks, HasClientSecrets clientCredentials) {
        m_jwks = jwks;
        m_clientCredentials = clientCredentials;
    }

    protected ReadWriteLock getLock() { return m_lock; }
    protected JWKeySet getJwks() { return m_jwks; }
    protected HasClientSecrets getClientCredentials() { return m_clientCredentials; }

    /**
     * A key qualifies when its material fits the algorithm and either it declares neither use nor
     * key_ops, or its use or operation matches the algorithm's role. Signatures need sig or
     * verify. Key wrapping, key agreement and dir need enc, or unwrapKey, deriveKey or decrypt
     * respectively. Any other algorithm gives false.
     */
    protected boolean isKeyFor(String alg, JWKey k) {
        if (k == null || !JWA.isKeyFor(alg, k.getKey()))
            return false;
        if (!StringUtil.isDefined(k.getUse()) && CollectionUtil.isEmpty(k.getKeyOps()))
            return true;
        if (JWA.isSignatureAlgorithm(alg))
            return "sig".equals(k.getUse()) || k.getKeyOps().contains("verify");
        else if (JWA.isKeyWrappingAlgorithm(alg))
            return "enc".equals(k.getUse()) || k.getKeyOps().contains("unwrapKey");
        else if (JWA.isKeyAgreementAlgorithm(alg))
            return "enc".equals(k.getUse()) || k.getKeyOps().contains("deriveKey");
        else if ("dir".equals(alg))
            return "enc".equals(k.getUse()) || k.getKeyOps().contains("decrypt");
        return false;
    }

    /**
     * Returns the first suitable key in the set's iteration order.
     */
    public PublicKey getPublicKey(String alg) {
        for (JWKey k : (Collection<JWKey>) (Collection) getJwks().getKeys())
            if (k.getPublicKey() != null && isKeyFor(alg, k))
                return k.getPublicKey();
        return null;
    }
    @Override
    public PublicKey getPublicKey(String alg, String kid) {
        JWKey k = getJwks().getKey(kid);
        if (k != null && k.getPublicKey() != null && isKeyFor(alg, k))
            return k.getPublicKey();
        return null;
    }
    @Override
    public PublicKey getPublicKey(String alg, byte[] certificateSha1) {
        for (JWKey k : (Collection<JWKey>) (Collection) getJwks().getKeys())
            if (k.getPublicKey() != null && isKeyFor(alg, k) &&
                    (Arrays.equals(k.getCertificateThumbprint(),      certificateSha1) ||
                     Arrays.equals(k.getCertificateThumbprint_S256(), certificateSha1)))
                    return k.getPublicKey();
        return null;
    }
    @Override
    public PublicKey getPublicKey(String alg, X509Certificate certificate) {
        try {
            byte[] encoded = null;
            for (JWKey k : (Collection<JWKey>) (Collection) getJwks().getKeys())
                if (k.getPublicKey() != null &&
                        JWA.isKeyFor(alg, k.getPublicKey()) && !CollectionUtil.isEmpty(k.getCertChain())) {
                    if (encoded == null) encoded = certificate.getEncoded();
                    if (Arrays.equals(encoded, CollectionUtil.getFirst(k.getCertChain()).getEncoded()))
                        return k.getPublicKey();
                }
            return null;
        } catch (CertificateEncodingException e) {
            //Certificate can't be encoded
            return null;
        }
    }
    /**
     * Compares encoded forms of the given key and each candidate, checking only algorithm fit. If
     * the given key has no encoding, the method returns null at the first candidate.
     */
    public PublicKey getPublicKey(String alg, PublicKey pk) {
        byte[] encoded = null;
        for (JWKey k : (Collection<JWKey>) (Collection) getJwks().getKeys())
            if (k.getPublicKey() != null && JWA.isKeyFor(alg, k.getPublicKey())) {
                if (encoded == null) {
                    encoded = pk.getEncoded();
                    if (encoded == null)
                        return null;    //No encoding available
                }

                if (Arrays.equals(encoded, k.getPublicKey().getEncoded()))
                    return k.getPublicKey();
            }
        return null;
    }

    public PrivateKey getPrivateKey(String alg) {
        //There are no private keys on the client-side
        return null;
    }
    @Override
    public PrivateKey getPrivateKey(String alg, String kid) {
        //There are no private keys on the client-side
        return null;
    }
    @Override
    public PrivateKey getPrivateKey(String alg, byte[] certificateSha1) {
        //There are no private keys on the client-side
        return null;
    }
    @Override
    public PrivateKey getPrivateKey(String alg, X509Certificate certificate) {
        //There are no private keys on the client-side
        return null;
    }
    public PrivateKey getPrivateKey(String alg, PublicKey pk) {
        //There are no private keys on the client-side
        return null;
    }

    public SecretKey getSymmetricKey(String alg) {
        //Key identifiers are required for symmetric keys
        return null;
    }
    @Override
    public SecretKey getSymmetricKey(String alg, String kid) {
        //Symmetric key from the key identifier
        JWKey k = getJwks().getKey(kid);
        if (k != null && JWA.isKeyFor(alg, k.getKey()))
            return (SecretKey) k.getKey();

        SecretKey key = null;

        //Get the client secret for the key identifier (which may be the client ID)
        if (getClientCredentials() != null) {
            char[] clientSecret = getClientCredentials().getClientSecret(kid);
            if (!ArrayUtil.isEmpty(clientSecret)) {
                byte[] clientSecretUtf8 = StringUtil.toUTF8Bytes(clientSecret);
                try {
                    //Digest of the client secret with algorithm as a composite key
                    String clientHash = HashDigests.sha256Digest(clientSecretUtf8);

                    // Because the algorithm is part of the cache key, one secret used with two
                    // algorithms gets two entries. A changed secret produces a new digest, so it
                    // never reuses an old entry.
                    String clientKey = clientHash + alg;

                    //Lookup or create the key from the client secret. Note that a 'null' value represents an
                    //unsupported algorithm
                    boolean found = false;
                    try (ReadWriteLock.LockState lock = getLock().lockForRead()) {
                        if (m_clientKeys != null) {
                            // containsKey tells a cached null apart from an absent entry, so only
                            // absent entries go on to the write path.
                            found = m_clientKeys.containsKey(clientKey);
                            if (found)
                                key = m_clientKeys.get(clientKey);
                        }
                    }
                    if (!found)
                        try (ReadWriteLock.LockState lock = getLock().lockForWrite()) {
                            // Checked again because another thread may have stored the entry
                            // between the read lock being released and the write lock being taken.
                            if (m_clientKeys != null && m_clientKeys.containsKey(clientKey))
                                key = m_clientKeys.get(clientKey);
                            else {
                                //Derive the key for the algorithm
                                try {
                                    // A failed derivation leaves key null, and that null is cached
                                    // below.
                                    key = IdTokenSecretKeyGenerator.keyFromSecret(clientSecret, alg);
                                } catch (JWAInvalidKeyException | IllegalArgumentException e) { }

                                //Store the key
                                if (m_clientKeys == null)
                                    m_clientKeys = new HashMap<>();
                                m_clientKeys.put(clientKey, key);
                            }
                        }
                } finally {
                    //Clear client secret data
                    Arrays.fill(clientSecret, (char)0);
                    // The array returned by getClientSecret and its UTF-8 copy are both
                    // overwritten with zeros, whatever the outcome.
                    Arrays.fill(clientSecretUtf8, (byte)0);
                }
            }
        }

        return key;
    }
}
