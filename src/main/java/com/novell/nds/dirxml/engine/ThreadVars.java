package com.novell.nds.dirxml.engine;

import java.util.Hashtable;

public abstract class ThreadVars
{
    /**
     * Maps a key to a value for the current thread.
     */
    public static synchronized Object put(Object key, Object value)
    {
        // All methods synchronize on the class, so every thread's table is accessed under one
        // lock.
        return put(Thread.currentThread(), key, value);
    }
    
    /**
     * Retrieves the current mapping for the given key and the current thread.
     */
    public static synchronized Object get(Object key)
    {
        return get(Thread.currentThread(), key);
    }
    
    /**
     * Maps a thread and name to a value.
     */
    public static synchronized Object put(Thread thread, Object key, Object value)
    {
        // A null value removes the mapping, so no null is ever stored.
        if (value == null)
        {
            return remove(thread, key);
        }
        // Tables are keyed by the Thread object and stay until removeAll(thread) or clear() is
        // called, even after the thread ends.
        Hashtable table = (Hashtable) threadTable.get(thread);
        if (table == null)
        {
            table = new Hashtable();
            threadTable.put(thread, table);
        }
        
        return table.put(key, value);
    }
    
    /**
     * Retrieves the current mapping for the given thread and key.
     */
    public static synchronized Object get(Thread thread, Object key)
    {
        // Unlike ThreadGroupVars.get, a miss does not fall back anywhere.
        Hashtable table = (Hashtable) threadTable.get(thread);
        if (table != null)
        {
            return table.get(key);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Removes the current mapping for the current thread and the given key.
     */
    public static synchronized Object remove(Object key)
    {
        return remove(Thread.currentThread(), key);
    }
    
    /**
     * Removes the current mapping for the given thread and key.
     */
    public static synchronized Object remove(Thread thread, Object key)
    {
        Hashtable table = (Hashtable) threadTable.get(thread);
        if (table != null)
        {
            return table.remove(key);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Removes all mappings for the current thread.
     */
    public static synchronized void removeAll()
    {
        removeAll(Thread.currentThread());
    }

    /**
     * Removes all mappings for the given thread.
     */
    public static synchronized void removeAll(Thread thread)
    {
        threadTable.remove(thread);
    }
    
    /**
     * Clears the mappings for all threads.
     */
    public static synchronized void clear()
    {
        threadTable.clear();
    }
    
    // Variables
    static Hashtable threadTable = new Hashtable();
}
