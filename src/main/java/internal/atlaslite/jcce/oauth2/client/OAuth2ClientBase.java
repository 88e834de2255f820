package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.ManifoldKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwe.GenericJWEFactory;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWEKeyManagementException;
import internal.atlaslite.jcce.jws.GenericJWSFactory;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jwt.GenericSignedJWTFactory;
import internal.atlaslite.jcce.jwt.JWT;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWT;
import internal.atlaslite.jcce.jwt.SignedJWTFactory;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.net.content.FormUrlEncodedContentWriter;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.oauth2.client.data.AccessTokenResponse;
import internal.atlaslite.jcce.oauth2.client.data.ClientCredentialsResponse;
import internal.atlaslite.jcce.oauth2.client.data.IntrospectionClaims;
import internal.atlaslite.jcce.oauth2.client.data.IntrospectionClaimsFactory;
import internal.atlaslite.jcce.oauth2.client.data.ResourceOwnerCredentialsResponse;
import internal.atlaslite.jcce.oauth2.client.data.TokenResponseBase;
import internal.atlaslite.jcce.oauth2.client.util.TokenFormat;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataBase;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase.LocationOrder;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.ReadWriteLock.LockState;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The superclass for OAuth 2.0 client implementations.
 * <p>
 * This class provides useful features for most, if not all, OAuth 2.0 client applications.
 * These features include:
 * <ul>
 *   <li>Commonly used {@code grant_type}s defined in the OAuth 2.0 core spec.</li>
 *   <li>Token revocation and introspection (RFCs 7009 and 7662, respectively).</li>
 *   <li>Client authentication features.</li>
 *   <li>SSL/TLS configuration.</li>
 *   <li>Location order enforcement for discovery features.</li>
 *   <li>System property defined defaults.</li>
 * </ul>
 * Every method representing a {@code grant_type} has a signature that
 * follows the same pattern. For example, the {@code authorization_code} grant is represented
 * by the {@link #requestAccessToken(java.lang.String, java.lang.String) requestAccessToken}
 * method taking two arguments:
 * <ol>
 *   <li>Authorization Code</li>
 *   <li>Redirect URI</li>
 * </ol>
 * In addition to the two methods taking these two arguments, there are two other variations,
 * i.e., {@link #requestAccessToken(java.lang.String, java.lang.String, internal.atlaslite.jcce.oauth2.client.CodeVerifierParameter) requestAccessToken}
 * and {@link #requestAccessToken(java.lang.String, java.lang.String, java.lang.String) requestAccessToken}.
 * The first of these has an additional argument which is new
 * {@link CodeVerifierParameter} type instance. Using this variation, you can provide
 * the code verifier for the code challenge that was sent in the authorization request.
 * The second of these accepts a client ID, which is the client ID for the client requesting
 * the token. The client ID may be used in several ways beyond including it in the request.
 * For example, it may be used to in the client authentication process.
 * <p>
 * The other form of the {@code requestAccessToken} method is to allow additional OAuth or
 * provider specific parameters to be supplied with the request. Instances of
 * {@link HasAdditionalParameters} can be implemented to provide these additional parameters.
 * <p>
 * In general, the implementation of {@link HasAdditionalParameters} should only add
 * the additional parameters, not handle any of the other protocol parameters.
 * @param <M> The subclass of {@link OAuth2ProviderMetadataBase} that this instance handles.
 */
public abstract class OAuth2ClientBase<M extends OAuth2ProviderMetadataBase<M>> {

  /**
   * This is the system property used to set the {@code maxClockSkew} on the JWT
   * factory. It is set to {@code com.norberen.jcce.OAuth2Client.maxClockSkew}.
   * @see #setMaxClockSkew(long)
   */
  public static final String PROP_MAX_CLOCK_SKEW = "com.norberen.jcce.OAuth2Client.maxClockSkew";

  /**
   * Describes the type of client identification behavior to use.
   */
  public static enum ClientIdentificationType {
    /** Client does not provide its identification with the request. */
    NONE,
    /**
     * Identification is authentication. When using client authentication type
     * {@link ClientAuthType#PARAMETERS}, the client id is simply added as a
     * form parameter. Otherwise, the Basic Auth authorization header is supplied.
     */
    AUTH,
    /** Client identifier is specified a sa form parameter. No authentication. */
    ID_ONLY;
  }

  /**
   * Used in place of a null client secret when building the Basic authorization.
   */
  protected static final char[] EMPTY_CLIENT_SECRET = new char[0];

  /** The initial capacity hint for the additional auth parameter maps. */
  private static final int DEFAULT_ADDL_AUTH_PARAM_COUNT = 2;
  private final String m_issuer;
  private final String m_clientId;
  private final JOSEAlgValidator m_sigAlgValidator;
  private final JOSEAlgValidator m_encAlgValidator;
  private final SignedJWTFactory<SignedJWT<JWTClaims>,JWTClaims> m_jwtFactory;
  private final OAuth2ProviderMetadataFactoryBase<M,?> m_mdFactory;
  /**
   * Metadata and keys use separate locks, but getProviderKeys still reads the metadata before it
   * takes the keys lock.
   */
  private final ReadWriteLock m_mdLock = new ReadWriteLock();
  private final ReadWriteLock m_keysLock = new ReadWriteLock();

  /**
   * This is loaded on the first getProviderMd call and kept from then on. It is guarded by
   * m_mdLock.
   */
  private M m_providerMd;
  /**
   * This is created on the first getProviderMd-backed key lookup and guarded by m_keysLock.
   */
  private ProviderKeySet m_keys;
  /**
   * This is not null after construction, because setClientAuthType maps null to STRONGEST.
   */
  private ClientAuthType m_clientAuthType;
  private HasClientSecrets m_clientCredentials;
  private SSLSocketFactory m_socketFactory;
  private HostnameVerifier m_hostnameVerifier;
  /**
   * Each of these maps stays null until getAddlAuthParamsMap is called with create set to true for
   * its grant type.
   */
  private Map<String,String> m_addlAllAuthParams;
  private Map<String,String> m_addlImplicitAuthParams;
  private Map<String,String> m_addlCodeAuthParams;
  private Map<String,String> m_addlPasswordAuthParams;
  private Map<String,String> m_addlClientAuthParams;
  private Map<String,String> m_addlExtAuthParams;
  /**
   * This lock guards both m_encKeySelector and the cached m_combinedEncKeySelector.
   */
  private final ReadWriteLock m_encKeySelectorLock = new ReadWriteLock();
  private JOSEKeySelector m_encKeySelector;
  /**
   * This combines the custom selector with the provider keys. It is built lazily and cleared
   * whenever a new custom selector is set.
   */
  private JOSEKeySelector m_combinedEncKeySelector;

  /**
   * Convenience constructor providing only the issuer identity of the provider.
   * Calling this method is equivalent to calling {@link #OAuth2ClientBase(java.lang.String, java.lang.String, internal.atlaslite.jcce.oauth2.client.HasClientSecrets) OAuth2ClientBase(issuer, null, null)}.
   * @param issuer The issuer ID for the provider, which is URI.
   * @exception IllegalArgumentException If the provided issuer is not defined.
   */
  protected OAuth2ClientBase(String issuer) {
    this(issuer, null, null);
  }

  /**
   * Creates a new abstract instance basing on the provider specified by {@code issuer}.
   * @param issuer The provider's issuer value, which is also expected to be the URI
   * that hosts the metadata document.
   * @param clientId The client identifier to use. The client id is typically provided to most
   * methods that represent an OAuth2 {@code grant_type}.
   * @param secrets If the default client identifier is specified, then the client secrets
   * must also be provided.
   * @exception IllegalArgumentException If the provided issuer is not defined or if
   * the client identifier is provided but the client secrets was not.
   */
  protected OAuth2ClientBase(String issuer, String clientId, HasClientSecrets secrets) {
    if (!StringUtil.isDefined(issuer)) {
      throw new IllegalArgumentException("Issuer URI may not be null or empty");
    }

    // A client ID without a secret supplier is rejected, but a supplier without a client ID is
    // accepted.
    if (StringUtil.isDefined(clientId) && (secrets == null)) {
      throw new IllegalArgumentException("If default client identifier is specified "
          + "then client secret supplier must also be supplied");
    }

    this.m_issuer = issuer;
    m_clientId = StringUtil.notEmpty(clientId);
    setClientCredentials(secrets);
    // The JWT factory has to exist before setMaxClockSkew runs at the end of the constructor,
    // because that call writes into it.
    m_jwtFactory = GenericSignedJWTFactory.getNewInstance();
    // This abstract method runs during superclass construction, before subclass field
    // initializers. Implementations must not rely on subclass state.
    m_mdFactory = getProviderMdFactory();
    m_sigAlgValidator = new SigningAlgValidator();
    m_encAlgValidator = new EncryptionAlgValidator();
    // Null selects STRONGEST.
    setClientAuthType(null);
    // -1 applies the system property or the 500 ms default.
    setMaxClockSkew(-1);
  }

  /**
   * Gets the provider metadata factory.
   * @return The metadata factory.
   */
  protected abstract OAuth2ProviderMetadataFactoryBase<M,?> getProviderMdFactory();

  /**
   * Call through for the current provider metadata factory's
   * {@link OAuth2ProviderMetadataFactoryBase#setLocationOrder(internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase.LocationOrder) }.
   * @param order The order to enforce.
   */
  public void setProviderMdLocationOrder(LocationOrder order) {
    // This has no effect on metadata already cached in m_providerMd.
    m_mdFactory.setLocationOrder(order);
  }

  /**
   * Call through for the current provider metadata factory's
   * {@link OAuth2ProviderMetadataFactoryBase#getLocationOrder() }.
   * @return The current location order enforced by the factory.
   */
  public LocationOrder getProviderMdLocationOrder() {
    return m_mdFactory.getLocationOrder();
  }

  /**
   * The default client identifier.
   * @return The default client identifier.
   */
  protected String getDefaultClientId() {
    return m_clientId;
  }

  /**
   * Gets the client credentials.
   * @return The client credentials.
   */
  public HasClientSecrets getClientCredentials() {
    return m_clientCredentials;
  }

  /**
   * Sets the client credentials. This method allows changing the client
   * credentials for a provider.
   * @param clientCredentials The client credentials.
   */
  public void setClientCredentials(HasClientSecrets clientCredentials) {
    this.m_clientCredentials = clientCredentials;
  }

  /**
   * An optional custom SSL socket factory.
   * @return The custom SSL socket factory. May be null, which indicates that default
   * SSL settings should be used.
   */
  public SSLSocketFactory getSocketFactory() {
    return m_socketFactory;
  }

  /**
   * An optional custom SSL socket factory.
   * @param socketFactory The custom SSL socket factory. This value may be null,
   * which will result in the default SSL settings being used.
   */
  public void setSocketFactory(SSLSocketFactory socketFactory) {
    this.m_socketFactory = socketFactory;
    // The factory is forwarded to the metadata factory so discovery uses the same TLS settings as
    // the other requests.
    m_mdFactory.setSocketFactory(m_socketFactory);
  }

  /**
   * An optional hostname verifier.
   * @return The hostname verifier. May be null.
   */
  public HostnameVerifier getHostnameVerifier() {
    return m_hostnameVerifier;
  }

  /**
   * An optional hostname verifier.
   * @param hostnameVerifier The hostname verifier. May be null.
   */
  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.m_hostnameVerifier = hostnameVerifier;
    // The verifier is forwarded to the metadata factory for the same reason as the socket factory.
    m_mdFactory.setHostnameVerifier(m_hostnameVerifier);
  }

  /**
   * Gets the client authentication type used.
   * @return The client authentication type to use.
   */
  public ClientAuthType getClientAuthType() {
    return m_clientAuthType;
  }

  /**
   * Sets the type of client authentication used by the client.
   * @param type The client authentication type. If this value is null,
   * the {@link ClientAuthType#STRONGEST strongest} auth type is used.
   */
  public void setClientAuthType(ClientAuthType type) {
    m_clientAuthType = type != null  ? type : ClientAuthType.STRONGEST;
  }

  /**
   * Sets the clock skew allowed for validating a time instant.
   * @param maxClockSkew Maximum allowed clock skew in milliseconds. If
   * a negative number is specified then the property
   * {@value #PROP_MAX_CLOCK_SKEW} is used. If the property is
   * not set, then, the default value of 500ms is used.
   */
  public void setMaxClockSkew(long maxClockSkew) {
    // A negative value selects the system property, then 500 ms. A property of "2000" gives 2000
    // ms, and an unset or empty property gives 500. The 500 passed to parseLong is its default.
    if (maxClockSkew < 0) {
      String prop = System.getProperty(PROP_MAX_CLOCK_SKEW);
      if (StringUtil.isDefined(prop)) {
        maxClockSkew = NumberUtil.parseLong(prop, 500);
      } else {
        maxClockSkew = 500;
      }
    }
    // Zero is passed through unchanged; only negative values trigger the fallback.
    getJwtFactory().setMaxClockSkew(maxClockSkew);
  }

  /**
   * Gets whether the provider metadata factory validates the issuer.
   * @return True if the issuer is validated.
   */
  public boolean isValidateIssuer() {
    return m_mdFactory.isValidateIssuer();
  }

  /**
   * Sets whether the provider metadata factory validates the issuer.
   * @param validateIssuer True to validate the issuer.
   */
  public void setValidateIssuer(boolean validateIssuer) {
    // Like the location order, this only affects metadata that has not been loaded yet.
    m_mdFactory.setValidateIssuer(validateIssuer);
  }

  /**
   * Supplies an encryption key selector that is used to selecting the proper decryption key.
   * @param encKeySelector The encryption key selector.
   */
  public void setEncKeySelector(JOSEKeySelector encKeySelector) {
    try (LockState state = m_encKeySelectorLock.lockForWrite()) {
      this.m_encKeySelector = encKeySelector;
      // Dropping the cached combination makes the next getEncKeySelector call rebuild it around
      // the new selector. Passing null falls back to the provider keys alone.
      m_combinedEncKeySelector = null;
    }
  }

  /**
   * Gets the encryption key selector that is used for decrypting tokens.
   * @return The encryption key selector. When decrypting an incoming JWE, if it requires
   * a symmetric key and no <b>kid</b> header is supplied, a list of client IDs is
   * provided to the selector for attempting to find a key.
   * @throws MalformedURLException If the JWK uri is invalid.
   * @throws JWValidationException If the JWKs cannot be validated for some reason.
   * @throws ProviderMetadataValidationException If the provider metadata cannot be validated.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   */
  public JOSEKeySelector getEncKeySelector()
      throws MalformedURLException,JWValidationException,ProviderMetadataValidationException
        ,IOException,HttpException {
    try (LockState state = m_encKeySelectorLock.lockForRead()) {
      // With no custom selector, the provider key selector is returned as is and nothing is
      // cached, so every call goes through getProviderKeys.
      if (m_encKeySelector == null) {
        return getProviderKeys().getKeySelector();
      }

      if (m_combinedEncKeySelector != null) {
        return m_combinedEncKeySelector;
      }
    }

    // The null check is repeated under the write lock because another thread may have built the
    // combined selector between releasing the read lock and getting here. Only one instance is
    // kept.
    try (LockState state = m_encKeySelectorLock.lockForWrite()) {
      if (m_combinedEncKeySelector == null) {
        // The custom selector is passed ahead of the provider's key selector. Both are captured
        // here and reused until setEncKeySelector clears the cache.
        m_combinedEncKeySelector = new ManifoldKeySelector(m_encKeySelector,
          getProviderKeys().getKeySelector());
      }

      return m_combinedEncKeySelector;
    }
  }

  /**
   * Gets the additional auth param map for given {@link GrantType grant type}.
   * @param type The grant type used to select the map.
   * @param create Indicates if a new map instance is to be created
   * if it is null.
   * @return The auth param map for the grant type.
   */
  protected Map<String,String> getAddlAuthParamsMap(GrantType type,boolean create) {
    // A null grant type addresses the ALL map. Every getter and setter below relies on this.
    if (type == null) {
      type = GrantType.ALL;
    }

    // Each map is created lazily. With create false, a grant type that has no parameters yet
    // yields null.
    switch (type) {
      case IMPLICIT:
        if (create && (m_addlImplicitAuthParams == null)) {
          m_addlImplicitAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlImplicitAuthParams;
      case CODE:
        if (create && (m_addlCodeAuthParams == null)) {
          m_addlCodeAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlCodeAuthParams;
      case PASSWORD:
        if (create && (m_addlPasswordAuthParams == null)) {
          m_addlPasswordAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlPasswordAuthParams;
      case CLIENT:
        if (create && (m_addlClientAuthParams == null)) {
          m_addlClientAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlClientAuthParams;
      case EXTENSION:
        if (create && (m_addlExtAuthParams == null)) {
          m_addlExtAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlExtAuthParams;
      case ALL:
        if (create && (m_addlAllAuthParams == null)) {
          m_addlAllAuthParams = new HashMap<String,String>
            (CollectionUtil.getHashInitialCapacity(DEFAULT_ADDL_AUTH_PARAM_COUNT));
        }
        return m_addlAllAuthParams;
      default:
        // Reached only for a grant type constant that has no map here.
        throw new IllegalStateException("Unsupported grant type enum value " + type.toXml());
    }
  }

  /**
   * Gets the combined additional auth parameter entry set.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @return The entry set. None of the map's setters are usable on the return set.
   */
  public Collection<? extends Entry<? extends String,? extends String>>
    getCombinedAdditionalAuthParams(GrantType type) {
    Map<String,String> allParams = getAddlAuthParamsMap(GrantType.ALL, false);
    Map<String,String> typeParams = null;

    // A null or ALL type yields the ALL map alone, which avoids merging that map with itself.
    if ((type != null) && (type != GrantType.ALL)) {
      typeParams = getAddlAuthParamsMap(type, false);
    }

    // When only one map exists it is wrapped rather than copied, so the returned view follows
    // later changes to that map. The merged result below is a snapshot.
    if (typeParams == null) {
      if (allParams != null) {
        return Collections.unmodifiableCollection(allParams.entrySet());
      }
      return Collections.emptyList();
    }

    if (allParams == null) {
      return Collections.unmodifiableCollection(typeParams.entrySet());
    }

    // Type-specific values are put after the ALL values so they win on a shared name. For example,
    // ALL {prompt=login} with type {prompt=none} gives prompt=none.
    Map<String,String> combined = new HashMap
      <String,String>(CollectionUtil.getHashInitialCapacity(allParams.size() + typeParams.size()));

    combined.putAll(allParams);
    combined.putAll(typeParams);
    return Collections.unmodifiableCollection(combined.entrySet());
  }

  /**
   * Gets the additional auth parameter entry set.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @return The entry set. None of the map's setters are usable on the return set.
   */
  public Collection<? extends Entry<? extends String,? extends String>>
    getAdditionalAuthParams(GrantType type) {
    Map<String,String> params = getAddlAuthParamsMap(type, false);
    if (params != null) {
      return Collections.unmodifiableCollection(params.entrySet());
    }
    return Collections.emptyList();
  }

  /**
   * Sets the various additional auth parameters using JSON. The JSON
   * documents is an object containing members corresponding to each
   * of the properties in this class named {@code *AuthParams} with a value
   * that is a map of name-value pairs.
   * @param json The JSON document.
   * @exception JSONParseException Syntax error in the JSON document.
   */
  public void setAdditionalAuthParams(String json) throws JSONParseException {
    JSONParser parser = JWJsonParserFactory.getInstance().newParser(new StringReader(json));
    // The handler applies the parsed members to this client as the parser reports them.
    parser.setHandler(new AdditionalAuthParams(this));
    parser.parse();
  }

  /**
   * Gets the additional auth parameters contained in this instance serialized as JSON.
   * @param indent Indicates if the JSON should be formatted or not.
   * @return The JSON document.
   * @exception IOException An IO error prevented response reading or writing.
   */
  public String getAdditionalAuthParams(boolean indent) throws IOException {
    StringWriter writer = new StringWriter();
    JSONSerializer jsonWriter = new JSONSerializer(writer);
    jsonWriter.setIndent(indent);

    // Two-space indentation is set only for the formatted form.
    if (indent) {
      jsonWriter.setWhitespace("  ");
    }

    new AdditionalAuthParams(this).toJson(jsonWriter);
    return writer.toString();
  }

  /**
   * Sets the additional auth params. If the provided map is null
   * or empty, then the auth params are cleared. Otherwise, the
   * existing auth params are replaced by the provided params.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @param params The new additional auth params.
   */
  public void setAdditionalAuthParams(GrantType type, Map<? extends String,? extends String> params) {
    // A null map is treated as empty, which clears the parameters for that grant type.
    setAdditionalAuthParams(type, ((params != null) ? params.entrySet() : Collections.emptyList()));
  }

  /**
   * Sets the additional auth params. If the provided list is null
   * or empty, then the auth params are cleared. Otherwise, the
   * existing auth params are replaced by the provided params.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @param params The new additional auth params.
   */
  public void setAdditionalAuthParams(GrantType type,
      Collection<? extends Entry<? extends String,? extends String>> params) {
    // The map is created even when params is empty, so clearing leaves an empty map rather than
    // null.
    Map<String,String> map = getAddlAuthParamsMap(type, true);
    map.clear();

    if (!CollectionUtil.isEmpty(params)) {
      for (Entry<? extends String,? extends String> param: params) {
        map.put(param.getKey(), param.getValue());
      }
    }
  }

  /**
   * Adds an additional auth param.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @param name The name assigned to the auth param. Cannot be null or empty.
   * @param value The auth param value.
   */
  public void addAdditionalAuthParam(GrantType type, String name, String value) {
    // Undefined names are ignored silently rather than rejected.
    if (StringUtil.isDefined(name)) {
      getAddlAuthParamsMap(type, true).put(name, value);
    }
  }

  /**
   * Removes the additional auth param having the provided name.
   * @param type The grant type used to select the proper map of additional
   * authorization parameters.
   * @param name The name assigned to the auth param. Cannot be null or empty.
   * @return True if a parameter was removed, false otherwise.
   */
  public boolean removeAdditionalAuthParam(GrantType type, String name) {
    Map<?,?> map = getAddlAuthParamsMap(type, false);
    if (StringUtil.isDefined(name) && (map != null)) {
      // Map.remove returns the previous value, so a name that was mapped to null is removed but
      // reported as false.
      return (map.remove(name) != null);
    }
    return false;
  }

  /**
   * Gets the primary signature algorithm validator.
   * @return The primary signature algorithm validator.
   */
  protected JOSEAlgValidator getSigAlgValidator() {
    return m_sigAlgValidator;
  }

  /**
   * Gets the primary encryption algorithm validator.
   * @return The primary encryption algorithm validator.
   */
  protected JOSEAlgValidator getEncAlgValidator() {
    return m_encAlgValidator;
  }

  /**
   * The lock used on the provider metadata instance.
   * @return The lock used on the provider metadata instance.
   */
  protected ReadWriteLock getMdLock() {
    return m_mdLock;
  }

  /**
   * The lock used on the provider keys.
   * @return The lock used on the provider keys.
   */
  protected ReadWriteLock getKeysLock() {
    return m_keysLock;
  }

  /**
   * The provider's issuer ID.
   * @return The provider's issuer ID.
   */
  public String getIssuer() {
    return m_issuer;
  }

  /**
   * Reads the attributes for a provided token.
   * @param token The token to use to read the attributes. The exact form of the token
   * depends on the client and provider implementations. It could be an OAuth 2.0
   * access token in JWT format, or, potentially, any other value that the provider
   * understands for this purpose.
   * @param attributeNames The names of the attributes to request from the provider.
   * If null or empty, then all the attributes known by the provider are returned.
   * @return A map from the attribute name to the values of that attribute. Each of the
   * requested attributes may not be present in the map. An exception is not thrown
   * for these attributes.
   * @throws MalformedURLException If the JWK uri is invalid.
   * @throws ProviderMetadataValidationException If the provider metadata fails to validate.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   */
  public abstract Map<? extends String,? extends Collection<? extends String>>
      readAttrs(String token, Collection<? extends String> attributeNames)
      throws MalformedURLException,ProviderMetadataValidationException
        ,IOException,HttpException;

  /**
   * The JWT/JWS/JWE/JWK factory used in this client. By default, this is the
   * {@link GenericSignedJWTFactory}.
   * @return The JWT/JWS/JWE/JWK factory used in this client.
   */
  public SignedJWTFactory<SignedJWT<JWTClaims>,JWTClaims> getJwtFactory() {
    return m_jwtFactory;
  }

  /**
   * Gets the provider metadata.
   * @return The provider metadata.
   * @throws MalformedURLException If the issuer URI is invalid.
   * @throws ProviderMetadataValidationException If the provider metadata cannot be validated.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   */
  public M getProviderMd()
      throws MalformedURLException,ProviderMetadataValidationException,IOException
        ,HttpException {
    M md;
    try (LockState state = getMdLock().lockForRead()) {
      md = m_providerMd;
    }

    if (md == null) {
      // Only one thread fetches: the null check is repeated under the write lock, and other
      // callers wait on the lock until the fetch finishes. If the fetch throws, the field stays
      // null and the next call tries again.
      try (LockState state = getMdLock().lockForWrite()) {
        if (m_providerMd == null) {
          m_providerMd = m_mdFactory.newInstanceFromProvider(getIssuer());
        }
        md = m_providerMd;
      }
    }

    return md;
  }

  /**
   * Gets the keys provided by the provider.
   * @return The provider keys.
   * @throws MalformedURLException If the JWK uri is invalid.
   * @throws ProviderMetadataValidationException If the provider metadata cannot be validated.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws JWValidationException If the JWKs cannot be validated for some reason.
   */
  public ProviderKeySet getProviderKeys()
      throws MalformedURLException,ProviderMetadataValidationException,IOException,HttpException
        ,JWValidationException  {
    ProviderKeySet keys;
    try (LockState state = getKeysLock().lockForRead()) {
      keys = m_keys;
    }

    if (keys == null) {
      // The JWKS URI is resolved before the keys write lock is taken, so a metadata fetch does not
      // run while this method holds that lock.
      String uri = getProviderMd().getJwksUri();
      try (LockState state = getKeysLock().lockForWrite()) {
        if (m_keys == null) {
          // The key set captures the credentials, socket factory and hostname verifier in effect
          // on first use. Changing them afterwards does not rebuild m_keys here.
          m_keys = new ProviderKeySet(uri, getClientCredentials(), getSocketFactory()
              ,getHostnameVerifier());
        }
        keys = m_keys;
      }
    }

    return keys;
  }

  /**
   * Gets the requested attributes that may reside in a token.
   * @param attrs The map on which the attributes are added.
   * @param token A token containing claims.
   * @param attributeNames The attributes to pull from the token.
   * @return The attribute names recognized as indicators that the attribute
   * must be pulled from a different datasource.
   */
  protected Collection<? extends String> getAttrsFromToken
    (Map<String,Collection<? extends String>> attrs, JWT<?,?> token
    ,Collection<? extends String> attributeNames) {
    // This stays null when nothing has to be fetched elsewhere. The caller treats null and empty
    // alike.
    Collection<String> remaining = null;
    if (!CollectionUtil.isEmpty(attributeNames)) {
      for (String name: attributeNames) {
        Collection<? extends String> values = token.getClaims().getArrayOfStringsValue(name);
        if (!CollectionUtil.isEmpty(values)) {
          attrs.put(name, values);
        } else {
          Collection<? extends String> excluded =
              token.getClaims().getArrayOfStringsValue("excluded");
          // A requested name that is absent from the token and not listed in its "excluded" claim
          // is dropped. It is neither returned nor reported as remaining.
          if (excluded.contains(name)) {
            //Excluded from the token, so it must come from the external source
            if (remaining == null) {
              remaining = new ArrayList<>();
            }
            remaining.add(name);
          }
        }
      }
    } else {
      //All attributes are assumed, so everything except the excluded list
      //is loaded from the token
      for (String name: token.getClaims().getValueNames()) {
        Collection<? extends String> values = token.getClaims().getArrayOfStringsValue(name);
        // The "excluded" claim itself is not an attribute. Its entries become the names to fetch
        // externally.
        if ("excluded".equals(name)) {
          if (remaining == null) {
            remaining = new ArrayList<>();
          }
          for (String excluded: values) {
            remaining.add(excluded);
          }
        } else {
          attrs.put(name, values);
        }
      }
    }

    //Any missing attributes must be read from the external source
    return remaining;
  }

  /**
   * Gets the requested attributes from the user, first looking inside
   * the token and then from 3rd party if necessary.
   * @param token A token containing claims.
   * @param attributeNames The request attribute names.
   * @return The attribute name-value collection map.
   * @throws MalformedURLException If the JWK uri is invalid.
   * @throws ProviderMetadataValidationException If the provider metadata cannot be validated.
   * @throws JWValidationException If the JWT fails validation.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws JSONParseException If the response content cannot be parsed as JSON.
   */
  @SuppressWarnings("unchecked")
  public Map<? extends String,? extends Collection<? extends String>>
      getAttrs(String token, Collection<? extends String> attributeNames)
      throws MalformedURLException,ProviderMetadataValidationException,JWValidationException
        ,IOException,HttpException,JSONParseException {
    //Will contain all the attributes, preferentially from the token
    Map<String,Collection<? extends String>> attrs =
        new HashMap<>(CollectionUtil.getHashInitialCapacity
            (attributeNames != null ? attributeNames.size() : 16));

    Map<? extends String,? extends Collection<? extends String>> external = null;

    // Only values shaped like a compact JWS or JWE are parsed locally. Anything else is looked up
    // entirely through readAttrs.
    if (getJwtFactory().isLikelyCompactSerialization(token)) {
      try {
        // Both the decryption and the signature validators and selectors are supplied, so the same
        // call accepts encrypted as well as signed tokens.
        Collection<? extends String> missing =
            getAttrsFromToken(attrs, getJwtFactory().newInstance(token
            //Token might be encrypted or unsecured
            ,getEncAlgValidator(),getEncKeySelector(),getSigAlgValidator(),getProviderKeys()
                .getKeySelector()), attributeNames);
        if (!CollectionUtil.isEmpty(missing)) {
          //The external read requests only the attributes not found in the token
          external = readAttrs(token, missing);
          // Narrowing attributeNames to the missing names keeps the merge below from overwriting
          // values the token already supplied.
          attributeNames = missing;
        }
      } catch (JWEKeyManagementException e) {
        //Token is encrypted but the encryption key is unresolvable,
        //so the info has to be read from the backend
      } 
    }

    //If we are missing the attributes, then we have to read from the datastore
    if (CollectionUtil.isEmpty(attrs)) {
      // Reached when the token was not a JWT, could not be decrypted, or yielded no attributes.
      // All requested names are then read externally.
      external = readAttrs(token, attributeNames);
    }

    if (external != null) {
      // With names, external values are stored for exactly those names. Without names, token
      // values are kept and external values only fill the gaps.
      if (!CollectionUtil.isEmpty(attributeNames)) {
        //Only supply the requested attributes not found in the token
        for (String name: attributeNames) {
          Collection<? extends String> values = external.get(name);
          // Empty external values are skipped rather than stored.
          if (!CollectionUtil.isEmpty(values)) {
            attrs.put(name, values);
          }
        }
      } else {
        //Get everything not already collected from the token
        for (Entry<? extends String,? extends Collection<? extends String>> entry
            : external.entrySet()) {
          if (!attrs.containsKey(entry.getKey())
              && !CollectionUtil.isEmpty(entry.getValue())) {
            attrs.put(entry.getKey(), entry.getValue());
          }
        }
      }
    }

    return attrs;
  }

  /**
   * Sets the client authentication behavior on the request given the current
   * configuration regarding client authentication.
   * @param request The request on which to make the changes.
   * @param writer The desired content writer.
   * @param clientId The client identifier.
   * @throws MalformedURLException If the JWK uri is invalid.
   * @throws ProviderMetadataValidationException If the provider metadata cannot be validated.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws JWValidationException If the JWKs cannot be validated for some reason.
   * @return The client credentials, or null if they weren't supplied. This method may
   * alter or destroy the content of this array.
   */
  protected char[] setClientAuthentication
    (JsonRequest<?,OAuth2ErrorException> request
    ,FormUrlEncodedContentWriter writer,String clientId)
     throws MalformedURLException,ProviderMetadataValidationException,IOException,HttpException
       ,JWValidationException {
    char[] password = null;
    ClientAuthType authType = getClientAuthType();
    // Without client credentials no secret is read, so only the client ID reaches the provider.
    // STRONGEST then becomes Basic with an empty secret.
    if (getClientCredentials() == null) {
      switch (authType) {
        case JWT:
        case PRIVATE_KEY:
          //Unattainable at this level
          throw new IllegalStateException("Client authentication type " + authType
          + " + not supported");

        case STRONGEST:
          //Without credentials the strongest available type is basic
          authType = ClientAuthType.BASIC;
          break;
        default:
          //use other methods
      }
    } else {
      switch (authType) {
        case JWT:
        case PRIVATE_KEY:
          //Unattainable at this level
          throw new IllegalStateException("Client authentication type " + authType
          + " + not supported");

        // STRONGEST resolves to Basic here too, since the JWT and private key types throw above.
        case STRONGEST:
          authType = ClientAuthType.BASIC;
          password = getClientCredentials().getClientSecret(clientId);
          break;
        default:
          // Every other type reads the secret for this client ID. The returned array is the one
          // issueRequest overwrites once the request is done.
          password = getClientCredentials().getClientSecret(clientId);
      }
    }

    //Add credentials/assertions to the request
    switch (authType) {
      // Only PARAMETERS puts the identifier and secret in the form body. A null secret sends
      // client_id alone.
      case PARAMETERS:
        writer.addValue("client_id", clientId);
        if (password != null) {
          writer.addValue("client_secret", password);
        }
        break;

      //Every other type uses the Basic authorization header
      default:
        // Basic, and any type not matched above, uses the Authorization header. A missing secret
        // becomes an empty one so the header still carries the client ID.
        request.setAuthorization(HttpUtil.newBasicAuthorization(clientId
            ,(password != null) ? password : EMPTY_CLIENT_SECRET));
    }

    // The caller owns this array and is expected to zero it after the request has been sent.
    return password;
  }

  /**
   * Issues a request using the default client identification behavior.
   * @param <T> The response type.
   * @param endpoint The endpoint URL.
   * @param writer The writer used for the request content.
   * @param reader The reader used on the response.
   * @param clientId The client id.
   * @param parameters The additional request parameters.
   * @return The response.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws OAuth2ErrorException For protocol errors reported by the provider.
   */
  protected <T> T issueRequest(String endpoint, FormUrlEncodedContentWriter writer
      ,ResponseReader<T> reader,String clientId, HasAdditionalParameters parameters)
      throws IOException,HttpException,OAuth2ErrorException {
    return issueRequest(endpoint, writer, reader, clientId, parameters, null);
  }

  /**
   * Issues a request to the provider.
   * @param <T> The response type.
   * @param endpoint The endpoint URL.
   * @param writer The writer used for the request content.
   * @param reader The reader used on the response.
   * @param clientId The client id.
   * @param parameters The additional request parameters.
   * @param clientIdType The type of client identification behavior to use.
   * @return The response.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws OAuth2ErrorException For protocol errors reported by the provider.
   */
  protected <T> T issueRequest(String endpoint, FormUrlEncodedContentWriter writer
      ,ResponseReader<T> reader,String clientId
      ,HasAdditionalParameters parameters,ClientIdentificationType clientIdType)
      throws IOException,HttpException,OAuth2ErrorException {
    // A null identification type means full client authentication.
    if (clientIdType == null) {
      clientIdType = ClientIdentificationType.AUTH;
    }

    JsonRequest<T,OAuth2ErrorException> request;
    try {
      request = new JsonRequest<T,OAuth2ErrorException>
      (HttpUtil.HttpMethod.POST, endpoint, reader, writer, OAuth2ErrorException.getFactory()
          ,null, getSocketFactory(), getHostnameVerifier());
    } catch (MalformedURLException e) {
      // An endpoint that does not parse as a URL is reported as a configuration error, not as an
      // I/O failure.
      throw new IllegalStateException("Invalid endpoint URL: " + endpoint, e);
    }

    // An undefined client ID falls back to the default one from the constructor, which may itself
    // be null.
    if (!StringUtil.isDefined(clientId)) {
      clientId = getDefaultClientId();
    }
    char[] password = null;

    try {
      if (clientIdType == ClientIdentificationType.AUTH) {
        //Custom authentication has to be supplied by the implementation of the method
        try {
          password = setClientAuthentication(request, writer, clientId);
        } catch (ProviderMetadataValidationException | JWValidationException e) {
          // Metadata and key validation failures are rethrown unchecked so this method keeps its
          // narrower throws clause.
          throw new IllegalStateException(e);
        }
      } else if (clientIdType == ClientIdentificationType.ID_ONLY) {
        writer.addValue("client_id", clientId);
      }

      //If any app specific params are to be supplied by the client then they are added here
      Collection<? extends Entry<? extends String,? extends String>> appSpecificParameters =
          getCombinedAdditionalAuthParams(GrantType.CLIENT);
      for (Entry<? extends String,? extends String> entry: appSpecificParameters) {
        writer.addValue(entry.getKey(), entry.getValue());
      }

      //Other additional parameters
      if (parameters != null) {
        // Caller parameters are written after the configured ones, so grant-specific fields such
        // as the refresh token or code follow them in the form.
        parameters.addParameters(writer);
      }

      //Get the parsed response
      return request.issue();
    } finally {
      // The secret is overwritten with NULs whether the request returned or threw.
      if (password != null) {
        Arrays.fill(password,'\0');
      }
    }
  }

  /**
   * Handles most token requests as once can because most of the time the
   * responses follow a common pattern.
   * @param <T> The response type.
   * @param grantType The grant type.
   * @param clientId The client id.
   * @param base The response claims type.
   * @param parameters The additional request parameters.
   * @return The response.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws OAuth2ErrorException For protocol errors reported by the provider.
   */
  protected <T extends TokenResponseBase> T
      tokenRequest(String grantType, String clientId,T base, HasAdditionalParameters parameters)
      throws IOException,HttpException,OAuth2ErrorException {
    return tokenRequest(grantType, clientId, base, parameters, null);
  }

  /**
   * Handles most token requests as once can because most of the time the
   * responses follow a common pattern.
   * @param <T> The response type.
   * @param grantType The grant type.
   * @param clientId The client id.
   * @param base The response claims type.
   * @param parameters The additional request parameters.
   * @param clientIdType The type of client identification behavior to use.
   * @return The response.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws OAuth2ErrorException For protocol errors reported by the provider.
   */
  protected <T extends TokenResponseBase> T
      tokenRequest(String grantType, String clientId,T base, HasAdditionalParameters parameters
      ,ClientIdentificationType clientIdType)
      throws IOException,HttpException,OAuth2ErrorException {
    FormUrlEncodedContentWriter writer = new FormUrlEncodedContentWriter();
    // grant_type is written before any other parameter.
    writer.addValue("grant_type", grantType);

    String uri;
    try {
      // Metadata failures other than plain I/O are rethrown unchecked. IOException, including
      // MalformedURLException, propagates as declared.
      uri = getProviderMd().getTokenEndpoint();
    } catch (HttpException|ProviderMetadataValidationException e) {
      throw new IllegalStateException(e);
    }

    try {
      // The response is parsed into the supplied base instance, which is also what is returned.
      return issueRequest(uri, writer, new JsonContentReader<T>(base), clientId
          ,parameters, clientIdType);
    } catch (MalformedURLException e) {
      // getProviderMd keeps the metadata once fetched, so this repeat lookup returns the same
      // endpoint that was used for the request and does not fetch again.
      try {
        throw new IllegalStateException("Invalid token URL: "
          + getProviderMd().getTokenEndpoint(), e);
      } catch (Throwable t) {
        //Checked exceptions omitted because of prior success
        throw new IllegalStateException(t);
      }
    }
  }

  /**
   * Issues a {@code refresh_token} grant request.
   * @param refreshToken The refresh token to use to request the access token.
   * @return The response containing a new access token.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   * @throws OAuth2ErrorException For protocol errors reported by the provider.
   */
  public AccessTokenResponse refreshAccessToken(String refreshToken)
      throws IOException, HttpException, OAuth2ErrorException {
    return refreshAccessToken(refreshToken, null, null, null);
  }

  /**
   * Issues a {@code refresh_token} grant request using the specified refresh token.
   * @param refreshToken The refresh token to use to request the access token.
   * @param scope The scope parameter to use with the request. This can be used
   * to specify a subset scope to use with the new access token. If null or empty,
   * no scope parameter is used.
   * @return The response containing a new access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If a HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse refreshAccessToken(String refreshToken
      ,Collection<? extends String> scope)
      throws IOException, HttpException, OAuth2ErrorException {
    return refreshAccessToken(refreshToken, scope, null, null);
  }

  /**
   * Issues a {@code refresh_token} grant request using the specified refresh token
   * and client id.
   * @param refreshToken The refresh token to use to request the access token.
   * @param clientId The client identifier.
   * @return The response containing a new access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If a HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse refreshAccessToken(String refreshToken,String clientId)
      throws IOException, HttpException, OAuth2ErrorException {
    return refreshAccessToken(refreshToken, null, clientId, null);
  }

  /**
   * Issues a {@code refresh_token} grant request using the specified refresh token
   * and client id.
   * @param refreshToken The refresh token to use to request the access token.
   * @param scope The scope parameter to use with the request. This can be used
   * to specify a subset scope to use with the new access token. If null or empty,
   * no scope parameter is used.
   * @param clientId The client identifier.
   * @param addlParameters Additional request parameters.
   * @return The response containing a new access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If a HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse refreshAccessToken(final String refreshToken
      ,final Collection<? extends String> scope,String clientId
      ,final HasAdditionalParameters addlParameters)
      throws IOException, HttpException, OAuth2ErrorException {
    //Write the refresh token grant request
    return tokenRequest("refresh_token", clientId, new AccessTokenResponse()
      ,new HasAdditionalParameters() {

      public void addParameters(FormUrlEncodedContentWriter writer) {
        writer.addValue("refresh_token", refreshToken);
        if (!CollectionUtil.isEmpty(scope)) {
          // Scopes are sent space separated, so ["openid","email"] becomes "openid email". An
          // empty collection omits the parameter.
          writer.addValue("scope", StringUtil.toSingleString(scope, " "));
        }
        if (addlParameters != null) {
          // Caller parameters come after the grant's own fields, inside the same callback.
          addlParameters.addParameters(writer);
        }
      }
    });
  }

  /**
   * Requests an access token for the provided authorization code.
   * @param authCode The authorization code from which to obtain the access token.
   * @param redirectUri The redirection URI required as a validation step in the request
   * processing.
   * @return The response containing the access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse requestAccessToken(String authCode, String redirectUri)
      throws IOException, HttpException, OAuth2ErrorException {
    return requestAccessToken(authCode, redirectUri, null, null);
  }

  /**
   * Requests an access token for the provided authorization code.
   * @param authCode The authorization code from which to obtain the access token.
   * @param redirectUri The redirection URI required as a validation step in the request
   * processing.
   * @param parameter The code verification information required in the PKCE process.
   * @return The response containing the access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse requestAccessToken(String authCode, String redirectUri
      ,CodeVerifierParameter parameter)
      throws IOException, HttpException, OAuth2ErrorException {
    return requestAccessToken(authCode, redirectUri, null, parameter);
  }

  /**
   * Requests an access token for the provided authorization code.
   * @param authCode The authorization code from which to obtain the access token.
   * @param redirectUri The redirection URI required as a validation step in the request
   * processing.
   * @param clientId The client identifier.
   * @return The response containing the access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse requestAccessToken(String authCode, String redirectUri
      , String clientId)
      throws IOException, HttpException, OAuth2ErrorException {
    return requestAccessToken(authCode, redirectUri, clientId, null);
  }

  /**
   * Requests an access token for the provided authorization code.
   * @param authCode The authorization code from which to obtain the access token.
   * @param redirectUri The redirection URI required as a validation step in the request
   * processing.
   * @param clientId The client identifier.
   * @param addlParameters Additional request parameters.
   * @return The response containing the access token.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public AccessTokenResponse requestAccessToken(final String authCode, String redirectUri
      ,String clientId, final HasAdditionalParameters addlParameters)
      throws IOException, HttpException, OAuth2ErrorException {
    return tokenRequest("authorization_code", clientId, new AccessTokenResponse()
      ,new HasAdditionalParameters() {

      public void addParameters(FormUrlEncodedContentWriter writer) {
        // The code goes through addSensitiveValue, like the password in the password grant.
        writer.addSensitiveValue("code", authCode);
        // An undefined redirect URI leaves redirect_uri out entirely.
        if (StringUtil.isDefined(redirectUri)) {
          writer.addValue("redirect_uri", redirectUri);
        }
        if (addlParameters != null) {
          addlParameters.addParameters(writer);
        }
      }
    });
  }

  /**
   * Requests an assertion of the resource owner credentials.
   * @param username The resource owner's username.
   * @param password The resource owner's password.
   * @return The response containing the assertion of the resource owner's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ResourceOwnerCredentialsResponse resourceOwnerCredentialsGrant
    (String username, String password)
      throws IOException, HttpException, OAuth2ErrorException {
    return resourceOwnerCredentialsGrant(username, password, null);
  }

  /**
   * Requests an assertion of the resource owner credentials.
   * @param username The resource owner's username.
   * @param password The resource owner's password.
   * @param clientId The client identifier.
   * @return The response containing the assertion of the resource owner's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ResourceOwnerCredentialsResponse resourceOwnerCredentialsGrant
    (String username, String password, String clientId)
      throws IOException, HttpException, OAuth2ErrorException {
    return resourceOwnerCredentialsGrant(username, password, clientId, null);
  }

  /**
   * Requests an assertion of the resource owner credentials.
   * @param username The resource owner's username.
   * @param password The resource owner's password.
   * @param clientId The client identifier.
   * @param addlParameters Additional request parameters.
   * @return The response containing the assertion of the resource owner's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ResourceOwnerCredentialsResponse resourceOwnerCredentialsGrant
    (final String username, final String password, String clientId
    ,final HasAdditionalParameters addlParameters)
      throws IOException, HttpException, OAuth2ErrorException {
    return tokenRequest("password", clientId, new ResourceOwnerCredentialsResponse()
      ,new HasAdditionalParameters() {

      public void addParameters(FormUrlEncodedContentWriter writer) {
        writer.addValue("username", username);
        writer.addSensitiveValue("password", password);
        if (addlParameters != null) {
          addlParameters.addParameters(writer);
        }
      }
    });
  }

  /**
   * Requests an assertion of the client credentials.
   * @return The response containing the assertion of the client's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ClientCredentialsResponse clientCredentialsGrant()
      throws IOException, HttpException, OAuth2ErrorException {
    return clientCredentialsGrant(null, null);
  }

  /**
   * Requests an assertion of the client credentials.
   * @param clientId The client identifier.
   * @return The response containing the assertion of the client's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ClientCredentialsResponse clientCredentialsGrant(String clientId)
      throws IOException, HttpException, OAuth2ErrorException {
    return clientCredentialsGrant(clientId, null);
  }

  /**
   * Requests an assertion of the client credentials.
   * @param clientId The client identifier.
   * @param parameters Additional request parameters.
   * @return The response containing the assertion of the client's credentials.
   * @throws IOException If an IO error occurred.
   * @throws HttpException If an HTTP error occurred.
   * @throws OAuth2ErrorException If a protocol error occurred.
   */
  public ClientCredentialsResponse clientCredentialsGrant(String clientId
      ,HasAdditionalParameters parameters)
      throws IOException, HttpException, OAuth2ErrorException {
    // client_credentials has no grant-specific fields, so only the caller's parameters are added.
    return tokenRequest("client_credentials", clientId
        ,new ClientCredentialsResponse(),parameters);
  }

  /**
   * Revokes the specified token.
   * @param token The token to revoke.
   * @throws OAuth2ErrorException An error response from the server.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   */
  public void revokeToken(String token) throws OAuth2ErrorException, IOException, HttpException {
    revokeToken(token, null, null, null);
  }

  /**
   * Revokes the specified token.
   * @param token The token to revoke.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @throws OAuth2ErrorException An error response from the server.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   */
  public void revokeToken(String token, String tokenTypeHint)
      throws OAuth2ErrorException, IOException, HttpException {
    revokeToken(token, tokenTypeHint, null, null);
  }

  /**
   * Revokes the specified token.
   * @param token The token to revoke.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @param clientId The client identifier.
   * @throws OAuth2ErrorException An error response from the server.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   */
  public void revokeToken(String token, String tokenTypeHint, String clientId)
      throws OAuth2ErrorException, IOException, HttpException {
    revokeToken(token, tokenTypeHint, clientId, null);
  }

  /**
   * Revokes the specified token.
   * @param token The token to revoke.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @param clientId The client identifier.
   * @param parameters Additional request parameters.
   * @throws OAuth2ErrorException An error response from the server.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   */
  public void revokeToken(String token, String tokenTypeHint, String clientId
      ,HasAdditionalParameters parameters)
      throws IOException, HttpException, OAuth2ErrorException {
    FormUrlEncodedContentWriter content = new FormUrlEncodedContentWriter();
    content.addValue("token", token);
    // The hint is optional and is left out when undefined.
    if (StringUtil.isDefined(tokenTypeHint)) {
      content.addValue("token_type_hint", tokenTypeHint);
    }

    String uri;
    try {
      uri = getProviderMd().getRevocationEndpoint();
    } catch (HttpException|ProviderMetadataValidationException e) {
      throw new IllegalStateException(e);
    }

    try {
      // No reader is passed and nothing is returned. Only an error response comes back to the
      // caller, as OAuth2ErrorException.
      issueRequest(uri, content, null, clientId, parameters);
    } catch (MalformedURLException mue) {
      try {
        throw new IllegalStateException("Invalid revocation URL: "
          + getProviderMd().getRevocationEndpoint(), mue);
      } catch (Throwable t) {
        //Checked exceptions omitted because of prior success
        throw new IllegalStateException(t);
      }
    }
  }

  /**
   * Introspects the specified token to the token claims.
   * @param token The token to introspect.
   * @return The introspected claims.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   * @throws OAuth2ErrorException An error response from the server.
   */
  public IntrospectionClaims introspectToken(String token)
      throws IOException, HttpException, OAuth2ErrorException {
    return introspectToken(token, null, null, null);
  }

  /**
   * Introspects the specified token to the token claims.
   * @param token The token to introspect.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @return The introspected claims.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   * @throws OAuth2ErrorException An error response from the server.
   */
  public IntrospectionClaims introspectToken(String token, String tokenTypeHint)
      throws IOException, HttpException, OAuth2ErrorException {
    return introspectToken(token, tokenTypeHint, null, null);
  }

  /**
   * Introspects the specified token to the token claims.
   * @param token The token to introspect.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @param clientId The client identifier.
   * @return The introspected claims.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   * @throws OAuth2ErrorException An error response from the server.
   */
  public IntrospectionClaims introspectToken(String token, String tokenTypeHint
      ,String clientId)
      throws IOException, HttpException, OAuth2ErrorException {
    return introspectToken(token, tokenTypeHint, clientId, null);
  }

  /**
   * Introspects the specified token to the token claims.
   * @param token The token to introspect.
   * @param tokenTypeHint The hint on the token's format ("access_token"
   * or "refresh_token"). If the token is of another type, this value
   * should be set to null.
   * @param clientId The client identifier.
   * @return The introspected claims.
   * @param parameters Additional request parameters.
   * @throws IOException An IO error occurred while reading the response.
   * @throws HttpException An HTTP error occurred while reading the response.
   * @throws OAuth2ErrorException An error response from the server.
   */
  public IntrospectionClaims introspectToken(String token, String tokenTypeHint
      ,String clientId, HasAdditionalParameters parameters)
      throws IOException, HttpException, OAuth2ErrorException {
    FormUrlEncodedContentWriter content = new FormUrlEncodedContentWriter();
    content.addValue("token", token);
    if (StringUtil.isDefined(tokenTypeHint)) {
      content.addValue("token_type_hint", tokenTypeHint);
    }

    String uri;
    try {
      uri = getProviderMd().getIntrospectionEndpoint();
    } catch (HttpException|ProviderMetadataValidationException e) {
      throw new IllegalStateException(e);
    }

    try {
      // The response is parsed into a fresh IntrospectionClaims instance.
      return issueRequest(uri, content, new JsonContentReader<IntrospectionClaims>(
        IntrospectionClaimsFactory.getInstance().newInstance()), clientId
          ,parameters);
    } catch (MalformedURLException mue) {
      try {
        throw new IllegalStateException("Invalid introspection URL: "
          + getProviderMd().getIntrospectionEndpoint(), mue);
      } catch (Throwable t) {
        //Checked exceptions omitted because of prior success
        throw new IllegalStateException(t);
      }
    }
  }

  /**
   * Gets a best guess at the token format to expect for access
   * tokens and ID tokens using the default client ID. The client ID is used
   * in attempting to resolve symmetric encryption keys. If a symmetric key cannot
   * be found but a token is encrypted using symmetric algorithms this method
   * will return {@link TokenFormat#OPAQUE}.
   * @param token The token to inspect.
   * @return The presumed token format. If the token doesn't look like a JWS or JWE
   * then it will return {@link TokenFormat#OPAQUE}.
   * @throws ProviderMetadataValidationException If the provider metadata fails to validate.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   */
  public TokenFormat getTokenFormat(String token)
      throws ProviderMetadataValidationException, IOException, HttpException {
    // The default client ID, if any, becomes the single candidate for resolving a direct symmetric
    // key when the header has no kid.
    if (StringUtil.isDefined(getDefaultClientId())) {
      return getTokenFormat(token, Collections.singleton(getDefaultClientId()));
    }
    return getTokenFormat(token, null);
  }

  /**
   * Gets a best guess at the token format to expect for access
   * tokens and ID tokens. The client ID is used in attempting to resolve symmetric
   * encryption keys. If a symmetric key cannot be found but a token is encrypted using
   * symmetric algorithms this method will return {@link TokenFormat#OPAQUE}.
   * @param token The token to inspect.
   * @param clientIds Potential client IDs to use in decrypting
   * @return The presumed token format. If the token doesn't look like a JWS or JWE
   * then it will return {@link TokenFormat#OPAQUE}.
   * @throws ProviderMetadataValidationException If the provider metadata fails to validate.
   * @throws IOException An IO error prevented response reading or writing.
   * @throws HttpException An HTTP error prevented response reading or writing.
   */
  public TokenFormat getTokenFormat(String token, Collection<? extends String> clientIds)
      throws ProviderMetadataValidationException, IOException, HttpException {
    if (StringUtil.isDefined(token)) {
      // The JWS shape is tried first. Only tokens not accepted as a JWS are tested as a JWE.
      if (GenericJWSFactory.getInstance().isLikelyCompactSerialization(token)) {
        // parts[0] is the encoded header; the payload is not decoded here.
        String[] parts = token.split("\\.");
        //Attempt to parse the header
        try {
          JWSHeader header = GenericJWSFactory.getInstance().getHeaderFactory().newInstance(parts[0]);
          String alg = header.getAlgorithm();
          //Make sure the key is there
          if (JWA.isSignatureAlgorithm(alg)) {
            //Attempt to find the key
            PublicKey key = null;
            // Keys are looked up by kid, then SHA-1 thumbprint, then SHA-256 thumbprint, then the
            // first certificate in x5c. Only the first one present in the header is tried.
            if (StringUtil.isDefined(header.getKeyId())) {
              key = getProviderKeys().getKeySelector().getPublicKey(alg, header.getKeyId());
            } else if (header.getX509SHA1Thumbprint() != null) {
              key = getProviderKeys().getKeySelector().getPublicKey(alg, header.getX509SHA1Thumbprint());
            } else if (header.getX509SHA256Thumbprint() != null) {
              key = getProviderKeys().getKeySelector().getPublicKey(alg, header.getX509SHA256Thumbprint());
            } else if (header.getX509CertChain() != null) {
              key = getProviderKeys().getKeySelector().getPublicKey(alg
                  ,(X509Certificate)CollectionUtil.getFirst(header.getX509CertChain()));
            }

            //A key was found
            if (key != null) {
              // A signed token whose key cannot be found falls through to OPAQUE, not SIGNED.
              return TokenFormat.SIGNED;
            }
          } else if (JWA.isMacAlgorithm(alg)) {
            //Need a key id to figure this out
            if (StringUtil.isDefined(header.getKeyId())) {
              // MAC-signed tokens are recognized only when the header has a kid; without one the
              // result is OPAQUE.
              SecretKey key = getProviderKeys().getKeySelector().getSymmetricKey(alg, header.getKeyId());
              if (key != null) {
                return TokenFormat.SIGNED;
              }
            }
          }
        } catch (JWValidationException|JSONParseException e) {
          //Not a token, so it's opaque
        } 
      } else if (GenericJWEFactory.getInstance().isLikelyCompactSerialization(token)) {
        String[] parts = token.split("\\.");
        try {
          JWEHeader header = GenericJWEFactory.getInstance().getHeaderFactory().newInstance(parts[0]);
          String alg = header.getAlgorithm();
          //Make sure the key is there
          if ("dir".equals(alg)) {
            //Attempt to find the key
            SecretKey key = null;
            if (StringUtil.isDefined(header.getKeyId())) {
              // With "dir" no key is wrapped, so the key is looked up by the content encryption
              // algorithm (enc) instead of alg.
              key = getEncKeySelector().getSymmetricKey
                  (header.getEncryptionAlgorithm(), header.getKeyId());
            } else if (!CollectionUtil.isEmpty(clientIds)) {
              //Attempt to hit at least one of the potential client id values
              Iterator<? extends String> iter = clientIds.iterator();
              // Without a kid, each client ID is tried as the key identifier, stopping at the
              // first hit. For ["a","b"], a miss on "a" moves on to "b".
              while ((key == null) && iter.hasNext()) {
                key = getEncKeySelector().getSymmetricKey(header.getEncryptionAlgorithm(), iter.next());
              }
            }

            if (key != null) {
              return TokenFormat.ENCRYPTED_SYMMETRIC;
            }
          } else if (JWA.isAsymmetricKeyAlgorithm(alg)) {
            PrivateKey key = null;
            if (StringUtil.isDefined(header.getKeyId())) {
              key = getEncKeySelector().getPrivateKey(alg, header.getKeyId());
            } else if (header.getX509SHA1Thumbprint() != null) {
              key = getEncKeySelector().getPrivateKey(alg, header.getX509SHA1Thumbprint());
            } else if (header.getX509SHA256Thumbprint() != null) {
              key = getEncKeySelector().getPrivateKey(alg, header.getX509SHA256Thumbprint());
            } else if (header.getX509CertChain() != null) {
              key = getEncKeySelector().getPrivateKey(alg
                  ,(X509Certificate)CollectionUtil.getFirst(header.getX509CertChain()));
            }

            if (key != null) {
              return TokenFormat.ENCRYPTED_ASYMMETIC;
            }
          } else {
            // Any other algorithm is looked up as a symmetric key by alg and kid. A missing kid is
            // passed as null.
            if (getEncKeySelector().getSymmetricKey
              (alg, header.getKeyId()) != null) {
              return TokenFormat.ENCRYPTED_SYMMETRIC;
            }
          }
        } catch (JWValidationException|JSONParseException e) {
          //Not a token, so it's opaque
        }
      }
    }

    // Reached for an undefined token, for a header that fails to parse, and whenever no key was
    // found for a recognized token.
    return TokenFormat.OPAQUE;
  }
}
