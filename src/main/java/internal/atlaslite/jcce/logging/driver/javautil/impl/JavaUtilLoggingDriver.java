/*
 * Writes formatted log entries through a java.util.logging Logger to a dated file in a configured
 * directory. It rolls to a new file when the current time period ends or when the file grows past
 * a size limit. The constructor resolves names and the directory, archives, zips and trims older
 * files, then attaches a FileHandler to the computed file. Each output call first runs
 * wrapLogIfNeeded, which may swap handlers through restartLog and schedule gzip and cleanup tasks.
 * Those tasks run on the shared CommonThreadPool executor or on a private single-thread pool that
 * close shuts down. The m_LogFile, m_LogFileExpiration and check-time fields carry state between
 * these steps.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.ConfigJavaUtilLoggingDriver;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverUtil;
import internal.atlaslite.jcce.logging.driver.shared.impl.ShareableLoggerBaseEx;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JavaUtilLoggingDriver extends ShareableLoggerBaseEx<ConfigJavaUtilLoggingDriver>
{
	private static final String FILENAME_DATEFORMAT_FULL = "yyyy-MM-dd_HH-mm-ss";
	private static final String FILENAME_DATEFORMAT_FORDAY = "yyyy-MM-dd";
	private static final String FILENAME_DATEFORMAT_FORMONTH = "yyyy-MM";
	
	/**
	 * Percentage of the maximum file size. At start, an existing current-period file at or above
	 * this fraction is archived rather than appended to.
	 */
	private static final long INITIAL_SIZE_THRESHOLD = 95;
	
	private final String m_applicationName;
	private final String m_uniqueDeviceSpecifier;
	private final String m_parentLoggerName;
	private final String m_logFilePrefix;
	private final File m_logFilePath;
	private final ScheduledExecutorService m_executor;
	private final Logger m_logger;
	/**
	 * Absolute path of the live file, recomputed on every roll. restartLog opens its handler on
	 * whatever value this holds.
	 */
	private String m_LogFile = null;	// Name of the log file for this process/session
	/**
	 * Epoch millis when the current period ends, set by calculateLogFileName. wrapLogIfNeeded
	 * forces a new file once the clock reaches it.
	 */
	private long m_LogFileExpiration = 0;
	
	public static final long GZIP_ON_ROLL_START_DELAY = 1000 * 60;
	/**
	 * Earliest time of the next size check. It only advances when a roll happens, so once it is
	 * due, every output flushes and checks the size until the file rolls.
	 */
	private long m_lNextCurrentFileCheckTime;
	/**
	 * While the clock is at or before this time, wrapping is skipped entirely, so the scheduled
	 * zip and cleanup tasks get time to finish before another roll.
	 */
	private long m_lDoNotWrapUntil = 0;
	/**
	 * True only when the constructor created its own executor, so close shuts down that pool and
	 * never the shared one.
	 */
	private boolean m_bOwnsExecutor = false;

	protected String getApplicationName()
	{
		return m_applicationName;
	}
	protected String getUniqueDeviceSpecifier()
	{
		return m_uniqueDeviceSpecifier;
	}
	
	protected String getLogFilePrefix()
	{
		return m_logFilePrefix;
	}

	protected String getParentLoggerName()
	{
		return m_parentLoggerName;
	}
	
	protected File getLogFilePath()
	{
		return m_logFilePath;
	}
	
	protected ScheduledExecutorService getExecutor()
	{
		return m_executor;
	}
	
	public JavaUtilLoggingDriver(ConfigJavaUtilLoggingDriver configurationObject, DriverContext context)
			throws CoreInitializationException
	{
		super(configurationObject, context);
		
		String appName = configurationObject.getApplicationName();
		if (!StringUtil.isDefined(appName))
		{
			appName = "JCCE";
		}
		m_applicationName = appName;
		
		// Missing instance and logger names fall back to ids from RandomUtil.generateTimeBasedId.
		String uniqueName = configurationObject.getInstanceName();
		if (!StringUtil.isDefined(uniqueName))
		{
			uniqueName = RandomUtil.generateTimeBasedId(false);
		}
		m_uniqueDeviceSpecifier = uniqueName;

		String parentLoggerName = configurationObject.getLoggerName();
		if (!StringUtil.isDefined(parentLoggerName))
		{
			parentLoggerName = RandomUtil.generateTimeBasedId(false);
		}
		m_parentLoggerName = parentLoggerName;

		// An explicit path string wins, then the configuration's default file, then an empty path
		// meaning the working directory.
		File logFilePath;
		if (StringUtil.isDefined(configurationObject.getLogFilePath()))
		{
			logFilePath = new File(configurationObject.getLogFilePath());
		}
		else
		{
			logFilePath = configurationObject.getDefaultLogFilePath();
			if (null == logFilePath)
			{
				logFilePath = new File("");	// current working directory
			}
		}
		m_logFilePath = logFilePath;
		
		// The prefix is passed to the archive, zip and cleanup tasks to identify this driver's
		// files. For example, application "App" and instance "X1" give "AppX1.".
		m_logFilePrefix = getApplicationName() + getUniqueDeviceSpecifier() + ".";
		// Logger.getLogger returns the same logger for the same name, so handlers left on it by
		// earlier use are cleared below.
		m_logger = Logger.getLogger(getParentLoggerName());
		m_logger.setLevel(configurationObject.getLevel());

		ScheduledExecutorService executor = null;
		// The shared pool is borrowed, never owned. Only a pool created here is marked for
		// shutdown in close.
		if (CommonThreadPool.isInitialized())
		{
			executor = CommonThreadPool.getExecutor();
		}
		else
		{
			executor = Executors.newScheduledThreadPool(1);
			m_bOwnsExecutor = true;
		}
		m_executor = executor;

		try
		{
			if (!getLogFilePath().exists())
			{
				// A failed mkdirs is only reported on stdout; construction continues.
				if (!getLogFilePath().mkdirs())
				{
					System.out.println("Error: unable to creating logging file directory: " + getLogFilePath());
				}
			}
			
			m_LogFile = calculateLogFileName();
			
			// If the calculated logfile already exists and is below the size threshold it is kept and
			// further written to; otherwise it is archived together with the other existing log files.
			
			File calculatedLogFile = new File(m_LogFile);
			String calculatedLogFileName = calculatedLogFile.getName();
			
			// Multiplication comes first in long arithmetic so the fraction is not lost. For
			// example, a limit of 10,000,000 bytes gives 10,000,000*95/100 = 9,500,000.
			long lSizeThreshold = ((getConfig().getMaxLogFileByteSizeAllowed()*INITIAL_SIZE_THRESHOLD)/100);
			
			if (calculatedLogFile.exists() && calculatedLogFile.length() >= lSizeThreshold)
			{
				// With an empty name, no file is exempt from archiving, so the oversized
				// current-period file is moved aside as well.
				calculatedLogFileName = "";
			}
			
			// Rename existing log files to an archive name
			JavaUtilDeleteLogFilesTask.archiveOldLogFiles(getLogFilePath(), getLogFilePrefix(), calculatedLogFileName);

			// Remove stale lock files left in the log directory
			JavaUtilDeleteLogFilesTask.deleteOldLockFiles(getLogFilePath(), getLogFilePrefix(), 0);
			
			// Order matters: archive, clear locks, zip the archives, then trim them by count and
			// finally by total size.
			if (getConfig().isZipOnArchive())
			{
				JavaUtilGZipOnRollTask.zipArchiveFiles(getLogFilePath(), getLogFilePrefix());
			}
			
			JavaUtilDeleteLogFilesTask.deleteArchiveFilesToMaxCount(getLogFilePath(), getLogFilePrefix(), configurationObject.getMaxArchiveFilesAllowed());
			JavaUtilDeleteLogFilesTask.deleteArchiveFilesToMaxSize(getLogFilePath(), getLogFilePrefix(), configurationObject.getMaxArchiveByteSizeAllowed());
			
			removeAllHandlers(m_logger);
			// The true flag opens in append mode, so a kept current-period file continues rather
			// than being truncated.
			FileHandler FH = new FileHandler(m_LogFile, true);
			FH.setFormatter(new JavaUtilFlowThruFormatter());
			FH.setEncoding(StringUtil.UTF_8.name());
			m_logger.addHandler(FH);
			// Parent handlers are disabled so entries go only to the file and not also to
			// inherited handlers such as the root console handler.
			m_logger.setUseParentHandlers(false);
			
			m_lNextCurrentFileCheckTime = System.currentTimeMillis() + configurationObject.getLogFileCheckPeriod();
		}
		catch (IOException ioe)
		{
			System.out.println("JavaUtilLoggingDriver.initialize(): Exception initializing Java Util Logging driver: " + ioe.toString());
			throw new CoreInitializationException(new LoggableMessage("Exception initializing Java Util Logging driver.", Level.SEVERE), ioe);
		}
	}
	
	@Override
	public void revertLogLevel() throws CoreException
	{
		// After the base class restores its level, the JUL logger is set to the current
		// configuration's level. Both levels gate output through isLoggable.
		super.revertLogLevel();
		if (null != getCurrentConfiguration())
		{
			if (null != m_logger)
			{
				m_logger.setLevel(getCurrentConfiguration().getLevel());
			}
		}
	}
	
	@Override
	public void close() throws CoreException
	{
		// Handlers are closed before the owned pool is shut down. Shutdown lets already scheduled
		// zip or cleanup tasks still run.
		removeAllHandlers(m_logger);
		if (m_bOwnsExecutor)
		{
			m_executor.shutdown();
		}
		super.close();
	}
	
	public void setMostVerboseLevel()
	{
		// Sets both gates to maximum verbosity: the base class level and the JUL logger at
		// Level.ALL.
		super.setMostVerboseLogLevel();
		if (null != m_logger)
		{
			m_logger.setLevel(Level.ALL);
		}
	}
	
	@Override
	public boolean isLoggable(Level pLevel)
	{
		// An entry passes only when the base class and the JUL logger both accept the level.
		return (super.isLoggable(pLevel) && null != m_logger && m_logger.isLoggable(pLevel));
	}
	
	@Override
	protected void output(LogEntry logEntry)
	{
		ProcessedConfig currentConfig = getCurrentConfiguration();
		// Rolling is checked before formatting, so an entry written just after a period ends lands
		// in the new file.
		wrapLogIfNeeded();
		StringBuilder builder = new StringBuilder(256);
		switch (currentConfig.getOutputFormatting().getOutputFormat())
		{
			case READABLE:
			case PARSEABLE:
			case JSON:
				fieldFormat(builder, logEntry, currentConfig.getFieldNameFormatting().getFieldNameFormat());
				// Counts trailing line breaks already present and appends "\n" until there are
				// two, so each entry is followed by a blank line. Text with none gets two.
				for (int iCrLfCount = StringUtil.terminatedByHowManyCrLf(builder); iCrLfCount < 2; iCrLfCount++)
				{
					builder.append("\n");
				}
				break;
			case RAW:
				builder.append(logEntry.toString());
				break;
			case XML:
				builder.append("<logEntry>\n");
				fieldFormat(builder, logEntry, currentConfig.getFieldNameFormatting().getFieldNameFormat());
				builder.append("</logEntry>\n\n");
				break;
			// Any other format leaves the builder empty, and an empty message is logged.
			default:
				break;
		}
	
		m_logger.log(logEntry.getLevel(), builder.toString());
	}

	/**
	 * The wrap time selects the period: -1 monthly, -2 weekly from Sunday, -3 daily, -4 hourly,
	 * and any other value is minutes. The period end is stored in m_LogFileExpiration, and the
	 * file is named after the period start. For example, with 30 at 14:07:42, the start is
	 * 14:07:00, the expiry is 14:37:00, and the name ends "_14-07-00.log".
	 */
	private String calculateLogFileName()
	{
		Object oRetVal = null;
		SimpleDateFormat SDF;

		Calendar calGMTNow = Calendar.getInstance();
		Calendar calGMTStart = Calendar.getInstance();
		Calendar calGMTExpiration = Calendar.getInstance();
		
		if  (-1 == getConfig().getLogFileWrapTime() )
		{
			SDF = new SimpleDateFormat(FILENAME_DATEFORMAT_FORMONTH);
			calGMTStart.set(Calendar.HOUR_OF_DAY, 0);
			calGMTStart.set(Calendar.MINUTE, 0);
			calGMTStart.set(Calendar.SECOND, 0);
			calGMTStart.set(Calendar.MILLISECOND, 0);
			calGMTStart.set(Calendar.DAY_OF_MONTH, 1);

			calGMTExpiration.set(Calendar.HOUR_OF_DAY, 0);
			calGMTExpiration.set(Calendar.MINUTE, 0);
			calGMTExpiration.set(Calendar.SECOND, 0);
			calGMTExpiration.set(Calendar.MILLISECOND, 0);
			calGMTExpiration.set(Calendar.DAY_OF_MONTH, 1);
			calGMTExpiration.add(Calendar.MONTH, 1);
		}
		else if  (-2 == getConfig().getLogFileWrapTime() )
		{
			SDF = new SimpleDateFormat(FILENAME_DATEFORMAT_FORDAY);
			calGMTStart.set(Calendar.HOUR_OF_DAY, 0);
			calGMTStart.set(Calendar.MINUTE, 0);
			calGMTStart.set(Calendar.SECOND, 0);
			calGMTStart.set(Calendar.MILLISECOND, 0);
			// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so on a Wednesday (4) this moves back
			// 3 days to Sunday.
			calGMTStart.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calGMTNow.get(Calendar.DAY_OF_WEEK));	// Sunday of the week
 
			calGMTExpiration.set(Calendar.HOUR_OF_DAY, 0);
			calGMTExpiration.set(Calendar.MINUTE, 0);
			calGMTExpiration.set(Calendar.SECOND, 0);
			calGMTExpiration.set(Calendar.MILLISECOND, 0);
			// On a Wednesday this adds 7-4+1 = 4 days, reaching the next Sunday; on a Saturday it
			// adds 1.
			calGMTExpiration.add(Calendar.DAY_OF_WEEK, (Calendar.SATURDAY - calGMTNow.get(Calendar.DAY_OF_WEEK)) + 1);	// Sunday of the following week
		}
		else if  (-3 == getConfig().getLogFileWrapTime() )
		{
			SDF = new SimpleDateFormat(FILENAME_DATEFORMAT_FORDAY);
			calGMTStart.set(Calendar.HOUR_OF_DAY, 0);
			calGMTStart.set(Calendar.MINUTE, 0);
			calGMTStart.set(Calendar.SECOND, 0);
			calGMTStart.set(Calendar.MILLISECOND, 0);

			calGMTExpiration.set(Calendar.HOUR_OF_DAY, 0);
			calGMTExpiration.set(Calendar.MINUTE, 0);
			calGMTExpiration.set(Calendar.SECOND, 0);
			calGMTExpiration.set(Calendar.MILLISECOND, 0);
			calGMTExpiration.add(Calendar.DAY_OF_YEAR, 1);
		}
		else if  (-4 == getConfig().getLogFileWrapTime() )
		{
			// Round down to the hour and add only to the hour level
			SDF = new SimpleDateFormat(FILENAME_DATEFORMAT_FULL);
			calGMTStart.set(Calendar.MINUTE, 0);
			calGMTStart.set(Calendar.SECOND, 0);
			calGMTStart.set(Calendar.MILLISECOND, 0);

			calGMTExpiration.set(Calendar.MINUTE, 0);
			calGMTExpiration.set(Calendar.SECOND, 0);
			calGMTExpiration.set(Calendar.MILLISECOND, 0);
			calGMTExpiration.add(Calendar.HOUR_OF_DAY, 1);
		}
		else
		{
			// Round down to the minute and add the interval to the minute level
			SDF = new SimpleDateFormat(FILENAME_DATEFORMAT_FULL);
			calGMTStart.set(Calendar.SECOND, 0);
			calGMTStart.set(Calendar.MILLISECOND, 0);

			calGMTExpiration.set(Calendar.SECOND, 0);
			calGMTExpiration.set(Calendar.MILLISECOND, 0);
			calGMTExpiration.add(Calendar.MINUTE, getConfig().getLogFileWrapTime());
		}
		m_LogFileExpiration = calGMTExpiration.getTimeInMillis();
		
		String strLogFile = getLogFilePrefix() + SDF.format(calGMTStart.getTime()) + ".log";
		// A size-based roll inside the same period yields the same name again. restartLog relies
		// on renaming the old file first.
		return new FilePathBuilder(getLogFilePath()).append(strLogFile).toAbsolutePath();
	}

	/**
	 * Closes and detaches every FileHandler, renames the prior file to path.yyMMddHHmmss.archive,
	 * and then opens a handler on the already updated m_LogFile. It returns the renamed path, or
	 * the input path when the rename fails or no name is given.
	 */
	private String restartLog(String pZippedArchivePath)
	{
		try
		{
			// Nothing is swapped while no current file name is set.
			if (m_LogFile != null)
			{
				Handler[] aHandlers = m_logger.getHandlers();
				List<Handler> lstFileHandlers = new ArrayList<>();
				for (int iIndex = 0; iIndex < aHandlers.length; iIndex++)
				{
					if (aHandlers[iIndex] instanceof FileHandler)
					{
						lstFileHandlers.add(aHandlers[iIndex]);
					}
				}
				for (int iIndex = 0; iIndex < lstFileHandlers.size(); iIndex++)
				{
					m_logger.removeHandler(lstFileHandlers.get(iIndex));
				}
				for (int iIndex = 0; iIndex < lstFileHandlers.size(); iIndex++)
				{
					((FileHandler)lstFileHandlers.get(iIndex)).close();
				}

				// After closing them we rename the ORIGINAL file to use the new format name
				if (null != pZippedArchivePath)
				{
					String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
					String tmpFilePath = pZippedArchivePath + "." + time;
					String absoluteFilePath = tmpFilePath + ".archive";

					File logfile = new File(pZippedArchivePath);
					// Renaming before reopening frees the name, so a same-period roll starts an
					// empty file under the same name.
					if (logfile.renameTo(new File(absoluteFilePath)))
					{
						pZippedArchivePath = absoluteFilePath;
					}
					else
					{
						System.out.println("Unable to rename logging file from " + logfile + " to " + absoluteFilePath);
					}
				}

				// Then we make this new file output
				FileHandler FH = new FileHandler(m_LogFile, true);
				FH.setFormatter(new JavaUtilFlowThruFormatter());
				FH.setEncoding(StringUtil.UTF_8.name());
				m_logger.addHandler(FH);
			}
		}
		catch (IOException ioe)
		{
			// On IOException only stdout is told, and the path is still returned to the caller.
			System.out.println("Exception clearing log: " + ioe.getLocalizedMessage());
		}
		return pZippedArchivePath;
	}
	
	/**
	 * Synchronized so concurrent outputs cannot roll twice. A roll happens when the period has
	 * expired, or, when a size limit exists and a check is due, when the flushed file exceeds the
	 * limit.
	 */
	private synchronized void wrapLogIfNeeded()
	{
		if (null == getCurrentConfiguration())
		{
			return;
		}
	
		if (System.currentTimeMillis() <= m_lDoNotWrapUntil)
		{
			return;
		}
	
		boolean bForcingNewLogFile = System.currentTimeMillis() >= m_LogFileExpiration;
		boolean bCheckFileSize = 	!JavaUtilLoggingDriverUtil.isMaxLogFileByteSizeAllowedUnlimited(getConfig()) &&
								System.currentTimeMillis() >= m_lNextCurrentFileCheckTime;
		boolean bRestartLogNow = false;
		
		if (bForcingNewLogFile || bCheckFileSize)
		{
			if (bForcingNewLogFile)
			{
				bRestartLogNow = true;	// Open the new log still.
			}
			else
			{
				if ((null != m_logger) && (null != m_LogFile))
				{
					try
					{
						// Flush the file handlers so the file size on disk is current
						Handler[] aHandlers = m_logger.getHandlers();
						// Flushing first makes File.length reflect buffered entries.
						for (int iIndex = 0; iIndex < aHandlers.length; iIndex++)
						{
							if (aHandlers[iIndex] instanceof FileHandler)
							{
								((FileHandler)aHandlers[iIndex]).flush();
							}
						}

						// Wrap when the current log file exceeds the allowed size
						File fFile = new File(m_LogFile);
						if (fFile.length() > getConfig().getMaxLogFileByteSizeAllowed())
						{
							bRestartLogNow = true;
						}
					}
					catch (Exception e)
					{
						// Any failure here leaves bRestartLogNow false, and the check repeats on
						// the next output.
						;
					}
				}
			}
			
			if (bRestartLogNow)
			{
				// Now we are going to setup the times and perform the restart
				m_lNextCurrentFileCheckTime = System.currentTimeMillis() + getConfig().getLogFileCheckPeriod();
				String priorLogFileName = m_LogFile;
				// The new name must be set before restartLog, which opens its handler on
				// m_LogFile.
				m_LogFile = calculateLogFileName();
				String zippedArchivePathname = restartLog(priorLogFileName);
				System.out.println("Log output will now go to log file: " + m_LogFile);

				// A random delay of 1000 to 5000 ms before the zip task starts.
				long lStartTime = RandomUtil.generateRandom(1000, 5000, false); // wait 1 to 5 seconds before starting the Zipping the Log File
				
				// Zipping is scheduled only when archives are kept, zipping is enabled and a
				// renamed path came back.
				if (	(JavaUtilLoggingDriverUtil.isMaxArchiveFilesAllowedUnlimited(getConfig()) || !JavaUtilLoggingDriverUtil.isMaxArchiveFilesAllowedNone(getConfig())) &&
						getConfig().isZipOnArchive() &&
						zippedArchivePathname != null)
				{
					JavaUtilGZipOnRollTask gzipLogTask = new JavaUtilGZipOnRollTask(getLogFilePath(), getLogFilePrefix());
					getExecutor().schedule(gzipLogTask, lStartTime, TimeUnit.MILLISECONDS);
				}

				// With an unlimited archive count, no cleanup is scheduled and wrapping is not
				// suppressed. Otherwise, a 3000 ms start gives cleanup at 33,000 ms and blocks
				// wrapping for 38,000 ms.
				if (!JavaUtilLoggingDriverUtil.isMaxArchiveFilesAllowedUnlimited(getConfig()))
				{
					// Wait for zipping to be finished before accessing it.
					long lEndDelay = lStartTime + 30000L;
					
					// Do not wrap again until the cleanup task has run
					m_lDoNotWrapUntil = System.currentTimeMillis() + (lEndDelay + 5000L);
					
					JavaUtilDeleteLogFilesTask deleteLogFileTask = new JavaUtilDeleteLogFilesTask(
																			getLogFilePath(),
																			getLogFilePrefix(),
																			getLogFileName(m_LogFile),
																			getConfig().getMaxArchiveFilesAllowed(),
																			getConfig().getMaxArchiveByteSizeAllowed());

					// Schedule the archive cleanup after the zip task
					getExecutor().schedule(deleteLogFileTask, lEndDelay, TimeUnit.MILLISECONDS);
				}
			}
		}
	}
	
	/**
	 * Every handler is detached, but only FileHandlers are closed first.
	 */
	private void removeAllHandlers(Logger pLogger)
	{
		Handler[] aHandlers = pLogger.getHandlers();
		for (int iIndex = 0; iIndex < aHandlers.length; iIndex++)
		{
			if (aHandlers[iIndex] instanceof FileHandler)
			{
				((FileHandler)aHandlers[iIndex]).close();
			}
			pLogger.removeHandler(aHandlers[iIndex]);
		}
	}
	private String getLogFileName(String pDirAndFilename)
	{
		// A null path yields "".
		String strName = "";
		if (null != pDirAndFilename)
		{
			File logFile = new File(pDirAndFilename);
			strName = logFile.getName();
		}
		return strName;
	}
	
	/*
	 *	Message levels are	FINEST
	 *						FINER
	 *						FINE
	 *						INFO
	 *						WARNING
	 *						SEVERE
	 */	
	public static Level getLoggerLogLevel(Logger pLogger)
	{
		// Returns the logger's own level, else the first level set on an ancestor, else OFF. A
		// null logger also gives OFF.
		Level levelRetVal = Level.OFF;

		if (null != pLogger)
		{
			Level level = pLogger.getLevel();
			if (null != level)
			{
				levelRetVal = level;
			}
			else
			{
				Logger parent = pLogger.getParent();
				while (null != parent)
				{
					level = parent.getLevel();
					if (null != level)
					{
						levelRetVal = level;
						break;
					}
					parent = parent.getParent();
				}
			}
		}
		
		return levelRetVal;
	}
	
	@Override
	protected String getDestinationIdentifier()
	{
		// Null until a file name has been computed.
		return (m_LogFile != null) ? m_LogFile : null;
	}
	
	// Monitor data key for the current log file name
	public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_LOG_FILENAME  = "DriverSpecific:LogFileName";

	@Override
	public synchronized Map<String, Object> populateMonitorData()
	{
		Map<String, Object> monitorParameters = super.populateMonitorData();
		// The file-name key is added only when a file name is set, so readers must allow it to be
		// absent.
		if (null != m_LogFile)
		{
			monitorParameters.put(MONITORABLE_LOGDATATAG_JAVAUTIL_LOG_FILENAME, m_LogFile);
		}
		return monitorParameters;
	}

	@Override
	public StringBuilder buildString(StringBuilder pBuilder, int pIndentLevel)
	{
		StringBuilder newBuilder = super.buildString(pBuilder, pIndentLevel);

		// The configuration is appended one indent level deeper than the base output.
		StringUtil.toString(newBuilder, getConfig(), (pIndentLevel+1));
		return newBuilder;
	}
	
	/**
	 * Appends one block per logger: its name, its own level or an inherited marker, its parent,
	 * parent-handler use, and each handler with its formatter.
	 */
	private static void buildStringLogger(StringBuilder pBuilder, Logger pLogger)
	{
		pBuilder.append("Logger: ").append(pLogger.getName()).append('\n');
		
		String strLevel = "[Inherited from parent!]";
		Level level = pLogger.getLevel();
		if (null != level)
		{
			strLevel = level.toString();
		}
		StringUtil.toString(pBuilder, "Level", strLevel, 1);

		String strParent = "[No Parent]";
		Logger parent = pLogger.getParent();		
		if (null != parent)
		{
			strParent = parent.getName();
		}
		StringUtil.toString(pBuilder, "Parent", strParent, 1);
				
		StringUtil.toString(pBuilder, "Using Parent Handlers", Boolean.valueOf(pLogger.getUseParentHandlers()), 1);
		
		Handler[] aHandlers = pLogger.getHandlers();
		for (int iIndex = 0; iIndex < aHandlers.length; iIndex++)
		{
			Handler handler = aHandlers[iIndex];
			StringUtil.toString(pBuilder, "Handler", handler.getClass().getName(), 1);
			if (null != handler.getFormatter())
			{
				StringUtil.toString(pBuilder, "Formatter", handler.getFormatter().getClass().getName(), 1);
			}
		}
	}
	public static String toStringAllLoggers()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("All Loggers:");
		
		LogManager logManager = LogManager.getLogManager();
		
		Enumeration<String> loggerNameEnum = logManager.getLoggerNames();
		while (loggerNameEnum.hasMoreElements())
		{
			// LogManager can return null for a registered name whose logger has been collected, so
			// such entries are skipped.
			Logger logger = logManager.getLogger(loggerNameEnum.nextElement());
			if (null != logger)
			{
				builder.append('\n');
				buildStringLogger(builder, logger);
			}
		}
		return builder.toString();
	}
	/**
	 * Describes this driver's logger, then every other registered logger whose name starts with
	 * the parent name. This is a plain string-prefix test. An unknown parent logger yields only
	 * the header.
	 */
	public String toStringLoggers()
	{
		StringBuilder builder = new StringBuilder();
		
		String loggerName = getParentLoggerName();
		builder.append("Loggers for parent: ").append(loggerName);
		
		LogManager logManager = LogManager.getLogManager();
		
		Logger logger = logManager.getLogger(loggerName);
		if (null != logger)
		{
			builder.append('\n');
			buildStringLogger(builder, logger);
		
			Enumeration<String> loggerNameEnum = logManager.getLoggerNames();
			while (loggerNameEnum.hasMoreElements())
			{
				String strName = loggerNameEnum.nextElement();
				if (0 == strName.indexOf(loggerName))
				{
					Logger childLogger = logManager.getLogger(strName);
					if (!strName.equals(loggerName) && null != childLogger)
					{
						builder.append('\n');
						buildStringLogger(builder, childLogger);
					}
				}
			}
		}
		return builder.toString();
	}
}
