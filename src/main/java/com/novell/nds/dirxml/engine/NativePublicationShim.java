/*
 * Wraps a native publication shim and runs its start() so that the driver shim cannot be destroyed
 * while start() is in progress. Under this object's lock, start() sets inStart and installs the
 * suppression attribute set. It then runs the native start outside the lock, and afterwards clears
 * the flag and the list and calls NativeDriverShim.destroy(), which frees the native handles if
 * shutdown has already run.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

public class NativePublicationShim implements PublicationShim
{
	public NativePublicationShim(long _nativeShim, NativeDriverShim driverShim)
	{
		this.driverShim = driverShim;
		this.tracer = driverShim.getTracer();
		nativeShim = _nativeShim;
	}

    protected native XmlDocument init(long nativeShim, XmlDocument initParameters);

	public XmlDocument init(XmlDocument initParameters)
	{
		return init(nativeShim, initParameters);
	}

    protected native XmlDocument start(long nativeShim, XmlCommandProcessor execute);

    public XmlDocument start(XmlCommandProcessor execute)
    {
        synchronized(this)
        {
            inStart = true;
			try
			{
				// The attribute set comes from the thread-group variable "suppression-attr-set";
				// if it cannot be set, the error is logged and start still proceeds.
				setSuppressionList(this.nativeShim, (String[])ThreadGroupVars.get("suppression-attr-set"));
			}
			catch (DSErr dse)
			{
				StatusLog.logError(Errors.E_NATIVE_TRACE_SUPPRESSION, dse);
			}
        }
        // The native start runs outside the lock, so destroy() on another thread can read
        // inStart() without waiting for the whole start to finish.
        try
        {
            return start(nativeShim, execute);
        }
        finally
        {
			synchronized(this)
			{
				inStart = false;
				try
				{
					setSuppressionList(this.nativeShim, null);
				}
				catch (Throwable t) { }
			}
			tracer.trace(CALLING_NATIVE_DESTROY, messageSource);
			// Calling destroy() here frees the handles if shutdown() already ran while start() was
			// blocking destroy().
			this.driverShim.destroy();
		}
	}

	protected synchronized boolean inStart() { return inStart; }

	public native void setSuppressionList(long nativeShim, String[] suppressionAttrSet) throws DSErr;

	long nativeShim = 0L;
	boolean inStart = false;
	final NativeDriverShim driverShim;

	EngineTrace tracer;

	// -------------------------------------------------------------------------
    // Static Class Members
	// -------------------------------------------------------------------------

	protected static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.NativePublicationShim");

	protected static final String CALLING_NATIVE_DESTROY = "npt_cnpsdst";	// Calling c destroy
}
