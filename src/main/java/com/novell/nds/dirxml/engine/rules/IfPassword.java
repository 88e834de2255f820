/*
 * Builds a password condition that accepts ops 1, 5, 9 and 10 and rejects any name attribute. It
 * evaluates to the operation node's first password child element, or null when there is none.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

class IfPassword extends Condition
{
	public IfPassword(DirXMLScriptProcessor policy, 
					   Element node)
		throws VRDException
	{
		super(policy, node);
		// An unsupported op fails on the op attribute whether or not a name is also present.
		switch (op) {
			case 1:
			case 5:
			case 9:
			case 10:
				if (name != null) {
					throw new VRDException(Errors.E_INVALID_ATTR_VALUE, 
						RuleUtil.getNodeLocation(node), 
						node.getAttributeNS(null, "name"),
						"name", node.getNodeName());
				}
				break;
			default:
				throw new VRDException(Errors.E_INVALID_ATTR_VALUE, 
					RuleUtil.getNodeLocation(node), 
					node.getAttributeNS(null, "op"),
					"op", node.getNodeName());
		}
	}	

	Object[] getPrimaryValues(Element node, 
									  RuleDynamicContext dynamicContext)
		throws VRDException
	{
		// The first password child element itself is returned, not its text. Any later password
		// children are ignored.
		Element cred = XdsUtil.getFirstChildElementByTagNameNS(
								node, null, "password");
		if (cred != null) {
			return new Object[] { cred };
		}
		// No password child gives null, not an empty array.
		return null;
	}
}
