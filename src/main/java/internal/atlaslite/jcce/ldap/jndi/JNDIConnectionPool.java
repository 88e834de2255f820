/*
 * Holds the LDAP connections to one replica, with all state guarded by the pool's monitor. open
 * creates a first admin connection and marks the pool usable. getAdminConnection takes idle
 * connections from a stack, creates new ones below the maximum, and otherwise waits up to the
 * admin timeout. putConnection returns valid admin connections to the stack, closes everything
 * else, and wakes waiters. close and setShutdown discard the idle connections and wake waiters, so
 * those waiters fail with a closed-pool exception.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.ldap.jndi.JNDIConnection.ConnectionType;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The connections of one replica: admin connections are reused, user connections are made for
 * each bind and closed when returned.
 */
public class JNDIConnectionPool implements IJNDIXML, HasBuildString {
  private final JNDIStore m_store;
  private final JNDIStoreReplica m_replica;
  private final String m_adminUser, m_adminPassword, m_socketFactory, m_secureSocketFactory;
  /**
   * Idle admin connections are used as a stack, so the most recently returned connection is handed
   * out first.
   */
  private final Deque<JNDIConnection> m_idle = new ArrayDeque<>();
  /**
   * Every connection created and not yet discarded, whether idle or checked out, including user
   * connections. Its size is what the maximum limits.
   */
  private final Set<JNDIConnection> m_all = new LinkedHashSet<>();
  /**
   * m_skipCount is only set from outside and only added into getLoad.
   */
  private int m_maxConnections, m_inUse, m_skipCount;
  /**
   * Wait limits in milliseconds, five seconds by default. getAdminConnection reads m_adminWait.
   */
  private long m_adminWait = 5000, m_userWait = 5000;
  /**
   * m_shutdown is one-way: once set, open returns false and every get throws. m_open can be set
   * again by open.
   */
  private boolean m_open, m_shutdown;

  public JNDIConnectionPool(JNDIStore store, JNDIStoreReplica replica, String adminUser, String adminPassword, int maxConnections,
      String socketFactory, String secureSocketFactory) {
    m_store = store;
    m_replica = replica;
    m_adminUser = adminUser;
    m_adminPassword = adminPassword;
    // Clamped to at least 1, so a configured 0 or negative maximum still allows one connection.
    m_maxConnections = Math.max(1, maxConnections);
    m_socketFactory = socketFactory;
    m_secureSocketFactory = secureSocketFactory;
  }

  public JNDIStore getUserStore() { return m_store; }

  public String getHost() { return m_replica.getHost(); }

  /** Opens the pool with one admin connection; false when the replica cannot be reached. */
  public synchronized boolean open(LogMessageBuilder builder, int level) {
    if (m_shutdown) return false;
    try {
      // The first admin connection goes straight onto the idle stack without being checked out, so
      // m_inUse stays 0.
      JNDIConnection c = newConnection(m_adminUser, m_adminPassword, ConnectionType.ADMIN_CONNECTION, builder, level);
      m_idle.push(c);
      m_open = true;
    } catch (JNDIException e) {
      m_open = false;
      // A null builder is replaced by LogMessageBuilder.NULL_INSTANCE, so the failure can be
      // written without a null check.
      StringUtil.toStringTerse(builder != null ? builder : LogMessageBuilder.NULL_INSTANCE, "Open failed", e, level);
    }
    return m_open;
  }

  public synchronized boolean isOpen() { return m_open; }

  private JNDIConnection newConnection(String user, String password, ConnectionType type, LogMessageBuilder builder, int level) throws JNDIException {
    // The connection is added to m_all only after the constructor returns, so a connection that
    // fails to connect never counts toward the maximum.
    JNDIConnection c = new JNDIConnection(m_store, m_replica, user, password, type, m_socketFactory, m_secureSocketFactory, builder, level);
    m_all.add(c);
    return c;
  }

  /**
   * Marks and timestamps the connection and counts it as in use. putConnection undoes the count.
   */
  private JNDIConnection checkOut(JNDIConnection c) {
    c.setCheckedOut(true);
    c.setCheckedOutTime(System.currentTimeMillis());
    m_inUse++;
    return c;
  }

  /** An admin connection: an idle one, a new one below the maximum, or one freed within the wait. */
  public synchronized JNDIConnection getAdminConnection(LogMessageBuilder builder, int level) throws JNDIException {
    // The deadline is fixed once, so wakeups do not extend the total wait. With m_adminWait at
    // 5000 and a wakeup after 3000 ms, the next wait lasts about 2000 ms.
    long end = System.currentTimeMillis() + m_adminWait;
    while (true) {
      // Checked on every pass, so a pool closed during the wait makes the waiter throw instead of
      // taking a connection.
      if (!m_open || m_shutdown) throw new JNDIExceptionLDAPServiceNotAvailable("Connection pool of " + getHost() + " is closed");
      while (!m_idle.isEmpty()) {
        JNDIConnection c = m_idle.pop();
        // Invalidated idle connections are discarded as they are popped. Each one discarded also
        // frees a slot in m_all for a new connection below.
        if (c.getInvalidatedInterval() == JNDIConnection.CONNECTION_STILL_VALID) return checkOut(c);
        discard(c);
      }
      // m_all also counts checked-out user connections, so users can exhaust the admin slots. With
      // a maximum of 3 and three user connections out, an admin request must wait.
      if (m_all.size() < m_maxConnections) {
        return checkOut(newConnection(m_adminUser, m_adminPassword, ConnectionType.ADMIN_CONNECTION, builder, level));
      }
      long left = end - System.currentTimeMillis();
      if (left <= 0) throw new JNDIExceptionConnectionTimeout("No admin connection free on " + getHost());
      try {
        // wait releases the monitor, and putConnection and close wake it with notifyAll. A
        // spurious wakeup simply loops back to recheck the state and the deadline.
        wait(left);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new JNDIExceptionConnectionTimeout("Interrupted waiting for a connection on " + getHost());
      }
    }
  }

  /** A new connection bound as the user. */
  public synchronized JNDIConnection getUserConnection(String user, String password, LogMessageBuilder builder, int level) throws JNDIException {
    if (!m_open || m_shutdown) throw new JNDIExceptionLDAPServiceNotAvailable("Connection pool of " + getHost() + " is closed");
    // User connections skip the idle stack and the wait, and they are created even when m_all has
    // already reached the maximum.
    return checkOut(newConnection(user, password, ConnectionType.USER_CONNECTION, builder, level));
  }

  /** Takes a connection back; true when one was closed. */
  public synchronized boolean putConnection(JNDIConnection c, LogMessageBuilder builder, int level) {
    // The guard keeps a connection returned twice from being uncounted twice, and Math.max keeps
    // the count from going below zero.
    if (c.isCheckedOut()) {
      c.setCheckedOut(false);
      m_inUse = Math.max(0, m_inUse - 1);
    }
    notifyAll();
    // A connection goes back to idle only if it is a still-valid admin connection of an open pool
    // within the maximum. User connections, invalidated ones and any returned after close are
    // closed. When the maximum is lowered from 5 to 3 with five connections existing, returns
    // close connections until three remain.
    if (m_open && !m_shutdown && c.getType() == ConnectionType.ADMIN_CONNECTION && m_all.size() <= m_maxConnections
        && c.getInvalidatedInterval() == JNDIConnection.CONNECTION_STILL_VALID) {
      m_idle.push(c);
      return false;
    }
    discard(c);
    return true;
  }

  /**
   * The connection is removed from both collections before it is closed, so its slot is free for
   * the next creator.
   */
  private void discard(JNDIConnection c) {
    m_all.remove(c);
    m_idle.remove(c);
    c.close();
  }

  public synchronized void close() {
    m_open = false;
    // Iterates over a copy because discard removes from m_idle. Checked-out connections stay open
    // until putConnection sees that the pool is closed.
    for (JNDIConnection c : new ArrayList<>(m_idle)) discard(c);
    notifyAll();
  }

  public synchronized void setShutdown() {
    m_shutdown = true;
    close();
  }

  /**
   * Only flags the connections. Idle ones are dropped when getAdminConnection pops them, and
   * checked-out ones are closed when they are returned.
   */
  public synchronized void invalidateAllConnections() {
    for (JNDIConnection c : m_all) c.setInvalidated();
  }

  public synchronized Collection<JNDIConnection> getAllConnections() { return new ArrayList<>(m_all); }

  public synchronized int getConnectionsInUse() { return m_inUse; }

  /** Connections in use plus the skip count, for choosing the least loaded replica. */
  public synchronized int getLoad() { return m_inUse + m_skipCount; }

  public synchronized int getMaxConnections() { return m_maxConnections; }

  /**
   * Clamped like the constructor's value. Existing connections above the new maximum are trimmed
   * only as they are returned.
   */
  public synchronized void updateConnectionCount(int max) { m_maxConnections = Math.max(1, max); }

  public synchronized void setSkipCount(int skip) { m_skipCount = skip; }

  public synchronized void setWaitReservationTimeouts(long adminMillis, long userMillis) {
    m_adminWait = adminMillis;
    m_userWait = userMillis;
  }

  @Override
  public synchronized void toXml(XMLStreamWriter w) throws XMLStreamException {
    XMLUtil.startElementNS(w, Namespace.NULL, "ConnectionPool");
    XMLUtil.setAttributeNS(w, Namespace.NULL, "open", m_open);
    XMLUtil.setAttributeNS(w, Namespace.NULL, "max", m_maxConnections);
    XMLUtil.setAttributeNS(w, Namespace.NULL, "inUse", m_inUse);
    // Each connection writes its own element nested inside ConnectionPool.
    for (JNDIConnection c : m_all) c.toXml(w);
    XMLUtil.endElementNS(w);
  }

  @Override
  public synchronized StringBuilder buildString(StringBuilder sb, int indent) {
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Open", m_open, indent + 1);
    StringUtil.toString(sb, "Connections", m_all.size(), indent + 1);
    StringUtil.toString(sb, "In use", m_inUse, indent + 1);
    StringUtil.toString(sb, "Maximum", m_maxConnections, indent + 1);
    return sb;
  }
}
