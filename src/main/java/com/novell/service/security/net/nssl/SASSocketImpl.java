/*
 * Runs secure stream sockets over a native SAS library on behalf of a SecureSocketImpl, covering
 * create, connect, bind, listen, accept, read, write, options and close. socketCreate reads
 * keystore and handshake settings from properties, then builds one master crypt context per
 * keystore and keeps it in a static table. Each socket copies that master, adds trusted roots,
 * opens an SSL handle and binds the copy to it, then publishes the handle as the SocketImpl's file
 * descriptor. Every later operation first calls check, which recovers the handle from that
 * descriptor when the context lacks one. Context and ModuleHandle share reference-counted module
 * registrations, and close tears a context down while polling waits watch for it.
 */
package com.novell.service.security.net.nssl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Keeps one socket's native state in a Context; every handle-taking native call gets its module
 * handle and SSL handle from it.
 */
class SASSocketImpl
{

	/**
	 * The socket starts with no context; ssi is the SecureSocketImpl whose descriptor, address and
	 * ports this object updates.
	 */
	SASSocketImpl(SecureSocketImpl secureSocketImpl)
	{
		isServerSocket = false;
		context = null;
		wantsToClose = false;
		trustedRootWarn = true;
		trustedRootException = false;
		TrustedRootUnavailable = "WARNING: Trusted Roots Cannot be used with current version of SAS.NLM\n         Please upgrade to version 1.03 or later of SAS.NLM";
		lastProperties = null;
		ssi = secureSocketImpl;
	}

	/**
	 * Uses the properties from the last configure call; when none has run, configure falls back to
	 * the defaults.
	 */
	void socketCreate(boolean stream)
		throws IOException
	{
		socketCreate(stream, lastProperties);
	}

	/**
	 * Runs under the static Lock, so only one thread at a time changes the master table and the
	 * shared trusted-root flag. If a context already exists, the call does nothing.
	 */
	void socketCreate(boolean stream, Properties properties)
		throws IOException
	{
		synchronized(Lock)
		{
			if(context != null)
				return;
			// A non-stream request only registers a module and keeps a bare context with no crypt
			// or SSL handle; check fills in the SSL handle later from the file descriptor.
			if(!stream)
			{
				int moduleHandle = registerModule();
				if(moduleHandle == 0)
					throw new SASComponentException("SAS module registration failed");
				context = new Context(moduleHandle);
				return;
			}
			configure(properties);
			// For example, keystore "ks" with format 0 gives the key "ks:0", so all sockets on
			// that keystore share one master.
			String key = (new StringBuffer()).append(sas_keystore).append(":").append(sas_keystore_format).toString();
			// One master crypt context is kept per keystore; every socket works on a copy of it
			Context masterContext = (Context)masterCtxTable.get(key);
			// On the isUnix path a new master is built on every create, and the old master for the
			// key is cleaned up once the new one is stored; elsewhere a cached master is reused.
			if(isUnix || masterContext == null)
			{
				Context oldMaster = masterContext;
				masterContext = null;
				int moduleHandle = registerModule();
				if(moduleHandle == 0)
					throw new SASComponentException("SAS module registration failed");
				// The two finally blocks undo the steps in reverse order when masterContext is
				// still null: first the crypt context is terminated, then the module is
				// unregistered. A positive CryptInit result also counts as a failure.
				try
				{
					SAS_CryptCtxHandle masterCryptHandle = new SAS_CryptCtxHandle();
					if(jSAS_InitCryptCtx(moduleHandle, masterCryptHandle) < 0)
						throw (new SASError(moduleHandle)).exception();
					try
					{
						int result = jSAS_CryptInit(moduleHandle, masterCryptHandle.getValue(), sas_keystore, sas_keystore_format);
						if(result < 0)
							throw (new SASError(moduleHandle)).exception();
						if(result > 0)
							throw new IOException("SAS_CryptInit returned value > 0");
						masterContext = new Context(moduleHandle);
						masterContext.setCryptHandle(masterCryptHandle.getValue());
						masterCtxTable.put(key, masterContext);
						if(oldMaster != null)
							oldMaster.cleanup();
					}
					finally
					{
						if(masterContext == null)
							jSAS_CryptTerm(moduleHandle, masterCryptHandle.getValue());
					}
				}
				finally
				{
					if(masterContext == null)
						unregisterModule(moduleHandle);
				}
			}
			// The socket works on its own copy of the master crypt handle. The new Context shares
			// the master's ModuleHandle and adds one use, so the module stays registered until
			// every context using it is cleaned up.
			SAS_CryptCtxHandle cryptHandle = new SAS_CryptCtxHandle();
			if(jSAS_CopyCryptCtx(masterContext.getModuleHandle(), masterContext.getCryptHandle(), cryptHandle) != 0)
				throw (new SASError(masterContext.getModuleHandle())).exception();
			context = new Context(masterContext);
			context.setCryptHandle(cryptHandle.getValue());
			boolean created = false;
			try
			{
				// TrustedRootsAvailable is static. After any add reports
				// ERR_TRUSTED_ROOT_UNAVAILABLE, later creates in this JVM skip the roots entirely,
				// but this loop still tries the remaining ones.
				if(TrustedRootsAvailable && trustedRoots != null)
				{
					int index = 0;
					do
					{
						if(index >= trustedRoots.length)
							break;
						int result = jSAS_AddDeleteRoot(context.getModuleHandle(), context.getCryptHandle(), trustedRoots[index], 0);
						// By default the warning prints only when the first root fails. A
						// non-empty ignore_error property silences it, and the value "false" makes
						// the failure throw instead.
						if(result == ERR_TRUSTED_ROOT_UNAVAILABLE)
						{
							TrustedRootsAvailable = false;
							if(trustedRootWarn)
							{
								if(index == 0)
									System.err.println(TrustedRootUnavailable);
							} else
							if(trustedRootException)
								throw new SASComponentException(TrustedRootUnavailable);
						} else
						if(result < 0)
							throw (new SASError(context.getModuleHandle())).exception();
						index++;
					} while(true);
				}
				// The SSL handle is stored at once so that cleanup in the finally destroys it if
				// binding the crypt context fails.
				int sslHandle = jSAS_Socket(context.getModuleHandle(), AF_INET, SOCK_STREAM, 0, SAS_ENCRYPT, 0);
				if(sslHandle < 0)
					throw (new SASError(context.getModuleHandle())).exception();
				context.setSSLHandle(sslHandle);
				int result = jSAS_BindCryptCtx(context.getModuleHandle(), sslHandle, context.getCryptHandle());
				// A result of -1 gets a message naming the create step; other negative results get
				// the plain SAS error.
				if(result == -1)
					throw (new SASError(context.getModuleHandle(), "create")).exception();
				if(result < 0)
					throw (new SASError(context.getModuleHandle())).exception();
				if(result > 0)
					throw new IOException("SAS_BindCryptCtx returned value > 0");
				context.setSSLHandle(sslHandle);
				created = true;
			}
			finally
			{
				// The created flag is set only at the end of the try, so any earlier failure leaves
				// it false. The per-socket context is then torn down: any SSL handle is destroyed,
				// the copied crypt handle is ended and its module use is released. The exception
				// still propagates, so the setFD call after it runs only on success.
				if(!created)
				{
					context.cleanup();
					context = null;
				}
			}
			// Publishes the SSL handle as ssi's file descriptor, which is where check looks for it
			// later.
			setFD(ssi, context.getSSLHandle());
			return;
		}
	}

	/**
	 * Connects and then handshakes. The role is server only when nssl.use_client_mode is "false"
	 * in any case; otherwise it is client.
	 */
	synchronized void socketConnect(InetAddress address, int port)
		throws IOException
	{
		check();
		if(address == null)
			throw new IllegalArgumentException("SASSocketImpl.socketConnect: null address argument");
		int result = 0;
		if((result = jSAS_Connect(context.getModuleHandle(), context.getSSLHandle(), address.getAddress(), port)) < 0)
			throw (new SASError(context.getModuleHandle(), "connect")).exception();
		byte handshakeMode = 0;
		if(clientMode != null && clientMode.equalsIgnoreCase("false"))
		{
			handshakeMode = SAS_HANDSHAKE_AS_SERVER;
		} else
		{
			handshakeMode = SAS_HANDSHAKE_AS_CLIENT;
		}
		int handshakeResult = 0;
		// A nonzero result is retried with SAS_HANDSHAKE_CONTINUE while the SAS error is the SSL
		// component's would-block code; any other error is thrown. The loop also stops if close
		// clears the context.
		if((handshakeResult = jSAS_Handshake(context.getModuleHandle(), context.getSSLHandle(), handshakeMode)) != 0)
			for(; context != null && handshakeResult != 0; handshakeResult = jSAS_Handshake(context.getModuleHandle(), context.getSSLHandle(), SAS_HANDSHAKE_CONTINUE))
			{
				SASError saserror = new SASError(context.getModuleHandle());
				if(saserror.getComponent() != SAS_COMPONENT_SSL || saserror.getCerror() != SSL_ERROR_WOULDBLOCK)
					throw saserror.exception();
			}
		ssi.setInetAddress(address);
		ssi.setPort(port);
		// The native getsockname fills in the local port only when ssi has none yet.
		if(ssi.getLocalPort() == 0 && jSAS_Getsockname(context.getModuleHandle(), ssi, context.getSSLHandle()) == -1)
			throw (new SASError(context.getModuleHandle(), "getsockname")).exception();
		else
			return;
	}

	/**
	 * With port 0 the system picks a port, and it is read back through getsockname instead of
	 * being stored directly.
	 */
	synchronized void socketBind(InetAddress address, int port)
		throws IOException
	{
		check();
		if(address == null)
			throw new NullPointerException();
		if(jSAS_Bind(context.getModuleHandle(), context.getSSLHandle(), address.getAddress(), port) == -1)
			throw (new SASError(context.getModuleHandle(), (new StringBuffer()).append("Could not bind socket to Port ").append(port).append(".\n").toString())).exception();
		ssi.setInetAddress(address);
		if(port != 0)
			ssi.setLocalPort(port);
		else
		if(jSAS_Getsockname(context.getModuleHandle(), ssi, context.getSSLHandle()) == -1)
			throw (new SASError(context.getModuleHandle(), "getsockname")).exception();
	}

	synchronized void socketListen(int backlog)
		throws IOException
	{
		check();
		// Marks the socket as listening, so socketClose skips sending the terminator.
		isServerSocket = true;
		if(jSAS_Listen(context.getModuleHandle(), context.getSSLHandle(), backlog) < 0)
			throw (new SASError(context.getModuleHandle(), "Socket listen failed")).exception();
		else
			return;
	}

	/**
	 * The wait and the native accept run under this object's lock, but the handshake runs after
	 * the lock is released. The accepted handle is owned locally until it is handed over, and the
	 * finally destroys it if the handshake or handover fails.
	 */
	void socketAccept(SocketImpl socketimpl)
		throws IOException
	{
		int accepted;
		synchronized(this)
		{
			// SO_TIMEOUT comes from the SocketImpl passed in, not from this socket; 0 means wait
			// with no limit.
			int timeout = ((Integer)socketimpl.getOption(SO_TIMEOUT)).intValue();
			check();
waitForConnection:
			{
				// On non-isUnix systems with no timeout, the select is skipped and accept blocks
				// in native code.
				if(isUnix || timeout > 0)
				{
					if(isUnix)
					{
						// Poll in short slices so that a concurrent close can stop the wait
						int interval = 500;
						// For example, a timeout of 1200 polls in 500 ms slices, and after three
						// empty selects waited is 1500, which is at least 1200, so the timer
						// expires. A timeout of 200 uses one 200 ms slice, and a timeout of 0
						// polls forever.
						if(timeout > 0 && timeout < 500)
							interval = timeout;
						// The loop ends when close sets wantsToClose or clears the context, and
						// leaving that way throws "Socket closed". The select holds the context's
						// monitor, which socketClose also takes before cleanup.
						for(int waited = 0; context != null && !wantsToClose;)
						{
							int ready = 0;
							synchronized(context)
							{
								ready = jSAS_Select(context.getModuleHandle(), context.getSSLHandle(), interval);
							}
							if(ready == -1)
								throw (new SASError(context.getModuleHandle())).exception();
							if(ready == 0)
							{
								if(timeout > 0)
								{
									waited += interval;
									if(waited >= timeout)
										throw new InterruptedIOException("Timer expired");
								}
								continue;
							}
							break waitForConnection;
						}

						throw new SocketException("Socket closed");
					}
					int ready = jSAS_Select(context.getModuleHandle(), context.getSSLHandle(), timeout);
					if(ready == -1)
						throw (new SASError(context.getModuleHandle())).exception();
					if(ready == 0)
						throw new InterruptedIOException("Timer expired");
				}
			}
			// The native accept gets the target SocketImpl, and the returned handle is published
			// as its file descriptor.
			if((accepted = jSAS_Accept(context.getModuleHandle(), context.getSSLHandle(), socketimpl)) < 0)
				throw (new SASError(context.getModuleHandle())).exception();
			setFD(socketimpl, accepted);
		}
		try
		{
			byte handshakeMode;
			// The accepted side handshakes as client only when nssl.use_client_mode is "true".
			// Otherwise it uses authMode, which asks for client authentication when
			// nssl.need_client_auth is "true".
			if(clientMode != null && clientMode.equalsIgnoreCase("true"))
				handshakeMode = SAS_HANDSHAKE_AS_CLIENT;
			else
				handshakeMode = authMode;
			int handshakeResult = jSAS_Handshake(context.getModuleHandle(), accepted, handshakeMode);
			if(handshakeResult != 0)
				while(context != null && handshakeResult != 0)
				{
					SASError saserror = new SASError(context.getModuleHandle());
					if(saserror.getComponent() != SAS_COMPONENT_SSL || saserror.getCerror() != SSL_ERROR_WOULDBLOCK)
						throw saserror.exception();
					if((handshakeResult = jSAS_Handshake(context.getModuleHandle(), accepted, SAS_HANDSHAKE_CONTINUE)) != 0)
						throw (new SASError(context.getModuleHandle())).exception();
				}

			// The accepted connection gets a Context that shares this listener's module with one
			// more use. Setting accepted to 0 marks the handle as handed over, so the finally
			// leaves it alone.
			if(socketimpl instanceof SecureSocketImpl)
			{
				((SecureSocketImpl)socketimpl).impl.context = new Context(context);
				((SecureSocketImpl)socketimpl).impl.context.setSSLHandle(accepted);
				accepted = 0;
			} else
			{
				throw new IOException("Internal error");
			}
		}
		finally
		{
			if(accepted != 0)
				jSAS_Destroy(context.getModuleHandle(), accepted);
		}
	}

	synchronized int socketAvailable()
		throws IOException
	{
		check();
		// The native ioctl gets this Long as its out argument; the count is read back from it and
		// narrowed to int.
		Long available = new Long(0L);
		if(jSAS_Ioctl(context.getModuleHandle(), context.getSSLHandle(), jFIONREAD, available) < 0)
			throw (new SASError(context.getModuleHandle(), "Socket ioctl failed")).exception();
		else
			return available.intValue();
	}

	/**
	 * Not synchronized on this, so it can run while an isUnix read or accept is polling. It
	 * signals them through wantsToClose, then tears down under the context's monitor. A
	 * non-listening socket first sends a hard end-of-data terminator, and teardown still runs if
	 * that fails.
	 */
	void socketClose()
		throws IOException
	{
		check();
		try
		{
			if(context != null && !isServerSocket && jSAS_SendTerminator(context.getModuleHandle(), context.getSSLHandle(), SAS_ET_EOD_FLAG_HARD) < 0)
				throw (new SASError(context.getModuleHandle())).exception();
		}
		finally
		{
			if(context != null)
			{
				try
				{
					wantsToClose = true;
					synchronized(context)
					{
						// Setting ssi's descriptor to -1 before cleanup makes later check calls
						// find no handle and report the socket closed.
						if(context.getSSLHandle() >= 0)
							setFD(ssi, -1);
						context.cleanup();
						context = null;
					}
				}
				finally
				{
					// The flag only has to last until context is null, and pollers test that too.
					wantsToClose = false;
				}
			}
		}
	}

	/**
	 * Only TCP_NODELAY and SO_LINGER can be set. The flag turns the option on or off, and for
	 * linger the value gives the time as an Integer.
	 */
	synchronized void socketSetOption(int option, boolean flag, Object value)
		throws SocketException
	{
		check();
		switch(option)
		{
		case TCP_NODELAY:
		{
			Integer integer = new Integer(((flag) ? 1 : 0));
			int result = jSAS_Setsockopt(context.getModuleHandle(), context.getSSLHandle(), -1, TCP_NODELAY, integer, 4);
			if(result < 0)
				throw (new SASError(context.getModuleHandle(), "setsockopt TCP_NODELAY")).exception();
			break;
		}

		case SO_LINGER:
		{
			linger linger1 = new linger();
			linger1.l_onoff = (short)((flag) ? 1 : 0);
			// The linger time is narrowed to short; when linger is disabled or the value is null,
			// the time is 0.
			if(flag && value != null)
				linger1.l_linger = ((Integer)value).shortValue();
			else
				linger1.l_linger = 0;
			int result = jSAS_Setsockopt(context.getModuleHandle(), context.getSSLHandle(), SOL_SOCKET, SO_LINGER, linger1, linger1.sizeof());
			if(result < 0)
				throw (new SASError(context.getModuleHandle(), "setsockopt SO_LINGER")).exception();
			break;
		}

		default:
			throw new SocketException("setsockopt: invalid socket option");
		}
	}

	/**
	 * Returns -1 when the option is off; an enabled TCP_NODELAY gives 1 and an enabled SO_LINGER
	 * gives its linger time.
	 */
	synchronized int socketGetOption(int option)
		throws SocketException
	{
		check();
		switch(option)
		{
		case TCP_NODELAY:
		{
			Integer integer = new Integer(0);
			Integer length = new Integer(4);
			int result = jSAS_Getsockopt(context.getModuleHandle(), context.getSSLHandle(), -1, TCP_NODELAY, integer, length);
			if(result < 0)
				throw (new SASError(context.getModuleHandle(), "getsockopt TCP_NODELAY")).exception();
			else
				return integer.intValue() != 0 ? 1 : -1;
		}

		case SO_BINDADDR:
			throw new SocketException("getsockopt SO_BINDADDR not supported");

		case SO_LINGER:
		{
			linger linger1 = new linger();
			Integer length = new Integer(linger1.sizeof());
			int result = jSAS_Getsockopt(context.getModuleHandle(), context.getSSLHandle(), SOL_SOCKET, SO_LINGER, linger1, length);
			if(result < 0)
				throw (new SASError(context.getModuleHandle(), "getsockopt SO_LINGER")).exception();
			else
				return linger1.l_onoff == 0 ? -1 : linger1.l_linger;
		}

		default:
			throw new SocketException("getsockopt: invalid option");
		}
	}

	int socketRead(int timeout, byte payload[], int offset, int length)
		throws IOException
	{
		check();
		// For example, a 10-byte array with offset 8 and length 3 is rejected, since 8 + 3 = 11 is
		// more than 10.
		if(length < 0 || offset < 0 || length + offset > payload.length)
			throw new IOException("Input array out of bounds");

waitForData:
		{
			if(isUnix || timeout > 0)
			{
				if(isUnix)
				{
					// Poll in short slices so that a concurrent close can stop the wait
					int interval = 500;
					if(timeout > 0 && timeout < 500)
						interval = timeout;
					for(int waited = 0; context != null && !wantsToClose;)
					{
						int ready = 0;
						// The context is read once into a local and checked again after its
						// monitor is taken. If close has cleared or replaced it in between, the
						// loop exits and "Socket closed" is thrown.
						Context current = context;
						if(current == null)
							break;
						synchronized(current)
						{
							if(context != current)
								break;
							ready = jSAS_Select(current.getModuleHandle(), current.getSSLHandle(), interval);
							if(ready == -1)
								throw (new SASError(current.getModuleHandle())).exception();
						}
						if(ready == 0)
						{
							if(timeout > 0)
							{
								waited += interval;
								if(waited >= timeout)
									throw new InterruptedIOException("Timer expired");
							}
							continue;
						}
						break waitForData;
					}

					throw new SocketException("Socket closed");
				} else
				{
					int ready = jSAS_Select(context.getModuleHandle(), context.getSSLHandle(), timeout);
					if(ready == -1)
						throw (new SASError(context.getModuleHandle())).exception();
					if(ready == 0)
						throw new InterruptedIOException("Timer expired");
				}
			}
		}
		int bytesRead;
		// Only -1 counts as failure; any other value, including 0, is returned as the byte count.
		if((bytesRead = jSAS_Read(context.getModuleHandle(), context.getSSLHandle(), payload, offset, length)) == -1)
			throw (new SASError(context.getModuleHandle(), "Socket read failed")).exception();
		else
			return bytesRead;
	}

	void socketWrite(byte payload[], int offset, int length)
		throws IOException
	{
		check();
		if(length < 0 || offset < 0 || length + offset > payload.length)
			throw new IOException("Input array out of bounds");
		int written = 0;
		// A native write may take only part of the data, so the loop moves forward by each count
		// until length reaches 0. For example, 100 bytes written as 60 and then 40 finish after
		// two calls.
		for(int position = offset; length > 0;)
		{
			if((written = jSAS_Write(context.getModuleHandle(), context.getSSLHandle(), payload, position, length)) == -1)
				throw (new SASError(context.getModuleHandle(), "Socket write failed")).exception();
			length -= written;
			position += written;
		}

	}

	/**
	 * Ensures a context with a nonnegative SSL handle, creating a context on a fresh module
	 * registration if none exists and taking the handle from ssi's descriptor. If no handle is
	 * found it throws "Socket closed", and the finally unregisters only a module registered here.
	 */
	private void check()
		throws SocketException
	{
		int moduleHandle = 0;
		if(context == null)
		{
			moduleHandle = registerModule();
			context = new Context(moduleHandle);
		}
		if(context.getSSLHandle() >= 0)
			return;
		try
		{
			if(ssi.getFileDescriptor() != null)
				context.setSSLHandle(getFD(ssi.getFileDescriptor()));
			if(context.getSSLHandle() < 0)
				throw new SocketException("Socket closed");
			moduleHandle = 0;
		}
		finally
		{
			if(moduleHandle != 0)
			{
				unregisterModule(moduleHandle);
				context = null;
			}
		}
	}

	/**
	 * Null properties are replaced by the SASProperties defaults, and the set actually used is
	 * saved for the one-argument socketCreate. A missing or empty nssl.keystore throws before any
	 * other field is set.
	 */
	private void configure(Properties properties)
		throws SocketException
	{
		if(properties == null)
			properties = SASProperties.getDefaults();
		lastProperties = properties;
		sas_keystore = properties.getProperty("nssl.keystore");
		if(sas_keystore == null || sas_keystore.equals(""))
		{
			throw new SocketException("nssl.keystore is not defined");
		} else
		{
			sas_keystore_format = SAS_KEYID_IS_KMO;
			String s = properties.getProperty("nssl.need_client_auth");
			if(s != null && s.equalsIgnoreCase("true"))
				authMode = SSL_HANDSHAKE_AS_SERVER_WITH_CLIENT_AUTH;
			else
				authMode = SAS_HANDSHAKE_AS_SERVER;
			clientMode = properties.getProperty("nssl.use_client_mode");
			// nssl.trusted_roots is a comma-separated list; for example, "a, b" becomes {"a", "b"}
			// after trimming. An empty or missing value leaves trustedRoots unchanged.
			StringTokenizer stringtokenizer = new StringTokenizer(properties.getProperty("nssl.trusted_roots", ""), ",");
			int count = stringtokenizer.countTokens();
			if(count > 0)
			{
				trustedRoots = new String[count];
				int index = 0;
				while(stringtokenizer.hasMoreTokens()) 
					trustedRoots[index++] = stringtokenizer.nextToken().trim();
			}
			// Any non-empty value turns the warning off, and the value "false" also makes an
			// unavailable trusted root throw.
			s = properties.getProperty("nssl.trusted_roots.ignore_error", "");
			if(!s.equals(""))
				trustedRootWarn = false;
			if(s.equals("false"))
				trustedRootException = true;
			return;
		}
	}

	/**
	 * For the int-returning natives, callers treat a negative result, or exactly -1 where tested,
	 * as failure and build the exception from SASError. The static synchronized ones serialize on
	 * the class.
	 */
	private native int jSAS_Read(int moduleHandle, int sslHandle, byte buffer[], int offset, int length);

	private native int jSAS_Write(int moduleHandle, int sslHandle, byte buffer[], int offset, int length);

	private native int jSAS_Handshake(int moduleHandle, int sslHandle, byte how);

	private static synchronized native int jSAS_InitCryptCtx(int moduleHandle, SAS_CryptCtxHandle cryptCtxHandle);

	private static synchronized native int jSAS_CopyCryptCtx(int moduleHandle, int cryptHandle, SAS_CryptCtxHandle copyHandle);

	private static synchronized native int jSAS_CryptTerm(int moduleHandle, int cryptHandle);

	private static synchronized native int jSAS_AddDeleteRoot(int moduleHandle, int cryptHandle, String root, int mode);

	private native int jSAS_CryptInit(int moduleHandle, int cryptHandle, String keystore, int keystoreFormat);

	private native int jSAS_Socket(int moduleHandle, int family, int type, int protocol, int securityType, int flags);

	private native int jSAS_BindCryptCtx(int moduleHandle, int sslHandle, int cryptHandle);

	private native int jSAS_Connect(int moduleHandle, int sslHandle, byte address[], int port);

	private native int jSAS_Bind(int moduleHandle, int sslHandle, byte address[], int port);

	private native int jSAS_Getsockname(int moduleHandle, SecureSocketImpl secureSocketImpl, int sslHandle);

	private native int jSAS_Listen(int moduleHandle, int sslHandle, int backlog);

	private native int jSAS_Select(int moduleHandle, int sslHandle, long timeout);

	private native int jSAS_Accept(int moduleHandle, int sslHandle, SocketImpl socketimpl);

	private native int jSAS_Ioctl(int moduleHandle, int sslHandle, int command, Long argument);

	private static native void jSAS_Destroy(int moduleHandle, int sslHandle);

	private native int jSAS_SendTerminator(int moduleHandle, int sslHandle, int flags);

	private native int jSAS_WaitForTerminator(int moduleHandle, int sslHandle, Integer result);

	private native int jSAS_Setsockopt(int moduleHandle, int sslHandle, int level, int option, Object value, int valueLength);

	private native int jSAS_Getsockopt(int moduleHandle, int sslHandle, int level, int option, Object value, Integer valueLength);

	/**
	 * setFD and getFD move the SSL handle between a SocketImpl's file descriptor and this class.
	 */
	private native void setFD(SocketImpl socketimpl, int fd);

	private native int getFD(FileDescriptor filedescriptor);

	/**
	 * A return of 0 means registration failed, and every caller treats it as an error.
	 */
	static native int registerModule();

	static native int unregisterModule(int moduleHandle);

	static native void startTerminationThread();

	/**
	 * Maps a handshake mode byte to its constant's name, or "ILLEGAL VALUE" for any other byte.
	 */
	private String howToString(int how)
	{
		switch(how)
		{
		case SAS_HANDSHAKE_AS_CLIENT:
			return "SAS_HANDSHAKE_AS_CLIENT";

		case SAS_HANDSHAKE_AS_SERVER:
			return "SAS_HANDSHAKE_AS_SERVER";

		case SSL_HANDSHAKE_AS_SERVER_WITH_CLIENT_AUTH:
			return "SSL_HANDSHAKE_AS_SERVER_WITH_CLIENT_AUTH";

		case SAS_HANDSHAKE_CONTINUE:
			return "SAS_HANDSHAKE_CONTINUE";
		}
		return "ILLEGAL VALUE";
	}

	private static final boolean _allow_keyfile_ = false;
	private static final int SOCKET_ERROR = -1;
	private static final int INADDR_ANY = 0;
	private static final int SOL_SOCKET = 65535;
	private static final int SO_LINGER = 128;
	private static final int TCP_NODELAY = 1;
	private static final int SO_BINDADDR = 15;
	private static final int SO_TIMEOUT = 4102;
	private static final int AF_INET = 2;
	private static final int SOCK_STREAM = 1;
	private static final int SAS_ENCRYPT = 1;
	private static final int SAS_COMPONENT_SSL = 3;
	private static final int SAS_E_ERROR = -1;
	private static final int SSL_ERROR_WOULDBLOCK = -9;
	/**
	 * Not final because the static initializer chooses the ioctl command for the running OS.
	 */
	private static int jFIONREAD = 1;
	private static final int SAS_ET_EOD_FLAG_HARD = 1;
	private static final int SAS_E_MEMORY = -5;
	private static final int SAS_E_BAD_LINKAGE = -2;
	private static final int SAS_COMPONENT_SAS = 0;
	private static final byte SAS_HANDSHAKE_AS_CLIENT = 0;
	private static final byte SAS_HANDSHAKE_AS_SERVER = 1;
	private static final byte SSL_HANDSHAKE_AS_SERVER_WITH_CLIENT_AUTH = 2;
	private static final byte SAS_HANDSHAKE_CONTINUE = 3;
	private static final int SAS_Type_ssl = 0;
	private static final int SAS_Type_other = 1;
	private static final int SAS_KEYID_IS_KEYFILE = 8;
	private static final int SAS_KEYID_IS_KMO = 0;
	private boolean isServerSocket;
	/**
	 * Null before create and after close; check may create a bare one.
	 */
	private Context context;
	private SecureSocketImpl ssi;
	/**
	 * Set by socketClose so that isUnix polling loops stop waiting.
	 */
	private boolean wantsToClose;
	private String sas_keystore;
	private int sas_keystore_format;
	private static final int ERR_TRUSTED_ROOT_UNAVAILABLE = 3855;
	/**
	 * Static, so one failed trusted-root add turns roots off for every later socket.
	 */
	private static boolean TrustedRootsAvailable = true;
	private boolean trustedRootWarn;
	private boolean trustedRootException;
	private String TrustedRootUnavailable;
	private String trustedRoots[];
	private byte authMode;
	private String clientMode;
	private Properties lastProperties;
	/**
	 * Maps "keystore:format" to its master Context; socketCreate reads and writes it only under
	 * Lock.
	 */
	private static Hashtable masterCtxTable = new Hashtable();
	/**
	 * Picks the sliced polling wait in reads and accepts.
	 */
	private static boolean isUnix = false;
	static Object Lock = new Object();

	/**
	 * Loads the native library and registers a module once, failing class setup with a
	 * RuntimeException if registration returns 0. It then sets isUnix and jFIONREAD from os.name.
	 */
	static 
	{
		SecureSocketImpl.loadLibrary();
		if(registerModule() == 0)
			throw new RuntimeException("SAS registration failed!");
		String s = System.getProperty("os.name").toLowerCase();
		if(s.indexOf("netware") != -1)
		{
			// On the first OS name matched, a daemon thread runs the native termination routine,
			// and the message after it reports that the routine returned or threw.
			Thread thread = new Thread() {

				public void run()
				{
					try
					{
						SASSocketImpl.startTerminationThread();
					}
					catch(Throwable throwable) { }
					System.err.println("SASSocketImpl: Internal error, termination thread returned!!!");
				}

			};
			thread.setDaemon(true);
			thread.start();
			isUnix = false;
			jFIONREAD = 1;
		} else
		if(s.indexOf("windows") != -1)
		{
			isUnix = false;
			jFIONREAD = 0x4004667f;
		} else
		{
			// Every OS name that matches neither earlier test uses isUnix polling, and the ioctl
			// code differs only for linux.
			isUnix = true;
			if(s.indexOf("linux") != -1)
				jFIONREAD = 21531;
			else
				jFIONREAD = 0x4004667f;
		}
	}
	
	/**
	 * A mutable holder that the crypt natives fill with a handle, serving as an out argument.
	 */
	private static final class SAS_CryptCtxHandle
	{

		int getValue()
		{
			return value;
		}

		void setValue(int value)
		{
			this.value = value;
		}

		private int value;

		SAS_CryptCtxHandle()
		{
		}
	}
	
	/**
	 * A reference-counted module registration that starts at one use; when the last use is dropped
	 * it unregisters the module and sets the handle to 0.
	 */
	private static class ModuleHandle
	{

		int getHandle()
		{
			return handle;
		}

		void use()
		{
			useCount++;
		}

		void unuse()
		{
			if(--useCount == 0)
			{
				SASSocketImpl.unregisterModule(handle);
				handle = 0;
			}
		}

		private int handle;
		private int useCount;

		ModuleHandle(int handle)
		{
			this.handle = handle;
			useCount = 1;
		}
	}
	
	/**
	 * Owns an SSL handle (-1 when none), a crypt handle (0 when none) and one use of a
	 * ModuleHandle.
	 */
	private static class Context
	{

		/**
		 * Destroys the SSL handle, ends the crypt handle and drops the module use. Afterwards
		 * module is null, so the context must not be used again.
		 */
		void cleanup()
		{
			if(sslHandle >= 0)
			{
				SASSocketImpl.jSAS_Destroy(module.getHandle(), sslHandle);
				sslHandle = -1;
			}
			if(cryptHandle != 0)
			{
				SASSocketImpl.jSAS_CryptTerm(module.getHandle(), cryptHandle);
				cryptHandle = 0;
			}
			module.unuse();
			module = null;
		}

		int getModuleHandle()
		{
			return module.getHandle();
		}

		int getCryptHandle()
		{
			return cryptHandle;
		}

		void setCryptHandle(int cryptHandle)
		{
			this.cryptHandle = cryptHandle;
		}

		int getSSLHandle()
		{
			return sslHandle;
		}

		void setSSLHandle(int sslHandle)
		{
			this.sslHandle = sslHandle;
		}

		private int cryptHandle;
		private int sslHandle;
		private ModuleHandle module;

		Context(int moduleHandle)
		{
			module = new ModuleHandle(moduleHandle);
			cryptHandle = 0;
			sslHandle = -1;
		}

		/**
		 * Shares the other context's module and adds a use, but starts with no crypt or SSL handle
		 * of its own; the caller sets the SSL handle.
		 */
		Context(Context other)
		{
			module = other.module;
			module.use();
			cryptHandle = 0;
			sslHandle = -1;
		}
	}

}
