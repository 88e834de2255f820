package internal.atlaslite.jcce.io.file;

import java.io.File;
import java.nio.file.Path;

/**
 * Builds a file path from a start and names appended one by one.
 */
public class FilePathBuilder {
  private Path m_path;

  public FilePathBuilder(File start) {
    m_path = start.toPath();
  }

  public FilePathBuilder append(String name) {
    m_path = m_path.resolve(name);
    return this;
  }

  public File toFile() { return m_path.toFile(); }

  public File toAbsoluteFile() { return m_path.toAbsolutePath().toFile(); }

  public String toAbsolutePath() { return m_path.toAbsolutePath().toString(); }
}
