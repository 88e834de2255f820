/*
 * Tests an attribute, named by the expanded name, on the destination instance that
 * RuleUtil.getDestInstance finds for the current element. The constructor requires a name for ops
 * 1, 5, 9 and 10 and rejects every other op.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfDestAttr extends Condition
{
	public IfDestAttr(DirXMLScriptProcessor policy, 
							  Element node)
		throws VRDException
	{
		super(policy, node);

		switch (op) {
			case 1:
			case 5:
			case 9:
			case 10:
				if (name == null) {
					throw new VRDException(Errors.E_MISSING_ATTR_VALUE, 
						RuleUtil.getNodeLocation(node), 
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
		int flags = 0;

		// Same mapping as IfAttr: op 1 gives flags 5, and ops 5, 9 and 10 give flags 1.
		switch (op) {
			case 1:
				flags |= 5;
				break;
			case 5:
			case 9:
			case 10:
				flags |= 1;
				break;
			default:
				break;
		}

		String name = this.name.expand(dynamicContext);
		Element destInstance = RuleUtil.getDestInstance(node, name,
				staticContext, dynamicContext, 
				policy);
		// A failed destination lookup short-circuits to null before any values are read.
		if (destInstance == null) {
			return null;
		}

		return RuleUtil.getValues(destInstance, name, flags);
	}
}
