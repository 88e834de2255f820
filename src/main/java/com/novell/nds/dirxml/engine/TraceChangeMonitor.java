/*
 * Keeps an EngineTrace in step with trace settings stored in the directory. The constructor
 * registers this handler with DriverEventMonitor for trace attributes on the driver set, and also
 * on one object when objectID is not -1. On each change, reportChange maps the attribute ID to its
 * name and reads the matching setting again through ConfigAbstraction using a short-lived local
 * context, then applies it to the tracer. cleanup() unregisters in reverse order and drops the
 * tracer. Failures are logged to StatusLog and never thrown to the caller.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;

import novell.jclient.JCContext;

public class TraceChangeMonitor implements DriverEventMonitor.ChangeHandler
{
    public TraceChangeMonitor(EngineTrace tracer)
    {
        // An objectID of -1 means no object is watched: only driver-set attributes are registered,
        // and changes are read from the global settings.
        this(-1, tracer);
    }
    
    public TraceChangeMonitor(long objectID, EngineTrace tracer)
    {
        this.objectID = objectID;
        this.tracer = tracer;
        
        long driverSetID = DirXML.getDriverSetID();
        
        // register for trace information
        try
        {
            // The four object-level attributes are watched only when an object was given.
            if (objectID != -1)
            {
                DriverEventMonitor.registerForChange(objectID, 
                                                     "DirXML-TraceLevel", this,
                                                     null);
                DriverEventMonitor.registerForChange(objectID, 
                                                     "DirXML-TraceFile", this,
                                                     null);
                DriverEventMonitor.registerForChange(objectID,
                                                     "DirXML-TraceName", this,
                                                     null);
                DriverEventMonitor.registerForChange(objectID,
                                                     "DirXML-TraceSizeLimit", this,
                                                     null);
            }
            
            // Driver-set attributes are registered in every case. DirXML-TraceSizeLimit is watched
            // on both the object and the driver set, and reportChange ignores entryID, so a change
            // on either one reads the object's limit again when objectID is not -1.
            DriverEventMonitor.registerForChange(driverSetID, 
                                                 "DirXML-DriverTraceLevel", this,
                                                 null);
            DriverEventMonitor.registerForChange(driverSetID, 
                                                 "DirXML-JavaTraceFile", this,
                                                 null);
            DriverEventMonitor.registerForChange(driverSetID,
                                                 "DirXML-TraceSizeLimit", this,
                                                 null);
        }
        catch (Throwable t)
        {
            // The nested try swallows failures of the logging itself, so the constructor always
            // completes. If a registration above threw, the ones before it stay registered.
            try
            {
                // The error is reported against the object's DN, or against the driver set's DN
                // when no object is watched.
                StatusLog.logError(Errors.E_INIT_DRIVER_TRACE,
                    MiscDS.getEntryDN((objectID == -1 ? driverSetID : objectID)),
                    t);
            }
            catch (Throwable t2)
            {
            }
        }
    }
    
    /**
     * Unregisters every attribute the constructor may have registered, in reverse order. After it
     * runs, tracer is null, so any later reportChange throws a NullPointerException inside its try
     * and only logs it.
     */
    public void cleanup()
    {
        long driverSetID = DirXML.getDriverSetID();
        
        // unregister for trace information
        try
        {
            DriverEventMonitor.unregisterForChange(driverSetID,
                                                   "DirXML-TraceSizeLimit", this,
                                                   null);
            DriverEventMonitor.unregisterForChange(driverSetID, 
                                                   "DirXML-JavaTraceFile", this,
                                                   null);
            DriverEventMonitor.unregisterForChange(driverSetID, 
                                                   "DirXML-DriverTraceLevel", this,
                                                   null);
            
            // Mirrors the constructor's condition, so object-level attributes are removed only if
            // they were added.
            if (objectID != -1)
            {
                DriverEventMonitor.unregisterForChange(objectID,
                                                   "DirXML-TraceSizeLimit", this,
                                                   null);
                DriverEventMonitor.unregisterForChange(objectID,
                                                       "DirXML-TraceName", this,
                                                       null);
                DriverEventMonitor.unregisterForChange(objectID, 
                                                       "DirXML-TraceFile", this,
                                                       null);
                DriverEventMonitor.unregisterForChange(objectID, 
                                                       "DirXML-TraceLevel", this,
                                                       null);
            }
        }
        catch (Throwable t)
        {
            try
            {
                StatusLog.logError(Errors.E_CLEANUP_DRIVER_TRACE, 
                    MiscDS.getEntryDN((objectID == -1 ? driverSetID : objectID)),
                    t);
            }
            catch (Throwable t2)
            {
            }
        }
        
        tracer = null;
    }
    
    /**
     * entryID and data are not used. The new value is read again from the directory, keyed only by
     * the attribute's schema name.
     */
    public void reportChange(long entryID, long attributeID, Object data)
    {
        JCContext context = null;
        try
        {
            // A fresh context is made for each event and freed in the finally block.
            context = MiscDS.createLocalContext();

            String attributeName =
                DDSServ.getLocalSchemaName(attributeID);

            // The object and driver-set level attributes share one branch. Whether the global or
            // the object reader is used depends only on objectID, not on which attribute changed.
            if ( attributeName.equals("DirXML-TraceLevel")
                || attributeName.equals("DirXML-DriverTraceLevel") )
            {
                if (objectID == -1)
                {
                    tracer.setLevel(ConfigAbstraction.
                        getGlobalTraceLevel(context));
                }
                else
                {
                    tracer.setLevel(ConfigAbstraction.
                        getObjectTraceLevel(context, objectID));
                }
            }
            else if ( attributeName.equals("DirXML-TraceFile")
                || attributeName.equals("DirXML-JavaTraceFile"))
            {
                // set the output trace filename
                if (objectID == -1)
                {
                    tracer.setTraceFile(ConfigAbstraction.
                        getGlobalTraceFilename(context));
                }
                else
                {
                    tracer.setTraceFile(ConfigAbstraction.
                        getObjectTraceFilename(context, objectID));
                }
            }
            else if (attributeName.equals("DirXML-TraceName"))
            {
                // DirXML-TraceName is registered only when objectID is not -1, so a valid object
                // ID is used here.
                tracer.setShortName(
                    ConfigAbstraction.getObjectTraceName(context, objectID));
            }
            else if (attributeName.equals("DirXML-TraceSizeLimit"))
            {
                // set trace file size
                if (objectID == -1)
                {
                    tracer.setMaxTraceFileSize(ConfigAbstraction.
                        getGlobalTraceSizeLimit(context));
                }
                else
                {
                    tracer.setMaxTraceFileSize(ConfigAbstraction.
                        getObjectTraceSizeLimit(context, objectID));
                }
            }            
        }
        catch (Throwable t)
        {
            try
            {
                // The logging is wrapped in its own try, so a failure while reporting the error
                // never escapes the event callback.
                StatusLog.logError(Errors.E_UPDATING_DRIVER_TRACE, 
                    MiscDS.getEntryDN(objectID == -1 ? DirXML.getDriverSetID() :
                        objectID), t);
            }
            catch (Throwable t2)
            {
            }
        }
        finally
        {
            // context stays null if createLocalContext threw, so it is freed only when it was
            // actually made.
            if (context != null)
            {
                context.free();
            }
        }
    }
    
    // Variables
    private EngineTrace tracer;
    /**
     * -1 stands for "no object", and this value drives every global-versus-object choice in the
     * class.
     */
    private long objectID;
}
