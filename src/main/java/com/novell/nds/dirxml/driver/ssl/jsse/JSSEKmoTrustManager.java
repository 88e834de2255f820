/*
 * Checks peer certificates against the keystore built from the KMO by delegating to the first
 * X509TrustManager that the default TrustManagerFactory builds from that keystore. Server chains
 * get two extra steps. A chain is rejected outright when the keystore holds no entries or its size
 * cannot be read. On any rejection, the first certificate's subject, issuer, SHA-1 fingerprint and
 * validity dates are traced at level 4 before the original exception is rethrown. Client checks
 * and accepted issuers go straight to the delegate. JSSEKmoFactory installs it as the only trust
 * manager of its SSLContext.
 */
package com.novell.nds.dirxml.driver.ssl.jsse;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSSEKmoTrustManager implements X509TrustManager {

  private KeyStore m_keystore;

  private byte[] m_tempCertHash = null;

  private X509TrustManager m_manager;
  private Trace m_tracer = null;


  /**
   * Any failure while building the delegate is rethrown as SSLInitializationException with the
   * cause attached, including the case where the factory yields no X509TrustManager.
   */
  JSSEKmoTrustManager(KeyStore keystore, Trace tracer)
  throws SSLInitializationException {
    try {

      m_tracer = tracer;
      m_keystore = keystore;

      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

      tmf.init(keystore);

      TrustManager[] tms = tmf.getTrustManagers();
      X509TrustManager m = null;
      for (int i = 0; m == null && i < tms.length; i++) {
        if (tms[i] instanceof X509TrustManager) {
          m = (X509TrustManager) tms[i];
        }
      }

      if (m == null) {
        throw new RuntimeException("Unable to find default X509TrustManager");
      } else {
        m_manager = m;
      }

    } catch (Throwable t) {
      throw new SSLInitializationException("Error encountered while creating TrustManager", t);
    }

  }

  /**
   * The server certificate must be trusted by the keystore.  If it
   * isn't, its details are traced and it is rejected.
   */
  public void checkServerTrusted(X509Certificate[] chain, String authType)
  throws java.lang.IllegalArgumentException, java.security.cert.CertificateException {
    try {
      // An empty keystore would leave the delegate with no trust anchors. getKeyStoreSize also
      // returns 0 when the size cannot be read, so an unreadable keystore rejects every server as
      // well.
      if (getKeyStoreSize() == 0) {
        throw new CertificateException("No trusted certificates available");
      }
      m_manager.checkServerTrusted(chain, authType);
    } catch (CertificateException ce) {
      // Tracing problems are caught here, such as an empty chain making chain[0] fail. This way
      // the CertificateException that caused the rejection is always the one rethrown.
      try {

        m_tracer.trace(
          "+---------------------------------------------------------------------+", 4);
        m_tracer.trace(
          "                     Untrusted Server Certificate                      ", 4);
        m_tracer.trace(
          "+---------------------------------------------------------------------+", 4);
        m_tracer.trace(
          "Subject name: " + chain[0].getSubjectDN().getName(), 4);
        m_tracer.trace(
          "Issuer: " + chain[0].getIssuerDN().getName(), 4);
        m_tracer.trace(
          "Fingerprint (SHA-1): " + toHexString(getFingerprint(chain[0])), 4);
        m_tracer.trace(
          "Valid from: " + chain[0].getNotBefore(), 4);
        m_tracer.trace(
          "Valid upto: " + chain[0].getNotAfter(), 4);
        m_tracer.trace(
          "+---------------------------------------------------------------------+", 4);

      } catch (Throwable t) {
        t.printStackTrace();
      }
      throw ce;
    }
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType)
  throws java.lang.IllegalArgumentException, java.security.cert.CertificateException {
    m_manager.checkClientTrusted(chain, authType);
  }

  public X509Certificate[] getAcceptedIssuers() {
    return m_manager.getAcceptedIssuers();
  }

  /**
   * Any exception from size(), including one from an uninitialized keystore, counts as zero
   * entries.
   */
  private int getKeyStoreSize() {
    try {
      return m_keystore.size();
    } catch (Throwable t) {
      return 0;
    }
  }

  private X509Certificate findRoot(X509Certificate[] chain) {
    for (int i = 0; i < chain.length; i++) {
      String subject = chain[i].getSubjectDN().getName();
      String issuer = chain[i].getIssuerDN().getName();
      if (subject != null && issuer != null &&
        subject.equalsIgnoreCase(issuer)) {
        return chain[i];
      }
    }
    return null;
  }

  private static String buildAlias(X509Certificate cert) {
    String alias = cert.getSubjectDN().getName();
    if (alias == null) {
      alias = toHexString(getFingerprint(cert));
    }
    return alias;
  }

  /**
   * The SHA-1 digest is taken over the DER encoding from getEncoded(), so it yields 20 bytes on
   * success.
   */
  private static byte[] getFingerprint(X509Certificate cert) {
    try {
      byte[] certBytes = cert.getEncoded();
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      return md.digest(certBytes);
    } catch (Throwable t) {
      return new byte[0];
    }
  }

  /**
   * Return a hexidecimal String representation of the specified
   * array of bytes.  Each byte is represented as two hex digits,
   * with ':' between each byte.
   */
  private static String toHexString(byte[] bytes) {
    StringBuffer sb = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      // Bytes are signed, so the shift sign-extends and the 0xF masks keep only the wanted nibble.
      // For example, 0xAB is stored as -85: (-85 >> 4) & 0xF is 10, giving 'A', and -85 & 0xF is
      // 11, giving 'B'.
      int value = bytes[i];
      sb.append(HEX_DIGITS[(value >> 4) & 0xF]);
      sb.append(HEX_DIGITS[value & 0xF]);
      // No colon follows the last byte, so {0x0A, 0xFF} gives "0A:FF".
      if (i + 1 < bytes.length) {
        sb.append(':');
      }
    }
    return sb.toString();
  }

  /** Hex digits as characters, for toHexString(). */
  private static final char[] HEX_DIGITS = new char[] {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

}
