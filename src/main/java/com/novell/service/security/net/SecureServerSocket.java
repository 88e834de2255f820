package com.novell.service.security.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Server socket whose connections are secure. The socket is created unbound: an implementation
 * binds and listens through its own socket implementation.
 */
public abstract class SecureServerSocket extends ServerSocket
{
  /**
   * The port, backlog and address are those the implementation binds to itself.
   */
  protected SecureServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException
  {
	super();
  }
}
