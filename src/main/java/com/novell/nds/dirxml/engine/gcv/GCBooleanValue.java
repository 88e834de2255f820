/*
 * Holds one boolean configuration value, read from a definition element's value child and written
 * back as text. Every string passes through parseValue before it is stored, and setValue records
 * whether the stored value changed.
 */
package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A true/false configuration value, written as the text "true" or "false".
 */
public class GCBooleanValue extends GCValue
{
	private boolean value = false;

	public GCBooleanValue(String name)
	throws GCVArgumentException
	{
		super(name, TYPE_BOOLEAN);
	}

	/**
	 * Used to read a GCBooleanValue from xml.
	 */
	GCBooleanValue(String name, Element definition)
	throws GCVException
	{
		super(name, TYPE_BOOLEAN);

		// Only the first value element is read; if there is none, the value stays false.
		Element val = (Element) definition.getElementsByTagNameNS(null, GCVDtd.TAG_VALUE).item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val).trim());

		// Loading from XML is not counted as a change.
		resetModified();
	}

	/**
	 * Only "true" and "false" are accepted.
	 */
	public void parseValue(String value)
	throws GCVException
	{
		if (value == null || value.length() == 0)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);

		// The match is exact and case-sensitive, so "TRUE" is out of range.
		if (! GCVDtd.VAL_TRUE.equals(value) && ! GCVDtd.VAL_FALSE.equals(value))
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
	}

	public String getValue()
	{
		return value ? GCVDtd.VAL_TRUE : GCVDtd.VAL_FALSE;
	}

	public void setValue(String value)
	throws GCVException
	{
		parseValue(value);

		boolean newValue = GCVDtd.VAL_TRUE.equals(value);
		// Setting the same value again leaves the flag as it was, and once set it stays set.
		this.modified = this.modified || this.value != newValue;
		this.value = newValue;
	}

	public boolean getBooleanValue()
	{
		return value;
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
		Document document = definition.getOwnerDocument();

		Element valueElement = document.createElementNS(null, GCVDtd.TAG_VALUE);
		valueElement.appendChild(document.createTextNode(getValue()));
		definition.appendChild(valueElement);
	}
}
