// Stand-in for dhutilj's DDSTrace natives: the server's trace screen is this process's standard
// output as it was at start (System.out may be redirected into the trace), or the file that the
// setting stubs.trace.file names.
package com.novell.nds.dstrace;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DDSTraceNatives
{
	private static PrintStream out;

	private static synchronized PrintStream out() throws IOException
	{
		if (out == null)
		{
			String file = System.getProperty("stubs.trace.file");
			out = new PrintStream(file == null ? new FileOutputStream(FileDescriptor.out)
				: new FileOutputStream(file, true), true, "UTF-8");
		}
		return out;
	}

	public static void trace(int flag, int level, byte[] s, int start, int len)
	{
		try
		{
			String line = new String(s, start, len);
			PrintStream o = out();
			synchronized (o)
			{
				o.print(line.endsWith("\n") ? line : line + "\n");
			}
		}
		catch (IOException e)
		{
			// no trace screen
		}
	}
}
