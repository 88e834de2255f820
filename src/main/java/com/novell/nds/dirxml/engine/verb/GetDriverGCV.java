/*
 * Returns the GCV definitions of one driver to a client as UTF-8 XML. processSubVerb reads the
 * version, flags and driver DN from the wire and checks the client's rights on the driver's
 * DirXML-ConfigValues attribute. It then opens a GCVDefInfo for that driver and hands the rest of
 * the stream to version0. version0 reads each requested name, fetches its XML through getGCVInfo
 * and writes name and value pairs into the reply. The gcvDefInfo field carries the open definition
 * source across these calls and is closed in processSubVerb's finally block.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.GCVDefInfo;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.cache.CheckAbort;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.nds.wire.PositionOutputStream;
import com.novell.xml.dom.DOMWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * driverEntryID and gcvDefInfo are set during each call, so the factory creates a new instance for
 * every request rather than sharing one.
 */
class GetDriverGCV implements SubVerbHandler,
                               CheckAbort
{
    /**
     * Maximum number of gcvs that may be requested.
     */
    private static final int MAX_REQ_GCVS = 256;

    /**
     * Max NDAP packet length. 
     */
    private static final int MAX_PACKET_LEN = 61440;

    /**
     * Start NDAP Response buffer.
     */
    private static final int START_RESPONSE_LEN = 4096;

    /**
     * The driver entry ID.
     */
    private long driverEntryID;
    /**
     * The GCV definition information.
     */
    private GCVDefInfo gcvDefInfo = null;

    private GetDriverGCV ()
    {
        // Force use of factory.
    }

    @Override
    public byte[] processSubVerb (final long clientID, 
                                  final int subVerb,
                                  final PositionInputStream is,
                                  final byte[] rawWireData,
                                  final int maxOutSize)
        throws DSErr
    {
        // Data version
        int version = 0;

        try
        {
            // Read in the version.
            version = DSWire.WGetInt32 (is);

            // Check to see if this is a version of the data that we expect.  If
            // not then return an error.
            if (version > 0)
            {
                // Only version 0 is answered with data; any positive version is rejected here,
                // before the rights check.
                throw new DSErr (DSErr.ERR_INVALID_REQUEST);
            }

            // The flags are not interpreted here; they are passed to resolveDN, which resolves the
            // DN string that follows into the driver's entry ID.
            int wFlags = DSWire.WGetInt32 (is);

            driverEntryID = 
                DirXMLVerbs.resolveDN (DSWire.WGetString (is), wFlags);

            // Determine if the clientID has rights to the gcv attribute
            // for this driver.
            long rightsNeeded = 2L;
            long rights = MiscDS.getAttributeRights (
                            driverEntryID,
                            clientID,
                            "DirXML-ConfigValues");

            // Every bit in rightsNeeded must be present: a rights value of 3 passes the mask of 2,
            // while 1 fails with ERR_NO_ACCESS.
            if ((rights & rightsNeeded) != rightsNeeded)
            {
                throw new DSErr (DSErr.ERR_NO_ACCESS);
            }

            gcvDefInfo = new GCVDefInfo (driverEntryID);

            if (version == 0)
            {
                return version0 (is);
            }

            return null;

        } // try
        catch (IOException ioe)
        {
            StatusLog.logError ( Errors.E_SUBVERB_EXCEPTION, 
                                 getSubVerbName(), 
                                 Errors.getThrowableString (ioe));

            throw new DSErr (DSErr.ERR_INVALID_REQUEST);
        }
        catch (DSErr dse)
        {
            StatusLog.logError ( Errors.E_SUBVERB_EXCEPTION, 
                                 getSubVerbName(), 
                                 Errors.getThrowableString (dse));
            throw dse;
        }
        catch (Throwable t)
        {
            StatusLog.logError ( Errors.E_SUBVERB_EXCEPTION, 
                                 getSubVerbName(), 
                                 Errors.getThrowableString (t));
            throw new DSErr (DSErr.ERR_OF_SOME_SORT);
        }
        finally
        {
            // This runs on success and on every error path, so the definition source is released
            // either way; the null check covers requests that fail before gcvDefInfo is created.
            if (gcvDefInfo != null)
            {
                gcvDefInfo.close();
            }
        } // finally

    } // processSubVerb()

    /**
     * The name of the sub verb represented.
     *
     * @return The name of the SubVerb.
     */
    @Override
    public String getSubVerbName()
    {
        return "DSVR_GET_DRIVER_GCV";
    }

    private byte[] version0 (PositionInputStream is)
        throws DSErr, IOException
    {
        int resultHandle = 0;
        int resultLength = 0;

        // The request pads its fields to 4-byte boundaries, so the stream is aligned before the
        // count and before each name.
        DSWire.WGetAlign32 (is);
        // Get number of requested GCV's
        int count = DSWire.WGetInt32( is );
        // Enforce maximum GCV's that can be requested
        if( ( count < 1 ) || ( count > MAX_REQ_GCVS ) )
        {
            // The count must lie between 1 and MAX_REQ_GCVS, so 0 or 257 is rejected before
            // anything is written to the reply.
            throw new DSErr (DSErr.ERR_INVALID_REQUEST);
        }

        ByteArrayOutputStream baos = 
            new ByteArrayOutputStream( START_RESPONSE_LEN );
        PositionOutputStream ndapResultPos = new PositionOutputStream( baos );

        // Fill in response.  Echo back requester's GCV name.
        DSWire.WPutInt32( ndapResultPos, count );
        // For each name, the raw name bytes are echoed back unchanged, followed by the definition
        // bytes, with each field padded to a 4-byte boundary.
        for( int i = 0; i < count; i++ )
        {
            DSWire.WGetAlign32 (is);
            byte bgcvName[] = DSWire.WGetData (is);
            // new String(byte[]) decodes with the platform default charset, while the echoed bytes
            // are written back unchanged.
            String sgcvName = new String( bgcvName );
            byte bgcvVal[] = getGCVInfo( sgcvName );
            DSWire.WPutData( ndapResultPos, bgcvName );
            DSWire.WPutAlign32( ndapResultPos ); 
            DSWire.WPutData( ndapResultPos, bgcvVal );
            DSWire.WPutAlign32( ndapResultPos ); 
            // The size is checked after an entry is written, so the entry that takes the reply to
            // 61440 bytes or more fails the whole request instead of returning a partial list.
            if( ndapResultPos.getOffset() >= MAX_PACKET_LEN )
            {
                throw new DSErr( DSErr.ERR_INVALID_REQUEST );
            }
        }

        baos.close();
        return baos.toByteArray();

    } // version0()

    private byte[] getGCVInfo( String gcvName )
        throws IOException
    {
        byte[] documentBytes = null;

        try
        {
            Document gcvDoc;
            // The name "*" selects every definition of the driver; any other name selects just
            // that one.
            if( gcvName.equals( "*" ) )
            {
                gcvDoc = gcvDefInfo.getDefinition();
            }
            else
            {
                gcvDoc = gcvDefInfo.getDefinition( gcvName );
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DOMWriter domWriter = new DOMWriter( gcvDoc, baos, "UTF-8" );
            domWriter.setWriteDeclaration( true );
            domWriter.setIndent( true );
            domWriter.write();
            domWriter.flush();
            baos.close();
            documentBytes = baos.toByteArray();
        }
        catch( IllegalStateException ise )
        {
            // Return null if we could not get the GCV information.
        }

        // Stays null when getDefinition throws IllegalStateException, because the assignment is
        // skipped.
        return documentBytes;

    } // getGCVInfo()

    @Override
    public boolean abort()
    {
        // Reports an abort once the engine is shutting down.
        return DirXML.isShuttingDown();
    }
    
    static class Factory implements SubVerbHandlerFactory
    {
        @Override
        public SubVerbHandler newHandler()
        {
            return new GetDriverGCV();
        }
    }

} // class GetDriverGCV
