/*
 * Holds a fax number attribute value (syntax 11): a telephone number, a bit count and a byte array
 * of parameters, read from the stream in that order. In XML they are the faxNumber, faxBitCount
 * and faxParameters components, with the bytes Base64-encoded. A plain string element is also
 * accepted and read as the number, with a zero bit count and no parameter bytes. Only the
 * telephone number is encrypted or decrypted. compareTo orders by number, then bit count, then
 * bytes.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64InputStream;
import com.novell.io.Base64OutputStream;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCFaxnumberValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSEFAXNumber
	extends JCFaxnumberValue
	implements DSEAttributeValue
{
	/**
	 * Component names in the index order shared with validate3: iOrder[0], iOrder[1] and iOrder[2]
	 * locate the number, the bit count and the parameters in strValues.
	 */
	private static final String[] strAllowed = new String[] { "faxNumber", "faxBitCount", "faxParameters" };

	protected DSEFAXNumber(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 11;
	}

	protected DSEFAXNumber(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 11;
		setTelephoneNumber(eis.readString());  // order is important
		setBitCount(eis.readUTF8Length());
		setBitString(eis.readOctets());
	}


	public DSEFAXNumber(JCFaxnumberValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getTelephoneNumber(),
				value.getBitCount(),
				value.getBitString());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		String[] strNames = new String[] { strAllowed[0], strAllowed[1], strAllowed[2] };
		String[] strValues = new String[3];

		strValues[0] = getTelephoneNumber();
		strValues[1] = Integer.toString(getBitCount());
		// The bytes are Base64-encoded so binary data can sit in element text; equals(Element)
		// encodes the stored bytes the same way and compares the text instead of decoding.
		strValues[2] = new String(Base64OutputStream.encode(getBitString()));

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
				DSEUtil.validate3(element, strAllowed, iOrder, strValues);
			}
			catch(VRDException vrde1)
			{
				// A plain string element matches, ignoring case, only when this value's bit count
				// is 0; the parameter bytes are not checked on this path.
				return ((DSEUtil.validateString(element)).equalsIgnoreCase(getTelephoneNumber()) &&
					(getBitCount() == 0));
			}

			// On the aggregate path the number is compared case-sensitively, unlike the
			// plain-string path above. A non-numeric bit count makes the outer catch return false.
			return ((strValues[iOrder[0]]).equals(getTelephoneNumber()) &&
					(Integer.valueOf(strValues[iOrder[1]]).intValue() == getBitCount()) &&
					(strValues[iOrder[2]]).equals(new String(Base64OutputStream.encode(getBitString()))));
		}
		catch(Exception ve)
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
				DSEUtil.validate3(element, strAllowed, iOrder, strValues);
				setTelephoneNumber(strValues[iOrder[0]]);
				setBitCount(Integer.valueOf(strValues[iOrder[1]]).intValue());
				setBitString(Base64InputStream.decode(strValues[iOrder[2]]));
			}
			catch(VRDException vrde1)
			{
				try
				{
					setTelephoneNumber(DSEUtil.validateString(element));
					// A value built from a plain string gets a zero bit count and an empty,
					// non-null byte array as its parameters.
					setBitCount(0);
					setBitString(new byte[0]);
				}
				catch(VRDException vrde2)
				{
					// If the element is neither a valid aggregate nor a valid string, the
					// aggregate error is rethrown, and the catch below wraps it again.
					throw vrde1;
				}
			}
		}
		catch(Exception e)
		{
			// Every failure is wrapped in a new VRDException, whether it is a
			// NumberFormatException from the bit count, a Base64 decoding error or a VRDException
			// rethrown above.
			throw new VRDException(e);
		}
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		setTelephoneNumber(DSEUtil.encrypt(getTelephoneNumber(), key));
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		setTelephoneNumber(DSEUtil.decrypt(getTelephoneNumber(), key));
	}

	public int hashCode()
	{
		int hash = 0;

		String telephoneNumber = getTelephoneNumber();
		// The number's own hash, without upper-casing, is added to the byte hash and the bit
		// count.
		if (telephoneNumber != null)
			hash += telephoneNumber.hashCode();

		byte[] bitString = getBitString();
		if (bitString != null)
			hash += DSEUtil.hashCode(bitString);

		hash += getBitCount();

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

		JCFaxnumberValue otherValue = (JCFaxnumberValue)o;
		// For example, two values with the same number and bit counts 2 and 5 give -3. The byte
		// arrays are compared only when both the number and the bit count are equal.
		delta = getTelephoneNumber().compareTo(otherValue.getTelephoneNumber());
		if (delta == 0)
			delta = getBitCount() - otherValue.getBitCount();
		if (delta == 0)
			delta = DSEUtil.compareTo(getBitString(), otherValue.getBitString());

		return delta;
	}
}
