package internal.atlaslite.jcce.xml.w3c;

import java.util.Map;

/**
 * Maps XML digital signature algorithm URIs to Java signature algorithm names and back.
 */
public final class XmlDSig {
  private static final Map<String, String> TO_JAVA = Map.of(
      "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA",
      "http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSA",
      "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA",
      "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA",
      "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA",
      "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA",
      "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSA",
      "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSA");

  private XmlDSig() {}

  /** The Java name of an XML-DSig algorithm URI, or null. */
  public static String toJava(String uri) {
    return uri == null ? null : TO_JAVA.get(uri);
  }

  /** The XML-DSig URI of a Java signature algorithm, or null. */
  public static String fromJava(String javaName) {
    for (Map.Entry<String, String> e : TO_JAVA.entrySet()) if (e.getValue().equalsIgnoreCase(javaName)) return e.getKey();
    return null;
  }
}
