/*
 * Base for configuration objects that map to one XML element: each keeps an element name, a
 * namespace, optional properties and, when it was read from XML, the source Element. Subclasses
 * supply their checks through getValidationItems, which validate hands to ValidationEngine, and
 * write their JSON through createJson, which toJson wraps in an object. The name and namespace
 * drive element creation, validation names and buildString. Equality and the hash use only the
 * name and namespace, so subclass fields do not count unless a subclass overrides them.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationEngine;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the configuration objects that are read from and written to an XML element.
 */
public abstract class XMLBase implements HasToJson, HasBuildString, HasValidation, HasLoggableName, HasIsEmpty {
  private final String m_elementName;
  private final Namespace m_namespace;
  /**
   * Null for objects built in code; set by the Element constructors, or copied from the source
   * object by the copy constructors.
   */
  private final Element m_element;
  private final Properties m_properties;

  protected XMLBase(String elementName, Namespace ns) {
    this(elementName, ns, null);
  }

  /**
   * A null namespace becomes Namespace.NULL.
   */
  protected XMLBase(String elementName, Namespace ns, Properties properties) {
    m_elementName = elementName;
    m_namespace = ns != null ? ns : Namespace.NULL;
    m_element = null;
    m_properties = properties;
  }

  protected XMLBase(XMLBase other) {
    this(other, null, null);
  }

  /**
   * A null name or namespace keeps the other object's value; the element and properties are
   * shared, not copied.
   */
  protected XMLBase(XMLBase other, String elementName, Namespace ns) {
    m_elementName = elementName != null ? elementName : other.m_elementName;
    m_namespace = ns != null ? ns : other.m_namespace;
    m_element = other.m_element;
    m_properties = other.m_properties;
  }

  protected XMLBase(Element element) {
    this(element, null, null, null);
  }

  protected XMLBase(Element element, Properties properties) {
    this(element, null, null, properties);
  }

  protected XMLBase(Element element, String elementName, Namespace ns, Properties properties) {
    m_element = element;
    // The local name is null on nodes from a non-namespace-aware parser, so the node name, which
    // may include a prefix, is used.
    m_elementName = elementName != null ? elementName : element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    // The namespace comes from the element's URI and prefix unless one is passed in.
    m_namespace = ns != null ? ns : Namespace.get(element.getNamespaceURI(), element.getPrefix());
    m_properties = properties;
  }

  public Namespace getNamespace() { return m_namespace; }

  /** The element this object was read from, or null. */
  public Element getElement() { return m_element; }

  protected Properties getProperties() { return m_properties; }

  public Element createElement(Document doc) {
    return XMLUtil.createElementNS(doc, m_namespace, m_elementName);
  }

  /**
   * Empty by default; subclasses write their fields between the braces that toJson adds.
   */
  protected void createJson(JSONHandler handler) throws IOException {
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.startObject();
    createJson(handler);
    handler.endObject();
  }

  /**
   * Null children are skipped; each child builds its element in the parent's own document.
   */
  protected void append(Element parent, XMLBase child) {
    if (child != null) parent.appendChild(child.createElement(parent.getOwnerDocument()));
  }

  protected void append(Element parent, Collection<? extends XMLBase> children) {
    if (children != null) for (XMLBase c : children) append(parent, c);
  }

  /**
   * Hands the child elements of the given element to the factory, which decides what to build from
   * them.
   */
  protected <T extends XMLBase> Collection<T> newCollection(Element element, XMLBaseFactory<T> factory) {
    return factory.newCollection(XMLUtil.getChildElements(element));
  }

  protected <T extends XMLBase> List<T> newList(Element element, XMLBaseFactory<T> factory) {
    return new ArrayList<>(newCollection(element, factory));
  }

  /**
   * For example, element "server" with qualifier "main" gives "server[main]"; without a qualifier
   * the result is just "server".
   */
  @Override
  public String getValidationName() {
    String q = getValidationNameQualifier();
    return q != null ? m_elementName + "[" + q + "]" : m_elementName;
  }

  @Override
  public String getLoggableName() {
    return getValidationName();
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  protected String getValidationNameQualifier() {
    return null;
  }

  /**
   * Returns the given collection, or a new list when it is null; subclasses add their items to it.
   */
  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
    return items != null ? items : new ArrayList<>();
  }

  /**
   * Collects items into a fresh list and hands them, with this object, to ValidationEngine.
   */
  @Override
  public void validate(ValidationMessages messages) {
    ValidationEngine.validate(this, getValidationItems(new ArrayList<>()), messages);
  }

  protected void validate(ValidationMessages messages, HasValidation part) {
    if (part != null) part.validate(messages);
  }

  protected void validate(ValidationMessages messages, Collection<? extends HasValidation> parts) {
    if (parts != null) for (HasValidation p : parts) validate(messages, p);
  }

  /** Reports every id that more than one of the items carries. */
  protected void validateNoDuplicateIds(ValidationMessages messages, Collection<?> items) {
    // Every occurrence after the first reports an error, so ids a, a, a give two errors; null ids
    // and items that are not HasId are skipped.
    Set<String> seen = new HashSet<>();
    if (items != null) for (Object o : items) {
      if (o instanceof HasId && ((HasId) o).getId() != null && !seen.add(((HasId) o).getId())) {
        messages.addError("Duplicate id '" + ((HasId) o).getId() + "' in " + getValidationName());
      }
    }
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    StringUtil.toStringSimpleClass(sb, this, indent);
    // The element line shows the name as Namespace.constructQName renders it.
    StringUtil.toString(sb, "Element", m_namespace.constructQName(m_elementName), indent + 1);
    return sb;
  }

  @Override
  public String toString() {
    return buildString(new StringBuilder(), 0).toString();
  }

  @Override
  public int hashCode() {
    return HashCodeUtil.hash(HashCodeUtil.hash(17, m_elementName), m_namespace);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires an exact class match, so a subclass instance never equals a base instance.
    if (o == null || o.getClass() != getClass()) return false;
    XMLBase that = (XMLBase) o;
    return Objects.equals(m_elementName, that.m_elementName) && Objects.equals(m_namespace, that.m_namespace);
  }
}
