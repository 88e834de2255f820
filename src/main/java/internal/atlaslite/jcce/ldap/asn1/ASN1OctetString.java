/*
 * Wraps an UnboundID octet string, built from raw bytes or, within the package, from an element
 * the decoder has already read.
 */
package internal.atlaslite.jcce.ldap.asn1;

import com.unboundid.asn1.ASN1Element;

/**
 * A BER octet string.
 */
public class ASN1OctetString extends ASN1Object {
  public ASN1OctetString(byte[] value) {
    super(new com.unboundid.asn1.ASN1OctetString(value));
  }

  ASN1OctetString(ASN1Element element) {
    super(element);
  }
}
