/*
 * Contract for writing a single ASN.1 object's encoding to a stream.
 */
package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 objects.
 */
public interface ASN1Encoder {
  void encode(ASN1Object object, OutputStream out) throws IOException;
}
