package internal.atlaslite.jcce.oauth2.client.algsel;

import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.oauth2.client.OAuth2ClientJwtBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.oauth2.oic.IdTokenSecretKeyGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chooses an algorithm for a JWT the client makes: the first of its preferred algorithms (for
 * a key type) that the provider's metadata field lists; all of them when the field is absent.
 */
public abstract class ClientJwtAlgSelector {
  /** Preferred signature algorithms: RSA, EC, and symmetric (oct). */
  protected static final String[][] SIGNATURE = {
      {"RS256", "RS384", "RS512", "PS256", "PS384", "PS512"}, {"ES256", "ES384", "ES512"},
      {"HS256", "HS384", "HS512"}};
  /** Preferred key management algorithms. */
  protected static final String[][] KEY_MANAGEMENT = {
      {"RSA-OAEP-256", "RSA-OAEP"}, {"ECDH-ES+A256KW", "ECDH-ES+A128KW", "ECDH-ES"},
      {"A256KW", "A192KW", "A128KW", "A256GCMKW", "A128GCMKW"}};
  /** Preferred content encryption algorithms (all symmetric). */
  protected static final String[][] CONTENT_ENCRYPTION = {{}, {},
      {"A256GCM", "A128GCM", "A256CBC-HS512", "A128CBC-HS256"}};

  private final OAuth2ClientJwtBase<?> m_client;
  private final String m_field;
  private final String[][] m_preferred;

  protected ClientJwtAlgSelector(OAuth2ClientJwtBase<?> client, String metadataField,
                                 String[][] preferred) {
    m_client = client;
    m_field = metadataField;
    m_preferred = preferred;
  }

  private List<String> supported(String[] preferred)
      throws IOException, HttpException, ProviderMetadataValidationException {
    Collection<? extends String> listed = m_client.getProviderMd().getCollectionValue(m_field);
    List<String> ret = new ArrayList<>();
    for (String next : preferred) {
      if (listed.isEmpty() || listed.contains(next)) {
        ret.add(next);
      }
    }
    return ret;
  }

  /** The algorithm for a key type ("RSA", "EC" or "oct"), or null. */
  public String selectAlgorithm(String keyType)
      throws IOException, HttpException, ProviderMetadataValidationException {
    int i = "RSA".equals(keyType) ? 0 : "EC".equals(keyType) ? 1 : 2;
    List<String> algs = supported(m_preferred[i]);
    return algs.isEmpty() ? null : algs.get(0);
  }

  /** The symmetric algorithm a key can be derived for from the client secret, or null. */
  public String selectAlgorithm(char[] clientSecret)
      throws IOException, HttpException, ProviderMetadataValidationException {
    for (String next : getSupportedSymmetricAlgs()) {
      if (IdTokenSecretKeyGenerator.isSecretLongEnough(clientSecret, next)) {
        return next;
      }
    }
    return null;
  }

  public Iterable<String> getSupportedSymmetricAlgs()
      throws IOException, HttpException, ProviderMetadataValidationException {
    return supported(m_preferred[2]);
  }
}
