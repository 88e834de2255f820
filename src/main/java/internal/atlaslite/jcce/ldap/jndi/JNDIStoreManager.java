/*
 * Holds one trust-configuration store and an ordered list of user stores, plus the logging, audit,
 * monitoring and plugin hooks that other code reaches through this manager. Log and audit requests
 * are dropped unless a sink is set and accepts the level or taxonomy. Lookups search the user
 * stores in insertion order, and the load reported by every replica is averaged. The configuration
 * is written out as a UserStoreManager XML element. Shutdown hands the current stores to a
 * background thread and then empties this manager.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.AuditSink;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.LoggingSink;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class JNDIStoreManager implements IJNDIXML
{
	private JNDIStore m_trustConfigDataStore;
	private final Collection<JNDIStore> m_alUserStores;

	private String m_strId;
	private final Collection<String> m_alLdapAttrsBinary;
	/**
	 * Cached space-joined form of the binary attribute names; null means it must be rebuilt from
	 * the list.
	 */
	private String m_strLdapAttrsBinary;
	private LoggingSink m_logEventListener;
	private AuditSink m_auditEventListener;
	private IJNDIMonitoringListener m_monitoringListener;

	private IJNDIAuthenticatedUserPlugin m_authenticatedUserPlugin;
	private IJNDIReplicaRestartPlugin m_restartReplicaPlugin;

	public JNDIStoreManager()
	{
		m_trustConfigDataStore = null;
		m_alUserStores = new ArrayList<JNDIStore>();
		m_alLdapAttrsBinary = new ArrayList<String>();
		// The id is "MG" followed by a random UUID, is fixed for the life of the instance, and is
		// written as the XML id attribute.
		m_strId = "MG" + UUIDFactory.newRandomUUID();
	}

	public void setTrustConfigDataStore(JNDIStore dataStore)
	{
		m_trustConfigDataStore = dataStore;
	}

	public JNDIStore getTrustConfigDataStore()
	{
		return m_trustConfigDataStore;
	}

	/**
	 * Replaces the whole list, and a null argument just clears it.
	 */
	public void setUserStores(Collection<? extends JNDIStore> users)
	{
		m_alUserStores.clear();

		if (users != null)
		{
			m_alUserStores.addAll(users);
		}
	}

	public void addUserStore(JNDIStore store)
	{
		m_alUserStores.add(store);
	}

	/**
	 * The iterator runs over the live list, so its remove changes this manager's stores.
	 */
	public Iterator<? extends JNDIStore> getUserStores()
	{
		return m_alUserStores.iterator();
	}

	public int getUserStoreCount()
	{
		return m_alUserStores.size();
	}

	public String getId()
	{
		return m_strId;
	}

	public void initiateShutdown()
	{
		if (isLoggable(Level.INFO) == true)
		{
			log(new JNDILogEvent("Initiating shutdown of User Store Manager: Id: " + 
				getId(), Level.INFO));
		}

		// The fields are cleared only after the thread is started with them, so this manager stops
		// exposing the stores at once while shutdown runs off the caller's thread.
		JNDIStoreManagerShutDownThread shutdownThread = new JNDIStoreManagerShutDownThread(this,
			m_alUserStores, m_trustConfigDataStore);
		shutdownThread.start();

		m_alUserStores.clear();
		m_trustConfigDataStore = null;
	}

	/**
	 * Returns the plugin being replaced, or null if none was set; passing null removes the current
	 * plugin.
	 */
	public IJNDIReplicaRestartPlugin setReplicaRestartPlugin(IJNDIReplicaRestartPlugin plugin)
	{
		IJNDIReplicaRestartPlugin old = m_restartReplicaPlugin;
		m_restartReplicaPlugin = plugin;
		return old;
	}

	public IJNDIReplicaRestartPlugin getRestartReplicaPlugin()
	{
		return m_restartReplicaPlugin;
	}

	public IJNDIMonitoringListener setMonitoringListener(IJNDIMonitoringListener listener)
	{
		IJNDIMonitoringListener old = m_monitoringListener;
		m_monitoringListener = listener;
		return old;
	}

	public IJNDIMonitoringListener getMonitoringListener()
	{
		return m_monitoringListener;
	}

	public boolean existsMonitoringListener()
	{
		return null != m_monitoringListener;
	}

	public void setLogEventListener(LoggingSink listener)
	{
		m_logEventListener = listener;
	}

	public void setAuditEventListener(AuditSink listener)
	{
		m_auditEventListener = listener;
	}

	/**
	 * Returns false whenever no log sink is set.
	 */
	boolean isLoggable(Level lvl)
	{
		boolean boolIsLoggable = false;

		if (null != m_logEventListener)
		{
			boolIsLoggable = m_logEventListener.isLoggable(lvl);
		}

		return boolIsLoggable;
	}

	void log(JNDILogEvent evt)
	{
		// The level is checked here again, so callers that skip isLoggable still cannot reach a
		// sink that rejects the level.
		if ((null != m_logEventListener) && 
			(m_logEventListener.isLoggable(evt.getLevel()) == true))
		{
			LogEntry entry = LogEntry.getInstance();
			entry.level(evt.getLevel());
			entry.initiatorSvcComp("JNDI SubSystem");
			entry.eventDescription(evt.getMessage());
			entry.javaClass(evt.getClassName());
			entry.javaMethod(evt.getMethodName());
			entry.javaLineNumber("" + evt.getLineNumber());
			entry.threadName(evt.getThreadName());

			m_logEventListener.log(entry);
		}
	}

	public boolean isAuditable(XdasTaxonomy action, Level lvl)
	{
		boolean boolIsAuditable = false;

		if (null != m_auditEventListener)
		{
			boolIsAuditable = m_auditEventListener.isAuditable(action, lvl);	
		}

		return boolIsAuditable;
	}

	void audit(JNDIAuditEvent evt)
	{
		if ((null != m_auditEventListener) && (m_auditEventListener.isAuditable(evt.getTaxonomy(),
			evt.getLevel()) == true))
		{
			m_auditEventListener.audit(evt.getAudit());
		}
	}

	public void setAuthenticatedUserPlugin(IJNDIAuthenticatedUserPlugin plugin)
	{
		m_authenticatedUserPlugin = plugin;
	}

	public boolean existsAuthenticatedUserPlugin()
	{
		return null != m_authenticatedUserPlugin;
	}

	public IJNDIAuthenticatedUserPlugin getAuthenticatedUserPlugin()
	{
		return m_authenticatedUserPlugin;
	}

	/**
	 * Returns the first matching replica found, taking the stores in insertion order, so if two
	 * stores share a replica id the earlier store wins; returns null when nothing matches or there
	 * are no stores.
	 */
	public JNDIStoreReplica getUserStoreReplicaForId(String strAuthority)
	{
		JNDIStoreReplica authority = null;

		for (JNDIStore store : m_alUserStores)
		{
			authority = CollectionUtil.findById(strAuthority, store.getUserStoreReplicas());
			if (null != authority)
			{
				break;
			}
		}

		return authority;
	}

	public JNDIStore getUserStoreForId(String strUserStore)
	{
		return CollectionUtil.findById(strUserStore, m_alUserStores);
	}

	/**
	 * Stops at the first store that reports an LDAPS replica.
	 */
	public boolean areAnyUserStoreLDAPS()
	{
		boolean boolReturn = false;

		for (JNDIStore store : m_alUserStores)
		{
			if (store.areAnyReplicasLDAPS() == true)
			{
				boolReturn = true;
				break;
			}
		}

		return boolReturn;
	}

	public void setBinaryLdapAttributeNames(Collection<? extends String> coll)
	{
		m_alLdapAttrsBinary.clear();
		// Dropping the cached string makes the next space-separated request rebuild it from the
		// new names.
		m_strLdapAttrsBinary = null;

		if (coll != null)
		{
			m_alLdapAttrsBinary.addAll(coll);
		}
	}

	public Collection<? extends String> getBinaryLdapAttributeNames()
	{
		// This is a read-only view of the live list, so it reflects later calls to
		// setBinaryLdapAttributeNames.
		return Collections.unmodifiableCollection(m_alLdapAttrsBinary);
	}

	public String getSpaceSeperatedBinaryLdapAttributeNames()
	{
		if (null == m_strLdapAttrsBinary)
		{
			// Built on first request and then reused until the names are replaced.
			m_strLdapAttrsBinary = StringUtil.toSingleString(m_alLdapAttrsBinary, " ");
		}

		return m_strLdapAttrsBinary;
	}

	/**
	 * Returns a collection that contains a collection for each user store.
	 * The sub-collection of each user store contains one integer value for each
	 * replica in the user store.
	 */
	private Collection<? extends Collection<? extends Integer>> getLoad()
	{
		// The immutable empty list is returned when there are no stores, which is safe because
		// callers here only iterate it.
		Collection<Collection<? extends Integer>> colLoad = Collections.emptyList();
		if (m_alUserStores.isEmpty() == false)
		{
			colLoad = new ArrayList<>(m_alUserStores.size());
			for (JNDIStore store : m_alUserStores)
			{
				Collection<? extends Integer> colLoadForStore = store.getLoad();
				colLoad.add(colLoadForStore);
			}
		}
		return colLoad;
	}

	public int getAverageLoad()
	{
		int averageLoad = 0;
		int sum = 0;
		int count = 0;
		for (Collection<? extends Integer> colLoadForStore : getLoad())
		{
			for (int loadValue : colLoadForStore)
			{
				sum += loadValue;
				count++;
			}
		}
		if (count > 0)
		{
			// Integer division over all replicas of all stores together: loads 3 and 4 in one
			// store and 8 in another give 15 / 3 = 5, while loads 1 and 2 give 3 / 2 = 1; with no
			// replicas the result stays 0.
			averageLoad = sum / count;
		}
		return averageLoad;
	}

	@Override
	public void toXml(final XMLStreamWriter writer) throws XMLStreamException
	{
		XMLUtil.startElementNS(writer, Namespace.NULL, "UserStoreManager");
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "id", getId());

		// The BinaryAttributes element is written only when at least one name is set.
		if (false == CollectionUtil.isEmpty(getBinaryLdapAttributeNames()))
		{
			XMLUtil.startElementNS(writer, Namespace.NULL, "BinaryAttributes");

			XMLUtil.setAllNS(writer, Namespace.NULL, "BinaryAttribute", getBinaryLdapAttributeNames());

			XMLUtil.endElementNS(writer);
		}

		// Write out trust config data store.
		XMLUtil.toXml(writer, getTrustConfigDataStore());

		// Write out the user data stores.
		for (JNDIStore store : m_alUserStores)
		{
			// Each user store element follows the trust store, in insertion order.
			store.toXml(writer);
		}

		XMLUtil.endElementNS(writer);
	}
}
