package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

/**
 * A delivery drained by a scheduled task.
 */
public interface RunnableHasDelivery<E> extends HasDelivery<E>, Runnable {
  void setScheduledFuture(ScheduledFuture<?> future);
}
