package internal.atlaslite.jcce.jws;

/**
 * A signature with a plain JWS header.
 */
public class GenericJWSignature extends AbstractJWSignature<JWSHeader>
    implements JWSignature<JWSHeader> {
  public GenericJWSignature(JWSHeader header, AbstractJWS<JWSHeader, ?, ?> jws) {
    super(header, jws);
  }
}
