package com.novell.nds.dirxml.driver.ssl;

/**
 * Abstract factory whose SSLContext is built from a DirXML-Driver object's KMO, with an optional
 * trusted root DN, instead of from a keystore file.
 */
public abstract class KmoSSLFactory extends SSLFactory {
  /**
   * Initialize the SSLContext based on the DirXML-Driver object
   * identified by kmoID.
   *
   * @param kmoID - the kmoID of the DirXML-Driver object that is
   * firing up
   * @exception SSLInitializationException if an error occurs
   * while accessing the KMO and converting it to a KeyStore and
   * initializing the SSL context.
   */
  public abstract void setKmo(String kmoID)
  throws SSLInitializationException;


  /**
   * Set the Trusted Root DN to be used.  This will be the complete
   * (fully distinguished) DN of the desired trusted root in the
   * directory database.
   *
   * @param id DN of the trusted root in the directory, if any.
   * @exception SSLInitializationException if an error occurs.
   */
  public abstract void setTrustedRootDN(String id)
  throws SSLInitializationException;

  /**
   * Set the protocol to be used.
   */
  public abstract void setSecureProtocol(String protocol)
          throws SSLInitializationException;
}
