/*
 * Submits an XDS document to a running driver and keeps the output for later retrieval. It reads a
 * version of 0 or 1, DN flags and a driver DN, then checks DirXML-AccessSubmitCommand rights. Next
 * come an aligned timeout and the document, which is parsed and sent through submitAction for
 * version 0 or submitEvent for version 1. The output is written as UTF-8 and registered with the
 * timeout. The reply is the result handle followed by the byte length. Audit event 2015 is logged
 * on success, and with the exception on failure.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

class OpenDriverAction
	implements SubVerbHandler
{
	static class Factory
		implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new OpenDriverAction();
		}
	}

	/**
	 * Used in place of a timeout of 0; MAX_TIMEOUT is the largest value accepted.
	 */
	private static final int DEFAULT_TIMEOUT = 1;
	private static final int MAX_TIMEOUT = 10;


	private OpenDriverAction() {}


	public byte[] processSubVerb(long connHandle, int verb,
								 PositionInputStream is,
								 byte[] rawWireData,
								 int inputHandle)
		throws DSErr
	{
		// Starts at -1 so a failure before the DN is resolved is audited with that ID.
		long driverID = -1;
		try {	// outer try so the audit event is generated on failure

		try {

		// Extract the flags

		int version = DSWire.WGetInt32(is);

		// The version selects submitAction for 0 and submitEvent for 1.
		if (version < 0 || version > 1) {
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		int dnFlags = DSWire.WGetInt32(is);

		String driverDN = DSWire.WGetString(is);
		driverID = DirXMLVerbs.resolveDN(driverDN, dnFlags);

		// Check for rights
		long rights = MiscDS.getAttributeRights(driverID, connHandle,
			"DirXML-AccessSubmitCommand");

		if ((rights & 4L) != 4L)
			throw new DSErr(DSErr.ERR_NO_ACCESS);

		// Read and validate the input document.

		DSWire.WGetAlign32(is);	// Align up for documents
		// Read after 32-bit alignment; for example 0 becomes 1, 7 is kept, and 11 or -1 is logged
		// and rejected.
		int timeout = DSWire.WGetInt32(is);

		// ** Make sure timeout is between 0 and MAX_TIMEOUT
		if (timeout < 0 || timeout > MAX_TIMEOUT) {
			StatusLog.logError(
					Errors.E_SUBVERB_TIMEOUT_PERIOD,
					new Integer(timeout), getSubVerbName());
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
		// ** Make timeout nonzero
		if (timeout == 0) timeout = DEFAULT_TIMEOUT;

		byte[] doc = DSWire.WGetData(is);

		Document xdsDoc;
		XMLParser parser = XMLParserFactory.newParser();
		xdsDoc = parser.parse(new ByteArrayInputStream(doc));
		// Drops the reference to the raw bytes once the parse is done.
		doc = null;

		if (parser.anyErrors()) {
			StatusLog.logError(Errors.E_SUBVERB_XML_PARSE, getSubVerbName(),
				parser.getErrorMsgString());
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		// Submit the document to the driver for processing.

		DriverEntry driver = DriverList.findEntry(driverID);
		// A driver ID with no entry in DriverList is logged as a stopped driver by its local name.
		if (driver == null) {
			StatusLog.logError(Errors.E_SUBVERB_DRIVER_STOPPED,
				getSubVerbName(),
					DDSServ.getLocalEntryName(driverID, 0));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		Document outXDS;

		if (version == 0)
			outXDS = driver.submitAction(xdsDoc);
		else
			outXDS = driver.submitEvent(xdsDoc);

		// properly pack up the result

		ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
		DOMWriter writer = new DOMWriter(outXDS, outBuf,
			"UTF-8");
		writer.write();
		writer.flush();
		outBuf.close();
		byte[] xdsData = outBuf.toByteArray();

		// The result is registered with the same rights attribute and bit checked above, along
		// with the timeout and driver ID.
		int resultHandle = DirXMLVerbs.registerResult(xdsData,
					timeout, driverID, "DirXML-AccessSubmitCommand",
					4L);

		// Write the output

		outBuf = new ByteArrayOutputStream(8);
		DSWire.WPutInt32(outBuf, resultHandle);
		DSWire.WPutInt32(outBuf, xdsData.length);
		outBuf.close();

		// Audit the event
		DirXMLVerbs.logEvent(2015, driverID, connHandle,
			rawWireData, null);
	
		return outBuf.toByteArray();
	
	} catch (IOException ex) {
		StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
			Errors.getThrowableString(ex));
		// An IOException from parsing or writing the document is reported as an invalid request.
		throw new DSErr(DSErr.ERR_INVALID_REQUEST);

	} catch (DSErr ex) {
		StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
				Errors.getThrowableString(ex));
		throw ex;

    } catch (Throwable th) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
			Errors.getThrowableString(th));
		throw new DSErr(DSErr.ERR_OF_SOME_SORT);

	} } catch (DSErr ex) {
		DirXMLVerbs.logEvent(2015, driverID, connHandle,
			rawWireData, ex);
		throw ex;
	} 
	}


	public String getSubVerbName()
	{
		return "DSVR_OPEN_DRIVER_ACTION";
	}
}
