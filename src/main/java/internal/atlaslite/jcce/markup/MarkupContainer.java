/*
 * Keeps an ordered list of markup items for one owner. Items can be looked up by class and group
 * or by name, and removed by class or name. Most methods lock on the container. Adding an item
 * whose class allows one per container first removes items of that class. The owner field records
 * the owner passed with the last add.
 */
package internal.atlaslite.jcce.markup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The markup items attached to one object.
 */
public class MarkupContainer {
  private final List<MarkupItem> m_items = new ArrayList<>();
  private Markupable m_owner;

  public MarkupContainer() {
  }

  /** Copies the other container's items (the items themselves are shared). */
  public MarkupContainer(MarkupContainer other) {
    m_items.addAll(other.m_items);
    m_owner = other.m_owner;
  }

  public synchronized void addMarkupItem(MarkupItem item, Markupable owner) {
    m_owner = owner;
    // Removal goes by isInstance, so items of subclasses of the new item's class are dropped too.
    if (item.singleObjectPerContainer()) removeMarkupItems(item.getClass());
    m_items.add(item);
  }

  public synchronized Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> type) {
    return getMarkupItems(type, null);
  }

  /** Items of the class (and of the group, when one is given). */
  public synchronized Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> type, MarkupGroup group) {
    List<MarkupItem> out = new ArrayList<>();
    // Insertion order is kept; a null group matches items in any group, while a given group must
    // equal the item's group.
    for (MarkupItem i : m_items) if (type.isInstance(i) && (group == null || group.equals(i.getGroup()))) out.add(i);
    return out;
  }

  /**
   * Returns the first match in insertion order, or null; the locking happens in the called method.
   */
  public MarkupItem getMarkupItem(Class<? extends MarkupItem> type) {
    return getMarkupItem(type, null);
  }

  public MarkupItem getMarkupItem(Class<? extends MarkupItem> type, MarkupGroup group) {
    Collection<? extends MarkupItem> c = getMarkupItems(type, group);
    return c.isEmpty() ? null : c.iterator().next();
  }

  public synchronized MarkupItem getMarkupItem(String name) {
    // Returns the first item whose name equals the argument, or null.
    for (MarkupItem i : m_items) if (i.getName().equals(name)) return i;
    return null;
  }

  public synchronized void removeMarkupItems(Class<? extends MarkupItem> type) {
    m_items.removeIf(type::isInstance);
  }

  public synchronized void removeMarkupItem(String name) {
    // Removes every item with that name, not just the first.
    m_items.removeIf(i -> i.getName().equals(name));
  }

  public synchronized String toString(int indent) {
    StringBuilder sb = new StringBuilder();
    // Each item appends its own text at the given indent, in insertion order.
    for (MarkupItem i : m_items) i.buildString(sb, indent);
    return sb.toString();
  }

  @Override
  public String toString() { return toString(0); }
}
