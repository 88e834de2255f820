/*
 * Holds an e-mail address attribute value (syntax 14) made of an int type and an address string.
 * In XML it is an aggregate of eMailType and eMailAddr components, but a plain string element is
 * also accepted and read as an address of type 3. Ordering compares the address first,
 * case-sensitively, then the type, and hashCode adds the upper-cased address hash to the type.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCEmailValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSEEMailAddress
	extends JCEmailValue
	implements DSEAttributeValue
{
	/**
	 * Component names in the index order shared with validate2: strValues[iOrder[0]] holds the
	 * eMailType text and strValues[iOrder[1]] the eMailAddr text.
	 */
	private static final String[] strAllowed = new String[] { "eMailType", "eMailAddr" };

	protected DSEEMailAddress(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 14;
	}

	protected DSEEMailAddress(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 14;
		setType(eis.read_uint32());  // order is important
		setAddress(eis.readString());
	}


	public DSEEMailAddress(JCEmailValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getAddress(),
				value.getType());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		String[] strNames = new String[] { strAllowed[0], strAllowed[1] };
		String[] strValues = new String[] { Integer.toString(getType()), getAddress() };

		DSEUtil.createAggregateValueElement(parentElement,strNames,strValues);
	}

	public boolean equals(Element element)
	{
		try
		{
			String[] strValues = new String[strAllowed.length];
			int[] iOrder = new int[strAllowed.length];

			try
			{
				DSEUtil.validate2(element, strAllowed, iOrder, strValues);
			}
			catch(VRDException vrde)
			{
				// When the element is not a valid aggregate, it matches only if this value has
				// type 3 and its address equals the element's plain string exactly.
				return ((getType() == 3) &&
					getAddress().equals(DSEUtil.validateString(element)));
			}

			// Any exception, such as a non-numeric type that Integer.valueOf cannot parse, falls
			// to the outer catch and yields false.
			return (Integer.valueOf(strValues[iOrder[0]]).intValue() == getType() &&
					(strValues[iOrder[1]]).equals(getAddress()));
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public void fromXML(Element element) throws DOMException, VRDException
	{
		try
		{
			String[] strValues = new String[strAllowed.length];
			int[] iOrder = new int[strAllowed.length];

			try
			{
				DSEUtil.validate2(element, strAllowed, iOrder, strValues);
				// A non-numeric type makes Integer.valueOf throw NumberFormatException, which the
				// outer catch wraps in a VRDException.
				setType(Integer.valueOf(strValues[iOrder[0]]).intValue());
				setAddress(strValues[iOrder[1]]);
			}
			catch(VRDException vrde1)
			{
				try
				{
					// Plain-string fallback: the address is set before the type. If the element is
					// not a valid string either, the original aggregate error vrde1 is rethrown
					// and the type is left unchanged.
					setAddress(DSEUtil.validateString(element));
					setType(3);
				}
				catch(VRDException vrde2)
				{
					throw vrde1;
				}
			}
		}
		catch(NumberFormatException nfe)
		{
			throw new VRDException(nfe);
		}
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		setAddress(DSEUtil.encrypt(getAddress(), key));
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		setAddress(DSEUtil.decrypt(getAddress(), key));
	}

	public int hashCode()
	{
		int hash = 0;

		String address = getAddress();
		if (address != null)
			hash += address.toUpperCase().hashCode();

		hash += getType();

		return hash;
	}

	public int getSyntax()
	{
		return syntax;
	}

	public boolean equals(DSEAttributeValue otherValue)
	{
		return compareTo(otherValue) == 0;
	}

	public int compareTo(Object o)
	{
		if (!(o instanceof JCValue))
			return -1;

		int delta = syntax - ((JCValue)o).syntax;
		if (delta != 0)
			return delta;

		JCEmailValue otherValue = (JCEmailValue)o;
		// The address decides first: "a@x" sorts before "b@x" whatever their types. The types are
		// compared only when the addresses are equal.
		delta = getAddress().compareTo(otherValue.getAddress());
		if (delta == 0)
			delta = getType() - otherValue.getType();

		return delta;
	}
}
