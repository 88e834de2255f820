/*
 * Wraps a driver shim loaded from a native library and forwards each driver call to it through the
 * handle that the constructor obtains. Native resources are released by destroy(), which
 * shutdown() and getSchema() always call and NativePublicationShim calls after its start()
 * returns. destroy() frees the handles only when init has not left the shim marked initialized and
 * the publication shim is not inside start(), so whichever of these paths finishes last releases
 * them. The nativeInit flag and the nativeShim handle are read and written under this object's
 * monitor.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* DriverShim backed by a shim in a native library.
*/
class NativeDriverShim implements DriverShim
{
	NativeDriverShim(String _driverName, EngineTrace tracer)
	throws VRDException {
		this.tracer = tracer;
		try
		{
			// The one-element array is an out parameter, so the native constructor can return the
			// library handle alongside the shim handle it returns directly.
			long lib[] = new long[1];
			this.nativeShim = nativeConstructor(_driverName, lib);
			this.hLibrary = lib[0];
		}
		catch (VRDException vrdx)
		{
			// Errors the native side reports as VRDException pass through unchanged; any other
			// Throwable, such as a link error, is wrapped at the next catch.
			throw vrdx;
		}
		catch (Throwable t)
		{
			throw new VRDException(t);
		}
		// A zero handle means the native side returned no shim without throwing.
		if (this.nativeShim == 0L)
		{
			throw new VRDException(Errors.E_UNABLE_TO_LOAD_NATIVE_DRIVER, _driverName);
		}
	}

	public EngineTrace getTracer() { return tracer; }

	protected native XmlDocument init(long nativeShim, XmlDocument initParameters);

	public XmlDocument init(XmlDocument initParameters)
	{
        // The native init runs first, and its result is returned unchanged even when it carries a
        // fatal status.
        XmlDocument ret = init(nativeShim, initParameters);
        try
        {
            boolean fatalError = false;
            if (ret != null)
            {
                Element status;

                NodeList statusList = ret.getDocumentNS().getElementsByTagNameNS(null, "status");
                // item() returns null once i passes the last node, which ends the loop.
                for (int i = 0; ((status = (Element) statusList.item(i++)) != null); )
                {
                    // level 4 is a fatal status
                    if (NdsDtd.getStatusLevel(status) == 4)
                    {
                        fatalError = true;
                        break;
                    }
                }
            }
            // A null result, or one with no level 4 status, marks the shim initialized, and that
            // blocks destroy() until shutdown() clears the flag.
            if (!fatalError)
            {
                synchronized(this)
                {
                    this.nativeInit = true;
                }
            }
        }
        catch(Throwable t){}
		return ret;
	}

	protected native XmlDocument shutdown(long nativeShim, XmlDocument initParameters);

	public XmlDocument shutdown(XmlDocument reason)
	{
		// The finally block runs whether the native shutdown returns or throws, so the shim is
		// always marked uninitialized and offered to destroy().
		try
		{
			return shutdown(nativeShim, reason);
		}
		finally
		{
			synchronized(this)
			{
				nativeInit = false;
				try
				{
					if (subscriptionShim != null)
					{
						// This clears the suppression list through the subscription shim's native
						// method, passing the driver's own handle; it is skipped if
						// getSubscriptionShim() was never called.
						subscriptionShim.setSuppressionList(this.nativeShim, null);
					}
				}
				catch (Throwable t) { }
			}
			tracer.trace(CALLING_NATIVE_DESTROY_1, messageSource);
			destroy();
		}
	}

	protected native SubscriptionShim getSubscriptionShim(long nativeShim);

	public SubscriptionShim getSubscriptionShim()
	{
		// The shim is kept so that shutdown() can clear its suppression list.
		subscriptionShim = (NativeSubscriptionShim)getSubscriptionShim(nativeShim);
		return subscriptionShim;
	}

	protected native PublicationShim getPublicationShim(long nativeShim);

	public PublicationShim getPublicationShim()
	{
		// The shim is kept so that destroy() can ask whether start() is still running.
		publicationShim = (NativePublicationShim)getPublicationShim(nativeShim);
		return publicationShim;
	}

	protected native XmlDocument getSchema(long nativeShim, XmlDocument initParameters);

	public XmlDocument getSchema(XmlDocument initParameters)
	{
		XmlDocument result = getSchema(nativeShim, initParameters);
		tracer.trace(CALLING_NATIVE_DESTROY_2, messageSource);
		// A schema request always ends with destroy(), so a shim that was never initialized is
		// freed right after it.
		destroy();
		return result;
	}

	/**
	* Releases the native shim once it is no longer initialized and the publication shim
	* is not inside start().
	*/
	public synchronized void destroy()
	{
		// A zero handle makes repeated calls do nothing, and a running start() defers the release
		// to NativePublicationShim.
		if (this.nativeShim != 0 && !nativeInit &&
				(this.publicationShim == null || !this.publicationShim.inStart()))
		{
			tracer.trace(CALLING_NATIVE_DESTROY_3, messageSource);
			destroy(nativeShim, hLibrary);
			// Zeroing the handle keeps any later destroy() call from freeing it twice.
			nativeShim = 0L;
		}
	}

	protected void finalize()
	{
		// allow destroy to proceed regardless of the init state
		nativeInit = false;
		destroy();
	}

	protected native void destroy(long nativeShim, long hLibrary);

	protected native long nativeConstructor(String _driverName, long lib[])
	throws VRDException;

	NativeSubscriptionShim	subscriptionShim = null;
	NativePublicationShim	publicationShim  = null;
	/**
	 * Set by a non-fatal init, cleared by shutdown() and finalize().
	 */
	boolean nativeInit = false;
	// C side
	long nativeShim  = 0L;
	long hLibrary    = 0L;

	EngineTrace tracer;

	// -------------------------------------------------------------------------
    // Static Class Members
	// -------------------------------------------------------------------------

	protected static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.NativeDriverShim");

	protected static final String CALLING_NATIVE_DESTROY_1 = "nt_cnsdsty1";	// Calling c destroy
	protected static final String CALLING_NATIVE_DESTROY_2 = "nt_cnsdsty2";	// Calling c destroy
	protected static final String CALLING_NATIVE_DESTROY_3 = "nt_cnsdsty3";	// Calling c destroy
}
