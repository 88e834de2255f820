/*
 * Holds a fixed list of expected results for comparing actual results against.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Results to compare other results against.
 */
public class ValidationResultPatterns {
  private final List<ValidationResult> m_patterns;

  public ValidationResultPatterns(ValidationResult... patterns) {
    // Arrays.asList gives a fixed-size view over the argument array; calling with no arguments
    // leaves it empty.
    m_patterns = Arrays.asList(patterns);
  }

  public Collection<? extends ValidationResult> getPatterns() { return m_patterns; }

  public boolean isEmpty() { return m_patterns.isEmpty(); }
}
