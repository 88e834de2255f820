package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Map;
import java.util.logging.Level;

/**
 * Syslog Severity.
 * <p>
 * Also maps <code>java.util.logging.Level</code> values to syslog severities.
 */
public enum SyslogSeverity implements XMLEnum<SyslogSeverity> {

    //
    // RFC 5424 defines Severity values as an integer between 0 and 7, each of which is mapped to a constant
    // of this enumeration
    //
    EMERGENCY("emergency", 0),
    ALERT("alert", 1),
    CRITICAL("critical", 2),
    ERROR("error", 3),
    WARNING("warning", 4),
    NOTICE("notice", 5),
    INFORMATIONAL("informational", 6),
    DEBUG("debug", 7),
    /**
     * INVALID uses Integer.MAX_VALUE so it cannot collide with the codes 0 to 7.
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
     * Only the eight listed standard levels are mapped. Any other Level, including OFF and custom
     * levels, falls back to the caller's default.
     */
    private final static Map<? extends Level, ? extends SyslogSeverity> LEVEL_TO_SEVERITY;
    static {
    	LEVEL_TO_SEVERITY = CollectionUtil.finalHashMap(
    			CollectionUtil.newEntry(Level.ALL,       DEBUG),
    			CollectionUtil.newEntry(Level.FINEST,    DEBUG),
    			CollectionUtil.newEntry(Level.FINER,     DEBUG),
    			CollectionUtil.newEntry(Level.FINE,      DEBUG),
    			CollectionUtil.newEntry(Level.CONFIG,    DEBUG),
    			CollectionUtil.newEntry(Level.INFO,      INFORMATIONAL),    // This level is intended for messages that may be useful to end users as well as system administrators
    			CollectionUtil.newEntry(Level.WARNING,   WARNING),        // Use this level to indicate an issue that is not an error, but may indicate a potential problem
    			CollectionUtil.newEntry(Level.SEVERE,    ALERT));
    }

    /**
     * Sole Constructor.
     * @param value String value
     * @param intValue Integer value.
     */
    private SyslogSeverity(final String value, final int intValue) {
        m_strXmlValue = value;
        m_iValue = intValue;
    }

    public String getValue() {
        return m_strXmlValue;
    }

    public int getIntValue() {
        return m_iValue;
    }

    public SyslogSeverity fromXml(final String xml) {

        for (SyslogSeverity f : enumValues())  {

            // The name is compared case-insensitively and the code as an exact string, so
            // "WARNING" and "4" both give WARNING.
            if ( f.toXml().equalsIgnoreCase(xml) || (Integer.toString(f.getIntValue()).equals(xml)) ) {
                return f;
            }
        }

        // When nothing matches, the receiver is returned as the default.
        return this;
    }

    public String toXml() {
        return m_strXmlValue;
    }

    public SyslogSeverity[] enumValues() {
        return SyslogSeverity.values();
    }
    
	public static SyslogSeverity fromLevel(final Level level) {
		// Levels that are not mapped become DEBUG.
		return fromLevel(level, DEBUG);
	}
	 
	public static SyslogSeverity fromLevel(final Level level, SyslogSeverity defaultValue) {

		SyslogSeverity severity = LEVEL_TO_SEVERITY.get(level);

		if ( null == severity ) {
			// The default is returned as given, so a null default gives a null result.
			severity = defaultValue;
		}
		return severity;
	}

}
