/*
 * Builds JWS headers of type H through a function that takes this factory and returns the new
 * header, such as a constructor reference.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEHeader;

import java.util.function.Function;

/**
 * Makes JWS headers.
 */
public class JWSHeaderFactory<H extends JWSHeader> extends JOSEHeader.Factory<H> {
  public JWSHeaderFactory(Function<? super JOSEHeader.Factory<H>, ? extends H> maker) {
    super(maker);
  }
}
