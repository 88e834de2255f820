package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.CoreIdentifiers;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class used to encapsulate a replica and its connection pool.
 */
public class JNDIStoreReplica extends CoreIdentifiers implements IJNDIXML
{
    /**
     * Default bind timeout
     */
    public static final long BIND_TIMEOUT_DEFAULT = 15000;

    /**
     * No read timeout
     */
    public static final long READ_TIMEOUT_NONE = 0;

    /**
     * Default read timeout
     */
    public static final long READ_TIMEOUT_DEFAULT = READ_TIMEOUT_NONE;

    /**
     * Default to the insecure port, 389
     */
    public static final boolean SECURE_CONNECTION_DEFAULT = false;

    /**
     * Default port
     */
    public static final int PORT_DEFAULT = 389;

    /**
     * Default maximum number of connections (if not specified)
     */
    public static final int MAX_CONNECTIONS_DEFAULT = 31;

    /**
     * The time we wait until we restart an unavailable server.
     */
    private static final int RESTART_TIME = 1 * 1000 * 60;

    /**
     * host name
     */
    private String m_strHost;

    /**
     * Port
     */
    private int m_iPort;

    /**
     * Secure LDAP connection
     */
    private boolean m_secureConnection;

    /**
     * Timeout for bind
     */
    private final long m_bindTimeout;

    /**
     * Timeout for read
     */
    private final long m_readTimeout;

    /**
     * Connection pool associated with this replica
     */
    private final JNDIConnectionPool m_ConnectionPool;

    /**
     * Thread that is currently performing the restart, if this instance is being restarted.
     */
    private JNDIStoreReplicaRestart m_restartThread;

    /**
     * Threads that do a shutdown write their thread name and the id of the instance to this class attribute.
     */
    private String m_shutdownId;

    /**
     * User store associated with this replica
     */
    private final JNDIStore m_userStore;

    /**
     * Lazy loaded server url.
     */
    private final LazyAllocator<String>  m_serverUrl
        = new LazyAllocator<>(new LazyAllocator.HasAllocate<String>()
        {
            /**
             *
             * @return The server url.
             */
            @Override
            public String allocate()
            {
                // Built from the host, port and secure flag as they stand when allocate runs.
                GenericURI serverUri = new GenericURI();

                // The scheme follows the secure flag. The port is written only when it differs
                // from that scheme's standard port, 636 for ldaps and 389 for ldap. For example,
                // secure on 636 gives a URI without a port, while secure on 389 keeps 389 in the
                // URI.
                serverUri.setScheme(JNDIStoreReplica.this.isSecureConnection() ? "ldaps" : "ldap");

                serverUri.setHost(JNDIStoreReplica.this.getHost());

                if (JNDIStoreReplica.this.isSecureConnection())
                {
                    if (JNDIStoreReplica.this.getPort() != 636)
                    {
                        serverUri.setPort(JNDIStoreReplica.this.getPort());
                    }
                }
                else
                {
                    if (JNDIStoreReplica.this.getPort() != 389)
                    {
                        serverUri.setPort(JNDIStoreReplica.this.getPort());
                    }
                }

                return serverUri.toString();
            }
        }
    );

    /**
     * Root DSE - of this AD server.
     */
    private final LazyAllocator<Map<String,Collection<String>>> m_rootDse =
                    new LazyAllocator<>(new LazyAllocator.HasAllocate<Map<String,Collection<String>>>()
        {
            /**
             *
             * @return The root DSE
             */
            @Override
            public Map<String,Collection<String>> allocate()
            {
                 Map<String,Collection<String>>  rootDse = null;

                JNDIConnection connection = getAdminConnection();

                if (null == connection)
                {
                    return null;
                }

                try
                {
                    // An empty name addresses the root DSE, the server entry whose distinguished
                    // name is empty. Any NamingException from this read or from the enumeration
                    // below makes the result null; getRootDse turns that into an empty map.
                    Attributes attributes = connection.getDirContext().getAttributes("");

                    // LDAP attribute names compare without regard to case. Keying with a
                    // case-ignoring comparator lets "namingContexts" and "NAMINGCONTEXTS" find the
                    // same entry.
                    rootDse = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);

                    NamingEnumeration all = attributes.getAll();

                    while (all.hasMore())
                    {
                        Collection<String> values;

                        Attribute attrib = (Attribute) all.next();

                        // A single value becomes an immutable singleton. Two or more values, and
                        // an attribute with no values at all, get a list instead; in the no-values
                        // case the list is empty.
                        if (attrib.size() == 1)
                        {
                            values = Collections.singleton(attrib.get().toString());
                        }
                        else
                        {
                            values = new ArrayList<>(attrib.size());

                            for (NamingEnumeration value = attrib.getAll(); value.hasMore(); )
                            {
                                values.add(value.next().toString());
                            }
                        }

                        rootDse.put(attrib.getID(), values);
                    }

                    // Wrapped read-only because the same allocated map may be handed to every
                    // caller.
                    rootDse = Collections.unmodifiableMap(rootDse);

                }
                catch (NamingException e) {
                    // do nothing, just return null
                    rootDse = null;
                }
                finally
                {
                    putConnection(connection);
                }

                return rootDse;
            }
        }
    );


    /**
     * Constructor
     *
     * @param strId      id
     * @param strName    name
     * @param userStore  user store
     * @param params     replica parameters
     * @throws InvalidParameterException
     */
    public JNDIStoreReplica(String strId, String strName, JNDIStore userStore, JNDIStoreReplicaParams params) throws InvalidParameterException
    {
        // The full constructor replaces an undefined id with a random UUID. An undefined name
        // falls back to strId as passed, not to the generated UUID.
        this(strId, strName, userStore, params, null, 0);
    }

    /**
     * Constructor
     *
     * @param strId      id
     * @param strName    name
     * @param userStore  user store
     * @param params     replica parameters
     * @param builder    log message builder
     * @param level      indent level
     * @throws InvalidParameterException
     */
    public JNDIStoreReplica(String strId, String strName, JNDIStore userStore, JNDIStoreReplicaParams params, LogMessageBuilder builder, int level) throws InvalidParameterException
    {
        // set the id via a unique value if not already set
        super(!StringUtil.isDefined(strId) ? UUIDFactory.newRandomUUID() : strId, StringUtil.isDefined(strName) ? strName : strId);

        // check if we have a user store
        if (null == userStore)
        {
            // Checked first because every later step uses the user store, including registration,
            // the admin credentials for the pool, and logging.
            throw new InvalidParameterException("User Store must not be null.");
        }

        // set the user store
        m_userStore = userStore;

        // set the port
        m_iPort = params.getPort();

        // secure connection or not
        m_secureConnection = params.isSecureConnection();

        // set the host
        m_strHost = params.getHost();

        // do not continue if no host was specified
        if (!StringUtil.isDefined(getHost()))
        {
            throw new InvalidParameterException("No Hostname specified");
        }

        // add the replica to the user store
        m_userStore.addUserStoreReplica(this);

        // initially there is no thread performing a restart
        m_restartThread = null;

        // create the connection pool
        m_ConnectionPool =
                new JNDIConnectionPool(m_userStore,
                                       this,
                                       m_userStore.getAdminUsername(),
                                       m_userStore.getAdminPassword(),
                                       params.getMaxConnections(),
                                       params.getSocketFactoryClassname(),
                                       params.getSecureSocketFactoryClassname());

        // Both values were already clamped to zero or more by the params setters. They stay fixed
        // for the life of the replica, unlike host, port and secure flag.
        m_bindTimeout    = params.getBindTimeout();
        m_readTimeout    = params.getReadTimeout();

        // open the connection pool
        m_ConnectionPool.open(builder, level);

        // check if we were successful
        if (!m_ConnectionPool.isOpen())
        {
            // that's a failure, log it
            m_userStore.log(new JNDILogEvent(3,
                                             "",
                                             JNDILogEvent.SESSIONID_INAPPROPRIATE,
                                             Level.SEVERE,
                                             LogAudience.SYSADMIN));

            // and start with the restart process
            restart("LDAP replica construction - failed to open", builder, level);
        }
        else
        {
            // log it, connection pool opened - all went well
            m_userStore.log(new JNDILogEvent(4,
                                             "",                                      // there was no session, empty string
                                             JNDILogEvent.SESSIONID_INAPPROPRIATE,    // there was no session
                                             Level.INFO,                              // the log level
                                             LogAudience.SYSADMIN,                    // the audience for this log event
                                             getHost()));                             // the host
        }
    }

    /**
     *
     * @return The server url.
     */
    public String getServerUrl()
    {
        return m_serverUrl.get();
    }

    /**
     * Retrieves the id, or the shutdown id once a shutdown was initiated.
     *
     * @return The id.
     */
    @Override
    public String getId()
    {
        // Once initiateShutdown has run, this no longer returns the id given at construction. Code
        // that matches replicas by id must allow for that change.
        return (m_shutdownId == null) ? super.getId() : m_shutdownId;
    }

    /**
     * Retrieves the associated connection pool.
     *
     * @return The associated connection pool.
     */
    protected JNDIConnectionPool getConnectionPool()
    {
        return m_ConnectionPool;
    }

    /**
     * Retrieves the rootDSE.
     *
     * @return The rootDSE.
     */
    public Map<? extends String, ? extends Collection<? extends String>> getRootDse()
    {
        // A null result, from a failed root DSE read, is replaced so callers never receive null.
        Map<? extends String, ? extends Collection<? extends String>> rootDse = m_rootDse.get();

        if (rootDse == null)
        {
            rootDse = Collections.emptyMap();
        }

        return rootDse;
    }

    /**
     * Initiates a shutdown of this replica.
     */
    protected void initiateShutdown()
    {
        // real shutdown
        m_shutdownId = Thread.currentThread().getName() + ":" + getId();
        // The shutdown id is assigned before the pool is marked. From here on, getId() reports the
        // thread-qualified id, for example "worker-1:r1" for thread "worker-1" and id "r1". This
        // affects every monitoring callback, the restart log lines and toXml.
        m_ConnectionPool.setShutdown();

        // check if someone is performing a restart at the moment. If so interrupt it.
        JNDIStoreReplicaRestart restartThread = m_restartThread;

        if (null != restartThread)
        {
            // Interrupting asks the restart thread to stop. The reference itself is cleared only
            // when that thread calls restartComplete.
            restartThread.interrupt();
        }
    }

    /**
     * Retrieves a value indicating whether or not there are no connections currently in use.
     *
     * @return <code>true</code> if this replica is ready to shut down, <code>false</code> if not.
     */
    protected boolean isReadyForShutdown()
    {
        // Only connections in use count; idle pooled connections do not hold back a shutdown.
        return (0 == m_ConnectionPool.getConnectionsInUse());
    }

    /**
     * Closes the connection pool belonging to this replica.
     */
    protected void shutdown()
    {
        m_ConnectionPool.close();
    }

    /**
     * @return Whether the shutdown has completed or not.
     */
    protected boolean isShutdown()
    {
        // Also true when the pool never opened, as after a failed open during construction.
        return !m_ConnectionPool.isOpen();
    }

    /**
     * Method getUserStore
     *
     * @return JNDIStore
     */
    public JNDIStore getUserStore()
    {
        return m_userStore;
    }

    /**
     * Method getHost
     *
     * @return String
     */
    public String getHost()
    {
        // Host, port and secure flag share this replica's monitor. The synchronized restart
        // methods and updateConnectionCount use the same monitor, so a reader waits while a
        // restart request is being placed.
        synchronized(this)
        {
            return m_strHost;
        }
    }

    /**
     * Sets the host.
     *
     * @param strHost    The host.
     */
    public void setHost(String strHost)
    {
        // Validated before taking the lock. An undefined host throws InvalidParameterException, an
        // unchecked IllegalArgumentException subclass, and leaves the current host in place.
        if (!StringUtil.isDefined(strHost))
        {
            throw new InvalidParameterException("LDAP host must be specified.");
        }

        synchronized (this)
        {
            m_strHost = strHost;
        }
    }

    /**
     * Method getPort
     *
     * @return int
     */
    public int getPort()
    {
        synchronized (this)
        {
            return m_iPort;
        }
    }

    /**
     * Sets the port.
     *
     * @param iPort    The port.
     */
    public void setPort(int iPort)
    {
        // Zero or negative ports fall back to 389, even for a secure connection.
        // JNDIStoreReplicaParams.setPort replaces only zero.
        iPort = (iPort > 0) ? iPort : PORT_DEFAULT;

        synchronized (this)
        {
            m_iPort = iPort;
        }
    }

    /**
     * Returns the flag indicating secure connection (LDAPS).
     * @return Secure connection flag.
     */
    public boolean isSecureConnection()
    {
        synchronized (this)
        {
            return m_secureConnection;
        }
    }

    /**
     * Sets the secure connection flag.
     * @param secureConnection Secure connection flag.
     */
    public void setSecureConnection(boolean secureConnection)
    {
        synchronized (this)
        {
            m_secureConnection = secureConnection;
        }
    }

    /**
     *
     * @return The timeout in milliseconds for the LDAP bind operation.
     */
    public long getBindTimeout()
    {
        return m_bindTimeout;
    }

    /**
     *
     * @return The timeout in milliseconds for the LDAP read operations.
     */
    public long getReadTimeout()
    {
        return m_readTimeout;
    }

    /**
     * Retrieves the maximum number of connections settings of the associated connection pool.
     *
     * @return The maximum number of connections settings of the associated connection pool.
     */
    public int getMaxConnections()
    {
        return m_ConnectionPool.getMaxConnections();
    }

    /**
     * Retrieves the load indicator of this replica.
     *
     * @return An indicator for the load on this replica, return {@link java.lang.Integer#MAX_VALUE} if not open.
     */
    public int getReplicaLoad()
    {
        int iLoad = Integer.MAX_VALUE;

        // The constructor registers this replica with the user store before the pool field is
        // assigned, so the store can call this while no pool exists yet. A null or closed pool
        // reports Integer.MAX_VALUE, which places this replica behind any open one wherever the
        // lowest load is preferred.
        if ((null != m_ConnectionPool) && m_ConnectionPool.isOpen())
        {
            iLoad = m_ConnectionPool.getLoad();
        }

        return iLoad;
    }

    /**
     * Sets the skip count for an administrator connection waits in the associated connection pool.
     *
     * @param iSkipCount   The skip count.
     */
    public void setSkipCount(int iSkipCount)
    {
        // The pool can still be null here because the constructor registers this replica with the
        // user store before creating the pool. A skip count set in that window is dropped, not
        // kept for later.
        if (null != m_ConnectionPool)
        {
            m_ConnectionPool.setSkipCount(iSkipCount);
        }
    }

    /**
     * Sets the timeouts for waiting on administrator and user connections in the associated connection pool.
     *
     * @param lAdminWaitTimeout  The timeout value.
     * @param lUserWaitTimeout   The timeout value.
     */
    public void setWaitReservationTimeouts(long lAdminWaitTimeout, long lUserWaitTimeout)
    {
        // Null for the same reason as in setSkipCount; timeouts set before the pool exists are
        // dropped.
        if (null != m_ConnectionPool)
        {
            m_ConnectionPool.setWaitReservationTimeouts(lAdminWaitTimeout, lUserWaitTimeout);
        }
    }

    /**
     * Adds the duration in milliseconds it took to create one connection.
     *
     * @param lDuration The duration.
     */
    public void addLdapCreateConnDuration(long lDuration)
    {
        // The listener is fetched on every call, so one installed or removed on the store takes
        // effect at once; with none, the event is dropped. The same pattern holds for every
        // monitoring method below. Each passes getId(), which after initiateShutdown is the
        // shutdown id.
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createConnectionDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to close one connection.
     *
     * @param lDuration The duration.
     */
    public void addLdapCloseConnDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.closeConnectionDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one search operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapSearchDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.searchDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one getObject operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapGetObjectDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.getObjectDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one modifyObject operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapModifyObjectDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.modifyObjectDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one createObject operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapCreateObjectDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createObjectDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one deleteObject operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapDeleteObjectDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.deleteObjectDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one extended operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapExtOperationDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.extOperationDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one schema query.
     *
     * @param lDuration The duration.
     */
    public void addLdapGetSchemaDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.getSchemaDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one rebind operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapRebindOperationDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.rebindDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took to perform one password retrieval operation.
     *
     * @param lDuration The duration.
     */
    public void addLdapPasswordRetrievalOperationDuration(long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.passwordRetrievalDuration(getId(), lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail create one connection.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedCreateConnDuration(String strReason, long lDuration)
    {
        // The failure reason is passed through unchanged alongside the duration.
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createConnectionFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail close one connection.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedCloseConnDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.closeConnectionFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one search operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedSearchDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.searchFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one getObject operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedGetObjectDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.getObjectFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one modifyObject operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedModifyObjectDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.modifyObjectFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one createObject operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedCreateObjectDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createObjectFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one deleteObject operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedDeleteObjectDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.deleteObjectFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one extended operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedExtOperationDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.extOperationFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one schema query.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedGetSchemaDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.getSchemaFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one rebind operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedRebindOperationDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.rebindFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Adds the duration in milliseconds it took fail perform one password retrieval operation.
     *
     * @param strReason The reason.
     * @param lDuration The duration.
     */
    public void addLdapFailedPasswordRetrievalOperationDuration(String strReason, long lDuration)
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.passwordRetrievalFailure(getId(), strReason, lDuration);
        }
    }

    /**
     * Increments the number of administrator connection reservation waits we expired in this connection pool.
     */
    public void incAdminConnectionReservationWaitsExpired()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.adminConnectionReservationWaitExpired(getId());
        }
    }

    /**
     * Increments the number of user connection reservation waits we expired in this connection pool.
     */
    public void incUserConnectionReservationWaitsExpired()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.userConnectionReservationWaitExpired(getId());
        }
    }

    /**
     * Increments the number of administrator connection reservation waits where we skipped the wait.
     */
    public void incAdminConnectionReservationWaitsSkipped()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.adminConnectionReservationWaitSkipped(getId());
        }
    }

    /**
     * Increments the number of user connection reservation waits where we skipped the wait.
     */
    public void incUserConnectionReservationWaitsSkipped()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.userConnectionReservationWaitSkipped(getId());
        }
    }

    /**
     * Increments the number of administrator connection reservation waits where we skipped the wait and reached max skips.
     */
    public void incAdminConnectionReservationWaitsHitMaxSkipped()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.adminConnectionReservationWaitHitMaxSkipped(getId());
        }
    }

    /**
     * Increments the number of user connection reservation waits where we skipped the wait and reached max skips.
     */
    public void incUserConnectionReservationWaitsHitMaxSkipped()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.userConnectionReservationWaitHitMaxSkipped(getId());
        }
    }

    /**
     * Increments the number of administrator connections invalidated to satisfy a pending user wait.
     */
    public void incAdminConnectionsInvalidatedForPendingUserWait()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.adminConnectionInvalidatedForPendingUserWait(getId());
        }
    }

    /**
     * Increments the number of user connections invalidated to satisfy a pending admin wait.
     */
    public void incUserConnectionsInvalidatedForPendingAdminWait()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.userConnectionInvalidatedForPendingAdminWait(getId());
        }
     }

    /**
     * Increments the number of user connections invalidated re-binding is disabled for the connection.
     */
    public void incUserConnectionsInvalidatedForReBindDisallowed()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.userConnectionsInvalidatedForReBindDisallowed(getId());
        }
    }

    /**
     * Increments the number of failed rebinds due too an communication exception.
     */
    public void incFailedRebindCommunicationException()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.failedRebindCommunicationException(getId());
        }
     }

    /**
     * Increments the number of failed rebinds due too an authentication exception.
     */
    public void incFailedRebindAuthenticationException()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.failedRebindAuthenticationException(getId());
        }
    }

    /**
     * Increments the number successful rebinds.
     */
    public void incSuccessfulRebind()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.successfulRebind(getId());
        }
    }

    /**
     * Increments the number of administrator connection reservations created for an existing connection.
     */
    public void incAdminConnectionReservationExisting()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdAdminConnectionReservationExisting(getId());
        }
    }

    /**
     * Increments the number of administrator connection reservations created that did not yet have a connection.
     */
    public void incAdminConnectionReservationNonExisting()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdAdminConnectionReservationNonExisting(getId());
        }
    }

    /**
     * Increments the number of user connection reservations created that did not yet have a connection.
     */
    public void incUserConnectionReservationNonExisting()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdUserConnectionReservationNonExisting(getId());
        }
    }

    /**
     * Increments the number of user connection reservations created that did rebind an existing connection.
     */
    public void incUserConnectionReservationRebind()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdUserConnectionReservationRebind(getId());
        }
    }

    /**
     * Increments the number of administrator connection reservations used to wait for an existing, currently used, connection.
     */
    public void incAdminConnectionReservationWait()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdAdminConnectionReservationWait(getId());
        }
    }

    /**
     * Increments the number of user connection reservations used to wait for an existing, currently used, connection.
     */
    public void incUserConnectionReservationWait()
    {
        IJNDIMonitoringListener monitoring = m_userStore.getMonitoringListener();

        if (null != monitoring)
        {
            monitoring.createdUserConnectionReservationWait(getId());
        }
    }



    /**
     * Checks whether or not the replica is currently being restarted on a restart thread.
     *
     * @return <code>true</code> if the replica is being restarted, <code>false</code> if not.
     */
    public boolean isBeingRestarted()
    {
        // True from the moment restart places a thread until that same thread calls
        // restartComplete.
        return (null != m_restartThread);
    }

    /**
     * Gets an administrative connection to the server
     *
     * @return  the connection
     */
    public JNDIConnection getAdminConnection()
    {
        return getAdminConnection(null, 0);
    }

    /**
     * Gets an administrative connection to the server
     *
     * @param builder log message builder
     * @param level   indent level
     * @return  the connection
     */
    public JNDIConnection getAdminConnection(LogMessageBuilder builder, int level)
    {
        JNDIConnection connection = null;

        try
        {
            // Any exception, checked or not, is caught here, and the caller then receives null and
            // must check for it. getUserConnection, by contrast, lets JNDIException through.
            connection = m_ConnectionPool.getAdminConnection(builder, level);
        }
        catch (Exception e)
        {
            // Without a builder, the failure goes to the store log at FINEST. With a builder, it
            // is written only when the builder is verbose, and otherwise not at all.
            if (null == builder)
            {
                m_userStore.log(new JNDILogEvent("Attempting to get admin connection.", Level.FINEST, new Object[]{e}));
            }
            else if (builder.isLoggableVerbose())
            {
                StackUtil.logThrowable(builder, "Error attempting to obtain admin connection", e, level);
            }
        }

        return connection;
    }

    /**
     * Return the connection to the pool
     *
     * @param connection  the connection
     */
    public void putConnection(JNDIConnection connection)
    {
        putConnection(connection, null, 0);
    }

    /**
     * Return the connection to the pool
     *
     * @param connection  the connection
     * @param builder     log message builder
     * @param level       indent level
     */
    public void putConnection(JNDIConnection connection, LogMessageBuilder builder, int level)
    {
        // A null connection is ignored.
        if (null != connection)
        {
            // When the pool returns true, the process-wide JNDIConnectionList instance gets
            // retire(true).
            if (true == m_ConnectionPool.putConnection(connection, builder, level))
            {
                JNDIConnectionList.getInstance().retire(true);
            }
        }
    }

    /**
     * Gets a user connection to the server
     *
     * @param strUsername  the username to bind as
     * @param strPassword  the password
     * @return  the connection
     * @throws JNDIException
     */
    public JNDIConnection getUserConnection(String strUsername, String strPassword)
        throws JNDIException
    {
        return getUserConnection(strUsername, strPassword, null, 0);
    }

    /**
     * Gets a user connection to the server
     *
     * @param strUsername  the username to bind as
     * @param strPassword  the password
     * @param builder      log message builder
     * @param level        indent level
     * @return  the connection
     * @throws JNDIException
     */
    public JNDIConnection getUserConnection(String strUsername, String strPassword, LogMessageBuilder builder, int level)
        throws JNDIException
    {
        // Exceptions from the pool, including JNDIException, propagate unchanged to the caller.
        return m_ConnectionPool.getUserConnection(strUsername, strPassword, builder, level);
    }

    /**
     * Issues a restart request. The replica will then be placed on a restart thread and be scheduled for a restart on that thread.
     *
     * @param strReason The reason.
     */
    public synchronized void restart(String strReason)
    {
        // Synchronized even though the overload is too; the monitor is reentrant, so the nested
        // call does not block.
        restart(strReason, null, 0);
    }

    /**
     * Issues a restart request. The replica will then be placed on a restart thread and be scheduled for a restart on that thread.
     *
     * @param strReason The reason.
     * @param builder      log message builder
     * @param level        indent level
     */
    public synchronized void restart(String strReason, LogMessageBuilder builder, int level)
    {
        if (null == builder)
        {
            // The store log receives these trace lines only when no builder is given. With a
            // builder, the only entry is the verbose one written when a thread is actually
            // started.
            m_userStore.log(new JNDILogEvent("Replica: Id: " + getId() + ", host: " + getHost() + ", Initiating placement onto restart thread.", Level.FINEST));
        }

        // At most one restart thread exists per replica. A request made while one is registered
        // changes nothing, and its reason, builder and level are not used. Both restart overloads
        // and restartComplete synchronize on this replica, so this check and the assignment below
        // cannot interleave.
        if (null != m_restartThread)
        {
            // fine - it's already on the restart thread.
            if (null == builder)
            {
                m_userStore.log(new JNDILogEvent("Replica: Id: " + getId() + ", host: " + getHost() + ", Already on restart thread.", Level.FINEST));
            }
        }
        else
        {
            // The thread created below is given RESTART_TIME, which is 1 * 1000 * 60 = 60000 ms.
            // It also receives the pool and this request's reason, builder and level.
            if ((null != builder) && builder.isLoggableVerbose())
            {
                StringUtil.toStringVerbose(builder, "Restarting replica", getId() + '/' + getHost(), level + 1);
            }

            // create the thread
            m_restartThread = new JNDIStoreReplicaRestart(this, m_ConnectionPool, RESTART_TIME, strReason, builder, level);

            // and run it.
            m_restartThread.start();
        }
    }

    /**
     * Notifies the instance about completion of restart.
     *
     * @param restartThread The restart thread that is now done.
     */
    public synchronized void restartComplete(JNDIStoreReplicaRestart restartThread)
    {
        // Identity check: only the currently registered thread may clear the reference. A replaced
        // thread that finishes late cannot clear a newer one, which would let a second restart
        // thread start beside it.
        if (m_restartThread == restartThread)
        {
            m_restartThread = null;
        }
    }

    /**
     * Updates this replica connection counts.
     *
     * @param iNewConnCount The new connection count.
     */
    public synchronized void updateConnectionCount(int iNewConnCount)
    {
        // Synchronized on the replica, the same monitor used by restart and by the host, port and
        // flag accessors.
        m_ConnectionPool.updateConnectionCount(iNewConnCount);
    }

    /**
     * toXML method for JNDIStoreReplica
     *
     * @param writer    XMLStreamWriter
     *
     * @exception XMLStreamException
     */
    @Override
    public void toXml(XMLStreamWriter writer) throws XMLStreamException
    {
        // Writes one Replica element carrying the attributes below, with the pool nested inside
        // it. inRestart and the other values reflect the state at the moment of writing.
        XMLUtil.startElementNS(writer, Namespace.NULL, "Replica");

        XMLUtil.setAttributeNS(writer, Namespace.NULL, "id", getId());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "displayName", getDisplayName());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "host", getHost());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "port", getPort());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "maxConnections", getMaxConnections());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "inRestart", isBeingRestarted());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, "doSSL", isSecureConnection());

        XMLUtil.toXml(writer, getConnectionPool());

        XMLUtil.endElementNS(writer);
    }

    /**
     * Builds and returns a string describing this object.
     *
     * @param strBuffer String builder to add data to.
     * @param level     The indent level.
     *
     * @return The given string builder with new data inserted.
     */
    @Override
    public StringBuilder buildString(StringBuilder strBuffer, int level)
    {
        // Starts with the base class output, then adds this replica's fields one indent level
        // deeper.
        strBuffer = super.buildString(strBuffer, level);

        StringUtil.toString(strBuffer, "Host",              getHost(),                                  level + 1);
        StringUtil.toString(strBuffer, "Port",              Integer.valueOf(getPort()),                 level + 1);
        StringUtil.toString(strBuffer, "Secure Connection", Boolean.valueOf(isSecureConnection()),      level + 1);
        StringUtil.toString(strBuffer, "Max connections",   Integer.valueOf(getMaxConnections()),       level + 1);
        StringUtil.toString(strBuffer, "User store",        getUserStore().getLoggableName(),           level + 1);
        StringUtil.toString(strBuffer, getConnectionPool(),                                             level + 1);

        return strBuffer;
    }

    /**
     * Parameter class for JNDIStoreReplica.
     */
    public static class JNDIStoreReplicaParams implements HasBuildString
    {
        /**
         * host name
         */
        private String m_host;

        /**
         * Port
         */
        private int m_port = PORT_DEFAULT;

        /**
         * Secure LDAP connection
         */
        private boolean m_secureConnection = SECURE_CONNECTION_DEFAULT;

        /**
         * Bind timeout
         */
        private long m_bindTimeout = BIND_TIMEOUT_DEFAULT;

        /**
         * Read timeout.
         */
        private long m_readTimeout = READ_TIMEOUT_DEFAULT;

        /**
         * Maximum number of connections in the connection pool.
         */
        private int m_maxConnections = MAX_CONNECTIONS_DEFAULT;

        /**
         * Class name of the socket factory to use for ldap connections.
         */
        private String m_socketFactoryClassname;

        /**
         * Class name of the socket factory to use for secured ldaps connections.
         */
        private String m_secureSocketFactoryClassname;

        /**
         * Get host.
         *
         * @return The hostname.
         */
        public String getHost()
        {
            return m_host;
        }

        /**
         * Set the connection/host.
         *
         * @param strConnectionUrl The connection url (e.g. ldap://localhost:389).
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setConnection(String strConnectionUrl)
        {
            // Only the scheme, host and port are taken from the URL. A scheme equal to "ldaps" in
            // any letter case sets the secure flag. No scheme, or any other scheme including
            // "ldap", clears it. A port of 0 becomes 389 through setPort, whatever the scheme.
            GenericURI generic = new GenericURI(strConnectionUrl);

            // if we have a scheme, must match "ldaps".
            // using generic to only provide host and port.
            setSecureConnection(StringUtil.isDefined(generic.getScheme()) ? "ldaps".equalsIgnoreCase(generic.getScheme()) : false);
            setHost(generic.getHost());
            setPort(generic.getPort());

            return this;
        }

        /**
         * Set replica host.
         *
         * @param host The hostname to set.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setHost(String host)
        {
            m_host = host;
            return this;
        }

        /**
         * Get replica port.
         *
         * @return The replica port.
         */
        public int getPort()
        {
            return m_port;
        }

        /**
         * Set replica port.
         *
         * @param port The port to set.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setPort(int port)
        {
            // Only 0 is replaced by 389, and negative ports are kept; JNDIStoreReplica.setPort
            // replaces anything that is not positive. 389 is used even when the secure flag is
            // set.
            m_port = ((port != 0) ? port : PORT_DEFAULT);
            return this;
        }

        /**
         * Returns the flag if a secure connection (LDAPS) is used.
         * @return If the secure connection flag is set or not.
         */
        public boolean isSecureConnection()
        {
            return m_secureConnection;
        }

        /**
         * Sets the secure connection flag.
         * @param secureConnection The ssl flag.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setSecureConnection(boolean secureConnection)
        {
            m_secureConnection = secureConnection;
            return this;
        }

        /**
         * Get bind timeout.
         *
         * @return The replica bind timeout.
         */
        public long getBindTimeout()
        {
            return m_bindTimeout;
        }

        /**
         * Set bind timeout.
         *
         * @param bindTimeout The bind timeout to set.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setBindTimeout(long bindTimeout)
        {
            // Negative values are clamped to 0.
            m_bindTimeout = (bindTimeout < 0) ? 0 : bindTimeout;
            return this;
        }

        /**
         * Get read timeout.
         *
         * @return The replica read timeout.
         */
        public long getReadTimeout()
        {
            return m_readTimeout;
        }

        /**
         * Set read timeout.
         *
         * @param readTimeout The read timeout to set.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setReadTimeout(long readTimeout)
        {
            // Negative values are clamped to 0, which equals READ_TIMEOUT_NONE.
            m_readTimeout = (readTimeout < 0) ? 0 : readTimeout;
            return this;
        }

        /**
         * Get maximum connections.
         *
         * @return Maximum connections.
         */
        public int getMaxConnections()
        {
            return m_maxConnections;
        }

        /**
         * Set the maximum connections.
         *
         * @param maxConnections The maximum connections to set.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setMaxConnections(int maxConnections)
        {
            // Stored as given, with no range check.
            m_maxConnections = maxConnections;
            return this;
        }

        /**
         * Gets the class name of a class implementing {@link javax.net.SocketFactory}.
         * This class will instantiate the socket used by this replica.
         *
         * @return Socket factory class name or a null reference.
         */
        public String getSocketFactoryClassname()
        {
            return m_socketFactoryClassname;
        }

        /**
         * Sets the class name of a class implementing {@link javax.net.SocketFactory}.
         * This class will instantiate the socket used by this replica.
         *
         * @param socketFactoryClassname The socket factory class name or a null reference.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setSocketFactoryClassname(String socketFactoryClassname)
        {
            m_socketFactoryClassname = socketFactoryClassname;
            return this;
        }

        /**
         * Gets the class name of a class implementing {@link javax.net.ssl.SSLSocketFactory}.
         * This class will instantiate the socket used by this replica if the secure connection flag is set.
         *
         * @return Secure socket factory class name or a null reference.
         */
        public String getSecureSocketFactoryClassname()
        {
            return m_secureSocketFactoryClassname;
        }

        /**
         * Sets the class name of a class implementing {@link javax.net.ssl.SSLSocketFactory}.
         * This class will instantiate the socket used by this replica.
         *
         * @param secureSocketFactoryClassname The secure socket factory class name or a null reference.
         * @return This Class Params.
         */
        public JNDIStoreReplicaParams setSecureSocketFactoryClassname(String secureSocketFactoryClassname)
        {
            m_secureSocketFactoryClassname = secureSocketFactoryClassname;
            return this;
        }

        /**
         * Builds and returns a string describing this object.
         *
         * @param strBuffer String builder to add data to.
         * @param level     The indent level.
         * @return The given string builder with new data inserted.
         */
        @Override
        public StringBuilder buildString(StringBuilder strBuffer, int level)
        {
            StringUtil.toStringSimpleClass(strBuffer, this, level);

            StringUtil.toString(strBuffer, "Host",                      getHost(),                               level + 1);
            StringUtil.toString(strBuffer, "Port",                      Integer.valueOf(getPort()),              level + 1);
            StringUtil.toString(strBuffer, "Secure connection",         Boolean.valueOf(isSecureConnection()),   level + 1);
            StringUtil.toString(strBuffer, "Bind timeout",              Long.valueOf(getBindTimeout()),          level + 1);
            StringUtil.toString(strBuffer, "Read timeout",              Long.valueOf(getReadTimeout()),          level + 1);
            StringUtil.toString(strBuffer, "Max connections",           Integer.valueOf(getMaxConnections()),    level + 1);
            StringUtil.toString(strBuffer, "Socket factory",            getSocketFactoryClassname(),             level + 1);
            StringUtil.toString(strBuffer, "Secure socket factory",     getSecureSocketFactoryClassname(),       level + 1);

            return strBuffer;
        }

        /**
         * Dumps this object to a string.
         *
         * @return The string representation of this object.
         */
        @Override
        public final String toString()
        {
            // Final, so subclasses change the output only through buildString.
            return buildString(new StringBuilder(), 0).toString();
        }
    }
}
