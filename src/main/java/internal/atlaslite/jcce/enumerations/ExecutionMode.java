/*
 * Maps each mode to one byte, the ASCII code of 'P' or 'D'. Both lookups scan the constants;
 * fromValue throws IllegalArgumentException on any other byte, so callers can check first with
 * isValidValue.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * Production or debug behaviour, stored as one byte in files.
 */
public enum ExecutionMode {
  PRODUCTION((byte) 'P'), DEBUG((byte) 'D');

  private final byte m_value;

  ExecutionMode(byte value) { m_value = value; }

  public byte toValue() { return m_value; }

  public static boolean isValidValue(byte value) {
    for (ExecutionMode m : values()) if (m.m_value == value) return true;
    return false;
  }

  public static ExecutionMode fromValue(byte value) {
    for (ExecutionMode m : values()) if (m.m_value == value) return m;
    throw new IllegalArgumentException("Invalid execution mode: " + value);
  }
}
