/*
 * Gives a field's names through a FieldIdentifiers and leaves the value type and conversion to
 * subclasses. The default JSON form writes null, or the value's string.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

/**
 * The names and value type of a log entry field.
 */
public abstract class FieldMetadata {
  private final FieldIdentifiers m_identifiers;

  protected FieldMetadata(IField field, FieldIdentifiers identifiers) {
    m_identifiers = identifiers;
  }

  public String getIdentifier(FieldNameFormat format) { return m_identifiers.get(format); }

  public abstract Class<?> getType();

  /** Converts a value to the field's type. */
  public abstract Object castValue(Object value) throws ClassCastException;

  public void valueToJSON(JSONHandler handler, Object value) throws IOException {
    if (value == null) handler.nullValue(); else handler.stringValue(value.toString());
  }

  protected String getClassCastMsg(Class<?> from) {
    // Builds the message for a failed conversion, for example "Field JCCE.Version takes float, not
    // java.lang.String".
    return "Field " + m_identifiers.getId() + " takes " + getType().getName() + ", not " + from.getName();
  }
}
