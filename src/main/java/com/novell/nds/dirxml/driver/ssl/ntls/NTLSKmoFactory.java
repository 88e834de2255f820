package com.novell.nds.dirxml.driver.ssl.ntls;

import com.novell.nds.dirxml.driver.ssl.KmoSSLFactory;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.ntls.NTLSServerSocket;
import com.novell.nds.ntls.NTLSSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 *  Implementation of <code>KmoSSLFactory</code> for NTLS services.
 *
 */
public class NTLSKmoFactory extends KmoSSLFactory
{
	/**
	 * Set the name of the Key Material Object that keeps the private key and
	 * certificate chain
	 *
	 *@param  kmoName  The new KmoName value
	 */
	public void setKmo(String kmoName)
	{
		// Properties.put rejects a null value, so this must be set to a non-null name before any
		// socket is created.
		this.kmoName = kmoName;
	}


	/**
	 * Set the trusted root container of the root certificate.
	 *
	 *@param  trustedRootDN  The new TrustedRootDN value
	 */
	public void setTrustedRootDN(String trustedRootDN)
	{
		// A null argument clears the trusted root, and neither properties method will then add
		// one.
		if (trustedRootDN != null)
		{
			// The DN goes through XdsDN before the field is assigned, so anything these calls
			// throw leaves the old value in place.
			XdsDN xdn = new XdsDN(trustedRootDN, "00.\\+=*'".toCharArray());
			xdn.removeTreeName();

			trustedRootDN = xdn.getDN("00..+=*\\".toCharArray());
		}

		this.trustedRootDN = trustedRootDN;
	}


	public void setUseClientMode(boolean useClientMode)
	{
		// Stored as 1 or 0. The properties methods test these exact values, so any other value
		// takes neither branch.
		this.useClientMode = useClientMode ? 1 : 0;
	}


	public void setNeedClientAuth(boolean needClientAuth)
	{
		this.needClientAuth = needClientAuth ? 1 : 0;
	}


	/**
	 * Set the secure protocol of the NTLS connection
	 *
	 *@param  secureProtocol  The new SecureProtocol value
	 */
	public void setSecureProtocol(String secureProtocol)
	{
		this.secureProtocol = secureProtocol;
	}


	/**
	 *  Creates a server socket on a specified port. A valid port value is between
	 * 0 and 65535. A port number of zero will let the system pick up an ephemeral
	 * port in a bind operation. <p>
	 *
	 * A <CODE>ServerSocket</CODE> is created and bound to a particular IP address
	 * and port. <p>
	 *
	 * This method is identical to ServerSocket(port)
	 *
	 *@param  port              the port number, or 0 to use any free port.
	 *@return the <CODE>ServerSocket</CODE> that was created
	 *@exception  IOException   if an I/O error occurs when opening the socket.
	 */
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// Every create method builds a fresh Properties from the current fields, so a setter call
		// affects only sockets created after it.
		return new NTLSServerSocket(port, getServerSocketProperties());
	}


	/**
	 *  Creates a server socket, bound to the specified port. A port number of
	 * <code>0</code> means that the port number is automatically allocated,
	 * typically from an ephemeral port range. This port number can then be
	 * retrieved by calling the <code>getLocalPort</code> method. <p>
	 *
	 * The maximum queue length for incoming connection indications (a request to
	 * connect) is set to the <code>backlog</code> parameter. If a connection
	 * indication arrives when the queue is full, the connection is refused. <p>
	 *
	 *@param  port              the port number, or <code>0</code> to use a port
	 *      number that is automatically allocated.
	 *@param  backlog           requested maximum length of the queue of incoming
	 *      connections.
	 *@return the <CODE>ServerSocket</CODE> that was created
	 *@exception  IOException   if an I/O error occurs when opening the socket.
	 */
	public ServerSocket createServerSocket(int port, int backlog)
			throws IOException
	{
		return new NTLSServerSocket(port, backlog, getServerSocketProperties());
	}

	
	/**
	 *  Creates a server socket, bound to the specified port and ifAddress. A port
	 * number of <code>0</code> means that the port number is automatically
	 * allocated, typically from an ephemeral port range. This port number can then
	 * be retrieved by calling the <code>getLocalPort</code> method. The specified
	 * ifAddress configures the subnet interface's local IP address for binding the
	 * TCP port. <p>
	 *
	 * The maximum queue length for incoming connection indications (a request to
	 * connect) is set to the <code>backlog</code> parameter. If a connection
	 * indication arrives when the queue is full, the connection is refused. <p>
	 *
	 *@param  port              the port number, or <code>0</code> to use a port
	 *      number that is automatically allocated.
	 *@param  backlog           requested maximum length of the queue of incoming
	 *      connections.
	 *@param  ifAddress         the local InetAddress the server will bind to
	 *@return the <CODE>ServerSocket</CODE> that was created
	 *@exception  IOException   if an I/O error occurs when opening the socket.
	 */
	public ServerSocket createServerSocket(
			int port, int backlog, InetAddress ifAddress) throws IOException
	{
		return new NTLSServerSocket(
				port, backlog, ifAddress, getServerSocketProperties());
	}


	/**
	 * Creates a socket and connects it to the specified port number at the
	 * specified IP address.
	 *
	 *@param  host              the host name
	 *@param  port              the port number
	 *@return SSL socket
	 *@exception  IOException   if an I/O error occurs when creating the socket.
	 */
	public Socket createSocket(
			InetAddress host, int port) throws IOException
	{
		return new NTLSSocket(host, port, getSocketProperties());
	}


	/**
	 *  Creates a socket and connects it to the specified port number and host
	 * specified in the input parameters, using the given local address and
	 * local port.
	 *
	 *@param  host              the host name
	 *@param  port              the port number
	 *@param  localHost         the local address
	 *@param  localPort         the local port
	 *@return SSL socket
	 *@exception  IOException   if an I/O error occurs when creating the socket.
	 */
	public Socket createSocket(
			InetAddress host, int port, InetAddress localHost, int localPort)
			throws IOException
	{
		return new NTLSSocket(
				host, port, localHost, localPort, getSocketProperties());
	}


	/**
	 *  Creates a socket and connects it to the named host at the specified port
	 * number. This method is identical to Socket(host, port).
	 *
	 *@param  host                    the host name
	 *@param  port                    the port number
	 *@return SSL socket
	 *@exception  IOException         if an I/O error occurs when creating the
	 *      socket.
	 *@exception  UnknownHostException the host name of the server cannot be determined.
	 */
	public Socket createSocket(
			String host, int port)
			throws IOException, UnknownHostException
	{
		return new NTLSSocket(host, port, getSocketProperties());
	}


	/**
	 *  Creates a socket and connects it to the specified port number and host
	 * specified in the input parameters, using the given local address and
	 * local port.
	 *
	 *@param  host                    the host name
	 *@param  port                    the port number
	 *@param  localAddress            the local address
	 *@param  localPort               the local port
	 *@return SSL socket
	 *@exception  IOException         if an I/O error occurs when creating the
	 *      socket.
	 *@exception  UnknownHostException the host name of the server cannot be determined.
	 */
	public Socket createSocket(
			String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException
	{
		return new NTLSSocket(
				host, port, localAddress, localPort, getSocketProperties());
	}


	/**
	 * Returns descriptive string identifying type of the supplied socket.
	 *
	 *@param  socket          the socket to be described
	 *@return a description of the socket
	 *@exception  ClassCastException if the socket is not an NTLS socket
	 */
	public String getSSLDescription(Socket socket) throws ClassCastException
	{
		// A socket from any other factory fails this cast with ClassCastException, as declared.
		NTLSSocket ntlsSocket = (NTLSSocket)socket;

		return new String("NTLS Socket: " + ntlsSocket.getConnectionDescription());
	}


	/**
	 * Returns a verbose description of the socket; currently the same as
	 * <code>getSSLDescription</code>.
	 *
	 *@param  socket                    the socket to be described
	 *@return a description of the socket
	 *@exception  ClassCastException if the socket is not an NTLS socket
	 */
	public String getSSLVerboseDescription(Socket socket)
			throws ClassCastException
	{
		return getSSLDescription(socket);
	}



	/**
	 * Returns properties for creating and configuring server sockets.
	 *
	 * @return properties for server socket configuration
	 */
	private Properties getServerSocketProperties()
	{
		// The server side differs from the client side: client mode is only added when it is
		// switched on (1), and client auth is only requested when not in client mode.
		Properties serverSocketProperties = new Properties();

		// Hashtable semantics: a null kmoName throws NullPointerException here instead of
		// producing a property.
		serverSocketProperties.put("jntls.kmo", kmoName);

		if (secureProtocol != null)
		{
			serverSocketProperties.put("jntls.secure_protocol", secureProtocol);
		}

		// For servers, the default mode is false (need clientAuth)
		// For clients, the default mode is true (no client auth is undertaken)

		if (useClientMode == 1)
		{
			serverSocketProperties.put("jntls.use_client_mode", "true");
		}

		// not in client mode and told to request client authentication
		if ((useClientMode != 1) && (needClientAuth == 1))
		{
			serverSocketProperties.put("jntls.need_client_auth", "true");
		}

		if (trustedRootDN != null)
		{
			serverSocketProperties.put("jntls.trusted_root_dn", trustedRootDN);
		}

		return serverSocketProperties;
	}


	/**
	 * Returns properties for creating and configuring sockets.
	 *
	 * @return properties for socket configuration
	 */
	private Properties getSocketProperties()
	{
		// Mirror of the server case: client mode is only written when it is explicitly off (0).
		// Any other value adds nothing, so the socket keeps its client-mode default.
		Properties socketProperties = new Properties();

		socketProperties.put("jntls.kmo", kmoName);

		if (secureProtocol != null)
		{
			socketProperties.put("jntls.secure_protocol", secureProtocol);
		}

		// For servers, the default mode is false (need clientAuth)
		// For clients, the default mode is true (no client authentication)

		if (useClientMode == 0)
		{
			socketProperties.put("jntls.use_client_mode", "false");
		}

		// client has been configured to be in server mode and it is told to request client authentication
		if ((useClientMode == 0) && (needClientAuth == 1))
		{
			socketProperties.put("jntls.need_client_auth", "true");
		}

		if (trustedRootDN != null)
		{
			socketProperties.put("jntls.trusted_root_dn", trustedRootDN);
		}

		return socketProperties;
	}


	/** KMO */
	private String kmoName = null;

	/** The trusted root */
	private String trustedRootDN = null;

	/** Secure protocol */
	private String secureProtocol = null;
}
