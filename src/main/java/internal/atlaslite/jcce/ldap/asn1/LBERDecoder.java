/*
 * Reads one BER element with the UnboundID SDK and maps it onto the package's wrapper types,
 * recursing into sequences. An empty stream and SDK decoding errors both surface as IOException.
 */
package internal.atlaslite.jcce.ldap.asn1;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one BER element; integers, octet strings and sequences get their own types.
 */
public class LBERDecoder implements ASN1Decoder {
  @Override
  public ASN1Object decode(InputStream in) throws IOException {
    try {
      ASN1Element e = ASN1Element.readFrom(in);
      // The SDK returns null when the stream ends before any element starts. That case is reported
      // as EOFException rather than returned as null.
      if (e == null) throw new EOFException("No BER element");
      return convert(e);
    } catch (ASN1Exception e) {
      // The SDK exception is kept as the cause, so callers only need to handle IOException.
      throw new IOException(e.getMessage(), e);
    }
  }

  private static ASN1Object convert(ASN1Element e) throws ASN1Exception {
    // Matches the full tag byte: 0x02 is universal INTEGER, 0x04 is OCTET STRING and 0x30 is
    // constructed SEQUENCE. Any other tag, including context-specific ones, stays a plain
    // ASN1Object.
    switch (e.getType()) {
      case 0x02:
        return new ASN1Integer(com.unboundid.asn1.ASN1Integer.decodeAsInteger(e));
      case 0x04:
        return new ASN1OctetString(e);
      case 0x30: {
        ASN1Element[] els = com.unboundid.asn1.ASN1Sequence.decodeAsSequence(e).elements();
        ASN1Object[] items = new ASN1Object[els.length];
        // Children are converted depth-first, so a nested sequence arrives already wrapped as an
        // ASN1Sequence.
        for (int i = 0; i < els.length; i++) items[i] = convert(els[i]);
        return new ASN1Sequence(items, items.length);
      }
      default:
        return new ASN1Object(e);
    }
  }
}
