package internal.atlaslite.jcce.validation.items;

import java.util.Objects;

/**
 * The outcome of checking a value. Results are equal when they are of the same kind, for the same
 * item and value; ValidationItemAny and ValidationValueAny match every item and value.
 */
public abstract class ValidationResultValue implements ValidationResult {
  private final ValidationItem m_item;
  private final ValidationValueString m_value;

  protected ValidationResultValue(ValidationItem item, ValidationValueString value) {
    m_item = item;
    m_value = value;
  }

  @Override
  public ValidationItem validationItem() { return m_item; }

  public ValidationValueString getValue() { return m_value; }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) return false;
    ValidationResultValue r = (ValidationResultValue) o;
    boolean item = m_item instanceof ValidationItemAny || r.m_item instanceof ValidationItemAny || Objects.equals(m_item, r.m_item);
    boolean value = m_value instanceof ValidationValueAny || r.m_value instanceof ValidationValueAny || Objects.equals(m_value, r.m_value);
    return item && value;
  }

  @Override
  public int hashCode() { return getClass().hashCode(); }
}
