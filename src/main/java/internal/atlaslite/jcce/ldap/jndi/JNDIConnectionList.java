/*
 * Keeps one process-wide list of JNDI connections and runs a background task that closes
 * connections once they have stayed invalidated longer than a wait period chosen by their state.
 * Callers register connections through add and flag a replica's connections through
 * invalidateAllConnectionsOnReplica. Every RETIRE_FREQUENCY_MILLIS the task calls retire(true),
 * which unlinks expired connections under the list lock, closes them outside it, and reports
 * outcomes and per-state counts to each store's monitoring listener. Every read or change of the
 * list happens while holding its monitor. cleanup stops the task and any private scheduler,
 * empties the list, and closes the connections that were established.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps track of all JNDI connections and periodically closes the ones that have been invalidated long enough.
 * Most methods synchronize on the list of connections.
 */
public class JNDIConnectionList {

    /**
     * contains references to all connections in application
     */
    private final Collection<JNDIConnection> m_listConnections;

    /**
     * One-thread scheduler created only when the common thread pool is not initialized; it is null
     * when the shared executor runs the task, which is how cleanup knows whether it owns a
     * scheduler to shut down.
     */
    private final ScheduledExecutorService m_scheduler;
    /**
     * Handle to the repeating retirement job, kept so cleanup can cancel it.
     */
    private final ScheduledFuture<?> m_retireTask;

    /**
     * how often (in milliseconds) to check the connection list for retired connections
     */
    private static final long RETIRE_FREQUENCY_MILLIS = 5000;

    /**
     * In every cycle, an established, checked-in connection must be invalid for more than this many milliseconds
     * (5 seconds) to be closed.
     */
    public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN = RETIRE_FREQUENCY_MILLIS;

    /**
     * In every cycle, an established, checked-out connection must be invalid for more than this many milliseconds
     * (2 minutes) to be closed.
     */
    public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT = 2 * 60 * 1000;

    /**
     * In every cycle, a connection that is not established must be invalid this many milliseconds (5 minutes) to be closed.
     */
    private static final long INVALID_WAIT_PERIOD_NONESTABLISHED = 5 * 60 * 1000;

	//Creation for singleton
    private static final LazyAllocator<JNDIConnectionList> SINGLETON = new LazyAllocator<JNDIConnectionList>(new LazyAllocator.HasAllocate<JNDIConnectionList>() {
        @Override
        public JNDIConnectionList allocate() {
            // The private constructor runs here, so creating the singleton is also what starts the
            // retirement schedule.
            return new JNDIConnectionList();
        }
    });

    private JNDIConnectionList() {
        super();
        // A plain ArrayList with no locking of its own; every method guards it with synchronized
        // (m_listConnections).
        m_listConnections = new ArrayList<JNDIConnection>();

        ScheduledExecutorService s;

        // The shared executor is used when it is ready; otherwise a one-thread pool owned by this
        // instance is started, and m_scheduler records which case applied.
        if (CommonThreadPool.isInitialized()) {
            s = CommonThreadPool.getExecutor();
            m_scheduler = null;
        }
        else {
            m_scheduler = Executors.newScheduledThreadPool(1);
            s = m_scheduler;
        }

        // With a fixed delay the first run starts 5000 ms after construction and each later run
        // 5000 ms after the previous one ends, so two retire passes from this task never overlap.
        // m_listConnections is assigned above because the task holds this instance from the moment
        // it is scheduled.
        m_retireTask = s.scheduleWithFixedDelay(new JNDIUserStoreReplicaConnectionListRetirementTask(this),
                RETIRE_FREQUENCY_MILLIS,
                RETIRE_FREQUENCY_MILLIS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the single shared instance held by SINGLETON; the call that builds it also starts
     * the retirement schedule.
     */
    public static JNDIConnectionList getInstance() {
        return SINGLETON.get();
    }

    /**
     * Runs the no-wait form of cleanup when the instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        this.cleanup();
        super.finalize();
    }

    /**
     * Stops the retirement task and closes all established connections without waiting.
     */
    public void cleanup() {
        // A wait of zero selects the branches that cancel with interruption and call shutdownNow.
        this.cleanup(0);
    }

    /**
     * Stops the retirement task and closes all established connections.
     *
     * @param allowableWaitMillis How long to wait for an outstanding job to complete (0 mean no wait).
     */
    public void cleanup(long allowableWaitMillis) {
        this.cleanup(allowableWaitMillis, LogMessageBuilder.NULL_INSTANCE, 0);
    }

    /**
     * Stops the retirement task and closes all established connections.
     *
     * @param allowableWaitMillis How long to wait for an outstanding job to complete (0 mean no wait).
     * @param bldr                logging of the main events
     * @param indentlevel         indent level of logged statements
     */
    public void cleanup(long allowableWaitMillis, LogMessageBuilder bldr, int indentlevel) {
        StringUtil.messageTerse(bldr, "JNDI connection list cleanup", indentlevel);
        if (allowableWaitMillis > 0) {
            StringUtil.toStringPeriodTerse(bldr, "Allowable wait", allowableWaitMillis, indentlevel + 1);
        }
        else {
            StringUtil.messageTerse(bldr, "No wait", indentlevel + 1);
        }

        // Everything below sits in one try that swallows any Throwable, so cleanup never throws to
        // its caller, and a failure in an early step skips the steps after it.
        try {
            {
                // start stays -1 unless a timed wait was requested; it only serves to subtract the
                // time already spent from the remaining budget.
                long start = -1;

                if (allowableWaitMillis > 0) {
                    start = System.currentTimeMillis();
                    // cancel(false) lets a retire pass already in progress finish instead of
                    // interrupting it.
                    m_retireTask.cancel(false);

                    if (m_retireTask.isDone()) {
						// all done in time
                    }
                    else {
						// wait
                        try {
                            m_retireTask.wait(allowableWaitMillis);
                        }
                        catch (InterruptedException e) {
                            // Clears the interrupt flag and carries on with the shutdown rather
                            // than abandoning it.
                            Thread.interrupted();
                            StringUtil.messageTerse(bldr, "Interrupted while waiting for retire task completion",
                                    indentlevel + 1);
                        }

						// adjust the remaining allowable wait
                        allowableWaitMillis -= (System.currentTimeMillis() - start);
                    }
                }
                else {
					// cancel
                    m_retireTask.cancel(true);
                }

                // Only a scheduler this instance created is shut down; the shared CommonThreadPool
                // executor keeps running.
                if (m_scheduler != null) {
                    // The budget may have been reduced above. For example, 3000 ms allowed with
                    // 1200 ms already spent leaves 1800 ms for awaitTermination, and if nothing
                    // remains the else branch calls shutdownNow, which interrupts running work.
                    if (allowableWaitMillis > 0) {
						// winding down, need to wait
                        m_scheduler.shutdown();

                        try {
                            // Blocks until the scheduler stops or the remaining budget runs out;
                            // in either case cleanup goes on to close the connections.
                            m_scheduler.awaitTermination(allowableWaitMillis, TimeUnit.MILLISECONDS);
                        }
                        catch (InterruptedException e) {
                            Thread.interrupted();
                            StringUtil
                                    .messageTerse(bldr, "Interrupted while waiting for scheduler completion",
                                            indentlevel + 1);
                        }
                    }
                    else {
						// just shut off
                        m_scheduler.shutdownNow();
                    }
                }
            }

            Collection<JNDIConnection> conns = null;
            // Snapshot and clear under the lock, then close outside it, so slow close calls do not
            // hold the monitor that add, size and the other methods wait on.
            synchronized (m_listConnections) {
                conns = new ArrayList<JNDIConnection>(m_listConnections);
                m_listConnections.clear();
            }

            for (JNDIConnection c : conns) {
                // Connections that were never established are dropped from the list without a
                // close call.
                if (c.isConnectionEstablished()) {
                    StringUtil.toStringAbbreviatedVerbose(bldr, "Closing connection", c, indentlevel + 1);
                    // Each close is wrapped on its own, so one failing connection does not stop
                    // the others from being closed.
                    try {
                        c.close(bldr, indentlevel + 2);
                    }
                    catch (Throwable ignoredEx) {
                    }
                }
            }
        }
        catch (Throwable e) {
            // failures during cleanup are swallowed
        }
    }

    /**
     * Registers the connection and, if its store has a monitoring listener, reports a creation for
     * the replica id while still holding the list lock. Any type other than USER_CONNECTION is
     * reported as admin. The replica and store are dereferenced after the connection is already in
     * the list, so they must be non-null.
     */
    public void add(JNDIConnection connection) {
        synchronized (m_listConnections) {
            m_listConnections.add(connection);
            JNDIStoreReplica replica = connection.getUserStoreReplica();
            IJNDIMonitoringListener listener = replica.getUserStore().getMonitoringListener();
            if (null != listener) {
                if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                    listener.userConnectionCreated(replica.getId());
                }
                else {
                    listener.adminConnectionCreated(replica.getId());
                }
            }
        }
    }

    /**
     * The number of connections (valid or invalid).
     */
    public int size() {
        synchronized (m_listConnections) {
            return m_listConnections.size();
        }
    }

    /**
     * Mark all the connections to the specified replica as invalidated
     */
    public void invalidateAllConnectionsOnReplica(JNDIStoreReplica urr) {
        // Matching is by replica id string, so separate replica objects with equal ids are treated
        // as one replica. This only flags the connections; retire removes and closes them later,
        // once their wait period has passed.
        final String replicaid = urr.getId();

        synchronized (m_listConnections) {
            for (JNDIConnection conn : m_listConnections) {
                if (conn.getUserStoreReplica().getId().equals(replicaid)) {
                    conn.setInvalidated();
                }
            }
        }
    }

    /**
     * Count the number of connections (valid or invalid) that belong to the specified replica.
     */
    public int getConnectionCountForReplica(JNDIStoreReplica urr) {
        int count = 0;

        final String replicaid = urr.getId();

        synchronized (m_listConnections) {
            for (JNDIConnection conn : m_listConnections) {
                // Uses the same id comparison as invalidateAllConnectionsOnReplica; invalidated
                // connections still count until retire removes them.
                if (conn.getUserStoreReplica().getId().equals(replicaid)) {
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Closes connections that have been invalidated long enough. When the flag is true, connection counts are
     * also reported to the monitoring listeners that are ready for them.
     */
    protected void retire(boolean statistics) {
        // Distinct stores seen in this pass, gathered so the statistics step knows which listeners
        // to ask.
        final Collection<JNDIStore> ncollUserStores = new ArrayList<JNDIStore>();

        // Connections unlinked in this pass, closed only after the lock is released.
        final Collection<JNDIConnection> ncollConns = new ArrayList<JNDIConnection>();
        synchronized (m_listConnections) {

            //  using an iterator to handle collection mutation
            for (Iterator<JNDIConnection> iter = m_listConnections.iterator(); iter.hasNext(); ) {
                final JNDIConnection conn = iter.next();
                final JNDIStore store = conn.getUserStore();
                // contains compares with equals by a linear scan, so each store is kept once.
                if (!ncollUserStores.contains(store)) {
                    ncollUserStores.add(store);
                }

                final long msInvalid = conn.getInvalidatedInterval();
                // A zero interval is treated as not invalidated: the connection stays and no
                // threshold applies.
                if (msInvalid == 0) {
                    continue;
                }

                final boolean established = conn.isConnectionEstablished();
                final boolean checkedout = conn.isCheckedOut();

                // Thresholds by state, each a strict greater-than: not established 300000 ms,
                // established and checked in 5000 ms, established and checked out 120000 ms. For
                // example, a checked-out established connection invalid for 90000 ms is kept, and
                // at 130000 ms it is removed.
                if (established == false) {
                    if (msInvalid > INVALID_WAIT_PERIOD_NONESTABLISHED) {
                        iter.remove();
                        ncollConns.add(conn);
                    }
                }
                else if (checkedout == false) {
                    if (msInvalid > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN) {
                        iter.remove();
                        ncollConns.add(conn);
                    }
                }
                else {
                    if (msInvalid > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT) {
                        iter.remove();
                        ncollConns.add(conn);
                    }
                }
            }
        }

        // Closing happens outside the list lock so a slow close does not stall add or the other
        // locked methods.
        for (JNDIConnection connection : ncollConns) {
            final JNDIStoreReplica urr = connection.getUserStoreReplica();
            final IJNDIMonitoringListener listener = connection.getUserStore().getMonitoringListener();
            try {
                // The established state is read before close, so the reported kind reflects the
                // connection's state before it was closed.
                final boolean isestab = connection.isConnectionEstablished();
                connection.close();
                if (null != listener) {
                    if (isestab == false) {
                        if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                            listener.userConnectionNonEstablishedClosedSuccess(urr.getId());
                        }
                        else {
                            listener.adminConnectionNonEstablishedClosedSuccess(urr.getId());
                        }
                    }
                    else {
                        if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                            listener.userConnectionClosedSuccess(urr.getId());
                        }
                        else {
                            listener.adminConnectionClosedSuccess(urr.getId());
                        }
                    }
                }
            }
            catch (Throwable e) {
                // A close failure is reported with the exception's simple class name, whether or
                // not the connection was established; the connection is already out of the list
                // and is not tried again.
                if (null != listener) {
                    if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                        listener.userConnectionClosedError(urr.getId(), e.getClass().getSimpleName());
                    }
                    else {
                        listener.adminConnectionClosedError(urr.getId(), e.getClass().getSimpleName());
                    }
                }
            }
        }

        // Statistics are computed only when the flag is true and at least one connection was
        // present. The scheduled task always passes true.
        if (((true == statistics) && (0 != ncollUserStores.size()))) {
            // total is the size of the whole list; each connection then falls into exactly one of
            // five buckets for its type: not established, invalid and idle, invalid and not idle,
            // valid and idle, valid and not idle.
            long total = 0, inv_noti = 0, inv_idle = 0, v_noti = 0, v_idle = 0, noest = 0;
            long adminTotal = 0, adminInv_noti = 0, adminInv_idle = 0, adminV_noti = 0, adminV_idle = 0, adminNoest = 0;

            final Collection<IJNDIMonitoringListener> ncollListeners = new ArrayList<IJNDIMonitoringListener>();
            // Keeps only listeners that exist and report ready, each once, so a listener shared by
            // several stores receives one overview per pass.
            for (JNDIStore store : ncollUserStores) {
                final IJNDIMonitoringListener listener = store.getMonitoringListener();
                if ((null != listener) && (listener.isReadyForPeriodicConnectionStatistics()) &&
                        (!ncollListeners.contains(listener)) ) {
                    ncollListeners.add(listener);
                }
            }

            // With no ready listener, the second walk over the list is skipped.
            if (0 != ncollListeners.size()) {
                // Any failure while counting or notifying is swallowed, and the listeners not yet
                // called in that pass receive nothing.
                try {
                    // The lock is taken again, so the counts reflect the list after this pass's
                    // removals plus anything added in between.
                    synchronized (m_listConnections) {
                        total = m_listConnections.size();
                        boolean invalidated, established, idle;
                        long msIdle;
                        for (JNDIConnection connection : m_listConnections) {
                            established = connection.isConnectionEstablished();
                            invalidated = false;
                            idle = false;
                            msIdle = connection.getLastTimeUsedInterval();
                            // A connection is idle when its store's idle timeout is non-zero and
                            // strictly less than the time since last use; a zero timeout turns the
                            // idle check off. With a timeout of 60000 ms, 75000 ms since last use
                            // counts as idle, while exactly 60000 ms does not.
                            if ((0l != connection.getUserStore().getIdleLdapConnectionTimeout()) &&
                                    (connection.getUserStore().getIdleLdapConnectionTimeout() < msIdle)) {
                                idle = true;
                            }

                            if (0l != connection.getInvalidatedInterval()) {
                                invalidated = true;
                            }

                            // Not being established takes precedence over the invalid and idle
                            // flags. Any type other than USER_CONNECTION goes to the admin
                            // buckets.
                            if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                                if (!established) {
                                    ++noest;
                                }
                                else if (invalidated) {
                                    if (idle) {
                                        ++inv_idle;
                                    }
                                    else {
                                        ++inv_noti;
                                    }
                                }
                                else {
                                    if (idle) {
                                        ++v_idle;
                                    }
                                    else {
                                        ++v_noti;
                                    }
                                }
                            }
                            else {
                                if (!established) {
                                    ++adminNoest;
                                }
                                else if (invalidated) {
                                    if (idle) {
                                        ++adminInv_idle;
                                    }
                                    else {
                                        ++adminInv_noti;
                                    }
                                }
                                else {
                                    if (idle) {
                                        ++adminV_idle;
                                    }
                                    else {
                                        ++adminV_noti;
                                    }
                                }
                            }
                        }
                    }
                    Map<String, Object> headers;
                    for (IJNDIMonitoringListener listener : ncollListeners) {
                        // Each listener gets its own new map carrying the same counts and the
                        // header version "1.0".
                        headers = new HashMap<String, Object>();
                        headers.put("Version", "1.0");
                        headers.put("Total", Long.valueOf(total));
                        headers.put("UserInValidNotIdle", Long.valueOf(inv_noti));
                        headers.put("UserInValidIdle", Long.valueOf(inv_idle));
                        headers.put("UserValidNotIdle", Long.valueOf(v_noti));
                        headers.put("UserValidIdle", Long.valueOf(v_idle));
                        headers.put("UserNotEstablished", Long.valueOf(noest));
                        headers.put("AdminInValidNotIdle", Long.valueOf(adminInv_noti));
                        headers.put("AdminInValidIdle", Long.valueOf(adminInv_idle));
                        headers.put("AdminValidNotIdle", Long.valueOf(adminV_noti));
                        headers.put("AdminValidIdle", Long.valueOf(adminV_idle));
                        headers.put("AdminNotEstablished", Long.valueOf(adminNoest));
                        listener.connectionCountsOverview(headers);
                    }
                }
                catch (Throwable e) {

                }
            }
        }
    }//eom

    /**
     * Task for retiring connections
     */
    private static class JNDIUserStoreReplicaConnectionListRetirementTask implements Runnable {

        /**
         * Target list on which every run calls retire(true).
         */
        private final JNDIConnectionList m_list;

        public JNDIUserStoreReplicaConnectionListRetirementTask(JNDIConnectionList list) {
            m_list = list;
        }

        protected JNDIConnectionList getList() {
            return m_list;
        }

        @Override
        public void run() {
            // Every Throwable is caught because an exception escaping run would make
            // scheduleWithFixedDelay suppress all later runs.
            try {
                getList().retire(true);
            }
            catch (Throwable t) {
				// thread must not die for any reason
            }
        }
    }//eoc
}
