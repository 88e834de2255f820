// Stand-in for the directory server's CacheInputStream host natives: reads and purges a driver's
// change cache in the stand-in directory's files (stubs.dir.DriverCaches).
package com.novell.nds.dirxml.engine.cache;

import java.io.IOException;

import com.novell.nds.dhutil.DSErr;

import stubs.dir.DriverCaches;

public class CacheInputStreamNatives
{
	public static byte[] readCacheBlock(long driverID, long offset) throws DSErr
	{
		try
		{
			return DriverCaches.get().read(driverID, offset);
		}
		catch (IOException e)
		{
			throw new DSErr(-255, e);
		}
	}

	public static void purgeCacheBlock(long driverID, long offset) throws DSErr
	{
		try
		{
			DriverCaches.get().purge(driverID, offset);
		}
		catch (IOException e)
		{
			throw new DSErr(-255, e);
		}
	}
}
