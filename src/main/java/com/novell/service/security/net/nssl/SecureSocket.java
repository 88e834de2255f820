package com.novell.service.security.net.nssl;

import com.novell.service.security.net.QOP;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Socket backed by a SecureSocketImpl. The impl field keeps a typed reference to the same object
 * handed to the superclass.
 */
class SecureSocket extends com.novell.service.security.net.SecureSocket {
	/* the underlying socket which implements this socket */
	SecureSocketImpl impl = null;
	
	/* local address of an unconnected socket, used as the default bind address */
	static InetAddress anyLocalAddress = new SecureSocket(false).getLocalAddress();

	/* Unconnected socket used only to obtain anyLocalAddress */
	private SecureSocket(boolean dummy){
	}

	// this implementation is constructed without the normal no-param
	// constructor because it must construct its own proxy
	//
	protected SecureSocket() throws SocketException {
		// construct the proxy
		this(new SecureSocketImpl());
	}

	/**
	 * Constructs a socket on top of the given implementation.
	 * @param proxyImpl  input, the implementation backing this socket
	 * @exception SocketException  if the socket cannot be created
	 * @see SocketImpl
	 */
	protected SecureSocket(SecureSocketImpl proxyImpl) throws SocketException
	{
		// impl is assigned only after the superclass constructor returns, so it is still null
		// while that constructor runs.
		super(proxyImpl);
		// these two classes are tied together...
		// proxyImpl is really a stream version of
		// secure socket impl.
		impl = proxyImpl;
	}

	/**
	 * Constructs a non-QOP stream socket connected to the named host and port.
	 * @param host the name of the host
	 * @param port the port number
	 * @exception UnknownHostException if the specified host is unknown
	 * @exception IOException if an I/O error occurs when creating the socket
	 */
	public SecureSocket(String host, int port) throws UnknownHostException, IOException {
		// The host is resolved before any socket exists, so an unknown host allocates nothing
		// native.
		this(InetAddress.getByName(host), port, /* address */
				null, /* local address */
				0, /* local port */
			 	true, /* stream = true */
				(Properties)null);
	}

	/**
	 * Constructs a non QOP stream socket connected to the specified host address and host port.
	 *
	 * @param address the host address
	 * @param port    the host port
	 * @exception IOException if an I/O error occurs when creating the socket
	 */
	public SecureSocket(InetAddress address, int port)
		throws IOException {

		this(address, port, /* address */
			null, /* local address */
			0, /* local port */
		 	true, /* stream = true */
			(Properties)null);
	}

	/**
	 * Constructs a non-QOP stream socket and connects it to the specified port number at the specified address.
	 *
	 * If there is a security manager, its checkConnect method is called with the host address and port as its arguments.
	 * This could result in a SecurityException.
	 *
	 * @param host  the host name
	 * @param port  the host port
	 * @param localAddr    the local address the socket is bound to
         * @param localPort    the local port the socket is bound to
	 * @exception UnknownHostException if the IP address of the host could not be determined.
	 * @exception IOException if an I/O error occurs when creating the socket
	 */
	public SecureSocket(String host, int port, InetAddress localAddr, int localPort )
		throws IOException {
            this(InetAddress.getByName(host),
                                    port,
                                    localAddr,
                                    localPort,
                                    true /* stream = true */,
                                    (Properties)null);
	}

	/**
	 * Creates a non QOP socket and connects it to the specified port number at the specified address.
	 * @param address
	 * @param port
	 * @param localAddr
	 * @param localPort
	 * @exception IOException if an I/O error occurs when creating the socket
	 */
	public SecureSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
		throws IOException {

		this(address, port, localAddr, localPort, true, /* stream  = true */
				(Properties)null);
	}

	/**
	 * package library method to create socket
	 * @param address
	 * @param port
	 * @param localAddr
	 * @param localPort
	 * @param properties
	 * @exception IOException if an I/O error occurs when creating the socket
	 */
	SecureSocket(InetAddress address, int port, InetAddress localAddr, int localPort, Properties properties)
		throws IOException {

		this(address, port, localAddr, localPort,
			 true, /* stream = true */ properties); 
	}

	private SecureSocket(InetAddress address, int port, InetAddress localAddr, int localPort, 
				boolean stream, Properties properties) throws IOException {
		// Builds the SecureSocketImpl. The native socket is not created until impl.create below.
		this();
		// Both ports must be 0..65535. A local port of 0 leaves the choice to the native layer.
		if (port < 0 || port > 0xFFFF) throw new IllegalArgumentException("port out range:" + port);
		if (localPort < 0 || localPort > 0xFFFF) throw new IllegalArgumentException("port out range:" + localPort);

		// Connect permission is checked before the native socket is created, so a refusal leaves
		// nothing to close.
		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			security.checkConnect(address.getHostAddress(), port);
		}

		// On SocketException the native socket is closed before rethrowing. Errors from close are
		// dropped so the original exception surfaces.
		try {
			impl.create(stream, properties);

			// Binds only when a local address or a nonzero local port is given. A port with a null
			// address binds to getLocalAddress().
			if (localAddr != null || localPort > 0) {
				if (localAddr == null) {
					localAddr = getLocalAddress();
				}
				impl.bind(localAddr, localPort);
			}
			// Connecting must come after any explicit bind.
			impl.connect(address, port);
		}
		catch(SocketException ioe) {
			try {
				impl.close();
			}
			catch(IOException c) {}
			throw ioe;
		}
	}
	/**
	 * Converts this socket to a String.
	 * @return a string representation of this socket
	 */
	public String toString() {
		return "SecureSocket[addr=" + impl.getInetAddress() + ",port=" + impl.getPort() + ",localport=" + impl.getLocalPort() + "]";
	}

	/**
	 * QOP is not supported; always throws.
	 * @param qop the initial QOP
	 * @exception SocketException always
	 */
	public void setQOP(QOP qop) throws SocketException
	{
		// Always throws, because QOP is not supported.
		throw new SocketException("QOP is not supported");
	}

	/**
	 * QOP is not supported; always throws.
	 * @param  minimum_qop QOP representing the minimum acceptable QOP
	 * @exception SocketException always
	 */
	public QOP setMinimumQOP(QOP minimum_qop) throws SocketException {
		throw new SocketException("QOP is not supported");
	}

	public QOP getQOP(){
		// Always null, because QOP is never set.
		return null;
	}
}
