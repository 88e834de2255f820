package com.novell.nds.dirxml.util;

/**
 * A source of messages looked up by ID (see LocalizedMessageSource).
 */
public interface MessageSource {

	/**
	 * The message for msgID, with parms filled into its placeholders.
	 */
	public String getMessage(String msgID, Object parms[]);

	/**
	 * The message text for msgID as it stands.
	 */
	public String getMessageString(String msgID);
}
