package internal.atlaslite.jcce.pool.thread;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Gives the executor background tasks run on.
 */
public interface HasScheduledExecutor {
  ScheduledExecutorService getExecutor();
}
