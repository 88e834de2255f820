/*
 * Builds one log record fluently: a level that defaults to INFO and fields keyed by any object,
 * kept in insertion order. The named setters store values under fixed string keys through put, and
 * hasFields looks for IField keys.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.entry.IField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * One entry for the log: a level and named fields, set fluently.
 */
public class LogEntry {
  /**
   * Insertion order makes toString list fields in the order they were set, for example "INFO;
   * eventDescription=x; threadName=t".
   */
  private final Map<Object, Object> m_fields = new LinkedHashMap<>();
  private Level m_level = Level.INFO;

  protected LogEntry() {}

  public static LogEntry getInstance() { return new LogEntry(); }

  public Level getLevel() { return m_level; }

  public LogEntry level(Level level) {
    // A null level is ignored, and the current level is kept.
    if (level != null) m_level = level;
    return this;
  }

  /** Sets a field; a null value removes it. */
  public LogEntry put(Object field, Object value) {
    // Removing on null keeps null values out of the map, so a null from get means the field is
    // absent.
    if (value == null) m_fields.remove(field); else m_fields.put(field, value);
    return this;
  }

  public Object get(Object field) { return m_fields.get(field); }

  public boolean hasFields(Collection<? extends IField> fields) {
    // True when any of the given fields is a key; an empty collection gives false.
    for (IField f : fields) if (m_fields.containsKey(f)) return true;
    return false;
  }

  /**
   * The live map is returned, so changes made through it alter this entry.
   */
  public Map<Object, Object> getFields() { return m_fields; }

  public LogEntry initiatorSvcComp(String v) { return put("initiatorSvcComp", v); }

  public LogEntry eventDescription(String v) { return put("eventDescription", v); }

  public LogEntry eventLogData(String v) { return put("eventLogData", v); }

  public LogEntry javaClass(String v) { return put("javaClass", v); }

  public LogEntry javaMethod(String v) { return put("javaMethod", v); }

  public LogEntry javaLineNumber(String v) { return put("javaLineNumber", v); }

  public LogEntry threadName(String v) { return put("threadName", v); }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(m_level.getName());
    for (Map.Entry<Object, Object> e : m_fields.entrySet()) {
      sb.append("; ").append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.toString();
  }
}
