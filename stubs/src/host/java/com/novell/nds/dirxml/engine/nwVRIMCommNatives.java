// Stand-in for the server's VRIM agent communications behind nwVRIMComm's natives: the stand-in
// host runs no VRIM agent, so initialisation fails as on a server without one, with handle 0.
package com.novell.nds.dirxml.engine;

public class nwVRIMCommNatives
{
	/** @return 0: there is no VRIM agent to connect to */
	public static int initVRIMcomm(nwVRIMComm comm, String treeName, String driverDN, boolean getDriverSchema)
	{
		return 0;
	}

	/** Releases the handle's resources; a handle of 0 holds none. @return 0, no handle */
	public static int destroyVRIMcomm(nwVRIMComm comm, int handle)
	{
		return 0;
	}
}
