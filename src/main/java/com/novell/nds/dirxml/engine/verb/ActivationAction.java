package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.act.DirXMLAct;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import novell.jclient.JCException;

import org.w3c.dom.Document;

/**
 * This is the activation sub-verb which either applies activation data
 * (version 0) or returns the client activation information (version 1).
 */
public class ActivationAction implements SubVerbHandler
{

    private static final int DEFAULT_TIMEOUT = 1;
    private static final int MAX_TIMEOUT = 10;
    private String driversetDn = null;
    private long driversetEntryID = -1;
    private long clientID = -1;
    private byte[] rawWireData = null;

    /**
     * @see SubVerbHandler#processSubVerb(long, int, PositionInputStream, byte[], int)
     */
    public byte[] processSubVerb(
        long clientID,
        int subVerb,
        PositionInputStream is,
        byte[] rawWireData,
        int maxOutSize) throws DSErr
    {
        this.clientID = clientID;
        this.rawWireData = rawWireData;

        try 
        {
            int version = DSWire.WGetInt32(is);

            if(version > 1)
            {
                // Return bad parms, since the client is sending illegal
                // versions of the protocol.
                throw new DSErr(-641);
            }

            int wFlags = DSWire.WGetInt32(is);
            this.driversetDn = DSWire.WGetString(is);
            this.driversetEntryID =
                DirXMLVerbs.resolveDN(this.driversetDn, wFlags);

            // Align 32
            DSWire.WGetAlign32(is);

            switch(version)
            {
                case 0 :
                    return version0(is);

                case 1 :
                    return version1(is);
            }
        }        
        catch (IOException e)
        {
            StatusLog.logError(9140, getSubVerbName(), Errors.getThrowableString(e));
            throw new DSErr(-641);
        }
        catch (JCException e)
        {
            StatusLog.logError(9140, getSubVerbName(), Errors.getThrowableString(e));
            throw new DSErr(-641);
        }

        return null;
    }

    /**
     * Handles the version 0 requests
     */
    byte[] version0(PositionInputStream is)
        throws IOException, JCException
    {
        byte[] activationBytes = DSWire.WGetData(is);
        DirXMLAct.applyActivation(activationBytes);
        return null;
    }

    /**
     * Handles the version 1 requests
     */
    byte[] version1(PositionInputStream is)
        throws IOException, DSErr
    {

        /*
         *  This verb returns the client activation information.
         *	
         *  The input parameter is:
         *  * an integer specifying the timeout period for which
         *    the result is valid.
         *
         *  The output parameters are:
         *  * an integer specifying the result handle.
         *  * an integer specifying the size of the data.
         */

        int timeoutPeriod = (int)DSWire.WGetInt32(is);
        if ((timeoutPeriod < 0) || 
        	(timeoutPeriod > MAX_TIMEOUT)){
        	StatusLog.logError(9137,
                new Integer(timeoutPeriod), getSubVerbName());
        	throw new DSErr(-641);
        }
        
        // A zero timeout falls back to the default
        if (timeoutPeriod == 0) {
        	timeoutPeriod = DEFAULT_TIMEOUT;
        }

        ByteArrayOutputStream baos;

        Document resultDoc = DirXMLAct.getClientActivationInfo();

        baos = new ByteArrayOutputStream();
        DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
        domWriter.write();
        domWriter.flush();
        baos.close();

        byte[] documentBytes = baos.toByteArray();

        int resultHandle = DirXMLVerbs.registerResult(
        		documentBytes, 
            	timeoutPeriod, 
            	this.driversetEntryID,
                "DirXML-AccessSubmitCommand", 2);

        // Produce the output: the result handle and the size of the data.
        baos = new ByteArrayOutputStream(8);
        DSWire.WPutInt32(baos, resultHandle);
        DSWire.WPutInt32(baos, documentBytes.length);
        baos.close();

        // Log the activation information event.
        DirXMLVerbs.logEvent(
            2020,
            this.driversetEntryID,
            this.clientID,
            null,
            null);

        return baos.toByteArray();
    }

    /**
     * @see SubVerbHandler#getSubVerbName()
     */
    public String getSubVerbName()
    {
        return "DSVR_ACTIVATION_ACTION";
    }

    /**
     * Factory method
     */
    static class Factory implements SubVerbHandlerFactory
    {
        /**
         * @see SubVerbHandlerFactory#newHandler()
         */
        public SubVerbHandler newHandler()
        {
            return new ActivationAction();
        }

    }
}
