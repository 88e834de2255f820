package com.novell.service.security.net.spi;

import com.novell.service.security.net.SecureServerSocket;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Server-side counterpart of SecureSocketFactorySpi. The props passed to create accept only the
 * keys declared by the concrete SecureSocketProperties: put rejects any other key, and any
 * non-String key or value, with IllegalArgumentException. getDefaultProperties is meant to carry
 * only the values that differ from the factory's defaults.
 */
public interface SecureServerSocketFactorySpi {
  /**
   * Returns <code>true</code> if the this service provider interface is supported
   * on this virtual machine.
   *
   * <p>This should at least check the version of the virtual machine and look for any needed
   * SSL shared objects or DLL's.
   */
   boolean isSupported();

  /**
   * Returns <code>true</code> if this service provider interface is the preferred
   * provider for securing network connections on this system.
   */
   boolean isPreferred();

  /**
   * Returns a server socket which is listening for connections on the specified port,
   * with the specified backlog set, bound to <code>bindAddress</code> and using the
   * given properties.
   *
   * @exception IOException  if an I/O error occurs when creating the server socket.
   */
   SecureServerSocket create( int port, int backlog, InetAddress bindAddress, SecureSocketProperties props)
     throws IOException;

  /**
   * Returns the default properties for this factory which are different than what the
   * <code>SecureSocketFactoryImpl</code> says are default.
   */
   SecureSocketProperties getDefaultProperties();

  /**
   * Get a description of the secure service provider implementation.
   */
   String getDescription();

  /**
   * Returns <code>true</code> if the implementation is capable of downgrading
   * QOP Default (Always authenticate, never encrypt) to QOP None (Never authenticate,
   * Never encrypt).
   */
   boolean isQOPSupported();
}
