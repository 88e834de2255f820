package com.novell.nds.dirxml.util;

import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class generates a <tt>Document</tt> or string based on a template string
 * and input values for template tokens. Tokens in the template are identified
 * as strings of letters and '-' characters surrounded by $ characters.
 * E.g., $group$.
 */
public class DocumentTemplate {

    /**
     * The template text is never changed, so every mapping call starts again from it and one
     * instance can be reused for many inputs.
     */
    private final String template;
    /**
     * Maps each distinct token name to its compiled "$name$" pattern, sorted by name.
     */
    private final Map tokenPatterns;

    public DocumentTemplate(String template) {

        this.template = template;

        // $([A-Za-z\\-]+)$
        Pattern p = Pattern.compile("\\$([A-Za-z\\-]+)\\$");
        // A token used several times, e.g. "$cn$ and $cn$", yields one entry and one pattern.
        Set tokenSet = new TreeSet(); // sorted, without duplicates

        // look for tokens
        Matcher m = p.matcher(this.template);

        // Matches do not overlap, so in "$a$b$" the '$' after a is consumed and only a is found.
        while (m.find()) {
            String token = m.group(1); // group 1 is the name without the '$' characters
            tokenSet.add(token);
        }

        // Names hold only letters and '-', which are literal in a regex outside a character class,
        // so they go into the patterns without quoting.
        this.tokenPatterns = makeTokenPatterns(tokenSet);
    }

    /**
     * Translate the document template with the tokens replaced with the
     * element values or attribute values with the same name as the token.
     * @param data the parent of elements containing the data
     * @return the <tt>String</tt> translation
     */
    public String getMappedString(Node data) {

        Set replacedTokens = new TreeSet();
        String docString = replaceTokens(data, template, replacedTokens);
        // Runs after all data is applied, so a token the data did not supply is removed instead of
        // staying as "$name$".
        docString = handleRemainingTokens(docString, replacedTokens);

        return docString;
    }

    /**
     * Translate the document template with the tokens replaced by the
     * value associated with the key that is a string matching the token.
     * @param data values to use for the replacement of tokens in the template
     * @return the <tt>String</tt> translation
     */
    public String getMappedString(Map data) {

        Set replacedTokens = new TreeSet();

        Iterator iter = data.entrySet().iterator();
        String docString = template;

        // Each value is put into the text as it stands. A value that itself contains "$other$" can
        // then be replaced by a later entry or blanked at the end, so the result depends on the
        // map's iteration order.
        while (iter.hasNext()) {
            Map.Entry entry = ((Map.Entry) iter.next());
            Pattern tokenPattern = (Pattern) tokenPatterns.get(entry.getKey()); // null if not in template

            if (tokenPattern != null) {
                replacedTokens.add(entry.getKey());
                // A null value is appended as the text "null"; a value that is not a String throws
                // ClassCastException.
                docString = replaceToken(tokenPattern, docString, (String) entry.getValue());
            }
        }

        return handleRemainingTokens(docString, replacedTokens);
    }

    /**
     * Translate the document template with the tokens replaced with the
     * element values or attribute values with the same name as the token.
     * @param data the parent of elements containing the data
     * @return the parsed <tt>Document</tt> translation
     */
    public Document getMappedDocument(Node data) {

        XMLParser parser = XMLParserFactory.newParser();

        return parser.parse(new StringReader(getMappedString(data)));
    }

    /**
     * Translate the document template with the tokens replaced by the
     * value associated with the key that is a string matching the token.
     * @param data values to use for the replacement of tokens in the template
     * @return the parsed <tt>Document</tt> translation
     */
    public Document getMappedDocument(Map data) {

        XMLParser parser = XMLParserFactory.newParser();

        return parser.parse(new StringReader(getMappedString(data)));
    }

    /**
     * remove the tokens that have not been replaced
     */
    private String handleRemainingTokens(String docString, Set replacedTokens) {

        // replacedTokens only holds template tokens, so equal sizes mean nothing is left to
        // remove.
        if (replacedTokens.size() < tokenPatterns.size()) {
            Iterator iter = tokenPatterns.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = ((Map.Entry) iter.next());
                if (!replacedTokens.contains(entry.getKey())) {
                    docString = replaceToken(((Pattern) entry.getValue()), docString, "");
                }
            }
        }

        return docString;
    }

    /**
     * Create a list of token matching patterns
     * @param tokenList the tokens to match
     * @return <Map> of patterns matching the token with $token$ that
     * has key same as token
     */
    private static Map makeTokenPatterns(Set tokenList) {
        Map tokenPatterns = new TreeMap();

        Iterator iter = tokenList.iterator();

        while (iter.hasNext()) {
            String token = (String) iter.next();
            tokenPatterns.put(token, Pattern.compile("(\\$" + token + "\\$)"));
        }

        return tokenPatterns;
    }

    /**
     * Generate <tt>String</tt> by replacing tokens in the source <tt>String</tt> with the
     * element contents or attribute value for the names of the elements
     * or attributes in the document represented by the node.
     * @param element <tt>Element</tt> to use as root for data values.
     * @param tplString template string
     * @return the mapping result
     */
    private String replaceTokens(Node element, String tplString, Set replacedTokenSet) {
        Attr attr;

        // Walks the given node, all its following siblings and their children in document order.
        // Each replacement rewrites every occurrence, so the first node in that order with a
        // matching name wins and later ones find no token left.
        for (Node child = element; child != null; child = child.getNextSibling()) {

            switch (child.getNodeType()) {

                case Node.ELEMENT_NODE:

                    // use attribute value as token map value
                    NamedNodeMap attributes = child.getAttributes();
                    int i = 0;
                    // item returns null past the last attribute, which ends the loop; an element
                    // without attributes gives null at index 0.
                    while ((attr = (Attr) attributes.item(i++)) != null) {
                        Pattern p = null;

                        if ((attr.getNamespaceURI() == null) &&
                                (p = (Pattern) tokenPatterns.get(attr.getLocalName())) != null) {
                            replacedTokenSet.add(attr.getLocalName());
                            tplString = replaceToken(p, tplString, escapeXml(attr.getValue()));
                            // can't break here
                        }
                    }

                    tplString = replaceTokens(child.getFirstChild(), tplString, replacedTokenSet);

                    break;

                // Only TEXT_NODE children supply values; CDATA sections and other node types fall
                // through and are skipped. If an element's text is split into several text nodes,
                // only the first one is used.
                case Node.TEXT_NODE:

                    Node parent = child.getParentNode();
                    Pattern p;

                    if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE) &&
                            (parent.getNamespaceURI() == null) &&
                            ((p = (Pattern) tokenPatterns.get(parent.getLocalName())) != null)) {
                        replacedTokenSet.add(parent.getLocalName());
                        tplString = replaceToken(p, tplString, escapeXml(((Text) child).getData()));
                    }

                    break;
            }
        }

        return tplString;
    }

    /**
     * Escape the XML markup characters in a value taken from the data document.
     */
    private static String escapeXml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replace all occurrences of pattern with value in source.
     * @param tokenPattern search for the occurrences of this pattern
     * @param source within this <tt>String</tt>
     * @param replacement the value to replace the pattern with if pattern found
     * @return the initial source <tt>String</tt> with all occurrences
     * of pattern replaced with value, or unchanged if pattern not found
     */
    static String replaceToken(Pattern tokenPattern, String source, String replacement) {
        Matcher m = tokenPattern.matcher(source);

        if (m.find()) {
            StringBuffer sb = new StringBuffer(source.length());

            int copyStart = 0;
            int copyEnd;

            // Appended by hand rather than through Matcher.replaceAll, so '$' and '\' in the
            // replacement stay literal; a value "$1" stays "$1".
            do {
                copyEnd = m.start();
                sb.append(source.substring(copyStart, copyEnd));
                sb.append(replacement);
                copyStart = m.end();
                copyEnd = m.end();
            } while (m.find());

            // After the loop copyEnd holds the end of the last match, so this copies the tail
            // after it.
            sb.append(source.substring(copyEnd, source.length()));
            source = sb.toString();
        }

        // Without a match the same source string is returned.
        return source;
    }
}
