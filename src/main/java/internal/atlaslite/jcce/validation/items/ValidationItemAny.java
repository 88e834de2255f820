package internal.atlaslite.jcce.validation.items;

/**
 * Stands for any validation item in a result pattern.
 */
public final class ValidationItemAny implements ValidationItem {
  private static final ValidationItemAny INSTANCE = new ValidationItemAny();

  private ValidationItemAny() {}

  public static ValidationItemAny getInstance() { return INSTANCE; }
}
