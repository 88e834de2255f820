/*
 * Properties that enumerate keys in insertion order. A parallel LinkedHashSet is kept in step
 * through put, remove and clear, and propertyNames, keys and elements all enumerate that set.
 */
package com.norberen.idm.rest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;

public class OrderedProperties extends Properties
{
    private final LinkedHashSet<Object> m_keys = new LinkedHashSet<Object>();

    @Override
    public Enumeration<?> propertyNames() 
    {
        return Collections.<Object> enumeration(m_keys);
    }

    @Override
    public synchronized Enumeration<Object> elements() 
    {
        // Enumerates the tracked keys, not the stored values.
        return Collections.<Object> enumeration(m_keys);
    }

    @Override
    public Enumeration<Object> keys() 
    {
        return Collections.<Object> enumeration(m_keys);
    }

    @Override
    public Object put(Object key, Object value) 
    {
        // The set ignores duplicates, so putting "a", then "b", then "a" again still enumerates a,
        // b.
        m_keys.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) 
    {
        m_keys.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear() 
    {
        m_keys.clear();
        super.clear();
    }
}
