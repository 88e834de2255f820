/*
 * Holds a JSON array of X.509 certificates, each written and read as a Base64 string of its DER
 * encoding. The JWArrayValue base walks the elements and calls elementToJson for each one. Parsing
 * arrives as string callbacks, which are decoded with the shared X.509 factory from
 * JWArrayOfCertificatesValueFactory and appended in order. Parse errors are wrapped as
 * ParsingValidationException around a JWInvalidFieldValueException whose field name is
 * "<Unknown>", because the value does not know its own name.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class JWArrayOfCertificatesValue
    extends JWArrayValue<X509Certificate> {

  public JWArrayOfCertificatesValue
      (Collection<? extends X509Certificate> values) {
    super(values, X509Certificate.class);
    return;
  }


  public JWArrayOfCertificatesValue() {
    this(null);
  }


  @Override
  protected void elementToJson
      (JSONHandler handler, X509Certificate element) throws IOException {
    try {
      // getEncoded yields the DER bytes; an encoding failure is rethrown as IOException to fit the
      // handler's checked exception.
      handler.stringValue(Base64Util.encode(element.getEncoded()));
    } catch (CertificateEncodingException ex) {
      throw new IOException("Unable to get DER-encoding of certificate", ex);
    }
    return;
  }


  @Override
  public JSONHandler stringValue(String value) throws IOException {
    // Only strings at parse level 1, as tracked by the base class, become elements; a string at
    // any other level is rejected as not being a certificate entry.
    if (getParseLevel() == 1) {
      try {
        final CertificateFactory factory
            = JWArrayOfCertificatesValueFactory.getX509CertificateFactory();
        final X509Certificate certificate
            = (X509Certificate)factory.generateCertificate
            (new ByteArrayInputStream(Base64Util.decode(value)));
        addElement(certificate);
      } catch (IllegalArgumentException ex) {
        throw new ParsingValidationException
            (new JWInvalidFieldValueException
                ("<Unknown>", "Invalid Base64-encoded string: " + value));
      } catch (CertificateException ex) {
        throw new ParsingValidationException
            (new JWInvalidFieldValueException
                ("<Unknown>", "Unable to create X.509 certificate from "
                              + "Base64-encoded string: " + value, ex));
      }
    } else {
      throw new ParsingValidationException
          (new JWInvalidFieldValueException
              ("<Unknown>", "Value must be a Base64-encoded string."));
    }
    return this;
  }

}
