package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.remote.ConnectionConfigException;
import com.novell.nds.dirxml.remote.SocketStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.Map;

public class HybridRemoteLoader extends RemoteLoader
{

	public static void main(String[] args)
	{
		// The native library must load before stderr is redirected, so that this failure message
		// still reaches the real stderr.
		if (NativeHooks.initialize() == false)
		{
			System.err.println("Unable to initialize JNI support; exiting...");
			return;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Everything _main writes to stderr is buffered, then passed to native trace as an error
		// message once _main returns.
		System.setErr(new PrintStream(bos));
		_main(args, new HybridRemoteLoaderFactory());
		System.err.flush();
		if (bos.size() > 0)
			NativeHooks.traceString(bos.toString(), true);
	}

	protected static class HybridRemoteLoaderFactory
		implements RemoteLoader.LoaderFactory
	{
		public RemoteLoader getInstance(String connectionString,
			int commandPortNumber, int traceLevel, String traceFilename,
			long maxTraceFileSize, String shimName, String description)
			throws ClassNotFoundException, ConnectionConfigException
		{
			return new HybridRemoteLoader(connectionString,
				commandPortNumber, traceLevel, traceFilename, maxTraceFileSize,
				shimName, description);
		}
	} // HybridRemoteLoaderFactory

	protected HybridRemoteLoader(String connectionString,
		int commandPortNumber, int traceLevel, String traceFilename,
		long maxTraceFileSize, String shimName, String description)
		throws ClassNotFoundException, ConnectionConfigException
	{
		super(connectionString, commandPortNumber, traceLevel, traceFilename,
			maxTraceFileSize, shimName, description);
	}

	public void start() throws UnknownHostException, IOException
	{
		// If we don't have a native command loop, just call the inherited method
		if (NativeHooks.useNativeCommandLoop() == false)
		{
			super.start();
			return;
		}

		// Figure out if we're using mutual auth mode, using a map to parse out
		// the parameters
		Map parms = SocketStream.parseParms(super.getConnectionString());
		boolean useMutualAuth = false;
		// useMutualAuth defaults to false. Only the value "true", in any case, turns it on.
		if (parms.containsKey("useMutualAuth"))
			useMutualAuth = Boolean.parseBoolean(
				(String)parms.get("useMutualAuth"));

		// In mutual auth mode, don't bother trying to fetch passwords. In
		// all other cases, make sure the private driver object password
		// and remote loader passwords are set.
		if (useMutualAuth == false && ensurePasswords() == false)
			throw new IllegalArgumentException("Remote loader password and " +
				"driver object passwords must be set - in hybrid mode");

		// Make sure we can load the shim by creating and immediately
		// dismissing an instance
		StatusLog.registerThreadId(Thread.currentThread(), "Loader");
		// A driver is created and dropped at once to prove the shim loads. On failure, no driver
		// thread is started and the command loop is never entered.
		quit = false;
		tracer.trace("Verifying driver can be loaded...");
		try
		{
			newDriver();
			driver = null;
		}
		catch(RemoteLoader.DriverCreationException e)
		{
			StatusLog.log(StatusLog.STATUS_LEVEL_FATAL, e.getMessage());
			AuditLog.log(e);
			return;
		}

		// Create a thread to host the driver
		Thread driverThread = new Thread(this);
		// The driver runs this object's run method on its own thread while this thread stays in
		// NativeHooks.commandLoop.
		driverThread.start();

		// Go into the command loop to process commands from the engine
		NativeHooks.commandLoop(this);
	}

	public void acceptCommand(int command, byte[] additionalData)
	{
		try {
			ByteArrayInputStream bis = null;
			if (additionalData != null)
				bis = new ByteArrayInputStream(additionalData);

			// Commands outside 0 to 4 are rejected before COMMAND_DESC is indexed with them.
			if (command < 0 || command > 4)
			{
				StatusLog.log(StatusLog.STATUS_LEVEL_ERROR,
					"Received invalid command in acceptCommand");
				AuditLog.log(AuditLog.EV_ERROR,
					"Received invalid command in acceptCommand");
			}
			else
			{
				tracer.trace("Accepting " +
					COMMAND_DESC[command] + " command");
				switch (command)
				{
				case 1:
					unload();
					break;
				case 2:
					// bis is null when no additional data came with the command.
					changeTraceLevel(bis);
					break;
				case 3:
					// The trace file change reads from commandStream, not from additionalData.
					changeTraceFile(commandStream.getInputStream());
					break;
				default:
					// Other commands need no action here
					break;
				}
			}
		} catch (IOException e) {
			// Log it; the native caller cannot receive the exception
			StatusLog.log(StatusLog.STATUS_LEVEL_ERROR,
				"I/O error in acceptCommand: " + e.getMessage());
		}
	}

	// fatal will force system exit in the native version
	protected void fatal()
	{
		// Do a complete driver unload
		unload();

		// Now exit the VM and never return 
		NativeHooks.forceQuit();
	}

	/**
	 * Each password put and get goes through native code, which is passed this loader's command
	 * port.
	 */
	protected void putLoaderPasswordData(byte[] hash) throws IOException
	{
		NativeHooks.putLoaderPasswordData(hash, getCommandPort());
	}

	protected byte[] getLoaderPasswordData() throws IOException
	{
		return NativeHooks.getLoaderPasswordData(getCommandPort());
	}

	protected void putDriverObjectPasswordData(byte[] encryptedData) 
			throws IOException
	{
		NativeHooks.putDriverObjectPasswordData(encryptedData, getCommandPort());
	}

	byte[] getDriverObjectPasswordData() throws IOException
	{
		return NativeHooks.getDriverObjectPasswordData(getCommandPort());
	}

	protected void putKeyPasswordData(byte[] encryptedData, int port)
		throws IOException
	{
		NativeHooks.putKeyPasswordData(encryptedData, getCommandPort());
	}

	byte[] getKeyPasswordData(byte[] data, int port) throws IOException
	{
		return NativeHooks.getKeyPasswordData(data, getCommandPort());
	}

	protected void putKeystorePasswordData(byte[] encryptedData, int port)
		throws IOException
	{
		NativeHooks.putKeystorePasswordData(encryptedData, getCommandPort());
	}

	byte[] getKeystorePasswordData(byte[] data, int port) throws IOException
	{
		return NativeHooks.getKeystorePasswordData(data, getCommandPort());
	}

} // class HybridRemoteLoader
