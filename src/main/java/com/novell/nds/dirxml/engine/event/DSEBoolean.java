package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCBooleanValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class is a presentation object that represents an State
attribute value.  Objects of this type are used by
Entry objects.  They may also be updated into the vrd cache.
This class is used to complete the processing of <add-attr> and <modify-attr>
operations.
 */
public final class DSEBoolean extends JCBooleanValue
                              implements DSEAttributeValue
{
  /**
   * Empty value with only name and syntax set, for the factory to fill.
   */
  protected DSEBoolean(String _attributeName)
  {
    attributeName = _attributeName;
    syntax = 7;
  }

  /**
  * This routine may be used to construct a value object
  *from the input stream.
  *
  * @param eis is an input stream, positioned just after the byte holding
  * the Nds syntax value of the value object.
  *
  * @throws IOException if there is an error reading the input stream.
  */
  protected DSEBoolean(DxEventInputStream eis, String _attributeName) throws IOException
  {
    attributeName = _attributeName;
    syntax = 7;
    // The stream holds a 32-bit number, and any nonzero value means true.
    setState(eis.read_uint32() != 0 ? true : false);
  }

  public DSEBoolean(JCBooleanValue value)
  {
    super(value.attributeName,
          value.operation,
          value.flags,
          value.timestamp,
          value.getState());
  }

  public String getAttrName()
  {
    return attributeName;
  }


  /**
  * Format this value as an Xml element.
  *
  * @param parentElement is the element to contain the subelement representing
  * the value.  If it is a document, the root element is created
  * as the only child of the document, otherwise it is an element added to
  * parentElement
  */
  public void toXML(Element parentElement)
                 throws DOMException
  {
    DSEUtil.createValueElement(parentElement,
                               "state",
                               getState() ? "true" :
                                            "false");
  }

  /**
  * Compares two values for equality.
  *
  * @param element the DSEBoolean Dse file attribute value
  *
  * @return true if the values are equal
  */
  public boolean equals(Element element)
  {
    // A string that fails validation compares unequal rather than throwing.
    try
    {
      String strValue = DSEUtil.validateString(element);
      boolean fState;
      // False is "no", "false", "n" or "f" in any case, exactly "0", or empty. Everything else,
      // such as "off" or "2", is true.
      if (strValue.equalsIgnoreCase("no") ||
          strValue.equalsIgnoreCase("false") ||
          strValue.equalsIgnoreCase("n") ||
          strValue.equalsIgnoreCase("f") ||
          strValue.equals("0") ||
          (strValue.length() == 0))
      {
        fState = false;
      }
      else
      {
        fState = true;
      }
      return getState() == fState;
    }
    catch (VRDException vrde)
    {
    }
    return false;
  }


  /**
  * This routine may be used to construct a value object
  *from the input XML stream.
  *
  * @param element is an Xml element that carries the object's
  * attribute values.  If it is a document, the root element is the only
  * child of the document, otherwise it is an element added to
  * parentElement (see to Xml above)
  */
  public void fromXML(Element element)
                 throws DOMException,
                        VRDException
  {
      String strValue = DSEUtil.validateString(element);
      // This rule must stay the same as in equals(Element), or a value could differ from the XML
      // it was read from.
      if (strValue.equalsIgnoreCase("no") ||
          strValue.equalsIgnoreCase("false") ||
          strValue.equalsIgnoreCase("n") ||
          strValue.equalsIgnoreCase("f") ||
          strValue.equals("0") ||
          (strValue.length() == 0))
      {
        setState(false);
      }
      else
      {
        setState(true);
      }
  }

  /**
  * Encrypt the current value using the supplied key
  *
  * @param key is the encryption key to use
  *
  * @throws VRDException if there is an error encrypting the value
  */
  public void encrypt(byte[] key)
  throws VRDException
  {
  }

  /**
  * Decrypt the current value using the supplied key
  *
  * @param key is the encryption key to use
  *
  * @throws VRDException if there is an error decrypting the value
  */
  public void decrypt(byte[] key)
  throws VRDException
  {
  }

  public int hashCode()
  {
    // Matches compareTo, which sees only the state.
    return getState() ? 1 : 0;
  }

  // DSEAttributeValue
  public int getSyntax()
  {
    return syntax;
  }

  // DSEAttributeValue
  public boolean equals(DSEAttributeValue otherValue)
  {
    return compareTo(otherValue) == 0;
  }

  public int compareTo(Object o)
  {
    if (!(o instanceof JCValue))
    {
      return -1;
    }
    int delta = syntax - ((JCValue)o).syntax;
    if (delta != 0)
    {
      return delta;
    }
    JCBooleanValue otherValue = (JCBooleanValue)o;
    // False sorts before true: 0 - 1 = -1.
    return (getState() ? 1 : 0) - (otherValue.getState() ? 1 : 0);
  }

}
