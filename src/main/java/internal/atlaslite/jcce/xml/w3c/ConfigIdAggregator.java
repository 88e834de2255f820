package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Values are kept in insertion order in a list and also indexed by id. The list drives append,
 * validation, equality and hashing. The map serves only getValue and the value returned by
 * removeValue.
 */
public class ConfigIdAggregator<T extends CanAppend & HasId & HasValidation & HasBuildString> implements HasValidation, CanAppend, HasBuildString, HasIsEmpty
{
    private final XMLBase m_owner;
    private final boolean m_validateNoDuplicates;
    /**
     * Holds every non-null value added, including values with an undefined id and several values
     * sharing one id.
     */
    private final Collection<T> m_values;    
    /**
     * Only values with a defined id appear here. When two values share an id, the later one
     * replaces the earlier, so getValue returns the last one added.
     */
    private final Map<String, T> m_mappedValues;
    
    
    public ConfigIdAggregator(XMLBase owner)
    {
        this(owner, true);
    }
    
    public ConfigIdAggregator(XMLBase owner, boolean validateNoDuplicates)
    {
        this(owner, validateNoDuplicates, null);
    }
    
    public ConfigIdAggregator(XMLBase owner, Collection<? extends T> values)
    {
        this(owner, true, values);
    }
    
    public ConfigIdAggregator(XMLBase owner, boolean validateNoDuplicates, Collection<? extends T> values)
    {
        m_owner                     = owner;
        m_validateNoDuplicates      = validateNoDuplicates;
        
        // Collection objects
        m_mappedValues              = new HashMap<>();
        m_values                    = new ArrayList<>();
        
        // Going through setValues gives constructor input the same null-skipping and id mapping as
        // later additions. A null collection leaves the aggregator empty.
        setValues(values);
    }
    
    protected XMLBase getOwner()
    {
        return m_owner;
    }
    
    protected boolean isValidateNoDuplicates()
    {
        return m_validateNoDuplicates;
    }
    
    @Override
    public boolean isEmpty()
    {
        return CollectionUtil.isEmpty(m_values);
    }
    
    /**
     * 
     * @return An unmodifiable view of the values that have been added to this aggregator.
     */
    public Collection<? extends T> getValues()
    {
        return Collections.unmodifiableCollection(m_values);
    }
    
    public void setValues(Collection<? extends T> values)
    {
        // Both collections are cleared before the argument is read, so the argument must not be a
        // live view of m_values.
        m_mappedValues.clear();
        m_values.clear();
        
        // Skip a null or empty collection
        if (!CollectionUtil.isEmpty(values))
        {
            for (CanAppend value : values)
            {
                addValue((T) value);
            }
        }
    }
    
    public T getValue(String id)
    {
        return m_mappedValues.get(id);
    }
    
    public void addValue(T value)
    {
        if (value != null)
        {
            m_values.add(value);
            
            // Add to the id mapped values if id is defined
            if (StringUtil.isDefined(((HasId) value).getId()))
            {
                m_mappedValues.put(((HasId) value).getId(), value);
            }
        }
    }
    
    /**
     * Every list entry with the id is removed, but only the mapped value is returned, which is the
     * last one added with that id. An undefined id returns null and leaves the list untouched.
     */
    public T removeValue(String id)
    {
        T value = null;
        if (StringUtil.isDefined(id))
        {
            value = m_mappedValues.remove(id);

            // Remove every entry with this id from the list
            while (CollectionUtil.removeById(id, m_values) != null);
        }
        
        return value;
    }
    
    /**
     * The map entry for the value's id is removed even when it belongs to another object with the
     * same id. If the value itself was in the list, the value is returned.
     */
    public T removeValue(T value)
    {
        T returnedValue = null;
        if (null != value)
        {
            if (StringUtil.isDefined(((HasId) value).getId()))
            {
                returnedValue = m_mappedValues.remove(((HasId) value).getId());
            }
            
            // Remove every occurrence from the list
            while (m_values.remove(value))
            {
                returnedValue = value;
            }
        }
        
        return returnedValue;
    }
    
    public T replaceValue(T newValue)
    {
        T existingValue = null;
        
        // Cloning this value since we may need to update it
        List<T> values = new ArrayList<>(getValues());
        
        // Iterate through the values and replace the first one
        // if found with the supplied value
        ListIterator<T> iter = values.listIterator();
        while(iter.hasNext())
        {
            final T next = iter.next();         
            // Only the first value with a matching id is replaced; later values with the same id
            // stay in the list.
            if (next.getId() != null && next.getId().equals(newValue.getId()))
            {
                existingValue = next;
                iter.set(newValue);
                break;
            }            
        }
        
        // If existing not found, add new
        // value to the list
        if (existingValue == null)
        {
            values.add(newValue);
        }

        // The copy is required here because setValues clears m_values first, which would empty the
        // view it was reading. Rebuilding also refreshes the id map.
        setValues(values);
        
        return  existingValue;
    }
    

    /**
     * Validation of this object means that the owner
     * must use this object to validate.
     */
    @Override
    public void validate(ValidationMessages parentMessages)
    {
        // The context pushed is the owner's, so child messages and duplicate-id messages are
        // reported under the owner.
        try (ValidationMessages messages = parentMessages.pushContext(getOwner()))
        {
            for (CanAppend value : getValues())
            {
                ((HasValidation) value).validate(messages);
            }
            
            // Validate that there are no items that
            // have the same id if requested
            if (isValidateNoDuplicates())
            {
                getOwner().validateNoDuplicateIds(messages, getValues());
            }
        }
    }

    @Override
    public String getValidationName()
    {
        return getOwner().getValidationName();
    }

    /**
     * Returns the supplied definition items unchanged.
     * @param definitionItems
     * @return 
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitionItems)
    {
        return definitionItems;
    }
    
    @Override
    public Element append(Node parent)
    {
        // Check to see if there are any objects
        // that need to be appended
        for (CanAppend value : getValues())
        {
            value.append(parent);
        }

        // Values are appended directly under parent. The parent is returned only when it is an
        // element, so a Document or another node type gives null.
        return (parent.getNodeType() == Node.ELEMENT_NODE ? (Element) parent : null);
    }

    @Override
    public StringBuilder buildString(StringBuilder parentBuilder, int indentLevel)
    {
        StringUtil.toString(parentBuilder, getValues(), indentLevel);
        return parentBuilder;
    }

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }

    @Override
    public int hashCode()
    {
        // The hash ignores order to stay consistent with equals, which compares values with
        // equalsIgnoreOrder.
        return HashCodeUtil.hashIgnoreOrder(0, getValues());
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object that)
    {
        if (that == this)
        {
            return true;
        }
        
        boolean result = false;
        // Only the values are compared; the owner and the duplicate-check flag take no part in
        // equality.
        if (that instanceof ConfigIdAggregator)
        {
            // How we compare the values of this object
            // with the values of the other object
            // determines if this is equal, not if we want them
            // to be equal...so we compare all objects
            result = CollectionUtil.equalsIgnoreOrder(
                getValues(),
                ((ConfigIdAggregator<T>) that).getValues());
        }
        return result;
    }
}
