/*
 * Wraps a directory-reported bit mask of rights on one named attribute and answers each right with
 * one bit test against the constants.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

/**
 * Rights to one attribute: compare, read, write, self, supervisor.
 */
public class NdsAttributeRights implements NdsRights {
  /**
   * Bit values that the has methods test. Supervisor is 0x20, not 0x10, so a mask of 0x10 answers
   * false to every test.
   */
  public static final int COMPARE = 0x01, READ = 0x02, WRITE = 0x04, SELF = 0x08, SUPERVISOR = 0x20;

  private final String m_attrName;
  private final int m_rights;

  public NdsAttributeRights(String attrName, int rights) {
    m_attrName = attrName;
    m_rights = rights;
  }

  public String getAttrName() { return m_attrName; }

  @Override
  public int getRights() { return m_rights; }

  public boolean hasCompare() { return (m_rights & COMPARE) != 0; }

  public boolean hasRead() { return (m_rights & READ) != 0; }

  public boolean hasWrite() { return (m_rights & WRITE) != 0; }

  public boolean hasSelf() { return (m_rights & SELF) != 0; }

  public boolean hasSupervisor() { return (m_rights & SUPERVISOR) != 0; }
}
