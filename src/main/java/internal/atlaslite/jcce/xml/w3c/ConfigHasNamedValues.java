/*
 * Adds groups of named values, keyed by a type string, to an element that has an ID and display
 * name. Every named-value operation is passed to one NamedValuesImpl, which holds the groups. The
 * other members fold those groups into the inherited behaviour: XML output, JSON output, debug
 * strings, validation, equality and hashing. Each of them calls the superclass first and then adds
 * the group data.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigHasNamedValues extends ConfigIdBase implements HasTypedNamedValues
{
    private static final String JSON_NAME_TYPED_VALUES = "typed";
    /**
     * Owns all named-value groups for this instance; created with a back reference to this object.
     */
    private final NamedValuesImpl impl = new NamedValuesImpl(this);

    protected ConfigHasNamedValues(String id, String displayName, String elementName, Namespace namespace)
    {
        super(id, displayName, elementName, namespace);
    }

    protected ConfigHasNamedValues(ConfigHasNamedValues source)
    {
        this(source.getId(), source.getDisplayName(), source);
    }

    protected ConfigHasNamedValues(String elementName, ConfigHasNamedValues source)
    {
        this(source.getId(), source.getDisplayName(), elementName, source);
    }

    protected ConfigHasNamedValues(String id, String displayName, ConfigHasNamedValues source)
    {
        this(id, displayName, (String)null, source);
    }

    /**
     * Builds each copied group with new ConfigNamedValues and passes it to setNamedValues, rather
     * than passing the source's group objects themselves.
     */
    protected ConfigHasNamedValues(String id, String displayName, String elementName, ConfigHasNamedValues source)
    {
        super(id, displayName, elementName, source);

        for (ConfigNamedValues srcNamedValues : source.getAllNamedValuesTypes())
            setNamedValues(new ConfigNamedValues(srcNamedValues));
    }

    protected ConfigHasNamedValues(Element element)
    {
        this(element, null);
    }

    /**
     * Constructs an instance from an Element.
     * 
     * @param element the <code>Element</code> to parse.
     * @param params the properties used while parsing, may be <code>null</code>.
     */
    protected ConfigHasNamedValues(Element element, Properties params)
    {
        this(element, null, null, params);
    }

    /**
     * The factory is looked up with getNamespace() only after the super constructor has run, so
     * the child collection is read in the namespace this instance resolved from the element and
     * arguments.
     */
    protected ConfigHasNamedValues(Element element, String namespaceUri, Namespace namespace, Properties params)
    {
        super(element, namespaceUri, namespace, params);

        setNamedValues(newCollection(element, ConfigNamedValues.getFactory(getNamespace())));
    }

    /**
     * @return the impl
     */
    protected NamedValuesImpl getImpl()
    {
        return impl;
    }

    @Override
    public ConfigNamedValues getNamedValues()
    {
        return getImpl().getNamedValues();
    }

    @Override
    public ConfigNamedValues getNamedValues(String type)
    {
        return getImpl().getNamedValues(type);
    }

    @Override
    public ConfigNamedValues getNamedValues(String name, boolean create)
    {
        return getImpl().getNamedValues(name, create);
    }

    @Override
    public void addNamedValue(String name, String value)
    {
        getImpl().addNamedValue(name, value);
    }

    @Override
    public void removeNamedValue(String name)
    {
        getImpl().removeNamedValue(name);
    }

    /**
     * Removes any value with the same name under the type, then adds the new one, so replacing a
     * name that is not present simply adds it.
     */
    @Override
    public void replaceNamedValue(String type, ConfigNamedValue value)
    {
        getImpl().removeNamedValue(type, value.getName());
        getImpl().addNamedValue(type, value);
    }

    @Override
    public void addNamedValue(String type, String name, String value)
    {
        getImpl().addNamedValue(type, name, value);
    }

    @Override
    public void addNamedValue(ConfigNamedValue value)
    {
        getImpl().addNamedValue(value);
    }

    @Override
    public void removeNamedValue(String type, String name)
    {
        getImpl().removeNamedValue(type, name);
    }

    @Override
    public void addNamedValues(ConfigNamedValues namedValues)
    {
        getImpl().addNamedValues(namedValues);
    }

    @Override
    public void setNamedValues(ConfigNamedValues namedValues)
    {
        getImpl().setNamedValues(namedValues);
    }

    @Override
    public void addNamedValue(String type, ConfigNamedValue value)
    {
        getImpl().addNamedValue(type, value);
    }

    @Override
    public Iterable<ConfigNamedValues> getAllNamedValuesTypes()
    {
        return getImpl().getAllNamedValuesTypes();
    }

    @Override
    public void setNamedValues(Collection<? extends ConfigNamedValues> namedValues)
    {
        getImpl().setNamedValues(namedValues);
    }

    /**
     * Groups that are empty are left out, so a group with no values writes no child element.
     */
    @Override
    public Element createElement(Document document)
    {
        Element node = super.createElement(document);

        for (ConfigNamedValues namedValues : getAllNamedValuesTypes())
            if (!namedValues.isEmpty())
                append(node, namedValues);

        return node;
    }

    /**
     * Writes the untyped group, fetched without creating it, under the factory's local name; the
     * array named by JSON_NAME_TYPED_VALUES then gets every other group. For example, groups
     * {untyped, "a"} write the untyped group plus a one-entry array with "a". A lone untyped group
     * writes no array, and a lone group "a" writes an array holding just "a".
     */
    @Override
    protected void createJson(JSONHandler handler) throws IOException
    {
        super.createJson(handler);

        Iterator<ConfigNamedValues> iterator = getAllNamedValuesTypes().iterator();
        if (iterator.hasNext())
        {
            ConfigNamedValues nullTypedValues = getNamedValues((String)null, false);
            if (nullTypedValues != null)
            {
                handler.name(ConfigNamedValues.getFactory(getNamespace()).getLocalName());
                nullTypedValues.toJson(handler);
            }

            // The first group is only skipped to count groups here. The "typed" array is written
            // only when there is an untyped-free group set or at least two groups.
            iterator.next();
            // True when there is no untyped group, or when a second group exists after the one
            // just skipped.
            if (nullTypedValues == null || iterator.hasNext())
            {
                // A fresh iterator is needed because the previous one has already been advanced
                // past the first group.
                iterator = getAllNamedValuesTypes().iterator();

                handler.name(JSON_NAME_TYPED_VALUES)
                    .startArray();
                    while (iterator.hasNext())
                    {
                        ConfigNamedValues namedValues = iterator.next();

                        // Compared by identity, so the untyped group written above is not repeated
                        // inside the array.
                        if (namedValues != nullTypedValues)
                            namedValues.toJson(handler);
                    }
                handler.endArray();
            }
        }
    }

    /**
     * When the superclass returns null, the named-value items are not added and null is passed
     * back.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> messages)
    {
        Collection<ValidationItem> result = super.getValidationItems(messages);

        if (null != result)
            result = getImpl().getValidationItems(result);

        return result;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level)
    {
        StringBuilder result = super.buildString(builder, level);

        for (ConfigNamedValues namedValues : getAllNamedValuesTypes())
            StringUtil.toString(result, namedValues, level+1);

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        // Both the inherited state and the named-value groups must match; an object that is not a
        // ConfigHasNamedValues is never equal.
        if (super.equals(obj) && obj instanceof ConfigHasNamedValues)
            return getImpl().equals(((ConfigHasNamedValues)obj).getImpl());

        return false;
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtil.hash(super.hashCode(), getImpl().hashCode());
    }

    /**
     * Validation of both the superclass and the groups happens inside a pushed context, which the
     * try-with-resources block closes once they finish.
     */
    @Override
    public void validate(ValidationMessages messages)
    {
        try (ValidationMessages subMessages = messages.pushContext(this))
        {
            super.validate(subMessages);
            validate(subMessages, getImpl());
        }
    }
}
