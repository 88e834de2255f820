package com.novell.nds.ntls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * This class implements a wrapper for the standard java.net.ServerSocket
 * that provides support for the Novell NTLS protocol.
 */
public class NTLSServerSocket extends ServerSocket
{
   /**
    * Constant for the NTLS KMO name property.
    */
   public static final String PROP_KMO_NAME = "jntls.kmo";


   /**
    * Constant for the NTLS role.
    */
   public static final String PROP_CLIENT_MODE =
      "jntls.use_client_mode";


   /**
    * Constant for client authentication flag.
    */
   public static final String PROP_NEED_CLIENT_AUTH =
      "jntls.need_client_auth";


   /**
    * Constant value signifying TRUE boolean value.
    */
   public static final String VALUE_TRUE = "true";


   /**
    * Constant value signifying FALSE boolean value.
    */
   public static final String VALUE_FALSE = "false";


   /**
    * Configuration properties for created sockets.
    */
   protected Properties properties = new Properties();


   /**
    * Construct an NTLS server socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "false"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param properties     configuration properties to filter and use.
    * @throws IOException   unable to create initial socket or SSL environment.
    */
   public NTLSServerSocket(Properties properties) throws IOException
   {
      // A missing jntls.kmo makes this throw NullPointerException, since Properties rejects null
      // values.
      this.properties.setProperty(PROP_KMO_NAME, properties.getProperty(PROP_KMO_NAME));
      // Server defaults differ from NTLSSocket: an unset role or client-auth value becomes "false"
      // here, so accepted sockets handshake as server without requiring client authentication.
      this.properties.setProperty(PROP_CLIENT_MODE, properties.getProperty(PROP_CLIENT_MODE, VALUE_FALSE));
      this.properties.setProperty(PROP_NEED_CLIENT_AUTH, properties.getProperty(PROP_NEED_CLIENT_AUTH, VALUE_FALSE));

      //Don't need a real socket, just an NTLSSocket instance (for JNI).
      NTLSSocket socket = new NTLSSocket(properties);

      //Preload SSL stuff...
      long sslCtx = socket.SSL_CTX_new(this.properties.getProperty(PROP_KMO_NAME),
         properties.getProperty(PROP_NEED_CLIENT_AUTH, VALUE_FALSE).equals(VALUE_TRUE));
      // The context exists only to fail early, since an IOException from SSL_CTX_new aborts
      // construction. It is freed at once because each accepted socket builds its own.
      socket.SSL_CTX_free(sslCtx);
   }

   /**
    * Construct an NTLS server socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "false"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param port           the port number, or 0 to use a port number assigned by the system.
    * @param properties     configuration properties to filter and use.
    * @throws IOException   unable to create initial socket or SSL environment.
    */
   public NTLSServerSocket(int port, Properties properties) throws IOException
   {
      // Backlog 50 and a null address, which binds to all local interfaces.
      this(port, 50, null, properties);
   }


   /**
    * Construct an NTLS server socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "false"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param port           the port number, or 0 to use a port number assigned by the system.
    * @param backlog        requested maximum length of the queue of incoming connections.
    * @param properties     configuration properties to filter and use.
    * @throws IOException   unable to create initial socket or SSL environment.
    */
   public NTLSServerSocket(int port, int backlog, Properties properties)
      throws IOException
   {
      this(port, backlog, null, properties);
   }


   /**
    * Constructs a server socket for NTLS only.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "false"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param port           the port number, or 0 to use a port number assigned by the system.
    * @param backlog        requested maximum length of the queue of incoming connections.
    * @param bindAddr       the local InetAddress the server will bind to.
    * @param properties     configuration properties to filter and use.
    * @throws IOException   unable to create initial socket or SSL environment.
    */
   public NTLSServerSocket(int port, int backlog, InetAddress bindAddr,
      Properties properties) throws IOException
   {
      // Property filtering and the SSL preload run before the port check, so an invalid port is
      // reported only after the native context was created and freed.
      this(properties);

      if (port < 0 || port > 65535)
         throw new IllegalArgumentException("Port value out of range: " + port);

      // A backlog of 0 or below falls back to 50, e.g. 0 becomes 50.
      if (backlog < 1)
         backlog = 50;
      try {
         bind(new InetSocketAddress(bindAddr, port), backlog);
      } catch (SecurityException e) {
         // Closing before rethrowing releases the unbound socket, so a failed bind leaves nothing
         // open.
         close();
         throw e; 
      } catch (IOException e) {
         close();
         throw e; 
      }
   }


   /**
    * Same as java.net.ServerSocket.accept() built on NTLS and new handshake.
    *
    * @throws SocketException   the socket is closed or not bound.
    * @throws IOException       unable to complete handshake in timeout period.
    */
   public Socket accept() throws IOException
   {
      if (isClosed())
         throw new SocketException("Socket is closed");
      if (!isBound())
         throw new SocketException("Socket is not bound yet");

      NTLSSocket socket = new NTLSSocket(properties);
      // implAccept fills the unconnected NTLSSocket with the accepted TCP connection. No SSL state
      // exists yet.
      implAccept(socket);

      boolean success = false;

      // The handshake is bounded by HANDSHAKE_TIMEOUT, so a slow or failing peer raises
      // IOException here instead of blocking later reads.
      try {
         //Don't proceed until handshake is complete.
         socket.doPostAcceptHandshake();
         success = true;
         return socket;
      } finally {
         // On any failure, runtime exceptions included, the half-open socket is closed. Errors
         // from close are swallowed so the handshake exception is the one thrown.
         if (!success) {
            try {
               socket.close();
            } catch (Throwable t) {}
         }
      }
   }
}
