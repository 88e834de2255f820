package com.novell.nds.dirxml.driver.ssl;

/**
 * KeyStoreSSLFactory is a factory class that is Java KeyStore based,
 * that is to say it can be initialized from a user-managed or temporary
 * KeyStore.
 */
public abstract class KeyStoreSSLFactory extends SSLFactory {
  /**
   * Load a user-managed or temporary keystore
   *
   * @param keyStoreName - the name of the existing keystore
   * @param keyStorePassword - the password for the keystore
   * @exception SSLInitializationException if an error occurs
   * while initializing the KeyStore.
   */
  public abstract void setKeyStore(String keyStoreName, char[] keyStorePassword)
  throws SSLInitializationException;

  /**
   * Set the key to be used from the KeyStore (set by {@link
   * KeyStoreSSLFactory#setKeyStore(String, char[]) setKeyStore}).  If the
   * alias is null, the default key selection is used.  This will
   * cause the SSLContext to be initialized, based on the loaded KeyStore.
   *
   * @param name - name of key in the KeyStore
   * @param password - password for the key, or null if there isn't
   * one, meaning that only server authentication will be used.
   * @exception IllegalStateException if the KeyStore has
   * not already been initialized (by a call to {@link
   * KeyStoreSSLFactory#setKeyStore(String, char[]) setKeyStore(..)}).
   * @exception SSLInitializationException if an error occurs
   * while initializing the SSLContext.
   */
  public abstract void setKey(String name, char[] password)
  throws SSLInitializationException;

  /**
   * Set up the key material from the KMO with the given name.  Does
   * nothing unless overridden.
   */
  public void setKmoKeystore(String kmoName, String rootFile)
    throws SSLInitializationException {
  }

  /**
   * Set the protocol that should be enabled on the sockets created
   * by this factory.
   */
  public abstract void setSecureProtocol(String protocol);
}
