/*
 * Serves a client request to fetch a previously registered result one piece at a time. The request
 * carries a version that must be 0, a result handle and an extra timeout of 0 to 10; the client's
 * read rights on that handle are checked before DirXMLVerbs returns the next chunk. Every failure
 * is logged and reaches the caller as a DSErr.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.IOException;

/**
 * Get the value associated with the given result handle,
 * one chunk at a time.
 */
class GetChunkedResult implements SubVerbHandler
{
   /**
    * Inclusive upper bound on the additional timeout: 10 is accepted, 11 is rejected.
    */
   private static final int MAX_TIMEOUT = 10;

   private GetChunkedResult() { }

   //***************************************************************************
   // Interface SubVerbHandler

   /**
    * Returns the next chunk of the result for the given handle.
    */
   public byte [] processSubVerb(long clientID, int subVerb,
                                 PositionInputStream is, byte [] rawWireData,
                                 int maxOutSize)
      throws DSErr
   {
      try {
         // get version

         int version = DSWire.WGetInt32(is);
         if (version != 0) {
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
         }

         // get result handle

         int handle = DSWire.WGetInt32(is);
         
         // get timeout
         int additionalTimeout = DSWire.WGetInt32(is);
		 // A zero timeout passes through unchanged here; only negative values or values above
		 // MAX_TIMEOUT are logged and refused.
		 if ( (additionalTimeout < 0) || (additionalTimeout > MAX_TIMEOUT) ) {
	       StatusLog.logError( Errors.E_SUBVERB_TIMEOUT_PERIOD,
				   new Integer( additionalTimeout ), getSubVerbName() );
	       throw new DSErr(DSErr.ERR_INVALID_REQUEST);
	     } 
		 
         // Make sure client has read rights
         if (!DirXMLVerbs.checkResultRights(handle, clientID)) {
        	 throw new DSErr(DSErr.ERR_NO_ACCESS);
         }

         // The handle is one issued by DirXMLVerbs.registerResult, as DiscoverJobs does;
         // maxOutSize caps how many bytes this chunk may carry.
         return DirXMLVerbs.getResultChunk(handle, maxOutSize, additionalTimeout);
      }
      catch (IOException ioe) {
         StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(ioe));
         // A request too short to read surfaces as an IOException and is reported as an invalid
         // request.
         throw new DSErr(DSErr.ERR_INVALID_REQUEST);
      }
      catch (DSErr dse) {
         StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(dse));
         // DSErr is rethrown as is so the client sees its specific code; any other throwable
         // becomes the generic error.
         throw dse;
      }
      catch (java.lang.Throwable t) {
         StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                        getSubVerbName(), Errors.getThrowableString(t));
         throw new DSErr(DSErr.ERR_OF_SOME_SORT);
      }
   }

   /**
    * Return the subverb name.
    */
   public String getSubVerbName()
   {
      return "DSVR_GET_CHUNKED_RESULT";
   }

   //***************************************************************************
   // Inner class Factory.

   static class Factory implements SubVerbHandlerFactory
   {
      public SubVerbHandler newHandler() { return new GetChunkedResult(); }
   }
}
