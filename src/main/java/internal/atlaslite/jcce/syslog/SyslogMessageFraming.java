package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Syslog Message Framing Types.
 * <p>
 * The syslog protocol needs a way of identifying the range of each message. The UDP transport uses one message per
 * packet to accomplish this. TCP introduces a stream where this is not possible, so a framing method is needed.
 * <p>
 * NON TRANSPARENT FRAMING: Non-transparent framing means that a fixed string acts as the signal for frame splitting.
 * Thus, that string must be prohibited in the message itself. One of the termination methods TERMINATE_NULL, TERMINATE_LF,
 * TERMINATE_CRLF, TERMINATE_CR and TERMINATE_LFCR is used for framing messages.
 * <p>
 * TRANSPARENT FRAMING: The original message length in octets is presented in front of the message, followed by whitespace.
 */
public enum SyslogMessageFraming implements XMLEnum<SyslogMessageFraming> {

    /**
     * Octet Counting; A piece of frame data consists of two logical components. The first part is the octet count, followed by
     * " "; the octet count is used as a traditional delimiter. The total length of the frame is this number of octets. This
     * number of octets follows and represents one single syslog message.
     */
    OCTETCOUNTING("octetcounting", 0),

    /**
     * The NULL termination method uses the NULL character (%d00) as the termination character.
     */
    TERMINATE_NULL("terminatenull", 1),

    /**
     * The LF termination method uses the US-ASCII LF (linefeed) character (%d10) as the termination character.
     */
    TERMINATE_LF("terminatelf", 2),

    /**
     * The CR/LF termination method uses the US-ASCII CR/LF characters (%d13.10) as the termination character.
     */
    TERMINATE_CRLF("terminatecrlf", 3),

    /**
     * The CR termination method uses the US-ASCII CR (carriage-return) character (%d13) as the termination character.
     */
    TERMINATE_CR("terminatecr", 4),

    /**
     * The LF/CR termination method uses the US-ASCII LF/CR (linefeed/carriage-return) characters (%d10.13) as the
     * termination character.
     */
    TERMINATE_LFCR("terminatelfcr", 5),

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
    private SyslogMessageFraming(final String value, final int intValue) {
        // The integer code and XML name are fixed per constant; fromXml depends on both being
        // unique across constants.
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
     * Accepts either the name, compared case-insensitively, or the code written as an exact
     * decimal string. Both "TerminateLF" and "2" give TERMINATE_LF.
     */
    public SyslogMessageFraming fromXml(final String xml) {

        for (SyslogMessageFraming f : enumValues())  {

            // Codes are compared as strings, so "02" or " 2" do not match; a null argument matches
            // nothing.
            if ( f.toXml().equalsIgnoreCase(xml) || (Integer.toString(f.getIntValue()).equals(xml)) ) {
                return f;
            }
        }

        // When nothing matches, the constant this was called on is returned, so callers choose
        // their fallback by picking the receiver, for example INVALID.
        return this;
    }

    /**
     * Returns the same string as getValue; both are the serialized form that fromXml reads back.
     */
    public String toXml() {
        return m_strXmlValue;
    }

    /**
     * values() builds a new array on every call.
     */
    public SyslogMessageFraming[] enumValues() {
        return SyslogMessageFraming.values();
    }

}
