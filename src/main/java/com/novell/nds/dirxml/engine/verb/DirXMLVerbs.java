/*
 * Exposes engine sub-verbs through two directory verb handlers, number 120 for "set" and number
 * 121 for "get", kept in a reference-counted static singleton. Each handler reads a leading 32-bit
 * operation code from the verb buffer, creates a fresh sub-verb handler from the factory mapped to
 * that code, and passes it the stream positioned after the code. The static helpers hand result
 * handles, persistent results and remote handles to the singleton's stores, and also resolve DNs,
 * read wire strings and log events. initialize() must run before any helper, because all helpers
 * except the two chunk getters dereference instance without checking it.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.VerbHandler;
import com.novell.nds.dhutil.VerbProcessor;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.Events;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import novell.jclient.JCContext;

public class DirXMLVerbs
{
	/**
	 * Resolves the PROCESSING_SUBVERB, WIRE_DN and CONVERTED_DN trace keys below into trace text.
	 */
	private static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.verb.DirXMLVerbs");
	private static final String NOT_INITIALIZED_MSG = "com.novell.dirxml.engine.verb.DirXMLVerbs has not been initialized";
	/**
	 * Tracer level at or above which resolveDN traces the wire DN and its converted form.
	 */
	private static final int VERBOSE_TRACE = 10;
	private static final String PROCESSING_SUBVERB = "dxv_proc";
	private static final String WIRE_DN = "dxv_todn";
	private static final String CONVERTED_DN = "dxv_tcdn";


	// Reference counted static resources
	static int initCount = 0;
	/**
	 * Null until the first initialize() and again after the final cleanup(); the static helpers
	 * reach all per-instance stores through it.
	 */
	static DirXMLVerbs instance = null;


	// Per-instance resources
	SetVerbHandler setHandler = new SetVerbHandler();		// VerbHandler for DSV_SET_REPLICATION_FILTER
	GetVerbHandler getHandler = new GetVerbHandler();		// VerbHandler for DSV_GET_REPLICATION_FILTER
	/**
	 * Maps Integer operation codes to SubVerbHandlerFactory objects, filled once in the
	 * constructor; getMap serves verb 121 and setMap serves verb 120.
	 */
	Map getMap = new HashMap();
	Map setMap = new HashMap();
	/**
	 * Holds chunked results under int handles, each tied to an entry (and optionally an attribute)
	 * plus a rights mask used by checkResultRights.
	 */
	ChunkyResults verbResults = new ChunkyResults();
	RemoteHandles remoteHandles = new RemoteHandles();
	/**
	 * The only per-instance store that cleanup() releases explicitly, in its finally block.
	 */
	PersistentChunkyResult perChunkyResult = new PersistentChunkyResult();


	/**
	 * Initializes DirXMLVerbs.  Must be called before any other methods can
	 * be called.  May be called recursively.
	 */
	public static void initialize() throws DSErr
	{
		// Only the first call does work; for example, after two initialize() calls and one
		// cleanup() the instance stays live.
		if( ++initCount == 1 )
		{
			// VerbProcessor must be ready before construction, because the constructor registers
			// both handlers with it.
			VerbProcessor.initialize();
			try
			{
				instance = new DirXMLVerbs();
			} catch( Throwable t )
			{
				StatusLog.logError( Errors.E_SUB_VERB_INITIALIZATION, t );
				// Undoes this call's increment so that a later initialize() retries; instance is
				// still null, so only VerbProcessor.cleanup() runs.
				cleanup();
				throw new DSErr( -255 );
			}
		}
	}

	/**
	 * Cleans up the DirXMLVerbs.  If initialize() was called multiple
	 * times, this method invalidates access to resources when called
	 * an equivalent number of times.
	 *
	 * All allocated resources are freed on the final call.
	 */
	public static void cleanup()
	{
		// Every Throwable is swallowed here, so cleanup() never throws, including when
		// initialize() calls it on its failure path.
		try
		{
			if( --initCount == 0 )
			{
				if( instance != null )
				{
					try
					{
						// Unregisters in the reverse order of registration; the finally block
						// still releases persistent results and clears instance if unregistering
						// throws.
						VerbProcessor.unregisterHandler( 121 );
						VerbProcessor.unregisterHandler( 120 );
					} finally
					{
						instance.perChunkyResult.cleanup();
						instance = null;
					}
				}
				VerbProcessor.cleanup();
			}
			else if( initCount < 0 )
			{
				// An unmatched cleanup() resets the count to zero, so the next initialize() still
				// sees 1 and rebuilds.
				initCount = 0;
			}
		} catch( Throwable t )
		{
		}
	}

	/**
	 * Resolve DN to entry ID.  This method exists because there are no
	 * slashes on the wire.
	 */
	static long resolveDN( String dn, int dnFlags ) throws DSErr
	{
		// When bit 2 of dnFlags is set, dn is taken as already in slash form and resolved
		// unchanged; otherwise bit 1 chooses which of two delimiter specifications XdsDN uses to
		// parse it.
		if( ( dnFlags & 2 ) == 0 )
		{
			// Parse the wire DN and convert it to slash form
			char[] delims = ( ( dnFlags & 1 ) != 0 ) ?
				"00..+=*\\".toCharArray() :
				"10..+=*\\".toCharArray();
			XdsDN xdsDN = new XdsDN( dn, delims );
			String slashDN = xdsDN.getDN( NdsConstants.SLASH_DELIMS_ARRAY );
	
			// Ensure slash prefix
			if( slashDN.charAt( 0 ) != '\\' )
			{
				String treeName = MiscDS.getTreeName();
				String testDN = '\\' + treeName + '\\' + slashDN;
				try
				{
					DDSServ.getLocalEntryID( testDN );
					slashDN = testDN;
				} catch( DSErr dse )
				{
					slashDN = '\\' + slashDN;
				}
			}

			if( EngineTrace.staticTracer.getLevel() >= VERBOSE_TRACE )
			{
				EngineTrace.staticTracer.trace( WIRE_DN, messageSource, dn );
			}

			dn = slashDN;

			if( EngineTrace.staticTracer.getLevel() >= VERBOSE_TRACE )
			{
				EngineTrace.staticTracer.trace( CONVERTED_DN, messageSource, dn );
			}
		}

		// Throws DSErr when the final form does not resolve to a local entry.
		return DDSServ.getLocalEntryID( dn );
	}

	/**
	 * Registers a result associated with an entry.
	 */
	static int registerResult(
		byte[] verbData,
		int lifetime,
		long entryID,
		long rightsBits )
		throws DSErr, IllegalStateException
	{
		// Returns the int handle that getResultChunk, discardResult and the other result accessors
		// take.
		return instance.verbResults.registerResult(
			verbData,
			lifetime,
			entryID,
			rightsBits );
	}

	/**
	 * Registers a result associated with an attribute of an entry.
	 */
	static int registerResult(
		byte[] verbData,
		int lifetime,
		long entryID,
		String attrName,
		long rightsBits )
		throws DSErr, IllegalStateException
	{
		return instance.verbResults.registerResult(
			verbData,
			lifetime,
			entryID,
			attrName,
			rightsBits );
	}

	/**
	 * Checks whether the client holds any of the rights required for a result handle.
	 */
	static boolean checkResultRights( int resultHandle, long clientID ) throws DSErr
	{
		// Reads attribute rights when the result names an attribute, otherwise entry rights; one
		// shared bit with the stored mask is enough, so rights 0x3 against a mask of 0x4 give
		// false.
		String attrName = getResultAttrName( resultHandle );
		long clientRights;
		if( attrName == null )
		{
			clientRights = MiscDS.getEntryRights( getResultEntryID( resultHandle ), clientID );
		} else
		{
			clientRights = MiscDS.getAttributeRights(
				getResultEntryID( resultHandle ),
				clientID,
				attrName );
		}
		return ( clientRights & instance.verbResults.getResultRightsBits( resultHandle ) ) != 0;
	}

	/**
	 * Retrieves the entry ID associated with a result.
	 */
	static long getResultEntryID( int resultHandle ) throws DSErr
	{
		return instance.verbResults.getResultEntryID( resultHandle );
	}

	/**
	 * Retrieves the attribute name associated with a result, or null if the
	 * result is for an entry without a specific attribute associated.
	 */
	static String getResultAttrName( int resultHandle ) throws DSErr
	{
		return instance.verbResults.getResultAttrName( resultHandle );
	}

	/**
	 * Discards a result.
	 */
	static void discardResult( int resultHandle )
	{
		instance.verbResults.discardResult( resultHandle );
	}

	/**
	 * Persistent results are addressed by the handle together with key and subKey.
	 */
	static void discardPersistResult( int resultHandle, int key, int subKey )
	{
		instance.perChunkyResult.discardResultHandle( resultHandle, key, subKey );
	}

	/**
	 * Retrieve a chunk from a result.
	 */
	static byte[] getResultChunk(
		int resultHandle,
		int maxChunkSize,
		int additionalTimeout )
		throws DSErr
	{
		// Unlike the other helpers, the chunk getters turn a missing instance into an
		// IllegalStateException.
		if( instance == null )
		{
			throw new IllegalStateException( NOT_INITIALIZED_MSG );
		}
		return instance.verbResults.getResultChunk( resultHandle, maxChunkSize, additionalTimeout );
	}

	static byte[] getPersistentResultChunk(
		int resultHandle,
		int timeoutMins,
		int key,
		int subKey,
		int type, int chunkSize )
		throws DSErr
	{
		if( instance == null )
		{
			throw new IllegalStateException( NOT_INITIALIZED_MSG );
		}

		return instance.perChunkyResult.getResultChunk( resultHandle,timeoutMins, key , subKey, type, chunkSize );
	}

	/**
	 * Reads and returns a string from an input stream.
	 */
	static String WGetUTF8String( InputStream is ) throws IOException
	{
		// The wire form is a 32-bit byte count followed by that many UTF-8 bytes; a count of zero
		// returns an empty string without reading further.
		int count = DSWire.WGetInt32( is );
		if( count == 0 )
		{
			return "";
		}
		if( count < 0 )
		{
			throw new IOException();
		}
		// The buffer is capped at 8192 bytes, so a large count reads in pieces; with full reads,
		// 20000 bytes come as 8192, 8192 and 3616.
		int bufSize = Math.min( count, 8192 );
		ByteArrayOutputStream charData = new ByteArrayOutputStream( bufSize );
		byte[] buf = new byte[ bufSize ];
		int remaining = count;
		while( remaining > 0 )
		{
			int n = is.read( buf, 0, Math.min( remaining, buf.length ) );
			// A read that returns no bytes before the count is reached means the stream ended
			// early.
			if( n <= 0 )
			{
				throw new EOFException();
			}
			charData.write( buf, 0, n );
			remaining -= n;
		}
		return new String( charData.toByteArray(), "UTF-8" );
	}

	/**
	 * Logs a simple event.
	 */
	static void logEvent(
		int eventID,
		long targetEntryID,
		long originatorEntryID,
		byte[] wireData,
		DSErr dse )
	{
		// The short form logs with no sub-target.
		logEvent( eventID, targetEntryID, null, originatorEntryID, wireData, dse );
	}

	/**
	 * Logs an event.
	 */
	static void logEvent(
		int eventID,
		long targetEntryID,
		String subTarget,
		long originatorEntryID,
		byte[] wireData,
		DSErr dse )
	{
		// An eventID of -1 means there is nothing to log for this operation.
		if( eventID == -1 )
		{
			return;
		}

		// A targetEntryID of -1 leaves the target DN null, which also sets its presence flag to 0
		// below.
		String targetDN = ( targetEntryID == -1 ) ? null : MiscDS.getEntryDN( targetEntryID );

		String originatorDN = MiscDS.getEntryDN( originatorEntryID );

		// Decode the status
		String status = null;
		if( dse != null )
		{
			status = dse.getLocalizedMessage();
			// Falls back to toString() so that the logged status is never an empty localized
			// message.
			if( status == null || status.length() == 0 )
			{
				status = dse.toString();
			}
		}

		// Logs level 6 with error code 0 on success, and level 4 with the DSErr code on failure;
		// each DN is paired with a 1/0 flag saying whether it is present.
		PersistentLog.logGenericEvent(
			Events.Component( 0 ),  // component
			Events.ontarioEvent( eventID ),  // event ID
			( dse == null ) ? 6L : 4L,  // log level
			originatorDN,
			( originatorDN == null ) ? 0 : 1,
			targetDN,
			( targetDN == null ) ? 0 : 1,
			subTarget,
			status,
			null,
			null,
			0,
			0,
			( dse == null ) ? 0 : ( long )dse.getCode(),  // error code
			0,
			0,
			wireData );  // wire data
	}

	/**
	 * Code 37 is mapped in both maps to ActivationAction, so it is reachable through the set verb
	 * and the get verb alike.
	 */
	private DirXMLVerbs() throws IllegalArgumentException, IllegalStateException
	{
		// Set actions
		setMap.put(
			new Integer( 11 ),
			new OpenDriverAction.Factory() );
		setMap.put(
			new Integer( 16 ),
			new InitDriverObject.Factory() );
		setMap.put(
			new Integer( 18 ),
			new CacheUtil.Factory() );
		setMap.put(
			new Integer( 24 ),
			new NotifyJobUpdate.Factory() );
		setMap.put(
			new Integer( 25 ),
			new StartJob.Factory() );
		setMap.put(
			new Integer( 26 ),
			new AbortJob.Factory() );
		setMap.put(
			new Integer( 7 ),
			new MigrateApp.Factory() );
		setMap.put(
			new Integer( 28 ),
			new QueueEvent.Factory() );
		setMap.put(
			new Integer( 32 ),
			new ResetDriverStats.Factory() );
		setMap.put(
			new Integer( 37 ),
			new ActivationAction.Factory() );
		setMap.put(
			new Integer( 39 ),
			new CreateKMO.Factory() );

		// Get actions
		getMap.put(
			new Integer( 12 ),
			new GetChunkedResult.Factory() );
		getMap.put(
			new Integer( 13 ),
			new CloseChunkedResult.Factory() );
		getMap.put(
			new Integer( 15 ),
			new CheckObjectPassword.Factory() );
		getMap.put(
			new Integer( 23 ),
			new DiscoverJobs.Factory() );
		getMap.put(
			new Integer( 27 ),
			new GetJobState.Factory() );
		getMap.put(
			new Integer( 29 ),
			new CheckJobConfig.Factory() );
		getMap.put(
			new Integer( 30 ),
			new GetDriverStats.Factory() );
		getMap.put(
			new Integer( 31 ),
			new GetDefaultReciprocalAttrMap.Factory() );
		getMap.put(
			new Integer( 33 ),
			new GetDriverGCV.Factory() );
		getMap.put(
			new Integer( 34 ),
			new GetNamedPasswordValue.Factory() );
		getMap.put(
			new Integer( 35 ),
			new AssociationSubVerb.Factory() );
		getMap.put(
			new Integer( 36 ),
			new GetJVMStatistics.Factory() );
		getMap.put(
			new Integer( 37 ),
			new ActivationAction.Factory() );
		getMap.put(
			new Integer( 38 ),
			new Kmo2KeystoreAction.Factory() );


		// Register verb handlers
		VerbProcessor.registerHandler( setHandler, 120 );
		// Registration comes last, after both maps are filled; 120 and 121 match the numbers
		// cleanup() unregisters.
		VerbProcessor.registerHandler( getHandler, 121 );
	}
	
	
	/**
	 * These remote-handle methods all pass straight to instance.remoteHandles, keyed by the
	 * caller's local handle.
	 */
	public static int registerRemoteHandle(
		long driverEntryId,
		int handle,
		long clientId,
		String serverDn,
		int timeoutPeriod,
		String attrName )
		throws IllegalStateException, DSErr
	{
		return instance.remoteHandles.registerRemoteHandle(
			driverEntryId,
			handle,
			clientId,
			serverDn,
			timeoutPeriod,
			attrName );
	}
	
	
	public static boolean isHandleRemote( int localHandle )
	{
		return instance.remoteHandles.isHandleRemote( localHandle );
	}
	
	
	public static JCContext getRemoteContext(
		int localHandle,
		int additionalTimeout )
	{
		return instance.remoteHandles.getRemoteContext( localHandle,
			additionalTimeout );
	}
	
	
	public static int getRemoteHandleFromLocal( int localHandle )
	{
		return instance.remoteHandles.getRemoteHandleFromLocal( localHandle );
	}
	
	
	public static void adjustExpiration(
		int localHandle,
		int additionalTimeout )
	{
		instance.remoteHandles.adjustExpiration( localHandle,
			additionalTimeout );
	}
	
	
	public static void discardRemoteHandle( int localHandle )
	{
		instance.remoteHandles.discardRemoteHandle( localHandle );
	}
	
	
	public static String getAttributeName( int localHandle )
	{
		return instance.remoteHandles.getAttributeName( localHandle );
	}
	
	
	public static long getDriverEntryID( int localHandle )
	{
		return instance.remoteHandles.getDriverEntryID( localHandle );
	}
	
	
	/**
	 * VerbHandler for DSV_SET_REPLICATION_FILTER verb.
	 */
	private class SetVerbHandler implements VerbHandler
	{

		/**
		 * Any IOException while reading the 4-byte operation code becomes ERR_INVALID_REQUEST; an
		 * unmapped code, or a factory that returns null, becomes ERR_NOT_IMPLEMENTED.
		 */
		public byte[] processVerb(
			long verbClientID,
			byte[] verbBuffer,
			int maxReturnValSize ) throws DSErr
		{
			// Extract the request action code
			int operation;
			PositionInputStream is;
			try
			{
				is = new PositionInputStream( new ByteArrayInputStream( verbBuffer ) );
				operation = DSWire.WGetInt32( is );
			} catch( IOException ioe )
			{
				throw new DSErr( DSErr.ERR_INVALID_REQUEST );
			}


			// Process the verb
			Integer operKey = new Integer( operation );
			// A new handler is created for each request, so sub-verb handlers keep no state
			// between calls through this path.
			SubVerbHandlerFactory factory = ( SubVerbHandlerFactory )setMap.get( operKey );
			SubVerbHandler handler;
			if( ( factory == null ) || ( ( handler = factory.newHandler() ) == null ) )
			{
				throw new DSErr( DSErr.ERR_NOT_IMPLEMENTED );
			}
			// Traced without a level check, unlike the DN traces in resolveDN.
			EngineTrace.staticTracer.trace(
				PROCESSING_SUBVERB,
				messageSource,
				handler.getSubVerbName() );
			// The handler gets both the stream, already past the operation code, and the whole raw
			// buffer.
			return handler.processSubVerb(
				verbClientID,
				operation,
				is,
				verbBuffer,
				maxReturnValSize );
		}

		public String getVerbName()
		{
			return "DSV_SET_REPLICATION_FILTER";
		}
	}

	/**
	 * VerbHandler for DSV_GET_REPLICATION_FILTER verb.
	 */
	private class GetVerbHandler implements VerbHandler
	{

		/**
		 * Same flow as the set handler but looks codes up in getMap; for example, code 12 reaches
		 * GetChunkedResult.
		 */
		public byte[] processVerb(
			long verbClientID,
			byte[] verbBuffer,
			int maxReturnValSize ) throws DSErr
		{
			// Extract the request action code
			int operation;
			PositionInputStream is;
			try
			{
				is = new PositionInputStream( new ByteArrayInputStream( verbBuffer ) );
				operation = DSWire.WGetInt32( is );
			} catch( IOException ioe )
			{
				throw new DSErr( DSErr.ERR_INVALID_REQUEST );
			}

			// Process the verb
			Integer operKey = new Integer( operation );
			SubVerbHandlerFactory factory = ( SubVerbHandlerFactory )getMap.get( operKey );
			SubVerbHandler handler;
			if( ( factory == null ) || ( ( handler = factory.newHandler() ) == null ) )
			{
				throw new DSErr( DSErr.ERR_NOT_IMPLEMENTED );
			}
			EngineTrace.staticTracer.trace(
				PROCESSING_SUBVERB,
				messageSource,
				handler.getSubVerbName() );
			return handler.processSubVerb(
				verbClientID,
				operation,
				is,
				verbBuffer,
				maxReturnValSize );
		}

		public String getVerbName()
		{
			return "DSV_GET_REPLICATION_FILTER";
		}
	}
}
