/*
 * Callback interface through which the LDAP stores report connection lifecycle, reservation waits,
 * per-operation timings and failures, rebind results, replica selection and replica restarts. An
 * implementation overrides only the events it cares about. The two boolean queries answer false by
 * default.
 */
package internal.atlaslite.jcce.ldap.jndi;

import java.util.Map;

/**
 * Told of connection, operation and replica events of the LDAP stores; every method does nothing
 * unless overridden.
 */
public interface IJNDIMonitoringListener {
  /**
   * Carries one operation's request and response as string maps, together with its elapsed
   * milliseconds and success flag. The isOperationDetailsEnabled query defaults to false.
   */
  default void addOperationDetails(String id, String operation, Map<String, String> request, Map<String, String> response, long millis, boolean success) {}

  /**
   * Admin connection lifecycle events are keyed by connection id. The error form of a close adds a
   * detail string. The user connection events further down mirror this set.
   */
  default void adminConnectionClosedError(String id, String detail) {}

  default void adminConnectionClosedSuccess(String id) {}

  default void adminConnectionCreated(String id) {}

  /**
   * Reported when an admin connection is invalidated for a pending user wait.
   * userConnectionInvalidatedForPendingAdminWait is the reverse case.
   */
  default void adminConnectionInvalidatedForPendingUserWait(String id) {}

  default void adminConnectionNonEstablishedClosedSuccess(String id) {}

  /**
   * Reservation wait outcomes for admin connections: the wait expired, the wait was skipped
   * because a maximum was hit, or it was skipped. The same three exist for user connections.
   */
  default void adminConnectionReservationWaitExpired(String id) {}

  default void adminConnectionReservationWaitHitMaxSkipped(String id) {}

  default void adminConnectionReservationWaitSkipped(String id) {}

  /**
   * Replica restart events carry store and replica ids, the store name and the attempt number.
   * Begin and end also carry a result string, while retry carries only the attempt.
   */
  default void beginReplicaRestart(String storeId, String storeName, String replicaId, int attempt, String result) {}

  /**
   * The Duration and Failure methods come in pairs, one pair per operation kind. Both report
   * elapsed milliseconds, and the failure form adds an error string.
   */
  default void closeConnectionDuration(String id, long millis) {}

  default void closeConnectionFailure(String id, String error, long millis) {}

  /**
   * Counts arrive as a map with Object values, so the keys and value types are up to the reporter.
   */
  default void connectionCountsOverview(Map<String, Object> counts) {}

  default void createConnectionDuration(String id, long millis) {}

  default void createConnectionFailure(String id, String error, long millis) {}

  default void createObjectDuration(String id, long millis) {}

  default void createObjectFailure(String id, String error, long millis) {}

  /**
   * Creation outcomes of reservations: an existing connection was used, a new one was created, or
   * a wait was needed. The user variants add a rebind case.
   */
  default void createdAdminConnectionReservationExisting(String id) {}

  default void createdAdminConnectionReservationNonExisting(String id) {}

  default void createdAdminConnectionReservationWait(String id) {}

  default void createdUserConnectionReservationNonExisting(String id) {}

  default void createdUserConnectionReservationRebind(String id) {}

  default void createdUserConnectionReservationWait(String id) {}

  default void deleteObjectDuration(String id, long millis) {}

  default void deleteObjectFailure(String id, String error, long millis) {}

  default void endReplicaRestart(String storeId, String storeName, String replicaId, int attempt, String result) {}

  default void extOperationDuration(String id, long millis) {}

  default void extOperationFailure(String id, String error, long millis) {}

  /**
   * Rebind outcomes are split by cause: authentication or communication failure, or success
   * further down.
   */
  default void failedRebindAuthenticationException(String id) {}

  default void failedRebindCommunicationException(String id) {}

  default void getObjectDuration(String id, long millis) {}

  default void getObjectFailure(String id, String error, long millis) {}

  default void getSchemaDuration(String id, long millis) {}

  default void getSchemaFailure(String id, String error, long millis) {}

  /**
   * A connection handed out, with a detail string describing it.
   */
  default void gotAdminConnection(String id, String detail) {}

  default void gotUserConnection(String id, String detail) {}

  /**
   * Unlike the void events, these return a value, and it is false unless overridden.
   */
  default boolean isOperationDetailsEnabled() { return false; }

  default boolean isReadyForPeriodicConnectionStatistics() { return false; }

  default void modifyObjectDuration(String id, long millis) {}

  default void modifyObjectFailure(String id, String error, long millis) {}

  default void passwordRetrievalDuration(String id, long millis) {}

  default void passwordRetrievalFailure(String id, String error, long millis) {}

  default void rebindDuration(String id, long millis) {}

  default void rebindFailure(String id, String error, long millis) {}

  /**
   * Replica selection events, with a detail string for each replica that was considered or
   * ignored.
   */
  default void replicaConsideredForConnection(String id, String detail) {}

  default void replicaIgnored(String id, String detail) {}

  default void retryReplicaRestart(String storeId, String storeName, String replicaId, int attempt) {}

  default void searchDuration(String id, long millis) {}

  default void searchFailure(String id, String error, long millis) {}

  default void successfulRebind(String id) {}

  default void userConnectionClosedError(String id, String detail) {}

  default void userConnectionClosedSuccess(String id) {}

  default void userConnectionCreated(String id) {}

  default void userConnectionInvalidatedForPendingAdminWait(String id) {}

  default void userConnectionNonEstablishedClosedSuccess(String id) {}

  default void userConnectionReservationWaitExpired(String id) {}

  default void userConnectionReservationWaitHitMaxSkipped(String id) {}

  default void userConnectionReservationWaitSkipped(String id) {}

  /**
   * Reported when user connections are invalidated because rebind is disallowed.
   */
  default void userConnectionsInvalidatedForReBindDisallowed(String id) {}
}
