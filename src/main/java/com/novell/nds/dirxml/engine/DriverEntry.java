package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.ThreadGroupLocal;
import com.novell.nds.dirxml.engine.act.DirXMLAct;
import com.novell.nds.dirxml.engine.cache.CheckAbort;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.dirxml.engine.cache.Transaction;
import com.novell.nds.dirxml.engine.event.DSEEventInfo;
import com.novell.nds.dirxml.engine.rules.DNConverterImpl;
import com.novell.nds.dirxml.util.DxConst;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import novell.jclient.JCContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One worker thread per driver runs the event loop. Other threads only add to stateQueue,
 * eventQueue and actionQueue under each list's own lock, and the worker drains them.
 */
public class DriverEntry
	implements Runnable, CheckAbort
{
	/**
	 * messageSource for localized messages.
	 */
	protected static LocalizedMessageSource
		messageSource = 
			new LocalizedMessageSource(
				"com.novell.nds.dirxml.engine.DriverEntry");

	/**
	 * Tracer message string for requesting a retry.
	 */
	protected static final String
		REQUEST_RETRY = "det_reqret";
	
	/**
	 * Tracer message string for requesting shutdown.
	 */
	protected static final String
		REQUEST_SHUTDOWN = "det_reqtrm";
	
	/**
	 * Tracer message string for creating a subscriber thread.
	 */
	protected static final String
		CREATE_SUBSCRIBER_THREAD = "det_crtst";
	
	/**
	 * Tracer message string for starting a subscriber thread.
	 */
	protected static final String
		SUBSCRIBER_THREAD_STARTING = "det_ststrt";
	
	/**
	 * Tracer message string for starting the event loop.
	 */
	protected static final String
		STARTING_EVENT_LOOP = "det_stevl";
	
	/**
	 * Tracer message string for leaving the event loop.
	 */
	protected static final String
		LEAVING_EVENT_LOOP= "det_endevl";
	
	/**
	 * Tracer message string for terminating the driver.
	 */
	protected static final String
		DRIVER_TERMINATED = "det_drtrm";
	
	/**
	 * Tracer message string for receiving a state change event.
	 */
	protected static final String
		RECEIVED_STATE_CHANGE_EVENT = "det_stcev";
	
	/**
	 * Tracer message string for processing a state change event.
	 */
	protected static final String
		PROCESSED_STATE_CHANGE_EVENT = "det_stprc";
	
	/**
	 * Tracer message string for processed filter change event.
	 */
	protected static final String
		PROCESSED_FILTER_CHANGE_EVENT = "det_pfprc";
	
	/**
	 * Tracer message string for processing a driver resync event.
	 */
	protected static final String
		PROCESSED_DRIVER_RESYNC_EVENT = "det_drprc";
	
	/**
	 * Tracer message string for a driver state transition.
	 */
	protected static final String
		STATE_TRANSITION = "det_sttrs";
	
	/**
	 * Tracer message string for requesting a cache resync.
	 */
	protected static final String
		REQUEST_RESYNC = "det_ccherr";
	
	/**
	 * Tracer message string for waiting for a cache lock.
	 */
	protected static final String
		WAITING_FOR_CACHE= "det_waitch";
	
	/**
	 * Tracer message string for describing a driver state change.
	 */
	protected static final String
		// {0} is the driver's state.
		STATUS_STATE_CHANGE = "det_stchg";
	
	/**
	 * The maximum time to wait for cache lock.
	 */
	protected static final int
		MAX_CACHE_WAIT_TIME = 20 * 1000;
	
	/**
	 * The time between messages while waiting for cache lock.
	 */
	protected static final int
		CACHE_WAIT_MESSAGE_INTERVAL = 5 * 1000;
	
	/**
	 * Creates and starts a driver entry. On failure the error is logged and
	 * the driver state is reset in the background.
	 */
	static void startDriver(long entryID)
	{
		try
		{
			new DriverEntry(entryID);
		}
		catch (Throwable t)
		{
			String dn = MiscDS.getEntryDN(entryID);
			StatusLog.logError(9070, dn, t);
			// The reset runs on its own thread with a fresh local context, and its errors are
			// ignored.
			new Thread(new ResetDriverState(entryID)).start();
		}
	}

	/**
	 * DriverEntry constructor. Loads the driver configuration, registers the
	 * entry and starts the driver thread.
	 */
	private DriverEntry(long entryID)
		throws Throwable
	{
		try
		{
			registry = new ConfigAbstraction(entryID);
		}
		catch (VRDException vrde)
		{
			StatusLog.logError(9071, vrde);
			throw vrde;
		}

		ConfigAbstraction.resetDriverSetLogSettings();

		tracer = registry.getTracer();
		context = registry.getContext();
		
		//register the entry in the driver list
		DriverList.addEntry(this);
		
		try
		{
			//start driver thread
			startDriverThread();
		}
		catch (Throwable t)
		{
			//unregister the entry and pass the failure on
			DriverList.removeEntry(this);
			throw t;
		}
	}

	/**
	 * Returns the entry Id of the driver.
	 */
	public long getEntryID()
	{
		// -1 signals that no registry is loaded yet; the cleanup in run depends on this value.
		return registry != null ? registry.getDriverID() : -1;
	}

	/**
	 * Returns the entry Id of the subscriber.
	 */
	public long getSubEntryID()
	{
		return registry != null ? registry.getSubscriberID() : -1;
	}

	/**
	 * Returns the entry Id of the publisher.
	 */
	public long getPubEntryID()
	{
		return registry != null ? registry.getPublisherID() : -1;
	}

	/**
	 * Returns the DN of the driver.
	 */
	public String getDN()
	{
		return registry != null ? registry.getDriverDN() : null;
	}

	/**
	 * Returns the name of the driver.
	 */
	public String getName()
	{
		return registry != null ? registry.getDriverObjectName() : null;
	}

	/**
	 * Returns the version number used for registering the driver.
	 */
	public int getIDVersion()
	{
		return idVersion;
	}

	/**
	 * Returns the ID used for registering the driver.
	 */
	public String getIDString()
	{
		return idString;
	}

	/**
	 * Returns the ConfigAbstraction for this driver.
	 */
	public ConfigAbstraction getRegistry()
	{
		return registry;
	}

	/**
	 * Returns true if the driver runs through the remote loader shim and that shim is connected
	 * to its remote loader.
	 */
	public boolean checkRLConnection()
	{
		Driver d = driver;
		return d != null && d.driverShim instanceof com.novell.nds.dirxml.remote.driver.DriverShimImpl
			&& ((com.novell.nds.dirxml.remote.driver.DriverShimImpl) d.driverShim).isConnected();
	}

	/**
	 * Returns the Tracer for this driver.
	 */
	public EngineTrace getTracer()
	{
		return tracer;
	}

	/**
	 * Stores the version and registration ID of the driver and checks its
	 * activation, requesting shutdown if the driver is not activated.
	 */
	void writeDriverID(int idVersion, String idString)
	{
		this.idVersion = idVersion;
		this.idString = idString;
		DirXMLAct.ActivationState as =
			DirXMLAct.checkDriverActivation(
				getEntryID(),
				getIDString(),
				getIDVersion());
		if (as.getState() == 0)
		{
			setRequestShutdown();
			StatusLog.logError(9072);
		}
		expiration = as.getExpiration();
		if (expiration == null)
		{
			expiration = DirXMLAct.getMaxEvaluationExpiration();
		}
	}

	/**
	 * Requests that the driver retry submitting actions after a specific number
	 * of seconds.
	 *
	 * @param seconds  the number of seconds to wait before submitting more
	 * actions.
	 */
	void setRetryDelay(int seconds)
	{
		if (tracer.getLevel() > 0)
			tracer.trace(REQUEST_RETRY, messageSource, new Integer(seconds));
		// The multiplication is done as a long so large delays cannot overflow an int. For
		// example, 3,000,000 seconds is 3,000,000,000 ms, which is past the int maximum of
		// 2,147,483,647.
		retryExpirationTime =
			new Date(new Date().getTime() + seconds * 1000L);
	}

	/**
	 * Returns true if the driver thread is waiting for a retry delay to
	 * expire.
	 */
	boolean inRetryDelay()
	{
		if (retryExpirationTime != null)
		{
			// An expired delay is cleared here, so after it passes the next call returns false
			// without comparing dates.
			if (retryExpirationTime.compareTo(new Date()) > 0)
			{
				return true;
			}
			else
			{
				retryExpirationTime = null;
				return false;
			}
		}
		return false;
	}

	/**
	 * Sets the ConfigAbstraction for this driver.
	 */
	void setRegistry(ConfigAbstraction registry)
	{
		this.registry = registry;
	}

	/**
	 * Requests shutdown of the driver by advancing its state in the directory.
	 */
	void setRequestShutdown()
	{
		tracer.trace(REQUEST_SHUTDOWN, messageSource);
		try
		{
			// Moves the state one step at a time, 1 to 2 and then 2 to 3. The state is read again
			// after the first step so the second step sees the directory's current value. Any
			// other state is left unchanged.
			int curState = MiscDS.getDriverState(context, getEntryID());
			if (curState == 1)
			{
				MiscDS.setDriverState(
					context,
					getEntryID(),
					2);
				curState = MiscDS.getDriverState(context, getEntryID());
			}
			if (curState == 2)
			{
				MiscDS.setDriverState(
					context,
					getEntryID(),
					3);
			}
		}
		catch (DSErr dse)
		{
			StatusLog.logError(9073, dse);
		}

		// This is set even when the directory update fails, so the event loop still stops.
		shuttingDown = true;
	}

	/**
	 * Queues an object onto the state queue.
	 */
	public void queueStateChange(int newState)
	{
		synchronized (stateQueue)
		{
			stateQueue.add(Boolean.TRUE);
			// The queue holds only markers. The real state is read again from the directory in
			// updateState, and a 3 also marks the shutdown as pending.
			if (newState == 3)
			{
				pendingShutdown = true;
			}
		}
	}

	/**
	 * Determines if the driver shutdown is pending
	 */
	boolean isShutdownPending()
	{
		return pendingShutdown;
	}

	/**
	 * Check if there is a pending state change. Non-blocking,
	 *
	 * @return true if the driver state has changed.
	 */
	private boolean checkStateChange()
	{
		Boolean obj = null;
		synchronized (stateQueue)
		{
			if (!stateQueue.isEmpty())
			{
				// Takes only one marker per call, so several queued changes are handled over
				// consecutive passes of the loop.
				obj = (Boolean) stateQueue.remove(0);
			}
		}
		return obj != null;
	}

	/**
	 * Adds an action document to the action queue to be submitted to the
	 * driver. Called by the API.
	 *
	 * @param action  The submit action to give the driver.
	 *
	 * @return A status document describing the indication of the submit.
	 */
	public Document submitAction(Document action)
		throws DSErr
	{
		return submitDocument(new ActionEntry(action, false));
	}

	/**
	 * Adds an event document to the action queue to be submitted to the driver.
	 * Called by the API.
	 *
	 * @param event  The submit event to give the driver.
	 *
	 * @return A status document describing the indication of the submit.
	 */
	public Document submitEvent(Document event)
		throws DSErr
	{
		return submitDocument(new ActionEntry(event, true));
	}

	/**
	 * Adds an action document to the action queue to be submitted to the
	 * driver. Called by the API.
	 *
	 * @param actionEntry  The action or event to give the driver.
	 *
	 * @return A status document describing the indication of the submit.
	 */
	private Document submitDocument(ActionEntry actionEntry)
		throws DSErr
	{
		synchronized (actionQueue)
		{
			actionQueue.add(actionEntry);
		}

		// Blocks the calling thread until the worker thread takes this entry in processAction, or
		// releases it in abortActions when the event loop ends.
		Document result = actionEntry.getResult();
		if (result == null)
		{
			// A null result means the entry was released without a reply, for example when the
			// driver stopped while the action was still queued.
			throw new DSErr(-255);
		}

		return result;
	}

	/**
	 * Adds an event from the directory to a queue.
	 */
	public void queueEvent(DSEEventInfo event)
	{
		synchronized (eventQueue)
		{
			eventQueue.add(event);
		}
	}

	/**
	 * Removes an event from the event queue.
	 *
	 * @return the oldest event in the event queue.
	 */
	private DSEEventInfo removeEvent()
	{
		DSEEventInfo event = null;
		synchronized (eventQueue)
		{
			if (!eventQueue.isEmpty())
			{
				event = (DSEEventInfo) eventQueue.remove(0);
			}
		}
		return event;
	}

	/**
	 * Shuts down the driver and marks the entry as a zombie.
	 */
	private void shutdown()
	{
		try
		{
			if (driver != null)
				driver.shutdown();
		}
		catch (VRDException vrde)
		{
			StatusLog.logError(9073, vrde);
		}
		finally
		{
			// Cleared even when driver shutdown throws, and a failure to mark the zombie is logged
			// rather than thrown out of run's cleanup.
			driver = null;

			try
			{
				DriverList.makeEntryZombie(getEntryID());
			}
			catch (Throwable t)
			{
				StatusLog.logError(9073, t);
			}
		}
	}

	protected void startDriverThread()
		throws VRDException
	{
		tracer.trace(CREATE_SUBSCRIBER_THREAD, messageSource);

		//prepare thread group for context
		String driverRDN = MiscDS.getEntryRDN(getEntryID());
		// Daemon thread groups are destroyed automatically once their last thread ends.
		driverGroup = new ThreadGroup(getDN());
		driverGroup.setDaemon(true);

		// Set up keys want to provide to driver runtime.
		ThreadGroupVars.put(driverGroup, "vrDriverDN", getDN());
		ThreadGroupVars.put(driverGroup, "vrDriverRDN", driverRDN);
		ThreadGroupVars.put(driverGroup, "registry", registry);
		ThreadGroupVars.put(
			driverGroup,
			"vrDriverDNLDAP",
			new DNConverterImpl().convert(getDN(), "slash", "ldap"));
		
		// set up local keys by changing the thread proxy group so that only
		// new threads inherit these local key vars.
		ThreadGroup oldGroup = ThreadGroupLocal.setThreadProxyGroup(driverGroup);
		
		//driver properties
		ThreadGroupLocal.put("driverDN", getDN());
		ThreadGroupLocal.put("driverRDN", driverRDN);
		ThreadGroupLocal.put("default-tracer", registry.getTracer());
		
		//restore thread proxy group
		ThreadGroupLocal.setThreadProxyGroup(oldGroup);
		
		// Started inside driverGroup so the worker inherits the group variables set above.
		workerThread = new Thread(driverGroup, this, getDN());
		workerThread.start();
	}

	/**
	 * Run method for the Sub thread. Starts up the driver code then does
	 * the event loop processing.
	 */

	public void run()
	{
		try
		{
			tracer.setSubscriberThread();

			tracer.trace(SUBSCRIBER_THREAD_STARTING, messageSource);

			if (getCacheLock())
			{
				try
				{
					int curState = MiscDS.getDriverState(context, getEntryID());
					// With state 11 the Driver is built and then dropped without entering the
					// event loop. The finally block below still shuts down and resets the state to
					// 0.
					boolean fGetSchema = (curState == 11);
					driver = new Driver(this, fGetSchema);

					if (fGetSchema)
					{
						driver = null;
						return;
					}

					// State 1 is written before the loop starts. The first state change handled in
					// processStateChange then moves it to 2.
					MiscDS.setDriverState(context, getEntryID(), 1);
					eventLoop();
				}
				finally
				{
					// Runs only when the lock was obtained, because the else branch never locks.
					DriverCache.unlock(getEntryID());
				}
			}
			else
			{
				StatusLog.logError(9171);
			}
		}
		catch(VRDException vrde)
		{
			// ignored
		}
		catch(Throwable t)
		{
			StatusLog.logError(9074, t);
		}
		finally
		{
			// Build a temporary context for the cleanup below.

			long entryID = registry != null ? getEntryID() : -1L;
			JCContext tempContext = null;

			try
			{
				if (context != null)
				{
					// Cleanup uses a separate context, which is freed in the outer finally whether
					// or not the cleanup succeeds.
					tempContext = context.duplicate();
				}
				else
				{
					tempContext = MiscDS.createLocalContext();
				}
			}
			catch(Throwable t)
			{
				// ignored; cleanup continues without a context
			}

			try
			{
				shutdown();
				logDriverState(0);

				//clean up thread-specific data
				ThreadVars.removeAll();
				
				//clean up inherited thread private data
				ThreadGroupVars.removeAll();
				ThreadGroupLocal.cleanup();
				
				//clean up thread group vars
				ThreadGroupVars.removeAll(driverGroup);
				
				//clean up local state
				ThreadGroup oldGroup = ThreadGroupLocal.setThreadProxyGroup(driverGroup);
				ThreadGroupLocal.cleanup();
				ThreadGroupLocal.setThreadProxyGroup(oldGroup);

				tracer.trace(DRIVER_TERMINATED, messageSource);

				if (registry != null)
				{
					registry.shutdown();
				}

				try
				{
					// The state is reset to 0 only when a context exists and the ID is known.
					if ((tempContext != null) && (entryID != -1))
					{
						MiscDS.setDriverState(
						tempContext, entryID, 0);
						updateState(tempContext, entryID);
					}
				}
				catch(Throwable t)
				{
					StatusLog.logError(9073, t);
				}
			}
			finally
			{
				try
				{
					// Always attempted last, and its errors are ignored so the context below is
					// still freed.
					DriverList.killZombie(entryID);
				}
				catch (Throwable t)
				{
					// nothing
				}

				if (tempContext != null)
				{
					tempContext.free();
				}
			}
		}
	}

	/**
	 * Locks the driver cache, waiting up to MAX_CACHE_WAIT_TIME if it is
	 * already locked.
	 *
	 * @return "true" if the cache lock was obtained.
	 */
	private boolean getCacheLock()
	{
		if (!DriverCache.lock(getEntryID()))
		{
			long curTime;
			long lastMessageTime;
			long startTime = new Date().getTime();
			tracer.pushColor(14);
			try
			{
				curTime = startTime;
				lastMessageTime = startTime;
				// Polls every 100 ms for up to MAX_CACHE_WAIT_TIME (20,000 ms) and traces every
				// 5,000 ms, so the trace appears about three times before giving up.
				while (!DriverCache.lock(getEntryID())
						&& (curTime - startTime < MAX_CACHE_WAIT_TIME))
				{
					sleep(100);
					curTime = new Date().getTime();
					if (curTime - lastMessageTime >= CACHE_WAIT_MESSAGE_INTERVAL)
					{
						tracer.trace(
							WAITING_FOR_CACHE,
							messageSource,
							Integer.toString((int) (curTime - startTime) / 1000));
						lastMessageTime = curTime;
					}
				}
				// One last attempt after the timeout, so a lock released during the final sleep
				// still counts.
				if (!DriverCache.lock(getEntryID()))
				{
					return false;
				}
			}
			finally
			{
				tracer.popColor();
			}
		}

		return true;
	}

	/**
	 * The event loop: processes work, state changes, queued events, actions
	 * and cached transactions until the driver shuts down.
	 */
	private void eventLoop()
	{
		tracer.trace(STARTING_EVENT_LOOP, messageSource);

		DriverCache driverCache = new DriverCache(getEntryID(), tracer);
		driverCache.setCheckAbort(this);

		while (!abort())
		{
			try
			{
				DirXMLAct.ActivationState as = DirXMLAct.checkEngineActivation();
				int state = as.getState();
				if (state == 0)
				{
					// engine not activated: shut the driver down
					setRequestShutdown();
					StatusLog.logError(9075);
					break;
				}

				//process work.
				processWork();

				//check the state.
				processStateChange();

				//read control events and process them.
				processQueuedEvent();
				// Only one action is submitted per pass. When more remain, the idle sleep below is
				// skipped.
				boolean moreActions = processAction();
				//if driver expiration
				if (expiration != null)
				{
					if (expiration.compareTo(new Date()) <= 0)
					{
						//re-authorize driver			
						DirXMLAct.ActivationState dAs =
							DirXMLAct.checkDriverActivation(
								getEntryID(),
								getIDString(),
								getIDVersion());
						if (dAs.getState() == 0)
						{
							setRequestShutdown();
							StatusLog.logError(9072);
						}
	
						//set new expiration
						expiration = dAs.getExpiration();
						// Falls back to the maximum evaluation expiration, so expiration stays
						// non-null after the first check.
						if (expiration == null)
						{
							expiration = DirXMLAct.getMaxEvaluationExpiration();
						}
					}
				}
				// Sleeps only when idle: no action is waiting and no cached transaction data was
				// processed.
				if (!abort() && !moreActions && !processCachedTransaction(driverCache))
				{
					sleep(100);
				}
			}
			catch (Throwable t)
			{
				StatusLog.logError(9076, t);
				//recreate cache
				driverCache = new DriverCache(getEntryID(), tracer);
				driverCache.setCheckAbort(this);
			}
		}

		//fail any actions queued up.
		abortActions();

		tracer.trace(LEAVING_EVENT_LOOP, messageSource);
	}

	/**
	 * Process state changes.
	 */
	private void processStateChange()
	{
		if (checkStateChange())
		{
			try
			{
				tracer.trace(RECEIVED_STATE_CHANGE_EVENT, messageSource);

				int curState = updateState();

				if (curState == 1)
				{
					MiscDS.setDriverState(context, getEntryID(), 2);
					logDriverState(2);
				}
				else if (curState == 3)
				{
					shuttingDown = true;
				}

				tracer.trace(PROCESSED_STATE_CHANGE_EVENT, messageSource);

				// Any handled state change cancels a pending retry delay, so cached transactions
				// are tried again on the next pass.
				retryExpirationTime = null;
			}
			catch (Throwable t)
			{
				StatusLog.logError(9077, t);
			}
		}
	}

	/**
	 * Process an event from the event queue.
	 */
	private void processQueuedEvent()
	{
		DSEEventInfo drvEvent = removeEvent();
		if (drvEvent == null)
		{
			return;
		}

		try
		{
			//create a transaction from the event
			List events = new ArrayList(1);
			events.add(drvEvent);
			Transaction transaction = new Transaction(getEntryID(), events);

			submitTransaction(transaction);

			tracer.trace(PROCESSED_DRIVER_RESYNC_EVENT, messageSource);
		}
		catch (Throwable t)
		{
			StatusLog.logError(9078, t);
		}
	}

	/**
	 * Submits the next queued action or event to the driver.
	 *
	 * @return true if more actions are queued.
	 */
	private boolean processAction()
	{
		//get the action
		ActionEntry actionEntry = null;
		synchronized (actionQueue)
		{
			if (!actionQueue.isEmpty())
			{
				actionEntry = (ActionEntry) actionQueue.remove(0);
			}
		}

		//submit the action
		if (actionEntry != null)
		{
			Document result =
				actionEntry.isEvent()
					? driver.submitEvent(actionEntry.getAction())
					: driver.submitAction(actionEntry.getAction());
			actionEntry.setResult(result);
		}

		synchronized (actionQueue)
		{
			return !actionQueue.isEmpty();
		}
	}

	/**
	 * Releases any clients waiting for actions in the queue.
	 */
	private void abortActions()
	{
		synchronized (actionQueue)
		{
			while (!actionQueue.isEmpty())
			{
				ActionEntry actionEntry =
					(ActionEntry) actionQueue.remove(0);
				actionEntry.releaseWaiting();
			}
		}
	}

	/**
	 * Process a transaction starting at the first event in the transaction and
	 * ending when: the caller indicates the end of the transaction.
	 */
	private boolean processCachedTransaction(DriverCache driverCache)
	{
		// During a retry delay no cached transaction is read, and returning false lets the loop
		// sleep.
		if (inRetryDelay())
		{
			return false;
		}

		Transaction transaction = driverCache.getTransaction();

		try
		{
			initActivation();

			//nothing to process
			if (!transaction.isDataAvailable())
			{
				return false;
			}

			DriverFatalException fatalException = null;

			//loop till transaction end
			while (!abort() && !transaction.isEndTransaction())
			{
				// Polls every 100 ms until the next event arrives, while still running driver work
				// and state changes. An abort here ends in setRequestShutdown through the fatal
				// catch.
				while (!transaction.getEvent())
				{
					if (abort())
						throw new DriverFatalException("Aborting processing cached transaction.");
					sleep(100);
					processWork();
					processStateChange();
				}

				//process work
				processWork();

				processStateChange();
			}

			//submit and commit the completed transaction
			if (transaction.isEndTransaction())
			{
				submitTransaction(transaction);

				transaction.commit();

				if (fatalException != null)
				{
					throw fatalException;
				}
			}
			else
			{
				//the transaction was not completed, abort it
				transaction.abort();
			}
		}
		catch(DriverRetryException drre)
		{
			//retry later
		}
		catch(DriverFatalException dfe)
		{
			setRequestShutdown();
		}
		catch(Throwable t)
		{
			StatusLog.logError(9080, t);
		}

		//if transaction not committed, clean it up now.
		if (!transaction.isCommitted())
		{
			try
			{
				transaction.abort();
			}
			catch(IOException ioe)
			{
				StatusLog.logError(9081, ioe);
			}
		}

		// True when cached data remains, which makes the event loop skip its sleep.
		return transaction.isDataAvailable();
	}

	private void processWork()
		throws VRDException
	{
		if (driver != null)
		{
			driver.processWork();
		}
	}

	/**
	 * Updates the state of the driver.
	 *
	 * @return the new driver state.
	 */
	private int updateState()
		throws DSErr
	{
		return updateState(context, getEntryID());
	}

	/**
	 * Updates the state of the driver.
	 *
	 * @return the new driver state.
	 */
	private int updateState(JCContext tempContext, long entryID)
		throws DSErr
	{
		int prevState = driverState;
		int curState = MiscDS.getDriverState(tempContext, entryID);

		// The state strings are built only when tracing is enabled; driverState is updated either
		// way.
		if (tracer.getLevel() > 0)
			tracer.trace(
				STATE_TRANSITION,
				messageSource,
				NdsConstants.getDriverStateString(prevState, 14),
				NdsConstants.getDriverStateString(curState, 14));

		driverState = curState;

		return driverState;
	}

	/**
	 * Submit an cache entry transaction to the driver.
	 */
	private void submitTransaction(Transaction transaction)
		throws DriverRetryException, DriverFatalException
	{
		try
		{
			DSEEventInfo event = transaction.getEndTransaction();
			if (event == null)
			{
				// A transaction with no end event submits nothing.
				return;
			}

			// Events of type 10 trigger a directory resync instead of a driver submission, and
			// their errors are only logged.
			if (event.getType() == 10)
			{
				tracer.trace(REQUEST_RESYNC, messageSource);

				try
				{
					MiscDS.resyncDriver(context,
						getEntryID(),
						event.getSeconds());
				}
				catch (DSErr dse)
				{
					//This is an error that can safely be skipped over.
					StatusLog.logError(9082, dse);
				}
			}
			else
			{
				driver.submitTransaction(transaction);
			}
		}
		catch (VRDException vrde)
		{
			StatusLog.log(vrde);
			if (vrde.isRetry())
			{
				// Asks the driver for a retry delay only when none is already pending, so an
				// active delay is not extended again.
				if (retryExpirationTime == null)
				{
					driver.setDriverRetryDelay();
				}
				throw new DriverRetryException();
			}

			// if the driver failure exception is returned, shutdown the driver.
			if (vrde.isFatal())
			{
				throw new DriverFatalException(vrde.getMessage());
			}

			//Just log the error and continue.
			StatusLog.logError(9083, vrde);
		}
		catch (Throwable t)
		{
			StatusLog.logError(9083, t);
		}
	}

	/**
	 * Initializes the activation information (if needed).
	 */
	private void initActivation()
		throws DriverRetryException, DriverFatalException
	{
		if (activationInitialized)
		{
			return;
		}

		try
		{
			driver.initActivation();
			// Set only after success, so after a retry or a logged error the next transaction
			// tries again.
			activationInitialized = true;
		}
		catch (VRDException vrde)
		{
			StatusLog.log(vrde);
			if (vrde.isRetry())
			{
				throw new DriverRetryException();
			}

			// if the driver failure exception is returned, report it as fatal.
			if (vrde.isFatal())
			{
				throw new DriverFatalException(vrde.getMessage());
			}

			//Just log the error and continue.
			StatusLog.logError(9083, vrde);
		}
		catch (Throwable t)
		{
			StatusLog.logError(9083, t);
		}
	}

	/**
	 * Test to determine if should abort processing from outside the loop
	 */
	public boolean abort()
	{
		return shuttingDown;
	}

	/**
	 * Sleep method -- inserted to catch exceptions for individual sleep calls
	 */
	private void sleep(long milliSeconds)
	{
		try
		{
			Thread.sleep(milliSeconds);
		}
		catch (InterruptedException e)
		{
			//don't care.
		}
	}

	/**
	 * Logs the state of the driver
	 */
	private void logDriverState(int state)
	{
		// Description is driver state change
		String message =
			messageSource.getMessage(
				STATUS_STATE_CHANGE,
				new Object[] { DxConst.getDriverStateString(state)});

		int level = 0;
		// Only a stopped driver, state 0, is reported at level 2. Every other state uses level 0.
		if (state == 0)
		{
			// A stopped driver is reported at error level.
			level = 2;
		}

		Document statusDoc =
			NdsDtd.createStatusDocument(level, null, message);

		// Get the status doc element
		Element status =
			XdsUtil.getFirstElementByTagNameNS(statusDoc, null, "status");

		// Add <status type="driver-status">
		status.setAttributeNS(null, "type", "driver-status");

		//add log data element.
		StatusLog.addLogDataElements(status);

		// State 2 is logged with event id 34, and every other state with 35.
		PersistentLog.logEvent(
			state == 2
				? 34
				: 35,
			Events.convertLevel(level),
			getDN(),
			1L,
			"DirXML-State",
			null,
			null,
			message,
			state,
			0,
			status);
	}


	ThreadGroup driverGroup;
	Thread workerThread = null;
	/**
	 * Holds only Boolean.TRUE markers; the order of items matters, not their values.
	 */
	List stateQueue = new ArrayList();
	List eventQueue = new LinkedList();
	List actionQueue = new LinkedList();
	int driverState;
	Date retryExpirationTime = null;
	/**
	 * Once set, it is never cleared. It ends the event loop and any transaction wait in progress.
	 */
	boolean shuttingDown = false;
	boolean pendingShutdown = false;
	boolean activationInitialized = false;
	EngineTrace tracer;
	Date expiration = null;
	int idVersion = -1;
	String idString = null;
	ConfigAbstraction registry = null;	Driver driver = null;	JCContext context = null;	// Action entry use class
	/**
	 * Hands one document from an API thread to the worker thread. The entry's own monitor guards
	 * result, and all waiting and notifying happen under it.
	 */
	private static class ActionEntry
	{
		ActionEntry(Document action, boolean isEvent)
		{
			this.action = action;
			this.result = null;
			this.event = isEvent;
		}

		boolean isEvent()
		{
			return event;
		}

		Document getAction()
		{
			return action;
		}

		/**
		 * Waits at most once, so this returns null if releaseWaiting or an interrupt wakes the
		 * caller before setResult. If setResult ran first, it returns at once without waiting.
		 */
		Document getResult()
		{
			synchronized (this)
			{
				if (result == null && !released)
				{
					try
					{
						wait();
					}
					catch (InterruptedException ie)
					{
					}
				}
				return result;
			}
		}

		void setResult(Document result)
		{
			synchronized (this)
			{
				this.result = result;
				notifyAll();
			}
		}

		void releaseWaiting()
		{
			synchronized (this)
			{
				released = true;
				notifyAll();
			}
		}

		Document action;
		Document result;
		boolean event;
		boolean released;
	}	// special exception for forcing retry
	static class DriverRetryException
		extends Exception
	{
	}	// special exception for forcing shutdown
	static class DriverFatalException
		extends Exception
	{
		DriverFatalException(String msg)
		{
			super(msg);
		}
	}	private static class ResetDriverState
		implements Runnable
	{
		ResetDriverState(long entryID)
		{
			this.entryID = entryID;
		}
		public void run()
		{
			JCContext localContext = null;
			try
			{
				localContext = MiscDS.createLocalContext();
				MiscDS.setDriverState(
					localContext,
					entryID,
					0);
			}
			catch (Throwable t)
			{
				// nothing
			}
			finally
			{
				if (localContext != null)
				{
					localContext.free();
				}
			}
		}
		private long entryID;
	}}
