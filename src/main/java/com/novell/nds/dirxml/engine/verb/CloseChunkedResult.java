/*
 * Handles a request to free a stored chunked result early. It reads a version number that must be
 * 0 and a result handle from the wire stream, then checks that the client holds the required
 * rights on that result's entry or attribute. Only if the check passes does it discard the result
 * through DirXMLVerbs, and it returns no output.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.IOException;

/**
* Sub-verb for the DSV_GET_REPLICATION_FILTER verb that clears stored
* verb results.
*/
class CloseChunkedResult implements SubVerbHandler
{
	/**
	 * Instances come only from the nested Factory, which makes a new handler for each request.
	 */
	private CloseChunkedResult() { }

	public byte[] processSubVerb(long clientID, int subVerbData,
		PositionInputStream wireStream, byte[] rawWireData, int maxOutSize)
		throws DSErr
	{
		try
		{
			int wireVersion = DSWire.WGetInt32(wireStream);
			if (wireVersion != 0)
			{
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}

			int handle = DSWire.WGetInt32(wireStream);
			// The rights check runs before the discard, so a client without access cannot free
			// another client's result; an unknown handle already fails inside the check.
			if (!DirXMLVerbs.checkResultRights(handle, clientID))
			{
				throw new DSErr(DSErr.ERR_NO_ACCESS);
			}
			DirXMLVerbs.discardResult(handle);

			return null;
		}
		catch (IOException e)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
				getSubVerbName(), Errors.getThrowableString(e));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
		catch (DSErr dse)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
				getSubVerbName(), Errors.getThrowableString(dse));
			throw dse;
		}
		catch (Throwable t)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
				getSubVerbName(), Errors.getThrowableString(t));
			throw new DSErr(DSErr.ERR_OF_SOME_SORT);
		}
	}

	public String getSubVerbName()
	{
		return "DSVR_CLOSE_CHUNKED_RESULT";
	}

	static class Factory implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new CloseChunkedResult();
		}
	}

}
