package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;
import internal.atlaslite.jcce.jwe.GenericJWE;
import internal.atlaslite.jcce.jwe.GenericJWEFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.GenericSignedJWTFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWT;
import internal.atlaslite.jcce.jwt.claims.JWTId;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.content.FormUrlEncodedContentWriter;
import internal.atlaslite.jcce.oauth2.OAuth2BearerJWT;
import internal.atlaslite.jcce.oauth2.OAuth2BearerJWTFactory;
import internal.atlaslite.jcce.oauth2.OAuth2ClientJWTFactory;
import internal.atlaslite.jcce.oauth2.client.algsel.BearerJwtCeAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.BearerJwtKmAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.BearerJwtSigAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.ClientAuthCeAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.ClientAuthKmAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.ClientAuthSigAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.ClientJwtAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.RequestObjectCeAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.RequestObjectKmAlgSelector;
import internal.atlaslite.jcce.oauth2.client.algsel.RequestObjectSigAlgSelector;
import internal.atlaslite.jcce.oauth2.client.data.JwtBearerResponse;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.oauth2.oic.IdTokenSecretKeyGenerator;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.Key;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Base class for OAuth 2.0 clients that produce JWTs: client
 * authentication assertions, Request Objects and bearer JWTs for the
 * JWT bearer grant.
 */
@SuppressWarnings({"PMD.AbstractClassWithoutAbstractMethod",
                   "PMD.TooManyMethods",
                   "PMD.ExcessivePublicCount",
                   "PMD.GodClass"})
public abstract class OAuth2ClientJwtBase<M extends OAuth2ProviderMetadataBase<M>>
    extends OAuth2ClientBase<M> {

    /** Default client JWT TTL */
    private static final long DEFAULT_CLIENT_JWT_TTL = 2 * 60 * 1000;

    /** Default bearer JWT TTL */
    private static final long DEFAULT_BEARER_JWT_TTL = 10 * 60 * 1000;

    /**
     * Signing algorithm to use for symmetric client JWTs
     */
    private String m_jwtHmacAlg;

    /**
     * Signing algorithm to use for RSA client JWTs
     */
    private String m_jwtRsaSigAlg;

    /**
     * Signing algorithm to use for EC client JWTs
     */
    private String m_jwtEcSigAlg;

    /** Symmetric key wrapping algorithm */
    private String m_jwtSymKwAlg;

    /** RSA key wrapping algorithm */
    private String m_jwtRsaKwAlg;

    /** ECC key agreement algorithm */
    private String m_jwtEcKaAlg;

    /** Content encryption algorithm for JWT */
    private String m_jwtCeAlg;

    /**
     * TTL for JWTs produced by the client
     */
    private long m_jwtTTL;

    /**
     * TTL for JWTs produced by the client for bearer authentication
     */
    private long m_bearerJwtTTL;

    /** Bearer JWT client id type and OAuth grant type */
    private ClientIdentificationType m_bearerJwtClientIdType;

    /** Whether to sign request objects */
    @SuppressWarnings("PMD.ShortClassName")
    public enum RequestObjectSignature {
        /** Sign using any suitable key */
        AUTO,
        /** Do not sign */
        NONE,
        /** Sign using asymmetric key */
        PRIVATE_KEY,
        /** Sign using symmetric key */
        CLIENT_SECRET;
    }

    /** How to sign bearer JWTs */
    public enum JwtBearerSignature {
        /** Choose the key type from the configured signature algorithms */
        AUTO,
        /** Sign using asymmetric key */
        PRIVATE_KEY,
        /** Sign using symmetric key */
        CLIENT_SECRET;
    }

    /** JWA algorithm types */
    protected enum JwaAlgType {
        /** Use a symmetric algorithm */
        SYMMETRIC,
        /** Use an asymmetric algorithm */
        ASYMMETRIC,
        /** Use any algorithm */
        EITHER;
    }

    /** Synchronization for client-to-issuer mappings */
    private final ReadWriteLock m_clientToIssuerLock =
                                                new ReadWriteLock();

    /** Client to issuer mappings */
    private Map<String,String>  m_clientToIssuer;

    /** For selection of algorithms for client auth */
    private final LazyAllocator<ClientAuthSigAlgSelector>
        m_clientAuthSigAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<ClientAuthSigAlgSelector>() {
                // The allocate callback builds the selector bound to this client. All nine
                // selectors follow this pattern, and the getters below reach them only through
                // their allocator.
                @Override
                public ClientAuthSigAlgSelector allocate() {
                    return new ClientAuthSigAlgSelector(
                                                        OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of signing algorithms for Request Object */
    private final LazyAllocator<RequestObjectSigAlgSelector>
        m_requestObjectSigAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<RequestObjectSigAlgSelector>() {
                @Override
                public RequestObjectSigAlgSelector allocate() {
                    return new RequestObjectSigAlgSelector(
                                                           OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of signing algorithms for bearer JWT */
    private final LazyAllocator<BearerJwtSigAlgSelector>
        m_bearerJwtSigAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<BearerJwtSigAlgSelector>() {
                @Override
                public BearerJwtSigAlgSelector allocate() {
                    return new BearerJwtSigAlgSelector(
                                                       OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of algorithms for client auth */
    private final LazyAllocator<ClientAuthKmAlgSelector>
        m_clientAuthKmAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<ClientAuthKmAlgSelector>() {
                @Override
                public ClientAuthKmAlgSelector allocate() {
                    return new ClientAuthKmAlgSelector(
                                                       OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of key management algorithms for Request Object */
    private final LazyAllocator<RequestObjectKmAlgSelector>
        m_requestObjectKmAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<RequestObjectKmAlgSelector>() {
                @Override
                public RequestObjectKmAlgSelector allocate() {
                    return new RequestObjectKmAlgSelector(
                                                          OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of algorithms for bearer JWT */
    private final LazyAllocator<BearerJwtKmAlgSelector>
        m_bearerJwtKmAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<BearerJwtKmAlgSelector>() {
                @Override
                public BearerJwtKmAlgSelector allocate() {
                    return new BearerJwtKmAlgSelector(
                                                      OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of algorithms for client auth */
    private final LazyAllocator<ClientAuthCeAlgSelector>
        m_clientAuthCeAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<ClientAuthCeAlgSelector>() {
                @Override
                public ClientAuthCeAlgSelector allocate() {
                    return new ClientAuthCeAlgSelector(
                                                       OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of content encryption algorithms for Request Object */
    private final LazyAllocator<RequestObjectCeAlgSelector>
        m_requestObjectCeAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<RequestObjectCeAlgSelector>() {
                @Override
                public RequestObjectCeAlgSelector allocate() {
                    return new RequestObjectCeAlgSelector(
                                                          OAuth2ClientJwtBase.this);
                }
            });

    /** For selection of algorithms for bearer JWT */
    private final LazyAllocator<BearerJwtCeAlgSelector>
        m_bearerJwtCeAlgSelector =
            new LazyAllocator<>(new LazyAllocator.HasAllocate<BearerJwtCeAlgSelector>() {
                @Override
                public BearerJwtCeAlgSelector allocate() {
                    return new BearerJwtCeAlgSelector(
                                                      OAuth2ClientJwtBase.this);
                }
            });

    /**
     * Protected constructor
     *
     * @param  clientId The client id
     */
    protected OAuth2ClientJwtBase(final String clientId) {
        this(clientId, null, null);
    }

    /**
     * Protected constructor
     *
     * @param  clientId             The client id
     * @param  clientSecretAlias    The client secret alias
     * @param  clientSecrets        Client secret instance
     */
    protected OAuth2ClientJwtBase(final String clientId,
                                  final String clientSecretAlias,
                                  final HasClientSecrets clientSecrets) {
        super(clientId, clientSecretAlias, clientSecrets);
        // Passing null and -1 through the setters applies their defaults: no configured signature
        // algorithms, a client JWT TTL of 120000 ms, a bearer TTL of 600000 ms and client id type
        // AUTH. Encryption stays off because its fields start null.
        setJwtSignatureAlgorithms(null, null, null);
        setJwtTimeToLive(-1);
        setBearerJwtTimeToLive(-1);
        setBearerJwtClientIdType(null);
    }

    /**
     * Gets the issuer for the given client id
     * Gets the mapping that was passed in to
     * {@link #setIssuerForClientId(String,String)}, or the
     * client id if no mapping exists.
     *
     * @param  clientId The client id
     *
     * @return issuer
     */
    public String getIssuerFromClientId(final String clientId) {
        String issuer = null;
        // Lookups run under the read lock. The map is still null while no alias has ever been
        // stored.
        try (ReadWriteLock.LockState lock = m_clientToIssuerLock.lockForRead()) {
            if (m_clientToIssuer != null) {
                issuer = m_clientToIssuer.get(clientId);
            }
        }
        // A client id with no mapping is its own issuer.
        if (issuer == null) {
            issuer = clientId;
        }
        return issuer;
    }

    /**
     * Allows a substitution of an alias for the client id when the
     * client id represents the unique identity for a client set.
     * Null unmaps the alias for the given client id.
     *
     * @param  clientId The client id
     * @param  alias    The alias, or null
     */
    public void setIssuerForClientId(final String clientId,
                                     final String alias) {
        // An undefined client id is ignored without error.
        if (!StringUtil.isDefined(clientId)) {
            return;
        }
        try (ReadWriteLock.LockState lock = m_clientToIssuerLock.lockForWrite()) {
            // The map is created only when there is an alias to store. Removing from a map that
            // was never created is a no-op.
            if (m_clientToIssuer == null) {
                if (!StringUtil.isDefined(alias)) {
                    return;
                }
                m_clientToIssuer = new HashMap<>();
            }
            if (StringUtil.isDefined(alias)) {
                m_clientToIssuer.put(clientId, alias);
            } else {
                m_clientToIssuer.remove(clientId);
            }
        }
    }

    /**
     * Sets the signature algorithms to use when signing client-produced
     * JWTs.  Pass null to have an algorithm selected automatically.
     *
     * @param  hmacAlg    The HMAC algorithm
     * @param  rsaAlg     The RSA asymmetric algorithm
     * @param  ecAlg      The ECC asymmetric algorithm
     *
     * @throws IllegalArgumentException if the algorithms are unknown
     */
    public void setJwtSignatureAlgorithms(final String hmacAlg,
                                          final String rsaAlg,
                                          final String ecAlg)
        throws IllegalArgumentException {
        // The HMAC slot must hold a symmetric signature algorithm, the RSA slot an asymmetric
        // non-EC one, and the EC slot an asymmetric EC one. Each value is stored right after its
        // own check, so an exception for rsaAlg or ecAlg leaves the earlier arguments already
        // applied.
        if (StringUtil.isDefined(hmacAlg)
            && (!JWA.isSignatureAlgorithm(hmacAlg)
                || JWA.isAsymmetricKeyAlgorithm(hmacAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid HMAC algorithm: " + hmacAlg);
        }
        m_jwtHmacAlg = StringUtil.notEmpty(hmacAlg);

        if (StringUtil.isDefined(rsaAlg)
            && (!JWA.isSignatureAlgorithm(rsaAlg)
                || !JWA.isAsymmetricKeyAlgorithm(rsaAlg)
                || JWA.isECAlgorithm(rsaAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid RSA signature algorithm: " + rsaAlg);
        }
        m_jwtRsaSigAlg = StringUtil.notEmpty(rsaAlg);

        if (StringUtil.isDefined(ecAlg)
            && (!JWA.isSignatureAlgorithm(ecAlg)
                || !JWA.isAsymmetricKeyAlgorithm(ecAlg)
                || !JWA.isECAlgorithm(ecAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid Elliptic Curve signature algorithm: " + ecAlg);
        }
        m_jwtEcSigAlg = StringUtil.notEmpty(ecAlg);
    }

    /**
     * Sets the content encryption algorithm to use when encrypting
     * client-produced JWTs and clears the key management algorithms.
     *
     * @param  ceAlg      The content encryption algorithm
     *
     * @throws IllegalArgumentException if the algorithm is unknown
     */
    public void setJwtEncryption(final String ceAlg)
        throws IllegalArgumentException {
        setJwtEncryption(ceAlg, null, null, null);
    }

    /**
     * Sets the algorithms to use when encrypting client-produced JWTs.
     * If all are null then encryption is turned off.
     *
     * @param  ceAlg        The content encryption algorithm
     * @param  symKwAlg     The symmetric key wrapping algorithm or "dir"
     * @param  rsaKwAlg     The RSA key wrapping algorithm
     * @param  ecKaAlg      The ECC key agreement algorithm
     *
     * @throws IllegalArgumentException if the algorithm is unknown
     */
    public void setJwtEncryption(final String ceAlg,
                                 final String symKwAlg,
                                 final String rsaKwAlg,
                                 final String ecKaAlg)
        throws IllegalArgumentException {
        // All four algorithms are validated before any field is written, so a rejected call leaves
        // the previous encryption settings in place.
        if (StringUtil.isDefined(ceAlg)
            && !JWA.isContentEncryptionAlgorithm(ceAlg)) {
            throw new IllegalArgumentException(
                                               "Invalid content encryption algorithm: " + ceAlg);
        }
        // "dir" is accepted in the symmetric slot alongside key wrapping algorithms, but an
        // asymmetric algorithm is not.
        if (StringUtil.isDefined(symKwAlg)
            && ((!JWA.isKeyWrappingAlgorithm(symKwAlg)
                 && !"dir".equals(symKwAlg))
                || JWA.isAsymmetricKeyAlgorithm(symKwAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid symmetric key wrapping algorithm: " + symKwAlg);
        }
        if (StringUtil.isDefined(rsaKwAlg)
            && (!JWA.isKeyWrappingAlgorithm(rsaKwAlg)
                || !JWA.isAsymmetricKeyAlgorithm(rsaKwAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid RSA key wrapping algorithm: " + rsaKwAlg);
        }
        if (StringUtil.isDefined(ecKaAlg)
            && (!JWA.isKeyAgreementAlgorithm(ecKaAlg)
                || !JWA.isAsymmetricKeyAlgorithm(ecKaAlg))) {
            throw new IllegalArgumentException(
                                               "Invalid Elliptic Curve key agreement algorithm: " + ecKaAlg);
        }

        m_jwtCeAlg = StringUtil.notEmpty(ceAlg);
        m_jwtSymKwAlg = StringUtil.notEmpty(symKwAlg);
        m_jwtRsaKwAlg = StringUtil.notEmpty(rsaKwAlg);
        m_jwtEcKaAlg = StringUtil.notEmpty(ecKaAlg);
    }

    /**
     * Returns the JWT content encryption algorithm.
     *
     * @return algorithm, or null if unknown/not set
     */
    public String getJwtCeAlgorithm() {
        return m_jwtCeAlg;
    }

    /**
     * Returns the symmetric key wrapping algorithm name.
     *
     * @return algorithm, or null if unknown/not set
     */
    public String getSymmetricKeyWrappingAlgorithm() {
        return m_jwtSymKwAlg;
    }

    /**
     * Returns the RSA key wrapping algorithm name.
     *
     * @return algorithm, or null if unknown/not set
     */
    public String getRsaKeyWrappingAlgorithm() {
        return m_jwtRsaKwAlg;
    }

    /**
     * Returns the ECC key agreement algorithm name.
     *
     * @return algorithm, or null if unknown/not set
     */
    public String getEcKeyAgreementAlgorithm() {
        return m_jwtEcKaAlg;
    }

    /**
     * Returns whether JWT encryption is enabled.
     * @return enabled / disabled
     */
    public boolean isJwtEncryptionEnabled() {
        // Any one of the four settings enables encryption. Setting only ceAlg lets the selectors
        // choose the key management algorithm.
        return StringUtil.isDefined(getJwtCeAlgorithm())
               || StringUtil.isDefined(getSymmetricKeyWrappingAlgorithm())
               || StringUtil.isDefined(getRsaKeyWrappingAlgorithm())
               || StringUtil.isDefined(getEcKeyAgreementAlgorithm());
    }

    /**
     * Returns the HMAC algorithm name.
     *
     * @return algorithm, or null if unknown
     */
    public String getJwtHmacAlgorithm() {
        return m_jwtHmacAlg;
    }

    /**
     * Returns the signature algorithm name based on the key type.
     *
     * @param  keyType   The key type
     *
     * @return algorithm, or null if unknown
     *
     * @throws IllegalArgumentException if key type is unknown
     */
    public String getJwtSignatureAlgorithm(final String keyType)
        throws IllegalArgumentException {
        if (!StringUtil.isDefined(keyType)) {
            throw new IllegalArgumentException(
                                               "Key type must be specified");
        }
        // Only "RSA" and "EC" are valid, matched case-sensitively. The HMAC algorithm has its own
        // getter, and "oct" throws.
        switch (keyType) {
            case "RSA" :
                return m_jwtRsaSigAlg;
            case "EC" :
                return m_jwtEcSigAlg;
            default :
                throw new IllegalArgumentException(
                                                   "Invalid key type: " + keyType);
        }
    }

    /**
     * Returns that time-to-live, in milliseconds, that will be set on
     * client-produced JWTs for their 'exp' claim relative to the 'iat' claim.
     * This TTL does not apply to JWTs strictly for bearer authentication.
     *
     * @return TTL in ms
     */
    public long getJwtTimeToLive() {
        return m_jwtTTL;
    }

    /**
     * Sets the time-to-live, in milliseconds, on client-produced JWTs
     * for their 'exp' claim relative to the 'iat' claim.
     * This TTL does not apply to JWTs strictly for bearer authentication.
     *
     * @param  timeToLive   The TTL, or a non-positive value for the default
     */
    public void setJwtTimeToLive(final long timeToLive) {
        // For example, 0 or -5 gives 120000 ms, while 30000 is kept as 30000 ms.
        m_jwtTTL = timeToLive > 0 ? timeToLive : DEFAULT_CLIENT_JWT_TTL;
    }

    /**
     * Returns that time-to-live, in milliseconds, that will be set on
     * JWTs for their 'exp' claim.
     * This TTL only applies to JWTs strictly for bearer authentication.
     *
     * @return TTL in ms
     */
    public long getBearerJwtTimeToLive() {
        return m_bearerJwtTTL;
    }

    /**
     * Sets the time-to-live, in milliseconds, on JWTs used for
     * bearer authentication for their 'exp' claim.
     * This TTL only applies to JWTs strictly for bearer authentication.
     *
     * @param  timeToLive   The TTL, or a non-positive value for the default
     */
    public void setBearerJwtTimeToLive(final long timeToLive) {
        // For example, 0 gives 600000 ms, while 60000 is kept as 60000 ms.
        m_bearerJwtTTL = timeToLive > 0 ? timeToLive : DEFAULT_BEARER_JWT_TTL;
    }

    /**
     * Returns the type of client identification to apply when using a
     * generated JWT as a bearer authorization token.  This defaults
     * to client authentication.
     *
     * @return bearer JWT generation client id usage
     */
    public ClientIdentificationType getBearerJwtClientIdType() {
        return m_bearerJwtClientIdType;
    }

    /**
     * Sets the type of client identification to apply when using a
     * generated JWT as a bearer authorization token.
     * Passing in null will cause this to be reset to
     * {@link OAuth2ClientBase.ClientIdentificationType#AUTH}.
     *
     * @param  clientIdType   The bearer JWT grant client id type and
     *                        bearer JWT authentication client id type
     */
    public void setBearerJwtClientIdType(
                                         final ClientIdentificationType clientIdType) {
        m_bearerJwtClientIdType =
                                clientIdType != null
                                                    ? clientIdType
                                                    : ClientIdentificationType.AUTH;
    }

    /**
     * Returns the {@link ClientAuthSigAlgSelector} to use.
     *
     * @return signature algorithm selector
     */
    protected ClientAuthSigAlgSelector getClientAuthSigAlgSelector() {
        return this.m_clientAuthSigAlgSelector.get();
    }

    /**
     * Returns the {@link RequestObjectSigAlgSelector} to use.
     *
     * @return signature algorithm selector
     */
    protected RequestObjectSigAlgSelector getRequestObjectSigAlgSelector() {
        return this.m_requestObjectSigAlgSelector.get();
    }

    /**
     * Returns the {@link BearerJwtSigAlgSelector} to use.
     *
     * @return signature algorithm selector
     */
    protected BearerJwtSigAlgSelector getBearerJwtSigAlgSelector() {
        return this.m_bearerJwtSigAlgSelector.get();
    }

    /**
     * Returns the {@link ClientAuthKmAlgSelector} to use.
     *
     * @return key management algorithm selector
     */
    protected ClientAuthKmAlgSelector getClientAuthKmAlgSelector() {
        return this.m_clientAuthKmAlgSelector.get();
    }

    /**
     * Returns the {@link RequestObjectKmAlgSelector} to use.
     *
     * @return key management algorithm selector
     */
    protected RequestObjectKmAlgSelector getRequestObjectKmAlgSelector() {
        return this.m_requestObjectKmAlgSelector.get();
    }

    /**
     * Returns the {@link BearerJwtKmAlgSelector} to use.
     *
     * @return key management algorithm selector
     */
    protected BearerJwtKmAlgSelector getBearerJwtKmAlgSelector() {
        return this.m_bearerJwtKmAlgSelector.get();
    }

    /**
     * Returns the {@link ClientAuthCeAlgSelector} to use.
     *
     * @return content encryption algorithm selector
     */
    protected ClientAuthCeAlgSelector getClientAuthCeAlgSelector() {
        return this.m_clientAuthCeAlgSelector.get();
    }

    /**
     * Returns the {@link RequestObjectCeAlgSelector} to use.
     *
     * @return content encryption algorithm selector
     */
    protected RequestObjectCeAlgSelector getRequestObjectCeAlgSelector() {
        return this.m_requestObjectCeAlgSelector.get();
    }

    /**
     * Returns the {@link BearerJwtCeAlgSelector} to use.
     *
     * @return content encryption algorithm selector
     */
    protected BearerJwtCeAlgSelector getBearerJwtCeAlgSelector() {
        return this.m_bearerJwtCeAlgSelector.get();
    }

    /**
     * Returns the key and algorithm to use for signing a client JWT.
     * Unless the type is {@link JwaAlgType#SYMMETRIC}, an RSA and then an
     * EC signing key is requested from the client credentials.  Unless the
     * type is {@link JwaAlgType#ASYMMETRIC}, a symmetric key is then
     * requested from the client credentials, or derived from the client
     * secret.
     *
     * @param  clientId           The client id
     * @param  type               JWA algorithm selection type
     * @param  algSelector        Algorithm selector
     *
     * @return key and algorithm, or null if none was found
     *
     * @throws MalformedURLException if the provider metadata URI could
     *                               not be represented as a URL
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWAInvalidKeyException if a key was found but contained invalid
     *                                parameters for the chosen algorithm
     * @throws IllegalArgumentException if the {@link ClientJwtAlgSelector}
     *                                  returned an invalid algorithm
     * @throws IllegalStateException if no client credentials are set
     */
    protected KeyAndAlg getClientJwtSigParams(final String clientId,
                                              final JwaAlgType type,
                                              final ClientJwtAlgSelector algSelector)
        throws MalformedURLException,
               ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWAInvalidKeyException,
               IllegalArgumentException {
        // @formatter:off
        char[] clientSecret = null;
        try {
            JWKey signingKey = null;
            String alg = null;
            // This is checked up front so that every later getClientCredentials() call in this
            // method returns a non-null value.
            if (this.getClientCredentials() == null)
            {
                throw new IllegalStateException(
                        "Client credentials must be provided to sign a client-produced JWT");
            }
            // For EITHER, asymmetric keys are tried before symmetric ones, and RSA before EC.
            // Within each family a configured algorithm wins, and the selector is consulted only
            // when none is configured.
            if (type != JwaAlgType.SYMMETRIC)
            {
                // Check for an explicitly-configured algorithm first
                alg = this.getJwtSignatureAlgorithm("RSA");
                if (alg == null)
                {
                    // Find an algorithm that's supported by the algSelector
                    alg = algSelector.selectAlgorithm("RSA");
                }
                // A configured RSA algorithm with no matching credential key moves straight on to
                // EC without trying the selector's RSA choice.
                if (alg != null)
                {
                    signingKey = this.getClientCredentials()
                                     .getClientSigningKey(clientId, alg);
                }
                if (signingKey == null)
                {
                    // Check for an explicitly-configured algorithm first
                    alg = this.getJwtSignatureAlgorithm("EC");
                    if (alg == null)
                    {
                        // Find an algorithm that's supported by the algSelector
                        alg = algSelector.selectAlgorithm("EC");
                    }
                    if (alg != null)
                    {
                        signingKey = this.getClientCredentials()
                                         .getClientSigningKey(clientId, alg);
                    }
                }
            }

            // The symmetric search runs only when no asymmetric key was found and the type permits
            // symmetric keys.
            if (signingKey == null
                && type != JwaAlgType.ASYMMETRIC)
            {
                // Either the configured HMAC algorithm or the algSelector's
                // supported symmetric algorithms
                Iterable<String> algs;
                // A configured HMAC algorithm limits both the stored-key lookup and the derivation
                // to that single algorithm.
                alg = this.getJwtHmacAlgorithm();
                if (alg != null)
                {
                    algs = Collections.singleton(alg);
                }
                else
                {
                    algs = algSelector.getSupportedSymmetricAlgs();
                }

                // Delegate to client credentials
                for (Iterator<String> it = algs.iterator();
                     signingKey == null && it.hasNext(); )
                {
                    // Stored secret keys are tried for every candidate before any derivation. alg
                    // is assigned inside the call, so it names the algorithm of the key found.
                    signingKey = this.getClientCredentials()
                                     .getClientSecretKey(clientId, (alg = it.next()));
                }
                if (signingKey == null)
                {
                    // The secret is fetched only when no stored key exists, and it is always
                    // cleared in the finally block.
                    clientSecret = this.getClientCredentials()
                                       .getClientSecret(clientId);
                    if (!ArrayUtil.isEmpty(clientSecret))
                    {
                        // Derive a key from the client secret for the first
                        // algorithm it is long enough for
                        for (Iterator<String> it = algs.iterator();
                                signingKey == null && it.hasNext(); )
                        {
                            // Candidates are tried in iterator order, and the first one the secret
                            // is long enough for is used. An empty or missing secret skips
                            // derivation entirely.
                            alg = it.next();
                            if (IdTokenSecretKeyGenerator.isSecretLongEnough(
                                                                clientSecret,
                                                                alg))
                            {
                                signingKey = new JWKey(
                                        IdTokenSecretKeyGenerator.keyFromSecret(
                                                                                clientSecret,
                                                                                alg));
                            }
                        }
                    }
                }
            }

            // alg can be non-null without a key, for example a configured RSA algorithm with no
            // matching credential key. Both a key and an algorithm are required to return a
            // result.
            if (signingKey == null
                || alg == null)
            {
                return null;
            }

            return new KeyAndAlg(signingKey, alg);
        }
        finally
        {
            if (clientSecret != null)
            {
                Arrays.fill(clientSecret, '\0');
            }
        }
        // @formatter:on
    }

    /**
     * Creates a Request Object JWT for use with the <code>request</code>
     * and <code>request_uri</code> parameters of an OIDC authorization
     * request, for the default client id.  The JWT is signed with any
     * suitable key and encrypted if JWT encryption is enabled.
     *
     * @param  claims    The claims to populate the Request Object with
     *
     * @return Request Object
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign a Request Object could not
     *                               be obtained
     */
    public String createRequestObject(final JWTClaims claims)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException {
        return createRequestObject(claims, getDefaultClientId());
    }

    /**
     * Creates a Request Object JWT for use with the <code>request</code>
     * and <code>request_uri</code> parameters of an OIDC authorization
     * request, for the default client id.  The JWT is encrypted if JWT
     * encryption is enabled.
     *
     * @param  claims              The claims to populate the Request Object with
     * @param  requestSignatureOpt Which signature algorithm/key to use
     *
     * @return Request Object
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign a Request Object could not
     *                               be obtained
     */
    public String createRequestObject(
            final JWTClaims claims,
            final RequestObjectSignature requestSignatureOpt)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException {
        return createRequestObject(claims, getDefaultClientId(), requestSignatureOpt);
    }

    /**
     * Creates a Request Object JWT for use with the <code>request</code>
     * and <code>request_uri</code> parameters of an OIDC authorization
     * request.  The JWT is signed with any suitable key and encrypted if
     * JWT encryption is enabled.
     *
     * @param  claims          The claims to populate the Request Object with
     * @param  clientId        The client identifier, or null for the
     *                         default client id
     *
     * @return Request Object
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign a Request Object could not
     *                               be obtained
     */
    public String createRequestObject(final JWTClaims claims,
                                      final String clientId)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException {
        return createRequestObject(claims, clientId, RequestObjectSignature.AUTO);
    }

    /**
     * Creates a Request Object JWT for use with the <code>request</code>
     * and <code>request_uri</code> parameters of an OIDC authorization
     * request.  The JWT is signed unless {@link RequestObjectSignature#NONE}
     * is requested, and encrypted if JWT encryption is enabled.
     *
     * @param  claims              The claims to populate the Request Object with
     * @param  clientId            The client identifier, or null for the
     *                             default client id
     * @param  requestSignatureOpt Which signature algorithm/key to use
     *
     * @return Request Object
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign a Request Object could not
     *                               be obtained
     */
    public String createRequestObject(
            final JWTClaims claims,
            final String clientId,
            final RequestObjectSignature requestSignatureOpt)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException {
        // @formatter:off
        String clientIdActual = clientId;
        // A null or empty client id falls back to the default client id.
        if (!StringUtil.isDefined(clientIdActual))
        {
            clientIdActual = this.getDefaultClientId();
        }
        RequestObjectSignature requestSignature = requestSignatureOpt;
        if (requestSignature == null)
        {
            requestSignature = RequestObjectSignature.AUTO;
        }
        char[] clientSecret = null;
        try
        {
            SignedJWT jwt =
                    GenericSignedJWTFactory.getInstance().newInstance();
            // Every claim is copied into a new JWT, and the 'iss' and 'aud' defaults below are set
            // on the copy.
            for (String name : claims.getValueNames())
            {
                jwt.getClaims().setJWValue(name,
                                           claims.getJWValue(name,
                                                             Object.class));
            }

            // An unsigned Request Object needs no client id and gets no 'iss' or 'aud' defaults.
            if (requestSignature != RequestObjectSignature.NONE)
            {
                if (!StringUtil.isDefined(clientIdActual))
                {
                    throw new IllegalStateException(
                            "Client identifier must be specified " +
                            "when signing a request object");
                }

                // A caller-provided 'iss' or 'aud' is kept. Only missing claims are filled, 'aud'
                // with the provider's issuer.
                if (!jwt.getClaims().hasValue("iss"))
                {
                    jwt.getClaims().setIssuer(
                                              this.getIssuerFromClientId(clientIdActual));
                }
                if (!jwt.getClaims().hasValue("aud"))
                {
                    jwt.getClaims().setAudience(this.getProviderMd().getIssuer());
                }

                // AUTO maps to EITHER, which prefers an asymmetric key and falls back to a
                // symmetric one.
                JwaAlgType type = JwaAlgType.EITHER;
                if (requestSignature == RequestObjectSignature.PRIVATE_KEY)
                {
                    type = JwaAlgType.ASYMMETRIC;
                }
                else if (requestSignature == RequestObjectSignature.CLIENT_SECRET)
                {
                    type = JwaAlgType.SYMMETRIC;
                }
                KeyAndAlg params = this.getClientJwtSigParams(
                                                              clientIdActual,
                                                              type,
                                                              this.getRequestObjectSigAlgSelector());
                if (params == null)
                {
                    throw new IllegalStateException(
                            "Unable to find suitable signing algorithm and " +
                            "key for request object");
                }
                jwt.setSigningParameters(params.getAlg(),
                                         params.getKey().getKey());
                jwt.getHeader().setKeyId(params.getKey().getKeyId());
            }
            else
            {
                // Without signing, the header still needs an 'alg', and "none" marks the JWT as
                // unsigned.
                jwt.getHeader().setAlgorithm("none");
            }

            // Signing comes before encryption: the compact JWS, or the unsigned JWT, becomes the
            // JWE payload when encryption is enabled.
            return this.encryptRequestObjectJwt(
                                                clientIdActual,
                                                clientSecret,
                                                jwt.getCompactSerialization());
        }
        finally
        {
            if (clientSecret != null)
            {
                Arrays.fill(clientSecret, '\0');
            }
        }
        // @formatter:on
    }

    /**
     * Encrypts a client authentication JWT if JWT encryption is enabled.
     *
     * @param  clientId         The client ID for the client that originated
     *                          the JWT
     * @param  clientSecret     Client secret optional - if not provided, it
     *                          will be obtained from the client credentials
     *                          if it is needed to obtain a key
     * @param  serializedJwt    The serialized JWT
     *
     * @return        encrypted JWT, or the given JWT if encryption is disabled
     *
     * @throws JWValidationException on JWE generation failure
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws IllegalStateException if no suitable key or content
     *                               encryption algorithm could be found
     */
    protected String encryptClientAuthJwt(final String clientId,
                                          final char[] clientSecret,
                                          final String serializedJwt)
        throws JWValidationException,
               ProviderMetadataValidationException,
               IOException,
               HttpException {
        // Client authentication JWTs are encrypted with a 'sub' header and their own selector
        // pair.
        return this.encryptClientJwt(clientId,
                                     clientSecret,
                                     true,
                                     serializedJwt,
                                     this.getClientAuthKmAlgSelector(),
                                     this.getClientAuthCeAlgSelector());
    }

    /**
     * Encrypts a Request Object JWT if JWT encryption is enabled.
     *
     * @param  clientId         The client ID for the client that originated
     *                          the JWT
     * @param  clientSecret     Client secret optional - if not provided, it
     *                          will be obtained from the client credentials
     *                          if it is needed to obtain a key
     * @param  serializedJwt    The serialized JWT
     *
     * @return        encrypted Request Object JWT, or the given JWT if
     *                encryption is disabled
     *
     * @throws JWValidationException on JWE generation failure
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws IllegalStateException if no suitable key or content
     *                               encryption algorithm could be found
     */
    protected String encryptRequestObjectJwt(
                                             final String clientId,
                                             final char[] clientSecret,
                                             final String serializedJwt)
        throws JWValidationException,
               ProviderMetadataValidationException,
               IOException,
               HttpException {
        // Request Objects are encrypted with a 'sub' header and their own selector pair.
        return this.encryptClientJwt(
                                     clientId,
                                     clientSecret,
                                     true,
                                     serializedJwt,
                                     this.getRequestObjectKmAlgSelector(),
                                     this.getRequestObjectCeAlgSelector());
    }

    /**
     * Encrypts a bearer JWT if JWT encryption is enabled.  No 'sub' header
     * is added.
     *
     * @param  clientId         The client ID for the client that originated
     *                          the JWT
     * @param  clientSecret     Client secret optional - if not provided, it
     *                          will be obtained from the client credentials
     *                          if it is needed to obtain a key
     * @param  serializedJwt    The serialized JWT
     *
     * @return        encrypted bearer JWT, or the given JWT if encryption
     *                is disabled
     *
     * @throws JWValidationException on JWE generation failure
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws IllegalStateException if no suitable key or content
     *                               encryption algorithm could be found
     */
    protected String encryptBearerJwt(final String clientId,
                                      final char[] clientSecret,
                                      final String serializedJwt)
        throws JWValidationException,
               ProviderMetadataValidationException,
               IOException,
               HttpException {
        // Bearer JWTs are encrypted with no 'sub' header.
        return this.encryptClientJwt(
                                     clientId,
                                     clientSecret,
                                     false,
                                     serializedJwt,
                                     this.getBearerJwtKmAlgSelector(),
                                     this.getBearerJwtCeAlgSelector());
    }

    /**
     * Encrypts a JWT if encryption was enabled with
     * {@link #setJwtEncryption}.  Configured key management algorithms
     * are tried first, then those offered by the key management selector.
     *
     * @param  clientId         The client ID backing the JWT
     * @param  clientSecret     Client secret optional - if not provided, it
     *                          will be obtained from the client credentials
     *                          if it is needed to obtain a key
     * @param  includeSubject   'sub' header yes/no
     * @param  payload          The serialized JWT
     * @param  kmSelector       Key management algorithm selector
     * @param  ceSelector       Content encryption algorithm selector
     *
     * @return        encrypted JWT, or the payload if encryption is disabled
     *
     * @throws JWValidationException on JWE generation failure
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws IllegalStateException if no key for key wrapping or key
     *                               agreement could be obtained or derived
     * @throws IllegalStateException if no content encryption algorithm
     *                               could be selected
     */
    @SuppressWarnings("PMD.CyclomaticComplexity") // Yes, it is
    protected String encryptClientJwt(final String clientId,
                                      final char[] clientSecret,
                                      final boolean includeSubject,
                                      final String payload,
                                      final ClientJwtAlgSelector kmSelector,
                                      final ClientJwtAlgSelector ceSelector)
        throws JWValidationException,
               ProviderMetadataValidationException,
               IOException,
               HttpException {
        // @formatter:off
        if (!this.isJwtEncryptionEnabled())
        {
            return payload;
        }

        // Only a secret fetched inside this method is cleared in the finally block. A secret
        // passed in by the caller is left untouched and stays the caller's to clear.
        boolean secretProvided = clientSecret != null;
        char[] actualClientSecret = clientSecret;
        try
        {
            String ceAlg = this.getJwtCeAlgorithm();

            JWKeySet jwks = this.getProviderKeys().getKeySet();

            // Keys are searched in this order: configured RSA key wrapping, configured EC key
            // agreement, configured symmetric wrapping or "dir", selector-chosen RSA and EC keys
            // marked for encryption, RSA and EC keys with no declared use or operations, and
            // finally selector-chosen symmetric algorithms. The first step that yields a key wins.
            // Whenever a key is found, alg holds the algorithm that key was found for.
            JWKey key = null;

            // First look for preconfigured RKW/RKA (uses published encryption key)

            String alg = this.getRsaKeyWrappingAlgorithm();
            if (alg != null)
            {
                // A provider key that declares the wrapKey operation is preferred. A key that only
                // declares use "enc" is the fallback.
                key = jwks.findKeyForOp(alg, "wrapKey");
                if (key == null)
                {
                    key = jwks.findKeyForUse(alg, "enc");
                }
            }

            if (key == null)
            {
                alg = this.getEcKeyAgreementAlgorithm();
                if (alg != null)
                {
                    // This is the same lookup for EC key agreement, with deriveKey as the declared
                    // operation.
                    key = jwks.findKeyForOp(alg, "deriveKey");
                    if (key == null)
                    {
                        key = jwks.findKeyForUse(alg, "enc");
                    }
                }
            }

            if (key == null)
            {
                alg = this.getSymmetricKeyWrappingAlgorithm();
                // The configured symmetric step needs client credentials. Without them it is
                // skipped, and only the RSA and EC selector steps below can supply a key.
                if (alg != null
                    && this.getClientCredentials() != null)
                {
                    if (!"dir".equals(alg))
                    {
                        // Could be AESKW

                        key = this.getClientCredentials().getClientSecretKey(clientId, alg);
                        // A key is derived from the client secret only when the credentials hold
                        // no secret key for this algorithm, so a stored key always beats a derived
                        // one.
                        if (key == null)
                        {
                            // A secret supplied by the caller is used as given and is never
                            // fetched again. If it is too short for alg, this step yields no key
                            // and the search moves on.
                            if (actualClientSecret != null)
                            {
                                // Use secret that we got from caller

                                if (IdTokenSecretKeyGenerator.isSecretLongEnough(
                                                                    actualClientSecret,
                                                                    alg))
                                {
                                    key = new JWKey(
                                        IdTokenSecretKeyGenerator.keyFromSecret(
                                                                                actualClientSecret,
                                                                                alg));
                                }
                            }
                            else
                            {
                                // Get the client secret and derive a key for AESKW

                                actualClientSecret = this.getClientCredentials().getClientSecret(clientId);
                                // A secret fetched here is cleared in the finally block even when
                                // it turns out too short and no key is derived from it.
                                if (actualClientSecret != null
                                    && IdTokenSecretKeyGenerator.isSecretLongEnough(
                                                                       actualClientSecret,
                                                                       alg))
                                {
                                    key = new JWKey(
                                        IdTokenSecretKeyGenerator.keyFromSecret(
                                                                                actualClientSecret,
                                                                                alg));
                                }
                            }
                        }
                    }
                    else
                    {
                        // It is "dir": the key is used directly as the CEK
                        Iterable<String> algs;
                        // With "dir" the key itself becomes the content encryption key, so it must
                        // fit the content encryption algorithm. The candidates are the configured
                        // ceAlg alone, or else every symmetric algorithm the content encryption
                        // selector supports, in its order.
                        if (ceAlg != null)
                        {
                            algs = Collections.singleton(ceAlg);
                        }
                        else
                        {
                            algs = ceSelector.getSupportedSymmetricAlgs();
                        }

                        // Delegate to client credentials
                        String secretAlg = null;
                        for (Iterator<String> it = algs.iterator();
                             key == null && it.hasNext(); )
                        {
                            secretAlg = it.next();
                            key = this.getClientCredentials().getClientSecretKey(clientId, secretAlg);
                        }
                        if (key != null)
                        {
                            // The content encryption algorithm becomes the one the stored key was
                            // found for. When ceAlg was configured it was the only candidate, so
                            // its value is unchanged.
                            ceAlg = secretAlg;
                        }
                        else
                        {
                            // A caller-supplied secret is reused. The credentials are asked for
                            // the secret only when none was passed in.
                            if (actualClientSecret == null)
                            {
                                actualClientSecret = this.getClientCredentials().getClientSecret(clientId);
                            }

                            if (actualClientSecret != null)
                            {
                                // Derive a key from the client secret for the
                                // first algorithm it is long enough for
                                for (Iterator<String> it = algs.iterator();
                                     key == null && it.hasNext(); )
                                {
                                    // The first candidate the secret is long enough for wins, so
                                    // the order of the selector's list decides the algorithm.
                                    String derivedAlg = it.next();
                                    if (IdTokenSecretKeyGenerator.isSecretLongEnough(
                                                                        actualClientSecret,
                                                                        derivedAlg))
                                    {
                                        key = new JWKey(
                                            IdTokenSecretKeyGenerator.keyFromSecret(
                                                                                    actualClientSecret,
                                                                                    derivedAlg));
                                        // ceAlg must match the derived key's length, so it is
                                        // replaced with the algorithm the key was derived for.
                                        ceAlg = derivedAlg;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Then alg selectors

            if (key == null
                && this.getRsaKeyWrappingAlgorithm() == null)
            {
                // The selector steps run only for a family with no configured algorithm, so a
                // configured RSA or EC algorithm is never swapped for a selector choice of the
                // same family. A configured algorithm that finds no key still lets the other
                // families' selectors run.
                alg = kmSelector.selectAlgorithm("RSA");
                if (alg != null)
                {
                    key = jwks.findKeyForOp(alg, "wrapKey");
                    if (key == null)
                    {
                        key = jwks.findKeyForUse(alg, "enc");
                    }
                }
            }

            if (key == null
                && this.getEcKeyAgreementAlgorithm() == null)
            {
                alg = kmSelector.selectAlgorithm("EC");
                if (alg != null)
                {
                    key = jwks.findKeyForOp(alg, "deriveKey");
                    if (key == null)
                    {
                        key = jwks.findKeyForUse(alg, "enc");
                    }
                }
            }

            // Keys without any declared use or operations

            if (key == null
                && this.getRsaKeyWrappingAlgorithm() == null)
            {
                // This second RSA pass accepts only a key that declares no operations and no use.
                // Keys declared for encryption were already tried above, and a key declared for
                // anything else is never used to wrap.
                alg = kmSelector.selectAlgorithm("RSA");
                if (alg != null)
                {
                    key = jwks.findKeyForAlg(alg, true);
                    if (key != null
                        && (!key.getKeyOps().isEmpty()
                            || key.getUse() != null))
                    {
                        // The key is dropped, so the EC and symmetric steps below still get their
                        // turn.
                        key = null;
                    }
                }
            }

            if (key == null
                && this.getEcKeyAgreementAlgorithm() == null)
            {
                alg = kmSelector.selectAlgorithm("EC");
                if (alg != null)
                {
                    key = jwks.findKeyForAlg(alg, true);
                    if (key != null
                        && (!key.getKeyOps().isEmpty()
                            || key.getUse() != null))
                    {
                        key = null;
                    }
                }
            }

            // The symmetric fallback runs only when no symmetric algorithm is configured. Stored
            // secret keys are tried for every supported algorithm before any key is derived from
            // the client secret.
            if (key == null
                && this.getSymmetricKeyWrappingAlgorithm() == null
                && this.getClientCredentials() != null)
            {
                for (Iterator<String> it =
                         kmSelector.getSupportedSymmetricAlgs().iterator();
                     key == null && it.hasNext(); )
                {
                    // alg is assigned inside the call, so after the loop it names the algorithm of
                    // the key found.
                    key = this.getClientCredentials().getClientSecretKey(clientId, (alg = it.next()));
                }
                if (key == null)
                {
                    if (actualClientSecret == null)
                    {
                        actualClientSecret = this.getClientCredentials().getClientSecret(clientId);
                    }

                    if (actualClientSecret != null)
                    {
                        // Here the selector is given the secret itself rather than a key type, and
                        // it chooses the algorithm the key is derived for.
                        alg = kmSelector.selectAlgorithm(actualClientSecret);
                        if (alg != null)
                        {
                            key = new JWKey(
                                IdTokenSecretKeyGenerator.keyFromSecret(
                                                                        actualClientSecret,
                                                                        alg));
                        }
                    }
                }
            }

            // When no step yields a key, this throws instead of sending an unencrypted JWT, even
            // though encryption was requested.
            if (key == null)
            {
                throw new IllegalStateException(
                        "Unable to obtain or derive key for JWT encryption " +
                        "key wrapping or key agreement");
            }

            // This is reached only when neither configuration nor the "dir" branch set ceAlg.
            // Content encryption keys are symmetric, so the selector is asked for an "oct" key
            // type algorithm.
            if (ceAlg == null)
            {
                ceAlg = ceSelector.selectAlgorithm("oct");
                if (ceAlg == null)
                {
                    throw new IllegalStateException(
                            "Unable to select suitable content encryption algorithm");
                }
            }

            GenericJWE jwe =
                    GenericJWEFactory.getInstance().newInstance();
            jwe.setRawPayload(StringUtil.toUTF8Bytes(payload));
            // Client authentication and Request Object JWTs pass true here; bearer JWTs pass false
            // and carry no 'sub' header.
            if (includeSubject)
            {
                jwe.getHeader().setStringValue("sub", clientId);
            }
            // The 'iss' header carries the mapped issuer, which can differ from the client id used
            // for 'sub' once setIssuerForClientId has been called.
            jwe.getHeader().setStringValue("iss", this.getIssuerFromClientId(clientId));
            jwe.getHeader().setKeyId(key.getKeyId());

            // With "dir" nothing is wrapped: the found key is the content encryption key and must
            // be a SecretKey. Otherwise the key is the key management key and no content
            // encryption key is supplied.
            if (!"dir".equals(alg))
            {
                jwe.setKeyManagement(alg, key.getKey());
                jwe.setCEK(ceAlg, null);
            }
            else
            {
                jwe.setKeyManagement(alg, (Key) null);
                jwe.setCEK(ceAlg, (SecretKey) key.getKey());
            }
            // The payload is itself a serialized JWT, so the content type marks the result as a
            // nested JWT.
            jwe.getHeader().setContentType(
                                           MediaType.APPLICATION_JWT);

            return jwe.getCompactSerialization();
        }
        finally
        {
            if (actualClientSecret != null
                && !secretProvided)
            {
                Arrays.fill(actualClientSecret, '\0');
            }
        }
        // @formatter:on
    }

    /**
     * Applies client authentication to a token endpoint request, either
     * as a signed client assertion JWT, as form parameters or as a
     * Basic authorization header.
     *
     * @param  request              Request to operate on
     * @param  params               Parameters to operate on
     * @param  clientId             Client identifier
     *
     * @return client secret obtained for the request, or null
     *
     * @throws MalformedURLException if the provider metadata URI could
     *                               not be represented as a URL
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws IllegalStateException if auth method is set to
     *                               {@link ClientAuthType#JWT} or
     *                               {@link ClientAuthType#PRIVATE_KEY}
     *                               and no client credentials are set
     * @throws IllegalStateException if auth method is set to
     *                               {@link ClientAuthType#JWT} or
     *                               {@link ClientAuthType#PRIVATE_KEY}
     *                               and no signing key could be found or
     *                               derived
     */
    @Override
    @SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn")
    protected char[] setClientAuthentication(
            final JsonRequest<?,OAuth2ErrorException> request,
            final FormUrlEncodedContentWriter params,
            final String clientId)
        throws MalformedURLException,
               ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException {
        // @formatter:off
        KeyAndAlg keyAndAlg = null;

        char[] clientSecret = null;
        ClientAuthType clientAuthType = this.getClientAuthType();
        // Without a credential supplier, JWT and PRIVATE_KEY fail, STRONGEST falls back to BASIC,
        // and every other type continues with no client secret.
        if (this.getClientCredentials() == null)
        {
            switch (clientAuthType)
            {
            case JWT:
            case PRIVATE_KEY:
                throw new IllegalStateException(
                        "Client authentication type " + clientAuthType +
                        " + specified but no client credential " +
                        "supplier is set");

            case STRONGEST:
                clientAuthType = ClientAuthType.BASIC;
                break;

            default:
                break;
            }
        }
        else
        {
            switch (clientAuthType)
            {
            // JWT is the client_secret_jwt path and only considers symmetric keys. PRIVATE_KEY is
            // private_key_jwt and only considers asymmetric keys.
            case JWT:
                keyAndAlg = this.getClientJwtSigParams(clientId,
                                                       JwaAlgType.SYMMETRIC,
                                                       this.getClientAuthSigAlgSelector());
                break;

            case PRIVATE_KEY:
                keyAndAlg = this.getClientJwtSigParams(clientId,
                                                       JwaAlgType.ASYMMETRIC,
                                                       this.getClientAuthSigAlgSelector());
                break;

            // STRONGEST tries only methods the provider advertises: private_key_jwt first, then
            // client_secret_jwt, then Basic with the client secret. The type is updated before
            // each attempt, so the switch below sends whichever attempt succeeded.
            case STRONGEST:
                // Try private_key_jwt, then client_secret_jwt, then Basic
                if (this.getProviderMd().getTokenEndpointAuthMethodsSupported().contains(
                                                                                         "private_key_jwt"))
                {
                    clientAuthType = ClientAuthType.PRIVATE_KEY;
                    keyAndAlg = this.getClientJwtSigParams(
                                                           clientId,
                                                           JwaAlgType.ASYMMETRIC,
                                                           this.getClientAuthSigAlgSelector());
                }
                if (keyAndAlg == null)
                {
                    // The type is set to JWT even when client_secret_jwt is not advertised.
                    // keyAndAlg then stays null and the next check moves the type on to BASIC.
                    clientAuthType = ClientAuthType.JWT;
                    if (this.getProviderMd().getTokenEndpointAuthMethodsSupported().contains(
                                                                                             "client_secret_jwt"))
                    {
                        keyAndAlg = this.getClientJwtSigParams(
                                                               clientId,
                                                               JwaAlgType.SYMMETRIC,
                                                               this.getClientAuthSigAlgSelector());
                    }
                }
                if (keyAndAlg == null)
                {
                    clientAuthType = ClientAuthType.BASIC;
                    // The secret is fetched here only for the Basic fallback and in the default
                    // case. In the JWT paths clientSecret stays null, so encryptClientAuthJwt
                    // fetches and clears its own copy if it needs one.
                    clientSecret = this.getClientCredentials().getClientSecret(clientId);
                }
                break;

            default:
                clientSecret = this.getClientCredentials().getClientSecret(clientId);
                break;
            }
        }

        // Dispatch on the resolved type. BASIC and every type without its own case end up in the
        // Authorization header.
        switch (clientAuthType)
        {
        case JWT:
        case PRIVATE_KEY:
            if (keyAndAlg == null)
            {
                throw new IllegalStateException(
                        "No client key could be found or derived to sign the JWT");
            }

            SignedJWT jwt = (SignedJWT)
                    OAuth2ClientJWTFactory.getInstance().newInstance();

            // 'iss' may be the mapped issuer, while 'sub' is always the raw client id.
            jwt.getClaims().setIssuer(this.getIssuerFromClientId(clientId));
            jwt.getClaims().setSubject(clientId);
            jwt.getClaims().setAudience(this.getProviderMd().getIssuer());

            // 'iat' and 'exp' come from one clock reading. With the default TTL, an 'iat' of t
            // gives an 'exp' of t + 120000 ms. A new 'jti' is set on every call, so no two
            // assertions are identical.
            long time = System.currentTimeMillis();
            jwt.getClaims().setIssuedAt(time);
            jwt.getClaims().setExpiration(time + this.getJwtTimeToLive());
            jwt.getClaims().setClaim(new JWTId());
            jwt.setSigningParameters(keyAndAlg.getAlg(),
                                     keyAndAlg.getKey().getKey());
            jwt.getHeader().setKeyId(keyAndAlg.getKey().getKeyId());

            // The signed JWT is encrypted only if JWT encryption is enabled; otherwise the compact
            // JWS is sent as is.
            params.addValue(
                            "client_assertion",
                            this.encryptClientAuthJwt(clientId,
                                                      clientSecret,
                                                      jwt.getCompactSerialization()));
            params.addValue(
                            "client_assertion_type",
                            "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
            break;

        case PARAMETERS:
            params.addValue(
                            "client_id",
                            clientId);
            // With no secret obtained, only client_id is sent.
            if (clientSecret != null)
            {
                params.addValue(
                                "client_secret",
                                clientSecret);
            }
            break;

        default:
            // With no secret obtained, Basic authorization falls back to EMPTY_CLIENT_SECRET, so
            // the header is always set.
            request.setAuthorization(HttpUtil.newBasicAuthorization(
                                                                    clientId,
                                                                    clientSecret != null
                                                                        ? clientSecret
                                                                        : EMPTY_CLIENT_SECRET));
            break;
        }

        // The secret is not cleared here; the caller gets it back and owns clearing it. It is
        // always null for the JWT and PRIVATE_KEY types.
        return clientSecret;
        // @formatter:on
    }

    /**
     * Performs the JWT bearer grant for the default client id with a
     * bearer JWT created for the given 'sub' claim.
     *
     * @param  subject          'sub' claim
     * @param  signatureOpt     Signature algorithm/key to use
     *
     * @return bearer JWT grant response
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws OAuth2ErrorException if an error response was received
     *                              from the token endpoint
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign the JWT could not be obtained
     */
    public JwtBearerResponse jwtBearerGrant(
            final String subject,
            final JwtBearerSignature signatureOpt)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException,
               OAuth2ErrorException {
        return this.jwtBearerGrant(subject, getDefaultClientId(), signatureOpt);
    }

    /**
     * Performs the JWT bearer grant with a bearer JWT created for the
     * given 'sub' claim.
     *
     * @param  subject          'sub' claim
     * @param  clientId         The client ID backing the request
     * @param  signatureOpt     Signature algorithm/key to use
     *
     * @return bearer JWT grant response
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws OAuth2ErrorException if an error response was received
     *                              from the token endpoint
     * @throws IllegalStateException if the client credentials necessary
     *                               to sign the JWT could not be obtained
     */
    public JwtBearerResponse jwtBearerGrant(
            final String subject,
            final String clientId,
            final JwtBearerSignature signatureOpt)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException,
               OAuth2ErrorException {
        if (!StringUtil.isDefined(subject))
        {
            throw new IllegalArgumentException(
                                               "Subject identifier may not be null or empty");
        }
        JWTClaims claims = GenericJWTClaimsFactory.getInstance().newInstance();
        claims.setSubject(subject);
        return this.jwtBearerGrant(claims, clientId, signatureOpt);
    }

    /**
     * Performs the JWT bearer grant with a bearer JWT built from the given
     * claims.  Missing 'iss', 'aud', 'exp' and 'jti' claims are filled in;
     * the JWT is signed and encrypted if JWT encryption is enabled.
     *
     * @param  claims           The claims to populate the bearer JWT with
     * @param  clientId         The client ID backing the request, or null
     *                          for the default client id
     * @param  signatureOpt     Signature algorithm/key to use
     *
     * @return bearer JWT grant response
     *
     * @throws ProviderMetadataValidationException if the provider metadata
     *                                             is inconsistent
     * @throws IOException on I/O error
     * @throws HttpException on I/O error
     * @throws JWValidationException if JWT generation failed
     * @throws OAuth2ErrorException if an error response was received
     *                              from the token endpoint
     * @throws IllegalStateException if a needed client id was not supplied and
     *                               the API could not get one internally
     * @throws IllegalStateException if no suitable signing key could be found
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public JwtBearerResponse jwtBearerGrant(final JWTClaims claims,
                                            final String clientId,
                                            final JwtBearerSignature signatureOpt)
        throws ProviderMetadataValidationException,
               IOException,
               HttpException,
               JWValidationException,
               OAuth2ErrorException {
        // @formatter:off
        if (claims == null)
        {
            throw new IllegalArgumentException(
                                               "Claims object may not be null");
        }
        // 'sub' has no default, unlike 'iss', 'aud', 'exp' and 'jti' below.
        if (!claims.hasValue("sub"))
        {
            throw new IllegalArgumentException(
                                               "JWT claims must contain 'sub' claim");
        }
        String clientIdActual = clientId;
        // A null or empty client id falls back to the default. The check below throws if there is
        // no default either.
        if (!StringUtil.isDefined(clientIdActual))
        {
            clientIdActual = this.getDefaultClientId();
        }
        JwtBearerSignature signature = signatureOpt;
        if (signature == null)
        {
            signature = JwtBearerSignature.AUTO;
        }
        char[] clientSecret = null;
        try
        {
            OAuth2BearerJWT jwt =
                    OAuth2BearerJWTFactory.getInstance().newInstance();
            for (String name : claims.getValueNames())
            {
                ((SignedJWT) jwt).getClaims().setJWValue(name,
                                                         claims.getJWValue(name,
                                                                           Object.class));
            }

            if (!StringUtil.isDefined(clientIdActual))
            {
                throw new IllegalStateException(
                        "Client identifier must be specified " +
                        "when signing a request object");
            }

            // Claims supplied by the caller are kept. Only missing ones are filled, 'aud' with the
            // provider's issuer.
            if (!((SignedJWT) jwt).getClaims().hasValue("iss"))
            {
                ((SignedJWT) jwt).getClaims().setIssuer(
                                                        this.getIssuerFromClientId(clientIdActual));
            }
            if (!((SignedJWT) jwt).getClaims().hasValue("aud"))
            {
                ((SignedJWT) jwt).getClaims().setAudience(this.getProviderMd().getIssuer());
            }
            // With the default bearer TTL, 'exp' is now + 600000 ms. A caller-supplied 'exp' is
            // kept as is.
            if (!((SignedJWT) jwt).getClaims().hasValue("exp"))
            {
                ((SignedJWT) jwt).getClaims().setExpiration(
                                                            System.currentTimeMillis() + this.getBearerJwtTimeToLive());
            }
            if (!((SignedJWT) jwt).getClaims().hasValue("jti"))
            {
                ((SignedJWT) jwt).getClaims().setClaim(new JWTId());
            }

            // AUTO here is not the Request Object AUTO. It forces an asymmetric key when an RSA or
            // EC algorithm is configured, signs symmetrically when only HMAC is configured, and
            // tries both, asymmetric first, when nothing is configured.
            JwaAlgType type;
            if (signature == JwtBearerSignature.PRIVATE_KEY)
            {
                type = JwaAlgType.ASYMMETRIC;
            }
            else if (signature == JwtBearerSignature.CLIENT_SECRET)
            {
                type = JwaAlgType.SYMMETRIC;
            }
            else if (!StringUtil.isDefined(
                                           this.getJwtSignatureAlgorithm("RSA"))
                     && !StringUtil.isDefined(
                                              this.getJwtSignatureAlgorithm("EC")))
            {
                if (StringUtil.isDefined(this.getJwtHmacAlgorithm()))
                {
                    type = JwaAlgType.SYMMETRIC;
                }
                else
                {
                    type = JwaAlgType.EITHER;
                }
            }
            else
            {
                type = JwaAlgType.ASYMMETRIC;
            }

            KeyAndAlg params = this.getClientJwtSigParams(
                                                          clientIdActual,
                                                          type,
                                                          this.getBearerJwtSigAlgSelector());
            if (params == null)
            {
                throw new IllegalStateException(
                        "Unable to find suitable signing algorithm and " +
                        "key for bearer JWT");
            }
            ((SignedJWT) jwt).setSigningParameters(params.getAlg(),
                                                   params.getKey().getKey());
            ((SignedJWT) jwt).getHeader().setKeyId(params.getKey().getKeyId());

            // The JWT is signed first, then encrypted if enabled, and the result is posted as the
            // assertion.
            return this.jwtBearerGrant(
                                       clientIdActual,
                                       this.encryptBearerJwt(
                                                             clientIdActual,
                                                             clientSecret,
                                                             ((SignedJWT) jwt).getCompactSerialization()));
        }
        finally
        {
            if (clientSecret != null)
            {
                Arrays.fill(clientSecret, '\0');
            }
        }
        // @formatter:on
    }

    /**
     * Performs the JWT bearer grant at the token endpoint with the given
     * serialized JWT as the assertion, using the client identification
     * type from {@link #getBearerJwtClientIdType}.
     *
     * @param  clientId        The client ID backing the request
     * @param  serializedJwt   The serialized JWT
     *
     * @return bearer JWT grant response
     *
     * @throws OAuth2ErrorException if an error response was received
     *                              from the token endpoint
     * @throws IOException on I/O error
     * @throws HttpException on HTTP error
     */
    public JwtBearerResponse jwtBearerGrant(
            final String clientId,
            final String serializedJwt)
        throws OAuth2ErrorException,
               IOException,
               HttpException {
        // An empty assertion is rejected before any request is made.
        if (!StringUtil.isDefined(serializedJwt))
        {
            throw new IllegalArgumentException(
                                               "Serialized JWT may not be null or empty");
        }
        // The client is identified according to getBearerJwtClientIdType, which is AUTH unless it
        // has been changed.
        JwtBearerResponse result =
                this.tokenRequest(
                                  "urn:ietf:params:oauth:grant-type:jwt-bearer",
                                  clientId,
                                  new JwtBearerResponse(), new HasAdditionalParameters() {
                                      @Override
                                      public void addParameters(
                                                                final FormUrlEncodedContentWriter params) {
                                          params.addValue(
                                                          "assertion",
                                                          serializedJwt);
                                      }
                                  },
                                  this.getBearerJwtClientIdType());
        // The response records the exact assertion that was sent, in encrypted form when
        // encryption was applied.
        result.setBearerJwt(serializedJwt);
        return result;
    }

    /**
     * Utility class defining return type for signature/encryption
     * algorithm and key selector methods of this class.
     */
    protected static class KeyAndAlg {

        /** Selected key */
        private final JWKey m_key;

        /** Algorithm for this key */
        private final String m_alg;

        /**
         * Constructor
         *
         * @param key  JWK
         * @param alg  Algorithm
         */
        KeyAndAlg(final JWKey key,
                  final String alg) {
            // This is an immutable pair with a package-private constructor, so only this package
            // creates it.
            m_key = key;
            m_alg = alg;
        }

        /**
         * Returns the key
         *
         * @return key
         */
        public JWKey getKey() {
            return m_key;
        }

        /**
         * Returns the algorithm
         *
         * @return algorithm
         */
        public String getAlg() {
            return m_alg;
        }
    }
}
