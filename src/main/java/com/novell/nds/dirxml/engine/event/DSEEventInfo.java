package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.Association;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.SchemaCache;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.cache.CorruptCacheException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.Base64Codec;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCCounterValue;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * An object to contain DirXML Server event information as well as a method to
 * construct an outbound event-like document fragment.
 */
public final class DSEEventInfo {
		
	/**
	 * Constant identifying the DirXML Server event version. This version is
	 * specific to the event format contained in the event cache.
	 */
	public static final byte DXEVENT_VERSION = 0x01;

	/**
	 * Minimum size of an event.
	 */
	public static final int EVENT_MIN_SIZE = 12;

	/**
	 * Maximum size of an event.
	 */
	public static final int EVENT_MAX_SIZE = 128 * 1024;
	
	public static final byte[] MAGIC_MARKER = { 'a', 'Z', 'b', 'Y' };
	
	/**
	 * The schema name for unknown base classes.
	 */
	public static final String BAD_SCHEMA_NAME = "Unknown";
	
	/**
	 * Min valid value for iType.
	 */
	public static final int DXET_MIN_VALUE = 0;
	
	/**
	 * An event type that Ndsd recognizes but should be ignored. 
	 */
	public static final int DXET_IGNORE				= DXET_MIN_VALUE + 0;
	
	/**
	 * Add attribute value event type.
	 */
	public static final int DXET_ADD_VALUE				= DXET_MIN_VALUE + 1;
	 
	/**
	 * Remove attribute value event type.
	 */
	public static final int DXET_REMOVE_VALUE			= DXET_MIN_VALUE + 2;
	 
	/**
	 * Add entry event type.
	 */
	public static final int DXET_ADD_ENTRY				= DXET_MIN_VALUE + 3;
	 
	/**
	 * Modify entry event type.
	 */
	public static final int DXET_MODIFY_ENTRY			= DXET_MIN_VALUE + 4;
	 
	/**
	 * Remove entry event type.
	 */
	public static final int DXET_REMOVE_ENTRY			= DXET_MIN_VALUE + 5;
	 
	/**
	 * Move entry event type.
	 */
	public static final int DXET_MOVE_SRC_ENTRY		= DXET_MIN_VALUE + 6;
	 
	/**
	 * Rename entry event type.
	 */
	public static final int DXET_RENAME_ENTRY			= DXET_MIN_VALUE + 7;
	 
	/**
	 * Resynchronize entry event type.
	 */
	public static final int DXET_RESYNC_ENTRY			= DXET_MIN_VALUE + 8;
	 
	/**
	 * Custom event event type.
	 */
	public static final int DXET_CUSTOM_EVENT			= DXET_MIN_VALUE + 9;
	 
	/**
	 * Request resynchronization event type.
	 */
	public static final int DXET_REQUEST_RESYNC		= DXET_MIN_VALUE + 10;
	 
	/**
	 * Max valid value for iType.
	 */
	public static final int DXET_MAX_VALUE				= DXET_REQUEST_RESYNC;
	 
	/**
	 * Flag for special move handling.
	 */
	public static final byte DXFLAG_SPECIAL_MOVE_HANDLING = 0x01;
	
	/**
	 * List of the string names for each event type.
	 */
	public static final String TYPE_NAMES[] = {
				"ignore",				// DXET_IGNORE
				"add-value",			// DXET_ADD_VALUE
				"remove-value",			// DXET_REMOVE_VALUE
				"add-entry",			// DXET_ADD_ENTRY
				"modify-entry",			// DXET_MODIFY_ENTRY
				"remove-entry",			// DXET_REMOVE_ENTRY
				"move-entry",			// DXET_MOVE_SRC_ENTRY
				"rename-entry",			// DXET_RENAME_ENTRY
				"resync-entry",			// DXET_RESYNC_ENTRY
				"custom-event",			// DXET_CUSTOM_EVENT
				"request-resync"		// DXET_REQUEST_RESYNC
	};
		
	// An integer identifying the event type.
	protected int iType = 0;
	
	// A timestamp of the event, as a 64-bit integer.
	protected long timestamp = 0L;
	
	// The OID of the entry associated with the event.
	protected ObjectID objectID = null;
	
	// Internal eventID used by the Engine.
	protected String eventID = null;
	
	// The value associated with the attribute of the event.
	protected DSEAttributeValue attrVal = null;
	
	// The previous distinguished name of the entry.
	protected String oldDN = null;
	
	// Number of seconds.
	protected int seconds = 0;
	
	// An array of bytes to represent a binary large object.
	protected byte[] blob = null;

	// Flags value.
	protected byte flags = 0;
		
	// Cached setting for using password event values (-1 = not yet read).
	protected int nspmValueFlag = -1;
	
	/**
	 * The context to use when helping build outbound event output.
	 */
	protected JCContext context = null;
	
	/**
	 * The end transaction event to use when helping build outbound event output.
	 */
	protected DSEEventInfo endTransaction = null;

	/**
	 * Do raw event processing.
	 */
	protected boolean doRaw = false;

	/**
	 * The driver to use when helping build outbound event output.
	 */
	protected String driverDN = null;

	/**
	 * The trusteeEntryID to use to help decrypt an nspmDistributionPassword attribute value.
	 */
	protected long trusteeEntryID = -1;

	/**
	 * A cached handle to aid in decrypting an nspmDistributionPassword attribute value.
	 */
	protected long spmaHandle = 0;
	
	/**
	 * Contruct an object by deserializing an input stream into an object.
	 * 
	 * @param eis
	 * @param sizeof
	 * @throws IOException
	 */
	protected DSEEventInfo(DxEventInputStream eis, int sizeof)
			throws IOException {
		
		byte[] marker = new byte[MAGIC_MARKER.length];
		
		try {
			// Every event, ignore headers included, has the marker right after the size field. A
			// short read is reported as corruption rather than EOF.
			eis.readAll(marker);
		} catch(EOFException eofe) {
			throw new CorruptCacheException("Magic marker not present");
		}
		
		if(Arrays.equals(marker, MAGIC_MARKER)==false) {
			throw new CorruptCacheException("Magic marker is incorrect");	
		}
		
		iType = eis.read_uint8();
		
		if(iType < DXET_MIN_VALUE || iType > DXET_MAX_VALUE) {
			throw new CorruptCacheException("Event type is incorrect.");
		}
		
		// Allow the ignore event type to be valid for any size.
		if(iType == DXET_IGNORE) {
			// Returns before the size and version checks, so an ignore header may declare any
			// length. All other fields keep their defaults.
			return;
		}
		
		// sizeof excludes the 4-byte size field. The minimum of 12 is the fixed header: 4 marker +
		// 1 type + 1 version + 6 timestamp.
		if(sizeof < EVENT_MIN_SIZE || sizeof > EVENT_MAX_SIZE) {
			throw new CorruptCacheException("Event size is incorrect.");
		}
		
		int eventVersion = eis.read_uint8();
		
		if(eventVersion!=DXEVENT_VERSION) {
			throw new CorruptCacheException("Event version is incorrect.");
		}
		
		// The 6-byte timestamp is a 32-bit high part and a 16-bit low part. High 1000 and low 5
		// give (1000 << 16) | 5 = 65536005.
		long high = ((long)eis.read_uint32() & 0xffffffffL);
		long low = (long)eis.read_uint16() & 0xffffL;
		this.timestamp = high << 16 | low;
		
		// The field order for each type must match the byte layout in the cache. A mismatch
		// misreads everything after it.
		switch(iType) {
		case DXET_ADD_VALUE:
		case DXET_REMOVE_VALUE:
			attrVal = DSEAttributeValueFactory.createValue(eis);
			break;		
		case DXET_ADD_ENTRY:
		case DXET_MODIFY_ENTRY:
		case DXET_REMOVE_ENTRY:
			objectID = new ObjectID(eis);
			eventID = eis.readString();
			flags = eis.read_uint8();
			break;		
		case DXET_MOVE_SRC_ENTRY:				
		case DXET_RENAME_ENTRY:
			objectID = new ObjectID(eis);
			eventID = eis.readString();
			oldDN = eis.readString();
			flags = eis.read_uint8();
			break;		
		case DXET_RESYNC_ENTRY:
			// Unlike the other entry events, resync carries the event ID first and only an entry
			// ID, so class, DN and associations are not read from the stream.
			eventID = eis.readString();
			objectID = new ObjectID(eis.readEntryID());
			flags = eis.read_uint8();
			break;
		case DXET_CUSTOM_EVENT:
			blob = eis.readOctets();
			break;
		case DXET_REQUEST_RESYNC:
			seconds = eis.read_uint32();							
			break;		
		}
	}
	
	/**
	 * Protected Constructor for nested helper objects.
	 */
	protected DSEEventInfo() {
	}
	
	/**
	 * Attempt to deserialize an object from the input stream.
	 * 
	 * @param eis
	 * @return a deserialized DSEEventInfo object.
	 * @throws IOException
	 */
	public static DSEEventInfo construct(DxEventInputStream eis) 
		throws IOException {
				
		// The mark covers the whole event, so reset can rewind to before the size field however
		// much was read.
		eis.mark(Integer.MAX_VALUE);
		
		try {	
			int sizeOf = eis.read_uint32();
				
			DSEEventInfo event = new DSEEventInfo(eis, sizeOf);
	
			// Return to the start of the object
			eis.reset();
			// Skip past the object			
			eis.skip(sizeOf + 4);
			
			return event;
			
		} catch(CorruptCacheException cce) {
			// On any failure the stream is rewound to the event start. Other I/O errors,
			// truncation included, are reported as CorruptCacheException.
			eis.reset();
			throw cce;
			
		} catch(IOException e) {
			eis.reset();
			throw new CorruptCacheException(e.getMessage());	
		}
	}
	
	/**
	 * Constructs an artificial resync cache entry
	 * @param entryID - local-id of entry
	 * @param eventID - the event ID
	 * @return DXET_RESYNC_ENTRY event object
	 */
	public static DSEEventInfo constructResyncEntry ( long entryID, String eventID ) {
		DSEEventInfo event = new DSEEventInfo();
		event.iType = DSEEventInfo.DXET_RESYNC_ENTRY;
		event.objectID = new ObjectID(entryID);
		event.eventID = eventID;
		// Artificial timestamps put whole seconds in the high part and 0 in the low 16 bits. 1000
		// seconds give 65536000, shown as "1000#0".
		event.timestamp = (new Date()).getTime() / 1000;
		event.timestamp <<= 16;
		
		return event;			
	}

	/**
	 * Constructs an artificial Modify event
	 * @param entryID - local-id of entry
	 * @param eventID - the event ID
	 * @param timestamp - the timestamp for the event. (Note: passing 0 will cause a generated timestamp).
	 * @return DXET_MODIFY_ENTRY event object
	 */
	public static DSEEventInfo constructModifyEntry ( long entryID, String eventID, long timestamp ) {
		return constructModifyEntry ( null, entryID, eventID, timestamp);
	}
	
	/**
	 * Constructs an artificial Modify event
	 * @param context - a JCContext turned on the endpoint to do lookups on.
	 * @param entryID - local-id of entry
	 * @param eventID - the event ID
	 * @param timestamp - the timestamp for the event. (Note: passing 0 will cause a generated timestamp).
	 * @return DXET_MODIFY_ENTRY event object
	 */
	public static DSEEventInfo constructModifyEntry ( JCContext context, long entryID, String eventID, long timestamp ) {
		DSEEventInfo event = new DSEEventInfo();
		event.iType = DSEEventInfo.DXET_MODIFY_ENTRY;
		event.eventID = eventID;
		event.timestamp = timestamp;
		// Zero means "generate one", so an explicit timestamp of 0 cannot be set.
		if (timestamp == 0) {
			event.timestamp = (new Date()).getTime() / 1000;
			event.timestamp <<= 16;
		}
		
		event.objectID = new ObjectID(entryID);
		// If they pass us a context, freshen up the ObjectID fields. (As opposed to the constructor)
		if (context != null) {
			event.objectID.freshen(context);
		}
		
		return event;			
	}
	
	/**
	 * Constructs an artificial Move event
	 * @param entryID - local-id of entry
	 * @param oldDN - previous DN of entry
	 * @param eventID - the event ID
	 * @return DXET_MOVE_SRC_ENTRY event object
	 */
	public static DSEEventInfo constructMoveEntry ( long entryID, String oldDN, String eventID ) {
		return constructMoveEntry ( null, entryID, oldDN, eventID );
	}

	/**
	 * Constructs an artificial Move event
	 * @param context - a JCContext turned on the endpoint to do lookups on.
	 * @param entryID - local-id of entry
	 * @param oldDN - previous DN of entry
	 * @param eventID - the event ID
	 * @return DXET_MOVE_SRC_ENTRY event object
	 */
	public static DSEEventInfo constructMoveEntry ( JCContext context, long entryID, String oldDN, String eventID ) {
		DSEEventInfo event = new DSEEventInfo();
		event.iType = DSEEventInfo.DXET_MOVE_SRC_ENTRY;
		event.eventID = eventID;
		event.timestamp = (new Date()).getTime() / 1000;
		event.timestamp <<= 16;
		event.objectID = new ObjectID(entryID);
		// If they pass us a context, freshen up the ObjectID fields. (As opposed to the constructor)
		if (context != null) {
			event.objectID.freshen(context);
		}
		
		event.oldDN = oldDN;
		
		return event;			
	}
	
	/**
	 * Construct an ignore event based on the length of bytes to skip.
	 * 
	 * @param length The number of bytes to skip.
	 * @return a byte array with the ignore event.
	 */
	public static byte[] constructIgnoreHeader(long length) {
		// The header is 9 bytes: size, marker and type. The bytes it covers follow it unchanged.
		int size = 4 + MAGIC_MARKER.length + 1;
		
		byte[] array = new byte[size];
				
		// The stored size excludes the four bytes of the size field itself.
		length -= 4L;
		
		// Big-endian, low 32 bits only. A length of 100 is stored as 96 (bytes 00 00 00 60), and
		// construct then skips 96 + 4 = 100 bytes from the header start.
		array[0] = (byte)((length >> 24) & 0xffL);
		array[1] = (byte)((length >> 16) & 0xffL);
		array[2] = (byte)((length >> 8) & 0xffL);
		array[3] = (byte)((length & 0xffL));
				
		System.arraycopy(
			MAGIC_MARKER, 0,		// src
			array, 4,				// dest
			MAGIC_MARKER.length); 
		
		// Event type is ignore.
		array[4+MAGIC_MARKER.length] = 0;
			
		return array;
	}
	
	/**
	 * Check whether the input stream is positioned at the start of an event.
	 * 
	 * @param eis
	 * @return true if the input stream is positioned at the start of a 
	 * valid event, false if it not a valid event start.
	 * @throws IOException
	 */
	public static boolean isValidEventStart(DxEventInputStream eis) 
		throws IOException {
			
		// The stream is always reset, so this check never advances it. Version and body are
		// checked only by validate and construct.
		eis.mark(Integer.MAX_VALUE);
		
		try {
			// Reading sizeOf is pretty much a no op as 
			// there is a chance the start of a valid event
			// is not actually at that location.
			
			int sizeOf = eis.read_uint32();
			
			byte[] marker = new byte[MAGIC_MARKER.length];
			
			try {
				eis.readAll(marker);
			} catch(EOFException eofe) {
				throw new CorruptCacheException("Magic marker not present");
			}
			
			if(Arrays.equals(marker, MAGIC_MARKER)==false) {
				throw new CorruptCacheException("Magic marker is incorrect");	
			}
					
			int iType = eis.read_uint8();
			
			if(iType < DXET_MIN_VALUE || iType > DXET_MAX_VALUE) {
				throw new CorruptCacheException("Event type is incorrect.");
			}
			
			if(iType!=DXET_IGNORE) {
				if(sizeOf < EVENT_MIN_SIZE || sizeOf > EVENT_MAX_SIZE) {
					throw new CorruptCacheException("Event size is incorrect.");
				}
			}
			
		} catch(CorruptCacheException cce) {
			return false;
			
		} catch(IOException e) {
			return false;
			
		} finally {
			eis.reset();
		}
		
		return true;
	}
	/**
	 * Validate the specified data represents a valid event.
	 * 
	 * @param eis
	 * @throws IOException
	 */
	public static void validate(DxEventInputStream eis) 
		throws IOException {
		
		eis.mark(Integer.MAX_VALUE);
		
		try {	
			int sizeOf = eis.read_uint32();
		
			// Just throw away the data.
			// The following will produce a side effect where the
			// event timestamp and the specified event content will
			// be made sure are valid.
			new DSEEventInfo(eis, sizeOf);

			// Reset on success too, so validation leaves the stream where it was.
			eis.reset();
			
		} catch(CorruptCacheException cce) {
			eis.reset();
			throw cce;
			
		} catch(IOException e) {
			eis.reset();
			throw new CorruptCacheException(e.getMessage());
		}
	}
	
	/**
	 * Return the type of the event that this object represents.
	 * 
	 * @return an integer that is one of the DSEEventInfo.DXET_* values.
	 */
	public int getType() {
		return iType;
	}
	
	public String getTimestampString() {
		StringBuffer buffer = new StringBuffer();
		// Renders the high part, '#', then the low 16 bits: 65536005 gives "1000#5".
		buffer.append(Long.toString(timestamp>>>16));
		buffer.append('#');
		buffer.append(Integer.toString((int)timestamp & 0xffff));
		return buffer.toString();
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public DSEAttributeValue getAttrValue() {
		return attrVal;
	}
	
	public ObjectID getObjectID() {
		return objectID;
	}
	
	public String getEventID() {
		return eventID;
	}
	
	public String getOldDN() {
		return oldDN;
	}
	/**
	 * Returns the Blob value.
	 * @return the Blob value.
	 */
	public byte [] getBlob() {
		return blob;
	}
	
	public int getSeconds() {
		return seconds;
	}
	
	public byte getFlags() {
		return flags;
	}
	
	/**
	 * Given a JCContext, return a document fragment containing an DOM event
	 * in XML form.
	 * 
	 * @param context The initialized context to give to any method that needs
	 * a context when reading more data out of the server.
	 * @param endTransaction The end transaction event. This is needed by the 
	 * constructor during deferred value processing, so that the object for the
	 * event need not be reread from the server. This parameter can be null if there
	 * is no relevant end transaction event.
	 * @return an array of Elements containing the XML form of the event. A null
	 * will be returned if a null list of parentNode Elements is passed.
	 * Additionally a null will be returned in the event that an error occured during
	 * event construction. For more information on failures, use nvEngTrace to provide
	 * proper diagnostics. 
	 */
	public Element[] toXML(
		JCContext context,
		String driverDN,
		EngineTrace tracer,
		Element[] parentNodes,
		DSEEventInfo endTransaction)
		throws VRDException {
		return toXML(context, driverDN, tracer, parentNodes, endTransaction, false);
		}


	/**
	 * Given a JCContext, return a document fragment containing an DOM event
	 * in XML form.
	 * 
	 * @param context The initialized context to give to any method that needs
	 * a context when reading more data out of the server.
	 * @param endTransaction The end transaction event. This is needed by the 
	 * constructor during deferred value processing, so that the object for the
	 * event need not be reread from the server. This parameter can be null if there
	 * is no relevant end transaction event.
	 * @param doRaw True if the event should be constructed in raw form. Raw form
	 * eliminates all extra event elements and timestamps. In raw form there is only
	 * the main event operation (add, modify, rename, delete, sync). Also the mapping of
	 * the associations to operations is not done.
	 * @return an array of Elements containing the XML form of the event. A null
	 * will be returned if a null list of parentNode Elements is passed.
	 * Additionally a null will be returned in the event that an error occured during
	 * event construction. For more information on failures, use nvEngTrace to provide
	 * proper diagnostics. 
	 */
	public Element[] toXML(
		JCContext context,
		String driverDN,
		EngineTrace tracer,
		Element[] parentNodes,
		DSEEventInfo endTransaction,
		boolean doRaw)
		throws VRDException {
		// These fields hold only for this call. finally clears all but driverDN, which stays for
		// the trustee lookup and cleanup.
		this.context = context;
		this.driverDN = driverDN;
		this.endTransaction = endTransaction;
		this.doRaw = doRaw;
		
		dump(tracer);
		
		Element[] returns = null;
		
		try {
			// DXET_IGNORE has no case and so yields null.
			switch(getType())
			{
				case DXET_ADD_VALUE:
				{
					returns = constructAddValue(parentNodes);
					return returns;
				}
				case DXET_REMOVE_VALUE:
				{
					returns = constructRemoveValue(parentNodes);
					return returns;
				}
				case DXET_ADD_ENTRY:
				{
					returns = constructAdd(parentNodes);
					return returns;
				}
				case DXET_MODIFY_ENTRY:
				{
					returns = constructModify(parentNodes);
					return returns;
				}
				case DXET_REMOVE_ENTRY:
				{
					returns = constructDelete(parentNodes);					
					return returns;
				}
				case DXET_MOVE_SRC_ENTRY:
				{
					returns = constructMove(parentNodes);					
					return returns;
				}
				case DXET_RENAME_ENTRY:
				{
					returns = constructRename(parentNodes);
					return returns;
				}
				case DXET_RESYNC_ENTRY:
				{
					returns = constructSync(parentNodes);
					return returns;
				}
				case DXET_CUSTOM_EVENT:
				{
					returns = constructCustomEvent(parentNodes);
					return returns;
				}
				case DXET_REQUEST_RESYNC:
				{
					returns = constructRequestResync(parentNodes);
					return returns;
				}
			}
		} catch(VRDException vrde) {
			// 9154: the event can be retried, so pass it on.
			if(vrde.getErrorCode()==Errors.E_ENTRY_WAS_DELETED) {
				throw vrde;
			}
			
			StatusLog.log(vrde);
			
		} catch(Throwable t) {
			// The function must consume the exception but post an error
			// because there are upstream handlers that are expecting the
			// function to fail quietly and not propagate the error.
	
			StatusLog.log(t);
	
		} finally {
			this.context = null;
			this.endTransaction = null;
			this.doRaw = false;
		}
		
		return null;
		
	}
	

	/**
	 * This cleans out any member data that needs to be cleaned up.
	 */
	public void cleanup() {
		if (spmaHandle != 0) {
			try {
				// Releases the handle made by getSpmaHandle. Errors are ignored and the handle is
				// zeroed regardless, so a second cleanup does nothing.
				SPMAgent.nspmDistPasswordValueCleanup(spmaHandle);		
			} catch (DSErr dse) {
				// Ignore.
			}
			spmaHandle = 0;
		}
		
		// Reset so that a later driverDN is looked up afresh.
		trusteeEntryID = -1;
		driverDN = null;
	}


	/**
	 * Determine whether to use the nspmEventValue for retrieving the nspmDistributionPassword.
	 * Use caching to reduce time to check for registry.
	 * @return true to use the nspmDistributionPassword event value.
	 */
	private boolean useNspmEventValue() {
		if (nspmValueFlag == -1) {
			// Read once per event object. A missing registry caches false.
			ConfigAbstraction registry = (ConfigAbstraction )ThreadGroupVars.get("registry");
			nspmValueFlag = ((registry != null) && registry.getECVs().getUsePasswordEventValues())?1:0;
		}
		
		return nspmValueFlag == 1;
	}


	/**
	 * @return trustee's entry ID
	 * @throws DSErr a DS error
	 */
	private long getTrusteeEntryID () throws DSErr {
		// -1 marks "not yet read". With no driverDN, -1 is returned and nothing is cached.
		if (trusteeEntryID == -1 && driverDN != null) {
			trusteeEntryID = DDSServ.getLocalEntryID(driverDN);
		}
		
		return trusteeEntryID;
	}
	
	/**
	 * Return a handle to be used for password management.
	 * @return handle to be used for password management.
	 * @throws DSErr a DS error
	 */
	private long getSpmaHandle () throws DSErr {
		if (spmaHandle == 0) {
			// Created once and reused until cleanup. getDeferredValue calls this on the
			// end-transaction event, so it uses that object's trustee and entry ID.
			spmaHandle = SPMAgent.nspmDistPasswordValueInit ( "Agent Dirxml", getTrusteeEntryID(), getObjectID().getEntryID() );
		}
		
		return spmaHandle;
	}
		
	/**
	 * Create a normalized add event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return an add node or null.
	 */
	private Element[] constructAdd(Element[] parent) throws VRDException {
		
		return constructEventOp(parent, "add");
	}

	/**
	 * Create a normalized modify event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a modify node or null.
	 */
	private Element[] constructModify(Element[] parent) throws VRDException {
		
		return constructEventOp(parent, "modify");
	}
			
	/**
	 * Create a normalized delete event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a delete node or null.
	 */
	private Element[] constructDelete(Element[] parent) throws VRDException {
		
		return constructEventOp(parent, "delete");
	}


	/**
	 * Create a normalized move event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a move node or null.
	 */
	private Element[] constructMove(Element[] parent) throws VRDException {
		
		Element[] syncs = null;
		Element[] renames = null;
		
		if(doRaw==false) {
			
			// The syncs emitted for a move carry timestamp 0, rendered "0#0". The real timestamp
			// is put back before the rename and move elements are built.
			long svTimestamp = this.timestamp;
			this.timestamp = 0;
			
			syncs = constructSync(parent);
			
			this.timestamp = svTimestamp;
				
			if(syncs!=null) {
				for(int i=0; i<syncs.length; i++) {
					syncs[i].setAttributeNS(null, "from-move", "true");
				}
				// A single sync with an empty association is returned on its own, flagged
				// from-move, and no rename or move follows it.
				if(syncs.length==1 && XdsUtil.getAssociationValue(syncs[0]).length()==0) {
					// No point in doing the rest of the move, it would take everything out of here anyway,
					// just return the sync with the move flag set on it.
					return syncs;
				}				
			}
			XdsDN d = new XdsDN(getObjectID().getDN(), NdsConstants.QSLASH_DELIMS_ARRAY);			
			String newRDN = d.getRDN(NdsConstants.QSLASH_DELIMS_ARRAY, 1); 
			d = new XdsDN(getOldDN(), NdsConstants.QSLASH_DELIMS_ARRAY);			
			String oldRDN = d.getRDN(NdsConstants.QSLASH_DELIMS_ARRAY, 1);
			
			// A rename is emitted only when the leaf RDN changed, e.g. CN=a moved and renamed to
			// CN=b. A container move that keeps the same leaf gives no rename.
			if(newRDN.equals(oldRDN)==false) {
				renames = constructRename(parent);
			}
			
		}

		Element[] ops = constructEventOp(parent, "move");
		if(ops != null){
			String[] dnForms = XdsUtil.getDNForms(getOldDN());
			for(int i=0; i < ops.length; i++)
			{
				ops[i].setAttributeNS(null, "old-src-dn", dnForms[0]);
				ops[i].setAttributeNS(null, "qualified-old-src-dn", dnForms[1]);
			}
			// Adds a parent child under each move node with the new parent's DN forms, its entry
			// ID and, when exactly one exists, its association for this driver.
			constructMoveParent(ops);
		}

		if(doRaw==false) {
			
			int sl = syncs==null?0:syncs.length;
			int rl = renames==null?0:renames.length;
			int ml = ops==null?0:ops.length;
			
			if(sl>0 || rl>0) {
				Element[] cm_ops = new Element[ops.length + syncs.length + rl];
				
				// The combined output order is syncs, then renames, then moves.
				int at = 0;
				if(sl>0) {
					System.arraycopy(syncs, 0, cm_ops, at, sl);
					at += sl;
				}
				if(rl>0) {
					System.arraycopy(renames, 0, cm_ops, at, rl);
					at += rl;
				}
				if(ml>0) {
					System.arraycopy(ops, 0, cm_ops, at, ml);
				}
				
				ops = cm_ops;
			}					
		}
		
		return ops;
	}

	/**
	 * Given the source entry context, find the new parents association and parent src-dn and
	 * add these to the move node.
	 *
	 * @param moveNodes The move nodes that have just been constructed.
	 */
	protected void constructMoveParent(Element[] moveNodes)
	{
		// Get the parent DN from the object itself.
		XdsDN d = new XdsDN(getObjectID().getDN(), NdsConstants.QSLASH_DELIMS_ARRAY);
		String[] DNs = d.split(NdsConstants.QSLASH_DELIMS_ARRAY);
		String[] parentDNForms = XdsUtil.getDNForms(DNs[0]);
		JCValue[] assocrefs = null;
		JCContext localContext = null;
		long parentID = -1;
		
		// Lookup failures are swallowed. parentID then stays -1, so src-entry-id is omitted, and
		// assocrefs stays null.
		try
		{
			// Duplicated so that setEntryID does not move the caller's context. The copy is freed
			// in finally.
			localContext = context.duplicate();
			localContext.setEntryID(getObjectID().getEntryID());
			JCEntryInfo info = JClient.getEntryInfo(localContext, 256);
			parentID = info.getParentID();
			Entry parent = new Entry(parentID);
			assocrefs = Association.getAssociations(localContext, driverDN, parent);			
		}
		catch (Throwable t)
		{
			// keep whatever was read before the failure
		} 
		finally
		{
			if(localContext != null)
				localContext.free();
		}

		for(int i=0; i < moveNodes.length; i++)
		{
			Document doc = moveNodes[i].getOwnerDocument();
			Element elem = doc.createElementNS(null, "parent");
			moveNodes[i].appendChild(elem);
			elem.setAttributeNS(null, "src-dn", parentDNForms[0]);
			elem.setAttributeNS(null, "qualified-src-dn", parentDNForms[1]);

			if(parentID != -1){
				elem.setAttributeNS(null, "src-entry-id", Long.toString(parentID));
			}
			if(assocrefs != null){
				// Only a single association is written. With none or several, the parent carries
				// no assoc-ref.
				if(assocrefs.length == 1)
				{
					// append assoc-ref child to parent element
					elem.appendChild(NdsDtd.createAssociationElement(doc, ((JCPathValue)assocrefs[0]).getVolumePath(), -1));
				}
			}
		}
	}


	/**
	 * Create a normalized rename event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a rename node or null.
	 */
	private Element[] constructRename(Element[] parent) throws VRDException {
		
		Element[] ops = constructEventOp(parent, "rename");
		if(ops == null) {
			return null;
		}
		
		Element newName;
		
		String[] oldDNs = XdsUtil.getDNForms(getOldDN());
		
		XdsDN d = new XdsDN(getObjectID().getDN(), NdsConstants.QSLASH_DELIMS_ARRAY);
		char[] delimsToUse = NdsConstants.SLASH_DELIMS_ARRAY;
		ConfigAbstraction registry = (ConfigAbstraction)ThreadGroupVars.get("registry");
		// The qualified-rename ECV switches new-name to the qualified RDN form. Without a registry
		// the slash form is used.
		if(registry!=null && registry.getECVs().getQualifiedRenameValues()) {
			delimsToUse = NdsConstants.QSLASH_DELIMS_ARRAY;
		}
		String nodeValue = d.getRDN(delimsToUse, 1);
		String removeOldName = getRemoveOldName();
				
		for(int i=0; i<ops.length; i++) {
			
			ops[i].setAttributeNS(null, "old-src-dn", oldDNs[0]);
			ops[i].setAttributeNS(null, "qualified-old-src-dn", oldDNs[1]);
			ops[i].setAttributeNS(null, "remove-old-name", removeOldName);
			
			Document document = ops[i].getOwnerDocument();
			
			newName = document.createElementNS(null, "new-name");
			ops[i].appendChild(newName);
			
			Text text = document.createTextNode(nodeValue);
			newName.appendChild(text);		
		}
		
		return ops;
	}

	/**
	 * Get the remove old name flag, which should be true if the old name is not a naming value for
	 * the renamed entry.
	 * 
	 * @return Returns "true" or "false".
	 */
	private String getRemoveOldName() {
		JCContext localContext = null;
		// Defaults to "false" and stays so on any failure, so a failed check never asks for the
		// old name to be removed.
		String removeOldName = "false";
		
		try
		{
			localContext = context.duplicate();
			localContext.setEntryID(getObjectID().getEntryID());
			XdsDN oldDN = new XdsDN(getOldDN(), NdsConstants.QSLASH_DELIMS_ARRAY);
			// Walks every component of the old leaf RDN (more than one when the RDN is
			// multi-valued) and checks that each value is still present on the entry. The first
			// absent one makes remove-old-name "true".
			XdsDN.DNComponent c = oldDN.getComponent(oldDN.getComponentCount() - 1);
			while(c != null){
				JCCIstringValue ci = new JCCIstringValue(c.getType(), 7, 0, new JCTimestamp(), c.getValue());
				ci.operation = 7;
				if(!JClient.compareAttribute(localContext, ci))
				{
					removeOldName = "true";
					break;
				}
				c = c.getNext();
			}
		}
		catch (Throwable t)
		{
			// consume the exception
			removeOldName = "false";
		}
		finally
		{
			if(localContext != null)
				localContext.free();
		}

		return removeOldName;
	}


	/**
	 * Create a normalized sync event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a sync node or null.
	 */
	private Element[] constructSync(Element[] parent) throws VRDException {
		// Refreshes class name and class ID from the directory first, since resync and artificial
		// events are built from an entry ID alone.
		objectID.freshen(context);
		
		return constructEventOp(parent, "sync");
	}

	/**
	 * Create a normalized add-value event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return an add-attr node or null.
	 */
	private Element[]  constructAddValue(Element[] parent) throws VRDException {

		// Results are aligned with parent: slot i belongs to parent[i]. It is null for parents
		// that are neither add nor modify.
		Element[] returns = new Element[parent.length];
		
		for (int i = 0; i < parent.length; i++) {
			final String nodeName = parent[i].getNodeName();

			if (nodeName.equals("add")) {
				returns[i] = constructAddAttr(parent[i]);
			} else if (nodeName.equals("modify")) {
				returns[i] = constructModifyValue(parent[i], "add-value");
			} else {
				returns[i] = null;
			}
		}
		
		return returns;
	}

	/**
	 * Create a normalized remove-value event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a modify-attr node or null.
	 */
	private Element[] constructRemoveValue(Element[] parent) throws VRDException {
		Element[] returns = new Element[parent.length];
		
		// Only modify parents get a remove-value. Every other slot is null.
		for (int i = 0; i < parent.length; i++) {
			if (parent[i].getNodeName().equals("modify")) {
				returns[i] = constructModifyValue(parent[i], "remove-value");
			} else {
				returns[i] = null;
			}
		}
		
		return returns;
	}

	/**
	 * Create a normalized custom event PDV node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return an array of nodes clones from the XML string of the Custom Event
	 * or null.
	 */
	private Element[] constructCustomEvent(Element[] parent) throws VRDException { 		
		if(this.getBlob()==null) {
			return null;
		}
		
		XmlDocument doc = new XmlDocument(this.getBlob());
		
		Document xmldoc = doc.getDocumentNS();

		// A blob that does not parse raises 9054 carrying the parser's message.
		if(xmldoc==null) {
			throw new VRDException(
				Errors.E_PARSING_CUSTOM_EVENT,
				doc.getParserErrorMsgString());
		}
		
		Element docElement = xmldoc.getDocumentElement();
		
		Element[] events = null;
		
		if(docElement!=null) {
		
			// An nds document contributes every child of its input element. Any other root is
			// taken as the single event. A missing input element or root yields null.
			if(docElement.getNodeName().equals("nds")) {
				docElement = XdsUtil.getFirstChildElementByTagNameNS(docElement, null, "input");
				if(docElement!=null) {
					events = XdsUtil.getChildElements(docElement);
				}
			} else {
				events = new Element[1];
				events[0] = docElement;
			}
		}
		
		if(events==null) {
			return null;
		}
		
		// Output is event-major: returns[i*parent.length + j] is event i cloned into parent j. So
		// 2 events and 3 parents give 6 entries, with event 1 in parent 1 at index 4.
		Element[] returns = new Element[parent.length * events.length];
		
		
		int returnsIndex = 0;
		
		for(int i=0; i<events.length; i++) {
		
			// Decrypt the password of a generated-password event.
			if(events[i].getNamespaceURI()==null && events[i].getLocalName().equals("generated-password")) {
				decryptGeneratedPassword(events[i]);
			}
			
			for(int j=0; j<parent.length; j++) {
				
				returns[returnsIndex] =
					(Element)XdsUtil.cloneSubtree(
						parent[j].getOwnerDocument(),
						events[i]);
					
				parent[j].appendChild(returns[returnsIndex]);
				
				DOMUtil.addNamespaceDecls(returns[returnsIndex]);
				
				returnsIndex++;
			}
		}
		
		return returns;
	} 

	/**
	 * Decrypt the generated password.
	 * 
	 * @param customEvent The event to check for a generated password and decrypt
	 * if necessary.
	 */
	private void decryptGeneratedPassword(Element customEvent)
		throws VRDException {

		try {
			Element node = XdsUtil.getFirstChildElementByTagNameNS(customEvent, null, "password");
			if (node == null) {
				return;
			}
			String cipherText = XdsUtil.getNodeText(node);
			// A missing or empty password element is left as it is.
			if (cipherText == null || cipherText.length() == 0) {
				return;
			}
			byte[] rawData = Base64Codec.decode(cipherText);
			byte[] plainText = ConfigAbstraction.c90(rawData);
			String plainTextStr = new String(plainText, "UTF-8");
			XdsUtil.removeAllChildren(node);
			node.appendChild(customEvent.getOwnerDocument().createTextNode(plainTextStr));
		} catch (Throwable t) {
			throw new VRDException(Errors.E_PARSING_CUSTOM_EVENT, t.toString());
		}
	}

	/**
	 * Create a normalized request-resync event node.
	 * 
	 * @param parent The parent node to attach the relevant portion of the event.
	 * @return a request-resync node or null.
	 */
	private Element[] constructRequestResync(Element[] parent) {
		
		Element[] returns = new Element[parent.length];
		
		for (int i = 0; i < parent.length; i++) {
			
			Document doc = parent[i].getOwnerDocument();
			Element requestResync = doc.createElementNS(null, "request-resync");
			returns[i] = requestResync;
			parent[i].appendChild(requestResync);
			requestResync.setAttributeNS(null, "starting-time", Integer.toString(getSeconds()));
		}
		
		return returns;
	} 

	private Element[] constructEventOp(Element[] parentNodes, String name) throws VRDException {
		AssociationValue[] assocVal = null;
		// Associations carried in the event take precedence. The directory is read only when the
		// event has none, and never in raw mode or for delete.
		if(getObjectID().getAssociations()!=null && getObjectID().getAssociations().length>0) {
			assocVal = getObjectID().getAssociations();
		} else {
			// The event carries no associations, so read the
			// association values for this entry from the directory.
			if(doRaw==false &&
			   name != "delete") {
				JCValue[] values = null;
				try {
					values = Association.getAssociations(context, driverDN, new Entry(getObjectID().getEntryID()));
				} catch(VRDException vrde) {
					if(vrde.getCause()!=null && 
					   vrde.getCause() instanceof JCException) {
						// A -601 from the association read becomes error 9154, which toXML
						// rethrows instead of logging, so the event can be retried.
						if(((JCException)vrde.getCause()).getErrorCode()==DSErr.ERR_NO_SUCH_ENTRY) {
							throw new VRDException(Errors.E_ENTRY_WAS_DELETED);
						}
					}
					throw vrde;
				}
				if(values!=null) {
					ArrayList assoclist = new ArrayList(values.length);
					for(int j = 0; j < values.length; j++) {
						JCPathValue pathval = (JCPathValue)values[j];
						String scopePath = pathval.getVolumePath();
						int state = pathval.getNameSpace();
						// Any association with state 0 drops the whole event. The method returns
						// null, not a partial list.
						if(state == 0) {
							// A state of 0 means there is nothing to do.
							return null;
						}
						assoclist.add(new AssociationValue(scopePath, state));
					}
					assocVal = new AssociationValue[assoclist.size()];
					for(int j = 0; j < assocVal.length; j++) {
						assocVal[j] = (AssociationValue)assoclist.get(j);
					}
				}
			}
		}
		
		Element[] returns;
		
		if(doRaw) {
			returns = new Element[parentNodes.length];
		} else {
			// One element per parent per association, or one per parent when there are no
			// associations.
			returns = new Element[parentNodes.length * (assocVal==null?1:assocVal.length)];
		}
		
		for (int i = 0; i < parentNodes.length; i++) {
			Document doc = parentNodes[i].getOwnerDocument();
			if(assocVal==null) {
				returns[i] = doc.createElementNS(null, name);
				parentNodes[i].appendChild(returns[i]);
			} else {
				for(int j=0; j<assocVal.length; j++) {
					int index;
					// In raw mode returns has one slot per parent, and every association of that
					// parent writes to the same slot i.
					if(doRaw) {
						index = i;
					} else {
						// Non-raw results are laid out parent-major. With 2 parents and 3
						// associations, parent 1's third association lands at index 1*3+2 = 5.
						index = (i * assocVal.length) + j;
					}
					returns[index] = doc.createElementNS(null, name);
					// The same rule applies to associations carried by the event.
					if(assocVal[j].getState()==0) {
						// A state of 0 means there is nothing to do.
						return null;
					}
					Element assoc = NdsDtd.createAssociationElement(doc, assocVal[j].getValue(), assocVal[j].getState());
					returns[index].appendChild(assoc);
					parentNodes[i].appendChild(returns[index]);
				}
			}
		}
			
		int eventIDCounter = -1;
		// With more than one element, each gets a numbered event-id suffix so they stay distinct.
		// eventID "abc" over two elements gives "abc#0" and "abc#1". A single element keeps "abc"
		// unchanged.
		if(returns.length > 1) {
			eventIDCounter = 0;
		}

		String[] dnForms = XdsUtil.getDNForms(getObjectID().getDN());
		for (int i = 0; i < returns.length; i++) {
			// Only set class-name when a class name is known.
			if(getObjectID().getClassName()!=null) {
				returns[i].setAttributeNS(null, "class-name", getObjectID().getClassName());
			}
			if(getObjectID().getDN() != null) {
				returns[i].setAttributeNS(null, "src-dn", dnForms[0]);
				returns[i].setAttributeNS(null, "qualified-src-dn", dnForms[1]);
			}
			returns[i].setAttributeNS(null, "src-entry-id", Long.toString(getObjectID().getEntryID()));
			if(eventID!=null && eventID.length() > 0) {
				String useEventID;
				if(eventIDCounter == -1) {
					useEventID = eventID;
				} else {
					StringBuffer buf = new StringBuffer();
					buf.append(eventID);
					buf.append('#');
					buf.append(Integer.toString(eventIDCounter));
					useEventID = buf.toString();
					eventIDCounter++;
				}
				returns[i].setAttributeNS(null, "event-id", useEventID);
			}
			returns[i].setAttributeNS(null, "timestamp", getTimestampString());
		}
		
		return returns;
	}

	/**
	 * Create the XML form of the add-attr type of opertion.
	 * 
	 * @param parentNode The parent node to attach the relevant portion of the event.
	 * @return an add-attr element or null
	 * @throws VRDException
	 */
	private Element constructAddAttr(Element parentNode) throws VRDException {
		
		Document doc = parentNode.getOwnerDocument();
		
		DSEAttributeValue attrVal = this.getAttrValue();
		
		// For a deferred attribute the freshly read value replaces the one in the event. A null
		// read produces no add-attr.
		if (isDeferredAttr()) {
			attrVal = this.getDeferredValue();
		}
		
		if(attrVal!=null) {
			
			Element addAttr = doc.createElementNS(null, "add-attr");
			parentNode.appendChild(addAttr);
	
			addAttr.setAttributeNS(
				null, 
				"attr-name", 
				attrVal.getAttrName());
	
			attrVal.toXML(addAttr);
			
			// Add the timestamp to the new first-generation
			// attribute. We can assume that the a created
			// element directly underneath the add-attr is a
			// first-genreation attribute.
			Element firstGenerationValue = 
				XdsUtil.getFirstChildElementByTagNameNS(
					addAttr, null, "value");
			
			// Only the first value element receives the event timestamp.
			if(firstGenerationValue!=null) {
				firstGenerationValue.setAttributeNS(
					null, "timestamp", getTimestampString());
			}
			
			return addAttr;
		}
		
		return null;
	}

	/**
	 * Create the XML form of the add-value or remove-value operation.
	 * 
	 * @param parentNode The parent node to attach the relevant portion of the event.
	 * @param opName The name of the operation. Must be either add-value or remove-value.
	 * @return an element for the add-value or remove-value operation or null.
	 */
	private Element constructModifyValue(Element parentNode, String opName) throws VRDException {
		
		Document doc = parentNode.getOwnerDocument();
		
		// See if modify-attr already exists.
		Element modifyAttr =
			XdsUtil.getFirstChildElementByTagNameWithAttrValueNS(
				parentNode,
				null,
				"modify-attr",
				null,
				"attr-name",
				this.getAttrValue().getAttrName());
		
		// Value events for the same attribute in one batch share one modify-attr, found by
		// attr-name.
		if (modifyAttr == null) {
			modifyAttr = doc.createElementNS(null, "modify-attr");
			parentNode.appendChild(modifyAttr);
			modifyAttr.setAttributeNS(
				null,
				"attr-name",
				this.getAttrValue().getAttrName());
		} else {
			
			// If the modify-attr already exists, a previous event in this
			// batch has already handled the deferred value.
			
			if (isDeferredAttr() && (useNspmEventValue()==false || isDistPwd() == false)) {
				// The effects of the deferred attribute are captured
				// elsewhere in the batch, so there is nothing to add.
				return null;
			}
		}
		
		// The deferred path replaces the attribute with the freshly read value.
		// nspmDistributionPassword with password event values enabled skips it and goes through
		// the opName path instead.
		if (isDeferredAttr() && (useNspmEventValue()==false || isDistPwd() == false)) {
			
			// An existing modify-attr already returned above on this path, so modifyAttr here was
			// just created. Removing it in the catch undoes only this call's append.
			DSEAttributeValue deferredValue = null;
			
			try {
				deferredValue = getDeferredValue();
			} catch(VRDException vrde) {
				// If an exception occurs, it is unknown what the state
				// of the value is, so we might end up clobbering the
				// value by putting in a modify-attr that does a
				// remove-all-values. Therefore roll back by undoing
				// the previous modify-attr append.
				parentNode.removeChild(modifyAttr);
				throw vrde;
			}
			
			// Syntax 9 values are not cleared first. For them a null deferred value removes the
			// modify-attr entirely instead.
			Element node = doc.createElementNS(null, "remove-all-values");
			if(this.getAttrValue().getSyntax() != 9) {
				modifyAttr.appendChild(node);
			} else if (deferredValue == null) {
				parentNode.removeChild(modifyAttr);
			}
			
			if(deferredValue != null) {
				node = doc.createElementNS(null, "add-value");
				modifyAttr.appendChild(node);
				deferredValue.toXML(node);
			}
			
			return node;
			
		} else {
		
			Element node = doc.createElementNS(null, opName);
			modifyAttr.appendChild(node);
					
			// For nspmDistributionPassword read the deferred value.
			DSEAttributeValue dsa = ((isDistPwd()) ? getDeferredValue () : getAttrValue ());
			
			// A null value, meaning the attribute is gone, leaves the op element attached but
			// empty.
			if (dsa != null) {
				dsa.toXML(node);
				
				// Add the timestamp to the new first-generation
				// attribute. We can assume that the a created
				// element directly underneath the add-attr is a
				// first-genreation attribute.
				Element firstGenerationValue = 
					XdsUtil.getFirstChildElementByTagNameNS(
						node, null, "value");
				
				if(firstGenerationValue!=null) {
					firstGenerationValue.setAttributeNS(
						null, "timestamp", getTimestampString());
				}
			}
			
			return node;
		}
	}

	/**
	 * Does this object hold a value that represents a deferred attribute.
	 * Deferred attributes are attribute that are known to be large and 
	 * are not contained in the body of the event. 
	 * 
	 * @return true if attribute value is deferred.
	 */
	private boolean isDeferredAttr() {
		
		DSEAttributeValue dsa = getAttrValue();	
		
		if(dsa!=null) {
			int syntax = dsa.getSyntax();
			// Syntaxes 21 and 22 are always deferred. Syntax 9 is deferred only for the two named
			// attributes, compared without case.
			return syntax == 21
				|| syntax == 22
				|| (syntax == 9 && dsa.getAttrName().equalsIgnoreCase("nspmDistributionPassword"))
				|| (syntax == 9 && dsa.getAttrName().equalsIgnoreCase("SAS:Login Configuration"));
		}
		
		return false;
	   }
	
	/**
	 * Does this object represent nspmDistributionPassword attribute.
	 *  
	 * @return true/false denote whether or not nspmDistributionPassword.
	 */
	private boolean isDistPwd () {
		DSEAttributeValue dsa = getAttrValue();	
		
		if (dsa != null) {
			return dsa.getAttrName ().equalsIgnoreCase ("nspmDistributionPassword");
		}
		
		return false;
	}
		
	/**
	 * Construct and return the deferred value object. 
	 *  
	 * @return The deferred value of the attr as an attribute
	 * value object (like DSECaseExactString). Can be 
	 * null.
	 * @throws VRDException - can be thrown in cases other than a null return.
	 * This can happen in the case that reading the value causes an 
	 * unexpected error. This is very different from the case where the
	 * attribute has gone away. In that case a null is returned and the
	 * caller should just ignore the event.
	 */
	private DSEAttributeValue getDeferredValue() throws VRDException {
		
		DSEAttributeValue dsa = getAttrValue();	

		JCContext localContext = null;
		try {
			DSEAttributeValue returnValue = null;
		
			// The duplicated context is freed in the finally clause.
			try {
				localContext = context.duplicate();
				// The value is read from the end-transaction event's entry, so endTransaction must
				// be set whenever a deferred attribute is converted.
				localContext.setEntryID(endTransaction.getObjectID().getEntryID());
				
				switch(dsa.getSyntax()) {
				case 21:
					{
						((DSEStream)dsa).readValue(localContext);
						returnValue = dsa;
						break;
					}
					
				case 22:
					{
						JCReadFilter filter =
							new JCReadFilter(
								false,
								new JCTimestamp(),
								new String[]{dsa.getAttrName()});
								
						JCValue[] values = JClient.readEntry(
							localContext,
							1,
							filter);
							
						// Only the first returned value is used.
						returnValue = new DSECounter((JCCounterValue)values[0]);				
					}
					break;
					
				case 9:	
					// Only nspmDistributionPassword and SAS:Login Configuration
					// are deferred with this syntax.
					
					if (dsa.getAttrName().equals("nspmDistributionPassword")) {
						if (useNspmEventValue()) {
							// The password comes from the event's octets through the handle held
							// on the end-transaction event. The other branch reads it from the
							// directory instead.
							char[] passValue = SPMAgent.nspmDistPasswordValue ( endTransaction.getSpmaHandle(), ((DSEOctetString)dsa).getOctets() );
							returnValue = new DSECaseExactString ( "nspmDistributionPassword" );
							((DSECaseExactString)returnValue).setString ( new String ( passValue ) );
							// The char array is zeroed once it has been copied into the String.
							Arrays.fill ( passValue, '\0' );
						} else {
							SPMAgent.SPMPassword pwd = SPMAgent.getSPMDistPassword("Agent Dirxml", getTrusteeEntryID(), endTransaction.getObjectID().getEntryID(), 0L);
							returnValue = new DSECaseExactString ( "nspmDistributionPassword" );
							((DSECaseExactString)returnValue).setString ( pwd.getValue() );
						}
					} else if (dsa.getAttrName().equals("SAS:Login Configuration")) {
						SPMAgent.SimplePassword pwd = SPMAgent.getSimplePassword ( endTransaction.getObjectID().getEntryID() );
						returnValue = new DSECaseExactString ( "SAS:Login Configuration" );
						((DSECaseExactString)returnValue).setString ( pwd.getValue() );

					} else { // Should never get here
						break;
					}
				}
			} catch (DSErr dse) {
				// DSErr is rethrown as JCException so both share the error-code handling below.
				throw new JCException(dse.getCode());
			}
			return returnValue;
			
		} catch (JCException jce) {
			// For -672 the value carried in the event is returned unchanged.
			if( jce.getErrorCode() == DSErr.ERR_NO_ACCESS){
				// For this error return the value carried by the event.
				return dsa;
			}
			// -602 and -603 end in a null return, which callers treat as the attribute having gone
			// away. Every other failure becomes 9065, naming the attribute and the entry DN.
			if( (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) || 
				(jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE) ) {
				// The value could not be read; treat it as gone.
			} else {
				throw new VRDException( Errors.E_UNABLE_TO_DETERMINE_VALUE, jce, new Object[]{dsa.getAttrName(), endTransaction.getObjectID().getDN()});
			}
		} catch (Throwable t) {
			throw new VRDException( Errors.E_UNABLE_TO_DETERMINE_VALUE, t, new Object[]{dsa.getAttrName(), endTransaction.getObjectID().getDN()});
			
		} finally {
			if( localContext != null ){
				localContext.free();
			}
		}
					
		return null;
	}


	/**
	 * Give tracer a change to deal with it.
	 * 
	 * @param tracer
	 */
	private void dump(EngineTrace tracer) {
		
		// Traced only when the level exceeds 3, and then at level 4.
		if(tracer!=null && tracer.getLevel() > 3) {
			tracer.trace(4, toString());
		}
	}
	
	/**
	 * Return a string description of this Object's instance data.
	 */
	public String toString() {
		
			StringBuffer str = new StringBuffer(128);
			str.append("type(");
			// Relies on iType lying in 0..10, as the stream constructor enforces.
			str.append(TYPE_NAMES[iType]);
			str.append(')');
			if(getObjectID()!=null) {
				str.append(getObjectID().toString());
			}
			DSEAttributeValue val = getAttrValue();
			if(val != null) {
				// Values of sensitive attributes are never written to the trace.
				if(SchemaCache.isAttributeSensitive(val.getAttrName())) {
					str.append("<value suppressed>");
				} else {				
					str.append(val.toString());
				}
			}
			return str.toString();
	}
	
	public static class AssociationValue {
			String value;
			int state;
			
			AssociationValue(DxEventInputStream eis) throws IOException {
				// The state is read before the value. The order must match the stream.
				state = eis.read_uint32();
				value = eis.readString();
			}
			
			AssociationValue(String value, int state) {
				this.value = value;
				this.state = state;
			}
			
			public String getValue() {
				return value;
			}
			
			public int getState() {
				return state;
			}
		}
	
	public static class ObjectID {
		
		long entryID;
		String dn;
		long classID;
		String className;
		AssociationValue[] associations = null;
				
		ObjectID(DxEventInputStream eis) throws IOException {
			
			// Stream order is entry ID, schema ID, DN, association count, then each association.
			entryID = eis.readEntryID();			
			classID = eis.readSchemaID();
			dn = eis.readString();
			
			try {
				// An unknown class ID still produces an object, named Unknown, with warning 8022.
				className = DDSIndirect.getLocalSchemaName(classID);
			} catch(DSErr dse) {
				className = BAD_SCHEMA_NAME;
				StatusLog.logWarning(Warnings.W_UNABLE_TO_RESOLVE_SCHEMA_ID, new Integer((int)classID) );
			}
	
			try {
				// The local name replaces the DN from the stream when the lookup succeeds.
				// Otherwise the stream value stays.
				dn = DDSIndirect.getLocalEntryName ( entryID, 16 );
			} catch(DSErr dse) {
				// ignore
			}

			// A count of 0 leaves associations null.
			int l = eis.readUTF8Length();
			
			if(l>0) {
				associations = new AssociationValue[l];
				for(int i=0; i<l; i++) {
					associations[i] = new AssociationValue(eis);
				}
			}
		}
		
		ObjectID(long entryID) {
			this.dn = null;
			this.className = null;
			this.entryID = entryID;
			// className stays null and classID -1 until freshen. dn stays null if the lookup
			// fails.
			this.classID = -1;
						
			try {
				dn = DDSIndirect.getLocalEntryName ( entryID, 16 );
			} catch(DSErr dse) {
				// ignore
			}
		}
		
		/**
		 * When events are generated artificially, then we have to make sure that important fields are 
		 * effectively "refreshed" for the event data.
		 */
		void freshen (JCContext context) {
			JCContext localContext = null;
			try{
				// Works on a duplicate so the caller's context keeps its entry ID. The duplicate
				// is always freed.
				localContext = context.duplicate();
				localContext.setEntryID(entryID);
				JCEntryInfo info = JClient.getEntryInfo(localContext, 2048);
				className = info.getBaseClass();
				classID = DDSServ.getLocalClassID(className);
			}
			catch (Throwable t) {
				// Just fail out, leaving the data element null'd or -1'd
			}
			finally
			{
				if(localContext != null){
					localContext.free();
				}
			}
		}

		public long getEntryID() {
			return entryID;
		}
		
		public String getDN() {
			return dn;			
		}
		
		public long getClassID() {
			return classID;
		}
		
		public String getClassName() {
			return className;
		}
		
		public AssociationValue[] getAssociations() {
			return associations;
		}
		
		public String toString() {

			StringBuffer str = new StringBuffer(256);
			str.append("entry-id(");
			str.append(Long.toString(entryID));
			str.append(") dn(");
			str.append(dn);
			str.append(") class-id(");
			str.append(Long.toString(classID));
			str.append(") class-name(");
			str.append(className);
			str.append(')');			
			return str.toString();
		}		
	}
}
