/*
 * Defines the names of the preamble fields in every name format.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;

/**
 * Names of the log entry fields.
 */
public final class FieldConstants {
  private FieldConstants() {}

  /**
   * Arguments follow the FieldIdentifiers constructor order: id, readable, abbreviated, parseable,
   * XML, JSON.
   */
  public static final FieldIdentifiers PREAMBLE_PREAMBLE = new FieldIdentifiers("JCCE.Preamble", "Preamble", "Pre", "JCCE.Preamble.Preamble", "preamble", "preamble");
  public static final FieldIdentifiers PREAMBLE_VERSION = new FieldIdentifiers("JCCE.Version", "Version", "Ver", "JCCE.Preamble.Version", "version", "version");
}
