package com.novell.nds.dirxml.engine;

/**
 * Takes the session key of a trusted driver.
 */
public interface KeyAccepter
{
	public void acceptKey(byte[] key);
}
