// Stand-in for the maker's XSLT library: where and how much style-sheet processing is traced (used by Stylesheet).
package com.novell.xsl.debug;

import java.io.PrintWriter;

public class Trace
{
	private static PrintWriter out;
	private static int level;

	public static synchronized void setPrintWriter(PrintWriter writer)
	{
		out = writer;
	}

	public static synchronized void setTraceLevel(int traceLevel)
	{
		level = traceLevel;
	}

	public static synchronized int getTraceLevel()
	{
		return out == null ? 0 : level;
	}

	public static synchronized void println(String line)
	{
		if (out != null)
			out.println(line);
	}
}
