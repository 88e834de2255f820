/*
 * Wraps a native subscription shim and forwards init and execute to it through the stored handle.
 * Before the native init runs, init installs the suppression attribute set taken from the
 * thread-group variable "suppression-attr-set".
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;

public class NativeSubscriptionShim implements SubscriptionShim
{
	public NativeSubscriptionShim(long _nativeShim)
	{
		nativeShim = _nativeShim;
	}

    public native XmlDocument init(long nativeShim, XmlDocument initParameters);

    public XmlDocument init(XmlDocument initParameters)
    {
		try
		{
			// If the set cannot be installed, the error is logged and the native init still runs.
			setSuppressionList(this.nativeShim, (String[])ThreadGroupVars.get("suppression-attr-set"));
		}
		catch (DSErr dse)
		{
			StatusLog.logError(Errors.E_NATIVE_TRACE_SUPPRESSION, dse);
		}
        return init(nativeShim, initParameters);
    }

    public native XmlDocument execute(long nativeShim, XmlDocument doc,
		XmlQueryProcessor query);

    public XmlDocument execute(XmlDocument doc, XmlQueryProcessor query)
    {
        return execute(nativeShim, doc, query);
    }

	native void setSuppressionList(long nativeShim, String[] suppressionAttrSet) throws DSErr;

	long nativeShim = 0L;
}
