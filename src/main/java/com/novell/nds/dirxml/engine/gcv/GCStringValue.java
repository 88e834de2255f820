package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.util.XMLCharDefs;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GCStringValue extends GCValue
{
	private String value = "";
	private boolean multiline = false;

	public GCStringValue(String name)
	throws GCVArgumentException
	{
		super(name, TYPE_STRING);
	}

	/**
	 * Used to read a GCStringValue from xml.
	 */
	GCStringValue(String name, Element definition)
	throws GCVException
	{
		super(name, TYPE_STRING);

		// See if this is a multiline value
		String mlString = definition.getAttributeNS(null, GCVDtd.ATTR_MULTILINE);
		// Only the exact text of VAL_TRUE turns multiline on. A missing attribute comes back as an
		// empty string and leaves it off.
		if (mlString != null && GCVDtd.VAL_TRUE.equals(mlString))
			multiline = true;

		// Find the TAG_VALUE element and set the text as the content
		Element val = (Element) definition.getElementsByTagNameNS(null, GCVDtd.TAG_VALUE).item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));
		
		resetModified();
	}

	/**
	 * The empty string is accepted. Only null and characters outside XML are rejected.
	 */
	public void parseValue(String value)
	throws GCVException
	{
		// Null strings are not valid
		if (value == null)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);

		// Strings must be made up of legal XML chars
		for (int i = 0; i < value.length(); i++)
		{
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

		// set the modified flag
		this.modified = this.modified || ! this.value.equals(value);
		this.value = value;
	}

	public boolean getMultiline()
	{
		return multiline;
	}

	public void setMultiline(boolean multiline)
	{
		// Set modified flag
		this.modified = this.modified || this.multiline != multiline;
		this.multiline = multiline;
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
		Document document = definition.getOwnerDocument();

		// The attribute is written only when true, so false reads back the same as absent.
		if (getMultiline())
			definition.setAttributeNS(null, GCVDtd.ATTR_MULTILINE, GCVDtd.VAL_TRUE);

		Element valueElement = document.createElementNS(null, GCVDtd.TAG_VALUE);
		// xml:space preserve keeps surrounding whitespace, including line breaks in multiline
		// values.
		valueElement.setAttributeNS(GCVDtd.XML_NAMESPACE, GCVDtd.ATTR_XML_SPACE, GCVDtd.VAL_PRESERVE);
		valueElement.appendChild(document.createTextNode(value));
		definition.appendChild(valueElement);
	}
}
