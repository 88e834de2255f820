package com.novell.nds.dirxml.driver.ssl.jsse;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.security.KMO2Keystore;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;
import com.novell.nds.dirxml.driver.ssl.SecureRandomFactory;

import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * JSSEKmoFactory enhances JSSEFactory with behavior for obtaining a KMO.
 */
public class JSSEKmoFactory extends JSSEFactory {

  public JSSEKmoFactory() {
  } // c'tor


  Trace m_tracer = new Trace("JSSEKMO");

  /**
   * Build the KeyStore from the KMO with the given name, using
   * {@link com.novell.nds.dirxml.driver.security.KMO2Keystore KMO2Keystore},
   * and initialize the SSLContext from it.
   *
   * @param kmoName - the name of the KMO
   * @param rootFile - a file with a trusted certificate to add to the
   * KeyStore, or null.
   *
   * @exception SSLInitializationException if an error occurs
   * while initializing the KeyStore.
   */
  public void setKmoKeystore(String kmoName, String rootFile)
    throws SSLInitializationException {
    try {
      // The same random value goes to KMO2Keystore and to kmf.init, so the key entries must be
      // protected by it. The value is not kept after this call.
      String kp = UUID.randomUUID().toString();

      KMO2Keystore kmo2Ks = new KMO2Keystore(m_tracer, kmoName, kmoName, null, kp);

      kmo2Ks.initKSfromKMO(false);

      // The root certificate must be added before the trust manager below reads the keystore.
      // Otherwise it would not be trusted.
      if(rootFile != null)
        kmo2Ks.readTrustedCertFromFile(rootFile);

      keystore = kmo2Ks.getKeystore();

      JSSEKmoTrustManager trustManager = new JSSEKmoTrustManager(keystore, m_tracer);

      KeyManagerFactory kmf = null;
      // kmf is never null at this point, so the context always receives key managers.
      kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keystore, kp.toCharArray());

      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(kmf == null ? null : kmf.getKeyManagers(),
                      new TrustManager[] { trustManager }, SecureRandomFactory.getSecureRandom());

    } catch (Exception e) {
      // Any failure, checked or runtime, is wrapped with the KMO name attached.
      throw new SSLInitializationException("Error while creating KS from KMO for " + kmoName, e);
    }
  }

} // End class JSSEKmoFactory
