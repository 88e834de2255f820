package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.collections.ComparatorArrayList;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefConstant;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class encapsulates a handler for the management of the configured log level of a logging driver.
 * <p>
 * {@link #levelFromString(String)} is the static that handles parsing from string value, handling both Java and log4j names of the levels.
 * <p>
 * Usage protocol:
 * <ul>
 *   <li>create a handler from the configuration XML, or ...
 *     <ul>
 *       <li>create a handler with a default value and then, separately, use the setter to set the value</li>
 *     </ul>
 *   </li>
 *   <li>ask for the log level</li>
 * </ul>
 */
public class LogLevelHelper
    implements HasBuildString, CanAppend
{
    /** Maps log4j level names (case-insensitive) to Java logging levels; several log4j names map to the same Java level. */
    public static final Map<? extends String, ? extends Level> LOG4J_TO_JAVA_UTIL = CollectionUtil.finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR
        , CollectionUtil.newEntry("OFF", Level.OFF)
        , CollectionUtil.newEntry("ALL", Level.ALL)
        , CollectionUtil.newEntry("FATAL", Level.SEVERE)
        , CollectionUtil.newEntry("ERROR", Level.SEVERE)
        , CollectionUtil.newEntry("WARN", Level.WARNING)
        , CollectionUtil.newEntry("INFO", Level.INFO)
        , CollectionUtil.newEntry("DEBUG", Level.FINER)
        , CollectionUtil.newEntry("TRACE", Level.FINEST)
        );

    /** The level names accepted in the configuration, compared case-insensitively. */
    public static final Collection<? extends String> ALLOWABLE_LEVELS =
        new ComparatorArrayList<String>(StringUtil.CASE_IGNORE_COMPARATOR, CollectionUtil.finalCollection(new String[] {Level.OFF.toString(), Level.ALL.toString(), Level.SEVERE.toString(), Level.WARNING.toString(), Level.INFO.toString(), Level.FINER.toString(), Level.FINEST.toString(), "FATAL", "ERROR", "WARN", "DEBUG", "TRACE"}));

    public static final String LOG_LEVEL_ATTRIBUTE_XML_NAME = "level";

    public static final Level DEFAULT_LEVEL = Level.OFF;

    /** Converts a String-named Log Level to a Level. Uses extended log level support including, <u>for some conversions</u>, the convertible log4j levels. */
    public static Level levelFromString(final String strLevel) { return levelFromString(strLevel, DEFAULT_LEVEL); }

    /** Converts a String-named Log Level to a Level. Uses extended log level support including, <u>for some conversions</u>, the convertible log4j levels. */
    public static Level levelFromString(final String strLevel, final Level eDefaultLevel)
        throws IllegalArgumentException
    {
        Level eLevel = null;
        if (StringUtil.isDefined(strLevel))
        {
            try
            {
                // Level.parse accepts the standard names and integer strings, such as "800" for
                // INFO. It matches names case-sensitively, so "info" fails here and is resolved by
                // the case-insensitive log4j map instead.
                eLevel = Level.parse(strLevel);
            } // try to parse as a Java log level
            catch (IllegalArgumentException iae)
            {
                // Uses log4j names such as "DEBUG". Note that DEBUG maps to FINER, not FINE, and
                // both FATAL and ERROR map to SEVERE.
                eLevel = LOG4J_TO_JAVA_UTIL.get(strLevel);
            } // didn't work! try log4j...
        } // nominal
        // An undefined or unknown name falls back to the given default. It throws only when that
        // default is null. For example, "bogus" returns OFF through the one-argument overload.
        if (null == eLevel)
        {
            if (null == eDefaultLevel)
            {
                throw new IllegalArgumentException("Unrecognized Log Level: \"" + strLevel + "\".");
            } // no default value to fall back on
            else
            {
                eLevel = eDefaultLevel;
            } // use default value when there is one to use
        } // didn't find a value
        return eLevel;
    } // levelFromString (String, Level)

    //==============================================================================

    /** Incremental construction with {@link #DEFAULT_LEVEL} as the default level. */
    public LogLevelHelper()
    {
        this(DEFAULT_LEVEL);
    } // constructor ()

    //------------------------------------------------------------------------------

    /**
     * Creates a handler with the requested log level if it can be parsed; otherwise the default log level is kept. */
    public LogLevelHelper(final String strLogLevel)
    {
        this(strLogLevel, DEFAULT_LEVEL);
    } // constructor (String)

    //------------------------------------------------------------------------------

    /**
     * Creates a handler with the requested log level if it can be parsed; otherwise the given default log level is kept. */
    public LogLevelHelper(final String strLogLevel, final Level eDefaultLogLevel)
    {
        // This constructor never throws for a bad string. An unparsable or undefined level leaves
        // the given default in place.
        this(eDefaultLogLevel);
        setLevel(eDefaultLogLevel);
        try
        {
            setLevel(strLogLevel);
        } // try to set the explicit value string
        catch (IllegalArgumentException iae)
        {
            /* An unrecognized level leaves the default level in place. */
        } // if the user-specified value is invalid
    } // constructor (String, Level)

    //------------------------------------------------------------------------------

    /**
     * Creates a handler from the configuration XML: the requested log level is set, if possible, and if it can't be then the default log level is applied. */
    public LogLevelHelper(final Element elementLogging, final HasConstructionMessages messages)
    {
        this(elementLogging, DEFAULT_LEVEL, messages);
    } // constructor (Element, HasConstructionMessages)

    //------------------------------------------------------------------------------

    /**
     * Creates a handler from the configuration XML: the requested log level is set, if possible, and if it can't be then the given default log level is applied. */
    public LogLevelHelper(final Element elementLogging, final Level eDefaultLogLevel, final HasConstructionMessages hasConstructionMessages)
    {
        // getXmlAttributeName may be overridden and runs during construction, so an override must
        // not rely on subclass fields.
        this(eDefaultLogLevel);
        setLevel(eDefaultLogLevel);
        String strLevel = XMLUtil.getAttributeNS(elementLogging, Namespace.NULL, getXmlAttributeName());
        // An absent attribute produces an information message. An unrecognized one produces a
        // warning, and in both cases the default is kept.
        if (StringUtil.isDefined(strLevel))
        {
            try
            {
                setLevel(strLevel);
            } // try to set the configured level
            catch (IllegalArgumentException iae)
            {
                if (null != hasConstructionMessages)
                {
                    hasConstructionMessages.addConstructionWarning(iae.getMessage());
                } // report the unrecognized level
            } // unrecognized level, default kept
        } // level configured
        else
        {
            if (null != hasConstructionMessages)
            {
                hasConstructionMessages.addConstructionInformation("No explicitly-specified log level. Using default value: \"" + getDefaultLevel() + "\"");
            } // report use of the default
        } // didn't find a value
    } // constructor (Element, Level, HasConstructionMessages)

    //------------------------------------------------------------------------------

    /**
     * Copy constructor. */
    public LogLevelHelper(final LogLevelHelper otherHandler)
    {
        // The default must be assigned before setLevel, because setLevel(null) falls back to
        // getDefaultLevel.
        m_eDefaultLevel = otherHandler.getDefaultLevel();
        setLevel(otherHandler.getLevel());
    } // constructor (LogLevelHelper)

    //------------------------------------------------------------------------------

    /**
     * Creates a handler whose default and current level is the given level, or {@link #DEFAULT_LEVEL} if none is given. */
    public LogLevelHelper(final Level eLevelDefault)
    {
        // A null argument makes both the default and the current level OFF. The default is
        // assigned first for the same reason as in the copy constructor.
        m_eDefaultLevel = (null != eLevelDefault) ? eLevelDefault : DEFAULT_LEVEL;
        setLevel(eLevelDefault);
    } // constructor (Level)

    //------------------------------------------------------------------------------

    /**
     * This name is used for parsing, appending, issuing construction messages, and generating validation items.
     */
    protected String getXmlAttributeName()
    {
        return LOG_LEVEL_ATTRIBUTE_XML_NAME;
    } // getXmlAttributeName ()

    //------------------------------------------------------------------------------

    public Level getDefaultLevel()
    {
        return m_eDefaultLevel;
    } // getDefaultLevel ()

    //------------------------------------------------------------------------------

    /** Convenience method: No parsing */
    public Level getLevel()
    {
        return m_eLevel;
    } // getLevel ()

    //------------------------------------------------------------------------------

    /** Sets the level; null selects the default level. */
    public void setLevel(final Level eLevel)
    {
        // Every constructor goes through here, so the current level is never null. append,
        // populateMonitorData and buildString call toString on it without a null check.
        m_eLevel = (null != eLevel) ? eLevel : getDefaultLevel();
    } // setLevel (Level)

    //------------------------------------------------------------------------------

    private void setLevel(final String strLogLevel)
        throws IllegalArgumentException
    {
        // An undefined string leaves the current level unchanged and does not throw.
        if (StringUtil.isDefined(strLogLevel))
        {
            try
            {
                try
                {
                    m_eLevel = Level.parse(strLogLevel);
                } // try to parse as a Java log level
                catch (IllegalArgumentException iae)
                {
                    Level eLog4jLevel = LOG4J_TO_JAVA_UTIL.get(strLogLevel);
                    if (null == eLog4jLevel)
                    {
                        throw new IllegalArgumentException();
                    } // if not found after IllegalArgumentException, then raise...
                    m_eLevel = eLog4jLevel;
                } // try log4j...
            } // try Java then log4j names
            catch (NullPointerException | IllegalArgumentException iae)
            {
                // Both parse failures are rethrown as one IllegalArgumentException whose message
                // becomes the construction warning.
                throw new IllegalArgumentException("Unrecognized Log Level: \"" + strLogLevel + "\". Using default: \"" + DEFAULT_LEVEL + "\"");
            } // neither name matched
        } // don't reset the value if the string argument isn't defined
    } // setLevel (String)

    //------------------------------------------------------------------------------

    public Element append(final Node nodeParent)
    {
        Element elementMyRoot = null;
        if (Node.ELEMENT_NODE == nodeParent.getNodeType())
        {
            elementMyRoot = (Element)nodeParent;
            // Compares by identity. The attribute is written only when the level differs from the
            // default, so reading it back with the same default restores the same level.
            if (getLevel() != getDefaultLevel())
            {
                // Writes the Java level name, so a configured "DEBUG" is written back as "FINER".
                XMLUtil.setAttributeNS(elementMyRoot, Namespace.NULL, getXmlAttributeName(), getLevel().toString());
            } // don't write an unchanged default value
        } // Element parent given
        return elementMyRoot;
    } // append (Node)

    //------------------------------------------------------------------------------

    /**
     * The monitorable log key for the current log level.
     */
    public static final String MONITORABLE_LOGDATATAG_LOGLEVEL = "Level";

    //------------------------------------------------------------------------------

    public void populateMonitorData(final Map<String, Object> map)
    {
        map.put(MONITORABLE_LOGDATATAG_LOGLEVEL, getLevel().toString());
    } // populateMonitorData (Map<String, Object>)

    //------------------------------------------------------------------------------

    private static final AttrDefConstant ATTR_DEF_LOG_LEVEL = new AttrDefConstant(LOG_LEVEL_ATTRIBUTE_XML_NAME, Required.OPTIONAL, ALLOWABLE_LEVELS);

    //------------------------------------------------------------------------------

    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> validationCollection)
    {
        if (null != validationCollection)
        {
            // The shared static definition carries the standard name. A subclass that renames the
            // attribute gets a fresh definition with the same allowed levels.
            if (LOG_LEVEL_ATTRIBUTE_XML_NAME.equals(getXmlAttributeName()))
            {
                validationCollection.add(ATTR_DEF_LOG_LEVEL);
            } // use the pre-defined value
            else
            {
                validationCollection.add(new AttrDefConstant(getXmlAttributeName(), Required.OPTIONAL, ALLOWABLE_LEVELS));
            } // custom attribute name
        }
        return validationCollection;
    } // getValidationItems (Collection<ValidationItem>)

    //------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // Only the current level takes part in hashing and equality. The default level is ignored.
        return HashCodeUtil.hash(0, getLevel());
    } // hashCode ()

    //------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof LogLevelHelper)
        {
            LogLevelHelper other = (LogLevelHelper)obj;
            if (getLevel() == other.getLevel())
            {
                return true;
            }
        } // if same type
        return false;
    } // equals (Object)

    //------------------------------------------------------------------------------
    // HasBuildString
    //------------------------------------------------------------------------------

    public StringBuilder buildString(final StringBuilder stringBuilder, final int iCurrentIndentCount)
    {
        StringUtil.toString(stringBuilder, "Level", getLevel().toString(), iCurrentIndentCount);
        return stringBuilder;
    } // buildString (StringBuilder, int)

    //------------------------------------------------------------------------------
    // Object
    //------------------------------------------------------------------------------

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    } // toString () Object

    //------------------------------------------------------------------------------

    private final Level m_eDefaultLevel;
    private Level m_eLevel; // The current log level
} // class LogLevelHelper
