package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.events.values.DSEValueTimeStamp;

import org.w3c.dom.Element;

/**
 * CommandHandler to start the given driver.
 */
class CmdDriverStart 
	extends CmdSetDriverState
	implements CommandHandler
{

	/**
	 * Construct a CmdDriverStart object.
	 */
	CmdDriverStart() throws DSErr
	{
		super();
	}

	/** Retrieve the command name associated with this handler. */
	public String getCommandName()
	{
		return "driver-start";
	}

	public void handleCommand(Element commandElement, String commandID,
			Element responseElement, DSEValueTimeStamp timeStamp)
	{
		// State 1 is accepted only while the driver is stopped and its start option allows it.
		super.setDriverState(commandElement, 1, commandID, responseElement, timeStamp);
	}

}
