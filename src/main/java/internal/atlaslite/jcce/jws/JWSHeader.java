/*
 * Gives JWS headers their own type over the shared JOSE header, passing the body factory straight
 * to it.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jw.JWBodyFactory;

/**
 * The header of a JWS.
 */
public class JWSHeader extends JOSEHeader {
  public JWSHeader(JWBodyFactory<?> factory) {
    super(factory);
  }
}
