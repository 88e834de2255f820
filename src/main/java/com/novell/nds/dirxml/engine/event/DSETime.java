package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCTimeValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 *  This class defines a Time attribute value.  Time is implemented as a long.
 *
 *  Inherits from:  novell.jclient.JCTimeValue
 *  Implements:  DSEAttributeValue
 */
public final class DSETime extends JCTimeValue implements DSEAttributeValue {
	/**
	 * Builds an empty time value of syntax 24; the time is unset until fromXML or setTime supplies
	 * it.
	 */
	protected DSETime(String _attributeName) {
		attributeName = _attributeName;
		syntax = 24;
	}
	
	/**
	 *  Constructs a Time value by parsing data from an input stream.
	 *
	 *  @param  eis  The stream to read from.
	 *  @param  _attributeName the name of this attribute
	 */
	protected DSETime(DxEventInputStream eis, String _attributeName) throws IOException {
		attributeName = _attributeName;
		syntax = 24;		/* Don't have to get syntax from stream because attribute type gives syntax. */
		// The value is read as an unsigned 32-bit number and stored in the long time field.
		setTime(eis.read_uint32());
	}
	
	/**
	 * Constructs a Time value as a decorator for a JCTimeValue instance.
	 *
	 * @param value The JCTimeValue instance.
	 */
	public DSETime(JCTimeValue value) {
		super(value.attributeName, value.operation,value.flags,value.timestamp,value.getTime());
	}
	
	/**
	 * Returns the attribute name for this DSEAttributeValue.
	 *
	 * @return The attribute name for this DSEAttributeValue.
	 */
	public String getAttrName() {
		return attributeName;
	}
	
	/**
	 * Appends this DSETime's data to the given parent XML element.
	 *
	 * @param parentElement The parent element.
	 * @exception org.w3c.dom.DOMException If an XML DOM API error occurs.
	 */
	public void toXML(Element parentElement) throws DOMException {
		// Written as a decimal string, which equals(Element) and fromXML parse back with
		// validateNumber.
		DSEUtil.createValueElement(parentElement, "time", Long.toString(getTime()));
	}
	
	/**
	 *  Compares this DSETime's data to that of the given XML element.
	 *
	 *  @param  element  The XML element containing this DSETime's data.
	 *  @return  True if the XML element holds the same data as this DSETime.
	 */
	public boolean equals(Element element) {
		try {
			return DSEUtil.validateNumber(element) == getTime();
		} catch (VRDException ve) {
			return false;
		}
	}
	
	/**
	 * Initializes (parses) this DSETime value with data from the given XML element.
	 *
	 * @param element The XML element containing this DSETime's data.
	 * @exception com.novell.nds.dirxml.engine.VRDException If the DOM fragment does not contain valid DSETime data.
	 * @exception org.w3c.dom.DOMException If an XML DOM API error occurs.
	 */
	public void fromXML(Element element) throws DOMException, VRDException {
		setTime(DSEUtil.validateNumber(element));
	}
	
	/**
	 *  Encrypts this DSETime value.  This method does not modify the Time value.
	 *
	 *  @param  key  The key used for encryption.
	 */
	public void encrypt(byte[] key) throws VRDException {
		// time does not encrypt / decrypt
	}
	
	/**
	 * Decrypts this DSETime value.  This method does not modify the Time value.
	 *
	 * @param key The key used for decryption.
	 */
	public void decrypt(byte[] key) throws VRDException {
		// time does not encrypt / decrypt
	}
	
	/**
	 * {@inheritDoc }
	 */
	public int hashCode() {
		// The cast keeps only the low 32 bits, so times above Integer.MAX_VALUE hash negative. For
		// example, 3000000000 hashes to -1294967296.
		return (int)getTime();
	}
	
	/**
	 * Gets this DSETime value syntax.
	 *
	 * @return	This instance's syntax.
	 */
	public int getSyntax() {
		return syntax;
	}
	
	/**
	 * Compares this DSETime to the specified DSETime.
	 * If the argument is <code>null</code> or a different class,
	 * this will always return false.
	 *
	 * @param otherValue The DSETime to compare to.
	 * @return <code>true</code> if both DSETime objects are the same.
	 */
	public boolean equals(DSEAttributeValue otherValue) {
		return (this.compareTo(otherValue) == 0);
	}
	
	/**
	 * Compares this DSETime to the specified DSETime.
	 * If the argument is not a JCValue,
	 * this will always return -1.
	 *
	 * @param o The DSETime to compare to.
	 * @return 0 if both DSETime objects are the same, -1 if <code>this</code> is earlier,
	 * 1 if <code>this</code> is later.
	 */
	public int compareTo(Object o) {
		int delta;
		
		if (!(o instanceof JCValue)) {
			return -1;
		}
		delta = syntax - ((JCValue)o).syntax;
		if (delta != 0) {
			return delta;
		}
		
		JCTimeValue otherValue =  (JCTimeValue)o;
		// The difference is kept as a long and reduced to its sign, so the result is always -1, 0
		// or 1. A large difference cannot be truncated by an int cast.
		long deltaL = getTime() - otherValue.getTime();
		if (deltaL < 0) {
			return -1;
		} else if (deltaL > 0) {
			return 1;
		}
		return 0;
	}
}
