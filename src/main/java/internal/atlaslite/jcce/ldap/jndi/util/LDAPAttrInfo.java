package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.encoding.HasEncodingDefinition;

import java.nio.charset.Charset;

/**
 * An LDAP attribute to read, and how its values are encoded in the store and on output (binary
 * values are told apart by their encodings).
 */
public class LDAPAttrInfo implements HasEncodingDefinition {
  private final String m_name;
  private final EncodingType m_in, m_out;
  private final Charset m_charset;

  public LDAPAttrInfo(String name, EncodingType in, EncodingType out, Charset charset, boolean binary) {
    m_name = name;
    m_in = in;
    m_out = out;
    m_charset = charset;
  }

  public String getName() { return m_name; }

  @Override
  public EncodingType getInEncoding() { return m_in; }

  @Override
  public EncodingType getOutEncoding() { return m_out; }

  @Override
  public Charset getCharset() { return m_charset; }
}
