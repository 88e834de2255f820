/*
 * Maps each way of sending OAuth 2.0 client credentials to its XML name and a shorter alias, so
 * that configuration text can be turned into a constant and back again.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Method used to transmit credentials for authorisation of an OAuth 2.0 client
 * 
 */
public enum ClientAuthType implements XMLEnum<ClientAuthType> {

    STRONGEST   ("strongest", "default"),
    BASIC       ("client_secret_basic", "basic"),
    PARAMETERS  ("client_secret_post", "parameters"),
    JWT         ("client_secret_jwt", "jwt"),
    PRIVATE_KEY ("private_key_jwt", "private_key");

    private final String m_xml;
    private final String m_alias;

    ClientAuthType(String xmlName, String alias) {
        m_xml = xmlName;
        m_alias = alias;
    }

    @Override
    public ClientAuthType fromXml(String xmlName) {
        for (ClientAuthType t : values()) {
            if (t.toXml().equalsIgnoreCase(xmlName)
                    || (t.getAlias() != null && t.getAlias().equalsIgnoreCase(xmlName)))
                return t;
        }
        return this;
    }

    protected String getAlias() { return m_alias; }

    public String toXml() { return m_xml; }

    @Override
    public ClientAuthType[] enumValues() { return values(); }
}
