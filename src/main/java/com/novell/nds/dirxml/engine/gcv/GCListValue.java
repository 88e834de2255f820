package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.xpath.XPathUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Defines the properties of a List of object values.
 * <p>The <code>GCListValue</code> allows you to list a series of strings in list format for example <i>string1,string2,string3</i>.
 * In this example the separator is <i>,</i></p>
 */
public class GCListValue extends GCValue
{
	/**
	 * Items in order. They are never null, since null items are stored as "".
	 */
	private List itemList;
	/**
	 * One or more characters, matched as a whole string; never null or empty.
	 */
	private String separator;

	public static final String DEFAULT_SEPARATOR = ";";

	/** Creates an <i>empty</i> item of this type.<br>
	 * An <i>empty</i> ListValue has no items in it's item list. It exists and can be modified but contains no values.<br>
	 * To create it use this call and set the items. To add the definition to a GCValue parent call the GCParent addItem function.
	 *
	 * @param displayName The text to be displayed by administration tools.
	 * @throws GCVArgumentException The display name has zero size.
	 */
	GCListValue(String displayName) throws GCVArgumentException
	{
		super(displayName, TYPE_LIST);
		itemList = new LinkedList();
		separator = DEFAULT_SEPARATOR;
	}

	/**
	 * Create a GCListValue object from a GCValue definition.<br>
	 * The <code>definition</code> contains common attributes handled by the
	 * GCValue
	 * @param displayName The name to display on administration UI.
	 * @param definition Contains the definition for this object.
	 * @throws GCVException The <code>displayName</code> has zero size or the
     * definition XML is not well formed.
	 */
	GCListValue(String displayName, Element definition) throws GCVException
	{
		super(displayName, TYPE_LIST);
		NodeList values;
		Element item;
		// Item value.
		String value;

		itemList = new LinkedList();
		// getAttributeNS gives "" for a missing attribute, so a missing or empty item-separator
		// falls back to the default.
		separator = definition.getAttributeNS(null, "item-separator");
		if (separator == null || separator.length() == 0)
			separator = DEFAULT_SEPARATOR;

		// Load the values
		values = definition.getElementsByTagNameNS(null, "item");
		// Takes every item element at any depth, in document order. item returns null past the
		// end, which ends the loop.
		for (int i = 0; ((item = (Element)values.item(i++))) != null;)
		{
			value = XPathUtil.getNodeValue(item);
			// Goes through appendListItem, so a null text becomes "".
			appendListItem(value);
		}

		// Appending marks the object modified, but loading is not a change.
		resetModified();
	}

    /**
     * Accepts any value; every string is a valid list representation.
     *
     * @param strValue Value to be parsed.
     * @see #getValue
     * @see #setValue
    */
    public void parseValue(String strValue) throws GCVException
    {
		return;
    }

    /** Get the string representation of this list.
	 * <p>Get the value of this object instance. The value is a string where each element is separated by the separator. Use <i>iterator()</i> to get the elements of the list. </p>
	 * @return A string representation of the list.
	 * @see #setValue
	 */
    public String getValue()
    {
    	StringBuffer sb = new StringBuffer();
		Iterator listIt = itemList.iterator();
		while (listIt.hasNext())
		{
			String item = (String)listIt.next();
			// Example: items a and b with separator ";" give "a;b", and an empty list gives "".
			sb.append(item);
			if (listIt.hasNext())
				sb.append(separator);
		}
		return sb.toString();
    }

    /** Get the XML representation of this list.
	 * <p>Get the value of this object instance as a <code>list</code> element with one <code>item</code> child per list item.</p>
	 *
	 * @param document The document used to create the nodes.
	 *
	 * @return A Node representation of the list.
	 */
    public Node getXMLValue(Document document)
    {
		// Unlike getValue, this form needs no separator, so items that contain the separator keep
		// their boundaries.
		Element list = document.createElementNS(null, "list");
		// Load the values
		Iterator listIt = itemList.iterator();
		while (listIt.hasNext())
		{
			Element item = document.createElementNS(null, "item");
			list.appendChild(item);
			item.appendChild(document.createTextNode((String)listIt.next()));
		}
		return list;
    }

	/** Set the list using the string representation.
	 * <p>Set the value for this object instance using a string. The value is a string that will be used to build the list based on the <code>separator</code> string. </p>
	 * @param strValue The list representation.
	 * @see #getValue
	 * @see #getSeparator
	 * @see #setSeparator
	 */
    public void setValue(String strValue) throws GCVException
    {
    	// The whole list is replaced, not merged.
    	itemList.clear();
		int sepLen = separator.length();
		int len = strValue.length();
		int start = 0;
		int i = 0;
		while (i < len)
		{
			// The separator is matched as a whole string, so with "::" a lone ':' stays part of an
			// item.
			if (len - i >= sepLen && separator.equals(strValue.substring(i,i+sepLen)))
			{
				// Adjacent separators yield an empty item: "a;;b" gives a, "", b, and ";a" gives
				// "", a.
				if (start < i)
					itemList.add(strValue.substring(start,i));
				else
					itemList.add("");
				i += sepLen;
				start = i;
			}
			else
				i++;
		}
		// A trailing separator adds no empty item: "a;b;" gives a, b, and "" gives an empty list.
		if (start < len)
			itemList.add(strValue.substring(start,len));
		// Marked modified even when the new list equals the old one.
		modified = true;
    }

    /** Get the string defining the separator used for all elements in the list.
	 * @return A String value of the separator used to separate list elements.
	 * @see #setSeparator
	 * @see #getValue
	 * @see #setValue
	 */
    public String getSeparator()
	{
		return separator;
	}

  // Subsequent setValue(string) calls will honor the new separator setting.
    /** Set the separator string used for all elements in the list.
	 * <p>Changing the separator does not change the 
	 * contents of the list only how it is loaded and represented. Returns the list using the string <i>separator</i> to separate list elements. </p>
	 * @param separator A String value of the separator used to separate list elements.
	 * @see #getSeparator
	 * @see #getValue
	 * @see #setValue
	 */
    public void setSeparator(String separator)
    {
		// null or an empty string restores the default separator rather than being stored.
		if (separator == null || separator.length() == 0)
		{
			modified |= !this.separator.equals(DEFAULT_SEPARATOR);
			this.separator = DEFAULT_SEPARATOR;
		}
		else
		{
			modified |= !this.separator.equals(separator);
		    this.separator = separator;
		}
    }

    /** Append a list item to the end of the list.
	 * <p>If <code>item</code> is null it will be added as a zero length string.<br>
	 * See <code>insertListItem</code> for details on usage.</p>
	 * @param item The list item to append.
	 * @see #insertListItem
	 */
    public void appendListItem(String item)
    {
		insertListItem(item, itemList.size());
    }

    /** Insert a list item at a specific location.<br>
	<p>If <code>insertionPoint</code> is greater than the number of items in the list it will be added to the end of the list.<br>
	 If <code>insertionPoint</code> is less than zero it will be added to the top of the list.<br>
	 If a new item is added which is set to <code>null</code> an new item which is set to be a zero length string is created.<br>
	</p>
	 * @param item The item to insert.
	 * @param insertionPoint The 0-based index to use as the insert point.
	 */
    public void insertListItem(String item, int insertionPoint)
    {
		// Out-of-range positions are clamped. For example, -3 inserts at 0, and 99 in a list of 2
		// inserts at 2.
		if (insertionPoint > itemList.size())
			insertionPoint = itemList.size();
		else
		if (insertionPoint < 0)
			insertionPoint = 0;
		if (item == null)
			item = new String();
		itemList.add(insertionPoint, item);
		modified = true;
    }

    /** Remove a specific item from the list.
	 *
	 * @param index Index to remove.
	 * @return True if removal was successful.
	 */
    public boolean removeListItem(int index)
    {
		// Out-of-range indexes return false instead of throwing.
		if (index >= 0 && index < itemList.size())
		{
			boolean removed = itemList.remove(index) != null;
			modified |= removed;
			return removed;
		}
		return false;
    }

    /** Remove a specific item from the list.
     *
     * @param listItem Item to remove.
	 * @param all If true all matching items are removed else only the first match is removed.
	 * @return True if removal was successful.
     */
    public boolean removeListItem(String listItem, boolean all)
    {
    	boolean removed;
		if (all)
		{
			int count = 0;
			// Matches by equals. With all, every occurrence goes: a, b, a minus "a" leaves b.
			while (itemList.remove(listItem))
				count++;
			removed = count != 0;
			modified |= removed;
			return removed;
		}
		removed = itemList.remove(listItem);
		modified |= removed;
		return removed;
    }

    /** Adds value type specific XML.<br>
     *
     * @param definitionNode
     *
	 * @see GCValue#addTypeXml
     */
    void addTypeXml(Element definitionNode) throws GCVException
    {
		Document document = definitionNode.getOwnerDocument();
		// The separator is always written, even the default, so the same separator is read back.
		definitionNode.setAttributeNS(null, "item-separator", separator);
		// Items are nested under value. The constructor finds item elements at any depth, so they
		// still read back.
		Element value = document.createElementNS(null, "value");
		definitionNode.appendChild(value);
		Iterator listIt = itemList.iterator();
		while (listIt.hasNext())
		{
			Element itemElement;
			String item = (String)listIt.next();
			itemElement = document.createElementNS(null, "item");
			value.appendChild(itemElement);
			// xml:space="preserve" marks whitespace in each item as significant, so processors
			// that honor it keep leading and trailing blanks.
			itemElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
			itemElement.appendChild(document.createTextNode(item));
		}
    }

	/** Returns an iterator over the items of this GCListValue.<br>
	 *
	 * @return An iterator over the items of this GCListValue.
	 */
    public Iterator iterator()
    {
        return new ListIterator();
    }

    private class ListIterator implements Iterator
    {
    	private Iterator listIt;

		public ListIterator()
		{
			listIt = itemList.iterator();
		}

	    public boolean hasNext()
	    {
			return listIt.hasNext();
		}

	    public Object next() throws NoSuchElementException
	    {
			return listIt.next();
	    }

		public void remove() throws java.lang.UnsupportedOperationException, IllegalStateException
		{
			listIt.remove();
			// modified is the enclosing GCListValue's flag; removal through the iterator counts as
			// a change.
			modified = true;
		}
	}
}
