/*
 * Wraps the first X509KeyManager that a KeyManagerFactory yields and pins alias selection to one
 * fixed alias. Choosing a client or server alias returns the configured alias, ignoring key types,
 * issuers and socket. Certificate chains, private keys and alias lists come from the wrapped
 * manager. JSSEFactory.setKey builds one when both a key password and an alias are given.
 */
package com.novell.nds.dirxml.driver.ssl.jsse;

import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

public class JSSEKeyManager implements X509KeyManager {

  private String m_keyAlias;

  private X509KeyManager m_manager;

  /**
   * The factory must already be initialized, because its key managers are read here. Any failure,
   * including the absence of an X509KeyManager, is rethrown as SSLInitializationException with the
   * cause attached.
   */
  JSSEKeyManager(KeyManagerFactory kmf, String keyAlias)
  throws SSLInitializationException {
    try {

      m_keyAlias = keyAlias;

      KeyManager[] kms = kmf.getKeyManagers();
      X509KeyManager m = null;
      // The m == null test stops the scan at the first X509KeyManager found.
      for (int i = 0; m == null && i < kms.length; i++) {
        if (kms[i] instanceof X509KeyManager) {
          m = (X509KeyManager) kms[i];
        }
      }

      if (m == null) {
        throw new RuntimeException("Unable to find default X509KeyManager");
      } else {
        m_manager = m;
      }

    } catch (Throwable t) {
      throw new SSLInitializationException("Error encountered while creating JSSEKeyManager", t);
    }

  }

  /**
   * Choose the client alias.  Always the configured alias.
   */
  public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
    return m_keyAlias;
  }

  /**
   * Choose the server alias.  Always the configured alias.
   */
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    return m_keyAlias;
  }

  /**
   * Do nothing call to delegate.
   */
  public X509Certificate[] getCertificateChain(String alias) {
    return m_manager.getCertificateChain(alias);
  }

  /**
   * Do nothing call to delegate.
   */
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return m_manager.getClientAliases(keyType, issuers);
  }

  /**
   * Do nothing call to delegate.
   */
  public PrivateKey getPrivateKey(String alias) {
    return m_manager.getPrivateKey(alias);
  }

  /**
   * Do nothing call to delegate.
   */
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    return m_manager.getServerAliases(keyType, issuers);
  }

}
