/*
 * Creates one process-wide scheduled executor with daemon threads on first request, and hands the
 * same instance to every later caller.
 */
package internal.atlaslite.jcce.pool.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared scheduler (daemon threads), made on first use.
 */
public final class CommonThreadPool {
  /**
   * Volatile so the double-checked locking in getExecutor publishes a fully built executor to
   * other threads.
   */
  private static volatile ScheduledExecutorService s_executor;

  private CommonThreadPool() {}

  public static boolean isInitialized() {
    return s_executor != null;
  }

  public static ScheduledExecutorService getExecutor() {
    if (s_executor == null) {
      synchronized (CommonThreadPool.class) {
        if (s_executor == null) {
          AtomicInteger n = new AtomicInteger();
          // Uses at least two threads, or one per available processor if that is more. The threads
          // are daemons, so they don't keep the JVM alive.
          ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
            Thread t = new Thread(r, "jcce-pool-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
          });
          // Cancelled tasks leave the queue at once instead of waiting for their due time.
          e.setRemoveOnCancelPolicy(true);
          s_executor = e;
        }
      }
    }
    return s_executor;
  }
}
