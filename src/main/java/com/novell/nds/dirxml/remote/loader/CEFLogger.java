package com.novell.nds.dirxml.remote.loader;

import com.raltarex.idm.auditing.CEFProcessor;
import com.raltarex.idm.logging.CEFFileAppender;
import com.raltarex.idm.logging.CEFSyslogAppender;
import com.novell.nds.dirxml.driver.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class CEFLogger {

	/**
	 * The CEF log format version.
	 */
	private static final String CEF_VER = "0";

	/**
	 * The company that owns the generator.
	 */
	private static final String CEF_DEVICE_VENDOR = "RaltaRex";

	/**
	 * The product that owns the generator.
	 */
	private static final String CEF_DEVICE_PRODUCT = "Identity Manager";

	/**
	 * The product version of the generator.
	 */
	private static final String PRODUCT_VERSION = getVersionFromManifest();

	/**
	 * Default CEF logger name
	 */
	private static final String DEFAULT_CEF_LOGGER_NAME = "IdentityManager";

	/**
	 * The event map.
	 */
	private static HashMap<Long, String> eventsMap;

	/**
	 * CEF logger name
	 */
	private String loggerName;

	/**
	 * CEF syslog logger
	 */
	private CEFSyslogAppender syslogLogger;

	/**
	 * CEF Logger
	 */
	private CEFFileAppender fileLogger;

	/**
	 * The syslog logger is available
	 */
	private boolean syslogLoggerAvailable = false;

	/**
	 * The file logger is available
	 */
	private boolean fileLoggerAvailable = false;

	/**
	 * Prefix each CEF string with the logger name
	 */
	private boolean appendComponentNameFlag = false;

	/**
	 * The logging object to save the trace information into the file.
	 */
	private Trace tracer = null;

	private CEFProcessor processor;

	/**
	 * The standard trace level for details about caller information
	 */
	protected static double LOADER_TRACE_PRIORITY = 5;

	/**
	 * Creates a new CEFLogger instance.
	 *
	 */
	CEFLogger() {
		this(DEFAULT_CEF_LOGGER_NAME);
	}

	/**
	 * Creates a new CEFLogger instance with the given name.
	 * 
	 * @param name
	 *            the logger name
	 */
	CEFLogger(String name) {
		this.loggerName = name;
		// This replaces the shared static map on every construction.
		initializeEventsMap();
		// Without a RemoteLoader instance, tracer stays null and trace messages are dropped.
		if (RemoteLoader.getInstance() != null) {
			tracer = RemoteLoader.getInstance().tracer;
		}
		processor = new CEFProcessor(CEF_VER, CEF_DEVICE_VENDOR, CEF_DEVICE_PRODUCT, PRODUCT_VERSION);
	}

	/**
	 * Check whether CEF syslog or file logger available
	 */
	public boolean isLoggerAvailable() {
		return (syslogLoggerAvailable || fileLoggerAvailable);
	}

	public boolean configureLoggerProperties(String fileName) {
		if (fileName == null) {
			return false;
		}
		Properties properties = null;
		try {
			File file = new File(fileName);
			FileInputStream fileInput = new FileInputStream(file);
			try {
				properties = new Properties();
				properties.load(fileInput);
			} finally {
				fileInput.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		// Initialize the CEF syslog logger
		syslogLogger = new CEFSyslogAppender();
		syslogLoggerAvailable = (properties.getProperty("SyslogProtocol") != null);

		syslogLogger.setName(this.loggerName);
		syslogLogger.setApplicationName(this.loggerName);

		if (properties.getProperty("SyslogHost") != null) {
			syslogLogger.setSyslogHost(properties.getProperty("SyslogHost"));
		}

		if (properties.getProperty("SyslogPort") != null) {
			syslogLogger.setSyslogPort(properties.getProperty("SyslogPort"));
		}

		String protocol = properties.getProperty("SyslogProtocol");
		if (protocol != null) {
			try {
				syslogLogger.setSyslogProtocol(protocol);

				// Keystore settings are read only when the protocol is SSL, in any letter case.
				if (protocol.equalsIgnoreCase("SSL")) {
					if (properties.getProperty("SyslogSSLKeystoreFile") != null) {
						syslogLogger.setSyslogSslKeystoreFile(properties.getProperty("SyslogSSLKeystoreFile"));
					}

					if (properties.getProperty("SyslogSSLKeystorePassword") != null) {
						syslogLogger.setSyslogSslKeystorePassword(properties.getProperty("SyslogSSLKeystorePassword"));
					}
				}

				String cacheEnabled = properties.getProperty("CacheEnabled");
				// Cache settings apply only when CacheEnabled is "yes", in any letter case.
				if (cacheEnabled != null && cacheEnabled.equalsIgnoreCase("yes")) {
					if (properties.getProperty("CacheDir") != null) {
						syslogLogger.setCacheDir(properties.getProperty("CacheDir"));
					}

					if (properties.getProperty("CacheRolloverSize") != null) {
						syslogLogger.setCacheRolloverSize(properties.getProperty("CacheRolloverSize"));
					}
				}

				// This is read only when SyslogProtocol is set. Once on, it prefixes every CEF
				// string, including those sent to the file appender.
				String appendComponentName = properties.getProperty("AppendComponentName");
				if (appendComponentName != null && appendComponentName.equalsIgnoreCase("yes")) {
					appendComponentNameFlag = true;
				}

				// Activate the logger options with the configure details.
				syslogLogger.activateOptions();

				traceMessage("CEF syslog appender initialized...");
			} catch (Exception e) {
				syslogLoggerAvailable = false;
				traceMessage("Initialization of CEF syslog appender failed " + e.toString());
			}
		}

		// The file appender is created only when FileAppenderFileName is given.
		if (properties.getProperty("FileAppenderFileName") != null) {

			try {
				fileLogger = new CEFFileAppender();
				fileLoggerAvailable = true;

				fileLogger.setApplicationName(this.loggerName);

				fileLogger.setName(this.loggerName);

				fileLogger.setFile(properties.getProperty("FileAppenderFileName"));

				if (properties.getProperty("FileMaxRolloverSize") != null) {
					// The value is in megabytes: 10 gives 10 * 1024 * 1024 = 10485760 bytes. A
					// non-numeric value throws here and disables the file appender.
					fileLogger.setMaxRollOverSize(
							Long.parseLong(properties.getProperty("FileMaxRolloverSize")) * 1024 * 1024);
				}

				// Activate the logger options with the configure details.
				fileLogger.activateOptions();

				traceMessage("CEF file appender initialized...");
			} catch (Exception e) {
				fileLoggerAvailable = false;
				traceMessage("Initialization of CEF file appender failed " + e.toString());
			}
		}

		if (!syslogLoggerAvailable && !fileLoggerAvailable) {
			traceMessage("Initialization of CEF logging failed");
		} else {
			traceMessage("CEF Logging initialized...");
		}

		return (syslogLoggerAvailable || fileLoggerAvailable);
	}

	/**
	 * Logs a message at debug level.
	 */
	public void logMessage(String message) {
		logMessage(message, Level.DEBUG);
	}

	/**
	 * Appends a CEF string to the configured syslog and file loggers.
	 *
	 * @param message
	 *            CEF string to log.
	 * @param logLevel
	 *            level used by the file logger.
	 */
	public void logMessage(String message, Level logLevel) {

		// The message goes to each available appender. Syslog takes no level.
		if (syslogLoggerAvailable) {
			// Syslog logger is configured, So add this to CEF syslog messages to
			// be appended.
			syslogLogger.append(message);
		}

		if (fileLoggerAvailable) {
			// File logger is configured, So add this to CEF log.
			fileLogger.append(message, logLevel);
		}

	}

	/**
	 * Log message to the trace of the Remote Loader, if one is available.
	 *
	 * @param message
	 *            message to be logged.
	 */
	public void traceMessage(String message) {

		// If the RemoteLoader tracer is not available, the message is dropped.
		if (tracer != null) {
			tracer.trace(message);
		}
	}

	/**
	 * Look up the RemoteLoader.class resource, and construct a URL for
	 * META-INF/MANIFEST.MF relative to that. Read it in to a Manifest. Get the
	 * Implementation-Version attribute from there.
	 */
	private static String getVersionFromManifest() {
		String version = "?.?.?.?";

		try {
			final Class<?> c = Class.forName("com.novell.nds.dirxml.remote.loader.RemoteLoader");
			URL url = c.getResource("RemoteLoader.class");
			// RemoteLoader.class sits six directories deep (com/novell/nds/dirxml/remote/loader),
			// so six "../" steps lead from it to META-INF/MANIFEST.MF at the root.
			url = new URL(url, "../../../../../../META-INF/MANIFEST.MF"); //$NON-NLS-1$

			final java.io.InputStream in = url.openStream();
			final Manifest mf;
			try {
				mf = new Manifest(in);
			} finally {
				in.close();
			}
			final Attributes atts = mf.getMainAttributes();
			final String value = atts.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

			if ((value != null) && (value.length() != 0)) {
				version = value;
			}
		} catch (final Throwable e) {
			;
		}

		return version;
	}

	public void logEventCEF(String component, long id, long level, long grouping, long flags, String originator, long originatorType,
			String target, long targetType, String subTarget, String text1, String text2, String text3, long value1, long value2,
			long value3, long mimeHint, long datasize, String data) {
		String cefString = processor.process(component, id, level, originator, originatorType, target, targetType, subTarget, text1,
				text2, text3, value1, value2, value3, data, null);
		// With the logger name "JavaRL", each line is written as "JavaRL: " followed by the CEF
		// string.
		if (appendComponentNameFlag) {
			cefString = loggerName + ": " + cefString;
		}
		// The file appender always receives INFO here, whatever the event severity.
		logMessage(cefString, Level.INFO);
	}

	/**
	 * Maps a log severity to a CEF severity.
	 */
	private static int severityMap(int value) {
		// Maps log severities 1–8 onto CEF severities: 1 and 2 give 9, 3 gives 8, 4 gives 7, 5
		// gives 4, 6 gives 2, 7 gives 1, and 8 gives 0. Any other value gives 1.
		int sev = 1; // default
		switch (value) {
		case 1:
			sev = 9;
			break;
		case 2:
			sev = 9;
			break;
		case 3:
			sev = 8;
			break;
		case 4:
			sev = 7;
			break;
		case 5:
			sev = 4;
			break;
		case 6:
			sev = 2;
			break;
		case 7:
			sev = 1;
			break;
		case 8:
			sev = 0;
			break;
		}
		return sev;
	}

	private static String formatCEFstring(String value) {
		// Backslashes are escaped first, so the backslashes added for newline and "=" are not
		// doubled. For example, a=b<newline>c becomes a\=b\nc, and a tab becomes a space.
		return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", " ").replace("=", "\\=");
	}

	/**
	 * gets the from event message ID the string description.
	 *
	 * @param evtID
	 *            The event ID.
	 * @return the related string event message according to the known event
	 *         message map.
	 */
	private static String getEventMessage(long evtID) {
		// An unknown event ID falls back to "IDM Event".
		String message = eventsMap.get(evtID);
		if (message == null) {
			return "IDM Event";
		} else {
			return message;
		}
	}

	/**
	 * Initializes the predefined engine events maps.
	 */
	private static void initializeEventsMap() {
		eventsMap = new HashMap<Long, String>();
		eventsMap.put(AuditLog.EV_RL_START, "Remote Loader Start");
		eventsMap.put(AuditLog.EV_RL_EXIT, "Remote Loader Stop");
		eventsMap.put(AuditLog.EV_RL_COMM_CONNECTED, "Remote Loader Connection Established");
		eventsMap.put(AuditLog.EV_RL_COMM_DISCONNECTED, "Remote Loader Connection Dropped");
		eventsMap.put(AuditLog.EV_ERROR, "DirXML Error");
		eventsMap.put(0x00030B27L, "DirXML Warning");
	}

	/**
	 * support to disable debug logging
	 */
	public void setNoDebugLog() {
		// This turns off the root level of the whole Log4j configuration, not only this logger's
		// output.
		Configurator.setRootLevel(Level.OFF);
	}

	public void stop() {
		// Either appender may be null when configuration never reached it.
		if (syslogLogger != null) {
			syslogLogger.stop();
		}
		if (fileLogger != null) {
			fileLogger.stop();
		}
	}

}
