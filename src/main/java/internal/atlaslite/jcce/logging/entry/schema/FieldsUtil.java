/*
 * Offers static helpers that build a group-qualified parseable name, write a quoted name=value
 * line, and write a group's fields as XML elements with escaped values.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

/**
 * Writes fields in the parseable ("group.field=value") and XML forms.
 */
public final class FieldsUtil {
  private FieldsUtil() {}

  public static String buildParseableName(IFieldGroup group, IField field, FieldNameFormat format) {
    // NONE is replaced by PARSEABLE; group name "G" and field name "F" give "G.F".
    FieldNameFormat f = format == FieldNameFormat.NONE ? FieldNameFormat.PARSEABLE : format;
    return group.getIdentifier(f) + "." + field.getIdentifier(f);
  }

  public static void appendParseable(StringBuilder sb, String name, String value) {
    // Backslashes are escaped before quotes so the added escapes are not doubled; name n with
    // value a"b gives n="a\"b" and a newline.
    sb.append(name).append("=\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"\n");
  }

  public static void appendXml(StringBuilder sb, String groupName, Collection<? extends IField> fields, LogEntry entry, FieldNameFormat format) {
    sb.append('<').append(groupName).append(">\n");
    for (IField f : fields) {
      Object v = entry.get(f);
      // Fields with no value in the entry are skipped; element names always use the XML name
      // format.
      if (v == null) continue;
      String name = f.getIdentifier(FieldNameFormat.XML);
      sb.append("  <").append(name).append('>').append(escape(String.valueOf(v))).append("</").append(name).append(">\n");
    }
    sb.append("</").append(groupName).append(">\n");
  }

  private static String escape(String s) {
    // & is replaced first so the & of the entities added afterwards is not escaped again.
    return XMLUtil.fixForXML(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
