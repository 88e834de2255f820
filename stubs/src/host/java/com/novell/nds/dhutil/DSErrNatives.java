// Stand-in for dhutilj's DSErr natives: the stand-in directory has no error text table.
package com.novell.nds.dhutil;

public class DSErrNatives
{
	public static String getErrorText(int code)
	{
		return null;
	}
}
