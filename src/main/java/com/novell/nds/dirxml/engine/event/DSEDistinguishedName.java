/*
 * Holds a distinguished-name attribute value (syntax 1). The stream constructor and the copy
 * constructor both pass the name through Driver.changeDNForm before storing it, while fromXML
 * stores the XML text as given. XML matching and hashCode ignore case, but compareTo, and so
 * equals(DSEAttributeValue), is case-sensitive.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCDistnameValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSEDistinguishedName
	extends JCDistnameValue
	implements DSEAttributeValue
{
	protected DSEDistinguishedName(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 1;
	}

	protected DSEDistinguishedName(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 1;

		// The DN string is read even though the lookup below may replace it, so the stream is left
		// at the next value either way.
		long entryID = eis.readEntryID();
		String dn = eis.readString();
		try
		{
			// A local name resolved from the entry ID takes precedence; when the lookup throws
			// DSErr, the DN read from the stream is kept instead.
			dn = DDSIndirect.getLocalEntryName(entryID, 16);
		}
		catch (DSErr dse)
		{
			// keep the DN read from the stream
		}
		setDistname(Driver.changeDNForm(dn));
	}

	public DSEDistinguishedName(JCDistnameValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				Driver.changeDNForm( value.getDistname()));
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		DSEUtil.createValueElement(parentElement,"dn", getDistname());
	}

	public boolean equals(Element element)
	{
		try
		{
			// An element that validateString rejects counts as not equal; otherwise the DNs are
			// compared ignoring case.
			return DSEUtil.validateString(element).equalsIgnoreCase(getDistname());
		}
		catch(VRDException ve)
		{
			return false;
		}
	}

	public void fromXML(Element element) throws DOMException, VRDException
	{
		setDistname(DSEUtil.validateString(element));
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		setDistname(DSEUtil.encrypt(getDistname(), key));
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		setDistname(DSEUtil.decrypt(getDistname(), key));
	}

	public int hashCode()
	{
		int hash = 0;

		String name = getDistname();
		// Upper-casing makes DNs that differ only in case hash alike.
		if (name != null)
			hash += name.toUpperCase().hashCode();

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

		JCDistnameValue otherValue = (JCDistnameValue)o;
		return getDistname().compareTo(otherValue.getDistname());
	}
}
