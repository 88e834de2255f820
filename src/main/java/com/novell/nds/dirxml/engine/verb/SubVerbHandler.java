package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.wire.PositionInputStream;

/**
*	Handler for a single sub verb.
*/
public interface SubVerbHandler {

	/**
	*	Processes the sub verb whose data are read from is, and returns
	*	the reply data, or null if there is none.
	*/
	public byte[] processSubVerb(long connHandle, int verb,
								 PositionInputStream is,
								 byte[] rawWireData,
								 int inputHandle)
		throws DSErr;

	/**
	 * Name written to status log entries when processing fails.
	 */
	public String getSubVerbName();

}
