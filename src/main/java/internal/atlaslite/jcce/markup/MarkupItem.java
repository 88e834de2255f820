package internal.atlaslite.jcce.markup;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A named note attached to an object, optionally in a group.
 */
public abstract class MarkupItem implements HasBuildString {
  private final String m_name;
  private MarkupGroup m_group;

  protected MarkupItem(String name) { m_name = name; }

  public String getName() { return m_name; }

  public MarkupGroup getGroup() { return m_group; }

  public void setGroup(MarkupGroup group) { m_group = group; }

  /** True when a container holds at most one item of this class. */
  public boolean singleObjectPerContainer() { return false; }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    StringUtil.toString(sb, "Markup", m_name, indent);
    return sb;
  }
}
