package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.background.Scheduler;
import com.novell.nds.dirxml.engine.background.Task;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import novell.jclient.JCContext;
import novell.jclient.JCException;

/**
 * This class will encapsulate the information about the remote
 * handles and the remote context being used on the local server.
 *
 * @see RemoteHandleInfo
 * @see RemoteContextInfo
 *
 */

public class RemoteHandles
{

    /**
     * Context records are keyed by serverDN + "#" + clientID. For example, "srv" and client 42
     * give "srv#42".
     */
    public static final String RH_DELIM = "#";

    /**
     * Keyed by the local handle; values are RemoteHandleInfo. Access always happens under this
     * map's lock.
     */
    private HashMap remoteHandleMap = new HashMap();         // "list" of remote handle information
    /**
     * Keyed by serverDN#clientID, so handles from the same client on the same server share one
     * context record.
     */
    private HashMap remoteContextMap = new HashMap();        // "list" of remote context information

    /**
     * Non-null while a timeout task is scheduled. The task clears it when both maps become empty,
     * and the next registration schedules a new one.
     */
    private HandleTimeoutTask task = null;


    /**
     * Register a handle in this list along with the timeout period for the handle
     *
     * @param driverEntryID EntryID of the driver adding this handle
     * @param handle remote handle value
     * @param clientID clientID which created the handle
     * @param serverDN DN of the remote server where this handle was created
     * @param timeoutPeriod timeout period for the handle
     * @param attrName attribute name associated with the handle
     *
     * @return local handle which acts as a key for getting other handle informatio
     * @exception IllegalStateException
     * @exception DSErr
     */
    public int registerRemoteHandle(long driverEntryID, int handle, long clientID, String serverDN, int timeoutPeriod, String attrName) throws IllegalStateException, DSErr
    {
        RemoteHandleInfo rhInfo;
        int newHandle;

        rhInfo = new RemoteHandleInfo(handle, timeoutPeriod, clientID, driverEntryID, serverDN,attrName );
        // The local handle starts from the new record's hashCode and is moved past any value
        // already in use.
        newHandle = rhInfo.hashCode();

        // This nests the remoteContextMap lock inside the remoteHandleMap lock. Any code that
        // holds both must take remoteHandleMap first.
        synchronized(remoteHandleMap)
        {
            // Make sure that there is a RemoteContext information record for the handle
            updateContextHandle(serverDN, clientID, timeoutPeriod);

            // Store the information about the remote handle
            while (remoteHandleMap.containsKey(new Integer(newHandle)))
                newHandle++;
            remoteHandleMap.put(new Integer(newHandle), rhInfo);

            if (task == null)
            {
                task = new HandleTimeoutTask();
                Scheduler.schedule(task, 30);
            }
        }

        return newHandle;
    }

    /**
     * Checks to see whether a handle represents a remote handle to be forwarded
     *
     * @param handle the handle to check
     *
     * @return true if the given handle represents a remote handle
     */
    public boolean isHandleRemote(int handle)
    {
        RemoteHandleInfo rHandle = null;

        // Only membership is checked: an expired handle still counts as remote until the timeout
        // task removes it.
        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));
        }

        if (rHandle != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * To get the remote handle coresponding to the local handle
     *
     * @param handle to be mapped to the remote map
     *
     * @return remote handle
     */
    public int getRemoteHandleFromLocal(int handle)
    {
        RemoteHandleInfo rHandle = null;
        // Returns -1 for an unknown handle.
        int remoteHandle = -1;

        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));
        }

        if (rHandle != null)
        {
            remoteHandle = rHandle.getHandle();
        }

        return remoteHandle;
    }

    /**
     * To get the attribute name coresponding to the local handle
     *
     * @param handle to be mapped to the remote map
     *
     * @return attribute name
     */
    public String getAttributeName(int handle)
    {
        RemoteHandleInfo rHandle = null;

        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));
        }

        if (rHandle != null)
        {
            return rHandle.getAttrName();
        }
        else
        {
            return null;
        }
    }

    /**
     * To a driver entry ID for the local handle
     *
     * @param handle to be mapped to the remote map
     *
     * @return DriverEntryID
     */
    public long getDriverEntryID(int handle)
    {
        RemoteHandleInfo rHandle = null;

        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));
        }

        if (rHandle != null)
        {
            return rHandle.getDriverEntryID();
        }
        else
        {
            // -1 signals an unknown handle.
            return -1;
        }
    }

    /**
     * Adjust the expiraiton time of the given handle
     *
     * @param handle to change the expiration for
     * @param additionalTimeout number of minutes to increase the expiration by
     *
     */
    public void adjustExpiration(int handle, int additionalTimeout )
    {
        RemoteHandleInfo rHandle = null;
        String key;

        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));

            if (rHandle != null)
            {
                rHandle.adjustExpiration(additionalTimeout);
            }
        }

        // The context record is found through the handle's serverDN#clientID key and gets the same
        // extension, so the two records expire together.
        if (rHandle != null)
        {
            key = rHandle.getServerDN() + RH_DELIM + rHandle.getClientID();
            RemoteContextInfo cHandle = null;
            synchronized(remoteContextMap)
            {
                cHandle = (RemoteContextInfo)remoteContextMap.get(key);

                if (cHandle != null)
                {
                    cHandle.adjustExpiration(additionalTimeout);
                }
            }
        }
    }

    /**
     * To register a cntext handle so that the same can be updated if the handle associated with
     * it is updated
     *
     * @param serverDN  DN of the remote server where we need to register a new context
     * @param clientID clientID which created the handle
     * @param timeoutPeriod timeout period for the handle
     *
     * @exception DSErr
     */
    public void updateContextHandle(String serverDN, long clientID, int timeoutPeriod) throws DSErr
    {
        RemoteContextInfo cHandle;
        String key;
        JCContext remoteCtxt = null;

        key = serverDN + RH_DELIM + clientID;

        synchronized(remoteContextMap)
        {
            // The lookup and the insert happen under separate locks, so the remote context is
            // created without holding the map lock.
            cHandle = (RemoteContextInfo)remoteContextMap.get(key);
        }

        if (cHandle == null)
        {
            // For the same serverDN there are differnt clientIds, so lookup the clientID
            // and use that to create the new context.
            try
            {
                remoteCtxt = MiscVerbUtil.getRemoteContext(serverDN, clientID, null);
            } catch(JCException jce)
            {
                // On failure, a record holding a null context is still stored. Later lookups then
                // get null and rebuild the record.
                jce.printStackTrace();
            }

            cHandle = new RemoteContextInfo(remoteCtxt,timeoutPeriod);
            synchronized(remoteContextMap)
            {
                RemoteContextInfo existing = (RemoteContextInfo)remoteContextMap.get(key);
                if (existing != null)
                {
                    if (remoteCtxt != null)
                        remoteCtxt.free();
                    existing.adjustExpiration(timeoutPeriod);
                }
                else
                    remoteContextMap.put(key,cHandle);
            }
        }
        else
        {
            // Adding an existing  entry, increase the timeout
            synchronized(remoteContextMap)
            {
                // For an existing record, the timeout is added to its current expiration instead
                // of restarting from now.
                cHandle.adjustExpiration(timeoutPeriod);
            }
        }
    }

    /**
     * Discard a handle from the list
     *
     * @param handle remote handle to discard
     */
    public void discardRemoteHandle(int handle)
    {
        synchronized(remoteHandleMap)
        {
            // Only the handle record is removed. Its shared context record stays until its own
            // expiration passes.
            remoteHandleMap.remove(new Integer(handle));
        }
    }

    /**
     * To get a context corresponding to the remote server refered to by the handle.
     * Update the expiraiton time for the handle and the context by the specified value.
     * This method will always return the remote context even if the handle has expired
     * but not been currently timedout by the timer thread.
     *
     * @param handle for which we need the remote context
     * @param additionalTimeout number of minutes to increase the expiration by
     *
     * @return JCContext pointing to the remote server
     */
    public JCContext getRemoteContext(int handle, int additionalTimeout)
    {
        RemoteHandleInfo rHandle = null;
        String key;
        JCContext remoteContext = null;

        synchronized(remoteHandleMap)
        {
            rHandle = (RemoteHandleInfo)remoteHandleMap.get(new Integer(handle));

            if (rHandle != null)
            {
                // Each use extends both the handle and its context by additionalTimeout minutes,
                // added to their current expirations.
                rHandle.adjustExpiration(additionalTimeout);
            }
        }

        if (rHandle != null)
        {
            key = rHandle.getServerDN() + RH_DELIM + rHandle.getClientID();
            RemoteContextInfo cHandle = null;
            synchronized(remoteContextMap)
            {
                cHandle = (RemoteContextInfo)remoteContextMap.get(key);

                if (cHandle != null)
                {
                    cHandle.adjustExpiration(additionalTimeout);
                    remoteContext = cHandle.getRemoteContext();
                    if (remoteContext == null)
                    {
                        // A record whose context cannot be duplicated is dropped so it can be
                        // rebuilt below.
                        remoteContextMap.remove(key);
                        cHandle = null;
                    }
                }
            }

            // It is possible that we timed out the context handle and the remote handle is still
            // active, if so we need to recreate the context handle.

            if (cHandle == null)
            {
                try
                {
                    // Rebuilds the context record when the timeout task or the removal above has
                    // dropped it while the handle is still registered.
                    updateContextHandle(rHandle.getServerDN(), rHandle.getClientID(), additionalTimeout);
                } catch(DSErr dse)
                {
                    dse.printStackTrace();
                }
                synchronized(remoteContextMap)
                {
                    cHandle = (RemoteContextInfo)remoteContextMap.get(key);

                    if (cHandle != null)
                    {
                        remoteContext = cHandle.getRemoteContext();
                    }
                }
            }
        }

        // Null when the handle is unknown or no context could be obtained. A non-null result is a
        // duplicate that the caller must free.
        return remoteContext;
    }


    /**
     * Static utility method to get the expiration time. Here we calculate
     * what the remote handle expiration time would be and return the
     * new expiration time. The time is returned in long milliseconds
     *
     * @param currTime the current expiration time
     * @param additionalMin additional minutes to add to the current expiration
     *
     * @return the new expiration time recalculated
     *
     */
    public static long getExpTime(long currTime, long additionalMin)
    {
        long newTime = 0;

        // Zero marks an unset expiration. In that case the result is based on the current time: 0
        // with 5 minutes gives now + 300000 ms. Otherwise it is based on currTime: currTime +
        // 300000 ms.
        if (currTime == 0)
        {
            // storing for the first time
            newTime = (new Date()).getTime();
            newTime += additionalMin*60*1000;
        }
        else
        {
            newTime = currTime + additionalMin*60*1000;
        }

        return newTime;
    }

    /**
     * To remove the timedout handle information from the list
     */
    private class HandleTimeoutTask extends Task
    {
        public void run()
        {
            long now;

            now = (new Date()).getTime();
            synchronized(remoteHandleMap)
            {
                for(Iterator it = remoteHandleMap.values().iterator(); it.hasNext(); )
                {
                    RemoteHandleInfo rHandle = (RemoteHandleInfo)it.next();

                    // Strictly earlier than now; a record expiring exactly at now survives this
                    // pass.
                    if (rHandle.getExpiration() < now)
                    {
                        // Expired so remove from the list
                        it.remove();
                        rHandle = null;
                    }
                }
            }

            now = (new Date()).getTime();
            synchronized(remoteContextMap)
            {
                for(Iterator it = remoteContextMap.values().iterator(); it.hasNext(); )
                {
                    RemoteContextInfo cHandle = (RemoteContextInfo)it.next();

                    if (cHandle.getExpiration() < now)
                    {
                        JCContext ctxt = cHandle.getRemoteContext();
                        if (ctxt != null)
                            ctxt.free();

                        it.remove();
                        cHandle = null;
                    }
                }
            }

            synchronized(remoteContextMap)
            {
                // The task cancels itself once nothing is stored, so it stops running while there
                // are no handles or contexts.
                if ((remoteHandleMap.size() == 0) && (remoteContextMap.size() == 0))
                {
                    Scheduler.cancel(this);
                    task = null;
                }
            }
        }

        public String getTaskName()
        {
            return "Timeout for stored DirXML remote verb handles and contexts";
        }
    }

}
