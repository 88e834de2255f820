package internal.atlaslite.jcce.jws;

/**
 * One signature of a JWS, with its header.
 */
public interface JWSignature<H extends JWSHeader> {
  H getHeader();
}
