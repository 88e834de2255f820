/*
 * Provides the shared core of a logging driver. It holds the configuration and a volatile
 * ProcessedConfig with the level in force, and filters entries by that level before handing them
 * to the subclass's output. Level changes swap in a new ProcessedConfig; revert returns to the
 * configured level, or INFO. Two atomic counters feed the monitor data, and fieldFormat renders an
 * entry's fields as readable, raw, parseable, JSON or XML text for subclasses to write.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.HasIsShareableByConfig;
import internal.atlaslite.jcce.logging.driver.ILoggingDriverEx;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.javautil.impl.ProcessedConfig;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.schema.FieldsUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Base of logging drivers: keeps the configuration and the level in force, counts entries and
 * formats an entry's fields; subclasses write the formatted text.
 */
public abstract class ShareableLoggerBaseEx<C extends ConfigLoggingDriver> implements ILoggingDriverEx, HasIsShareableByConfig, HasBuildString {
  private final C m_config;
  private final DriverContext m_context;
  /**
   * Replaced whole on each level change; volatile lets logging threads see the new snapshot
   * without a lock.
   */
  private volatile ProcessedConfig m_current;
  /**
   * Counts isLoggable calls and entries passed to output; both are cleared by resetMonitorData.
   */
  private final AtomicLong m_isLoggable = new AtomicLong(), m_logged = new AtomicLong();

  protected ShareableLoggerBaseEx(C config, DriverContext context) {
    m_config = config;
    m_context = context;
    // A configuration without a level starts at INFO.
    m_current = new ProcessedConfig(config, config.getLevel() != null ? config.getLevel() : Level.INFO);
  }

  public C getConfig() { return m_config; }

  protected DriverContext getContext() { return m_context; }

  public ProcessedConfig getCurrentConfiguration() { return m_current; }

  protected abstract void output(LogEntry entry);

  protected abstract String getDestinationIdentifier();

  @Override
  public boolean isLoggable(Level level) {
    // Every check counts, including the one log makes, so this total includes the checks of logged
    // entries.
    m_isLoggable.incrementAndGet();
    Level l = m_current.getLevel();
    // OFF blocks everything. Otherwise an entry passes when its level is at or above the current
    // one: WARNING (900) passes at INFO (800), FINE (500) does not.
    return l != Level.OFF && level.intValue() >= l.intValue();
  }

  @Override
  public void log(LogEntry entry) {
    // Null entries are dropped. The logged count rises only after output returns, so an output
    // that throws is not counted.
    if (entry != null && isLoggable(entry.getLevel())) {
      output(entry);
      m_logged.incrementAndGet();
    }
  }

  @Override
  public void setLogLevel(Level level) { m_current = new ProcessedConfig(m_config, level); }

  @Override
  public void setMostVerboseLogLevel() { setLogLevel(Level.ALL); }

  @Override
  public void revertLogLevel() throws CoreException {
    // Back to the configured level, or INFO when the configuration has none.
    setLogLevel(m_config.getLevel() != null ? m_config.getLevel() : Level.INFO);
  }

  @Override
  public void close() throws CoreException {
  }

  @Override
  public boolean isShareable(ConfigDriver config) {
    // Sharing needs both that the own configuration allows it and that configEquals accepts the
    // other one.
    return m_config.isAllowSharing() && m_config.configEquals(config);
  }

  @Override
  public Map<String, Object> populateMonitorData() {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put(MONITORABLE_LOGDATATAG_ID, m_config.getId());
    m.put(MONITORABLE_LOGDATATAG_DISPLAYNAME, m_config.getDisplayName());
    m.put(MONITORABLE_LOGDATATAG_IMPL, getClass().getName());
    m.put(MONITORABLE_LOGDATATAG_LEVEL, m_current.getLevel().getName());
    if (getDestinationIdentifier() != null) m.put(MONITORABLE_LOGDATATAG_DESTINATION, getDestinationIdentifier());
    m.put(MONITORABLE_TOTAL_ISLOGGABLE, m_isLoggable.get());
    m.put(MONITORABLE_TOTAL_LOGGED, m_logged.get());
    // The configuration adds its entries last, after the base entries, so a key of the same name
    // would replace the base value.
    m_config.populateMonitorData(m);
    return m;
  }

  @Override
  public void resetMonitorData() {
    m_isLoggable.set(0);
    m_logged.set(0);
  }

  /**
   * Names an IField in the given format, using READABLE when names are suppressed, and falls back
   * to the field's toString when that name is null; other keys use String.valueOf.
   */
  private static String name(Object field, FieldNameFormat format) {
    if (field instanceof IField) {
      String n = ((IField) field).getIdentifier(format == FieldNameFormat.NONE ? FieldNameFormat.READABLE : format);
      return n != null ? n : field.toString();
    }
    return String.valueOf(field);
  }

  /** Writes the entry's fields in the configured output format. */
  protected void fieldFormat(StringBuilder sb, LogEntry entry, FieldNameFormat format) {
    OutputFormat out = m_current.getOutputFormat();
    if (out == OutputFormat.JSON) sb.append('{');
    boolean first = true;
    // Every format except XML and JSON starts with a "Level: " label, unless names are suppressed.
    if (out != OutputFormat.XML && out != OutputFormat.JSON && format != FieldNameFormat.NONE) sb.append("Level: ");
    // Parseable output puts the level name right after the label, before any field lines.
    if (out == OutputFormat.PARSEABLE && format != FieldNameFormat.NONE) sb.append(entry.getLevel().getName()).append('\n');
    for (Map.Entry<Object, Object> e : entry.getFields().entrySet()) {
      String n = name(e.getKey(), format), v = String.valueOf(e.getValue());
      switch (out) {
        case XML:
          sb.append("  <").append(n).append('>').append(XMLUtil.fixForXML(v).replace("&", "&amp;").replace("<", "&lt;")).append("</").append(n).append(">\n");
          break;
        case JSON:
          // Commas go before every pair but the first. Backslashes are escaped before quotes, so
          // the value a"b becomes a\"b.
          sb.append(first ? "" : ",").append('"').append(n).append("\":\"").append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
          break;
        case PARSEABLE:
          FieldsUtil.appendParseable(sb, n, v);
          break;
        default:
          // Readable and raw output put the level name after the label just before the first
          // field. Lines read name: value, or the bare value when names are suppressed.
          if (first && format != FieldNameFormat.NONE) sb.append(entry.getLevel().getName()).append('\n');
          if (format != FieldNameFormat.NONE) sb.append(n).append(": ");
          sb.append(v).append('\n');
      }
      first = false;
    }
    // When the loop ran zero times, readable and raw output still finish the label with the level
    // name.
    if (first && out != OutputFormat.XML && out != OutputFormat.JSON && out != OutputFormat.PARSEABLE && format != FieldNameFormat.NONE) sb.append(entry.getLevel().getName()).append('\n');
    if (out == OutputFormat.JSON) sb.append("}\n");
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Level", m_current.getLevel(), indent + 1);
    StringUtil.toString(sb, "Destination", getDestinationIdentifier(), indent + 1);
    return sb;
  }

  @Override
  public String toString() { return buildString(new StringBuilder(), 0).toString(); }
}
