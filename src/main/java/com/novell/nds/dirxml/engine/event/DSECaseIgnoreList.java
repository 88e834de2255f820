package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.xsl.util.Util;

import java.io.IOException;

import novell.jclient.JCCIlistValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A case-ignore list value. The strings end at the first null entry, and any entries after it are
 * ignored by toXML, equals, encrypt, decrypt and hashCode.
 */
public final class DSECaseIgnoreList
	extends JCCIlistValue
	implements DSEAttributeValue
{
	protected DSECaseIgnoreList(String _attributeName)
	{
		attributeName = _attributeName;
		syntax = 6;
	}

	protected DSECaseIgnoreList(DxEventInputStream eis,String _attributeName)
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 6;
		// The stream holds a count and then that many strings, which are appended in order.
		int count = eis.readUTF8Length();
		if (count == 0)
		{
			// An empty list is an array of 10 null strings.
			this.setStrings(new String[10]);
		}
		else
		{
			for (int i = 0; i < count; i++)
				addString(eis.readString());
		}
	}

	public DSECaseIgnoreList(JCCIlistValue value)
	{
		super(	value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getStrings());
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML(Element parentElement) throws DOMException
	{
		String[] value = getStrings();

		// The list may be padded with nulls; only the values before
		// the first null count.
		int count = (value == null) ? 0 : value.length;
		// Setting count to i also ends the loop. For example, {"a","b",null,"c"} gives a count of
		// 2, and "c" is ignored.
		for (int i = 0; i < count; i++)
			if (value[i] == null)
				count = i;

		String[] strValues = new String[count];
		String[] strNames = new String[count];

		for (int i = 0; i < count; i++)
		{
			strNames[i] = "string";
			strValues[i] = value[i];
		}

		DSEUtil.createAggregateValueElement(parentElement, strNames, strValues);
	}

	public boolean equals(Element _element)
	{
		try
		{
			// Components are matched by position, so the i-th component is checked against the
			// i-th string. A component named anything other than "string" throws a VRDException,
			// which is caught below and gives false.
			NodeList ndList = _element.getElementsByTagNameNS(null, "component");
			String[] value = getStrings();

			// The list may be padded with nulls; only the values before
			// the first null count.
			int count = (value == null) ? 0 : value.length;
			for (int i = 0; i < count; i++)
				if (value[i] == null)
					count = i;

			if (ndList.getLength() == count)
			{
				for (int i = 0;i < count;i++)
				{
					Element element = (Element)ndList.item(i);
					if (element != null)
					{
						String strName = element.getAttributeNS(null,"name");
						if (strName != null && !strName.equals("string"))
							throw new VRDException(Errors.E_UNEXPECTED_ATTR_VALUE,new Object[]{element.getNodeName(),"name",strName,"string"});

						if (!(Util.getXSLStringValue(element).equals(value[i])))
							return false;
					}
				}
				return true;
			}
			else
				return false;
		}
		catch(VRDException ve)
		{
			return false;
		}
	}

	public void fromXML(Element _element) throws DOMException, VRDException
	{
			NodeList ndList = _element.getElementsByTagNameNS(null,"component");

			// Start from an empty list of 10 null strings.
			setStrings(new String[10]);

			// Each component is appended with addString. A component with a wrong name throws
			// after the earlier ones have already been added.
			for (int i=0;i<ndList.getLength();i++)
			{
				Element element = (Element)ndList.item(i);
				String strName = element.getAttributeNS(null,"name");
				if (strName != null && !strName.equals("string"))
					throw new VRDException(Errors.E_UNEXPECTED_ATTR_VALUE,new Object[]{element.getNodeName(),"name",strName,"string"});

				addString(Util.getXSLStringValue(element));
			}
	}

	public void encrypt(byte[] key)
		throws VRDException
	{
		String[] value = getStrings();

		// The list may be padded with nulls; only the values before
		// the first null count.
		int count = (value == null) ? 0 : value.length;
		for (int i = 0; i < count; i++)
			if (value[i] == null)
				count = i;

		// The result holds exactly count entries with no null padding, so the padding is dropped
		// here.
		String[] eValues = new String[count];
		for (int i = 0; i < count; i++)
			eValues[i] = DSEUtil.encrypt(value[i], key);

		setStrings(eValues);
	}

	public void decrypt(byte[] key)
		throws VRDException
	{
		String[] value = getStrings();

		// The list may be padded with nulls; only the values before
		// the first null count.
		int count = (value == null) ? 0 : value.length;
		for (int i = 0; i < count; i++)
			if (value[i] == null)
				count = i;

		String[] dValues = new String[count];
		for (int i = 0; i < count; i++)
			dValues[i] = DSEUtil.decrypt(value[i], key);

		setStrings(dValues);
	}

	/**
	 * The hash is a sum of upper-cased string hashes, so it does not depend on case or on the
	 * order of the strings. A null array hashes to 0.
	 */
	public int hashCode()
	{
		int hash = 0;

		String[] value = getStrings();

		if (value != null)
			for (int i = 0; i < value.length && value[i] != null; i++)
				hash += value[i].toUpperCase().hashCode();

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
	 * A value that is not a JCValue sorts as -1, and values of different syntax are ordered by
	 * syntax number. The strings themselves are compared ignoring case, and when one list is a prefix
	 * of the other, the list with fewer non-null entries sorts first.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof JCValue))
			return -1;

		int delta = syntax - ((JCValue)o).syntax;
		if (delta != 0)
			return delta;

		JCCIlistValue otherValue = (JCCIlistValue)o;

		String[] leftStrings = getStrings();
		String[] rightStrings = otherValue.getStrings();
		// A null array on this side sorts after the other value, and a null array on the other
		// side sorts before it.
		if (leftStrings == null)
			return 1;
		if (rightStrings == null)
			return -1;
		int leftValid = 0;
		int rightValid = 0;
		for (int i = 0; i < leftStrings.length; i++)
			if (leftStrings[i] != null)
				leftValid++;
		for (int i = 0; i < rightStrings.length; i++)
			if (rightStrings[i] != null)
				rightValid++;

		for (int i = 0; i < leftValid && i < rightValid; i++)
		{
			if (leftStrings[i] != null && rightStrings[i] != null)
			{
				delta = leftStrings[i].compareToIgnoreCase(rightStrings[i]);
				if (delta != 0)
					return delta;
			}
		}
		return leftValid - rightValid;
	}
}
