/*
 * Ties one JWE header to the JWE that owns it. Both are fixed at construction, and subclasses
 * reach the owning JWE through getJWE.
 */
package internal.atlaslite.jcce.jwe;

/**
 * A recipient of a JWE.
 */
public abstract class AbstractJWERecipient<H extends JWEHeader> implements JWERecipient<H> {
  private final H m_header;
  private final AbstractJWE<H, ?, ?> m_jwe;

  protected AbstractJWERecipient(H header, AbstractJWE<H, ?, ?> jwe) {
    m_header = header;
    m_jwe = jwe;
  }

  @Override
  public H getHeader() {
    return m_header;
  }

  protected AbstractJWE<H, ?, ?> getJWE() {
    return m_jwe;
  }
}
