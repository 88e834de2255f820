package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.events.values.DSEValueTimeStamp;

import org.w3c.dom.Element;

/**
 * CommandHandler to stop the given driver.
 */
class CmdDriverStop 
	extends CmdSetDriverState
	implements CommandHandler
{
	/**
	 * Construct a CmdDriverStop object.
	 */
	CmdDriverStop() throws DSErr
	{
		super();
	}

	/** Retrieve the command name associated with this handler. */
	public String getCommandName()
	{
		return "driver-stop";
	}

	public void handleCommand(Element commandElement, String commandID,
			Element responseElement, DSEValueTimeStamp timeStamp)
	{
		// State 3 is accepted when the current state is 1 or 2; stopping a stopped driver fails.
		super.setDriverState(commandElement, 3, commandID, responseElement, timeStamp);
	}

}
