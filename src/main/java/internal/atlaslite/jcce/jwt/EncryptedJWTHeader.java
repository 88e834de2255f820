package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jwe.JWEHeader;

/**
 * The header of an encrypted JWT.
 */
public class EncryptedJWTHeader extends JWEHeader implements JWTHeader {
  public EncryptedJWTHeader(JWBodyFactory<?> factory) {
    super(factory);
  }
}
