package internal.atlaslite.jcce.io;

import java.io.ByteArrayOutputStream;

/**
 * Collects written bytes in memory.
 */
public class MemoryOutputStream extends ByteArrayOutputStream {
}
