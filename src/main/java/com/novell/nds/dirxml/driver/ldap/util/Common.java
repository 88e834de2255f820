/*
 * Static helpers for a directory driver that turn fax numbers and dollar-delimited postal
 * addresses into structured XML values with named component children, and that encode and parse
 * postal address strings. Other helpers normalize and split DNs, render an LDAP entry as text with
 * password values hidden, and build the XML documents that carry product and source information.
 * getPostalAddressComponents reverses the \5c and \24 escapes that makePostalAddressString writes,
 * and both work with six address lines. The class has no fields, so its methods can be called in
 * any order.
 */
package com.novell.nds.dirxml.driver.ldap.util;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;
import com.novell.nds.dirxml.driver.util.OutputDocument;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.util.Base64Codec;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Common
{
    /**
     * Marks elem as structured and appends three components: faxNumber holding number, faxBitCount
     * fixed at 0 and faxParameters empty; elem must belong to doc, since nodes created by doc are
     * appended to it.
     */
    public static void addFacsimileTelephoneNumber(org.w3c.dom.Document doc,
                                                   org.w3c.dom.Element elem,
                                                   String number)
    {
        elem.setAttribute("type", "structured");

        org.w3c.dom.Element comp = doc.createElement("component");
        elem.appendChild(comp);
        comp.setAttribute("name", "faxNumber");

        Node textNode;
        // The text given to createTextNode is replaced at once by setNodeValue, so only number
        // ends up in the component.
        textNode = doc.createTextNode("TextNode");
        comp.appendChild(textNode);
        textNode.setNodeValue(number);

        comp = doc.createElement("component");
        elem.appendChild(comp);
        comp.setAttribute("name", "faxBitCount");

        textNode = doc.createTextNode("TextNode");
        comp.appendChild(textNode);
        textNode.setNodeValue("0");

        comp = doc.createElement("component");
        elem.appendChild(comp);
        comp.setAttribute("name", "faxParameters");

        textNode = doc.createTextNode("TextNode");
        comp.appendChild(textNode);
        textNode.setNodeValue("");
    }

    /**
     * Since getPostalAddressComponents always returns six strings, the element always gets six
     * components named string in line order, some possibly empty; a null doc or xmlNode returns
     * without changing anything.
     */
    public static void addPostalAddress(org.w3c.dom.Document doc,
                                        org.w3c.dom.Element xmlNode,
                                        String value,
                                        boolean isBase64)
    {
        if ((doc == null) || (xmlNode == null))
        {
            return;
        }

        String [] comp = getPostalAddressComponents(value, isBase64);

        xmlNode.setAttribute("type", "structured");
        org.w3c.dom.Element elem = null;
        Node textNode = null;

        for (int i = 0; i < comp.length; i++)
        {
            elem = doc.createElement("component");
            xmlNode.appendChild(elem);
            elem.setAttribute("name", "string");

            textNode = doc.createTextNode("TextNode");
            elem.appendChild(textNode);
            textNode.setNodeValue(comp[i]);
        }
    }

    /**
     * Joins address lines into one dollar-separated string of at least six lines with no empty
     * line, each blank line written as a single space; for example null parts gives " $ $ $ $ $ ".
     */
    public static String makePostalAddressString(String [] parts)
    {
        String postAddr = "";

        // Each part has backslash escaped as \5c and dollar as \24 and is followed by a separator;
        // a null array adds nothing, and a null part adds only its separator.
        for (int i = 0; (parts != null) && (i < parts.length) ; i++)
        {
            for (int j = 0; (parts[i] != null) && (j < parts[i].length()); j++)
            {
                if (parts[i].charAt(j) == '\\')
                {
                    postAddr += "\\5c";
                }
                else if (parts[i].charAt(j) == '$')
                {
                    postAddr += "\\24";
                }
                else
                {
                    postAddr += parts[i].charAt(j);
                }
            }

            postAddr += "$";
        }

        // Trailing separators are dropped first so that empty trailing parts don't count toward
        // the five separators padded below.
        while (postAddr.endsWith("$"))
        {
            postAddr = postAddr.substring(0, postAddr.length() - 1);
        }

        int numDollars = 0;
        for (int i = 0; i < postAddr.length(); i++)
        {
            if (postAddr.charAt(i) == '$')
            {
                numDollars++;
            }
        }
        // Pads to five separators, six lines; with more than six parts no padding is added and
        // nothing is cut.
        for (int i = numDollars; i < 5; i++)
        {
            postAddr += '$';
        }
        // An empty first or last line is filled with a single space
        if (postAddr.startsWith("$"))
        {
            postAddr = " " + postAddr;
        }
        if (postAddr.endsWith("$"))
        {
            postAddr += " ";
        }
        // Empty lines in between are filled with a single space as well
        while (postAddr.indexOf("$$") >= 0)
        {
            int i = postAddr.indexOf("$$");
            // Replacing "$$" with "$ $" leaves the second dollar free to pair with the next one,
            // so a run "$$$" takes two passes and becomes "$ $ $".
            postAddr = postAddr.substring(0, i) + "$ $" +
                       postAddr.substring(i + 2);
        }

        // Trace for {"1 Main St", "", "Springfield"}: joined "1 Main St$$Springfield$", trimmed to
        // two separators, padded to "1 Main St$$Springfield$$$", given a trailing space, then
        // filled to "1 Main St$ $Springfield$ $ $ ".
        return postAddr;
    }

    public static String[] getPostalAddressComponents(String value)
    {
        return getPostalAddressComponents(value, false);
    }

    /**
     * Returns exactly six strings, empty where the value has no such line; a null value counts as
     * empty. Dollar signs are kept as tokens, so each one moves to the next slot and two adjacent
     * dollars leave the slot between them empty.
     */
    public static String[] getPostalAddressComponents(String value,
                                                      boolean isBase64)
    {
        if (value == null)
        {
            value = "";
        }

        int i;
        String [] comp = new String[6];

        for (i = 0; i < 6; i++)
        {
            comp[i] = "";
        }

        if (isBase64)
        {
            // On an IOException value keeps its Base64 form and is parsed as it stands.
            try
            {
                value = new String(
                    Base64Codec.decode(value),
                    "UTF-8");
            }
            catch (IOException e)
            {
            }
        }

        StringTokenizer tk = new StringTokenizer(value, "$", true);
        int n = 0;
        String token;
        while (tk.hasMoreTokens())
        {
            token = tk.nextToken();
            if (!token.equals("$"))
            {
                StringBuffer decoded = new StringBuffer();
                int pos = 0;
                while (pos < token.length())
                {
                    // Escapes are undone only after splitting on dollars, so a decoded \24 never
                    // acts as a separator; \5c matches in any case, and a backslash not starting
                    // an escape is copied, e.g. "a\24b\5Cc" gives "a$b\c".
                    if (token.regionMatches(true, pos, "\\5c", 0, 3))
                    {
                        decoded.append('\\');
                        pos += 3;
                    }
                    else if (token.startsWith("\\24", pos))
                    {
                        decoded.append('$');
                        pos += 3;
                    }
                    else
                    {
                        decoded.append(token.charAt(pos));
                        pos++;
                    }
                }
                token = decoded.toString();
                comp[n] = token;
            }
            else
            {
                n++;
                // The sixth separator would point past comp[5], so parsing stops there and any
                // further text is dropped.
                if (n > 5)
                {
                    break;
                }
            }
        }

        return comp;
    }

    /**
     * Lower-cases the DN and removes one space right after each unescaped comma, so "CN=Bob,
     * O=Acme" becomes "cn=bob,o=acme"; null gives an empty string.
     */
    public static String normalizeLDAPDN(String ldapStr)
    {
        String out = "";
        if (ldapStr != null)
        {
            out = ldapStr.toLowerCase();
            StringBuffer strBuff = new StringBuffer(out);

            for (int i = 0 ; i < strBuff.length() - 1; i++)
            {
                // Check for escaped characters
                if (strBuff.charAt(i) == '\\')
                {
                    // Skips the character after a backslash, so an escaped comma such as "\, "
                    // keeps its space.
                    i++;
                }
                // If we are not escaped check if we have a comma followed by
                // a space
                else
                {
                    if ((strBuff.charAt(i) == ',') && (strBuff.charAt(i + 1) == ' '))
                    {
                        strBuff.deleteCharAt(i + 1);
                    }
                }
            }

            out = strBuff.toString();
        }

        return (out);
    }

    /**
     * Drops everything up to and including the first comma and trims, so "cn=a, o=b" gives "o=b";
     * with no comma indexOf returns -1 and the whole DN comes back trimmed.
     */
    public static String getParent(String dn)
    {
        return dn.substring(dn.indexOf(',') + 1).trim();
    }

    /**
     * Builds LDIF-like text: a dn line, then one "name: value" line per string value, names
     * stripped of options. Values of any attribute whose base name contains password in any case
     * are replaced by <content suppressed>.
     */
    public static String LDAPEntryToString(LDAPEntry entry)
    {
        String str = "dn: " + entry.getDN() + "\n";

        for (Iterator i = entry.getAttributeSet().iterator(); i.hasNext();)
        {
            LDAPAttribute ldapAttr = (LDAPAttribute) i.next();

            for (Enumeration e = ldapAttr.getStringValues(); e.hasMoreElements();)
            {
                String attributeName = getBaseName(ldapAttr.getName());
                String attributeValue = (String) e.nextElement();

                // check for passwords
                if (getBaseName(ldapAttr.getName()).toLowerCase()
                    .indexOf("password") >= 0)
                {
                    str += attributeName + ": <content suppressed>\n";
                }
                else
                {
                    if (attributeName.equalsIgnoreCase("changes"))
                    {
                        // changes holds "name: value" lines; hide password values in them
                        StringTokenizer tk = new StringTokenizer(
                                attributeValue, "\r\n");
                        // The tokenizer merges consecutive CR and LF, so blank lines vanish;
                        // "userPassword: x\nsn: y" becomes "userPassword: <content
                        // suppressed>\nsn: y\n".
                        String tmp = "";
                        while (tk.hasMoreTokens())
                        {
                            String changesLine = tk.nextToken();
                            // Requiring the colon past position 0 means a line with no name before
                            // a colon, or no colon at all, is copied unchanged.
                            if ((changesLine.indexOf(':') > 0)
                                    && changesLine
                                            .substring(0,
                                                    changesLine.indexOf(':'))
                                            .toLowerCase()
                                            .indexOf("password") >= 0)
                            {
                                changesLine = changesLine.substring(0,
                                        changesLine.indexOf(':'))
                                        + ": <content suppressed>";
                            }

                            tmp += changesLine + "\n";
                        }

                        // tmp already ends in a newline, so the changes block is followed by a
                        // blank line.
                        str += attributeName + ": " + tmp + "\n";
                    }
                    else
                    {
                        str += attributeName + ": " + attributeValue + "\n";
                    }
                }
            }
        }

        return str;
    }

    /**
     * Strips attribute options, so "cn;lang-en" gives "cn"; with no semicolon, or one at position
     * 0, the name is returned unchanged.
     */
    public static String getBaseName(String attributeName)
    {
        int colonPosition = attributeName.indexOf(';');
        if (colonPosition > 0)
        {
            return attributeName.substring(0, colonPosition);
        }

        return attributeName;
    }

    /**
     * Returns a new OutputDocument with source entry info from className and srcDN, then build and
     * instance info added.
     */
    public static OutputDocument getNewOutputDocument(String productInstance,
                                                      String className,
                                                      String srcDN,
                                                      String productBuild)
    {
        OutputDocument doc = new OutputDocument();
        doc.addSourceEntryInfo(className, srcDN);
        doc.addProductBuildInfo(productBuild);
        doc.addProductInstanceInfo(productInstance);

        return doc;
    }

    /**
     * Builds a new document with root nds, a source child holding product and contact, and then an
     * empty element named type; it returns that element, whose owner document is the whole tree.
     * The instance attribute is set only for a non-null productInstance.
     */
    public static Element createDocumentWithInputOrOutputElement(
        String type,
        String productInstance,
        String productVersion,
        String productName,
        String buildString)
    {
        Document doc = DocumentFactory.newDocument();
        Node nds = doc.createElement("nds");
        doc.appendChild(nds);
        ((Element) nds).setAttribute("dtdversion", "1.1");
        ((Element) nds).setAttribute("ndsversion", "8.6");
        Node source = doc.createElement("source");
        Node product = doc.createElement("product");

        if (productInstance != null)
        {
            ((Element) product).setAttribute("instance", productInstance);
        }
        ((Element) product).setAttribute("version", productVersion);
        ((Element) product).setAttribute("build", buildString);
        ((Element) product).appendChild(doc.createTextNode(productName));
        Node contact = doc.createElement("contact");
        ((Element) contact).appendChild(doc.createTextNode("Novell, Inc."));

        ((Element) source).appendChild(product);
        ((Element) source).appendChild(contact);
        ((Element) nds).appendChild(source);

        // Now the input or output element
        Node element = doc.createElement(type);
        ((Element) nds).appendChild(element);
        return (Element) element;
    }
}
