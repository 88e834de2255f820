/*
 * A HashMap that carries its own Lock; constructors pass sizing or a map to copy straight to
 * HashMap, and the four lock methods only forward to the lock, so callers must wrap each get or
 * put in a matching lock and unlock pair themselves.
 */
package com.novell.nds.events;

import com.novell.nds.dhutil.Lock;
import com.novell.nds.dhutil.SharedSync;

import java.util.HashMap;
import java.util.Map;

/**
 * This class extends HashMap and provides locking for
 * read/write access. 
 */

public class SyncHashMap
    extends HashMap
    implements SharedSync
{

    public SyncHashMap()
    {
        super();
    }

    public SyncHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public SyncHashMap(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }

    public SyncHashMap(Map m)
    {
        super(m);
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
