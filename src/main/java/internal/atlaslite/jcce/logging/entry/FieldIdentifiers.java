/*
 * Holds one id and five display names of a field or group, and picks the one that matches a name
 * format.
 */
package internal.atlaslite.jcce.logging.entry;

/**
 * The names of a field or group, one for each name format.
 */
public class FieldIdentifiers {
  private final String m_id, m_readable, m_abbreviated, m_parseable, m_xml, m_json;

  public FieldIdentifiers(String id, String readable, String abbreviated, String parseable, String xml, String json) {
    m_id = id;
    m_readable = readable;
    m_abbreviated = abbreviated;
    m_parseable = parseable;
    m_xml = xml;
    m_json = json;
  }

  public String getId() { return m_id; }

  /**
   * NONE falls to the default branch and returns the id; for PREAMBLE_VERSION that is
   * "JCCE.Version". A null format throws NullPointerException from the switch.
   */
  public String get(FieldNameFormat format) {
    switch (format) {
      case READABLE: return m_readable;
      case READABLE_ABBREVIATED: return m_abbreviated;
      case PARSEABLE: return m_parseable;
      case XML: return m_xml;
      case JSON: return m_json;
      default: return m_id;
    }
  }
}
