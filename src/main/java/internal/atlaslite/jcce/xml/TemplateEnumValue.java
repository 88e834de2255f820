package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 The class <code>TemplateEnumValue&lt;T&gt;</code> implements
 an enumeration template member.

 \*==========================================================================*/
public class TemplateEnumValue<T extends Enum<T> & XMLEnum<T>> extends XMLTemplateValue<T> {
    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Public Constructors
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    /**
     Creates a new instance of <code>TemplateEnumValue</code> with the specified
     attribute name.

     @param attrName   The attribute that's contained in the Xml node
     @param defaultVal The default value of this object
     */
    public TemplateEnumValue(String attrName, T defaultVal)
    {
        // The null check can only follow the super call. Because the default is never null, get()
        // never returns null.
        super(attrName, defaultVal);
        if(defaultVal == null)
            throw new IllegalArgumentException("Enum value default may not be null.");
    }

    /**
     Creates a new instance of <code>TemplateEnumValue</code> with the specified
     attribute name and namespace.

     @param namespace  The namespace of the attribute that's contained in the Xml node
     @param attrName   The attribute that's contained in the Xml node
     @param defaultVal The default value of this object
     */
    public TemplateEnumValue(Namespace namespace, String attrName, T defaultVal)
    {
        super(namespace, attrName, defaultVal);
        if(defaultVal == null)
            throw new IllegalArgumentException("Enum value default may not be null.");
    }

    @Override
    protected T readAttribute(Element elem, QName name)
    {
        // Only defined attribute text is converted. Otherwise null is returned, and getAttribute
        // treats that as no value and keeps the current one.
        T val = null;
        if(StringUtil.isDefined(XMLUtil.getAttributeNS(elem, name.getNamespace(), name.getLocalName())))
        {val = XMLUtil.getEnumAttributeNS(elem, name.getNamespace(), name.getLocalName(), getDefaultValue());}

        return val;
    }

    @Override
    protected void writeAttribute(Element elem, QName name, T value)
    {XMLUtil.setAttributeNS(elem, name.getNamespace(), name.getLocalName(), value);}

    public T get()
    {return getInternal();}

    /**
     * Null stores the default instead, so isSet() becomes true and a later applyTemplate no longer
     * overrides this value.
     */
    public void set(T newValue)
    {setValue(newValue != null ? newValue : getDefaultValue());}

    /**
     * Also requires the other object to be a TemplateEnumValue, so another subclass with equal
     * fields is not equal.
     */
    @Override
    public boolean equals(Object other)
    {return super.equals(other) && other instanceof TemplateEnumValue<?>;}
}
