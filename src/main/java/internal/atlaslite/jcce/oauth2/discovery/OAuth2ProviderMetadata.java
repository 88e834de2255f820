/*
 * Defines the metadata type for an OAuth2 authorization server by supplying, through four
 * overridden hooks, the tables its base class consults: default values, field types, required
 * fields and field order. The first three are constants inherited from the base and returned as
 * they are; only the field order is declared here. Both constructors are package-private and pass
 * their arguments straight to the base, so only code in this package, such as the factory, creates
 * instances.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * Metadata reflecting the OAuth2 Authorization Server Metadata described in RFC 8414.
 * </p>
 */
public class OAuth2ProviderMetadata
  extends OAuth2ProviderMetadataBase<OAuth2ProviderMetadata>
{
  /**
   * Maps each metadata field name to its position, numbered without gaps from 0 for issuer to 21
   * for code_challenge_methods_supported; one map is built when the class loads and is shared by
   * every instance through getFieldOrder.
   */
  private static final Map<? extends String, ? extends Integer> FIELD_ORDER =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry("issuer", 0),
          CollectionUtil.newEntry("authorization_endpoint", 1),
          CollectionUtil.newEntry("token_endpoint", 2),
          CollectionUtil.newEntry("jwks_uri", 3),
          CollectionUtil.newEntry("registration_endpoint", 4),
          CollectionUtil.newEntry("revocation_endpoint", 5),
          CollectionUtil.newEntry("revocation_endpoint_auth_methods_supported", 6),
          CollectionUtil.newEntry("revocation_endpoint_auth_signing_alg_values_supported", 7),
          CollectionUtil.newEntry("introspection_endpoint", 8),
          CollectionUtil.newEntry("introspection_endpoint_auth_methods_supported", 9),
          CollectionUtil.newEntry("introspection_endpoint_auth_signing_alg_values_supported", 10),
          CollectionUtil.newEntry("scopes_supported", 11),
          CollectionUtil.newEntry("response_types_supported", 12),
          CollectionUtil.newEntry("response_modes_supported", 13),
          CollectionUtil.newEntry("grant_types_supported", 14),
          CollectionUtil.newEntry("token_endpoint_auth_methods_supported", 15),
          CollectionUtil.newEntry("token_endpoint_auth_signing_alg_values_supported", 16),
          CollectionUtil.newEntry("service_documentation", 17),
          CollectionUtil.newEntry("ui_locales_supported", 18),
          CollectionUtil.newEntry("op_policy_uri", 19),
          CollectionUtil.newEntry("op_tos_uri", 20),
          CollectionUtil.newEntry("code_challenge_methods_supported", 21));
  
  /**
   * The factory calls this with its own isValidate setting; what the flag controls is decided in
   * the base class.
   */
  OAuth2ProviderMetadata(String issuer, boolean validate)
  {
    super(issuer, validate);
  }

  /**
   * Copy constructor used by the factory's copyInstance, again passing the factory's validate
   * setting.
   */
  OAuth2ProviderMetadata(OAuth2ProviderMetadata source, boolean validate)
  {
    super(source, validate);
  }

  @Override
  protected Map<? extends String, ? extends MetadataValue<?>>
    getDefaultValues()
  {
    // Inherited constant from the base class, returned unchanged so the base can look up defaults
    // per field.
    return DEFAULT_VALUES;
  }

  @Override
  protected Map<? extends String, ? extends Type> getFieldTypes()
  {
    return FIELD_TYPES;
  }

  @Override
  protected Collection<? extends String> getRequiredFields()
  {
    return REQUIRED_FIELDS;
  }

  @Override
  protected Map<? extends String, ? extends Integer> getFieldOrder()
  {
    return FIELD_ORDER;
  }
}
