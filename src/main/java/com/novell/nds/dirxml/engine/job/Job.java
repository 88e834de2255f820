package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.ThreadGroupLocal;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.Events;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.TraceChangeMonitor;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.JobParams;
import com.novell.nds.dirxml.job.JobResult;
import com.novell.nds.dirxml.util.CronSchedule;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.dirxml.util.mail.SendMail;
import com.novell.nds.io.NDSStreamAttributeInputStream;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Job is an abstraction of a DS job definition object. The object is
 * contained in either a DirXML Driver Set or a DirXML Driver. The job
 * definition is read from the DS object using a JCContext provided by the
 * caller, and the job itself is run on its own thread.
 */
public class Job implements Runnable {

	/** Bit to separate type from level */
	public static final int RESULT_TYPE_MASK = 0x4;

	/** Bits defining the level */
	public static final int RESULT_LEVEL_MASK = 0x3;

	/** Result type for intermediate result */
	public static final int RESULT_INTERMEDIATE = 0x0;

	/** Result type for final result */
	public static final int RESULT_FINAL = 0x4;

	/** Bitmask for "success" level */
	public static final int RESULT_SUCCESS = 0x0;

	/** Bitmask for "warning" level */
	public static final int RESULT_WARNING = 0x1;

	/** Bitmask for "error" level */
	public static final int RESULT_ERROR = 0x2;

	/** Bitmask for "aborted" level */
	public static final int RESULT_ABORTED = 0x3;

	/** Total count of different results types (level AND type) */
	public static final int RESULT_SPEC_COUNT;

	/* Result handlers: email, audit */
	private static final int RESULT_HANDLER_TYPES = 2;

	/**
	 * Column index into each row of resultConfig for the email handler.
	 */
	private static final int RESULT_HANDLER_EMAIL = 0;

	/**
	 * Column index into each row of resultConfig for the audit handler.
	 */
	private static final int RESULT_HANDLER_AUDIT = 1;

	/** Bitmask for containment in Driver Set */
	public static final int CONTAINMENT_DRIVER_SET = 0x1;

	/** Bitmask for containment in Driver */
	public static final int CONTAINMENT_DRIVER = 0x2;

	/** Bitmask for containment in either Driver Set or Driver */
	public static final int CONTAINMENT_ALL = (CONTAINMENT_DRIVER_SET | CONTAINMENT_DRIVER);

	private static final String AUDIT_COMPONENT_JOB = "Job";

	/**
	 * The message source to use for all Locale-specific messages
	 */
	protected static LocalizedMessageSource messageSource;

	/* Define message source */
	static {
		/* message source */
		messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.job.Job");

		/* Count result types */
		RESULT_SPEC_COUNT = (RESULT_FINAL | RESULT_ABORTED) + 1;
	}

	/**
	 * Message key: thread name
	 */
	private static final String THREAD_NAME = "jbm_thnam";

	/**
	 * Message key: trace thread prefix
	 */
	private static final String TRACE_THREAD_PREFIX = "jbm_jtpfx";

	/**
	 * Message key: thread started
	 */
	private static final String JOB_THREAD_START = "jbm_thst";

	/**
	 * Message key: thread exited
	 */
	private static final String JOB_THREAD_EXIT = "jbm_thdx";

	/**
	 * Message key: intermediate result header
	 */
	private static final String JOB_RESULT_INTERMEDIATE = "jbm_rirslt";

	/**
	 * Message key: final result header
	 */
	private static final String JOB_RESULT_FINAL = "jbm_rfrslt";

	/**
	 * Message key: job DN label
	 */
	private static final String JOB_RESULT_LABEL_JOB = "jbm_ddnlbl";

	/**
	 * Message key: result object label
	 */
	private static final String JOB_RESULT_LABEL_OBJECT = "jbm_odnlbl";

	/**
	 * Message key: status label
	 */
	private static final String JOB_RESULT_LABEL_STATUS = "jbm_slbl";

	/**
	 * Message key: message label
	 */
	private static final String JOB_RESULT_LABEL_MESSAGE = "jbm_mlbl";

	/**
	 * Message key: code label
	 */
	private static final String JOB_RESULT_LABEL_CODE = "jbm_clbl";

	/**
	 * Message key: sending email notification
	 */
	private static final String JOB_RESULT_SEND_EMAIL = "jbm_semail";

	/**
	 * Level Description: Success
	 */
	private static final String LOC_SUCCESS = "jbm_suc";

	/**
	 * Level Description: Warning
	 */
	private static final String LOC_WARNING = "jbm_war";

	/**
	 * Level Description: Error
	 */
	private static final String LOC_ERROR = "jbm_err";

	/**
	 * Level Description: Aborted
	 */
	private static final String LOC_ABORTED = "ndt_abt";

	/**
	 * Level Description: Unknown
	 */
	private static final String LOC_UNKNOWN = "jbm_ukn";

	/**
	 * Error parsing XML
	 */
	private static final String ERR_PARSING_XML = "jbe_pxml";

	/**
	 * XML error: missing element
	 */
	private static final String ERR_MISSING_ELEMENT = "jbe_xmlme";

	/**
	 * XML error: missing attribute in element
	 */
	private static final String ERR_MISSING_ATTR = "jbe_xmlma";

	/**
	 * XML error: too many elements
	 */
	private static final String ERR_TOO_MANY_ELEMENTS = "jbe_xmltme";

	/**
	 * XML error: invalid attribute value
	 */
	private static final String ERR_INVALID_ATTR_VALUE = "jbe_xmluv";

	/**
	 * XML error: missing element value
	 */
	private static final String ERR_MISSING_ELEMENT_VALUE = "jbe_xmlmv";

	private static final String ERR_INVALID_CONTAINMENT = "jbe_ivcont";

	private static final String ERR_NO_INTERFACE = "jbe_noint";

	private static final String ERR_NO_SCOPE = "jbe_misscop";

	private static final String ERR_MISSING_EMAIL_CONFIG = "jbe_misemc";

	private static final String ERR_MISSING_EMAIL_TEMPLATE = "jbe_misetpl";

	/**
	 * Keys of the replacement map passed to the email template in processEmailResult.
	 */
	private static final String RD_RESULT_LEVEL = "result-level";

	private static final String RD_RESULT_MESSAGE = "result-message";

	private static final String RD_RESULT_OBJECT = "result-object";

	private static final String RD_JOB_DN = "job-dn";

	/**
	 * The entry id of the object containing this job definition.
	 */
	final long entryID;

	/**
	 * The DN of the object containing this job definition.
	 */
	String dn = null;

	/**
	 * The entry id of the parent (driver or driver-set) containing this job
	 * definition.
	 */
	long parentEntryID = -1;

	/**
	 * The DN of the parent (driver or driver-set) containing this job
	 * definition.
	 */
	String parentDN = null;

	/**
	 * Set to true if the job definition's "disabled" attribute is true
	 */
	boolean disabled = false;

	/**
	 * Set to true if the job definition's "scope-required" attribute is true
	 */
	boolean scopeRequired = false;

	/**
	 * Set to true if the job definition's "auto-delete" attribute is true
	 */
	boolean autoDelete = false;

	/**
	 * The schedule for this job.
	 */
	CronSchedule schedule = null;

	/**
	 * The GCV parameters to be passed to the job
	 */
	JobParams params = null;

	/**
	 * Specifies the containment of this job allowed by the job definition
	 */
	int allowedContainment = CONTAINMENT_ALL;

	/**
	 * Specifies the actual containment of this job, i.e.; which of these two
	 * object classes contains this job: driver, driver set
	 */
	int actualContainment = 0;

	/**
	 * A list of all the servers on which the job is to run
	 */
	long[] servers = null;

	/**
	 * The string form of class name
	 */
	String className = null;

	/**
	 * The live class reference of the job class, or null if class not found
	 */
	Class classRef = null;

	/**
	 * The live constructor for the job, or null if class not found
	 */
	Constructor ctor = null;

	/**
	 * If non-null, it represents the thread running the job.
	 */
	Thread jobThread = null;

	/**
	 * Called when the job ends
	 */
	JobEndHandler endHandler = null;

	/**
	 * The scope of the job, or null if it has no scope references.
	 */
	DirXMLScope scope = null;

	/**
	 * The email configuration, if any
	 */
	EmailConfig emailConfig = null;

	/**
	 * The result configuration, if any
	 */
	ResultConfig[][] resultConfig = null;

	/**
	 * The tracer object associated with the job
	 */
	EngineTrace tracer = null;

	/**
	 * Reused JCContext object associated with the job
	 */
	JCContext runContext = null;

	/**
	 * A group ID associated with the audit entries of the current run of this
	 * job.
	 */
	long auditGroup = -1;

	/**
	 * Trace changes monitor
	 */
	TraceChangeMonitor traceMonitor = null;

	/**
	 * Set when the job is asked to abort
	 */
	volatile boolean quit = false;

	/**
	 * if we get called with checkConfig(), this contains our configuration
	 * locale; we redirect some functions to be used as checker
	 */
	Locale msgLocale = null;

	/**
	 * if we get called from checkConfig(), this will be the result we return
	 */
	JobResult[] checkConfigResult = null;

	/**
	 * Constructor
	 *
	 * @param entryID
	 *            The entry ID of the job definition object
	 */
	Job(long entryID, JCContext context) throws JCException, JobConfigException {
		// The entry ID is assigned first and the DN is resolved from it. The steps below need
		// both, and so do the error messages thrown while reading.
		this.entryID = entryID;

		// Get DN of entry
		this.dn = MiscDS.getEntryDN(entryID);

		// Duplicate the context so the caller's context is left untouched
		JCContext tempContext = null;

		// Order matters. readXML fills className, scopeRequired, allowedContainment and
		// resultConfig, which the validate steps read. readScope must run before validateScope,
		// and readEmailConfig before validateEmailConfig. Each step sets the entry ID on the
		// shared temporary context itself, and readServers also changes its base DN. The caller's
		// context is not used, so it never sees these changes.
		try {
			tempContext = context.duplicate();
			// Initialize the job object from DS information
			readXML( tempContext );
			readServers( tempContext );
			readScope( tempContext );
			readEmailConfig( tempContext );
			validateContainment( tempContext );
			validateClass();
			validateScope();
			validateEmailConfig( tempContext );
		} finally {
			// The duplicate is freed on every path, including when a read or validate step throws
			// JobConfigException or JCException.
			if ( null != tempContext ) {
				tempContext.free();
			}
		}

		return;
	}

	/**
	 * Starts the job thread.
	 */
	synchronized void start(JobEndHandler jeh) throws IllegalStateException {
		// Only one run per Job at a time. jobThread is cleared in run()'s finally block, so
		// start() succeeds again once the previous run has ended.
		if (jobThread != null) {
			throw new IllegalStateException("Job is already running");
		}
		// The abort flag is cleared for each new run; abort() is the only place that sets it.
		quit = false;
		jobThread = new Thread(this, messageSource.getMessage(THREAD_NAME, new Object[] { MiscDS.getEntryDN(getEntryID()) }));
		endHandler = jeh;

		jobThread.start();
		return;
	}

	/**
	 * Runs the job's checkConfig method on the job thread and waits for it to
	 * finish.
	 */
	JobResult[] checkConfig(Locale ml) throws IllegalStateException {
		// Setting msgLocale before start() makes run() call the job's checkConfig instead of
		// execute. It also makes run() keep the results in checkConfigResult instead of tracing
		// and dispatching them.
		JobResult[] result = null;
		msgLocale = ml;
		try {
			final Object waitGate = new Object();
			// The end handler is called from run()'s finally block, so the wait below ends even
			// when the job throws.
			synchronized (waitGate) {
				start( new JobEndHandler() {
					public void notifyJobEnd(Job job) {
						synchronized (waitGate) {
							waitGate.notifyAll();
						}
					}
				} );
				try {
					waitGate.wait();
				} catch (InterruptedException ie) {
					// ignore
				}
			}
			// This is read before the finally block clears it. Both fields are reset so the next
			// start() runs a normal execute.
			result = checkConfigResult;
		} finally {
			msgLocale = null;
			checkConfigResult = null;
		}
		return result;
	}

	/**
	 * Set the quit flag of the job if it is currently running, allowing the
	 * caller to wait for the job to exit.
	 */
	boolean abort() {
		// Returns true when there is no live job thread. false means the quit flag was set and the
		// job is still running; the caller can then use waitForJobEnd.
		boolean jobExited = true;
		Thread thread = null;
		synchronized (this) {
			// Only the read of jobThread is guarded, matching how start() and run() update it
			// under the same lock.
			thread = jobThread;
		}
		if (thread != null && thread.isAlive()) {
			jobExited = false;
			quit = true;
		}
		return jobExited;
	}

	/**
	 * Calling thread waits up to specified value for the job thread to exit.
	 */
	void waitForJobEnd(long waitMax) {
		Thread thread = null;
		synchronized (this) {
			thread = jobThread;
		}
		// With no live thread this returns at once. With a live one it waits at most waitMax
		// milliseconds, and an interrupt ends the wait early without being reported.
		if (thread != null && thread.isAlive()) {
			try {
				thread.join(waitMax);
			} catch (Throwable t) {
				// Ignore
			}
		}
		return;
	}

	/**
	 * Tells whether the running job has been asked to abort.
	 */
	boolean mustAbort() {
		// This is true between a call to abort() and the next start().
		return quit;
	}

	/**
	 * Return a JCContext instance for the job.
	 */
	JCContext getRunContext() throws JCException {
		// The context is created lazily on first use and reused for every email result in the same
		// run. resetAfterRun() frees it. A DSErr is rethrown as a JCException carrying the same
		// code.
		if (runContext == null) {
			try {
				runContext = MiscDS.createLocalContext();
			} catch (DSErr dse) {
				throw new JCException(dse.getCode());
			}
		}
		return runContext;
	}

	/**
	 * Cleans up things done / needed for a single execution of the job.
	 */
	void resetAfterRun() {
		// Called after every run so that per-run state does not leak into the next run: the
		// context, cached email data, and the audit group.
		if (runContext != null) {
			runContext.free();
			runContext = null;
		}

		if (emailConfig != null) {
			emailConfig.reset();
		}

		auditGroup = -1;
	}

	/**
	 * The thread's run method. This calls the execute method on an instantiated
	 * object of the job class and then processes the result AND calls the
	 * job-end handler (if any).
	 */
	public void run() {
		JobManagerImpl manager = null;

		try {
			// Create the tracer
			initTrace();
			// Registering the tracer under "default-tracer" for the thread group lets code running
			// inside the job find it. ThreadGroupLocal.cleanup() removes it at the end of run().
			tracer.setThreadPrefix(messageSource.getMessageString(TRACE_THREAD_PREFIX));
			tracer.trace(JOB_THREAD_START, messageSource, MiscDS.getEntryDN(getEntryID()));
			ThreadGroupLocal.put("default-tracer", tracer);

			/*
			 * An audit group for this job: the current system clock mixed with
			 * the hash code of the running thread.
			 */
			auditGroup = System.currentTimeMillis();
			// The audit group is the start time XORed with the thread's hash code, so two runs
			// starting in the same millisecond on different threads usually get different groups.
			// resetAfterRun() sets it back to -1.
			auditGroup ^= (long) Thread.currentThread().hashCode();

			// 1) Create job instance
			com.novell.nds.dirxml.job.Job jobInstance = (com.novell.nds.dirxml.job.Job) ctor.newInstance(null);

			// 2) Call executeJob
			manager = new JobManagerImpl(this);
			JobResult[] results;
			if ( msgLocale == null ) {
				results = jobInstance.execute(manager);
			} else {
				results = jobInstance.checkConfig(manager, msgLocale);
			}

			// 3) Process result (if any)
			if (results != null) {
				// In a normal run each returned result is handled as a final result (type 4). Null
				// entries are skipped by processResult.
				if ( msgLocale == null ) {
					for (int i = 0; i < results.length; ++i) {
						processResult( results[i], RESULT_FINAL );
					}
				} else {
					checkConfigResult = results;
				}
			}
		} catch (Throwable t) {
			// Any Throwable from setup or from the job itself is logged under 9198 with the job
			// DN. It is not rethrown, and the finally block below still runs.
			StatusLog.logError(Errors.E_WHILE_RUNNING_JOB, new Object[] { getDN(), com.novell.nds.dirxml.engine.Errors.getThrowableString(t) });
		} finally {
			// The thread reference and the end handler are taken and cleared under the lock. This
			// means the handler is called at most once per run, and it sees the job as no longer
			// running.
			JobEndHandler eh = null;
			synchronized (this) {
				jobThread = null;
				eh = endHandler;
				endHandler = null;
			}
			if (eh != null) {
				eh.notifyJobEnd(this);
			}
			if (manager != null) {
				manager.cleanup();
			}
			resetAfterRun();
		}

		// The exit trace and trace cleanup happen after the run state has been reset. Failures
		// here are ignored so the thread always ends normally.
		try {
			if (tracer != null) {
				tracer.trace(JOB_THREAD_EXIT, messageSource, MiscDS.getEntryDN(getEntryID()));
			}
			cleanupTrace();
			ThreadGroupLocal.cleanup();
		} catch (Throwable t) {
			// Ignore
		}

		return;
	}

	/**
	 * @return The entry id of the object containing this job definition.
	 */
	public long getEntryID() {
		return entryID;
	}

	/**
	 * @return The entry id of the parent (driver or driver-set) containing this
	 *         job definition.
	 */
	public long getParentEntryID() {
		return parentEntryID;
	}

	/**
	 * @return The distinguished name of this job.
	 */
	public String getDN() {
		return dn;
	}

	/**
	 * @return The relative distinguished name of this job.
	 */
	public String getRDN() {
		return MiscDS.getEntryRDN(entryID);
	}

	/**
	 * @return The distinguished name of the parent (driver or driver-set)
	 *         containing this job definition.
	 */
	public String getParentDN() {
		return parentDN;
	}

	/**
	 * @return Tracer associated with this object
	 */
	EngineTrace getTracer() {
		return tracer;
	}

	/**
	 * @return true if job is disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @return true if job will auto-delete after completion.
	 */
	public boolean isAutoDelete() {
		return autoDelete;
	}

	/**
	 * @return The containment of this job, i.e.; which of these two object
	 *         classes contains this job: driver, driver set
	 */
	public int getContainment() {
		return actualContainment;
	}

	/**
	 * @return true iff job is allowed to be run on this server
	 */
	public boolean isActiveOnThisServer() {
		// Any DS error while finding this server's entry ID makes the job inactive here. An empty
		// server list also returns false.
		try {
			// Server info for this server
			DDSServ.ServerInfo serverInfo = DDSServ.getServerInfo(false, false);
			// Construct xdsdn instance to transform return DN into slash form
			char[] delims = "10..+=*\\".toCharArray(); // Normal XDSDN
														// delimiters
			XdsDN xdsDN = new XdsDN(serverInfo.getDN(), delims);
			// Leading part of map array is encoding delimiters
			String slashDN = xdsDN.getDN( "00.\\+=*'".toCharArray() );

			// Get server entry ID
			long thisServer = DDSServ.getLocalEntryID( slashDN );

			// Now cycle through list looking for this server
			for (int i = 0; i < servers.length; ++i) {
				if (servers[i] == thisServer) {
					return true;
				}
			}
		} catch (DSErr dse) {
			// If there is DS error retrieving server info, don't run the job
		}
		return false;
	}

	/**
	 * Get the job's schedule.
	 *
	 * @return the schedule.
	 */
	public CronSchedule getSchedule() {
		return schedule;
	}

	/**
	 * Gets the next time that the job is scheduled to run.
	 *
	 * @return the next scheduled time, or <code>0L</code> if there is no
	 *         schedule for this job.
	 */
	public long getNextTime() {
		// 0L means no schedule; callers must not treat it as a real time.
		if (schedule != null) {
			Calendar nextTime = schedule.getNextScheduledTime();
			return nextTime.getTime().getTime();
		}
		return 0L;
	}

	/**
	 * Get the job's parameters.
	 *
	 * @return the parameters.
	 */
	public JobParams getParams() {
		return params;
	}

	/**
	 * Get the job's scope.
	 *
	 * @return the scope
	 */
	DirXMLScope getScope() {
		return scope;
	}

	/**
	 * Get the job's email configuration, if any
	 *
	 * @return the configuration, if any
	 */
	EmailConfig getEmailConfig() {
		return emailConfig;
	}

	/**
	 * Verify that the containment of this job is allowed
	 */
	private void validateContainment(JCContext context) throws JCException, JobConfigException {
		try {
			// The parent ID comes from the job entry, and the parent's base class comes from a
			// second read of the parent entry. A parent class other than the two listed leaves
			// actualContainment at 0.
			context.setEntryID(getEntryID());

			// Get parent containment
			JCEntryInfo entryInfo = JClient.getEntryInfo(context, 256);
			parentEntryID = entryInfo.getParentID();
			parentDN = MiscDS.getEntryDN(parentEntryID);

			// Get parent object class
			context.setEntryID(entryInfo.getParentID());
			entryInfo = JClient.getEntryInfo(context, 2048);
			String parentClass = entryInfo.getBaseClass();
			if ("DirXML-Driver".equals(parentClass)) {
				actualContainment = CONTAINMENT_DRIVER;
			} else if ("DirXML-DriverSet".equals(parentClass)) {
				actualContainment = CONTAINMENT_DRIVER_SET;
			}

			// If all bits are on, we don't have to compare current
			if ((allowedContainment & CONTAINMENT_ALL) == CONTAINMENT_ALL) {
				return;
			}

			// Or compare
			if ((actualContainment & allowedContainment) == 0) {
				throw new JobConfigException(messageSource.getMessage(ERR_INVALID_CONTAINMENT, null));
			}
		} catch (JCEntryInfoEmptyFieldException jefe) {
			// A field missing from the entry info is reported as a configuration error, not as a
			// DS error.
			throw new JobConfigException(jefe);
		}
	}

	/**
	 * Verify that the job class exists and implements the appropriate
	 * interface. This method alters the values of <code>ctor</code> and
	 * <code>classRef</code> IFF they can be successfully created. The method
	 * returns silently IFF <code>className</code> is <code>null</code>.
	 */
	private void validateClass() throws JobConfigException {
		// Script jobs have no class
		if (className == null) {
			return;
		}
		try {
			classRef = Class.forName(className);
			ctor = classRef.getConstructor();
		} catch (Throwable t) {
			// Any failure to load the class or find the constructor, including linkage errors,
			// becomes a JobConfigException.
			throw new JobConfigException(t);
		}
		if (!JobScheduler.jobInterfaceClass.isAssignableFrom(classRef)) {
			throw new JobConfigException(messageSource.getMessage(ERR_NO_INTERFACE, new Object[] { className, "com.novell.nds.dirxml.job.Job" }));
		}
		return;
	}

	/**
	 * Read in the XML definition of this job from the job object and initialize
	 * the non-server-related fields
	 */
	private void readXML(JCContext context) throws JCException, JobConfigException {
		// 1) Read in the XML attribute
		context.setEntryID(getEntryID());

		InputStream is;
		try {
			is = new NDSStreamAttributeInputStream(context, "XmlData");
		} catch (IOException ioe) {
			throw new JobConfigException(ioe);
		}

		// 2) Parse it out
		XMLParser parser = XMLParserFactory.newParser();
		Document doc = parser.parse(is);
		if (parser.anyErrors()) {
			throw new JobConfigException(messageSource.getMessage(ERR_PARSING_XML, new Object[] { parser.getErrorMsgString() }));
		}

		// 3) Pull out the job element to get the class name
		Element docElement = doc.getDocumentElement();
		// The root must be a non-namespaced "job-aggregation" element.
		if (docElement == null || docElement.getNamespaceURI() != null || !docElement.getLocalName().equals("job-aggregation")) {
			throw new MissingElementException("job-aggregation");
		}
		// It must have exactly one non-namespaced "job-definition" child; zero or two or more are
		// rejected.
		Element[] jobDefElements = XdsUtil.getChildElementsByTagNameNS(docElement, null, "job-definition");
		if (jobDefElements == null || jobDefElements.length == 0) {
			throw new MissingElementException("job-definition");
		}
		if (jobDefElements.length > 1) {
			throw new TooManyElementsException("job-definition");
		}

		String jobType = jobDefElements[0].getAttributeNS(null, "type");
		if (jobType == null || jobType.length() == 0) {
			throw new MissingAttributeException("type", "job-definition");
		}
		// type "java" needs exactly one non-empty "java-class" child. type "script" needs none.
		// Any other value, compared case-sensitively, is rejected.
		if (jobType.equals("java")) {
			Element[] classNameElements = XdsUtil.getChildElementsByTagNameNS(jobDefElements[0], null, "java-class");
			if (classNameElements == null || classNameElements.length == 0) {
				throw new MissingElementException("java-class");
			}
			if (classNameElements.length > 1) {
				throw new TooManyElementsException("java-class");
			}
			className = XdsUtil.getNodeText(classNameElements[0]);
			if (className == null || className.length() == 0) {
				throw new MissingValueException("java-class");
			}
		} else if (!jobType.equals("script")) {
			throw new InvalidAttributeValueException("type", jobType);
		}

		/* If the schedule is not blank, parse the spec */
		String cronString = jobDefElements[0].getAttributeNS(null, "schedule");
		// A missing or empty schedule attribute leaves schedule null, so getNextTime() returns 0L.
		if (cronString != null && cronString.length() > 0) {
			try {
				schedule = new CronSchedule(cronString);
			} catch (CronSchedule.SpecException se) {
				throw new JobConfigException(se);
			}
		}
		// These three attributes default to false when absent. Any value other than exactly "true"
		// or "false" is rejected.
		scopeRequired = setBooleanFromAttr(jobDefElements[0], "scope-required", false);
		disabled = setBooleanFromAttr(jobDefElements[0], "disabled", false);
		autoDelete = setBooleanFromAttr(jobDefElements[0], "auto-delete", false);

		// Get containment settings
		Element[] containmentElements = XdsUtil.getChildElementsByTagNameNS(jobDefElements[0], null, "containment");
		// Each "containment" element ORs one bit into allowedContainment. Unrecognized class names
		// are ignored.
		if (containmentElements != null && containmentElements.length != 0) {
			allowedContainment = 0;
			String className;
			for (int i = 0; i < containmentElements.length; ++i) {
				className = XdsUtil.getNodeText(containmentElements[i]);
				if ("DirXML-Driver".equals(className)) {
					allowedContainment |= CONTAINMENT_DRIVER;
				} else if ("DirXML-DriverSet".equals(className)) {
					allowedContainment |= CONTAINMENT_DRIVER_SET;
				}
			}
			if (allowedContainment == 0) {
				allowedContainment = CONTAINMENT_ALL;
			}
		}
		// Get params
		Element[] gcvDefs = XdsUtil.getChildElementsByTagNameNS(jobDefElements[0], null, "configuration-values");
		// At most one "configuration-values" element is accepted.
		if (gcvDefs != null) {
			if (gcvDefs.length > 1) {
				throw new TooManyElementsException("configuration-values");
			}
			try {
				params = JobParams.constructJobParams(jobDefElements[0]);
			} catch (GCVException gcve) {
				throw new JobConfigException(gcve);
			}
		}
		// resultConfig is null when there are no "result-processing" elements. processResult and
		// validateEmailConfig both treat null as "no result handling".
		resultConfig = ResultConfig.parse(jobDefElements[0]);

		return;
	}

	/**
	 * Get the servers which this job is supposed to be scheduled on.
	 */
	private void readServers(JCContext context) throws JCException {
		// Read server list, if any
		context.setBaseDN("\\", "00.\\+=*'");
		context.setEntryID(getEntryID());
		JCReadFilter jcFilt = new JCReadFilter(false, null, new String[] { "DirXML-ServerList" });
		JCValue[] valArray = null;
		valArray = JClient.readEntry(context, 1L, jcFilt);

		// temp is sized for every value, but only values that map to a local entry ID are kept.
		// For example, with three values where one fails, servers ends up with length 2. Any
		// failure is dropped, including a value that is not a distinguished name.
		long[] temp = new long[valArray.length];
		int count = 0;

		// Map servers. NOTE: At this point, we DO NOT fail
		// if server doesn't exist, we just convert what we
		// can.
		for (int i = 0; i < valArray.length; i++) {
			try {
				String distName = ((JCDistnameValue) valArray[i]).getDistname();
				temp[count] = DDSServ.getLocalEntryID(distName);
				++count;
			} catch (Throwable t) {
				// ignore
			}
		}

		servers = new long[count];
		System.arraycopy(temp, 0, servers, 0, count);
		return;
	}

	/**
	 * See if we have any scope references
	 */
	private void readScope(JCContext context) throws JobConfigException, JCException {
		try {
			scope = new DirXMLScope( getEntryID(), getEntryID(), context );
			// A scope with no references is stored as null, so the rest of the class only needs to
			// test for null.
			if (!scope.hasReferences()) {
				scope = null;
			}
		} catch (DirXMLScope.ConfigException ce) {
			throw new JobConfigException(ce);
		}
		return;
	}

	/**
	 * Check that the scope is present if required
	 */
	private void validateScope() throws JobConfigException {
		// When scope-required is set, the job must have at least one scope reference.
		if (scopeRequired && (scope == null || !scope.hasReferences())) {
			throw new JobConfigException(messageSource.getMessageString(ERR_NO_SCOPE));
		}
		return;
	}

	/**
	 * Read the job's email configuration, if any
	 */
	private void readEmailConfig(JCContext context) throws JCException {
		emailConfig = EmailConfig.readConfig( getEntryID(), context );
		return;
	}

	/**
	 * Validate that the email configuration (if necessary) contains a server,
	 * a sender and the needed templates.
	 */
	private void validateEmailConfig(JCContext context) throws JobConfigException {
		// If we have no result processing stuff at all, don't complain about
		// missing E-Mail configuration
		if (resultConfig == null || resultConfig.length == 0) {
			return;
		}

		// We do have some result processing stuff, so try to see if we need to
		// send E-Mail anywhere
		boolean wantEmail = false;
		for (int i = 0; i < resultConfig.length; ++i) {
			if (resultConfig[i][RESULT_HANDLER_EMAIL] != null) {
				wantEmail = true;
				break;
			}
		}
		if (!wantEmail) {
			return;
		}

		if (emailConfig == null) {
			throw new JobConfigException(messageSource.getMessage(ERR_MISSING_EMAIL_CONFIG, new Object[] {}));
		}

		try {
			EmailConfig.SMTPServerInfo serverInfo = emailConfig.getServerInfo(context);
			if (serverInfo == null || serverInfo.getServer() == null || serverInfo.getServer().length() == 0 || serverInfo.getFrom() == null || serverInfo.getFrom().length() == 0) {
				throw new JobConfigException(messageSource.getMessage(ERR_MISSING_EMAIL_CONFIG, new Object[] {}));
			}

			// The index i is the same type|level value that processEmailResult passes as
			// config.getUse(). A template missing for any configured combination fails the whole
			// job definition.
			for (int i = 0; i < resultConfig.length; ++i) {
				EmailConfig.EmailTemplate template;
				if (resultConfig[i][RESULT_HANDLER_EMAIL] != null) {
					template = emailConfig.getTemplate(i, context);
					if (template == null || template.getData() == null || template.getSubject() == null) {
						throw new JobConfigException(messageSource.getMessage(ERR_MISSING_EMAIL_TEMPLATE, new Object[] {}));
					}
				}
			}
			// All ready
			emailConfig.reset();
		} catch (JCException jce) {
			throw new JobConfigException(jce);
		}

		return;
	}

	/**
	 * Initialize the tracer object
	 */
	private void initTrace() {
		JCContext context = null;
		// The temporary context is freed in the finally block both when setup succeeds and when it
		// fails. On failure the method returns quietly, and tracer keeps whatever value it had by
		// then.
		try {
			// Create the tracer from the job's trace settings
			context = MiscDS.createLocalContext();
			tracer = new EngineTrace(getEntryID(), ConfigAbstraction.getObjectTraceName(context, getEntryID()));
			tracer.setLevel(ConfigAbstraction.getObjectTraceLevel(context, getEntryID()));
			tracer.setTraceFile(ConfigAbstraction.getObjectTraceFilename(context, getEntryID()));
			tracer.setMaxTraceFileSize(ConfigAbstraction.getObjectTraceSizeLimit(context, getEntryID()));
			traceMonitor = new TraceChangeMonitor(getEntryID(), tracer);
		} catch (Throwable t) {
			return;
		} finally {
			if (context != null) {
				context.free();
			}
		}
	}

	/**
	 * Cleanup trace file resources
	 */
	private void cleanupTrace() {
		// The change monitor is cleaned up before the tracer reference is dropped.
		if (traceMonitor != null) {
			traceMonitor.cleanup();
			traceMonitor = null;
		}
		tracer = null;
	}

	/**
	 * Reads a boolean attribute, throwing a JobConfigException if the value
	 * is neither "true" nor "false".
	 */
	private boolean setBooleanFromAttr(Element element, String attrName, boolean defaultValue) throws JobConfigException {
		// An absent or empty attribute gives defaultValue. The comparison is case-sensitive, so
		// "True" is rejected.
		String value = element.getAttributeNS(null, attrName);
		if (value != null && value.length() != 0) {
			if ("true".equals(value)) {
				return true;
			} else if ("false".equals(value)) {
				return false;
			} else {
				throw new InvalidAttributeValueException(attrName, value);
			}
		}
		return defaultValue;
	}

	/**
	 * Traces a result and hands it to the configured result handlers.
	 */
	void processResult(JobResult result, int type) {
		try {
			// Ignore null results
			if (result == null) {
				return;
			}

			// Trace result
			traceResult(result, type);

			// Process result - check for valid externally supplied info
			if (resultConfig == null) {
				return;
			}

			// Get appropriate ResultConfig[] entry
			int index = type | result.getLevel();
			ResultConfig[] configs = resultConfig[index];

			// Process according to configuration
			for (int i = 0; i < configs.length; ++i) {
				// A failure in one handler is logged under 9201 and does not stop the other
				// handler for the same result.
				try {
					if (configs[i] != null) {
						if (configs[i] instanceof AuditResultConfig) {
							processAuditResult(result, (AuditResultConfig) configs[i]);
						} else if (configs[i] instanceof EmailResultConfig) {
							processEmailResult(result, (EmailResultConfig) configs[i]);
						}
					}
				} catch (Throwable t) {
					// Log, but don't rethrow
					StatusLog.logError(Errors.E_JOB_RESULT_PROCESS_ERROR, new Object[] { com.novell.nds.dirxml.engine.Errors.getThrowableString(t) });
				}
			}
		} catch (Throwable t) {
			// Again: Log, but don't rethrow
			StatusLog.logError(Errors.E_JOB_RESULT_PROCESS_ERROR, new Object[] { com.novell.nds.dirxml.engine.Errors.getThrowableString(t) });
		}
	}

	/**
	 * Processes an audit result configuration
	 */
	void processAuditResult(JobResult result, AuditResultConfig config) {
		// When the persistent audit log is not available, audit results are dropped silently.
		if (!PersistentLog.isAuditAvailable()) {
			return;
		}

		/* the driver name is the job name */
		PersistentLog.logGenericEvent(AUDIT_COMPONENT_JOB, Events.ontarioEvent(auditEventFromLevel(result.getLevel())),
				auditLevelFromLevel(result.getLevel()), getDN(), 1L, (result.getObject() == null) ? null : result.getObject().getDN(1),
				(result.getObject() == null) ? 0L : 1L, null, result.getMessage(), null, null, 0L, 0L, 0L, auditGroup, 0L, null);
	}

	/**
	 * Processes an email result configuration
	 */
	void processEmailResult(JobResult result, EmailResultConfig config) throws JCException, JobConfigException, Exception {
		// 1) Get context
		JCContext context = getRunContext();

		// 2) Get server info stuff
		EmailConfig.SMTPServerInfo serverInfo = emailConfig.getServerInfo(context);
		EmailConfig.EmailTemplate template = emailConfig.getTemplate(config.getUse(), context);
		// These checks repeat validateEmailConfig because the cached data was reset and is read
		// again at run time.
		if (serverInfo == null || serverInfo.getServer() == null || serverInfo.getFrom() == null) {
			throw new JobConfigException(messageSource.getMessage(ERR_MISSING_EMAIL_CONFIG, new Object[] {}));
		}
		if (template == null || template.getData() == null || template.getSubject() == null) {
			throw new JobConfigException(messageSource.getMessage(ERR_MISSING_EMAIL_TEMPLATE, new Object[] {}));
		}

		// 3) Create replacement data
		Map replacementData = new TreeMap();
		replacementData.put(RD_JOB_DN, getDN());
		replacementData.put(RD_RESULT_LEVEL, getLocalizedLevelString(result.getLevel()));
		if (result.getObject() != null) {
			replacementData.put(RD_RESULT_OBJECT, result.getObject().getDN(1));
		}
		if (result.getMessage() != null) {
			replacementData.put(RD_RESULT_MESSAGE, result.getMessage());
		}

		// 4) Send trace message: "sending E-Mail notification..."
		if (tracer.getLevel() > 0) {
			// Address type 0 is "to", as set in EmailResultConfig. With several "to" addresses,
			// only the last one appears in the trace.
			String to = null;
			SendMail.EmailAddress[] addresses = config.getAddresses();
			for (int i = 0; i < addresses.length; ++i) {
				if (addresses[i].getType() == 0) {
					to = addresses[i].getAddress();
				}
			}
			tracer.trace(JOB_RESULT_SEND_EMAIL, messageSource, to);
		}

		SendMail.generateEMailFromTemplate(serverInfo.getFrom(), config.getReplyTo(), config.getAddresses(), template.getSubject(), template.getData(), serverInfo.getServer(), serverInfo.getUser(),
				serverInfo.getPassword(), config.getEncoding(), replacementData, template.isHTML());
		return;
	}

	/**
	 * Part of processResult calls - traces a JobResult object using the
	 * color of its level
	 */
	void traceResult(JobResult result, int type) {
		// Bail out fast if tracer level is zero
		if (tracer.getLevel() == 0) {
			return;
		}

		// Build trace argument
		StringBuffer sb = new StringBuffer();
		sb.append('\n');
		sb.append(messageSource.getMessageString((type == RESULT_FINAL) ? JOB_RESULT_FINAL : JOB_RESULT_INTERMEDIATE));
		sb.append('\n');
		sb.append(messageSource.getMessageString(JOB_RESULT_LABEL_JOB));
		sb.append(getDN());
		sb.append('\n');
		sb.append(messageSource.getMessageString(JOB_RESULT_LABEL_STATUS));
		sb.append(getLocalizedLevelString(result.getLevel()));
		if (result.getObject() != null) {
			sb.append('\n');
			sb.append(messageSource.getMessageString(JOB_RESULT_LABEL_OBJECT));
			sb.append(result.getObject().getDN(1));
		}
		if (result.getMessage() != null && result.getMessage().length() > 0) {
			sb.append('\n');
			sb.append(messageSource.getMessageString(JOB_RESULT_LABEL_MESSAGE));
			sb.append(result.getMessage());
		}
		// A result code of 0 is left out of the trace.
		if (result.getCode() != 0) {
			sb.append('\n');
			sb.append(messageSource.getMessageString(JOB_RESULT_LABEL_CODE));
			sb.append(Integer.toString(result.getCode()));
		}

		// Trace it using correct color
		tracer.pushColorAlways(mapLevelToColor(result.getLevel()));
		try {
			tracer.trace(sb.toString());
		} finally {
			tracer.popColorAlways();
		}
		return;
	}

	/**
	 * Maps a result level to a color.
	 */
	int mapLevelToColor(int level) {
		try {
			// Levels 0 to 3 index RESULT_COLORS. A negative or larger level falls back to color
			// 14, the same color as warning and aborted.
			return RESULT_COLORS[level];
		} catch (ArrayIndexOutOfBoundsException aoobe) {
			/* Unknown levels use the warning color. */
			return 14;
		}
	}

	/**
	 * Maps a result level to a localized level description (indexed in the
	 * properties by LOC_xxx).
	 */
	String getLocalizedLevelString(int level) {
		String id;
		try {
			// Levels outside 0 to 3 use the LOC_UNKNOWN text.
			id = LOC_LEVEL_MAP[level];
		} catch (ArrayIndexOutOfBoundsException aoobe) {
			id = LOC_UNKNOWN;
		}
		return messageSource.getMessageString(id);
	}

	/**
	 * Maps a result level to an audit event.
	 */
	int auditEventFromLevel(int level) {
		// The default, 997, is the same value LEVEL_EVENT_MAP gives for the error level. Levels
		// outside 0 to 3 keep it.
		int event = 997;
		try {
			event = LEVEL_EVENT_MAP[level];
		} catch (ArrayIndexOutOfBoundsException aoobe) {
		}
		return event;
	}

	/**
	 * Maps a result level to an audit level.
	 */
	int auditLevelFromLevel(int level) {
		// The default, 7, is the same value LEVEL_LEVEL_MAP gives for the success level. Levels
		// outside 0 to 3 keep it.
		int event = 7;
		try {
			event = LEVEL_LEVEL_MAP[level];
		} catch (ArrayIndexOutOfBoundsException aoobe) {
		}
		return event;
	}

	/**
	 * Trace colors for the result levels. Level values are same as in
	 * JobResult.RESULT_*
	 */
	private static int[] RESULT_COLORS = { 10, 14, 12, 14, };

	/**
	 * Localization job result level -> string map
	 */
	protected static final String[] LOC_LEVEL_MAP = { LOC_SUCCESS, LOC_WARNING, LOC_ERROR, LOC_ABORTED, };

	/**
	 * Mapping: result levels to audit events
	 */
	protected static final int[] LEVEL_EVENT_MAP = { 999, 998, 997, 996, };

	/**
	 * Mapping: result levels to audit levels
	 */
	protected static final int[] LEVEL_LEVEL_MAP = { 7, 5, 4, 6, };

	/**
	 * Class for logging results based on <type> and <on-level>
	 */
	abstract static class ResultConfig {
		/**
		 * Audit handler
		 */
		static final int AUDIT = 0;

		/**
		 * E-Mail handler
		 */
		static final int EMAIL = 1;

		/** Tag names */
		static final String TAG_RESULT_PROCESSING = "result-processing";

		static final String TAG_AUDIT = "audit";

		static final String TAG_EMAIL = "email";

		/** Attribute names */
		static final String ATTR_TYPE = "type";

		static final String ATTR_ON_LEVEL = "on-level";

		/** Attribute values */
		static final String VAL_SUCCESS = "success";

		static final String VAL_WARNING = "warning";

		static final String VAL_ERROR = "error";

		static final String VAL_ABORTED = "aborted";

		static final String VAL_FINAL = "final";

		static final String VAL_INTERMEDIATE = "intermediate";

		/** Full value of the result type and result level */
		private final int use;

		/**
		 * Parses the result-processing children of the given element,
		 * returning a ResultConfig[RESULT_SPEC_COUNT][RESULT_HANDLER_TYPES]
		 * populated with AuditResultConfig/EmailResultConfig objects, or null
		 * if there are no result-processing elements.
		 */
		static ResultConfig[][] parse(Element parent) throws JobConfigException {
			// Get result-processing elements. Any number is valid.
			Element[] resultProcessingElements = XdsUtil.getChildElementsByTagNameNS(parent, null, TAG_RESULT_PROCESSING);
			// The returned array is RESULT_SPEC_COUNT (8) rows by RESULT_HANDLER_TYPES (2)
			// columns. Empty cells stay null.
			if (resultProcessingElements == null || resultProcessingElements.length == 0) {
				return null;
			}

			// Parse out info
			ResultConfig[][] result = new ResultConfig[RESULT_SPEC_COUNT][RESULT_HANDLER_TYPES];
			for (int i = 0; i < resultProcessingElements.length; ++i) {
				String typeString = resultProcessingElements[i].getAttributeNS(null, ATTR_TYPE);
				int type = 0;
				// A missing type means "final"; any value other than "intermediate" or "final" is
				// rejected.
				if (typeString == null || typeString.length() == 0) {
					type = RESULT_FINAL;
				} else if (VAL_INTERMEDIATE.equals(typeString)) {
					type = RESULT_INTERMEDIATE;
				} else if (VAL_FINAL.equals(typeString)) {
					type = RESULT_FINAL;
				} else {
					throw new InvalidAttributeValueException(ATTR_TYPE, typeString);
				}
				ResultConfig rc;
				for (Node node = resultProcessingElements[i].getFirstChild(); node != null; node = node.getNextSibling()) {
					// Text nodes, comments and namespaced elements are skipped, and unknown
					// element names are ignored.
					if (node.getNodeType() != Node.ELEMENT_NODE || node.getNamespaceURI() != null) {
						// Ignore text and non-DirXML junk
						continue;
					}
					rc = null;
					if (node.getLocalName().equals(TAG_AUDIT)) {
						rc = new AuditResultConfig((Element) node, type);
						// A later element for the same type, level and handler replaces the
						// earlier one, so only the last one takes effect.
						result[rc.getUse()][RESULT_HANDLER_AUDIT] = rc;
					} else if (node.getLocalName().equals(TAG_EMAIL)) {
						rc = new EmailResultConfig((Element) node, type);
						result[rc.getUse()][RESULT_HANDLER_EMAIL] = rc;
					}
				}
			}
			return result;
		}

		/**
		 * Constructor sets params for later access. <type> and <on-level> are
		 * combined to make lookups faster.
		 */
		protected ResultConfig(int type, int level) {
			// The level occupies bits 0 and 1 and the type occupies bit 2, so OR does not mix
			// them. For example, final (4) | warning (1) = 5, and intermediate (0) | aborted (3) =
			// 3.
			use = type | level;
		}

		/**
		 * @return Combination of the result level and result type associated
		 *         with this object. Map this to the index of the
		 *         ResultConfig[][] array to do 2-d processing outside of this
		 *         class and without lots of casts.
		 */
		int getUse() {
			return use;
		}

		/**
		 * @return The level of the results associated with this result
		 *         config; the same as <code>getUse() &amp; RESULT_LEVEL_MASK</code>.
		 */
		int getLevel() {
			// For use 5, this gives 5 & 3 = 1 (warning).
			return (use & RESULT_LEVEL_MASK);
		}

		/**
		 * @return The type of the results associated with this result config;
		 *         the same as <code>getUse() &amp; RESULT_TYPE_MASK</code>.
		 */
		int getType() {
			// For use 5, this gives 5 & 4 = 4 (final).
			return (use & RESULT_TYPE_MASK);
		}

		/**
		 * Parses an on-level attribute, returning one of the result levels,
		 * and throws a JobConfigException if there are any problems.
		 */
		protected static int getLevelAttr(Element element) throws JobConfigException {
			String levelString = element.getAttributeNS(null, ATTR_ON_LEVEL);
			// on-level is required. The value must be one of the four level names exactly; case
			// matters.
			if (levelString == null || levelString.length() == 0) {
				throw new MissingAttributeException(ATTR_ON_LEVEL, element.getLocalName());
			} else if (VAL_SUCCESS.equals(levelString)) {
				return RESULT_SUCCESS;
			} else if (VAL_WARNING.equals(levelString)) {
				return RESULT_WARNING;
			} else if (VAL_ERROR.equals(levelString)) {
				return RESULT_ERROR;
			} else if (VAL_ABORTED.equals(levelString)) {
				return RESULT_ABORTED;
			} else {
				throw new InvalidAttributeValueException(ATTR_ON_LEVEL, levelString);
			}
		}
	}

	/**
	 * Class for auditing results based on <type> and <on-level>
	 */
	static class AuditResultConfig extends ResultConfig {
		/**
		 * Constructor
		 */
		AuditResultConfig(Element auditElement, int type) throws JobConfigException {
			super(type, getLevelAttr(auditElement));
			// Nothing else to parse
		}
	}

	/**
	 * Class for mailing results based on <type> and <on-level>
	 */
	static class EmailResultConfig extends ResultConfig {
		/** Tag names */
		private static final String TAG_TO = "to";

		private static final String TAG_CC = "cc";

		private static final String TAG_BCC = "bcc";

		private static final String TAG_REPLY_TO = "reply-to";

		/** Attribute names */
		private static final String ATTR_ENCODING = "encoding";

		/** All addresses to which mail needs to be sent */
		private SendMail.EmailAddress[] addresses = null;

		/** Email address that should show up in Reply-To: header */
		private String replyTo = null;

		/** Encoding of email, or null if not given */
		private String encoding = null;

		/**
		 * Constructor
		 */
		EmailResultConfig(Element emailElement, int type) throws JobConfigException {
			super(type, getLevelAttr(emailElement));

			// Attribute
			String encString = emailElement.getAttributeNS(null, ATTR_ENCODING);
			// An empty encoding attribute is treated the same as an absent one.
			if (encString == null || encString.length() == 0) {
				encoding = null;
			} else {
				encoding = encString;
			}

			List addressList = new LinkedList();

			Node node = emailElement.getFirstChild();
			boolean haveTo = false;
			// Address types are 0 for to, 1 for cc and 2 for bcc, and the order in the document is
			// kept. If there are several reply-to elements, the last one wins.
			for (; node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE || node.getNamespaceURI() != null) {
					continue;
				}
				if (node.getLocalName().equals(TAG_TO)) {
					addressList.add(new SendMail.EmailAddress(XdsUtil.getNodeText(node), 0));
					haveTo = true;
				} else if (node.getLocalName().equals(TAG_CC)) {
					addressList.add(new SendMail.EmailAddress(XdsUtil.getNodeText(node), 1));
				} else if (node.getLocalName().equals(TAG_BCC)) {
					addressList.add(new SendMail.EmailAddress(XdsUtil.getNodeText(node), 2));
				} else if (node.getLocalName().equals(TAG_REPLY_TO)) {
					replyTo = XdsUtil.getNodeText(node);
				}
			}

			// At least one "to" recipient is required; "cc" and "bcc" alone are not enough.
			if (!haveTo) {
				throw new MissingElementException(TAG_TO);
			}

			addresses = new SendMail.EmailAddress[addressList.size()];
			Iterator it = addressList.iterator();
			int i = 0;
			while (it.hasNext()) {
				addresses[i++] = (SendMail.EmailAddress) it.next();
			}
		}

		SendMail.EmailAddress[] getAddresses() {
			return addresses;
		}

		String getReplyTo() {
			return replyTo;
		}

		String getEncoding() {
			return encoding;
		}
	}

	/**
	 * Exception class for calling classes
	 */
	private static class MissingElementException extends JobConfigException {
		MissingElementException(String elementName) {
			super(messageSource.getMessage(ERR_MISSING_ELEMENT, new Object[] { elementName, }));
		}
	}

	/**
	 * Exception class for calling classes
	 */
	private static class MissingAttributeException extends JobConfigException {
		MissingAttributeException(String attrName, String elementName) {
			super(messageSource.getMessage(ERR_MISSING_ATTR, new Object[] { attrName, elementName, }));
		}
	}

	/**
	 * Exception class for calling classes
	 */
	private static class TooManyElementsException extends JobConfigException {
		TooManyElementsException(String elementName) {
			super(messageSource.getMessage(ERR_TOO_MANY_ELEMENTS, new Object[] { elementName, }));
		}
	}

	/**
	 * Exception class for calling classes
	 */
	private static class InvalidAttributeValueException extends JobConfigException {
		InvalidAttributeValueException(String attrName, String value) {
			super(messageSource.getMessage(ERR_INVALID_ATTR_VALUE, new Object[] { attrName, value, }));
		}
	}

	/**
	 * Exception class for calling classes
	 */
	private static class MissingValueException extends JobConfigException {
		MissingValueException(String elementName) {
			super(messageSource.getMessage(ERR_MISSING_ELEMENT_VALUE, new Object[] { elementName, }));
		}
	}
}
