/*
 * Creates SSL client and server sockets from a JKS key store through the legacy com.sun.net.ssl
 * API. Callers must run setKeyStore, then setKey, which builds the SSLContext that the socket
 * methods share. Each create method gets a socket factory from that context on first use and keeps
 * it, then applies the mode flags inherited from the superclass. The static block registers the
 * JSSE provider once, when the class loads.
 */
package com.novell.nds.dirxml.driver.ssl.jsse;

import com.novell.nds.dirxml.driver.ssl.KeyStoreSSLFactory;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class JSSEFactory
    extends KeyStoreSSLFactory
{
    static
    {
        // Runs before any instance exists, so the getInstance lookups for "SunX509" and "SSL"
        // below can resolve through this provider.
        Security.addProvider (new Provider());
    }

    public void setKeyStore (String fileName, char[] password) throws SSLInitializationException
    {
        try
        {
            keystore = KeyStore.getInstance ("JKS");
            FileInputStream in = new FileInputStream (fileName);
            // The finally block closes the file whether load succeeds or throws.
            try
            {
                keystore.load (in, password);
            }
            finally
            {
                in.close();
            }
        }
        catch (GeneralSecurityException e)
        {
            // Both checked failures are rewrapped with only their toString text, so the original
            // stack trace is not carried along.
            throw new SSLInitializationException (e.toString());
        }
        catch (IOException e)
        {
            throw new SSLInitializationException (e.toString());
        }
    }

    public void setKey (String alias, char[] password) throws SSLInitializationException
    {
        // setKeyStore must have succeeded first; otherwise no trust or key material exists.
        if (keystore == null)
            throw new IllegalStateException ("KeyStore has not been initialized");

        try
        {
            // Trust managers come from the same key store that holds the key, so one file supplies
            // both the local identity and the trusted peers.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance ("SunX509");
            tmf.init (keystore);

            KeyManagerFactory kmf = null;
            // With a null password no KeyManagerFactory is built, and init below receives null key
            // managers.
            if (password != null)
            {
                kmf = KeyManagerFactory.getInstance ("SunX509");
                kmf.init (keystore, password);
            }
            
            // Each call builds and stores a new context; the socket factories below are taken from
            // whichever context exists when they are first needed.
            sslContext = SSLContext.getInstance ("SSL");
            sslContext.init
            (
                kmf == null ? null : kmf.getKeyManagers(),
                tmf.getTrustManagers(),
                null
            );
        }
        catch (GeneralSecurityException e)
        {
            throw new SSLInitializationException (e.toString());
        }
    }

    public ServerSocket createServerSocket (int port) throws IOException
    {
        // Every server overload does the same three steps: fetch the cached factory, create the
        // socket, apply the mode flags.
        initServerSocketFactory();
        SSLServerSocket socket = (SSLServerSocket)serverSocketFactory.createServerSocket (port);
        configureServerSocket (socket);
        return socket;
    }

    public ServerSocket createServerSocket (int port, int backlog) throws IOException
    {
        initServerSocketFactory();
        SSLServerSocket socket = (SSLServerSocket)serverSocketFactory.createServerSocket (port, backlog);
        configureServerSocket (socket);
        return socket;
    }

    public ServerSocket createServerSocket (int port, int backlog, InetAddress ifAddress)
        throws IOException
    {
        initServerSocketFactory();
        SSLServerSocket socket =
            (SSLServerSocket)serverSocketFactory.createServerSocket (port, backlog, ifAddress);
        configureServerSocket (socket);
        return socket;
    }

    public Socket createSocket (InetAddress address, int port) throws IOException
    {
        // Every client overload follows the same pattern with the plain socket factory.
        initSocketFactory();
        SSLSocket socket = (SSLSocket)socketFactory.createSocket (address, port);
        configureSocket (socket);
        return socket;
    }

    public Socket createSocket
    (
        InetAddress address,
        int port,
        InetAddress localAddress,
        int localPort
    )
    throws IOException
    {
        initSocketFactory();
        SSLSocket socket =
            (SSLSocket)socketFactory.createSocket (address, port, localAddress, localPort);
        configureSocket (socket);
        return socket;
    }

    public Socket createSocket (String host, int port) throws IOException, UnknownHostException
    {
        initSocketFactory();
        SSLSocket socket = (SSLSocket)socketFactory.createSocket (host, port);
        configureSocket (socket);
        return socket;
    }

    public Socket createSocket
    (
        String host,
        int port,
        InetAddress localAddress,
        int localPort
    )
    throws IOException, UnknownHostException
    {
        initSocketFactory();
        SSLSocket socket =
            (SSLSocket)socketFactory.createSocket (host, port, localAddress, localPort);
        configureSocket (socket);
        return socket;
    }

    private void initServerSocketFactory()
    {
        // The factory is fetched once and reused; before setKey has run, the first call throws
        // IllegalStateException.
        if (serverSocketFactory == null)
        {
            if (sslContext == null)
                throw new IllegalStateException ("SSLContext not initialized");
            serverSocketFactory = sslContext.getServerSocketFactory();
        }
    }

    private void initSocketFactory()
    {
        if (socketFactory == null)
        {
            if (sslContext == null)
                throw new IllegalStateException ("SSLContext not initialized");
            socketFactory = sslContext.getSocketFactory();
        }
    }

    private void configureServerSocket (SSLServerSocket socket)
    {
        // A useClientMode of 1 makes the listening socket take the client side of the handshake,
        // and needClientAuth is then skipped. Otherwise a needClientAuth of 1 requires client
        // certificates, and any other values leave the socket's defaults.
        if (useClientMode == 1)
            socket.setUseClientMode (true);
        if (useClientMode != 1 && needClientAuth == 1)
            socket.setNeedClientAuth (true);
    }

    private void configureSocket (SSLSocket socket)
    {
        // Only a useClientMode of 0 turns an outgoing socket into the handshake server, and only
        // in that case does a needClientAuth of 1 demand the peer's certificate.
        if (useClientMode == 0)
            socket.setUseClientMode (false);
        if (useClientMode == 0 && needClientAuth == 1)
            socket.setNeedClientAuth (true);
    }

    /**
     * Set by setKeyStore and read by setKey.
     */
    private KeyStore keystore = null;
    /**
     * Set by setKey and read by both factory initializers.
     */
    private SSLContext sslContext = null;
    private SSLServerSocketFactory serverSocketFactory = null;
    private SSLSocketFactory socketFactory = null;
}
