/*
 * Makes JWE headers through the given constructor function, passing this factory to it; the rest
 * of its behaviour comes from the JOSE header factory.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEHeader;

import java.util.function.Function;

/**
 * Makes JWE headers.
 */
public class JWEHeaderFactory<H extends JWEHeader> extends JOSEHeader.Factory<H> {
  public JWEHeaderFactory(Function<? super JOSEHeader.Factory<H>, ? extends H> maker) {
    super(maker);
  }
}
