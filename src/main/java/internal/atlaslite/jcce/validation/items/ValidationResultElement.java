/*
 * Result of an element count check, holding the item checked and how many times the element
 * occurred.
 */
package internal.atlaslite.jcce.validation.items;

/**
 * The outcome of checking how often an element occurs.
 */
public abstract class ValidationResultElement implements ValidationResult {
  private final ValidationItem m_item;
  private final int m_count;

  protected ValidationResultElement(ValidationItem item, int count) {
    m_item = item;
    m_count = count;
  }

  @Override
  public ValidationItem validationItem() { return m_item; }

  public int count() { return m_count; }

  /**
   * Equal when the classes match and the items match, with ValidationItemAny on either side
   * matching any item; the count is ignored.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && (m_item instanceof ValidationItemAny
        || ((ValidationResultElement) o).m_item instanceof ValidationItemAny || m_item.equals(((ValidationResultElement) o).m_item));
  }

  /**
   * A class-only hash keeps results that are equal through a wildcard in the same bucket.
   */
  @Override
  public int hashCode() { return getClass().hashCode(); }
}
