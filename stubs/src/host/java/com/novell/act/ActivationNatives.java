// Stand-in for the activation library (novlactj): it starts and makes contexts, but its contexts
// refuse every credential (ActContextNatives), so nothing is ever activated.
package com.novell.act;

import java.util.concurrent.atomic.AtomicLong;

public class ActivationNatives
{
	private static final AtomicLong lastContext = new AtomicLong();

	public static void init(int flags)
	{
	}

	public static long nativeCreateContext(String productURN, String createString, String certFileName,
		byte[] certData)
	{
		return lastContext.incrementAndGet();
	}

	public static void shutdown()
	{
	}
}
