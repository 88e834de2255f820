/*
 * Holds an object-class name attribute value (syntax 20). The stream constructor turns a schema ID
 * into a local name, and the other methods move that name to and from XML, encrypt or decrypt it
 * in place, and hash and order it. Matching against XML and hashCode ignore case, while compareTo,
 * and so equals(DSEAttributeValue), uses the case-sensitive String.compareTo.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public final class DSEClassName
	extends JCClassnameValue
	implements DSEAttributeValue
{
	protected DSEClassName(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 20;
	}

	protected DSEClassName(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 20;
		long classID = eis.readSchemaID();
		String className;
		try
		{
			// When the schema ID cannot be resolved, DSErr is caught: the name becomes "Unknown"
			// and a warning is logged with the ID cast to int, so construction still succeeds.
			className = DDSIndirect.getLocalSchemaName(classID);
		}
		catch (DSErr dse)
		{
			className = "Unknown";
			StatusLog.logWarning(
				Warnings.W_UNABLE_TO_RESOLVE_SCHEMA_ID,
				new Integer((int)classID));
		}
		setClassname(className);
	}

	public DSEClassName(JCClassnameValue value)
	{
		super(value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getClassname());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		DSEUtil.createValueElement(parentElement,"string", getClassname());
	}

	public boolean equals(Element element)
	{
		try
		{
			// An element that validateString rejects counts as not equal; an accepted one is
			// compared with the class name ignoring case.
			return DSEUtil.validateString(element).equalsIgnoreCase(getClassname());
		}
		catch(VRDException ve)
		{
			return false;
		}
	}
	
	public void fromXML(Element element) throws DOMException,VRDException
	{
		setClassname(DSEUtil.validateString( element ));
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		setClassname(DSEUtil.encrypt(getClassname(), key));
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		setClassname(DSEUtil.decrypt(getClassname(), key));
	}

	public int hashCode()
	{
		int hash = 0;

		String name = getClassname();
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

		JCClassnameValue otherValue = (JCClassnameValue)o;
		// Case-sensitive, unlike equals(Element) and hashCode: "User" and "user" give a nonzero
		// result here.
		return getClassname().compareTo(otherValue.getClassname());
	}
}
