package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes objects in the BER form LDAP uses.
 */
public class LBEREncoder implements ASN1Encoder {
  @Override
  public void encode(ASN1Object object, OutputStream out) throws IOException {
    out.write(object.toElement().encode());
  }
}
