package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.exception.CoreReflectionException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.logging.driver.HasAuditing;
import internal.atlaslite.jcce.logging.driver.HasIsShareableByConfig;
import internal.atlaslite.jcce.logging.driver.HasLogging;
import internal.atlaslite.jcce.logging.driver.HasMonitorData;
import internal.atlaslite.jcce.logging.driver.IAuditingDriverEx;
import internal.atlaslite.jcce.logging.driver.IDriverEx;
import internal.atlaslite.jcce.logging.driver.ILoggingDriverEx;
import internal.atlaslite.jcce.logging.driver.ITelemetryDriverEx;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigFileLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.LogLevelHelper;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.FieldFormattingConfiguration;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.FieldResolvableId;
import internal.atlaslite.jcce.util.ClassUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

/**
* This aggregation hides loggers with limited capacities behind a common facade.
* Includes formatting prefs
*/

public class DriverSet implements LoggingSink, AuditSink, TelemetrySink {
	private static final String DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME = ConsoleLoggingDriver.class.getName();
	private static final String DEFAULT_BOOTSTRAP_LOGGER_LEVEL = Level.INFO.getName();
	private static final String DEFAULT_BOOTSTRAP_SHOW = "[DefaultDebug]";
	private static final OutputFormat DEFAULT_BOOTSTRAP_OUTPUT_FORMAT = OutputFormat.READABLE;
	private static final FieldNameFormat DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT = FieldNameFormat.READABLE_ABBREVIATED;
	
	/**
	 * Intializing system property defining the path to Bootstrap logger config file.
	 */
	public static final String PROP_BOOTSTRAP_LOGGER_CONFIG = "internal.atlaslite.jcce.logging.bootstrap-config-file";
	
	/**
	 * Intializing system property defining the Bootstrap logger level.
	 */
	public static final String PROP_BOOSTRAP_LOGGER_LEVEL = "internal.atlaslite.jcce.logging.bootstrap.level";
	
	/**
	 * Intializing system property defining the Bootstrap logger field selection.
	 */
	public final static String PROP_BOOTSTRAP_SHOW = "internal.atlaslite.jcce.logging.bootstrap.show";
	
	/**
	 * Intializing system property defining the Bootstrap logger output format.
	 */
	public final static String PROP_BOOTSTRAP_OUTPUT_FORMAT = "internal.atlaslite.jcce.logging.bootstrap.output.format";
	
	/**
	 * Intializing system property defining the Bootstrap logger field name format.
	 */
	public final static String PROP_BOOTSTRAP_FIELDNAME_FORMAT = "internal.atlaslite.jcce.logging.bootstrap.field.name.format";
	
	/**
	 * Map of driver set instances by name.
	 */
	private final static Map<String,DriverSet> INSTANCE_MAP = new HashMap<String,DriverSet>(CollectionUtil.getHashInitialCapacity(5));
	
	/**
	 * Lock that protects operations on {@link #INSTANCE_MAP}.
	 */
	private final static ReadWriteLock INSTANCE_LOCK = new ReadWriteLock();
	
	/**
	 * Returns the named instance of the driver set, creating a new one if one does not already exist.
	 * @param strName Name to return.
	 * @return Named instance.
	 */
	public static DriverSet getInstance(String strName) {
		// The name is also passed to the constructor as the default log file path for that set.
		strName = StringUtil.notEmpty(strName);
		DriverSet driverSet;
		// Fast path under the read lock. On a miss a new set is built outside the lock and then
		// re-checked under the write lock. If another thread stored one first, that instance is
		// returned and the new one is dropped.
		try (ReadWriteLock.LockState lockState = INSTANCE_LOCK.lockForRead()) {
			driverSet = INSTANCE_MAP.get(strName);
		}
		
		if (driverSet == null) {
			driverSet = new DriverSet(strName);
			try (ReadWriteLock.LockState lockState = INSTANCE_LOCK.lockForWrite()) {
				DriverSet existing = INSTANCE_MAP.get(strName);
				if (existing == null) {
					INSTANCE_MAP.put(strName, driverSet);
				} else {
					driverSet = existing;
				}
			}
		}
		
		return driverSet;
	}
	
	private final Object m_bootstrapGate = new Object();
	
	/**
	 * Synchronization lock for this instance.
	 */
	private final ReadWriteLock m_lock = new ReadWriteLock();
	
	/**
	 * Guarded by m_lock. Keys are the handles returned to callers of register.
	 */
	private final Map<DriverHandle,DriverEntry<?>> m_drivers = new HashMap<DriverHandle,DriverEntry<?>>();
	
	/**
	 * File name for local file logging.
	 */
	private final String m_strDefaultLogFilePath;
	
	/**
	 * Both fields are replaced only under the write lock; the stack is created lazily on the first
	 * suppressAudit.
	 */
	private AuditEventFilter m_auditFilter = AuditEventFilterFactory.newAllowAllFilter();
	private Stack<AuditEventFilter> m_auditFilterStack = null;

	/**
	 * Returns a new instance with the specified default log file path.
	 * @param strDefaultLogFilePath Default log file path to use.
	 */
	public DriverSet(String strDefaultLogFilePath) {
		m_strDefaultLogFilePath = StringUtil.notEmpty(strDefaultLogFilePath);
	}
	
	/**
	 * Obtains a lock for read access to operations.
	 * @return State to release lock at completion.
	 */
	protected ReadWriteLock.LockState lockForRead() {
		return m_lock.lockForRead();
	}
	
	/**
	 * Obtains a lock for write-exclusive access to operations.
	 * @return State to release lock at completion.
	 */
	protected ReadWriteLock.LockState lockForWrite() {
		return m_lock.lockForWrite();
	}

	/**
	 * Returns default log file path.
	 * @return Log file path or <code>null</code> if no default file configured.
	 */
	protected String getDefaultLogFilePath() {
		return m_strDefaultLogFilePath;
	}
	
	/**
	 * Returns all drivers identifiers.
	 * @return All drivers identifiers.
	 */
	protected Iterable<? extends DriverHandle> getAllHandles() {
		return m_drivers.keySet();
	}
	
	/**
	 * Creates a driver entry with the specified driver.
	 * @param driver Driver to add.
	 * @return New driver entry.
	 * @throws IllegalArgumentException if {@code driver} doesn't implement
	 * one of the driver interfaces.
	 */
	protected DriverEntry<?> newDriverEntry(Object driver) {
		// Checked in the same order as DriverEntry's type detection (logging before auditing), so
		// the entry class always agrees with its isLogging, isAuditing and isTelemetry answers.
		if (driver instanceof ILoggingDriverEx) {
			return new LoggingDriverEntry((ILoggingDriverEx) driver);
		} else if (driver instanceof IAuditingDriverEx) {
			return new AuditDriverEntry((IAuditingDriverEx) driver);
		} else if (driver instanceof ITelemetryDriverEx) {
			return new TelemetryDriverEntry((ITelemetryDriverEx) driver);
		} else {
			throw new IllegalArgumentException(driver.getClass().getName() + " is not a driver.");
		}
	}

	/**
	 * Returns active logging drivers.
	 * @return Active logging drivers or <code>null</code>
	 * if no drivers are registered.
	 */
	protected Collection<LoggingDriverEntryBase<?>> getAllLoggingDrivers() {
		// Returns null rather than an empty list when no logging driver is registered; callers
		// test with CollectionUtil.isEmpty. The list is a snapshot, so drivers can be called after
		// the lock is released.
		Collection<LoggingDriverEntryBase<?>> result = null;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			for (DriverEntry<?> driver : m_drivers.values()) {
				if (driver.isLogging()) {
					if (result == null) {
						result = new ArrayList<LoggingDriverEntryBase<?>>();
					}
					@SuppressWarnings("unchecked")
					LoggingDriverEntryBase<?> loggingDriver = (LoggingDriverEntryBase<?>) driver;
					result.add(loggingDriver);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns active auditing drivers.
	 * @return Active auditing drivers or <code>null</code>
	 * if no drivers are registered.
	 */
	protected Collection<AuditDriverEntryBase<?>> getAllAuditDrivers() {
		Collection<AuditDriverEntryBase<?>> result = null;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			for (DriverEntry<?> driver : m_drivers.values()) {
				if (driver.isAuditing()) {
					if (result == null) {
						result = new ArrayList<AuditDriverEntryBase<?>>();
					}
					@SuppressWarnings("unchecked")
					AuditDriverEntryBase<?> auditDriver = (AuditDriverEntryBase<?>) driver;
					result.add(auditDriver);
				}
			}
		}
		return result;
	}

	/**
	 * Enumeration of supported log levels mapped by lowest to highest fidelity.
	 */
	private final static Collection<? extends Level> LOG_LEVELS = CollectionUtil.finalCollection(
		Level.ALL,
		//Trace events
		Level.FINEST,
		//Debug: info or anything else developers need to know about when debugging.
		Level.FINER,
		//Configuration: messages that contain information on static configuration.
		Level.FINE,
		//Informational: other runtime information (e.g. status changes, dynamic configuration, etc.).
		Level.INFO,
		//Warning: messages that indicate an unexpected problem has occured.
		//The module is able to continue without altering his behaviour.
		Level.WARNING,
		//Error: indicates a severe failure in the module (e.g. partial loss of functionality)
		//that could require specific action to restore the service.
		Level.SEVERE,

		// Disabled
		Level.OFF
	);
	
	/**
	 * Returns the lowest logging level that is actively logging.
	 * @param iterableDriverIds Logging drivers to return level for.
	 * @return Logging level or OFF if all drivers are disabled.
	 */
	private Level getLevel(Iterable<? extends DriverHandle> iterableDriverIds) {
		// Starts at OFF and keeps the lowest-valued level any driver accepts. For example, one
		// driver at FINE and one at WARNING give FINE, because FINE is 500 and WARNING is 900. The
		// >= comparison makes the result independent of the order of LOG_LEVELS. No handles, or
		// null, yields OFF.
		Level levelResult = Level.OFF;
		
		if (iterableDriverIds != null) {
			for (DriverHandle id : iterableDriverIds) {
				for (Level level : LOG_LEVELS) {
					if (isLoggable(id, level)) {
						if (levelResult.intValue() >= level.intValue()) {
							levelResult = level;
						}
					}
				}
			}
		}
		
		return levelResult;
	}

	/**
	 * Returns the lowest logging level that is logging for a subset of
	 * active logging drivers.
	 * @param listDriverIds Logging drivers to return level for.
	 * @return Logging level or OFF if all drivers are disabled.
	 */
	public Level getLevel(Collection<? extends DriverHandle> listDriverIds) {
		// The cast selects the private Iterable overload; without it this call would resolve to
		// this same method and recurse.
		return getLevel((Iterable<? extends DriverHandle>) listDriverIds);
	}

	/**
	 * Returns the lowest logging level that is actively logging for all enabled loggers.
	 * @return Logging level or OFF if all drivers are disabled.
	 */
	public Level getLevel() {
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			// getAllHandles returns the live key set, so the read lock must stay held for the
			// whole iteration.
			return getLevel(getAllHandles());
		}
	}
	
	/**
	 * Returns a driver that can be shared to by the configuration or <code>null</code>
	 * if no driver found.
	 * @param className Class name to check the driver against.
	 * @param config Config to check the driver against.
	 * @return Driver or <code>null</code> if no driver found.
	 */
	protected DriverHandle findShareableDriver(String className, ConfigDriver config) {
		// Caller must hold the lock, since this iterates m_drivers directly. Temporary handles and
		// handles whose config did not allow sharing are never matched. The driver class name must
		// match exactly, and the driver itself must accept the config. A match has its usage count
		// incremented before it is returned.
		for (Map.Entry<DriverHandle, DriverEntry<?>> entry : m_drivers.entrySet()) {
			if (!entry.getKey().isTemporary() && entry.getKey().isAllowSharing() && entry.getValue().getDriverClassName().equals(className) && entry.getValue().isShareable(config)) {
				entry.getKey().incUsageCount();
				return entry.getKey();
			}
		}
		
		return null;
	}
	
	/**
	 * Release all "temporary" drivers.
	 * @throws CoreException Thrown if any drivers fail to shutdown cleanly.
	 */
	private void cleanupTemporaryDrivers() throws CoreException {
		Collection<DriverHandle> driversToRemove = null;
		
		// Handles are collected first and removed afterwards, because deRegister removes entries
		// from m_drivers and doing that while iterating its key set would fail. Caller must hold
		// the lock.
		for (DriverHandle id : getAllHandles()) {
			if (id.isTemporary()) {
				if (driversToRemove == null) {
					driversToRemove = new ArrayList<DriverHandle>();
				}
				
				driversToRemove.add(id);
			}
		}
		
		if (driversToRemove != null) {
			for (DriverHandle id : driversToRemove) {
				deRegister(id);
			}
		}
	}
	
	/**
	 * Creates and registers a new driver of the appropriate class with the given config.
	 * This method calls the driver constructor appropriate to the config parameter type.
	 * @param className Name of driver, must extend one of the logger interfaces.
	 * @param config Config item used to configure the driver.
	 * @return A uniquely generated id that can be referenced later.
	 * @throws DriverLoadException If driver could not be registered.
	 */
	public <C extends ConfigDriver> DriverHandle register(String className, final C config) throws DriverLoadException {
		return register(null, className, config, null);
	}
	
	/**
	 * Creates and registers a new driver of the appropriate class with the given config.
	 * This method calls the driver constructor appropriate to the config parameter type.
	 * @param className Name of driver, must extend one of the logger interfaces.
	 * @param config Config item used to configure the driver.
	 * @param context Driver context (such as permissions and resources).
	 * @return A uniquely generated id that can be referenced later.
	 * @throws DriverLoadException If driver could not be registered.
	 */
	public <C extends ConfigDriver> DriverHandle register(String className, final C config, final DriverContext context) throws DriverLoadException {
		return register(null, className, config, context);
	}
	
	/**
	 * Creates and registers a new driver of the appropriate class with the given config.
	 * This method calls the driver constructor appropriate to the config parameter type.
	 * 
	 * @param loader Class loader to use.
	 * @param className Name of driver, must extend one of the logger interfaces.
	 * @param config Config item used to configure the driver.
	 * @return A uniquely generated id that can be referenced later.
	 * @throws DriverLoadException If driver could not be registered.
	 */
	public <C extends ConfigDriver> DriverHandle register(ClassLoader loader, String className, final C config) throws DriverLoadException {
		return register(loader, className, config, null);
	}
	
	/**
	 * Creates and registers a new driver of the appropriate class with the given config.
	 * This method calls the driver constructor appropriate to the config parameter type.
	 * 
	 * @param loader Class loader to use.
	 * @param className Name of driver, must extend one of the logger interfaces.
	 * @param config Config item used to configure the driver.
	 * @param context Driver context (such as permissions and resources).
	 * @return A uniquely generated id that can be referenced later.
	 * @throws DriverLoadException If driver could not be registered.
	 */
	public <C extends ConfigDriver> DriverHandle register(ClassLoader loader, String className, final C config, final DriverContext context) throws DriverLoadException {
		return register(loader, className, config, context, false);
	}

	/**
	 * Creates and registers a new driver of the appropriate class with the given config.
	 * This method calls the driver constructor appropriate to the config parameter type.
	 * 
	 * @param <C> Config item.
	 * @param loader Class loader to use.
	 * @param className Name of driver.
	 * @param config Driver configuration.
	 * @param context Driver context (such as permissions and resources).
	 * @param boolTemporary <code>true</code> to mark the driver as "temporary".
	 * Temporary drivers are intended to be reclaimed when new permanent drivers
	 * are registered.
	 * @return New driver or <code>null</code> if no driver was created
	 * (e.g. no driver name is specified)
	 * @throws DriverLoadException If error occurs creating the driver.
	 */
	private <C extends ConfigDriver> DriverHandle register(ClassLoader loader, String className, final C config, DriverContext context, boolean boolTemporary) throws DriverLoadException {
		// Early exit for undefined driver name
		if (!StringUtil.isDefined(className)) { 
			// An undefined class name is not an error: no driver is built and null is returned.
			return null;
		}
		
		// Drivers always receive a non-null context; the default supplies the platform's default
		// SSL socket factory.
		if (context == null) {
			context = new DefaultDriverContext();
		}
		
		Class<? extends IDriverEx> clazz = null;
		
		try {
			// The loaded class must be an IDriverEx; loading failures are reported as
			// DriverLoadException.
			clazz = ClassUtil.getClassFromName(loader, this, className, IDriverEx.class);
		} catch (CoreReflectionException ex) {
			throw new DriverLoadException("Unable to load driver class.", ex);
		}
		
		// Conditionally fill in the default log file path if not specified
		if (config instanceof ConfigFileLoggingDriver && ((ConfigFileLoggingDriver)config).getDefaultLogFilePath() == null) {
			if (getDefaultLogFilePath() != null) {
				((ConfigFileLoggingDriver)config).setDefaultLogFilePath(new File(getDefaultLogFilePath()));
			}
		}
		
		// Looks for a shareable driver before constructing a new one, so a matching existing
		// driver is reused without creating an instance. findShareableDriver raises the usage
		// count of any handle it returns, so each returned handle needs a matching deRegister.
		try (ReadWriteLock.LockState lockStateRead = lockForRead()) {
			DriverHandle idDriverToShareTo = findShareableDriver(className, config);
			if (idDriverToShareTo != null) {
				return idDriverToShareTo;
			}
		}
		
		try {
			Constructor<? extends IDriverEx> ctorToUse = findConstructor(clazz, config.getClass());
			IDriverEx driver = ctorToUse.newInstance(config, context);
			
			DriverHandle newId;
			DriverEntry<?> oldDriverEntry = newDriverEntry(driver);
			
			try (ReadWriteLock.LockState lockStateWrite = lockForWrite()) {
				// Re-checks under the write lock because another thread may have registered a
				// shareable driver after the read-locked check above released its lock. If one is
				// found, its usage count is raised and its handle is returned instead of the new
				// one.
				DriverHandle shareableDriverId = findShareableDriver(className, config); 
				if (shareableDriverId == null) {
					newId = new DriverHandle(config.isAllowSharing(), boolTemporary);
					
					m_drivers.put(newId, newDriverEntry(driver));
					oldDriverEntry = null;
				} else {
					newId = shareableDriverId;
				}
				
				// Clean up temporary drivers once a permanent one is registered
				if (!boolTemporary) {
					cleanupTemporaryDrivers();
				}
			}
			
			// A shareable driver appeared meanwhile, so the newly created one is not needed
			if (oldDriverEntry != null) {
				try {
					oldDriverEntry.close();
				} catch (Throwable ignore) {
				}
			}
			
			return newId;
		} catch (NoSuchMethodException ex) {
			throw new DriverLoadException(className + ": must implement a constructor that takes a single parameter of type " + config.getClass().getName(), ex);
		} catch (Throwable ex) {
			// Reflection wraps any exception thrown by the driver constructor in
			// InvocationTargetException; unwrapping it makes the DriverLoadException carry the
			// constructor's own cause.
			if (ex instanceof InvocationTargetException) {
				ex = ((InvocationTargetException)ex).getTargetException();
			}
			throw new DriverLoadException(className, ex);
		}
	}

	/**
	 * Returns the "best" logging constructor for the configuration specified.
	 * @param driverClass Driver class to search for constructor.
	 * @return Constructor do driver configuration.
	 * @throws NoSuchMethodException if driver cannot be configured.
	 */
	private Constructor<? extends IDriverEx> findConstructor(Class<? extends IDriverEx> driverClass, Class<? extends ConfigDriver> configClass) throws NoSuchMethodException {
		for (Constructor<?> ctor : driverClass.getConstructors()) {
			// Accepts the first public constructor with exactly two parameters: the first must
			// accept this config class (the config may be a subclass), and the second must be
			// DriverContext or a subtype. getConstructors returns no particular order, so if
			// several constructors qualify, the one chosen is not fixed.
			if (ctor.getParameterTypes().length == 2 && ctor.getParameterTypes()[0].isAssignableFrom(configClass) && DriverContext.class.isAssignableFrom(ctor.getParameterTypes()[1])) {
				@SuppressWarnings("unchecked")
				Constructor<? extends IDriverEx> loggerCtor = (Constructor<? extends IDriverEx>) ctor;
				return loggerCtor;
			}
		}
		
		throw new NoSuchMethodException("No suitable constructor found");
	}
	
	/**
	 * Deregisters the driver specified by the given id.  After calling this method, the logger
	 * will have closed the logger and will no longer be usable.
	 * @param id ID of logger.
	 * @throws CoreException
	 * @return <code>TernaryValue.TRUE</code> if successful, <code>TernaryValue.UNDEFINED</code>
	 * if not found, <code>TernaryValue.FALSE</code> if not yet decremented
	 */
	@SuppressWarnings("resource")
	public TernaryValue deRegister(DriverHandle id) throws CoreException {
		// UNDEFINED covers both a null handle and a handle not registered in this set.
		if (null == id) {
			return TernaryValue.UNDEFINED;
		}
		
		DriverEntry<?> logger;
		try (ReadWriteLock.LockState lockState = lockForWrite()) {
			logger = m_drivers.get(id);
			
			if (null != logger) {
				// A shared handle is removed and closed only when its usage count drops to zero or
				// below; until then FALSE reports that other users still hold it.
				if (id.decUsageCount() > 0) {
					return TernaryValue.FALSE;
				}
				
				m_drivers.remove(id);
			}
		}
		
		if (null != logger) {
			// The driver is closed after the write lock is released, so a slow or failing close
			// does not block other operations on the set.
			logger.close();
			return TernaryValue.TRUE;
		}
		
		return TernaryValue.UNDEFINED;
	}
	
	/**
	 * Deregisters the drivers specified by the given ids and marks them as no longer usable for this instance.
	 * @param ids Ids of loggers.
	 * @throws CoreException Error removing logger.
	 */
	public void deRegister(Collection<? extends DriverHandle> ids) throws CoreException {
		deRegister(ids, false);
	}
	
	/**
	 * Deregisters the drivers specified by the given ids and marks them as no longer usable for this instance.
	 * @param ids Ids of loggers.
	 * @param boolForced Not evaluated; usage counts always apply.
	 * @throws CoreException Error removing logger.
	 */
	@SuppressWarnings("resource")
	protected void deRegister(Collection<? extends DriverHandle> ids, boolean boolForced) throws CoreException {
		if (CollectionUtil.isEmpty(ids)) {
			return;
		}
		Collection<DriverEntry<?>> loggerList = new ArrayList<DriverEntry<?>>(ids.size());
		
		// All removals happen under one write lock. Each handle has its usage count decremented,
		// and only entries whose count reaches zero or below are removed. Handles not in the map
		// are skipped without touching their count.
		try (ReadWriteLock.LockState lockState = lockForWrite()) {
			for (DriverHandle DriverId: ids) {
				if (m_drivers.containsKey(DriverId) && DriverId.decUsageCount() <= 0) {
					loggerList.add(m_drivers.remove(DriverId));
				}
			}
		}
		
		// Close all loggers collecting all errors.
		Collection<CoreException> errorList = null;
		// Closing runs outside the lock. Only CoreException is collected here, so every driver
		// still gets a close attempt after such a failure; any other throwable leaves the loop at
		// once.
		for (DriverEntry<?> logger : loggerList) {
			try {
				logger.close();
			} catch (CoreException ex) {
				if (errorList == null) {
					errorList = new ArrayList<CoreException>();
				}
				
				errorList.add(ex);
			}
		}
		
		if (errorList != null) {
			// A single failure is rethrown unchanged. Two or more are combined into one
			// CoreException at WARNING level, with the full stack text of each failure on its own
			// lines.
			if (errorList.size() == 1) {
				throw CollectionUtil.getFirst(errorList);
			}
			
			// Throw message indicating multiple errors...
			StringBuilder message = new StringBuilder();
			message.append("Multiple drivers reported errors during shutdown:\n");
			
			boolean boolFirst = true;
			for (CoreException ex : errorList) {
				if (!boolFirst) {
					message.append('\n');
				}
				
				StringUtil.toString(message, StackUtil.toBuildString(ex, Integer.MAX_VALUE), 1);
				boolFirst = false;
			}
			
			throw new CoreException(new LoggableMessage(message.toString(), java.util.logging.Level.WARNING));
		}
	}
	
	/**
	 * Deregisters all drivers marking them as no longer usable.
	 * @throws CoreException
	 */
	public void deRegister() throws CoreException {
		Collection<DriverHandle> ids;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			// Keys are copied under the read lock because the bulk deRegister mutates m_drivers
			// while removing them.
			ids = new ArrayList<DriverHandle>(m_drivers.keySet());
		}
		
		deRegister(ids, true);
	}
	
	/**
	 * Determines whether the specified driver is configured to log at the specified level.
	 * @param id A valid logger id.
	 * @param level The logging level to test.
	 * @return true if loggable.
	 */
	@SuppressWarnings("resource")
	public boolean isLoggable(DriverHandle id, Level level) {
		if (null != id) {
			DriverEntry<?> logger;
			try (ReadWriteLock.LockState lockState = lockForRead()) {
				logger = m_drivers.get(id);
			}
			
			// Handles of auditing or telemetry drivers report false rather than failing the cast.
			if (logger != null && logger.isLogging()) {
				return ((LoggingDriverEntryBase<?>)logger).isLoggable(level);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isLoggable(Level level) {
		Collection<LoggingDriverEntryBase<?>> activeDrivers = getAllLoggingDrivers();
		// Once any logging driver is registered, the bootstrap driver is not consulted, even if
		// every registered driver rejects the level.
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (LoggingDriverEntryBase<?> logger : activeDrivers) {
				if (logger.isLoggable(level)) {
					return true;
				}
			}
			
			return false;
		}
		
		// No drivers found, use bootstrap logging driver.
		DriverHandle bootstrapLoggerId = getBootstrapLogger();
		if (bootstrapLoggerId != null) {
			return isLoggable(bootstrapLoggerId, level);
		}
		
		return false;
	}
	
	/**
	 * Always returns <code>false</code> as the logging driver does not support
	 * an explicit debug mode.
	 * @return <code>false</code>.
	 */
	@Override
	public boolean isDebugMode() {
		// Constant; this set has no debug mode of its own.
		return false;
	}
	
	/**
	 * Set the driver to log at the specified level.
	 * @param id A valid logger id.
	 * @param newLevel The new level for the logger to use.
	 */
	@SuppressWarnings("resource")
	public void setLogLevel(DriverHandle id, Level newLevel) {
		if (null != id) {
			DriverEntry<?> logger;
			try (ReadWriteLock.LockState lockState = lockForRead()) {
				logger = m_drivers.get(id);
			}
			
			if (logger != null && logger.isLogging()) {
				((LoggingDriverEntryBase<?>)logger).setLogLevel(newLevel);
			}
		}
	}
	
	public void setLogLevel(Level newLevel) {
		// Only registered logging drivers are changed; when none exist, the bootstrap driver is
		// not created or adjusted.
		Collection<LoggingDriverEntryBase<?>> activeDrivers = getAllLoggingDrivers();
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (LoggingDriverEntryBase<?> logger : activeDrivers) {
				logger.setLogLevel(newLevel);
			}
		}
	}
	
	/**
	 * Logs a log entry to the specified logger at the level specified by the log entry.
	 * @param id A valid logger id.
	 * @param entry Log event to log
	 */
	@SuppressWarnings("resource")
	public void log(DriverHandle id, LogEntry entry) {
		if (null != id) {
			// The read lock stays held while the driver writes the entry, so a deRegister of this
			// handle waits for the write to finish.
			try (ReadWriteLock.LockState lockState = lockForRead()) {
				DriverEntry<?> logger = m_drivers.get(id);
			
				if (logger != null && logger.isLogging()) {
					((LoggingDriverEntryBase<?>)logger).log(entry);
				}
			}
		}
	}
	
	@Override
	public void log(LogEntry entry) {
		Collection<LoggingDriverEntryBase<?>> activeDrivers = getAllLoggingDrivers();
	
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (LoggingDriverEntryBase<?> logger : activeDrivers) {
				logger.log(entry);
			}
		} else {
			// No drivers found, use bootstrap logging driver.
			DriverHandle bootstrapLoggerId = getBootstrapLogger();
			if (bootstrapLoggerId != null) {
				log(bootstrapLoggerId, entry);
			}
		}
	}
	
	/* *****************************************************************************************
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***                                                                                   ***
	 * ***                          AUDITING METHODS                                         ***
	 * ***                                                                                   ***
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***************************************************************************************** */
	
	@SuppressWarnings("resource")
	public boolean isAuditable(DriverHandle id, XdasTaxonomy taxonomy, Level level) {
		// Any null argument yields false without consulting the filter or the driver.
		if (null == id || null == taxonomy || null == level) {
			return false;
		}
		
		DriverEntry<?> logger = null;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			// The filter is read under the lock because suppressAudit and unsuppressAudit replace
			// it under the write lock. A taxonomy the filter rejects never reaches the driver.
			if (getAuditFilterInternal().isEnabled(taxonomy)) {
				logger = m_drivers.get(id);
			}
		}
		
		if (logger != null && logger.isAuditing()) {
			return ((AuditDriverEntryBase<?>)logger).isAuditable(taxonomy.toString(), level);
		}
		
		return false;
	}

	@Override
	public boolean isAuditable(XdasTaxonomy taxonomy, Level level) {
		if (taxonomy == null) {
			return false;
		}
		
		Collection<AuditDriverEntryBase<?>> activeDrivers = null;
		
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			// A disabled taxonomy returns false before the driver list is even built.
			if (getAuditFilterInternal().isEnabled(taxonomy)) {
				activeDrivers = getAllAuditDrivers();
			} else {
				return false;
			}
		}
		
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			String strTaxonomy = taxonomy.toString();
			for (AuditDriverEntryBase<?> logger : activeDrivers) {
				if (logger.isAuditable(strTaxonomy, level)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void audit(DriverHandle id, AuditEvent auditLogEntry) {
		if (null == id || (auditLogEntry == null)) {
			return;
		}
		
		DriverEntry<?> logger;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			if (!getAuditFilterInternal().isEnabled(auditLogEntry.getXdasTaxonomy())) {
				return;
			}
			logger = m_drivers.get(id);
		}
		
		if (logger != null && logger.isAuditing()) {
			AuditDriverEntryBase<?> auditLogger = (AuditDriverEntryBase<?>)logger;
			// The entry's own taxonomy and level are checked against the driver before it is
			// handed over, so audit never delivers events the driver would refuse.
			if (auditLogger.isAuditable(auditLogEntry.getXdasTaxonomy().toString(), auditLogEntry.getLevel())) {
				auditLogger.audit(auditLogEntry);
			}
		}
	}
	
	@Override
	public void audit(AuditEvent auditLogEntry) {
		Collection<AuditDriverEntryBase<?>> activeDrivers = null;
		
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			if (!getAuditFilterInternal().isEnabled(auditLogEntry.getXdasTaxonomy())) {
				return;
			}
			activeDrivers = getAllAuditDrivers();
		}
		
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (AuditDriverEntryBase<?> logger : activeDrivers) {
				if (logger.isAuditable(auditLogEntry.getXdasTaxonomy().toString(), auditLogEntry.getLevel())) {
					logger.audit(auditLogEntry);
				}
			}
		}
	}
	
	public void suppressAudit() {
		suppressAudit(null);
	}
	
	/**
	 * A null filter means suppress everything. The current filter is pushed, so nested suppress
	 * and unsuppress calls restore filters in reverse order.
	 */
	public void suppressAudit(AuditEventFilter filter) {
		if (filter == null) {
			filter = AuditEventFilterFactory.newAllowNoneFilter();
		}
		
		try (ReadWriteLock.LockState lockState = lockForWrite()) {
			if (m_auditFilterStack == null) {
				m_auditFilterStack = new Stack<>();
			}
			m_auditFilterStack.push(m_auditFilter);
			m_auditFilter = filter;
		}
	}
	
	public void unsuppressAudit() {
		try (ReadWriteLock.LockState lockState = lockForWrite()) {
			// An unsuppress with no matching suppress is ignored and leaves the current filter in
			// place.
			if (m_auditFilterStack != null && !m_auditFilterStack.isEmpty()) {
				m_auditFilter = m_auditFilterStack.pop();
			}
		}
	}
	
	/**
	 * Returns the current audit filter without locking.
	 * @return Current audit filter.
	 */
	protected AuditEventFilter getAuditFilterInternal() {
		// No lock is taken here; callers hold lockForRead or lockForWrite around it.
		return m_auditFilter;
	}
	
	/**
	 * Returns the current audit filter.
	 * @return Audit filter.
	 */
	public AuditEventFilter getAuditFilter() {
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			return getAuditFilterInternal();
		}
	}

	/* *****************************************************************************************
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***                                                                                   ***
	 * ***                      Administrative Methods                                       ***
	 * ***                                                                                   ***
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***************************************************************************************** */

	/**
	 * Returns a (read-only) list of driver handles.
	 * @return List of identifiers.
	 */
	public Collection<? extends DriverHandle> getAllDriverHandles() {
		// Returns a copy, or a fixed empty or singleton list, so the caller's view does not change
		// when drivers are later registered or removed.
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			if (m_drivers.isEmpty()) {
				return Collections.emptyList();
			} else if (m_drivers.size() == 1) {
				return Collections.singletonList(CollectionUtil.getFirst(m_drivers.keySet()));
			}
			return Collections.unmodifiableCollection(new ArrayList<>(m_drivers.keySet()));
		}
	}
	
	/**
	 * Returns monitor data for the specified loggers.
	 * @param id Id of logger to return monitor data for.
	 * @return New map of monitor data or empty map if data not found.
	 */
	@SuppressWarnings("resource")
	public Map<String,Object> populateMonitorData(DriverHandle id) {
		if (null != id) {
			DriverEntry<?> data;
			try (ReadWriteLock.LockState lockState = lockForRead()) {
				data = m_drivers.get(id);
			}
			
			if (data != null) {
				return data.populateMonitorData();
			}
		}
		
		// Unknown or null handles give a new, empty, modifiable map rather than null.
		return new HashMap<String,Object>();
	}
	
	/**
	 * Resets the monitor data for the specified driver.
	 * @param id Id of driver to reset.
	 */
	@SuppressWarnings("resource")
	public void resetMonitorData(DriverHandle id) {
		if (null != id) {
			DriverEntry<?> data;
			try (ReadWriteLock.LockState lockState = lockForRead()) {
				data = m_drivers.get(id);
			}
			
			if (data != null) {
				data.resetMonitorData();
			}
		}
	}
	
	/**
	 * Resets the monitor data for all drivers.
	 */
	public void resetMonitorData() {
		Collection<DriverEntry<?>> loggerList = null;
		
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			// Snapshot taken under the lock so that each driver's reset runs after the lock is
			// released.
			for (DriverEntry<?> logger : m_drivers.values()) {
				if (loggerList == null) {
					loggerList = new ArrayList<DriverEntry<?>>();
				}
				loggerList.add(logger);
			}
		}
		
		if (!CollectionUtil.isEmpty(loggerList)) {
			for (DriverEntry<?> logger : loggerList) {
				logger.resetMonitorData();
			}
		}
	}
	
	/**
	 * Sets all loggers to the most verbose level.
	 */
	public void setAllLoggersToMostVerboseLevel() {
		Collection<LoggingDriverEntryBase<?>> activeDrivers = getAllLoggingDrivers();
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (LoggingDriverEntryBase<?> logger : activeDrivers) {
				logger.setMostVerboseLogLevel();
			}
		}
	}
	
	/**
	 * Reverts all loggers to their original level.
	 * @throws CoreException if log level cannot be reverted.
	 */
	public void revertAllLoggersToOriginalLevel() throws CoreException {
		Collection<LoggingDriverEntryBase<?>> activeDrivers = getAllLoggingDrivers();
		if (!CollectionUtil.isEmpty(activeDrivers)) {
			for (LoggingDriverEntryBase<?> logger : activeDrivers) {
				logger.revertLogLevel();
			}
		}
	}
	
	/**
	 * Returns a snapshot of all driver entries taken under the read lock.
	 * @return Copy of all driver entries.
	 */
	private Collection<DriverEntry<?>> getAllDriverEntries() {
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			return new ArrayList<DriverEntry<?>>(m_drivers.values());
		}
	}
	
	/**
	 * Returns the number of loggers registered that are capable of logging.
	 * @return Number of logging loggers.
	 */
	private int getRegisteredLoggingDriverCount() {
		int intResult = 0;
		
		// Caller must hold the lock, since this iterates m_drivers directly.
		for (DriverEntry<?> obj : m_drivers.values()) {
			if (obj.isLogging()) {
				intResult++;
			}
		}
		
		return intResult;
	}
	
	/* *****************************************************************************************
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***                                                                                   ***
	 * ***                          TELEMETRY METHODS                                        ***
	 * ***                                                                                   ***
	 * *****************************************************************************************
	 * *****************************************************************************************
	 * ***************************************************************************************** */

	/** {@inheritDoc} */
	@Override
	public boolean isTelemetryEnabled() {
		// Iterates a snapshot of m_drivers taken under the read lock, as do the other telemetry methods below.
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				return true;
			}
		}
		
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void trackSessionFeature(String category, Map<String, String> features) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackSessionFeature(category, features);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackSessionFeature(String category, String feature, String version) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackSessionFeature(category, feature, version);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackMetric(String category, String name, int aggregatedValue) {
		// The int is widened to a Double, so 7 is passed on as 7.0.
		trackMetric(category, name, Double.valueOf(aggregatedValue));
	}

	/** {@inheritDoc} */
	@Override
	public void trackMetric(String category, String name, Double aggregatedValue) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackMetric(category, name, aggregatedValue);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackMetric(String category, String name, int aggregatedValue, int count, int min, int max, ConcurrentMap<String, String> properties) {
		// count is boxed as Integer, while the value, min and max become Doubles; for example min
		// 3 becomes 3.0.
		trackMetric(category, name, Double.valueOf(aggregatedValue), Integer.valueOf(count), Double.valueOf(min), Double.valueOf(max), properties);
	}

	/** {@inheritDoc} */
	@Override
	public void trackMetric(String category, String name, Double aggregatedValue, Integer count, Double min, Double max, ConcurrentMap<String, String> properties) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackMetric(category, name, aggregatedValue, count, min, max, properties);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackEvent(String category, String name) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackEvent(category, name);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackEvent(String category, String name, Map<String, String> stringProperties, Map<String, Double> metricProperties) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackEvent(category, name, stringProperties, metricProperties);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackInterface(String category, String method, String uri, long duration, boolean success) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackInterface(category, method, uri, duration, success);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public String trackDurationStart(String category, String name) {
		// Only the first telemetry driver found starts the timer and supplies the returned value;
		// HashMap iteration order decides which one that is. Returns null when no telemetry driver
		// is registered.
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				return ((TelemetryDriverEntry) e).trackDurationStart(category, name);
			}
		}
		
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void trackDurationStop(String category, String name) {
		// Unlike trackDurationStart, the stop is sent to every telemetry driver.
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackDurationStop(category, name);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackDurationCancel(String category, String name) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackDurationCancel(category, name);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void trackError(String category, ITelemetryDriverEx.Severity severity, String message, Exception exception) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).trackError(category, severity, message, exception);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void sessionFlush(String sessionId) {
		for (DriverEntry<?> e : getAllDriverEntries()) {
			if (e.isTelemetry()) {
				((TelemetryDriverEntry) e).sessionFlush(sessionId);
			}
		}
	}

	/* **************************************************************************
	 * *************************** Bootstrap Driver Helper Methods ****************
	 * */

	/**
	 * If no loggers are registered, registers a temporary bootstrap driver.
	 * @return Driver id or <code>null</code> if driver could not be registered.
	 */
	private DriverHandle getBootstrapLogger() {
		// Returns null whenever any logging driver is already registered, including a bootstrap
		// driver registered earlier. In that case the caller's active-driver list already holds
		// it, so the fallback is not needed.
		DriverHandle idResult = null;
		int intRegisteredLoggingDrivers;
		try (ReadWriteLock.LockState lockState = lockForRead()) {
			intRegisteredLoggingDrivers = getRegisteredLoggingDriverCount();
		}
		
		if (intRegisteredLoggingDrivers == 0) {
			// No loggers registered, synchronize and check again
			// assuming we have to create one.
			synchronized (m_bootstrapGate) {
				try (ReadWriteLock.LockState lockState = lockForRead()) {
					intRegisteredLoggingDrivers = getRegisteredLoggingDriverCount();
				}
				
				if (0 == intRegisteredLoggingDrivers) {
					String strClassName = DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME;
					ConfigLoggingDriver config = getDefaultBootstrapLoggerConfig();
					
					//
					// Note that temporary drivers will be configured to be reclaimed with the next
					// permanent driver that is registered.
					//
					try {
						// Registered as temporary with the default context and class loader.
						// Temporary handles are never offered for sharing and are removed by
						// cleanupTemporaryDrivers when a permanent driver is registered.
						idResult = register(null, strClassName, config, null, true);
					} catch (DriverLoadException ex) {
						// Default driver did not create correctly, dump out error and
						// if it isn't already tried, try default again.
						System.out.println("Error creating bootstrap logging driver.");
						ex.printStackTrace(System.out);
						
						// If default bootstrap logger is not already being created...
						if (!DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME.equals(strClassName)) {
							System.out.println("Attempting to load default bootstrap logging driver.");
							
							try {
								config = getDefaultBootstrapLoggerConfig();
								idResult = register(null, DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME, config, null, true);
							} catch (DriverLoadException ex2) {
								// Still not initializing, something is really wrong
								System.out.println("Error creating default bootstrap logging driver.");
								ex.printStackTrace(System.out);
							}
						}
					}
				}
			}
		}
		
		return idResult;
	}

	/**
	 * Creates a new default bootstrap driver configuration.
	 * @return Default bootstrap logger configuration.
	 */
	private ConfigLoggingDriver getDefaultBootstrapLoggerConfig() {
		// Determine level to use default config
		final Level level = LogLevelHelper.levelFromString(System.getProperty(PROP_BOOSTRAP_LOGGER_LEVEL, DEFAULT_BOOTSTRAP_LOGGER_LEVEL), Level.INFO);
		// System properties are read on every call, so changes take effect the next time a
		// bootstrap driver is created. Each format lookup passes the built-in default as its
		// fallback.
		final FieldFormattingConfiguration formattingConfig = new FieldFormattingConfiguration(Collections.singleton(System.getProperty(PROP_BOOTSTRAP_SHOW, DEFAULT_BOOTSTRAP_SHOW)));
		final OutputFormat outputFormat = OutputFormat.getById(System.getProperty(PROP_BOOTSTRAP_OUTPUT_FORMAT, DEFAULT_BOOTSTRAP_OUTPUT_FORMAT.getId()), DEFAULT_BOOTSTRAP_OUTPUT_FORMAT);
		final FieldNameFormat fieldNameFormat = FieldNameFormat.getById(System.getProperty(PROP_BOOTSTRAP_FIELDNAME_FORMAT, DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT.getId()), DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT);
		
		return new ConfigLoggingDriver() {
			@Override
			public Level getLevel() {
				return level;
			}

			@Override
			public boolean isAllowSharing() {
				// We always allow sharing
				return true;
			}

			@Override
			public boolean configEquals(ConfigDriver config) {
				// Bootstrap logger is unique to other configs
				return false;
			}

			@Override
			public String getId() {
				// Fixed identifier shared by every bootstrap config. configEquals always returns
				// false, so no other config is treated as equal to it.
				return "{$bootstrap}";
			}

			@Override
			public String getDisplayName() {
				return getId();
			}

			@Override
			public void populateMonitorData(Map<String, Object> obj) {
				// Do nothing
			}

			@Override
			public String getTimeFormat() {
				return null;
			}

			@Override
			public FieldFilter getFieldFilter() {
				return null;
			}

			@Override
			public StackFilter getStackFilter() {
				return null;
			}

			@Override
			public Collection<? extends String> getFieldFormatIds() {
				// Builds a new list from formattingConfig on each call; callers may modify it
				// without affecting the config.
				Collection<String> result = new ArrayList<>(formattingConfig.getFields().size());
				for (FieldResolvableId field : formattingConfig.getFields()) {
					result.add(field.getResolvableId());
				}
				return result;
			}

			@Override
			public FieldNameFormat getFieldNameFormat() {
				return fieldNameFormat;
			}

			@Override
			public OutputFormat getOutputFormat() {
				return outputFormat;
			}

			@Override
			public StringBuilder buildString(StringBuilder builder, int indent) {
				StringUtil.toStringSimpleClass(builder, this, indent);
				StringUtil.toString(builder, "Identifier", getId(), indent + 1);
				StringUtil.toString(builder, "Level", getLevel(), indent + 1);
				StringUtil.toString(builder, "Output format", getOutputFormat(), indent + 1);
				StringUtil.toString(builder, "Field name format", getFieldNameFormat(), indent + 1);
				StringUtil.toString(builder, "Field format identifiers", StringUtil.toSingleString(getFieldFormatIds()), indent + 1);
				return builder;
			}
			
			@Override
			public final String toString() {
				return buildString(new StringBuilder(512),0).toString();
			}
		};
	}

	/**
 	 * Class that represents a driver entry in the driver set
	* which implements {@link HasMonitorData}.
	 * @param <T> Enclosed driver type implementing {@link HasMonitorData}.
	 */
	protected static abstract class DriverEntry<T extends HasMonitorData> implements HasMonitorData, HasIsShareableByConfig {
		private final T m_driver;
		private final Type m_type;
		
		/**
		 * Enumeration of types of drivers.
		 */
		private static enum Type {
			LOGGING,
			AUDITING,
			TELEMETRY
		}
		
		protected DriverEntry(T driver) {
			m_driver = driver;
			// HasLogging is tested first, so a driver that implements both HasLogging and
			// HasAuditing is handled only as a logging driver. Anything implementing neither is
			// classed as telemetry.
			if (driver instanceof HasLogging) {
				m_type = Type.LOGGING;
			} else if (driver instanceof HasAuditing) {
				m_type = Type.AUDITING;
			} else {
				m_type = Type.TELEMETRY;
			}
		}
		
		/**
		 * Returns the driver.
		 * @return Driver
		 */
		protected final T getDriver() {
			return m_driver;
		}
		
		/**
		 * Returns the name of the class used by the driver.
		 * @return Driver class name.
		 */
		public String getDriverClassName() {
			return getDriver().getClass().getName();
		}
		
		/**
		 * Returns <code>true</code> if this is a logging driver.
		 * @return <code>true</code> if this is a logging driver.
		 */
		public final boolean isLogging() {
			return m_type == Type.LOGGING;
		}
		
		/**
		 * Returns <code>true</code> if this is an auditing driver.
		 * @return <code>true</code> if this is an auditing driver.
		 */
		public final boolean isAuditing() {
			return m_type == Type.AUDITING;
		}
		
		/**
		 * Returns <code>true</code> if this is a telemetry driver.
		 * @return <code>true</code> if this is a telemetry driver.
		 */
		public final boolean isTelemetry() {
			return m_type == Type.TELEMETRY;
		}
		
		@Override
		public final boolean isShareable(ConfigDriver config) {
			// False whenever the driver does not implement HasIsShareableByConfig, so such drivers
			// are never reused by register.
			return getDriver() instanceof HasIsShareableByConfig && ((HasIsShareableByConfig)getDriver()).isShareable(config);
		}
		
		@Override
		public final Map<String, Object> populateMonitorData() {
			return getDriver().populateMonitorData();
		}
		
		@Override
		public final void resetMonitorData() {
			getDriver().resetMonitorData();
		}

		/**
		 * Shuts down the driver.
		 * @throws CoreException Any problems shutting down the logger.
		 */
		public abstract void close() throws CoreException;
	}
	
	/**
	 * Class that represents a logging driver entry in the driver set.
	 * @param <T> Enclosed logging driver type implementing {@link HasMonitorData}.
	 */
	protected static abstract class LoggingDriverEntryBase<T extends HasLogging&HasMonitorData> extends DriverEntry<T> implements HasLogging {
		protected LoggingDriverEntryBase(T logger) {
			super(logger);
		}
		
		@Override
		public final void setLogLevel(Level newLevel) {
			((HasLogging)getDriver()).setLogLevel(newLevel);
		}
		
		@Override
		public final void setMostVerboseLogLevel() {
			((HasLogging)getDriver()).setMostVerboseLogLevel();
		}
		
		@Override
		public final void revertLogLevel() throws CoreException {
			((HasLogging)getDriver()).revertLogLevel();
		}
		
		@Override
		public final boolean isLoggable(Level level) {
			return ((HasLogging)getDriver()).isLoggable(level);
		}
		
		@Override
		public final void log(LogEntry entry) {
			((HasLogging)getDriver()).log(entry);
		}
	}
	
	/**
	 * Class that represents a logging driver entry in the driver set.
	 */
	private static class LoggingDriverEntry extends LoggingDriverEntryBase<ILoggingDriverEx> {
		LoggingDriverEntry(ILoggingDriverEx logger) {
			super(logger);
		}
		
		@Override
		public void close() throws CoreException {
			getDriver().close();
		}
	}
	
	/**
	 * Class that represents an auditing driver entry in the driver set.
	 * @param <T> Enclosed auditing driver type implementing {@link HasMonitorData}.
	 */
	protected static abstract class AuditDriverEntryBase<T extends HasAuditing&HasMonitorData> extends DriverEntry<T> implements HasAuditing {
		protected AuditDriverEntryBase(T logger) {
			super(logger);
		}
		
		@Override
		public final boolean isAuditable(String taxonomy, Level level) {
			return ((HasAuditing)getDriver()).isAuditable(taxonomy, level);
		}
		
		@Override
		public final void audit(LogEntry entry) {
			((HasAuditing)getDriver()).audit(entry);
		}		
	}
	
	/**
	 * Class that represents an auditing driver entry in the driver set.
	 */
	protected static class AuditDriverEntry extends AuditDriverEntryBase<IAuditingDriverEx> {
		AuditDriverEntry(IAuditingDriverEx logger) {
			super(logger);
		}
		
		@Override
		public void close() throws CoreException {
			getDriver().close();
		}
	}
	
	protected static class TelemetryDriverEntry extends DriverEntry<ITelemetryDriverEx> {
		TelemetryDriverEntry(ITelemetryDriverEx logger) {
			super(logger);
		}
		
		public void trackSessionFeature(String category, Map<String, String> features) {
			getDriver().trackSessionFeature(category, features);
		}

		public void trackSessionFeature(String category, String feature, String version) {
			getDriver().trackSessionFeature(category, feature, version);
		}

		public void trackMetric(String category, String name, Double aggregatedValue) {
			getDriver().trackMetric(category, name, aggregatedValue);
		}

		public void trackMetric(String category, String name, Double aggregatedValue, Integer count, Double min, Double max, ConcurrentMap<String, String> properties) {
			getDriver().trackMetric(category, name, aggregatedValue, count, min, max, properties);
		}

		public void trackEvent(String category, String name) {
			getDriver().trackEvent(category, name);
		}

		public void trackEvent(String category, String name, Map<String, String> stringProperties, Map<String, Double> metricProperties) {
			getDriver().trackEvent(category, name, stringProperties, metricProperties);
			
		}

		public void trackInterface(String category, String method, String uri, long duration, boolean success) {
			getDriver().trackInterface(category, method, uri, duration, success);
		}

		public String trackDurationStart(String category, String name) {
			return getDriver().trackDurationStart(category, name);
		}

		public void trackDurationStop(String category, String name) {
			getDriver().trackDurationStop(category, name);
		}

		public void trackDurationCancel(String category, String name) {
			getDriver().trackDurationCancel(category, name);
		}

		public void trackError(String errCode, ITelemetryDriverEx.Severity severity, String message, Exception exception) {
			getDriver().trackError(errCode, severity, message, exception);
		}

		public void sessionFlush(String name) {
			getDriver().sessionFlush(name);
		}

		@Override
		public void close() throws CoreException {
			getDriver().close();
		}
	}

	/**
	 * Default driver context implementation.
	 */
	private static class DefaultDriverContext implements DriverContext {
		@Override
		public SSLSocketFactory getSSLSocketFactory() {
			// SSLSocketFactory.getDefault is declared to return a SocketFactory, hence the cast.
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
	}
}
