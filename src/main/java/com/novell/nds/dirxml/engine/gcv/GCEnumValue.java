package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.util.XMLCharDefs;
import com.novell.xml.xpath.XPathUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Defines the properties of an enumerated value GCValue.
 */
public class GCEnumValue extends GCValue
{
	/**
	 * The selected choice value. It is "" exactly when there are no choices; otherwise it is a key
	 * of choiceMap. adjustValue keeps it so.
	 */
	private String value;
	/**
	 * choiceMap and choiceList hold the same EnumChoice objects. The map indexes them by value for
	 * lookup, and the list keeps display order. Every add or remove must update both.
	 */
	private Map choiceMap;
	private List choiceList;

	/** Creates an <i>empty</i> GCEnumValue object using the display name.<br>
	 * An <i>empty</i> GCEnumValue has no enumerations and no default value.
	 *
	 * @param displayName The name to display on administration UI.
	 * @throws GCVArgumentException The display name has zero size.
	 */
	GCEnumValue(String displayName) throws GCVArgumentException
	{
		super(displayName, TYPE_ENUM);
		value = "";
		choiceMap = new HashMap();
		choiceList = new LinkedList();
	}

	/**
	 * Create a GCEnumValue object from a GCValue definition.<br>
	 * The <code>definition</code> contains common attributes handled by the
	 * GCValue
	 * @param displayName The name to display on administration UI.
	 * @param definition Contains the definition for this object.
	 * @throws GCVException The <code>displayName</code> has zero size or the
     * definition XML is not well formed.
	 */
	GCEnumValue(String displayName, Element definition) throws GCVException
	{
		super(displayName, TYPE_ENUM);
	    NodeList values;
		Element enumChoice;
		String displayRef;
		String strValue;

		value = "";
		choiceMap = new HashMap();
		choiceList = new LinkedList();

		// Collects every enum-choice element at any depth below definition, in document order, so
		// the choices keep the order of the XML.
		values = definition.getElementsByTagNameNS(null, "enum-choice");
		// item returns null past the last index, which ends the loop. i is advanced inside the
		// condition.
		for (int i = 0; ((enumChoice = (Element)values.item(i++))) != null;)
		{
			strValue = enumChoice.getAttributeNS(null, "display-name");
			if (strValue.length() == 0)
				throw new GCVArgumentException(GCVException.ERR_MISSING_DISPLAY_NAME);

			// The element text becomes the choice value and the display-name attribute becomes its
			// display name. Both must be non-empty.
			displayRef = XPathUtil.getNodeValue(enumChoice);
			if (displayRef == null || displayRef.length() == 0)
				throw new GCVArgumentException(GCVException.ERR_VALUE_NULL);
			// The first choice appended also becomes the current value, through adjustValue.
			appendEnumChoice(displayRef, strValue, enumChoice.getAttributeNS(null, "display-name-ref"));
		}

		// Only the first value element is used. Without one, the value stays at the first choice.
		// If it names no choice, setValue throws and construction fails.
		Element val = (Element)definition.getElementsByTagNameNS(null, "value").item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));
		// Loading goes through the same mutators that mark changes, so the flags are cleared here,
		// including each choice's own flag.
		resetModified();
	}

	/** Has this object been modified.
	 *
	 * @return True if modified.
	 */
	public boolean hasBeenModified()
	{
		// Choices count too, since localize can change a choice's display name without touching
		// this object's flag.
		if (super.hasBeenModified())
			return true;

		Iterator schemaIt = iterator();
		while (schemaIt.hasNext())
		{
			if (((EnumChoice)schemaIt.next()).hasBeenModified())
				return true;
		}
		return false;
	}

	/** Sets the modification flags to not modified.
	 */
	public void resetModified()
	{
		super.resetModified();

		Iterator schemaIt = iterator();
		while (schemaIt.hasNext())
		{
			((EnumChoice)schemaIt.next()).resetModified();
		}
	}

    /**
     * Parse a string and throw an exception if it isn't valid.<br>
     * Validate that <code>strValue</code> matches the current value object
     * defined for an instance of this object.
     *
     * @param strValue Value to be parsed.
     * @exception GCValueParseException Invalid value.
     * @see GCVStateException
     */
    public void parseValue(String strValue) throws GCVException
    {
    	// Checks run in this order: a blank value is reported before an empty choice list. Lookup
    	// is by choice value, not by display name.
    	if (strValue == null || strValue.length() == 0)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);
		if (choiceList.isEmpty())
			throw new GCVStateException(GCVException.ERR_MISSING_ENUM_CHOICES);
		if (!choiceMap.containsKey(strValue))
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
    }

    /** Get the string value of this object.
     * <p>Get the string value of this object associated with the object instance 
     * and not with the definition.</p>
     * <p><b>Note</b>: <code>EnumChoice.getDisplayName</code> enables you to convert between the value and
     * the display name</p>
     * @return The string value of this object instance.
     * @see #setValue
     * @see EnumChoice#getDisplayName
     */
    public String getValue()
    {
    	return value;
    }

    /** Set the value of this object instance to the value defined by the String.
	 * <p><b>Note</b>: <code>EnumChoice.getDisplayName</code> enables you to convert between the value and
	 * the display name.</p>
     * @param strValue The value to set.
     * @exception GCValueParseException Invalid value.
     * @exception GCVStateException The enumeration choice list is empty.
     * @see #getValue
     * @see EnumChoice#getDisplayName
     */
    public void setValue(String strValue) throws GCVException
    {
    	// Validate first so a rejected value leaves both value and the modified flag untouched.
    	parseValue(strValue);
    	// Setting the current value again does not mark the object modified.
    	modified |= !value.equals(strValue);
    	value = strValue;
    }

	/** Get the enumeration choice value for a specific enumeration choice value.<br>
	 *
	 * @param value The enumeration choice indexing key.
	 * @return The enumeration choice value defined as <code>value</code>.
	 */
	public EnumChoice getEnumChoice(String value)
	{
		// Returns null when no choice has this value.
		return (EnumChoice)choiceMap.get(value);
	}

    /** Append an enumeration choice to this GCEnumValue's choice list.
	 * Not suitable if an exception cannot be caught.
     *
     * @param enumValue The enumeration value.
     * @param displayName The display name for the enumeration choice.
     * @exception GCVArgumentException Missing arguments.
     *
     * @see #insertEnumChoice(String enumValue, String displayName, String displayNameRef)
     * @see #insertEnumChoice(EnumChoice enumChoice, EnumChoice insertionPoint)
     * @see #appendEnumChoice(EnumChoice enumChoice)
     * @see #insertEnumChoice(String enumValue, String displayName, String displayNameRef, String enumKey)
     */
    public void appendEnumChoice(String enumValue, String displayName) throws GCVException
    {
    	insertEnumChoice(new EnumChoice(enumValue, displayName), null);
    }

	/** Append an enumeration choice to this GCEnumValue's choice list.
	 * Not suitable if an exception cannot be caught.
	 *
	 * @param enumValue The enumeration value.
	 * @param displayName The display name for the enumeration choice.
	 * @param displayNameRef The value to use when attempting to localize.
	 * @exception GCVArgumentException Missing arguments.
	 *
	 * @see #insertEnumChoice(String enumValue, String displayName, String displayNameRef)
	 * @see #insertEnumChoice(EnumChoice enumChoice, EnumChoice insertionPoint)
	 */
	public void appendEnumChoice(String enumValue, String displayName, String displayNameRef) throws GCVException
	{
		insertEnumChoice(new EnumChoice(enumValue, displayName, displayNameRef), null);
	}

	/** Append a verified enumeration choice to the end of the list of valid
	 * enumeration choices.
	 *
	 * @param enumChoice The enumeration choice structure to append.
	 * @exception GCVArgumentException <code>enumChoice</code> or the
	 * <code>enumValue</code> of <code>enumChoice</code> can not be null or zero length.
	 * @see #insertEnumChoice(EnumChoice, EnumChoice)
	 * @see #insertEnumChoice(String, String, String, String)
	 * @see #insertEnumChoice(String, String, String)
	 * @see #appendEnumChoice(String, String)
	 */
    public void appendEnumChoice(final EnumChoice enumChoice) throws GCVException
    {
    	insertEnumChoice(enumChoice, null);
    }

	/** Insert an enumeration choice value and display name before a specific enumeration choice value.
	 *
	 * @param enumValue The enumeration value.
	 * @param displayName The display name for the enumeration choice.
	 * @param insertionPoint The enumeration key to insert before.
	 * @exception GCVException Missing arguments or the key <code>insertionPoint</code> is not found.
	 *
	 * @see #insertEnumChoice(String enumValue, String displayName, String displayNameRef)
	 * @see #insertEnumChoice(EnumChoice enumChoice, EnumChoice insertionPoint)
	 * @see #insertEnumChoice(String enumValue, String displayName, String displayNameRef, String enumKey)
	 * @see #appendEnumChoice(String enumValue, String displayName)
	 */
	public void insertEnumChoice(String enumValue, String displayName, String insertionPoint) throws GCVException
	{
		insertEnumChoice(enumValue, displayName, null, insertionPoint);
	}

	/** Insert an enumeration choice value and display name before a specific enumeration choice value.
	 *
	 * @param enumValue The enumeration value.
	 * @param displayName The display name for the enumeration choice.
	 * @param displayNameRef The value to use when attempting to localize.
	 * @param insertionPoint The enumeration key to insert before.
	 * @exception GCVArgumentException Missing arguments or the key <code>insertionPoint</code> is not found.
	 * @exception GCValueParseException Invalid enumeration value.
	 *
	 * @see #appendEnumChoice(String enumValue, String displayName, String displayNameRef)
	 * @see #insertEnumChoice(EnumChoice enumChoice, EnumChoice insertionPoint)
	 * @see #insertEnumChoice(String enumValue, String displayName, String enumKey)
	 * @see #appendEnumChoice(EnumChoice enumChoice)
	 */
	public void insertEnumChoice(String enumValue, String displayName, String displayNameRef, String insertionPoint) throws GCVException
	{
		// Built first, so a bad value or display name is reported before the insertion point is
		// looked up.
		EnumChoice enumChoice = new EnumChoice(enumValue, displayName, displayNameRef);
		if (insertionPoint == null)
			insertEnumChoice(enumChoice, null);
		else
		{
			if (choiceMap == null)
				throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
			// The insertion point is given by choice value; an unknown value throws.
			EnumChoice iPoint = (EnumChoice)choiceMap.get(insertionPoint);
			if (iPoint == null)
				throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
			insertEnumChoice(enumChoice, iPoint);
		}
	}

	/** Insert the enumeration structure immediately before the enumeration choice key specified.<br>
	 * The key to insert before is called <code>insertionPoint</code> and its purpose is to
	 * control the placement of the new enumeration choice with respect to other choices.
	 *
	 * @param enumChoice
	 * @param insertionPoint The key to insert before.
	 * @throws GCVException If an insertion point is specified and it
     * doesn't exist or if the value specified by <code>enumChoice</code> already exists.
	 *
	 * @see #appendEnumChoice(EnumChoice)
	 * @see #insertEnumChoice(String, String, String, String)
	 */
	public void insertEnumChoice(EnumChoice enumChoice, EnumChoice insertionPoint) throws GCVException
	{
		// Values are unique. A second choice with the same value is rejected even if its display
		// name differs.
		if (choiceMap.containsKey(enumChoice.getValue()))
			throw new GCVArgumentException(GCVException.ERR_DUPLICATE_ENUM_CHOICE);

		// indexOf matches through EnumChoice.equals, that is by value, so insertionPoint need not
		// be the instance held in the list.
		if (insertionPoint != null)
		{
			// Add before the key. If one was specified but is not found throw an exception.
			int index = choiceList.indexOf(insertionPoint);
			if (index != -1)
				choiceList.add(index, enumChoice);
			else
				throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
		}
		else
			choiceList.add(enumChoice);
		// The map is updated only after the list insert succeeded, so a failed insert leaves both
		// unchanged.
		choiceMap.put(enumChoice.getValue(), enumChoice);
		// Example: inserting "a" into an empty object makes value "a".
		adjustValue();
		// Always marked modified, even when the current value is unchanged.
		modified = true;
	}

	/** Remove a specific element from the list of enumeration choices.<br>
	 * If this operation removes the last enumeration choice the value will be set to indicate there are no valid values.
	 *
	 * @param choice The element to remove.
	 * @return True if removal was successful.
	 */
	public boolean removeEnumChoice(String choice)
	{
		// An unknown value gives null here, which the overload answers with false.
		return removeEnumChoice((EnumChoice)choiceMap.get(choice));
	}

	/** Remove a specific element from the list of enumeration choices.
	 * If this operation removes the last enumeration choice the value will be set to indicate there are no valid values.
	 * 
	 * @param choice The element to remove.
	 * @return True if removal was successful.
	 */
	public boolean removeEnumChoice(EnumChoice choice)
	{
		if (choice != null)
		{
			// List removal matches by value through equals, so any EnumChoice with the same value
			// removes the stored one.
			if (choiceList.remove(choice))
			{
				choiceMap.remove(choice.getValue());
				// Removing the selected choice moves value to the first remaining choice, or to ""
				// when none remain. Example: with choices a, b and value b, removing b leaves
				// value a.
				adjustValue();
				modified = true;
				return true;
			}
		}
		return false;
	}

    /** Adds value type specific XML.
     *
	 * @param definition
	 * @throws GCVStateException The value is missing or the enumeration choice list is empty.
	 *
	 * @see GCValue#addTypeXml
	 */
    void addTypeXml(Element definition) throws GCVException
    {
		// Both a value and at least one choice are required before anything is appended to
		// definition.
		if (value == null || value.length() == 0)
			throw new GCVStateException(GCVException.ERR_VALUE_NULL);
		if (choiceList.isEmpty())
			throw new GCVStateException(GCVException.ERR_MISSING_ENUM_CHOICES);

		Document document = definition.getOwnerDocument();
		// The value element is written before the enum-choice elements, which follow in list
		// order.
		Element valueElement = document.createElementNS(null, "value");
		valueElement.appendChild(document.createTextNode(getValue()));
		definition.appendChild(valueElement);
		Iterator valueIterator = choiceList.iterator();
		while (valueIterator.hasNext())
		{
			EnumChoice enumValue = (EnumChoice)valueIterator.next();
			enumValue.toXml(definition);
		}
    }

	/**
	 * Restores the rule on value: "" for an empty list, otherwise a value present in choiceMap. A
	 * value that is still a valid choice is kept.
	 */
	private void adjustValue()
	{
		if (choiceList.isEmpty())
		{
			// Becoming empty counts as a change only if a value was set.
			modified |= value.length() > 0;
			value = "";
		}
		else
		if (!choiceMap.containsKey(value))
		{
			value = ((EnumChoice)choiceList.get(0)).getValue();
			modified = true;
		}
	}

    /** Return an iterator over the list of enumerated values (EnumChoice). Note that
     * Iterator.remove operations on the returned list will result in the removal of item from
     * this GCEnumValue object instance.
     */
    public Iterator iterator()
    {
        // Each call returns a fresh iterator. Structural changes to choiceList made other than
        // through it make the underlying LinkedList iterator fail on its next use.
        return new ChoiceIterator();
    }

	public void localize(LocalizedMessageSource messages)
	{
		// Localizes this object's own display name first, then each choice's.
		super.localize(messages);
		Iterator evIterator = iterator();
		while (evIterator.hasNext())
		{
			EnumChoice enumValue = (EnumChoice)evIterator.next();
			enumValue.localize(messages);
		}
	}

	/** Helper class for enumerated values. */
	public static class EnumChoice implements Comparable
	{
		private String value;
		private String displayName;
		private String displayNameRef;
		private boolean modified;

		/** Construct an enumeration choice. */
		public EnumChoice(String value, String displayName) throws GCVException
		{
			// Both value and display name are required; a missing one fails before the character
			// check.
			if( (value == null) || (value.length() == 0) ||
				(displayName == null) || (displayName.length() == 0))
				throw new GCValueParseException(GCVException.ERR_VALUE_NULL);

			// Report the position of the first character that is not valid in XML.
			for (int i = 0; i < value.length(); i++) {
				// Each UTF-16 char is tested on its own.
				if (!XMLCharDefs.isXMLChar(value.charAt(i))) {
					throw new GCValueParseException(
					2, i);
				}
			}

			this.value = value;
			this.displayName = displayName;
			this.displayNameRef = null;
			modified = false;
		}

		/** Construct an enumeration choice with a localization reference. */
		public EnumChoice(String value, String displayName, String displayNameRef) throws GCVException
		{
			this(value, displayName);
			// An empty reference is stored as null, so toXml leaves out the display-name-ref
			// attribute.
			if (displayNameRef == null || displayNameRef.length() == 0)
				displayNameRef = null;
			this.displayNameRef = displayNameRef;
			modified = false;
		}

		/** Has this object been modified.
		 *
		 * @return True if modified.
		 */
		public boolean hasBeenModified()
		{
			return modified;
		}

		/** Sets the modification flags to not modified.
		 */
		public void resetModified()
		{
			modified = false;
		}

		/** Get the enumeration value.
		 *
		 * @return The value of this choice.
		 */
		public String getValue()
		{
			return value;
		}

		/** Get the enumeration choice display name. Used to display the enumeration choice value
		 * on admin tools.
		 *
		 * @return The name for a choice that can be used when displaying the UI.
		 */
		public String getDisplayName()
		{
			return displayName;
		}

		/**
		 * The key used to look up a localized version of the display name.
		 * When localized, the displayName is replaced by the localized string.
		 *
		 * @return
		 * The key used to look up the String resource for localization.
		 */
		public String getDisplayNameRef()
		{
			return displayNameRef;
		}

		/** Return the hashcode of this object. Two EnumChoice objects are
		 * equal if their values are equal.
		 */
		public int hashCode()
		{
			// Consistent with equals: both use only value, so list lookups and removals match
			// choices by value and ignore display names.
			return value.hashCode();
		}

	    public boolean equals(Object obj)
	    {
	    	return obj instanceof EnumChoice && value.equals(((EnumChoice)obj).getValue());
	    }

	    public int compareTo(Object obj)
	    {
	    	if (obj instanceof EnumChoice)
	    		return getValue().compareTo(((EnumChoice)obj).getValue());
	    	// Any other object, including null, makes this choice order before it.
	    	return -1;
	    }

		/**
		 * Writes the shape the GCEnumValue constructor reads back: the display name as an
		 * attribute and the value as element text.
		 */
		void toXml(Element definition)
		{
			Document document = definition.getOwnerDocument();
			Element enumChoice = document.createElementNS(null, "enum-choice");
			definition.appendChild(enumChoice);
			enumChoice.setAttributeNS(null, "display-name", getDisplayName());
			if (getDisplayNameRef() != null)
				enumChoice.setAttributeNS(null, "display-name-ref", getDisplayNameRef());
			enumChoice.appendChild(document.createTextNode(getValue()));
		}

		public void localize(LocalizedMessageSource messages)
		{
			if (getDisplayNameRef() != null)
			{
				String localizedName = messages.getMessage(getDisplayNameRef(), null);
				// A lookup that returns nothing, an empty string or the key itself is taken as no
				// translation and leaves the display name alone. The reference is kept, so it is
				// still written out.
				if (localizedName != null && localizedName.length() > 0 && !localizedName.equals(getDisplayNameRef()))
				{
					displayName = localizedName;
					modified = true;
				}
			}
		}
	}

    private class ChoiceIterator implements Iterator
    {
		private Iterator listIt;
		// Value of the last returned choice, so remove can also drop it from the choiceMap.
		String lastChoice;

		public ChoiceIterator()
		{
			listIt = choiceList.iterator();
			lastChoice = null;
		}

		public boolean hasNext()
		{
			return listIt.hasNext();
		}

	    public Object next() throws NoSuchElementException
	    {
	    	EnumChoice value = (EnumChoice)listIt.next();
	    	lastChoice = value.getValue();
			return value;
	    }

	    public void remove() throws java.lang.UnsupportedOperationException, IllegalStateException
	    {
			// Runs before the map is touched, so a remove without a preceding next throws
			// IllegalStateException and leaves choiceMap unchanged.
			listIt.remove();
			// modified is the enclosing GCEnumValue's flag.
			if (choiceMap.remove(lastChoice) != null)
				modified = true;
			adjustValue();
		}
	}
}
