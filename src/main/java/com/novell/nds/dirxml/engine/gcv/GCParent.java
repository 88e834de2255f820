/*
 * Holds an ordered set of child configuration values under one unnamed node, used for groups and
 * subordinates, and keeps three structures in step: the list fixes order, the map finds direct
 * children by name, and the shared GCDefinitions owner registers every name so names stay unique
 * across all parents it owns. Each add or remove updates all three, sets or clears the child's
 * parent link and marks this node modified, including removals made through either iterator.
 * Children come from XML, where each allowed child element is built and appended in document
 * order, or from insertValue calls. toXml writes them back in list order.
 */
package com.novell.nds.dirxml.engine.gcv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GCParent extends GCValue
{
	/**
	 * Maps names to direct children only; values inside a nested parent are reached through that
	 * parent's own map.
	 */
	protected Map defsMap = new HashMap();
	protected List defsList = new LinkedList();
	/**
	 * Shared registry that decides which child types are allowed and rejects duplicate names
	 * across every parent it owns.
	 */
	protected GCDefinitions owner;
	
	/**
	 * Used to construct a GCParent
	 */
	protected GCParent(int type, GCDefinitions owner)
	throws GCVArgumentException
	{
		super("", type); // It will always be defined with no name
		this.owner = owner;
	}

	/**
	 * Used to read a GCParent from xml.
	 */
	protected GCParent(int type, Element definition, GCDefinitions owner)
	throws GCVException
	{
		super("", type); // It will always be defined with no name
		this.owner = owner;

		for (Node node = definition.getFirstChild(); node != null;  node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				String tagName = ((Element)node).getTagName();
				if (  tagName.equals(GCVDtd.TAG_DEFINITION)
				   || tagName.equals(GCVDtd.TAG_GROUP)
				   || tagName.equals(GCVDtd.TAG_SUBORDINATES)
				   || tagName.equals(GCVDtd.TAG_GCV_REF) ) {
					// A definition carries its type in an attribute; the other
					// tags are their own type name
					String typeName = tagName;
					if (typeName.equals(GCVDtd.TAG_DEFINITION))
						typeName = ((Element)node).getAttributeNS(null, GCVDtd.ATTR_TYPE);

					int childType = typeFromString(typeName);
					// The type is checked before the child is built, so a disallowed type fails
					// with the offending node attached to the exception.
					if (!owner.checkAllowedType(childType))
						throw new GCVXmlParseException(GCVException.ERR_TYPE_NOT_ALLOWED_HERE, new Object[] {typeName}, node);

					// Construct the value and add it to this parent
					GCValue value = GCValue.construct((Element) node, owner);
					appendValue(value);

					// if subordinates, then validate active value
					if (value instanceof GCSubordinates) {
						// Validation comes after appendValue because it needs the parent link that
						// appendValue sets; without it the subordinates could not find its group
						// leader.
						if (!((GCSubordinates)value).validateActiveValue())
							throw new GCVXmlParseException(GCVException.ERR_INVALID_ACTIVE_VALUE, node);
					}
				}
				else if (tagName.equals(GCVDtd.TAG_HEADER))
				{
					// A header among the children is an error, while element tags outside the
					// listed set are skipped.
					throw new GCVXmlParseException(GCVException.ERR_HEADER_NOT_ALLOWED_HERE, node);
				}
			}
		}
		
		// appendValue marked this node modified once per child; clearing the flag makes a freshly
		// read parent start unmodified.
		resetModified();
	}

	public GCDefinitions getOwner()
	{
		return owner;
	}

	public void appendValue(GCValue value)
	throws GCVArgumentException
	{
		insertValue(value, (GCValue) null);
	}

	public void insertValue(GCValue newValue, String insertionPoint)
	throws GCVArgumentException
	{
		// Only direct children are searched, so a name that lives in a nested parent is reported
		// as not found.
		GCValue iValue = (GCValue) defsMap.get(insertionPoint);
		if (iValue == null)
			throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);

		insertValue(newValue, iValue);
	}

	public void insertValue(GCValue newValue, GCValue insertionPoint)
	throws GCVArgumentException
	{
		// Make sure this value's name isn't already used
		if (owner.getValue(newValue.getName()) != null)
			throw new GCVArgumentException(GCVException.ERR_DUPLICATE_VALUE_NAME, newValue);

		// The new value goes before the insertion point: with list [a, b] and insertion point b,
		// indexOf gives 1 and add yields [a, new, b]; a null insertion point appends at the end.
		if (insertionPoint != null)
		{
			int index = defsList.indexOf(insertionPoint);
			if (index == -1)
				throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
			defsList.add(index, newValue);
		}
		else
		{
			defsList.add(newValue);
		}

		// Register the name with the owner and set the parent
		defsMap.put(newValue.getName(), newValue);
		owner.addName(newValue);
		newValue.parent = this;
		this.modified = true;
	}

	public boolean removeValue(String name)
	{
		// Only direct children can be removed by name; an unknown name returns false and changes
		// nothing.
		GCValue value = (GCValue) defsMap.get(name);
		if (value == null)
			return false;

		defsList.remove(value);
		defsMap.remove(name);
		value.parent = null;
		owner.removeName(value);
		this.modified = true;
		return true;
	}

	public boolean removeValue(GCValue value)
	{
		// List removal matches by equals, and the modified flag is only turned on when something
		// was actually removed.
		boolean removed = defsList.remove(value);
		if (removed) {
			defsMap.remove(value.getName());
			value.parent = null;
			owner.removeName(value);
		}
		this.modified = this.modified || removed;
		return removed;
	}

	public Iterator iterator()
	{
		// Yields leaf values at any depth in list order, skipping headers and never returning the
		// nested parents themselves.
		return new DeepGCVIterator();
	}

	public Iterator shallowIterator()
	{
		// Yields every direct child in list order, nested parents included, without descending
		// into them.
		return new ValueIterator();
	}

	/**
	 * A parent has no value of its own, so parsing and setting do nothing and getValue returns an
	 * empty string.
	 */
	public void parseValue(String value)
	throws GCVException
	{
	}

	public String getValue()
	{
		return "";
	}

	public void setValue(String value)
	throws GCVException
	{
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
	}

	Element toXml(Node parent)
	throws GCVException
	{
		Document document = parent.getOwnerDocument();
		// Any type other than TYPE_GROUP is written as a subordinates element.
		String tagName = (getType() == TYPE_GROUP) ? GCVDtd.TAG_GROUP : GCVDtd.TAG_SUBORDINATES;
		Element definition = document.createElementNS(null, tagName);
		parent.appendChild(definition);

		// Each child appends its own XML under the new element, so the output order matches the
		// list order.
		for (Iterator it = shallowIterator(); it.hasNext();)
		{
			GCValue value = (GCValue) it.next();
			value.toXml(definition);
		}
		return definition;
	}

	/****************************************************************************************************
	 * Private Iterator classes
	 ****************************************************************************************************/

	private class ValueIterator implements Iterator
	{
		private Iterator listIt = defsList.iterator();
		/**
		 * Name and object of the last returned child, which remove needs in order to clean up the
		 * map and the owner registry.
		 */
		private String lastValue = null;
		private GCValue lastGCValue = null;

		public boolean hasNext()
		{
			return listIt.hasNext();
		}

		public Object next()
		throws NoSuchElementException
		{
			GCValue value = (GCValue) listIt.next();
			lastValue = value.getName();
			lastGCValue = value;
			return value;
		}

		public void remove()
		throws UnsupportedOperationException, IllegalStateException
		{
			// The list iterator's own remove enforces that next came first; the map, owner and
			// parent link are then brought in line.
			listIt.remove();
			defsMap.remove(lastValue);
			owner.removeName(lastGCValue);
			lastGCValue.parent = null;
			lastValue = null;
			lastGCValue = null;
			GCParent.this.modified = true;
		}
	}


	private class DeepGCVIterator implements Iterator {
		private Iterator listIt = defsList.iterator();
		private Iterator childIt = null;
		/**
		 * peekAhead holds a direct leaf fetched by hasNext but not yet returned, and childIt walks
		 * the nested parent currently being descended.
		 */
		private GCValue peekAhead = null;
		/**
		 * Set only when the last element returned is a direct leaf of this parent, so remove can
		 * choose between removing here and delegating to the child iterator.
		 */
		private GCValue lastValue = null;

		public boolean hasNext() {
			if (childIt != null && childIt.hasNext()) {
				return true;
			}
			if (peekAhead != null) {
				return true;
			}
			// Advances to the next non-header entry; a nested parent becomes the child iterator
			// and the check recurses, so an empty nested parent is passed over.
			childIt = null;
			while (listIt.hasNext() && (peekAhead = (GCValue) listIt.next()) instanceof GCHeader) {
				peekAhead = null;
			}

			if (peekAhead != null) {
				if (peekAhead instanceof GCParent) {
					childIt = ((GCParent) peekAhead).iterator();
					peekAhead = null;
					return hasNext();
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		public Object next() throws NoSuchElementException {
			// Cleared first so that a value returned from a nested iterator is never mistaken for
			// a direct child by remove.
			lastValue = null;
			if (!hasNext())
				throw new NoSuchElementException();
			if (childIt != null && childIt.hasNext()) {
				return childIt.next();
			} else {
				childIt = null;
				if (peekAhead != null) {
					lastValue = peekAhead;
					peekAhead = null;
					return lastValue;
				} else {
					GCValue value;
					while ((value = (GCValue) listIt.next()) instanceof GCHeader) {}
	
					if (value instanceof GCParent) {
						childIt = ((GCParent) value).iterator();
						return childIt.next();
					} else {
						lastValue = value;
						return value;
					}
				}
			}
		}

		public void remove() throws UnsupportedOperationException, IllegalStateException {
			// A direct leaf is removed here; otherwise the removal goes to the nested iterator,
			// which applies the same rule at its own level.
			if (lastValue != null) {
				listIt.remove();
				defsMap.remove(lastValue.getName());
				owner.removeName(lastValue);
				lastValue.parent = null;
				lastValue = null;
				GCParent.this.modified = true;
			} else if (childIt != null) {
				childIt.remove();
			} else {
				throw new IllegalStateException();
			}
		}
	}
}
