/*
 * Parses one XML element into an operation record, choosing the kind by comparing the tag name
 * case-insensitively. Depending on the tag it keeps an attribute or class name, a Vector of
 * DSValue objects, a Vector of DSValueOperation objects, nested DSAttribute conditions, or the
 * first text of a password or query token. All parsing happens in the constructor, and the getters
 * only expose the results; fields that the tag does not fill stay null. The element's XML
 * attributes are kept for later lookup by name, with or without a namespace.
 */
package com.novell.nds.dirxml.driver.util;

import java.util.ArrayList;
import java.util.Vector;

public class DSAttribute
{
    /**
     * Owning entry, passed unchanged to nested condition attributes.
     */
    private DSEntry dsEntry;

	/**
	 * Holds one of the constants below, and stays UNKNOWN for any unrecognised tag.
	 */
	private int operationType;

	private String sClassName;

	private String sAttributeName;

	/**
	 * Filled only for modify-attr.
	 */
	private Vector valueOperations = null;

	/**
	 * Filled only for add-attr, attr and search-attr.
	 */
	private Vector values = null;

	private String sPassword = null;

	private String sQueryTokenValue = null;

	/**
	 * Nested conditions, filled only for search-condition.
	 */
	private ArrayList<DSAttribute> children = null;

	private org.w3c.dom.NamedNodeMap xmlAttributes;

	public final static int UNKNOWN = 0;

	public final static int ADD_ATTR = 1;

	public final static int MODIFY_ATTR = 3;

	public final static int SEARCH_CLASS = 4;

	public final static int SEARCH_ATTR = 5;

	public final static int READ_ATTR = 6;

	public final static int READ_PARENT = 7;

	public final static int PASSWORD = 8;

	public final static int MIGRATE_INTO_NDS = 9;

	public final static int INSTANCE_ATTR = 10;

	public final static int QUERY_TOKEN = 11;

	public final static int SEARCH_CONDITION = 12;

	public DSAttribute(DSEntry dsEntry, String sTagName,
			org.w3c.dom.Element element)
	{
		operationType = UNKNOWN;
        this.dsEntry = dsEntry;
		// Captured for every tag before the branch, so getXmlAttrValue works even for unrecognised
		// tags.
		xmlAttributes = element.getAttributes();
		if (sTagName.equalsIgnoreCase("add-attr"))
		{
			operationType = ADD_ATTR;
			String attrName = element.getAttribute("attr-name");
			// getAttribute yields the empty string when attr-name is absent, so in that case
			// sAttributeName stays null.
			if ((attrName != null) && (!attrName.equals("")))
				sAttributeName = new String(attrName);
			org.w3c.dom.NodeList children = element.getChildNodes();
			if (children == null)
			{
				return;
			}
			int noOfChildren = children.getLength();
			// The Vector is sized by the total child count, but only element children become
			// DSValue objects, so whitespace text between values is skipped. For example, the
			// children text, value element, text produce one DSValue.
			values = new Vector(noOfChildren);
			for (int i = 0; i < noOfChildren; i++)
			{
				short nodeType = (children.item(i)).getNodeType();
				if (nodeType == org.w3c.dom.Node.ELEMENT_NODE)
				{
					// element is reused as the loop variable; xmlAttributes was read earlier, so
					// it still reflects the outer element.
					element = (org.w3c.dom.Element) (children.item(i));
					values.addElement(new DSValue(element));
				}
			}
		}
		else if (sTagName.equalsIgnoreCase("attr"))
		{
			// attr is parsed exactly like add-attr but is marked INSTANCE_ATTR.
			operationType = INSTANCE_ATTR;
			String attrName = element.getAttribute("attr-name");
			if ((attrName != null) && (!attrName.equals("")))
				sAttributeName = new String(attrName);
			org.w3c.dom.NodeList children = element.getChildNodes();
			if (children == null)
			{
				return;
			}
			int noOfChildren = children.getLength();
			values = new Vector(noOfChildren);
			for (int i = 0; i < noOfChildren; i++)
			{
				short nodeType = (children.item(i)).getNodeType();
				if (nodeType == org.w3c.dom.Node.ELEMENT_NODE)
				{
					element = (org.w3c.dom.Element) (children.item(i));
					values.addElement(new DSValue(element));
				}
			}
		}
		else if (sTagName.equalsIgnoreCase("modify-attr"))
		{
			operationType = MODIFY_ATTR;
			String attrName = element.getAttribute("attr-name");
			if ((attrName != null) && (!attrName.equals("")))
				sAttributeName = new String(attrName);
			org.w3c.dom.NodeList children = element.getChildNodes();
			if (children == null)
			{
				return;
			}
			int noOfChildren = children.getLength();
			// modify-attr children become value operations rather than values, so values stays
			// null for this tag.
			valueOperations = new Vector(noOfChildren);
			for (int i = 0; i < noOfChildren; i++)
			{
				short nodeType = (children.item(i)).getNodeType();
				if (nodeType == org.w3c.dom.Node.ELEMENT_NODE)
				{
					element = (org.w3c.dom.Element) (children.item(i));
					valueOperations.addElement(new DSValueOperation(element));
				}
			}
		}
		else if (sTagName.equalsIgnoreCase("search-class"))
		{
			operationType = SEARCH_CLASS;
			String sClsName = element.getAttribute("class-name");
			if ((sClsName != null) && (!sClsName.equals("")))
				sClassName = sClsName;
		}
		else if (sTagName.equalsIgnoreCase("search-condition"))
		{
			operationType = SEARCH_CONDITION;
			org.w3c.dom.NodeList children = element.getChildNodes();
			if (children == null)
			{
				return;
			}
			int noOfChildren = children.getLength();
			this.children = new ArrayList<DSAttribute>(noOfChildren);
			for (int i = 0; i < noOfChildren; i++)
			{
				short nodeType = (children.item(i)).getNodeType();
				if (nodeType == org.w3c.dom.Node.ELEMENT_NODE)
				{
					element = (org.w3c.dom.Element) (children.item(i));
					String sElementTagName = element.getTagName();
					// Each element child is parsed recursively under its own tag, so conditions
					// can nest to any depth and all share the same entry.
					this.children.add(new DSAttribute(this.dsEntry, sElementTagName, element));
				}
			}
		}
		else if (sTagName.equalsIgnoreCase("search-attr"))
		{
			operationType = SEARCH_ATTR;
			String attrName = element.getAttribute("attr-name");
			if ((attrName != null) && (!attrName.equals("")))
				sAttributeName = new String(attrName);
			org.w3c.dom.NodeList children = element.getChildNodes();
			if (children == null)
			{
				return;
			}
			int noOfChildren = children.getLength();
			values = new Vector(noOfChildren);
			for (int i = 0; i < noOfChildren; i++)
			{
				short nodeType = (children.item(i)).getNodeType();
				if (nodeType == org.w3c.dom.Node.ELEMENT_NODE)
				{
					element = (org.w3c.dom.Element) (children.item(i));
					values.addElement(new DSValue(element));
				}
			}
		}
		else if (sTagName.equalsIgnoreCase("read-attr"))
		{
			operationType = READ_ATTR;
			// Only the name is kept, because read-attr carries no values.
			String sAttrName = element.getAttribute("attr-name");
			if ((sAttrName != null) && (!sAttrName.equals("")))
				sAttributeName = sAttrName;
		}
		else if (sTagName.equalsIgnoreCase("migrate-into-nds"))
		{
			operationType = MIGRATE_INTO_NDS;
		}
		else if (sTagName.equalsIgnoreCase("read-parent"))
		{
			operationType = READ_PARENT;
		}
		else if (sTagName.equalsIgnoreCase("password"))
		{
			// Every password operation targets this fixed attribute name.
			sAttributeName = "Netscape$Password";
			operationType = PASSWORD;
			// Only the first direct text child is taken; without one, sPassword stays null.
			org.w3c.dom.Text tx = InputDocument.getFirstChildText(element);
			if (tx != null)
				sPassword = tx.getData();
		}
		else if (sTagName.equalsIgnoreCase("query-token"))
		{
			operationType = QUERY_TOKEN;
			org.w3c.dom.Text tx = InputDocument.getFirstChildText(element);
			if (tx != null)
				sQueryTokenValue = tx.getData();
		}
	}

	public int getOperationType()
	{
		return operationType;
	}

	public String getClassName()
	{
		return sClassName;
	}

	public String getAttributeName()
	{
		return sAttributeName;
	}

	public Vector getValues()
	{
		return values;
	}

	public ArrayList<DSAttribute> getChildren()
	{
		return children;
	}

	public DSValue getFirstValue()
	{
		// Returns null when no value list was built, which happens for every tag except add-attr,
		// attr and search-attr.
		if (values == null)
			return null;
		return (DSValue) values.elementAt(0);
	}

	public DSValue getLastValue()
	{
		if (values == null)
			return null;
		return (DSValue) values.lastElement();
	}

	public Vector getValueOperations()
	{
		return valueOperations;
	}

	public DSValueOperation getFirstValueOperation()
	{
		// Returns null for every tag except modify-attr.
		if (valueOperations == null)
			return null;
		return (DSValueOperation) valueOperations.elementAt(0);
	}

	public DSValueOperation getLastValueOperation()
	{
		if (valueOperations == null)
			return null;
		return (DSValueOperation) valueOperations.lastElement();
	}

	public String getPassword()
	{
		return sPassword;
	}

	public String getQueryTokenValue()
	{
		return sQueryTokenValue;
	}
	
	public org.w3c.dom.NamedNodeMap getXmlAttributes()
	{
		return xmlAttributes;
	}

	public String getXmlAttrValue(String sAttrName)
	{
		// Searches linearly by full node name, case-insensitively, so a prefixed attribute must be
		// asked for with its prefix. The first match wins, and null means absent.
		if (xmlAttributes == null) return null;

		org.w3c.dom.Attr attribute = null;
		String nodeName = null;
		
		int attributeCount = xmlAttributes.getLength();
		for (int i=0; i<attributeCount; i++)
		{
			attribute = (org.w3c.dom.Attr)xmlAttributes.item(i);
			nodeName = attribute.getNodeName();
			if (nodeName.equalsIgnoreCase(sAttrName))
				return attribute.getNodeValue();
		}
		return null;
	}

	public String getXmlAttrValueInNameSpace(String sAttrName, String sNameSpace)
	{
		// Matches the local name case-insensitively, then requires the attribute's namespace to
		// equal sNameSpace exactly, or both to be absent. An empty NamespaceName counts as no
		// namespace.
		if (xmlAttributes == null) return null;

		org.w3c.dom.Attr attribute = null;
		String nodeName = null;
		
		int attributeCount = xmlAttributes.getLength();
		for (int i=0; i<attributeCount; i++)
		{
			attribute = (org.w3c.dom.Attr)xmlAttributes.item(i);
			nodeName = com.novell.xml.dom.DOMUtil.getLocalName(attribute);
			if (nodeName.equalsIgnoreCase(sAttrName))
			{
				String nameSpace = null;
				com.novell.xml.util.NamespaceName nameSpaceName = com.novell.xml.dom.DOMUtil.getNamespaceName(attribute);
				if ((nameSpaceName != null) && (!nameSpaceName.isEmpty()))
					nameSpace = nameSpaceName.getString();
				if (((nameSpace != null) && (nameSpace.equals(sNameSpace))) || ((sNameSpace == null) && (nameSpace == null)))
					return attribute.getNodeValue();
			}
		}
		return null;
	}
}
