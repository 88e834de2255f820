/*
 * Chooses field metadata by value type. Long types get LongFieldMetadata, and float types get an
 * inline subclass that parses values and writes JSON numbers. String gets an inline subclass that
 * converts with toString, and every other type gets null.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

/**
 * Makes the metadata of a field from its value type (long, float or String); null for others.
 */
public final class FieldMetadataFactory {
  private FieldMetadataFactory() {}

  public static FieldMetadata create(IField field, FieldIdentifiers identifiers, Class<?> type) {
    if (type == long.class || type == Long.class) return new LongFieldMetadata(field, identifiers);
    if (type == float.class || type == Float.class) {
      return new FieldMetadata(field, identifiers) {
        @Override
        public Class<?> getType() { return float.class; }

        @Override
        public Object castValue(Object value) {
          // Floats and null pass through; anything else is parsed from its string. The String
          // "2.5" gives 2.5f, while "abc" fails and is reported as a ClassCastException.
          if (value == null || value instanceof Float) return value;
          try {
            return Float.parseFloat(value.toString());
          } catch (NumberFormatException e) {
            throw new ClassCastException(getClassCastMsg(value.getClass()));
          }
        }

        @Override
        public void valueToJSON(JSONHandler handler, Object value) throws IOException {
          // Non-null values are written as JSON numbers from their string form; null goes through
          // the base method as a JSON null.
          if (value == null) super.valueToJSON(handler, value);
          else handler.numberValue(value.toString());
        }
      };
    }
    if (type == String.class) {
      return new FieldMetadata(field, identifiers) {
        @Override
        public Class<?> getType() { return String.class; }

        @Override
        public Object castValue(Object value) { return value == null ? null : value.toString(); }
      };
    }
    // Callers get null for any other type, for example int or Boolean, and must handle it.
    return null;
  }
}
