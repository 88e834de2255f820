package internal.atlaslite.jcce.ldap.jndi;

/**
 * Called before the restart thread tries to reach a failed replica again.
 */
public interface IJNDIReplicaRestartPlugin {
  void beforeConnectAttempt(String storeId, String storeName, String replicaId, String replicaName, ReplicaRestartPluginData data);
}
