package com.novell.nds.dirxml.driver.ssl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class defines the basic socket creation parameters set typically
 * associated with most SSL (Secure Socket Layer) classes, but in a way
 * that's environment agnostic.  The point of this class is to define factory
 * methods that any SSL provider could satisfy, it makes no guarantee
 * regarding how proprietary the initialization of the factory may be.
 */
public abstract class SSLFactory {
  /**
   * Get an instance of SSLFactory.  Supported types are as follows:
   *
   *   kmo - the agent is to have an SSL context based on its
   *         containing NDSObject (KMO).
   *   kmo-ntls - the agent is to have an SSL context based on its
   *         containing NDSObject (KMO) but use NTLS with trusted roots.
   *   keystore - the SSL context will use keystore credentials.
   *
   * @exception IllegalArgumentException is thrown if an invalid
   * type is specified.
   * @exception SSLInitializationException if the initialization
   * of the requested factory class was unsuccessful.
   */
  public static SSLFactory getInstance(String type)
   throws IllegalArgumentException, SSLInitializationException {
    // The factory classes are loaded by name.
    String className;
    // Matching is exact and case-sensitive, so "KMO" is rejected. A null type throws
    // NullPointerException here, not IllegalArgumentException.
    if (type.equals("kmo"))
      className = "com.novell.nds.dirxml.driver.ssl.jsse.JSSEKmoFactory";
    else if (type.equals("kmo-ntls"))
      className = "com.novell.nds.dirxml.driver.ssl.ntls.NTLSKmoFactory";
    else if (type.equals("keystore"))
      className = "com.novell.nds.dirxml.driver.ssl.jsse.JSSEFactory";
    else
      throw new IllegalArgumentException("Invalid type string passed to SSLFactory.getInstance()");
    try {
      // The factory classes are named only as strings, so a provider's classes load only when its
      // type is requested. Each call returns a new instance.
      Class ksfClass = Class.forName(className);
      // The target class must declare a no-argument constructor. If it does not,
      // NoSuchMethodException is reported below.
      Constructor ctor = ksfClass.getDeclaredConstructor();
      return (SSLFactory) ctor.newInstance();
    } catch (ClassNotFoundException e) {
      // Every reflective failure below becomes SSLInitializationException, so callers handle a
      // single checked type.
      throw new SSLInitializationException("Unable to find '" + className +
       "' SSL factory class");
    } catch (NoSuchMethodException e) {
      throw new SSLInitializationException("Unable to construct '" + className +
       "' SSL factory");
    } catch (InstantiationException e) {
      throw new SSLInitializationException("Exception while constructing '" + className +
       "' SSL factory: " + e.toString());
    } catch (IllegalAccessException e) {
      throw new SSLInitializationException("Exception while constructing '" + className +
       "' SSL factory: " + e.toString());
    } catch (InvocationTargetException e) {
      throw new SSLInitializationException("Exception while constructing '" + className +
       "' SSL factory: " + e.toString());
    } catch (ExceptionInInitializerError e) {
      throw new SSLInitializationException("Exception while constructing '" + className+
       "' SSL factory: " + e.toString());
    } catch (SecurityException e) {
      throw new SSLInitializationException("Security Exception while trying to construct SSL factory class");
    }
  }

  /**
   * Set whether the SSLSocket should use client mode.  Must be called
   * before any of the createSocket(..) methods are called, and
   * not guaranteed to have any effect (depending on how a subclass
   * implements this method).
   *
   * @param useClientMode true means client mode, false means server mode.
   */
  public void setUseClientMode(boolean useClientMode) {
    // Stored as TRUE or FALSE, so subclasses can tell an explicit choice from DEFAULT, which means
    // the setter was never called.
    this.useClientMode = useClientMode ? TRUE : FALSE;
  }

  /**
   * Flag whether client authentication is needed.
   * (for the server socket this is certificate authentication).
   *
   * @param needClientAuth true means client authentication is needed, false means is not
   */
  public void setNeedClientAuth(boolean needClientAuth) {
    this.needClientAuth = needClientAuth ? TRUE : FALSE;
  }

  /**
   * Client-mode, client-auth and protocol settings must be made before a socket is created. They
   * are applied only at creation.
   */
  public abstract Socket createSocket(InetAddress host,
                                      int port)
    throws IOException;

  public abstract Socket createSocket(InetAddress host,
                                      int port,
                                      InetAddress localHost,
                                      int localPort)
    throws IOException;

  public abstract Socket createSocket(String host,
                                      int port)
    throws IOException, UnknownHostException;

  public abstract Socket createSocket(String host,
                                      int port,
                                      InetAddress localHost,
                                      int localPort)
    throws IOException, UnknownHostException;

  /**
   * The same rule applies here: the setters must be called before these methods.
   */
  public abstract ServerSocket createServerSocket(int port)
    throws IOException;

  public abstract ServerSocket createServerSocket(int port,
                                                  int backlog)
    throws IOException;

  public abstract ServerSocket createServerSocket(int port,
                                                  int backlog,
                                                  InetAddress ifAddress)
    throws IOException;

  /**
   * Get a short description of the SSL socket's state.  This information is
   * implementation dependent.  Tracers typically use this information.
   */
  public abstract String getSSLDescription(Socket socket)
    throws ClassCastException;

  /**
   * Get a verbose description of the SSL socket's state.  This information is
   * implementation dependent.  This is similar to getSSLDescription, but is
   * more detailed in nature.
   */
  public abstract String getSSLVerboseDescription(Socket socket)
    throws ClassCastException;

  /**
   * Both fields start as DEFAULT. Each subclass decides what DEFAULT means for its sockets.
   */
  protected int useClientMode = DEFAULT;
  protected int needClientAuth = DEFAULT;

  /**
   * These are tri-state values for the two fields above. They are not booleans.
   */
  protected static final int FALSE = 0;
  protected static final int TRUE  = 1;
  protected static final int DEFAULT = 2;
}
