/*
 * Holds an immutable id and an optional display name, and derives from them the names shown to
 * users and written to logs, falling back to the id when no display name is given. buildString
 * writes both raw fields through StringUtil, and toString uses it.
 */
package internal.atlaslite.jcce;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Base of objects known by an id and a display name.
 */
public abstract class CoreIdentifiers implements HasId, HasDisplayName, HasLoggableName, HasBuildString {
  private final String m_id;
  private final String m_displayName;

  protected CoreIdentifiers(String id, String displayName) {
    m_id = id;
    m_displayName = displayName;
  }

  @Override
  public String getId() { return m_id; }

  @Override
  public String getDisplayName() { return m_displayName != null ? m_displayName : m_id; }

  @Override
  public String getLoggableName() {
    // Example: id "x1" with display name "Main" gives "Main (x1)"; a null display name, or one
    // equal to the id, gives just the id, or "null" when the id is null.
    return m_displayName != null && !m_displayName.equals(m_id) ? m_displayName + " (" + m_id + ")" : String.valueOf(m_id);
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Id", m_id, indent + 1);
    StringUtil.toString(sb, "Display name", m_displayName, indent + 1);
    return sb;
  }

  @Override
  public String toString() { return buildString(new StringBuilder(), 0).toString(); }
}
