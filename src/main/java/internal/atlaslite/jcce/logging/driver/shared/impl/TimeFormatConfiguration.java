package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * This class defines a SimpleDateFormat that is used while formatting the
 * entry.
 */
public class TimeFormatConfiguration implements HasBuildString {

    /**
     * This time format options allows you to set the time and date format of the
     * log entry, in java.text.SimpleDateFormat format.
     */
    public static final String TIME_FORMAT = "TimeFormat";

    /**
     * The default time format string.
     */
    public static final String DEFAULT_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * The default time format used by the logger object.
     */
    public static final SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat(
            DEFAULT_TIME_FORMAT_STRING);

    /**
     * Special tag sent to monitor reflecting the Time/Date Format.
     */
    public static final String MONITORABLE_LOGDATATAG_TIMEFORMAT = "DriverSpecific:TimeDateFormat";

    /** The DateFormat used for dates/times in the entries. */
    private final SimpleDateFormat m_timeFormat;

    /**
     * Constructor.
     *
     * @param timeFormatPattern
     *            A pattern defined by java.text.SimpleDateFormat. If null, the
     *            default format will be used.
     */
    public TimeFormatConfiguration(final String timeFormatPattern) {
        // A pattern that StringUtil.isDefined rejects, including null, uses the default format.
        if (StringUtil.isDefined(timeFormatPattern)) {
            SimpleDateFormat tmp = null;
            try {
                // SimpleDateFormat throws IllegalArgumentException for a bad pattern. Falling back
                // here means the constructor never fails on a bad pattern.
                tmp = new SimpleDateFormat(timeFormatPattern);
            } catch (IllegalArgumentException e) {
                /*
                 * timeFormatPattern is invalid, so use the default.
                 */
                tmp = DEFAULT_TIME_FORMAT;
            }
            m_timeFormat = tmp;
        } else {
            // Every configuration built with the default shares this one static SimpleDateFormat
            // instance.
            m_timeFormat = DEFAULT_TIME_FORMAT;
        }
    }

    /**
     * Copy constructor.
     *
     * @param timeFormatConfiguration
     *            The format configuration to be copied.
     */
    public TimeFormatConfiguration(
            final TimeFormatConfiguration timeFormatConfiguration) {
        // Only the pattern is carried over. Time zone, leniency and other settings changed on the
        // source format are not copied. The copy never shares the static default instance.
        m_timeFormat = new SimpleDateFormat(timeFormatConfiguration
                .getTimeFormat().toPattern());
    }

    /**
     * Reads live data.
     *
     * @return
     *      The m_timeFormat.
     */
    public SimpleDateFormat getTimeFormat() {
        return m_timeFormat;
    }

    /**
     * Gets the field formatting objects.
     *
     * @param objects
     *            List of FieldNameFormat, OutputFormat, etc.
     */
    public void getFieldFormattingObjects(final List<Object> objects) {
        if (null != getTimeFormat()) {
            // The held instance is added, not a copy, so changes made through the list affect this
            // configuration.
            objects.add(getTimeFormat());
        }
    }

    /**
     * Gets the monitorable data.
     *
     * @param tags
     *            To get logger configuration data for monitoring.
     */
    public void populateMonitorData(final Map<String, Object> tags) {
        if (null != getTimeFormat()) {
            /*
             * Only send a defined pattern.
             */
            if (StringUtil.isDefined(getTimeFormat().toPattern())) {
                // The tag value is the pattern string, not the format object.
                tags.put(MONITORABLE_LOGDATATAG_TIMEFORMAT, getTimeFormat()
                        .toPattern());
            }
        }
    }

    /**
     * hashCode() code for the object.
     */
    @Override
    public int hashCode() {
        int returnValue = 0;
        // SimpleDateFormat hashes on its pattern, so equal patterns give equal hashes, which is
        // consistent with equals.
        returnValue = HashCodeUtil.hash(returnValue, getTimeFormat());
        return returnValue;
    }

    /**
     * equals() method for this object.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimeFormatConfiguration) {
            final TimeFormatConfiguration that = (TimeFormatConfiguration) obj;
            // SimpleDateFormat.equals compares the pattern, symbols and other settings. Two
            // configurations built from the same pattern string compare equal.
            if (this.getTimeFormat().equals(that.getTimeFormat())) {
                return true;
            }
        }
        return false;
    }

    /**
     * String description for object.
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        StringUtil.toStringSimpleClass(builder, this, indent);
        StringUtil.toString(builder,"Time/Date Format", getTimeFormat(), indent + 1);
        return builder;
    }

    /**
     * String description for object.
     */
    @Override
    public final String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Provide JCCE 'help' for this parameter.
     *
     * @return Help for this class.
     */
    public static String getHelp() {
        final StringBuilder buffer = new StringBuilder();

        buffer.append("\n--TIME FORMAT--\n");

        buffer.append("  The time format defines how time based fields are formatted before being logged. To\n");
        buffer.append("  configure the time format, include the single configuration name-value pair:\n");

        buffer.append("  The \"name\" will be:\n");
        // The key shown is the configuration name TIME_FORMAT. Its value is passed to the String
        // constructor.
        buffer.append("     ").append(TIME_FORMAT).append("\n");

        buffer.append("  The \"value\"  must be in the format required by java.text.SimpleDateFormat(). If this\n");
        buffer.append("  configuration parameter is not provided, the default value will be: ").append("\"").append(DEFAULT_TIME_FORMAT_STRING).append("\".\n");


        return buffer.toString();
    }
}
