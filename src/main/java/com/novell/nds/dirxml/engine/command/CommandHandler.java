package com.novell.nds.dirxml.engine.command;

import com.novell.nds.events.values.DSEValueTimeStamp;

import org.w3c.dom.Element;

/**
 * Handles one kind of command element from a <code>dirxml-command</code> document.
 */
public interface CommandHandler
{
	/** @return the command element name this handler is registered for */
	public String getCommandName();

	/**
	 * Handle one command element, adding its status to the response element.
	 */
	public void handleCommand(Element commandElement, String commandID,
			Element responseElement, DSEValueTimeStamp timeStamp);
}
