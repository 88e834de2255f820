package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.events.values.DSEValueTimeStamp;

import org.w3c.dom.Element;

/**
 * CommandHandler to fetch the schema from the connected system for the given
 * driver.
 */
class CmdDriverGetSchema
	extends CmdSetDriverState
	implements CommandHandler
{

	/**
	 * Construct a CmdDriverGetSchema object.
	 */
	CmdDriverGetSchema() throws DSErr
	{
		super();
	}

	/** Retrieve the command name associated with this handler. */
	public String getCommandName()
	{
		return "driver-get-schema";
	}

	public void handleCommand(Element commandElement, String commandID,
			Element responseElement, DSEValueTimeStamp timeStamp)
	{
		// State 11 is accepted only while the driver is stopped, and then only if its start option
		// allows it.
		super.setDriverState(commandElement, 11,commandID, responseElement, timeStamp);
	}

}
