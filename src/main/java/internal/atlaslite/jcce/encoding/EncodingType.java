/*
 * Lists the encodings a stored value may have, each paired with the text used for it in XML.
 * fromXml finds the constant by that text through the shared XMLEnumImpl helper.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * How a value is encoded as text.
 */
public enum EncodingType implements XMLEnum<EncodingType> {
  NONE("none"),
  BASE64("base64");

  private final String m_xml;

  EncodingType(String xml) {
    m_xml = xml;
  }

  @Override
  public EncodingType[] enumValues() {
    return values();
  }

  @Override
  public EncodingType fromXml(String xml) {
    return XMLEnumImpl.fromXml(xml, this);
  }

  @Override
  public String toXml() {
    return m_xml;
  }
}
