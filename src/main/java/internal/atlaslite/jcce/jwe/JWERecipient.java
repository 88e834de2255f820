package internal.atlaslite.jcce.jwe;

/**
 * A recipient of a JWE, with its header.
 */
public interface JWERecipient<H extends JWEHeader> {
  H getHeader();
}
