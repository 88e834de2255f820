/*
 * Wraps one value or component element of an XDS document, reading its type, text, naming flag and
 * association reference once in the constructor and exposing them through getters, with no setters
 * afterwards. A value element's type attribute selects the numeric type code, and a structured
 * value builds one DSValue per element child, so component children land in the component branch,
 * which keeps a name and text. The element's XML attributes are kept so getXmlAttrValue and
 * getXmlAttrValueInNameSpace can look up any other attribute later.
 */
package com.novell.nds.dirxml.driver.util;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.NamespaceName;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * DSValue class
 */
public class DSValue
{
    /**
     * Stays TYPE_UNKNOWN for an unrecognised type attribute and for a tag that is neither value
     * nor component.
     */
    private int valueType          = TYPE_UNKNOWN;
    /**
     * Holds the type attribute text as given, so type="foo" gives getTypeInString() "foo" while
     * valueType stays TYPE_UNKNOWN and value stays null; a missing type becomes "Unknown".
     */
    private String sValueType      = "unknown";
    private String value;
    private String associationRef;

    /**
     * Set only for component elements; an empty name attribute is stored as null.
     */
    private String sComponentName;

    /**
     * Child DSValue objects of a structured value in document order; null for every other type.
     */
    private Vector components;

    private boolean namingValue = false;

    private NamedNodeMap xmlAttributes;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_STRING  = 1;
    public static final int TYPE_TELENUMBER = 2;
    public static final int TYPE_INTEGER = 3;
    public static final int TYPE_STATE   = 4;
    public static final int TYPE_COUNTER = 5;
    public static final int TYPE_DN      = 6;
    public static final int TYPE_INTERVAL= 7;
    public static final int TYPE_OCTET   = 8;
    public static final int TYPE_TIME    = 9;
    public static final int TYPE_STRUCTURE = 99;

    public static final int TYPE_COMPONENT = 98; //used in structured-type

    /**
    * Constructor
    *
    * <p>This constructor accepts a parameter of type <i>Element</i> that represents
    * an element in an NDS XDS document.</p>
    *@param element value element
    */
    public DSValue( Element element )
    {
        String sTagName = element.getTagName();

        // Kept for every tag, including tags the branches below ignore, so attribute lookups still
        // work on them.
        xmlAttributes = element.getAttributes();

        if ( sTagName.equalsIgnoreCase( "value" ))
        {
            // isNamingValue
            String sValueNaming = element.getAttribute( "naming" );
            // Compared case-insensitively, so "TRUE" also marks a naming value; any other text or
            // an absent attribute leaves it false.
            if ( sValueNaming != null && sValueNaming.equalsIgnoreCase( "true" ) )
                namingValue = true;

            sValueType = element.getAttribute( "type" );
            // DOM getAttribute returns an empty string for an absent attribute, so absent and
            // empty both fall back to "Unknown", which the case-insensitive test below sends to
            // the unknown branch.
            if ( sValueType == null || sValueType.equals("") )
                sValueType = "Unknown";

            if ( sValueType.equalsIgnoreCase( "string" ))
            {
                valueType = TYPE_STRING;
                // Only the text node returned by getFirstChildText is used; value stays null when
                // it returns null, and each typed branch below repeats this step.
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "teleNumber" ))
            {
                valueType = TYPE_TELENUMBER;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "unknown" ))
            {
                valueType = TYPE_UNKNOWN;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "int" ))
            {
                valueType = TYPE_INTEGER;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "state" ))
            {
                valueType = TYPE_STATE;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "counter" ))
            {
                valueType = TYPE_COUNTER;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "dn" ))
            {
                valueType = TYPE_DN;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();

                // association-ref
                associationRef = element.getAttribute( "association-ref" );
                // An empty association-ref is normalised to null so callers need test only for
                // null.
                if ( associationRef != null && associationRef.equals("") )
                    associationRef = null;
            }
            else if ( sValueType.equalsIgnoreCase( "interval" ))
            {
                valueType = TYPE_INTERVAL;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "octet" ))
            {
                valueType = TYPE_OCTET;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "time" ))
            {
                valueType = TYPE_TIME;
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    value = t.getData();
            }
            else if ( sValueType.equalsIgnoreCase( "structured" ))
            {
                valueType = TYPE_STRUCTURE;

                NodeList elements = element.getChildNodes();
                if ( elements == null )
                    return;

                int elementCount = elements.getLength();
                // Capacity counts every child node, whitespace text included, while only element
                // children are added, so size() can be below elementCount.
                components = new Vector(elementCount);
                for ( int i=0 ; i<elementCount ; i++ )
                {
                    Node node = elements.item( i );
                    short nodeType = node.getNodeType();
                    if ( nodeType == Node.ELEMENT_NODE )
                    {
                        element = (Element) (elements.item(i));
                        // Recursive: a component child takes the component branch below, and a
                        // nested value child is parsed as a full value with its own type.
                        components.addElement( new DSValue( element ));
                    }
                }
            }
        }
        else if ( sTagName.equalsIgnoreCase( "component" ))
        {
            valueType = TYPE_COMPONENT;
            sComponentName = element.getAttribute("name");
            if ( sComponentName != null && sComponentName.equals("") )
                sComponentName = null;
            Text t = InputDocument.getFirstChildText( element );
            if ( t != null )
                value = t.getData();
        }
    }

    /**
    * This method returns the current value type.
    * The values include TYPE_UNKNOWN, TYPE_STRING, and etc.
    * @return an integer representing the value type.
    */
    public int getValueType()
    {
        return valueType;
    }

    /**
     * Same result as getValueType.
     */
    public int getType()
    {
        return valueType;
    }

    public String getTypeInString()
    {
        return sValueType;
    }

    public String getComponentName()
    {
        return sComponentName;
    }

    /**
    * This method returns all child <i>DSValue</i> lists.
    * @return an object of <i>Vector</i> class.
    */
    public Vector getValues()
    {
        // Null unless this is a structured value whose child list was read.
        return components;
    }

    /**
    * This method returns the value in String.
    * @return value in String.
    */
    public String getValue()
    {
        return value;
    }

    public String getAssociationRef()
    {
        return associationRef;
    }

    public boolean isNamingValue()
    {
        return namingValue;
    }

    @Override
    public String toString()
    {
        // Returns the raw text, which is null for structured values and for elements without text.
        return value;
    }

    /**
      * This method returns XmlAttributes.
      * @return an NamedNodeMap of  XML attributes.
      */
    public NamedNodeMap getXmlAttributes()
    {
         return xmlAttributes;
    }

    public String getXmlAttrValue( String sAttrName )
    {
      if ( xmlAttributes == null )
        return null;
      Node node = null;
      Attr attribute = null;
      String nodeName = null;

      int attributeCount = xmlAttributes.getLength();
      for( int i = 0; i < attributeCount; i ++ )
      {
        node = xmlAttributes.item(i);
        attribute = (Attr) node;
        // getNodeName includes any prefix, so a prefixed attribute such as x:scope does not match
        // "scope"; names match case-insensitively and the first hit in map order wins.
        nodeName = attribute.getNodeName();

        if ( nodeName.equalsIgnoreCase( sAttrName ))
        {
          return attribute.getNodeValue();
        }
      }
      return null;
    }

    public String getXmlAttrValueInNameSpace( String sAttrName, String sNameSpace )
    {
        if ( xmlAttributes == null )
            return null;

        Node node = null;
        Attr attribute = null;
        String nodeName = null;

        int attributeCount = xmlAttributes.getLength();
        for( int i=0; i<attributeCount; i++ )
        {
          node = xmlAttributes.item(i);

          attribute = (Attr) node;
          // Unlike getXmlAttrValue, this compares the local name, so the prefix is ignored and the
          // namespace decides the match.
          nodeName = DOMUtil.getLocalName (attribute);
          if ( nodeName.equalsIgnoreCase( sAttrName ))
          {
              String nameSpace = null;
              NamespaceName nameSpaceName = DOMUtil.getNamespaceName (attribute);
              // An empty namespace name counts as no namespace.
              if ( nameSpaceName != null && !nameSpaceName.isEmpty() )
                  nameSpace = nameSpaceName.getString();
              // The namespace test is exact and case-sensitive, unlike the name test; a null
              // sNameSpace matches only attributes with no namespace, so ("scope", null) skips
              // x:scope in any namespace.
              if ( (nameSpace != null && nameSpace.equals (sNameSpace) ) ||
                   (sNameSpace==null && nameSpace == null) )
                  return attribute.getNodeValue();
          }
        }
        return null;
    }
}
