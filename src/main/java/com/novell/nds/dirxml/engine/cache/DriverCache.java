package com.novell.nds.dirxml.engine.cache;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.event.DSEEventInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Public interface for reading and writing a driver cache.
 */
public class DriverCache
{
    /**
     * Construct an instance.
     * 
     * @param entryID
     *            the ID of the driver whose cache is to be read
     * @param tracer
     *            an object with a trace method for writing messages when
     *            waiting while a cache is locked for performing cache reads or
     *            purges
     */
    public DriverCache(
        long entryID,
        EngineTrace tracer)
    {
        // A single stream is shared by every Transaction created here, so successive transactions
        // continue from the same position.
        this.entryID = entryID;
        is = new CacheInputStream(entryID);
        this.tracer = tracer;
    }

    /**
     * Associate a callback object with this instance for checking an abort of
     * a potentially lengthy wait for reads and purges when the cache is
     * locked.
     * 
     * @param checkAbort
     *            the object containing the callback method
     */
    public void setCheckAbort(
        CheckAbort checkAbort)
    {
        this.checkAbort = checkAbort;
        // Forwarded to the stream now. Each new Transaction also receives it, but only those
        // created after this call.
        is.setCheckAbort(checkAbort);
    }

    /**
     * Set whether this instance automatically aborts the most recently
     * instantiated {@link Transaction} upon instantiating another
     * <code>Transaction</code> if the lastest <code>Transaction</code> had
     * not been committed or aborted.
     * <p>
     * The default is that auto-abort is enabled (<code>true</code>).
     * 
     * @param autoAbort whether this instance auto-aborts the most recently
     *        instantiated <code>Transaction</code> upon instantiating a new one
     */
    public void setAutoAbort(
        boolean autoAbort)
    {
        this.autoAbort = autoAbort;
    }

    /**
     * Position the cache at the passed in position by skipping over the bytes
     * before it, then verify that the position is valid by checking that the
     * data at the new position looks like a valid event start.
     * 
     * @param startPosition
     *            the position in the cache to move to
     * @throws CorruptCacheException
     *             if the position specified by startPosition does not seem to
     *             be valid
     * @throws IOException
     *             if there are I/O problems reading the cache
     */
    public void setStartPosition(
        long startPosition)
        throws IOException, CorruptCacheException
    {
        // Position 0 needs no skip and no validation.
        if (startPosition == 0)
        {
            //
            // Already at the start.
            //
            return;
        }
        
        //
        // Skip over the entry at the previous position.
        //
        
        is.skip(startPosition);

        // With no buffered bytes left after the skip, there is no event to validate, and this is
        // not treated as an error.
        if (is.available() == 0)
        {
            //
            // No event at that position, so there's nothing to move past, but
            // no reason to consider that an error either.
            //
            
            return;
        }
        
        //
        // Verify that we are at an event start.
        // 

        try
        {
            // Any failure here, including an I/O error, is reported as a corrupt position.
            DxEventInputStream dis = new DxEventInputStream(is);
            if (!DSEEventInfo.isValidEventStart(dis))
            {
                throw new Exception();
            }
        }
        catch (Exception e)
        {
            throw new CorruptCacheException("Position in cache is invalid");
        }
        
        return;
    }

    /**
     * Get the next transaction from the cache, if there is one, starting from
     * the current CacheInputStream position.
     * 
     * @return the next <code>Transaction</code> to process
     */
    public Transaction getTransaction()
    {
        // Because all transactions share one stream, an open previous transaction is aborted
        // first, and any failure in doing so is ignored.
        if (autoAbort && lastTransaction != null
            && !lastTransaction.isCommitted() && !lastTransaction.isAborted())
        {
            try
            {
                lastTransaction.abort();
            }
            catch (Throwable t)
            {
                // ignored
            }
        }

        lastTransaction = new Transaction(entryID, is, tracer);
        lastTransaction.setCheckAbort(checkAbort);
        
        return lastTransaction;
    }
    
    /**
     * Write bytes to a specific offset within this driver's cache.
     * 
     * @param driverObjectCache the bytes to write to the cache
     * @param offset the offset within the cache to write from
     * @throws DSErr if there is an error writing to the cache
     */
    public void writeBytes(
        byte[] driverObjectCache,
        long offset)
        throws DSErr
    {
        writeCacheBlock(entryID, driverObjectCache, offset);
    }

    /**
     * Write to a specific offset within a driver-object cache.
     * 
     * @param entryID the entry ID of the driver whose cache to write
     * @param driverObjectCache the bytes to write to the cache
     * @param offset the offset within the cache to write from
     * @throws DSErr if there is an error writing to the cache
     */
    private static native void writeCacheBlock(
        long entryID,
        byte[] driverObjectCache,
        long offset)
        throws DSErr;

    /**
     * Write to a driver-object cache, purging the current contents first.
     * 
     * @param entryID the entry ID of the driver whose cache to write
     * @param driverObjectCache the bytes to write to the cache, or
     *        <code>null</code> to just purge the contents of the cache
     * @throws DSErr if there is an error purging or writing the cache
     */
    public static native void writeCacheDoc(
        long entryID,
        byte[] driverObjectCache)
        throws DSErr;

    /**
     * Get a lock on the cache. This does not cause the cache to be locked by
     * the operating system; it only records which thread holds the lock for
     * the driver, so that multiple threads are prevented from concurrently
     * reading the cache.
     * 
     * @param entryID
     *            the entry ID of the driver lock to be acquired
     * @return <code>true</code> if the lock was acquired or is already held by
     *         the current thread, or <code>false</code> if another thread
     *         holds it
     */
    public static boolean lock(
        long entryID)
    {
        // The lock is advisory and per entry ID. The holder gets true again on repeated calls, yet
        // a single unlock releases it.
        Long eid = new Long(entryID);

        synchronized (cacheLocks)
        {
            Thread holder = (Thread) cacheLocks.get(eid);
            if (holder != null)
            {
                return holder == Thread.currentThread();
            }

            cacheLocks.put(eid, Thread.currentThread());
            return true;
        }
    }

    /**
     * Walk a driver's cache and total up what it holds: its size, the number
     * of transactions of each type, and the times of the oldest and newest
     * transaction. Everything still in the cache is unprocessed, since
     * processed data is purged from it.
     * 
     * @param entryID
     *            the entry ID of the driver whose cache is to be read
     * @param lock
     *            whether to take the cache lock first; the caller then
     *            releases it with {@link #unlock(long)}
     * @return the statistics
     * @throws DSErr
     *             -162 if the cache is locked, or any error reading it
     */
    public static TransactionStats getTransactionStats(
        long entryID,
        boolean lock)
        throws DSErr
    {
        if (lock && !lock(entryID))
        {
            throw new DSErr(DSErr.DSERR_IO_LOCKED);
        }

        TransactionStats stats = new TransactionStats();
        DataInputStream in = new DataInputStream(new CacheInputStream(entryID));
        byte[] marker = new byte[DSEEventInfo.MAGIC_MARKER.length];
        try
        {
            for (;;)
            {
                int size;
                try
                {
                    size = in.readInt();
                }
                catch (EOFException eof)
                {
                    break;
                }
                in.readFully(marker);
                int type = in.readUnsignedByte();
                int read = marker.length + 1;
                boolean entry = type >= DSEEventInfo.DXET_ADD_ENTRY;
                // Anything that is not a record header ends the walk.
                if (!Arrays.equals(marker, DSEEventInfo.MAGIC_MARKER)
                    || type > DSEEventInfo.DXET_MAX_VALUE || size < read + (entry ? 7 : 0))
                {
                    break;
                }
                if (entry)
                {
                    in.readUnsignedByte();
                    long time = (in.readInt() & 0xffffffffL) * 1000L;
                    in.readUnsignedShort();
                    read += 7;
                    stats.counts[type]++;
                    if (stats.oldest == 0 || time < stats.oldest)
                    {
                        stats.oldest = time;
                    }
                    if (time > stats.newest)
                    {
                        stats.newest = time;
                    }
                }
                in.readFully(new byte[size - read]);
                stats.size += size + 4;
            }
        }
        catch (DSErrIOException e)
        {
            throw e.getDSErr();
        }
        catch (IOException e)
        {
            // A truncated record at the end is not counted.
        }
        return stats;
    }

    /**
     * What {@link #getTransactionStats(long, boolean)} found in a cache.
     */
    public static class TransactionStats
    {
        private long size;
        private long oldest;
        private long newest;
        private int[] counts = new int[DSEEventInfo.DXET_MAX_VALUE + 1];

        /** @return the bytes in the cache */
        public long getTotalDataSize()
        {
            return size;
        }

        /** @return the bytes not yet processed (all of the cache) */
        public long getUnprocessedDataSize()
        {
            return size;
        }

        /** @return the time of the oldest transaction in milliseconds, or 0 */
        public long getOldestTransactionTime()
        {
            return oldest;
        }

        /** @return the time of the newest transaction in milliseconds, or 0 */
        public long getNewestTransactionTime()
        {
            return newest;
        }

        /** @return the number of transactions, indexed by event type */
        public int[] getTransactionCounts()
        {
            return counts;
        }
    }

    /**
     * Unlock the cache. This indicates that the current thread is done reading
     * the cache and that a different consumer can start reading it.
     * 
     * @param entryID
     *            the entry ID of the driver lock to be released
     */
    public static void unlock(
        long entryID)
    {
        Long eid = new Long(entryID);

        synchronized (cacheLocks)
        {
            // The entry is removed whichever thread holds it.
            cacheLocks.remove(eid);
        }
    }

    /**
     * The entry ID of the driver whose cache is being accessed.
     */
    private long entryID;

    private Transaction lastTransaction = null;

    private CacheInputStream is;

    private CheckAbort checkAbort = null;

    private EngineTrace tracer;

    private boolean autoAbort = true;

    /**
     * A map of cache identifiers to the threads holding the cache "lock",
     * serializing access to caches across the entire process. The map is
     * keyed by a <code>Long</code> containing the entry ID of the driver whose
     * cache is being accessed.
     */
    private static Map cacheLocks = new TreeMap();
}
