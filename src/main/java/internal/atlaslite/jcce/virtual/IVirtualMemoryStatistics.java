package internal.atlaslite.jcce.virtual;

/**
 * Counters of a virtual memory.
 */
public interface IVirtualMemoryStatistics {
}
