/*
 * Wraps a single case-insensitive string attribute value (syntax 3) so it can be read from an
 * event stream, converted to and from XML, encrypted or decrypted in place, and hashed and
 * ordered. Matching against an XML element, ordering and hashing all ignore case, so "abc" and
 * "ABC" compare equal and hash alike. compareTo checks the syntax first, so a value of another
 * syntax never reaches the string comparison.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSECaseIgnoreString
	extends JCCIstringValue
	implements DSEAttributeValue
{
	protected DSECaseIgnoreString(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 3;
	}

	protected DSECaseIgnoreString(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 3;
		setString(eis.readString());
	}

	public DSECaseIgnoreString(JCCIstringValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getString());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		DSEUtil.createValueElement(parentElement,"string",getString());
	}

	public boolean equals(Element element)
	{
		try
		{
			// validateString throws VRDException for an element it rejects; that is caught here
			// and reported as not equal instead of being passed on.
			return DSEUtil.validateString(element).equalsIgnoreCase(getString());
		}
		catch(VRDException ve)
		{
			return false;
		}
	}

	public void fromXML(Element element) throws DOMException, VRDException
	{
		setString(DSEUtil.validateString(element));
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		setString(DSEUtil.encrypt(getString(), key));
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		setString(DSEUtil.decrypt(getString(), key));
	}

	public int hashCode()
	{
		int hash = 0;

		String string = getString();
		// Upper-casing keeps the hash consistent with the case-ignoring compareTo: "Abc" and "ABC"
		// both hash as "ABC".
		if (string != null)
			hash += string.toUpperCase().hashCode();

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

	/**
	 * The order uses String.compareToIgnoreCase, so it ignores case. It calls getString() on both
	 * values without a null check.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof JCValue))
			return -1;

		int delta = syntax - ((JCValue)o).syntax;
		if (delta != 0)
			return delta;

		JCCIstringValue otherValue = (JCCIstringValue)o;
		return getString().compareToIgnoreCase(otherValue.getString());
	}
}
