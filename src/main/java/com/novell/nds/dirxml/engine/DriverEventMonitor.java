package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.Lock;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.events.EntryEventHandler;
import com.novell.nds.events.EventException;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.SyncArrayList;
import com.novell.nds.events.ValueEventHandler;
import com.novell.nds.events.entries.DSEEntryInfo;
import com.novell.nds.events.values.DSEValueInfo;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JClient;

/**
 *  This class handles events related to the DirXML-Driver and DirXML-DriverConfig
 *  object classes, in order to monitor the state of and changes to drivers, and
 *  launch and put in service or take out of service those defined as started.
 *
 */
class DriverEventMonitor
{
    // singleton instance of this class
    static private DriverEventMonitor eventHandler = null;

    // single JCContext object used for all event handlers
    private JCContext context;

    // class handling DirXML-Driver events
    private DriverStateHandler stateHandler;

    // class handling DirXML-DriverConfig events
    private DriverConfigHandler changeHandler;

    // true if engine is in process of shutting down
    private boolean shuttingDown = false;

    // localized message source for this class
    protected static LocalizedMessageSource messageSource =
        new LocalizedMessageSource(
            "com.novell.nds.dirxml.engine.DriverEventMonitor");

    /**
     *  Initializes the DriverEventMonitor object, which registers for events
     *  related to the DirXML-Driver object class.
     *  Note:  multiple calls to initialize have no effect.
     *
     * @throws DSErr on error registering for the event
     */
    static void initialize() throws DSErr
    {
        // Only the first successful call creates the monitor. After a failed call the field is
        // null again, so a later call retries.
        if (eventHandler != null)
            return;

        // This is assigned before registering because the registration passes this instance's
        // stateHandler.
        eventHandler = new DriverEventMonitor();
        try
        {
            EventNotification.registerForEntryEvent(
                    0,
                    215,
                    0,
                    eventHandler.stateHandler,
                    "DirXML-Driver");
        } catch (DSErr de) {
            // The field is cleared so no half-initialized monitor is left and initialize can be
            // tried again.
            eventHandler.context.free();
            eventHandler = null;
            StatusLog.logError(Errors.E_REGISTER_STATE_CHANGE_HANDLER, de);
            throw de;
        } catch (EventException ee) {
            eventHandler.context.free();
            eventHandler = null;
            StatusLog.logError(Errors.E_REGISTER_STATE_CHANGE_HANDLER, ee);
            // EventException is reported to callers as a DSErr carrying the same code.
            throw new DSErr(ee.getCode());
        }
    }

    /**
     *  Notifies the DriverEventMonitor object that the engine is shutting
     *     down so that monitor can do any needed cleanup.
     */
    static void shutdown()
    {
        // This only sets the flag. DriverStateHandler then stops starting new drivers but still
        // queues state changes for drivers already in DriverList.
        if (eventHandler != null)
            eventHandler.shuttingDown = true;
    }

    /**
     *  Cleans up the DriverEventMonitor object and all the handlers associated
     *     with it, unregistering for events where necessary.
     */
    static void cleanup()
    {
        if (eventHandler != null)
        {
            try
            {
                // This must use the same event type, handler and class name as initialize for the
                // unregister to match.
                EventNotification.unregisterForEntryEvent(
                        0,
                        215,
                        eventHandler.stateHandler,
                        "DirXML-Driver");
            } catch (DSErr de) {
                // can't return error, so just ignore it and continue
            } catch (EventException ee) {
                // can't return error, so just ignore it and continue
            } finally {
                // This runs even when unregistering fails. Afterwards registerForChange and
                // unregisterForChange do nothing until initialize is called again.
                eventHandler.context.free();
                eventHandler = null;
            }
        }
    }

    /**
     *  Registers a change handler object with the DirXML-DriverConfig handler
     *     for the given entry and attribute IDs.
     *
     * @param entryID the entry ID of the object to monitor
     * @param attrName the name of the attribute to monitor
     * @param handler the object implementing the "reportChange" method, which
     *     will be called on any event for the given entry and attribute IDs.
     * @param data a handle to be passed to "reportChange"
     *
     * @throws DSErr on error doing register
     */
    public static void registerForChange(long entryID, String attrName,
            ChangeHandler handler, Object data)
        throws DSErr
    {
        try
        {
            // Before initialize or after cleanup the call is silently ignored and no error is
            // thrown.
            if (eventHandler != null)
            {
                // Events are registered per class and attribute but dispatched per entry and
                // attribute, so both IDs are needed.
                long classID = eventHandler.getClassID(entryID);
                long attrID = DDSServ.getLocalAttributeID(attrName);
                eventHandler.changeHandler.registerForChange(
                        entryID, classID, attrID, handler, data);
            }
        } catch (JCException jce) {
            throw new DSErr(jce.getErrorCode());
        } catch (EventException ee) {
            StatusLog.logError(Errors.E_DRIVER_CONFIG_CHANGE_ERROR, ee);
            // EventException codes are not passed on; callers always see -319.
            throw new DSErr(DSErr.ERR_SYSTEM_ERROR);
        }
    }

    /**
     *  Unregisters a change handler object registered with registerForChange().
     *
     * @param entryID the entry ID of the object being monitored
     * @param attrName the name of the attribute being monitored
     * @param handler the object previously registered with registerForChange
     * @param data the handle previously registered with registerForChange
     *
     * @throws DSErr on error doing unregister
     */
    public static void unregisterForChange(long entryID, String attrName,
            ChangeHandler handler, Object data)
        throws DSErr
    {
        try
        {
            if (eventHandler != null)
            {
                // This must resolve to the same class and attribute IDs as at registration so the
                // matching record's use count is decremented.
                long classID = eventHandler.getClassID(entryID);
                long attrID = DDSServ.getLocalAttributeID(attrName);
                eventHandler.changeHandler.unregisterForChange(
                        entryID, classID, attrID, handler, data);
            }
        } catch (JCException jce) {
            throw new DSErr(jce.getErrorCode());
        } catch (EventException ee) {
            StatusLog.logError(Errors.E_DRIVER_CONFIG_CHANGE_ERROR, ee);
            throw new DSErr(DSErr.ERR_SYSTEM_ERROR);
        }
    }

    /*
     *  Gets the class ID for the given entry ID
     */
    private long getClassID(long entryID) throws JCException, DSErr
    {
        // A duplicate is used so setting the entry ID leaves the shared context used by the event
        // handlers unchanged. It is always freed below.
        JCContext tempContext = context.duplicate();
        try
        {
            tempContext.setEntryID(entryID);
            JCEntryInfo entry = JClient.getEntryInfo(
                    tempContext, 2048);
            return DDSServ.getLocalClassID(entry.getBaseClass());
        } catch (JCEntryInfoEmptyFieldException jcef) {
            StatusLog.logError(Errors.E_DRIVER_CONFIG_CHANGE_ERROR, jcef);
            // A missing base class is logged and reported as -319, which registerForChange turns
            // into DSErr(-319).
            throw new JCException("getClassID", DSErr.ERR_SYSTEM_ERROR);
        } finally {
            tempContext.free();
        }
    }

    /**
     *  Private constructor, as this class is singleton
     */
    private DriverEventMonitor() throws DSErr
    {
        try
        {
            context = MiscDS.createLocalContext();
            stateHandler = new DriverStateHandler();
            changeHandler = new DriverConfigHandler();
        } catch (JCException jce) {
            // Constructor failures surface as a DSErr with the JClient error code.
            throw new DSErr(jce.getErrorCode());
        }
    }

    /**
     *  Inner class to handle DirXML-Driver events
     */
    private class DriverStateHandler implements EntryEventHandler
    {
        /**
         *  Handler for events related to the DirXML-Driver object class
         */
        public int handleEvent(int type, DSEEntryInfo info, int result)
        {
            try
            {
                int curState;

                // Get the current state of the changed driver; a state
                // of 0 is ignored.
                curState = MiscDS.getDriverState(context, info.getEntryID());
                // findEntry also matches subscriber and publisher IDs and never returns zombies. A
                // zombie driver with a nonzero state is therefore treated as unknown and passed to
                // startDriver.
                DriverEntry driverEntry =
                    DriverList.findEntry(info.getEntryID());
                if (driverEntry == null)
                {
                    // A driver not in the list is started only when its state is nonzero and the
                    // engine is not shutting down.
                    if (curState != 0 && !shuttingDown)
                        DriverEntry.startDriver(info.getEntryID());
                }
                else
                {
                    if (curState != 0)
                        driverEntry.queueStateChange(curState);
                }
            } catch (Throwable t) {
                // Errors are logged and never propagated; this handler always returns 0.
                StatusLog.logError(Errors.E_DRIVER_STATE_CHANGE_HANDLER, t);
            }
            return 0;
        }
    }

    /**
     *  Inner class to handle DirXML-DriverConfig events
     */
    private class DriverConfigHandler implements ValueEventHandler
    {
        /**
         *  Handler for events related to the DirXML-DriverConfig object class
         */
        public int handleEvent(int type, DSEValueInfo info, int result)
        {
            try
            {
                // Events arrive for every entry of a registered class. Those whose entry and
                // attribute have no handler list are dropped.
                EntryKey key = new EntryKey(info.getEntryID(), info.getAttrID());
                // reportChange runs while both this read lock and the list's read lock are held.
                lock.lockForRead();
                try
                {
                    SyncArrayList list = (SyncArrayList)handlers.get(key);
                    if (list != null)
                    {
                        list.lockForRead();
                        try
                        {
                            for (Iterator it = list.iterator(); it.hasNext(); )
                            {
                                HandlerEntry entry = (HandlerEntry)it.next();
                                entry.handler.reportChange(
                                        info.getEntryID(), info.getAttrID(),
                                        entry.data);
                            }
                        } finally {
                            list.unlockForRead();
                        }
                    }
                } finally {
                    lock.unlockForRead();
                }
            } catch (Throwable t) {
                // Errors are logged and never propagated; this handler always returns 0.
                StatusLog.logError(Errors.E_DRIVER_CONFIG_CHANGE_ERROR, t);
            }
            return 0;
        }

        /**
         *  Registers a new handler for this entry key
         */
        private void registerForChange(long entryID, long classID, long attrID,
                ChangeHandler handler, Object data)
            throws EventException, DSErr
        {
            EntryKey key = new EntryKey(entryID, attrID);
            // In every method the map lock is taken before the list lock.
            lock.lockForWrite();
            try
            {
                SyncArrayList list = (SyncArrayList)handlers.get(key);
                if (list == null)
                {
                    list = new SyncArrayList();
                    handlers.put(key, list);
                }
                HandlerEntry entry = new HandlerEntry(handler, data);
                list.lockForWrite();
                try
                {
                    for (Iterator it = list.iterator(); it.hasNext();)
                    {
                        HandlerEntry e = (HandlerEntry)it.next();
                        // A handler with the same handler and data, by identity, is registered
                        // only once. The early return leaves the use count unchanged, and the
                        // finally blocks still release both locks.
                        if (e.equals(entry))
                            return;
                    }
                    list.add(entry);
                } finally {
                    list.unlockForWrite();
                }
                EntryKey rKey = new EntryKey(classID, attrID);
                RegistrationRecord rRecord = (RegistrationRecord)
                    registration.get(rKey);
                if (rRecord == null)
                {
                    rRecord = new RegistrationRecord();
                    registration.put(rKey, rRecord);
                }
                // There is one count per added handler entry, across all entries of this class and
                // attribute. Event types 5 and 6 are registered only for the first.
                if (rRecord.incUseCount() == 1)
                {
                    EventNotification.registerForValueEvent(
                            2,
                            5,
                            0, this, classID, attrID);
                    EventNotification.registerForValueEvent(
                            2,
                            6,
                            0, this, classID, attrID);
                }
            } finally {
                lock.unlockForWrite();
            }
        }

        /**
         *  Unregisters an existing handler for this entry key
         */
        private void unregisterForChange(long entryID, long classID,
                long attrID, ChangeHandler handler, Object data)
            throws EventException, DSErr
        {
            EntryKey key = new EntryKey(entryID, attrID);
            lock.lockForWrite();
            try
            {
                SyncArrayList list = (SyncArrayList)handlers.get(key);
                // An unknown key gets an empty throwaway list, so the loop below finds nothing.
                if (list == null)
                    list = new SyncArrayList();
                HandlerEntry entry = new HandlerEntry(handler, data);
                list.lockForWrite();
                try
                {
                    for (ListIterator it = list.listIterator(); it.hasNext(); )
                    {
                        HandlerEntry e = (HandlerEntry)it.next();
                        if (e.equals(entry))
                        {
                            it.remove();
                            break;
                        }
                    }
                    // The key is dropped with its last handler, so handleEvent sees null rather
                    // than an empty list.
                    if (list.isEmpty())
                        handlers.remove(key);
                } finally {
                    list.unlockForWrite();
                }
                EntryKey rKey = new EntryKey(classID, attrID);
                RegistrationRecord rRecord = (RegistrationRecord)
                    registration.get(rKey);
                // Native registrations are dropped only when the last handler for this class and
                // attribute goes away. Both event types are unregistered together.
                if (rRecord != null && rRecord.decUseCount() == 0)
                {
                    registration.remove(rKey);
                    EventNotification.unregisterForValueEvent(
                            2,
                            5,
                            this, classID, attrID);
                    EventNotification.unregisterForValueEvent(
                            2,
                            6,
                            this, classID, attrID);
                }
            } finally {
                lock.unlockForWrite();
            }
        }

        // map of EntryKey ->  SyncArrayList of handlers for each entry key
        private Map handlers = new TreeMap();

        // map of EntryKey -> RegistrationRecord to manage registrations
        private Map registration = new TreeMap();

        // lock for thread synchronization
        private Lock lock = new Lock();
    }

    /*
     *  Private class used for getting and comparing keys used in handlers
     *     list in DriverConfigHandler class.
     */
    private static class EntryKey implements Comparable
    {
        EntryKey(long entryID, long attrID)
        {
            this.entryID = entryID;
            this.attrID = attrID;
        }

        public int hashCode()
        {
            // This gives the same result as XOR of Long.hashCode of both IDs.
            return ((int)(entryID ^ (entryID >>> 32))) ^
                   ((int)(attrID ^ (attrID >>> 32)));
        }

        public boolean equals(Object o)
        {
            if (o instanceof EntryKey)
            {
                EntryKey ek = (EntryKey)o;
                return entryID == ek.entryID && attrID == ek.attrID;
            }
            return false;
        }

        /**
         * TreeMap finds keys with this method, not equals or hashCode, and a result of 0 means the
         * same entry and attribute. Any non-EntryKey compares as less.
         */
        public int compareTo(Object o)
        {
            if (o instanceof EntryKey)
            {
                EntryKey ek = (EntryKey)o;
                if (entryID != ek.entryID)
                    return entryID < ek.entryID ? -1 : 1;
                return attrID < ek.attrID ? -1 : (attrID == ek.attrID ? 0 : 1);
            }
            return -1;
        }

        private long entryID;
        private long attrID;
    }

    /*
     *  Private class used to keep track of the number of registrations
     *     for a class and attribute pair.
     */
    private static class RegistrationRecord
    {
        /**
         * This is not synchronized; it is only called under DriverConfigHandler's write lock.
         */
        int incUseCount()
        {
            return ++useCount;
        }

        int decUseCount()
        {
            return --useCount;
        }

        private int useCount = 0;
    }

    /*
     *  Private class used to communicate a handler and a handler handle
     *     in the handlers list in DriverConfigHandler class.
     */
    private static class HandlerEntry
    {
        HandlerEntry(ChangeHandler handler, Object data)
        {
            this.handler = handler;
            this.data = data;
        }

        public boolean equals(Object o)
        {
            if (o instanceof HandlerEntry)
            {
                HandlerEntry he = (HandlerEntry)o;
                // The comparison is by identity, so a distinct data object that is equal by
                // equals() counts as a separate registration.
                return handler == he.handler && data == he.data;
            }
            return false;
        }

        private ChangeHandler handler;
        private Object data;
    }

    /**
     *  Interface used to handle changes to DirXML-DriverConfig attributes.
     *  registerForChange() method is called to register with a handler, which
     *     will be called any time there is an event for the given entry and
     *     attribute.
     */
    public interface ChangeHandler
    {
        /**
         *  Called when there is a change to the attribute being monitored.
         *
         * @param entryID the entry ID of the object being monitored
         * @param attrID the attribute ID of the attribute being monitored
         * @param data the handle passed to registerForChange
         */
        void reportChange(long entryID, long attrID, Object data);
    }
}
