/*
 * An ArrayList that carries its own Lock; the four lock methods only forward to it, and no
 * inherited list method takes it, so callers must bracket each access with
 * lockForRead/unlockForRead or lockForWrite/unlockForWrite themselves.
 */
package com.novell.nds.events;

import com.novell.nds.dhutil.Lock;
import com.novell.nds.dhutil.SharedSync;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class extends ArrayList and provides locking for
 * read/write access.
 */

public class SyncArrayList
    extends ArrayList
    implements SharedSync
{

    public SyncArrayList()
    {
        super();
    }

    public SyncArrayList(Collection c)
    {
        super(c);
    }

    public SyncArrayList(int capacity)
    {
        super(capacity);
    }

    public void lockForRead()
    {
        lock.lockForRead();
    }

    public void unlockForRead()
    {
        lock.unlockForRead();
    }

    public void lockForWrite()
    {
        lock.lockForWrite();
    }

    public void unlockForWrite()
    {
        lock.unlockForWrite();
    }

    private Lock lock = new Lock();
}
