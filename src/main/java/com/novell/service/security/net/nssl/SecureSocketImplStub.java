/*
 * Supplies a SocketImpl base that refuses urgent data. It turns the SocketAddress form of connect
 * into the InetAddress-and-port connect a subclass provides, closing the socket when that fails.
 */
package com.novell.service.security.net.nssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * This class is a stub for SockImpl
 */
abstract class SecureSocketImplStub extends SocketImpl
{
    protected void sendUrgentData (int data) throws java.io.IOException {
        throw new java.io.IOException ("Unsupported operation");
    }

    // The timeout argument is ignored.
    protected void connect (SocketAddress remoteAddr, int timeout) throws IOException {
        // Verify address received
        if (remoteAddr == null || !(remoteAddr instanceof InetSocketAddress))
            throw new IllegalArgumentException ("unsupported address type");

        InetSocketAddress addr = (InetSocketAddress) remoteAddr;
        // An unresolved address has no InetAddress, so it fails with the host name before any
        // field changes.
        if (addr.isUnresolved())
            throw new UnknownHostException (addr.getHostName());

        port = addr.getPort();
        address = addr.getAddress();

        // Connect to endpoint
        try {
                connect (address, port);
        }
        catch (IOException e) {
            // Releases the endpoint so a failed connect leaves no open socket.
            close();
            throw e;
        }
    }

}
