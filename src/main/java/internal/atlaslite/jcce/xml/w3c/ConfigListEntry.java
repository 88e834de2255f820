/*
 * Base for list-entry XML elements that hold a text value plus a TextLocation saying whether that
 * text lives in a "text" attribute or in the element's text content. When an Element is read, the
 * "location" attribute is read first, and the text is then taken from the place it names.
 * createElement always writes the location and then writes the text in the matching place, so a
 * written element reads back with the same location. Subclasses choose the location used when none
 * is given by overriding getDefaultTextLocation.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigListEntry extends XMLBase
{   
    /**
     * The XML form of each constant is its lower-case string, and that string is what goes into
     * the location attribute.
     */
    public enum TextLocation implements XMLEnum<TextLocation>
    {
        TEXT_NODE("textnode"),
        ATTRIBUTE("attribute");

        private final String m_value;

        private TextLocation(String value)
        {
            m_value = value;
        }

        public String getValue()
        {
            return m_value;
        }

        @Override
        public String toXml()
        {
            return getValue();
        }

        /**
         * Matching ignores case, so "TextNode" gives TEXT_NODE, while null or an unknown string
         * such as "body" gives defaultValue unchanged.
         */
        public static TextLocation fromXml(String value, TextLocation defaultValue)
        {
            TextLocation result = defaultValue;

            if (null != value)
            {
                for (TextLocation candidate : values())
                {
                    if (candidate.getValue().equalsIgnoreCase(value))
                    {
                        result = candidate;
                        break;
                    }
                }
            }

            return result;
        }

        @Override
        public TextLocation fromXml(String value)
        {
            // This variant falls back to ATTRIBUTE, which differs from the TEXT_NODE returned by
            // getDefaultTextLocation.
            return fromXml(value, ATTRIBUTE);
        }

        @Override
        public TextLocation[] enumValues()
        {
            return values();
        }
    }

    private static final String ATTR_TEXT                  = "text";
    private static final String ATTR_LOCATION              = "location";
   
    private final TextLocation     m_location;
    private final String           m_text;
    
    protected ConfigListEntry(String text, TextLocation location, String elementName, Namespace ns)
    {
        super(elementName, ns);

        // A null location is replaced here, so m_location is never null after this constructor;
        // the overridable default runs during construction.
        m_location = (location == null ? getDefaultTextLocation() : location);
        m_text = text;
    }
    
    protected ConfigListEntry(String text, String elementName, Namespace ns)
    {
        this(text, null, elementName, ns);
    }
    
    protected ConfigListEntry(ConfigListEntry theOther)
    {
        super(theOther);
        
        m_location  = theOther.getLocation();
        m_text      = theOther.getText();
    }
    
    protected ConfigListEntry(Element elem)
    {
        super(elem);
        
        // A missing or unrecognised location attribute falls back to getDefaultTextLocation, which
        // is TEXT_NODE unless overridden.
        m_location  = TextLocation.fromXml(
            XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_LOCATION), getDefaultTextLocation());
        
        switch(getLocation())
        {
            case ATTRIBUTE:
            {
                m_text = XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_TEXT);
                break;
            }
            // TEXT_NODE and any other constant read the element's text content.
            default:
            {
                m_text = XMLUtil.getText(elem);
            }
        }
    }  
    
    protected TextLocation getDefaultTextLocation()
    {
        return TextLocation.TEXT_NODE;
    }
    
    public TextLocation getLocation()
    {
        return m_location;
    }
    
    public String getText()
    {
        return m_text;
    }
    
    private static final AttrDefString ATTR_DEF_TEXT                  = new AttrDefString(ATTR_TEXT, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefEnum<TextLocation> ATTR_DEF_LOCATION  = new AttrDefEnum<>(ATTR_LOCATION, Namespace.NULL, Required.OPTIONAL, TextLocation.ATTRIBUTE);
    
    /**
     * These definitions are added to the validation items of every entry, and both attributes are
     * optional.
     */
    private static final Collection<? extends ValidationItem>  VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new AttrDefItem[] {
            ATTR_DEF_TEXT,
            ATTR_DEF_LOCATION});
    
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitionItems)
    {
        Collection<ValidationItem> items = super.getValidationItems(definitionItems);

        // When the superclass gives back null, nothing is added and null is returned.
        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        
        return items;
    }  
    
    @Override
    public Element createElement(Document doc)
    {
        Element element = super.createElement(doc);
        
        // The location is written even when it equals the default, so readers with a different
        // default still recover it.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LOCATION, getLocation().toXml());
        
        switch(getLocation())
        {
            case ATTRIBUTE:
            {
                XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TEXT, getText());
                break;
            }
            // TEXT_NODE stores the text as element content, and in that case no text attribute is
            // written.
            default:
            {
                XMLUtil.setText(element, getText());
            }
        }

        return element;
    }         
    
    @Override
    public StringBuilder buildString(StringBuilder parentBuilder, int indentLevel)
    {
        StringBuilder builder = super.buildString(parentBuilder, indentLevel);

        StringUtil.toString(builder, "Location", getLocation().toXml(), indentLevel+1);
        StringUtil.toString(builder, "Text", getText(), indentLevel+1);
        
        return builder;
    }
    
    @Override
    public int hashCode()
    {
        // The hash is built by folding first the location and then the text into the superclass
        // hash.
        return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getLocation()), getText());
    }

    @Override
    public boolean equals(Object that)
    {
        boolean result = false;
        
        if (this == that)
        {
            result = true;
        }
        else if (!super.equals(that))
        {
            result = false;
        }
        else if (that instanceof ConfigListEntry)
        {
            ConfigListEntry listEntry = (ConfigListEntry) that;

            // Location is compared by identity, which is sound for enum constants; the text is
            // compared through StringUtil.areReferencesEqual.
            result =
               (
                getLocation() == listEntry.getLocation() &&
                StringUtil.areReferencesEqual(getText(), listEntry.getText()));
        }
        
        return result;
    }
}
