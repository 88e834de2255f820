package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasIsDirty;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A configuration element that holds child items of type T. It counts as dirty when its own flag
 * is set or when any item that implements HasIsDirty is dirty.
 */
public abstract class ConfigXmlCollection<T extends XMLBase> extends XMLBase
        implements HasIsDirty
{
    private final Collection<T> m_collection;
    private final Collection<? extends T> m_publicCollection;
    private boolean m_dirty;

    protected ConfigXmlCollection (String name, Namespace namespace)
    {
        this ((Collection<T>) null, name, namespace);
    }

    protected ConfigXmlCollection (String name, Namespace namespace, Properties valueMap)
    {
        this ((Collection<T>) null, name, namespace, valueMap);
    }

    protected ConfigXmlCollection (Collection<? extends T> collection, String name, Namespace namespace)
    {
        this (collection, name, namespace, null);
    }

    protected ConfigXmlCollection (Collection<? extends T> collection, String name, Namespace namespace, Properties valueMap)
    {
        super (name, namespace, valueMap);
        // newCollection is overridable and runs here, before any subclass field is initialised, so
        // an override must not depend on subclass state.
        m_collection = newCollection ();
        // This is a read-only view over m_collection, not a copy, so getValues always shows later
        // changes. It must be built after m_collection is assigned.
        m_publicCollection = Collections.unmodifiableCollection (m_collection);
        setValues (collection);
        // setValues marks the instance dirty when it adds anything, so the flag is cleared here
        // and a newly built instance starts clean.
        resetDirty ();
    }

    /**
     * <p>Clone constructor.</p>
     *
     * @param that    the instance to be cloned.
     */
    protected ConfigXmlCollection (ConfigXmlCollection<? extends T> that)
    {
        super (that);
        m_collection = newCollection ();
        m_publicCollection = Collections.unmodifiableCollection (m_collection);
        // Each item is copied through a public constructor that takes an instance of its own
        // class. If there is no such constructor or it fails, the original item is shared between
        // both collections.
        for (XMLBase obj : that.getValues ())
        {
            Class<? extends XMLBase> clazz = obj.getClass ();
            try
            {
                //noinspection unchecked
                Constructor<? extends XMLBase> thatConstructor = clazz.getConstructor (clazz);
                obj = thatConstructor.newInstance (obj);
            }
            catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
            {
                // If the value cannot be cloned the original instance is kept.
            }
            //noinspection unchecked
            addValue ((T) obj);
        }
        // addValue has already set the dirty flag, so the source's flag is copied last to
        // overwrite it.
        m_dirty = that.m_dirty;
    }

    protected ConfigXmlCollection (Element element)
    {
        this (element, (Properties) null);
    }

    protected ConfigXmlCollection (Element element, Properties valueMap)
    {
        this (element, null, null, valueMap);
    }

    protected ConfigXmlCollection (Element element, String name, Namespace namespace)
    {
        this (element, name, namespace, null);
    }

    protected ConfigXmlCollection (Element element, String name, Namespace namespace, Properties valueMap)
    {
        super (element, name, namespace, valueMap);
        m_collection = newCollection ();
        m_publicCollection = Collections.unmodifiableCollection (m_collection);
        // Child elements of this element are turned into items by the subclass's item factory.
        Collection<T> items = newCollection (element, getItemFactory ());
        setValues (items);
        resetDirty ();
    }

    protected abstract XMLBaseFactory<T> getItemFactory ();

    @Override
    public boolean isDirty ()
    {
        if (m_dirty)
        {
            return true;
        }
        for (XMLBase v : getValues ())
        {
            if (v instanceof HasIsDirty && ((HasIsDirty) v).isDirty ())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDirty ()
    {
        m_dirty = true;
    }

    @Override
    public void resetDirty ()
    {
        m_dirty = false;
        // Clearing also resets every item that tracks its own dirty state, so isDirty returns
        // false until the next change.
        for (XMLBase v : getValues ())
        {
            if (v instanceof HasIsDirty)
            {
                ((HasIsDirty) v).resetDirty ();
            }
        }
    }

    protected String getJsonCollectionName ()
    {
        return getItemFactory ().getLocalName ();
    }

    /**
     * <p>Create a new collection to be used for storing values.</p>
     *
     * @return  an initialized, empty collection of type T.
     */
    protected Collection<T> newCollection ()
    {
        // An ArrayList keeps insertion order and allows duplicates. If an override returns a
        // collection that rejects duplicates, add returns false and addValue then leaves the dirty
        // flag unchanged.
        return new ArrayList<> ();
    }

    /**
     * <p>Indicate whether the order of the elements in the collection
     * is important or not.</p>
     *
     * <p>If {@code true} the order is not important.</p>
     *
     * <p>Default is {@code true}.</p>
     *
     * @return  {@code true} - the order of the elements does not need to match
     *          for two instances to be considered equal or not match.</br>
     *          {@code false} - the order of the elements must match for two instances
     *          of this class to be considered equal.
     */
    protected boolean ignoreOrder ()
    {
        return true;
    }

    public Collection<? extends T> getValues ()
    {
        return m_publicCollection;
    }

    protected Collection<T> getPrivateCollection ()
    {
        return m_collection;
    }

    public void setValues (Collection<? extends T> values)
    {
        clear ();
        addValues (values);
    }

    public void addValues (Collection<? extends T> values)
    {
        if (values != null)
        {
            // A null argument is ignored. An empty collection adds nothing and does not set the
            // dirty flag.
            getPrivateCollection ().addAll (values);
            // We'll say if restored collection is empty then nothing
            // new has been added, therefore no change has been made
            if (!CollectionUtil.isEmpty (values))
            {
                setDirty ();
            }
        }
    }

    public void clear ()
    {
        if (getPrivateCollection () != null)
        {
            // If the collection is empty then nothing has changed
            if (!CollectionUtil.isEmpty (getPrivateCollection ()))
            {
                setDirty ();
            }
            getPrivateCollection ().clear ();
        }
    }

    public void addValue (T value)
    {
        // Null values are never stored, and a rejected add does not set the dirty flag.
        if (value != null &&
                getPrivateCollection ().add (value))
        {
            setDirty ();
        }
    }

    public boolean removeValue (T value)
    {
        boolean rc = value != null && getPrivateCollection ().remove (value);
        if (rc)
        {
            setDirty ();
        }
        return rc;
    }

    /**
     * <p>Replace a value in the collection by first removing the current value if it matches
     * then adding the new value to the collection.</p>
     * @param value The value to be replaced.
     * @return  {@code true} the original value was removed.</br>
     *          {@code false} the original value was not removed.
     */
    public boolean replaceValue (T value)
    {
        // remove matches by equals, so an equal but different instance is replaced by the given
        // one. If nothing was removed, the value is still added.
        boolean result = value != null && getPrivateCollection ().remove (value);
        addValue (value);
        if (result)
        {
            setDirty ();
        }
        return result;
    }

    public int size ()
    {
        return getValues ().size ();
    }

    @Override
    public boolean isEmpty ()
    {
        return getValues ().isEmpty ();
    }

    @Override
    public void validate (ValidationMessages messages)
    {
        try(ValidationMessages messages2 = messages.pushContext (this))
        {
            super.validate (messages2);
            validate (messages2, getValues ());
        }
    }

    @Override
    public Element createElement (Document ownerDocument)
    {
        final Element result = super.createElement (ownerDocument);
        append (result, getValues ());
        return result;
    }

    @Override
    protected void createJson (JSONHandler builder) throws IOException
    {
        super.createJson (builder);
        JSONUtils.jsonValues (builder, getJsonCollectionName (), getValues ());
    }

    @Override
    public StringBuilder buildString (StringBuilder result, int indent)
    {
        result = super.buildString (result, indent);
        StringUtil.toString (result, getValues (), indent + 1);
        return result;
    }

    @Override
    public int hashCode ()
    {
        // hashCode follows ignoreOrder in the same way equals does, so equal instances always hash
        // alike.
        if(ignoreOrder ())
        {
            return HashCodeUtil.hashIgnoreOrder (super.hashCode (), getValues ());
        }
        return HashCodeUtil.hash(super.hashCode (), getValues ());
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }

        if(!super.equals (obj))
        {
            return false;
        }

        if(obj instanceof ConfigXmlCollection)
        {
            ConfigXmlCollection<T> other = (ConfigXmlCollection<T>)obj;
            // A collection that ignores order never equals one that does not, even when both hold
            // the same items.
            if(ignoreOrder () != other.ignoreOrder ())
            {
                return false;
            }
            if(ignoreOrder ())
            {
                return CollectionUtil.equalsIgnoreOrder (getValues (), other.getValues ());
            }
            return CollectionUtil.equals (getValues (), other.getValues ());
        }
        return false;
    }

}
