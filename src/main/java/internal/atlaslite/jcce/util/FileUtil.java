package internal.atlaslite.jcce.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers.
 */
public final class FileUtil {
  private FileUtil() {
  }

  /** Copies everything from the input to the output. */
  public static void readAll(OutputStream out, InputStream in) throws IOException {
    in.transferTo(out);
  }
}
