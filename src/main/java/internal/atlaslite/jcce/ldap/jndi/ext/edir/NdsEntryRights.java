/*
 * Holds a bit mask of rights on a directory entry and tests each right by masking one bit.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

/**
 * Entry rights: browse, add, delete, rename, supervisor.
 */
public class NdsEntryRights implements NdsRights {
  /**
   * Here supervisor is 0x10. For a mask of 0x11, hasBrowse and hasSupervisor are true and the rest
   * false.
   */
  public static final int BROWSE = 0x01, ADD = 0x02, DELETE = 0x04, RENAME = 0x08, SUPERVISOR = 0x10;

  private final int m_rights;

  public NdsEntryRights(int rights) { m_rights = rights; }

  @Override
  public int getRights() { return m_rights; }

  public boolean hasBrowse() { return (m_rights & BROWSE) != 0; }

  public boolean hasAdd() { return (m_rights & ADD) != 0; }

  public boolean hasDelete() { return (m_rights & DELETE) != 0; }

  public boolean hasRename() { return (m_rights & RENAME) != 0; }

  public boolean hasSupervisor() { return (m_rights & SUPERVISOR) != 0; }
}
