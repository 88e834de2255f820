package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Syslog Protocol.
 */
public enum SyslogProtocol implements XMLEnum<SyslogProtocol> {
    /**
     * TCP Transport.
     */
    TCP("tcp", 0),

    /**
     * TCP over TLS Transport.
     */
    TLS("tls", 1),

    /**
     * UDP Transport.
     */
    UDP("udp", 2),

    /**
     * Writes to a file instead of transmitting across the network.
     */
    FILE("file", 3),

    /**
     * Invalid Option.
     */
    INVALID("invalid", Integer.MAX_VALUE);

    /**
     * String value.
     */
    private String  m_strXmlValue;
    /**
     * Integer value
     */
    private int     m_iValue;


    /**
     * Sole Constructor.
     * @param value String value
     * @param intValue Integer value.
     */
    private SyslogProtocol(final String value, final int intValue) {
        m_strXmlValue = value;
        m_iValue = intValue;
    }

    public String getValue() {
        return m_strXmlValue;
    }

    public int getIntValue() {
        return m_iValue;
    }

    /**
     * Matches the name case-insensitively or the exact code; for example, "TLS" or "1" give TLS.
     */
    public SyslogProtocol fromXml(final String xml) {

        for (SyslogProtocol f : enumValues())  {

            if ( f.toXml().equalsIgnoreCase(xml) || (Integer.toString(f.getIntValue()).equals(xml)) ) {
                return f;
            }
        }

        // With no match, or a null argument, the receiver itself is returned as the default.
        return this;
    }

    public String toXml() {
        return m_strXmlValue;
    }

    public SyslogProtocol[] enumValues() {
        return SyslogProtocol.values();
    }

}
