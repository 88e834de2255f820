package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.logging.LogEntry;

import java.util.List;

/**
 * A field group that writes its fields of an entry; the objects carry the formats to use.
 */
public interface IFormattableFieldGroup {
  String format(LogEntry entry, List<Object> objects);
}
