package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Collection element that also carries an ID and a display name, held in an XmlHasIdImpl.
 */
public abstract class ConfigHasIdXmlCollection<T extends XMLBase> extends ConfigXmlCollection<T> implements HasId, HasDisplayName
{
    private final XmlHasIdImpl m_idImpl;

    protected ConfigHasIdXmlCollection(String id, String displayName, String elementName, Namespace namespace)
    {
        this(id, displayName, null, elementName, namespace);
    }

    protected ConfigHasIdXmlCollection(
            String id,
            String displayName,
            Collection<? extends T> source,
            String elementName,
            Namespace namespace)
    {
        super(source, elementName, namespace);
        // m_idImpl is still null while the superclass constructor runs. Any override reached from
        // there must not use getId, getDisplayName or the other ID-backed methods.
        m_idImpl = new XmlHasIdImpl(this, id, displayName);
    }

    protected ConfigHasIdXmlCollection(ConfigHasIdXmlCollection<? extends T> source)
    {
        super(source);
        // A copy takes the source's ID and display name.
        m_idImpl = new XmlHasIdImpl(this, source.getId(), source.getDisplayName());
    }

    protected ConfigHasIdXmlCollection(Element source)
    {
        super(source);
        m_idImpl = new XmlHasIdImpl(this, source);
    }

    private XmlHasIdImpl getIdImpl()
    {
        return m_idImpl;
    }

    /**
     * Returned the unique identifier for this element
     * 
     * @return String ID
     */
    @Override
    public String getId()
    {
        return getIdImpl().getId();
    }

    /**
     * Return the user-friendly name for this element
     * 
     * @return String name as provided by the system or <code>null</code> if unspecified.
     */
    @Override
    public String getDisplayName()
    {
        return getIdImpl().getDisplayName();
    }

    /**
     * Writes out this element into a new <code>Element</code> which is created from
     * the <code>Document</code> provided.
     * 
     * @param doc the <code>Document</code> to use as the factory for the new
     *        <code>Element</code>.
     * @return an <code>Element</code> representing the contents of this instance optimized for
     *         serialization from scratch.
     */
    @Override
    public Element createElement(Document doc)
    {
        Element node = super.createElement(doc);

        // The ID attributes are added after the inherited content is written to the element.
        getIdImpl().append(node);

        return node;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level)
    {
        StringBuilder result = super.buildString(builder, level);

        // The ID details are nested one level below the collection's own text.
        StringUtil.toString(result, getIdImpl(), level+1);

        return result;
    }

    /**
     * @param items the collection to which validation items are added.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        Collection<ValidationItem> result = super.getValidationItems(items);
        // ID validation items are appended after the collection's own items, into the same
        // collection.
        return getIdImpl().getValidationItems(result);
    }

    /**
     * Emits validation messages for this instance to the collection provided.
     * 
     * @param messages the ValidationMessages on which to report any issues found by this method.
     *        Must not be <code>null</code>.
     */
    @Override
    public void validate(ValidationMessages messages)
    {
        // Closing sub pops the context even if validation throws. Collection and ID messages are
        // both reported under this instance.
        try (ValidationMessages sub = messages.pushContext(this))
        {
            super.validate(sub);
            validate(sub, getIdImpl());
        }
    }

    /**
     * Overridden to allow the ID to qualify the validation group in the same
     * container.
     *
     * @return an arbitrary string suitable for distinguishing this element after being
     *         written out.  If the name cannot be determined for this element, <code>null</code>
     *         is expected.
     */
    @Override
    protected String getValidationNameQualifier()
    {
        String qualifier = getIdImpl().getValidationNameQualifier();

        // Falls back to the inherited qualifier only when the ID supplies none.
        return qualifier != null ? qualifier : super.getValidationNameQualifier();
    }

    /**
     * Combines the inherited hash code with that of the ID attributes.
     */
    @Override
    public int hashCode()
    {
        // Combines the same two parts that equals compares, keeping hashCode consistent with
        // equals.
        return HashCodeUtil.hash(super.hashCode(), getIdImpl());
    }

    /**
     * Determines if this class' inheritance tree and attributes are identical to
     * that of the specified object.
     * 
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!super.equals(obj))
            return false;

        // Inherited equality alone is not enough. Only another ConfigHasIdXmlCollection with equal
        // ID data is equal.
        if (obj instanceof ConfigHasIdXmlCollection<?>)
            return getIdImpl().equals(((ConfigHasIdXmlCollection<?>)obj).getIdImpl());

        return false;
    }
}
