/*
 * Keeps key/value pairs per thread group and lets a thread act for another group. Each thread may
 * record a proxy group in a per-thread table; the effective group is that proxy, or else the
 * thread's own group. put, remove and removeAll work on the effective group's table, while get
 * also searches its parent groups, so values set on an outer group are seen by threads in inner
 * groups. cleanup drops the effective group's table and the per-thread tables of threads in that
 * group.
 */
package com.novell.nds.dirxml.driver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ThreadGroupLocal
{
    private ThreadGroupLocal()
    {
    } // ThreadGroupLocal()
  
    //---------------------------------------------------------------------
    // ThreadGroup local methods
    //---------------------------------------------------------------------

    private static ThreadGroup getEffectiveThreadGroup()
    {
        ThreadGroup group = getThreadProxyGroup();
  
        if(group == null)
            group = Thread.currentThread().getThreadGroup();
        return group;
    } // getEffectiveThreadGroup()

    private static final String THREAD_PROXY_GROUP = "threadProxyGroup";

    public static ThreadGroup getThreadProxyGroup()
    {
        return (ThreadGroup) threadLocalGet(THREAD_PROXY_GROUP);
    } // getThreadProxyGroup()

    public static ThreadGroup setThreadProxyGroup(ThreadGroup proxy)
    {
        ThreadGroup old;
  
        // Naming the thread's own group, or null, clears the proxy instead of storing it; either
        // way the previous proxy is returned.
        if(proxy == Thread.currentThread().getThreadGroup() || proxy == null)
        {
            old = (ThreadGroup) threadLocalGet(THREAD_PROXY_GROUP);
            threadLocalRemove(THREAD_PROXY_GROUP);
        } // if
        else
            old = (ThreadGroup) threadLocalPut(THREAD_PROXY_GROUP, proxy);

        return old;
    } // setThreadProxyGroup(ThreadGroup)

    public static synchronized Object put(Object key, Object value)
    {
        // Hashtable cannot hold null values, so storing null is treated as removing the key.
        if(value == null)
            return remove(key);
      
        Hashtable table =
            (Hashtable) threadGroupTable.get(getEffectiveThreadGroup());
  
        if(table == null)
        {
            table = new Hashtable();
            threadGroupTable.put(getEffectiveThreadGroup(), table);
        } // if
    
        return table.put(key, value);
    } // put(Object, Object)

    public static synchronized Object get(Object key)
    {
        ThreadGroup threadGroup = getEffectiveThreadGroup();
        Object value = null;
  
        // Walks from the effective group up through its parents and stops at the first table
        // holding the key, so an inner group's value hides an outer one's; for example, a key set
        // only on a parent group is found from a thread in a child group.
        while(value == null && threadGroup != null)
        {
            Hashtable table =
                (Hashtable) threadGroupTable.get(threadGroup);
      
            if(table != null)
                value = table.get(key);
            threadGroup = threadGroup.getParent();
        } // while
    
        return value;
    } // get(Object)

    public static synchronized Object remove(Object key)
    {
        Hashtable table =
            (Hashtable) threadGroupTable.get(getEffectiveThreadGroup());
  
        if(table != null)
            return table.remove(key);
        else
            return null;
    } // remove(Object)

    public static synchronized void removeAll()
    {
        threadGroupTable.remove(getEffectiveThreadGroup());
    } // removeAll()

    public static synchronized void cleanup()
    {
        removeAll();
        ThreadGroup threadGroup = getEffectiveThreadGroup();
        Enumeration keys = threadTable.keys();
        Vector toRemove = new Vector();
  
        while(keys.hasMoreElements())
        {
            Thread thread = (Thread) keys.nextElement();
      
            // Only threads whose own group is the effective group are removed, and the removals
            // wait until the enumeration is done.
            if(thread.getThreadGroup() == threadGroup)
                toRemove.addElement(thread);
        } // while
    
        for (int i = 0; i < toRemove.size(); i++)
            threadTable.remove(toRemove.elementAt(i));
    } // cleanup()

    /**
     * Maps each ThreadGroup to the Hashtable of its values.
     */
    private static Hashtable threadGroupTable = new Hashtable();

    //---------------------------------------------------------------------
    // Thread local methods
    //---------------------------------------------------------------------

    private static Object threadLocalPut(Object key, Object value)
    {
        if(value == null)
            return threadLocalRemove(key);
      
        Hashtable table = (Hashtable) threadTable.get(Thread.currentThread());
  
        if(table == null)
        {
            table = new Hashtable();
            threadTable.put(Thread.currentThread(), table);
        } // if
    
        return table.put(key, value);
    } // threadLocalPut(Object, Object)

    private static Object threadLocalGet(Object key)
    {
        Hashtable table = (Hashtable)threadTable.get(Thread.currentThread());
  
        if(table != null)
            return table.get(key);
        else
            return null;
    } // threadLocalGet(Object)

    private static Object threadLocalRemove(Object key)
    {
        Thread currentThread = Thread.currentThread();
        Object retVal = null;
        Hashtable table = (Hashtable)threadTable.get(Thread.currentThread());

        if(table != null)
        {
            retVal = table.remove(key);
            // Dropping an empty table keeps threadTable from holding an entry for a thread with
            // nothing stored.
            if(table.size() == 0)
                threadTable.remove(currentThread);
        } // if
    
        return retVal;
    } // threadLocalRemove(Object)

    /**
     * Maps each Thread to its own Hashtable; an entry stays until its last key is removed or
     * cleanup drops it.
     */
    private static Hashtable threadTable = new Hashtable();
} // class ThreadGroupLocal
