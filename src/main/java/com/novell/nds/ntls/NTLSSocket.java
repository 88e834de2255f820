package com.novell.nds.ntls;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.util.XdsDN;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Class implementing a wrapper to a standard java.net.Socket with
 * support for the Novell NTLS protocol.
 */
public class NTLSSocket extends Socket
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
    * NTLS Handshake maximum stall time in milliseconds.
    */
   public static final int HANDSHAKE_TIMEOUT = 60000; //ms


   /**
    * The name of the NTLS KMO object to use.
    */
   protected String kmo;


   /**
    * The role we will play when we handshake.
    */
   protected boolean clientMode;


   /**
    * Whether the client must authenticate.
    */
   protected boolean clientAuth;


   /**
    * Stream for reading decrypted data from socket.
    */
   protected NTLSSocketInputStream inputStream = null;


   /**
    * Stream for writing unencrypted data to socket.
    */
   protected NTLSSocketOutputStream outputStream = null;


   /**
    * The SSL Context object pointer.
    */
   protected long sslCtx = 0;


   /**
    * The SSL object pointer.
    */
   protected long ssl = 0;


   /**
    * Lock for SSL object pointer.
    */
   protected Object sslGate = new Object();


   /**
    * Lock for SSL SSL_read method.
    */
   protected Object readGate = new Object();


   /**
    * Lock for SSL SSL_write method.
    */
   protected Object writeGate = new Object();


   /**
    * Use counter for SSL pointers.
    */
   protected int sslUseCount;


   /**
    * Tree name for JNI usage.
    */
   protected static String treeName = null;


   /**
    * Tree Entry Name for JNI usage.
    */
   protected static String serverDN = null;


   static
   {
      // The native library must be loaded before initClass or any other native method is called.
      System.loadLibrary("jntls");

      initClass();

      try
      {
         // If the DN lookup fails or the DN has no tree name, treeName and serverDN stay null and
         // are still passed to every SSL_CTX_new call.
         DDSServ.ServerInfo serverInfo = DDSServ.getServerInfo(false, false);
         char[] delims = { '0', '0', '.', '.', '+', '=', '*', '\\' };
         XdsDN dn = new XdsDN(serverInfo.getDN(), delims);
         if (dn.hasTreeName()) {
            treeName = dn.getDNFragment(delims, 0, 1, false);

            //Remove the tree name from the DN to get the dn of the server.
            serverDN = dn.getDNFragment(delims, 1, -1, false);
         }
         else {
            // Thrown only to reach the empty catch below, so a missing tree name ends the same way
            // as a failed lookup.
            throw new DSErr(DSErr.ERR_SYSTEM_FAILURE);
         }
      }
      catch (DSErr e) {
      }
   }


   /**
    * Function to initialize JNI specific NTLS functionality.
    */
   private static native void initClass();


   /**
    * Construct an NTLS socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @throws IllegalArgumentException
    *                the required configuration is invalid.
    */
   public NTLSSocket(Properties properties) throws IllegalArgumentException
   {
      // kmo is null when the property is absent, and it is passed to the native context as is.
      this.kmo = properties.getProperty(PROP_KMO_NAME);
      // Unlike NTLSServerSocket, an unset role or client-auth value defaults to "true" here. Any
      // value other than exactly "true" means false.
      this.clientMode =
         (properties.getProperty(PROP_CLIENT_MODE, VALUE_TRUE).equals(VALUE_TRUE));
      this.clientAuth =
         (properties.getProperty(PROP_NEED_CLIENT_AUTH, VALUE_TRUE).equals(VALUE_TRUE));
   }


   /**
    * Construct an NTLS socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param host        the host name (or IP-literal) of the destination.
    * @param port        the port number.
    * @param properties     configuration properties to filter and use.
    * @throws UnknownHostException
    *                if the specified host could not be resolved.
    * @throws IOException
    *                if an error occurs communicating with the destination.
    *                (e.g. not the right NTLS variant, or handshake fails)
    */
   public NTLSSocket(String host, int port, Properties properties)
      throws UnknownHostException, IOException
   {
      // A null host skips the connect, leaving a socket bound to an ephemeral local port but not
      // connected.
      this((host == null) ? null : new InetSocketAddress(host, port),
         new InetSocketAddress(0),
         properties);
   }

   /**
    * Construct an NTLS socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param address        the host IP address of the destination.
    * @param port        the port number.
    * @param properties     configuration properties to filter and use.
    * @throws IOException
    *                if an error occurs communicating with the destination.
    *                (e.g. not the right NTLS variant, or handshake fails)
    */
   public NTLSSocket(InetAddress address, int port, Properties properties)
      throws IOException
   {
      this((address == null) ? null : new InetSocketAddress(address, port),
         new InetSocketAddress(0),
         properties);
   }


   /**
    * Construct an NTLS socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param host           the host name (or IP-literal) of the destination.
    * @param port           the port number.
    * @param localAddr      local address to bind to.
    * @param localPort      local port to bind to.
    * @param properties     configuration properties to filter and use.
    * @throws IOException
    *                if an error occurs communicating with the destination.
    *                (e.g. not the right NTLS variant, or handshake fails)
    */
   public NTLSSocket(String host, int port, InetAddress localAddr,
      int localPort, Properties properties) throws IOException
   {
      this((host == null) ? null : new InetSocketAddress(host, port),
         new InetSocketAddress(localAddr, localPort),
         properties);
   }


   /**
    * Construct an NTLS socket.
    * <p>
    * The following properties are used filtered from TRUST-MANAGER configuration:
    * <table border="1">
    *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
    *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
    *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
    * </table>
    * All other TRUST-MANAGER properties are used by listed properties.
    *
    * @param address        the host IP address of the destination.
    * @param port           the port number.
    * @param localAddr      local address to bind to.
    * @param localPort      local port to bind to.
    * @param properties     configuration properties to filter and use.
    * @throws IOException
    *                if an error occurs communicating with the destination.
    *                (e.g. not the right NTLS variant, or handshake fails)
    */
   public NTLSSocket(InetAddress address, int port, InetAddress localAddr,
      int localPort, Properties properties) throws IOException
   {
      this((address == null) ? null : new InetSocketAddress(address, port),
         new InetSocketAddress(localAddr, localPort),
         properties);
   }


  /**
   * Construct an NTLS socket.
   * <p>
   * The following properties are used filtered from TRUST-MANAGER configuration:
   * <table border="1">
   *     <tr><td>jntls.kmo</td><td>The NTLSManager name</td></tr>
   *     <tr><td>jntls.use_client_mode (optional)</td><td>NTLS handshake role; "true" for client mode</td></tr>
   *     <tr><td>jntls.need_client_auth (optional)</td><td>Client authentication flag; default is "true"</td></tr>
   * </table>
   * All other TRUST-MANAGER properties are used by listed properties.
   *
   *
   * @throws IOException
   *                if an error occurs communicating with the destination.
   *                (e.g. not the right NTLS variant, or handshake fails)
   */
   public NTLSSocket(SocketAddress remoteAddr, SocketAddress localAddr,
      Properties properties) throws IOException
   {
      this(properties);

      // A null local address binds to the wildcard address and a system-chosen port.
      if (localAddr == null)
         localAddr = new InetSocketAddress(0);
      bind(localAddr);
      // Socket.connect(SocketAddress) delegates to connect(SocketAddress, int), so the override
      // below runs the NTLS handshake, with no connect timeout.
      if (remoteAddr != null) 
         connect(remoteAddr);
   }


   /**
    * Same function as java.net.Socket.connect() built on NTLS handshake.
    *
    * @throws IOException
    *                if an error occurs communicating with the destination.
    *                (e.g. not the right NTLS variant, or handshake fails)
    */
   public void connect(SocketAddress remoteAddr, int timeout) throws IOException
   {
      boolean success = false;
      int oldSoTimeout = 0;
      synchronized (sslGate)
      {
         try
         {
            // This useSSL is the reference that keeps ssl and sslCtx alive for the whole
            // connection, and close() drops it. It is taken only on the first connect of an
            // unconnected socket.
            if (!isConnected() && (sslCtx == 0)) {
               useSSL();
               sslCtx = SSL_CTX_new(kmo, clientAuth);
            }

            super.connect(remoteAddr, timeout);

            // The caller's read timeout is saved and replaced, so the native handshake cannot
            // stall longer than HANDSHAKE_TIMEOUT (60000 ms).
            oldSoTimeout = getSoTimeout();
            setSoTimeout(HANDSHAKE_TIMEOUT);

            ssl = SSL_new(sslCtx);

            //Prevent continuous read operation that might prevent write method
            // from executing.
            synchronized (writeGate) {
               // Lock order is sslGate, then writeGate, then readGate, the same as in
               // doPostAcceptHandshake. read and write release sslGate before taking their own
               // gate. Keep this order to avoid deadlock.
               synchronized (readGate) {
                  if (clientMode) {
                     SSL_connect(ssl);
                  } else {
                     SSL_accept(ssl);
                  }
                  success = true;
               }
            }
         }
         finally
         {
            // On failure the reference taken by useSSL is dropped, which frees ssl and sslCtx
            // unless a read or write still holds them.
            if (!isConnected() || !success)
            {
               //Oops, bail on SSL stuff.
               releaseSSL();
            }
            //Restore timeout.
            try {
               // A failure to restore the timeout is ignored so it cannot hide the handshake
               // exception.
               setSoTimeout(oldSoTimeout);
            } catch (IOException e) {}
         }
      }
   }


   /**
    * Performs handshake on connection made by NTLSServerSocket.
    *
    * @throws IOException
    *                if client did not complete handshake in timeout period.
    */
   protected void doPostAcceptHandshake() throws IOException
   {
      //Will restore this after handshake.
      int oldSoTimeout = getSoTimeout();

      //Local flag for success.
      boolean success = false;

      // Same steps as connect(), but the TCP connection already exists from implAccept and the
      // context is always created here.
      synchronized (sslGate)
      {
         try
         {
            //Like a connect() call now.
            useSSL();
            sslCtx = SSL_CTX_new(kmo, clientAuth);
            ssl = SSL_new(sslCtx);

            synchronized (writeGate) {
               //Not necessary, but for consistency.
               synchronized (readGate) {
                  // The timeout is set inside the gates but restored in the finally, on success
                  // and failure alike.
                  setSoTimeout(HANDSHAKE_TIMEOUT);
                  if (clientMode) {
                     SSL_connect(ssl);
                  }
                  else {
                     SSL_accept(ssl);
                  }
                  success = true;
               }
            }
         }
         finally
         {
            if (!success)
            {
               //Okay, bail on SSL stuff.
               releaseSSL();
            }
            //Restore timeout.
            try {
               setSoTimeout(oldSoTimeout);
            }
            catch (IOException e) {}
         }
      }
   }


   /**
    * Disconnect SSL then the TCP socket.
    */
   public void close() throws IOException
   {
      // SSL is shut down before the TCP socket closes, so SSL_shutdown can still send on it. If a
      // read or write still holds a reference, freeing waits until that call releases it.
      synchronized (sslGate) {
         if (!isClosed())
            releaseSSL();
         super.close();
      }
   }


   /**
    * Same as java.net.Socket.getInputStream().
    *
    * @throws IOException      if socket is not connected.
    */
   public InputStream getInputStream() throws IOException
   {
      // Called only for its checks: it throws if the socket is closed or not connected. The plain
      // stream is not returned.
      super.getInputStream();

      // One wrapper per socket, created on first use and then reused.
      if (inputStream == null)
         inputStream = new NTLSSocketInputStream(this);
      return inputStream;
   }


   /**
    * Same as java.net.Socket.getOutputStream().
    *
    * @throws IOException      if socket is not connected.
    */
   public OutputStream getOutputStream() throws IOException
   {
      super.getOutputStream();

      if (outputStream == null)
         outputStream = new NTLSSocketOutputStream(this);
      return outputStream;
   }


   /**
    * Returns a string describing algorithm, cipher and bits in use.
    */
   public String getConnectionDescription()
   {
      // Passes the current pointer, which is 0 before the handshake and after the connection is
      // released.
      return getConnectionDescription(ssl);
   }


   /**
    * Reads from encrypted socket.
    *
    * @throws IOException      if error occurred reading or socket is not connected.
    */
   protected int rawRead(byte[] buf) throws IOException
   {
      // Bypasses encryption and carries the encrypted bytes of the plain TCP stream.
      return super.getInputStream().read(buf);
   }


   /**
    * Writes to encrypted socket.
    *
    * @throws IOException      if error occurred writing or socket is not connected.
    */
   protected void rawWrite(byte[] buf) throws IOException
   {
      super.getOutputStream().write(buf);
   }


   /**
    * Encrypted write to socket.
    * <p>
    * Based on java.net.Socket.getOutputStream().write().
    *
    * @see java.net.Socket#getOutputStream
    *
    * @throws ArrayIndexOutOfBoundsException
    *                if the offset or count is out of range for the buffer.
    */
   protected void write(byte[] buf, int offset, int count) throws IOException
   {
      try
      {
         synchronized (sslGate) {
            // The reference is taken before ssl is checked, so a concurrent close cannot free ssl
            // mid-write. The finally always balances it, even when this check throws.
            useSSL();
            if (ssl == 0)
               throw new SocketException("Socket is not connected");
         }
         // A count of 0 returns without writing. A negative count or offset, or a range past the
         // end, throws. Example: length 10, offset 8, count 3 gives 11 > 10 and throws.
         if (count <= 0  ||  offset < 0
            ||  offset + count > buf.length)
         {
            if (count == 0) {
               return;
            }
            else {
               throw new ArrayIndexOutOfBoundsException();
            }
         }

         // Only writeGate is held during SSL_write, so a read blocked under readGate does not stop
         // writes.
         synchronized (writeGate) {
            SSL_write(ssl, buf, offset, count);
         }
      }
      finally
      {
         releaseSSL();
      }
   }


   /**
    * Encrypted read from socket.
    * <p>
    * Based on java.net.Socket.getInputStream().read().
    *
    * @return
    *                the result of SSL_read, or 0 if count is 0.
    * @see java.net.Socket#getInputStream
    *
    * @throws ArrayIndexOutOfBoundsException
    *                if the offset or count is out of range for the buffer.
    */
   protected int read(byte[] buf, int offset, int count) throws IOException
   {
      try
      {
         synchronized (sslGate) {
            useSSL();
            if (ssl == 0)
               throw new SocketException("Socket is not connected");
         }
         if (isClosed())
            throw new SocketException("Socket is closed");
         // Same range rule as write, except that a count of 0 returns 0.
         if (count <= 0  ||  offset < 0
            ||  offset + count > buf.length)
         {
            if (count == 0) {
               return 0;
            }
            else {
               throw new ArrayIndexOutOfBoundsException();
            }
         }

         synchronized (readGate) {
            return SSL_read(ssl, buf, offset, count);
         }
      }
      finally
      {
         releaseSSL();
      }
   }


   /**
    * Tests bytes on socket.
    *
    * @return
    *                number of bytes available on the underlying socket.
    *
    * @throws IOException
    *                if an error occurs.
    */
   protected int rawAvailable() throws IOException
   {
      return super.getInputStream().available();
   }


   /**
    * Flushes data to the socket.
    *
    * @throws IOException
    *                if an error occurs.
    */
   protected void rawFlush() throws IOException
   {
      super.getOutputStream().flush();
   }


   /**
    * Indicates an SSL operation is in progress so the connection can't be
    * released.
    */
   protected void useSSL()
   {
      synchronized (sslGate) {
         ++sslUseCount;
      }
   }


   /**
    * Releases SSL pointers from use.
    */
   protected void releaseSSL()
   {
      synchronized (sslGate) {
         // The count is clamped at 0, so extra releases, such as close() after a failed handshake,
         // never drive it negative.
         if (--sslUseCount <= 0)
         {
            sslUseCount = 0;
            if (ssl != 0)
            {
               // The session is shut down and freed before its context. Both pointers are zeroed
               // so a later release does not free them again.
               SSL_shutdown(ssl);
               SSL_free(ssl);
               ssl = 0;
            }
            if (sslCtx != 0)
            {
               SSL_CTX_free(sslCtx);
               sslCtx = 0;
            }
         }
      }
   }


   /**
    * Creates an SSL context structure.
    */
   protected long SSL_CTX_new(String kmo, boolean clientAuth) throws IOException
   {
      // serverDN and treeName come from the static initializer and may be null.
      return SSL_CTX_new(kmo, serverDN, treeName, clientAuth);
   }


   /**
    * Native method for SSL_CTX_new.
    */
   protected native long SSL_CTX_new(String kmo, String serverDN, String treeName,
         boolean clientAuth) throws IOException;


   /**
    * Native method for SSL_CTX_free.
    */
   protected native void SSL_CTX_free(long ctx);


   /**
    * Native method for SSL_new.
    */
   protected native long SSL_new(long ctx) throws IOException;


   /**
    * Native method for SSL_free.
    */
   protected native void SSL_free(long ssl);


   /**
    * Used by JNI socket.getConnectionDescription().
    */
   protected native String getConnectionDescription(long ssl);


   /**
    * Native method that performs handshake as a client.
    */
   protected native void SSL_connect(long ssl) throws IOException;


   /**
    * Native method that performs handshake as a server.
    */
   protected native void SSL_accept(long ssl) throws IOException;


   /**
    * Native method for SSL_shutdown.
    */
   protected native void SSL_shutdown(long ssl);


   /**
    * Native method for SSL_read.
    */
   protected native int SSL_read(long ssl, byte [] buf, int offset, int count)
      throws IOException;


   /**
    * Native method for SSL_write.
    */
   protected native void SSL_write(long ssl, byte [] buf, int offset, int count)
      throws IOException;
}
