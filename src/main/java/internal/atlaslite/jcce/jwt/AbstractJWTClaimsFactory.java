package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The abstract implementation of the {@link JWTClaimsFactory} interface.
 *
 * @param <T> The claims type.
 */
public abstract class AbstractJWTClaimsFactory<T extends JWTClaims> extends AbstractJWBodyFactory<T> implements JWTClaimsFactory<T> {

  // The default set of allowable claims:
  static final Collection<? extends JWTClaimDefinition<?>> DEFAULT_CLAIMS = CollectionUtil.finalCollection(JWTClaimDefinition.ALGORITHM, JWTClaimDefinition.KEY_ID,
      JWTClaimDefinition.X509_URL, JWTClaimDefinition.X509_CERT_CHAIN, JWTClaimDefinition.X509_CERT_SHA1_THUMBPRINT, JWTClaimDefinition.X509_CERT_SHA256_THUMBPRINT,
      JWTClaimDefinition.ENCRYPTION_ALGORITHM, JWTClaimDefinition.ZIP_ALGORITHM, JWTClaimDefinition.AUDIENCE, JWTClaimDefinition.EXPIRATION_TIME, JWTClaimDefinition.ISSUED_AT,
      JWTClaimDefinition.ISSUER, JWTClaimDefinition.JWT_ID, JWTClaimDefinition.NOT_BEFORE, JWTClaimDefinition.SUBJECT);

  /**
   * Create a new claims factory with the base (default) list of JWT claims.
   *
   * @param validate See {@link #setValidate(boolean)}.
   */
  protected AbstractJWTClaimsFactory(boolean validate) {
    // Only the default claims are registered.
    super(toMap(DEFAULT_CLAIMS), validate);
  }

  /**
   * Create a new claims factory with the default list of JWT claims and additional lists of {@linkplain JWTClaimDefinition claim definitions} to use.
   *
   * @param validate                   See {@link #setValidate(boolean)}.
   * @param additionalClaimDefinitions The additional collections of claims to register.
   */
  @SafeVarargs
  protected AbstractJWTClaimsFactory(boolean validate, Collection<? extends JWTClaimDefinition<?>>... additionalClaimDefinitions) {
    super(toMap(DEFAULT_CLAIMS, additionalClaimDefinitions), validate);
  }

  /**
   * Converts a collection of claim definitions into a map for use in constructing the super class.
   *
   * @param registeredClaims           The collection of definitions to use.
   * @param additionalClaimDefinitions The optional additional collections of claims to register.
   * @return The resultant map.
   */
  @SuppressWarnings("unchecked")
  @SafeVarargs
  public static Map<? extends String, ? extends JWValueFactory<?>> toMap(Collection<? extends JWTClaimDefinition<?>> registeredClaims,
      Collection<? extends JWTClaimDefinition<?>>... additionalClaimDefinitions) {
    // When both inputs are empty, an immutable empty map is returned.
    if (CollectionUtil.isEmpty(registeredClaims) && ArrayUtil.isEmpty(additionalClaimDefinitions)) {
      return Collections.emptyMap();
    }
    // The total count sizes the map up front. Duplicate names make this an overestimate, never an
    // underestimate.
    int size = registeredClaims == null ? 0 : registeredClaims.size();
    if (additionalClaimDefinitions != null) {
      for (Collection<?> next : additionalClaimDefinitions) {
        size += next.size();
      }
    }
    Map<String, JWTClaimDefinition<?>> response = new HashMap<String, JWTClaimDefinition<?>>(CollectionUtil.getHashInitialCapacity(size));
    if (registeredClaims != null) {
      for (JWTClaimDefinition<?> claim : registeredClaims) {
        // Keyed by claim name. Later puts replace earlier ones, so additional definitions override
        // defaults with the same name, and later collections override earlier ones.
        response.put(claim.getClaimName(), claim);
      }
    }
    if (additionalClaimDefinitions != null) {
      for (Collection<? extends JWTClaimDefinition<?>> next : additionalClaimDefinitions) {
        for (JWTClaimDefinition<?> claim : next) {
          response.put(claim.getClaimName(), claim);
        }
      }
    }
    // Java generics reject a direct cast between these map types, so the cast goes through Map<?,
    // ?>. The claim definitions serve as the value factories.
    return (Map<? extends String, ? extends JWValueFactory<?>>) (Map<?, ?>) response;
  }

  @Override
  public void registerClaim(JWTClaimDefinition<?> definition) {
    if (definition != null) {
      // Null definitions are ignored.
      registerValueFactory(definition.getClaimName(), definition);
    }
  }

}
