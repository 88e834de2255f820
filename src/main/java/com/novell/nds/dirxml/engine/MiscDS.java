package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.util.DxWire;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.wire.DSWire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.TreeSet;

import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCException;
import novell.jclient.JCIntegerValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
 * Miscellaneous Directory Services functions.
 */
public abstract class MiscDS
{
	/**
	 * Attribute names that are related to password login and administration.
	 */
    private static final String [] PASSWORD_ATTRS =
	{
	    "Private Key",
		"SAS:Login Configuration",
        "nspmPassword",
        "nspmDistributionPassword",
	};

	/**
	 * The password related attributes.
	 */
	private static Set /* CaseIgnoreStringKey */ passwordAttrs;

	/**
	 * Names are wrapped in CaseIgnoreStringKey, and any lookup must wrap its name the same way. A
	 * TreeSet with no comparator requires its elements to be Comparable.
	 */
	static
	{
		// Load the password related attribute names into a Set
		passwordAttrs = new TreeSet();
		for ( int i = 0; i < PASSWORD_ATTRS.length; i++ )
		{
			passwordAttrs.add( new CaseIgnoreStringKey( PASSWORD_ATTRS[i] ) );
		}
	}

	/**
	 * Creates a context to the local DS tree.  The returned context is
	 * also authenticated.
	 *
	 * @return   An authenticated local context.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services.
	 * @throws   JCException
	 *              on errors from JClient.
	 */
	public static JCContext createLocalContext()
    throws DSErr, JCException
	{
		JCContext localContext;
		localContext = new JCContext( 0, getTreeName(), "00.\\+=*'" );
		localContext.setLocal( 0 );
		// The context is authenticated before it is returned. The caller owns it and must free it.
		localContext.authenticate ();
		return localContext;
	}

	/**
	 * Gets the tree name of the local DS server.
	 *
	 * @return   The tree name.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static String getTreeName()
    throws DSErr
	{
		DDSServ.ServerInfo dseServ = DDSServ.getServerInfo( false, false );

		XdsDN xdsDN = new XdsDN ( dseServ.getDN(), "10..+=*\\".toCharArray() );
		// A server DN without a tree name is rejected with -632 instead of returning an empty
		// name.
		if ( !xdsDN.hasTreeName() )
		{
			throw ( new DSErr( DSErr.ERR_SYSTEM_FAILURE ) );
		}
		return ( xdsDN.getDNFragment( "00.\\+=*'".toCharArray(), 0, 1, false ) );
	}

	/**
	 * Reads the DN of the local server, in the form the server reports it.
	 *
	 * @return   The server DN, or null if the server could not be asked.
	 */
	public static String readLocalServerDN()
	{
		try
		{
			return DDSServ.getServerInfo( false, false ).getDN();
		}
		catch ( DSErr e )
		{
			StatusLog.log( e );
			return null;
		}
	}

	/**
	 * Gets the driver state.
	 *
	 * @param context   The directory context.
	 * @param entryID   The EntryID for the driver.
	 *
	 * @return   The driver state flag.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static int getDriverState( JCContext context, long entryID )
    throws DSErr
	{
		// This is declared outside the try so the catch can log it. It stays null if the name
		// lookup itself fails.
		String driverDN = null;
		try
		{
			driverDN = DDSServ.getLocalEntryName( entryID, 0 );
			// The parameter is reassigned to a duplicate, so the finally block frees only that
			// copy and the caller's context is left as it was. Requests go out on the duplicate.
			context = context.duplicate();
			try
			{
				byte [] requestBytes;
				int requestVersion = 0;
				int requestFlags = 3;

				// The request is three 32-bit ints (1, version, flags) followed by the driver DN.
				// The 538 only presizes the buffer, which grows as needed.
				ByteArrayOutputStream baos = new ByteArrayOutputStream( 538 );
				DSWire.WPutInt32( baos, 1 );
				DSWire.WPutInt32( baos, requestVersion );
				DSWire.WPutInt32( baos, requestFlags );
				DSWire.WPutString( baos, driverDN );
				requestBytes = baos.toByteArray();

				// The buffer holds exactly one 32-bit value. Only the first respLen bytes are
				// parsed.
				byte [] responseBytes = new byte [4];  // size of response is only 4 bytes

				int respLen = JClient.ndsRequest( context, 121, requestBytes.length, requestBytes,
												  responseBytes.length, responseBytes );

				ByteArrayInputStream bais = new ByteArrayInputStream( responseBytes, 0, respLen );
				int driverState = DSWire.WGetInt32( bais );

				return driverState;
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			StatusLog.logError( Errors.E_GET_DRIVER_STATE, driverDN, t );
			throw translateException( t );
		}
	}

	/**
	 * Sets the driver state.
	 *
	 * @param context   The directory context.
	 * @param entryID   The EntryID for the driver.
	 * @param state     The new driver state flag.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static void setDriverState( JCContext context, long entryID, int state )
    throws DSErr
	{
		String driverDN = null;
		try
		{
			driverDN = DDSServ.getLocalEntryName( entryID, 0 );
			// The parameter is replaced by a duplicate so the finally block frees the copy, never
			// the caller's context.
			context = context.duplicate();
			try
			{
				byte [] requestBytes;
				int requestVersion = 0;
				int requestFlags = 3;

				ByteArrayOutputStream baos = new ByteArrayOutputStream( 538 );
				// This has the same layout as the get request, with the new state placed between
				// the flags and the DN. The order must be kept.
				DSWire.WPutInt32( baos, 1 );
				DSWire.WPutInt32( baos, requestVersion );
				DSWire.WPutInt32( baos, requestFlags );
				DSWire.WPutInt32( baos, state );
				DSWire.WPutString( baos, driverDN );
				requestBytes = baos.toByteArray();

				byte [] responseBytes = new byte [4];  // size of response is only 4 bytes

				// The 4-byte reply is not read; only a thrown error signals failure.
				JClient.ndsRequest( context, 120, requestBytes.length, requestBytes,
									responseBytes.length, responseBytes );
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			StatusLog.logError( Errors.E_SET_DRIVER_STATE, driverDN, t );
			throw translateException( t );
		}
	}

	/**
	 * Gets the driver start option.
	 *
	 * @param context   The driver set context.
	 * @param entryID   The EntryID for the driver.
	 *
	 * @return   The driver start option flag, or 0 if the attribute is not present.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static int getDriverStartOption( JCContext context, long entryID )
	throws DSErr
	{
		try
		{
			// A duplicate is used because setEntryID below repositions it. The caller's context
			// keeps its entry, and only the copy is freed.
			context = context.duplicate();
			try
			{
				context.setEntryID( entryID );
				JCReadFilter jcFilt = new JCReadFilter();
				jcFilt.attributeNames = new String [] { "DirXML-DriverStartOption" };
				JCValue[] valArray = JClient.readEntry( context, 1L, jcFilt );
				// If the read returns no values this throws an index error, and a non-integer
				// value throws a cast error. Both reach the outer catch and become DSErr -255.
				// They do not fall back to 0.
				return ((JCIntegerValue) valArray[0]).toNumber();
			}
			catch ( JCException jce )
			{
				// No DirXML-DriverStartOption attribute, use the default start option.
				if ( jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE ) {
					return 0;
				} else {
					throw jce;
				}
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			// The DN is looked up only on failure, for the log message. If the lookup itself fails
			// the error is logged with a null DN.
			String driverDN = null;
			try {
				driverDN = DDSServ.getLocalEntryName( entryID, 0 );
			} catch ( Throwable t2 ) {
				// Ignore this, only used for the error msg.
			}
			StatusLog.logError( Errors.E_GET_DRIVER_START_OPTION, driverDN, t );
			throw translateException( t );
		}
	}

	/**
	 * Sets the driver start option.
	 *
	 * @param context   The driver set context.
	 * @param entryID           The EntryID for the driver.
	 * @param startOption       The new start option flag.
	 * @param suppressResync    If this is true, the resync is suppressed.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static void setDriverStartOption( JCContext context, long entryID, int startOption,
	                                         boolean suppressResync ) throws DSErr
	{
		String driverDN = null;
		try
		{
			driverDN = DDSServ.getLocalEntryName( entryID, 0 );
			// This works on a duplicate, and the finally block frees only that duplicate.
			context = context.duplicate();
			try
			{
				byte [] requestBytes;
				int requestVersion = suppressResync? 1 : 0;
				int requestFlags = 3;

				ByteArrayOutputStream baos = new ByteArrayOutputStream( 538 );
				// The leading value is 5 here, not 1. suppressResync is sent in the version slot:
				// 1 when true, 0 otherwise.
				DSWire.WPutInt32( baos, 5 );
				DSWire.WPutInt32( baos, requestVersion );
				DSWire.WPutInt32( baos, requestFlags );
				DSWire.WPutInt32( baos, startOption );
				DSWire.WPutString( baos, driverDN );
				requestBytes = baos.toByteArray();

				byte [] responseBytes = new byte [4];  // size of response is only 4 bytes

				JClient.ndsRequest( context, 120, requestBytes.length, requestBytes,
									responseBytes.length, responseBytes );
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			// Unlike the other driver calls, failures here are translated but not written to
			// StatusLog.
			throw translateException( t );
		}
	}

	/**
	 * Resync all subscriber objects associated with this driver.
	 *
	 * @param context    The driver set context.
	 * @param entryID    The EntryID for the driver.
	 * @param seconds    The time to resync for.
	 *
	 * @exception   DSErr
	 *                 If a directory services error occurs.
	 */
	public static void resyncDriver( final JCContext context, long entryID, int seconds ) throws DSErr
	{
		String driverDN = null;
		String statusContext = null;
		long errorValue = 0;
		// 7 is the level for success. The catch lowers it to 4 and records the message and 9010,
		// and the finally logs one event either way.
		int logLevel = 7;
		try
		{
			driverDN = DDSServ.getLocalEntryName( entryID, 0 );
			// The context parameter is final, so a separate duplicate is made and freed. The
			// caller's context is never freed here.
			JCContext makingContext = context.duplicate();
			try
			{
				DxWire dxWire = new DxWire();
				DxWire.DxWireData wireData;
				byte [] responseData;

				// Construct the command for the resync of the driver
				wireData = dxWire.constructResyncDriver( driverDN, seconds );

				// Create a response buffer
				responseData = new byte [wireData.getResponseSize()];

				// Send the resync command to the server
				JClient.ndsRequest( makingContext,
									wireData.getVerb(),
									wireData.getRequestData().length, wireData.getRequestData(),
									responseData.length, responseData );
			}
			finally
			{
				makingContext.free();
			}
		}
		catch ( Throwable t )
		{
			StatusLog.logError( Errors.E_REQUEST_DRIVER_RESYNC, driverDN, t );
			logLevel = 4;
			statusContext = t.getMessage();
			errorValue = Errors.E_EXCEPTION_OCCURRED;
			throw translateException( t );
		}
		finally
		{
			// This runs on success and failure, after the exception is translated but before it
			// propagates.
			PersistentLog.logEvent( 32, logLevel, driverDN, 1, null, null,
			                        null, statusContext, 0, errorValue );
		}
	}

	/**
	 * Gets the ID of the driverset this driver is a member of.
	 *
	 * @param context   A context to the driver.
	 *
	 * @return    The EntryID of the driverset.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static long getDriverSetID( final JCContext context )
    throws DSErr
	{
		try
		{
			JCContext currContext = context.duplicate();
			try
			{
				// Setup the request data
				int requestVersion = 0;
				int requestFlags = 3;

				// The request is exactly three 32-bit ints, 12 bytes. The 514-byte reply carries
				// one wire string holding the driver set name.
				ByteArrayOutputStream baos = new ByteArrayOutputStream( 12 );
				DSWire.WPutInt32( baos, 2 );
				DSWire.WPutInt32( baos, requestVersion );
				DSWire.WPutInt32( baos, requestFlags );
				byte [] requestBytes = baos.toByteArray();

				// Setup the response buffer
				byte [] responseBytes = new byte [514];

				int respLen = JClient.ndsRequest( currContext, 121,
				                                  requestBytes.length, requestBytes,
				                                  responseBytes.length, responseBytes );

				/*
				 * Parse out the driverset EntryID.
				 */
				ByteArrayInputStream bais = new ByteArrayInputStream( responseBytes, 0, respLen );
				String driverSetName = DSWire.WGetString( bais );
				// The returned name is resolved to a local EntryID, so the driver set must exist
				// on this server.
				return DDSServ.getLocalEntryID( driverSetName );

			}
			finally
			{
				currContext.free();
			}
		}
		catch ( Throwable t )
		{
			StatusLog.logError( Errors.E_GET_DRIVER_SET_ID, t );
			throw translateException( t );
		}
	}

	/**
	 * Gets the DN of a LOCAL entry as a string.
	 *
	 * @param entryID  The EntryID for the entry.
	 *
	 * @return   The entry DN as a string, or
	 *           "EID=" + the entry ID if there was an error.
	 */
	public static String getEntryDN( long entryID )
	{
		try
		{
			return DDSServ.getLocalEntryName( entryID, 0 );
		}
		catch ( Throwable t )
		{
			// This never throws. For entry ID 123 it returns "EID=123".
			return "EID=" + Long.toString( entryID );
		}
	}

	/**
	 * Gets the RDN of a LOCAL entry as a string.
	 *
	 * @param entryID   The EntryID for the entry.
	 *
	 * @return   The entry RDN as a string, or
	 *           "EID=" + the entry ID if there was an error.
	 */
	public static String getEntryRDN( long entryID )
	{
		try
		{
			// The name is read with flag 16 and parsed in the typed form first, so the '+' test
			// can find multi-valued RDNs.
			String name = DDSServ.getLocalEntryName( entryID, 16 );
			XdsDN xdsDN = new XdsDN( name, "10.\\+=*'".toCharArray() );
            String rdn = xdsDN.getName ( "10.\\+=*'".toCharArray ( )  );
            // Multi-valued RDNs keep the typed form
            return ( rdn.indexOf ( '+' ) != -1 ) ? rdn: xdsDN.getName ( "00.\\+=*'".toCharArray ( )  );
        }
		catch ( Throwable t )
		{
			return "EID=" + Long.toString( entryID );
		}
	}

	/**
	 * Translate a Throwable into a DSErr to pass across the interface
	 * in a type-safe manner.
	 *
	 * @param t   The Throwable encountered.
	 *
	 * @return    The DSErr object.
	 */
	static DSErr translateException( Throwable t )
	{
		// A DSErr is returned as is, so errors rethrown through nested helpers are not wrapped
		// twice. JCException codes are carried over with the cause, and anything else, such as a
		// cast or index error, becomes -255.
		if ( t instanceof JCException )
		{
			return new DSErr( ((JCException) t).getErrorCode(), t );
		}
		else if ( t instanceof DSErr )
		{
			return (DSErr)t;
		}
		else
		{
			return ( new DSErr( -255, t ) );
		}
	}

	/**
	 * Send a device specific wire request to a server
	 */
	public static byte [] sendWireRequest( JCContext context, DxWire.DxWireData wireData ) throws DSErr
	{
		JCContext currContext = null;
		try
		{
			currContext = context.duplicate();
			byte [] replyBytes = new byte [wireData.getResponseSize()];
			int respLen = JClient.ndsRequest( currContext, wireData.getVerb(), wireData.getRequestData().length,
			                                  wireData.getRequestData(), replyBytes.length, replyBytes );
			// An empty reply is returned as null, not as a zero-length array. Callers must handle
			// null.
			if ( respLen == 0 )
			{
				replyBytes = null;
			}
			else if ( respLen != replyBytes.length )
			{
				// Now we know the exact size.
				byte [] exactReplyBytes = new byte [respLen];
				System.arraycopy( replyBytes, 0, exactReplyBytes, 0, respLen );
				replyBytes = exactReplyBytes;
			}

			return replyBytes;
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			// The null check is needed because duplicate() may throw before the assignment.
			if ( currContext != null )
			{
				currContext.free();
			}
		}
	}

	/**
	 * Determine if a trustee entry has supervisor rights on a given entry.
	 *
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee to get the rights for.
	 *
	 * @return   True if the trustee has supervisor rights on the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasSupervisorRights( long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
		// This tests bit 0x10 of the [Entry Rights] mask.
		return ( ( getEntryRights( subjectEntryID, trusteeEntryID ) & 0x10L ) != 0 );
	}

	/**
	 * Determine if a trustee entry has supervisor rights on a given entry.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee to get the rights for.
	 *
	 * @return   True if the trustee has supervisor rights on the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasSupervisorRights( JCContext context, long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
		return ( ( getEntryRights( context, subjectEntryID, trusteeEntryID ) & 0x10L ) != 0 );
	}

	/**
	 * Get the rights a trustee entry has with respect to the
	 * [Entry Rights] of the subject.
	 *
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static long getEntryRights( long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			// This creates its own authenticated context, which this method owns and frees in the
			// finally block.
			jcContext = createLocalContext();
    		return _getEntryRights( jcContext, subjectEntryID, trusteeEntryID );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Get the rights a trustee entry has with respect to the
	 * [Entry Rights] of the subject.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static long getEntryRights( JCContext context, long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			jcContext = context.duplicate();
    		return _getEntryRights( jcContext, subjectEntryID, trusteeEntryID );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Get the rights a trustee entry has with respect to the
	 * [Entry Rights] of the subject.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	private static long _getEntryRights( JCContext context, long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
		try
		{
			// This moves the context to the subject. Every caller passes a duplicate or a context
			// it created, so the caller's own context is not repositioned.
			context.setEntryID( subjectEntryID );
			String trusteeDN = DDSServ.getLocalEntryName( trusteeEntryID, 0 );
			return context.getEffectivePrivileges( trusteeDN, "[Entry Rights]" );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}

	/**
	 * Get the rights a trustee entry has with respect to a given
	 * attribute of the subject.
	 *
	 * @param subjectEntryID   The EntryID to get the rights for.
	 * @param trusteeEntryID   The EntryID of the trustee to get the rights for.
	 * @param attributeName    The name of the attribute to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static long getAttributeRights( long subjectEntryID, long trusteeEntryID, String attributeName )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			jcContext = createLocalContext();
    		return _getAttributeRights( jcContext, subjectEntryID, trusteeEntryID, attributeName );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Get the rights a trustee entry has with respect to a given
	 * attribute of the subject.
	 *
	 * @param context          The directory context.
	 * @param subjectEntryID   The EntryID to get the rights for.
	 * @param trusteeEntryID   The EntryID of the trustee to get the rights for.
	 * @param attributeName    The name of the attribute to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static long getAttributeRights( JCContext context, long subjectEntryID, long trusteeEntryID, String attributeName )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			jcContext = context.duplicate();
    		return _getAttributeRights( jcContext, subjectEntryID, trusteeEntryID, attributeName );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Get the rights a trustee entry has with respect to a given
	 * attribute of the subject.
	 *
	 * @param context          The directory context.
	 * @param subjectEntryID   The EntryID to get the rights for.
	 * @param trusteeEntryID   The EntryID of the trustee to get the rights for.
	 * @param attributeName    The name of the attribute to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	private static long _getAttributeRights( JCContext context, long subjectEntryID, long trusteeEntryID, String attributeName )
	throws DSErr
	{
		return _getAttributeRights( context, subjectEntryID, DDSServ.getLocalEntryName( trusteeEntryID, 0 ), attributeName );
	}

	/**
	 * Get the rights a trustee entry has with respect to a given
	 * attribute of the subject.
	 *
	 * @param context          The directory context.
	 * @param subjectEntryID   The EntryID to get the rights for.
	 * @param trusteeDN        The DN of the trustee to get the rights for.
	 * @param attributeName    The name of the attribute to get the rights for.
	 *
	 * @return   The rights of the trustee to the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	private static long _getAttributeRights( JCContext context, long subjectEntryID, String trusteeDN, String attributeName )
	throws DSErr
	{
		try
		{
			// setEntryID repositions the context, so callers pass a duplicate unless the context
			// already points at the subject.
			context.setEntryID( subjectEntryID );
			return context.getEffectivePrivileges( trusteeDN, attributeName );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}

	/**
	 * Determine if an entry manages the password of a given object.
	 *
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee for whom to get the rights.
	 *
	 * @return   True if the trustee has password rights on the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean trusteeManagesPassword( long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			jcContext = createLocalContext();
			return _trusteeManagesPassword( jcContext, subjectEntryID, DDSServ.getLocalEntryName( trusteeEntryID, 0 ) );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Determine if an entry manages the password of a given object.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeEntryID  The EntryID of the trustee for whom to get the rights.
	 *
	 * @return   True if the trustee has password rights on the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean trusteeManagesPassword( JCContext context, long subjectEntryID, long trusteeEntryID )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
			jcContext = context.duplicate();
			return _trusteeManagesPassword( jcContext, subjectEntryID, DDSServ.getLocalEntryName( trusteeEntryID, 0 ) );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Determine if an entry manages the password of a given object.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID to get the rights for.
	 * @param trusteeDN       The DN of the trustee for whom to get the rights.
	 *
	 * @return   True if the trustee has password rights on the subject.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	private static boolean _trusteeManagesPassword( JCContext context, long subjectEntryID, String trusteeDN )
	throws DSErr
	{
		// This is true when bit 4 is set on either 'ACL' or 'Password Management'.
		return ( ( _getAttributeRights( context, subjectEntryID, trusteeDN, "ACL" ) & 4L ) != 0 ) ||
			( ( _getAttributeRights( context, subjectEntryID, trusteeDN, "Password Management" ) & 4L ) != 0 );
	}

	/**
	 * Determine if an trustee has the list of rights on an attribute of a given object.
	 * If any of the rights are missing, return <code>false</code>.
	 * For password related attributes the trustee's rights on 'ACL' and
	 * 'Password Management' are also checked.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID of the entry that contains the attribute.
	 * @param trusteeDN       The DN of the trustee for whom to get the rights.
	 * @param attrName        The name of the attribute, or 'ACL'.
	 * @param desiredRights   The rights to check for.
	 *
	 * @return   True if the trustee has all of the rights on the attribute or password management.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	private static boolean _hasRights( JCContext context, long subjectEntryID, String trusteeDN,
									   String attrName, long desiredRights )
	throws DSErr
	{
		// Every desired bit must be set, not just one. With desiredRights 6 and rights 4, 4 & 6 =
		// 4 ≠ 6, so the attribute check fails. A desiredRights of 0 always passes.
		if ( (_getAttributeRights( context, subjectEntryID, trusteeDN, attrName ) & desiredRights) == desiredRights )
		{
			// All desired rights on this attribute are present.
			return true;
		}

		// Desired rights are missing, but these attributes inherit from the 'Password Management' attribute.
		if ( passwordAttrs.contains( new CaseIgnoreStringKey( attrName ) ) )
		{
			// Check the 'ACL' or 'Password Management' rights for the trustee.
			return ( ( _getAttributeRights( context, subjectEntryID, trusteeDN, "ACL" ) & 4L ) != 0 ) ||
				( ( _getAttributeRights( context, subjectEntryID, trusteeDN, "Password Management" ) & desiredRights ) == desiredRights );
		}

		// Desired rights are missing.
		return false;
	}

	/**
	 * Determine if an trustee has the list of rights on an attribute of a given object.
	 * If any of the rights are missing, return <code>false</code>.
	 * For password related attributes the trustee's rights on 'ACL' and
	 * 'Password Management' are also checked.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID of the entry that contains the attribute.
	 * @param trusteeDN       The DN of the trustee for whom to get the rights.
	 * @param attrName        The name of the attribute, or 'ACL'.
	 * @param desiredRights   The rights to check for.
	 *
	 * @return   True if the trustee has all of the rights on the attribute or password management.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasRights( JCContext context, long subjectEntryID, String trusteeDN,
									 String attrName, long desiredRights )
	throws DSErr
	{
    	JCContext jcContext = null;
		try
		{
    		jcContext = context.duplicate();
			return _hasRights( jcContext, subjectEntryID,
							   trusteeDN, attrName, desiredRights );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
		finally
		{
			if ( jcContext != null )
			{
				jcContext.free();
			}
		}
	}

	/**
	 * Determine if an trustee has the list of rights on an attribute of a given object.
	 * If any of the rights are missing, return <code>false</code>.
	 * For password related attributes the trustee's rights on 'ACL' and
	 * 'Password Management' are also checked.
	 *
	 * @param context         The directory context.
	 * @param subjectEntryID  The EntryID of the entry that contains the attribute.
	 * @param trusteeEntryID  The EntryID of the trustee for whom to get the rights.
	 * @param attrName        The name of the attribute, or 'ACL'.
	 * @param desiredRights   The rights to check for.
	 *
	 * @return   True if the trustee has all of the rights on the attribute.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasRights( JCContext context, long subjectEntryID, long trusteeEntryID,
									 String attrName, long desiredRights )
	throws DSErr
	{
		// The trustee ID is resolved to a DN before the overload that duplicates the context is
		// called.
		return hasRights( context, subjectEntryID, DDSServ.getLocalEntryName( trusteeEntryID, 0 ),
						  attrName, desiredRights );
	}

	/**
	 * Determine if an trustee has the list of rights on an attribute of the
	 * entry the context is set to.
	 * If any of the rights are missing, return <code>false</code>.
	 * For password related attributes the trustee's rights on 'ACL' and
	 * 'Password Management' are also checked.
	 *
	 * @param context         The directory context.
	 * @param trusteeDN       The DN of the trustee for whom to get the rights.
	 * @param attrName        The name of the attribute, or 'ACL'.
	 * @param desiredRights   The rights to check for.
	 *
	 * @return   True if the trustee has all of the rights on the attribute.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasRights( JCContext context, String trusteeDN, String attrName, long desiredRights )
	throws DSErr
	{
		try
		{
			// The caller's context is passed without duplicating it. _hasRights sets it to the
			// entry it already points at, so its position does not change.
			return _hasRights( context, context.getEntryID(), trusteeDN, attrName, desiredRights );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}

	/**
	 * Determine if an trustee has the list of rights on an attribute of the
	 * entry the context is set to.
	 * If any of the rights are missing, return <code>false</code>.
	 * For password related attributes the trustee's rights on 'ACL' and
	 * 'Password Management' are also checked.
	 *
	 * @param context         The directory context.
	 * @param trusteeEntryID  The EntryID of the trustee for whom to get the rights.
	 * @param attrName        The name of the attribute, or 'ACL'.
	 * @param desiredRights   The rights to check for.
	 *
	 * @return   True if the trustee has all of the rights on the attribute.
	 *
	 * @throws   DSErr
	 *              on errors from Directory Services or JClient.
	 */
	public static boolean hasRights( JCContext context, long trusteeEntryID, String attrName, long desiredRights )
	throws DSErr
	{
		try
		{
			// The trustee DN lookup is inside the try, so its failures are translated like the
			// rest.
			return _hasRights( context, context.getEntryID(), DDSServ.getLocalEntryName( trusteeEntryID, 0 ),
	                           attrName, desiredRights );
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}

	/**
	 * Gets the DN of the local server, typed and with the tree name, in slash
	 * form; null if it can't be read.
	 */
	public static String getLocalServerDN()
	{
		try
		{
			String dn = DDSServ.getServerInfo( false, false ).getDN();
			return new XdsDN( dn, NdsConstants.QDOT_DELIMS_ARRAY ).getDN( NdsConstants.QSLASH_DELIMS_ARRAY );
		}
		catch ( Throwable t )
		{
			return null;
		}
	}

	/**
	 * Gets the EntryID of the local server.
	 */
	public static long getLocalServerEntryId() throws DSErr
	{
		return DDSServ.getLocalEntryID( DDSServ.getServerInfo( false, false ).getDN() );
	}

	/**
	 * Gets a driver's start option as the server of a (remote) context sees it.
	 *
	 * @return   The driver start option flag, or 0 if the attribute is not present.
	 */
	public static int getRemoteDriverStartOption( JCContext context, String driverDN ) throws DSErr
	{
		try
		{
			context = context.duplicate();
			try
			{
				context.nameToID( 1, driverDN );
				JCReadFilter jcFilt = new JCReadFilter();
				jcFilt.attributeNames = new String [] { "DirXML-DriverStartOption" };
				JCValue[] valArray = JClient.readEntry( context, 1L, jcFilt );
				return ((JCIntegerValue) valArray[0]).toNumber();
			}
			catch ( JCException jce )
			{
				if ( jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE )
					return 0;
				throw jce;
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			StatusLog.logError( Errors.E_GET_DRIVER_START_OPTION, driverDN, t );
			throw translateException( t );
		}
	}

	/**
	 * Gets the EntryID of an entry's parent.
	 */
	public static long getParentEntryID( JCContext context, long entryID ) throws DSErr
	{
		try
		{
			context = context.duplicate();
			try
			{
				context.setEntryID( entryID );
				return JClient.getEntryInfo( context, JCEntryInfo.PARENT_ID ).getParentID();
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}

	/**
	 * Gets the DNs of the servers a driver set runs on (DirXML-ServerList).
	 */
	public static String[] getDSServerList( JCContext context, long driverSetID ) throws DSErr
	{
		try
		{
			context = context.duplicate();
			try
			{
				context.setEntryID( driverSetID );
				JCReadFilter jcFilt = new JCReadFilter();
				jcFilt.attributeNames = new String [] { "DirXML-ServerList" };
				JCValue[] valArray = JClient.readEntry( context, 1L, jcFilt );
				String[] servers = new String[ valArray.length ];
				for ( int i = 0; i < valArray.length; i++ )
				{
					servers[i] = ((JCDistnameValue) valArray[i]).getDistname();
				}
				return servers;
			}
			catch ( JCException jce )
			{
				if ( jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE )
					return new String[0];
				throw jce;
			}
			finally
			{
				context.free();
			}
		}
		catch ( Throwable t )
		{
			throw translateException( t );
		}
	}
}
