/*
 * Loads a provider's JSON Web Key set once, at construction, and builds a key selector over it
 * that also uses the client's secrets. With a URI it GETs the document through JsonRequest, using
 * an inline reader that returns the body as a string, and parses it into a JWKeySet. With no URI
 * it parses an empty "keys" array instead. Fetch failures propagate as IOException or
 * HttpException, and parse errors become JWValidationException naming the URI.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The provider's keys, read from its JWK set document, with the client secrets for MAC keys.
 */
public class ProviderKeySet {
  private final JWKeySet m_keySet;
  private final JOSEKeySelector m_keySelector;

  /** Reads the keys at the URI; no URI gives an empty set. */
  public ProviderKeySet(String jwksUri, HasClientSecrets secrets, SSLSocketFactory socketFactory,
                        HostnameVerifier hostnameVerifier)
      throws IOException, HttpException, JWValidationException {
    // No authorization, no extra headers and no error factory are given, so a non-2xx answer
    // throws a plain HttpException.
    String json = (jwksUri == null) ? "{\"keys\":[]}"
        : new JsonRequest<String, HttpException>(HttpUtil.HttpMethod.GET, jwksUri,
            new ResponseReader<String>() {
              @Override
              public Collection<? extends MediaType> getSupportedMediaTypes() {
                return Collections.singleton(MediaType.APPLICATION_JSON);
              }

              @Override
              public String constructResponse(InputStream in, Charset charset) throws IOException {
                // Decoded with the response charset, which is UTF-8 when Content-Type names none.
                return new String(in.readAllBytes(), charset);
              }
            }, null, socketFactory, hostnameVerifier).issue();
    try {
      m_keySet = JWKeySet.parse(json);
    } catch (JSONParseException ex) {
      // The parser's exception is kept as the cause.
      throw new JWValidationException("Invalid provider key set at " + jwksUri, ex);
    }
    // Built after the key set, which it is given together with the secrets.
    m_keySelector = new ProviderKeySelector(m_keySet, secrets);
  }

  public JWKeySet getKeySet() {
    return m_keySet;
  }

  public JOSEKeySelector getKeySelector() {
    return m_keySelector;
  }
}
