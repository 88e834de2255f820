/*
 * Provides a shared factory for token introspection answers. newInstance returns a private claims
 * class bound to this factory, whose validate requires an "active" claim and throws
 * JWMissingFieldsException when it is absent.
 */
package internal.atlaslite.jcce.oauth2.client.data;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.AbstractJWTClaims;
import internal.atlaslite.jcce.jwt.AbstractJWTClaimsFactory;

/**
 * Makes introspection answers; "active" must be there.
 */
public class IntrospectionClaimsFactory extends AbstractJWTClaimsFactory<IntrospectionClaims> {
  private static final IntrospectionClaimsFactory INSTANCE = new IntrospectionClaimsFactory();

  protected IntrospectionClaimsFactory() {
    super(true);
  }

  public static IntrospectionClaimsFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public IntrospectionClaims newInstance() {
    return new Claims(this);
  }

  private static class Claims extends AbstractJWTClaims<IntrospectionClaims, IntrospectionClaimsFactory>
      implements IntrospectionClaims {
    Claims(IntrospectionClaimsFactory factory) {
      super(factory);
    }

    @Override
    public void validate() throws JWValidationException {
      // Only the presence of "active" is tested here, not its value.
      if (!hasValue("active")) {
        throw new JWMissingFieldsException("active");
      }
    }
  }
}
