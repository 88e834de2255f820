package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Syslog Facility.
 */
public enum SyslogFacility implements XMLEnum<SyslogFacility> {

    //
    // RFC 5424 defines facility values as an integer between 0 and 23, each of which is mapped to a constant
    // of this enumeration
    //
    KERN("kern", 0),
    USER("user", 1),
    MAIL("mail", 2),
    DAEMON("daemon", 3),
    AUTH("auth", 4),
    SYSLOG("syslog", 5),
    LPR("lpr", 6),
    NEWS("news", 7),
    UUCP("uucp", 8),
    CRON("cron", 9),
    AUTHPRIV("authpriv", 10),
    FTP("ftp", 11),
    NTP("ntp", 12),
    /**
     * These two XML names contain a space; fromXml must receive them exactly that way, apart from
     * letter case.
     */
    LOG_AUDIT("log audit", 13),
    LOG_ALERT("log alert", 14),
    CLOCK("clock", 15),
    LOCAL0("local0", 16),
    LOCAL1("local1", 17),
    LOCAL2("local2", 18),
    LOCAL3("local3", 19),
    LOCAL4("local4", 20),
    LOCAL5("local5", 21),
    LOCAL6("local6", 22),
    LOCAL7("local7", 23),
    /**
     * INVALID uses Integer.MAX_VALUE so it cannot collide with the codes 0 to 23.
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
    private SyslogFacility(final String value, final int intValue) {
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
     * Matches the name case-insensitively or the exact decimal code; for example, "16" gives
     * LOCAL0. Text such as "016", text with extra spaces, or null matches nothing, and the
     * receiver is returned as the default.
     */
    public SyslogFacility fromXml(final String xml) {

        for (SyslogFacility f : enumValues())  {

            if ( f.toXml().equalsIgnoreCase(xml) || (Integer.toString(f.getIntValue()).equals(xml)) ) {
                return f;
            }
        }

        return this;
    }

    public String toXml() {
        return m_strXmlValue;
    }

    public SyslogFacility[] enumValues() {
        return SyslogFacility.values();
    }

}
