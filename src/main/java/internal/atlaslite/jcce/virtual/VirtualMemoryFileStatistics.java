/*
 * Snapshot of a virtual memory file's counters, filled in through setters and read out only as
 * text by toString.
 */
package internal.atlaslite.jcce.virtual;

/**
 * Counters of a virtual memory file at one moment.
 */
class VirtualMemoryFileStatistics implements IVirtualMemoryStatistics {
  /**
   * Text from the free list, appended as it is; if it is never set, the output ends in "null".
   */
  private String m_freeList;
  private long m_smallestWritten, m_largestWritten, m_smallestRead, m_largestRead;
  private long m_writeOk, m_writeFailed, m_readOk, m_readFailed, m_freeOk, m_freeFailed;

  void setFreeListStatistics(String s) { m_freeList = s; }

  void setSmallestSizeWritten(long v) { m_smallestWritten = v; }

  void setLargestSizeWritten(long v) { m_largestWritten = v; }

  void setSmallestSizeRead(long v) { m_smallestRead = v; }

  void setLargestSizeRead(long v) { m_largestRead = v; }

  void setTotalWriteSuccesses(long v) { m_writeOk = v; }

  void setTotalWriteFailures(long v) { m_writeFailed = v; }

  void setTotalReadSuccesses(long v) { m_readOk = v; }

  void setTotalReadFailures(long v) { m_readFailed = v; }

  void setTotalFreeSuccesses(long v) { m_freeOk = v; }

  void setTotalFreeFailures(long v) { m_freeFailed = v; }

  @Override
  public String toString() {
    // For example, 5 writes and 1 failed write of 16 to 1024 bytes show as "writes 5/1 failed
    // (16..1024 bytes)", followed by reads and frees in the same form.
    return "writes " + m_writeOk + "/" + m_writeFailed + " failed (" + m_smallestWritten + ".." + m_largestWritten + " bytes), reads "
        + m_readOk + "/" + m_readFailed + " failed (" + m_smallestRead + ".." + m_largestRead + " bytes), frees " + m_freeOk + "/"
        + m_freeFailed + " failed, " + m_freeList;
  }
}
