/*
 * Keeps the id and display name of an owning XMLBase, either passed in directly or read from an
 * element's no-namespace attributes, and writes them back to DOM or JSON. Validation names come
 * from the owner, and the validation items declare both attributes, plus the synonym when one is
 * set, as optional strings. Equality and hashing use only the id and display name.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * The id and display name of a configuration object, kept in the attributes "id" and "displayName"
 * (the id may also be read from a synonym attribute).
 */
public class XmlHasIdImpl implements HasValidation {
  public static final String ATTR_ID = "id";
  public static final String ATTR_DISPLAY_NAME = "displayName";

  private final XMLBase m_owner;
  private final String m_id;
  private final String m_displayName;
  /**
   * Alternative attribute name for the id; it is read only when "id" is not defined and is never
   * written back by append.
   */
  private final String m_synonym;

  public XmlHasIdImpl(XMLBase owner, String id, String displayName) {
    this(owner, id, displayName, null);
  }

  public XmlHasIdImpl(XMLBase owner, String id, String displayName, String synonym) {
    m_owner = owner;
    m_id = id;
    m_displayName = displayName;
    m_synonym = synonym;
  }

  public XmlHasIdImpl(XMLBase owner, Element element) {
    this(owner, null, element);
  }

  /**
   * When the element has no id but the synonym is "name" and name="x" is present, the id becomes
   * "x"; values that StringUtil.isDefined rejects are stored as null, for the display name as
   * well.
   */
  public XmlHasIdImpl(XMLBase owner, String synonym, Element element) {
    m_owner = owner;
    m_synonym = synonym;
    String id = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID);
    if (!StringUtil.isDefined(id) && synonym != null) id = XMLUtil.getAttributeNS(element, Namespace.NULL, synonym);
    m_id = StringUtil.isDefined(id) ? id : null;
    String dn = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME);
    m_displayName = StringUtil.isDefined(dn) ? dn : null;
  }

  public String getId() { return m_id; }

  /** The display name, or the id when none was set. */
  public String getDisplayName() { return m_displayName != null ? m_displayName : m_id; }

  public boolean isDisplayNameDefined() { return m_displayName != null; }

  public String getValidationNameQualifier() { return getDisplayName(); }

  /**
   * Writes only non-null fields, so a display name that merely falls back to the id is not
   * written, and an id read from the synonym is written under "id".
   */
  public void append(Element element) {
    if (m_id != null) XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, m_id);
    if (m_displayName != null) XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME, m_displayName);
  }

  public void createJson(JSONHandler handler) throws IOException {
    JSONUtils.value(handler, ATTR_ID, m_id);
    JSONUtils.value(handler, ATTR_DISPLAY_NAME, m_displayName);
  }

  @Override
  public void validate(ValidationMessages messages) {
  }

  @Override
  public String getValidationName() { return m_owner.getValidationName(); }

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
    // A null collection is replaced by a new list; otherwise the given collection is filled in
    // place and returned.
    if (items == null) items = new ArrayList<>();
    items.add(new AttrDefString(ATTR_ID, Namespace.NULL, Required.OPTIONAL));
    items.add(new AttrDefString(ATTR_DISPLAY_NAME, Namespace.NULL, Required.OPTIONAL));
    if (m_synonym != null) items.add(new AttrDefString(m_synonym, Namespace.NULL, Required.OPTIONAL));
    return items;
  }

  /**
   * Owner and synonym are ignored, so objects read from different elements with the same id and
   * display name are equal.
   */
  public boolean equals(XmlHasIdImpl o) {
    return o != null && Objects.equals(m_id, o.m_id) && Objects.equals(m_displayName, o.m_displayName);
  }

  @Override
  public boolean equals(Object o) { return o instanceof XmlHasIdImpl && equals((XmlHasIdImpl) o); }

  /**
   * Hashes the same two fields that equals compares, so equal objects get equal hash codes.
   */
  @Override
  public int hashCode() { return HashCodeUtil.hash(HashCodeUtil.hash(17, m_id), m_displayName); }

  @Override
  public String toString() { return "id=" + m_id + (m_displayName != null ? ", displayName=" + m_displayName : ""); }
}
