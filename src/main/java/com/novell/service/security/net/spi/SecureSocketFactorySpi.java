package com.novell.service.security.net.spi;

import com.novell.service.security.net.SecureSocket;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Client-side provider contract: create connects to host and port from localhost and localport,
 * configured by props. Every declared key is present in props from construction, holding an empty
 * string until set. So implementations get a String, never null, for any declared key unless it
 * was removed.
 */
public interface SecureSocketFactorySpi {

  /**
   * Returns <code>true</code> if this service provider interface is supported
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
   * Creates a socket and connects it to the specified port number at the
   * specified address.
   *
   * @exception IOException  if an I/O error occurs when creating the socket.
   */
   SecureSocket create( InetAddress host, int port, InetAddress localhost, int localport, SecureSocketProperties props)
    throws IOException;

  /**
   * Returns the default properties for this factory which are different than what the
   * <code>SecureSocketFactory</code> says are default.
   */
   SecureSocketProperties getDefaultProperties();

   /**
    * Get a description of the SPI implementation.
    */
   String getDescription();

   /**
    * Returns <code>true</code> if the implementation is capable of downgrading
    * QOP Default (Always authenticate, never encrypt) to QOP None (Never authenticate,
    * Never encrypt).
    */
   boolean isQOPSupported();
}
