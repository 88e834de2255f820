package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCTimestampValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 *  This class defines a Timestamp attribute value.
 *
 *  Inherits from:  novell.jclient.JCTimestampValue
 *  Implements:  DSEAttributeValue
 */

public final class DSETimestamp extends JCTimestampValue implements DSEAttributeValue {
	
	/**
	 *  Holds the supported component names for a Timestamp element.
	 */
	private static final String[] strAllowed = { "seconds", "replicaNumber", "eventId" };

    /**
     * Constructs a Timestamp value with the specified name.
     *
     * @param  _attributeName  The name of this attribute.
     */
	public DSETimestamp(String _attributeName) {
		// Builds an empty timestamp value of syntax 19; its fields are unset until a setter or
		// fromXML supplies them.
		attributeName = _attributeName;
		syntax = 19;
	}
	
	/**
	 *  Constructs a Timestamp value by parsing data from an input stream.
	 *
	 *  @param  eis  The stream to read from.
	 *  @param  _attributeName the name of this attribute
	 */
	public DSETimestamp(DxEventInputStream eis, String _attributeName) throws IOException {
		attributeName = _attributeName;
		syntax = 19;	/* Don't have to get syntax from stream because attribute type gives syntax. */
		// The stream layout is uint32 seconds, then uint16 replica number, then uint16 event ID,
		// in that order.
		setSeconds(eis.read_uint32());
		setReplica(eis.read_uint16());
		setEventID(eis.read_uint16());
	}
	
	/**
	 *  Constructs a DSETimestamp value as a decorator for a JCTimestampValue instance.
	 *
	 *  @param  value  The JCTimestampValue instance.
	 */
	public DSETimestamp(JCTimestampValue value) {
		// The superclass constructor takes event ID before replica number, the reverse of the
		// stream order; swapping these two arguments would exchange the two fields.
		super(value.attributeName, value.operation, 
				value.flags, value.timestamp,
				value.getSeconds(), value.getEventID(), value.getReplica());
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
	 *  Appends this DSETimestamp value to the given parent XML element.
	 *
	 *  @param  parentElement  The parent element.
	 *  @exception  org.w3c.dom.DOMException  If an XML DOM API error occurs.
	 */
	public void toXML(Element parentElement) throws DOMException {
		// Setup the component names and values
		String[] strNames = new String[3];	// 3 because we know the number of element to store
		// These names must match strAllowed, or validate3 cannot read the element back in
		// equals(Element) and fromXML.
		strNames[0] = "seconds";
		strNames[1] = "replicaNumber";
		strNames[2] = "eventId";
		
		String[] strValues = new String[3];
		strValues[0] = Long.toString(getSeconds());
		strValues[1] = Integer.toString(getReplica());
		strValues[2] = Integer.toString(getEventID());

		DSEUtil.createAggregateValueElement(parentElement, strNames, strValues);
	}
	
	/**
	 *  Compares this DSETimestamp's data to that of the given XML element.
	 *
	 *  @param  element  The XML element containing this DSETimestamp's data.
	 *  @return  True if the XML element holds the same data as this DSETimestamp.
	 */
	public boolean equals(Element element) {
			// Strings to validate in the element
		String[] strValues = new String[3];
			// Index into an ordered array
		int[] iOrder = new int[3];
		// validate3 fills strValues in element order, and iOrder[k] gives the index of the value
		// for strAllowed[k]. This lets the components appear in any order in the XML.
		try {
			// Get the component elements.
			DSEUtil.validate3(element, strAllowed, iOrder, strValues);
			
			// Compare values, use the iOrder from validate3 to extract the correct value in the correct order.
			if (Long.valueOf(strValues[iOrder[0]]).longValue() != getSeconds()) return false;
			// Be sure to compare an unsigned short by using int to store it.
			if (Integer.valueOf(strValues[iOrder[1]]).intValue() != getReplica()) return false;
			// A missing component, a malformed number or any other exception counts as a mismatch.
			if (Integer.valueOf(strValues[iOrder[2]]).intValue() != getEventID()) return false;
		} catch (Exception ve) {
			return false;
		}
		return true;
	}
	
	/**
	 *  Initializes (parses) this DSETimestamp value with data from the given XML element.
	 *
	 *  @param  element  The XML element containing this DSETimestamp's data.
	 *  @exception  com.novell.nds.dirxml.engine.VRDException  If the DOM fragment does not contain valid DSETimestamp data.
	 *  @exception  org.w3c.dom.DOMException  If an XML DOM API error occurs.
	 */
	public void fromXML(Element element) throws DOMException, VRDException {
		// Only NumberFormatException is wrapped here; a VRDException from validate3 passes through
		// unchanged.
		try {
			// Strings to validate in the element
			String[] strValues = new String[3];
				// Index into an ordered array
			int[] iOrder = new int[3];
			// Get the component elements.
			DSEUtil.validate3(element, strAllowed, iOrder, strValues);
			
			// Extract the values from the array in the correct order.
			setSeconds(Long.valueOf(strValues[iOrder[0]]));
			setReplica(Integer.valueOf(strValues[iOrder[1]]));
			setEventID(Integer.valueOf(strValues[iOrder[2]]));
		} catch (NumberFormatException nfe) {
			throw new VRDException(nfe);
		}
	}
	
	/**
	 *  Encrypts this DSETimestamp value.  This method does not modify the Timestamp.
	 *
	 *  @param  key  The key used for encryption.
	 */
	public void encrypt(byte[] key) throws VRDException {
		// timestamp does not encrypt / decrypt
	}
	
	/**
	 *  Decrypts this DSETimestamp value.  This method does not modify the Timestamp.
	 *
	 *  @param  key  The key used for decryption.
	 */
	public void decrypt(byte[] key) throws VRDException {
		// timestamp does not encrypt / decrypt
	}
	
	/**
	 *  {@inheritDoc }
	 */
	public int hashCode() {
		// Seconds are truncated to their low 32 bits and then summed with the other two fields.
		// For example, 10+2+3 and 12+1+2 both give a hash of 15.
		int hash = (int)getSeconds();
		hash += getReplica();
		hash += getEventID();
		return hash;
	}
	
	public int getSyntax() {
		return syntax;
	}
	
	/**
	 *  Compares this DSETimestamp to the specified DSETimestamp.  If the argument is null or a different class,
	 *  this will always return false.
	 *
	 *  @param  otherValue  The DSETimestamp to compare to.
	 *  @return  True if both DSETimestamp objects are the same.
	 */
	public boolean equals(DSEAttributeValue otherValue) {
		return (this.compareTo(otherValue) == 0);
	}
	
	/**
	 *  Compares this DSETimestamp to the specified DSETimestamp.  If the argument is not a JCValue,
	 *  this will always return -1.
	 *
	 *  @param  o  The DSETimestamp to compare to.
	 *  @return  0 if both DSETimestamp objects are the same, nonzero otherwise.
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
		
		JCTimestampValue otherValue =  (JCTimestampValue)o;
		// Order is seconds first, then event ID, then replica number. The two 16-bit fields cannot
		// overflow an int when subtracted.
		delta = Long.signum(getSeconds() - otherValue.getSeconds());
		if (delta == 0) {
			delta = getEventID() - otherValue.getEventID();
		}
		if (delta == 0) {
			delta = getReplica() - otherValue.getReplica();
		}
		return delta;
	}
	
}
