/*
 * Adds an id and a display name to an XML configuration element by handing both to an XmlHasIdImpl
 * helper held in a final field. Each constructor first builds the superclass part and then creates
 * the helper, either from explicit values, from the id and display name of another instance being
 * copied, or from a parsed Element. Validation, element creation, JSON output, string building,
 * hashing and equality each run the superclass step first and then add the helper's part, so id
 * data always follows the base data. Subclasses may override getIdAttrSynonym to give the helper
 * another attribute name.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigIdBase extends XMLBase implements HasId, HasDisplayName 
{
    private final XmlHasIdImpl m_idImpl;
    
    protected ConfigIdBase(String id, String displayName, String elementName, Namespace ns)
    {
        super(elementName, ns);

        // Create the id implementation object
        m_idImpl  =
            new XmlHasIdImpl(this, id, displayName, getIdAttrSynonym());
    }
    
    /**
     * The copy keeps the other instance's id and display name, and the chain through the next
     * constructor passes a null element name.
     */
    protected ConfigIdBase(ConfigIdBase theOther)
    {
        this(theOther.getId(), theOther.getDisplayName(), theOther);
    }
    
    protected ConfigIdBase(String id, String displayName, ConfigIdBase theOther)
    {
        this(id, displayName, null, theOther);
    }
    
    protected ConfigIdBase(
        String           id, 
        String           displayName, 
        String           elementName, 
        ConfigIdBase theOther)
    {
        // The namespace always comes from theOther; elementName is null when reached from the
        // three-argument copy constructor.
        super(theOther, elementName, theOther.getNamespace());

        // Create the id implementation object
        m_idImpl  =
            new XmlHasIdImpl(this, id, displayName, getIdAttrSynonym());    
    }    

    
    protected ConfigIdBase(Element element)
    {
        this(element, null);
    }
    
    protected ConfigIdBase(Element element, Properties classMapper)
    {
        this(element, null, null,
            classMapper);
    }  
    
    /**
     * Unlike the other constructors, the helper here reads the id data from the element instead of
     * taking explicit values.
     */
    protected ConfigIdBase(Element element, String elementName, Namespace ns, Properties classMapper)
    {
        super(element, elementName, ns, classMapper);
        
        // Create the id implementation object
        m_idImpl  = new XmlHasIdImpl(this, getIdAttrSynonym(), element);
    }        
    
    private XmlHasIdImpl getIdImpl()
    {
        return m_idImpl;
    }    
        
    @Override
    protected String getValidationNameQualifier()
    {
        // A null qualifier from the helper falls back to the superclass qualifier, so the id only
        // takes priority when it yields something.
        String qualifier = getIdImpl().getValidationNameQualifier();

        // Give priority to the ID qualifier
        return (qualifier != null ? qualifier : super.getValidationNameQualifier());
    }  
    
    @Override
    public void validate(ValidationMessages containerMessages)
    {
        // The pushed context is closed by try-with-resources, and both the superclass checks and
        // the id checks report under it.
        try (ValidationMessages messages = containerMessages.pushContext(this))
        {
            super.validate(messages);

            validate(messages, getIdImpl());
        }
    }    
    
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitionItems)
    {
        Collection<ValidationItem> items = super.getValidationItems(definitionItems);
        // m_idImpl is null only before a constructor assigns it; in that case only the superclass
        // items are returned.
        if(null != getIdImpl())
        {
            items = getIdImpl().getValidationItems(items);
        }
        
        return items;
    }
    
    /**
     * This runs from the constructors, so an override cannot rely on fields of its own subclass
     * being set yet; null means no synonym is passed.
     */
    protected String getIdAttrSynonym() 
    { 
        return null; 
    }    

    @Override
    public String getId()
    {
        return getIdImpl().getId();
    }

    @Override
    public String getDisplayName()
    {
        return getIdImpl().getDisplayName();
    }
    
    protected boolean isDisplayNameDefined()
    {
        return getIdImpl().isDisplayNameDefined();
    }
    
    @Override
    public Element createElement(Document doc)
    {
        // The id attributes go onto the element only after the superclass has created it.
        Element element = super.createElement(doc);
        
        // Create the id attributes for this object
        getIdImpl().append(element);

        return element;
    }  
    
    @Override
    protected void createJson(JSONHandler jsonHandler)
        throws IOException
    {
        super.createJson(jsonHandler);
        
        // Create the id attributes for this object
        getIdImpl().createJson(jsonHandler);
    } 
    
    @Override
    public StringBuilder buildString(StringBuilder parentBuilder, int indentLevel)
    {
        StringBuilder builder = super.buildString(parentBuilder, indentLevel);
        
        // Add the attributes associated with the ID
        StringUtil.toString(builder, getIdImpl(), indentLevel + 1);

        return builder;
    }
    
    @Override
    public int hashCode()
    {
        return HashCodeUtil.hash(super.hashCode(), getIdImpl());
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
        else
        {
            // When super.equals accepts an object that is not a ConfigIdBase, result stays false.
            if (that instanceof ConfigIdBase)
            {
                result =
                    getIdImpl().equals(((ConfigIdBase) that).getIdImpl());
            }
        }

        return result;
    }
}
