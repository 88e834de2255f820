/*
 * Returns the removed values of a named attribute in the current operation. In node-set context it
 * returns every matching value element as a node set; otherwise it returns the text of the first
 * value, or an empty string when there is none.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

class TokenRemovedAttr extends Token
{
    private VarString name;


    // Constructor
    public TokenRemovedAttr(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        // The attribute name may contain variable references and is expanded on each call, so the
        // attribute looked up can change with the context.
        name = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));
    }

    // Evaluate the token in a dynamic context.
    Object expand(Element operation, RuleDynamicContext dynamicContext)
    {
        // Find `removed' values for the given name in the current operation
        int flags = 2;
        if (!nodesetContext)
            flags |= 4;     // first value only

        String nameString = name.expand(dynamicContext);
        Element[] values = RuleUtil.getValues(operation, nameString, flags);

        // A null array means that no removed values exist; node-set context then returns an empty
        // set instead of null.
        if (!nodesetContext)
        {
            if (values != null)
                return XdsUtil.getNodeText(values[0]);
            else
                return "";
        }
        else
        {
            NodeSet nodeSet = new InsertionOrderNodeSet();

            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                    nodeSet.add(values[i]);
            }

            return nodeSet;
        }
    }
}
