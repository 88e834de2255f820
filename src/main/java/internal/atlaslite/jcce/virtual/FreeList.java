package internal.atlaslite.jcce.virtual;

import java.util.Map;
import java.util.TreeMap;

/**
 * The free regions of a virtual memory file, by position; neighbours are joined when freed.
 */
class FreeList {
  private final TreeMap<Long, Integer> m_free = new TreeMap<>();

  synchronized void put(FreeListEntry e) {
    long pos = e.getPosition();
    int size = e.getSize();
    Map.Entry<Long, Integer> before = m_free.floorEntry(pos);
    if (before != null && before.getKey() + before.getValue() == pos) {
      pos = before.getKey();
      size += before.getValue();
    }
    Integer after = m_free.remove(e.getPosition() + e.getSize());
    if (after != null) size += after;
    m_free.put(pos, size);
  }

  /** Takes the first region of at least byteCount bytes (the rest stays free), or null. */
  synchronized FreeListEntry get(int byteCount) {
    for (Map.Entry<Long, Integer> e : m_free.entrySet()) {
      if (e.getValue() >= byteCount) {
        long pos = e.getKey();
        int size = e.getValue();
        m_free.remove(pos);
        if (size > byteCount) m_free.put(pos + byteCount, size - byteCount);
        return new FreeListEntry(pos, byteCount);
      }
    }
    return null;
  }

  synchronized String getStatistics() {
    long bytes = 0;
    for (int s : m_free.values()) bytes += s;
    return m_free.size() + " free regions, " + bytes + " bytes";
  }
}
