/*
 * Builds an UnboundID sequence from the first count wrapper objects. It keeps its own copy of
 * those wrappers, so get and size return the wrapper types rather than raw SDK elements.
 */
package internal.atlaslite.jcce.ldap.asn1;

import com.unboundid.asn1.ASN1Element;

import java.util.Arrays;

/**
 * A BER sequence of the first count items.
 */
public class ASN1Sequence extends ASN1Object {
  private final ASN1Object[] m_items;

  public ASN1Sequence(ASN1Object[] items, int count) {
    super(new com.unboundid.asn1.ASN1Sequence(Arrays.stream(items, 0, count).map(ASN1Object::toElement).toArray(ASN1Element[]::new)));
    // The copy is trimmed to count, so size() equals count even when the items array is longer.
    m_items = Arrays.copyOf(items, count);
  }

  public ASN1Object get(int index) { return m_items[index]; }

  public int size() { return m_items.length; }
}
