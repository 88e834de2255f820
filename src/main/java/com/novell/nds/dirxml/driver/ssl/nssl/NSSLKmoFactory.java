package com.novell.nds.dirxml.driver.ssl.nssl;

import com.novell.nds.dirxml.driver.ssl.KmoSSLFactory;
import com.novell.nds.dirxml.driver.ssl.SSLInitializationException;
import com.novell.service.security.net.nssl.SecureServerSocketFactory;
import com.novell.service.security.net.nssl.SecureSocketFactory;
import com.novell.service.security.net.spi.SecureSocketProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class wraps a set of SSL socket operations using the KMO mechanism from
 * eDirectory. Specifically, it uses NSSL rather than NTLS.
 * 
 */
public class NSSLKmoFactory extends KmoSSLFactory
{

	/**
	 * The name is only stored, never checked. A null name is accepted here but makes every later
	 * socket creation throw IllegalStateException.
	 */
	public void setKmo(String kmoName) throws SSLInitializationException
	{
		this.kmoName = kmoName;
	}

	/**
	 * Sockets made later accept only this trusted root (NSSL's nssl.trusted_roots); null or empty
	 * leaves NSSL's default.
	 */
	public void setTrustedRootDN(String trustedRootDN) throws SSLInitializationException
	{
		this.trustedRootDN = trustedRootDN;
	}

	/**
	 * NSSL negotiates the protocol itself and takes no setting for it, so the value is not used.
	 */
	public void setSecureProtocol(String protocol) throws SSLInitializationException
	{
	}

	/**
	 * Returns a server socket which uses all network interfaces on the host,
	 * and is bound to the specified port. The socket is configured with the
	 * socket options (such as accept timeout) given to this factory.
	 */
	public ServerSocket createServerSocket(int port) throws IOException
	{
		initServerSocketFactory();
		// The one-argument form passes backlog 0 and a null interface address to the NSSL factory.
		return serverSocketFactory.create(port, 0, null, getServerSocketProperties());
	}

	/**
	 * Returns a server socket which uses all network interfaces on the host,
	 * and is bound to the specified port. The socket is configured with the
	 * socket options (such as accept timeout) given to this factory.
	 */
	public ServerSocket createServerSocket(int port, int backlog) throws IOException
	{
		initServerSocketFactory();
		return serverSocketFactory.create(port, backlog, null, getServerSocketProperties());
	}

	/**
	 * Returns a server socket which uses only the specified network interface
	 * on the local host, and is bound to a the specified port. The socket is
	 * configured with the socket options (such as accept timeout) given to this
	 * factory.
	 */
	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress)
	throws IOException
	{
		initServerSocketFactory();
		return serverSocketFactory.create(port, backlog, ifAddress, getServerSocketProperties());
	}

	/**
	 * Creates a stream socket and connects it to the specified port number at
	 * the specified IP address.
	 * 
	 * @param host
	 *            the host address
	 * @param port
	 *            the port number
	 * @return the socket
	 * @exception IOException
	 *                if an I/O error occurs when creating the socket
	 */
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		initSocketFactory();
		// A null local address and local port 0 are passed when no local binding was requested.
		return socketFactory.create(host, port, null, 0, getSocketProperties());
	}

	/**
	 * Creates a socket and connects it to the specified remote address on the
	 * specified remote port. The socket will also be bound to the local address
	 * and port suplied.
	 * 
	 * @param host
	 *            the remote address to connect to
	 * @param port
	 *            the remote port to connect to
	 * @param localHost
	 *            the local address the socket is bound to
	 * @param localPort
	 *            the local port the socket is bound to
	 * @exception IOException
	 *                if an I/O error occurs when creating the socket.
	 */
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
	throws IOException
	{
		initSocketFactory();
		return socketFactory.create(host, port, localHost, localPort, getSocketProperties());
	}

	/**
	 * Creates a stream socket and connects it to the specified port number at
	 * the specified IP address.
	 * 
	 * @param host
	 *            the host name
	 * @param port
	 *            the port number
	 * @return the socket
	 * @exception IOException
	 *                if an I/O error occurs when creating the socket.
	 */
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		initSocketFactory();
		// The host name is resolved here, so an unknown host throws UnknownHostException before
		// NSSL is called. A null name resolves to the loopback address.
		return socketFactory.create(InetAddress.getByName(host), port, null, 0, getSocketProperties());
	}

	/**
	 * Creates a socket and connects it to the specified remote address on the
	 * specified remote port. The socket will also be bound to the local address
	 * and port suplied.
	 * 
	 * @param host
	 *            the remote host name to connect to
	 * @param port
	 *            the remote port to connect to
	 * @param localHost
	 *            the local address the socket is bound to
	 * @param localPort
	 *            the local port the socket is bound to
	 * @exception IOException
	 *                if an I/O error occurs when creating the socket.
	 */
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
	throws IOException, UnknownHostException
	{
		initSocketFactory();
		return socketFactory.create(InetAddress.getByName(host), port, localHost, localPort, getSocketProperties());
	}

	/**
	 * Returns a fixed string, since no SSL connection information is
	 * available here.
	 */
	public String getSSLDescription(Socket socket) throws ClassCastException
	{
		// The socket is never inspected, so no ClassCastException is thrown despite the
		// declaration.
		return "JSAS Socket: no SSL connection information is available from SAS";
	}

	/**
	 * Returns the same string as getSSLDescription.
	 */
	public String getSSLVerboseDescription(Socket socket) throws ClassCastException
	{
		return getSSLDescription(socket);
	}

	/**
	 * Local helper function: Creates an NSSL ServerSocketFactory
	 */
	private void initServerSocketFactory()
	{
		// The KMO name is checked on every call, even after the factory exists, so setKmo must run
		// before any socket is created.
		if (null == kmoName)
			throw new IllegalStateException("KMO name not initialized");

		if (null == serverSocketFactory)
			serverSocketFactory = new SecureServerSocketFactory();
	}

	/**
	 * Local helper function: Creates an NSSL SocketFactory
	 */
	private void initSocketFactory()
	{
		if (null == kmoName)
			throw new IllegalStateException("KMO name not initialized");

		if (null == socketFactory)
			socketFactory = new SecureSocketFactory();
	}

	/**
	 * Local helper function: Creates and configures a NSSL
	 * SecureSocketProperties instance for ServerSocket.
	 */
	private SecureSocketProperties getServerSocketProperties()
	{
		SecureSocketProperties ssp = serverSocketFactory.getDefaultProperties();
		// Every server socket is tied to the KMO named by setKmo through this property.
		ssp.put("nssl.keystore", kmoName);
		if (trustedRootDN != null && trustedRootDN.length() > 0)
			ssp.put("nssl.trusted_roots", trustedRootDN);

		// Server sockets follow the same rules as the JSSE server path. TRUE sets client mode and
		// skips need-client-auth; otherwise a TRUE needClientAuth is passed on.
		if (TRUE == useClientMode)
		{
			ssp.put("nssl.use_client_mode", "true");
		}
		if (TRUE != useClientMode)
		{
			if (TRUE == needClientAuth)
			{
				ssp.put("nssl.need_client_auth", "true");
			}
		}

		return ssp;
	}

	/**
	 * Local helper function: Creates and configures a NSSL
	 * SecureSocketProperties instance for Socket.
	 */
	private SecureSocketProperties getSocketProperties()
	{
		SecureSocketProperties ssp = socketFactory.getDefaultProperties();
		// Every client socket is tied to the KMO named by setKmo through this property.
		ssp.put("nssl.keystore", kmoName);
		if (trustedRootDN != null && trustedRootDN.length() > 0)
			ssp.put("nssl.trusted_roots", trustedRootDN);

		// Client sockets follow the same rules as the JSSE client path. Only an explicit FALSE
		// sets server mode and lets need-client-auth apply.
		if (FALSE == useClientMode)
		{
			ssp.put("nssl.use_client_mode", "false");
		}
		if (FALSE == useClientMode)
		{
			if (TRUE == needClientAuth)
			{
				ssp.put("nssl.need_client_auth", "true");
			}
		}

		return ssp;
	}

	/**
	 * kmoName is set only by setKmo. Both factories are created lazily and then reused for every
	 * socket.
	 */
	private String kmoName = null;
	private String trustedRootDN = null;
	private SecureSocketFactory socketFactory = null;
	private SecureServerSocketFactory serverSocketFactory = null;
}
