/*
 * Models a NamedValue element that holds a name, a string value, an EncodingType and a secret
 * flag, all stored as attributes in the null namespace. A factory builds instances from parsed
 * elements through the protected Element constructor. When the flag is set, the value goes through
 * StringUtil's sensitive helpers for the loggable name and the built string, while XML and JSON
 * output write the value itself. Encoding defaults to NONE and secret to false, and the writers
 * pass these defaults along with each value. Validation adds an error when the name is not
 * defined, and the name also serves as the validation qualifier.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigNamedValue extends XMLBase
{
    public static final long serialVersionUID = 5252009001L;
    
    public static final String ELEMENT_NAMEVALUE = "NamedValue";
    
    private static final String NAME_ATTR       = "name";
    private static final String VALUE_ATTR      = "value";
    private static final String ENCODING_ATTR   = "encoding";
    private static final String SECRET_ATTR     = "secret";
    
    
    private final String         m_strName;
    private final String         m_strValue;
    private final EncodingType   m_eEncoding;
    private final boolean        m_bSecret;
    
    /**
     * The anonymous factory binds the namespace and element name given here, and each newInstance
     * call parses a fresh ConfigNamedValue from the element.
     */
    public static XMLBaseFactory<ConfigNamedValue> getFactory(Namespace ns)
    {
        return new XMLBaseFactoryImpl<ConfigNamedValue>(
            ns, 
            ELEMENT_NAMEVALUE)
        {
            @Override
            public ConfigNamedValue newInstance(Element element)
            {
                return new ConfigNamedValue(element);
            }
        };
    }    

    public ConfigNamedValue(Namespace ns, String name, String strValue) 
    {
        this(ns, name, strValue, null);
    }
    
    public ConfigNamedValue(Namespace ns, String name, String strValue, EncodingType encoding)
    {
        this(ns, name, strValue, encoding, false);
    }

    /**
     * A null encoding becomes NONE, so this constructor never stores a null encoding.
     */
    public ConfigNamedValue (
        Namespace      ns,
        String         name, 
        String         strValue,
        EncodingType   encoding,
        boolean        secret)
    {
        super(ELEMENT_NAMEVALUE, ns);

        m_strName     = name;
        m_strValue    = strValue;

        // Uninitialized encoding type 
        // is set to NONE
        m_eEncoding   = (encoding != null ? encoding : EncodingType.NONE);
        m_bSecret     = secret;
    }        
    
    /**
     * A missing secret attribute reads as false, and a missing encoding attribute reads as
     * EncodingType.NONE.
     */
    protected ConfigNamedValue(Element elem)
    {
        super(elem);

        m_strName   = XMLUtil.getAttributeNS(elem, Namespace.NULL, NAME_ATTR);
        m_eEncoding = XMLUtil.getEnumAttributeNS(elem, Namespace.NULL, ENCODING_ATTR,
            EncodingType.NONE);

        m_strValue  = XMLUtil.getAttributeNS(elem, Namespace.NULL, VALUE_ATTR);
        m_bSecret   = XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, SECRET_ATTR, false);
    }
    
    public ConfigNamedValue(ConfigNamedValue that)
    {
        this(that.getNamespace(), that);
    }

    /**
     * A null ns falls back to the source's namespace, and the element name is always
     * ELEMENT_NAMEVALUE whatever the source used.
     */
    public ConfigNamedValue(Namespace ns, ConfigNamedValue that)
    {
        super(that, ELEMENT_NAMEVALUE, (ns != null ? ns : that.getNamespace()));

        m_strName   = that.getName();
        m_strValue  = that.getValue();
        m_eEncoding = that.getEncoding();
        m_bSecret   = that.isSecret();
    }
      
    public String getName()
    {
        return m_strName;
    }

    public String getValue()
    {
        return m_strValue;
    }
    
    public EncodingType getEncoding()
    {
        return m_eEncoding;
    }
    
    public boolean isSecret()
    {
        return m_bSecret;
    }
    
    private static final AttrDefString ATTR_DEF_NAME                          = new AttrDefString(NAME_ATTR, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefEnum<EncodingType> ATTR_DEF_REQUESTED_CONTEXT_TYPE          = new AttrDefEnum<>(ENCODING_ATTR, Namespace.NULL, Required.OPTIONAL, EncodingType.BASE64);
    private static final AttrDefString ATTR_DEF_VALUE                         = new AttrDefString(VALUE_ATTR, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefBoolean ATTR_DEF_SECRET                       = new AttrDefBoolean(SECRET_ATTR, Namespace.NULL, Required.OPTIONAL);
    
    /**
     * All four attributes are declared optional, so a missing name is caught in validate rather
     * than by these definitions.
     */
    private static final Collection<? extends ValidationItem>  VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new AttrDefItem[] {
            ATTR_DEF_NAME,
            ATTR_DEF_REQUESTED_CONTEXT_TYPE,
            ATTR_DEF_VALUE,
            ATTR_DEF_SECRET});
    
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitionItems)
    {
        Collection<ValidationItem> items = super.getValidationItems(definitionItems);

        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        
        return items;
    }     
    
    /**
     * The result has the form name=value plus an optional encoding note; for example, name "port",
     * value "80", not secret and encoding NONE give "port=80", while an undefined name gives
     * "=80".
     */
    @Override
    public String getLoggableName()
    {
        StringBuilder builder = new StringBuilder();
        
        if(StringUtil.isDefined(getName()))
        {
            builder.append(getName());
        }
        builder.append('=');
        
        if(StringUtil.isDefined(getValue()))
        {
            // Secret values are written through StringUtil.displaySensitive here rather than as
            // the raw value.
            if(isSecret())
            {
                builder.append(StringUtil.displaySensitive(getValue()));
            }
            else
            {
                builder.append(getValue());
            }
        }
        
        // The encoding note is added only when the encoding is not NONE, giving for example
        // "port=80 (encoding=" followed by the encoding's XML form and ")".
        if(getEncoding() != EncodingType.NONE)
        {
            builder.append(" (encoding=").append(getEncoding().toXml()).append(')');
        }
        
        return builder.toString();
    }

    
    @Override
    public Element createElement(Document doc)
    {
        Element elem = super.createElement(doc);
        
        XMLUtil.setAttributeNS(elem, Namespace.NULL, NAME_ATTR, getName());
        XMLUtil.setAttributeNS(elem, Namespace.NULL, VALUE_ATTR, getValue());
        // NONE and false are passed as the defaults for the encoding and secret attributes.
        XMLUtil.setAttributeNS(elem, Namespace.NULL, ENCODING_ATTR, 
            getEncoding(),
            EncodingType.NONE);
        XMLUtil.setAttributeNS(elem, Namespace.NULL, SECRET_ATTR, isSecret(), false);

        return elem;
    }            
    
    @Override
    public StringBuilder buildString(StringBuilder parentBuilder, int indentLevel)
    {
        StringBuilder builder = super.buildString(parentBuilder, indentLevel);

        StringUtil.toString(builder, "Name", getName(), indentLevel+1);
        
        // Secret values use the sensitive builder variant, so the string form treats them as
        // sensitive, just as getLoggableName does.
        if(isSecret())
        {
            StringUtil.toStringSensitive(builder, "Value", getValue(), indentLevel+1);
        }
        else
        {
            StringUtil.toString(builder, "Value", getValue(), indentLevel+1);
        }
        
        StringUtil.toString(builder, "Encoding", getEncoding(), indentLevel+1);
        
        return builder;
    }
    
    @Override
    public boolean equals(Object that)
    {
        if(!super.equals(that))
        {
            return false;
        }
        
        // This cast is reached only after super.equals returns true, so it depends on that check
        // having rejected objects of other types.
        final ConfigNamedValue other = (ConfigNamedValue) that;
        
        return
            StringUtil.areReferencesEqual(getName(), other.getName()) &&
            StringUtil.areReferencesEqual(getValue(), other.getValue()) &&
            getEncoding() == other.getEncoding() &&
            isSecret() == other.isSecret();
    }
    
    @Override
    public int hashCode()
    {
        // The fields are folded into the superclass hash in the order name, value, encoding,
        // secret, matching the fields that equals compares.
        return
            HashCodeUtil.hash(
                HashCodeUtil.hash(
                    HashCodeUtil.hash(
                        HashCodeUtil.hash(
                            super.hashCode(), getName()), getValue()),
                                getEncoding()), isSecret());
    }
    
    @Override
    protected void createJson(JSONHandler jsonHandler)
        throws IOException
    {
        // The four fields are written as JSON values, and secret and encoding are given their
        // defaults false and NONE.
        JSONUtils.value(jsonHandler, "name", getName());
        JSONUtils.value(jsonHandler, "value", getValue());
        JSONUtils.value(jsonHandler, "secret", isSecret(), false);
        JSONUtils.value(jsonHandler, "encoding", getEncoding(), EncodingType.NONE);
    } 

    @Override
    public void validate(ValidationMessages containerMessages)
    {
        // The pushed context is closed by try-with-resources after the superclass checks and the
        // name check have run.
        try (ValidationMessages messages = containerMessages.pushContext(this))
        {
            super.validate(messages);

            // A null or undefined name is reported as an error, while an empty value is accepted.
            if(!StringUtil.isDefined(getName()))
            {
                messages.addError("No name.");
            }
        }
    }    
    
    @Override
    protected String getValidationNameQualifier()
    {
        // The qualifier is the name itself, so it is null whenever the name is null.
        return getName();
    }
}
