package com.novell.nds.dirxml.driver.JMS;

import java.util.Vector;

public class Buffer
{
    public static Vector queue;
    public static Vector elements;
    public static int capacity = 10000;

    /**
     * Every instance shares these static fields, so constructing a Buffer discards any queued
     * elements and resets the capacity for all callers.
     */
    public Buffer(int n)
    {
        capacity = n;
        elements = new Vector(n);
        queue = new Vector();
    }

    public static int size()
    {
        return(elements.size());
    }

    /**
     * Polls every 100 ms while the buffer is full, then appends at the tail. An interrupt ends the
     * wait without adding, and the thread stays interrupted.
     */
    public static synchronized void put(Object c)
    {
        if (elements.size() == capacity)
        {
            while (elements.size() == capacity)
            {
                try
                {
                    Buffer.class.wait(100L);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        elements.addElement(c);
    }

    /**
     * Polls every 100 ms while the buffer is empty, then takes the oldest element. An interrupt ends
     * the wait with null, and the thread stays interrupted.
     */
    public static synchronized Object get()
    {
        if (elements.isEmpty())
        {
            while (elements.isEmpty())
            {
                try
                {
                    Buffer.class.wait(100L);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }

        Object item = elements.firstElement();
        elements.removeElement(item);

        return item;
    }
}
