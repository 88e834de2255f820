// Stand-in for the directory server's DirXML host natives: waitToExit blocks until the host is
// told to stop (requestExit), finished reports the engine thread's end to the host (awaitFinished).
// The stand-in directory has no attribute encryption.
package com.novell.nds.dirxml.engine;

public class DirXMLNatives
{
	private static final Object gate = new Object();
	private static boolean exit, finished;

	/** Lets the engine's waitToExit return. */
	public static void requestExit()
	{
		synchronized (gate)
		{
			exit = true;
			gate.notifyAll();
		}
	}

	/** Waits up to millis for the engine to finish; returns whether it did. */
	public static boolean awaitFinished(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		synchronized (gate)
		{
			while (!finished && System.currentTimeMillis() < end)
				gate.wait(Math.max(1, end - System.currentTimeMillis()));
			return finished;
		}
	}

	public static void waitToExit(long nativeObject)
	{
		synchronized (gate)
		{
			while (!exit)
			{
				try
				{
					gate.wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	public static void finished(long nativeObject)
	{
		synchronized (gate)
		{
			finished = true;
			gate.notifyAll();
		}
	}

	public static void shutdown()
	{
		requestExit();
	}

	public static int DxDDSEACheckAttr(long attr)
	{
		return -1;
	}

	public static boolean DxDDSEASecureChannel()
	{
		return false;
	}
}
