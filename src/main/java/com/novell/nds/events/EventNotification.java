package com.novell.nds.events;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dstrace.DDSTrace;
import com.novell.nds.events.entries.DSEEntryInfo;
import com.novell.nds.events.values.DSEValueInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class allows an application to register and unregister for eDirectory event
 * notifications. It also provides event consumption services to one or more frameworks.
 * An eDirectory server or other Java application may register zero or more event handlers
 * for each of the notification priorities (DSEP_INLINE, DSEP_JOURNAL and DSEP_WORK)
 * and each valid eDirectory event type. The handler(s) for each priority are called for
 * each event type in the order that they have been registered.
 */
public class EventNotification
{
    // Priority definitions
    /**
     * The numeric value corresponding to DSEP_INLINE.
     */
    public static final int DSEP_INLINE = 0;
    /**
     * The numeric value corresponding to DSEP_JOURNAL.
     */
    public static final int DSEP_JOURNAL = 1;
    /**
     * The numeric value corresponding to DSEP_WORK.
     */
    public static final int DSEP_WORK = 2;
    /**
     * Sizes priorityTable, and is the exclusive upper bound for the priority argument.
     */
    private static final int DSEP_COUNT = 3;  // Number of priorities
    // Flags
    /**
     * The bit value used to create the "flags" parameter to the registration calls needed
     * to indicate that it is acceptable if eDirectory audits the current event type before
     * calling the handler.
     */
    public static final int DSHF_AUDIT = 1;
    /**
     * The bit value used to create the "flags" parameter to the registration calls needed
     * to indicate that the handler wishes to receive only successful events of the current
     * type. This flag may not be used with the DSHF_FAIL_ONLY flag.
     */
    public static final int DSHF_SUCCESS_ONLY = 2;
    /**
     * The bit value used to create the "flags" parameter to the registration calls needed
     * to indicate that the handler wishes to receive only failed events of the current
     * type. This flag may not be used with the DSHF_SUCCESS_ONLY flag.
     */
    public static final int DSHF_FAIL_ONLY = 4;
    /**
     * The bit value used to create the "flags" parameter to the registration calls needed
     * to indicate that a handler is registering for DSEP_JOURNAL events to produce
     * additional events.
     */
    public static final int DSHF_PRODUCER = 8;

    private static final String CLASS_NAME = "com.novell.nds.events.EventNotification";
    private static final String TRACE_PROPERTY = "com.novell.nds.events.Tracing";
    private static final String THREADS_PROPERTY = "com.novell.nds.events.ThreadLimit";
    private static final int MAX_THREADS = 20;  // Default max number of event service threads
    /**
     * Default is MAX_THREADS; the ThreadLimit system property can replace it at class load with
     * any value of 1 or more.
     */
    private static int threadLimit = MAX_THREADS;

    // Remember if tracing is configured
    private static boolean showTrace = false;
    // Counter used to track the number of frameworks using this class
    private static int initCount = 0;
    // Table for holding handlers by priority and type
    private static SyncHashMap[] priorityTable;
    // Count of the number of registered event handlers
    private static volatile int registeredHandlers = 0;
    // The native data object
    private static long nativeData = 0;
    // The synchronization object used for control
    private static Object gate = new Object();
    // The thread pool for handling non-inline events
    private static ThreadPool serviceThreads = new ThreadPool(false);
    // The thread pool for handling inline events
    private static ThreadPool inlineThreads = new ThreadPool(true);
    // Array of Integers
    private static Integer[] eventTypeTable = null;
    // Size of a pointer in eDirectory's native address space
    private static int nativePointerSize = 0;

    // Static initializer
    static
    {
        // The native library must load before any native method here is used. A failure is printed
        // and rethrown as is, so class initialization fails.
        try
        {
            System.loadLibrary("dhutilj");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println(e.toString());
            throw e; // Rethrow
        }
        // From here on every error is swallowed, so a bad property value never stops the class
        // from loading.
        try
        {
            // Get ready to test if tracing is configured
            showTrace = "ON".equalsIgnoreCase(System.getProperty(TRACE_PROPERTY))?true:false;
            // Get the maximum number of service threads to use (if set by the system property)
            String threadString = System.getProperty(THREADS_PROPERTY);
            if (threadString != null)
            {
                try
                {
                    // For example, "8" sets the limit to 8, while "0", "-3" or "abc" leave the
                    // default of 20.
                    int threads = Integer.parseInt(threadString);
                    if (threads < 1)
                    {
                        trace(12, "Ignoring com.novell.nds.events.ThreadLimit" +
                            "value because it is less than 1");
                    }
                    else
                    {
                        trace(10,
                            "Setting max event service threads to " + threads);
                        threadLimit = threads;
                    }
                }
                catch (NumberFormatException e)
                {
                    trace(12, "Ignoring non-integer value for property " +
                        THREADS_PROPERTY);
                }
            }
        }
        catch (Throwable t)
        {
            // Ignore all exceptions so that the static initializer never fails
        }
    }  // end of static initializer

    /**
     * This method tells eDirectory that your application intends to register for event
     * notifications.
     *
     * This is a blocking call if other frameworks are in the process of calling initialize().
     * If this is the first framework calling initialize(), then eDirectory event handling is
     * initialized.
     *
     * @see #shutdown()
     */
    public static void initialize()
        throws EventException
    {
        // The tracing flag is fixed at class load. Error traces (level 12) elsewhere are written
        // whether or not it is set.
        if (showTrace)
            trace(14, "init() called");
        synchronized (gate)
        {
            // Create the tables if this is the first initialization
            if (priorityTable == null)
            {
                // Runs only once per class load, because shutdown clears the tables but never sets
                // them back to null.
                priorityTable = new SyncHashMap[DSEP_COUNT];
                for (int i = 0; i < DSEP_COUNT; i++)
                    priorityTable[i] = new SyncHashMap();
                // One Integer key per event type
                eventTypeTable = new Integer[238];
                // Valid event types are 0 through 237, since handler lookups index this array
                // directly by type. The shared Integer keys save boxing a new key on every lookup
                // and event.
                for (int i = 0; i < 238; i++)
                    eventTypeTable[i] = new Integer(i);
            }
            // If this is the first framework to call initialize(), initialize eDirectory event handling
            if (nativeData == 0)
            {
                try
                {
                    // threadLimit is passed to native code only on this first init. It is set only
                    // in the static initializer.
                    nativeData = init(threadLimit);
                }
                catch (DSErr e)
                {
                    trace(12, "init(): Native code failed to initialize: " +
                        e.getMessage());
                    // initCount is not incremented when native init fails, so a failed initialize
                    // needs no matching shutdown.
                    throw new EventException(e, "Native code failed to initialize:");
                }
            }
            // Increment the number of frameworks using the services
            initCount++;
        }
    }

    /**
     * This method tells eDirectory that your application is finished using event
     * notifications.
     *
     * This is a blocking call if other frameworks are in the process of calling shutdown().
     * If this is the last framework to call shutdown(), all previously registered handlers
     * (if any) are unregistered and eDirectory event handling is shut down.
     *
     * @see #initialize()
     */
    public static void shutdown()
    {
        if (showTrace)
            trace(14, "shutdown() called");
        synchronized (gate)
        {
            // Return if the handling services have not been used
            if (initCount <= 0)
                return;
            // Return if other frameworks are still using the services
            initCount--;
            // Teardown happens only on the call that brings initCount to zero. Two initialize
            // calls need two shutdown calls, and extra shutdown calls are ignored.
            if (initCount > 0) // If not last one to shutdown
                return;
            // Unregister all standard handlers for all priorities
            for (int i = 0; i < DSEP_COUNT; i++)
            {
                priorityTable[i].lockForRead();
                try
                {
                    // For each type of event handler for this priority
                    TypeArrayList tal;
                    for (Iterator iter = priorityTable[i].values().iterator();
                         iter.hasNext();)
                    {
                        tal = (TypeArrayList)iter.next();
                        HandlerEntry entry;
                        // Each pass removes index 0 through unregisterHandler, so the loop walks
                        // the list by shrinking it.
                        while (tal.size() > 0 && (entry = (HandlerEntry)tal.get(0)) != null)
                        {
                            if (showTrace)
                            {
                                trace(14, "shutdown(): unregistering " +
                                    "priority " + i + " handler for event type " +
                                    tal.getType() + ": " + entry.handler.toString());
                            }
                            try
                            {
                                // Passes the stored entry itself, so equals matches it and the
                                // native unregister for its kind and IDs is issued.
                                unregisterHandler(i, tal.getType(), entry);
                            }
                            catch (Throwable e)
                            {   // Attempt cleanup anyway
                                trace(12, "shutdown(): error occurred " +
                                    "while unregistering handler:\n" +
                                    getStackTrace(e));
                            }
                        }
                    }
                }
                finally
                {
                    priorityTable[i].unlockForRead();
                }
                // Only the emptied per-type lists are dropped here. The priority tables themselves
                // survive, and a later initialize reuses them.
                priorityTable[i].lockForWrite();
                try
                {
                    priorityTable[i].clear();
                }
                finally
                {
                    priorityTable[i].unlockForWrite();
                }
            }
            // Shutdown eDirectory event handling
            stopProcessingEvents();
            // Event threads are stopped first because they call processEvents with nativeData.
            // Zeroing it makes register and unregister throw UninitializedException and lets the
            // next initialize call init again.
            if (nativeData != 0)
            {
                shutdown(nativeData);
                nativeData = 0;
            }
        }
    }

    /**
     * This method allows an application to register an event handler. When the specified
     * event occurs, the object's handleEvent() method is called. The priority parameter
     * is one of the priority definitions listed above, the type parameter is one of
     * eDirectory's event definitions, and the handler object must implement EventHandler.
     * The flags parameter must be a sum of zero or more of the flags listed above.
     *
     * @param priority  indicates where to integrate into the DS event priority stream.
     * @param type      indicates the DS event type to be notified for
     * @param flags     indicates any special conditions (DSHF_SUCCESS_ONLY,
     *                  DSHF_FAIL_ONLY and/or DSHF_AUDIT). A value of zero is permitted.
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     *
     * @exception EventException The handler could not be registered.
     *
     * @see #unregisterForEvent(int, int, EventHandler)
     */
    public static void registerForEvent(int priority, int type, int flags,
        EventHandler handler)
        throws EventException
    {
        // Generic handlers have no filter, so both IDs are -1.
        registerHandler(priority, type, flags, new HandlerEntry(handler));
    }

    /**
     * This method allows an application to register a value-based event filter. When
     * the specified event occurs, the handler object's handleEvent() method is called
     * only if the specified class and attribute match the values included in the event.
     * The priority parameter is one of the priority definitions listed above, the type
     * parameter is one of eDirectory's event definitions, and the handler object must
     * implement ValueEventHandler. The flags parameter must be a sum of zero or more
     * of the flags listed above
     *
     * @param priority  indicates where to integrate into the DS event priority stream.
     * @param type      indicates the DS event type to be notified for
     * @param flags     indicates any special conditions (see registerForEvent for flag
     *                  definitions). A value of zero is permitted.
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param className indicates the class to which the specified attribute must belong
     *                  for the event to trigger the callback. If null, the class name is
     *                  unspecified and any class is accepted.
     * @param attrName  indicates the name of the attribute on which the event must
     *                  operate for the event to trigger the callback. If null, the
     *                  attribute name is unspecified and any attribute is accepted.
     *
     * @exception EventException The handler could not be registered.
     *
     * @see #unregisterForValueEvent(int, int, ValueEventHandler, long, long)
     * @see #registerForValueEvent(int, int, int, ValueEventHandler, long, long)
     */
    public static void registerForValueEvent(int priority, int type, int flags,
        ValueEventHandler handler, String className, String attrName)
        throws EventException
    {
        try
        {
            long classID;
            long attrID;
            // A null name becomes -1, which means any class. A lookup failure is wrapped in
            // EventException.
            if (className == null)
                classID = -1L;
            else
                classID = DDSServ.getLocalClassID(className);
            // A null attribute name becomes -1, which means any attribute.
            if (attrName == null)
                attrID = -1L;
            else
                attrID = DDSServ.getLocalAttributeID(attrName);
            registerHandler(priority, type, flags, new HandlerEntry(handler, classID, attrID));
        }
        catch (DSErr e)
        {
            throw new EventException(e);
        }
    } // end registerForValueEvent()

    /**
     * This method allows an application to register a value-based event filter. When
     * the specified event occurs, the handler object's handleEvent() method is called
     * only if the specified class and attribute match the values included in the event.
     * The priority parameter is one of the priority definitions listed above, the type
     * parameter is one of eDirectory's event definitions, and the handler object must
     * implement ValueEventHandler. The flags parameter must be a sum of zero or more
     * of the flags listed above
     *
     * @param priority  indicates where to integrate into the DS event priority stream.
     * @param type      indicates the DS event type to be notified for
     * @param flags     indicates any special conditions (see registerForEvent for flag
     *                  definitions). A value of zero is permitted.
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param classID   indicates the class to which the specified attribute must belong
     *                  for the event to trigger the callback. If -1, the class is
     *                  unspecified and any class is accepted.
     * @param attrID    indicates the attribute on which the event must operate for the
     *                  event to trigger the callback. If -1, the attribute is
     *                  unspecified and any attribute is accepted.
     *
     * @exception EventException The handler could not be registered.
     *
     * @see #unregisterForValueEvent(int, int, ValueEventHandler, long, long)
     * @see #registerForValueEvent(int, int, int, ValueEventHandler, String, String)
     */
    public static void registerForValueEvent(int priority, int type, int flags,
        ValueEventHandler handler, long classID, long attrID)
        throws EventException
    {
        registerHandler(priority, type, flags, new HandlerEntry(handler, classID, attrID));
    } // end registerForValueEvent()

    /**
     * This method allows an application to register a class-based event filter. When
     * the specified event occurs, the handler object's handleEvent() method is called
     * only if the specified class matches the values included in the event. The
     * priority parameter is one of the priority definitions listed above, the type
     * parameter is one of eDirectory's event definitions, and the handler object must
     * implement EntryEventHandler. The flags parameter must be a sum of zero or more
     * of the flags listed above
     *
     * @param priority  indicates where to integrate into the DS event priority stream.
     * @param type      indicates the DS event type to be notified for
     * @param flags     indicates any special conditions (see registerForEvent for flag
     *                  definitions). A value of zero is permitted.
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param className indicates the class to which the specified entry must belong
     *                  for the event to trigger the callback. If null, the class name is
     *                  unspecified and any class is accepted.
     *
     * @exception EventException The handler could not be registered or the specified
     *                           className is unknown.
     *
     * @see #unregisterForEntryEvent(int, int, EntryEventHandler, long)
     * @see #registerForEntryEvent(int, int, int, EntryEventHandler, long)
     */
    public static void registerForEntryEvent(int priority, int type, int flags,
        EntryEventHandler handler, String className)
        throws EventException, DSErr
    {
        try
        {
            long classID;
            // A DSErr from the lookup is wrapped in EventException even though the method also
            // declares DSErr.
            if (className == null)
                classID = -1L;
            else
                classID = DDSServ.getLocalClassID(className);
            registerHandler(priority, type, flags, new HandlerEntry(handler, classID));
        }
        catch (DSErr e)
        {
            throw new EventException(e);
        }
    } // end registerForEntryEvent()

    /**
     * This method allows an application to register a class-based event filter. When
     * the specified event occurs, the handler object's handleEvent() method is called
     * only if the specified classID matches the values included in the event. The
     * priority parameter is one of the priority definitions listed above, the type
     * parameter is one of eDirectory's event definitions, and the handler object must
     * implement EntryEventHandler. The flags parameter must be a sum of zero or more
     * of the flags listed above
     *
     * @param priority  indicates where to integrate into the DS event priority stream.
     * @param type      indicates the DS event type to be notified for
     * @param flags     indicates any special conditions (see registerForEvent for flag
     *                  definitions). A value of zero is permitted.
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param classID   indicates the class to which the specified entry must belong
     *                  for the event to trigger the callback. If -1, the class is
     *                  unspecified and any class is accepted.
     *
     * @exception EventException The handler could not be registered.
     *
     * @see #unregisterForEntryEvent(int, int, EntryEventHandler, long)
     * @see #registerForEntryEvent(int, int, int, EntryEventHandler, String)
     */
    public static void registerForEntryEvent(int priority, int type, int flags,
        EntryEventHandler handler, long classID)
        throws EventException, DSErr
    {
        registerHandler(priority, type, flags, new HandlerEntry(handler, classID));
    } // end registerForEntryEvent()

    private static void registerHandler(int priority, int type, int flags, HandlerEntry he)
        throws EventException
    {
        // Parameter validation
        if (nativeData == 0)
            throw new UninitializedException("Call to EventNotification.registerForEvent()");
        // priority must be 0, 1 or 2, that is, DSEP_INLINE, DSEP_JOURNAL or DSEP_WORK.
        if ((priority < 0) || (priority >= DSEP_COUNT))
            throw new IllegalArgumentException("'priority' value is invalid");
        // Only negative types are rejected here; the upper bound comes from the 238-entry
        // eventTypeTable.
        if (type < 0)
            throw new IllegalArgumentException("'type' value is invalid");
        // Get the handler list for the specified type of event handler
        SyncHashMap handlerMap = priorityTable[priority];
        TypeArrayList handlerList;
        handlerMap.lockForRead();
        try
        {
            // Read lock only; the list for a new type is created below under the write lock.
            handlerList = (TypeArrayList)handlerMap.get(eventTypeTable[type]);
        }
        finally
        {
            handlerMap.unlockForRead();
        }
        // If this is the first registration for the specfied type
        if (handlerList == null)
        {
            // Checked again under the write lock because two registrations may both have seen
            // null. Without the recheck each would put its own list, and the handler added to the
            // replaced list would be lost.
            handlerMap.lockForWrite();
            try
            {
                // Recheck null in case of synchronization timing
                handlerList = (TypeArrayList)handlerMap.get(eventTypeTable[type]);
                if (handlerList == null)
                {
                    handlerList = new TypeArrayList(type);
                    handlerMap.put(eventTypeTable[type], handlerList);
                }
            }
            finally
            {
                handlerMap.unlockForWrite();
            }
        }
        handlerList.lockForWrite();
        try
        {
            // Check if this handler is already registered
            boolean duplicate = false;
            // Scanned by hand because HandlerEntry.equals takes a HandlerEntry, not an Object.
            if (!handlerList.isEmpty())
            {
                ListIterator iter = handlerList.listIterator();
                while (iter.hasNext())
                {
                    if (he.equals((HandlerEntry)iter.next()))
                    {
                        duplicate = true;
                        break;
                    }
                }
            }
            // A duplicate is ignored silently: nothing is sent to native code and
            // registeredHandlers is unchanged.
            if (!duplicate)
            {
                // Register the event type for this priority with eDirectory
                switch (he.type)
                {
                  // Each new entry makes its own native registration with its filter IDs, even
                  // when other entries exist for the same priority and type.
                  case HandlerEntry.VALUE_HANDLER:
                    registerForValueType(nativeData, priority, type, he.classID, he.attrID);
                    break;

                  case HandlerEntry.ENTRY_HANDLER:
                    registerForEntryType(nativeData, priority, type, he.classID);
                    break;

                  default:
                    registerForType(nativeData, priority, type);
                    break;
                }
                // Add this handler to the table
                handlerList.add(he);
                // startProcessingEvents starts a thread only in a pool that has none, so calling
                // it on every registration is cheap.
                synchronized (EventNotification.class)
                {
                    registeredHandlers++;
                }
                // Make sure the event processing threads are running
                startProcessingEvents();
            }
        }
        catch (DSErr e)
        {
            throw new EventException(e, "Native code unable to register event handler:");
        }
        finally
        {
            handlerList.unlockForWrite();
        }
    } // end registerHandler()

    /**
     * This method allows an application to unregister an event handler. If there is an
     * actual handler for the event type in question, calling this method removes the
     * event handler in question.
     *
     * @param priority  indicates where the handler is integrated in the DS event
     *                  priority stream.
     * @param type      indicates the DS event type to be unregistered for
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     *
     * @exception EventException The handler could not be unregistered.
     *
     * @see #registerForEvent(int, int, int, EventHandler)
     */
    public static void unregisterForEvent(int priority, int type, EventHandler handler)
        throws EventException
    {
        unregisterHandler(priority, type, new HandlerEntry(handler));
    }

    /**
     * This method allows an application to unregister a value-based event filter. If
     * there is an actual handler for the event type in question and className and
     * attrName match the parameters used when it was registered, this method
     * unregisters the event handler.
     *
     * @param priority  indicates where the handler is integrated in the DS event
     *                  priority stream.
     * @param type      indicates the DS event type to be unregistered for
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param className indicates the class to which the specified attribute must belong
     *                  for the event to trigger the callback. If null, the class name
     *                  that was originally specified when the handler was registered
     *                  must be null and any class is accepted.
     * @param attrName  indicates the name of the attribute on which the event must
     *                  operate for the event to trigger the callback. If null, the
     *                  attribute name that was originally specified when the handler was
     *                  registered must be null and any attribute is accepted.
     *
     * @exception EventException The handler could not be unregistered.
     * @exception DSErr The specified className or attrName is invalid or unknown.
     *
     * @see #unregisterForValueEvent(int, int, ValueEventHandler, long, long)
     * @see #registerForValueEvent(int, int, int, ValueEventHandler, String, String)
     */
    public static void unregisterForValueEvent(int priority, int type, ValueEventHandler handler,
        String className, String attrName)
        throws EventException, DSErr
    {
        // Unlike the register methods, a DSErr from name lookup propagates here without wrapping.
        long classID;
        long attrID;
        if (className == null)
            classID = -1L;
        else
            classID = DDSServ.getLocalClassID(className);
        if (attrName == null)
            attrID = -1L;
        else
            attrID = DDSServ.getLocalAttributeID(attrName);
        unregisterHandler(priority, type, new HandlerEntry(handler, classID, attrID));
    } // end unregisterForValueEvent()

    /**
     * This method allows an application to unregister a value-based event filter. If
     * there is an actual handler for the event type in question and classID and attrID
     * match the parameters used when it was registered, this method unregisters the
     * event handler.
     *
     * @param priority  indicates where the handler is integrated in the DS event
     *                  priority stream.
     * @param type      indicates the DS event type to be unregistered for
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param classID   indicates the class to which the specified attribute must belong
     *                  for the event to trigger the callback. If -1, the class
     *                  that was originally specified when the handler was registered
     *                  must be -1 and any class is accepted.
     * @param attrID    indicates the attribute on which the event must operate for the
     *                  event to trigger the callback. If -1, the attribute that was
     *                  originally specified when the handler was registered must be -1
     *                  and any attribute is accepted.
     *
     * @exception EventException The handler could not be unregistered.
     *
     * @see #unregisterForValueEvent(int, int, ValueEventHandler, String, String)
     * @see #registerForValueEvent(int, int, int, ValueEventHandler, long, long)
     */
    public static void unregisterForValueEvent(int priority, int type, ValueEventHandler handler,
        long classID, long attrID)
        throws EventException, DSErr
    {
        unregisterHandler(priority, type, new HandlerEntry(handler, classID, attrID));
    }

    /**
     * This method allows an application to unregister a class-based event filter. If
     * there is an actual handler for the event type in question and className matches
     * the parameter used when it was registered, this method unregisters the event
     * handler.
     *
     * @param priority  indicates where the handler is integrated in the DS event
     *                  priority stream.
     * @param type      indicates the DS event type to be unregistered for
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param className indicates the class to which the specified entry must belong
     *                  for the event to trigger the callback. If null, the class name
     *                  that was originally specified when the handler was registered
     *                  must be null and any class is accepted.
     *
     * @exception EventException The handler could not be unregistered.
     * @exception DSErr The specified className is invalid or unknown.
     *
     * @see #unregisterForEntryEvent(int, int, EntryEventHandler, long)
     * @see #registerForEntryEvent(int, int, int, EntryEventHandler, String)
     */
    public static void unregisterForEntryEvent(int priority, int type,
        EntryEventHandler handler, String className)
        throws EventException, DSErr
    {
        // A null name becomes -1; it must match the classID stored at registration for the entry
        // to be found.
        long classID;
        if (className == null)
            classID = -1L;
        else
            classID = DDSServ.getLocalClassID(className);
        unregisterHandler(priority, type, new HandlerEntry(handler, classID));
    } // end unregisterForEntryEvent()

    /**
     * This method allows an application to unregister a class-based event filter. If
     * there is an actual handler for the event type in question and classID matches
     * the parameter used when it was registered, this method unregisters the event
     * handler.
     *
     * @param priority  indicates where the handler is integrated in the DS event
     *                  priority stream.
     * @param type      indicates the DS event type to be unregistered for
     * @param handler   indicates the event handling callback object that handles the
     *                  processing of the event
     * @param classID   indicates the class to which the specified entry must belong
     *                  for the event to trigger the callback. If -1, the class
     *                  that was originally specified when the handler was registered
     *                  must be a -1 and any class is accepted.
     *
     * @exception EventException The handler could not be unregistered.
     *
     * @see #unregisterForEntryEvent(int, int, EntryEventHandler, String)
     * @see #registerForEntryEvent(int, int, int, EntryEventHandler, long)
     */
    public static void unregisterForEntryEvent(int priority, int type,
        EntryEventHandler handler, long classID)
        throws EventException, DSErr
    {
        unregisterHandler(priority, type, new HandlerEntry(handler, classID));
    } // end unregisterForEntryEvent()

    private static void unregisterHandler(int priority, int type, HandlerEntry he)
        throws EventException
    {
        // Parameter validation
        if (nativeData == 0)
            throw new UninitializedException("Call to EventNotification.unregisterForEvent()");
        // Same range rules as registerHandler: priority 0 to 2, type 0 to 237.
        if ((priority < 0) || (priority >= DSEP_COUNT))
            throw new IllegalArgumentException("priority value is invalid");
        if (type < 0)
            throw new IllegalArgumentException("type value is invalid");
        // Return if no such handlers are registered for this priority
        SyncHashMap handlerMap = priorityTable[priority];
        TypeArrayList handlerList;
        handlerMap.lockForRead();
        try
        {
            handlerList = (TypeArrayList)handlerMap.get(eventTypeTable[type]);
        }
        finally
        {
            handlerMap.unlockForRead();
        }
        // No list for this priority and type: no native call is made, and the event threads are
        // left running.
        if (handlerList == null)
            return;
        handlerList.lockForWrite();
        try
        {
            // For each event handler for this priority and type
            ListIterator iter = handlerList.listIterator();
            while (iter.hasNext())
            {
                // Only the first match is removed. registerHandler rejects duplicates, so there is
                // at most one.
                if (he.equals((HandlerEntry)iter.next()))
                {
                    // Remove this handler from the table
                    iter.remove();
                    synchronized (EventNotification.class)
                    {
                        registeredHandlers--;
                    }
                    break;
                }
            }
            // Unregister the specified event type
            switch (he.type)
            {
              // The native unregister for the entry's kind is issued whether or not a matching
              // entry was found in the list.
              case HandlerEntry.VALUE_HANDLER:
                unregisterForValueType(nativeData, priority, type, he.classID, he.attrID);
                break;

              case HandlerEntry.ENTRY_HANDLER:
                unregisterForEntryType(nativeData, priority, type, he.classID);
                break;

              default:
                unregisterForType(nativeData, priority, type);
                break;
            }
        }
        catch (DSErr e)
        {
            throw new EventException(e, "Native code unable to unregister handler:");
        }
        finally
        {
            // Unlocked before the stop check below. stopProcessingEvents waits for every event
            // thread to exit, and a thread dispatching in processEvent needs this list's read lock
            // to finish.
            handlerList.unlockForWrite();
        }
        // If this is the last event handler unregistered, stop processing events
        if (registeredHandlers == 0)
            stopProcessingEvents();
    }  // end unregisterHandler()


    // Return the size of a pointer to a void in eDirectory's native address space
    public static int getNativePointerSize()
    {
        // Fetched from native code on first use and cached; 0 means not fetched yet.
        if (nativePointerSize == 0)
            nativePointerSize = getPointerSize();
        return nativePointerSize;
    }

    // Tell eDirectory to start processing events
    private static void startProcessingEvents()
    {
        // Make sure that at least one thread is running in each service
        inlineThreads.startProcessing();
        // Each pool is checked separately, so both the inline and the non-inline pool end up with
        // at least one thread.
        serviceThreads.startProcessing();
    }

    // Stop the event processing threads
    private static void stopProcessingEvents()
    {
        // Before initialize or after shutdown there are no native threads to stop.
        if (nativeData != 0)
        {
            // Loop until all event processing threads have exited
            while ((inlineThreads.getCount() > 0) || (serviceThreads.getCount() > 0))
            {
                if (showTrace)
                {
                    trace(14, "stopProcessingEvents(): thread count=" +
                          (serviceThreads.getCount()+inlineThreads.getCount()));
                }
                // Tell eDirectory to stop letting threads block in event processing
                inlineThreads.stopProcessing();
                serviceThreads.stopProcessing();
                // Wait for the threads to exit
                try
                {
                    // Polls every 100 ms, asking native code each time to drop to zero threads.
                    // Interrupts are ignored, so this returns only when both pools are empty. It
                    // must not be reached from an event thread, because that thread would be
                    // waiting on itself.
                    Thread.sleep(100);
                }
                catch (InterruptedException e) // Keep trying
                { }
            }
        }
    }

    // Called by native code to adjust the count of threads in a service
    private static void adjustThreads(int delta, boolean inlineOnly)
    {
        // Native code picks the pool: inline threads and other threads are counted and limited
        // separately.
        if (inlineOnly)
            inlineThreads.adjustThreads(delta);
        else
            serviceThreads.adjustThreads(delta);
    }

    // Called by native code to process received events
    private static int processEvent(int priority, int type, byte[] nativeEvent, long XEMOffset,
                                    int result, boolean copy)
    {
        try
        {
            // priority and type come from native code and are used as array and key indexes
            // without range checks.
            SyncHashMap handlerMap = priorityTable[priority];
            TypeArrayList currentList;

            handlerMap.lockForRead();
            try
            {
                currentList = (TypeArrayList)handlerMap.get(eventTypeTable[type]);
            }
            finally
            {
                handlerMap.unlockForRead();
            }
            // If handlers of the specified type and priority are registered
            if (currentList != null)
            {
                // Call the registered interested event handler in order of registration
                HandlerEntry he;
                // Built only when the first handler of that kind appears, then shared by all later
                // handlers for this event.
                DSEValueInfo valueInfo = null;
                DSEEntryInfo entryInfo = null;
                // result starts as the status passed in from native code, and the first nonzero
                // value is kept. Every handler is still called. For example, an incoming 0 with
                // handlers returning 0, 5 and 7 gives 5. An incoming 3 gives 3 whatever the
                // handlers return.
                int handlerResult = 0;

                currentList.lockForRead();
                try
                {
                    for (Iterator iter = currentList.iterator(); iter.hasNext();)
                    {
                        // Reset for each handler, so a handler skipped by its filter or one that
                        // throws counts as 0.
                        handlerResult = 0;
                        he = (HandlerEntry)iter.next();
                        try
                        {
                            if (he.type == HandlerEntry.VALUE_HANDLER)
                            {
                                if (valueInfo == null)
                                    valueInfo = new DSEValueInfo(nativeEvent, XEMOffset, copy);
                                if (he.checkFilter(valueInfo))
                                {
                                    handlerResult = ((ValueEventHandler)he.handler).
                                        handleEvent(type, valueInfo, result);
                                }
                            }
                            else if (he.type == HandlerEntry.ENTRY_HANDLER)
                            {
                                if (entryInfo == null)
                                    entryInfo = new DSEEntryInfo(nativeEvent, XEMOffset, copy);
                                if (he.checkFilter(entryInfo))
                                {
                                    handlerResult = ((EntryEventHandler)he.handler).
                                        handleEvent(type, entryInfo, result);
                                }
                            }
                            else
                            {
                                // Generic handlers get the raw event buffer, offset and copy flag,
                                // not a parsed info object.
                                handlerResult = ((EventHandler)he.handler).handleEvent(type,
                                    nativeEvent, XEMOffset, result, copy);
                            }
                        }
                        catch (Throwable e)
                        {
                            // A failing handler is only traced, and the remaining handlers still
                            // run.
                            trace(12, "processEvent(): " + getStackTrace(e));
                        }
                        // Keep the first non-zero result
                        if (result == 0)
                            result = handlerResult;
                    }
                }
                finally
                {
                    currentList.unlockForRead();
                }
            }
        }
        catch (Throwable e)
        {
            // No handling for this, just need to
            // not launch an exception back to native
        }
        // The outer catch means no Throwable reaches native code; the result gathered so far is
        // returned.
        return result;
    }


    // Handler list for a single event type
    private static class TypeArrayList extends SyncArrayList
    {
        /**
         * Kept so shutdown can unregister entries without looking up the map key.
         */
        private int type;

        TypeArrayList(int type)
        {
            this.type = type;
        }

        int getType()
        {
            return type;
        }
    }


    // Internal class for tracking service threads
    private static class ThreadPool
    {
        ThreadPool(boolean inlineOnly)
        {
            // The type string is used only in trace messages.
            this.inlineOnly = inlineOnly;
            type = inlineOnly ? "inline" : "non-inline";
        }

        synchronized int getCount()
        {
            return threads.size();
        }

        String getType()
        {
            return type;
        }

        synchronized void startProcessing()
        {
            // Starts at most one thread here. Any further threads come only from native calls to
            // adjustThreads.
            if (threads.isEmpty())
            {
                if (showTrace)
                {
                    trace(14, "startProcessingEvents(): create " + type +
                          " service thread");
                }
                startThread();
            }
        }

        synchronized void stopProcessing()
        {
            // A target of 0 asks native code to release every thread of this pool's kind. Each
            // thread leaves the pool when its processEvents call returns.
            decreaseThreadCount(nativeData, 0, inlineOnly);
        }

        void adjustThreads(int delta)
        {
            try
            {
                // Reentry guard: a call that arrives while another adjustment on this pool is
                // still running is dropped, not queued.
                synchronized (this)
                {
                    if (++adjGate > 1)
                    {
                        adjGate--;
                        return;
                    }
                }
                try
                {
                    if (showTrace)
                    {
                        trace(14, type + " adjustThreads(): count=" +
                              getCount()+" delta="+delta);
                    }
                    // Ignore adjustments to 0 or fewer threads or beyond threadLimit
                    int newCount = delta + getCount();
                    // Requests that would leave zero threads, exceed threadLimit or change nothing
                    // are ignored. With limit 20: 3 threads and delta 2 starts 2 more; 3 threads
                    // and delta -1 asks native code to drop to 2; 19 threads and delta 5 (24) does
                    // nothing.
                    if (newCount <= 0 || newCount > threadLimit || delta == 0)
                        return;
                    // Limit the number of created threads for large deltas
                    if (newCount > threadLimit)
                        newCount = threadLimit;
                    // If increasing, start new threads
                    if (delta >= 0)
                    {
                        // This loop ends because each startThread call adds its EventThread to
                        // threads before it returns.
                        while (getCount() < newCount)
                            startThread();
                    }
                    // If decreasing, ask to slim down
                    else
                        decreaseThreadCount(nativeData, newCount, inlineOnly);
                }
                finally
                {
                    synchronized (this)
                    {
                        adjGate--;
                    }
                }
            }
            catch (Throwable t)
            {  // Ignore all errors while adjusting threads
            }
        }

        /**
         * Only construction is needed: the EventThread constructor both registers with the pool
         * and starts the thread.
         */
        void startThread()
        {
            // Create and start a new service thread
            new EventThread(this);
        }

        synchronized void add(EventThread thread)
        {
            threads.add(thread);
        }

        synchronized void remove(EventThread thread)
        {
            threads.remove(thread);
        }

        boolean getInlineOnly()
        {
            return inlineOnly;
        }

        /**
         * Guarded by the pool's monitor in add, remove, getCount and startProcessing.
         */
        private List threads = new LinkedList();
        private boolean inlineOnly;
        private int adjGate = 0;
        private String type;
    }

    /**
     * Returns the full stack trace as text, so it can go through trace.
     */
    private static String getStackTrace(Throwable e)
    {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // Displays the specified event processing trace message
    private static void trace(int bits, String message)
    {
        DDSTrace.trace(40, bits, CLASS_NAME + " " + message);
    }


    // A single event service thread
    private static class EventThread implements Runnable
    {
        private ThreadPool threadPool;
        private String type;

        EventThread(ThreadPool threadPool)
        {
            // The thread is added to the pool before it is started, so getCount includes it at
            // once. The startThread loop in adjustThreads and the empty check in startProcessing
            // depend on this.
            this.threadPool = threadPool;
            // Register with the pool
            threadPool.add(this);
            // Must be running the event processing call, no inputs required
            new Thread(this).start();
        }

        public void run()
        {
            try
            {
                if (showTrace)
                {
                    trace(14, "EventThread.run(): " + threadPool.getType() +
                    " processing thread " + threadPool.getCount() + " starting");
                }
                try
                {
                    // A normal return from processEvents ends the thread. A throwable is traced,
                    // and processEvents is called again.
                    while (true)
                    {
                        try
                        {
                            // nativeData is read again on every call, not captured when the thread
                            // starts.
                            processEvents(nativeData, threadPool.getInlineOnly());
                            break;
                        }
                        catch (Throwable t)
                        {
                            // Trace and swallow this throwable, then keep processing events
                            trace(12, "EventThread.run(): Exception occurred in " +
                                threadPool.getType() + " processEvents():\n" + getStackTrace(t));
                        }
                    }
                }
                finally
                {
                    // Make sure we're taken off the pool in case of exception or not
                    threadPool.remove(this);
                    // The count traced here already excludes this thread.
                    if (showTrace)
                    {
                        trace(14, "EventThread.run(): " + threadPool.getType() +
                            " processing thread " + threadPool.getCount() + " exiting");
                    }
                }
            }
            catch (Throwable t)
            {
                // Be sure that nothing tries to propagate to JVM
                trace(12, "EventThread.run(): Exception occurred:\n" +
                    getStackTrace(t));
            }
        } // end of run()
    } // end of EventThread class


    // Internal class for storing information about handlers
    private static class HandlerEntry
    {
        // Handler types
        static final int GENERIC_HANDLER = 0;
        /**
         * The kind decides which handler interface is called and which native register and
         * unregister calls are used.
         */
        static final int VALUE_HANDLER   = 1;
        static final int ENTRY_HANDLER   = 2;

        // Store the handler object
        Object handler;
        long classID;
        long attrID;
        // Store the type of the handler
        int type;

        // Constructor for generic handler objects
        HandlerEntry(EventHandler handler)
        {
            this.handler = handler;
            // Unused IDs are -1, so equals and checkFilter treat them as "any".
            this.classID = -1;
            this.attrID  = -1;
            this.type = GENERIC_HANDLER;
        }

        // Constructor for value event handler objects
        HandlerEntry(ValueEventHandler handler, long classID, long attrID)
        {
            this.handler = handler;
            this.classID = classID;
            this.attrID  = attrID;
            this.type = VALUE_HANDLER;
        }

        // Constructor for entry event handler objects
        HandlerEntry(EntryEventHandler handler, long classID)
        {
            this.handler = handler;
            this.classID = classID;
            this.attrID  = -1;
            this.type = ENTRY_HANDLER;
        }

        // Compare(equals) two handler entries
        boolean equals(HandlerEntry he)
        {
            // Overloads rather than overrides Object.equals, so list methods such as contains or
            // remove would not use it; that is why callers scan the lists by hand. The handler is
            // compared with ==, so two distinct handler objects are separate registrations even if
            // they are equal by value. Kind and IDs must match too, so one object can be
            // registered once as a value handler and once as an entry handler.
            return ((this.handler == he.handler) &&
                (this.classID == he.classID) &&
                (this.attrID  == he.attrID) &&
                (this.type    == he.type));
        }

        // Tell whether the event information passes this handler's filter
        boolean checkFilter(Object eventInfo)
        {
            if (type == VALUE_HANDLER)
            {
                DSEValueInfo vei = (DSEValueInfo)eventInfo;
                // -1 matches anything, and both IDs must pass. With classID -1 and attrID 7, only
                // events whose attribute ID is 7 pass, whatever their class.
                return (((attrID  == -1) || (attrID  == vei.getAttrID())) &&
                        ((classID == -1) || (classID == vei.getClassID())));
            }
            else if (type == ENTRY_HANDLER)
            {
                DSEEntryInfo eei = (DSEEntryInfo)eventInfo;
                // Entry filters test only the class; attrID is always -1 here.
                return ((classID == -1) || (classID == eei.getClassID()));
            }
            else
                return true;
        }
    }

    /**
     * This class is thrown when a Java handler attempts to use a event services
     * method that cannot be called until the EventNotification.initialize()
     * method has been called.
     *
     * @see EventNotification#initialize()
     */
    public static class UninitializedException extends EventException
    {
        /**
         * Constructs a UninitializedException with no detail message. A detail message is
         * a String that describes this particular exception.
         */
        UninitializedException()
        {
            // Always built with error code -1.
            super(-1, "");
        }

        /**
         * Constructs a UninitializedException with the specified detail message A detail
         * message is a String that describes this particular exception.
         *
         * @param s the String containing a detail message
         */
        UninitializedException(String s)
        {
            super(-1, s);
        }
    }


//////////////////////////////////////////////////////////////////////////////////////////////
// java-to-native methods
//////////////////////////////////////////////////////////////////////////////////////////////

    // Tells DSEvent Services to begin handling events
    private static native long init(int threadLimit)
        throws DSErr;

    // Tells DSEvent Services to register a generic handler for events of the specified priority and type
    private static native void registerForType(long nativeData, int priority, int type)
        throws DSErr;

    // Tells DSEvent Services to register a value event handler for events of the specified priority and type
    private static native void registerForValueType(long nativeData, int priority, int type,
        long classID, long attrID)
        throws DSErr;

    // Tells DSEvent Services to register an entry event handler for events of the specified priority and type
    private static native void registerForEntryType(long nativeData, int priority, int type,
        long classID)
        throws DSErr;

    // Tells DSEvent Services to unregister a generic handler for events of the specified priority and type
    private static native void unregisterForType(long nativeData, int priority, int type)
        throws DSErr;

    // Tells DSEvent Services to unregister a value event handler for events of the specified priority and type
    private static native void unregisterForValueType(long nativeData, int priority, int type,
        long classID, long attrID)
        throws DSErr;

    // Tells DSEvent Services to unregister an entry event handler for events of the specified priority and type
    private static native void unregisterForEntryType(long nativeData, int priority, int type,
        long classID)
        throws DSErr;

    // Tell DSEvent Services to stop handling events
    private static native void shutdown(long nativeData);

    // Main event processing body for native threads
    private static native void processEvents(long nativeData, boolean inlineOnly);

    // Tell DSEvent Services to reduce the number of service threads
    private static native void decreaseThreadCount(long nativeData, int desiredThreads,
        boolean inlineOnly);

    // Get the size of a pointer in eDirectory's native address space
    private static native int getPointerSize();

}
