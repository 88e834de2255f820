package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DHUtil;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.engine.act.DirXMLAct;
import com.novell.nds.dirxml.engine.command.DirXMLCommands;
import com.novell.nds.dirxml.engine.controls.ControlValues;
import com.novell.nds.dirxml.engine.job.JobScheduler;
import com.novell.nds.dirxml.engine.rules.MappingTable;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.engine.verb.DirXMLVerbs;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dstrace.DDSTrace;
import com.novell.nds.dstrace.RedirectStdStream;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.ValueEventHandler;
import com.novell.nds.events.values.DSEValueInfo;
import com.novell.nds.events.values.DSEValueInteger;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCListFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JClient;

/**
 * Implements the DirXML thread.  This class starts other engine threads such
 * as the EngineTrace thread.  Its run() method calls the native waitToExit(),
 * which blocks until the driver host is ready for DirXML to exit.
 */
public class DirXML implements Runnable
{
	/**
	 * Maximum total time to wait for the drivers to stop, in milliseconds.
	 */
	private static final long SHUTDOWN_MAX_TOTAL_WAIT = 45000;
	/**
	 * Time to sleep between checks of the driver states during shutdown, in milliseconds.
	 */
	private static final long SHUTDOWN_WAIT_INTERVAL = 250;
	/**
	 * Interval between "waiting for drivers to stop" messages, in milliseconds.
	 */
	private static final long SHUTDOWN_MSG_INTERVAL = 5000;

	/**
	 * System property that disables sequential driver start when non-zero.
	 */
	private static final String ENV_NO_SEQUENTIAL_START = "DIRXML_NO_SEQUENTIAL_START";
	private static final long START_DRIVER_WAIT_PERIOD = 30000;
	private static final long START_DRIVER_MSG_INTERVAL = 10000;
	private static final long MAX_WAIT_FOR_DRIVER_START_END = 10000;
	private boolean sequentialStart = true;

	/**
	 * Variable to set when DirXML is shutting down.
	 */
	private boolean shuttingDown = false;
	private Thread driverStartThread = null;
	private WaitForDriver driverWaitObject = null;
	private long activeDriverSetID = -1L;

	// the priority value for the trace statements in this class
	private static double ENGINE_TRACE_PRIORITY = 10.0;

	// so all strings are in the same file
	private static LocalizedMessageSource messageSource =
		new LocalizedMessageSource("com.novell.nds.dirxml.engine.DirXML");

	private static DirXML engineInstance = null;

	private final boolean onNetWare;
	/**
	 * Set when the drivers could not be stopped on NetWare and the JVM
	 * should be terminated.
	 */
	private boolean killJVM = false;

	/**
	 * True until a DirXML instance is constructed.
	 */
	private static boolean runningExternal = true;

	/**
	 * Native object reference passed in on startup.
	 */
	private long nativeObject = 0L;

	/**
	 * Thread registered as the JVM shutdown hook.
	 */
	private static Thread shutdownHook = null;
	private static boolean jvmExiting = false;

	/**
	 * Entry point for a separate JVM.
	 * @param args a single long value representing the native object
	 */
	public static void main(String[] args)
	{
		DHUtil.initialize();

		try
		{
			// Exactly one argument, the native object address as a decimal long, is required.
			if (args.length != 1)
			{
				String errMsg = "Error starting DirXML: missing address of native object";
				DDSTrace.trace(217, 12, errMsg);
				System.out.println(errMsg);
				return;
			}

			long nativeObject;
			try
			{
				nativeObject = Long.parseLong(args[0]);
			}
			catch (NumberFormatException e)
			{
				String errMsg =
					"Error starting DirXML: bad address of native object: " + args[0];
				DDSTrace.trace(217, 12, errMsg);
				System.out.println(errMsg);
				return;
			}

			// Register shutdown hook to help unloading process
			shutdownHook = new Thread(new ShutdownHook());
			// The hook is registered before the engine thread starts so a JVM exit during startup
			// still signals the native side.
			Runtime.getRuntime().addShutdownHook(shutdownHook);

			// The constructor starts the DirXML thread and returns. That thread does its own
			// DHUtil initialization.
			new DirXML(nativeObject, true);
		}
		finally
		{
			DHUtil.cleanup();
		}
		return;
	}
	
	public DirXML(long nativeObject)
	{
		this(nativeObject, false);
	}
	
	private DirXML(long nativeObject, boolean isNetWare)
	{
		this.nativeObject = nativeObject;
		this.onNetWare = isNetWare;
		
		// DirXML runs on its own thread inside the JVM.
		runningExternal = false;
		// run() executes on this new thread. The constructor returns at once.
		new Thread(this, "DirXML").start();
		return;
	}

	/**
	 * Get the active DriverSetID.  This is set when DirXML starts.
	 * 
	 * @return The active driver set ID.
	 */
	public static long getDriverSetID()
	{
		// engineInstance is null before run() starts and after it ends, so this may only be called
		// while the engine thread is running.
		return engineInstance.activeDriverSetID;
	}
	
	public void run()
	{
		boolean rdInit = false, dhuInit = false, etInit = false, enInit = false,
		jcInit = false, demInit = false, dcInit = false, actInit = false,
		elInit = false, vpInit = false, entInit = false, scInit = false,
		nrInit = false, jsInit = false;

		try
		{
			try
			{
				// Set first so getDriverSetID() works for the driver listing done during startup.
				engineInstance = this;
				
				// Determine our driverSetID
				JCContext context = null;
				try {
					context = MiscDS.createLocalContext();
					activeDriverSetID = MiscDS.getDriverSetID(context);
				}
				finally {
					if (context != null) context.free();
				}

				RedirectStdStream.initialize();
				rdInit = true;

				DHUtil.initialize();
				dhuInit = true;

				DDSTrace.trace(217,
											 11,
											 messageSource.getMessageString(ENGINE_THREAD_STARTING));
		
				JClient.initialize();
				jcInit = true;		
				
				EventNotification.initialize();
				enInit = true;

				DirXMLVerbs.initialize();
				vpInit = true;

				DriverEventMonitor.initialize();
				demInit = true;

				EngineTrace.initialize();
				etInit = true;

				DirXMLCommands.initialize();
				dcInit = true;

				DirXMLAct.initialize();
				actInit = true;

				PersistentLog.initialize();
				elInit = true;

				Entitlements.initialize();
				entInit = true;

				NDSURLConnection.enableURLHandlers();

				setUpTrace();

				SchemaCache.init(null);
				scInit = true;

				NDSReader.init();
				nrInit = true;

				JobScheduler.initialize();
				jsInit = true;

				initDrivers();

				// This method processes commands that are queued up.
				DirXMLCommands.processCommands();
			}

			catch(Throwable t)
			{
				String msg;

				// Messages are traced only once DHUtil has been initialized on this thread.
				if (dhuInit)
				{
					// Print stack trace to status log.  Fatal.
					msg = messageSource.getMessage(ERROR_INITIALIZING,
																		 new String[]
																			 {DDSTrace.getStackTrace(t)});
					DDSTrace.trace(217, 12, msg);
					
					// shutdown DirXML - Print Stack Trace
					msg = messageSource.getMessage(SHUTTING_DOWN, null);
					DDSTrace.trace(217, 12, msg);
				}
				// The rethrow reaches the outer catch, which skips the shutdown steps and goes
				// straight to cleanup.
				throw t;
			}

			// Shutdown and cleanup
			try {
				// If the DirXML is shutting down because DS is exiting,
				// we might not be able to wait for a signal.
				if (!jvmExiting)
					waitToExit(nativeObject);

				// Set the shuttingDown variable.
				shuttingDown = true;
				
				if (driverStartThread != null && driverStartThread.isAlive())
				{
					if (driverWaitObject != null)
					{
						// abort() wakes a driver wait in progress so the start thread can finish
						// within the 10 s join.
						driverWaitObject.abort();
					}
					
					try {
						driverStartThread.join(MAX_WAIT_FOR_DRIVER_START_END);
					} catch (Throwable t) {}
				}

				// Unregister the shut down hook since we are about to shut
				// down DirXML.
				if (shutdownHook != null) {
					try {
						// This throws if the JVM is already shutting down. The error is ignored
						// and the field is cleared either way.
						Runtime.getRuntime().removeShutdownHook(shutdownHook);
					}
					catch (Throwable t1) {}
					
					finally {
						shutdownHook = null;
					}
				}
				
				DriverEventMonitor.shutdown();
				
				/**
				 * Attempt to signal each driver to shutdown
				 * without removing them from the set.
				 */
				shutdownDrivers();
			}
			catch (Throwable t) {
				String msg =
					messageSource.getMessage(ERROR_SHUTTING_DOWN,
																														 new String[] {DDSTrace.getStackTrace(t)});
				DDSTrace.trace(217, 12, msg);
			}
		}

		catch (Throwable t)
		{
			// Skip the shutdown steps and go straight to cleanup.
		}

		finally
		{
			MappingTable.cleanup();
						
			try {
				if (dhuInit)
				{
					DDSTrace.trace(217, 11, messageSource.getMessageString(ENGINE_THREAD_EXITING));
				}
			} catch (Throwable t1) {}

			// Cleanup runs in the reverse order of initialization. Each flag is cleared before its
			// cleanup call, so a cleanup that throws is not retried. The loop then makes another
			// pass for the remaining flags and ends once none is set.
			while (elInit || actInit || dcInit || demInit || enInit || etInit || jcInit ||
						 dhuInit || rdInit || vpInit || scInit || nrInit || jsInit)
			{
				try
				{
					if (jsInit)
					{
						jsInit = false;
						JobScheduler.cleanup();
					}

					if (nrInit)
					{
						nrInit = false;
						NDSReader.cleanup();
					}

					if (scInit)
					{
						scInit = false;
						SchemaCache.cleanup();
					}
					
					if (entInit)
					{
						entInit = false;
						Entitlements.cleanup();
					}

					if (elInit)
					{
						elInit = false;
						PersistentLog.cleanup();
					}

					if (actInit)
					{
						actInit = false;
						DirXMLAct.cleanup();
					}

					if (dcInit)
					{
						dcInit = false;
						DirXMLCommands.cleanup();
					}

					if (etInit)
					{
						etInit = false;
						EngineTrace.cleanup();
					}

					if (demInit)
					{
						demInit = false;
						DriverEventMonitor.cleanup();
					}

					if (vpInit)
					{
						vpInit = false;
						DirXMLVerbs.cleanup();
					}

					if (enInit)
					{
						enInit = false;
						EventNotification.shutdown();
					}

					if (jcInit)
					{
						jcInit = false;
						JClient.cleanup();
					}

					if (dhuInit)
					{
						dhuInit = false;
						DHUtil.cleanup();
					}

					if (rdInit)
					{
						rdInit = false;
						RedirectStdStream.cleanup();
					}
				}
				catch (Throwable t) {}
			}
		}
		
		// From here on isShuttingDown() reports true.
		engineInstance = null;
		
		finished(nativeObject);
		
		// killJVM is only set when the drivers failed to stop on NetWare.
		if (killJVM)
		{
			// killJVM is set by shutdownDrivers only on NetWare when drivers did not stop. The JVM
			// exits after the native object is released.
			System.exit(-1);
		}
		
		return;
	}
	
	public static boolean isShuttingDown()
	{
		// With no engine instance, callers are told the engine is shutting down.
		if (engineInstance != null)
		{
			return engineInstance.shuttingDown;
		}
		return true;
	}

	public static boolean isExternal()
	{
		return runningExternal;
	}
	
	// Private Methods

	private void setUpTrace() throws ClassNotFoundException
	{
		Trace.registerImpl(Class.forName("com.novell.nds.dirxml.engine.TraceImpl"),
											 ENGINE_TRACE_PRIORITY);
	}

	private void initDrivers() throws DSErr
	{
		// Start drivers sequentially unless disabled by system property
		sequentialStart = Integer.getInteger(ENV_NO_SEQUENTIAL_START, 0) == 0;
		if (!sequentialStart)
		{
			EngineTrace.staticTracer.pushColor(14);
			EngineTrace.staticTracer.trace(0, NO_SEQUENTIAL_START, messageSource);
			EngineTrace.staticTracer.popColor();
			initializeDrivers();
		}
		else
		{
			try {
				driverWaitObject = new WaitForDriver();
			}
			catch (Throwable t)
			{
				// If event registration fails, drivers are started on this thread without waiting
				// for each one, since driverWaitObject stays null.
				initializeDrivers();
				return;
			}

			// Sequential start runs on its own thread so run() can go on to processCommands while
			// drivers start one by one.
			driverStartThread = new Thread(new DriverStarter());
			driverStartThread.start();
		}
	}
	
	/**
	 * Gets the list of driver EntryIDs that are currently in the driver set.
	 * @param context context to duplicate for the listing
	 * @return List of EntryIDs for the driver set.
	 * @throws JCException
	 */
	private List getDriverEntryIDs(JCContext context) throws JCException
	{
		/**
		 * Use our own cached driver set ID rather than reading it again.
		 */
		JCContext tempContext = context.duplicate();
		
		try
		{
			// Lists the children of the cached driver set.
			tempContext.setEntryID(getDriverSetID());
	
			JCListFilter jcFilt = new JCListFilter(false,
					true,
					false,
					false,
					"DirXML-Driver",
					"",
					new JCTimestamp());
			
			final List drivers = new LinkedList();
			
			JClient.listToCB(tempContext,
								jcFilt,
								2,
								new JCEntryInfoCB() {

				public int entryInfoCallback(JCContext context,
											 JCEntryInfo entryInfo)
				{
					try {
						// Entries without an entry ID are skipped.
						drivers.add(new Long(entryInfo.getEntryID()));
					}
					catch (JCEntryInfoEmptyFieldException jce) {}

					return 0;
				}
			});
			return drivers;
		}
		finally
		{
			if (tempContext != null)
			{
				tempContext.free();
				tempContext = null;
			}
		}
	}
	
	/**
	 * Starts the drivers in the driver set that are configured to start,
	 * waiting for each one to leave the starting state when a wait object exists.
	 * @throws DSErr
	 */
	private void initializeDrivers() throws DSErr
	{
		try 
		{
			final JCContext context = MiscDS.createLocalContext();
			try
			{
				List drivers = getDriverEntryIDs(context);

				// start each driver whose start option allows it
				final Iterator it = drivers.iterator();
		
				// Stops starting further drivers once shutdown begins. Drivers already set to
				// starting are left as they are.
				while (!shuttingDown && it.hasNext())
				{
					long driverEntryID = ((Long)it.next()).longValue();
					
					/**
					 * Check each for missing control values.
					 */
					try {
						ControlValues controlValues = new ControlValues(EngineTrace.staticTracer);
						// Control values are read for each driver. A failure is ignored so one
						// driver cannot prevent the others from starting.
						controlValues.readFromDriver(driverEntryID);
					}
					catch (Throwable t) {}
					
					int startOption = MiscDS.getDriverStartOption(context, driverEntryID);
		
					// Only start option 2 starts a driver. Any other value is traced and skipped.
					if (startOption != 2)
					{
						if (EngineTrace.staticTracer.getLevel() >= 1)
						{
							EngineTrace.staticTracer.trace(DRIVER_NOT_STARTED, 
									messageSource,
									MiscDS.getEntryRDN(driverEntryID),
									NdsConstants.getDriverStartOptionString(startOption, 14));
						}
						continue;
					}
					
					if (EngineTrace.staticTracer.getLevel() >= 1)
					{
						EngineTrace.staticTracer.trace(STARTING_DRIVER,
							messageSource,
							MiscDS.getEntryRDN(driverEntryID));
					}

					// state 1: starting
					MiscDS.setDriverState(context, driverEntryID, 1);
					
					if (driverWaitObject != null)
					{
						long startTime = System.currentTimeMillis();
						if (!driverWaitObject.wait(context, driverEntryID, START_DRIVER_WAIT_PERIOD))
						{
							// We had to stop waiting - spit out a message.
							if (System.currentTimeMillis() - startTime >= START_DRIVER_WAIT_PERIOD &&
								EngineTrace.staticTracer.getLevel() >= 1)
							{
								EngineTrace.staticTracer.pushColor(14);
								EngineTrace.staticTracer.trace(0,
										DRIVER_DIDNT_START,
										messageSource,
										MiscDS.getEntryRDN(driverEntryID),
										new Integer((int)START_DRIVER_WAIT_PERIOD / 1000));
								EngineTrace.staticTracer.popColor();
							}
						}
					}
				}
				
				EngineTrace.staticTracer.trace(DRIVERS_INITIALIZED, messageSource);
			}
			finally
			{
				context.free();
				if (driverWaitObject != null)
				{
					// The value-event registration is dropped once after the loop, whether or not
					// it completed.
					driverWaitObject.shutdown();
				}
			}
		}
		catch (Throwable t)
		{
			StatusLog.logError(9067, t);
			// The error is logged to the status log before being rethrown as a DSErr.
			throw MiscDS.translateException(t);
		}
	}
	
	/**
	 * Shuts the drivers set down.
	 */
	private void shutdownDrivers()
	{
		JCContext context = null;
		try {
			context = MiscDS.createLocalContext();
			final List drivers = getDriverEntryIDs(context);
			// With no drivers there is nothing to wait for.
			if (drivers.isEmpty()) return;
			
			boolean giveUp = false;
			long startingTime = System.currentTimeMillis();
			long quittingTime = startingTime + SHUTDOWN_MAX_TOTAL_WAIT;
			// The first progress message is deferred: lastMsgTime starts 5 s ahead and a message
			// needs more than 5 s past it, so the first appears after about 10 s, then every 5 s
			// or so.
			long lastMsgTime = startingTime + SHUTDOWN_MSG_INTERVAL;
			while (!drivers.isEmpty() && !giveUp)
			{
				Iterator it = drivers.iterator();
				while (it.hasNext())
				{
					long entryID = ((Long)it.next()).longValue();
					// If the state cannot be read, state stays 0 and the driver is treated as
					// stopped and dropped from the list, after the error is logged.
					int state = 0;
					try {
						state = MiscDS.getDriverState(context, entryID);
					} catch (Throwable t) {
						StatusLog.logError(9087, MiscDS.getEntryDN(entryID), t);
					}
					
					switch (state)
					{
						// stopped
						case 0:
							it.remove();
							break;
							
						// starting
						case 1:
							// A driver still in state 1 (starting) pushes the deadline out to a
							// full 45 s from now, so the overall wait can exceed
							// SHUTDOWN_MAX_TOTAL_WAIT while any driver keeps starting.
							quittingTime = System.currentTimeMillis() + SHUTDOWN_MAX_TOTAL_WAIT;
							break;
							
						// running: ask it to stop
						case 2:
							try {
								EngineTrace.staticTracer.trace(STOPPING_DRIVER, messageSource, MiscDS.getEntryDN(entryID));
								// State 3 asks a running driver to stop. The driver stays in the
								// list until a later pass reads 0.
								MiscDS.setDriverState(context, entryID, 3);
							}
							catch (Throwable t) {
								StatusLog.logError(9087, MiscDS.getEntryDN(entryID), t);
							}
							break;
					}
				}
				
				if (!drivers.isEmpty())
				{
					// If we're stuck in a loop doing this 'n' number of times
					// we need to escape.
					long currentTime = (new Date()).getTime();
					if (currentTime >= quittingTime)
					{
						giveUp = true;
						// giveUp ends the outer loop. The remaining drivers are reported below.
						continue;
					}
					
					if (currentTime - lastMsgTime > SHUTDOWN_MSG_INTERVAL)
					{
						DDSTrace.trace(217, 14,
							messageSource.getMessage(WAIT_FOR_DRIVER_STOP,
													 new Object[] {new Integer((int) ((currentTime - startingTime) / 1000))}));
						
						lastMsgTime = currentTime;
					}
					
					try {
						Thread.sleep(SHUTDOWN_WAIT_INTERVAL);
					} catch (InterruptedException ie) {}
				}
			}
			
			if (!drivers.isEmpty()) 
			{
				// Log that the drivers did not stop.
				StatusLog.logError(9068,
								   new Integer((int) ((System.currentTimeMillis() - startingTime) / 1000)));
				
				/**
				 * Force the JVM to shut down.
				 */
				if (onNetWare)
				{
					killJVM = true;
				}
			}
		} catch (Throwable t) {
			StatusLog.logError(9069, t);
		} finally {
			if (context != null) context.free();
		}
	}
	
	// Native methods

	/**
	 * Native method called after the engine stops processing commands.
	 * Returns when the driver host signals DirXML to exit.
	 */
	private static native void waitToExit(long nativeObject);

	/**
	 * Native method called when done with the nativeObject.
	 */
	private static native void finished(long nativeObject);

	/**
	 * Native method called to signal the JVM is shutting down.
	 */
	private static native void shutdown();

	/**
	 * Native attribute check.
	 * @throws DSErr
	 */
	public static native int DxDDSEACheckAttr(long attr) throws DSErr;

	/**
	 * Native check for a secure channel.
	 * @throws DSErr
	 */
	public static native boolean DxDDSEASecureChannel() throws DSErr;

	// Constants
	protected static final String ENGINE_THREAD_STARTING  = "dxt_etstrt";
	protected static final String ERROR_INITIALIZING = "dxt_erinit";
	protected static final String SHUTTING_DOWN = "dxt_shutdn";
	protected static final String ERROR_SHUTTING_DOWN = "dxt_eshutd";
	protected static final String ENGINE_THREAD_EXITING = "dxt_etexit";
	protected static final String DRIVER_NOT_STARTED = "dxt_dnstrt";
	protected static final String DRIVERS_INITIALIZED = "dxt_dsinit";
	protected static final String WAIT_FOR_DRIVER_STOP = "dxt_wdrvst";
	protected static final String STARTING_DRIVER = "dxt_drvstrt";
	protected static final String WAITING_FOR_DRIVER_START = "dxt_wtdrvst";
	protected static final String DRIVER_DIDNT_START = "dxt_wtdrvns";
	protected static final String NO_SEQUENTIAL_START = "dxt_noseqst";
	protected static final String STOPPING_DRIVER = "dxt_stpdrv";
	
	private static class ShutdownHook implements Runnable {
		public void run() {
			// Clearing the field keeps run() from trying to remove a hook that is already
			// executing.
			shutdownHook = null;
			jvmExiting = true;
			shutdown();
		}
	}
	
	/**
	 * Runnable class responsible for starting drivers sequentially
	 */
	private class DriverStarter implements Runnable
	{
		public void run() {
			try {
				initializeDrivers();
			} catch (Throwable t) {
				String msg = messageSource.getMessage(ERROR_INITIALIZING,
						new String[] {DDSTrace.getStackTrace(t)});
				DDSTrace.trace(217, 12, msg);
			}
		}
	}
	
	/**
	 * Handles event notification when drivers transition from the STARTING state.
	 */
	private class WaitForDriver implements ValueEventHandler
	{
		private volatile long driverEntryID = -1;
		private int state;
		private boolean aborting = false;
		public WaitForDriver() throws Exception
		{
			EventNotification.registerForValueEvent(
					0,
					5,
					0,
					this,
					"DirXML-Driver",
					"DirXML-State");
		}
		
		public void shutdown()
		{
			try {
				EventNotification.unregisterForValueEvent(
					0,
					5,
					this,
					"DirXML-Driver",
					"DirXML-State");
			} catch (Throwable t) {}
		}

		public int	handleEvent(int eventNumber, DSEValueInfo valueInfo, int result)
		{
			// only integer values of the driver being waited for
			if (valueInfo.getEntryID() != this.driverEntryID ||
				valueInfo.getSyntax() != 8) return result;
			
			synchronized(this)
			{
				this.state = ((DSEValueInteger)valueInfo.getValue()).getValue();
				// state 1: starting
				if (state != 1) this.notifyAll();
			}
			return result;
		}
		
		public void abort()
		{
			synchronized (this)
			{
				this.aborting = true;
				this.notifyAll();
			}
		}
		
		public boolean wait(JCContext context, long driverEntryID, long timeout)
		{
			// Setting the entry ID is what lets handleEvent accept events for this driver.
			// Outside wait() it is -1 and all events are ignored.
			synchronized (this)
			{
				this.state = 1;
				this.driverEntryID = driverEntryID;
			}
			int currentState;
			try {
				// The current state is read first so a driver that has already left state 1
				// returns at once without waiting for an event.
				currentState = MiscDS.getDriverState(context, driverEntryID);
			} catch (Throwable t) {
				this.driverEntryID = -1L;
				return false;
			}
			
			synchronized (this)
			{
				if (currentState != 1) this.state = currentState;
				if (this.state != 1) { this.driverEntryID = -1L; return true; }
				if (this.aborting) { this.driverEntryID = -1L; return false; }

				long startTime = System.currentTimeMillis();
				long msgTime = startTime + START_DRIVER_MSG_INTERVAL;
				long endTime = startTime + timeout;
				long currentTime = startTime;
				
				while( !this.aborting && this.state == 1 &&
						currentTime < endTime)
				{
					try {
						// Each wait is capped at 10 s so the loop re-checks the deadline and emits
						// progress messages even when no state event arrives.
						this.wait(MAX_WAIT_FOR_DRIVER_START_END);
					} catch (Throwable t) {}
					
					currentTime = System.currentTimeMillis();
					// msgTime advances by 10 s per message, so within the 30 s period messages
					// appear at about 10 s and 20 s.
					if (currentTime > msgTime && state == 1)
					{
						msgTime += START_DRIVER_MSG_INTERVAL;
						
						if (EngineTrace.staticTracer.getLevel() >= 1)
						{
							EngineTrace.staticTracer.pushColor(14);
							EngineTrace.staticTracer.trace(0,
									WAITING_FOR_DRIVER_START,
									messageSource,
									MiscDS.getEntryRDN(driverEntryID),
									new Integer((int) (currentTime - startTime) / 1000));
							EngineTrace.staticTracer.popColor();
						}
					}
				}
				
				this.driverEntryID = -1L;
				
				// True only when the driver left state 1. Abort and timeout both return false.
				return this.state != 1;
			}
		}
	}
}
