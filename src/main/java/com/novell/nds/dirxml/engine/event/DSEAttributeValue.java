package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Provides a base class for storing the value for a single attribute for entry
 * add, modify and query events.
 * 
 */
public interface DSEAttributeValue extends java.lang.Comparable {

	/**
	 * Serializes the attribute info into the specified XML document.
	 * 
	 * @param parentElement
	 *            - The target element where all attrs will be added as child
	 *            nodes
	 * @throws DOMException
	 */
	public void toXML(Element parentElement) throws DOMException;

	/**
	 * Compares this value with an XML value element. The implementations here return false for a
	 * malformed element rather than throwing.
	 */
	public boolean equals(Element element);
	/**
	 * The implementations here define this as compareTo(otherValue) == 0.
	 */
	public boolean equals(DSEAttributeValue otherValue);

	public void fromXML(Element element) throws DOMException, VRDException;

	public void encrypt(byte[] key) throws VRDException;

	public void decrypt(byte[] key) throws VRDException;

	public String getAttrName();
	
	public int getSyntax();
}
