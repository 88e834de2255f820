// Stand-in for the directory client library's file calls on server volumes: a volume "VOL:" is the
// folder VOL under the folder that the setting stubs.volumes names (default "volumes"); trustees
// are not kept.
package novell.jclient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps open files in a map under handles counted up from 1, each opened read-write whatever mode
 * the caller passes; rights and create attributes only decide whether a missing file may be
 * opened, and reads and writes seek to the given offset first.
 */
public class NWFileNatives
{
	private static final Map<Integer, RandomAccessFile> files = new ConcurrentHashMap<>();
	private static final AtomicInteger lastHandle = new AtomicInteger();

	private static File file(String path)
	{
		String p = path.replace('\\', '/');
		int colon = p.indexOf(':');
		if (colon > 0)
			p = p.substring(0, colon) + "/" + p.substring(colon + 1);
		return new File(System.getProperty("stubs.volumes", "volumes"), p);
	}

	private static RandomAccessFile get(int handle) throws JCException
	{
		RandomAccessFile f = files.get(handle);
		if (f == null)
			throw new JCException("NWFile", -255);
		return f;
	}

	public static int open(JCContext c, String path, byte rights, short searchAttributes, int createAttributes,
		short mode) throws JCException
	{
		File f = file(path);
		try
		{
			f.getParentFile().mkdirs();
			if (!f.exists() && (rights & 2) == 0 && createAttributes == 0)
				throw new JCException("NWFile.open", -255);
			int h = lastHandle.incrementAndGet();
			files.put(h, new RandomAccessFile(f, "rw"));
			return h;
		}
		catch (IOException e)
		{
			throw new JCException("NWFile.open", -144);
		}
	}

	public static int read(JCContext c, int handle, long offset, byte[] buffer, int length) throws JCException
	{
		try
		{
			RandomAccessFile f = get(handle);
			f.seek(offset);
			return Math.max(0, f.read(buffer, 0, length));
		}
		catch (IOException e)
		{
			throw new JCException("NWFile.read", -255);
		}
	}

	public static void write(JCContext c, int handle, long offset, byte[] buffer, int length) throws JCException
	{
		try
		{
			RandomAccessFile f = get(handle);
			f.seek(offset);
			f.write(buffer, 0, length);
		}
		catch (IOException e)
		{
			throw new JCException("NWFile.write", -255);
		}
	}

	public static int getSize(JCContext c, int handle) throws JCException
	{
		try
		{
			return (int) get(handle).length();
		}
		catch (IOException e)
		{
			throw new JCException("NWFile.getSize", -255);
		}
	}

	public static void flush(JCContext c, int handle) throws JCException
	{
		get(handle);
	}

	public static void close(JCContext c, int handle) throws JCException
	{
		try
		{
			RandomAccessFile f = files.remove(handle);
			if (f != null)
				f.close();
		}
		catch (IOException e)
		{
			throw new JCException("NWFile.close", -255);
		}
	}

	public static void addTrustees(JCContext c, String path, short searchAttributes, NWFileTrustee[] trustees)
	{
	}
}
