/*
 * Converts the value elements of XML operation documents to and from Java strings, bytes, numbers
 * and structured component arrays, and reports any mismatch as a VRDException. The validate
 * methods read the element's type attribute and its component children, and the checkValue helpers
 * check that type and the component names. The create and asXML methods build new value elements
 * under a target element. Encryption and decryption pass through native routines, and the string
 * forms add a two-bytes-per-char packing and Base64 text around them. Byte-array hashing and
 * ordering helpers and two child serializers are shared by these paths.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64InputStream;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.util.Base64Codec;
import com.novell.xsl.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class DSEUtil
{

	/**
	 * Reads a structured value with exactly two components into results, in document order.
	 * checkValueComponents2 runs first, so results is filled only when both names match the
	 * expected names in dst, in either order. dstOrd receives the mapping, and results must hold
	 * at least two slots. Any other component count throws E_XDS_BAD_COMPONENT_COUNT, naming the
	 * nearest ancestor that carries an attr-name attribute, or op itself if there is none.
	 */
	public static void validate2 (
		Element op, String[] dst, int[] dstOrd, String[] results)
			throws VRDException
	{
		checkValueType (op, "structured", op.getAttributeNS (null, "type"));
		NodeList ndList = op.getElementsByTagNameNS (null, "component");
		if (ndList.getLength () == 2)
		{
			String[] src = new String[2];
			src[0] = ((Element) ndList.item (0)).getAttributeNS (null, "name");
			src[1] = ((Element) ndList.item (1)).getAttributeNS (null, "name");
			checkValueComponents2 (op, dst, src, dstOrd);
			results[0] = getComponentAsString ((Element) ndList.item (0), src[0]);
			results[1] = getComponentAsString ((Element) ndList.item (1), src[1]);
		}
		else
		{
			Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS (op, "*", "*", null, "attr-name");
			String ancestorName;
			if (ancestor != null) ancestorName = ancestor.getNodeName ();
			else ancestorName = op.getNodeName ();
			throw new VRDException (Errors.E_XDS_BAD_COMPONENT_COUNT,
										new Object[]{ancestorName,
														new Integer (2),
														new Integer (ndList.getLength ())});
		}
	}

	/**
	 * Works like validate2 for three components. Document order is kept in results, and dstOrd
	 * gets the permutation that checkValueComponents3 finds.
	 */
	public static void validate3 (
		Element op, String[] dst, int[] dstOrd, String[] results)
			throws VRDException
	{
		checkValueType (op, "structured", op.getAttributeNS (null, "type"));
		NodeList ndList = op.getElementsByTagNameNS (null, "component");
		if (ndList.getLength () == 3)
		{
			String[] src = new String[3];
			src[0] = ((Element) ndList.item (0)).getAttributeNS (null, "name");
			src[1] = ((Element) ndList.item (1)).getAttributeNS (null, "name");
			src[2] = ((Element) ndList.item (2)).getAttributeNS (null, "name");
			checkValueComponents3 (op, dst, src, dstOrd);
			results[0] = getComponentAsString ((Element) ndList.item (0), src[0]);
			results[1] = getComponentAsString ((Element) ndList.item (1), src[1]);
			results[2] = getComponentAsString ((Element) ndList.item (2), src[2]);
		}
		else
		{
			Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS (op, "*", "*", null, "attr-name");
			String ancestorName;
			if (ancestor != null) ancestorName = ancestor.getNodeName ();
			else ancestorName = op.getNodeName ();
			throw new VRDException (Errors.E_XDS_BAD_COMPONENT_COUNT,
										new Object[]{ancestorName,
														new Integer (3),
														new Integer (ndList.getLength ())});
		}
	}

	/**
	 * Returns the raw bytes of a value according to its type. The type "xml" gives the children
	 * serialized as UTF-8. Any component child is rejected with an expected count of 0. "octet"
	 * must be valid Base64. Any other non-empty type is encoded as UTF-8 text. An empty or absent
	 * type is first tried as Base64 and, if decoding fails, treated as UTF-8 text.
	 */
	public static byte[] validateOctet (Element op)
			throws VRDException
	{
		byte[] result;
		String dataType = op.getAttributeNS (null, "type");

		if (dataType.equals ("xml"))
		{
			result = serializeContentToBytes (op);
		}
		else
		{
			NodeList ndList = op.getElementsByTagNameNS (null, "component");
			if (ndList.getLength () > 0)
			{
				Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS (op, "*", "*", null, "attr-name");
				String ancestorName;
				if (ancestor != null) ancestorName = ancestor.getNodeName ();
				else ancestorName = op.getNodeName ();
				throw new VRDException (Errors.E_XDS_BAD_COMPONENT_COUNT,
											new Object[]{ancestorName,
															new Integer (0),
															new Integer (ndList.getLength ())});
			}

			// The string value gathers all descendant text, so any markup inside the element is
			// flattened here.
			String valStr = Util.getXSLStringValue (op);

			if (dataType.equals ("octet"))
			{
				try
				{
					result = Base64InputStream.decode (valStr);
				}
				catch (IOException ioe)
				{
					throw new VRDException (ioe);
				}
			}
			else if (dataType.equals ("xml"))
			{
				// Aggregate the children under a documentfragment and print that
				Document doc = op.getOwnerDocument ();
				DocumentFragment df = doc.createDocumentFragment ();
				Node child = op.getFirstChild ();
				while (child != null)
				{
					df.appendChild (child.cloneNode (true));
					child = child.getNextSibling ();
				}
				DOMUtil.addNamespaceDecls (df);
				ByteArrayOutputStream baos = new ByteArrayOutputStream ();
				try
				{
					DOMWriter domWriter = new DOMWriter (df, baos, "UTF-8");
 					domWriter.write ();
					domWriter.flush ();
				}
				catch (IOException ioe)
				{
					throw new VRDException (ioe);
				}
			    result = baos.toByteArray ();
			}
			else if (dataType.length () != 0)
			{
				try
				{
					// If the runtime rejects "UTF-8", the alias "UTF8" is tried, and then the
					// platform default charset.
					result = valStr.getBytes ("UTF-8");
				}
				catch (UnsupportedEncodingException usee)
				{
					try
					{
						result = valStr.getBytes ("UTF8");
					}
					catch (UnsupportedEncodingException usee2)
					{
						result = valStr.getBytes ();
					}
				}
			}
			else
			{
				// An untyped value has no declared form, so a Base64 decode failure is not an
				// error here. The text falls back to being its own bytes.
				try
				{
					result = Base64InputStream.decode (valStr);
				}
				catch (IOException ioe)
				{
					try
					{
						result = valStr.getBytes ("UTF-8");
					}
					catch (UnsupportedEncodingException usee)
					{
						try
						{
							result = valStr.getBytes ("UTF8");
						}
						catch (UnsupportedEncodingException usee2)
						{
							result = valStr.getBytes ();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the value as text. "xml" serializes the children as markup. "octet" Base64-decodes
	 * the text and reads the bytes as UTF-8. Every other type, empty included, returns the
	 * flattened text unchanged. Any component child throws, just as in validateOctet.
	 */
	public static String validateString (Element op)
			throws VRDException
	{
		String result;
		String dataType = op.getAttributeNS (null, "type");

		if (dataType.equals ("xml"))
		{
			result = serializeContentToString (op);
		}
		else
		{
			NodeList ndList = op.getElementsByTagNameNS (null, "component");
			if (ndList.getLength () > 0)
			{
				Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS (op, "*", "*", null, "attr-name");
				String ancestorName;
				if (ancestor != null) ancestorName = ancestor.getNodeName ();
				else ancestorName = op.getNodeName ();
				throw new VRDException (Errors.E_XDS_BAD_COMPONENT_COUNT,
											new Object[]{ancestorName,
															new Integer (0),
															new Integer (ndList.getLength ())});
			}

			String baseStr = Util.getXSLStringValue (op);

			if (dataType.equals ("octet"))
			{
				try
				{
					byte[] stringBytes = Base64InputStream.decode (baseStr);
					try
					{
						// A bad charset name falls back to "UTF8" and then to the platform
						// default. Only a Base64 failure reaches the outer catch and becomes a
						// VRDException.
						result = new String (stringBytes, "UTF-8");
					}
					catch (Exception e)
					{
						try
						{
							result = new String (stringBytes, "UTF8");
						}
						catch (UnsupportedEncodingException usee)
						{
							result = new String (stringBytes);
						}
					}
				}
				catch (IOException ioe)
				{
					throw new VRDException (ioe);
				}
			}
			else
			{
				result = baseStr;
			}
		}

		return result;
	}

	/**
	 * Parses the text from validateString as a signed decimal long. Surrounding spaces or a value
	 * outside the long range make Long.parseLong fail, and that failure is rethrown as a
	 * VRDException.
	 */
	public static long validateNumber (Element op)
			throws VRDException
	{
		long result;
		String numStr = validateString (op);

		try
		{
			result = Long.parseLong (numStr);
		}
		catch (NumberFormatException nfe)
		{
			throw new VRDException (nfe);
		}

		return result;
	}

	/**
	 * Passes when the source type is null, empty or equal to tpdst. A missing type therefore
	 * counts as a match. On a mismatch the error carries op's node name and the attr-name value of
	 * the nearest ancestor that has one, or "" if there is none.
	 */
	public static void checkValueType (Element op, String tpdst, String tpsrc)
		throws VRDException
	{
		if (tpsrc != null && !tpsrc.equals ("") && !tpsrc.equals (tpdst))
		{
			Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS (op, "*", "*", null, "attr-name");
			String attrName = ancestor == null ? "" : ancestor.getAttributeNS (null, "attr-name");
			throw new VRDException (Errors.E_UNEXPECTED_ATTR_VALUE,
										new Object[]{op.getNodeName (), attrName, tpsrc, tpdst});
		}
	}

	/**
	 * Fills result so that result[k] is the index in src whose name matches dst[k]. Example: dst
	 * {"a","b"} and src {"b.xml","a"} become "b","a" after the suffix is stripped; src[1] matches
	 * dst[0], so result is {1,0}. The comparison is case-sensitive. Any slot left at -1 throws,
	 * and the error shows the original src names.
	 */
	public static void checkValueComponents2 (Element op, String[] dst, String[] src, int[] result)
			throws VRDException
	{

//
//	 Ignore a .xml suffix on the component names in the validation.
//
		String srcFuzz0 = src[0].endsWith (".xml")
		                  ? src[0].substring (0, src[0].length () - ".xml".length ())
		                  : src[0];

		String srcFuzz1 = src[1].endsWith (".xml")
		                  ? src[1].substring (0, src[1].length () - ".xml".length ())
		                  : src[1];

		// Every slot is reset to -1 first, so a value left over from an earlier call can never
		// pass the check.
		for (int i = 0; i < result.length; i++) result[i] = -1;

		if (srcFuzz0.equals (dst[0]))
		{
			result[0] = 0;
			if (srcFuzz1.equals (dst[1]))
			{
				result[1] = 1;
			}
		}
		else if (srcFuzz1.equals (dst[0]))
		{
			result[0] = 1;
			if (srcFuzz0.equals (dst[1]))
			{
				result[1] = 0;
			}
		}

		if (result[0] == -1 || result[1] == -1)
		{
			throw new VRDException (Errors.E_UNEXPECTED_ATTR_VALUE,
										new Object[]{op.getNodeName (),
															"name",
															src[0] + " " + src[1],
															dst[0] + " " + dst[1]});
		}
	}

	/**
	 * Applies the same matching to three names by trying each source for dst[0], then each
	 * remaining source for dst[1], and finally the last one for dst[2]. Example: dst {"x","y","z"}
	 * with src {"z","x","y"} gives {1,2,0}. A name that matches two sources is taken at its first
	 * match, and a later slot may then stay at -1 and throw.
	 */
	public static void checkValueComponents3 (Element op, String[] dst, String[] src, int[] result)
			throws VRDException
	{

//
//	 Ignore a .xml suffix on the component names in the validation.
//
		String srcFuzz0 = src[0].endsWith (".xml")
		                  ? src[0].substring (0, src[0].length () - ".xml".length ())
		                  : src[0];

		String srcFuzz1 = src[1].endsWith (".xml")
		                  ? src[1].substring (0, src[1].length () - ".xml".length ())
		                  : src[1];

		String srcFuzz2 = src[2].endsWith (".xml")
		                  ? src[2].substring (0, src[2].length () - ".xml".length ())
		                  : src[2];

		for (int i = 0; i < result.length; i++) result[i] = -1;

		if (srcFuzz0.equals (dst[0]))
		{
			result[0] = 0;
			if (srcFuzz1.equals (dst[1]))
			{
				result[1] = 1;
				if (srcFuzz2.equals (dst[2]))
				{
					result[2] = 2;
				}
			}
			else if (srcFuzz2.equals (dst[1]))
			{
				result[1] = 2;
				if (srcFuzz1.equals (dst[2]))
				{
					result[2] = 1;
				}
			}
		}
		else if (srcFuzz1.equals (dst[0]))
		{
			result[0] = 1;
			if (srcFuzz0.equals (dst[1]))
			{
				result[1] = 0;
				if (srcFuzz2.equals (dst[2]))
				{
					result[2] = 2;
				}
			}
			else if (srcFuzz2.equals (dst[1]))
			{
				result[1] = 2;
				if (srcFuzz0.equals (dst[2]))
				{
					result[2] = 0;
				}
			}
		}
		else if (srcFuzz2.equals (dst[0]))
		{
			result[0] = 2;
			if (srcFuzz0.equals (dst[1]))
			{
				result[1] = 0;
				if (srcFuzz1.equals (dst[2]))
				{
					result[2] = 1;
				}
			}
			else if (srcFuzz1.equals (dst[1]))
			{
				result[1] = 1;
				if (srcFuzz0.equals (dst[2]))
				{
					result[2] = 0;
				}
			}
		}

		if (result[0] == -1 || result[1] == -1 || result[2] == -1)
		{
			throw new VRDException (Errors.E_UNEXPECTED_ATTR_VALUE,
										new Object[]{op.getNodeName (),
														"name",
														src[0] + " " + src[1] + " " + src[2],
														dst[0] + " " + dst[1] + " " + dst[2]});
		}
	}

	/**
	 * Appends a new value element to target in target's own document and returns it. A null or
	 * empty value adds no text node, so the element stays empty.
	 */
	public static Element createValueElement (Element target, String type, String value)
	{
		Document doc = target.getOwnerDocument ();
		Element valcomp = doc.createElementNS (null, "value");
		valcomp.setAttributeNS (null, "type", type);
		target.appendChild (valcomp);
		if (value != null && value.length () != 0)
		{
			Text ndTextVal = doc.createTextNode (value);
			valcomp.appendChild (ndTextVal);
		}

		return valcomp;
	}

	/**
	 * Builds a structured value with one component per name, in array order. componentValues must
	 * be at least as long as componentNames. A null or empty entry leaves its component without
	 * text.
	 */
	public static Element createAggregateValueElement (
		Element target,
		String[] componentNames, String[] componentValues)
	{
		Document doc = target.getOwnerDocument ();
		Element ndAgVal = doc.createElementNS (null, "value");
		ndAgVal.setAttributeNS (null, "type", "structured");
		target.appendChild (ndAgVal);

		for (int i = 0; i < componentNames.length; i++)
		{
			Element valcomp = doc.createElementNS (null, "component");
			valcomp.setAttributeNS (null, "name", componentNames[i]);
			ndAgVal.appendChild (valcomp);
			if (componentValues[i] != null && componentValues[i].length () != 0)
			{
				Text ndTextVal = doc.createTextNode (componentValues[i]);
				valcomp.appendChild (ndTextVal);
			}
		}
		return ndAgVal;
	}

	/**
	 * Parse the byte array to an XML DOM fragment and add
	 * to the target element.
	 */
	public static Element asXML (byte[] parsible, Element target, String itemName)
	{
		// The value element is built first but appended to target only after parsing succeeds. A
		// parse error therefore leaves target unchanged.
		Document doc = target.getOwnerDocument ();
		Element valcomp = doc.createElementNS (null, "value");
		valcomp.setAttributeNS (null, "type", "xml");

		// parse the byte array to target document node
		XMLParser parser = XMLParserFactory.newParser ();
		InputStream in =
			new ByteArrayInputStream (parsible);

		Document ndComps = parser.parse (in);

		// Parse errors are logged as a warning with itemName as context, and then raised as a DOM
		// exception instead of a VRDException.
		if (parser.anyErrors ())
		{
			String errMsg = parser.getErrorMsgString ();
			// add to the log message with attribute context
			StatusLog.logWarning (Warnings.W_PARSE_XML_ATTR, itemName, errMsg);

			throw new DOMExceptionImpl (errMsg);
		}

		Node nd = ndComps.getFirstChild ();
		while (nd != null)
		{
			// Each top-level node of the parsed document is deep-imported into the target's
			// document, because nodes cannot move between documents.
			valcomp.appendChild (doc.importNode (nd, true));
			nd = nd.getNextSibling ();
		}

		target.appendChild (valcomp);
		DOMUtil.addNamespaceDecls (valcomp);
		return valcomp;
	}

/**
 * The byte forms pass data and key straight to the native routines and only turn DSErr into
 * VRDException.
 */
static byte[] encrypt (byte[] unencrypted, byte[] key) throws VRDException
{
	try
	{
		return s1 (unencrypted, key);
	}
	catch (DSErr dse)
	{
		throw new VRDException (dse);
	}
}

static byte[] decrypt (byte[] encrypted, byte[] key) throws VRDException
{
	try
	{
		return s2 (encrypted, key);
	}
	catch (DSErr dse)
	{
		throw new VRDException (dse);
	}
}

/**
 * Null and empty input are swapped for marker strings before encryption so that decrypt can tell
 * them apart and restore them. Each char is split into two bytes, low byte first: 'A' (0x0041)
 * becomes {0x41, 0x00}. The native result is returned as Base64 text.
 */
static String encrypt (String unencrypted, byte[] key) throws VRDException
{
	if (unencrypted == null)
	{
		unencrypted = _NULL_STRING;
	}
	else if (unencrypted.length () == 0)
	{
		unencrypted = _EMPTY_STRING;
	}

	char[] plainText = unencrypted.toCharArray ();
	byte[] workArray = new byte[plainText.length * 2];
	int i, j;
	for (i = 0, j = 0; i < plainText.length; i += 1, j += 2)
	{
		workArray[j+0] = (byte) (plainText[i] & 0x00FF);
		workArray[j+1] = (byte)((plainText[i] >> 8) & 0x00FF);
	}
	try
	{
		workArray = s1 (workArray, key);
	}
	catch (DSErr dse)
	{
		throw new VRDException (dse);
	}
	char[] cipherText = Base64Codec.encode (workArray);
	return new String (cipherText);
}

/**
 * Decrypt of the encrypted string
 *
 * @param encryptedStr The string contains the encrypted data
 * @param key The key for this operation
 */
static String decrypt (String encryptedStr, byte[] key)
				throws VRDException
{
	try
	{
		byte[] byteEncrypted = Base64Codec.decode (encryptedStr);
		try
		{
			byteEncrypted = s2 (byteEncrypted, key);
		}
		catch (DSErr dse)
		{
			throw new VRDException (dse);
		}
		// Rebuilds one char from each pair of bytes, low byte first, which reverses the packing in
		// encrypt. An odd final byte is dropped by the integer division.
		char[] workArray = new char[byteEncrypted.length / 2];
		int i, j;
		for (i = 0, j = 0; i < workArray.length; i += 1, j += 2)
		{
			workArray[i] = (char)
			                             (
				                             (
				                              ((byteEncrypted[j+0]) & 0xFF)        |
				                              (((byteEncrypted[j+1]) & 0xFF) << 8)
			                             ) & 0xFFFF);
		}
		String unencrypted = new String (workArray);
		// A match with a marker string restores the null or empty input that encrypt replaced.
		if (unencrypted.equals (_NULL_STRING))
		{
			unencrypted = null;
		}
		else if (unencrypted.equals (_EMPTY_STRING))
		{
			unencrypted = "";
		}
		return unencrypted;
	}
	catch (IOException ioe)
	{
		throw new VRDException (ioe);
	}
}



/**
 * Decrypt of attribute data.
 *
 * @param encodeScheme    the encoding scheme used
 * @param encryptedData	  the ciphertext
 *
 */
static byte[] decryptAttr (int encodeScheme, byte[] encryptedData)
				throws VRDException
{
	try
	{
		encryptedData = s4 (encodeScheme, encryptedData);
	}
	catch (DSErr dse)
	{
		throw new VRDException (dse);
	}

	return encryptedData;
}




/**
 * Native routines: s1 serves both encrypt methods and s2 both decrypt methods.
 */
private static native byte[] s1 (byte[] unencrypted, byte[] key)
    throws DSErr, VRDException;

private static native byte[] s2 (byte[] encrypted, byte[] key)
    throws DSErr, VRDException;

static native byte[] s3 (byte[] unprocessed) throws DSErr, VRDException;

static native byte[] s4 (int encodeScheme, byte[] encryptedData)
				      throws DSErr, VRDException;






/**
 * These markers are what encrypt substitutes for null and empty strings, so the decrypt method
 * compares against exactly these values.
 */
private static String _NULL_STRING = "<//<null>\\\\>";
private static String _EMPTY_STRING = "<//<empty>\\\\>";



/**
 * Uses the polynomial h = 31*h + b over the signed byte values, in the same way String.hashCode
 * works over chars. Example: {1,2} gives 31*1+2 = 33, and {-1} gives -1. An empty array gives 0,
 * and a null array throws.
 */
public static int hashCode (byte[] val)
{
	int h = 0;
	int off = 0;
	int len = val.length;

	for (int i = 0; i < len; i += 1)
	{
		h = 31*h + val[off++];
	}
	return h;
}





/**
 * Orders arrays by their first differing byte, with bytes compared as signed values, and a shorter
 * array comes first when it is a prefix of the other. Example: {1,2} against {1,5} gives -3, and
 * {1,2} against {1,2,0} gives -1. When me is null the result is -1 even if them is also null.
 */
public static int compareTo (byte[] me, byte[] them)
{
    //--------------------------------------------------------------------------
    // null byte arrays come before all others
    //--------------------------------------------------------------------------
    if (me == null)
    {
	return -1;
    }

    //--------------------------------------------------------------------------
    // null byte arrays come before all others
    //--------------------------------------------------------------------------
    if (them == null)
    {
	return 1;
    }

    //--------------------------------------------------------------------------
    // if the arrays have the same contents, then they are the
    // same byte arrays
    //--------------------------------------------------------------------------
    if (Arrays.equals (me, them))
    {
	return 0;
    }

    int delta = 0;

    //--------------------------------------------------------------------------
    // compare the byte arrays
    //--------------------------------------------------------------------------
    for (int index=0; (index < me.length) && (index < them.length); index++)
    {
	// Bytes are signed, so 0x80 (-128) sorts before 0x7F (127).
	delta = (int)me[index] - (int)them[index];
	if (delta != 0)
	{
	    break;
	}
    }

    //--------------------------------------------------------------------------
    // all the byte array bytes are the same, but one array is shorter than the
    // other
    //--------------------------------------------------------------------------
    if (delta == 0)
    {
	delta = me.length - them.length;
    }

    return delta;
}


// utility methods to serialize children of an element

public static String serializeContentToString (Element element)
						throws VRDException
{
	// Aggregate the children under a documentfragment and print that
	Document doc = element.getOwnerDocument ();
	// The children are deep-cloned into a fragment so that the namespace declarations added for
	// printing go onto the copies and not onto the caller's tree.
	DocumentFragment df = doc.createDocumentFragment ();
	Node child = element.getFirstChild ();
	while (child != null)
	{
		df.appendChild (child.cloneNode (true));
		child = child.getNextSibling ();
	}
	DOMUtil.addNamespaceDecls (df);
	StringWriter baos = new StringWriter ();
	try
	{
		DOMUtil.printFragment (baos, df);
	}
	catch (IOException ioe)
	{
		throw new VRDException (ioe);
	}
    return baos.toString ();
}

/**
 * Works like serializeContentToString, but writes UTF-8 bytes through DOMWriter. The flush ensures
 * all output reaches the byte buffer before it is read.
 */
public static byte[] serializeContentToBytes (Element element)
						throws VRDException
{
	// Aggregate the children under a documentfragment and print that
	Document doc = element.getOwnerDocument ();
	DocumentFragment df = doc.createDocumentFragment ();
	Node child = element.getFirstChild ();
	while (child != null)
	{
		df.appendChild (child.cloneNode (true));
		child = child.getNextSibling ();
	}
	DOMUtil.addNamespaceDecls (df);
	ByteArrayOutputStream baos = new ByteArrayOutputStream ();
	try
	{
		DOMWriter domWriter = new DOMWriter (df, baos, "UTF-8");
 		domWriter.write ();
		domWriter.flush ();
	}
	catch (IOException ioe)
	{
		throw new VRDException (ioe);
	}
    return baos.toByteArray ();
}


/**
 * A component name ending in ".xml" makes its children serialize as markup. Any other name gives
 * the flattened text. This same suffix is stripped when names are matched in checkValueComponents2
 * and checkValueComponents3.
 */
public static String getComponentAsString (Element comp, String name)
			throws VRDException
{
	String result;
	if (name.endsWith (DOT_XML))
	{
		result = serializeContentToString (comp);
	}
	else
	{
		result = Util.getXSLStringValue (comp);
	}
	return result;
}

/**
 * getComponentAsString tests for this suffix, while the name checks above spell out the same
 * literal.
 */
public static final String DOT_XML = ".xml";


}
