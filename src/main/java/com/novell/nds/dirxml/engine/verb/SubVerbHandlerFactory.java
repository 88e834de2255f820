package com.novell.nds.dirxml.engine.verb;

/**
*	Creates and returns an object to handle a particular sub verb.
*/
interface SubVerbHandlerFactory {

	/**
	*	Creates and returns the given subverb handler.
	*/
	public SubVerbHandler newHandler();

}
