package internal.atlaslite.jcce.jwe;

/**
 * A recipient with a plain JWE header.
 */
public class GenericJWERecipient extends AbstractJWERecipient<JWEHeader>
    implements JWERecipient<JWEHeader> {
  public GenericJWERecipient(JWEHeader header, AbstractJWE<JWEHeader, ?, ?> jwe) {
    super(header, jwe);
  }
}
