package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.OpCounters;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

/**
 * Handler for the DSVR_RESET_DRIVER_STATS subverb.
 *
 * Verb data consists of:
 * version (i4, the version for this subverb, currently 0),
 * dnFlags (i4, one of the DNFLAGS.. values)
 * driver DN (str, identifies the driver whose statistics are reset) (UNICODE string)
 *
 * The subverb return contains no data.
 */

class ResetDriverStats implements SubVerbHandler
{
    /**
     * Used by the server to create new ResetDriverStats objects as needed.
     */
    static class Factory implements SubVerbHandlerFactory
    {
        public SubVerbHandler newHandler()
        {
            return new ResetDriverStats();
        }
    }

    /**
     * Per-request state is filled in by processSubVerb; Factory returns a new handler for each
     * call.
     */
    long   entryID;
    int    version;
    int    dnFlags;

    /*
     * Perform handler specific function for DSVR_RESET_DRIVER_STATS subverb.
     *
     * @return subverb return data.
     */
    public byte[] processSubVerb(
        long clientID,
        int subVerb,
        PositionInputStream is,
        byte[] rawWireData,
        int maxOutSize) throws DSErr
    {

        try {

            version = DSWire.WGetInt32(is);
            // Only version 0 is accepted. Any higher version is rejected before anything else is
            // read from the stream.
            if (version > 0) {
                // Unknown version
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }

            dnFlags = DSWire.WGetInt32(is);
            entryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), dnFlags);

            // Verify the entry in fact is a Driver object, throw exception if not.
            JCContext context = null;

            // The target must be a DirXML-Driver object (else -628) before rights are checked. The
            // context is freed on every path.
            try {
                context = MiscDS.createLocalContext();
                context.setEntryID(entryID);
                JCEntryInfo jEntryInfo =
                    JClient.getEntryInfo(context, 2048);

                String baseClass = jEntryInfo.getBaseClass();

                if ("DirXML-Driver".equals(baseClass) == false)
                    throw new DSErr(DSErr.ERR_OBJECT_CLASS_VIOLATION);
            }
            finally {
                if (context != null) context.free();
            }

            long rights = MiscDS.getAttributeRights(entryID, clientID, "DirXML-AccessManage");

            // Bit 4 must be set in the caller's rights on DirXML-AccessManage, otherwise the reset
            // fails with -672.
            if ((rights & 4L) != 4L)
                // no rights to the access attribute
                throw new DSErr(DSErr.ERR_NO_ACCESS);

            version0();

            return null;
        }
        catch (DSErr e) {
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
                    Errors.getThrowableString(e));

            throw e;
        }
        catch (Throwable t) {
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
                    Errors.getThrowableString(t));

            // Any failure that is not a DSErr is logged and reported as -255. Unlike QueueDocVerb,
            // no audit event is written.
            throw new DSErr(DSErr.ERR_OF_SOME_SORT);  // unexpected failure
        }

    }

    private void version0() throws DSErr, VRDException
    {
        // If the driver is running, clear the stats in memory
        // and save them.

        DriverEntry driver = DriverList.findEntry(this.entryID);
        OpCounters counters;

        // For a running driver, the in-memory counters are reset first and then copied into
        // persistent data before saving. Saving without the update would keep the old values.
        if (driver != null) {
            // Clear the driver's counters in memory before
            // updating and saving the persistent data.

            counters = driver.getRegistry().getOpCounters();
            counters.reset();
            driver.getRegistry().updatePersistentData();
            // Save the driver stored operation counter values
            driver.getRegistry().savePersistentData();
        } else {
            // Load the stored counters, reset them and store them back.
            counters = ConfigAbstraction.getOpCounters(this.entryID);
            // For a driver that is not running, the stored counters are loaded, reset and written
            // back, and no in-memory state is touched.
            counters.reset();
            ConfigAbstraction.putOpCounters(this.entryID, counters);
        }

    }

    public String getSubVerbName() {
        return "DSVR_RESET_DRIVER_STATS";
    }

}
