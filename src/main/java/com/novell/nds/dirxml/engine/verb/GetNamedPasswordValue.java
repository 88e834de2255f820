/*
 * Serves a request for a named password stored on a driver object, or on its driver set as a
 * fallback. processSubVerb reads the request from the wire stream into instance fields, resolves
 * the driver, and requires both an attribute right and a true boolean GCV before it fetches the
 * password and writes it back as wire data. The helper methods read driverEntryID and passwordKey
 * from those fields, so processSubVerb must set them first. The GCV definition that
 * allowNamedPasswdFetch opens is closed in processSubVerb's finally block. Each newHandler call on
 * Factory yields a fresh handler.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.GCVDefInfo;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.CheckAbort;
import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import novell.jclient.JCContext;
import novell.jclient.JCException;

public class GetNamedPasswordValue implements SubVerbHandler, CheckAbort
{
    private static final String SUB_VERB_NAME = "DSVR_GET_NAMED_PASSWORD";    
    private static final String ALLOW_FETCH_NAMED_PASSWORDS = "allow-fetch-named-passwords";
    private long driverEntryID = -1;
    private int wFlags = 0;
    private String driverDn = null;
    private String passwordKey = null;
    private GCVDefInfo gcDefInfo = null;

	public byte[] processSubVerb(long clientID, int subVerb, PositionInputStream is, 
		byte []rawWireData, int maxOutSize) throws DSErr
	{
		int version = 0;
        
		try
        {
            // Only version 0 or lower is accepted; any positive version is rejected before
            // anything else is read.
            version = DSWire.WGetInt32(is);
            if (version > 0)
            {
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }

            wFlags = DSWire.WGetInt32(is);

            driverDn = DSWire.WGetString(is);
            // Moves the stream to a 32-bit boundary after the string, so the data field that
            // follows is read from the right position.
            DSWire.WGetAlign32(is);
            
            byte[] pkBytes = DSWire.WGetData(is);
            // Decodes with the platform default charset; getPasswordBytes encodes with the same
            // default.
            passwordKey = new String(pkBytes);
        
		    driverEntryID = DirXMLVerbs.resolveDN(driverDn, wFlags);
                    
            // Check for DirXML-AccessConfigure attribute on driver object
            long rightsNeeded = 4L;
            long rights = MiscDS.getAttributeRights(driverEntryID, clientID, "DirXML-AccessConfigure");
            // Every bit of rightsNeeded must be present: rights of 6 pass, since 6 & 4 = 4, while
            // rights of 3 fail, since 3 & 4 = 0.
            if ((rights & rightsNeeded) != rightsNeeded)
            {
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            }
            
            // check GCVariable to see if this is allowed
            if (!allowNamedPasswdFetch())
            {
                // Access is denied when the GCV definition cannot be read, when the variable is
                // absent, or when it is false.
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            }
	    	
            byte[] passBytes = getPasswordBytes();
            
            int len = passBytes.length;
        
            // has to be at least 8 bytes...
            int resLength = (len > 8) ? len : 8;

            // resLength only sets the buffer's starting capacity, for example 8 for a 3-byte
            // password; the output length comes from what WPutData writes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(resLength);
      
            DSWire.WPutData(baos, passBytes);

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes.
            baos.close();
    
            return(baos.toByteArray());
        }
        catch (IOException ioe)
        {
            // IOException and VRDException map to ERR_INVALID_REQUEST, a DSErr is rethrown
            // unchanged, and any other Throwable maps to ERR_OF_SOME_SORT, each after logging.
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), 
                Errors.getThrowableString(ioe));
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
        }
        catch (DSErr dse)
        {
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), 
                Errors.getThrowableString(dse));
            throw dse;
        }
        catch (VRDException vrde)
        {
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), 
                Errors.getThrowableString(vrde));
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
        }
        catch (Throwable t)
        {
            StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), 
                Errors.getThrowableString(t));
            throw new DSErr(DSErr.ERR_OF_SOME_SORT);
        }
        finally
        {
            // gcDefInfo is set only once allowNamedPasswdFetch has run, so it stays null when an
            // earlier step fails; this block closes it on both success and failure.
            if (gcDefInfo != null)
            {
                gcDefInfo.close();
            }
        }
    }

    public String getSubVerbName()
    {
        return SUB_VERB_NAME;
    }    
    
    /**
     * Looks the key up on the driver, and on the driver set only when the driver lookup fails with
     * 9153. A VRDException from the driver-set lookup propagates, as do other driver-lookup codes.
     * A missing value returns an empty array, so an empty password cannot be told apart from an
     * absent one.
     */
    private byte[] getPasswordBytes() throws DSErr, JCException, VRDException
    {
        JCContext ctxt = null;

        try
        {
            ctxt = MiscDS.createLocalContext();
            String passwd = null;
            try 
            {
                passwd = ConfigAbstraction.getNamedPassword(driverEntryID, passwordKey, ctxt);
            }
            catch (VRDException vrde)  
            {
                // now try to find it in the driverset
                if (vrde.getErrorCode() == Errors.E_PASSWORD_KEY_NOT_FOUND)  
                {
                    // The driver-set ID is found through the same local context, so it is freed by
                    // the finally block below even if this fallback throws.
                    long driverSetID = MiscDS.getDriverSetID(ctxt);
                    passwd = ConfigAbstraction.getNamedPassword(driverSetID, passwordKey, ctxt);
                }
                else
                {
                    throw vrde;
                }
            }

            if (passwd != null)            
            {
                // Encodes with the platform default charset.
                return passwd.getBytes();
            }
        }
        finally
        {
            if (ctxt != null)
            {
                ctxt.free();
            }
        }

        return new byte[0];
    }
    
    private boolean allowNamedPasswdFetch()
    {
        // get GCV definition info
        try
        {
            // Stored in the field rather than a local so that processSubVerb can close it after
            // the request.
            gcDefInfo = new GCVDefInfo(driverEntryID);
        } 
        catch (VRDException vrde)
        {
        	return false;
        }
                                
        GCValue gcVal = gcDefInfo.getGCVValue(ALLOW_FETCH_NAMED_PASSWORDS);
        
        if (gcVal == null)
        {
            return false;
        }
        
        // The cast expects a boolean GCV; a value of another type throws ClassCastException, which
        // processSubVerb's Throwable handler turns into ERR_OF_SOME_SORT.
        return (((GCBooleanValue)gcVal).getBooleanValue());
    }
    
    public boolean abort()
    {
        // Reports true while the engine is shutting down, so work that polls CheckAbort can stop.
        return DirXML.isShuttingDown();
    }
    
    
	/**
	 * Creates a new handler per call, so the request fields filled in by processSubVerb are not
	 * shared between handlers.
	 */
	static class Factory implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
        {
			return new GetNamedPasswordValue();
        }
	}
}
