/*
 * Registers two verb handlers with VerbProcessor under numbers 120 and 121, using a
 * reference-counted singleton. Each handler reads a leading 32-bit sub-verb number from the
 * request buffer, looks up a factory in setMap or getMap, and passes a fresh handler the rest of
 * the stream. Static helpers let sub-verb handlers store large results in one shared
 * ChunkyResults, check a client's rights to a stored result, read length-prefixed UTF-8 strings,
 * resolve DNs to entry IDs and write persistent log events. initialize must succeed before the
 * result helpers are used, because they reach the store through instance.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.VerbHandler;
import com.novell.nds.dhutil.VerbProcessor;
import com.novell.nds.dirxml.engine.EngineTrace;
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

/**
* The DirXMLVerbs class is responsible for registering and processing a
* variety of verbs necessary to support the DirXML engine.
*/
public class DirXMLVerbs
{
	//*************************************************************************
	// Constants
	//*************************************************************************

	private static LocalizedMessageSource messageSource =
		new LocalizedMessageSource(
			"com.novell.nds.dirxml.engine.verb.DirXMLVerbs");

	/** DirXMLVerbs not initialized */
	private static final String NOT_INITIALIZED_MSG =
    	"com.novell.dirxml.engine.verb.DirXMLVerbs has not been initialized";

	/** Verbose trace lvl */
	private static final int VERBOSE_TRACE = 10;

	private static final String PROCESSING_SUBVERB =
		"dxv_proc";
	private static final String WIRE_DN =
		"dxv_todn";
	private static final String CONVERTED_DN =
		"dxv_tcdn";

	//*************************************************************************
	// Statics
	//*************************************************************************

	static int initCount = 0;
	/**
	 * Set only when the count first reaches 1 and the constructor succeeds; cleared again when the
	 * count returns to 0.
	 */
	static DirXMLVerbs instance = null;

	//*************************************************************************
	// Members
	//*************************************************************************

	SetVerbHandler setHandler;
	GetVerbHandler getHandler;
	Map getMap;
	Map setMap;

	/**
	 * A single store shared by all sub-verb handlers, so a handle from registerResult is only
	 * meaningful to this store.
	 */
	ChunkyResults verbResults;

	//*************************************************************************
	// Initialization
	//*************************************************************************

	public static void initialize() throws DSErr
	{
		// Only the first call builds the instance; later calls just raise the count. For example,
		// two initialize calls and one cleanup leave both handlers registered.
		if (++initCount == 1)
		{
			VerbProcessor.initialize();
			try
			{
				instance = new DirXMLVerbs();
			}
			catch (Throwable t)
			{
				// cleanup undoes this call's increment, so a later initialize retries from the
				// start; instance is still null, so cleanup only skips to VerbProcessor.cleanup.
				StatusLog.logError(9033, t);
				cleanup();
				throw new DSErr(-255);
			}
		}
	}

	public static void cleanup()
	{
		try
		{
			// Only the cleanup that brings the count back to 0 tears anything down; extra calls
			// that drive it negative reset it to 0.
			if (--initCount == 0)
			{
				if (instance != null)
				{
					try
					{
						VerbProcessor.unregisterHandler(121);
						VerbProcessor.unregisterHandler(120);
					}
					finally
					{
						// Cleared in finally so that a failure while unregistering still leaves no
						// instance behind.
						instance = null;
					}
				}
				VerbProcessor.cleanup();
			}
			else if (initCount < 0)
				initCount = 0;
		}
		catch (Throwable t) { }
	}

	/**
	* Translates dn from a string form (XDS) to an entry id.
	*
	* @param dn Distinguished Name of entry.
	* @param dnFlags Flag determining the type of dn string.
	* @return The entry id of the resolved dn.
	*/
	static long resolveDN(String dn, int dnFlags)
		throws DSErr
	{
		//
		// If this isn't a dot form we have to switch it!.
		//
		if( (dnFlags & 2) == 0 )
		{
			char delims[];
			// A clear bit 2 means the DN is not in dot form and must be converted; bit 1 picks
			// which of two delimiter sets XdsDN uses to parse it.
			if( (dnFlags & 1) != 0 )
				delims = "00..+=*\\".toCharArray();
			else
				delims = "10..+=*\\".toCharArray();

			XdsDN dnobj = new XdsDN( dn, delims );
			String slash = dnobj.getDN( NdsConstants.SLASH_DELIMS_ARRAY );
			// A slash form without a leading backslash is not rooted. The tree-qualified form is
			// preferred if it resolves; for tree T and slash O\User, \T\O\User is tried first, and
			// \O\User is used if that lookup throws.
			if (slash.charAt(0) != '\\')
			{
				String tree = MiscDS.getTreeName();
				String secondTry = new StringBuffer().append('\\').append(tree).
					append('\\').append(slash).toString();
				try
				{
					// Check first if that will work
					DDSServ.getLocalEntryID(secondTry);
					// getLocalEntryID throws DSErr when the name does not resolve, so reaching
					// this line means the tree-qualified form is valid.
					slash = secondTry;
				}
				catch (DSErr dse)
				{
					slash = new StringBuffer().append('\\').append(slash).toString();
				}
			}

			// The original and converted DNs are traced only at level 10 or above.
			if (EngineTrace.staticTracer.getLevel() >= VERBOSE_TRACE)
			{
				EngineTrace.staticTracer.trace(WIRE_DN, messageSource, dn);
			}

			dn = slash;

			if (EngineTrace.staticTracer.getLevel() >= VERBOSE_TRACE)
			{
				EngineTrace.staticTracer.trace(CONVERTED_DN, messageSource, dn);
			}
		}

		//
		// Now resolve the (possibly converted) dn to an entry id.
		//
		return DDSServ.getLocalEntryID( dn );
	}

	/**
	* @return The handle that can be used to retrieve the chunks.
	*/
	static int registerResult(byte[] result, int lingerMinutes, long entryID,
			long rightsBits)
		throws DSErr, IllegalStateException
	{
		// The returned handle is the key for later getResultChunk, checkResultRights and
		// discardResult calls.
		return instance.verbResults.registerResult(result, lingerMinutes,
			entryID, rightsBits);
	}

	static int registerResult(byte[] result, int lingerMinutes, long entryID,
			String attrName, long rightsBits)
		throws DSErr, IllegalStateException
	{
		return instance.verbResults.registerResult(result, lingerMinutes,
			entryID, attrName, rightsBits);
	}

	static boolean checkResultRights(int handle, long clientID)
		throws DSErr
	{
		// A result registered with an attribute name is checked against the client's rights on
		// that attribute; otherwise it is checked against rights on the entry itself.
		String attrName = getResultAttrName(handle);
		long clientRights;
		if (attrName == null)
		{
			clientRights = MiscDS.getEntryRights(getResultEntryID(handle), clientID);
		}
		else
		{
			clientRights = MiscDS.getAttributeRights(getResultEntryID(handle),
				clientID, attrName);
		}
		// Access needs only one shared bit: stored bits 0x2 pass with client rights 0x3 but fail
		// with 0x1. An unknown handle throws an invalid-handle DSErr from the store.
		return (clientRights & instance.verbResults.getResultRightsBits(handle)) != 0;
	}

	static long getResultEntryID(int handle)
		throws DSErr
	{
		return instance.verbResults.getResultEntryID(handle);
	}

	static String getResultAttrName(int handle)
		throws DSErr
	{
		return instance.verbResults.getResultAttrName(handle);
	}

	/**
	* Does nothing if the handle is invalid.
	*/
	static void discardResult(int handle)
	{
		instance.verbResults.discardResult(handle);
	}

	/**
	 * Each call pushes the result's expiration out by lingerMinutes, and the call returns null
	 * once every byte has been handed out.
	 */
	static byte[] getResultChunk(int handle, int maxOutSize, int lingerMinutes)
		throws DSErr
	{
		if (instance == null)
		{
			throw new IllegalStateException(NOT_INITIALIZED_MSG);
		}
		return instance.verbResults.getResultChunk(handle, maxOutSize,
			lingerMinutes);
	}

	//******************************************************************
	// Common I/O methods
	//******************************************************************

	static String WGetUTF8String(InputStream is)
		throws IOException
	{
		// Reads a 32-bit byte count, then exactly that many bytes. Zero gives an empty string, and
		// a negative count or an early end of stream throws EOFException.
		int length = DSWire.WGetInt32(is);
		if (length == 0)
			return "";
		if (length < 0)
			throw new EOFException();

		// The buffer is capped at 8192 bytes, so a large declared length does not allocate all at
		// once; a length of 20000 is read in blocks of at most 8192, 8192 and 3616.
		int bufSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufSize);
		byte[] buf = new byte[bufSize];
		int remaining = length;
		while (remaining > 0)
		{
			int n = is.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		// Decoding happens only after all bytes are collected, so a multi-byte character split
		// across reads still decodes correctly.
		return out.toString("UTF-8");
	}

	//******************************************************************
	// Common event logging
	//******************************************************************

	static void logEvent(
		int eventID, long targetEntryID,
		long clientID,
		byte[] outbuf,
		DSErr dserr)
	{
		logEvent(eventID, targetEntryID, null, clientID, outbuf, dserr);
	}

	/**
	* Inserts an entry in the persistent event log.
	*
	* @param eventID event messageId (I18N resource)
	* @param targetEntryID entry id of the target object (-1 if N/A)
	* @param subTarget description of a sub-target to go along with targetEntryID
	* @param clientID entry id of the originator
	* @param outbuf raw wire data, or null if not applicable
	* @param dserr error code, or null if not applicable
	*/
	static void logEvent(
		int eventID, long targetEntryID,
		String subTarget,
		long clientID,
		byte[] outbuf,
		DSErr dserr)
	{
		// An event ID of -1 means nothing is logged.
		if( eventID == -1 )
		{
			return;
		}

		// Convert target ID to DName
		String targetDN = (targetEntryID == -1) ?
			null : MiscDS.getEntryDN(targetEntryID);

		// Convert originator ID to DName
		String originatorDN = MiscDS.getEntryDN(clientID);

		// Get string description of error.
		String errdesc = null;
		// Falls back to toString when the localized message is null or empty.
		if (dserr != null) {
			errdesc = dserr.getLocalizedMessage();
			if (errdesc == null || errdesc.length() == 0)
		    		errdesc = dserr.toString();
		}

	    // The flag arguments follow which inputs exist: 6 when there is no error and 4 when there
	    // is one, 1 beside each DN only when that DN is non-null, and an error code of 0 when
	    // dserr is null.
	    PersistentLog.logGenericEvent(
		    Events.Component(0),
		    Events.ontarioEvent(eventID),
		    (dserr == null) ? 6L : 4L,
		    originatorDN,
		    (originatorDN == null) ? 0L : 1L,
		    targetDN,
		    (targetDN == null) ? 0L : 1L,
		    subTarget,
		    errdesc,
		    null,	/* toActor */
		    null,	/* toResource */
		    0L,		/* entryM1 */
		    0L,		/* entryP1 */
		    (dserr == null) ? 0L : dserr.getCode(),
		    0L,		/* entryAttach */
		    0L,		/* optionsFlag */
		    outbuf);
	}

	//******************************************************************
	// Constructor
	//******************************************************************

	private DirXMLVerbs()
		throws IllegalArgumentException, IllegalStateException
	{
		setHandler = new SetVerbHandler();
		getHandler = new GetVerbHandler();
		getMap = new HashMap();
		setMap = new HashMap();
		verbResults = new ChunkyResults();

		// Factories in setMap serve sub-verbs of verb 120, and those in getMap serve verb 121.
		setMap.put(new Integer(11),
			new OpenDriverAction.Factory());
		setMap.put(new Integer(16),
			new InitDriverObject.Factory());
		setMap.put(new Integer(18),
			new CacheUtil.Factory());
		setMap.put(new Integer(24),
			new NotifyJobUpdate.Factory());
		setMap.put(new Integer(25),
			new StartJob.Factory());
		setMap.put(new Integer(26),
			new AbortJob.Factory());
		setMap.put(new Integer(7),
			new MigrateApp.Factory());
		setMap.put(new Integer(28),
			new QueueEvent.Factory());

		getMap.put(new Integer(12),
			new GetChunkedResult.Factory());
		getMap.put(new Integer(13),
			new CloseChunkedResult.Factory());
		getMap.put(new Integer(15),
			new CheckObjectPassword.Factory());
		getMap.put(new Integer(23),
			new DiscoverJobs.Factory());
		getMap.put(new Integer(27),
			new GetJobState.Factory());
		getMap.put(new Integer(29),
			new CheckJobConfig.Factory());

		// Registration comes last, so any request that arrives afterward finds both maps already
		// filled.
		VerbProcessor.registerHandler(setHandler, 120);
		VerbProcessor.registerHandler(getHandler, 121);
	}

	//******************************************************************
	// Inner classes
	//******************************************************************

	private class SetVerbHandler implements VerbHandler
	{
		public byte[] processVerb(long clientID, byte[] inBuffer, int maxOutSize)
			throws DSErr
		{
			// Get sub-verb number
			int subVerb;
			PositionInputStream is;
			try
			{
				is = new PositionInputStream(
					new ByteArrayInputStream(inBuffer));
				// The stream is left just past the sub-verb number, so the chosen handler reads
				// its own fields from there; the raw buffer is passed along as well.
				subVerb = DSWire.WGetInt32(is);
			}
			catch (IOException e)
			{
				// A buffer too short to hold the sub-verb number is rejected with this code before
				// any lookup.
				throw new DSErr(-641);
			}

			// Have handler process the subverb
			SubVerbHandlerFactory factory = (SubVerbHandlerFactory)
				setMap.get(new Integer(subVerb));
			SubVerbHandler handler;
			// A new handler is made for each request, so handlers share no state between calls. An
			// unknown sub-verb, or a factory that returns null, ends in DSErr -714.
			if (factory != null && (handler = factory.newHandler()) != null)
			{
				EngineTrace.staticTracer.trace(PROCESSING_SUBVERB, messageSource,
					handler.getSubVerbName());
				return handler.processSubVerb(clientID, subVerb, is,
					inBuffer, maxOutSize);
			}
			else
			{
				throw new DSErr(-714);
			}
		}

		public String getVerbName()
		{
			return "DSV_SET_REPLICATION_FILTER";
		}
	}

	private class GetVerbHandler implements VerbHandler
	{
		public byte[] processVerb(long clientID, byte[] inBuffer, int maxOutSize)
			throws DSErr
		{
			// Get sub-verb number
			int subVerb;
			PositionInputStream is;
			try
			{
				is = new PositionInputStream(
					new ByteArrayInputStream(inBuffer));
				// Parses the sub-verb in the same way as SetVerbHandler, but looks it up in
				// getMap, which holds the chunked-result sub-verbs 12 and 13.
				subVerb = DSWire.WGetInt32(is);
			}
			catch (IOException e)
			{
				throw new DSErr(-641);
			}

			// Have handler process the subverb
			SubVerbHandlerFactory factory = (SubVerbHandlerFactory)
				getMap.get(new Integer(subVerb));
			SubVerbHandler handler;
			if (factory != null && (handler = factory.newHandler()) != null)
			{
				EngineTrace.staticTracer.trace(PROCESSING_SUBVERB, messageSource,
					handler.getSubVerbName());
				return handler.processSubVerb(clientID, subVerb, is,
					inBuffer, maxOutSize);
			}
			else
			{
				throw new DSErr(-714);
			}
		}

		public String getVerbName()
		{
			return "DSV_GET_REPLICATION_FILTER";
		}
	}

}
