package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCTelnumberValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 *  This class defines a Telephone Number attribute value.
 *
 *  Inherits from:  novell.jclient.JCTelnumberValue
 *  Implements:  DSEAttributeValue
 */
public final class DSETelephoneNumber extends JCTelnumberValue implements DSEAttributeValue {
	/**
	 * Builds an empty telephone number value of syntax 10; the number is unset until fromXML or a
	 * setter supplies it.
	 */
	protected DSETelephoneNumber(String _attributeName) {
		attributeName = _attributeName;
		syntax = 10;
	}
	
	/**
	 *  Constructs a Telephone Number value by parsing data from an input stream.
	 *
	 *  @param  eis  The stream to read from.
	 *  @param  _attributeName the name of this attribute
	 */
	protected DSETelephoneNumber(DxEventInputStream eis, String _attributeName) throws IOException {
		attributeName = _attributeName;
		syntax = 10;	/* Don't have to get syntax from stream because attribute type gives syntax. */
		// The whole number is read as a single string with no further parsing.
		setTelnumber(eis.readString());
	}
	
	/**
	 *  Constructs a Telephone Number value as a decorator for a JCTelnumberValue instance.
	 *
	 *  @param  value  The JCTelnumberValue instance.
	 */
	public DSETelephoneNumber(JCTelnumberValue value) {
		super(value.attributeName, value.operation, 
				value.flags, value.timestamp, value.getTelnumber());
	}
	
	/**
	 *  Returns the attribute name for this DSEAttributeValue.
	 *
	 *  @return  The attribute name for this DSEAttributeValue.
	 */
	public String getAttrName() {
		return attributeName;
	}
	
	/**
	 *  Appends this DSETelephoneNumber's data to the given parent XML element.
	 *
	 *  @param  parentElement  The parent element.
	 *  @exception  org.w3c.dom.DOMException  If an XML DOM API error occurs.
	 */
	public void toXML(Element parentElement) throws DOMException {
		DSEUtil.createValueElement(parentElement, "teleNumber", getTelnumber());
	}
	
	/**
	 *  Compares this DSETelephoneNumber's data to that of the given XML element.
	 *
	 *  @param  element  The XML element containing this DSETelephoneNumber's data.
	 *  @return  True if the XML element holds the same data as this DSETelephoneNumber.
	 */
	public boolean equals(Element element) {
		try {
			// The XML match ignores case; a failure in validateString is reported as a mismatch.
			return DSEUtil.validateString(element).equalsIgnoreCase(getTelnumber());
		} catch (VRDException ve) {
			return false;
		}
	}
	
	/**
	 *  Initializes (parses) this DSETelephoneNumber value with data from the given XML element.
	 *
	 *  @param  element  The XML element containing this DSETelephoneNumber's data.
	 *  @exception  com.novell.nds.dirxml.engine.VRDException  If the DOM fragment does not contain valid DSETelephoneNumber data.
	 */
	public void fromXML(Element element) throws DOMException, VRDException {
		setTelnumber(DSEUtil.validateString(element));
	}
	
	/**
	 *  Encrypts this DSETelephoneNumber value.
	 *
	 *  @param  key  The key used for encryption.
	 */
	public void encrypt(byte[] key) throws VRDException {
		// The stored number is replaced by its encrypted string form; decrypt reverses this in
		// place.
		setTelnumber(DSEUtil.encrypt(getTelnumber(), key));
	}
	
	/**
	 *  Decrypts this DSETelephoneNumber value.
	 *
	 *  @param  key  The key used for decryption.
	 */
	public void decrypt(byte[] key) throws VRDException {
		setTelnumber(DSEUtil.decrypt(getTelnumber(), key));
	}
	
	/**
	 *  {@inheritDoc }
	 */
	public int hashCode() {
		int hash = 0;
		String telnumber = getTelnumber();
		// Upper-casing keeps the hash consistent with the case-insensitive XML comparison. A null
		// number hashes to 0.
		if (telnumber != null) hash += telnumber.toUpperCase().hashCode();
		return hash;
	}
	
	public int getSyntax() {
		return syntax;
	}
	
	/**
	 *  Compares this DSETelephoneNumber to the specified DSETelephoneNumber.  If the argument is null or a different class,
	 *  this will always return false.
	 *
	 *  @param  otherValue  The DSETelephoneNumber to compare to.
	 *  @return  True if both DSETelephoneNumber objects are the same.
	 */
	public boolean equals(DSEAttributeValue otherValue) {
		return (this.compareTo(otherValue) == 0);
	}
	
	/**
	 *  Compares this DSETelephoneNumber to the specified DSETelephoneNumber.  If the argument is not a JCValue,
	 *  this will always return -1.
	 *
	 *  @param  o  The DSETelephoneNumber to compare to.
	 *  @return  0 if both DSETelephoneNumber objects are the same, nonzero otherwise.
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
		
		JCTelnumberValue otherValue =  (JCTelnumberValue)o;
		// This ordering is case-sensitive, so "ab" and "AB" compare nonzero even though
		// equals(Element) would accept either for the other.
		return getTelnumber().compareTo(otherValue.getTelnumber());
	}
	
}
