package internal.atlaslite.jcce.ldap.asn1;

import com.unboundid.asn1.ASN1Element;

/**
 * A BER element; the encoding is done by the UnboundID SDK.
 */
public class ASN1Object {
  private final ASN1Element m_element;

  public ASN1Object(ASN1Element element) {
    m_element = element;
  }

  public ASN1Element toElement() { return m_element; }

  @Override
  public String toString() { return m_element.toString(); }
}
