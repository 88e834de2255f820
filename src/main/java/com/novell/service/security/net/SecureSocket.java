/*
 * Abstract socket base that adds a quality-of-protection setting on top of java.net.Socket. Each
 * constructor only forwards to a Socket constructor, resolving a host name with
 * InetAddress.getByName first. Subclasses supply how QOP values are set and read.
 */
package com.novell.service.security.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * Socket whose data protection can be configured with a QOP.
 */
public abstract class SecureSocket extends Socket
{

  protected SecureSocket()
  {
  }

  protected SecureSocket(SocketImpl impl) throws SocketException
  {
	super(impl);
  }

  protected SecureSocket(String host, int port) throws UnknownHostException, IOException
  {
	// A null local address with local port 0 lets the system choose the local interface and an
	// ephemeral port, as in Socket.
	super( java.net.InetAddress.getByName(host), port, (InetAddress)null, 0);
  }

  protected SecureSocket(InetAddress address, int port) throws IOException
  {
	super( address, port, null, 0);
  }

  protected SecureSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException
  {
	super( java.net.InetAddress.getByName(host), port, localAddr, localPort);
  }

  protected SecureSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException
  {
	super( address, port, localAddr, localPort);
  }

  public abstract void setQOP( QOP qop) throws SocketException;

  public abstract QOP setMinimumQOP( QOP qop) throws SocketException;

  public abstract QOP getQOP();
}
