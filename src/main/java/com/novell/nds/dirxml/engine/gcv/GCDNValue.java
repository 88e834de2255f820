/*
 * Holds DN text together with optional dn-type, dn-delims and dn-space settings, read from and
 * written back to a definition element. The reading constructor checks each attribute, loads the
 * first value child through setValue, and then clears the modified flag. setValue checks the text
 * with parseValue before storing it.
 */
package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.util.XMLCharDefs;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A distinguished name value. The definition may say in which form the DN is written
 * (<code>dn-type</code>: ldap, slash, qualified-slash, dot, qualified-dot, or custom with
 * <code>dn-delims</code>) and in which name space it lies (<code>dn-space</code>: dirxml or
 * application).
 */
public class GCDNValue extends GCValue
{
	/**
	 * Starts as "" rather than null, so the equals call in setValue always has a receiver.
	 */
	private String value = "";
	/**
	 * Null means the attribute was absent; addTypeXml writes only the fields that are non-null.
	 */
	private String dnType = null;
	private String dnDelims = null;
	private String dnSpace = null;

	public GCDNValue(String name)
	throws GCVArgumentException
	{
		super(name, TYPE_DN);
	}

	/**
	 * Used to read a GCDNValue from xml.
	 */
	GCDNValue(String name, Element definition)
	throws GCVException
	{
		super(name, TYPE_DN);

		// An absent attribute reads as "", so only a present one is checked. Custom needs valid
		// delimiters; any other name must be known to XdsDN.getDelims.
		String attr = definition.getAttributeNS(null, GCVDtd.ATTR_DN_TYPE);
		if (attr.length() > 0) {
			if (GCVDtd.VAL_CUSTOM.equals(attr)) {
				String delims = definition.getAttributeNS(null, GCVDtd.ATTR_DN_DELIMS);
				if (!XdsDN.validateDelims(delims.toCharArray()))
					throw new GCVXmlParseException(GCVException.ERR_BAD_DN_DELIMS,
					                               new Object[] { delims }, definition);
				dnDelims = delims;
			} else if (XdsDN.getDelims(attr) == null) {
				throw new GCVXmlParseException(GCVException.ERR_BAD_DN_FORMAT,
				                               new Object[] { attr }, definition);
			}
			dnType = attr;
		}

		attr = definition.getAttributeNS(null, GCVDtd.ATTR_DN_SPACE);
		if (attr.length() > 0) {
			if (!GCVDtd.VAL_DIRXML.equals(attr) && !GCVDtd.VAL_APPLICATION.equals(attr))
				throw new GCVXmlParseException(GCVException.ERR_BAD_DN_SPACE,
				                               new Object[] { attr }, definition);
			dnSpace = attr;
		}

		// Only the first value element is read; with none, the value stays "".
		Element val = (Element) definition.getElementsByTagNameNS(null, GCVDtd.TAG_VALUE).item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));

		// Loading from XML should not count as a change.
		resetModified();
	}

	/**
	 * Any text of legal XML characters is taken, the empty DN included.
	 */
	public void parseValue(String value)
	throws GCVException
	{
		if (value == null)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);

		for (int i = 0; i < value.length(); i++)
		{
			if (! XMLCharDefs.isXMLChar(value.charAt(i)))
				throw new GCValueParseException(GCVException.ERR_VALUE_INVALID_CHAR, i, this);
		}
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	throws GCVException
	{
		parseValue(value);

		// Once set, modified stays true; storing identical text leaves it unchanged.
		this.modified = this.modified || ! this.value.equals(value);
		this.value = value;
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
		Document document = definition.getOwnerDocument();

		if (dnType != null)
			definition.setAttributeNS(null, GCVDtd.ATTR_DN_TYPE, dnType);
		if (dnDelims != null)
			definition.setAttributeNS(null, GCVDtd.ATTR_DN_DELIMS, dnDelims);
		if (dnSpace != null)
			definition.setAttributeNS(null, GCVDtd.ATTR_DN_SPACE, dnSpace);

		// The value element is appended after any children the definition already has.
		Element valueElement = document.createElementNS(null, GCVDtd.TAG_VALUE);
		valueElement.appendChild(document.createTextNode(value));
		definition.appendChild(valueElement);
	}
}
