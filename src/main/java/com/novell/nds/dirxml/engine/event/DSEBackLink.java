package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCBacklinkValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class is a presentation object that represents an XDS format
back link attribute value.  Objects of this type are used by
Entry objects.  They may also be updated into the vrd cache.
This class is used to complete the processing of <add-attr> and <modify-attr>
operations.

    Back link, value composed of remote ID and server name
 */
public final class DSEBackLink extends JCBacklinkValue
                               implements DSEAttributeValue
{
  /**
   * The order matters: strValues[iOrder[0]] is read as serverDn and strValues[iOrder[1]] as
   * remoteId.
   */
  private static final String strAllowed[] =
  {
    "serverDn",
    "remoteId"
  };

  /**
   * Empty value with only name and syntax set, for the factory to fill.
   */
  protected DSEBackLink(String _attributeName)
  {
    attributeName = _attributeName;
    syntax = 23;
  }

  protected DSEBackLink(DxEventInputStream eis, String _attributeName) throws IOException
  {
    attributeName = _attributeName;
    syntax = 23;
    // The stream holds server entry ID, server DN and remote ID, in that order. All three are read
    // even when the DN is later replaced.
    long serverID = eis.readEntryID();
    String serverDN = eis.readString();
    setRemoteID(eis.readEntryID());
    try
    {
      // When the server ID resolves locally, that name replaces the streamed DN. On DSErr the
      // streamed DN is kept.
      serverDN = DDSIndirect.getLocalEntryName(serverID, 16);
    }
    catch (DSErr dse)
    { }
    setServerDN(Driver.changeDNForm(serverDN));
  }

  public DSEBackLink(JCBacklinkValue value)
  {
    super(value.attributeName,
          value.operation,
          value.flags,
          value.timestamp,
          value.getRemoteID(),
          Driver.changeDNForm(value.getServerDN()));
  }

  public String getAttrName()
  {
    return attributeName;
  }

  /**
  * Format this value as an Xml element.
  *
  * @param parentElement is the element to contain the subelements representing
  * the entry's attributes.  If it is a document, the root element is created
  * as the only child of the document, otherwise it is an element added to
  * parentElement
  */
  public void toXML(Element parentElement)
                 throws DOMException
  {
    String strNames[] = new String[2];
    strNames[0] = "serverDn";
    strNames[1] = "remoteId";
    String strValues[] = new String[2];
    strValues[0] = getServerDN();
    strValues[1] = Long.toString(getRemoteID());
    DSEUtil.createAggregateValueElement(parentElement, strNames, strValues);
  }

  /**
  * Compares two values for equality.
  *
  * @param element the DSEBackLink value to compare
  *
  * @return true if the values are equal
  */
  public boolean equals(Element element)
  {
    try
    {
      // Check that the passed in element is a valid this sytax type
      String strValues[] = new String[2];
      int iOrder[] = new int[2];
      DSEUtil.validate2(element, strAllowed, iOrder, strValues);
      // Any failure, including a non-numeric remoteId or an invalid element, gives false instead
      // of throwing.
      return strValues[iOrder[0]].equals(getServerDN()) && Long.valueOf(strValues[iOrder[1]]).longValue() == getRemoteID();
    }
    catch (Exception vrde)
    {
    }
    return false;
  }


  /**
  * This routine may be used to construct a value object
  *from the input XML stream.
  *
  * @param element is an Xml element whose siblings hold the object's
  * attribute values.  If it is a document, the root element is the only
  * child of the document, otherwise it is an element added to
  * parentElement (see to Xml above)
  */
  public void fromXML(Element element)
                 throws DOMException,
                        VRDException
  {
    try
    {
      String strValues[] = new String[2];
      int iOrder[] = new int[2];
      DSEUtil.validate2(element, strAllowed, iOrder, strValues);
      setServerDN(strValues[iOrder[0]]);
      // Long.valueOf throws NumberFormatException on a non-numeric remoteId, and that is rethrown
      // as VRDException.
      setRemoteID(Long.valueOf(strValues[iOrder[1]]));
    }
    catch (NumberFormatException nfe)
    {
      throw new VRDException(nfe);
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
    // Encrypt the server DN
    setServerDN(DSEUtil.encrypt(getServerDN(), key));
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
    // Decrypt the server DN
    setServerDN(DSEUtil.decrypt(getServerDN(), key));
  }

  public int hashCode()
  {
    int hash = 0;
    String serverDN = getServerDN();
    if (serverDN != null)
    {
      hash += serverDN.toUpperCase().hashCode();
    }
    // The compound assignment narrows the long sum to int, so only its low 32 bits count.
    hash += getRemoteID();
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
    // Different syntaxes order by syntax number. Anything that is not a JCValue always compares as
    // -1.
    int delta = syntax - ((JCValue)o).syntax;
    if (delta != 0)
    {
      return delta;
    }
    JCBacklinkValue otherValue = (JCBacklinkValue)o;
    delta = getServerDN().compareTo(otherValue.getServerDN());
    if (delta == 0)
    {
      // The long difference is reduced to -1, 0 or 1, so the int result cannot be truncated.
      long deltaL = getRemoteID() - otherValue.getRemoteID();
      if (deltaL < 0)
      {
        delta = -1;
      }
      else if (deltaL > 0)
      {
        delta = 1;
      }
      else
      {
        delta = 0;
      }
    }
    return delta;
  }

}
