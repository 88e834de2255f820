/*
 * Records one bundle load attempt: its name, whether it was looked up on the class path or as a
 * file, and whether it was found. The time stamp is the wall-clock time when the record was
 * created. toString gives text such as "FILE messages not found".
 */
package internal.atlaslite.jcce.i18n.resources;

/**
 * Records one attempt to load a resource bundle.
 */
public class ResourceMonitorBundleLoad {
  public enum eLoadType { CLASSPATH, FILE }

  private final String m_name;
  private final eLoadType m_type;
  private final boolean m_loaded;
  private final long m_time = System.currentTimeMillis();

  public ResourceMonitorBundleLoad(String name, eLoadType type, boolean loaded) {
    m_name = name;
    m_type = type;
    m_loaded = loaded;
  }

  public String getName() { return m_name; }

  public long getTime() { return m_time; }

  @Override
  public String toString() { return m_type + " " + m_name + (m_loaded ? " loaded" : " not found"); }
}
