package internal.atlaslite.jcce.oauth2.oic.discovery;

import internal.atlaslite.jcce.oauth2.discovery.InvalidFieldValueException;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This represents the subset of fields defined in OpenID Connect Discovery
 * provider metadata that are not already listed in OAuth 2.0 Authorization
 * Server Metadata, which this class extends. These fields
 * describe the OpenID Connect provider's configuration, including URIs of its
 * endpoints, supported subject types, JWT encoding and encryption support, and
 * other details.
 */
public class OpenIdProviderMetadata
        extends OAuth2ProviderMetadataBase<OpenIdProviderMetadata> {
    /**
     * The field name for URL of the Userinfo endpoint.
     *
     * @see #getUserInfoEndpoint() Userinfo Endpoint
     * @see #setUserInfoEndpoint(String) Userinfo Endpoint
     */
    public static final String USERINFO_ENDPOINT = "userinfo_endpoint";

    /**
     * The field name for supported ACR values.
     *
     * @see #getAcrValuesSupported() ACR Values Supported
     * @see #setAcrValuesSupported(java.util.Collection) ACR Values Supported
     * @see #addSupportedAcrValue(String) ACR Values Supported
     */
    public static final String ACR_VALUES_SUPPORTED = "acr_values_supported";

    /**
     * The field name for supported subject types.
     *
     * @see #getSubjectTypesSupported() Subject Types Supported
     * @see #setSubjectTypesSupported(java.util.Collection) Subject Types
     * Supported
     * @see #addSupportedSubjectType(String) Subject Types Supported
     */
    public static final String SUBJECT_TYPES_SUPPORTED =
            "subject_types_supported";

    /**
     * The field name for supported ID Token JWS signing algorithms.
     *
     * @see #getIdTokenSigningAlgValuesSupported() ID Token Signing Algorithm
     * Values Supported
     * @see #setIdTokenSigningAlgValuesSupported(java.util.Collection) ID Token
     * Signing Algorithm Values Supported
     * @see #addSupportedIdTokenSigningAlgValue(String) ID Token Signing
     * Algorithm Values Supported
     */
    public static final String ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED =
            "id_token_signing_alg_values_supported";

    /**
     * The field name for supported ID Token JWE encryption algorithms.
     *
     * @see #getIdTokenEncryptionAlgValuesSupported() ID Token Encryption
     * Algorithm Values Supported
     * @see #setIdTokenEncryptionAlgValuesSupported(java.util.Collection) ID
     * Token Encryption Algorithm Values Supported
     * @see #addSupportedIdTokenEncryptionAlgValue(String) ID Token Encryption
     * Algorithm Values Supported
     */
    public static final String ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED =
            "id_token_encryption_alg_values_supported";

    /**
     * The field name for supported ID Token JWE encryption encodings.
     *
     * @see #getIdTokenEncryptionEncValuesSupported() ID Token Encryption
     * Encoding Values Supported
     * @see #setIdTokenEncryptionEncValuesSupported(java.util.Collection) ID
     * Token Encryption Encoding Values Supported
     * @see #addSupportedIdTokenEncryptionEncValue(String) ID Token Encryption
     * Encoding Values Supported
     */
    public static final String ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED =
            "id_token_encryption_enc_values_supported";

    /**
     * The field name for supported Userinfo endpoint responses' JWS signing
     * algorithms.
     *
     * @see #getUserInfoSigningAlgValuesSupported() Userinfo Endpoint Signing
     * Algorithm Values Supported
     * @see #setUserInfoSigningAlgValuesSupported(java.util.Collection) Userinfo
     * Endpoint Signing Algorithm Values Supported
     * @see #addSupportedUserInfoSigningAlgValue(String) Userinfo Endpoint
     * Signing Algorithm Values Supported
     */
    public static final String USERINFO_SIGNING_ALG_VALUES_SUPPORTED =
            "userinfo_signing_alg_values_supported";

    /**
     * The field name for supported Userinfo endpoint responses' JWE encryption
     * algorithms.
     *
     * @see #getUserInfoEncryptionAlgValuesSupported() Userinfo Endpoint
     * Encryption Algorithm Values Supported
     * @see #setUserInfoEncryptionAlgValuesSupported(java.util.Collection)
     * Userinfo Endpoint Encryption Algorithm Values Supported
     * @see #addSupportedUserInfoEncryptionAlgValue(String) Userinfo Endpoint
     * Encryption Algorithm Values Supported
     */
    public static final String USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED =
            "userinfo_encryption_alg_values_supported";

    /**
     * The field name for supported Userinfo endpoint responses' JWE encryption
     * encodings.
     *
     * @see #getUserInfoEncryptionEncValuesSupported() Userinfo Endpoint
     * Encryption Encoding Values Supported
     * @see #setUserInfoEncryptionEncValuesSupported(java.util.Collection)
     * Userinfo Endpoint Encryption Encoding Values Supported
     * @see #addSupportedUserInfoEncryptionEncValue(String) Userinfo Endpoint
     * Encryption Encoding Values Supported
     */
    public static final String USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED =
            "userinfo_encryption_enc_values_supported";

    /**
     * The field name for supported request object JWS signing algorithms.
     *
     * @see #getRequestObjectSigningAlgValuesSupported() Request Object Signing
     * Algorithm Values Supported
     * @see #setRequestObjectSigningAlgValuesSupported(java.util.Collection)
     * Request Object Signing Algorithm Values Supported
     * @see #addSupportedRequestObjectSigningAlgValue(String) Request Object
     * Signing Algorithm Values Supported
     */
    public static final String REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED =
            "request_object_signing_alg_values_supported";

    /**
     * The field name for supported request object JWE encryption algorithms.
     *
     * @see #getRequestObjectEncryptionAlgValuesSupported() Request Object
     * Encryption Algorithm Values Supported
     * @see #setRequestObjectEncryptionAlgValuesSupported(java.util.Collection)
     * Request Object Encryption Algorithm Values Supported
     * @see #addSupportedRequestObjectEncryptionAlgValue(String) Request Object
     * Encryption Algorithm Values Supported
     */
    public static final String REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED =
            "request_object_encryption_alg_values_supported";

    /**
     * The field name for supported request object JWE encryption encodings.
     *
     * @see #getRequestObjectEncryptionEncValuesSupported() Request Object
     * Encryption Encoding Values Supported
     * @see #setRequestObjectEncryptionEncValuesSupported(java.util.Collection)
     * Request Object Encryption Encoding Values Supported
     * @see #addSupportedRequestObjectEncryptionEncValue(String) Request Object
     * Encryption Encoding Values Supported
     */
    public static final String REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED =
            "request_object_encryption_enc_values_supported";

    /**
     * The field name for supported "display" parameter values.
     *
     * @see #getDisplayValuesSupported() Display Values Supported
     * @see #setDisplayValuesSupported(java.util.Collection) Display Values
     * Supported
     * @see #addSupportedDisplayValue(String) Display Values Supported
     */
    public static final String DISPLAY_VALUES_SUPPORTED =
            "display_values_supported";

    /**
     * The field name for supported claim types.
     *
     * @see #getClaimTypesSupported() Claim Types Supported
     * @see #setClaimTypesSupported(java.util.Collection) Claim Types Supported
     * @see #addSupportedClaimType(String) Claim Types Supported
     */
    public static final String CLAIM_TYPES_SUPPORTED =
            "claim_types_supported";

    /**
     * The field name for supported claims.
     *
     * @see #getClaimsSupported() Claims Supported
     * @see #setClaimsSupported(java.util.Collection) Claims Supported
     * @see #addSupportedClaim(String) Claims Supported
     */
    public static final String CLAIMS_SUPPORTED =
            "claims_supported";

    /**
     * The field name for supported locales for returning user claim values.
     *
     * @see #getClaimsLocalesSupported() Claims Locales Supported
     * @see #setClaimsLocalesSupported(java.util.Collection) Claims Locales
     * Supported
     * @see #addSupportedClaimsLocale(String) Claims Locales Supported
     */
    public static final String CLAIMS_LOCALES_SUPPORTED =
            "claims_locales_supported";

    /**
     * The field name for indicating whether the claims parameter is supported.
     *
     * @see #isClaimsParameterSupported() Claims Parameter Supported
     * @see #setClaimsParameterSupported(boolean) Claims Parameter Supported
     */
    public static final String CLAIMS_PARAMETER_SUPPORTED =
            "claims_parameter_supported";

    /**
     * The field name for indicating whether the request parameter is supported.
     *
     * @see #isRequestParameterSupported() Request Parameter Supported
     * @see #setRequestParameterSupported(boolean) Request Parameter Supported
     */
    public static final String REQUEST_PARAMETER_SUPPORTED =
            "request_parameter_supported";

    /**
     * The field name for indicating whether the request_uri parameter is
     * supported.
     *
     * @see #isRequestUriParameterSupported() Request URI Parameter Supported
     * @see #setRequestUriParameterSupported(boolean) Request URI Parameter
     * Supported
     */
    public static final String REQUEST_URI_PARAMETER_SUPPORTED =
            "request_uri_parameter_supported";

    /**
     * The field name for indicating whether registered request URIs are
     * required.
     *
     * @see #isRequireRequestUriRegistration() Require Request URI Registration
     * @see #setRequireRequestUriRegistration(boolean) Require Request URI
     * Registration
     */
    public static final String REQUIRE_REQUEST_URI_REGISTRATION =
            "require_request_uri_registration";

    /**
     * The map of types for the fields defined by this class.
     */
    private static final
    Map<? extends String, ? extends Type>
            ADDL_FIELD_TYPES = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(USERINFO_ENDPOINT, Type.STRING),
            CollectionUtil.newEntry(ACR_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(SUBJECT_TYPES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(USERINFO_SIGNING_ALG_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED,
                    Type.COLLECTION),
            CollectionUtil.newEntry(REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED,
                    Type.COLLECTION),
            CollectionUtil.newEntry(REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED,
                    Type.COLLECTION),
            CollectionUtil.newEntry(DISPLAY_VALUES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(CLAIM_TYPES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(CLAIMS_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(CLAIMS_LOCALES_SUPPORTED, Type.COLLECTION),
            CollectionUtil.newEntry(CLAIMS_PARAMETER_SUPPORTED, Type.BOOLEAN),
            CollectionUtil.newEntry(REQUEST_PARAMETER_SUPPORTED, Type.BOOLEAN),
            CollectionUtil.newEntry(REQUEST_URI_PARAMETER_SUPPORTED, Type.BOOLEAN),
            CollectionUtil.newEntry(REQUIRE_REQUEST_URI_REGISTRATION, Type.BOOLEAN));

    /**
     * The map of field ordinal positions.
     */
    private static final Map<? extends String, ? extends Integer> FIELD_ORDER =
            CollectionUtil.finalHashMap(
                    CollectionUtil.newEntry("issuer", 0),
                    CollectionUtil.newEntry("authorization_endpoint", 1),
                    CollectionUtil.newEntry("token_endpoint", 2),
                    CollectionUtil.newEntry(USERINFO_ENDPOINT, 3),
                    CollectionUtil.newEntry("jwks_uri", 4),
                    CollectionUtil.newEntry("registration_endpoint", 5),
                    CollectionUtil.newEntry("revocation_endpoint", 6),
                    CollectionUtil.newEntry("revocation_endpoint_auth_methods_supported", 7),
                    CollectionUtil.newEntry("revocation_endpoint_auth_signing_alg_values_supported",
                            8),
                    CollectionUtil.newEntry("introspection_endpoint", 9),
                    CollectionUtil.newEntry("introspection_endpoint_auth_methods_supported",
                            10),
                    CollectionUtil.newEntry("introspection_endpoint_auth_signing_alg_values_supported",
                            11),
                    CollectionUtil.newEntry("scopes_supported", 12),
                    CollectionUtil.newEntry("response_types_supported", 13),
                    CollectionUtil.newEntry("response_modes_supported", 14),
                    CollectionUtil.newEntry("grant_types_supported", 15),
                    CollectionUtil.newEntry(ACR_VALUES_SUPPORTED, 16),
                    CollectionUtil.newEntry(SUBJECT_TYPES_SUPPORTED, 17),
                    CollectionUtil.newEntry(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, 18),
                    CollectionUtil.newEntry(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED, 19),
                    CollectionUtil.newEntry(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED, 20),
                    CollectionUtil.newEntry(USERINFO_SIGNING_ALG_VALUES_SUPPORTED, 21),
                    CollectionUtil.newEntry(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED, 22),
                    CollectionUtil.newEntry(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED, 23),
                    CollectionUtil.newEntry(REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED, 24),
                    CollectionUtil.newEntry(REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED,
                            25),
                    CollectionUtil.newEntry(REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED, 26),
                    CollectionUtil.newEntry("token_endpoint_auth_methods_supported", 27),
                    CollectionUtil.newEntry("token_endpoint_auth_signing_alg_values_supported",
                            28),
                    CollectionUtil.newEntry(DISPLAY_VALUES_SUPPORTED, 29),
                    CollectionUtil.newEntry(CLAIM_TYPES_SUPPORTED, 30),
                    CollectionUtil.newEntry(CLAIMS_SUPPORTED, 31),
                    CollectionUtil.newEntry("service_documentation", 32),
                    CollectionUtil.newEntry(CLAIMS_LOCALES_SUPPORTED, 33),
                    CollectionUtil.newEntry("ui_locales_supported", 34),
                    CollectionUtil.newEntry(CLAIMS_PARAMETER_SUPPORTED, 35),
                    CollectionUtil.newEntry(REQUEST_PARAMETER_SUPPORTED, 36),
                    CollectionUtil.newEntry(REQUEST_URI_PARAMETER_SUPPORTED, 37),
                    CollectionUtil.newEntry(REQUIRE_REQUEST_URI_REGISTRATION, 38),
                    CollectionUtil.newEntry("op_policy_uri", 39),
                    CollectionUtil.newEntry("op_tos_uri", 40),
                    CollectionUtil.newEntry("code_challenge_methods_supported", 41)
            );

    /**
     * Fields required for a valid instance of this class in addition to
     * those required by the base class.
     */
    private static final Collection<? extends String> ADDL_REQUIRED_FIELDS =
            CollectionUtil.finalHashSet(new String[]{SUBJECT_TYPES_SUPPORTED,
                    ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED});

    /**
     * Default values for the fields defined by this class.
     */
    private static final
    Map<? extends String, ? extends MetadataValue<?>> ADDL_DEFAULT_VALUES =
            CollectionUtil.finalHashMap(
                    CollectionUtil.newEntry(CLAIM_TYPES_SUPPORTED,
                            new CollectionValue(Collections.singleton("normal"))),
                    CollectionUtil.newEntry(CLAIMS_PARAMETER_SUPPORTED, BOOLEAN_FALSE),
                    CollectionUtil.newEntry(REQUEST_PARAMETER_SUPPORTED, BOOLEAN_FALSE),
                    CollectionUtil.newEntry(REQUEST_URI_PARAMETER_SUPPORTED, BOOLEAN_TRUE),
                    CollectionUtil.newEntry(REQUIRE_REQUEST_URI_REGISTRATION, BOOLEAN_FALSE));

    /**
     * Default values of the fields defined for this class and its base class.
     */
    private static final
    Map<? extends String, ? extends MetadataValue<?>> DEFAULT_VALUES;

    /**
     * Types of the fields defined for this class and its base class.
     */
    private static final
    Map<? extends String, ? extends Type> FIELD_TYPES;

    /**
     * Required fields for instances of this class and its base class.
     */
    private static final Collection<? extends String> REQUIRED_FIELDS;

    /*
     * Merges the base class's defaults, types and required fields with the
     * additional ones of this class.
     */
    static {
        // This block must stay below the ADDL_* constants it reads, because static initializers
        // run in textual order. The base class's static maps are already filled, since a
        // superclass is initialized before its subclass. The initial capacity is computed from the
        // sum of the base and additional counts. With the 5 defaults added here and, say, 12 in
        // the base, that sum is 17. It overcounts when keys are shared but never undercounts.
        Map<String, MetadataValue<?>> map =
                new HashMap<String, MetadataValue<?>>(
                        CollectionUtil.getHashInitialCapacity
                                (OAuth2ProviderMetadataBase.DEFAULT_VALUES.size
                                        () + ADDL_DEFAULT_VALUES.size()));
        // Base entries go in first so the putAll below can replace them.
        map.putAll(OAuth2ProviderMetadataBase.DEFAULT_VALUES);
        // On a shared key the later putAll wins, so a default declared here overrides the base's
        // default for the same field. Swapping these two calls would let the base win silently.
        map.putAll(ADDL_DEFAULT_VALUES);
        // Wrapped read-only. The backing map is local to this block, so no other reference to it
        // exists once initialization ends.
        DEFAULT_VALUES = Collections.unmodifiableMap(map);

        // Sized the same way: the base count plus the 20 types declared in ADDL_FIELD_TYPES.
        Map<String, Type> fieldTypesMap = new HashMap<String, Type>
                (CollectionUtil.getHashInitialCapacity
                        (OAuth2ProviderMetadataBase.FIELD_TYPES.size() + ADDL_FIELD_TYPES
                                .size()));
        // Base types first so this class's types can replace them.
        fieldTypesMap.putAll(OAuth2ProviderMetadataBase.FIELD_TYPES);
        // A type given here for a name the base also types replaces the base's type, for the same
        // reason as the defaults above.
        fieldTypesMap.putAll(ADDL_FIELD_TYPES);
        // One read-only map is shared by every instance through getFieldTypes().
        FIELD_TYPES = Collections.unmodifiableMap(fieldTypesMap);

        // A set, so a name required by both the base and this class is stored once. This class
        // adds two required fields.
        Collection<String> collection =
                new HashSet<String>(CollectionUtil.getHashInitialCapacity(
                        OAuth2ProviderMetadataBase.REQUIRED_FIELDS.size() +
                        ADDL_REQUIRED_FIELDS.size()));
        // Insertion order does not matter for a set, but both sources must be added. Leaving this
        // line out would drop every base requirement.
        collection.addAll(OAuth2ProviderMetadataBase.REQUIRED_FIELDS);
        collection.addAll(ADDL_REQUIRED_FIELDS);
        // Read-only view over a set that only this block ever held.
        REQUIRED_FIELDS = Collections.unmodifiableCollection(collection);
    }

    /**
     * Constructs an instance with the given JSON string and the given
     * validation setting.
     *
     * @param json     a String containing JSON data
     * @param validate whether it should be validated
     */
    /*default*/ OpenIdProviderMetadata(String json, boolean validate) {
        // Package-private, so code outside this package gets instances through
        // OpenIdProviderMetadataFactory, which supplies its own validation flag. Parsing and any
        // validation are done by the base constructor.
        super(json, validate);
    }

    /**
     * Constructs an instance from a source instance and with
     * the given validation setting.
     *
     * @param source   a source of fields with which to populate the fields
     *                 of this instance
     * @param validate whether it should be validated
     */
    /*default*/ OpenIdProviderMetadata(OpenIdProviderMetadata source,
                                       boolean validate) {
        // Package-private copy constructor, reached through
        // OpenIdProviderMetadataFactory.copyInstance. Copying and validation are left to the base
        // constructor.
        super(source, validate);
    }

    /**
     * Returns the merged map rather than ADDL_DEFAULT_VALUES, so base defaults stay visible. Every
     * instance returns this same unmodifiable map.
     */
    @Override
    protected Map<? extends String, ? extends MetadataValue<?>>
    getDefaultValues() {
        return DEFAULT_VALUES;
    }

    /**
     * Returns the 20 types declared here together with all base types, merged once in the static
     * block.
     */
    @Override
    protected Map<? extends String, ? extends Type> getFieldTypes() {
        return FIELD_TYPES;
    }

    /**
     * The merged set. SUBJECT_TYPES_SUPPORTED and ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED are the
     * names this class adds to the base's requirements.
     */
    @Override
    protected Collection<? extends String> getRequiredFields() {
        return REQUIRED_FIELDS;
    }

    /**
     * Unlike the three maps above, FIELD_ORDER merges nothing from the base. It names base-class
     * fields as literal strings next to this class's constants and assigns positions 0 to 41, none
     * repeated. A field added to either class needs its own position here.
     */
    @Override
    protected Map<? extends String, ? extends Integer> getFieldOrder() {
        return FIELD_ORDER;
    }

    /**
     * Validates the configured values of various fields. Validation failures,
     * if any, are reported by throwing an exception of type
     * {@link ProviderMetadataValidationException}.
     *
     * <p>In addition to the base class's validation, this method requires
     * that the value of {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED}
     * contains "RS256"; otherwise an {@link InvalidFieldValueException} is
     * thrown.</p>
     * @throws ProviderMetadataValidationException if validation fails.
     */
    @Override
    public void validate() throws ProviderMetadataValidationException {
        // Base checks run first, so any exception they throw propagates before the RS256 rule is
        // looked at.
        super.validate();
        // RS256 support is treated as mandatory
        if (!getIdTokenSigningAlgValuesSupported().contains("RS256")) {
            // Collection.contains matches by equals, so "rs256" does not count and an empty
            // collection fails. ADDL_DEFAULT_VALUES gives this field no default, so "RS256" must
            // come from the parsed document or a setter.
            throw new InvalidFieldValueException(
                    ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED,
                    "Must include 'RS256'.");
        }
    }

    /**
     * Returns the value of the {@link #USERINFO_ENDPOINT} field.
     *
     * @return the value of the {@link #USERINFO_ENDPOINT} field.
     */
    public String getUserInfoEndpoint() {
        // USERINFO_ENDPOINT is the only field added here with Type.STRING. Every other addition is
        // a collection or a boolean.
        return getStringValue(USERINFO_ENDPOINT);
    }

    /**
     * Sets the value of the {@link #USERINFO_ENDPOINT} field.
     *
     * @param newValue the value of the {@link #USERINFO_ENDPOINT} field to be
     *                 set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setUserInfoEndpoint(String newValue) {
        // Returns this, typed as OpenIdProviderMetadata through the base's type parameter, so
        // calls chain without casts. Every setter and adder below follows the same pattern.
        return setStringValue(USERINFO_ENDPOINT, newValue);
    }

    /**
     * Returns the value of the {@link #ACR_VALUES_SUPPORTED} field.
     *
     * @return the value of the {@link #ACR_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getAcrValuesSupported() {
        return getCollectionValue(ACR_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #ACR_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #ACR_VALUES_SUPPORTED} field to
     *                 be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setAcrValuesSupported(
            Collection<? extends String> newValue) {
        // Replaces the field's whole collection. The adder below instead appends one element to
        // the current value.
        return setCollectionValue(ACR_VALUES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #ACR_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedAcrValue(String newElement) {
        // Appends one element. Use setAcrValuesSupported to replace the collection as a whole.
        return addToCollectionValue(ACR_VALUES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #SUBJECT_TYPES_SUPPORTED} field.
     *
     * @return the value of the {@link #SUBJECT_TYPES_SUPPORTED} field.
     */
    public Collection<? extends String> getSubjectTypesSupported() {
        return getCollectionValue(SUBJECT_TYPES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #SUBJECT_TYPES_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #SUBJECT_TYPES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setSubjectTypesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(SUBJECT_TYPES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #SUBJECT_TYPES_SUPPORTED}
     * field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedSubjectType(String newElement) {
        return addToCollectionValue(SUBJECT_TYPES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     *
     * @return the value of the {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     */
    public Collection<? extends String> getIdTokenSigningAlgValuesSupported() {
        // This is the value validate() reads. It must contain "RS256" or validation throws
        // InvalidFieldValueException naming this field.
        return getCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     *
     * @param newValue the value of the {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED}
     *                 field to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setIdTokenSigningAlgValuesSupported(
            Collection<? extends String> newValue) {
        // This field is required. A replacement collection without "RS256" makes the next
        // validate() call throw.
        return setCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedIdTokenSigningAlgValue(
            String newElement) {
        // Adding "RS256" here is enough to satisfy the rule validate() applies to this field.
        return addToCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getIdTokenEncryptionAlgValuesSupported
            () {
        // Pairs with ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED. validate() here does not check that
        // both are set together.
        return getCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setIdTokenEncryptionAlgValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedIdTokenEncryptionAlgValue
    (String newElement) {
        return addToCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getIdTokenEncryptionEncValuesSupported
    () {
        // The encoding half of the ID Token encryption pair. It has no default in
        // ADDL_DEFAULT_VALUES.
        return getCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED}
     *                 field to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setIdTokenEncryptionEncValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedIdTokenEncryptionEncValue(
            String newElement) {
        return addToCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the {@link #USERINFO_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     *
     * @return the value of the {@link #USERINFO_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     */
    public Collection<? extends String> getUserInfoSigningAlgValuesSupported
    () {
        // Has no default in ADDL_DEFAULT_VALUES, and validate() here places no rule on it, unlike
        // the ID Token signing field.
        return getCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #USERINFO_SIGNING_ALG_VALUES_SUPPORTED}
     * field.
     *
     * @param newValue the value of the
     *                 {@link #USERINFO_SIGNING_ALG_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setUserInfoSigningAlgValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #USERINFO_SIGNING_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedUserInfoSigningAlgValue(
            String newElement) {
        return addToCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the
     * {@link #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getUserInfoEncryptionAlgValuesSupported
    () {
        // Pairs with USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED. validate() here does not check that
        // both are set together.
        return getCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setUserInfoEncryptionAlgValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedUserInfoEncryptionAlgValue(
            String newElement) {
        return addToCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the
     * {@link #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getUserInfoEncryptionEncValuesSupported
    () {
        // The encoding half of the Userinfo encryption pair. It has no default in
        // ADDL_DEFAULT_VALUES.
        return getCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setUserInfoEncryptionEncValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedUserInfoEncryptionEncValue(
            String newElement) {
        return addToCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED,
                newElement);
    }

    /**
     * Returns the value of the
     * {@link #REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String>
            getRequestObjectSigningAlgValuesSupported() {
        // Has no default in ADDL_DEFAULT_VALUES, and validate() here places no rule on it.
        return getCollectionValue(REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequestObjectSigningAlgValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED,
                newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedRequestObjectSigningAlgValue(
            String newElement) {
        return addToCollectionValue(
                REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the
     * {@link #REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String>
    getRequestObjectEncryptionAlgValuesSupported() {
        // Pairs with REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED. validate() here does not check
        // that both are set together.
        return getCollectionValue(
                REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED}
     *                 field to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequestObjectEncryptionAlgValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(
                REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedRequestObjectEncryptionAlgValue(
            String newElement) {
        return addToCollectionValue(
                REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the
     * {@link #REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED} field.
     *
     * @return the value of the
     * {@link #REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String>
    getRequestObjectEncryptionEncValuesSupported() {
        // The constant is named with ENCRYPT, but the key it holds spells out "encryption".
        // Lookups go by the key string.
        return getCollectionValue(
                REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the
     * {@link #REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the
     *                 {@link #REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED}
     *                 field to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequestObjectEncryptionEncValuesSupported(
            Collection<? extends String> newValue) {
        return setCollectionValue(
                REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the
     * {@link #REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata
    addSupportedRequestObjectEncryptionEncValue(String newElement) {
        return addToCollectionValue(
                REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #DISPLAY_VALUES_SUPPORTED} field.
     *
     * @return the value of the {@link #DISPLAY_VALUES_SUPPORTED} field.
     */
    public Collection<? extends String> getDisplayValuesSupported() {
        return getCollectionValue(DISPLAY_VALUES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #DISPLAY_VALUES_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #DISPLAY_VALUES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setDisplayValuesSupported(Collection<? extends
            String> newValue) {
        return setCollectionValue(DISPLAY_VALUES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #DISPLAY_VALUES_SUPPORTED}
     * field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedDisplayValue(String newElement) {
        return addToCollectionValue(DISPLAY_VALUES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #CLAIM_TYPES_SUPPORTED} field.
     *
     * @return the value of the {@link #CLAIM_TYPES_SUPPORTED} field.
     */
    public Collection<? extends String> getClaimTypesSupported() {
        // ADDL_DEFAULT_VALUES pairs this field with a one-element set holding "normal". It is the
        // only collection field added here that has a default.
        return getCollectionValue(CLAIM_TYPES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #CLAIM_TYPES_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #CLAIM_TYPES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setClaimTypesSupported(Collection<? extends
            String> newValue) {
        // Replaces the whole collection, including whatever the "normal" default supplied.
        return setCollectionValue(CLAIM_TYPES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #CLAIM_TYPES_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedClaimType(String newElement) {
        return addToCollectionValue(CLAIM_TYPES_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #CLAIMS_SUPPORTED} field.
     *
     * @return the value of the {@link #CLAIMS_SUPPORTED} field.
     */
    public Collection<? extends String> getClaimsSupported() {
        return getCollectionValue(CLAIMS_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #CLAIMS_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #CLAIMS_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setClaimsSupported(Collection<? extends
            String> newValue) {
        return setCollectionValue(CLAIMS_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #CLAIMS_SUPPORTED} field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedClaim(String newElement) {
        return addToCollectionValue(CLAIMS_SUPPORTED, newElement);
    }

    /**
     * Returns the value of the {@link #CLAIMS_LOCALES_SUPPORTED} field.
     *
     * @return the value of the {@link #CLAIMS_LOCALES_SUPPORTED} field.
     */
    public Collection<? extends String> getClaimsLocalesSupported() {
        return getCollectionValue(CLAIMS_LOCALES_SUPPORTED);
    }

    /**
     * Sets the value of the {@link #CLAIMS_LOCALES_SUPPORTED} field.
     *
     * @param newValue the value of the {@link #CLAIMS_LOCALES_SUPPORTED} field
     *                 to be set.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setClaimsLocalesSupported(Collection<?
            extends String> newValue) {
        return setCollectionValue(CLAIMS_LOCALES_SUPPORTED, newValue);
    }

    /**
     * Adds an element to the value of the {@link #CLAIMS_LOCALES_SUPPORTED}
     * field.
     *
     * @param newElement the new value element to be added to this field
     * @return {@code this} object
     */
    public OpenIdProviderMetadata addSupportedClaimsLocale(String newElement) {
        return addToCollectionValue(CLAIMS_LOCALES_SUPPORTED, newElement);
    }

    /**
     * Returns whether the {@link #CLAIMS_PARAMETER_SUPPORTED} field,
     * representing support for a "claims" request parameter value, is true.
     *
     * @return whether the {@link #CLAIMS_PARAMETER_SUPPORTED} field,
     * representing support for a "claims" request parameter value, is true.
     */
    public boolean isClaimsParameterSupported() {
        // DEFAULT_VALUES maps this field to BOOLEAN_FALSE. All four boolean fields added here have
        // defaults.
        return getBooleanValue(CLAIMS_PARAMETER_SUPPORTED);
    }

    /**
     * Sets whether the {@link #CLAIMS_PARAMETER_SUPPORTED} field,
     * representing support for a "claims" request parameter value, is true.
     *
     * @param newValue whether the {@link #CLAIMS_PARAMETER_SUPPORTED} field,
     *                 representing support for a "claims" request parameter
     *                 value, is true.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setClaimsParameterSupported(boolean
                                                                     newValue) {
        // Stores an explicit value, which takes the place of the BOOLEAN_FALSE default for this
        // field.
        return setBooleanValue(CLAIMS_PARAMETER_SUPPORTED, newValue);
    }

    /**
     * Returns whether the {@link #REQUEST_PARAMETER_SUPPORTED} field,
     * representing support for a "request" request parameter value, is true.
     *
     * @return whether the {@link #REQUEST_PARAMETER_SUPPORTED} field,
     * representing support for a "request" request parameter value, is true.
     */
    public boolean isRequestParameterSupported() {
        // Defaults to BOOLEAN_FALSE in ADDL_DEFAULT_VALUES.
        return getBooleanValue(REQUEST_PARAMETER_SUPPORTED);
    }

    /**
     * Sets whether the {@link #REQUEST_PARAMETER_SUPPORTED} field,
     * representing support for a "request" request parameter value, is true.
     *
     * @param newValue whether the {@link #REQUEST_PARAMETER_SUPPORTED} field,
     *                 representing support for a "request" request parameter
     *                 value, is true.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequestParameterSupported(boolean
                                                                       newValue) {
        return setBooleanValue(REQUEST_PARAMETER_SUPPORTED, newValue);
    }

    /**
     * Returns whether the {@link #REQUEST_URI_PARAMETER_SUPPORTED} field,
     * representing support for a "request_uri" request parameter value, is
     * true.
     *
     * @return whether the {@link #REQUEST_URI_PARAMETER_SUPPORTED} field,
     * representing support for a "request_uri" request parameter value, is
     * true.
     */
    public boolean isRequestUriParameterSupported() {
        // Defaults to BOOLEAN_TRUE. It is the only boolean added here whose default is true.
        return getBooleanValue(REQUEST_URI_PARAMETER_SUPPORTED);
    }

    /**
     * Sets whether the {@link #REQUEST_URI_PARAMETER_SUPPORTED} field,
     * representing support for a "request_uri" request parameter value, is
     * true.
     *
     * @param newValue whether the {@link #REQUEST_URI_PARAMETER_SUPPORTED} field,
     *                 representing support for a "request_uri" request parameter
     *                 value, is true.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequestUriParameterSupported(boolean
                                                                          newValue) {
        // Setting false here overrides the BOOLEAN_TRUE default.
        return setBooleanValue(REQUEST_URI_PARAMETER_SUPPORTED, newValue);
    }

    /**
     * Returns whether the {@link #REQUIRE_REQUEST_URI_REGISTRATION} field,
     * representing whether pre-registration of request URIs used in the
     * "request_uri" request parameter value is required, is true.
     *
     * @return whether the {@link #REQUIRE_REQUEST_URI_REGISTRATION} field
     * is true.
     */
    public boolean isRequireRequestUriRegistration() {
        // Defaults to BOOLEAN_FALSE in ADDL_DEFAULT_VALUES.
        return getBooleanValue(REQUIRE_REQUEST_URI_REGISTRATION);
    }

    /**
     * Sets whether the {@link #REQUIRE_REQUEST_URI_REGISTRATION} field,
     * representing whether pre-registration of request URIs used in the
     * "request_uri" request parameter value is required, is true.
     *
     * @param newValue whether the {@link #REQUIRE_REQUEST_URI_REGISTRATION}
     *                 field is true.
     * @return {@code this} object
     */
    public OpenIdProviderMetadata setRequireRequestUriRegistration(boolean
                                                                           newValue) {
        return setBooleanValue(REQUIRE_REQUEST_URI_REGISTRATION, newValue);
    }
}
