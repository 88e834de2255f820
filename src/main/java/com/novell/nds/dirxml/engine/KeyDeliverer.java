package com.novell.nds.dirxml.engine;

/**
 * A shim that delivers its session key to a <code>KeyAccepter</code>.
 */
public interface KeyDeliverer
{
	public void setAccepter(KeyAccepter accepter);
}
