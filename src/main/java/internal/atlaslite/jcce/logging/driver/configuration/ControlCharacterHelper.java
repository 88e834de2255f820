package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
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
 * Control character and CRLF settings for plain text sent to the logging agent. The setters keep
 * the action other than null or INVALID and the hex format defined; only the CRLF replacement may
 * be null, meaning not configured.
 */
public class ControlCharacterHelper implements HasBuildString, CanAppend
{
    // -------------
    // XML ELEMENTS
    // -------------
    
    /** Set the replacement behavior when a plain text string sent to the logging agent contains a CRLF character pair */
    public static final String CRLF_REPLACEMENT_ATTRIBUTE_XML_NAME = "CRLFReplacement";
    /** What happens when a control character is encountered when parsing plain text? See ControlCharacterAction.java definitions for description */
    public static final String CONTROL_CHARACTER_ACTION_ATTRIBUTE_XML_NAME = "controlCharacterAction";
    /** If control characters are in the plain text input, permit a substitution for the control character with a string
     *  that substitutes the {0} parameter with the control characters hex code. Default is {@link #CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT} */
    public static final String CONTROL_CHARACTER_ACTION_HEX_FORMAT_ATTRIBUTE_XML_NAME = "controlCharacterActionHexFormat";
    /** Default for control character hex format substitution string */
    public static final String CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT = "0x{0}";

    
    
    // --------------
    // DEFAULTS
    // --------------
    
    /** Control character encoding action default */
    public static final ControlCharacterAction CONTROL_CHARACTER_ACTION_DEFAULT = ControlCharacterAction.HEX;

    
    // --------------
    // MONITORS
    // --------------
    
    
    public static final String MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_CRLF_REPLACEMENT = "DriverSpecific:ControlCharacterCRLFReplacement";
    public static final String MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_ACTION = "DriverSpecific:ControlCharacterAction";
    public static final String MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_ACTION_HEX_FORMAT = "DriverSpecific:ControlCharacterActionHexFormat";

    // ----------------------------
    // W O R K   V A R I A B L E S
    // ----------------------------
    
    /** Set the replacement behavior when a plain text string sent to the logging agent contains a CRLF character pair */
    private String m_strCRLFReplacement = null;
    /** What happens when a control character is encountered when parsing plain text? See ControlCharacterAction.java definitions for description */
    private ControlCharacterAction m_eControlCharacterAction;
    /** If control characters are in the plain text input, permit a substitution for the control character with a string
     *  that substitutes the {0} parameter with the control characters hex code. Default is {@link #CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT} */
    private String m_strControlCharacterActionHexFormat;
    /**
     * Starts empty; it is not copied by the copy constructor and takes no part in equals or
     * hashCode.
     */
    private ValidationMessages m_initializationIssues = new ValidationMessages();
    
    
    // ======================
    // C O N S T R U C T O R S
    // ======================
    
    
    /** Default constructor */
    public ControlCharacterHelper()
    {
        // Null selects the defaults, HEX and "0x{0}"; the CRLF replacement stays null.
        setControlCharacterAction((ControlCharacterAction)null);
        setControlCharacterActionHexFormat(null);
    }
    
    /** XML input constructor */
    public ControlCharacterHelper(Element elemXMLConfig)
    {
        // An absent attribute leaves the replacement null (not configured).
        setCRLFReplacement(XMLUtil.getAttributeNS(elemXMLConfig, Namespace.NULL, CRLF_REPLACEMENT_ATTRIBUTE_XML_NAME));
        // An INVALID value read here is mapped to the default by the setter, the same as null.
        setControlCharacterAction(XMLUtil.getEnumAttributeNS(elemXMLConfig, Namespace.NULL, CONTROL_CHARACTER_ACTION_ATTRIBUTE_XML_NAME, CONTROL_CHARACTER_ACTION_DEFAULT));
        setControlCharacterActionHexFormat(XMLUtil.getAttributeNS(elemXMLConfig, Namespace.NULL, CONTROL_CHARACTER_ACTION_HEX_FORMAT_ATTRIBUTE_XML_NAME));
    }
    
    /** Copy constructor */
    public ControlCharacterHelper(ControlCharacterHelper copyMe)
    {
        setCRLFReplacement(copyMe.getCRLFReplacement());
        setControlCharacterAction(copyMe.getControlCharacterAction());
        setControlCharacterActionHexFormat(copyMe.getControlCharacterActionHexFormat());
    }
    
    
    
    // --------------------------
    // A C C E S S O R S
    // --------------------------
    
    public ValidationMessages getInitializationIssues() { return m_initializationIssues; }

    /** Set the replacement behavior when a plain text string sent to the logging agent contains a CRLF character pair */
    public String getCRLFReplacement() { return m_strCRLFReplacement; }
    /** Set the replacement behavior when a plain text string sent to the logging agent contains a CRLF character pair */
    public void setCRLFReplacement(String crlfReplacement)
    { 
        m_strCRLFReplacement = crlfReplacement;
    }
    
    /** What happens when a control character is encountered when parsing plain text? See ControlCharacterAction.java definitions for description */
    public ControlCharacterAction getControlCharacterAction() { return m_eControlCharacterAction; }
    /** What happens when a control character is encountered when parsing plain text? See ControlCharacterAction.java definitions for description */
    public void setControlCharacterAction(ControlCharacterAction controlCharacterAction) 
    { 
        // INVALID is treated like null, so the stored action is never null or INVALID.
        m_eControlCharacterAction = (controlCharacterAction == null || controlCharacterAction == ControlCharacterAction.INVALID) ? 
                CONTROL_CHARACTER_ACTION_DEFAULT : controlCharacterAction;
    }

    /** If control characters are in the plain text input, permit a substitution for the control character with a string
     *  that substitutes the {0} parameter with the control characters hex code. Default is {@link #CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT} */
    public String getControlCharacterActionHexFormat() { return m_strControlCharacterActionHexFormat; }
    /** If control characters are in the plain text input, permit a substitution for the control character with a string
     *  that substitutes the {0} parameter with the control characters hex code. Default is {@link #CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT} */
    public void setControlCharacterActionHexFormat(String controlCharacterActionHexFormat) 
    { 
        // An undefined format falls back to "0x{0}", where {0} stands for the control character's
        // hex code; the stored format is therefore always defined.
        m_strControlCharacterActionHexFormat = StringUtil.isDefined(controlCharacterActionHexFormat) ? 
                controlCharacterActionHexFormat : CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT; 
    }

    
    // --------------------------
    // P E R S I S T E N C E 
    // / S E R I A L I Z A T I O N   M E T H O D S 
    // --------------------------
    
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new AttrDefItem[] {
                    new AttrDefString(CRLF_REPLACEMENT_ATTRIBUTE_XML_NAME, Required.OPTIONAL),
                    new AttrDefEnum<ControlCharacterAction>(CONTROL_CHARACTER_ACTION_ATTRIBUTE_XML_NAME, Required.OPTIONAL, ControlCharacterAction.HEX),
                    new AttrDefString(CONTROL_CHARACTER_ACTION_HEX_FORMAT_ATTRIBUTE_XML_NAME, Required.OPTIONAL), // No restrictions on the format string
                    });
    /** Note that this method follows accumulation pattern: the definitions are added to the given collection */
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> appendTo)
    {
        // Either accumulate, or return what we've accumulated
        if(appendTo != null)
            appendTo.addAll(VALIDATION_DEFINITIONS);
        
        // A null appendTo adds nothing and returns null. The hex format has no restriction, and
        // the action definition uses HEX, the same as CONTROL_CHARACTER_ACTION_DEFAULT.
        return appendTo;
    }

    /** Generate XML representation of object.
     * @return The element who's node was XML appended to. Null if nothing was done */
    @Override
    public Element append(Node nodeParent) 
    {
        Element parent = null;
        // Any node other than an element writes nothing and returns null.
        if(nodeParent.getNodeType() == Node.ELEMENT_NODE)
        {
            parent = (Element)nodeParent;
            // Only null is skipped, so an empty replacement is still written, as an empty
            // attribute.
            if(getCRLFReplacement() != null)
                parent.setAttributeNS(null, CRLF_REPLACEMENT_ATTRIBUTE_XML_NAME, getCRLFReplacement());
            // Always true after construction, since the setter never stores an undefined format.
            if(StringUtil.isDefined(getControlCharacterActionHexFormat()))
                XMLUtil.setAttributeNS(parent, Namespace.NULL, CONTROL_CHARACTER_ACTION_HEX_FORMAT_ATTRIBUTE_XML_NAME, getControlCharacterActionHexFormat());
            XMLUtil.setAttributeNS(parent, Namespace.NULL, CONTROL_CHARACTER_ACTION_ATTRIBUTE_XML_NAME, getControlCharacterAction());
        }
        
        return parent;
    }
    
    // -----------------------------------------------------------------------
    /** Put the current control character configuration into the given monitor data map */
    // -----------------------------------------------------------------------
    public void populateMonitorData(Map<String, Object> monitorData)
    {
        // Concatenation shows an unset CRLF replacement as the text "null".
        monitorData.put(MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_CRLF_REPLACEMENT, "" + getCRLFReplacement());
        monitorData.put(MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_ACTION, "" + getControlCharacterAction());
        monitorData.put(MONITORABLE_LOGDATATAG_CONTROLCHARCONFIG_ACTION_HEX_FORMAT, "" + getControlCharacterActionHexFormat());
    }
    
    
    @Override
    public int hashCode()
    {
        int nHash = 0;
        
        // The same three fields as equals, so equal helpers hash alike.
        nHash = HashCodeUtil.hash(nHash, getCRLFReplacement());
        nHash = HashCodeUtil.hash(nHash, getControlCharacterAction());
        nHash = HashCodeUtil.hash(nHash, getControlCharacterActionHexFormat());
        
        return nHash;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        else if(obj instanceof ControlCharacterHelper)
        {
            ControlCharacterHelper other = (ControlCharacterHelper)obj;
            return  getControlCharacterAction() == other.getControlCharacterAction() &&
                    StringUtil.areReferencesEqual(getControlCharacterActionHexFormat(), other.getControlCharacterActionHexFormat()) && 
                    StringUtil.areReferencesEqual(getCRLFReplacement(), other.getCRLFReplacement());
        }
        else
            return false;
    }
    
    @Override
    public StringBuilder buildString(StringBuilder bld, int nIndentSpaces)
    {
        // Skipped when unset; an empty replacement is printed as the word "empty" so it is not
        // mistaken for a missing value.
        if(getCRLFReplacement() != null)
        {
            bld.append(StringUtil.getSpaces(nIndentSpaces))
                    .append("Control character LF replacement: ");
            if(getCRLFReplacement().isEmpty())
                bld.append("empty");
            else
                bld.append(getCRLFReplacement());
            bld.append('\n');
        }
        
        StringUtil.toString(bld, "Control character action", getControlCharacterAction(), nIndentSpaces);
        StringUtil.toString(bld, "Control character action hex format", getControlCharacterActionHexFormat(), nIndentSpaces);
        
        return bld;
    }
 
    /**
     * Final, so subclasses change the text through buildString, which also lets callers nest this
     * output at an indent.
     */
    @Override
    public final String toString()
        { return buildString(new StringBuilder(), 0).toString(); }
}
