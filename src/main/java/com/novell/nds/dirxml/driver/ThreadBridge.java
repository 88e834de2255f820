package com.novell.nds.dirxml.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs reflective calls on the thread that sits in open(). A caller hands over one method through
 * shared fields, then waits until that thread has run it.
 */
public class ThreadBridge
{
    public synchronized void close()
    {
        isOpen = false;
        remoteMethod = null;
        notifyAll();
    } // close()

    public synchronized void open()
    {
        // The notify on entry wakes a thread already waiting on the bridge. Requests are served
        // until close() clears isOpen, and interrupts are ignored.
        for(isOpen = true, notify(); isOpen; )
        {
            if(remoteMethod != null)
            {
                try
                {
                    remoteResult = null;
                    remoteException = null;
                    // The method runs while the bridge's monitor is held. Failures other than
                    // InvocationTargetException are wrapped by call().
                    remoteResult = remoteMethod.invoke(remoteObject, remoteArgs);
                }
                catch(Throwable t)
                {
                    remoteException = t;
                }

                remoteObject = null;
                remoteMethod = null;
                remoteArgs = null;
                notifyAll();
            }

            try
            {
                wait();
            }
            catch(InterruptedException ie)
            {
            }
      
        } // for

    } // open()

    public synchronized Object call(Object object, Method method, Object[] args)
        throws InvocationTargetException, InterruptedException
    {
        // One request at a time: a later caller waits until the earlier one has taken its result.
        while(busy)
            wait();
        busy = true;
        remoteObject = object;
        remoteMethod = method;
        remoteArgs = args;
        remoteResult = null;
        remoteException = null;

        notifyAll();
        // wait releases the monitor so the open() thread can run the method; it clears remoteMethod
        // once the method has run. close() clears it too, dropping the request with a null result.
        try
        {
            while(remoteMethod != null)
                wait();
        }
        finally
        {
            busy = false;
            notifyAll();
        }
        if(remoteException != null)
        {
            Throwable tempException = remoteException;
            remoteException = null;

            if(!(tempException instanceof InvocationTargetException))
                tempException = new InvocationTargetException(tempException);
            throw (InvocationTargetException)tempException;
        } // if
        else
        {
            Object tempResult = remoteResult;
            remoteResult = null;
            return tempResult;
        }
    } // call(Object, Method, Object[])

    private boolean isOpen;
    private boolean busy = false;
    private Object remoteObject = null;
    private Method remoteMethod = null;
    private Object[] remoteArgs = null;
    private Object remoteResult = null;
    private Throwable remoteException = null;
} // class ThreadBridge
