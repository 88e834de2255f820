package com.novell.nds.dirxml.engine;

/**
  * Native interface to the VRIM agent communications.
  *
  */

public class nwVRIMComm {

    // JNI interface to the VRIMAgent communications
    public native int initVRIMcomm(String strTreeName, String strDriverDN, boolean fGetDriverSchema);
    /**
     * Handles come from initVRIMcomm; nwvrdi treats 0 as failed initialisation.
     */
    public native int destroyVRIMcomm(int VRIMhandle);
    public native int receiveEventComm(int VRIMhandle);

}
