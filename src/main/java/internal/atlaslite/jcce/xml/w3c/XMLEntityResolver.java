package internal.atlaslite.jcce.xml.w3c;

import java.io.File;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves entities by their file name from a directory, or from a class-path folder when the
 * directory does not hold them.
 */
public class XMLEntityResolver implements EntityResolver {
  private final String m_source;

  public XMLEntityResolver(String source) {
    m_source = source;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    if (systemId == null) return null;
    String name = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
    File f = new File(m_source, name);
    if (f.isFile()) {
      InputSource in = new InputSource(f.toURI().toString());
      in.setPublicId(publicId);
      return in;
    }
    InputStream s = XMLEntityResolver.class.getClassLoader().getResourceAsStream((m_source.endsWith("/") ? m_source : m_source + "/") + name);
    if (s == null) return null;
    InputSource in = new InputSource(s);
    in.setPublicId(publicId);
    in.setSystemId(systemId);
    return in;
  }
}
