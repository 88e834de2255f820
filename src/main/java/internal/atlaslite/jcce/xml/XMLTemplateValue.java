/*
 * Holds one optional XML attribute value for a template: a qualified name, a fixed default and a
 * current value that stays null until set. Subclasses supply readAttribute and writeAttribute, and
 * getAttribute and putAttribute wrap them with presence and set checks; append writes the
 * attribute onto an element. Merging through applyTemplate fills only unset values, and
 * getInternal falls back to the default so callers see a value even when nothing was read.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 The class <code>XMLTemplateValue&lt;T&gt;</code> implements
 an XML attribute of a template.

 \*==========================================================================*/
public abstract class XMLTemplateValue<T>
                implements CanAppend, HasApplyTemplate<XMLTemplateValue<T>>, HasIsEmpty, HasBuildString {
    private final QName m_attrName;
    private final T m_defaultValue;

    /**
     * Null means unset for the base isSet; a subclass may override isSet to report set while this
     * is still null.
     */
    private T m_value;
    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Protected Constructors
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    /**
     Creates a new instance of <code>XMLTemplateValue</code> with the specified
     attribute name and initial value. The attribute is not defined.

     @param attrName   The attribute that's contained in the Xml node
     @param defaultVal The default value of this object
     */
    protected XMLTemplateValue(String attrName, T defaultVal)
    {this(Namespace.NULL, attrName, defaultVal);}

    protected XMLTemplateValue(Namespace namespace, String attrName, T defaultVal)
    {
        // The name-only constructor passes Namespace.NULL here; the QName takes the local name
        // first.
        m_attrName = new QName(attrName, namespace);
        m_defaultValue = defaultVal;
    }

    protected QName getAttrName()
    {return m_attrName;}

    protected T getDefaultValue()
    {return m_defaultValue;}

    protected T getValue()
    {return m_value;}

    protected void setValue(T value)
    {this.m_value = value;}

    protected abstract T readAttribute(Element elem, QName name);

    protected abstract void writeAttribute(Element elem, QName name, T value);

    protected void getAttribute(Element elem)
    {
        // Nothing is read when the attribute is absent, and a null from readAttribute leaves the
        // current value untouched, so a read never clears an earlier value.
        if(XMLUtil.hasAttributeNS(elem, getAttrName().getNamespace(), getAttrName().getLocalName()))
        {
            T value = readAttribute(elem, getAttrName());
            if(value != null)
            {setValue(value);}
        }

    }

    protected void putAttribute(Element elem)
    {
        if(isSet())
        {
            // A subclass's isSet can be true with a null value, so the value is checked again
            // before writing.
            if(getValue() != null)
            {writeAttribute(elem, getAttrName(), getValue());}
        }
    }

    public boolean isSet()
    {return getValue() != null;}

    protected T getInternal()
    {return isSet() ? getValue() : getDefaultValue();}

    public void set(Element xmlConfig)
    {getAttribute(xmlConfig);}

    /**
     * Takes the source's raw value, not its default, so an unset source leaves this one unset
     * under the base isSet.
     */
    public void copy(XMLTemplateValue<T> copyFrom)
    {setValue(copyFrom.getValue());}

    @Override
    public void applyTemplate(XMLTemplateValue<T> template)
    {
        // Only an unset value takes the template's, so values already present win over the
        // template.
        if(!this.isSet() && template.isSet())
        {copy(template);}
    }

    @Override
    public boolean isEmpty()
    {return !isSet();}

    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Interface CanAppend
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    @Override
    public Element append(Node parent)
    {
        Element appended = null;
        // The attribute goes on the parent itself, not on a new child; a non-element parent is
        // left alone and null is returned.
        if(parent.getNodeType() == Node.ELEMENT_NODE)
        {
            appended = (Element) parent;
            putAttribute(appended);
        }
        return appended;
    }

    @Override
    public StringBuilder buildString(StringBuilder build, int tabs)
    {
        // The tabs argument is not used; a set but null value appends nothing, and an unset one
        // appends <not set>.
        if(isSet())
        {
            if(getValue() != null)
            {build.append(getValue().toString());}
        }
        else build.append("<not set>");

        return build;
    }

    @Override
    public final String toString()
    {
        return this.buildString(new StringBuilder(), 0).toString();
    }

    @Override
    public int hashCode()
    {
        // Folds name, default, set flag and value through HashCodeUtil in that order, matching the
        // four things equals compares.
        return HashCodeUtil.hash(HashCodeUtil.hash(
                HashCodeUtil.hash(HashCodeUtil.hash(0, getAttrName()), getDefaultValue()), isSet()), getValue());
    }

    @Override
    public boolean equals(Object other)
    {
        if(this == other)
        {return true;}
        else if(other instanceof XMLTemplateValue<?>)
        {
            // Any XMLTemplateValue subclass can match here, and the subclasses add their own
            // instanceof check; fields are compared through ObjectUtil.areReferencesEqual.
            return isSet() == ((XMLTemplateValue) other).isSet() &&
                   ObjectUtil.areReferencesEqual(getDefaultValue(), ((XMLTemplateValue) other).getDefaultValue()) &&
                   ObjectUtil.areReferencesEqual(getAttrName(), ((XMLTemplateValue) other).getAttrName()) &&
                   ObjectUtil.areReferencesEqual(getValue(), ((XMLTemplateValue) other).getValue());
        }
        else return false;
    }

}
