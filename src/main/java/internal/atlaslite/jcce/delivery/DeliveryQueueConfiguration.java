package internal.atlaslite.jcce.delivery;

/**
 * Settings of a queued delivery: how often the queue is drained (milliseconds) and how many
 * elements it holds.
 */
public interface DeliveryQueueConfiguration extends DeliveryConfiguration {
  long getExecutionInterval();

  int getMaximumCapacity();
}
