/*
 * Each constant holds inclusive minimum and maximum counts plus its XML notation. evaluate checks
 * a count against both bounds, so ONEORMORE rejects 0 and accepts 5.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * How many times an item may occur.
 */
public enum Cardinality {
  ZEROORONE(0, 1, "0..1"), ZEROORMORE(0, Integer.MAX_VALUE, "0..*"), ONE(1, 1, "1"), ONEORMORE(1, Integer.MAX_VALUE, "1..*");

  private final int m_min, m_max;
  private final String m_xml;

  Cardinality(int min, int max, String xml) { m_min = min; m_max = max; m_xml = xml; }

  public boolean evaluate(int count) { return count >= m_min && count <= m_max; }

  public String toXml() { return m_xml; }
}
