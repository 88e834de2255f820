package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 The class <code>TemplateStringValue</code> implements
 a string template member.

 \*==========================================================================*/
public class TemplateStringValue extends XMLTemplateValue<String> {
    /**
     * Becomes true on any set() call, even one that stores null. copy() and getAttribute leave it
     * unchanged.
     */
    private boolean m_explicitlySet = false;

    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Public Constructors
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    /**
     Creates a new instance of <code>TemplateStringValue</code> with the specified
     attribute name.

     @param attrName The attribute that's contained in the Xml node
     */
    public TemplateStringValue(String attrName)
    {this(attrName, null);}

    /**
     Creates a new instance of <code>TemplateStringValue</code> with the specified
     attribute name.

     @param attrName   The attribute that's contained in the Xml node
     @param defaultVal The default value of this object
     */
    public TemplateStringValue(String attrName, String defaultVal)
    {
        super(attrName, defaultVal);
    }

    /**
     Creates a new instance of <code>TemplateStringValue</code> with the specified
     attribute name and namespace.

     @param namespace The namespace of the attribute that's contained in the Xml node
     @param attrName  The attribute that's contained in the Xml node
     */
    public TemplateStringValue(Namespace namespace, String attrName)
    {this(namespace, attrName, null);}

    /**
     Creates a new instance of <code>TemplateStringValue</code> with the specified
     attribute name and namespace.

     @param namespace  The namespace of the attribute that's contained in the Xml node
     @param attrName   The attribute that's contained in the Xml node
     @param defaultVal The default value of this object
     */
    public TemplateStringValue(Namespace namespace, String attrName, String defaultVal)
    {
        super(namespace, attrName, defaultVal);
    }

    @Override
    protected String readAttribute(Element elem, QName name)
    {
        return XMLUtil.getAttributeNS(elem, name.getNamespace(), name.getLocalName(), getValue());
    }

    @Override
    protected void writeAttribute(Element elem, QName name, String value)
    {
        XMLUtil.setAttributeNS(elem, name.getNamespace(), name.getLocalName(), value);
    }

    @Override
    public boolean isSet()
    {
        // After any set() call, even one that stored null, this is set. applyTemplate then leaves
        // it alone, and getInternal returns the stored value, possibly null, instead of the
        // default.
        return m_explicitlySet || super.isSet();
    }

    public String get()
    {return getInternal();}

    public void set(String newVal)
    {
        setValue(StringUtil.notEmpty(newVal));
        // Raised for null or empty input too, so such input still counts as set and overrides the
        // default.
        m_explicitlySet = true;
    }

    @Override
    public boolean equals(Object other)
    {
        // The flag takes part in equality only through the overridden isSet() that super.equals
        // compares.
        return super.equals(other) && other instanceof TemplateStringValue;
    }
}
