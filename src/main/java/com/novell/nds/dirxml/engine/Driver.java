package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.cache.Transaction;
import com.novell.nds.dirxml.engine.classloader.OurLoader;
import com.novell.nds.dirxml.engine.event.DSEEventInfo;
import com.novell.nds.dirxml.engine.rules.CheckAbortPolicy;
import com.novell.nds.dirxml.engine.rules.RuleStaticContext;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.io.NDSStreamAttributeOutputStream;
import com.novell.xml.dom.DOMWriter;
import com.novell.xsl.extensions.ECMAScriptFunction;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import novell.jclient.JCContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 The driver object implements the interface between the engine
 and the driver shim.
 */

public
class Driver implements CheckAbortPolicy
{
	//==============================================================
	// Channel Definitions
	//==============================================================

	/**  The integer value that identifies an Engine channel.
	 */
	public static final int CHANNEL_ENGINE = 0;

	/**  The integer value that identifies a Subscriber channel.
	 */
	public static final int CHANNEL_SUBSCRIBER = 1;

	/**  The integer value that identifies a Publisher channel.
	 */
	public static final int CHANNEL_PUBLISHER = 2;

	/**  Global configuration value in all Java-based drivers that provides
	 *   the tree name of the local tree where a driver is installed.
	 *   Also evailable for native drivers.
	 */
	public static final String GCV_TREENAME = "dirxml.auto.treename";

	/**  Global configuration value in all drivers that provides
	 *   the full DN of the driver object installed on this engine.
	 */
	public static final String GCV_DRIVERDN = "dirxml.auto.driverdn";

	/**  Global configuration value in all drivers that provides
	 *   the driver GUID of this driver object.
	 */
	public static final String GCV_DRIVERGUID = "dirxml.auto.driverguid";

	/** Default remoteloader shim class name
	 */
	protected static final String REMOTE_SHIM_CLASS_NAME = "com.novell.nds.dirxml.remote.driver.DriverShimImpl";

	//==============================================================
	// Status Message Definitions
	//--------------------------------------------------------------
	// These are the message id's of trace messages written
	// by the driver.
	//==============================================================

	/** Waiting for driver init complete before shutdown message.
	 */
	protected static final String WAITING_FOR_DRIVER_INIT_FOR_SHUTDOWN = "dt_wfdifs";

	/** Starting Transaction message.
	 */
	protected static final String START_TRANSACTION = "dt_sxact";

	/** Discarding Transaction - Disabled message.
	 */
	protected static final String DISCARDING_TRANSACTION_DISABLED = "dt_ddact";

	/** Discarding Transaction - Optimized message.
	 */
	protected static final String DISCARDING_TRANSACTION_OPTIMIZE = "dt_doact";

	/** Discarding Transaction - Entry Deleted message.
	 */
	protected static final String DISCARDING_TRANSACTION_DELETED = "dt_ddent";

	/** Processing Transaction Events message.
	 */
	protected static final String PROCESSING_TRANSACTION_EVENTS = "dt_pxact";

	/** Ending Transaction message.
	 */
	protected static final String END_TRANSACTION = "dt_exact";

	/** Shutting Down Driver message.
	 */
	protected static final String SHUTTING_DOWN_DRIVER = "dt_sddrv";

	/** Driver Shutdown Return message.
	 */
	protected static final String SHIM_SHUTDOWN_RETURNED = "dt_ssdret";

	/** Waiting for Publisher Termination message.
	 */
	protected static final String WAITING_FOR_PUBLISHER_TERMINATION = "dt_wfpth";

	/** Publisher Thread Not Terminated message.
	 */
	protected static final String PUBLISHER_THREAD_NO_TERMINATE = "dt_pthnt";

	/** Publisher Thread Terminated message.
	 */
	protected static final String PUBLISHER_THREAD_TERMINATED = "dt_ptht";

	/** Loading Java Driver message.
	 */
	protected static final String LOADING_JAVA_SHIM = "dt_ljshm";

	/** Loading Native Driver message.
	 */
	protected static final String LOADING_NATIVE_SHIM = "dt_lnshm";

	/** Initialize Driver Shim message.
	 */
	protected static final String INIT_DRIVER_SHIM = "dt_idrvshm";

	/** Driver Shim Initialize Return message.
	 */
	protected static final String DRIVER_SHIM_INIT_RETURNED = "dt_idrvret";

	/** Calling Driver GetSchema message.
	 */
	protected static final String CALLING_GET_SCHEMA = "dt_cdrvgs";

	/** Driver GetSchema Return message.
	 */
	protected static final String GET_SCHEMA_RETURNED = "dt_drvgsret";

	/** Injecting User Agent Document message.
	 */
	protected static final String INJECTING_USER_AGENT_DOC = "dt_drvuadoc";

	/** Injecting User Agent Event Document message.
	 */
	protected static final String INJECTING_USER_AGENT_EVENT_DOC = "dt_drvuedoc";

	/** Application DN Format message.
	 */
	protected static final String APP_DN_FORM = "dt_appdn";

	/** Initialize ECMAScript message.
	 */
	protected static final String INITING_ECMASCRIPT = "dt_iniecma";

	//==============================================================
	// Driver Manager Wait Definitions
	//==============================================================

	/**  Max iterations while sleepping for 100 millis for the
	 *   driver to get up, we wait for at most 1 minute
	 *   before giving up.
	 */
	private static final int MAX_WAIT_ITERATIONS = 600;

	/**  Sleep time when waiting for driver to start, this must greater
	 *   than 0 to let the other threads run so that the driver can get
	 *   initialized.
	 */
	private static final int WAIT_SLEEP_TIME = 100;

	/**  When we reach this value during sleeping we put out a message
	 *   to debugging saying we are still waiting for the driver to
	 *   init
	 */
	private static final int WAIT_TRACE_COUNT = 50;

	//==============================================================
	// Members
	//==============================================================

	/** Engine trace log stream handle.
	 */
	protected EngineTrace tracer;

	/** Set once the driver is shutting down.
	 */
	protected boolean shuttingDown = false;
	protected boolean checkedDriverId = false;

	/** Bit set of the initialization states reached.
	 */
	protected int initState = 0;
	static final int INIT_STATE_DOWN = 0x00;
	static final int INIT_STATE_DRIVER_INIT = 0x01;
	static final int INIT_STATE_SUBSCRIBER_INIT = 0x02;
	static final int INIT_STATE_PUBLISHER_INIT = 0x04;
	static final int INIT_STATE_PUBLISHER_START = 0x08;
	static final int INIT_STATE_ABORT = 0x10;
	static final int INIT_STATE_UP = INIT_STATE_DRIVER_INIT | INIT_STATE_SUBSCRIBER_INIT |
		INIT_STATE_PUBLISHER_INIT | INIT_STATE_PUBLISHER_START;

	/**  Message Source object, used for loading text resource bundle.
	 */
	protected static LocalizedMessageSource messageSource =
	new LocalizedMessageSource ("com.novell.nds.dirxml.engine.Driver");

	/**  The ThreadGroup object for this object
	 */
	ThreadGroup driverGroup;

	/**  The Thread handle for this worker thread so the main driver thread
	 *   can signal this thread with events of interest.
	 */
	Thread workerThread;
	/** DriverEntry that represents this Driver in the DriverSet object
	 */
	protected DriverEntry driverEntry;

	/** Document to hold the document to feed the mapper
	 */
	protected Document ndsDoc = null;

	/** Root of the output document for NDS
	 */
	protected Element ndInput = null;

	/** Holds the DriverShim class associated with the driver cache object.
	 */
	protected DriverShim driverShim = null;

	/** Holds the DriverShim SubscriptionShim object..
	 */
	protected SubscriptionShim subscriptionShim = null;


	/** Manages the work queue.
	 */
	WorkManager workManager;

	/** SubscriberShim object. */
	protected Subscriber subscriber = null;

	/** PublisherShim object. */
	protected Publisher publisher = null;

	/** The Registry object this driver should use. */
	protected ConfigAbstraction registry;

	/** The NDS Context object we are bound to. */
	protected JCContext context;

	/** Lock guarding the shutdown flag and the initialization state.
	 */
	protected Object sdGate = new Object();

	protected Date startTime = null;

	/** Replicated move ID. */
	protected long replicatedMoveID = -1;

	/** Name of the driver implementation.
	 */
	protected String driverName = null;

	/** Whether the shim supports the query extension. */
	protected boolean supportsQueryEx = false;

	/** Whether remote loader is running.
	 */
	protected boolean remote = false;

	/** Driver variables. */
	protected Map driverVariables = null;

	// Trustworthiness Support
	//--------------------------------------------------------------
	// Trusted drivers get a generated out key that is used to
	// encrypt sensitive values. The in key is set from outside.
	//--------------------------------------------------------------

	private boolean isTrustedDriver = false;
	private byte[] outKey = null;
	private byte[] inKey = null;

	/** Flag for determining whether a driver-derived channel is insecure. */
	private boolean insecureChannel = false;

	/**
	 * Table of sensitive attributes.
	 */
	private static String[] sensitiveAttrs = {"Private Key", "CA Private Key",
		"Passwords Used"};

	// AppDN and NdsDN delimitters
	//--------------------------------------------------------------
	// Delimiters used for DNs on the application side and on the
	// NDS side. A new application delimiter setting replaces the
	// current one only if its priority is higher.
	//--------------------------------------------------------------
	protected int appDNDelimsPriority = -1;
	protected char[] appDNDelims = null;
	protected char[] ndsDNDelims = NdsConstants.SLASH_DELIMS_ARRAY;

	private RuleStaticContext fromNDSStaticContext;
	private RuleStaticContext fromAppStaticContext;

	private java.lang.Object ecmaScriptScope = null;

	//==============================================================
	// Constructors
	//==============================================================

	Driver(DriverEntry driverEntry, boolean getSchema)
	throws VRDException {
		this.driverEntry = driverEntry;
		registry = driverEntry.getRegistry();
		tracer = registry.getTracer();

		ThreadGroupVars.put ("default-tracer", tracer);
		ThreadVars.put ("default-tracer", tracer);

		// Later lookups of per-driver values such as vrDriverDN go through this thread group, so
		// the constructor must run on the driver's own thread.
		this.driverGroup = Thread.currentThread().getThreadGroup();
		this.workerThread = Thread.currentThread();

		// Set/Reset ClassLoader
		try {
			OurLoader.getLoader().refresh();

			// If the context classloader is not set, then class loading will use the default
			// system classloader, so we gotta set the correct context classloader.

			OurLoader.getLoader().setAsCurrentThreadContextClassLoader();
		} catch (Throwable t) {}

		try {
			SchemaCache.refresh(null);
			initialize(getSchema);
		} catch (Throwable t) {
			StatusLog.log (t);

			// Anything that is not a VRDException is wrapped to match the constructor's throws
			// clause.
			if (t instanceof VRDException) {
				throw (VRDException)t;
			} else {
				throw new VRDException (t);
			}
		}
	}

	//==============================================================
	// Methods
	//==============================================================

	protected void initialize(boolean getSchema)
	throws Throwable {
		boolean shimStarted = false;
		try {

			context = registry.getContext();

			// Schema-only mode: the shim is loaded and asked for its schema but never initialised,
			// and no init state bit is set.
			if(getSchema) {
				getShimSchema(registry.loadAppSchemaDef());
				if (context != null) {
					context.free ();
					context = null;
				}
				return;
			}

			startShim (); //start the shim...
			shimStarted = true;

		} catch (Throwable t) {
			if (shimStarted) {

				// do a vrd level shutdown if the shim is up

				try {
					waitForDriverUp();
					shutdown ();
				} catch (Throwable t1) {
				}
			} else {
				// Only reached when startShim failed, so the bound context is released here.
				if (context != null) {
					context.free ();
					context = null;
				}
			}

			// Set flag so anyone waiting can wake up
			setInitState(INIT_STATE_ABORT);

			// rethrow from the beginning
			throw t;
		}
	}

	/**
	 Wait for the driver completely started.

	 @param None
	 @return void

	 @throws None
	 */

	void waitForDriverUp()
	{
		try {
			boolean		driverNotUp = false;
			int initState = 0;
			int sleepCount = 0;

			// Stops when the state is DOWN (never started or already shut down), when all four up
			// bits are set, when ABORT is set, or after 600 sleeps of 100 ms (about 60 s).
			while ((initState = getInitState()) != INIT_STATE_DOWN &&
					(initState & INIT_STATE_UP) != INIT_STATE_UP &&
					(initState & INIT_STATE_ABORT) == 0 &&
					sleepCount < MAX_WAIT_ITERATIONS) {

				driverNotUp = true;

				// Traces on the first pass and then every 50 passes, about every 5 s.
				if (sleepCount++ % WAIT_TRACE_COUNT == 0) {
					tracer.trace (WAITING_FOR_DRIVER_INIT_FOR_SHUTDOWN, messageSource);
				}

				Thread.sleep (WAIT_SLEEP_TIME);	// 100 millis
			}
			// The timeout error is caught and logged below, so callers always continue as if the
			// driver were up.
			if (sleepCount >= MAX_WAIT_ITERATIONS) {
				throw new VRDException(Errors.E_TIMEOUT_INIT_SHUTDOWN_WAIT);
			}
			// if waiting sleep for another 1 seconds
			if (driverNotUp)
				Thread.sleep (1000L);
		}
		catch (InterruptedException ie) {}
		catch (VRDException vrde) {
			StatusLog.log (vrde);
		}
	}

	/**
	 Builds the NDS document from the XDS package created from the
	 repliacation filter

	 @param		transaction	The transaction object
	 @return		true if the document has operations to process

	 @throws VRDException	All exceptions thrown will be of this type
	 @see com.novell.nds.dirxml.engine.cache.Transaction
	 */

	private boolean	buildDocument(Transaction transaction)
	throws VRDException
	{
		final String driverDN = (String)ThreadGroupVars.get(driverGroup, "vrDriverDN");

		DSEEventInfo endTransaction = transaction.getEndTransaction();

		if (endTransaction == null) {
			String desc = "";
			Iterator it = transaction.iterator();
			if (it.hasNext()) {
				desc = ((DSEEventInfo)it.next()).toString();
			}
			throw new VRDException(Errors.E_EVENT_OUTSIDE_TRANSACTION, desc);
		}

		try {
			// When flag bit 0 is set, the special move path decides the result instead of the
			// normal build. Earlier events in the transaction are not rendered.
			if ((endTransaction.getFlags() & 1) != 0) {
				return specialMoveHandling(endTransaction);
			}

			// A one-element holder for the document root. toXML appends the operations it creates
			// under it and returns them.
			Element[] container = new Element[] { ndInput };
			Element [] ops = endTransaction.toXML(context, driverDN, tracer, container, endTransaction);

			// With this type and other events ahead of the end event, the ops are rebuilt from a
			// modify event made for the same entry, event ID and timestamp, replacing those from
			// the end event.
			if (endTransaction.getType() == 7 &&
				transaction.iterator().next() != endTransaction)
			{
				DSEEventInfo modifyEvent = DSEEventInfo.constructModifyEntry(
					context, endTransaction.getObjectID().getEntryID(),
					endTransaction.getEventID(), endTransaction.getTimestamp());

				try {
					ops = modifyEvent.toXML(context, driverDN, tracer, container, modifyEvent);
				} finally {
					modifyEvent.cleanup();
				}
			}

			// Associations are saved before the ops check, so they are recorded even when the
			// delete produces no ops.
			if (endTransaction.getType() == 5) {
				saveDeleteAssociations(endTransaction);
			}

			// Returning false leaves the earlier events unrendered. The caller then traces a
			// discard.
			if (ops == null || ops.length < 1) {
				return false;
			}

			// Only events before the end event are rendered, each into the ops built from the end
			// event. Iteration stops at the end event itself.
			Iterator it = transaction.iterator();
			while (it.hasNext()) {
				DSEEventInfo event = (DSEEventInfo) it.next();
				if (event == endTransaction)
					break;

				try {
					if (event.getAttrValue() != null) {
						// Sensitive values are encrypted in place before rendering, or the event
						// is skipped with a warning. The finally block still cleans up a skipped
						// event.
						if (isSensitiveData (event.getAttrValue().getAttrName())) {
							if (isTrustedDriver) {
								event.getAttrValue().encrypt (outKey);
							} else {
								StatusLog.logWarning (Warnings.W_SENSITIVE_DATA_BLOCKED, event.getAttrValue().getAttrName());
								continue;		// skip this event.
							}
						}
					}

					event.toXML(context, driverDN, tracer, ops, endTransaction);
				} finally {
					event.cleanup();
				}
			}

			return true;
		} finally {
			// The end event is cleaned up on every path, including the special move path and
			// failures.
			if (endTransaction != null) {
				endTransaction.cleanup();
			}
		}
	}

	/**
	 * handle special Move cases.
	 *
	 * @param endTransaction	The transaction object
	 * @return true if the move generated ops
	 * @throws VRDException
	 */
	private boolean specialMoveHandling(DSEEventInfo endTransaction)
	throws VRDException {
		final long entryID = endTransaction.getObjectID().getEntryID();

		switch (endTransaction.getType()) {
		case 3:
		case 4:
			/* entry was deleted on replica so we need to do a move
			   that reflects in the endTransaction either a rename
			   or a delete/add - a modify, or a real move.
			 */

			final Element [] container = new Element[]{ ndInput };
			final String driverDN = (String)ThreadGroupVars.get(driverGroup, "vrDriverDN");
			final String eventID = endTransaction.getEventID();
			// Set by an earlier event handled in case 6 for the same entry ID.
			final String oldDN = workManager.getReplicatedMove(entryID);

			// With no recorded move, a resync is built only when the entry has no associations,
			// and every resulting op is marked from-move. Otherwise nothing is emitted.
			if (oldDN == null) {
				DSEEventInfo.AssociationValue[] associations =
				endTransaction.getObjectID().getAssociations();

				if (associations == null || associations.length == 0) {
					DSEEventInfo resyncEvent = DSEEventInfo.constructResyncEntry(
						entryID, eventID);

					try {
						Element[] ops = resyncEvent.toXML(context, driverDN, tracer, container, resyncEvent);
						if (ops != null && ops.length != 0) {
							for (int i = 0; i < ops.length; i++) {
								ops[i].setAttributeNS(null, "from-move", "true");
							}
							return true;
						}
					}
					finally {
						resyncEvent.cleanup();
					}
				}
				return false;
			}

			DSEEventInfo moveEvent = DSEEventInfo.constructMoveEntry(
				context, entryID, oldDN, eventID);

			Element[] ops = null;
			try {
				ops = moveEvent.toXML(context, driverDN, tracer, container, moveEvent);

			} finally {
				moveEvent.cleanup();
			}
			if (ops != null && ops.length != 0) {
				replicatedMoveID = entryID;
				return true;
			}
			// A recorded move that produced no ops is dropped right away, because replicatedMoveID
			// is not set for the finally block in submitTransaction.
			workManager.removeReplicatedMove(entryID);

			return false;

		case 6:
			//entry was moved on replica so we need to save it
			//in case its moved back.
			workManager.addReplicatedMove(entryID, endTransaction.getOldDN());
			// Records the entry's old DN by entry ID and emits nothing for this transaction.
			return false;

		default:
			// Other types return true without adding any ops, so the still-empty input document is
			// passed on.
			return true;
		}
	}

	/**
	 * saves delete associations for later checking by moves.
	 *
	 * @param endTransaction	The transaction object
	 * @throws VRDException
	 */
	private void saveDeleteAssociations(DSEEventInfo endTransaction)
	throws VRDException {
		// If it's a delete then remember the associations, we will
		// check the next create to see if the entry has been
		// recreated on the foreign server and if so do a resync instead
		// of an add.
		workManager.removeVariable("dirxml.engine.lastdeleted");
		// The previous value is removed first, so a delete without associations leaves no stale
		// entry. Layout is [DN, association...]: two associations give three values.
		DSEEventInfo.AssociationValue[] associations =
		endTransaction.getObjectID().getAssociations();
		if (associations == null || associations.length == 0)
			return;
		String[] values = new String[associations.length + 1];

		values[0] = endTransaction.getObjectID().getDN();
		for (int i = 0; i < associations.length; i++) {
			values[i + 1] = associations[i].getValue();
		}
		workManager.addVariable ("dirxml.engine.lastdeleted", values);
	}

	/**
	 * temporary method to perform activate functions.
	 *
	 * @throws VRDException
	 */
	void initActivation()
	throws VRDException {
		// The ID is checked once per Driver. A non-retry failure marks it checked and requests
		// shutdown. A retry failure leaves it unchecked with a 30 delay, so the next call checks
		// again. Both rethrow.
		if(!checkedDriverId) {
			try {
				subscriber.checkDriverId();
				checkedDriverId = true;
			} catch (VRDException e) {
				if(!e.isRetry()) {
					checkedDriverId = true;
					killDriver();
				} else {
					driverEntry.setRetryDelay(30);
				}
				throw e;
			}
		}
	}

	/**
	 Optimizes the transaction, builds an NDS input document from its
	 events and passes that document to the subscriber.

	 @param		transaction	            The transaction received from NDS

	 @throws	VRDException	Any error, wrapped if it is not already a VRDException
	 */

	void submitTransaction(Transaction transaction)
	throws VRDException
	{
		try {
			tracer.trace (START_TRANSACTION, messageSource);

			// Optimizing may drop every event, so the emptiness check must come after it.
			transaction.optimize();

			if (!transaction.isEmpty()) {

				// Each transaction gets a fresh input document. buildDocument appends into
				// ndInput, and both fields are cleared in finally so no document outlives the
				// call.
				ndInput = NdsDtd.createDoc("input");
				ndsDoc = ndInput.getOwnerDocument();

				boolean proceed = buildDocument(transaction);

				if (proceed) {
					tracer.trace (PROCESSING_TRANSACTION_EVENTS, messageSource);
					subscriber.processEvents (ndsDoc);
					tracer.trace (END_TRANSACTION, messageSource);
				} else {
					tracer.trace (DISCARDING_TRANSACTION_DISABLED, messageSource);
				}
			} else {
				tracer.trace (DISCARDING_TRANSACTION_OPTIMIZE, messageSource);
			}

		} catch (VRDException vrde) {
			// Error 9154 is swallowed: the transaction is discarded, the replicated move for its
			// end entry is removed, and the caller sees a normal return.
			if (vrde.getErrorCode() == Errors.E_ENTRY_WAS_DELETED) {
				tracer.trace(DISCARDING_TRANSACTION_DELETED,
					messageSource);

				long transactionEntryID = transaction.getEndTransaction().
				getObjectID().getEntryID();

				workManager.removeReplicatedMove(transactionEntryID);
				return;
			} else if (vrde.isFatal() || vrde.isRetry()) {
				// Clearing the ID keeps the finally block from removing the replicated-move
				// record, so the record is still there when a fatal or retried transaction is
				// handled again.
				replicatedMoveID = -1;
			}
			throw vrde;	// rethrow the error
		} catch (Throwable t) {
			throw new VRDException(Errors.E_DRIVER_PROCESSING_CACHED_XACTION, t);
		} finally {
			ndInput = null;
			ndsDoc = null;
			// Set by specialMoveHandling only when a recorded move produced ops. The record is
			// used once and then removed here, whether processing succeeded or failed with a
			// non-fatal, non-retry error.
			if(replicatedMoveID != -1) {
				workManager.removeReplicatedMove(replicatedMoveID);
				replicatedMoveID = -1;
			}
		}
	}

	/**
	 Handle input document received from user agents. This data package
	 is mapped by the input stylesheet first and then passed to the execute
	 method of the subscription shim for execution.

	 @param		actionDocument	The input document from an agent
	 @return		A document containing the response to the query. It will be null
	 if the shim does not handle the query.
	 */

	Document submitAction(Document actionDocument)
	{
		// Errors are never thrown to the agent but returned as a status document. level drops from
		// 7 to 4 on failure, and result becomes the error code, or 9010 for a non-VRD throwable.
		int level = 7;
		int result = 0;
		Document document = null;

		try {
			tracer.trace (INJECTING_USER_AGENT_DOC, messageSource);
			document = subscriber.execute (actionDocument, true, true, true);
			return document;
		} catch (VRDException vrde) {
			document = NdsDtd.createStatusDocument (vrde, null);
			level = 4;
			result = vrde.getErrorCode ();
			return document;
		} catch (Throwable t) {
			document = NdsDtd.createStatusDocument (t, null);
			level = 4;
			result = Errors.E_EXCEPTION_OCCURRED;
			return document;
		} finally {

			// Log the event to the log file
			PersistentLog.logEvent (
				31, level,
				null, 0, null, null, null, null, 0, result, actionDocument.getDocumentElement());
		}
	}

	/**
	 Handle input document received from user agents. This data package is
	 mapped by the input stylesheet first and then passed to the execute
	 method of the subscription shim for execution.
	 This document may have more than source DN.

	 @param		eventDocument	The input document from an agent
	 @return		A document containing a response to the query.  The
	 will contain all the status from all events submited as well
	 as all output xds. It will be null if the shim does not handle
	 the query.
	 */
	Document submitEvent(Document eventDocument)
	{
		int level = 7;
		int result = 0;
		Document document = null;

		try {
			tracer.trace (INJECTING_USER_AGENT_EVENT_DOC, messageSource);
			document = subscriber.processEventsWithReturn(eventDocument);
			return document;
		} catch (VRDException vrde) {
			document = NdsDtd.createStatusDocument (vrde, null);
			level = 4;
			result = vrde.getErrorCode ();
			return document;
		} catch (Throwable t) {
			document = NdsDtd.createStatusDocument (t, null);
			level = 4;
			result = Errors.E_EXCEPTION_OCCURRED;
			return document;
		} finally {

			// Log the event to the log file
			PersistentLog.logEvent (
				31, level,
				null, 0, null, null, null, null, 0, result, eventDocument.getDocumentElement());
		}
	}

	/**
	 Terminate any outstanding queries and attempt to disconnect from any
	 application before exiting.

	 @param		None
	 @return		void

	 @throws	VRDException
	 */

	void shutdown ()
	throws VRDException
	{
		// Wait for the driver to be completely started. If the shutdown
		// happens too early, the driver will get into an interesting state
		// where we shutdown the shim, but the other threads try to init
		// the shim after the shutdown. This causes trouble and needs
		// to be avoided.

		waitForDriverUp();

		// Waits first so that shutdown cannot run while other threads are still starting the shim.
		String driverName = (String)ThreadGroupVars.get (driverGroup, "vrDriverDN");
		tracer.trace (SHUTTING_DOWN_DRIVER, messageSource, driverName);

		synchronized (sdGate) {
			shuttingDown = true;
		}

		if (driverShim != null)
		{
			XmlDocument shutdownParms = null;
			if (shutdownParms != null && tracer.getLevel() > 1) {
				tracer.trace (shutdownParms);
			}
			// The shim is shut down before the subscriber and publisher. Its returned state is
			// saved, and a failure to write it is only logged.
			XmlDocument shutdownRet = driverShim.shutdown (null);
			if (tracer.getLevel() > 1) {
				tracer.trace (SHIM_SHUTDOWN_RETURNED, messageSource);
				tracer.trace (shutdownRet);
			}
			if (shutdownRet != null) {
				try {
					registry.writeDriverState (shutdownRet.getDocumentNS(), "output");
				} catch (Exception e) {
					StatusLog.log (e);
				}
			}

			// Shutdown should be called in reverse order to startup
			if (subscriber != null)
			{
				subscriber.shutdown();
				subscriber = null;
			}

			if (publisher != null)
			{
				tracer.trace (WAITING_FOR_PUBLISHER_TERMINATION, messageSource);
				// The publisher thread gets 30 000 ms to end. Either way it is shut down and
				// released.
				if (!(publisher.waitForThreadEnd (30 * 1000))) {
					tracer.trace (PUBLISHER_THREAD_NO_TERMINATE, messageSource);
				}
				else
					tracer.trace (PUBLISHER_THREAD_TERMINATED, messageSource);
				publisher.shutdown();
				publisher = null;
			}

			// Reset all the references so we can be gc'd properly.
			driverShim = null;
			ecmaScriptScope = null;
			driverVariables = null;
			registry.setAppSchema (null);

			// Removes the values that startShim and the constructor placed in the thread group.
			ThreadGroupVars.remove("subscriber");
			ThreadGroupVars.remove("publisher");
			ThreadGroupVars.remove("default-tracer");
			ThreadGroupVars.remove("suppression-map");
			ThreadGroupVars.remove("suppression-attr-set");

			if (this.context != null) {
				this.context.free();
				this.context = null;
			}
		}

		// Runs even when no shim was loaded.
		if(workManager != null) {
			workManager.cleanup();
			workManager = null;
		}

		NDSURLConnection.setThreadBaseContext (null);
		synchronized (sdGate) {
			// Set last, so waitForDriverUp returns at once and isStarted is false afterwards.
			// shuttingDown stays set.
			initState = INIT_STATE_DOWN;
		}
	}

	/**
	 True once the shutdown() method has started.

	 @param		None
	 @return		Is the driver in the process of shutting down or is it shutdown

	 @throws	None
	 */

	protected boolean isShuttingDown()
	{
		boolean value;
		synchronized (sdGate) {
			value = this.shuttingDown;
		}
		return value;
	}

	/**
	 Indicates how far along in the initialization process we have gotten.

	 @param		None
	 @return		The current initialization state flag

	 @throws	None
	 */

	protected int getInitState()
	{
		int initState;
		synchronized (sdGate) {
			initState = this.initState;
		}
		return initState;
	}

	void setInitState(int stateBit) {
		synchronized (sdGate) {
			// Bits only accumulate here. Only shutdown puts the state back to DOWN.
			this.initState |= stateBit;
		}
	}

	/**
	 Are we in the process of starting up?

	 @param		None
	 @return		The "started" flag

	 @throws	None
	 */

	protected boolean isStarted()
	{
		boolean z;
		synchronized (sdGate) {
			z = (this.initState != INIT_STATE_DOWN);
		}
		return z;
	}

	/**
	 Is the driver up and running (initialization is complete)

	 @param		None
	 @return		True if the driver has completed initialization, false otherwise

	 @throws	None
	 */

	protected boolean isUp()
	{
		boolean z;
		synchronized (sdGate) {
			// All four startup bits are required. ABORT does not clear bits that were already set.
			z = (this.initState & INIT_STATE_UP) == INIT_STATE_UP;
		}
		return z;
	}

	/**
	 Check the list of completion status objects in the XDS document and throw
	 a VRD exception if any fatal errors are found.  Otherwise write them to
	 the log if verbosity warrants.

	 @param			returnDoc	XDS document whose status blocks must be checked
	 @param			logStatus	Whether to log any statuses
	 @throws			VRDException
	 @return			The highest status level found

	 */

	public static int checkShimError(XmlDocument returnDoc, boolean logStatus)
	throws VRDException
	{
		if (returnDoc != null) {
			return checkShimError (returnDoc.getDocumentNS(), logStatus);
		}
		else {
			return 0;
		}
	}

	/**
	 Check the list of completion status objects in the XDS document and throw
	 a VRD exception if any fatal errors are found.  Otherwise write them to
	 the log if verbosity warrants.  Used when the XDS object has already been
	 extracted from an XmlDocument.

	 @param			returnDoc	XDS DOM document whose status blocks must be checked
	 @param			logStatus	Whether to log any statuses
	 @throws			VRDException
	 @return			The highest status level found

	 */

	 public static int checkShimError(Document returnDoc, boolean logStatus)
	 throws VRDException
	 {
	 if (returnDoc == null) {
	 return 0;
	 }

	 NodeList statusList = returnDoc.getElementsByTagNameNS (null, "status");

	 if (statusList.item(0) == null) {
	 return 0;
	 }

	 int i = 0;
	 Element status;
	 int highest = 0;

	 // Relies on item() returning null past the end. The first status at level 4 or 1 throws,
	 // after being logged, and any later statuses are not examined.
	 while ((status = (Element)statusList.item(i++)) != null) {
	 int level = NdsDtd.getStatusLevel (status);
	 if (logStatus && level != 0) {
	 StatusLog.log (status);
	 }
	 if (level == 4) {
	 throw new VRDException(Errors.E_FATAL_DRIVER_ERROR, StatusLog.getStatusMessage (status));
	 }
	 else if (level == 1) {
	 throw new VRDException(Errors.E_SHIM_RETRY_ERROR, StatusLog.getStatusMessage (status));
	 }
	 else {
	 // Only levels that do not throw reach here. The highest of them is returned, or 0 when there
	 // are none.
	 if (highest < level) {
	 highest = level;
	 }
	 }
	 }

	 return highest;
	 }

	 /**
	 * Check the status objects in the XDS document for the presence of a
	 * secure-channel element.  If the return value reflects that there is no secure channel
	 * then it can be flagged as such if the status element reflects a non-secure channel.
	 *
	 * @param returnDoc XDS document whose status blocks must be checked
	 */

	void checkProvidesSecureChannel(XmlDocument returnDoc)
	{
		if (returnDoc != null) {
			checkProvidesSecureChannel (returnDoc.getDocumentNS());
		}
	}

	void checkProvidesSecureChannel(Document returnDoc)
	{
		if (returnDoc == null) {
			return;
		}

		boolean foundIt = false;
		boolean providesSecure = true;

		NodeList statusList = returnDoc.getElementsByTagNameNS (null, "status");
		int i = 0;
		Element status;

		// Only direct element children named provides-secure-channel count. One "false" is enough
		// to mark the channel insecure.
		while ((status = (Element)statusList.item(i++)) != null) {
			for (Node node = status.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getLocalName().equals("provides-secure-channel"))
				{
					foundIt = true;

					if (XdsUtil.getNodeText (node).equals("false")) {
						providesSecure = false;
					}
				}
			}
		}

		// The flag is only ever set, never cleared. A result with no such element leaves it
		// unchanged.
		if (foundIt && !providesSecure) {
			this.insecureChannel = true;
		}
	}

	/**
	 Requests a shutdown of the driver through the driver entry.

	 @param	None
	 @return void

	 @throws None
	 */
	protected void killDriver() {
		driverEntry.setRequestShutdown();
	}

	//--------------------------------------------------------------
	//Used by driver to determine if a shutdown is pending on the driver
	//--------------------------------------------------------------
	boolean isShutdownPending() {
		return this.driverEntry.isShutdownPending ();
	}

	/**
	 Sets the retry delay on the driver entry so the manager will sleep for the appropriate time.

	 @param	None
	 @return void

	 @throws None
	 */
	protected void setDriverRetryDelay() {
		this.driverEntry.setRetryDelay (registry.getECVs().getRetryInterval());
	}

	/**
	 Write the driver id to the driver entry.

	 @return void
	 @throws None
	 */
	protected void writeDriverId (String idString, int version) {
		this.driverEntry.writeDriverID (version, idString);
	}

	/**
	 * Failures are logged, not passed to the caller.
	 */
	synchronized void addWork(int type, Document doc) {
		try {
			workManager.addWork (type, doc);
		} catch (VRDException vrde) {
			StatusLog.log(vrde);
		}
	}

	void processWork() throws VRDException {
		// may be in retry mode
		if (driverEntry.inRetryDelay()) {
			// While a retry delay is active, the queue is left untouched.
			return;
		}

		// Check if work queue is not empty.
		final WorkManager.WorkEntry workEntry = workManager.getWork();
		if (workEntry != null) {
			try {
				subscriber.processWork(workEntry);
			} catch (Throwable t) {
				if (t instanceof VRDException) {
					VRDException vrde = (VRDException)t;
					StatusLog.log (vrde);
					// A retry error keeps the entry queued for the next call. Any other error is
					// logged and the entry is removed as if it had been done.
					if (vrde.isRetry()) {
						setDriverRetryDelay();
						return;
					}
				} else {
					StatusLog.log (t);
				}
			}

			workManager.removeWork();
		}
	}

	//==============================================================
	// Shim Methods
	//--------------------------------------------------------------
	// Load Methods. A Java shim is loaded through OurLoader,
	// otherwise a native shim is created.
	//--------------------------------------------------------------
	//==============================================================

	protected DriverShim loadShim ()
	throws Exception
	{
		driverName = registry.getJavaDriverName();

		DriverShim shim = null;

		// Load driver as Java object

		if (driverName != null)
		{
			// Time to check if we are running remote loader.
			remote = driverName.equals(REMOTE_SHIM_CLASS_NAME);

			tracer.trace (LOADING_JAVA_SHIM, messageSource, driverName);

			// Get a class handle for the object
			Class javaShim = OurLoader.getLoader().loadClass (driverName);

			Class[] sigArray = new Class[0];
			// The shim class must declare a no-argument constructor.
			Constructor constructor = javaShim.getDeclaredConstructor (sigArray);

			// Allocate the object
			shim = (DriverShim) constructor.newInstance();
			if (remote)
				((com.novell.nds.dirxml.remote.driver.DriverShimImpl) shim).setParent(this);

			// Only the Java branch assigns this flag. Sensitive event values are encrypted with
			// outKey for these shims and dropped for all others.
			isTrustedDriver = (driverName.equals("com.novell.nds.dirxml.driver.nds.DriverShimImpl") ||
				driverName.equals("com.novell.nds.dirxml.driver.legacynds.LegacyNDSDriverShim") ||
				driverName.equals("com.novell.nds.dirxml.driver.nulldriver.NullDriverShim"));
		}

		// Load driver as a native shim

		else
		{
			driverName = registry.getCDriverName();
			// Error 9003 is thrown when neither a Java nor a native driver name is configured.
			if (driverName == null)
				throw new VRDException(Errors.E_DRIVER_SHIM_NOT_SPECIFIED);
			tracer.trace (LOADING_NATIVE_SHIM, messageSource, driverName);

			// Create the native class

			shim = new NativeDriverShim (driverName, tracer);
		}

		// Generate the key used to encrypt sensitive values
		if (isTrustedDriver) {
			// A new key is made on every loadShim call, including the separate load in
			// getShimSchema. The key left in outKey is the one from the last load made by
			// startShim.
			this.outKey = generateKey();
		}

		return shim;
	}

	protected void startShim ()
	throws Exception
	{
		tracer.trace (INIT_DRIVER_SHIM, messageSource);

		// get an app schema to use
		Element originalAppSchemaElement = registry.loadAppSchemaDef ();
		Element appSchemaElement = originalAppSchemaElement;

		try {
			registry.checkDriverNeedUpgrade();

			// If there's no app schema, or if it is empty then query the shim
			// for the app-schema.

			if (appSchemaElement == null || appSchemaElement.getElementsByTagNameNS (null, "class-def").item(0) == null) {
				try {
					appSchemaElement = getShimSchema (appSchemaElement);
				} catch (Exception e) {
				}
			}

			// if still no schema, then things will probably break, but log it anyway.
			if (appSchemaElement == null) {
				// Falls back to the stored schema, which may itself be null or empty.
				StatusLog.logWarning (Warnings.W_UNABLE_TO_RETRIEVE_SCHEMA);
				appSchemaElement = originalAppSchemaElement;
			} else if (appSchemaElement.getElementsByTagNameNS (null, "class-def").item(0) == null) {
				StatusLog.logWarning (Warnings.W_UNABLE_TO_RETRIEVE_SCHEMA);
			}

			// This is a separate instance from the one getShimSchema loaded and discarded.
			driverShim = loadShim ();

			// Grab the time right before init.

			startTime = new Date();

			XmlDocument initParms = new XmlDocument(registry.getInitParams("driver-options", "driver-state"));

			tracer.trace (initParms);

			XmlDocument initRet = driverShim.init (initParms);
			XdsUtil.ensureDOMImpl (initRet);
			if (tracer.getLevel() > 1){
				tracer.trace (DRIVER_SHIM_INIT_RETURNED, messageSource);
				tracer.trace (initRet);
			}

			// The shim's returned state is saved before its statuses are checked, so it is kept
			// even when init reports a fatal status.
			if (initRet != null) {
				Document initRetDoc = initRet.getDocumentNS ();
				if (initRetDoc != null) {
					registry.writeDriverState (initRetDoc, "output");
				}
				checkShimError (initRetDoc, true);
				checkProvidesSecureChannel (initRetDoc);
				initRetDoc = null;
			}

			// Setup the Driver state variable

			setInitState(INIT_STATE_DRIVER_INIT);
		} catch (Exception e) {
			// A native shim may have been loaded without being started. Need to free.
			if ((driverShim != null) && (driverShim instanceof NativeDriverShim)) {
				((NativeDriverShim)driverShim).destroy();
				driverShim = null;
			}
			throw e;
		}

		try {
			// Set before scripting and the channels are created, and cleared again on failure or
			// at shutdown.
			NDSURLConnection.setThreadBaseContext(this.context);
			// Nothing before this point creates the work manager, so an init failure never reaches
			// the cleanup below.
			workManager = new WorkManager(driverEntry.getEntryID());

			// Create a map for driver specific global variables. This map will
			// be shared by StyleSheets through XPath context.

			driverVariables = Collections.synchronizedMap(new TreeMap());

			// Initialize ECMAScript engine
			initializeScripting();

			// Scripting runs first because getStaticContext copies ecmaScriptScope only when it
			// first creates each context.
			subscriber = new Subscriber (this, registry, driverShim.getSubscriptionShim(), tracer);

			// if above mapper exists, it filters app schema
			// we need to init this AppSchema with the the filtered so lookup rules can
			// operate properly.

			if (appSchemaElement != null && subscriber.inputMapper != null) {
				// The stored AppSchema is the copy filtered by the input mapper, not the raw shim
				// schema.
				Document schemaDoc = subscriber.inputMapper.applyRules(appSchemaElement.getOwnerDocument(), subscriber.nullDynamicContext);
				appSchemaElement = XdsUtil.getFirstElementByTagNameNS(schemaDoc, null, "schema-def");
			}

			// new if null then logged above
			if (appSchemaElement != null) {
				registry.setAppSchema (new AppSchema(appSchemaElement));
			}

			// Must follow setAppSchema, because it reads the DN delimiters from the stored schema.
			initAppDNDelims ();

			publisher = new Publisher (this, registry, driverShim.getPublicationShim(), tracer);

			// The publisher is registered and started last, only after everything else has
			// succeeded.
			ThreadGroupVars.put("subscriber", subscriber);
			ThreadGroupVars.put("publisher", publisher);
			registry.setContext(true);
			publisher.start ();
		} catch (Exception e) {

			// Need to shutdown driver if any exception breaks through the startup.

			driverShim.shutdown (null);

			// NativeDriverShim has resources floating, so clean them up.

			if (driverShim instanceof NativeDriverShim) {
				((NativeDriverShim)driverShim).destroy();
				driverShim = null;
			}

			// Cleanup all the thread var data too.

			ecmaScriptScope = null;
			driverVariables = null;

			if(workManager != null) {
				workManager.cleanup();
				workManager = null;
			}

			NDSURLConnection.setThreadBaseContext (null);
			throw e;
		}
	}

	protected Element getShimSchema (Element oldSchema)
	throws Exception
	{
		Element schemaDefElement = null;
		// This instance is used only for getSchema and is never initialised. A native one is
		// destroyed only on failure.
		DriverShim shim = loadShim ();

		try {
			tracer.trace (CALLING_GET_SCHEMA, messageSource);

			XmlDocument initParms = new XmlDocument(registry.getInitParams("", ""));
			tracer.trace (initParms);
			XmlDocument getSchemaRet = shim.getSchema(initParms);
			XdsUtil.ensureDOMImpl (getSchemaRet);
			if (tracer.getLevel() > 1){
				tracer.trace (GET_SCHEMA_RETURNED, messageSource);
				tracer.trace (getSchemaRet);
			}

			// A fatal status goes to the catch block, and the method then returns null.
			checkShimError (getSchemaRet, true);
			if (getSchemaRet != null) {
				Document doc = getSchemaRet.getDocumentNS();
				if (doc != null) {
					schemaDefElement = XdsUtil.getFirstElementByTagNameNS(doc, null, "schema-def");

					if (schemaDefElement != null) {

						// Preserve delimiters from existing schema if its not in the returned a one.

						if (schemaDefElement.getAttributeNS (null, "dn-format").length() == 0 &&
							schemaDefElement.getAttributeNS (null, "dn-delims").length () == 0 &&
							oldSchema != null)
						{
							XdsUtil.copyAttributeNS (oldSchema, null, "dn-format", schemaDefElement);
							XdsUtil.copyAttributeNS (oldSchema, null, "dn-delims", schemaDefElement);
						}

						// Write the schema to the driver object
						final OutputStream os = new NDSStreamAttributeOutputStream (registry.getContext(), registry.getDriverDN(), "DirXML-ApplicationSchema");
						try {
							final DOMWriter dw = new DOMWriter (schemaDefElement, os, "UTF-8");
							dw.setWriteDeclaration (true);
							dw.setIndent (true);
							dw.write();
						} finally {
							os.close();
						}
					}
				}
			}
		} catch (Throwable t) {
			// Every failure, including the schema write, returns null. Callers treat that as
			// having no schema.
			schemaDefElement = null;
			if (shim != null && shim instanceof NativeDriverShim) {
				((NativeDriverShim)shim).destroy();
			}
		}

		return schemaDefElement;
	}

	//==============================================================
	// Sensitive Data Handling Methods
	//--------------------------------------------------------------
	//==============================================================

	static boolean isSensitiveData (String attrName) {
		// Exact, case-sensitive match against the fixed list. Null is never sensitive.
		if (attrName != null) {
			for (int i = 0; i < sensitiveAttrs.length; i++) {
				if (attrName.equals(sensitiveAttrs[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Checks the schema cache for whether the given attribute is sensitive. */
	public static boolean isSensitiveAttr(String attrName) {
		return SchemaCache.isAttributeSensitive(attrName);
	}

	/**
	 * Check if this is a trusted driver
	 *
	 * Sensitive event values are encrypted for a trusted driver and skipped otherwise.
	 * Only a few known Java driver shims are trusted.
	 *
	 * @return true for trusted driver
	 */
	public boolean isTrustedDriver() {
		return this.isTrustedDriver;
	}

	/**
	 * Check if this driver has an insecure channel to the Metadirectory server
	 *
	 * "Insecure channel" means that some transactions to the Metadirectory server are
	 * unencrypted, possibly including sensitive values.
	 *
	 * @return true for insecure connection
	 */
	public boolean hasInsecureChannel() {
		return this.insecureChannel;
	}

	/**
	 * Return true if shim supports query extension.
	 */
	public boolean supportsQueryEx() {
		return supportsQueryEx;
	}

	void setSupportsQueryEx(boolean supportsQueryEx) {
		this.supportsQueryEx = supportsQueryEx;
	}

	/** Get input key for the driver pair. */
	byte[] getInKey() {
		return inKey;
	}

	/** Set input key for the driver pair. */
	void setInKey(byte[] inKey) {
		this.inKey = inKey;
	}

	/** Get output key for the driver pair. */
	byte[] getOutKey() {
		return outKey;
	}

	private byte[] generateKey() throws VRDException {
		// The goal is to generate a Key that is (as much as possible)
		// unique and unpredictable. This is then used to encrypt/decrypt
		// data (mostly passwords). Basically all that's needed is to
		// take the maximum amount of data possible
		// and XOR it with itself starting by rotating the bits by the
		// value of the count starting at the mid point

		UID uid = new UID();

		/* Use default interface */
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			throw new VRDException (e);
		}

		String uidString = uid.toString();

		byte uidBytes[] = uidString.getBytes();
		byte addrBytes[] = inetAddress.getAddress();
		// Twice the raw data length. The first half holds the UID bytes followed by the address
		// bytes, and the second half is derived from them below.
		byte key[] = new byte[(uidBytes.length + addrBytes.length) * 2];

		System.arraycopy(uidBytes, 0, key, 0, uidBytes.length);
		System.arraycopy(addrBytes, 0, key, uidBytes.length, addrBytes.length);

		// Mix random bytes into the data so the key cannot be predicted
		byte randomBytes[] = new byte[uidBytes.length + addrBytes.length];
		new SecureRandom().nextBytes(randomBytes);
		// randomBytes is exactly half the key, so only the first half is mixed here. The second
		// half is still all zero until the loop below.
		for (int i = 0; i < randomBytes.length; i++) {
			key[i] ^= randomBytes[i];
		}
		// Data is in key

		int mid = key.length / 2;
		// numRot starts one below mid, so it reaches 0 on the last pass and never goes negative.
		int numRot = key.length / 2 -1;

		// Fills the second half from the first half only, since nXOR runs up from 0 and numRot
		// runs down to 0, and both stay below mid. If the UID text gives 20 bytes and the address
		// 4, the key is 48 bytes and mid is 24. Then key[24] = rotateRight(key[23] ^ key[0],
		// key[0]) and key[47] = rotateRight(key[0] ^ key[23], key[23]).
		for (int nXOR = 0, bite = mid; bite < key.length; nXOR++, bite++, numRot--)
		{
			key[bite] = rotateRight(key[numRot] ^ key[nXOR],
				(int)key[nXOR]);
		}

		return key;
	}

	// Performs a circular bit-wise right rotation (bit 0 rolls into bit 7).
	// Only the low three bits of the count are used.
	private static byte rotateRight(int val, int count)
	{
		int tVal = val;
		// The count comes from a signed byte, so masking keeps it in 0..7 even when it is
		// negative: -3 (0xFD) gives 5. The (byte) cast keeps only the low 8 bits.
		count &= 0x07;
		while (count-- > 0)
		{
			int temp = (tVal & 0x01) != 0? 0x80 : 0;
			tVal = (tVal >> 1) | temp;
		}
		return (byte)tVal;
	}

	//========================================================================
	// RuleStaticContext Methods
	//========================================================================

	// Retrieves StaticContext for mapping.
	RuleStaticContext getStaticContext (boolean fromNDS) throws VRDException {

		if (fromNDS) {
			// Built on first use and cached. Source and destination delimiters swap between the
			// two directions, and setAppDNDelims keeps both cached contexts in step.
			if (this.fromNDSStaticContext == null) {
				this.fromNDSStaticContext = new RuleStaticContext (
					registry.getDriverDN(), ndsDNDelims, appDNDelims,
					true, OurLoader.getLoader(), tracer, registry.getGCVs(), this,
					driverVariables);

				if (this.ecmaScriptScope != null) {
					this.fromNDSStaticContext.setXPathProperty("com.novell.xsl.extensions.ECMAScriptFunction.scope",
						this.ecmaScriptScope);
				}
				this.fromNDSStaticContext.setCheckAbort(this);
			}
			return this.fromNDSStaticContext;
		} else {
			if (this.fromAppStaticContext == null) {
				this.fromAppStaticContext = new RuleStaticContext(
					registry.getDriverDN(), appDNDelims, ndsDNDelims, 
					false, OurLoader.getLoader(), tracer, registry.getGCVs(), this,
					driverVariables);

				if (this.ecmaScriptScope != null) {
					this.fromAppStaticContext.setXPathProperty("com.novell.xsl.extensions.ECMAScriptFunction.scope",
						this.ecmaScriptScope);
				}
			}
			this.fromAppStaticContext.setCheckAbort(this);
			return this.fromAppStaticContext;
		}
	}

	//========================================================================
	// AppDN Delimiter Support
	//========================================================================

	void setAppDNDelims (char[] delims, int priority) {
		// Only a strictly higher priority replaces the delimiters. The start value of -1 lets the
		// first call with 0 through, and a later call with equal priority is ignored.
		if (priority > appDNDelimsPriority)	{
			appDNDelimsPriority = priority;
			appDNDelims = delims;
			if (fromNDSStaticContext != null) {
				fromNDSStaticContext.destDelims = delims;
			}
			if (fromAppStaticContext != null) {
				fromAppStaticContext.srcDelims = delims;
			}
			if (tracer.getLevel() > 1){
				String formName = XdsDN.getFormString(delims);
				tracer.trace (APP_DN_FORM, messageSource, formName);
			}
		}
	}

	//========================================================================
	// Get type of delimitters form.
	//========================================================================
	void initAppDNDelims ()
	throws VRDException
	{
		char[] dnDelims = null;
		AppSchema appSchema = registry.getAppSchema ();
		int priority = 0;

		// Schema delimiters win with priority 2, known driver names or identities get 1, and the
		// slash default gets 0.
		if (appSchema != null && (dnDelims = appSchema.getDNDelims()) != null) {
			priority = 2;
		}
		else {

			String idString = registry.getDriverIdentityName();
			idString = (idString == null) ? "" : idString;

			if ((driverName != null && (
					StringUtil.startsWithIgnoreCase(driverName, "addriver") ||
					driverName.equals("com.novell.nds.dirxml.driver.jdbc.JDBCDriverShim") ||
					driverName.equals("com.novell.nds.dirxml.driver.ldap.LDAPDriverShim"))) ||
				idString.equals("JDBC") ||
				idString.equals("LDAP") ||
				idString.equals("AD")) {
				dnDelims = "10,,+=*\\\r<>#;\"".toCharArray ();
				priority = 1;
			}
			else
				if(StringUtil.startsWithIgnoreCase(driverName,"exch") || //exchange driver
					idString.equals("EXCHANGE")) {
					dnDelims = "10./+=*\\".toCharArray ();
					priority = 1;
				} else {
					dnDelims = NdsConstants.SLASH_DELIMS_ARRAY;
					priority = 0;
				}
		}
		setAppDNDelims (dnDelims, priority);
	}

	// Change dn form to dotted for application communication
	public static String changeDNForm (String qslashDN) {
		ConfigAbstraction registry = (ConfigAbstraction)ThreadGroupVars.get("registry");
		// Converts only when a registry is found, the DN is non-empty and qualified DN values are
		// off. Otherwise the input is returned unchanged.
		if(registry != null &&
			qslashDN != null &&
			qslashDN.length() != 0 &&
			!registry.getECVs().getQualifiedDNValues() ) {
			XdsDN qFormDN = new XdsDN (qslashDN, NdsConstants.QSLASH_DELIMS_ARRAY);
			return qFormDN.getDN(NdsConstants.SLASH_DELIMS_ARRAY);
		}
		return qslashDN;
	}

	/**
	 * Loads the driver's ECMAScript policies and evaluates them.
	 *
	 * @throws VRDException
	 */
	private void initializeScripting() throws VRDException {
		List scriptURIList = new ArrayList();
		final String scriptDNs [] = registry.getPolicyList(3);
		// Returns early only when there are no script policies and ECMAScript is unavailable.
		// Otherwise an empty URI list is still evaluated.
		if (scriptDNs == null && !ECMAScriptFunction.isECMAScriptAvailable()) {
			return;
		}
		tracer.trace (INITING_ECMASCRIPT, messageSource);
		try {
			if (scriptDNs != null) {
				for (int i = 0; i < scriptDNs.length; i++) {
					// Each policy DN becomes the URI of its DirXML-Data attribute.
					scriptURIList.add(ConfigAbstraction.getAttributeURI(context, new Entry(scriptDNs[i]),
						"DirXML-Data"));
				}
			}
			this.ecmaScriptScope = ECMAScriptFunction.evaluateCommandLineScripts (scriptURIList, OurLoader.getLoader());
		} catch (Exception e) {
			throw new VRDException (e);
		}
	}

	/** Returns true if this is the remote driver shim.
	 */
	public boolean isRemote() {
		return remote;
	}

	/** Returns true if this engine can run a subscriber service channel for the shim. This
	 * engine has none: out-of-band queries always go through the subscriber channel.
	 */
	public boolean isSubscriberSvcCapable() {
		return false;
	}

	/** Starts the subscriber service channel. There is none to start (see
	 * isSubscriberSvcCapable), so this does nothing.
	 */
	public void startSubscriberService() throws VRDException {
	}

	/** Stops the subscriber service channel. There is none running, so this does nothing.
	 */
	public void stopSubscriberService() {
	}

	public boolean abortPolicy() {
		// Policies also abort during startup, until all four up bits are set.
		return isShutdownPending() || driverEntry.abort() || !isUp();
	}
}
