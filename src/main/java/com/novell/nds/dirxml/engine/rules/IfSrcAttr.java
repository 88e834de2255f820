/*
 * Reads the values of a named attribute from the source instance for a condition to compare. The
 * constructor checks the op and name once when the policy loads. Each getPrimaryValues call then
 * expands the name for the current operation, picks read flags from the op, finds the source
 * instance and reads its values.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfSrcAttr extends Condition
{
	public IfSrcAttr(DirXMLScriptProcessor policy, 
							   Element node)
		throws VRDException
	{
		super(policy, node);

		// Ops other than 1, 5, 9 and 10 are rejected here, and each accepted op needs a name.
		switch (op) {
			case 1:
			case 5:
			case 9:
			case 10:
				if (name == null) {
					throw new VRDException(Errors.E_MISSING_ATTR_VALUE, 
						RuleUtil.getNodeLocation(node), 
						"name", 
						node.getNodeName());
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

		// The name is expanded once per call, so the instance lookup and the value read use the
		// same name.
		String name = this.name.expand(dynamicContext);
		// Op 1 sets 5 (1 | 4); ops 5, 9 and 10 set 1. The constructor admits no other op.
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

		Element srcInstance = RuleUtil.getSrcInstance(node, name,
				staticContext, dynamicContext, policy);

		// Without a source instance there are no values to compare, so null is returned.
		if (srcInstance == null) {
			return null;
		}

		return RuleUtil.getValues(srcInstance, name, flags);
	}
}
