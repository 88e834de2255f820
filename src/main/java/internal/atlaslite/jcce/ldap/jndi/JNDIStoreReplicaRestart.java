package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

/**
 * Background thread that tears down a failed replica's connection pool, waits one minute, then
 * retries opening it. It stops when an attempt succeeds, the store shuts down, setStop is called
 * or the thread is interrupted.
 */
public class JNDIStoreReplicaRestart extends Thread 
{
	private final JNDIStoreReplica m_replica;
	private final JNDIConnectionPool m_ConnectionPool;
	private final long m_sleeptime;
	private volatile boolean m_doRun;
	private final String m_strId;
	private final String m_strCause;

	JNDIStoreReplicaRestart(final JNDIStoreReplica replica, 
		final JNDIConnectionPool ConnectionPool, final long sleeptime, 
		final String strCause, final LogMessageBuilder logMsg, final int terseLogLevel)
	{
		m_strId = UUIDFactory.newRandomUUID();
		m_strCause = strCause;
		setName("JNDIReplicaRestart-" + m_strId);
		
		m_replica = replica;
		m_ConnectionPool = ConnectionPool;

		m_doRun = true;

		// This runs in the constructor, on the caller's thread, so connections on this replica are
		// invalidated before the restart thread starts.
		JNDIConnectionList.getInstance().invalidateAllConnectionsOnReplica(m_replica);

		//
		// If there is only one replica in this store, then there is no
		// functional need to wait very long before trying to reconnect.
		long tempSleepTime = sleeptime;
		if (1 == m_replica.getUserStore().getUserStoreReplicaCount())
		{
			// Integer division. A configured 60000 ms becomes 10000 ms for a store with a single
			// replica.
			tempSleepTime = tempSleepTime/6;
		}
		m_sleeptime = tempSleepTime;

		//
		// If there is no Logger provided as an argument, Output message directly.
		if (null == logMsg)
		{
			m_replica.getUserStore().log(new JNDILogEvent("Replica: Id: " +
				m_replica.getId() + ", host: " + 
				m_replica.getHost() + ", Initiating placement onto restart thread.",
				Level.INFO));
		}
	}

	@Override
	public void run()
	{
		String strOutcomeDescription = "";

		// The builder is closed when run ends. When the store has no logger, the shared
		// NULL_INSTANCE is used instead.
		try(  LogMessageBuilder logMsg = 
		    (m_ConnectionPool.getUserStore().getLogger() != null) ?
            new LogMessageBuilder(Level.FINE,Level.FINEST, m_ConnectionPool.getUserStore().getLogger()) :
			  LogMessageBuilder.NULL_INSTANCE)
		{
			int terseLogLevelCurrent = 0;

			try
			{
				// Ids are collected before the pool is closed so that one lost-connection audit
				// can be raised for each of them afterwards. A pool that is not open yields no
				// ids.
				final Collection<String> cAllConnectionIds;
				if (m_ConnectionPool.isOpen() == true)
				{
					Collection<JNDIConnection> cAllConnections = m_ConnectionPool.getAllConnections();
					cAllConnectionIds = new ArrayList<>();
					for (JNDIConnection connection: cAllConnections)
					{
						cAllConnectionIds.add(connection.getId());
					}
				}
				else
				{
					cAllConnectionIds = Collections.emptyList();
				}

				beginReplicaRestart(m_replica.getId(), m_replica.getHost(), m_replica.getPort(), logMsg, terseLogLevelCurrent);

				StringUtil.labelTerse(logMsg, "LDAP server no longer servicing connections",
									  terseLogLevelCurrent + 1);
				StringUtil.toStringTerse(logMsg, "Host", m_ConnectionPool.getHost(),
										 terseLogLevelCurrent + 2);
				StringUtil.messageTerse(logMsg, "Commencing restart in one minute", terseLogLevelCurrent + 1);

				//
				// Close/kill all outstanding connections.
				m_ConnectionPool.invalidateAllConnections();
				m_ConnectionPool.close();

				for (String strConnId : cAllConnectionIds)
				{
					// One audit per captured id, raised only when the store accepts this taxonomy
					// at INFO.
					if (m_replica.getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, Level.INFO) == true)
					{
						JNDIAuditEvent audit = new JNDIAuditEvent("LostConnection",
							XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, Level.INFO);

						audit.setDescription("Lost connection " + strConnId + " to user store replica")
							.setTargetServiceName(m_replica.getUserStore().getDirectoryName())
							.setTargetServiceComponent(strConnId)
							.setOutcome(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE);

						m_replica.getUserStore().audit(audit);
					}
				}

				//
				// Sleep to allow any outstanding code with references to these
				// JNDIConnections to use the shutdown available JNDIConnections
				// and avoid messy and redundant error logic.	
				Thread.sleep(60000);

				// The loop condition is only checked between attempts. A stop request or a store
				// shutdown during a sleep takes effect only after that sleep ends.
				while ((m_doRun == true) && (m_replica.getUserStore().isShuttingDown() == false))
				{
					//
					// If we have reached this point, then we need to initiate the plugin to possibly
					// allow for an alteration of critical replica connectivity paremeters.
					IJNDIReplicaRestartPlugin paramIJNDIReplicaRestartPlugin = m_replica.getUserStore().getReplicaRestartPlugin();

					if (null != paramIJNDIReplicaRestartPlugin)
					{
						//
						// Use the JNDI replica data to initialize the plugin data container.
						final ReplicaRestartPluginData pluginData = new ReplicaRestartPluginData(
							m_replica.getHost(),
							m_replica.getPort(),
							m_replica.getMaxConnections(),
							m_replica.isSecureConnection()
						);

						//
						// Transfer control to the plugin that will have a chance to alter
						// any of the 4 JNDI replica connectivity data settings.
						paramIJNDIReplicaRestartPlugin.beforeConnectAttempt(
							m_replica.getUserStore().getId(),
							m_replica.getUserStore().getDirectoryName(),
							m_replica.getId(),
							m_replica.getDisplayName(),
							pluginData
						);

						//
						// Special criteria.  If any changes have been made, update those values
						// in the replica for future use in reporting and monitoring as well 
						// as utilize these new settings during the current attempt to 
						// reconnect to the changed replica.
						if (true == pluginData.hasDataChanged())
						{
							// The replica is only updated when the plugin reports a change, so its
							// host, port, connection count and security flag stay as they were
							// otherwise.
							m_replica.setHost(pluginData.getHost());
							m_replica.setPort(pluginData.getPort());
							m_replica.updateConnectionCount(pluginData.getMaxConnections());
							m_replica.setSecureConnection(pluginData.isSecureConnection());
						}
					}

					//
					// The call to open will create and verify a minimal number of connections. 
					// If there is a failure, then open will close this connection pool automatically
					// and it will be ready for invocations at this level and choice of sleep interval. 
					if (m_ConnectionPool.open(logMsg, terseLogLevelCurrent + 1) == true)
					{
						m_replica.restartComplete(this);
						// Clearing the flag ends the loop after a successful open.
						m_doRun = false;
						StringUtil.messageTerse(logMsg, "Restart completed", terseLogLevelCurrent + 1);

						// If we successfully reconnect, then we are finished with this Java thread.
						strOutcomeDescription = "Communication reestablished with LDAP server.";
					}
					else
					{
						//
						// Sleep for the configured interval, before trying to 
						// reconnect to the replica.
						StringUtil.toStringTerse(logMsg, "Restart failed; milliseconds before retry",
							m_sleeptime, terseLogLevelCurrent + 1);
						retryReplicaRestart(m_replica.getId(), m_replica.getDisplayName(), m_replica.getHost(),
							m_replica.getPort(), logMsg, terseLogLevelCurrent + 1);

						// Failed attempts are retried at this fixed interval with no limit on
						// their number.
						Thread.sleep(m_sleeptime);
					}
				}
			}
			catch (InterruptedException e)
			{
				StringUtil.messageTerse(logMsg, "Restart interrupted. Terminating restart thread.", terseLogLevelCurrent + 1);
				strOutcomeDescription = "Restart process interrupted. Restart abandoned. Communication never reestablished with LDAP server.";
			}
			finally
			{
				// Runs on every exit from the inner try, so the end of the restart is logged and
				// reported to monitoring whatever the outcome.
				endReplicaRestart(m_replica.getId(), m_replica.getDisplayName() , m_replica.getHost(),
					m_replica.getPort(), strOutcomeDescription, logMsg, terseLogLevelCurrent + 1);
			}
        }
	}

	/**
	 * Logs the start of the restart and tells the monitoring listener, passing this thread's id
	 * and the cause given at construction.
	 */
	private void beginReplicaRestart(final String replicaId, final String replicaStoreName,
		int nTerseLoglevel, final LogMessageBuilder logMsg, 
		final int terseLogLevel)
	{
		if (null == logMsg)
		{
			//
			// Write to log device.
			if (m_replica.getUserStore().isLoggable(Level.SEVERE) == true)
			{
				m_replica.getUserStore().log(new JNDILogEvent(
					"Begin Replica Restart: " + m_replica.getUserStore().getDisplayName() +
					" " + replicaStoreName,
					Level.SEVERE, LogAudience.SYSADMIN));
			}
		} 
		else
		{
			//
			// Write to canonic form log.
			if (logMsg.isLoggableTerse() == true)
			{
				StringUtil.messageTerse(logMsg, "Begin replica restart",
					terseLogLevel);
			}
		}

		//
		// Initiate Call to Monitoring Listener.
		final IJNDIMonitoringListener paramIJNDIMonitoringListener = 
			m_replica.getUserStore().getMonitoringListener();
		if (null != paramIJNDIMonitoringListener)
		{
			paramIJNDIMonitoringListener.beginReplicaRestart(m_strId,
				replicaId, replicaStoreName, nTerseLoglevel, m_strCause);
		}
	}

	/**
	 * Logs a failed attempt and tells the monitoring listener under the same restart id.
	 */
	private void retryReplicaRestart(final String replicaId, final String replicaStoreName,
		String strHost, int nTerseLoglevel, final LogMessageBuilder builder, 
		final int terseLogLevel)
	{
		if (null == builder)
		{
			//
			// Write to log device.
			if (m_replica.getUserStore().isLoggable(Level.INFO) == true)
			{
				m_replica.getUserStore().log(new JNDILogEvent(
					"Retry Replica Restart: " + m_replica.getUserStore().getDisplayName() +
					" " + strHost,
					Level.INFO, LogAudience.SYSADMIN));
			}
		} 
		else
		{
			//
			// Write to canonic form log.
			if (builder.isLoggableTerse() == true)
			{
				StringUtil.messageTerse(builder, "Begin retrying restart",
					terseLogLevel + 1);
			}
		}

		//
		// Initiate Call to Monitoring Listener.
		final IJNDIMonitoringListener paramIJNDIMonitoringListener = 
			m_replica.getUserStore().getMonitoringListener();
		if (null != paramIJNDIMonitoringListener)
		{
			paramIJNDIMonitoringListener.retryReplicaRestart(m_strId,
				replicaId, strHost, nTerseLoglevel);
		}
	}

	/**
	 * Logs the end of the restart with its termination reason and tells the monitoring listener
	 * under the same restart id.
	 */
	private void endReplicaRestart(final String replicaId, final String replicaStoreName,
		String strHost, int nTerseLoglevel, final String strTerminationReason, 
		final LogMessageBuilder logMsg, final int terseLogLevel)
	{
		if (null == logMsg)
		{
			//
			// Write to log device.
			if (m_replica.getUserStore().isLoggable(Level.INFO) == true)
			{
				m_replica.getUserStore().log(new JNDILogEvent(
					"End Replica Restart: " + m_replica.getUserStore().getDisplayName() +
					" " + strHost + ", Resolution: " + strTerminationReason,
					Level.INFO, LogAudience.SYSADMIN));
			}
		} 
		else
		{
			//
			// Write to canonic format log.
			if (logMsg.isLoggableTerse() == true)
			{
				StringUtil.toStringTerse(logMsg, "Ended", strTerminationReason,
					terseLogLevel + 1);
			}
		}

		final IJNDIMonitoringListener paramIJNDIMonitoringListener = 
			m_replica.getUserStore().getMonitoringListener();
		if (null != paramIJNDIMonitoringListener)
		{
			paramIJNDIMonitoringListener.endReplicaRestart(m_strId,
				replicaId, strHost, nTerseLoglevel, strTerminationReason);
		}
	}
	
	/**
	 * Requests this restart thread to terminate.
	 */
	public void setStop()
	{
		// Only checked at the top of the retry loop. This does not interrupt a sleep that is in
		// progress.
		m_doRun = false;
	}
}
