package com.novell.nds.dirxml.engine;

/**
 * Told of a <code>VRDException</code> that a command or query processor could not throw to its caller.
 */
public interface VRDExceptionListener
{
	public void exceptionNotify(VRDException vrde);
}
