/*
 * Names the five output forms, each with its configuration id.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

/**
 * The form a logging driver writes entries in.
 */
public enum OutputFormat {
  READABLE("readable"), PARSEABLE("parseable"), JSON("json"), RAW("raw"), XML("xml");

  private final String m_id;

  OutputFormat(String id) { m_id = id; }

  public String getId() { return m_id; }

  public static OutputFormat getById(String id, OutputFormat defaultValue) {
    // Matches ids ignoring case, so "JSON" finds JSON; an unknown or null id gives defaultValue.
    for (OutputFormat f : values()) if (f.m_id.equalsIgnoreCase(id)) return f;
    return defaultValue;
  }
}
