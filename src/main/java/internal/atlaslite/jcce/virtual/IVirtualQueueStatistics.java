package internal.atlaslite.jcce.virtual;

/**
 * Counters of a virtual queue.
 */
public interface IVirtualQueueStatistics {
}
