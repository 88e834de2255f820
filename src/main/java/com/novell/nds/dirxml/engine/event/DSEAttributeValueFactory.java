package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.engine.SchemaCache;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.cache.CorruptCacheException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCAclValue;
import novell.jclient.JCAttributeDef;
import novell.jclient.JCBacklinkValue;
import novell.jclient.JCBooleanValue;
import novell.jclient.JCCEstringValue;
import novell.jclient.JCCIlistValue;
import novell.jclient.JCCIstringValue;
import novell.jclient.JCClassnameValue;
import novell.jclient.JCCounterValue;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEmailValue;
import novell.jclient.JCException;
import novell.jclient.JCFaxnumberValue;
import novell.jclient.JCHoldValue;
import novell.jclient.JCIntegerValue;
import novell.jclient.JCIntervalValue;
import novell.jclient.JCNUstringValue;
import novell.jclient.JCNetaddressValue;
import novell.jclient.JCOctetlistValue;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCPRstringValue;
import novell.jclient.JCPathValue;
import novell.jclient.JCPostaladdressValue;
import novell.jclient.JCReplicapointerValue;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTelnumberValue;
import novell.jclient.JCTimeValue;
import novell.jclient.JCTimestampValue;
import novell.jclient.JCTypednameValue;
import novell.jclient.JCUnknownValue;
import novell.jclient.JCValue;

import org.w3c.dom.Element;

/**
 * A factory class that can return an empty DSEAttributeValue, given a syntax
 *value and attribute name. This is used to allow an application to
 *create a value object of the synatx of an attribute of the object being
 *deleted in order to compose the compare value of the delete attribute value operation in
 *the event input stream.
 */

public final class DSEAttributeValueFactory
{
  /** List of attributes that should exhibit document behavior */
  public static final String[] xmlAttrs =
  {
    "DirXML-EntitlementRef",
    "DirXML-EntitlementResult"
  };

  // The ENCRYPTED_ATTR_BIT is high bit of the byte.
  private static final int ENCRYPTED_ATTR_BIT  = 0x80;
  /**
   * Clears only the encryption flag and keeps the syntax bits: 0x89 & ~0x80 gives 0x09, which is
   * syntax 9 (octet string).
   */
  private static final int ENCRYPTED_ATTR_MASK = ~0x80;

/**
 * This routine is used to create a DSE representation of an attribute
 *value read from the input stream.
 *
 * @param eis is an input stream which holds an attribute value stream.
 *
 * @return a DSEAttributeValue object that is one of the possible DSE
 * attribute value types.  The specific type created will depend upon the
 * Nds defined syntax of the value being represented.
 *
 * @throws IOException if there is a problem reading the input stream.
 */
  public static DSEAttributeValue createValue(DxEventInputStream eis)
                  throws IOException
  {
    DSEAttributeValue value = null;
    // The mask keeps the syntax id in 0 to 255 before the encryption bit is tested.
    int syntax = eis.read_uint8() & 0x000000FF;
    String attributeName;
    // The stream holds the syntax byte, then the schema ID, then the value data. So the ID is read
    // before the encryption check, whatever the syntax byte says.
    long attrID = eis.readSchemaID();
    try
    {
      // If the schema ID does not resolve, the value is still parsed under the name "Unknown". Its
      // bytes are still consumed, so the stream stays aligned for the next value.
      attributeName = DDSIndirect.getLocalSchemaName(attrID);
    }
    catch (DSErr dse)
    {
      attributeName = "Unknown";
      StatusLog.logWarning(Warnings.W_UNABLE_TO_RESOLVE_SCHEMA_ID,  new Integer((int)attrID));
    }

    // With the high bit set, the value is cipher type plus ciphertext. The bit is cleared first,
    // so encrypted values dispatch through the same syntax cases as plain ones.
    if ((syntax & ENCRYPTED_ATTR_BIT) != 0)
    {
        syntax &= ENCRYPTED_ATTR_MASK;
        // The cipher type byte comes before the ciphertext octets. Both are read from the outer
        // stream, which leaves it positioned after this value.
        int cipherType = eis.read_uint8();
        byte cipherText[] = eis.readOctets();
        byte plainText[];
      try
      {
          plainText = DSEUtil.decryptAttr(cipherType, cipherText);
      }
      catch (VRDException vrde)
      {
          // A decryption failure is reported as IOException, the only checked exception this
          // method declares.
          throw new IOException(vrde.toString());
      }
        // From here the syntax constructor reads the decrypted bytes, not the outer stream.
        // Reassigning eis affects only this method.
        eis = new DxEventInputStream(plainText);
    }

    // These syntax numbers must match the other createValue switches and the syntax each class
    // sets, for example 23 in DSEBackLink.
    switch (syntax)
    {
      case 0:
        value = new DSEUnknown(eis, attributeName);
        break;
      case 1:
        value = new DSEDistinguishedName(eis, attributeName);
        break;
      case 2:
        value = new DSECaseExactString(eis, attributeName);
        break;
      case 3:
        value = new DSECaseIgnoreString(eis, attributeName);
        break;
      case 4:
        value = new DSEPrintableString(eis, attributeName);
        break;
      case 5:
        value = new DSENumericString(eis, attributeName);
        break;
      case 6:
        value = new DSECaseIgnoreList(eis, attributeName);
        break;
      case 7:
        value = new DSEBoolean(eis, attributeName);
        break;
      case 8:
        value = new DSEInteger(eis, attributeName);
        break;
      case 9:
        value = new DSEOctetString(eis, attributeName);
        break;
      case 10:
        value = new DSETelephoneNumber(eis, attributeName);
        break;
      case 11:
        value = new DSEFAXNumber(eis, attributeName);
        break;
      case 12:
        value = new DSENetAddress(eis, attributeName);
        break;
      case 13:
        value = new DSEOctetList(eis, attributeName);
        break;
      case 14:
        value = new DSEEMailAddress(eis, attributeName);
        break;
      case 15:
        value = new DSEPath(eis, attributeName);
        break;
      case 16:
        value = new DSEReplicaPointer(eis, attributeName);
        break;
      case 17:
        value = new DSEObjectACL(eis, attributeName);
        break;
      case 18:
        value = new DSEPostalAddress(eis, attributeName);
        break;
      case 19:
        value = new DSETimestamp(eis, attributeName);
        break;
      case 20:
        value = new DSEClassName(eis, attributeName);
        break;
      case 21:
        value = new DSEStream(eis, attributeName);
        break;
      case 22:
        value = new DSECounter(eis, attributeName);
        break;
      case 23:
        value = new DSEBackLink(eis, attributeName);
        break;
      case 24:
        value = new DSETime(eis, attributeName);
        break;
      case 25:
        value = new DSETypedName(eis, attributeName);
        break;
      case 26:
        value = new DSEHold(eis, attributeName);
        break;
      case 27:
        value = new DSEInterval(eis, attributeName);
        break;
      default:
        // Outside 0 to 27 the remaining bytes cannot be interpreted. The stream is reported as
        // corrupt rather than skipped.
        throw new CorruptCacheException("Unknown syntax specified is: " +
                                        Integer.toString(syntax));
    }
    // See if this value should be interpretted as converted foreign XML
    if (value instanceof DSEAttributeValueXml && isXmlAttr(attributeName))
    {
      ((DSEAttributeValueXml)value).setInterpretAsXml(true);
    }
    return value;
  }

/**
 * This routine may be called by an application in the process of parsing
 *an input stream so it can get an empty template delete attribute value object
 *prior to reading the parameters specific to a delete attribute value input
 *stream operation.
 *
 * @param ndsSyntaxId is the nds defined id number of the syntax of the
 * attribute value.
 *
 * @return a DSEAttributeValue object of the appropriate syntax but with
 * no actual data represented in it.
 *
 * @throws VRDException if the syntax is not defined
 */
  public static DSEAttributeValue createValue(int ndsSyntaxId,
                                              String attributeName)
                  throws VRDException
  {
    DSEAttributeValue value = null;
    // Returns a value with only its name and syntax set, to be filled later, for example by
    // fromXML. An unknown id throws VRDException here, not CorruptCacheException.
    switch (ndsSyntaxId)
    {
      case 0:
        value = new DSEUnknown(attributeName);
        break;
      case 1:
        value = new DSEDistinguishedName(attributeName);
        break;
      case 2:
        value = new DSECaseExactString(attributeName);
        break;
      case 3:
        value = new DSECaseIgnoreString(attributeName);
        break;
      case 4:
        value = new DSEPrintableString(attributeName);
        break;
      case 5:
        value = new DSENumericString(attributeName);
        break;
      case 6:
        value = new DSECaseIgnoreList(attributeName);
        break;
      case 7:
        value = new DSEBoolean(attributeName);
        break;
      case 8:
        value = new DSEInteger(attributeName);
        break;
      case 9:
        value = new DSEOctetString(attributeName);
        break;
      case 10:
        value = new DSETelephoneNumber(attributeName);
        break;
      case 11:
        value = new DSEFAXNumber(attributeName);
        break;
      case 12:
        value = new DSENetAddress(attributeName);
        break;
      case 13:
        value = new DSEOctetList(attributeName);
        break;
      case 14:
        value = new DSEEMailAddress(attributeName);
        break;
      case 15:
        value = new DSEPath(attributeName);
        break;
      case 16:
        value = new DSEReplicaPointer(attributeName);
        break;
      case 17:
        value = new DSEObjectACL(attributeName);
        break;
      case 18:
        value = new DSEPostalAddress(attributeName);
        break;
      case 19:
        value = new DSETimestamp(attributeName);
        break;
      case 20:
        value = new DSEClassName(attributeName);
        break;
      case 21:
        value = new DSEStream(attributeName);
        break;
      case 22:
        value = new DSECounter(attributeName);
        break;
      case 23:
        value = new DSEBackLink(attributeName);
        break;
      case 24:
        value = new DSETime(attributeName);
        break;
      case 25:
        value = new DSETypedName(attributeName);
        break;
      case 26:
        value = new DSEHold(attributeName);
        break;
      case 27:
        value = new DSEInterval(attributeName);
        break;
      default:
        throw new VRDException(Errors.E_UNKNOWN_SYNTAX,
                               Integer.toString(ndsSyntaxId));
    }
    // See if this value should be interpretted as converted foreign XML
    if (value instanceof DSEAttributeValueXml && isXmlAttr(attributeName))
    {
      ((DSEAttributeValueXml)value).setInterpretAsXml(true);
    }
    return value;
  }

/**
 * This routine may be used by an application to create a new, fully populated
 *DSE attribute value based on the supplied bound one.  The new DSE attribute
 *value should be the same syntax as the old.
 *
 * @param value is an attribute value from jclient that corresponds to
 * the DSE type the user wants created.
 *
 * @return a DSEAttributeValue object of the appropriate syntax
 *
 * @throws VRDException if the syntax is not defined
 */
  public static DSEAttributeValue createValue(JCValue value)
                  throws VRDException
  {
    DSEAttributeValue newValue = null;

    // value.syntax alone picks the cast. A JCValue whose syntax field disagrees with its class
    // fails with ClassCastException.
    switch (value.syntax)
    {
      case 0:
        newValue = new DSEUnknown((JCUnknownValue) value);
        break;
      case 1:
        newValue = new DSEDistinguishedName((JCDistnameValue) value);
        break;
      case 2:
        newValue = new DSECaseExactString((JCCEstringValue) value);
        break;
      case 3:
        newValue = new DSECaseIgnoreString((JCCIstringValue) value);
        break;
      case 4:
        newValue = new DSEPrintableString((JCPRstringValue) value);
        break;
      case 5:
        newValue = new DSENumericString((JCNUstringValue) value);
        break;
      case 6:
        newValue = new DSECaseIgnoreList((JCCIlistValue) value);
        break;
      case 7:
        newValue = new DSEBoolean((JCBooleanValue) value);
        break;
      case 8:
        newValue = new DSEInteger((JCIntegerValue) value);
        break;
      case 9:
        newValue = new DSEOctetString((JCOctetstringValue) value);
        break;
      case 10:
        newValue = new DSETelephoneNumber((JCTelnumberValue) value);
        break;
      case 11:
        newValue = new DSEFAXNumber((JCFaxnumberValue) value);
        break;
      case 12:
        newValue = new DSENetAddress((JCNetaddressValue) value);
        break;
      case 13:
        newValue = new DSEOctetList((JCOctetlistValue) value);
        break;
      case 14:
        newValue = new DSEEMailAddress((JCEmailValue) value);
        break;
      case 15:
        newValue = new DSEPath((JCPathValue) value);
        break;
      case 16:
        newValue = new DSEReplicaPointer((JCReplicapointerValue) value);
        break;
      case 17:
        newValue = new DSEObjectACL((JCAclValue) value);
        break;
      case 18:
        newValue = new DSEPostalAddress((JCPostaladdressValue) value);
        break;
      case 19:
        newValue = new DSETimestamp((JCTimestampValue) value);
        break;
      case 20:
        newValue = new DSEClassName((JCClassnameValue) value);
        break;
      case 21:
        newValue = new DSEStream((JCStreamValue) value);
        break;
      case 22:
        newValue = new DSECounter((JCCounterValue) value);
        break;
      case 23:
        newValue = new DSEBackLink((JCBacklinkValue) value);
        break;
      case 24:
        newValue = new DSETime((JCTimeValue) value);
        break;
      case 25:
        newValue = new DSETypedName((JCTypednameValue) value);
        break;
      case 26:
        newValue = new DSEHold((JCHoldValue) value);
        break;
      case 27:
        newValue = new DSEInterval((JCIntervalValue) value);
        break;
      default:
        throw new VRDException(Errors.E_UNKNOWN_SYNTAX,
                               Integer.toString(value.syntax));
    }
    // See if this value should be interpretted as converted foreign XML
    if (newValue instanceof DSEAttributeValueXml && isXmlAttr(newValue.getAttrName()))
    {
      ((DSEAttributeValueXml)newValue).setInterpretAsXml(true);
    }
    return newValue;
  }

/**
 * This routine may be used by an application to create a new, fully populated
 * DSE attribute value based on the supplied bound one.  The new DSE attribute
 * value should be the same syntax as the old.
 *
 * @param valueElement is an XML element representing the value.
 * Contains name info  that corresponds to the DSE type the user wants created.
 *
 * @return a DSEAttributeValue object of the appropriate syntax
 *
 * @throws VRDException if there is an error decoding the value or no
 * ancestor element carries an attribute name
 */
  public static DSEAttributeValue createValue(Element valueElement)
                  throws VRDException
  {
    DSEAttributeValue newValue;
    // Get the name of our parent attribute element
    Element attrElement = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(
                                          valueElement,
                                          "*",
                                          "*",
                                          null,
                                          "attr-name");
    // The attribute name, and so the syntax, comes only from an ancestor's attr-name attribute.
    // Without one nothing can be built.
    if (attrElement == null)
    {
      throw new VRDException(Errors.E_XDS_ELEMENT_MISSING_ATTR,
                             valueElement.getNodeName(),
                             "attr-name");
    }
    // Create the bound attribute value
    newValue = createValue(attrElement.getAttributeNS(
                                      null,
                                      "attr-name"),
                           valueElement);
    return newValue;
  }

/**
 * This routine may be used by an application to create a new, fully populated
 * DSE attribute value based on the supplied bound one.  The new DSE attribute
 * value should be the same syntax as the old.
 *
 * @param attrName is the name of the attribute for which the value will be used.
 *
 * @param valueElement is an XML element representing the value.
 * Contains name info  that corresponds to the DSE type the user wants created.
 *
 * @return a DSEAttributeValue object of the appropriate syntax
 *
 * @throws VRDException if there is an error decoding the value or the
 * attribute name is not found
 */
  public static DSEAttributeValue createValue(String attrName,
                                              Element valueElement)
                  throws VRDException
  {
    // The syntax is taken from the schema by attribute name, never from the element. A known
    // attribute is parsed per its schema syntax.
    int syntax;
    // Get the attr def for this attribute
    JCAttributeDef attrDef = SchemaCache.getAttributeDef(attrName);
    // Did we get one?
    if (attrDef == null)
    {
      // Look for a pseudo-attribute of this name
      syntax = NdsConstants.getPseudoAttrSyntax(attrName);
      // A pseudo-attribute lookup result of 0 counts as not found. So syntax 0 is reachable here
      // only through a real schema definition.
      if (syntax == 0)
      {
        throw new VRDException(new JCException("getAttributeDef(" + attrName + ")",
                                               DSErr.ERR_NO_SUCH_ATTRIBUTE));
      }
    }
    else
    {
      // Get the syntax
      syntax = attrDef.getSyntax();
    }
    // Create the bound attribute value
    DSEAttributeValue value = createValue(syntax, attrName);
    // Is this a real value?
    if (valueElement.getTagName().equals("value"))
    {
      // Bind it
      value.fromXML(valueElement);
    }
    // Only an element tagged "value" is bound. Any other tag returns an empty value of the
    // attribute's syntax.
    return value;
  }

  /**
   * Returns the value type as a string.
   *
   * @param ndsSyntaxId the numeric type of the value (syntax)
   *
   * @return the type as a string
   */
  public static String getTypeName(int ndsSyntaxId)
  {
    // Several syntaxes share a name: 9 and 21 are "octet", and 2, 3, 4 and 5 are "string". Every
    // id not listed, such as 6 or 12, is "structured".
    switch (ndsSyntaxId)
    {
      case 21:
      case 9: return "octet";
      case 2:
      case 5:
      case 4:
      case 3: return "string";
      case 1: return "dn";
      case 20: return "className";
      case 22: return "counter";
      case 8: return "int";
      case 7: return "state";
      case 24: return "time";
      case 27: return "interval";
      case 10: return "teleNumber";
      default: break;
    }
    return "structured";
  }

  /**
   * Returns true if the attribute value is converted foreign XML DCR
   *
   * @param attrName the name of the attribute
   *
   * @return true if should be interpreted as document
   */
  public static boolean isXmlAttr(String attrName)
  {
    // Matching ignores case. A null attrName throws NullPointerException, because the list is
    // never empty.
    for (int i = 0; i < xmlAttrs.length; i++)
    {
      if (attrName.equalsIgnoreCase(xmlAttrs[i]))
      {
        return true;
      }
    }
    return false;
  }
}
