package com.novell.nds.dhutil;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFileRestriction;

/**
 * Directory calls that only the server process itself may make.
 */
public abstract class JCHelper
{
	/**
	 * Logs the context in with this server's own identity.
	 */
	public static native void loginAsServer(JCContext context)
		throws JCException;

	/**
	 * Sets the disk space limits of the named objects on a volume.
	 */
	public static native void NWFile_addDiskSpaceRestrictions(JCContext context, String volumeName,
															  NWFileRestriction[] restrictions)
		throws JCException;
}
