package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.net.content.FormUrlEncodedContentWriter;

/**
 * The PKCE code verifier of an authorization code request (RFC 7636 section 4.5).
 */
public class CodeVerifierParameter implements HasAdditionalParameters {
  private final String m_codeVerifier;

  public CodeVerifierParameter(String codeVerifier) {
    m_codeVerifier = codeVerifier;
  }

  @Override
  public void addParameters(FormUrlEncodedContentWriter parameters) {
    parameters.addSensitiveValue("code_verifier", m_codeVerifier);
  }
}
