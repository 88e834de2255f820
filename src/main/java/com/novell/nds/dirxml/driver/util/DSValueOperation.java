package com.novell.nds.dirxml.driver.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DSValueOperation class
 */
public class DSValueOperation
{
  /**
   * ADD, DELETE and DELETE_ALL equal ADD_VALUE, REMOVE_VALUE and REMOVE_ALL_VALUES, so
   * getOperationType results compare correctly against either set.
   */
  public static final int UNKNOWN = 0;
  public static final int ADD     = 1;
  public static final int DELETE  = 2;
  public static final int DELETE_ALL = 3;

  /**
   * addValue represent add-value operation type
   */
  public static final int ADD_VALUE = 1;
  /**
   * removeValue represent remove-value operation type
   */
  public static final int REMOVE_VALUE = 2;
  /**
   * removeAllValues represent remove-all-values operation type
   */
  public static final int REMOVE_ALL_VALUES = 3;

  private int    operationType = UNKNOWN;
  private Vector values        = null;
  private Element entry        = null;

  /**
  * Constructor method.
  *
  *<p>This constructor method accepts a parameter of type <i>Element</i> that represents
  * an element in an NDS XDS document.</p>
  * @param   element  an element in an XDS document.
  */
  public DSValueOperation( Element element )
  {
    String tagName = element.getTagName();
    entry = element;
    if ( tagName.equalsIgnoreCase( "add-value" ))
    {
      operationType = ADD;
    }
    else if ( tagName.equalsIgnoreCase( "remove-value" ))
    {
      operationType = DELETE;
    }
    else if ( tagName.equalsIgnoreCase( "remove-all-values" ))
    {
      operationType = DELETE_ALL;
    }
    else
    {
      // For an unrecognised tag, the type stays UNKNOWN and values stays null. entry is already
      // set, so getDOMElement still returns the element.
      return;
    }
    NodeList elements = element.getChildNodes();
    if ( elements == null )
    {
        return;
    }

    int elementCount = elements.getLength();
    // An element with no element children gives an empty Vector, not null.
    values = new Vector(elementCount);
    for ( int i=0 ; i<elementCount ; i++ )
    {
        Node node = elements.item( i );
        short nodeType = node.getNodeType();
        if ( nodeType == Node.ELEMENT_NODE )
        {
            element = (Element) (elements.item(i));
            values.addElement( new DSValue( element ));
        }
    }
  }

  /**
  * This method returns current operation type.
  * @return an integer representing the operation type.
  */
  public int getOperationType()
  {
      return operationType;
  }

  /**
  * This method returns all child <i>DSValue</i> objects.
  * @return an object of <i>Vector</i> class.
  */
  public Vector getValues()
  {
      return values;
  }

  /**
  * This method returns the first <i>DSValue</i> object.
  * @return an object of <i>DSValue</i> class.
  */
  public DSValue getFirstValue()
  {
      // Requires at least one value: a null values field throws NullPointerException, and an empty
      // one throws ArrayIndexOutOfBoundsException.
      return (DSValue) (values.elementAt(0));
  }

  /**
  * This method returns the last <i>DSValue</i> object.
  * @return an object of <i>DSValue</i> class.
  */
  public DSValue getLastValue()
  {
    // An empty Vector still makes lastElement throw NoSuchElementException.
    if ( values == null )
    {
      return null;
    }
    return (DSValue) (values.lastElement());
  }

  /**
  * This method returns the corresponding Element.
  * @return The corresponding Element.
  */
  public Element getDOMElement()
  {
    return entry;
  }
}
