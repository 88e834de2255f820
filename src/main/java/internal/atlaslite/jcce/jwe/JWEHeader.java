package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jw.JWBodyFactory;

/**
 * The header of a JWE; "alg" is the key management algorithm, "enc" the content encryption.
 */
public class JWEHeader extends JOSEHeader {
  public JWEHeader(JWBodyFactory<?> factory) {
    super(factory);
  }

  public String getEncryptionAlgorithm() {
    return getStringValue("enc");
  }

  public void setEncryptionAlgorithm(String enc) {
    setStringValue("enc", enc);
  }
}
