/*
 * Holds a password reference as a plain string limited to legal XML characters, read from and
 * written to the value element of its definition.
 */
package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.util.XMLCharDefs;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GCPasswordRefValue extends GCValue
{
	/**
	 * Starts empty rather than null, so the equals check in setValue always has a string to
	 * compare.
	 */
	private String value = "";

	public GCPasswordRefValue(String name)
	throws GCVArgumentException
	{
		super(name, TYPE_PASSWORD_REF);
	}

	/**
	 * Used to read a GCPasswordRefValue from xml.
	 */
	GCPasswordRefValue(String name, Element definition)
	throws GCVException
	{
		super(name, TYPE_PASSWORD_REF);

		// Only the first value element is used; without one the value stays empty.
		Element val = (Element) definition.getElementsByTagNameNS(null, GCVDtd.TAG_VALUE).item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));
		
		// Clears the flag that setValue may have set, so a value just read counts as unmodified.
		resetModified();
	}

	public void parseValue(String value)
	throws GCVException
	{
		// Null strings are not valid
		if (value == null)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);

		// Strings must be made up of legal XML chars
		for (int i = 0; i < value.length(); i++)
		{
			// The exception carries the index of the first illegal character.
			if (! XMLCharDefs.isXMLChar(value.charAt(i)))
				throw new GCValueParseException(GCVException.ERR_VALUE_INVALID_CHAR, i, this);
		}
		return;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	throws GCVException
	{
		parseValue(value);

		// Set the modified flag
		this.modified = this.modified || (! this.value.equals(value));
		this.value = value;
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
		Document document = definition.getOwnerDocument();
		Element valueElement = document.createElementNS(null, GCVDtd.TAG_VALUE);
		// Marks the text with xml:space=preserve so its whitespace is flagged as significant.
		valueElement.setAttributeNS(GCVDtd.XML_NAMESPACE, GCVDtd.ATTR_XML_SPACE, GCVDtd.VAL_PRESERVE);
		valueElement.appendChild(document.createTextNode(value));
		definition.appendChild(valueElement);
	}
}
