package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.OpCounters;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.CheckAbort;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import novell.jclient.JCContext;
import novell.jclient.JCException;



/**
 * Processes the DSVR_GET_DRIVER_STATS DirXML verb.<br>
 */
class GetDriverStats
	implements SubVerbHandler, CheckAbort
{
	public static final ExpandedQName TAG_DRIVER_INFO = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "driver-info");
	public static final ExpandedQName TAG_SUBSCRIBER = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "subscriber");
	public static final ExpandedQName TAG_PUBLISHER = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "publisher");
	public static final ExpandedQName TAG_CACHE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "cache");
	public static final ExpandedQName TAG_SIZE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "size");
	public static final ExpandedQName TAG_UNPROCESSED_SIZE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "unprocessed-size");
	public static final ExpandedQName TAG_TRANSACTIONS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "transactions");
	public static final ExpandedQName TAG_OLDEST = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "oldest");
	public static final ExpandedQName TAG_NEWEST = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "newest");
	public static final ExpandedQName TAG_COUNTS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "counts");
	public static final ExpandedQName TAG_OPERATIONS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "operations");
	public static final ExpandedQName ATTR_DRIVER_DN = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "driver-dn");
	public static final ExpandedQName ATTR_SERVER_DN = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "server-dn");
	public static final ExpandedQName ATTR_TIMESTAMP = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "timestamp");
	public static final ExpandedQName ATTR_LAST_RESET_TIME = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "last-reset-time");
	
	/**
	 * Indexed by transaction type code, so positions must not shift. Indices 0 to 2 are null and
	 * never reported. The array has 11 entries to match TRANSACTION_TYPE_COUNT.
	 */
	public static final ExpandedQName[] TRANSACTION_TAG_NAMES 
		= new ExpandedQName[]
		{
			null,
			null,
			null,
			NdsDtd.EX_ADD, 			// DirXMLDriver.TRANS_ADD_PRIMARY
			NdsDtd.EX_MODIFY, 		// DirXMLDriver.TRANS_MODIFY_PRIMARY;
			new ExpandedQName(NamespaceName.NULL_NAMESPACE, "remove"), // DirXMLDriver.TRANS_DELETE_PRIMARY;
			NdsDtd.EX_MOVE, 	// DirXMLDriver.TRANS_MOVE_PRIMARY;
			NdsDtd.EX_RENAME, 	// DirXMLDriver.TRANS_RENAME_PRIMARY;
			new ExpandedQName(NamespaceName.NULL_NAMESPACE, "resync-entry"), // DirXMLDriver.TRANS_RESYNC_ENTRY;
			new ExpandedQName(NamespaceName.NULL_NAMESPACE, "custom"), // DirXMLDriver.TRANS_CUSTOM_COMMAND;
			NdsDtd.EX_REQUEST_RESYNC	// DirXMLDriver.TRANS_PUBLISHER_QUERY_REQUEST_RESYNC
		};

	private static final int DEFAULT_TIMEOUT = 1;
	private static final int MAX_TIMEOUT = 10;

	private static final long MAX_LOCK_WAIT = 5000;  // 5 seconds

	private static final int TRANSACTION_TYPE_COUNT = 11;

	/**
	 * Produces GMT timestamps with millisecond precision and a literal trailing Z.
	 */
	private final SimpleDateFormat dateFormatter 
		= new SimpleDateFormat("yyyyMMddHHmmss.SSS'Z'");
	
	{
		// The literal 'Z' suffix is only correct because the formatter is pinned to a zero offset.
		dateFormatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
	}
	
	/** The entry ID of the driver in the local DIB */
	private long driverEntryID;
	/** The DN of the driver in the local DIB */
	private String driverDN;
	/** The entry ID of the server hosting the driver */
	private long serverEntryID;
	/** The DN of the server hosting the driver */
	private String serverDN;

	/** The state of the start-driver flag */
	private int driverStartOption;
	
	/** Timeout for retrieving the XML of the driver statistics */
	private int timeoutPeriod;

	/** Flags to control the output */
	private int wFlags;

	/** If true LDAP DNs formatted strings will be returned */
	private boolean wantLDAPDNs = false;

   	/** A local JCContext */
   	private JCContext context = null;


	/**
	 * Instances are created only through Factory. Per-request state lives in fields, so each
	 * request needs its own handler.
	 */
	private GetDriverStats() {}


	/** {@inheritDoc} */
	public byte[] processSubVerb(
		long clientID, 
		int subVerb,
		PositionInputStream is,
		byte[] rawWireData,
		@SuppressWarnings("unused") int maxOutSize) throws DSErr
	{
		try
		{
			// Get the server ID and the server DN
			serverDN = DDSServ.getServerInfo(false, false).getDN();
        	try
			{
				serverEntryID = DDSServ.getLocalEntryID(serverDN);
			}
			catch (DSErr dse)
			{
				// Use the marker value of -1 if the server is not in the local DIB.
				serverEntryID = -1;
			}

			// Read the input request packet
			// VERSION NUMBER
        	int version = DSWire.WGetInt32(is);
        	// Rejected before any other field is read, because later fields are parsed according
        	// to this version.
        	if (version > 1)
        	{
            	throw new DSErr(DSErr.ERR_INVALID_REQUEST);
        	}
        	
        	// FLAGS
			wFlags = DSWire.WGetInt32(is);
			// DRIVER
			driverEntryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), wFlags);

			// Make sure of Configuration Rights for the Driver's
        	// or Service Driver's entry
			long rightsNeeded = 2L;
        	long rights = MiscDS.getAttributeRights(driverEntryID, clientID, "DirXML-AccessConfigure");
        	// Every bit in rightsNeeded must be present. Partial rights are rejected with -672.
        	if ((rights & rightsNeeded) != rightsNeeded)
        	{
            	throw new DSErr(DSErr.ERR_NO_ACCESS);
        	}

			// Need to have the driverDN for logging purposes
			driverDN = DDSServ.getLocalEntryName(driverEntryID, 0);

			// Read the rest of the input request packet
			// This align is on the storage or length rather than the actual string length or value
			DSWire.WGetAlign32(is);
			// TIMEOUT
			timeoutPeriod = DSWire.WGetInt32(is);
			// Accepted range is 0 to MAX_TIMEOUT inclusive. An out-of-range value is logged and
			// fails with -641.
			if ((timeoutPeriod < 0) || (timeoutPeriod > MAX_TIMEOUT))
			{
				StatusLog.logError(
					Errors.E_SUBVERB_TIMEOUT_PERIOD, 
					new Integer(timeoutPeriod),
					getSubVerbName());
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}
			if (timeoutPeriod == 0)
			{
				// If the timeoutPeriod is not set it gets a value of 0
				// Set it to the default timeout to avoid other code later
				timeoutPeriod = DEFAULT_TIMEOUT;
			}
			
			// Any nonzero value selects LDAP-formatted DNs.
			int ldapDNs = DSWire.WGetInt32(is);
			wantLDAPDNs = ldapDNs != 0;
				
			try
            {
				context = MiscDS.createLocalContext();
				// Check to see if the driver is disabled
            	driverStartOption = MiscDS.getDriverStartOption(context, driverEntryID);
				// A start option of 0 means the driver is disabled, and no stats are returned for
				// it.
				if (driverStartOption == 0)
				{
					StatusLog.logError(Errors.E_SUBVERB_DRIVER_DISABLED, getSubVerbName(), driverDN);
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
				}

				if (version == 0 || version == 1)
            	{
                	return version0(version);
				}
            	else
            	{
                	throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            	}
			}
			catch (JCException jce)
			{
            	// Directory client errors are passed on using their own error code.
            	throw new DSErr(jce.getErrorCode());
			}
		}
		catch (IOException ioe)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(ioe));
			// A short or malformed request packet surfaces here and is reported as -641.
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
		catch (DSErr dse)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(dse));
			throw dse;
		}
		catch (Throwable t)
		{
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(t));
			// Anything unexpected is logged and mapped to -255.
			throw new DSErr(DSErr.ERR_OF_SOME_SORT);
		}
		finally
		{	
			// The context is created per request and held in a field, so it is freed and cleared
			// on every exit path.
			if (context != null)
			{
				context.free();
				context = null;
			}
		}
    }


	/**
	 * Returns the name of this sub-verb
	 *
	 * @return The sub-verb name
	 */
	public String getSubVerbName()
	{
		return "DSVR_GET_DRIVER_STATS";
	}


   	/**
   	 * Handles the version 0 and 1 packets of this subverb
   	 */
   	private byte[] version0(int version)
   		throws DSErr, IOException, VRDException
   	{
		int resultHandle = 0;
		int resultLength = 0;

		// Get the driver statistics and output an XML document

		DriverCache.TransactionStats stats = null;
		try
		{
			long start = System.currentTimeMillis();
			// A lock-timeout error (-162) is retried every 10 ms until 5 seconds have passed since
			// the first attempt. Any other error, or a -162 after that window, propagates.
			while (stats == null)
			{
				try
				{
					switch (version)
					{
						case 0:
						{
							stats = DriverCache.getTransactionStats(driverEntryID, false);
							break;
						}
						case 1:
						{
							stats = DriverCache.getTransactionStats(driverEntryID, true);
							break;
						}
					}
				}
				catch (DSErr dse)
				{
					// Retry on lock timeout until the maximum wait has passed
					if (dse.getCode() == DSErr.DSERR_IO_LOCKED &&
						System.currentTimeMillis() - start <= MAX_LOCK_WAIT)
					{
						try
						{
							Thread.sleep(10L);
						}
						catch (Throwable t) {}
					}
					else
					{
						throw dse;
					}
				}
			}
		}
		finally
		{
			// Runs whether or not the stats were read, so the cache lock is released even when the
			// retry loop gives up or another error escapes.
			DriverCache.unlock(driverEntryID);
		}

		// Create the XML document
		DocumentImpl resultDoc = DocumentFactory.newDocumentEx();

		ElementImpl driverInfoElement = resultDoc.createElementEx(TAG_DRIVER_INFO);
		resultDoc.appendChild(driverInfoElement);
		driverInfoElement.setAttributeEx(ATTR_DRIVER_DN, 
			getDNforXML(driverEntryID));
		// Falls back to the server DN as read when the server has no local entry (marker -1),
		// since getDNforXML needs an entry ID.
		driverInfoElement.setAttributeEx(ATTR_SERVER_DN, 
			(serverEntryID != -1 ? getDNforXML(serverEntryID) : serverDN));
		driverInfoElement.setAttributeEx(ATTR_TIMESTAMP, dateFormatter.format(new Date()));
		
		ElementImpl subscriberElement = resultDoc.createElementEx(TAG_SUBSCRIBER);
		driverInfoElement.appendChild(subscriberElement);
		ElementImpl cacheElement = resultDoc.createElementEx(TAG_CACHE);
		subscriberElement.appendChild(cacheElement);

		ElementImpl sizeElement = resultDoc.createElementEx(TAG_SIZE);
		cacheElement.appendChild(sizeElement);
		sizeElement.appendChild(resultDoc.createTextNode(
			Long.toString(stats.getTotalDataSize())));
		ElementImpl unprocessedSizeElement = resultDoc.createElementEx(TAG_UNPROCESSED_SIZE);
		cacheElement.appendChild(unprocessedSizeElement);
		unprocessedSizeElement.appendChild(resultDoc.createTextNode(
			Long.toString(stats.getUnprocessedDataSize())));
		ElementImpl transactionsElement = resultDoc.createElementEx(TAG_TRANSACTIONS);
		cacheElement.appendChild(transactionsElement);
		// Oldest and newest are written only when both times are nonzero. An empty cache yields a
		// transactions element holding only counts.
		if (stats.getOldestTransactionTime() != 0 &&
			stats.getNewestTransactionTime() != 0)
		{
			ElementImpl oldestElement = resultDoc.createElementEx(TAG_OLDEST);
			transactionsElement.appendChild(oldestElement);
			oldestElement.appendChild(resultDoc.createTextNode(
				dateFormatter.format(new Date(stats.getOldestTransactionTime()))));
			ElementImpl newestElement = resultDoc.createElementEx(TAG_NEWEST);
			transactionsElement.appendChild(newestElement);
			newestElement.appendChild(resultDoc.createTextNode(
				dateFormatter.format(new Date(stats.getNewestTransactionTime()))));
		}

		ElementImpl countsElement = resultDoc.createElementEx(TAG_COUNTS);
		transactionsElement.appendChild(countsElement);
		int[] counts = stats.getTransactionCounts();
		// Bounded by both limits so a counts array of any length, shorter or longer than the tag
		// table, cannot index past either array.
		for (int i = 0; i < TRANSACTION_TYPE_COUNT && i < counts.length; i++)
		{
			// Zero counts and types without a tag name produce no element.
			if (counts[i] != 0 && TRANSACTION_TAG_NAMES[i] != null)
			{
				ElementImpl e = resultDoc.createElementEx(TRANSACTION_TAG_NAMES[i]);
				countsElement.appendChild(e);
				e.appendChild(resultDoc.createTextNode(Integer.toString(counts[i])));
			}
		}

		ElementImpl subOperationsElement = resultDoc.createElementEx(TAG_OPERATIONS);
		subscriberElement.appendChild(subOperationsElement);

		ElementImpl publisherElement = resultDoc.createElementEx(TAG_PUBLISHER);
		driverInfoElement.appendChild(publisherElement);
		ElementImpl pubOperationsElement = resultDoc.createElementEx(TAG_OPERATIONS);
		publisherElement.appendChild(pubOperationsElement);

		OpCounters opCounters = null;
		// A loaded driver's live registry counters are preferred. Otherwise the counters come from
		// the stored configuration.
		DriverEntry driverEntry = DriverList.findEntry(driverEntryID);
		if (driverEntry != null)
		{
			opCounters = driverEntry.getRegistry().getOpCounters();
		}
		else
		{
			opCounters = ConfigAbstraction.getOpCounters(driverEntryID);
		}
		subOperationsElement.setAttributeEx(ATTR_LAST_RESET_TIME, dateFormatter.format(opCounters.getResetTime()));
		pubOperationsElement.setAttributeEx(ATTR_LAST_RESET_TIME, dateFormatter.format(opCounters.getResetTime()));
		opCounters.countsReport(subOperationsElement, pubOperationsElement);

		// The DOMWriter may throw IOExceptions, which are passed on to the caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
		domWriter.setWriteDeclaration(true);
		domWriter.setIndent(true);
		domWriter.write();
		domWriter.flush();
		baos.close();
		byte[] documentBytes = baos.toByteArray();

		// The caller fetches the document later by handle, under the same DirXML-AccessConfigure
		// rights requirement checked on the request.
		resultHandle = DirXMLVerbs.registerResult(
			documentBytes, timeoutPeriod, driverEntryID, "DirXML-AccessConfigure",
			2L);
		// The reply carries only the handle and the byte length of the UTF-8 document, two 32-bit
		// values.
		resultLength = documentBytes.length;

   		// OUTPUT TO WIRE
    	baos = new ByteArrayOutputStream(12);
    	// RESULT_HANDLE
    	DSWire.WPutInt32(baos, resultHandle);
		// RESULT_LENGTH
		DSWire.WPutInt32(baos, resultLength);

    	baos.close();
		return baos.toByteArray();
   	}


	/** {@inheritDoc} */
	public boolean abort()
	{
		// Lets long cache operations stop early while the engine is shutting down.
		return DirXML.isShuttingDown();
	}


	/**
	 * Get Distinguished Name to be used in the XML stream
	 *
	 * @return String DN to be used in the output XML stream
	 */
	private String getDNforXML(long entryID)
		throws DSErr
	{
		String dn = DDSServ.getLocalEntryName(entryID, 16);

		// wantLDAPDNs takes precedence over wFlags. After that, bits 2 and 1 of wFlags choose the
		// output delimiter set.
		char[] delimiters = null;
		if (wantLDAPDNs)
		{
			// LDAP style delimiters
	  		delimiters = "10,,+=*\\\r<>#;\"".toCharArray();
		}
		else if ((wFlags & 2) != 0)
		{
			// With bit 2 set and bit 1 clear, the DN is returned exactly as read.
			if ((wFlags & 1) == 0)
			{
				// Return the DN unchanged
				return dn;
			}

			delimiters = "00.\\+=*'".toCharArray();
		}
		else if ((wFlags & 1) == 0)
		{
			delimiters = "10..+=*\\".toCharArray();
		}
		else
		{
			delimiters = "00..+=*\\".toCharArray();
		}

		// The input DN is always parsed with this one delimiter set, whatever output format is
		// requested.
		XdsDN xdsDN = new XdsDN(dn, "10.\\+=*'".toCharArray());
		if (wantLDAPDNs)
		{
			// remove the tree name, which is the leading component
			return xdsDN.getDNFragment(delimiters, 1, xdsDN.getComponentCount()-1, false);
		}
		else
		{
			return xdsDN.getDN(delimiters);
		}
	}


	/**
	 * Sub-verb handler factory class for get driver stats.
	 */
	static class Factory
		implements SubVerbHandlerFactory
	{
		/** {@inheritDoc} */
		public SubVerbHandler newHandler()
		{
			return new GetDriverStats();
		}
	}

}
