package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.events.values.DSEValueTimeStamp;

import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.w3c.dom.Element;

/**
 * Common base class for command handlers that manipulate driver state.
 *
 */
abstract class CmdSetDriverState
{
	/**
	 * Attribute for driver RDN.
	 */
	protected static final String ATTR_DRIVER_RDN = "driver-rdn";

	/**
	 * Attribute for RDN format.
	 */
	protected static final String ATTR_RDN_FORMAT = "rdn-format";

	/**
	 * Created once per handler and used for every command that handler processes.
	 */
	protected JCContext context;

	/**
	 * Construct a CmdSetDriverState handler.
	 */
	protected CmdSetDriverState()
		throws DSErr
	{
		try
		{
			this.context = MiscDS.createLocalContext();
		}
		catch (JCException jce)
		{
			// The JClient error code is kept unchanged.
			throw new DSErr(jce.getErrorCode());
		}
	}

	/**
	 * Set the state of the driver specified within the given element.
	 */
	protected void setDriverState(Element commandElement, int newState,
			String commandID, Element responseElement, DSEValueTimeStamp timeStamp)
	{
		boolean warning = false;
		String message = null;
		int status = 0;

		try
		{
			String driverRDN = commandElement.getAttribute(ATTR_DRIVER_RDN);
			String rdnFormat = commandElement.getAttribute(ATTR_RDN_FORMAT);

			// A missing driver-rdn attribute reads as an empty string, not null, so length is the
			// test.
			if (driverRDN.length() <= 0)
				throw new DSErr(DSErr.ERR_ILLEGAL_DS_NAME);

			// Construct the driver DN.
			long driverSetID = MiscDS.getDriverSetID(context);
			String driverSetDN = DDSServ.getLocalEntryName(driverSetID, 0);
			XdsDN xdsRDN = new XdsDN(driverRDN,
 					CommandProcessor.getDNDelims(rdnFormat).toCharArray());
 			// The RDN is rewritten with the same delimiters getDNDelims("slash") returns and
 			// joined to the driver set name with a backslash.
 			String driverDN = driverSetDN + "\\"
 					+ xdsRDN.getDN("00.\\+=*'".toCharArray());
			long driverID = DDSServ.getLocalEntryID(driverDN);
			int curState = MiscDS.getDriverState(context, driverID);

			// Only start or get-schema from 0 and stop from 1 or 2 get through; every other pair
			// throws DSErr(-641) and gives status 3.
			switch (curState)
			{
				case 0:  // driver is stopped
					if (newState == 3)
						throw new DSErr(DSErr.ERR_INVALID_REQUEST);

					// valid transitions
					if (newState == 1 || newState == 11)
						break;

					// invalid transitions
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
					
				case 2:  // driver is already running
					if (newState == 1)
					{
						warning = true;  // already started
						// warning is set before the throw so the catch reports status 2 with the
						// already-in-state note, not an error.
						throw new DSErr(DSErr.ERR_INVALID_REQUEST);
					}
					if (newState == 3)
						break;

					// invalid transitions
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);

				case 1:
					if (newState == 3)
						break;

					// invalid transitions
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);

				default:
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}

			// If the driver is stopped, then check the start option.
			if (curState == 0)
			{
				int startOption = MiscDS.getDriverStartOption(context, driverID);
				// these start options do not allow a start/get-schema request
				if (startOption == 0 || startOption == 4 || startOption == 3)
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}

			// Initiate the state change.
			MiscDS.setDriverState(context, driverID, newState);
		}
		catch (DSErr e)
		{
			if (warning)
			{
				status = 2;
				message = e.getMessage() + " (Reason: Driver is already in requested state)";
			}
			else
			{
				status = 3;
				message = e.getMessage();
			}
		}

		// Exactly one status is added per command; 0 when the state change was started.
		CommandProcessor.addStatus(responseElement, status,
				timeStamp, commandID, message);
	}

}
