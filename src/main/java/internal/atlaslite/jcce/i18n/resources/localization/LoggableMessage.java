/*
 * Carries log text with a level and an optional correlation id. It converts the message to and
 * from XML: a DOM element or a streaming writer, with level and correlation attributes and the
 * text as content. It also writes JSON and indented plain text. The element constructor reads what
 * toXML writes and defaults the level to INFO when the attribute is missing. Since both
 * constructors end with a non-null level, formatting and comparison never check it for null.
 */
package internal.atlaslite.jcce.i18n.resources.localization;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * A message for the log (not localized), with the level it is meant for and an optional
 * correlation id.
 */
public class LoggableMessage {
  public static final String LOGGABLEMESSAGE_ELEMENT = "LOGM";
  private static final String LEVEL_ATTRIBUTE = "l";
  private static final String CORRELATION_ATTRIBUTE = "cid";

  private final String m_message;
  private final Level m_level;
  private final String m_correlationId;

  public LoggableMessage(String message, Level level) {
    this(message, level, null);
  }

  public LoggableMessage(String message, Level level, String correlationId) {
    m_message = message;
    m_level = level != null ? level : Level.INFO;
    m_correlationId = correlationId;
  }

  /** Reads the element written by {@link #toXML(Element)}. */
  public LoggableMessage(Element e) {
    String level = XMLUtil.getAttributeNS(e, Namespace.NULL, LEVEL_ATTRIBUTE);
    // Level.parse accepts names such as WARNING or numeric values, and throws
    // IllegalArgumentException for text it does not know.
    m_level = StringUtil.isDefined(level) ? Level.parse(level) : Level.INFO;
    m_correlationId = XMLUtil.getAttributeNS(e, Namespace.NULL, CORRELATION_ATTRIBUTE);
    m_message = XMLUtil.getText(e);
  }

  public String getCorrelationId() { return m_correlationId; }

  public Level getLevel() { return m_level; }

  public boolean messageExists() { return StringUtil.isDefined(m_message); }

  public String getUnformattedMessage() { return m_message; }

  /** True when the message's level is at least the given level. */
  public boolean isLoggableAt(Level level) {
    // A null threshold accepts every message; otherwise levels compare by number. So a WARNING
    // message (900) is loggable at INFO (800) but not at SEVERE (1000).
    return level == null || m_level.intValue() >= level.intValue();
  }

  /** The message indented, each line ended by eol. */
  public String getFormattedMessage(int indent, String eol) {
    StringBuilder sb = new StringBuilder();
    String pad = StringUtil.getSpaces(indent);
    // Example with indent 2, id abc and text "a\nb": the result is "  [abc] a" eol "  b" eol.
    // Continuation lines are padded but do not repeat the id.
    if (m_correlationId != null) sb.append(pad).append('[').append(m_correlationId).append("] ");
    else sb.append(pad);
    // String.valueOf prints a null message as "null" instead of failing.
    sb.append(String.valueOf(m_message).replace("\n", eol + pad)).append(eol);
    return sb.toString();
  }

  public Element toXML(Element parent) {
    Element e = XMLUtil.appendChildNS(parent, Namespace.NULL, LOGGABLEMESSAGE_ELEMENT);
    XMLUtil.setAttributeNS(e, Namespace.NULL, LEVEL_ATTRIBUTE, m_level.getName());
    XMLUtil.setAttributeNS(e, Namespace.NULL, CORRELATION_ATTRIBUTE, m_correlationId);
    if (m_message != null) XMLUtil.setText(e, m_message);
    return e;
  }

  public void toXml(XMLStreamWriter w) throws XMLStreamException {
    XMLUtil.startElementNS(w, Namespace.NULL, LOGGABLEMESSAGE_ELEMENT);
    XMLUtil.setAttributeNS(w, Namespace.NULL, LEVEL_ATTRIBUTE, m_level.getName());
    XMLUtil.setAttributeNS(w, Namespace.NULL, CORRELATION_ATTRIBUTE, m_correlationId);
    XMLUtil.setText(w, m_message);
    XMLUtil.endElementNS(w);
  }

  public void toJson(JSONHandler h) throws IOException {
    h.startObject().name("level").stringValue(m_level.getName());
    if (m_correlationId != null) h.name("correlationId").stringValue(m_correlationId);
    h.name("message");
    // A null message is written as an explicit JSON null, while a null correlation id is left out
    // entirely.
    if (m_message != null) h.stringValue(m_message); else h.nullValue();
    h.endObject();
  }

  public String toText(int indent) {
    return getFormattedMessage(indent, "\n");
  }

  @Override
  public String toString() { return m_message; }
}
