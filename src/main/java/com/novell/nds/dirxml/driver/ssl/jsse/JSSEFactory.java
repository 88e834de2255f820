package com.novell.nds.dirxml.driver.ssl.jsse;

import com.novell.nds.dirxml.driver.ssl.KeyStoreSSLFactory;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;
import com.novell.nds.dirxml.driver.ssl.SecureRandomFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * JSSE implementation of keystore-based SSL Factory.
 */
public class JSSEFactory
       extends    KeyStoreSSLFactory {

  /**
   * The public no-argument constructor is required, because SSLFactory.getInstance("keystore")
   * creates this class reflectively.
   */
  public JSSEFactory() {
  }

  /**
   * Load a user-managed or temporary keystore
   *
   * @param keyStoreName the name of the existing keystore
   * @param keyStorePassword the password for the keystore
   *
   * @exception SSLInitializationException
   */
  public void setKeyStore(String keyStoreName, char[] keyStorePassword)
    throws SSLInitializationException {
    // This replaces any earlier keystore but leaves sslContext and the cached socket factories
    // unchanged. setKey must follow to build a context from the new keystore.
    try {
      // Create a keystore.
      keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Load the requested keystore.
      try (FileInputStream in = new FileInputStream(keyStoreName)) {
        // The file must be in the platform default keystore type. A file in another format fails
        // here.
        keystore.load(in, keyStorePassword);
      }
    } catch (GeneralSecurityException kse) {
      // We couldn't initialize the keystore, get out.
      throw new SSLInitializationException(kse.toString());
    } catch (IOException ie) {
      // A missing or unreadable file also ends up here, as an IOException.
      throw new SSLInitializationException(ie.toString());
    }
  }

  /**
   * Set the key to be used from the keystore.
   *
   * @param keyAlias the alias of the key in the keystore, if
   * null, the default key selection is used.
   * @param keyPassword the key password, or null if there isn't one, meaning
   * that only server authentication will be used.
   *
   * @exception IllegalStateException the keystore has not yet been
   * initialized with any keys (via setKeyStore(...)).
   * @exception SSLInitializationException
   */
  public void setKey(String keyAlias, char[] keyPassword)
    throws SSLInitializationException {
    // Make sure that the caller set the keystore already...
    if (null == keystore) {
      throw new IllegalStateException("KeyStore has not been initialized");
    }
    try {
      // Trust comes from the same keystore as the keys. Peer certificates must therefore chain to
      // an entry in this keystore.
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

      tmf.init(keystore);

      KeyManagerFactory kmf = null;
      JSSEKeyManager km = null;
      // With a null key password no key managers are given to the context. This side then presents
      // no certificate.
      if (null != keyPassword) {
        // Initialize the key manager factory with the keystore and key password.
        kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, keyPassword);
        // With an alias, JSSEKeyManager pins every handshake to that key. With a null alias the
        // factory's default key selection applies.
        if (keyAlias != null) {
          km = new JSSEKeyManager(kmf, keyAlias);
        }
      }
      // Create a new SSL context and initialize it with the keystore.
      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(
        kmf == null ? null :
        (km == null ? kmf.getKeyManagers() : new KeyManager[]{km}),
        tmf.getTrustManagers(), SecureRandomFactory.getSecureRandom());
      serverSocketFactory = null;
      socketFactory = null;
    } catch (GeneralSecurityException kse) {
      // We couldn't initialize the keystore, get out.
      throw new SSLInitializationException(kse.toString());
    }
  }

  public ServerSocket createServerSocket(int port)
    throws IOException {
    // The server socket factory is fetched once per context and cached. Until sslContext exists,
    // this throws IllegalStateException.
    initServerSocketFactory();
    SSLServerSocket serverSocket = (SSLServerSocket)serverSocketFactory.createServerSocket(port);
    configureServerSocket(serverSocket);
    return serverSocket;
  }

  /**
   * Set the protocol to be used.  The value is applied when sockets
   * are created.
   */
  public void setSecureProtocol(String protocol) {
    // The value is not checked here. An unknown value throws IllegalArgumentException only when a
    // socket is configured, which happens after the socket has been created.
    secureProtocol = protocol;
  }

  public ServerSocket createServerSocket(int port,
                                         int backlog)
    throws IOException {
    initServerSocketFactory();
    SSLServerSocket serverSocket = (SSLServerSocket)serverSocketFactory.createServerSocket(port, backlog);
    configureServerSocket(serverSocket);
    return serverSocket;
  }

  public ServerSocket createServerSocket(int port,
                                         int backlog,
                                         InetAddress iF)
    throws IOException {
    initServerSocketFactory();
    SSLServerSocket serverSocket = (SSLServerSocket)serverSocketFactory.createServerSocket(port, backlog, iF);
    configureServerSocket(serverSocket);
    return serverSocket;
  }

  public Socket createSocket(InetAddress host,
                             int port)
    throws IOException {
    initSocketFactory();
    SSLSocket socket = (SSLSocket)socketFactory.createSocket(host, port);
    configureSocket(socket);
    return socket;
  }

  public Socket createSocket(InetAddress host,
                             int port,
                             InetAddress localHost,
                             int localPort)
    throws IOException {
    initSocketFactory();
    SSLSocket socket = (SSLSocket)socketFactory.createSocket(host, port, localHost, localPort);
    configureSocket(socket);
    return socket;
  }

  public Socket createSocket(String host,
                             int port)
    throws IOException, UnknownHostException {
    initSocketFactory();
    SSLSocket socket = (SSLSocket)socketFactory.createSocket(host, port);
    configureSocket(socket);
    return socket;
  }

  public Socket createSocket(String host,
                             int port,
                             InetAddress localHost,
                             int localPort)
    throws IOException, UnknownHostException {
    initSocketFactory();
    SSLSocket socket = (SSLSocket)socketFactory.createSocket(host, port, localHost, localPort);
    configureSocket(socket);
    return socket;
  }

  /**
   * Get a short description of the SSL socket's state.  This information is
   * implementation dependent.  Tracers typically use this information.
   */
  public String getSSLDescription(Socket socket)
    throws ClassCastException {
    return getDescription(socket, false);
  }

  /**
   * Get a verbose description of the SSL socket's state.  This information is
   * implementation dependent.  This is similar to getSSLDescription, but is
   * more detailed in nature.
   */
  public String getSSLVerboseDescription(Socket socket)
    throws ClassCastException {
    return getDescription(socket, true);
  }

  private String getDescription(Socket socket, boolean verbose)
    throws ClassCastException {
    // A socket that is not an SSLSocket throws ClassCastException, as declared. getSession starts
    // the handshake if none has run yet.
    SSLSocket sslSocket = (SSLSocket)socket;
    SSLSession sslSession = sslSocket.getSession();
    // Construct a tracer String for the detected cipher suite.
    StringBuffer sb = new StringBuffer();
    sb.append("JSSE Socket, cipher suite: ");
    sb.append(sslSession.getCipherSuite());
    sb.append(" , peer host: ");
    sb.append(sslSession.getPeerHost());
    if (verbose) {
      // Peer certificates are only listed in verbose mode.
      try {
        // This throws when the peer was not authenticated, for example a client that sent no
        // certificate. The exception text is appended to the description instead of being thrown.
        Certificate[] certs = sslSession.getPeerCertificates();
        if (null != certs && certs.length > 0) {
          sb.append(" , peer certificates:\n");
          for (int i=0; i<certs.length; i++) {
            sb.append(certs[i].toString());
            sb.append('\n');
          }
        }
      } catch (SSLPeerUnverifiedException spue) {
        // no big deal.
        sb.append(", ");
        sb.append(spue.toString());
      }
    }
    return sb.toString();
  }

  private void initServerSocketFactory() {
    if (null == serverSocketFactory) {
      if (null == sslContext) {
        // We couldn't initialize the SSLContext, so get out.
        throw new IllegalStateException("SSLContext not initialized");
      }
      serverSocketFactory = sslContext.getServerSocketFactory();
    }
  }

  private void initSocketFactory() {
    if (null == socketFactory) {
      if (null == sslContext) {
        // We couldn't initialize the SSLContext, so get out.
        throw new IllegalStateException("SSLContext not initialized");
      }
      socketFactory = sslContext.getSocketFactory();
    }
  }

  private void configureServerSocket(SSLServerSocket serverSocket) {
    // The mode changes only for an explicit TRUE, and DEFAULT keeps the server socket's own mode.
    // Client auth is required only while the socket stays in server mode.
    if (useClientMode == TRUE)
      serverSocket.setUseClientMode(true);
      if(useClientMode != TRUE && needClientAuth == TRUE)
      serverSocket.setNeedClientAuth(true);
     // Set the SSL protocol which should
     // be supported by the server socket.

    List<String> protocols = new LinkedList<>();
    // The setting is mapped to a JSSE name: TLSv1_1 becomes TLSv1.1 and TLSv1_2 becomes TLSv1.2.
    // Exactly one protocol is enabled, and any other value throws.
    if (secureProtocol != null && !secureProtocol.isEmpty()){
        switch (secureProtocol) {
            case "TLSv1":
                protocols.add("TLSv1");
                break;
            case "TLSv1_1":
                protocols.add("TLSv1.1");
                break;
            case "TLSv1_2":
                protocols.add("TLSv1.2");
                break;
            default:
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                    // The socket is discarded either way.
                }
                throw new IllegalArgumentException("Invalid value " + secureProtocol + " specified for secureprotocol.");
        }
    }
    else {
        // With no setting, every supported protocol whose name contains no "SSL" in any case is
        // enabled. For example, SSLv3 and SSLv2Hello are dropped while TLSv1.2 stays.
        for (String protocol : serverSocket.getSupportedProtocols()) {
            if (!protocol.toUpperCase().contains("SSL")) {
                protocols.add(protocol);
            }
        }
    }
    serverSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
  }

  private void configureSocket(SSLSocket socket) {
    // Client sockets keep client mode unless FALSE is set explicitly. Client auth is required only
    // after switching to server mode.
    if (useClientMode == FALSE)
      socket.setUseClientMode(false);
    if (useClientMode == FALSE && needClientAuth == TRUE)
      socket.setNeedClientAuth(true);
    // Set the SSL protocol which should
    // be supported by the SSL socket.
    List<String> protocols = new LinkedList<>();
    if (secureProtocol != null && !secureProtocol.isEmpty()) {
        switch (secureProtocol) {
            case "TLSv1":
                protocols.add("TLSv1");
                break;
            case "TLSv1_1":
                protocols.add("TLSv1.1");
                break;
            case "TLSv1_2":
                protocols.add("TLSv1.2");
                break;
            default:
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // The socket is discarded either way.
                }
                throw new IllegalArgumentException("Invalid value " + secureProtocol + " specified for secureprotocol.");
        }
    }
    else {
        for (String protocol : socket.getSupportedProtocols()) {
            if (!protocol.toUpperCase().contains("SSL")) {
                protocols.add(protocol);
            }
        }
    }
    socket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
  }

  /**
   * Subclasses fill keystore and sslContext directly. The socket factories are derived from
   * sslContext on first use.
   */
  protected KeyStore keystore = null;
  protected SSLContext sslContext = null;
  protected SSLServerSocketFactory serverSocketFactory = null;
  protected SSLSocketFactory socketFactory = null;
  protected String secureProtocol = null;
}
