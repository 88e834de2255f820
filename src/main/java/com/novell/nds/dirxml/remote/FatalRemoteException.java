package com.novell.nds.dirxml.remote;

import org.w3c.dom.Document;

/**
 *  This class represents a fatal remote exception. It contains the document as
 * received from the remote side verbatim and leaves analysis and processing to
 * the receiver.
 *
 */
public class FatalRemoteException extends Exception
{
	/**
	 * Constructor for the FatalRemoteException object
	 *
	 *@param  returnDoc  the document received from the remote side
	 */
	public FatalRemoteException(Document returnDoc)
	{
		// No message is passed to the superclass, so getMessage() is null. All detail lives in the
		// document, which may itself be null.
		doc = returnDoc;
	}


	/**
	 *  Gets the document attribute of the FatalRemoteException object
	 *
	 *@return    The document value
	 */
	public Document getDocument()
	{
		return doc;
	}

	private Document doc;
}
