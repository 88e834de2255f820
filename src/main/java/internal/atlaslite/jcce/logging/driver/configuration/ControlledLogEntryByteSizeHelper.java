package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class encapsulates a handler for the management of the configured maximum log entry byte size.
 * <p>
 * Usage protocol:
 * <ul>
 *   <li>create a handler from the configuration XML, or ...
 *     <ul>
 *       <li>create a handler with the default value and then, separately, use the setter to set the value</li>
 *     </ul>
 *   </li>
 *   <li>ask for the log entry size</li>
 * </ul>
 */
public class ControlledLogEntryByteSizeHelper
   implements HasBuildString, CanAppend
{
    /** The Logging configuration XML uses this string for attribute lookups when parsing the maximum log entry data size. */
    public static final String MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME = "maxLogEntryDataSize";

    /** The default maximum size of a log entry, in bytes. */
    public static final int MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT = 2 * 1024;

    /** The smallest allowed maximum log entry size, in bytes. */
    public static final int MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM = 480;

    //==============================================================================

    /**
       Single constructor for incremental construction
    */
    public ControlledLogEntryByteSizeHelper()
    {
        // The instance starts at the 480-byte minimum, not at the 2048-byte default.
        setMaxLogEntryDataSizeBytes(0); // raised to the minimum by the setter
    } // ControlledLogEntryByteSizeHelper ctor ()

    //------------------------------------------------------------------------------

    /**
       Constructor to create directly from Logging configuration XML.
    */
    public ControlledLogEntryByteSizeHelper(Element element)
    {
        // Leaves the field at the minimum before the configured value is applied.
        this();
        // The attribute value is read as a long and narrowed to int. The setter then maps a
        // negative result to unbounded and raises anything below 480 to 480.
        setMaxLogEntryDataSizeBytes((int)XMLUtil.getLongSuffixedAttributeNS(element, Namespace.NULL, MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME, MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT));
    } // ControlledLogEntryByteSizeHelper ctor (Element)

    //------------------------------------------------------------------------------

    /**
       Copy constructor
    */
    public ControlledLogEntryByteSizeHelper(ControlledLogEntryByteSizeHelper other)
    {
        // The source value already meets the setter's rules, so the copy gets the same value.
        setMaxLogEntryDataSizeBytes(other.getMaxLogEntryDataSizeBytes());
    } // ControlledLogEntryByteSizeHelper ctor (ControlledLogEntryByteSizeHelper)

    //------------------------------------------------------------------------------

    public int getMaxLogEntryDataSizeBytes() { return m_iMaxLogEntryDataSizeBytes; }
    /**
     * Every write goes through here, so the field always lies between 480 and Integer.MAX_VALUE.
     * For example, -1 becomes 2147483647, 0 or 100 becomes 480, and 2048 is kept.
     */
    public void setMaxLogEntryDataSizeBytes(final int iMaxLogEntryDataSizeBytes)
    {
        // A negative size means unlimited and is stored as Integer.MAX_VALUE.
        int iNewMaxSize = ((0 > iMaxLogEntryDataSizeBytes) ? Integer.MAX_VALUE : iMaxLogEntryDataSizeBytes);
        // Raises anything under the minimum, including zero, to 480.
        m_iMaxLogEntryDataSizeBytes = (MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM <= iNewMaxSize ? iNewMaxSize : MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM);
    } // setMaxLogEntryDataSizeBytes (int)

    //------------------------------------------------------------------------------

    /**
       This method encapsulates parsing of the configured maximum log entry size in bytes.
       @param strMaxSizeConfiguredValue the value being parsed; negative values are treated as unbounded and values smaller than the allowed minimum
       are raised to the minimum. Non-numeric values leave the current value unchanged and add a warning to the construction message list.
       An undefined value resets the size to the minimum.
       @param hasConstructionMessages parser's construction message list; this is the api for getting object construction warnings and errors
    */
    public void setMaxLogEntryDataSizeBytes(final String strMaxSizeConfiguredValue, final HasConstructionMessages hasConstructionMessages)
    {
        // An undefined string skips parsing and goes to the reset below.
        if (StringUtil.isDefined(strMaxSizeConfiguredValue))
        {
            try
            {
                // Integer.parseInt throws for non-numeric text and for numbers outside the int
                // range, such as "3000000000". The catch below then keeps the current value.
                final int iParsedMaxSize = Integer.parseInt(strMaxSizeConfiguredValue);
                setMaxLogEntryDataSizeBytes(iParsedMaxSize);
                if (0 <= iParsedMaxSize && MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM > iParsedMaxSize) // positive and too small
                {
                    setMaxLogEntryDataSizeBytes(MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM);
                    hasConstructionMessages.addConstructionWarning("The Maximum Log Entry Byte Size was too small: \"" + strMaxSizeConfiguredValue + "\". Setting it to the samllest allowed maximum: \"" + getMaxLogEntryDataSizeBytes() + "\"");
                } // positive but less than min limit
                else if (0 > iParsedMaxSize)
                {
                    setMaxLogEntryDataSizeBytes(Integer.MAX_VALUE);
                    hasConstructionMessages.addConstructionInformation("The Maximum Log Entry Byte Size was negative indicating an unlimited byte size: \"" + strMaxSizeConfiguredValue + "\". Setting it to the largest allowed integer value: \"" + getMaxLogEntryDataSizeBytes() + "\"");
                } // negative
            } // try to set the value
            catch (Exception e)
            {
                // The current value is kept when the string cannot be parsed.
                hasConstructionMessages.addConstructionWarning("Unrecognized Maximum Log Entry Byte Size: \"" + strMaxSizeConfiguredValue + "\". Default used: \"" + getMaxLogEntryDataSizeBytes() + "\"");
            } // catch everything
        } // if the maximum log entry byte size was provided
        else
        {
            setMaxLogEntryDataSizeBytes(0); // No value: reset without raising any warning or error.
        } // maximum log entry byte size not defined
    } // setMaxLogEntryDataSizeBytes (String, HasConstructionMessages)

    //------------------------------------------------------------------------------

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new AttrDefString[] {
            new AttrDefString(MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME, Required.OPTIONAL)
        });

    //------------------------------------------------------------------------------

    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> /*out*/ validationCollection)
    {
        // A null collection is returned as null and nothing is added.
        if (null != validationCollection)
        {
            validationCollection.addAll(VALIDATION_DEFINITIONS);
        }
        return validationCollection;
    } // getValidationItems (Collection<ValidationItem>)

    //------------------------------------------------------------------------------

    public Element append(final Node nodeParent)
    {
        Element elementMyRoot = null;
        // Only an Element parent gets the attribute. Any other node type writes nothing and
        // returns null. A null parent throws NullPointerException here.
        if (Node.ELEMENT_NODE == nodeParent.getNodeType())
        {
            elementMyRoot = (Element)nodeParent;
            XMLUtil.setSuffixedAttributeNS(elementMyRoot, Namespace.NULL, MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME, getMaxLogEntryDataSizeBytes(), MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT);
        } // Element parent given
        return elementMyRoot;
    } // append (Node)

    //------------------------------------------------------------------------------

    /** The monitorable log key for the maximum allowable size of a log entry. */
    public static final String MONITORABLE_LOGDATATAG_MAX_ALLOWED_LOGENTRY_BYTESIZE = "MaximumLogEntryByteSize";

    //------------------------------------------------------------------------------

    public void populateMonitorData(final Map<String, Object> map)
    {
        // The size is published as a decimal string, not as an Integer.
        map.put(MONITORABLE_LOGDATATAG_MAX_ALLOWED_LOGENTRY_BYTESIZE, "" + getMaxLogEntryDataSizeBytes());
    } // populateMonitorData (Map<String, Object>)

    //------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // The hash uses only the size, which matches equals.
        return HashCodeUtil.hash(0, getMaxLogEntryDataSizeBytes());
    } // hashCode ()

    //------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof ControlledLogEntryByteSizeHelper)
        {
            ControlledLogEntryByteSizeHelper other = (ControlledLogEntryByteSizeHelper)obj;
            // Two helpers are equal exactly when their sizes match.
            if (getMaxLogEntryDataSizeBytes() == other.getMaxLogEntryDataSizeBytes())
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
        StringUtil.toStringSize(stringBuilder, "Maximum log entry size", getMaxLogEntryDataSizeBytes(), iCurrentIndentCount);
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

    private int m_iMaxLogEntryDataSizeBytes; // The desired maximum for a single log entry
} // class ControlledLogEntryByteSizeHelper
