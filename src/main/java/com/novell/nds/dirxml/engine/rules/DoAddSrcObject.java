package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specializes DoAddDestObject to <add-src-object/>. See DoAddDestObject.
 */
class  DoAddSrcObject extends DoAddDestObject
{
    public	DoAddSrcObject(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
    }

    /**
     * Action applicator: appends a direct source add operation to the parent of the current operation
     * @param operation current operation
     * @param dynamicContext dynamic context
     */
    boolean	apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
    	String destDN = argDN.evaluate(operation, dynamicContext).toString();
    	Document	doc = operation.getOwnerDocument();
    	Element addElement = doc.createElementNS(null, "add");
        // Unlike the destination variant, this ignores when for placement and direct. The add is
        // always appended last and always marked direct to the source, while the DN still goes
        // into dest-dn.
        operation.getParentNode().appendChild(addElement);
        addElement.setAttributeNS(null, "class-name", className.expand(dynamicContext));
        addElement.setAttributeNS(null, "dest-dn", destDN);
        XdsUtil.copyAttributeNS(operation, null, "event-id", addElement);
        addElement.setAttributeNS(null, "direct", "src");
    	RuleUtil.markOperationEntitlements(dynamicContext, addElement);
    	return false;
    }
}
