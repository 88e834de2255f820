/*
 * Creates certificate-array values for a JW body and owns the X.509 CertificateFactory that
 * JWArrayOfCertificatesValue uses while parsing. INSTANCE is a shared factory, though the public
 * constructor allows others. The CertificateFactory sits behind a LazyAllocator and is fetched
 * through getX509CertificateFactory. If the JCA provides no X.509 support, allocation throws
 * IllegalStateException.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class JWArrayOfCertificatesValueFactory
    implements JWValueFactory<Collection<? extends X509Certificate>> {

  public static final JWArrayOfCertificatesValueFactory INSTANCE;


  private static final LazyAllocator<CertificateFactory>
      g_x509CertificateFactory;


  static {
    INSTANCE = new JWArrayOfCertificatesValueFactory();
    g_x509CertificateFactory = new LazyAllocator<>
        (new LazyAllocator.HasAllocate<CertificateFactory>() {
          @Override
          public CertificateFactory allocate() {
            try {
              final CertificateFactory factory
                  = CertificateFactory.getInstance("X.509");
              return factory;
            } catch (CertificateException ex) {
              throw new IllegalStateException
                  ("Unable to create X.509 certificate factory", ex);
            }
          }
        });
  }


  public static CertificateFactory getX509CertificateFactory() {
    return g_x509CertificateFactory.get();
  }


  public JWArrayOfCertificatesValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends Collection<? extends X509Certificate>>
      getValueClass() {
    // Collection<X509Certificate>.class cannot be written in Java, so CollectionUtil supplies the
    // class for the generic element type.
    return CollectionUtil.getCollectionClass(X509Certificate.class);
  }


  @Override
  public JWArrayOfCertificatesValue newValue
      (Collection<? extends X509Certificate> value) {
    return new JWArrayOfCertificatesValue(value);
  }


  @Override
  public JWArrayOfCertificatesValue newValue() {
    return new JWArrayOfCertificatesValue();
  }

}
