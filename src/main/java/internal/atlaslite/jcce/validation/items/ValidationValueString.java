/*
 * Wraps a validated string; equality compares the strings, and a ValidationValueAny on either side
 * always matches.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.Objects;

/**
 * A value that was validated.
 */
public class ValidationValueString {
  private final String m_value;

  public ValidationValueString(String value) { m_value = value; }

  public String getValue() { return m_value; }

  @Override
  public boolean equals(Object o) {
    // Two null values compare equal through Objects.equals.
    return o instanceof ValidationValueAny || (o instanceof ValidationValueString && Objects.equals(m_value, ((ValidationValueString) o).m_value));
  }

  @Override
  public int hashCode() { return Objects.hashCode(m_value); }

  /**
   * Returns null when the wrapped value is null.
   */
  @Override
  public String toString() { return m_value; }
}
