/*
 * Lists the ways field names can be written, with READABLE as the default.
 */
package internal.atlaslite.jcce.logging.entry;

/**
 * How field names are written.
 */
public enum FieldNameFormat {
  NONE("none"), READABLE("readable"), READABLE_ABBREVIATED("readableAbbreviated"), PARSEABLE("parseable"), XML("xml"), JSON("json");

  public static final FieldNameFormat DEFAULT_NAME_FORMAT = READABLE;

  private final String m_id;

  FieldNameFormat(String id) { m_id = id; }

  public String getId() { return m_id; }

  public static FieldNameFormat getById(String id, FieldNameFormat defaultValue) {
    // Matches either the id or the constant name, ignoring case, so "readableAbbreviated" and
    // "READABLE_ABBREVIATED" both work; anything else gives defaultValue.
    for (FieldNameFormat f : values()) if (f.m_id.equalsIgnoreCase(id) || f.name().equalsIgnoreCase(id)) return f;
    return defaultValue;
  }

  public String getNameInFormat(IFieldGroup group) {
    return group.getIdentifier(this);
  }
}
