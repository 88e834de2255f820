package com.novell.nds.dirxml.engine;

import java.util.Hashtable;

public abstract class ThreadGroupVars
{
    /**
     * <p>
     * This is the thread local variable name used to store the thread group proxy thread
     * group.  Using it is optional.
     * </p>
     * <p>
     * If associated, the thread group object associated with this name will
     * be returned by the <code>getThreadProxyGroup()</code> method and used
     * in place of the current thread's own thread group.
     * </p>
     */
    public static final String THREAD_PROXY_GROUP = "threadProxyGroup";

    /**
     * Returns the proxy thread group if one is set, otherwise the current
     * thread's thread group.
     */
    protected static ThreadGroup getEffectiveThreadGroup()
    {
        // The proxy group is kept in ThreadVars, so each thread can redirect its group lookups
        // independently.
        ThreadGroup effectiveThreadGroup = getThreadProxyGroup();
        if (effectiveThreadGroup == null)
        {
            effectiveThreadGroup = Thread.currentThread().getThreadGroup();
        }

        return effectiveThreadGroup;
    }

    public static ThreadGroup getThreadProxyGroup()
    {
        return (ThreadGroup) ThreadVars.get(THREAD_PROXY_GROUP);
    }

    public static ThreadGroup setThreadProxyGroup(ThreadGroup threadProxyGroup)
    {
        // Returns the previous proxy group; passing null clears it.
        return (ThreadGroup) ThreadVars.put(THREAD_PROXY_GROUP, threadProxyGroup);
    }

    /**
     * All methods synchronize on the class, so every group's table is accessed under one lock.
     */
    public static synchronized Object put(Object key, Object value)
    {
        return put(getEffectiveThreadGroup(), key, value);
    }

    public static synchronized Object get(Object key)
    {
        return get(getEffectiveThreadGroup(), key);
    }
    /**
     * Maps a thread group and name to a value.
     */
    public static synchronized Object put(ThreadGroup threadGroup,
                                          Object key, 
                                          Object value)
    {
        // A null value removes the mapping, so no null is ever stored.
        if (value == null)
        {
            return remove(threadGroup, key);
        }
        Hashtable table = (Hashtable) threadGroupTable.get(threadGroup);
        if (table == null)
        {
            table = new Hashtable();
            threadGroupTable.put(threadGroup, table);
        }
        
        return table.put(key, value);
    }
    
    /**
     * Retrieves the current mapping for the given thread group and key.
     */
    public static synchronized Object get(ThreadGroup threadGroup,
                                          Object key)
    {
        Object        value = null;
        
        Hashtable table = (Hashtable) threadGroupTable.get(threadGroup);
        if (table != null)
        {
            value = table.get(key);
        }
        
        // A miss walks up the parent groups to the root. A value set on a parent is visible to
        // every descendant group unless a descendant sets its own.
        if (value == null)
        {
            //traverse up the ThreadGroup tree until we hit the root thread
            // group that has a parent of null.
            threadGroup = threadGroup.getParent();
            if (threadGroup != null)
            {
                value = get(threadGroup, key);
            }
        }
        
        return value;
    }
    
    /**
     * Removes the current mapping for the effective thread group and the given key.
     */
    public static synchronized Object remove(Object key)
    {
        return remove(getEffectiveThreadGroup(), key);
    }

    /**
     * Removes the current mapping for the given thread group and key.
     */
    public static synchronized Object remove(ThreadGroup threadGroup,
                                             Object key)
    {
        Object value = null;
        
        Hashtable table = (Hashtable) threadGroupTable.get(threadGroup);
        if (table != null)
        {
            // Removal does not walk up the parents, so get can still return a parent's value
            // afterwards.
            value = table.remove(key);
        }
        
        return value;
    }
    
    /**
     * Removes all mappings for the effective thread group.
     */
    public static synchronized void removeAll()
    {
        removeAll(getEffectiveThreadGroup());
    }

    /**
     * Removes all mappings for the given thread group.
     */
    public static synchronized void removeAll(ThreadGroup threadGroup)
    {
        // A group's table is held until it is removed here or by clear().
        threadGroupTable.remove(threadGroup);
    }
    
    /**
     * Clears the mappings for all thread groups.
     */
    public static synchronized void clear()
    {
        threadGroupTable.clear();
    }
    
    // Variables
    static Hashtable threadGroupTable = new Hashtable();
}
