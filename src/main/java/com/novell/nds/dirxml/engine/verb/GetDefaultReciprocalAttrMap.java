package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.rules.ReciprocalAttrs;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Builds the default reciprocal attribute map as XML and registers it as a result. It returns the
 * result's handle and byte length so the caller can get to the document later.
 */
class GetDefaultReciprocalAttrMap implements SubVerbHandler {
	/**	The default timeout period, used when the wire gives 0. */
	private static final int	DEFAULT_TIMEOUT = 1;
	/**	The maximum timeout period. */
	private static final int	MAX_TIMEOUT = 10;
	/** The timeout period. */
	private int timeoutPeriod;
	
	private GetDefaultReciprocalAttrMap () {
		// Force use of factory.
	}
	
	@Override
	public byte[] processSubVerb(final long clientID, 
	                                final int subVerb,
                              		final PositionInputStream is,
								    final byte[] rawWireData,
									final int maxOutSize)
	                  throws DSErr {
	    // Data version
	    int version = 0;
	    
	    // Versions at or below 0 are accepted. Anything above 0 is rejected with -641.
	    try {
	        // Read in the version.
	        version = DSWire.WGetInt32(is);
	        
	        // Check to see if this is a version of the data that we expect.  If
            // not then return an error.
	        if (version > 0)
	            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
    		
            // Skip the flags.  This verb has no usage for flags; the field
            // is a place holder.
            DSWire.WGetInt32(is);
            
            // Determine if this client has the proper rights for this api.
            long rightsNeeded = 2L;
            // Rights are checked before the timeout is read. A client without bit 2 is therefore
            // rejected even when its timeout is also out of range.
            long rights = MiscDS.getAttributeRights(DirXML.getDriverSetID(),
                                                    clientID,
                                                    "DirXML-AccessConfigure");
            if ((rights & rightsNeeded) != rightsNeeded)
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            
    		// Get the timeoutPeriod for the result.
    		timeoutPeriod = DSWire.WGetInt32(is);
    		
            // Make sure the timeoutPeriod is positive and less than is okay.
            if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
                StatusLog.logError(Errors.E_SUBVERB_TIMEOUT_PERIOD, new Integer(timeoutPeriod), getSubVerbName());
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }
            
            // A timeout of 0 passes the range check and is replaced by DEFAULT_TIMEOUT, so the
            // result is always registered with 1 to 10.
            if (timeoutPeriod == 0)
            	timeoutPeriod = DEFAULT_TIMEOUT;

	        return version0();
	        
	    } catch (IOException ioe) {
            StatusLog.logError( Errors.E_SUBVERB_EXCEPTION, 
                    getSubVerbName(), 
                    Errors.getThrowableString(ioe));
            
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
	    } catch (DSErr dse) {
            StatusLog.logError( Errors.E_SUBVERB_EXCEPTION, 
                    getSubVerbName(), 
                    Errors.getThrowableString(dse));
            throw dse;
	    } catch (Throwable t) {
            StatusLog.logError( Errors.E_SUBVERB_EXCEPTION, 
                    getSubVerbName(), 
                    Errors.getThrowableString(t));
            throw new DSErr(DSErr.ERR_OF_SOME_SORT);
	    }
		
	}

    /**
     * The name of the sub verb represented.
     *
     * @return The name of the SubVerb.
     */
	@Override
	public String getSubVerbName() {
		return "DSVR_GET_DEFAULT_RECIPROCAL_ATTR_MAP";
	}
	
	private byte[] version0() throws DSErr, IOException, VRDException {
	    int resultHandle = 0;
	    int resultLength = 0;
		
	    // Create a document to construct the result in.
	    Document resultDoc = DocumentFactory.newDocument();

	    ReciprocalAttrs temp = new ReciprocalAttrs();
	    // The map comes from defaults only; nothing in the request feeds into it.
	    temp.setDefault();
	    
	    resultDoc.appendChild(temp.toXml(resultDoc));

	    // Create a ByteArrayOutputStream to put the result into.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Written as UTF-8 with an XML declaration and indenting, so the byte count below is of
	    // the encoded text.
	    DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
	    domWriter.setWriteDeclaration(true);
	    domWriter.setIndent(true);
	    domWriter.write();
	    domWriter.flush();
	    baos.close();
	    
	    // Get the byte[] from the xml doc and create the a result handle 
	    // for it.
	    byte[] documentBytes = baos.toByteArray();
	    
        // Create the result handle with the DirXML-AccessConfigure attribute
        // so we can get to it later.
        resultHandle = DirXMLVerbs.registerResult(documentBytes, timeoutPeriod, DirXML.getDriverSetID(), "DirXML-AccessConfigure", 
                2L);
        
        // The result was registered under DirXML-AccessConfigure with rights 2, the same bit
        // required of this caller. resultLength counts UTF-8 bytes, not characters.
        resultLength = documentBytes.length;
	    
	    // - Construct results and send them back. -
	    baos = new ByteArrayOutputStream(12);
	    // The reply is the handle followed by the length, in that order.
	    DSWire.WPutInt32(baos, resultHandle);
		DSWire.WPutInt32(baos, resultLength);
	    baos.close();

		return baos.toByteArray();
	}
	
	static class Factory implements SubVerbHandlerFactory {
		@Override
		public SubVerbHandler newHandler() {
			return new GetDefaultReciprocalAttrMap();
		}
	}
}
