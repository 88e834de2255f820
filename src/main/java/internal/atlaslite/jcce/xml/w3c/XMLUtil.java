/*
 * Static helpers for reading and writing configuration XML, through DOM and through a StAX writer,
 * all keyed by a Namespace that the private uri helper reduces to a URI string, or to null for no
 * namespace. Reading methods find elements and attributes by local name and treat a null namespace
 * and Namespace.ANY specially. They turn attribute text into booleans, ints, suffixed longs and
 * enums, and fall back to a default when the text is missing or cannot be parsed. Writing methods
 * mirror them by skipping null values and values equal to their defaults, and StAX output passes
 * text through fixForXML first. The class keeps no state apart from its logger.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ldap.jndi.IJNDIXML;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM and StAX helpers that take the namespace as a {@link Namespace}. Namespace.NULL means no
 * namespace; Namespace.ANY matches every namespace when reading.
 */
public final class XMLUtil {
  /**
   * Used for the FINE note when a parser lacks the external DTD attribute, and for
   * warnOnUnsupportedSecurityProperties.
   */
  private static final Logger LOG = Logger.getLogger(XMLUtil.class.getName());

  private XMLUtil() {}

  /**
   * A null Namespace and a namespace whose URI value is null or empty both give null, so callers
   * can pick the no-namespace DOM or StAX call with one test.
   */
  private static String uri(Namespace ns) {
    String u = ns == null ? null : ns.getURI().getValue();
    return u == null || u.isEmpty() ? null : u;
  }

  /**
   * Compares by identity with the single NamespaceURI.ANY constant; every other namespace,
   * including null, takes part in exact URI matching.
   */
  private static boolean isAny(Namespace ns) {
    return ns != null && ns.getURI() == NamespaceURI.ANY;
  }

  /**
   * Nodes built without namespace awareness have a null local name, so their node name is used
   * instead and both kinds of tree can be searched the same way.
   */
  private static String localName(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  /**
   * A null name accepts any local name, and Namespace.ANY accepts any namespace; otherwise the
   * node's URI is looked up as a NamespaceURI and compared with the given one, a null Namespace
   * standing for NamespaceURI.NULL.
   */
  private static boolean matches(Node n, Namespace ns, String name) {
    return (name == null || name.equals(localName(n)))
        && (isAny(ns) || NamespaceURI.get(n.getNamespaceURI()).equals(ns == null ? NamespaceURI.NULL : ns.getURI()));
  }

  /**
   * Namespace awareness is switched on so the createElementNS and getAttributeNodeNS calls used
   * here see real namespace URIs; a configuration error is rethrown unchecked.
   */
  public static Document newDocument() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Turns off DTDs and external entities. */
  public static void disableExternalEntities(DocumentBuilderFactory f) throws ParserConfigurationException {
    // The features are set in this order and any one the factory rejects throws
    // ParserConfigurationException to the caller, so the later settings are not applied.
    f.setExpandEntityReferences(false);
    f.setXIncludeAware(false);
    f.setFeature("http://xml.org/sax/features/external-general-entities", false);
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Not every factory accepts the access attribute; its IllegalArgumentException is only logged
    // at FINE, so the features set above still stand and parsing can go ahead.
    try {
      f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    } catch (IllegalArgumentException e) {
      LOG.log(Level.FINE, "Parser does not support " + XMLConstants.ACCESS_EXTERNAL_DTD, e);
    }
  }

  /**
   * Only logs at WARNING with the parser class name and the exception message; the caller decides
   * whether to carry on.
   */
  public static void warnOnUnsupportedSecurityProperties(Class<? extends SAXParser> parser, SAXException ex) {
    LOG.log(Level.WARNING, "SAX parser " + parser.getName() + " does not support a security property: " + ex.getMessage());
  }

  /**
   * Without a namespace the element gets the plain name and no prefix; with one, the namespace
   * builds the qualified name that goes with the URI.
   */
  public static Element createElementNS(Document doc, Namespace ns, String name) {
    String u = uri(ns);
    return u == null ? doc.createElementNS(null, name) : doc.createElementNS(u, ns.constructQName(name));
  }

  public static Element appendChildNS(Node parent, Namespace ns, String name) {
    // A Document has no owner document, so when the parent is the document itself it is used
    // directly to create the element.
    Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    Element e = createElementNS(doc, ns, name);
    parent.appendChild(e);
    return e;
  }

  /**
   * Rebuilds the node inside the target document so it can be appended there. Elements keep their
   * qualified name and namespaced attributes; text, CDATA, comments and processing instructions
   * are returned at once since they have no children; any other node type becomes a
   * DocumentFragment, so appending the copy inserts only its copied children.
   */
  public static Node deepCopy(Document doc, Node node) {
    Node copy;
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        Element e = doc.createElementNS(node.getNamespaceURI(), node.getNodeName());
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
          Attr a = (Attr) attrs.item(i);
          e.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
        }
        copy = e;
        break;
      case Node.TEXT_NODE: return doc.createTextNode(node.getNodeValue());
      case Node.CDATA_SECTION_NODE: return doc.createCDATASection(node.getNodeValue());
      case Node.COMMENT_NODE: return doc.createComment(node.getNodeValue());
      case Node.PROCESSING_INSTRUCTION_NODE: return doc.createProcessingInstruction(node.getNodeName(), node.getNodeValue());
      default: copy = doc.createDocumentFragment();
    }
    // Recurses once per child, so stack depth follows the depth of the copied tree.
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) copy.appendChild(deepCopy(doc, c));
    return copy;
  }

  // ---- reading

  public static NamedNodeMap getAllAttributes(Element e) {
    // Returns the element's own live attribute map, so changes to the element show in it.
    return e.getAttributes();
  }

  /**
   * With Namespace.ANY the first attribute whose local name matches wins, in the map's order,
   * whatever its namespace. Otherwise a namespaced lookup runs, and for no namespace a miss is
   * retried by plain name so attributes set through non-namespace DOM calls are still found.
   */
  private static Attr attr(Element e, Namespace ns, String name) {
    if (isAny(ns)) {
      NamedNodeMap m = e.getAttributes();
      for (int i = 0; i < m.getLength(); i++) if (name.equals(localName(m.item(i)))) return (Attr) m.item(i);
      return null;
    }
    Attr a = e.getAttributeNodeNS(uri(ns), name);
    return a == null && uri(ns) == null ? e.getAttributeNode(name) : a;
  }

  public static boolean hasAttributeNS(Element e, Namespace ns, String name) {
    // A null element counts as having no attribute instead of failing.
    return e != null && attr(e, ns, name) != null;
  }

  /** The attribute value, or null when it is missing. */
  public static String getAttributeNS(Element e, Namespace ns, String name) {
    // A null element or a missing attribute both give null; a present attribute is returned as
    // written, without trimming.
    Attr a = e == null ? null : attr(e, ns, name);
    return a == null ? null : a.getValue();
  }

  /**
   * The default is used only when the attribute is absent, not when it is present with any text.
   */
  public static String getAttributeNS(Element e, Namespace ns, String name, String defaultValue) {
    String v = getAttributeNS(e, ns, name);
    return v != null ? v : defaultValue;
  }

  public static boolean getBooleanAttributeNS(Element e, Namespace ns, String name, boolean defaultValue) {
    String v = getAttributeNS(e, ns, name);
    // Text is trimmed before parsing; when StringUtil.isDefined rejects the raw value the default
    // is returned without parsing.
    return StringUtil.isDefined(v) ? StringUtil.parseBoolean(v.trim()) : defaultValue;
  }

  public static int getIntegerAttributeNS(Element e, Namespace ns, String name, int defaultValue) {
    String v = getAttributeNS(e, ns, name);
    try {
      // Text that Integer.parseInt rejects, such as "12x" or "3000000000" which exceeds int,
      // yields the default instead of an exception.
      return StringUtil.isDefined(v) ? Integer.parseInt(v.trim()) : defaultValue;
    } catch (NumberFormatException ex) {
      return defaultValue;
    }
  }

  /** Reads a number with an optional K, M or G (times 1024) suffix. */
  public static long getLongSuffixedAttributeNS(Element e, Namespace ns, String name, long defaultValue) {
    String v = getAttributeNS(e, ns, name);
    if (!StringUtil.isDefined(v)) return defaultValue;
    // Upper-casing lets lower-case suffixes work, and only the last character is checked: "4k"
    // becomes "4K", the multiplier becomes 1024, "4" is parsed and 4096 is returned.
    v = v.trim().toUpperCase();
    long mult = 1;
    char last = v.charAt(v.length() - 1);
    if (last == 'K' || last == 'M' || last == 'G') {
      mult = last == 'K' ? 1024L : last == 'M' ? 1024L * 1024 : 1024L * 1024 * 1024;
      // Space between number and suffix is trimmed, so "2 M" gives 2097152; a bare "K" leaves an
      // empty string that parseLong rejects, so the default is returned, as for "1.5M".
      v = v.substring(0, v.length() - 1).trim();
    }
    try {
      return Long.parseLong(v) * mult;
    } catch (NumberFormatException ex) {
      return defaultValue;
    }
  }

  public static <T extends Enum<?> & XMLEnum<T>> T getEnumAttributeNS(Element e, Namespace ns, String name, T defaultValue) {
    String v = getAttributeNS(e, ns, name);
    if (!StringUtil.isDefined(v)) return defaultValue;
    // The default constant performs the lookup, so it must not be null when the attribute is
    // present; when fromXml returns null for unknown text the default is returned.
    T r = defaultValue.fromXml(v.trim());
    return r != null ? r : defaultValue;
  }

  /** Names of the attributes in the namespace that are not among the given names. */
  public static Collection<String> getUnnamedAttributes(Element e, Namespace ns, Collection<String> names) {
    // Compares local names against the given names but collects full node names, so a prefixed
    // attribute comes back with its prefix. For example, with no namespace and names {"id"},
    // attributes id and timeout give ["timeout"].
    List<String> out = new ArrayList<>();
    NamedNodeMap m = e.getAttributes();
    for (int i = 0; i < m.getLength(); i++) {
      Node a = m.item(i);
      if (matches(a, ns, null) && !names.contains(localName(a))) out.add(a.getNodeName());
    }
    return out;
  }

  public static QName getQName(Element e) {
    // The element's prefix is kept in the Namespace together with its URI.
    return new QName(localName(e), Namespace.get(e.getNamespaceURI(), e.getPrefix()));
  }

  public static List<Element> getChildElements(Element e) {
    List<Element> out = new ArrayList<>();
    // Only direct children that are elements, in document order; text, comments and deeper
    // descendants are skipped, and a null element gives an empty list.
    if (e != null) for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) out.add((Element) c);
    return out;
  }

  public static List<Element> getChildElements(Element e, String name) {
    List<Element> out = new ArrayList<>();
    // Matches local name only and ignores namespace.
    for (Element c : getChildElements(e)) if (name.equals(localName(c))) out.add(c);
    return out;
  }

  public static List<Element> getChildElementsNS(Element e, Namespace ns, String name) {
    List<Element> out = new ArrayList<>();
    for (Element c : getChildElements(e)) if (matches(c, ns, name)) out.add(c);
    return out;
  }

  public static Element getChildElementNS(Element e, Namespace ns, String name) {
    // Returns the first match in document order, or null when there is none.
    for (Element c : getChildElements(e)) if (matches(c, ns, name)) return c;
    return null;
  }

  /** The child elements that match one of the names. */
  public static Collection<? extends Element> getChildElementsByQName(Element e, Collection<? extends QName> names) {
    List<Element> out = new ArrayList<>();
    for (Element c : getChildElements(e)) {
      // The break adds each child at most once even when several names match it, and the result
      // keeps document order, not the order of the names.
      for (QName q : names) if (q.matches(c)) { out.add(c); break; }
    }
    return out;
  }

  public static Element getFirstElementByTagNameNS(Node n, Namespace ns, String name) {
    // Searches all descendants, not only children, and never n itself; Namespace.ANY becomes the
    // "*" wildcard. n must be a Document or an Element, otherwise the cast fails.
    NodeList l = n instanceof Document ? ((Document) n).getElementsByTagNameNS(isAny(ns) ? "*" : uri(ns) == null ? "" : uri(ns), name)
        : ((Element) n).getElementsByTagNameNS(isAny(ns) ? "*" : uri(ns) == null ? "" : uri(ns), name);
    // For no namespace a miss is retried by tag name, which also finds elements built without
    // namespace awareness.
    if (l.getLength() == 0 && uri(ns) == null) {
      l = n instanceof Document ? ((Document) n).getElementsByTagName(name) : ((Element) n).getElementsByTagName(name);
    }
    return l.getLength() > 0 ? (Element) l.item(0) : null;
  }

  public static String getText(Element e) {
    // getTextContent joins the text of all descendants, not just the first text child; a null
    // element gives null.
    return e == null ? null : e.getTextContent();
  }

  // ---- writing DOM

  public static void setText(Element e, String text) {
    // setTextContent removes all existing children of the element before adding the text.
    e.setTextContent(text);
  }

  public static void setAttributeNS(Element e, Namespace ns, String name, String value) {
    // A null value writes nothing, so an attribute already on the element keeps its old value.
    if (value == null) return;
    String u = uri(ns);
    if (u == null) e.setAttributeNS(null, name, value);
    else e.setAttributeNS(u, ns.constructQName(name), value);
  }

  public static void setAttributeNS(Element e, Namespace ns, String name, int value) {
    setAttributeNS(e, ns, name, Integer.toString(value));
  }

  /** Writes the value unless it equals the default. */
  public static void setAttributeNS(Element e, Namespace ns, String name, int value, int defaultValue) {
    // The int default test lets writing and the matching getter's default agree, so a default
    // value leaves the attribute out.
    if (value != defaultValue) setAttributeNS(e, ns, name, value);
  }

  /** Writes the value unless it equals the default. */
  public static void setAttributeNS(Element e, Namespace ns, String name, boolean value, boolean defaultValue) {
    if (value != defaultValue) setAttributeNS(e, ns, name, Boolean.toString(value));
  }

  public static void setAttributeNS(Element e, Namespace ns, String name, XMLEnum<?> value) {
    if (value != null) setAttributeNS(e, ns, name, value.toXml());
  }

  /** Writes the value unless it equals the default. */
  public static <T extends XMLEnum<?>> void setAttributeNS(Element e, Namespace ns, String name, T value, T defaultValue) {
    // Compares by reference, which works for enum constants; a null value is never written.
    if (value != null && value != defaultValue) setAttributeNS(e, ns, name, value.toXml());
  }

  /**
   * Picks the largest unit that divides evenly: 3221225472 gives "3G", 2048 gives "2K", 1536 stays
   * "1536". Zero is excluded so it prints as "0", and -2048 gives "-2K", which
   * getLongSuffixedAttributeNS reads back as -2048.
   */
  private static String suffixed(long v) {
    if (v != 0 && v % (1024L * 1024 * 1024) == 0) return v / (1024L * 1024 * 1024) + "G";
    if (v != 0 && v % (1024L * 1024) == 0) return v / (1024L * 1024) + "M";
    if (v != 0 && v % 1024 == 0) return v / 1024 + "K";
    return Long.toString(v);
  }

  /** Writes a number with a K, M or G suffix where it divides evenly. */
  public static void setSuffixedAttributeNS(Element e, Namespace ns, String name, long value) {
    setAttributeNS(e, ns, name, suffixed(value));
  }

  public static void setSuffixedAttributeNS(Element e, Namespace ns, String name, int value, int defaultValue) {
    // The int is widened to long before the suffix is chosen.
    if (value != defaultValue) setSuffixedAttributeNS(e, ns, name, value);
  }

  // ---- writing StAX

  public static void startElementNS(XMLStreamWriter w, Namespace ns, String name) throws XMLStreamException {
    // The prefixed form names prefix and URI but, unless the writer repairs namespaces, does not
    // itself write a namespace declaration; each call must be closed by endElementNS.
    String u = uri(ns);
    if (u == null) w.writeStartElement(name);
    else w.writeStartElement(ns.getPrefix().getValue(), name, u);
  }

  public static void endElementNS(XMLStreamWriter w) throws XMLStreamException {
    w.writeEndElement();
  }

  public static void setText(XMLStreamWriter w, String text) throws XMLStreamException {
    // Null text writes nothing; other text has invalid XML characters removed before the writer
    // escapes it.
    if (text != null) w.writeCharacters(fixForXML(text));
  }

  public static void setAttributeNS(XMLStreamWriter w, Namespace ns, String name, String value) throws XMLStreamException {
    if (value == null) return;
    String u = uri(ns);
    // The value is cleaned with fixForXML; in the namespaced case the arguments follow the StAX
    // order of prefix, URI, local name and value.
    if (u == null) w.writeAttribute(name, fixForXML(value));
    else w.writeAttribute(ns.getPrefix().getValue(), u, name, fixForXML(value));
  }

  public static void setAttributeNS(XMLStreamWriter w, Namespace ns, String name, int value) throws XMLStreamException {
    setAttributeNS(w, ns, name, Integer.toString(value));
  }

  public static void setAttributeNS(XMLStreamWriter w, Namespace ns, String name, long value) throws XMLStreamException {
    setAttributeNS(w, ns, name, Long.toString(value));
  }

  public static void setAttributeNS(XMLStreamWriter w, Namespace ns, String name, boolean value) throws XMLStreamException {
    // Unlike the DOM boolean variant there is no default here, so the value is always written.
    setAttributeNS(w, ns, name, Boolean.toString(value));
  }

  public static void setAttributeNS(XMLStreamWriter w, Namespace ns, String name, XMLEnum<?> value) throws XMLStreamException {
    if (value != null) setAttributeNS(w, ns, name, value.toXml());
  }

  /** Writes one element with the value as text for each value. */
  public static void setAllNS(XMLStreamWriter w, Namespace ns, String name, Collection<? extends String> values) throws XMLStreamException {
    // An empty collection writes nothing, and a null entry produces an empty element because
    // setText skips it.
    for (String v : values) {
      startElementNS(w, ns, name);
      setText(w, v);
      endElementNS(w);
    }
  }

  public static void toXml(XMLStreamWriter w, IJNDIXML item) throws XMLStreamException {
    // A null item writes nothing; otherwise the item writes itself to the same stream.
    if (item != null) item.toXml(w);
  }

  /** Drops the characters that XML 1.0 cannot hold. */
  public static String fixForXML(String s) {
    if (s == null) return null;
    // The builder is made only at the first invalid character, with the valid prefix copied in, so
    // a string that needs no change is returned as the same instance.
    StringBuilder sb = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      boolean ok = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD);
      if (!ok && sb == null) sb = new StringBuilder(s.substring(0, i));
      else if (ok && sb != null) sb.append(c);
    }
    return sb == null ? s : sb.toString();
  }
}
