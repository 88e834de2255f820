/*
 * Wildcard value singleton that equals any ValidationValueString.
 */
package internal.atlaslite.jcce.validation.items;

/**
 * Stands for any value in a result pattern.
 */
public final class ValidationValueAny extends ValidationValueString {
  private static final ValidationValueAny INSTANCE = new ValidationValueAny();

  /**
   * Its own value is null; only its equals rule gives it meaning.
   */
  private ValidationValueAny() { super(null); }

  public static ValidationValueAny getInstance() { return INSTANCE; }

  /**
   * Matches every ValidationValueString, itself included.
   */
  @Override
  public boolean equals(Object o) { return o instanceof ValidationValueString; }

  @Override
  public int hashCode() { return 0; }
}
