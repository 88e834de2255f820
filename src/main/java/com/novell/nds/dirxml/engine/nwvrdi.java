package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.XdsDN;
import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

/**
  * This class is the main class for the driver.
  *
  */

public class nwvrdi {

    static String treeName = "";        // tree name
    static String driverDN = "";        // driver name
    static String drvEntryID = "";      // driver entry ID
    static boolean fGetSchema;          // set to return schema also
    /**
     * Loop passes between forced garbage collections.
     */
    static final int GC_INTERVAL = 1000;

    public static void main (String[] args) throws VRDException {
        int VRIMhandle = 0;
        int fQuit = 0;
        int nTimesThroughLoop = 0;
        long entryID = 0;

        // Fills the static fields. drvEntryID stays "" when -driverID is absent.
        processCmdLine (args);

        // make sure we have the driver entry id
        if (drvEntryID == "") {
            System.out.println ("DirXML Driver Init Error: missing driver entryID.");
            return;
        }


        // parse the driver object ID
        entryID = Long.valueOf(drvEntryID, 10).longValue();

        // Long.valueOf already throws NumberFormatException on a non-decimal ID. Zero is rejected
        // the same way.
        if (entryID == 0) {
            //cannot be zero
            throw new NumberFormatException();
        }

        // Get the driver DN
        try {
            JCContext ctx = new JCContext();
            ctx.setFlags(4, 128);
            ctx.setBaseDN("\\", "00.\\+=*'");
            ctx.setLocal(0);
            ctx.setEntryID(entryID);
            JCEntryInfo entryInfo = JClient.getEntryInfo(ctx, 0x2800);
            // Freed right after the lookup; only the DN string is kept.
            ctx.free();
            driverDN = entryInfo.getEntryDN().toString();
            // Same delimiter characters as passed to setBaseDN, so the DN is split the way the
            // lookup produced it.
            char[] sdc = "00.\\+=*'".toCharArray();
            XdsDN dn = new XdsDN(driverDN, sdc);
            // treeName stays "" when the DN has no tree name.
            if (dn.hasTreeName())
                treeName = dn.getDNFragment(sdc, 0,1,false);
        } catch (Exception e) {
            throw new VRDException(e);
        }


        nwVRIMComm VRIMComm = new nwVRIMComm();

        // Initialize VRIMs
        VRIMhandle = VRIMComm.initVRIMcomm(treeName, driverDN,
                        fGetSchema);

        if (VRIMhandle == 0) {
            System.out.println ("  DirXML Driver Initialization Error! ");
        } else {

            // A schema request makes no receive calls at all, but destroyVRIMcomm still runs.
            if (fGetSchema == true)
                fQuit = 1;

            // On return, pick up all messages from VRIMAgent
            while (fQuit == 0) {
                fQuit = VRIMComm.receiveEventComm (VRIMhandle);  // fQuit == 0 means call again
                // do a Java GC every so often
                if (++nTimesThroughLoop > GC_INTERVAL) {
                    nTimesThroughLoop = 0;
                    System.gc();
                }
            }
        }

        // Shutdown VRIM resources
        VRIMhandle = VRIMComm.destroyVRIMcomm(VRIMhandle);
    }

    /**
     * Flags are case-insensitive, unknown tokens are skipped, and a repeated flag overrides the
     * earlier one. A flag given as the last argument prints an error and stops parsing.
     */
    public static void processCmdLine(String[] cmdArgs) {
        String token;
        for (int i=0; i < cmdArgs.length; i++) {
            token = cmdArgs[i];

            if (token.equalsIgnoreCase("-driverID")) {      // driver entry ID
                if (i == (cmdArgs.length-1)) {
                    System.out.println ("DirXML Driver Init Error: no driver entry ID specified.");
                    return;
                }
                drvEntryID = cmdArgs[++i];
                continue;
            }


            if (token.equalsIgnoreCase("-fGetSchema")) {   // set the fGetSchema flag
                if (i == (cmdArgs.length-1)) {
                    System.out.println ("DirXML Driver Init Error: No fGetSchema value specified.");
                    return;
                }
                else {
                    fGetSchema = false;
                    i++;
                    // Any value other than "0" turns schema retrieval on.
                    if (!cmdArgs[i].equals("0"))
                        fGetSchema = true;
                }
                continue;
            }
        }
    }
}
