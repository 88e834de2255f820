// Stand-in for dhutilj's DHUtil natives (bound by stubs.agent.NativeAgent): the stand-in directory
// runs in this JVM, so there is no bridge to start.
package com.novell.nds.dhutil;

import java.nio.ByteOrder;

public class DHUtilNatives
{
	public static boolean getNativeLoHi()
	{
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}

	public static int jniInit()
	{
		return 0;
	}

	public static void jniCleanup()
	{
	}
}
