/*
 * Pairs a rule action value with a sensitivity flag and moves that flag between the value and an
 * XDS DOM tree. Reading starts at a value element and walks up its ancestors, taking the first
 * non-empty is-sensitive attribute it finds. Writing sets the node text and, for a sensitive
 * value, marks the nearest ancestor whose name is in the attribute-element list. Both walks climb
 * at most MAX_SENSITIVE_DEPTH parent steps and stop at the document node or at an input, output or
 * nds element, so the flag is never read from or written to those.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.xpath.NodesetValueObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encapsulates value and sensitivity of action attribute value.
 *
 */
public class ValueObject
{
    /**
     * Constructor
     * @param value
     * @param isSensitive
     */
    public ValueObject(Object value, boolean isSensitive)
    {
        m_value = value;
        m_isSensitive = isSensitive;
    }

    /**
     * Constructor
     * @param nodesetValueObject
     */
    public ValueObject(NodesetValueObject nodesetValueObject)
    {
        m_value = nodesetValueObject.getValue();
        m_isSensitive = nodesetValueObject.isSensitive();
    }

    /**
     * Get value.
     * 
     * @return Object
     */
    public Object getValue()
    {
        return m_value;
    }

    /**
     * Set value.
     * 
     * @param value
     */
    public void setValue(Object value)
    {
        m_value = value;
    }

    /**
     * Get sensitive.
     * 
     * @return boolean is sensitive value.
     */
    public boolean isSensitive()
    {
        return m_isSensitive;
    }

    /**
     * Set sensitive.
     */
    public void setSensitive(boolean isSensitive)
    {
        m_isSensitive = isSensitive;
    }

    @Override
    public String toString()
    {
        // Returns the wrapped value's own string form, which setSensitiveValue writes as the node
        // text.
        return m_value.toString();
    }

    /**
     * Get the ValueObject
     * 
     * @param values
     * @return Object
     */
    public static Object getValueObject(Element[] values)
    {
        // With a null array the result is an empty String rather than a ValueObject, so callers
        // receive either type.
        Object value = "";
        boolean isSensitive = false;

        if (null != values)
        {
            // Get sensitive attribute off the first element.
            String sensitiveVal = getSensitiveValue(values[0], MAX_SENSITIVE_DEPTH);
            // An empty string means no node on the walk carried the attribute, so the flag stays
            // false; parseBoolean yields false for any text other than "true", ignoring case.
            if (!sensitiveVal.isEmpty())
            {
                isSensitive = Boolean.parseBoolean(sensitiveVal);
            }

            value = new ValueObject(XdsUtil.getNodeText(values[0]), isSensitive);
        }
        return value;
    }

    /**
     * Gets sensitive attribute
     * 
     * @param currNode
     * @param maxDepth
     * @return the attribute
     */
    static String getSensitiveValue(Node currNode, int maxDepth)
    {
        String sensitiveVal = "";
        if (null != currNode)
        {
            if (currNode instanceof DocumentImpl)
            {
                // The document node is not searched; return empty.
            }
            else
            {
                String nodeName = currNode.getNodeName();
                if ("input".equals(nodeName) || "output".equals(nodeName)
                    || "nds".equals(nodeName))
                    return sensitiveVal;

                if (currNode instanceof ElementImpl)
                {
                    Element ele = (Element) currNode;
                    // Per DOM, getAttribute returns an empty string when the attribute is absent,
                    // which triggers the climb below; nodes that are not ElementImpl, such as text
                    // nodes, keep the empty value and climb at once.
                    sensitiveVal = ele.getAttribute("is-sensitive");
                }

                // With a starting depth of 4, the search can check the start node and up to four
                // ancestors, five nodes in all.
                if (sensitiveVal.isEmpty() && maxDepth > 0)
                {
                    sensitiveVal = getSensitiveValue(currNode.getParentNode(), maxDepth - 1);
                }
            }
        }

        return sensitiveVal;
    }

    /**
     * Sets sensitive attribute, if object value is sensitive.
     * 
     * @param object value object
     * @param currNode Node
     * @param maxDepth
     */
    static void setSensitiveValue(ValueObject object, Node currNode, int maxDepth)
    {
        if (null != object && null != currNode)
        {
            // The text is written whether or not the value is sensitive; only the flag depends on
            // isSensitive.
            XdsUtil.setNodeText(currNode, object.toString());
            if (object.isSensitive())
            {
                setSensitive(currNode, maxDepth);
            }
        }
    }

    /**
     * Sets sensitive attribute.
     * 
     * @param currNode
     * @param maxDepth
     */
    static void setSensitive(Node currNode, int maxDepth)
    {
        if (null != currNode)
        {
            if (currNode instanceof DocumentImpl)
            {
                // The document node is not marked.
            }
            else
            {
                String nodeName = currNode.getNodeName();
                if ("input".equals(nodeName) || "output".equals(nodeName)
                    || "nds".equals(nodeName))
                    return;

                // Only attribute-level elements receive the flag, so a value element is passed
                // over. For example, from value under add-value under modify-attr at depth 4, the
                // walk marks modify-attr after two parent steps.
                if (currNode instanceof ElementImpl && g_matchList.contains(nodeName))
                {
                    Element ele = (Element) currNode;
                    ele.setAttribute("is-sensitive", Boolean.toString(true));
                }
                else if (maxDepth > 0)
                {
                    setSensitive(currNode.getParentNode(), maxDepth - 1);
                }
            }
        }
    }

    private Object m_value = null;
    private boolean m_isSensitive = false;

    /**
     * Caps the number of parent steps in both the read walk and the write walk.
     */
    public static final int MAX_SENSITIVE_DEPTH = 4;
    /**
     * Element names that may receive is-sensitive when writing; reading accepts the attribute on
     * any element.
     */
    private static List<String> g_matchList = new ArrayList<String>();
    static
    {
        g_matchList.add("attr");
        g_matchList.add("add-attr");
        g_matchList.add("match-attr");
        g_matchList.add("required-attr");
        g_matchList.add("search-attr");
        g_matchList.add("modify-attr");
        g_matchList.add("read-attr");
    }
}
