package internal.atlaslite.jcce.ldap.jndi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

/**
 * Shuts the stores of a store manager down in the background: each store is asked to stop, given
 * time for its connections to come back, then closed.
 */
public class JNDIStoreManagerShutDownThread extends Thread {
  private static final long WAIT_MILLIS = 30000, POLL_MILLIS = 250;

  private final JNDIStoreManager m_manager;
  private final List<JNDIStore> m_stores;

  public JNDIStoreManagerShutDownThread(JNDIStoreManager manager, Collection<JNDIStore> stores, JNDIStore trustStore) {
    super("JNDIStoreManager shutdown " + manager.getId());
    setDaemon(true);
    m_manager = manager;
    m_stores = new ArrayList<>(stores);
    if (trustStore != null) m_stores.add(trustStore);
  }

  @Override
  public void run() {
    for (JNDIStore s : m_stores) s.initiateShutdown();
    long end = System.currentTimeMillis() + WAIT_MILLIS;
    for (JNDIStore s : m_stores) {
      try {
        while (!s.isReadyForShutdown() && System.currentTimeMillis() < end) Thread.sleep(POLL_MILLIS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      s.shutdown();
    }
    if (m_manager.isLoggable(Level.INFO)) {
      m_manager.log(new JNDILogEvent("User Store Manager shut down: Id: " + m_manager.getId(), Level.INFO));
    }
  }
}
