/*
 * Base DOM builder factory that stores attributes and features in maps and can produce a SAX
 * parser factory configured from its settings.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Keeps the settings of a DOM builder factory whose builders parse through SAX.
 */
public abstract class DocumentBuilderFactoryBase extends DocumentBuilderFactory {
  private final Map<String, Object> m_attributes = new HashMap<>();
  private final Map<String, Boolean> m_features = new HashMap<>();

  protected DocumentBuilderFactoryBase() {
  }

  @Override
  public void setAttribute(String name, Object value) { m_attributes.put(name, value); }

  @Override
  public Object getAttribute(String name) { return m_attributes.get(name); }

  @Override
  public void setFeature(String name, boolean value) { m_features.put(name, value); }

  /**
   * A feature that was never set reads as false.
   */
  @Override
  public boolean getFeature(String name) { return Boolean.TRUE.equals(m_features.get(name)); }

  /**
   * Hands out the live maps, so changes made by subclasses show in later getAttribute and
   * getFeature calls.
   */
  protected Map<String, Object> getAttributes() { return m_attributes; }

  protected Map<String, Boolean> getDomFactoryFeatures() { return m_features; }

  /** A SAX factory with this factory's namespace, validation, XInclude, schema and feature settings. */
  protected SAXParserFactory getSaxParserFactory() throws ParserConfigurationException {
    SAXParserFactory f = SAXParserFactory.newInstance();
    // Namespace awareness, validation, XInclude and schema are copied from this factory before any
    // features are applied.
    f.setNamespaceAware(isNamespaceAware());
    f.setValidating(isValidating());
    f.setXIncludeAware(isXIncludeAware());
    f.setSchema(getSchema());
    // Features are applied in map order; the first one the SAX factory rejects aborts with a
    // ParserConfigurationException that carries only the message.
    try {
      for (Map.Entry<String, Boolean> e : m_features.entrySet()) f.setFeature(e.getKey(), e.getValue());
    } catch (SAXException e) {
      throw new ParserConfigurationException(e.getMessage());
    }
    return f;
  }
}
