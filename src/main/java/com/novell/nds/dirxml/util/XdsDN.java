package com.novell.nds.dirxml.util;

import com.novell.nds.dirxml.engine.NdsConstants;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Parse and extract components from a DN string.
 */
public class XdsDN
{
    // Indexes for the elements in the delimiter array
    public static final int DI_CFG_TYPED       = 0;
    public static final int DI_CFG_ESC_STRINGS = 1;
    public static final int DI_REL             = 2;
    public static final int DI_RDN             = 3;
    public static final int DI_DV              = 4;
    public static final int DI_VALUE           = 5;
    public static final int DI_WILD            = 6;
    public static final int DI_ESC             = 7;
    public static final int DI_SIZE            = 8;

    public static final int  DI_EXTRA_QUOTED = 8;



    // Values used with the DI_CFG_* delimiter indexes
    public static final char DELIM_CFG_TRUE  = '1';
    public static final char DELIM_CFG_FALSE = '0';

    // Some characters should never appear in a DN
    public static final String illegalChars = "";

    /**
     * List of DN components
     */
    private ArrayList components;

    /**
     * True if this DN includes an NDS Tree name.
     */
    private boolean bHasTreeName = false;

    /**
     * 0 if the DN string parsed, -1 if it did not (the DN is then empty).
     */
    private int parseErr = 0;


    /**
     * A DN component
     */
    public static class DNComponent
    {
        public String type;
        public String value;
        public DNComponent next;

        public String getType()
        {
            return type;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * The next part of a multi-valued component, or null.
         */
        public DNComponent getNext()
        {
            return next;
        }

        DNComponent( DNComponent src )
        {
            type = src.type;
            value = src.value;
            next = null;
            if (src.next != null)
            {
                next = new DNComponent( src.next );
            }
        }

        DNComponent( String _type, String _value )
        {
            type = _type;
            value = _value;
            next = null;
        }
    }

    /**
     * Construct a new DN object by parsing a DN string.
     *
     * @param strDn     DN string to be parsed.
     * @param delims    Delimiters.
     */
    public XdsDN(String strDn, char[] delims)
    {
        if (!parseDN(strDn, delims))
        {
            components.clear();
            bHasTreeName = false;
            parseErr = -1;
        }
    }

    /**
     * Construct a new DN object by copying an existing one.
     *
     * @param src  Existing DN object.
     */
    public XdsDN( XdsDN src )
    {
        int nComponents = src.getComponentCount();

        components = new ArrayList( nComponents );
        bHasTreeName = src.hasTreeName();

        for (int i = 0; i < nComponents; i++)
        {
            DNComponent part = src.getComponent( i );
            components.add( new DNComponent( part ) );
        }

    }

    public static void appendComponent(StringBuffer result, DNComponent part,
                                       char[] delims, boolean bIncludeType)
    {
        while (part != null)
        {
            if (bIncludeType && part.type.length() != 0)
            {
                result.append( quote(part.type, delims));
                result.append( delims[DI_VALUE] );
            }
            result.append( quote(part.value, delims));
            part = part.next;
            if (part != null)
            {
                result.append( delims[DI_DV] );
            }
        }
    }

    /**
     * A negative index counts from the right (-1 is the leaf).
     */
    public DNComponent getComponent( int i)
    {
        if (i < 0)
        {
            i += components.size();
        }
        return (DNComponent) components.get(i);
    }

    public int getComponentCount()
    {
        return components.size();
    }
    /**
     * Create a string representation of the DN.
     *
     * @param delims    Delimiters.
     * @return String representation of the DN.
     */
    public String getDN(char[] delims)
    {
        return getDNFragment( delims, 0, components.size(), true );
    }

    /**
     * Create a string representation of the a specified series
     * of name components for the DN.
     *
     * @param delims        Delimiters.
     * @param startIndex    Index of the first component in the
     *                       DN subset to consider.  If this
     *                       number is negative, then count
     *                       from the right-hand side of the DN.
     * @param count         Number of components of the DN to
     *                       consider.
     * @param bIncludeTree  Include the tree name.
     * @return String representation of the subset of
     *          the DN specified.
     */
    public String getDNFragment(char[] delims, int startIndex, int count,
                                       boolean bIncludeTree )
    {
        int step;
        int cur;

        boolean bTyped = (delims[DI_REL] != delims[DI_RDN]);
        boolean bWantTypeInfo = (delims[DI_CFG_TYPED] == DELIM_CFG_TRUE);

        StringBuffer result = new StringBuffer();
        if (startIndex < 0)
        {
            startIndex += components.size();
            if (startIndex < 0)
            {
                startIndex = 0;
            }
        }
        // A negative count (-1) takes the rest of the DN.
        if (count < 0 || startIndex + count > components.size())
        {
            count = components.size() - startIndex;
        }
        if (bTyped)
        {
            // Components are stored in output order; generate
            // the specified range left-to-right
            step = 1;
            cur = startIndex;
        }
        else
        {
            // Components are stored in reverse order; generate
            // that part of the DN in reverse order
            step = -1;
            cur = startIndex + count - 1;
        }

        if (bIncludeTree && bTyped && bHasTreeName && (startIndex == 0))
        {
            result.append( delims[DI_RDN] );
        }

        while (count-- > 0)
        {
            appendComponent(result, (DNComponent)components.get(cur),
                                delims, bWantTypeInfo);
            if (count > 0)
            {
                result.append( delims[DI_RDN] );
            }
            cur += step;
        }
        return result.toString();
    }

    /**
     * Construct a string version of the last component
     *  of the DN.
     *
     * @param delims    Delimiters.
     * @return String version of the last component
     *          of the DN.
     */
    public String getName(char[] delims)
    {
        String result = "";

        // If we have name components
        if (components.size() != 0)
        {
            DNComponent part = (DNComponent)components.get( components.size() - 1 );
            while (part != null)
            {
                result += quote(part.value, delims);
                part = part.next;
                if (part != null)
                {
                    result += delims[DI_DV];
                }
            }
        }
        return result;
    }

    /**
     * Create a string representation of a specified
     * number of RDNs from the right-most side of the DN
     */
    public String getRDN(char[] delims, int nameLen)
    {
        return getDNFragment(delims, -nameLen, nameLen, false);
    }

    /**
     * Determine if this DN is a descendant of a specified name.
     *
     * @param  aDn  the DN to compare against.
     * @return True if this DN is is a descendant of the specified
     *          name of false otherwise.
     */
    public boolean hasAncestor(XdsDN aDn )
    {
        int ourCount = getComponentCount();
        int otherCount = aDn.getComponentCount();

        // If the other name has no parts
        if (otherCount == 0 )
        {
            // then we are a descendant of it
            // only if it has a tree name.
            return aDn.hasTreeName();
        }

        // If we have fewer or equal parts to the other DN
        if (ourCount <= otherCount)
        {
            // then we can't possibly be a descendant
            return false;
        }

        // compare the components in the constraining DN to the beginning
        // components of our DN.  If they are different, then the DN is
        // not a descendant
        for (int i = 0; i < otherCount; i++)
        {
            DNComponent ourPart = getComponent( i );
            DNComponent otherPart = aDn.getComponent( i );
            if (!matchComponent(ourPart, otherPart))
            {
                return false;
            }
        }
        // We passed!
        return true;
    }

    /**
     * Get the state of the tree name flag.  This flag is
     *  set when the parsed DN contained a tree name component.
     *
     * @return State of the tree name flag.
     */
    public boolean hasTreeName()
    {
        return bHasTreeName;
    }

    /**
     * Compare two DN components, including any chained
     *  multi-valued parts.
     *
     * @param p1    DN component
     * @param p2    DN component
     * @return True if the components are idential.
     */
    public boolean matchComponent(DNComponent p1, DNComponent p2 )
    {
        // If both components have non-empty types
        if (p1.type.length() > 0  &&  p2.type.length() > 0  &&
                !p1.type.equalsIgnoreCase(p2.type))
        {
            // they must be equal or the components don't match
            return false;
        }

        // Values should always match
        if (!p1.value.equalsIgnoreCase(p2.value))
        {
            return false;
        }

        // If first component is composite
        if (p1.next != null)
        {
            // and second component is not, they don't match
            if (p2.next == null)
            {
                return false;
            }
            // recursively compare
            return matchComponent(p1.next, p2.next );
        }
        // If second component is composite, we don't match
        else if (p2.next != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Parse the supplied string into the component form.
     *
     * @param str       Input DN string to be parsed.
     * @return True if the DN string was valid.
     */
    boolean parseDN(String str, char[] delims)
    {
        int curState = 0;
        DNComponent lastAdded = null;

        boolean bTyped = (delims[DI_REL] != delims[DI_RDN]);

        components = new ArrayList();

        str = str.trim();
        if (str.length() > 0 && str.charAt(curState) == delims[DI_RDN])
        {
            bHasTreeName = true;
            curState++         ;
        }

        StringBuffer curType = new StringBuffer();
        StringBuffer curValue = new StringBuffer();

        // for each character in the input name
        for (; curState < str.length(); curState++)
        {
            char c = str.charAt(curState);
            if (c == delims[DI_ESC])
            {
                if (curState == str.length() - 1)
                {
                    return false;
                }
                curState++         ;
                curValue.append( str.charAt(curState) );
            }
            else if (c == delims[DI_RDN])
            {
                DNComponent newPart = new DNComponent( curType.toString().trim(),
                                        curValue.toString().trim() );
                curType.setLength(0);
                curValue.setLength(0);
                if (lastAdded == null)
                {
                    if (bTyped)
                    {
                        components.add( newPart);
                    }
                    else
                    {
                        components.add(0, newPart);
                    }
                }
                else
                {
                    lastAdded.next = newPart;
                    lastAdded = null;
                }
            }
            else if (c == delims[DI_DV])
            {
                DNComponent newPart = new DNComponent( curType.toString().trim(),
                                        curValue.toString().trim() );
                curType.setLength(0);
                curValue.setLength(0);
                if (lastAdded == null)
                {
                    if (bTyped)
                    {
                        components.add( newPart);
                    }
                    else
                    {
                        components.add(0, newPart);
                    }
                }
                else
                {
                    lastAdded.next = newPart;
                }
                lastAdded = newPart;
            }
            else if (c == delims[DI_VALUE])
            {
                if (curType.length() != 0)
                {
                    return false;
                }
                curType.append( curValue.toString().trim() );
                curValue.setLength(0);
            }
            else
            {
                curValue.append( c );
            }
        }

        if (curValue.length() != 0)
        {
            DNComponent newPart = new DNComponent(curType.toString().trim(), curValue.toString().trim());
            if (lastAdded == null)
            {
                if (bTyped)
                {
                    components.add( newPart);
                }
                else
                {
                    components.add(0, newPart);
                }
            }
            else
            {
                lastAdded.next = newPart;
                lastAdded = null;
            }
        }
        return true;
    }

    /**
     * Add escapes.
     *
     * @param src       String.
     * @param delims    Delimiters.
     * @return Escaped string.
     */
    public static String quote(String src, char[] delims)
    {
        if (delims.length <= DI_ESC)
        {
            return src;
        }

        StringBuffer result = new StringBuffer(src.length() * 2);

        // for each character in the source string...
        for (int i = 0; i < src.length(); i++)
        {
            char c = src.charAt(i);
            int ic = (i == 0) ? DI_REL : DI_RDN;

            // for each possible delimiter character
            // that must be escaped...
            for (; ic < delims.length; ic++)
            {
                // if the character needs to be escaped
                if (ic != DI_WILD)
                {
                    if (c == delims[ic])
                    {
                        // add an escape character and stop checking
                        result.append( delims[DI_ESC] );
                        break;
                    }
                }
            }
            // add the character that we're thinking about
            result.append( c ) ;
        }
        return result.toString();
    }

    /**
     *  Remove the tree name (if any) from the DN.
     */
    public void removeTreeName()
    {
        if (bHasTreeName && components.size() > 0)
        {
            components.remove( 0);
            bHasTreeName = false;
        }
    }

    /**
     * Split a DN into two parts: the first part denotes
     *  the path to the leaf object, and the second part
     *  denotes the name of the leaf object.
     *  <p>For example: cn=joe,ou=users,o=xyz
     *  splits into:
     *   ou=users,o=xyz
     *   cn=joe
     *
     * @param delims    Delimiters.
     * @return String array of the split DN.
     */
    public String[] split(char[] delims )
    {
        String[] result = new String[2];

        if (components.size() > 1)
        {
            result[0] = getDNFragment( delims, 0, components.size() - 1, true );
        }
        else
        {
            result[0] = "";
        }
        if (components.size() > 0)
        {
            result[1] = getDNFragment( delims, -1, 1, true );
        }
        else
        {
            result[1] = "";
        }
        return result;
    }

    /**
     * Test the delimiter array to determine several things:
     * <ul>
     * <LI>That it has enough elements set.
     * <LI>That the REL delimiter is not a '\0'.
     * <LI>That there is no duplication of single
     *  character delimiters.
     * <LI>That esc-strings and type flags are either '1' or '0'.
     * </ul>
     *
     * @return True if these test pass.
     */
    public static boolean validateDelims(char[] delims)
    {
        // If there aren't enough elements in this string
        if (delims.length < DI_SIZE)
        {
            return false;
        }

        boolean bNotNone =  (delims[DI_REL] != '\0');

        if (!bNotNone ||
            (delims[DI_CFG_TYPED] != DELIM_CFG_TRUE &&
             delims[DI_CFG_TYPED] != DELIM_CFG_FALSE) ||
            (delims[DI_CFG_ESC_STRINGS] != DELIM_CFG_TRUE &&
             delims[DI_CFG_ESC_STRINGS] != DELIM_CFG_FALSE))
        {
            return false;
        }

        // Scroll through each of the other elements
        // we need to make sure that it is not an illegal character,
        // and also that the given element does not appear
        // anywhere else in the array.  We use String.indexOf()
        // to get around this.
        String str = new String( delims );
        int ind;
        for (ind = (delims[DI_REL] == delims[DI_RDN]) ? DI_RDN : DI_REL; ind < DI_SIZE; ind++)
        {
            char c = delims[ind];
            if (illegalChars.indexOf( c) != -1 ||
                str.indexOf( c, ind + 1) != -1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * DN forms by number: 0 slash, 1 qualified-slash, 2 dot, 3 qualified-dot, 4 ldap.
     */
    private static final String[] FORM_NAMES =
        { "slash", "qualified-slash", "dot", "qualified-dot", "ldap" };

    private static final String[] FORM_DELIMS =
        { NdsConstants.DCLIENT_SLASH_DELIM, NdsConstants.DCLIENT_QSLASH_DELIM, NdsConstants.DCLIENT_DOT_DELIM,
          NdsConstants.DCLIENT_QDOT_DELIM, NdsConstants.DCLIENT_LDAP_DELIM };

    /**
     * Delimiters of a DN form given by number (see FORM_NAMES).
     */
    public static String getDelims(int form)
    {
        return FORM_DELIMS[form];
    }

    /**
     * Delimiters of a DN form given by name, or null if the name is unknown.
     */
    public static String getDelims(String formName)
    {
        for (int i = 0; i < FORM_NAMES.length; i++)
        {
            if (FORM_NAMES[i].equals(formName))
            {
                return FORM_DELIMS[i];
            }
        }
        return null;
    }

    public static String getFormString(int form)
    {
        return FORM_NAMES[form];
    }

    /**
     * Name of the DN form that uses these delimiters; for other delimiters the
     * delimiter string itself.
     */
    public static String getFormString(char[] delims)
    {
        String str = new String(delims);
        for (int i = 0; i < FORM_DELIMS.length; i++)
        {
            if (FORM_DELIMS[i].equals(str))
            {
                return FORM_NAMES[i];
            }
        }
        return str;
    }

    public int getParseErr()
    {
        return parseErr;
    }

    /**
     * Mark the first component as the tree name (or not) without changing the components.
     */
    public void setHasTreeName(boolean bHasTree)
    {
        bHasTreeName = bHasTree;
    }

    /**
     * Set the tree name, replacing the current one or adding it in front.
     */
    public void setTreeName(String treeName)
    {
        setTreeComponent(new DNComponent("", treeName));
    }

    /**
     * Take over the tree name of another DN, if it has one.
     */
    public void copyTreeName(XdsDN src)
    {
        if (src.hasTreeName() && src.getComponentCount() > 0)
        {
            setTreeComponent(new DNComponent(src.getComponent(0)));
        }
    }

    private void setTreeComponent(DNComponent tree)
    {
        if (bHasTreeName && components.size() > 0)
        {
            components.set(0, tree);
        }
        else
        {
            components.add(0, tree);
        }
        bHasTreeName = true;
    }

    /**
     * Test this DN against a container DN. Scope 2: the same DN; 1: an immediate child
     * of the container; 0: in the container's subtree (the container included).
     * When only one of the two DNs has a tree name, that tree name is skipped.
     */
    public boolean checkScope(XdsDN container, int scope)
    {
        int ourStart = (bHasTreeName && !container.bHasTreeName) ? 1 : 0;
        int theirStart = (container.bHasTreeName && !bHasTreeName) ? 1 : 0;
        int theirLen = container.getComponentCount() - theirStart;
        int diff = (getComponentCount() - ourStart) - theirLen;

        if ((scope == 2 && diff != 0) || (scope == 1 && diff != 1) || diff < 0 || theirLen < 0)
        {
            return false;
        }
        for (int i = 0; i < theirLen; i++)
        {
            if (!matchComponent(getComponent(ourStart + i), container.getComponent(theirStart + i)))
            {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o)
    {
        return (o instanceof XdsDN) && bHasTreeName == ((XdsDN) o).bHasTreeName
            && checkScope((XdsDN) o, 2);
    }

    public int hashCode()
    {
        return components.size();
    }

    /**
     * The DN as the path of an NDS URL: root first, components separated by '/', each
     * type and value URL-encoded, parts of a multi-valued component joined by '+'. A DN
     * with a tree name starts with "/tree/".
     */
    public String getNDSURLForm()
    {
        StringBuffer result = new StringBuffer();
        int i = 0;
        if (bHasTreeName && components.size() > 0)
        {
            result.append('/');
            appendURLComponent(result, getComponent(0));
            result.append('/');
            i = 1;
        }
        for (; i < components.size(); i++)
        {
            appendURLComponent(result, getComponent(i));
            if (i < components.size() - 1)
            {
                result.append('/');
            }
        }
        return result.toString();
    }

    /**
     * The DN as a vnd.nds.stream URL, with the tree name (if any) as the host.
     */
    public String getNDSStreamURL()
    {
        return "vnd.nds.stream:" + (bHasTreeName ? "/" : "///") + getNDSURLForm();
    }

    private static void appendURLComponent(StringBuffer result, DNComponent part)
    {
        while (part != null)
        {
            if (part.type.length() != 0)
            {
                result.append(encodeURL(part.type)).append('=');
            }
            result.append(encodeURL(part.value));
            part = part.next;
            if (part != null)
            {
                result.append('+');
            }
        }
    }

    private static String encodeURL(String str)
    {
        return URLEncoder.encode(str, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Parse the path form made by getNDSURLForm().
     */
    public static XdsDN parseNDSURLForm(String str)
    {
        XdsDN dn = new XdsDN("", FORM_DELIMS[0].toCharArray());
        boolean bTree = str.startsWith("/");
        String[] segments = (bTree ? str.substring(1) : str).split("/");
        for (int i = 0; i < segments.length; i++)
        {
            if (segments[i].length() == 0)
            {
                continue;
            }
            DNComponent first = null;
            DNComponent last = null;
            String[] parts = segments[i].split("\\+");
            for (int j = 0; j < parts.length; j++)
            {
                int eq = parts[j].indexOf('=');
                DNComponent part = new DNComponent(
                    eq < 0 ? "" : decodeURL(parts[j].substring(0, eq)),
                    decodeURL(parts[j].substring(eq + 1)));
                if (last == null)
                {
                    first = part;
                }
                else
                {
                    last.next = part;
                }
                last = part;
            }
            dn.components.add(first);
        }
        dn.bHasTreeName = bTree && dn.components.size() > 0;
        return dn;
    }

    /**
     * Undo URL %-escapes (UTF-8). A '+' is left as it is.
     */
    public static String decodeURL(String str)
    {
        if (str.indexOf('%') < 0)
        {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        int start = 0;
        int i;
        while ((i = str.indexOf('%', start)) >= 0 && i + 2 < str.length())
        {
            out.writeBytes(str.substring(start, i).getBytes(StandardCharsets.UTF_8));
            out.write(Integer.parseInt(str.substring(i + 1, i + 3), 16));
            start = i + 3;
        }
        out.writeBytes(str.substring(start).getBytes(StandardCharsets.UTF_8));
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

}

// end of XdsDN.java
