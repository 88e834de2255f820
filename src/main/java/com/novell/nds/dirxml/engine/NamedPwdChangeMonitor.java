/*
 * Reloads the configuration's named passwords whenever the DirXML-NamedPasswords attribute changes
 * on the given object or on the driver set. The constructor registers this handler with
 * DriverEventMonitor, and registers the object only when its ID is not -1. The monitor then calls
 * reportChange for each change, and cleanup unregisters both entries. Failures are logged with
 * error 9219 or 9220 against the object's DN, or against the driver set's DN when the ID is -1.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.LocalizedMessageSource;

/**
 * Class for reporting when named passwords change in the registry.
 */
public class NamedPwdChangeMonitor implements DriverEventMonitor.ChangeHandler 
{

	private static LocalizedMessageSource messageSource = new LocalizedMessageSource( "com.novell.nds.dirxml.engine.NamedPwdChangeMonitor" ); //$NON-NLS-1$
	protected static final String NAMED_PWD_CHANGE = "ct_npchange"; //$NON-NLS-1$
	
	private ConfigAbstraction registry;
	private long objectID;
	private EngineTrace tracer;
	
    public NamedPwdChangeMonitor( ConfigAbstraction reg, long objectID )
    {
    	this.objectID = objectID;
    	registry = reg;
    	this.tracer = reg.getTracer();
	
 		long driverSetID = DirXML.getDriverSetID();
		try
		{
			//register for changes on objectID and on the driver set
			if (objectID != -1)
				DriverEventMonitor.registerForChange(objectID, "DirXML-NamedPasswords", this, null);
			DriverEventMonitor.registerForChange(driverSetID, "DirXML-NamedPasswords", this, null);
		}
		catch (Throwable e)
		{	
			try {	
				// The inner catch swallows any failure while logging, so the constructor never
				// throws even if the DN lookup fails.
				StatusLog.logError(9219, MiscDS.getEntryDN(objectID == -1 ? driverSetID : objectID));
			} catch (Throwable e2){}
		}
    }

  	public void cleanup()
  	{
		long driverSetID = DirXML.getDriverSetID();
		try
		{
			DriverEventMonitor.unregisterForChange(driverSetID, "DirXML-NamedPasswords", this, null);
			if (objectID != -1)
				DriverEventMonitor.unregisterForChange(objectID, "DirXML-NamedPasswords", this, null);
		}
		catch (Throwable e)
		{	
			try {	
				StatusLog.logError(9220, MiscDS.getEntryDN(objectID == -1 ? driverSetID : objectID));
			} catch (Throwable e2){}
		}
		// After cleanup, a later reportChange skips the trace message.
		tracer = null;
    }

	@Override
	public void reportChange(long entryID, long attributeID, Object changeCookie) 
	{
		// Reads tracer once into a local, so the null check and the trace call use the same
		// reference even if cleanup clears the field between them.
		EngineTrace t = tracer;
		if (t != null)
			t.trace(0, NAMED_PWD_CHANGE, messageSource, 
					Integer.toString(t.getLevel()));	

		try 
		{
			registry.initNamedPasswords();  //reload the named passwords
		} 
		catch (VRDException e) 
		{
			// A reload failure is only logged; the exception does not reach the caller of
			// reportChange.
			StatusLog.logError(Errors.E_FETCHING_NAMED_PASSWORDS, MiscDS.getEntryDN(objectID == -1 ? DirXML.getDriverSetID() : objectID));
		}
	}
}
