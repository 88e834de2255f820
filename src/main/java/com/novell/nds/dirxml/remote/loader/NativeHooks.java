/*
 * Loads the JNI library once and declares the native entry points that the Java loader code calls
 * for its command loop, password storage, tracing, logging, auditing and forced exit. Callers must
 * get true from initialize before using any native method. StatusLog checks isInitialized to
 * choose between the native log and its own file.
 */
package com.novell.nds.dirxml.remote.loader;

import java.io.IOException;

abstract class NativeHooks
{

	static boolean initialize()
	{
		synchronized(gate)
		{
			// After a successful load, later calls return true without loading the library again.
			if (isInit == false)
			{
				try {
					System.loadLibrary("dirxml_remote_jni");
					isInit = true;
					return true;
				}
				catch (UnsatisfiedLinkError e)
				{
					// isInit stays false on failure, so a later call tries the load again.
					System.err.println("Unable to load native library support: " +
						e.toString());
					return false;
				}
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Reads the flag without taking gate.
	 */
	static boolean isInitialized()
	{
		return isInit;
	}

	static native boolean useNativeCommandLoop();

	static native void commandLoop(RemoteLoader loader);

	static native void putLoaderPasswordData(byte[] hash, int port)
		throws IOException;

	static native byte[] getLoaderPasswordData(int port) throws IOException;

	static native void putDriverObjectPasswordData(byte[] encryptedData, int port);
	
	static native byte[] getDriverObjectPasswordData(int port);

	static native void putKeyPasswordData(byte[] encryptedData, int port);
	
	static native byte[] getKeyPasswordData(byte[] data, int port);

	static native void putKeystorePasswordData(byte[] encryptedData, int port);
	
	static native byte[] getKeystorePasswordData(byte[] data, int port);

	static native void traceString(String message, boolean isError);

	static native void writeToLog(String driverDn, String threadString, String objectDn,
		int level, String message);

	static native void forceQuit();

	static native void auditLog(long auditId, long auditType, String source,
		long code, String detail, String message);
	
	private static boolean isInit = false;
	private static Object gate = new Object();

}
