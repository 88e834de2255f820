package com.novell.service.security.net.nssl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Server socket class for nssl implementation.
 */

class SecureServerSocket extends com.novell.service.security.net.SecureServerSocket
{
    private SecureSocketImpl impl;

    /* Timeout period in miliseconds */
    private static final int SO_TIMEOUT = 0x1006;
		
    /**
     * Creates a server socket on a specified port.
     * <p>A port of 0 creates a socket on any free port.
     * @param port the port
     * @exception IOException If an I/O error has occurred.
     * @exception SecurityException If the application doesn't have permission to listen to the port.
     */
    public SecureServerSocket(int port) throws IOException {
        // Default backlog of 50, any local address, no properties.
        this(port, 50, null, null);
    }

    /**
     * Creates a server socket on a specified port with a specified queue length, using the system default.
     * <p>A port of 0 creates a socket on any free port.
     * @param port the port
     * @param backlog the maximum queue length for incoming connection indications (a request to connect)
     * @exception IOException If an I/O error has occurred.
     * @exception SecurityException If the application doesn't have permission to listen to the port.
     */
    public SecureServerSocket(int port, int backlog) throws IOException {
        this(port, backlog, null, null);
    }

    /**
     * Creates a server socket with a specified port, a specified queue length and a localhost address.
     * <p>A port of 0 creates a socket on any free port.
     * @param port the port
     * @param backlog the maximum queue length for incoming connection indications (a request to connect)
     * @param bindAddr localhost address to bind
     * @exception IOException If an I/O error has occurred.
     * @exception SecurityException If the application doesn't have permission to listen to the port.
     */
    public SecureServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
        this(port, backlog, bindAddr, null);
    }

    /**
     * Constructor for package use.
     */
    SecureServerSocket(int port, int backlog, InetAddress bindAddr, Properties props) throws IOException {
        // Binding and listening happen through impl below, not through the arguments passed to the
        // superclass.
        super(0, 0, null);
        impl = new SecureSocketImpl();

        // Port must be 0..65535. This check sits outside the try because no native socket exists
        // yet.
        if (port < 0 || port > 0xFFFF) {
            throw new IllegalArgumentException("Port value out of range: " + port);
        }

        // On SecurityException or IOException the native socket is closed before rethrowing.
        // Errors from close are dropped so the original exception reaches the caller.
        try {

            // Initialize the security.

            SecurityManager security = System.getSecurityManager();
            // The listen permission is checked before the native socket is created.
            if (security != null) {
                security.checkListen(port);
            }

            // Create the implementation partner.

            impl.create(true, props);

            // A null bind address means the wildcard address taken from SecureSocket.
            if (bindAddr == null) {
                bindAddr = SecureSocket.anyLocalAddress;
            }

            // bind()/listen() to requested host address and port.

            impl.bind(bindAddr, port);
            // listen() must follow a successful bind().
            impl.listen(backlog);
        }
        catch (SecurityException e) {
            try {
                impl.close();
            }
            catch (Exception ce) {
            }
            throw e;
        }
        catch (IOException e) {
            try {
                impl.close();
            }
            catch (Exception ce) {
            }
            throw e;
        }
    }

    /**
     * Returns the local address.
     * @return the local address to which the socket is bound
     */
    public InetAddress getInetAddress() {
        return impl.getInetAddress();
    }

    /**
     * Returns the port on which this socket is listening.
     * @return the port on which this socket is listening
     */
    public int getLocalPort() {
        return impl.getLocalPort();
    }

    /**
     * Listens for and accepts connection to this socket.
     * This method blocks until a connection is made.
     * @exception IOException If an I/O error has occurred.
     * @exception SecurityException If the application doesn't have permission to accept the connection.
     */
    public Socket accept() throws IOException {

        // The server's accept timeout is copied into the new socket's timeout, which its input
        // stream then uses for every read.
        SecureSocket sasSocket = new SecureSocket();
        sasSocket.impl.timeout = getSoTimeout();
        accept(sasSocket);
        return sasSocket;
    }

    /**
     * Accepts and returns a connection to this socket.
     * <p>This method blocks until a connection is made.
     * @param s the connection
     * @exception IOException If an IO error has occurred when accepting the connection.
     */
    private void accept(SecureSocket s) throws IOException {

        SecureSocketImpl si = s.impl;

        // SocketImpl 's' is not created prior to this

        try {

            // The newly created socket is by default a non-QOP socket.

            si.setInetAddress(InetAddress.getByName("0.0.0.0"));
            // The accepted socket gets a fresh descriptor before the native accept fills it in.
            si.setFileDescriptor(new FileDescriptor());

            // The accept permission can only be checked after accepting, since the peer address is
            // not known until then. On refusal the accepted connection is closed and
            // SecurityException is rethrown.
            impl.accept(si);

            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkAccept(si.getInetAddress().getHostAddress(), si.getPort());
            }
        }
        catch (IOException e) {
            try {
                si.close();
            }
            catch (Exception ce) {
            }
            throw e;
        }
        catch (SecurityException e) {
            try {
                si.close();
            }
            catch (Exception ce) {
            }
            throw e;
        }
    }

    /**
     * Closes this socket.
     * @exception IOException if an I/O error occurs when closing the socket.
     */
    public void close() throws IOException {
        impl.close();
    }

    /**
     * Sets the timeout for this socket in milliseconds. This timeout is used when connections are made using the accept() interface.
     * <p>Valid values for this option are positive nonzero integers. Setting this value to zero will turn timeouts off, which is the default.
     * @param timeout nonzero: the specified timeout in milliseconds
     *                zero: no timeout
     *                nagative value: IllegalArgumentException
     * @exception IOException if an I/O error occurs when setting the timeout value for the socket
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        // The option code matches SocketOptions.SO_TIMEOUT. A negative value makes setOption throw
        // IllegalArgumentException, and 0 disables the timeout.
        impl.setOption(SO_TIMEOUT, new Integer(timeout));
    }

    /**
     * Returns the timeout for this socket in milliseconds. This timeout is used when connections are made using the accept() interface.
     * @return the value of the SO_TIMEOUT socket option
     * @exception IOException if an I/O error occurs when retrieving the timeout value for the socket.
     */
    public synchronized int getSoTimeout() throws IOException {
        java.lang.Object o = impl.getOption(SO_TIMEOUT);

        // A missing or non-Integer option value reads as 0, meaning no timeout.
        if (o instanceof Integer) {
            return ((Integer)o).intValue();
        }
        else {
            return 0;
        }
    }

    /**
     * Returns a summary of a server socket. This method gets information about the
     * local address and port of the server socket. The information is put into a string result. 
     * @return the local address information and port of the server socket, specified as string
     */
    public String toString() {
        return new StringBuffer()
        .append("SecureServerSocket[addr=")
        .append(impl.getInetAddress())
        .append(",port=")
        .append(impl.getPort())
        .append(",localport=")
        .append(impl.getLocalPort())
        .append("]")
        .toString();
    }

}
