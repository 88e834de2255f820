// Stand-in for dhutilj's DSErr natives: the code with the name the directory client gives it.
package com.novell.nds.dhutil;

public class DSErrNatives
{
	public static String getErrorText(int code)
	{
		return new novell.jclient.JCException(null, code).getMessage();
	}
}
