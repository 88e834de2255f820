package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64OutputStream;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;
import java.util.Arrays;

import novell.jclient.JCUnknownValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class represents an unknown DS data item.
 */
public final class DSEUnknown
	extends JCUnknownValue
	implements DSEAttributeValue
{
	protected DSEUnknown( String _attributeName )
	{
		super();
		attributeName = _attributeName;
		syntax = 0;
	}

	protected DSEUnknown( DxEventInputStream eis, String _attributeName )
		throws IOException
	{
		super();
		attributeName = _attributeName;
		syntax = 0;
		// The whole value is a single octet block read from the stream.
		setData(eis.readOctets());
	}

	/**
	 * Constructor for event DSE unknown value.
	 * <p>
	 * @param value		JCUnknownValue for constructing object.
	 */
	public DSEUnknown( JCUnknownValue value )
	{
		super(
			value.attributeName,
			value.operation,
			value.flags,
			value.timestamp,
			value.getData() );
	}

	/**
	 * Get the name of this attribute value's attribute.
	 * <p>
	 * @return The name.
	 */
	public String getAttrName()
	{
		return attributeName;
	}

	/**
	 * Create a multi-valued element with this value's name and data and
	 * add it to the parent element.
	 * <p>
	 * @param parentElement		The parent element.
	 * @throws DOMException		If the validation fails.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{	
			// The raw bytes are written as Base64 text inside an "octet" element.
			DSEUtil.createValueElement( parentElement, "octet",
				new String(Base64OutputStream.encode(getData())));
	}

	/**
	 * Compare the value of an existing value with the data from the specified
	 * element.
	 * <p>
	 * @param element	The element to compare against.
	 * @return	True if the values are equal, false otherwise.
	 */
	public boolean equals( Element element )
	{
		try
		{
			// Only a VRDException from validateOctet becomes false, and other exceptions reach the
			// caller.
			return Arrays.equals(getData(),DSEUtil.validateOctet(element));
		}
		catch ( VRDException ve )
		{
			return false;
		}
	}

	/**
	 * Set the octet value based on the specified element.
	 * <p>
	 * @param element	The element to get the octet data from.
	 * @throws DOMException		If the validation fails.
	 * @throws VRDException If the octet data is bad
	 *							   (from validateOctet).
	 */
	public void fromXML( Element element )
		throws DOMException, VRDException
	{
		// If validateOctet throws, setData never runs and the existing data is left unchanged.
		setData(DSEUtil.validateOctet(element));
	}

	/**
	 * Encrypt this attribute value.
	 * <p>
	 * @param key		The key to use during encryption operations.
	 * @throws VRDException	If the value cannot be encrypted.
	 */
	public void encrypt( byte [] key )
		throws VRDException
	{
		// The whole byte array is replaced by its encrypted form.
		setData(DSEUtil.encrypt(getData(),key));
	}

	/**
	 * Decrypt this attribute value.
	 * <p>
	 * @param key		The key to use during decryption operations.
	 * @throws VRDException	If the value cannot be decrypted.
	 */
	public void decrypt( byte [] key )
		throws VRDException
	{
		setData(DSEUtil.decrypt(getData(),key));
	}

	/**
	 * Get a suitable hashCode.
	 * <p>
	 * @return	The hashCode.
	 */
	public int hashCode()
	{
		int hash = 0;

		byte[] octets = getData();
		// Null data hashes to 0.
		if (octets != null)
		{
			hash += DSEUtil.hashCode(octets);
		}

		return hash;
	}

	/**
	 * Get the syntax.
	 * <p>
	 * @return	The syntax.
	 */
	public int getSyntax()
	{
		return syntax;
	}

	/**
	 * Test for equality.
	 * <p>
	 * @param otherValue	The value to test against.
	 * @return	True for equal, false otherwise.
	 */
	public boolean equals( DSEAttributeValue otherValue )
	{
		// Equality is defined through compareTo, so it needs an equal syntax as well as data that
		// DSEUtil.compareTo finds equal.
		return compareTo(otherValue) == 0;
	}

	/**
	 * Compare another DSEAttributeValue object to this object.
	 * <p>
	 * @return	An integer less than, equal to, or greater than zero,
	 *		  according to whether the the object is less than,
	 *		  equal to, or greater than the specified object.
	 */
	public int compareTo( Object o )
	{
		if ( !(o instanceof JCValue) )
		{
			return -1;
		}
		// Values of different syntax are ordered by syntax code alone, and objects that are not a
		// JCValue always give -1.
		int delta = syntax - ((JCValue)o).syntax;
		if ( delta != 0 )
		{
			return delta;
		}
		// A JCValue with syntax 0 is taken to be a JCUnknownValue, and any other class makes this
		// cast throw ClassCastException.
		JCUnknownValue otherValue = (JCUnknownValue)o;
		byte [] leftData = getData();
		byte [] rightData = otherValue.getData();
		return DSEUtil.compareTo(leftData,rightData);
	}
}
