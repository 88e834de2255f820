package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
Helper for the filename-related attributes of a logging driver configuration.
 */
public class DestinationFileHelper
    implements HasBuildString, CanAppend, HasValidation
{
    /**
     * Attribute names read by the XML constructor, written by append and declared in the
     * validation items.
     */
    public static final String DESTINATION_FILE_PATH_ATTRIBUTE_XML_NAME = "filePath";
    public static final String DESTINATION_FILE_NAME_ATTRIBUTE_XML_NAME = "fileName";

    /** Logging driver tag: the path to the output log file (for logging drivers that write to files) */
    public static final String MONITORABLE_LOGDATATAG_DESTINATIONFILE_PATH = "DriverSpecific:DestinationFilePath";
    /** Logging driver tag: the name of the output log file (for logging drivers that write to files) */
    public static final String MONITORABLE_LOGDATATAG_DESTINATIONFILE_NAME = "DriverSpecific:DestinationFileName";

    /* Values for the constructor argument telling whether a destination file name is required. */

    public static final boolean DESTINATION_FILE_REQUIRED = true;
    /**
     * Values for the first constructor argument. The path requirement is a separate boolean.
     */
    public static final boolean DESTINATION_FILE_NOT_REQUIRED = false;

    //==============================================================================

    /** Constructor for incremental construction. */
    public DestinationFileHelper(final boolean bDestinationFileRequired, final boolean bPathRequired)
    {
        // Both requirement flags are final, so they are fixed for the life of the instance. Path
        // and name start as null until set.
        m_bDestinationFileRequired = bDestinationFileRequired;
        m_pathRequired = bPathRequired;
    } // DestinationFileHelper ctor

    //==============================================================================

    /** Copy constructor */
    public DestinationFileHelper(final DestinationFileHelper rightFileHelper)
    {
        // The copy takes the flags too, although equals and hashCode ignore them.
        m_bDestinationFileRequired = rightFileHelper.isDestinationFileRequired();
        m_pathRequired = rightFileHelper.isPathRequired();
        setDestinationFilePath(rightFileHelper.getDestinationFilePath());
        setDestinationFileName(rightFileHelper.getDestinationFileName());
    } // DestinationFileHelper ctor

    //==============================================================================

    /**
       Constructor from the Logging configuration XML file
    */
    public DestinationFileHelper(final Element elmDriverConfig, final HasConstructionMessages hasMessages, final boolean bDestinationFileRequired, final boolean bPathRequired)
    {
        this(bDestinationFileRequired, bPathRequired);
        // The messages argument is not used while reading these attributes. Whatever XMLUtil
        // returns is stored as is and is checked only in validate.
        setDestinationFilePath(XMLUtil.getAttributeNS(elmDriverConfig, Namespace.NULL, DESTINATION_FILE_PATH_ATTRIBUTE_XML_NAME));
        setDestinationFileName(XMLUtil.getAttributeNS(elmDriverConfig, Namespace.NULL, DESTINATION_FILE_NAME_ATTRIBUTE_XML_NAME));
    } // DestinationFileHelper ctor

    //------------------------------------------------------------------------------

    /** Returns true if a destination file name must be configured. */
    public boolean isDestinationFileRequired() { return m_bDestinationFileRequired; }

    //------------------------------------------------------------------------------

    /** Returns true if the path property is required when the file name contains no path. */
    public boolean isPathRequired() { return m_pathRequired; }

    //------------------------------------------------------------------------------

    /** Returns the configured destination file path. */
    public String getDestinationFilePath() { return m_strDestinationFilePath; }
    /** Sets the destination file path. */
    public void setDestinationFilePath(final String strDestinationFilePath) { m_strDestinationFilePath = strDestinationFilePath; }

    //------------------------------------------------------------------------------

    /** Returns the configured destination file name. */
    public String getDestinationFileName() { return m_strDestinationFileName; }
    /** Sets the destination file name. */
    public void setDestinationFileName(final String strDestinationFileName)
    {
        m_strDestinationFileName = strDestinationFileName;
    } // setDestinationFileName (String)

    //------------------------------------------------------------------------------
    // Validation
    //------------------------------------------------------------------------------

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new AttrDefString[] {
            new AttrDefString(DESTINATION_FILE_PATH_ATTRIBUTE_XML_NAME, Required.OPTIONAL),
            new AttrDefString(DESTINATION_FILE_NAME_ATTRIBUTE_XML_NAME, Required.OPTIONAL)
        });

    //------------------------------------------------------------------------------

    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> /*out*/ validationCollection)
    {
        if (null != validationCollection)
        {
            validationCollection.addAll(VALIDATION_DEFINITIONS);
        }
        return validationCollection;
    } // getValidationItems (Collection<ValidationItem>)

    //------------------------------------------------------------------------------

    public void validate(final ValidationMessages validationMessages)
    {
        // A missing name is reported only when the instance was built as requiring one. Otherwise
        // an absent name produces no error at all.
        if (isDestinationFileRequired() && !StringUtil.isDefined(getDestinationFileName()))
        {
            validationMessages.addError("Missing destination filename.");
        }
        // The path checks apply only when a name is configured.
        if (StringUtil.isDefined(getDestinationFileName()))
        {
            // File.getParentFile is null when the name has no separator. For example, "app.log"
            // gives null and "logs/app.log" gives "logs".
            File fileParent = (new File(getDestinationFileName())).getParentFile();
            // A directory inside the name excludes the separate path property. Setting both is an
            // error.
            if (null != fileParent)
            {
                if (StringUtil.isDefined(getDestinationFilePath()))
                {
                    validationMessages.addError("Path is specified in both filename and via the path property.");
                } // bad case of redundant path specification
            } // the filename indicates a path
            else
            {
                // A path is demanded only when the name carries no directory and this instance was
                // built with the path required.
                if (isPathRequired() && !StringUtil.isDefined(getDestinationFilePath()))
                {
                    validationMessages.addError("No path to the file-containing directory is specified.");
                } // missing mandatory path specification
            } // no path embedded in file name
        } // filename declared
    } // validate (ValidationMessages)

    //------------------------------------------------------------------------------

    public String getValidationName()
    {
        // Reports the runtime class's simple name, so a subclass shows its own name.
        return getClass().getSimpleName();
    } // getValidationName()

    //------------------------------------------------------------------------------

    public Element append(final Node nodeParent)
    {
        Element elementMyRoot = null;
        if (Node.ELEMENT_NODE == nodeParent.getNodeType())
        {
            elementMyRoot = (Element)nodeParent;
            // Both attributes are written unconditionally from the current values, which may still
            // be null after incremental construction.
            XMLUtil.setAttributeNS(elementMyRoot, Namespace.NULL, DESTINATION_FILE_PATH_ATTRIBUTE_XML_NAME, getDestinationFilePath());
            XMLUtil.setAttributeNS(elementMyRoot, Namespace.NULL, DESTINATION_FILE_NAME_ATTRIBUTE_XML_NAME, getDestinationFileName());
        } // Element parent given
        return elementMyRoot;
    } // append (Node)

    //------------------------------------------------------------------------------

    public void populateMonitorData(final Map<String, Object> map)
    {
        // Either value may be null if it was never set, so the map must accept null values.
        map.put(MONITORABLE_LOGDATATAG_DESTINATIONFILE_PATH, getDestinationFilePath());
        map.put(MONITORABLE_LOGDATATAG_DESTINATIONFILE_NAME, getDestinationFileName());
    } // populateMonitorData (Map<String, Object>)

    //------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // The hash covers path and name only, never the two requirement flags, which keeps it
        // consistent with equals.
        int hc = HashCodeUtil.hash(0, getDestinationFilePath());
        hc = HashCodeUtil.hash(hc, getDestinationFileName());
        return hc;
    } // hashCode ()

    //------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof DestinationFileHelper)
        {
            DestinationFileHelper other = (DestinationFileHelper)obj;
            // Equal only when both path and name match under StringUtil.areReferencesEqual.
            // Helpers with different requirement flags can still be equal.
            if (StringUtil.areReferencesEqual(getDestinationFilePath(), other.getDestinationFilePath()))
            {
                if (StringUtil.areReferencesEqual(getDestinationFileName(), other.getDestinationFileName()))
                {
                    return true;
                }
            } // if paths are equal
        } // if other is same type
        return false;
    } // equals (Object)

    //------------------------------------------------------------------------------
    // HasBuildString
    //------------------------------------------------------------------------------

    /**
     * Appends this object string representation to the given string builder.
     * @param stringBuilder output string builder in which to append this object string representation
     * @param iCurrentIndentCount the current indent count
     * @return the given <i>stringBuilder</i> for method chaining
     */
    public StringBuilder buildString(final StringBuilder stringBuilder, final int iCurrentIndentCount)
    {
        StringUtil.toString(stringBuilder, "Destination File Path", getDestinationFilePath(), iCurrentIndentCount);
        StringUtil.toString(stringBuilder, "Destination File Name", getDestinationFileName(), iCurrentIndentCount);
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

    private final boolean m_bDestinationFileRequired;
    private final boolean m_pathRequired;
    /**
     * Both strings stay null until a setter or the XML constructor assigns them.
     */
    private String m_strDestinationFilePath;
    private String m_strDestinationFileName;
} // class DestinationFileHelper
