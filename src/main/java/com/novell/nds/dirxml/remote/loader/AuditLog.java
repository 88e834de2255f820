package com.novell.nds.dirxml.remote.loader;

/**
 * This class writes auditing log entries through the CEF logger. Errors,
 * warnings and informational events are all passed on to it.
 */
abstract class AuditLog {

	static final long DIRXML_EVENT_ID = 0x00030000;

	// Events for Start/Stop of the Remote Loader

	static final long EV_RL_START = 0x00030BB8;
	static final long EV_RL_EXIT = 0x00030BB9;

	static final long EV_RL_COMM_CONNECTED = 0x00030BBA;
	static final long EV_RL_COMM_DISCONNECTED = 0x00030BBB;

	static final long EV_ERROR = 0x00030026;
	static final long EV_WARNING = 0x00030027;

	/**
	 * Severities run from 1 (most severe) to 8 (debug).
	 */
	public static final int LOG_EMERGENCY = 1;
	public static final int LOG_ALERT = 2;
	public static final int LOG_CRITICAL = 3;
	public static final int LOG_ERROR = 4;
	public static final int LOG_WARNING = 5;
	public static final int LOG_NOTICE = 6;
	public static final int LOG_INFO = 7;
	public static final int LOG_DEBUG = 8;

	public static final long MIME_UNKNOWN = 0;
	public static final long MIME_TEXT_PLAIN = 1;
	public static final long MIME_TEXT_HTML = 2;
	public static final long MIME_TEXT_XML = 3;
	public static final long MIME_APPLICATION_OCTET_STREAM = 4;

	/*
	 * Access to the cached ID string and the one-time CEF logger setup is synchronized on this
	 * mutex.
	 */
	private static Object gate = new Object();

	private static String idString = null;

	// Component name for CEF events
	private static final String RL_COMPONENT = "Remote Loader";

	private static final Long LONG_ZERO = new Long(0);

	private static final String CEF_LOGGER_NAME = "JavaRL"; // Logger name

	private static CEFLogger CEFlogger = null; // created on first log

	private static boolean isCEFLoggerInitialized = false;

	/**
	 * Nothing to initialize; the CEF logger is created on first use.
	 */

	static void initialize() {

	}

	/**
	 * Clean up on the way out: stops the CEF logger's appenders.
	 */

	static void cleanup() {
		if (CEFlogger != null)
			CEFlogger.stop();
	}

	/**
	 * Logs the message of a throwable as an error event.
	 */

	static void log(Throwable t) {
		// A throwable with no message logs a null text1.
		log(EV_ERROR, LOG_ERROR, t.getMessage(), null);
	}

	/**
	 * Logs an informational event.
	 * 
	 * @param eventID
	 *            the event ID
	 */

	static void log(long eventID) {
		log(eventID, LOG_INFO, null, null);
	}

	/**
	 * Logs an event with a message; the severity follows from the event ID.
	 * 
	 * @param eventID
	 *            the event ID
	 * @param msg
	 *            the message text
	 */

	static void log(long eventID, String msg) {
		// The severity follows from the event ID: EV_ERROR gives LOG_ERROR (4), EV_WARNING gives
		// LOG_WARNING (5), and every other ID gives LOG_INFO (7).
		long severity;
		if (eventID == EV_ERROR)
			severity = LOG_ERROR;
		else if (eventID == EV_WARNING)
			severity = LOG_WARNING;
		else
			severity = LOG_INFO;
		log(eventID, severity, msg, null);
	}

	/**
	 * 
	 * Logs an event with the given severity and up to two strings.
	 * 
	 * @param eventID
	 *            the event ID
	 * @param severity
	 *            the event severity
	 * @param text1
	 *            first text
	 * @param text2
	 *            second text
	 */

	static void log(long eventID, long severity, String text1, String text2) {
		boolean isCEFEnabled = true;
		// Setup is attempted once. If no appender becomes available, it is not retried. If setup
		// throws, the flag stays false and the next call tries again.
		synchronized (gate) {
			if (isCEFEnabled && !isCEFLoggerInitialized) {
				initializeCEFLogger();
				isCEFLoggerInitialized = true;
			}
		}
		// With no available appender, events are dropped without notice.
		if (isCEFEnabled && CEFlogger != null && CEFlogger.isLoggerAvailable()) {
			try {
				// Any failure while logging is swallowed, so auditing never makes the caller fail.
				CEFlogger.logEventCEF(RL_COMPONENT, new Long(eventID), // event
						new Long(severity), // severity
						LONG_ZERO, // grouping
						LONG_ZERO, // flags
						getIDString(), // originator
						LONG_ZERO, // originator type
						null, // target
						LONG_ZERO, // target type
						null, // sub-target
						text1, // text1
						text2, null, // text2/text3
						LONG_ZERO, // value1
						LONG_ZERO, // value2
						LONG_ZERO, // value3
						LONG_ZERO, // MIME hint
						LONG_ZERO, // data size
						null); // data
			} catch (final Throwable e) {
			}
		}
	}

	/**
	 * Initializes the CEF Logger, disabling debug logging unless
	 * JAVARL_DEBUG is set.
	 * 
	 */
	private static void initializeCEFLogger() {
		CEFlogger = new CEFLogger(CEF_LOGGER_NAME);
		String debugLogger = System.getenv("JAVARL_DEBUG");
		if (debugLogger == null) {
			CEFlogger.setNoDebugLog();
		}
		// A null property file path leaves both appenders off, because configureLoggerProperties
		// then returns false.
		CEFlogger.configureLoggerProperties(RemoteLoader.commandLine.getPropertyFilePath());
	}

	/**
	 * Return the description of the Remote Loader instance, cached after the
	 * first lookup.
	 * 
	 * @return the ID String
	 */
	private static String getIDString() {
		// The description is cached only once a RemoteLoader instance exists. Until then the
		// originator is null and the lookup repeats on each call.
		synchronized (gate) {
			if (idString == null && RemoteLoader.getInstance() != null)
				idString = RemoteLoader.getInstance().getDescription();
		}
		return idString;
	}
}
