/*
 * Lists the OAuth 2.0 grant types with the text used for each in XML, and hands parsing to the
 * shared XMLEnumImpl helper, passing the receiver along.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * An OAuth 2.0 grant type
 * 
 */
public enum GrantType implements XMLEnum<GrantType> {

    ALL         ("all"),
    IMPLICIT    ("implicit"),
    CODE        ("code"),
    PASSWORD    ("password"),
    CLIENT      ("client_credentials"),
    EXTENSION   ("ext");

    private final String m_xml;

    GrantType(String xmlName) { m_xml = xmlName; }

    @Override
    public GrantType fromXml(String xmlName) { return XMLEnumImpl.fromXml(xmlName, this); }

    public String toXml() { return m_xml; }

    @Override
    public GrantType[] enumValues() { return values(); }
}
