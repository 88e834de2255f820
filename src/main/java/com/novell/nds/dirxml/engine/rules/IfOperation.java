/*
 * Uses the current element's node name as the only value for a condition test. Ops 0, 1, 5, 9 and
 * 10 are accepted, and op 0 is allowed only here among these conditions. A name setting is
 * rejected.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfOperation extends Condition
{
	public IfOperation(DirXMLScriptProcessor policy, 
						    Element node)
		throws VRDException
	{
		super(policy, node);

		switch (op) {
			case 0:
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
		// The result is never null, because every element has a node name, so this condition
		// always has exactly one value.
		return new Object[] { node.getNodeName() };
	}
}
