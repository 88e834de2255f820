package internal.atlaslite.jcce.io;

import java.io.ByteArrayInputStream;

/**
 * Reads from bytes held in memory.
 */
public class MemoryInputStream extends ByteArrayInputStream {
  public MemoryInputStream(byte[] data) {
    super(data);
  }
}
