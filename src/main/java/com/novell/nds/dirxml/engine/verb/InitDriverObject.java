/*
 * Writes the initial driver configuration control values to a driver object for a client holding
 * write rights on DirXML-AccessConfigure. The request carries a version that must be 0, flags and
 * the driver's name, which is resolved to an entry ID. Each outcome, success or failure, is
 * recorded as event 2013, and each failure is also written to the status log. A successful call
 * returns an empty reply.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.controls.ControlValues;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.IOException;

/**
 * Write the initial driver configuration control values to a driver
 * object, and log the event.
 */
class InitDriverObject implements SubVerbHandler
{
  private InitDriverObject() {}

  //**************************************************************************
  // Interface SubVerbHandler

  public byte [] processSubVerb(long clientID, int subVerb,
                                PositionInputStream is, byte [] rawWireData,
                                int maxOutSize)
    throws DSErr
  {
    // Stays -1 if the name cannot be resolved, so the failure event is still logged with some
    // entry ID.
    long driverEntryID = -1;
    try {
      // The inner try turns every failure into a logged DSErr; the outer catch then records that
      // same DSErr as a failed event 2013 before rethrowing it.
      try {
        int version = DSWire.WGetInt32( is );
        if (version != 0)
        {
          throw new DSErr(DSErr.ERR_INVALID_REQUEST);
        }

        // Get driver object name
        int wFlags = DSWire.WGetInt32( is );
        driverEntryID = DirXMLVerbs.resolveDN( DSWire.WGetString( is ), wFlags );

        // Check rights for 'set attribute'
        long rights = MiscDS.getAttributeRights(driverEntryID, clientID,
                                        "DirXML-AccessConfigure");
        // Bit 4 of the attribute rights must be set; any rights value without it is refused.
        if ((rights & 4L) != 4L)
        {
          throw new DSErr(DSErr.ERR_NO_ACCESS);
        }

        ControlValues controlValues = new ControlValues(EngineTrace.staticTracer);

        // write the init driver config values
        controlValues.writeToDriver( driverEntryID );

        // The null error marks this event as a success; the outer catch passes the DSErr instead.
        DirXMLVerbs.logEvent(2013,
          driverEntryID, clientID, rawWireData, null);

        // Success carries no data back to the client, only an empty byte array.
        return new byte[0];
      }
      catch (IOException ioe) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(ioe));
        throw new DSErr(DSErr.ERR_INVALID_REQUEST);
      }
      catch (DSErr dse) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(dse));
        throw dse;
      }
      catch (java.lang.Throwable t) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(t));
        throw new DSErr(DSErr.ERR_OF_SOME_SORT);
      }
    }
    catch (DSErr dse) {
      // log the failed attempt as well
      DirXMLVerbs.logEvent(2013,
        driverEntryID, clientID, rawWireData, dse);
      // The original DSErr is rethrown after logging, so the caller receives the same error code.
      throw dse;
    }
  }

  /**
   * Return the name of this subverb.
   */
  public String getSubVerbName()
  {
    return "DSVR_INIT_DRIVER_OBJECT";
  }

  //**************************************************************************
  // Inner class Factory.

  static class Factory implements SubVerbHandlerFactory
  {
    public SubVerbHandler newHandler()  { return new InitDriverObject(); }
  }
}
