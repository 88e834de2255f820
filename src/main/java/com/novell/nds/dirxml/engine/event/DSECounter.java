/*
 * Holds a counter attribute value (syntax 22) as an int. It is read from the stream as an unsigned
 * 32-bit number, written to XML as decimal text in a "counter" element, parsed back from XML and
 * compared numerically. encrypt and decrypt do nothing, so the value passes through them
 * unchanged.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCCounterValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSECounter
	extends JCCounterValue
	implements DSEAttributeValue
{
	protected DSECounter(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 22;
	}

	protected DSECounter(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 22;
		setCounter(eis.read_uint32());
	}

	public DSECounter(JCCounterValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getCounter());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		DSEUtil.createValueElement(parentElement,"counter",Integer.toString(getCounter()));
	}

	public boolean equals(Element element)
	{
		try
		{
			// An element that validateNumber rejects counts as not equal.
			return DSEUtil.validateNumber(element) == getCounter();
		}
		catch(VRDException ve)
		{
			return false;
		}
	}

	public void fromXML(Element element) throws DOMException, VRDException
	{
		setCounter((int)DSEUtil.validateNumber(element));
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		// This function is intentionally left blank.
		// There is no need to encrypt a Counter value.
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		// This function is intentionally left blank.
		// There is no need to decrypt a Counter value.
	}

	public int hashCode()
	{
		int hash = 0;
		// The hash is the counter itself, so equal counters always hash alike.
		hash += getCounter();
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

		JCCounterValue otherValue = (JCCounterValue)o;
		// Ordering by subtraction: counters 5 and 3 give 2, so the larger counter sorts after the
		// smaller one.
		return getCounter() - otherValue.getCounter();
	}
}
