package com.novell.nds.dirxml.engine.cache;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An <code>InputStream</code> subclass that reads bytes from an engine
 * driver's event cache. In general, users of this class should use a
 * {@link DxEventInputStream}, which provides higher-level abstractions for
 * reading events and decoding attribute value types.
 * 
 * @see Transaction
 * @see DxEventInputStream
 */
public class CacheInputStream
    extends InputStream
{
    /**
     * Initialize a <code>CacheInputStream</code> for the specified entry ID.
     * 
     * @param driverEntryID
     *            the entry ID of the driver whose cache to read
     */
    public CacheInputStream(
        long driverEntryID)
    {
        // The entry ID selects the driver cache for the native calls and also forms the cache file
        // name used in error messages.
        entryID = driverEntryID;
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
        this.checkAbortCallback = checkAbort;
    }

    /**
     * Associate a tracer object with this instance for writing messages while
     * waiting for the cache to become unlocked so reads or purges can
     * complete.
     * 
     * @param tracer
     *            the object with the trace method
     */
    public void setTracer(
        EngineTrace tracer)
    {
        this.tracer = tracer;
    }

    /**
     * Read a single byte from the current position in the cache.
     * 
     * @return the <code>int</code> value of the byte read, or -1 if at the end
     *         of the cache
     * @throws IOException
     *             if an I/O error occurs
     */
    public int read()
        throws IOException
    {
        if (ensureBytes(1) > 0)
        {
            ++aggregateCount;
            // The mask maps bytes 0x80 to 0xFF to 128 to 255, so a byte of -1 returns 255 rather
            // than the end-of-cache value -1.
            return ((int) currentBlock[currentOffset++]) & 255;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Attempt to fill a buffer with bytes starting from the current position
     * in the cache.
     * 
     * @param b
     *            the buffer to fill
     * @return the number of bytes read, or -1 if positioned at the end of the
     *         cache
     * @throws IOException
     *             if an I/O error occurs
     */
    public int read(
        byte b[])
        throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Attempt to read the specified number of bytes into a buffer starting
     * from the current position in the cache.
     * 
     * @param b
     *            the buffer to fill
     * @param off
     *            the zero-based offset of the first byte into which to store
     *            data in the buffer
     * @param len
     *            the maximum number of bytes to read
     * @return the number of bytes read, or -1 if positioned at the end of the
     *         cache
     * @throws IOException
     *             if an I/O error occurs
     */
    public int read(
        byte b[],
        int off,
        int len)
        throws IOException
    {
        // A zero-length request returns 0 even at the end of the cache, without touching the
        // cache.
        if (len == 0)
        {
            return 0;
        }

        int maxLen;
        // ensureBytes reports only what remains in the current block, so a single read never spans
        // two blocks and may return fewer than len bytes.
        if ((maxLen = ensureBytes(len)) <= 0)
        {
            return -1;
        }

        len = (len < maxLen ? len : maxLen);
        System.arraycopy(currentBlock, currentOffset, b, off, len);
        currentOffset += len;

        aggregateCount += len;

        return len;
    }

    /**
     * Skip over up to <code>n</code> bytes of the cache. Fewer bytes may be
     * skipped if the end of the cache is reached first. The actual number of
     * bytes skipped is returned. If <code>n</code> is negative, no bytes are
     * skipped.
     * 
     * @param n
     *            the number of bytes to be skipped
     * @return the number of bytes skipped
     * @exception IOException
     *                if an I/O error occurs
     */
    public long skip(
        long n)
        throws IOException
    {
        if (n < 0)
        {
            return 0;
        }

        long start = aggregateCount;
        // ensureBytes takes an int, so large skips are done in chunks of Integer.MAX_VALUE. For
        // example, n = 5,000,000,000 gives 2 full chunks and a leftover of 705,032,706.
        int loopCount = (int) (n / Integer.MAX_VALUE);
        int leftover = (int) (n % Integer.MAX_VALUE);

        for (int i = 0; i < loopCount; ++i)
        {
            for (int amount = Integer.MAX_VALUE, avail;
                 amount > 0 && (avail = ensureBytes(amount)) > 0;
                 )
            {
                // Abort is checked once per block consumed, so a long skip over a locked cache can
                // still be cancelled.
                if (checkAbort())
                {
                    throw new AbortedIOException("aborted skipping " + n
                        + " bytes");
                }

                int skip = (avail < amount ? avail : amount);
                amount -= skip;
                aggregateCount += skip;
                currentOffset += skip;
            }
        }

        for (int amount = leftover, avail;
             amount > 0 && (avail = ensureBytes(amount)) > 0;
             )
        {
            if (checkAbort())
            {
                throw new AbortedIOException("aborted skipping " + n
                    + " bytes");
            }

            int skip = (avail < amount ? avail : amount);
            amount -= skip;
            aggregateCount += skip;
            currentOffset += skip;
        }

        // The result is the number of bytes actually passed over, which is less than n if the end
        // of the cache came first.
        return aggregateCount - start;
    }

    /**
     * The current position in the cache relative to the beginning of the
     * cache. Zero indicates the start of the cache.
     * 
     * @return the current position in the cache relative to the beginning of
     *         the cache
     */
    public long position()
    {
        return aggregateCount;
    }

    /**
     * Returns the number of bytes available for immediate reading of this
     * instance.
     * 
     * @return the number of bytes available for immediate reading
     * @throws IOException
     *             if an I/O error occurs
     */
    public int available()
        throws IOException
    {
        int total = 0;

        // Only buffered bytes are counted and the native cache is never read here, so the result
        // is 0 before the first read.
        if (currentBlock != null)
        {
            total = currentBlock.length - currentOffset;

            if (mark == null && blockList != null && !blockList.isEmpty())
            {
                Iterator it = blockList.iterator();
                while (it.hasNext())
                {
                    total += ((byte[]) it.next()).length;
                }
            }
        }

        return total;
    }

    /**
     * Check if any bytes are available for immediate reading, first checking
     * the current block and then, if necessary, reading from the cache and
     * checking the size of the data buffer read.
     * 
     * @return <code>true</code> if at least one byte is available for
     *         immediate reading
     * @throws IOException
     *             if an I/O error occurs
     */
    public boolean isDataAvailable()
        throws IOException
    {
        if (available() > 0)
        {
            return true;
        }
        else
        {
            return ensureBytes(1) > 0;
        }
    }

    /**
     * Commit this <code>CacheInputStream</code> to the current position in
     * the cache. The data before the current position in the cache is purged
     * from the cache. No mark can be currently active.
     * 
     * @throws IOException
     *             if an I/O error occurs
     */
    public void commit()
        throws IOException
    {
        // Purging up to the current position would discard bytes that a reset to the mark still
        // needs.
        if (mark != null)
        {
            throw new IOException("CacheInputStream.commit(): must not be called" + " with an active mark");
        }
        
        // Nothing has been read, so there is nothing to purge.
        if (currentBlock != null)
        {
            try
            {
                purgeWithRetry();
            }
            catch (DSErr dse)
            {
                // Code -734 is tolerated and the commit completes quietly. Every other code is
                // wrapped with the cache name.
                if (dse.getCode() != DSErr.ERR_DATABASE_NOT_FOUND)
                {
                    throw new DSErrIOException(dse, "Purge of cache "
                        + getCacheName() + " failed");
                }
            }
        }
    }

    /**
     * Close this input stream and release any system resources associated with
     * the stream.  This implies a {@link #commit()} method.
     * 
     * @exception IOException
     *                if an I/O error occurs
     */
    public void close()
        throws IOException
    {
        // Commit must run before abort, because abort zeroes aggregateCount, the offset that the
        // purge uses.
        commit();
        abort();
    }

    /**
       * Close this input stream without purging processed data from the cache.
       * This effectively forgets any marks.
       * 
       * @exception IOException
       *                if an I/O error occurs
       */
    public void abort()
        throws IOException
    {
        // Without a prior commit, the next read starts again at position 0 of the cache.
        currentBlock = null;
        currentOffset = 0;
        aggregateCount = 0;

        if (blockList != null)
        {
            blockList.clear();
            blockList = null;
        }

        mark = null;
    }

    /**
     * Return true if and only if this stream type supports marking; to wit,
     * this one does.
     * 
     * @return <code>true</code> if this stream type supports marking
     */
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Mark the current position in this input stream. A subsequent call to the
     * reset method repositions this stream at the last marked position so that
     * subsequent reads re-read the same bytes.
     * <p>
     * The <code>readlimit</code> is ignored by this implementation.
     * <p>
     * Note that only one mark can be active at any one time and that an
     * inactive mark should be cleared by calling {@link #reset()}.
     * 
     * @param readlimit
     *            the maximum limit of bytes that can be read before the mark
     *            position becomes invalid
     * 
     * @see #reset()
     */
    public void mark(
        int readlimit)
    {
        // Saved blocks not yet replayed are dropped, so later reads fetch them from the cache
        // again at aggregateCount.
        if (blockList != null)
        {
            blockList.clear();
        }

        // The read limit is stored but never enforced, and any earlier mark is replaced.
        mark = new Mark(readlimit, currentOffset, aggregateCount);
    }

    /**
     * Reposition this stream to the position at the time the mark method was
     * last called on this input stream.
     * 
     * @exception IOException
     *                if no {@link #mark(int)} is active
     * 
     * @see #mark(int)
     */
    public void reset()
        throws IOException
    {
        if (mark == null)
        {
            throw new IOException("CacheInputStream: no mark has been set");
        }

        // Restores the logical position. If the mark spanned blocks, the first saved block is the
        // one that was current when mark was called.
        currentOffset = mark.getStartingOffset();
        aggregateCount = mark.getStartingCount();

        if (blockList != null && !blockList.isEmpty())
        {
            currentBlock = (byte[]) blockList.remove(0);
        }

        // A mark is consumed by a reset, so a second reset without a new mark throws.
        mark = null;
    }

    /**
     * Get the current status of the callback method.
     * 
     * @return <code>true</code> if the callback returns <code>true</code>
     */
    private boolean checkAbort()
    {
        // Without a callback, a locked cache is retried indefinitely.
        return (checkAbortCallback == null ? false : checkAbortCallback.abort());
    }

    /**
     * Make bytes available in the current block for subsequent reading. If the
     * current block is exhausted, the next block is taken from the saved
     * blocks or read from the cache. Returns the number of bytes available in
     * the resulting current block.
     * 
     * @param requestedAmount
     *            the number of bytes desired in the current block
     * @return the number of bytes available in the current block
     * @throws IOException
     *             if an I/O error occurs
     */
    private int ensureBytes(
        int requestedAmount)
        throws IOException
    {
        // The current block is refilled only once it is exhausted, and the result can be smaller
        // than requestedAmount.
        int available =
            (currentBlock == null ? 0 : currentBlock.length - currentOffset);

        if (available <= 0)
        {
            try
            {
                byte[] newBlock;

                // While a mark is active, saved blocks stay in place for replay, and new data
                // always comes from the cache.
                if (mark == null && blockList != null && !blockList.isEmpty())
                {
                    newBlock = (byte[]) blockList.remove(0);
                }
                else
                {
                    // Reads at aggregateCount, the logical position just past the bytes already
                    // consumed.
                    newBlock = readWithRetry();
                }

                // No block means no more data, so available stays 0 and callers see the end of the
                // cache.
                if (newBlock != null)
                {
                    available = newBlock.length;

                    // With an active mark, the exhausted block is kept so that reset can replay
                    // it.
                    if (mark != null && currentBlock != null)
                    {
                        if (blockList == null)
                        {
                            blockList = new LinkedList();
                        }

                        blockList.add(currentBlock);
                    }

                    currentBlock = newBlock;
                    currentOffset = 0;
                    available = currentBlock.length;
                }
            }
            catch (DSErr dse)
            {
                // Code -734 is treated as end of data, leaving available at 0.
                if (dse.getCode() != DSErr.ERR_DATABASE_NOT_FOUND)
                {
                    throw new DSErrIOException(dse, "Read of cache "
                        + getCacheName() + " failed");
                }
            }
        }

        return available;
    }

    /**
     * Read a cache block starting from the current logical position until a
     * block is successfully read or the abort callback indicates that we
     * should abort. A warning is written with the tracer every so often while
     * the read cannot proceed due to the cache being locked.
     * 
     * @return the bytes read from the cache block
     * @throws IOException
     *             if an I/O error occurs, including abort due to check abort
     * @throws DSErr
     *             if there is an error other than the cache being locked
     */
    private byte[] readWithRetry()
        throws IOException, DSErr
    {
        // Loops until a block is read, an error other than a locked cache occurs, or the abort
        // callback requests a stop.
        long retryStart = (new Date()).getTime();
        long lastMsg = retryStart;

        while (true)
        {
            try
            {
                return readCacheBlock(entryID, aggregateCount);
            }
            catch (DSErr dse)
            {
                // -162: the cache is locked
                if (dse.getCode() != DSErr.DSERR_IO_LOCKED)
                {
                    throw dse;
                }

                long now = (new Date()).getTime();

                // Traces at most once per RETRY_MESSAGE_INTERVAL, for example at about 5 s and 10
                // s into the wait.
                if (now - lastMsg >= RETRY_MESSAGE_INTERVAL)
                {
                    if (tracer != null && tracer.getLevel() > 0)
                    {
                        tracer.pushColor(14);
                        try
                        {
                            tracer.trace(
                                WAITING_FOR_LOCKED_CACHE,
                                messageSource,
                                new Integer(getElapsedTime(now, retryStart)));
                        }
                        finally
                        {
                            tracer.popColor();
                        }
                    }

                    lastMsg = now;
                }

                if (checkAbort())
                {
                    throw new AbortedIOException(
                        "Aborted retrying read from locked cache"
                        + " (elapsed time " + getElapsedTime(now, retryStart)
                        + " seconds.");
                }

                // And wait some arbitrary amount of time before retrying this.

                try
                {
                    // An interruption is ignored and the retry continues.
                    Thread.sleep(CACHE_LOCKED_SLEEP_TIME);
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }

    /**
     * Purge a cache block ending at the current logical position until a block
     * is successfully purged or the abort callback indicates that we should
     * abort purging. A warning is written with the tracer every so often while
     * the purge cannot proceed due to the cache being locked.
     * 
     * @throws DSErr
     *             if there is an error from the purge other than the cache
     *             being locked
     * @throws IOException
     *             if the purge is aborted
     */
    private void purgeWithRetry()
        throws DSErr, IOException
    {
        // Retries while the cache is locked, tracing and checking for abort exactly as
        // readWithRetry does.
        long retryStart = (new Date()).getTime();
        long lastMsg = retryStart;

        while (true)
        {
            try
            {
                purgeCacheBlock(entryID, aggregateCount);
                // Positions are measured from the last purge, so the logical position restarts at
                // zero.
                aggregateCount = 0;

                //
                // See if we need the next block if one is available.
                //
                if (currentOffset >= currentBlock.length)
                {
                    currentBlock = null;
                    currentOffset = 0;
                    if (blockList != null && !blockList.isEmpty())
                    {
                        currentBlock = (byte[]) blockList.remove(0);
                    }
                }

                return;
            }
            catch (DSErr dse)
            {
                // -162: the cache is locked
                if (dse.getCode() != DSErr.DSERR_IO_LOCKED)
                {
                    throw dse;
                }

                long now = (new Date()).getTime();

                if (now - lastMsg >= RETRY_MESSAGE_INTERVAL)
                {
                    if (tracer != null && tracer.getLevel() > 0)
                    {
                        tracer.pushColor(14);
                        try
                        {
                            tracer.trace(
                                WAITING_TO_PURGE_CACHE,
                                messageSource,
                                new Integer(getElapsedTime(now, retryStart)));
                        }
                        finally
                        {
                            tracer.popColor();
                        }
                    }

                    lastMsg = now;
                }

                if (checkAbort())
                {
                    throw new AbortedIOException(
                        "Aborted retrying purge from locked cache. "
                            + "elapsed time " + getElapsedTime(now, retryStart)
                            + "seconds.");
                }
            }
        }
    }

    /**
     * Calculates the difference between two times and converts it to seconds.
     * 
     * @param now
     *            the ending time in milliseconds
     * @param then
     *            the beginning time in milliseconds
     * @return the difference in seconds
     */
    private int getElapsedTime(
        long now,
        long then)
    {
        // Truncates toward zero, so 12,999 ms reports 12 seconds.
        return (int) ((now - then) / 1000);
    }

    /**
     * Get the file name of this driver's cache.
     * 
     * @return the cache file name
     */
    private String getCacheName()
    {
        // For example, entry ID 42 gives "42.TAO".
        return Long.toString(entryID) + CACHE_FILE_EXTENSION;
    }

    /**
     * The message source for tracing messages.
     */
    protected static LocalizedMessageSource messageSource =
        new LocalizedMessageSource(
            "com.novell.nds.dirxml.engine.cache.CacheInputStream");

    /**
     * The message format ID for the waiting while locked message.
     */
    protected static final String WAITING_FOR_LOCKED_CACHE = "cst_cchlck";

    /**
     * The message format ID for the waiting to purge while locked message.
     */
    protected static final String WAITING_TO_PURGE_CACHE = "cst_cchprg";

    /**
     * The cache file extension for the cache files in the cache directory.
     */
    private static final String CACHE_FILE_EXTENSION = ".TAO";

    /**
     * The interval in milliseconds between successive waiting messages.
     */
    private static final long RETRY_MESSAGE_INTERVAL = 5 * 1000L;

    /**
     * The time to sleep between reads of a locked cache.
     */
    private static final long CACHE_LOCKED_SLEEP_TIME = 10L;

    private long entryID;

    /**
     * Null until the first successful read, and again after abort or after a fully consumed block
     * is purged.
     */
    private byte[] currentBlock = null;

    private int currentOffset = 0;

    /**
     * The logical position since the last purge, used as the offset for both reads and purges.
     */
    private long aggregateCount = 0;

    /**
     * Blocks held for replay after reset. It is created lazily on the first block boundary crossed
     * under a mark.
     */
    private List blockList = null;

    private Mark mark = null;
    
    private CheckAbort checkAbortCallback = null;

    private EngineTrace tracer = null;

    /**
     * Read cached data from the cache.
     * 
     * @param driverEntryID
     *            the entry ID of the driver whose cache to read
     * @param offset
     *            the byte offset in the cache at which to begin reading
     * @return the data from the cache block as a sequence of bytes
     * @throws DSErr
     *             if there is an error reading the block
     */
    private static native byte[] readCacheBlock(
        long driverEntryID,
        long offset)
        throws DSErr;

    /**
     * Purge cached data from the beginning of the cache up to the supplied
     * offset.
     * 
     * @param driverEntryID
     *            the entry ID of the driver whose cache to purge
     * @param offset
     *            the byte offset in the cache up to which to purge data
     * @throws DSErr
     *             if there is an error purging the cache block
     */
    private static native void purgeCacheBlock(
        long driverEntryID,
        long offset)
        throws DSErr;

    /**
     * Hold the state needed for a {@link #mark(int)} invocation.
     */
    private static class Mark
    {
        /**
         * Create an instance.
         */
        Mark(
            int readLimit,
            int startingOffset,
            long startingCount)
        {
            this.readLimit = readLimit;
            this.startingOffset = startingOffset;
            this.startingCount = startingCount;
        }

        /**
         * Get the maximum number of bytes that can be read before this mark
         * becomes invalid.
         */
        int getReadLimit()
        {
            return readLimit;
        }

        /**
         * Get the starting current block offset at which {@link #mark(int)} was
         * called.
         */
        int getStartingOffset()
        {
            return startingOffset;
        }

        /**
         * Get the starting aggregate count at which {@link #mark(int)} was
         * called.
         */
        long getStartingCount()
        {
            return startingCount;
        }

        private int readLimit;

        private int startingOffset;

        private long startingCount;
    }
}
