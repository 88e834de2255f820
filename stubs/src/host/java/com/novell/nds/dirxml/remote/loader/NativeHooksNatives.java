// Stand-in for the remote loader's native host library (dirxml_remote_jni), bound to NativeHooks'
// native methods by the natives agent. Plain Java: the password data lie in files beside the
// loader, trace goes to the host's console and the status log to a log file beside the loader.
package com.novell.nds.dirxml.remote.loader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Date;

public class NativeHooksNatives
{
	/** Names the directory of the password and log files; by default the loader's own. */
	public static final String DIR_PROPERTY = "com.novell.nds.dirxml.remote.loader.dir";

	private static final String LOG_FILENAME = "dirxml.log";

	// The real descriptors: HybridRemoteLoader points System.err at a buffer while it starts.
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
	private static final PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

	/** Commands reach the loader through its own command port; the host has no loop of its own. */
	public static boolean useNativeCommandLoop()
	{
		return false;
	}

	/** Waits until the loader is unloaded. */
	public static void commandLoop(RemoteLoader loader)
	{
		while (!loader.quit)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public static void putLoaderPasswordData(byte[] hash, int port) throws IOException
	{
		put("lpwd", port, hash);
	}

	public static byte[] getLoaderPasswordData(int port) throws IOException
	{
		File file = file("lpwd", port);
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		return Files.readAllBytes(file.toPath());
	}

	public static void putDriverObjectPasswordData(byte[] encryptedData, int port) throws IOException
	{
		put("dpwd", port, encryptedData);
	}

	public static byte[] getDriverObjectPasswordData(int port) throws IOException
	{
		return get("dpwd", port);
	}

	public static void putKeyPasswordData(byte[] encryptedData, int port) throws IOException
	{
		put("kpwd", port, encryptedData);
	}

	public static byte[] getKeyPasswordData(byte[] data, int port) throws IOException
	{
		return get("kpwd", port);
	}

	public static void putKeystorePasswordData(byte[] encryptedData, int port) throws IOException
	{
		put("kspwd", port, encryptedData);
	}

	public static byte[] getKeystorePasswordData(byte[] data, int port) throws IOException
	{
		return get("kspwd", port);
	}

	public static void traceString(String message, boolean isError)
	{
		(isError ? err : out).println(message);
	}

	public static void writeToLog(String driverDn, String threadString, String objectDn,
		int level, String message)
	{
		log("DirXML Log Event -------------------\n    Driver  = " + driverDn
			+ "\n    Thread  = " + threadString
			+ (objectDn != null && objectDn.length() > 0 ? "\n    Object  = " + objectDn : "")
			+ "\n    Level   = " + level
			+ "\n    Message = " + message + "\n");
	}

	/** Ends the process; the loader has unloaded its driver before it calls this. */
	public static void forceQuit()
	{
		System.exit(1);
	}

	public static void auditLog(long auditId, long auditType, String source,
		long code, String detail, String message)
	{
		log("DirXML Audit Event -----------------\n    Id      = " + auditId
			+ "\n    Type    = " + auditType + "\n    Source  = " + source
			+ "\n    Code    = " + code + "\n    Detail  = " + detail
			+ "\n    Message = " + message + "\n");
	}

	private static synchronized void log(String entry)
	{
		try (FileWriter fw = new FileWriter(new File(dir(), LOG_FILENAME), true))
		{
			fw.write(new Date() + ": " + entry);
		}
		catch (IOException e)
		{
			err.println("Error accessing DirXML log file: " + e);
		}
	}

	private static void put(String kind, int port, byte[] data) throws IOException
	{
		Files.write(file(kind, port).toPath(), data);
	}

	private static byte[] get(String kind, int port) throws IOException
	{
		File file = file(kind, port);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	// lpwd1f40.dat for port 8000
	private static File file(String kind, int port)
	{
		return new File(dir(), kind + String.format("%04x", port) + ".dat");
	}

	private static File dir()
	{
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir != null && dir.length() > 0)
			return new File(dir);
		try
		{
			File code = new File(RemoteLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return code.isFile() ? code.getAbsoluteFile().getParentFile() : code;
		}
		catch (URISyntaxException | RuntimeException e)
		{
			return new File(".");
		}
	}
}
