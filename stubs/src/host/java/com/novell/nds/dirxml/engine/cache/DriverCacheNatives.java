// Stand-in for the directory server's DriverCache host natives: each driver's change cache in the
// stand-in directory's files (stubs.dir.DriverCaches).
package com.novell.nds.dirxml.engine.cache;

import java.io.IOException;

import com.novell.nds.dhutil.DSErr;

import stubs.dir.DriverCaches;

public class DriverCacheNatives
{
	public static void writeCacheBlock(long entryID, byte[] data, long offset) throws DSErr
	{
		try
		{
			DriverCaches.get().write(entryID, data, offset);
		}
		catch (IOException e)
		{
			throw new DSErr(-255, e);
		}
	}

	/** Queues a document for the driver; null queues nothing. */
	public static void writeCacheDoc(long entryID, byte[] doc) throws DSErr
	{
		try
		{
			if (doc != null)
				DriverCaches.get().appendDocument(entryID, doc);
		}
		catch (IOException e)
		{
			throw new DSErr(-255, e);
		}
	}
}
