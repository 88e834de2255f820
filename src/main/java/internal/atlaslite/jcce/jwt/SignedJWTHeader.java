package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jws.JWSHeader;

/**
 * The header of a signed JWT.
 */
public class SignedJWTHeader extends JWSHeader implements JWTHeader {
  public SignedJWTHeader(JWBodyFactory<?> factory) {
    super(factory);
  }
}
