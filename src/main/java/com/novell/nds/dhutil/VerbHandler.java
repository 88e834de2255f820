package com.novell.nds.dhutil;

/**
 *	Handles a driver-specific verb.
 */
public interface VerbHandler
{
	/**
	 *	Processes a verb that this handler handles.
	 *
	 *	@param commandMapIndex the command map index.
	 *	@param buffer raw java byte array contents of the XDS command
	 *	@param size the length of actual data in the buffer.
	 */
	public byte[] processVerb(long commandMapIndex, byte[] buffer, int size)
		throws DSErr;

	/**
	 *	Get the name of the verb that this implementor handles.
	 */
	public String getVerbName();
}
