/*
 * Forms the base of the token response types. Each is a JSON body that reads "expires_in" as a
 * Long, and validate requires access_token and token_type. All subclasses share one body factory.
 */
package internal.atlaslite.jcce.oauth2.client.data;

import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A successful token response (RFC 6749 section 5.1).
 */
public abstract class TokenResponseBase extends AbstractJWBody<JWBody, JWBodyFactory<?>> {
  /**
   * Its only field rule maps expires_in to a Long scalar; its newInstance returns an
   * AccessTokenResponse whichever subclass holds it.
   */
  static final JWBodyFactory<AccessTokenResponse> FACTORY =
      new AbstractJWBodyFactory<AccessTokenResponse>(CollectionUtil.finalHashMap(
          CollectionUtil.newEntry("expires_in", JWValue.scalarFactory(Long.class))), true) {
        @Override
        public AccessTokenResponse newInstance() {
          return new AccessTokenResponse();
        }
      };

  protected TokenResponseBase() {
    super(FACTORY);
  }

  /** An access token and its type must be there. */
  @Override
  public void validate() throws JWValidationException {
    // Checked in this order, so a response missing both fields reports access_token.
    for (String name : new String[] {"access_token", "token_type"}) {
      if (!StringUtil.isDefined(getStringValue(name))) {
        throw new JWMissingFieldsException(name);
      }
    }
  }
}
