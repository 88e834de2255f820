package com.novell.nds.dhutil;

/**
 * Collection of utility routines and features.
 */
public class DHUtil
{
	/**
	 * Start of the error range for DHUtil and the agent framework.
	 */
	public static final int ERROR_START = 9600; 
	/**
	 * End of the error range for DHUtil and the agent framework.
	 */
	public static final int ERROR_END = 9699; 

	/**
 	 * The NMAS API is not available.
	 * 
	 * @see com.novell.nds.dhutil.DSErr
	 */
	public static final int E_NMAS_API_UNAVAILABLE = 9699;

	/**
	 * Attempt to load the JNI dhutil library at startup.
	 */
	static
	{
		try
		{
			System.loadLibrary("dhutilj");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.err.println(e);
			throw e;
		}
	}
	
	/**
	 * Reference count  for initialize()/cleanup() calls.
	 *
	 * <p>Guarded by <code>gate</code>.
	 */
	private static int initCount = 0;
	/**
	 * Monitor for initCount and loHi, so that only one thread runs the first initialize() or the
	 * last cleanup().
	 */
	private static Object gate = new Object();
	/**
	 * Indicates the endian orientation of the underlying
	 * machine: <strong>true</strong> is <em>low/high</em>,
	 * <strong>false</strong> is <em>high/low</em>.
	 */
	private static boolean loHi = true;

	/**
	 * On the first call, initializes the JNI, reads the native
	 * byte order and registers the SPM agent.
	 */
	public static void initialize()
	{
		synchronized(gate)
		{
			// Calls are reference counted. Only the first call does the work, later calls only
			// raise the count, and each call must be paired with one cleanup().
			initCount++;
			if (initCount == 1)
			{
				int result = jniInit();
				if (result != 0)
				{
         			String error = "JNI library for DHUtil failed to initialize: "
									+ result;
         			System.err.println(error);
					// Undo the increment so that a later initialize() tries jniInit() again.
					initCount--;
         			throw new UnsatisfiedLinkError(error);
				}
				// Cached here so that isNativeLoHi() does not call native code. Until this point
				// it reports true.
				loHi = getNativeLoHi();
				try
				{
					result = SPMAgent.registerSPMAgents(SPMAgent.AGENT_DIRXML);
					if(result != 0)
					{
					}
				}
				catch(DSErr err)
				{
					// Release the JNI and undo the increment so that a later initialize() starts over.
					jniCleanup();
					initCount--;
					String msg = new String("SPMAgent.registerSPMAgents failed " + "%s" + err.getMessage());
					throw new RuntimeException(msg);
				}
			}
		}
	}

	/**
	 * Do any needed cleanup of the Java classes and cleanup the JNI.
	 */
	public static void cleanup()
	{
		synchronized(gate)
		{
			// Only the call that brings the count back to zero releases the JNI and deregisters
			// the agent. A count below zero means cleanup() was called without a matching
			// initialize().
			initCount--;
			if (initCount == 0)
			{
				jniCleanup();
				try
				{
					SPMAgent.deregisterSPMAgents(SPMAgent.AGENT_DIRXML);
				}
				catch(DSErr err)
				{
					String msg = new String("SPMAgent.deregisterSPMAgents failed " + "%s" + err.getMessage());
					throw new RuntimeException(msg);
				}					
			}
			else if (initCount < 0)
			{
				throw new RuntimeException("DHUtil.cleanup() called without matching initialize() call");
			}
		}
	}
	/**
	 * Indicates the endian orientation of the underlying
	 * machine.
	 * 
	 * @return a boolean value where:
	 *	<dl>
	 *		<dt><strong>true</strong></dt>
	 *		<dd>is <em>low/high</em>,</dd>
	 *
	 *      <dt><strong>false</strong></dt>
	 *		<dd>is <em>high/low</em>.</dd>
	 * 	</dl>
	 */
	public static boolean isNativeLoHi()
	{
		return loHi;
	}
	public static native boolean getNativeLoHi();

	private static native int jniInit();
	private static native void jniCleanup();

}
