/*
 * Wraps an UnboundID integer element. intValue casts the held element back to the SDK integer type
 * to read it. The package-private constructor lets the decoder wrap a parsed element.
 */
package internal.atlaslite.jcce.ldap.asn1;

/**
 * A BER integer.
 */
public class ASN1Integer extends ASN1Object {
  public ASN1Integer(int value) {
    super(new com.unboundid.asn1.ASN1Integer(value));
  }

  ASN1Integer(com.unboundid.asn1.ASN1Integer element) {
    super(element);
  }

  public int intValue() { return ((com.unboundid.asn1.ASN1Integer) toElement()).intValue(); }
}
