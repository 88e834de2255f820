/*
 * Keeps named values grouped by type for an owning XMLBase, with one ConfigNamedValues per type in
 * a map whose key is the type or UNTYPED when the type is not defined. Adding a single value finds
 * or creates its type's group; adding a whole group either stores it or merges it into the
 * existing group of that type. Groups are kept in the owner's namespace, and validation runs over
 * every group under the owner's context.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NamedValuesImpl implements HasTypedNamedValues, HasValidation, HasIsEmpty
{
    /**
     * This string will be used in the naming map when there is no type value supplied.
     */
    private static final String UNTYPED = "<untyped>";

    private final XMLBase m_owner;
    /**
     * Maps a type key to its group; at most one group exists per key.
     */
    private final Map<String, ConfigNamedValues> m_namedValues;

    public NamedValuesImpl (XMLBase owner)
    {
        m_owner = owner;
        m_namedValues = new HashMap<> ();
    }

    protected XMLBase getOwner ()
    {
        return m_owner;
    }

    protected Map<String, ConfigNamedValues> getMap ()
    {
        return m_namedValues;
    }

    @Override
    public boolean isEmpty ()
    {
        return getMap ().isEmpty ();
    }

    @Override
    public ConfigNamedValues getNamedValues ()
    {
        return getNamedValues (null);
    }

    @Override
    public ConfigNamedValues getNamedValues (final String type)
    {
        // Lookups create the group when it is missing, so merely reading a type adds an empty
        // group and makes isEmpty return false.
        return getNamedValues (type, true);
    }

    @Override
    public ConfigNamedValues getNamedValues (final String type, boolean create)
    {
        final String keyType = !StringUtil.isDefined (type) ? UNTYPED : type;
        ConfigNamedValues result = getMap ().get (keyType);
        if (result == null && create)
        {
            // The new group keeps the caller's raw type, not the UNTYPED key, and takes the
            // owner's namespace.
            result = new ConfigNamedValues (getOwner ().getNamespace (), type, true, new Properties ());
            getMap ().put (keyType, result);
        }
        return result;
    }

    @Override
    public void setNamedValues (ConfigNamedValues namedValues)
    {
        if (namedValues != null)
        {
            final String type = namedValues.getType ();
            // As in getNamedValues, every type that isDefined rejects maps to UNTYPED.
            final String keyType = !StringUtil.isDefined (type) ? UNTYPED : type;
            // A group already in the owner's namespace is stored as the same instance, so later
            // changes to it show up here; otherwise a copy in the owner's namespace is stored.
            // Either way, any group with the same key is replaced.
            if (namedValues.getNamespace ().equals (getOwner ().getNamespace ()))
            {
                getMap ().put (keyType, namedValues);
            }
            else
            {
                getMap ().put (keyType, new ConfigNamedValues (getOwner ().getNamespace (), namedValues));
            }
        }
    }

    @Override
    public void addNamedValue (String name, String value)
    {
        addNamedValue (null, name, value);
    }

    @Override
    public void removeNamedValue (String name)
    {
        removeNamedValue (null, name);
    }

    @Override
    public void addNamedValue (String type, String name, String value)
    {
        // A name that isDefined rejects, or a null value, is ignored without error.
        if (StringUtil.isDefined (name) && value != null)
        {
            addNamedValue (type, new ConfigNamedValue (getOwner ().getNamespace (), name, value, EncodingType.NONE));
        }
    }

    @Override
    public void addNamedValue (ConfigNamedValue namedValue)
    {
        addNamedValue (null, namedValue);
    }

    @Override
    public void addNamedValue (String type, ConfigNamedValue namedValue)
    {
        if (namedValue != null)
        {
            // Goes through the creating lookup, so the first value of a new type creates its
            // group.
            getNamedValues (type).add (namedValue);
        }
    }

    @Override
    public void removeNamedValue (final String type, String name)
    {
        if (StringUtil.isDefined (name))
        {
            // Passes false so that removing from a missing type never creates an empty group.
            ConfigNamedValues namedValues = getNamedValues (type, false);
            if (namedValues != null)
            {
                namedValues.remove (name);
            }
        }
    }

    @Override
    public Iterable<ConfigNamedValues> getAllNamedValuesTypes ()
    {
        // The view is read-only but live: later adds and removals show through it.
        return Collections.unmodifiableCollection (getMap ().values ());
    }

    @Override
    public void setNamedValues (Collection<? extends ConfigNamedValues> namedValues)
    {
        // Everything is cleared first, then each group is added; two input groups of the same type
        // are merged into one rather than the second replacing the first.
        getMap ().clear ();
        if (namedValues != null)
        {
            for (ConfigNamedValues values : namedValues)
            {
                addNamedValues (values);
            }
        }
    }

    @Override
    public void addNamedValues (ConfigNamedValues namedValues)
    {
        if (namedValues != null)
        {
            // The first group of a type is stored through setNamedValues, copied if its namespace
            // differs; later groups of that type are merged into it.
            ConfigNamedValues existing = getNamedValues (namedValues.getType (), false);
            if (existing == null)
            {
                setNamedValues (namedValues);
            }
            else
            {
                existing.merge (namedValues);
            }
        }
    }

    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof NamedValuesImpl)
        {
            // Equality compares only the type maps, ignoring order and the owner; hashCode
            // likewise ignores order.
            return CollectionUtil.equalsIgnoreOrder (getMap (), ((NamedValuesImpl) obj).getMap ());
        }
        return false;
    }

    @Override
    public int hashCode ()
    {
        return HashCodeUtil.hashIgnoreOrder (0, getMap ());
    }

    @Override
    public void validate (final ValidationMessages messages)
    {
        try (ValidationMessages messages2 = messages.pushContext (getOwner ()))
        {
            for (ConfigNamedValues values : getAllNamedValuesTypes ())
            {
                values.validate (messages2);
            }
        }
    }

    @Override
    public String getValidationName ()
    {
        return getOwner ().getValidationName ();
    }

    private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection (new ValidationItem[] {ConfigNamedValues.ELEMENT_DEF_ZERO_OR_MORE});

    @Override
    public Collection<ValidationItem> getValidationItems (final Collection<ValidationItem> into)
    {
        // Unlike HasNIdImpl, a null target is not replaced by a new list, so null is returned.
        if (null != into)
        {
            into.addAll (VALIDATION_DEFINITIONS);
        }
        return into;
    }

    @Override
    public void replaceNamedValue (String type, ConfigNamedValue namedValue)
    {
        // Removes any value with the same name from the type's group, then adds the new one,
        // creating the group if it did not exist.
        removeNamedValue (type, namedValue.getName ());
        addNamedValue (type, namedValue);
    }

}
