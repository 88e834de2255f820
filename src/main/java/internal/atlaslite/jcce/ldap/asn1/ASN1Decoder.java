/*
 * Contract for reading a single ASN.1 object from a stream.
 */
package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads ASN.1 objects.
 */
public interface ASN1Decoder {
  ASN1Object decode(InputStream in) throws IOException;
}
