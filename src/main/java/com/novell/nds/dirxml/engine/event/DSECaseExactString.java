package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCCEstringValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class is a presentation object that represents an XDS format
case exact string attribute value.  Objects of this type are used by
Entry objects.  They may also be updated into the vrd cache.
This class is used to complete the processing of <add-attr> and <modify-attr>
operations.
 */
public final class DSECaseExactString extends JCCEstringValue
                                      implements DSEAttributeValue
{
  /**
   * Empty value with only name and syntax set, for the factory to fill.
   */
  protected DSECaseExactString(String _attributeName)
  {
    attributeName = _attributeName;
    syntax = 2;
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
  protected DSECaseExactString(DxEventInputStream eis, String _attributeName) throws IOException
  {
    attributeName = _attributeName;
    syntax = 2;
    // The string follows the stream header directly, with no further fields.
    setString(eis.readString());
  }

  public DSECaseExactString(JCCEstringValue value)
  {
    super(value.attributeName,
          value.operation,
          value.flags,
          value.timestamp,
          value.getString());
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
                               "string",
                               getString());
  }

  /**
  * Compares two values for equality.
  *
  * @param element the DSECaseExactString Dse file attribute value
  *
  * @return true if the values are equal
  */
  public boolean equals(Element element)
  {
    try
    {
      // Case-sensitive, unlike the case-ignore syntaxes. An invalid element gives false.
      return DSEUtil.validateString(element).equals(getString());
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
      setString(DSEUtil.validateString(element));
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
    setString(DSEUtil.encrypt(getString(), key));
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
    setString(DSEUtil.decrypt(getString(), key));
  }

  public int hashCode()
  {
    int hash = 0;
    String string = getString();
    if (string != null)
    {
      // A case-sensitive hash, consistent with the case-sensitive compareTo.
      hash += string.hashCode();
    }
    return hash;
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
    JCCEstringValue otherValue = (JCCEstringValue)o;
    // Ordering is by UTF-16 code units: "a" against "B" gives 97 - 66 = 31, so "a" sorts after
    // "B".
    return getString().compareTo(otherValue.getString());
  }

}
