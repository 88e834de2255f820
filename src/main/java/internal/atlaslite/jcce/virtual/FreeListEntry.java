package internal.atlaslite.jcce.virtual;

/**
 * A free region of a virtual memory file.
 */
class FreeListEntry {
  private final long m_position;
  private final int m_size;

  FreeListEntry(long position, int size) {
    m_position = position;
    m_size = size;
  }

  long getPosition() { return m_position; }

  int getSize() { return m_size; }
}
