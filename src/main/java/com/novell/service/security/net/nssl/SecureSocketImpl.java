package com.novell.service.security.net.nssl;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.Properties;

//
// Socket implementation backed by the native jsas library, with optional
// connection through a SOCKS V4 proxy.
//
class SecureSocketImpl extends SecureSocketImplStub {

    /**
     * Read timeout in milliseconds, where 0 means none. It is set through setOption(SO_TIMEOUT),
     * used by SASSocketInputStream on every read, and copied from the server for accepted sockets.
     */
    int timeout;

    /* ----------- CONSTANTS FOR SOCKS PROTOCOL V4 ---------------- */

    // Protocol version
    private static final int SOCKS_PROTO_VERS = 4;
    private static final int SOCKS_REPLY_VERS = 4;

    // SOCKS command codes
    private static final int COMMAND_CONNECT = 1;
    private static final int COMMAND_BIND = 2;

    // Reply status codes
    private static final int REQUEST_GRANTED = 90;
    /**
     * Reply codes defined by SOCKS version 4.
     */
    private static final int REQUEST_REJECTED = 91;
    private static final int REQUEST_REJECTED_NO_IDENTD = 92;
    private static final int REQUEST_REJECTED_DIFF_IDENTS = 93;

    public SecureSocketImpl()
    {
    }

    // 
    // Need to make sure the JNI lib is loaded.
    //

    static {
        // The factories call loadLibrary through this class, so a failure here reaches them as
        // ExceptionInInitializerError. They catch Throwable and report the implementation as
        // unsupported.
        loadLibrary ();
    }

    /**
     * Both fields are read and written only inside the synchronized loadLibrary.
     */
    static boolean loadAttempted;
    static Throwable loadFailed;

    /**
     * Loads the jsas shared library and initializes the native protocol layer.
     * Only the first call attempts the load; every call rethrows
     * the failure if the load did not succeed.
     */
    static synchronized void loadLibrary(){
        // The load is attempted only once per class loader. A failure is kept and rethrown on
        // every later call. Errors and RuntimeExceptions are rethrown as they are, and anything
        // else is wrapped in a RuntimeException carrying only its toString.
        if ( ! loadAttempted ) {
            loadAttempted = true;
            try {
                // try to load jni.lib
                System.loadLibrary( "jsas" );

                // Init component SOCKET and SSL, then protocol
                initProto ();
            } catch (Throwable e){
                loadFailed = e;
            }
        }
        if ( loadFailed != null )
        {
            if ( loadFailed instanceof Error )
                throw (Error) loadFailed;

            if (loadFailed instanceof RuntimeException )
                throw (RuntimeException) loadFailed;

            throw new RuntimeException(loadFailed.toString());
        }
    }

    /**
     * Creates an endpoint for communications.
     * @param stream true if this is a stream socket, false otherwise
     * @exception IOException if an I/O error occurs when creating the socket
     */
    protected synchronized void create(boolean stream) throws IOException {
        // Each create gets a fresh descriptor, and close() treats a non-null fd as open.
        fd = new java.io.FileDescriptor();
        impl.socketCreate(stream);
    }

    protected synchronized void create(boolean stream, Properties props) throws IOException {
        fd = new java.io.FileDescriptor();
        impl.socketCreate(stream, props);
    }

    /**
     * Connects this socket to the specified port number on the named host.
     * @param host the name of the remote host
     * @param port the port number
     * @exception UnknownHostException if the IP address of the host could not be determined.
     * @exception IOException if an I/O error occurs when creating the socket
     */
    protected void connect(String host, int port) throws UnknownHostException, IOException {
        // A failed name lookup also closes the socket, the same as a failed connect.
        try {
            InetAddress address = InetAddress.getByName(host);
            this.port = port;
            this.address = address;
            
            connectToAddress(address, port);
        }
        catch (UnknownHostException e) {
            tryClose();
            throw e;
        }
        catch (IOException e) {
            tryClose();
            throw e;
        }
    }

    /**
     * Connects this socket to the specified port on the named host.
     * @param address the IP address
     * @param port the port number
     * @exception IOException if an I/O error occurs when creating the socket
     */
    protected void connect(InetAddress address, int port) throws IOException {
        try {
            // The destination is recorded before connecting. getPort and getInetAddress therefore
            // report the target, not the SOCKS proxy.
            this.port = port;
            this.address = address;
            connectToAddress(address, port);
        }
        catch (IOException e) {
            tryClose();
            throw e;
        }
    }

    // Connects through the SOCKS proxy if one is configured, directly otherwise.
    private void connectToAddress(InetAddress address, int port) throws IOException {
        // Whether a proxy is used is decided on each connect, from whether the socksProxyHost
        // property is set.
        if (usingSocks()) {
            doSOCKSConnect(address, port);
        } else {
            doConnect(address, port);
        }
    }

    /**
     * Sets options on the socket.
     * @param optID the socket option
     * @param val the option value
     * @exception SocketException if socket is closed
     */
    public void setOption(int optID, java.lang.Object val) throws SocketException {
        boolean noDelay = false;

        switch (optID) {

        case java.net.SocketOptions.TCP_NODELAY:
            if (val == null || !(val instanceof Boolean)) {
                throw new SocketException("bad parameter for TCP_NODELAY");
            }
            // The Boolean is passed to the native layer both as a flag and as the original value.
            noDelay = ((Boolean)val).booleanValue();
            impl.socketSetOption(java.net.SocketOptions.TCP_NODELAY, noDelay, val);
            break;

        // The timeout is kept only in this object and is not passed to the native layer. Negative
        // values are rejected, and 0 means no timeout.
        case java.net.SocketOptions.SO_TIMEOUT:
            if (val == null || !(val instanceof Integer)) {
                throw new SocketException("Bad parameter for SO_TIMEOUT");
            }
            int tmp = ((Integer) val).intValue();
            if (tmp < 0)
                throw new IllegalArgumentException("timeout < 0");
            timeout = tmp;
            break;

        case java.net.SocketOptions.SO_LINGER:
            // Make sure the given value is sane.
            if (val == null || !(val instanceof Integer || val instanceof Boolean)) {
                throw new SocketException("Bad parameter for option");
            }
            // A Boolean value turns lingering off; an Integer gives the linger time.
            boolean On = true;
            // Any Boolean turns lingering off, even Boolean.TRUE. An Integer turns it on and gives
            // the linger time.
            if (val instanceof Boolean) {
                On = false;
            }
            impl.socketSetOption(java.net.SocketOptions.SO_LINGER, On, val);
            break;

        // The bind address cannot be set after creation.
        case java.net.SocketOptions.SO_BINDADDR:
            // Can't re-bind
            throw new SocketException("Cannot re-bind socket");
        // Every option not listed above is rejected.
        default:
            throw new SocketException("unrecognized TCP option: " + optID);
        }
    }

    // Returns setting for optID.
    //
    // Returns null if option is not supported or valid for this type of
    // socket.
    //
    public Object getOption(int optID) throws SocketException {
        // SO_TIMEOUT is answered from the field without calling the native layer.
        if (optID == java.net.SocketOptions.SO_TIMEOUT) {
            return new Integer(timeout);
        }
        int val = impl.socketGetOption(optID);
        switch (optID) {

        case java.net.SocketOptions.TCP_NODELAY:
            // A native result of -1 means off. Any other value, including 0, reads as on.
            if (val == -1)
                return new Boolean(false);
            else
                return new Boolean(true);

        case java.net.SocketOptions.SO_LINGER:
            // For SO_LINGER a non-negative native value is the linger time itself.
            if (val == -1)
                return new Boolean(false);
            else
                return new Integer(val);

        }
        // Options not listed above give null.
        return null;
    }


    /**
     * Performs connection setup using the SOCKS protocol, version four.
     *
     * @param host destination address to which we're connecting
     * @param port destination port
     *
     * @throws SocketException if the SOCKS server rejects the request.
     */
    private void doSOCKSConnect(InetAddress host, int port) throws IOException {
        // Order matters: connect to the proxy, send CONNECT, then read the 8-byte reply on the
        // same connection.
        connectToSocksServer();
        sendSOCKSCommandPacket(COMMAND_CONNECT, host, port);

        int connectReply = getSOCKSReply();

        /* Throw for invalid reply status. */
        switch (connectReply) {
        case REQUEST_GRANTED:
            return;
        case REQUEST_REJECTED:
        case REQUEST_REJECTED_NO_IDENTD:
            throw new SocketException("SOCKS server cannot conect to identd");
        case REQUEST_REJECTED_DIFF_IDENTS:
            throw new SocketException("User name does not match identd name");
        default:
            throw new SocketException("Reply from SOCKS server has bad status");
        }
    }

    /**
     * Gets reply from a SOCKS server.
     *
     * @return the reply status code
     * @throws SocketException if the reply is not 8 bytes long or its
     * version byte is not 0.
     */
    private int getSOCKSReply() throws IOException {
        int VNReply;
        // A new stream object is created on each call, but it reads from the same socket.
        InputStream in = getInputStream();

        byte reply[] = new byte[8];

        int bytesRead;
        // One read call must return all 8 bytes. A short read is treated as malformed even if the
        // rest would arrive later.
        if ((bytesRead = in.read(reply)) != reply.length) {
            throw new SocketException("Malformed reply from SOCKS server");
        }
        // SOCKS 4 replies carry version 0, not 4.
        VNReply = reply[0];

        // Reply version should be zero.
        if (VNReply != 0) {
            throw new SocketException("Malformed reply from SOCKS server");
        }
        // Java bytes are signed, so codes above 127 come back negative. Codes 90 to 93 are
        // returned unchanged.
        return reply[1];
    }

    /* Connects to the SOCKS server
     *
     * @throws SocketException if can't connect to SOCKS server
     */
    private void connectToSocksServer() throws IOException {
        String socksHost;
        int socksPort;

        // Returns without connecting when no proxy host is set.
        if ((socksHost = System.getProperty(socksServerProp)) == null) {
            return;
        }

        InetAddress socksAddr = InetAddress.getByName(socksHost);

        // The proxy port defaults to 1080.
        String value = System.getProperty(
        socksPortProp, socksDefaultPortStr);

        try {
            // A non-numeric port gives SocketException.
            socksPort = Integer.parseInt(value);
        }
        catch (Exception e) {
            throw new SocketException("Bad port number format");
        }
        doConnect(socksAddr, socksPort);
    }

    // Connect attempts made before giving up on repeated ProtocolExceptions.
    private static final int MAX_RETRIES = 3;
    private void doConnect(InetAddress address, int port) throws IOException {
        IOException savedExc = null;
        // Up to 3 attempts, and only ProtocolException is retried. Each retry uses a new native
        // stream socket created without the properties given to create(). Other IOExceptions
        // propagate at once.
        for (int i = 0; i < MAX_RETRIES; ++i) {
            try {
                impl.socketConnect(address, port);
                return;
            }
            catch (ProtocolException e) {
                tryClose();
                // close() nulled fd, so the recreated socket needs a fresh descriptor.
                fd = new FileDescriptor();
                impl.socketCreate(true);
                savedExc = e;
            }
        }
        // After the last failed attempt the socket is closed and the last ProtocolException is
        // thrown.
        tryClose();
        throw savedExc;
    }

    /**
     * Sends a command packet for socks version four.
     *
     * @param command command code according to the SOCKS protocol
     * @param host the destination host
     * @param destPort the destination port
     */
    private void sendSOCKSCommandPacket(int command, InetAddress host, int destPort) throws IOException {
        byte[] commandPacket = makeCommandPacket(command, host, destPort);
        getOutputStream().write(commandPacket);
    }

    /**
     * Makes a command packet from the given parameters, using the
     * user.name system property as the user id.
     *
     * @param command command code according to the SOCKS protocol
     * @param host the destination host
     * @param destPort the destination port
     * @return a buffer containing the command packet represented
     * as a set of bytes.
     */
    private byte[] makeCommandPacket(int command, InetAddress host, int destPort) {
        // Compose socks command packet

        ByteArrayOutputStream buf = new ByteArrayOutputStream(9);
        // Layout is version 4, command, port in 2 bytes big-endian, IPv4 address, user id, NUL.
        // For example, port 443 is written as 0x01, 0xBB.
        buf.write(SOCKS_PROTO_VERS);
        buf.write(command);

        buf.write(destPort >> 8 & 0xff);
        buf.write(destPort >> 0 & 0xff);

        // SOCKS 4 carries a 4-byte IPv4 address here.
        byte[] addr = host.getAddress();
        buf.write(addr, 0, addr.length);

        // The user id is the user.name property, encoded with the platform default charset.
        byte[] userName = System.getProperty("user.name").getBytes();
        buf.write(userName, 0, userName.length);

        // SOCKS 4 requires a NUL byte after the user id.
        buf.write(0);
        return buf.toByteArray();
    }

    private boolean usingSocks() {
        return (System.getProperty(socksServerProp) != null);
    }

    /**
     * Binds this socket to the given local address and port.
     */
    protected void bind(InetAddress host, int port) throws IOException {
        impl.socketBind(host, port);
    }

    /**
     * Starts listening for incoming connections on this socket.
     * @param backlog the maximum length to which the queue of incoming connections may grow
     * @exception IOException if an I/O error occurs when creating the socket
     */
    protected void listen(int backlog) throws IOException {
        impl.socketListen(backlog);
    }

    /**
     * Accepts a connection on this socket and accordingly sets up the given socket parameter.
     * @param s the socket to accept
     * @exception IOException if an I/O error occurs when accepting the connection
     */
    protected void accept(SocketImpl s) throws IOException {
        // Fills in the descriptor and addresses of s.
        this.impl.socketAccept(s);
    }

    /**
     * Returns a SASSocketInputStream object which can be used to obtain an input
     sourcefor this SecureSocket 
     * @return a SASSocketInputStream
     * @exception IOException if an I/O error occurs when creating the input stream
     */
    protected InputStream getInputStream() throws IOException {
        // Each call returns a new stream over the same socket. Closing the stream closes the whole
        // socket.
        return new SASSocketInputStream(this);
    }

    /**
     * Returns a SASSocketOutputStream object which can be used to obtain an output 
     target for this SecureSocket
     * @return a SASSocketoutputStream
     * @exception IOException if an I/O error occurs when creating the output stream
     */
    protected OutputStream getOutputStream() throws IOException {
        // Each call returns a new stream over the same socket. Closing the stream closes the whole
        // socket.
        return new SASSocketOutputStream(this);
    }

    /**
     * Returns the number of bytes remaining in the socket
     * @return  an estimate of the number of bytes that can be read (or skipped over) from the socket   without blocking.
     * @exception IOException  if an I/O error occurs when checking the socket.
     */
    protected int available() throws IOException {
        return impl.socketAvailable();
    }

    /**
     * Closes this socket if it is still open.
     * @exception IOException  if an I/O error occurs when closing the socket.
     */
    protected void close() throws IOException {
        // Because fd is set to null, a second close does nothing.
        if (fd != null && impl != null) {
            impl.socketClose();
            fd = null;
        }
    }
    
    /**
     * Close used on error paths. Its own IOException is dropped so the original failure is what
     * propagates.
     */
    private void tryClose(){
        try{
            close();
        }catch(IOException e){
        }
    }
    
    /**
     * Cleans up if the user forgets to close it.
     */
    protected void finalize() throws IOException {
        // The stream classes make their finalizers no-ops, so this is the only finalizer that
        // closes the socket.
        close();
    }

    public static final String socksServerProp = "socksProxyHost";
    public static final String socksPortProp = "socksProxyPort";

    public static final String socksDefaultPortStr = "1080";

    // Native initialization of the socket and SSL components.
    private static native void initProto() throws OSComponentException;

    //
    // Native socket implementation that performs the actual I/O.
    //
    SASSocketImpl impl = new SASSocketImpl(this);

    /**
     * The streams call this on every I/O and treat null as a closed socket.
     */
    SASSocketImpl getImpl() {
        return impl;
    }
    
    protected java.io.FileDescriptor getFileDescriptor() {
        return fd;
    }

    protected java.net.InetAddress getInetAddress() {
        return address;
    }

    protected int getLocalPort() {
        return localport;
    }

    protected int getPort() {
        return port;
    }
    
    void setFileDescriptor(java.io.FileDescriptor FD) {
        fd = FD;
    }

    void setInetAddress(java.net.InetAddress InetAdd) {
        address = InetAdd;
    }

    void setLocalPort(int Local) {
        this.localport = Local;
    }

    void setPort(int Port) {
        this.port = Port;
    }
}
