package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.CoreIdentifiers;
import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.datasource.WritableDataSource;
import internal.atlaslite.jcce.identity.IdentitySchema;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.logging.AuditSink;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.LoggingSink;
import internal.atlaslite.jcce.store.StorageCache;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A user store reached over JNDI. The store may be served by one or more
 * replicas; connections are taken from the least loaded replica that is
 * not being restarted.
 *
 * <p>Note LDAP connections are significant in that there are two types.
 * Administration and user. Administration connections search for
 * objects or do administrative work on an LDAP object. User connections
 * supply a user object and password to authenticate against.</p>
 */
public class JNDIStore extends CoreIdentifiers implements IJNDIXML
{
	
	/**
	 * Idle LDAP connection timeout none.
	 */
	public final static long IDLELDAP_CONN_TIMEOUT_NONE = 0;
	
	/**
	 * Idle LDAP connection timeout minimum seconds.
	 */
	public final static long IDLELDAP_CONN_TIMEOUT_SECONDS_MIN = 3;
	
	/**
	 * Idle LDAP connection timeout minimum.
	 */
	public final static long IDLELDAP_CONN_TIMEOUT_MIN = 
					1000*IDLELDAP_CONN_TIMEOUT_SECONDS_MIN;
	
	/**
	 * Idle LDAP connection timeout default in seconds.
	 */
	public final static long IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT = 10;
	
	/**
	 * Idle LDAP connection timeout default.
	 */
	public final static long IDLELDAP_CONN_TIMEOUT_DEFAULT = 
					1000*IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT;

	/**
	 * Wait before JNDIExceptionLDAPServiceNotAvailable once every replica has been tried.
	 */
	private final static long NO_LDAP_SERVICE_SLEEP=4000; //4 seconds.
	
	//shutdown ID allows us to add the thread name to the original ID for message identification
	private String m_shutdownId;
	/**
	 * Optional; every monitoring call checks it for null.
	 */
	private final IJNDIMonitoringListener m_monitoringListener;
	/**
	 * Optional; without it nothing is logged.
	 */
	private final LoggingSink m_logEventListener;
	/**
	 * Optional; without it nothing is audited.
	 */
	private final AuditSink m_auditEventListener;
	private final IJNDIReplicaRestartPlugin m_replicaRestartPlugin;

    /**
     * User name for administration connections.
     */
    private final String m_strAdminUsername;
    
    /**
     * Password for administration connections.
     */
    private final String m_strAdminPassword;
    private final DirType m_dirType;
    
    /**
     * Default for allowing rebinds of user connections.
     */
    private static final boolean ALLOW_USERCONNECTION_REBIND_DEFAULT = true;
	
	/**
	 * By default we allow rebinds on all user connections.
	 */
	public boolean m_bAllowReBind = ALLOW_USERCONNECTION_REBIND_DEFAULT;

	/**
	 * Unlimited.
	 */
	public final static int MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED=-1;
	
	/**
	 * Default value is always -1. <code>-1</code>
	 * means that the number of wait reservations is unlimited.
	 */
	public final static int MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT=
						MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED;

	/**
	 * Maximum number of waiting connection reservations; unlimited by default.
	 */
	private int m_iMaxWaitReservations=MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT;

	/**
	 * Set by initiateShutdown and never cleared.
	 */
	private boolean m_bShuttingDown;

	/**
	 * Only ever added to; iteration follows insertion order.
	 */
	private final Collection<JNDIStoreReplica> m_arReplicas;

	/**
	 * Milliseconds. Only the setter assigns it, so it is 0 or at least IDLELDAP_CONN_TIMEOUT_MIN.
	 */
	private long m_lIdleConnectionTimeout;

	private final LDAPStorePlugin m_ldapStorePlugin;
	private final IJNDIPasswordRetrievalPlugin m_passwordRetrievalPlugin;

	private final Map<String, Object> m_hmAuthenticatedPluginCookies = new HashMap<>();

	/**
	 * Space-separated names, or null when none were given.
	 */
	private final String m_strLdapAttrsBinary;

	/**
	 * Directory identifier, as read from the directory.
	 * <p>Cached so that the directory is not accessed each time it is asked for.</p>
	 */
	private volatile String m_storeIdentifier;

	/**
	 * Adapts this object to a logging sink.
	 */
	private CommonLogger m_logger;

    public CommonLogger getLogger()
    {
    	return m_logger;
    }
    public void setLogger(CommonLogger logger)
    {
    	m_logger = logger;
    }

	/**
	 * Creates a new object using the specified 
	 * parameters.
	 * @param id Id of the store.
	 * @param displayName Human readable name; the id is used if undefined.
	 * @param adminUsername User name for administration access.
	 * @param adminPassword Password for administration access.
	 * @param dirType Directory type.
	 */
	public JNDIStore(String id, String displayName, String adminUsername,
        String adminPassword, final DirType dirType) {
		this (null, null, null, null, null, null, null, id, displayName,
				adminUsername, adminPassword, dirType, null);
	}

    /**
     * Creates a new object using the specified parameters.
     * @param monitoringListener Interface that receives callbacks from key areas
     *        that should be monitored for performance.
     * @param logEventListener Interface to log events to.
     * @param auditEventListener Interface to audit events to.
     * @param replicaRestartPlugin Plugin to determine if there are functions to
     *        be executed by replicas during its restart.
     * @param authenticatedUserPlugin Plugin to execute on an authenticated
     *        user.
	 * @param passwordRetrievalPlugin plugin to retrieve user password
     * @param ldapStorePlugin plugin to handle directory type specifics
     * @param id Id of the JNDIStore object. Must be defined.
     * @param displayName Human defined name.  If this is undefined, then the
     *        display name is set to the id.
	 * @param adminUsername User name for administration access to the
	 *	  user store.
	 * @param adminPassword Password for administration access to the 
	 *	  user store.
     * @param dirType either <code>DirType.ACTIVE_DIRECTORY</code>
     *        or <code>DirType.EDIR</code> or <code>DirType.IPLANET</code>
     * @param binaryLdapAttributes if set, names of attributes to be treated
     *        as binary (transferred as arrays of bytes)
     * @throws InvalidParameterException if the id is not set.
     *	@throws InvalidParameterException if no plugin is given for a directory
     *        type without a built-in plugin.
     */
    public JNDIStore(
			IJNDIMonitoringListener monitoringListener,
			LoggingSink logEventListener,
			AuditSink auditEventListener,
			IJNDIReplicaRestartPlugin replicaRestartPlugin,
			IJNDIAuthenticatedUserPlugin authenticatedUserPlugin,
			IJNDIPasswordRetrievalPlugin passwordRetrievalPlugin,
            LDAPStorePlugin ldapStorePlugin,
            final String id, final String displayName,
            final String adminUsername, final String adminPassword,
            final DirType dirType,
            final Collection<? extends String> binaryLdapAttributes)
			throws InvalidParameterException
    {
    	// super runs before the id check, so an undefined id is also taken as the display name
    	// just before the exception below.
    	super(id, StringUtil.isDefined(displayName) ? displayName : id);

    	if (!StringUtil.isDefined(id))
    	{
    		throw new InvalidParameterException(
                "User Store Id must not be null.");
    	}
		m_arReplicas = new ArrayList<>();

		m_monitoringListener = monitoringListener;
		m_logEventListener = logEventListener;
		m_auditEventListener = auditEventListener;
		m_replicaRestartPlugin = replicaRestartPlugin;
    	
    	m_bShuttingDown = false;

		// Going through the setter applies the same minimum rule as later changes.
		setIdleLdapConnectionTimeout(IDLELDAP_CONN_TIMEOUT_DEFAULT);
		m_strAdminUsername=adminUsername;
		m_strAdminPassword=adminPassword;
        m_dirType = dirType;
        LDAPStorePlugin dirPlugin = ldapStorePlugin;
        if (null ==  dirPlugin)
        {
	        // Without an explicit plugin, only EDIR, ACTIVE_DIRECTORY and IPLANET have built-in
	        // ones, and any other type must supply a plugin. A null dirType makes the switch throw
	        // NullPointerException.
	        switch (getDirType())
	        {
            case EDIR:
                dirPlugin=new LDAPStorePluginEDir();
                break;
            case ACTIVE_DIRECTORY:
				dirPlugin=new LDAPStorePluginActiveDirectory();
                break;
            case IPLANET:
				dirPlugin=new LDAPStorePluginIPlanet();
				break;
            default:
				throw new InvalidParameterException("Missing directory plugin for custom type");
	        }
        }
        m_ldapStorePlugin=dirPlugin;
        if (null==m_ldapStorePlugin)
        {
			throw new InvalidParameterException(
                "LDAP Directory Type Plugin is not Specified.");
        }
		m_passwordRetrievalPlugin = passwordRetrievalPlugin;
		String spaceSeparatedBinaryLdapAttributes = null;
		// A null or empty collection leaves the field null. Otherwise the names are joined with
		// single spaces: [objectGUID, photo] gives "objectGUID photo".
		if (!CollectionUtil.isEmpty(binaryLdapAttributes))
		{
			spaceSeparatedBinaryLdapAttributes = StringUtil.toSingleString(binaryLdapAttributes, " ");
		}
		m_strLdapAttrsBinary = spaceSeparatedBinaryLdapAttributes;
    }

	/**
	 * Initiates a shut down.
	 * <ul>
	 * 	<li>Mark the store as shutting down</li>
	 *	<li>Begin replica shutdown by executing the call on replicas</li>
	 * </ul>
	 * 
	 * <p>The ID is modified to include the current thread name.</p>
	 */
	public synchronized void initiateShutdown()
	{
		// After a first call, getId() already returns the shutdown id, so a second call nests the
		// prefixes, e.g. "t2:t1:store1". From here on the new id is also the cache key for replica
		// lookup and the id written by toXml.
		final String originalId = getId();

		//We modified the shutdown ID so we can read it out when our debug messages get accessed
		m_shutdownId = Thread.currentThread().getName() + ":" + originalId;
		m_bShuttingDown = true;

		// Replicas only begin shutting down here. isReadyForShutdown and isShutdown report when
		// they are done.
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			next.initiateShutdown();
		}
	}

	/**
	 * Can this user store object be shut down?
	 * 
	 * @return boolean <code>true</code> if it can be shut down. 
	 *		<code>false</code> otherwise.
	 */
	public synchronized boolean isReadyForShutdown()
	{
		// A store without replicas is always ready.
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			if (!next.isReadyForShutdown())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This method forces a shutdown.
	 */
	public synchronized void shutdown()
	{
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			next.shutdown();
		}
	}

	/**
	 * Is the user store shutting down?
	 *
	 * @return boolean <code>true</code> if it is shutting down.
	 *		<code>false</code> otherwise.
	 */
	public boolean isShuttingDown()
	{
		return m_bShuttingDown;
	}

	/**
	 * Is the user store shut?
	 *
	 * @return boolean <code>true</code> if it is shut.
	 *		<code>false</code> otherwise.
	 */
	public boolean isShutdown()
	{
		// A store without replicas counts as shut.
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			if (!next.isShutdown())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the shutdown id once a shutdown was initiated, otherwise
	 * the original id.
	 *
	 * @return String the id.
	 * @see CoreIdentifiers#getId()
	 * */
	@Override
	public String getId()
	{
		//before a shutdown is initiated the shutdown Id
		//is null so return the original
		return (null == m_shutdownId) ? super.getId(): m_shutdownId;
	}
	
	@Override
	public String getLoggableName()
	{
		return StringUtil.buildLoggableName(this);
	}

	public String getAdminUsername()
	{
		return m_strAdminUsername;
	}

	public String getAdminPassword()
	{
		return m_strAdminPassword;
	}

	public DirType getDirType()
	{
		return m_dirType;
	}

	/**
	 * The amount of time allowed to pass between the last
	 * usage associated to a specific ldap connection
	 * and the time we close the LDAP connection.
	 *
	 * @return long amount of idle LDAP connection timeout in
	 *	millis. Zero means no timeout.
	 *
	 */
	public long getIdleLdapConnectionTimeout()
	{
		return m_lIdleConnectionTimeout;
	}
	
	/**
	 * Sets the idle timeout on ldap connections.
	 * 
	 * @param lTimeout time out in millis. 
	 * @see JNDIStore#IDLELDAP_CONN_TIMEOUT_DEFAULT
	 */
	public void setIdleLdapConnectionTimeout(final long lTimeout)
	{
		// Non-zero values below the minimum are raised to the minimum.
		long setTimeout = lTimeout;

		// Zero means no timeout and is kept. Any other value below IDLELDAP_CONN_TIMEOUT_MIN (3000
		// ms) is raised to it, negatives included: 1500 and -5 both become 3000, while 10000 is
		// kept.
		if (0 != lTimeout && lTimeout < IDLELDAP_CONN_TIMEOUT_MIN)
		{
			setTimeout = IDLELDAP_CONN_TIMEOUT_MIN;
		}
			
		m_lIdleConnectionTimeout=setTimeout;
	}

	/**
	 * Add an entry to the cookie map.
	 * This method allows subscribers to place a cookie into the
	 * store that lives the lifetime of this object.
	 * @param key key.
	 * @param value value.
	 **/
	public void addAuthenticatedPluginCookie(String key, Object value)
	{
		// Entries live as long as this store and are copied into objectsToSign on every successful
		// authenticateUser.
		m_hmAuthenticatedPluginCookies.put(key, value);
	}	

	/**
	 * Get an cookie from the cookie map.
	 * @param key key.
	 * @return object The object associated to the specified key.
	 * @see JNDIStore#addAuthenticatedPluginCookie(String,Object)
	 */
	public Object 
	getAuthenticatedPluginCookieValue(final String key)
	{
		return m_hmAuthenticatedPluginCookies.get(key);
	}

	/**
	 * Returns the plugin that handles directory specific operations.
	 * 
	 * @return LDAPStorePlugin interface.
	 */
	public LDAPStorePlugin getDirTypePlugin()
	{
		return m_ldapStorePlugin;
	}	
	
	/**
	 * A JNDI store object could be using a password retrieval plugin
	 * to retrieve passwords.
	 * @return IJNDIPasswordRetrievalPlugin A non-null object is
	 * returned only if it was set for this JNDI store object
	 * by the jndi store Creator.  Otherwise, null is returned.
	 */
	public IJNDIPasswordRetrievalPlugin getPasswordRetrievalPlugin()
	{
		return m_passwordRetrievalPlugin;
	}

	/**
	 * Determines if the user store is setup with EDir as the
	 * LDAP server type.
	 * @return boolean <code>true</code> if setup for EDIR. <code>false</code> otherwise. 
	 */
	public boolean isEDir()
	{
		return (getDirType()==DirType.EDIR);
	}
	
	/**
	 * @return boolean <code>true</code> if setup for isActiveDirectory. <code>false</code> otherwise. 
	 */
	public boolean isActiveDirectory()
	{
		return getDirType()==DirType.ACTIVE_DIRECTORY;
	}

	/**
	 * @return boolean <code>true</code> if setup for iPlanet directory. <code>false</code> otherwise. 
	 */
	public boolean isIPlanet()
	{
		return getDirType()==DirType.IPLANET;
	}
	
	/**
	 * Is any of the user store replicas configured to use LDAPS?
	 * 
	 * @return boolean <code>true</code> if LDAPS. <code>false</code> otherwise.
	 */
	public boolean areAnyReplicasLDAPS()
	{
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			if (next.isSecureConnection())
			{
				return true;
			}
		}
		
		return false;
	}

	public String getSpaceSeperatedBinaryLdapAttributeNames()
	{
		return m_strLdapAttrsBinary;
	}

	/**
	 * Add a replica to this user store object.
	 * 
	 * @param replica Object contains JNDIStore replica data.
	 */
	public void addUserStoreReplica(final JNDIStoreReplica replica)
	{
		// Replicas are not checked for duplicates. Operations track tried replicas by id, so a
		// second replica with an existing id is not reached once the first is tried.
		m_arReplicas.add(replica);
	}

	/**
	 * How many user store replicas do we have in this user store?
	 * 
	 * @return int how many user store replicas are defined in this object.
	 */
	public int getUserStoreReplicaCount()
	{
		return m_arReplicas.size();
	}

	/**
	 * Get the user store replicas.
	 * 
	 * @return Collection&lt;JNDIStoreReplica&gt; The user store replicas,
	 *		unmodifiable. May return empty collection.
	 */
	public Collection<? extends JNDIStoreReplica> getUserStoreReplicas()
	{
		// A read-only view: replicas added later appear in it.
		return Collections.unmodifiableCollection(m_arReplicas);
	}
	
	public Collection<? extends Integer> getLoad()
	{
		// Loads come in the order replicas were added. An empty store gives an immutable empty
		// list.
		if (!m_arReplicas.isEmpty())
		{
			final Collection<Integer> loads = 
						new ArrayList<>(m_arReplicas.size());
			
			for (final JNDIStoreReplica replica : m_arReplicas)
			{
				loads.add(replica.getReplicaLoad());
			}
			
			return loads;
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Get the user store replicas in load order. This will sort them in order
	 * of least loaded to most loaded. If the replicas are all the same then
	 * a random shuffle is done.
	 * 
	 * @return Collection see method header description. Never null.
	 * May be an empty collection.
	 */
	private Collection<? extends JNDIStoreReplica> 
	getUserStoreReplicasInLoadOrder()
	{
		// With one or no replica there is nothing to order, and the unmodifiable live view is
		// returned.
		if (m_arReplicas.size() <= 1)
		{
			return getUserStoreReplicas();
		}
		else
		{
			final List<JNDIUserStoreReplicaLoad> inputs = 
							new ArrayList<>(m_arReplicas.size());
			final Iterator<JNDIStoreReplica> it = m_arReplicas.iterator();
			boolean bAllThreadCountsAreSame = true;
			JNDIStoreReplica replica = it.next();
			// Each load is read once, so the order follows a snapshot even if loads change
			// meanwhile.
			int iLast = replica.getReplicaLoad();
			
			inputs.add(new JNDIUserStoreReplicaLoad(replica, iLast));
			
			while (it.hasNext())
			{
				replica = it.next();
				
				final int iThreadsCount = replica.getReplicaLoad();
				inputs.add(new JNDIUserStoreReplicaLoad(replica, iThreadsCount));
				
				// Comparing each load with the previous one is enough: any difference between
				// neighbours means the loads are not all equal.
				if (iThreadsCount != iLast)
				{
					bAllThreadCountsAreSame = false;
				}
				
				iLast = iThreadsCount;
			}
			
			// Equal loads, e.g. 2,2,2, are shuffled so the first replica tried varies between
			// calls. Otherwise the list is sorted by ascending load: loads 3,1,3 give the replicas
			// in load order 1,3,3. Collections.sort is stable, so equal loads keep insertion
			// order.
			if (bAllThreadCountsAreSame)
			{
				Collections.shuffle(inputs);
			}
			else
			{
				Collections.sort(inputs);
			}
			
			final Collection<JNDIStoreReplica> retVal = 
							new ArrayList<JNDIStoreReplica>(inputs.size());
			
			for (final JNDIUserStoreReplicaLoad next : inputs)
			{
				retVal.add(next.getReplica());
			}
			
			return retVal;
		}
	}

	/**
	 * Handle relationship of a user store replica to its load.
	 * Supports sorting by load.
	 */
	private class JNDIUserStoreReplicaLoad 
	implements Comparable<JNDIUserStoreReplicaLoad>
	{
		private JNDIStoreReplica m_replica;
		private int m_iLoad=0;
		
		public JNDIUserStoreReplicaLoad(final JNDIStoreReplica replica, 
			final int iLoad)
		{
			m_replica=replica;
			m_iLoad=iLoad;
		}
		
		public JNDIStoreReplica getReplica()
		{
			return m_replica;
		}
		
		public int getLoad()
		{
			return m_iLoad;
		}

		@Override
		public int compareTo(final JNDIUserStoreReplicaLoad obj)
		{
			// Ascending by load: equal gives 0, higher gives 1, lower gives -1. A null argument
			// fails instanceof and also yields -1.
			if (obj instanceof JNDIUserStoreReplicaLoad)
			{
				final int iRef = getLoad();
				final int iOther = obj.getLoad();
				
				if (iRef == iOther)
				{
					return 0;
				}
				else if (iRef > iOther)
				{
					return 1;
				}
			}
		
			return -1;
		}
	}

	/**
	 * Passes the connection count on to every replica of this store.
	 * 
	 * @param iConnectionCount total number of connections that
	 *	are waiting for release on a specific replica.
	 **/
	public synchronized void updateConnectionCount(final int iConnectionCount)
	{
		for (final JNDIStoreReplica next : m_arReplicas)
		{
			// Every replica receives the same count.
			next.updateConnectionCount(iConnectionCount);
		}
	}

	/**
	 * Set if the replica should re-bind a user connection
	 * back to the administrator bound DN.  The default is true if this
	 * setting is not called.
	 * 
	 * @param bAllow See description.
	 */
	public void setUserConnectionRebindAllowed(final boolean bAllow)
	{
		m_bAllowReBind=bAllow;
	}
	
	/**
	 * Is a user connection allowed to be rebound and reused?
	 * 
	 * @return boolean <code>true</code> if rebinds of user connections
	 *	are allowed.
	 */
	protected boolean isUserConnectionRebindAllowed()
	{
		return m_bAllowReBind;
	}

	/**
	 * Set the number of wait reservations that this object
	 * can manage.
	 * 
	 * @param iMaxEntries See description of method. Can be 
	 * 	<code>MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT</code> or zero or greater.
	 * 	If a negative value is set then it will default to a
	 * 	value of <code>MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED</code>. 
	 */
	public void setMaxWaitReservations(final int iMaxEntries)
	{
		m_iMaxWaitReservations=iMaxEntries;
		
		// Any negative input becomes -1 (unlimited). 0 is kept as given.
		if (0 > m_iMaxWaitReservations)
		{
			m_iMaxWaitReservations = MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT;
		}
	}	
	
	/**
	 * Get the maximum number of waiting connection reservations
	 * that this user store object will allow.
	 * 
	 * @return int the maximum number of waiting connections, or
	 * 	<code>-1</code> for unlimited.
	 */
	protected int getMaxWaitReservations()
	{
		return m_iMaxWaitReservations;
	}
	
	/**
	 * Returns the unique identifier of a directory.
	 * <p>The identifier is read from the directory once and then cached.</p>
	 *
	 * @return String See description of the method for details. May be
	 *         <code>null</code> if it could not be read.
	 * @throws JNDIException if sending the admin level search request to the directory failed.
	 */
	public String getStoreIdentifier() throws JNDIException
	{
		return getStoreIdentifier(null,0);
	}
	
	/**
	 * Returns the unique identifier of a directory.
	 * 
	 * <p>The identifier is read from the directory once and then cached.</p>
	 * 
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging - zero or positive number
	 *
	 * @return a String if successfully read from the LDAP store, otherwise <code>null</code>.
	 * @throws JNDIException if sending the admin level search request to the directory failed.
	 */
	public String getStoreIdentifier(LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		String cachedId = m_storeIdentifier;
		if (null == cachedId)
		{
			if (null == sbLogMsg)
			{
				log(new JNDILogEvent("Read directory identifier", Level.FINEST));
			}
			else if(sbLogMsg.isLoggableTerse())
			{
				StringUtil.labelTerse(sbLogMsg, "Read directory identifier", depth);
			}
			
			JNDIConnection jndiConn = null;
			
			//Ids of the replicas that have been tried
			Set<String> triedUserStores = new HashSet<>();
			
			String id = null;
			// Loops until an identifier is read or every replica has been tried. A null identifier
			// from the plugin also counts as a miss: the next pass hands the same connection back
			// as the baton, which restarts its replica. No cache is passed, so replicas are taken
			// purely in load order.
			while ((null == id) && (null != (jndiConn = getNextAdminConnection(jndiConn, null, triedUserStores, sbLogMsg, depth+1))))
			{
				try
				{
					// Only communication and socket timeout errors move on to another replica. Any
					// other JNDIException leaves the method once the connection has been returned.
					id = m_ldapStorePlugin.getStoreIdentifier(jndiConn);
				}
				catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
				{
					//try the next replica
				}
				finally
				{
					putConnection(jndiConn, sbLogMsg, depth+1);
				}
			}

			// The directory is read outside the lock, so concurrent first callers may each read
			// it. The first value stored wins, and later callers return that value. A null result
			// is not cached, so the next call reads again. When every replica fails, this method
			// returns null instead of throwing.
			synchronized (this)
			{
				cachedId = m_storeIdentifier;
				
				if(null == cachedId)
				{
					final String strDirId = id;
					m_storeIdentifier = strDirId;
					cachedId = strDirId;
				}
			}
		}
	
		return cachedId;
	}

	/**
	 * Get the identity schema for this store.
	 * Use this method to obtain the identity schema stored in an LDAP directory.
	 *
	 * @param storeCache the cache to use.
	 *
	 * @return IdentitySchema for the LDAP store.
	 * @throws JNDIException if an error occurs.
	 */
	public IdentitySchema getIdentitySchema(final StorageCache storeCache) throws JNDIException
	{
		return getIdentitySchema(storeCache,null,0);
	}

	/**
	 * Get the identity schema for this store.
	 * Use this method to obtain the identity schema stored in an LDAP directory.
	 * 
	 * @param storeCache the cache to use.
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging - zero or positive number
	 *
	 * @return IdentitySchema for the LDAP store.
	 * @throws JNDIException if an error occurs.
	 */
	public IdentitySchema getIdentitySchema(final StorageCache storeCache, LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		if (null == sbLogMsg)
		{
			log(new JNDILogEvent("Read directory schema", Level.FINEST));
		}
		else if(sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Read directory schema", depth);
		}
		
		JNDIConnection jndiconn = null;
		Set<String> triedUserStores = new HashSet<>();
		// Common replica loop. A communication or socket timeout error loops back, and
		// getNextAdminConnection restarts the failed replica before picking one not yet tried. Any
		// other JNDIException is rethrown after finally has returned the connection. The loop ends
		// only when no untried replica yields a connection.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedUserStores, sbLogMsg, depth+1)))
		{
			try
			{
				return m_ldapStorePlugin.getSchema(jndiconn);
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
				continue;
			}
			catch(JNDIException e)
			{
				//terminating for any other exception - this indicates an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			// Reached only after every replica has been tried. The caller waits
			// NO_LDAP_SERVICE_SLEEP (4000 ms) before JNDIExceptionLDAPServiceNotAvailable. The
			// other operations that end this way wait the same.
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}
		
		//If we reach this point we have no live connections to use.
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	/**
	 * This method allow one to modify the specific attribute
	 * for the specified DN with the Attribute passed
	 * using an Admin JNDIConnection object.
	 * 
	 * 
	 *  @throws JNDIException if something went wrong.
	 */
	public void modifyAttribute(final String strDN, 
		final String strAttributeName, final Object objValues,
		final StorageCache storeCache) throws JNDIException
	{
		modifyAttribute(strDN, strAttributeName, objValues, storeCache, null, 0);
	}

	/**
	 * This method allow one to modify the specific attribute
	 * for the specified DN with the Attribute passed
	 * using an Admin JNDIConnection object.
	 * 
	 * 
	 *  @throws JNDIException if something went wrong.
	 */
	public void modifyAttribute(final String strDN, 
			final String strAttributeName, final Object objValues,
			final StorageCache storeCache, LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		if (null == sbLogMsg)
		{
			StringBuilder message = new StringBuilder (256);
			message.append ("Target object dn: ").append(strDN);
			message.append (", Attribute: ").append(strAttributeName);
			log (new JNDILogEvent(message.toString(), Level.FINEST));
		}
		else if(sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Modify attribute", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", strDN, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Attribute", strAttributeName, depth+1);
		}

		JNDIConnection jndiconn = null;
		Set<String> triedList = new HashSet<>();
		
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				// processDN gets the current connection, so the DN is processed anew for each
				// replica tried.
				final String strProcessedDn = getDirTypePlugin().processDN(
					    strDN,
					    jndiconn);

				if (null != sbLogMsg)
				{
					// The pushed level covers only the directory call. Try-with-resources closes
					// the LevelState even when the call throws.
					try(LogMessageBuilder.LevelState levelState = sbLogMsg.pushLevel(Level.WARNING))
					{
						jndiconn.modifyAttribute(strProcessedDn, strAttributeName,
								objValues, sbLogMsg, depth+1);
					}
				}
				else
				{
					jndiconn.modifyAttribute(strProcessedDn, strAttributeName,
						objValues, null, 0);
				}

				return;
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}



	/**
	 * This method allow one to modify the specific attribute
	 * for the specified DN with the Attributes passed
	 * using an Admin JNDIConnection object.
	 * 
	 * 
	 *  @throws JNDIException if something went wrong.
	 */
	public void modifyAttributes(final String strDN, 
		final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> nvpCol,
		final StorageCache storeCache) throws JNDIException
	{
		modifyAttributes(strDN, nvpCol,storeCache, null, 0);
	}
	
	/**
	 * This method allow one to modify the specific attribute
	 * for the specified DN with the Attributes passed
	 * using an Admin JNDIConnection object.
	 * 
	 * 
	 *  @throws JNDIException if something went wrong.
	 */
	public void modifyAttributes(final String strDN, 
		final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> nvpCol,
		final StorageCache storeCache,
		LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		JNDIConnection jndiconn = null;
		final String attributeNames;
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Modify attributes", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", strDN, depth+1);
			attributeNames = attrNamesToSingleString(nvpCol);
			StringUtil.toStringTerse(sbLogMsg, "Attributes", attributeNames, depth+1);
		}
		else
		{
			attributeNames = null;
		}
		
		Set<String> triedUserStores = new HashSet<>();

		// Only JNDIExceptionCommunication moves on to another replica here. A
		// JNDIExceptionSocketTimeout is rethrown like any other error.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedUserStores, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn =  getDirTypePlugin().processDN(
					strDN, jndiconn);
				if (null != sbLogMsg)
				{
					try(LogMessageBuilder.LevelState levelState = sbLogMsg.pushLevel(Level.WARNING))
					{
						jndiconn.modifyAttributes(strProcessedDn, nvpCol, sbLogMsg, depth+1);
					}
				}
				else
				{
					jndiconn.modifyAttributes(strProcessedDn, nvpCol, null, 0);
				}
				return;
			}
			catch (JNDIExceptionCommunication eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	
	public void modifyAttribute(final String strDN, 
		final String strAttributeName, 
		final Collection<? extends String> values,
		final StorageCache storeCache) throws JNDIException
	{
		modifyAttribute(strDN, strAttributeName, values, storeCache, null, 0);		
	}

	/**
	 * This method allow one to modify the attribute
	 * with the specified DN and attribute Name
	 * using an Admin JNDIConnection object.
	 * 
	 * 
	 *  @throws JNDIException if something went wrong.
	 */
	public void modifyAttribute(final String strDN, 
			final String strAttributeName, 
			final Collection<? extends String> values,
			final StorageCache storeCache,
			LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		JNDIConnection jndiconn = null;
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Modify attribute", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", strDN, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Attribute", strAttributeName, depth+1);
		}

		Set<String> triedList = new HashSet<>();
		
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(
					strDN, jndiconn);
				// Built on each attempt. A null collection is passed on as a null array.
				final String[] arValues = 
					(null != values) ? values.toArray(new String[values.size()]) : null;

				if (null != sbLogMsg)
				{
					try(LogMessageBuilder.LevelState levelState = sbLogMsg.pushLevel(Level.WARNING))
					{
						jndiconn.modifyAttribute(strProcessedDn, strAttributeName, 
							arValues, sbLogMsg, depth+1);
					}
				}
				else
				{
					jndiconn.modifyAttribute(strProcessedDn, strAttributeName, 
						arValues, null, 0);
				}

				return;
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	public void getObject(String person, Collection<? extends String> attrs, 
			final WritableDataSource<String> writableData,
			final StorageCache storeCache) 
		throws JNDIException
	{
		getObject(person, attrs, writableData, storeCache, null, 0);
	}

	/**
	 * Reads the requested attributes of an LDAP object into the
	 * given writable data source.
	 * 
	 * @param person DN of the object.
	 * @param attrs Attributes to read.
	 * @param writableData Receives the attribute values.
	 * @param storeCache Caching to use
	 * @throws JNDIException if something went wrong.
	 */
	public void getObject(String person, Collection<? extends String> attrs, 
			final WritableDataSource<String> writableData,
			final StorageCache storeCache,
			LogMessageBuilder sbLogMsg, int depth) 
		throws JNDIException
	{
		if (null == sbLogMsg)
		{
			StringBuilder message = new StringBuilder (256);
			message.append ("Target object dn: ").append(person).append('\n');
			if (null != attrs && !attrs.isEmpty())
			{
				for (Iterator<? extends String> itAttrs=attrs.iterator();itAttrs.hasNext();)
				{
					message.append (" Attr: ").append(itAttrs.next()).append('\n');
				}
			}
			else
			{
				//Attrs is empty or null.
				message.append ("Attrs: null or zero.");
			}
			log (new JNDILogEvent(message.toString(), Level.FINEST));
		}
		else if(sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Get object", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", person, depth+1);
			if (!CollectionUtil.isEmpty(attrs))
			{
				StringUtil.toStringTerse(sbLogMsg, "Attributes", StringUtil.toSingleString(attrs), depth+1);
			}
			else
			{
				StringUtil.messageTerse(sbLogMsg, "No attributes requested", depth+1);
			}
		}
		
		JNDIConnection jndiconn = null;
		Set<String> triedList = new HashSet<>();
		
		// As in modifyAttributes, only JNDIExceptionCommunication moves on. A socket timeout is
		// rethrown.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(person, jndiconn);

				jndiconn.getObject(strProcessedDn, attrs, writableData, sbLogMsg, depth+1);
				return;
			}
			catch (JNDIExceptionCommunication eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for all other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	public SearchResult getObject(String person, Collection<? extends String> attrs, 
			final StorageCache storeCache) 
		throws JNDIException
	{
		return getObject(person, attrs, storeCache, null, 0);
	}

	/**
	 * This will get an LDAP Object and return it as a search result.
	 * 
	 * @param person DN of the object.
	 * @param attrs Attributes to read; <code>null</code> for all attributes.
	 * @param storeCache Caching to use
	 * @throws JNDIException if something went wrong.
	 */
	public SearchResult getObject(String person, Collection<? extends String> attrs, 
			final StorageCache storeCache, 
			LogMessageBuilder sbLogMsg, int depth) 
		throws JNDIException
	{
		if (null == sbLogMsg)
		{
			StringBuilder message = new StringBuilder (256);
			message.append ("Target object dn: ").append(person).append('\n');

			if (null != attrs && !attrs.isEmpty())
			{
				for (Iterator<? extends String> itAttrs=attrs.iterator();itAttrs.hasNext();)
				{
					message.append (" Attr: ").append(itAttrs.next()).append('\n');
				}
			}
			else
			{
				//Attrs is empty or null.
				message.append ("Attrs: null or zero.");
			}
			log (new JNDILogEvent(message.toString(), Level.FINEST));
		}
		else if(sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Get object", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", person, depth+1);
			if (!CollectionUtil.isEmpty(attrs))
			{
				StringUtil.toStringTerse(sbLogMsg, "Attributes", StringUtil.toSingleString(attrs), depth+1);
			}
			else if (null == attrs)
			{
				// Null attrs asks for all attributes, while an empty collection asks for none.
				StringUtil.messageTerse(sbLogMsg, "All attributes requested", depth+1);
			}
			else
			{
				StringUtil.messageTerse(sbLogMsg, "No attributes requested", depth+1);
			}
		}

		JNDIConnection jndiconn = null;
		Set<String> triedList = new HashSet<>();
		
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(person, jndiconn);

				if (null != sbLogMsg)
				{
					try(LogMessageBuilder.LevelState levelState = sbLogMsg.pushLevel(Level.WARNING))
					{
						return jndiconn.getObject(strProcessedDn, attrs, sbLogMsg, depth+1);
					}
				}
				else
				{
					return jndiconn.getObject(strProcessedDn, attrs, null, 0);
				}
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	public void deleteObject(String strDN, 
			final StorageCache storeCache) 
		throws JNDIException
	{
		deleteObject(strDN, storeCache, null, 0);
	}

	/**
	 * This deletes the object with the given DN.
	 * 
	 * @param strDN Object DN such as cn=b,o=example.
	 * @throws JNDIException If the DN does not exist or some kind of comm error.
	 */
	public void deleteObject(String strDN, 
			final StorageCache storeCache,
			LogMessageBuilder sbLogMsg, int depth) 
		throws JNDIException
	{
		JNDIConnection jndiconn = null;
		
		Set<String> triedList = new HashSet<>();
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Delete object", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", strDN, depth+1);
		}

		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(strDN, jndiconn);
	
				jndiconn.deleteObject(strProcessedDn);
				return;
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	public void createObject(final String containerBase, 
		 final String userName, 
		 final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> nvpCol, StorageCache storeCache) throws JNDIException 
	{
		createObject(containerBase, userName, nvpCol, storeCache, null, 0);
	}

	/**
	 * This creates an object in the directory.
	 * 
	 * @param containerBase DN of the container.
	 * @param userName Name of the new object. 
	 * @param nvpCol Attribute names and values; entries without values are skipped.
	 * @param storeCache the cache to use.
	 * @throws JNDIException on error. See base class.
	 */
	public void createObject(final String containerBase, 
		 final String userName, 
		 final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> nvpCol, StorageCache storeCache,
		 LogMessageBuilder sbLogMsg, int depth) throws JNDIException 
	{
		JNDIConnection jndiconn = null;
		
		Set<String> triedList = new HashSet<>();
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Create object", depth);
			StringUtil.toStringTerse(sbLogMsg, "Container", containerBase, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Attributes", attrNamesToSingleString(nvpCol), depth+1);
		}
		
		// Attributes are built once and reused on every replica attempt. Entries with an empty
		// value collection are left out. For the rest, the first value creates the attribute and
		// the others are added, so mail with values a and b becomes one attribute with two values.
		Attributes attributes = new BasicAttributes();
		Iterator<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> it = nvpCol.iterator();
		while (it.hasNext())
		{
			Map.Entry<? extends String, ? extends Collection<? extends Object>> next = it.next();
			if (!next.getValue().isEmpty())
			{
				Iterator<? extends Object> itValues = next.getValue().iterator();
				Attribute attribute = new BasicAttribute(next.getKey(), itValues.next());
				while (itValues.hasNext())
				{
					attribute.add(itValues.next());
				}
				attributes.put(attribute);
			}
		}

		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(containerBase, jndiconn);

				// Only the container DN passes through processDN. userName is sent as given.
				jndiconn.createObject(strProcessedDn, userName, attributes);
				return;
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for any other error
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	/**
	 * This queries the user store for the requested LDAP entries 
	 * residing in the specified LDAP user container.
	 * 
	 * @param strContainerLdapSubtree DN of the container.
	 *
	 * @param arstrAttributes Attributes to read.
	 * @param strFilter Search filter.
	 * @param storeCache the cache to use.
	 * @return Collection of the children found.
	 * @throws JNDIException when a store exception occurs.
	 */
	public Collection<? extends SimpleWritableDataSource> getChildren(final String strContainerLdapSubtree, 
		final Collection<? extends String> arstrAttributes, 
		final  String strFilter, 
		final StorageCache storeCache) throws JNDIException
	{
		JNDIConnection jndiconn = null;
		Set<String> triedStorages = new HashSet<>();
		// No log builder is used, so connection handling here is not traced.
		while(null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedStorages, null, 0)))
		{
			try
			{
				final String strProcessedDn = getDirTypePlugin().processDN(
					strContainerLdapSubtree, jndiconn);

				return jndiconn.getChildren(
					strProcessedDn, 
					arstrAttributes, 
					strFilter);
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for all other exceptions, these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				//put back the connection
				putConnection(jndiconn, null, 0);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	/**
	 * Do an LDAP search using administrator credentials.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param attrs List of attributes to retrieve.  Use null for all attributes.
	 * @param scope Search scope.  Typically one level or subtree.
	 * @param storeCache the cache to use.
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (final String base, final String filter, final Collection<? extends String> attrs, final int scope, final StorageCache storeCache)
	{
		return doAdminSearch(base, filter, attrs, scope, storeCache, null, 0);
	}
	
	/**
	 * Do an LDAP search using administrator credentials.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param attrs List of attributes to retrieve.  Use null for all attributes.
	 * @param scope Search scope.  Typically one level or subtree.
	 * @param storeCache the cache to use.
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (final String base, final String filter, final Collection<? extends String> attrs, final int scope, final StorageCache storeCache,
		LogMessageBuilder sbLogMsg, int depth)
	{
		SearchControls controls = new SearchControls();
		controls.setSearchScope(scope);
		if (null != attrs)
		{
			// Null attrs leaves SearchControls returning all attributes. An empty collection gives
			// an empty array, which requests none.
			controls.setReturningAttributes(attrs.toArray(new String[attrs.size()]));
		}
		
		return doAdminSearch(base, filter, controls, storeCache, sbLogMsg, depth);
	}

	/**
	 * Do an LDAP search using administrator credentials.
	 * The results are wrapped in a {@link SearchResultIterable}.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param attrs List of attributes to retrieve.  Use null for all attributes.
	 * @param scope Search scope.  Typically one level or subtree.
	 * @param storeCache the cache to use.
	 *
	 * @return Iterable&lt;SearchResult&gt; listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterable<? extends SearchResult> doAdminSearchEx(String base, String filter,
            Collection<? extends String> attrs, int scope, StorageCache storeCache)
	{
		return doAdminSearchEx(base, filter, attrs, scope, storeCache,null,0);
	}

	/**
	 * Do an LDAP search using administrator credentials.
	 * The results are wrapped in a {@link SearchResultIterable}.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param attrs List of attributes to retrieve.  Use null for all attributes.
	 * @param scope Search scope.  Typically one level or subtree.
	 * @param storeCache the cache to use.
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging
	 *
	 * @return Iterable&lt;SearchResult&gt; listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterable<? extends SearchResult> doAdminSearchEx(String base, String filter,
	                                                        Collection<? extends String> attrs, int scope, StorageCache storeCache,
		LogMessageBuilder sbLogMsg, int depth)
	{
		// The iterable wraps a single iterator, so it can be traversed only once.
		return new SearchResultIterable<SearchResult>(doAdminSearch(base, filter, attrs, scope, storeCache, sbLogMsg, depth));
	}

	/**
	 * Do an LDAP search using administrator credentials.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param ctls Search controls indicating such as attributes list and search scope.
	 * @param storeCache the cache to use.
	 *
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (final String base, final String filter, final SearchControls ctls, final StorageCache storeCache)
	{
	
		return doAdminSearch(base, filter, ctls, storeCache, null, 0);
	}
	
	/**
	 * Do an LDAP search using administrator credentials.
	 *
	 *
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param ctls Search controls indicating such as attributes list and search scope.
	 * @param storeCache the cache to use.
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging
	 *
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (
			final String base, 
			final String filter, 
			final SearchControls ctls,
			final StorageCache storeCache,
			LogMessageBuilder sbLogMsg,
			int depth)
	{
		// No request controls and no holder for response controls.
		return doAdminSearch(base, filter, ctls, (Control [])null, (Control[][])null, storeCache, sbLogMsg, depth);
	}
	
	/**
	 * Do an LDAP search using administrator credentials.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param ctls Search controls indicating such as attributes list and search scope.
	 * @param requestControls controls for search request
	 * @param responseControls controls for search response
	 * @param storeCache the cache to use.
	 *
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (
			final String base, final String filter, final SearchControls ctls, Control[] requestControls, Control[][] responseControls,
			final StorageCache storeCache)
	{
		return doAdminSearch(base, filter, ctls, requestControls, responseControls,
				storeCache, null, 0);
	}

	/**
	 * Do an LDAP search using administrator credentials.
	 * @param base Directory root of search (such as o=example).
	 * @param filter LDAP filter text.  Like (objectclass=*).
	 * @param ctls Search controls indicating such as attributes list and search scope.
	 * @param requestControls controls for search request
	 * @param responseControls controls for search response
	 * @param storeCache the cache to use.
	 *
	 * @return Iterator listing results based on search parameters.  The order is determined by the
	 *		underlying directory (no sorting is actively done during a search).
	 *		Never <code>null</code>.
	 */
	public Iterator<SearchResult> doAdminSearch (
			final String base, final String filter, final SearchControls ctls,
			Control[] requestControls, Control[][] responseControls,
			final StorageCache storeCache, LogMessageBuilder sbLogMsg, int depth)
	{
		JNDIConnection jndiconn = null;
		// Results are collected here so the connection can be returned in finally before the
		// caller iterates.
		final List<SearchResult> retVal = new LinkedList<>();
		final String requestControlsCount = (null == requestControls) ? "0" : (""+requestControls.length);
		String strAttributes = "";
		String[] attrs = ctls.getReturningAttributes();
		if (null != attrs)
		{
			strAttributes = StringUtil.toSingleString(attrs);
		}
		String searchScope = SearchScope.fromNumber(ctls.getSearchScope()).toXml();
		if (null == sbLogMsg)
		{
			log (new JNDILogEvent("Base context: " + base +
					", Filter: " + filter + 
					", Scope: " + searchScope +
					", Attributes: " + strAttributes + 
					", Request Controls: " + requestControlsCount, Level.FINEST));
		}
		else if(sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Admin search", depth);
			StringUtil.toStringTerse(sbLogMsg, "Context", base, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Scope", searchScope, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Filter", filter, depth+1);
			
			if (sbLogMsg.isLoggableVerbose())
			{
				StringUtil.toStringVerbose(sbLogMsg, "Attributes", strAttributes, depth+1);
				StringUtil.toStringVerbose(sbLogMsg, "Request controls", requestControls, depth+1);
				StringUtil.toStringVerbose(sbLogMsg, "Response controls", responseControls, depth+1);
			}
		}

		Set<String> triedList = new HashSet<>();
		
		// Unlike the other operations, this method never throws. A communication or socket timeout
		// error moves on to the next replica. Any other failure ends the loop and returns whatever
		// was collected, possibly nothing.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			if(null == sbLogMsg)
			{
				log (new JNDILogEvent("Try connection: " + jndiconn.getUserStoreReplica().getHost(), Level.FINEST));
			}
			else
			{
				if (sbLogMsg.isLoggableVerbose())
				{
					StringUtil.toStringVerbose(sbLogMsg, "Try connection", jndiconn.getUserStoreReplica().getHost(), depth+1);
				}
			}
			
			try
			{
				try
				{
					NamingEnumeration<SearchResult> NamingEnumeration;
					final String processedBase = getDirTypePlugin().processDN(base, jndiconn);	
					if (null != sbLogMsg)
					{
						try(LogMessageBuilder.LevelState levelState = sbLogMsg.pushLevel(Level.WARNING))
						{
							NamingEnumeration = jndiconn.doSearch(
									processedBase, ctls, filter, requestControls, responseControls,
									sbLogMsg, depth+2);
						}
					}
					else
					{
						NamingEnumeration = jndiconn.doSearch(
								processedBase, ctls, filter, requestControls, responseControls,
								null, 0);
					}
					
					// All results are read while the connection is held, and the caller gets an
					// iterator over the copy. A PartialResultException stops the reading but keeps
					// what was gathered and counts as success.
					while (NamingEnumeration.hasMore())
					{
						retVal.add(NamingEnumeration.next());
					}
				}
				catch (PartialResultException ePartial)
				{
					if (null == sbLogMsg)
					{
						log (new JNDILogEvent("Searching for LDAP object: base: " + base + ", filter: " + filter, Level.FINEST, ePartial));
					}
					else if (sbLogMsg.isLoggableVerbose())
					{
						StringUtil.toStringVerbose(sbLogMsg, "Partial result reported", ePartial.toString(), depth+2);
					}
				}

				if (null == sbLogMsg)
				{
					log (new JNDILogEvent("Found " + retVal.size() + " results.", Level.FINEST));
				}
				else if (sbLogMsg.isLoggableTerse())
				{
					StringUtil.toStringTerse(sbLogMsg, "Result count", retVal.size(), depth+2);
				}
				
				return retVal.iterator();
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				if (null == sbLogMsg)
				{
					log (new JNDILogEvent("While performing a LDAP search: Base context: " + base +
							", Filter: " + filter + 
							", Scope: " + ctls.getSearchScope(), Level.FINEST, eComm));
				}
				else if (sbLogMsg.isLoggableTerse())
				{
					StackUtil.logThrowable(sbLogMsg, "Communication error while performing search", eComm, depth+2);
				}
				//try the next replica
				continue;
			}
			catch (JNDIExceptionNameNotFound e)
			{
				// The base or an entry was not found. The search ends here without trying other
				// replicas. With a log builder, the break after finally does this.
				if (null == sbLogMsg)
				{
					log (new JNDILogEvent("No hits for search.", Level.FINEST, e));
					break;
				}
				else if (sbLogMsg.isLoggableTerse())
				{
					StringUtil.toStringTerse(sbLogMsg, "Result count", 0, depth+2);
				}
			}
			catch (Exception e)
			{
				// Any other failure also ends the search. With a log builder, the break after
				// finally applies once the connection has been returned.
				if (null == sbLogMsg)
				{
					log (new JNDILogEvent("While performing a LDAP search: Base context: " + base +
							", Filter: " + filter + 
							", Scope: " + ctls.getSearchScope(), Level.FINEST, e));
					break;
				}
				else if (sbLogMsg.isLoggableTerse())
				{
					StackUtil.logThrowable(sbLogMsg, "Error while performing search", e, depth+2);
				}
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
			//only communication errors move on to another replica
			break;
		}
		
		// jndiconn is null only when the loop ran out of replicas. After a break it still refers
		// to the last connection used.
		if (null == jndiconn)
		{
			if (null == sbLogMsg)
			{
				log(new JNDILogEvent("Unable to obtain non-null connection.", Level.FINEST));
			}
			else if(sbLogMsg.isLoggableTerse())
			{
				StringUtil.messageTerse(sbLogMsg, "Unable to obtain a connection", depth+1);
			}
		}
		
		return retVal.iterator();
	}
	
	/**
	 * Extended operation using the administrator credentials.
	 *
	 * @param request Operation identifier and arguments.
	 * @param storeCache the cache to use.
	 *
	 * @return Operation response.
	 * @throws JNDIException on error.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest request, StorageCache storeCache) throws JNDIException
	{
		return extendedOperation(request, storeCache, null, 0);
	}
	
	/**
	 * Extended operation using the administrator credentials.
	 *
	 * @param request Operation identifier and arguments.
	 * @param storeCache the cache to use.
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging
	 *
	 * @return Operation response.
	 * @throws JNDIException on error.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest request,
		final StorageCache storeCache, LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		JNDIConnection jndiconn = null;
		
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Extended operation", depth);
			StringUtil.toStringTerse(sbLogMsg, "Identifier", request.getID(), depth+1);
		}
		Set<String> triedList = new HashSet<>();
		
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				// The request is sent unchanged. Nothing in it passes through processDN.
				return jndiconn.extendedOperation(request);
			}
			catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for all other JNDIExceptions as these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		//we do not have a single connection so throw
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}
	
	public String passwordRetrievalOperation (final String targetDN, final String retrieval_method, final StorageCache storeCache) 
			throws JNDIException
	{
		return passwordRetrievalOperation(targetDN, retrieval_method, storeCache, null, 0);
	}
	
	/**
	 * Retrieves the password of the target DN using an admin connection.
	 * @param targetDN DN of the target object.
	 * @param retrieval_method Retrieval type.
	 * @param storeCache the cache to use.
	 * @return String if available (otherwise null)
	 */
	public String passwordRetrievalOperation (final String targetDN, final String retrieval_method, final StorageCache storeCache, LogMessageBuilder sbLogMsg, int depth) 
			throws JNDIException
	{
		JNDIConnection jndiconn = null;
		
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Password retrieval", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", targetDN, depth+1);
			StringUtil.toStringTerse(sbLogMsg, "Type", retrieval_method, depth+1);
		}
		Set<String> triedList = new HashSet<>();
		
		while (null != (jndiconn = getNextAdminConnection(jndiconn, storeCache, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				// The target DN is processed against each connection tried.
				return jndiconn.passwordRetrieval(
					getDirTypePlugin().processDN(targetDN, jndiconn), retrieval_method);
			}
			catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//terminating for all other JNDIExceptions as these indicate an error occurred with the connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		//we do not have a single connection so throw
		throw new JNDIExceptionLDAPServiceNotAvailable();		
	}	
	
	public SchemaDescriptor getSchema (final String entry) throws JNDIException
	{
		return getSchema(entry, null, 0);
	}

	/**
	 * Reads schema attached to an entry and returns the read-attributes and classes.
	 *
	 * @param entry Known entry, distinguished name.
	 * @return Schema interpretation
	 * @throws JNDIException usual cases.
	 */
	public SchemaDescriptor getSchema (final String entry, LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		JNDIConnection jndiconn = null;
		
		if (null != sbLogMsg && sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Read schema", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", entry, depth+1);
		}
		
		Set<String> triedList = new HashSet<>();
		
		// No cache is passed, so replicas are taken purely in load order.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, null, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				return jndiconn.getSchema(getDirTypePlugin().processDN(entry, jndiconn));
			}
			catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			catch(JNDIException e)
			{
				//for all other JNDIExceptions throw as these indicate an error with connection
				throw e;
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//We found no connections so sleep before failing outright.
		try
		{
			Thread.sleep(NO_LDAP_SERVICE_SLEEP);
		}
		catch(Throwable t)
		{
			//Ignored
		}

		//we do not have a single connection so throw
		throw new JNDIExceptionLDAPServiceNotAvailable();
		
	}
	
	/**
	 * This method authenticates a user against the store.
	 * @param strQualifiedDN Fully Qualified DN of the user.
	 * @param strPassword The user's password.
	 * @param storage Cache implementation passed to the method
	 * @param objectsToSign If not null, receives the authenticated plugin cookies.
	 * @throws JNDIException on failure to authenticate.
	 */
	public void authenticateUser (final String strQualifiedDN, final String strPassword, final StorageCache storage, final Map<String, Object> objectsToSign) throws JNDIException
	{
		authenticateUser(strQualifiedDN, strPassword, storage, objectsToSign, null, 0);
	}
	
	/**
	 * This method authenticates a user against the store.
	 * @param strQualifiedDN Fully Qualified DN of the user.
	 * @param strPassword The user's password.
	 * @param storage Cache implementation passed to the method
	 * @param objectsToSign If not null, receives the authenticated plugin cookies.
	 * @throws JNDIException on failure to authenticate.
	 */
	public void authenticateUser (final String strQualifiedDN,
			final String strPassword, final StorageCache storage,
			final Map<String, Object> objectsToSign,
		LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		//Start time, used for the monitored operation duration.
		final long lStart = System.currentTimeMillis();

		if (null == sbLogMsg)
		{
			if (isLoggable(Level.INFO))
			{
				log(new JNDILogEvent("AuthenticateUser: User Store: " + getDisplayName() + ", User DN: " + strQualifiedDN, Level.INFO, LogAudience.SUPPORT));
			}
		}
		else if (sbLogMsg.isLoggableTerse())
		{
			StringUtil.labelTerse(sbLogMsg, "Authenticate user", depth);
			StringUtil.toStringTerse(sbLogMsg, "DN", strQualifiedDN, depth+1);
		}
		
		Map<String, String> hmUserObjectDetails = null;
		Map<String, String> hmOpDetails = null;

		if (null != m_monitoringListener && 
				m_monitoringListener.isOperationDetailsEnabled())
		{
			hmUserObjectDetails = new HashMap<>();
			hmUserObjectDetails.put("UserDN", strQualifiedDN);
			hmOpDetails = new HashMap<>();
		}
		
		// Loops only on communication or socket timeout errors, and each pass starts a fresh
		// replica search from the cache entry. Success breaks out, and any other JNDIException
		// ends the method.
		for (;;)
		{
			JNDIConnection jndiconn = null;
			
			try
			{
				// No connection exists yet, so the plugin processes the DN without one.
				// getNextUserConnection passes the result through processDN again for each
				// replica.
				final String strProcessedDn = 
					getDirTypePlugin().processDN(strQualifiedDN, null);

				jndiconn = getNextUserConnection(strProcessedDn, strPassword, storage, sbLogMsg, depth+1);
				// Null means no replica produced a bound connection: each one returned null or was
				// being restarted.
				if (null == jndiconn)
				{
					if (null != hmOpDetails)
					{
						hmOpDetails.put("Exception", "LDAP Service Not Available: Null Connection");
						final long lDuration = System.currentTimeMillis() - lStart;
						
						m_monitoringListener.addOperationDetails(
						    "AuthenticateUser",
						    "<unavailable>", hmUserObjectDetails, hmOpDetails,
						    lDuration, false);
						
						// Logged only when operation details are being collected, since it sits
						// inside the hmOpDetails check. The same holds for the INFO and WARNING
						// entries below.
						if (isLoggable(Level.SEVERE))
						{
							log(new JNDILogEvent("AuthenticateUser: LDAP service not available: null connection.", Level.SEVERE));
						}
					}
					
					//We found no connections so sleep before failing outright.
					try
					{
						Thread.sleep(NO_LDAP_SERVICE_SLEEP);
					}
					catch(Throwable t)
					{
						//Ignored
					}
			
					throw new JNDIExceptionLDAPServiceNotAvailable();
				}

				// Cookies are copied only after a successful bind. Keys already in objectsToSign
				// are overwritten.
				if (null != objectsToSign)
				{
					objectsToSign.putAll(m_hmAuthenticatedPluginCookies);
				}
				
				if (null != hmOpDetails)
				{
					final long lDuration = System.currentTimeMillis() - lStart;
					final String strJNDIId = jndiconn.getId();
					
					m_monitoringListener.addOperationDetails(
					    "AuthenticateUser", strJNDIId, hmUserObjectDetails,
					    hmOpDetails, lDuration, true);
					if (isLoggable(Level.INFO))
					{
						log(new JNDILogEvent("AuthenticateUser: success.", Level.INFO));
					}
				}
				// The successful bind is the authentication. The connection is handed back to its
				// replica in finally.
				break;
			}
			catch (JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				continue; //try again for another connection
			}
			catch(JNDIException e)
			{
				if (null != hmOpDetails)
				{
					// At most four class names from e downwards are included.
					hmOpDetails.put("Exception", "The Connection Bind Threw: " + getExceptionDescription(e, 4));
					final long lDuration = System.currentTimeMillis() - lStart;
					// jndiconn is still null when getNextUserConnection itself threw, hence the
					// placeholder.
					final String strJNDIId =
						jndiconn != null ? jndiconn.getId() : "[Unknown]";

					m_monitoringListener.addOperationDetails(
					    "AuthenticateUser", strJNDIId, hmUserObjectDetails,
					    hmOpDetails, lDuration, false);
					if (isLoggable(Level.WARNING))
					{
						log(new JNDILogEvent("AuthenticateUser: Exception on Create Connection: " + e.toString(),
								Level.WARNING));
					}
				}

				throw e;
			}
			finally
			{
				// jndiconn is null when no connection was obtained, and putConnection dereferences
				// its argument, so the check is needed.
				if (null != jndiconn)
				{
					putConnection(jndiconn, sbLogMsg, depth+1);
				}
			}
		}
	}
	
	public LDAPStorePlugin.LoginPolicyResult checkLoginPolicy(final String userDn) throws JNDIException
	{
		// The builder is closed once the check returns or throws.
		final LogMessageBuilder builder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger());
		try(final LogMessageBuilder logBuilder = builder)
		{
			return checkLoginPolicy(userDn, builder, 0);
		}
	}
	
	public LDAPStorePlugin.LoginPolicyResult checkLoginPolicy(final String userDn,
		LogMessageBuilder sbLogMsg, int depth) throws JNDIException
	{
		StringUtil.messageTerse(sbLogMsg, "Perform login policy check, if available", depth);
		
		//find a connection from one of the replicas and perform login policy check
		JNDIConnection jndiconn = null;
		final Set<String> triedList = new HashSet<>();
		
		// When every replica fails, this throws a plain JNDIException at once, without the
		// NO_LDAP_SERVICE_SLEEP wait the other operations use.
		while (null != (jndiconn = getNextAdminConnection(jndiconn, null, triedList, sbLogMsg, depth+1)))
		{
			try
			{
				// Only communication and socket timeout errors move on. Anything else from the
				// plugin leaves at once, after the connection is returned.
				return getDirTypePlugin().checkLoginPolicy(userDn, jndiconn, sbLogMsg, depth+1);
			}
			catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
			{
				//try the next replica
			}
			finally
			{
				putConnection(jndiconn, sbLogMsg, depth+1);
			}
		}
		
		//we do not have a single connection so throw
		throw new JNDIException("No admin connection is available");
	}
	
	/**
	 * Get a user connection from the replicas of this user store.
	 * If a cache is supplied, the replica it names is tried first;
	 * then the other replicas are tried in load order.
	 *	
	 * @param strProcessedDn The processed DN of the user.
	 * @param strPassword User's password.
	 * @param storage Cache of the last replica used for this store.
	 * @return JNDIConnection User connection bound with the specified
	 *	DN and password. If one cannot be obtained then
	 *	<code>null</code> is returned.
	 */
	private JNDIConnection getNextUserConnection (final String strProcessedDn, 
			final String strPassword, final StorageCache storage,
			LogMessageBuilder sbLogMsg, int depth)
		throws JNDIException
	{
		JNDIConnection connection = null;
		
		// Ids of the replicas that have been tried.
		Set<String> tested = new HashSet<>();
		
		// STEP 1: get from cache
		if (null != storage)
		{
			// Same key as the admin path, so with a shared cache, user binds and admin connections
			// record the same last-used replica.
			String replicaId = storage.getItem(getId());
			if (null != replicaId)
			{
				final JNDIStoreReplica expectedReplica=CollectionUtil.findById(replicaId, m_arReplicas);
				
				if (null != expectedReplica)
				{
					if (!expectedReplica.isBeingRestarted())
					{
						tested.add(expectedReplica.getId());
						replicaConsideredForConnection(expectedReplica);
						
						// JNDIExceptionLDAPServiceNotAvailable, communication and socket timeout
						// errors from the cached replica fall through to the others; the latter two
						// restart it. Any other JNDIException, such as a refused bind, leaves this
						// method.
						try
						{
							// connection is still null here, so processDN runs without a
							// connection.
							connection = expectedReplica.getUserConnection(getDirTypePlugin().processDN(strProcessedDn, connection), strPassword, sbLogMsg, depth+1);
							if (null != connection)
							{
								gotUserConnection(expectedReplica);
								return connection;
							}
						}
						catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
						{
							expectedReplica.restart("Get next user connection - failed replica", sbLogMsg, depth+1);
						}
						catch(JNDIExceptionLDAPServiceNotAvailable e)
						{
							//fall through to the other replicas
						}				
					}
					else
					{
						replicaIgnored(expectedReplica);
					}
				}
			}
		}

		
		// STEP 2: get from other replicas in the store
		for (final JNDIStoreReplica next : getUserStoreReplicasInLoadOrder())
		{
			// The cached replica is already in tested and is skipped. Ids are marked tried even
			// when the replica is being restarted.
			if(!tested.contains(next.getId()))
			{
				replicaConsideredForConnection(next);
				tested.add(next.getId());
				if (!next.isBeingRestarted())
				{
					// A communication or socket timeout error restarts the replica and moves on;
					// any other exception ends the search and reaches authenticateUser. connection
					// is null on every call, since a non-null one returns at once.
					try
					{
						connection = next.getUserConnection(getDirTypePlugin().processDN(strProcessedDn, connection), strPassword, sbLogMsg, depth+1);
					}
					catch(JNDIExceptionCommunication | JNDIExceptionSocketTimeout eComm)
					{
						next.restart("Get next user connection - failed replica", sbLogMsg, depth+1);
						continue;
					}

					if (null != connection)
					{
						//we have a successful connection, add to cache if one supplied
						if(null !=storage)
						{
							// Step 1 of the next call with this cache tries this replica first.
							storage.putItem(getId(), next.getId());
						}
						
						gotUserConnection(next);
						return connection;
					}
				}
				else
				{
					replicaIgnored(next);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Get the next admin connection from a replica that has not been tried yet.
	 *	
	 * @param baton current connection; its replica is restarted if not null
	 * @param storageCache the cache implementation used
	 * @param replicasTried Ids of the replicas that have been tried already.
	 * @param sbLogMsg Log Message Builder - could be <code>null</code>
	 * @param depth nested depth for logging
	 * @return an admin connection, or <code>null</code> if none could be obtained
	 */
	private JNDIConnection getNextAdminConnection
	(
		JNDIConnection baton,
		StorageCache storageCache, 
		Set<String> replicasTried,
		LogMessageBuilder sbLogMsg,
		int depth
	)
	{
		JNDIConnection connection = null;
		
		if (null != sbLogMsg)
		{
			if (sbLogMsg.isLoggableVerbose())
			{
				StringUtil.labelVerbose(sbLogMsg, "Get next available admin connection", depth);
			}
		}
		
		//a previous connection means its replica failed, so restart that replica
		if(null != baton)
		{
			// Callers pass back the connection whose call just failed, after putConnection has
			// already returned it. So the failed replica is restarted only once its connection is
			// back. The first call of an operation passes null and restarts nothing.
			final JNDIStoreReplica userStoreReplica = baton.getUserStoreReplica();
			if (null != userStoreReplica)
			{
				userStoreReplica.restart("Get next connection - failed replica", sbLogMsg, depth+1);
			}
		}
		
		//check cache - if present skip the normal lookup process
		if (null != storageCache)
		{
			// The cache key is getId(). After initiateShutdown that is the thread-prefixed
			// shutdown id, so entries stored under the original id are no longer found.
			final String cachedStore = storageCache.getItem(getId());
			
			//The cached replica is only tried on the first attempt.
			if (replicasTried.isEmpty() && null != cachedStore)
			{
				// replicasTried is empty only on the first call of an operation, so the cached
				// replica is tried at most once. Its id enters the set before the attempt, so a
				// cached replica that gives no connection is also skipped by the load-order loop
				// below.
				final JNDIStoreReplica expectedReplica=CollectionUtil.findById(cachedStore, m_arReplicas);
			
				if (null != expectedReplica && !expectedReplica.isBeingRestarted())
				{
					replicasTried.add(expectedReplica.getId());
					replicaConsideredForConnection(expectedReplica);
					connection = expectedReplica.getAdminConnection(sbLogMsg, depth+1);
					if (null != connection)
					{
						// A cache hit returns without rewriting the cache entry and without
						// calling gotAdminConnection. Both happen only in the load-order loop.
						return connection;
					}
				}
			}
		}
		
		//step through list of replicas & find the first one that we haven't tried & not being restarted
		for (final JNDIStoreReplica next : getUserStoreReplicasInLoadOrder())
		{
			// A replica is marked tried before the restart check, so one being restarted is
			// skipped for the rest of this operation even if it comes back meanwhile. Replicas are
			// told apart only by id: of two replicas with the same id, only the first one reached
			// is tried.
			if(!replicasTried.contains(next.getId()))
			{
				replicaConsideredForConnection(next);
				replicasTried.add(next.getId());
				if (!next.isBeingRestarted())
				{
					connection = next.getAdminConnection(sbLogMsg, depth+1);
					//found one - we are done
					if (null != connection)
					{
						//we have a successful connection, add to cache if one supplied
						if(null !=storageCache)
						{
							// The next operation that uses this cache starts with this replica.
							storageCache.putItem(getId(), next.getId());
						}
						gotAdminConnection(next);
						return connection;
					}
				}
				else
				{
					replicaIgnored(next);
				}
			}
		}
		
		//If we reach this point we have no live connections to use.
		return null;
	}

	private void putConnection(JNDIConnection baton,
		LogMessageBuilder sbLogMsg, int depth)
	{
		// The connection goes back to the replica it came from. One without a replica is not
		// handed anywhere. baton must not be null.
		final JNDIStoreReplica userStoreReplica = baton.getUserStoreReplica();
		
		if (null != userStoreReplica)
		{
			userStoreReplica.putConnection(baton, sbLogMsg, depth);
		}
	}
	
	public void replicaConsideredForConnection(final JNDIStoreReplica replica)
	{
		if (null != m_monitoringListener)
		{
			m_monitoringListener.replicaConsideredForConnection(replica.getDisplayName(), replica.getHost());
		}
	}
	
	public void replicaIgnored(final JNDIStoreReplica replica)
	{
		if (null != m_monitoringListener)
		{
			m_monitoringListener.replicaIgnored(replica.getDisplayName(), replica.getHost());
		}
	}
	
	public void gotUserConnection(final JNDIStoreReplica replica)
	{
		if (null != m_monitoringListener)
		{
			m_monitoringListener.gotUserConnection(replica.getDisplayName(), replica.getHost());
		}
	}
	
	public void gotAdminConnection(final JNDIStoreReplica replica)
	{
		if (null != m_monitoringListener)
		{
			m_monitoringListener.gotAdminConnection(replica.getDisplayName(), replica.getHost());
		}
	}

	/**
	 * Writes an XML representation of this JNDIStore object.
	 * @param writer XML stream writer. 
	 */
	@Override
	public void toXml (final XMLStreamWriter writer) throws XMLStreamException
	{
		XMLUtil.startElementNS(writer, Namespace.NULL, "UserStore");

		XMLUtil.setAttributeNS(writer, Namespace.NULL, "id", getId());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "displayName", getDisplayName());			
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "directoryName", getDirectoryName());
		// Only the admin user name is written. The admin password is not part of the XML.
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "adminUserName", getAdminUsername());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "idleTimeout", getIdleLdapConnectionTimeout());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "allowRebind", isUserConnectionRebindAllowed());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "maxWaitReservations", getMaxWaitReservations());

		try
		{
			// A failing replica skips the ones after it, and the end element is still written.
			for (final JNDIStoreReplica next : m_arReplicas)
			{
				next.toXml(writer);
			}
		}
		catch(Throwable e)
		{
			//Errors while writing the replicas are ignored.
		}
		
		XMLUtil.endElementNS(writer);
	}

	/**
	 * Gets the exception description, following the cause chain
	 * up to the given depth.
	 * 
	 * @param e The base exception  
	 * @param iDepth How far do we go into the exception stack. 
	 * @return The exception description.
	 */
	private String getExceptionDescription(final JNDIException e, int iDepth)
	{
		final StringBuilder sbDesc = new StringBuilder(512);
		// Depth below 1 is treated as 1, so at least the class of e is listed.
		if (1 > iDepth)
		{
			iDepth = 1;
		}
		int iBackTo = 0;
		Throwable eLast = null;
		
		if (null != e)
		{
			eLast = e;
			sbDesc.append(e.getClass().getSimpleName());
			++iBackTo;
			
			// The chain continues from e.getRoot(), not e.getCause(). With iDepth 4 the text names
			// e, its root and at most two causes below the root, e.g. "JNDIException:
			// NamingException: SocketException: " followed by a message.
			Throwable eWork=e.getRoot();
			while (null != eWork && iBackTo < iDepth)
			{
				sbDesc.append(": ").append(eWork.getClass().getSimpleName());
				++iBackTo;
				eWork=eWork.getCause();
				if (null != eWork)
				{
					eLast = eWork;
				}
			}
			sbDesc.append(": ").append(eLast.getLocalizedMessage());
		}
		
		return sbDesc.toString();
	}

	public String getDirectoryName()
	{
		return m_ldapStorePlugin.getDirectoryName();
	}

	public String getGUIDAttributeName()
	{
		return m_ldapStorePlugin.getGUIDAttributeName();
	}

	public String getMemberAttributeName()
	{
		return m_ldapStorePlugin.getMemberAttributeName();
	}

	public String getUserClassName()
	{
		return m_ldapStorePlugin.getUserClassName();
	}

	public Collection<? extends String> getUserNamingAttrNames()
	{
		return m_ldapStorePlugin.getUserNamingAttrNames();
	}

	public void onCreateConnection(final Hashtable<String, Object> env)
	{
		m_ldapStorePlugin.onCreateConnection(env);
	}

	public Map<? extends String, ? extends Collection<? extends Object>> 
	preUserAccountCreation(final String strTicket, String strUserDN, 
		String strPassword, String strLoginName)
	{
		return preUserAccountCreation(strUserDN, strPassword, strLoginName, (Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>>)null);
	}

	public Map<? extends String, ? extends Collection<? extends Object>> 
	preUserAccountCreation(final String strTicket, String strUserDN, String strPassword,
		Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> m)
	{
		return m_ldapStorePlugin.preUserAccountCreation(strTicket, strUserDN, strPassword, m);
	}

	public Map<? extends String, ? extends Collection<? extends Object>> 
	postUserAccountCreation(final String strTicket, String strUserDN, 
		String strPassword, String strLDAPEntryIdentifier)
	{
		return postUserAccountCreation(strUserDN, strPassword, strLDAPEntryIdentifier);
	}

	public Map<? extends String, ? extends Collection<? extends Object>> 
	postUserAccountCreation(final String strTicket, String strUserDN, 
		String strPassword) 
	{
		return m_ldapStorePlugin.postUserAccountCreation(strTicket, strUserDN, strPassword);
	}

	public void onCreateConnectionException(AuthenticationException e) throws JNDIException
	{
		m_ldapStorePlugin.onCreateConnectionException(e);
	}

	public void onCreateConnectionException(OperationNotSupportedException e) throws JNDIException
	{
		m_ldapStorePlugin.onCreateConnectionException(e);
	}

	/**
	 * The directory type specific plugin determines whether
	 * effective rights retrieval is supported.
	 * 
	 * @return boolean <code>true</code> if support this. <code>false</code> otherwise.
	 */
	public boolean supportsEffectiveRightsRetrieval()
	{
		return m_ldapStorePlugin.supportsEffectiveRightsRetrieval();
	}
	
	public ExtendedRequest 
	getEntryEffectiveRightsExtendedRequest(final String strDN, final String strAttrName)
	{
		return m_ldapStorePlugin.getEntryEffectiveRightsExtendedRequest(strDN, strAttrName);
	}
	
	public ExtendedRequest 
	getAttributeEffectiveRightsExtendedRequest(final String strDN, final String strAttrName)
	{
		return m_ldapStorePlugin.getAttributeEffectiveRightsExtendedRequest(strDN, strAttrName);
	}
	
	public int getEntryEffectiveRights(final ExtendedResponse objRetVal)
	{
		return m_ldapStorePlugin.getEntryEffectiveRights(objRetVal);
	}
	
	public int getAttributeEffectiveRights(final ExtendedResponse objRetVal)
	{
		return m_ldapStorePlugin.getAttributeEffectiveRights(objRetVal);
	}
	
	/**
	 * The directory type specific plugin determines whether the
	 * given entry rights include supervisor rights.
	 * 
	 * @return boolean <code>true</code> if so. <code>false</code> otherwise.
	 */
	public boolean hasEntrySupervisorRights(final int flags)
	{
		return m_ldapStorePlugin.hasEntrySupervisorRights(flags);
	}
	
	public boolean hasEntryBrowseRights(final int flags)
	{
		return m_ldapStorePlugin.hasEntryBrowseRights(flags);
	}
	
	public boolean hasEntryRenameRights(final int flags)
	{
		return m_ldapStorePlugin.hasEntryRenameRights(flags);
	}
	
	public boolean hasEntryDeleteRights(final int flags)
	{
		return m_ldapStorePlugin.hasEntryDeleteRights(flags);
	}
	
	public boolean hasEntryAddRights(final int flags)
	{
		return m_ldapStorePlugin.hasEntryAddRights(flags);
	}
	
	public boolean hasAttributeCompareRights(final int flags)
	{
		return m_ldapStorePlugin.hasAttributeCompareRights(flags);
	}
	
	public boolean hasAttributeReadRights(final int flags)
	{
		return m_ldapStorePlugin.hasAttributeReadRights(flags);
	}
	
	public boolean hasAttributeWriteRights(final int flags)
	{
		return m_ldapStorePlugin.hasAttributeWriteRights(flags);
	}
	
	public boolean hasAttributeSelfRights(final int flags)
	{
		return m_ldapStorePlugin.hasAttributeSelfRights(flags);
	}
	
	public boolean hasAttributeSupervisorRights(final int flags)
	{
		return m_ldapStorePlugin.hasAttributeSupervisorRights(flags);
	}
	
	public boolean hasObjectSearchRights(final int iObjectRights, final int iEntryRights)
	{
		return m_ldapStorePlugin.hasObjectSearchRights(iObjectRights, iEntryRights);
	}

	/**
	 * Adapts an already filled iterator for use in a for-each loop.
	 */
	private static class SearchResultIterable<T extends SearchResult> implements Iterable<T>
	{
		//The iterator handed out by iterator()
		private final Iterator<T> it;

		SearchResultIterable(final Iterator<T> it)
		{
			this.it = it;
		}

		@Override
		public Iterator<T> iterator()
		{
			// Every call returns the same iterator. A second traversal sees nothing once the first
			// has consumed it.
			return it;
		}
	}
	
	public IJNDIMonitoringListener getMonitoringListener()
	{
		return m_monitoringListener;
	}

	public boolean existsMonitoringListener()
	{
		return m_monitoringListener != null;
	}
	
	boolean isLoggable(final Level level)
	{
		// Without a log listener every level counts as not loggable.
		if(null != m_logEventListener)
		{
			return m_logEventListener.isLoggable(level);
		}
		else
		{
			return false;
		}
	}
	
	void log(final JNDILogEvent event)
	{
		// The entry is built only when a listener exists and accepts the level. Without a listener
		// nothing is logged.
		if(null != m_logEventListener && m_logEventListener.isLoggable(event.getLevel()))
		{
			final LogEntry entry = LogEntry.getInstance();
			entry.level(event.getLevel())
				.initiatorSvcComp("JNDI SubSystem")
        			.eventLogData(event.getMessage())
        			.javaClass(event.getClassName())
        			.javaMethod(event.getMethodName())
        			.javaLineNumber(event.getLineNumber()+"")
        			.threadName(event.getThreadName());
			m_logEventListener.log(entry);
		}
	}

	public boolean existsAuditEventListener()
	{
		return m_auditEventListener != null;
	}
	
	public boolean isAuditable(final XdasTaxonomy taxonomy, final Level level)
	{
		if(null != m_auditEventListener)
		{
			return m_auditEventListener.isAuditable(taxonomy, level);
		}
		else
		{
			return false;
		}
	}
	
	void audit(final JNDIAuditEvent event)
	{
		// Without an audit listener events are dropped.
		if(null != m_auditEventListener && m_auditEventListener.isAuditable(event.getTaxonomy(), event.getLevel()))
		{
			m_auditEventListener.audit(event.getAudit());
		}
	}

	public IJNDIReplicaRestartPlugin getReplicaRestartPlugin()
	{
		return m_replicaRestartPlugin;
	}

	public boolean existsReplicaRestartPlugin()
	{
		return m_replicaRestartPlugin != null;
	}
	
	private String attrNamesToSingleString(final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> c)
	{
		if (CollectionUtil.isEmpty(c))
		{
			return null;
		}
		else
		{
			final StringBuilder sb = new StringBuilder(256);
			boolean bFirst = true;
			for (Map.Entry<? extends String, ? extends Collection<? extends Object>> entry: c)
			{
				if (!bFirst)
				{
					sb.append(',');
				}
				
				sb.append(entry.getKey());
				
				bFirst = false;
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Appends a string representation of this object.
	 *
	 * @return StringBuilder the builder appended to. Never <code>null</code>.
	 */
	@Override
	public StringBuilder buildString (final StringBuilder sb, int depth)
	{
		StringBuilder result = super.buildString(sb, depth);
		
		StringUtil.toString(result, "Admin", getAdminUsername(), depth+1);
		// Written through the sensitive variant, unlike the other fields.
		StringUtil.toStringSensitive(result, "Admin password", getAdminPassword(), depth+1);
		StringUtil.toString(result, "Directory type", getDirType(), depth+1);
		StringUtil.toString(result, "Allow rebind", isUserConnectionRebindAllowed(), depth+1);
		StringUtil.toString(result, "Max wait reservations", getMaxWaitReservations(), depth+1);
		StringUtil.toString(result, "Idle connection timeout", getIdleLdapConnectionTimeout(), depth+1);
		StringUtil.toString(result, "Binary attributes", getSpaceSeperatedBinaryLdapAttributeNames(), depth+1);
		
		StringUtil.toString(result, getUserStoreReplicas(), depth+1);
		
		return result;
	}
}
