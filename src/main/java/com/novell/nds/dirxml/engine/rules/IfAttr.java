/*
 * Checks a condition on an attribute named by the name setting. getPrimaryValues reads it from the
 * current element and getSecondaryValues from the source instance that RuleUtil.getSrcInstance
 * finds. Both expand name per call and pass a flags value chosen from op to RuleUtil.getValues.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfAttr extends Condition
{
	public IfAttr(DirXMLScriptProcessor policy, 
						   Element node)
		throws VRDException
	{
		super(policy, node);

		// Only ops 1, 5, 9 and 10 are accepted, and each needs a name; any other op fails at
		// construction.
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

		// Op 1 gives flags 5 and ops 5, 9 and 10 give flags 1; the default leaves 0.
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

		return RuleUtil.getValues(node, 
				name.expand(dynamicContext), 
				flags);
	}

	Object[] getSecondaryValues(Element node, 
										RuleDynamicContext dynamicContext)
		throws VRDException
	{
		int flags = 0;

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

		// The expanded name both locates the source instance and selects the values read from it.
		String name = this.name.expand(dynamicContext);
		Element srcInstance = RuleUtil.getSrcInstance(node, name,
				staticContext, dynamicContext, policy);
		// With no source instance there is nothing to compare, so the result is null rather than
		// an empty array.
		if (srcInstance == null) {
			return null;
		}

		return RuleUtil.getValues(srcInstance, name, flags);
	}
}
