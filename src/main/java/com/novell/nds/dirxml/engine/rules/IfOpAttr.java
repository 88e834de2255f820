/*
 * Checks when an op-attr condition is built that its op is 1, 2, 3, 4, 5, 9 or 10 and that it has
 * a name. When evaluated, it expands that name and reads the attribute's values from the operation
 * node. RuleUtil.getValues receives a flag mask chosen by the op.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfOpAttr extends Condition
{
	public IfOpAttr(DirXMLScriptProcessor policy, 
						   Element node)
		throws VRDException
	{
		super(policy, node);

		switch (op) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 9:
			case 10:
				// Unlike IfAttr, this accepts ops 2, 3 and 4. Every accepted op needs a name.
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

		// The name is expanded on each call, so different dynamic contexts can select different
		// attributes.
		String name = this.name.expand(dynamicContext);
		// Op 2 sets 7 (1 | 2 | 4), op 1 sets 5 (1 | 4), op 3 sets 2, and ops 4, 5, 9 and 10 set 1.
		switch (op) {
			case 1: 
				flags |= 5;
				break;
			case 2:
				flags |= 7;
				break;
			case 3:
				flags |= 2;
				break;
			case 4:
			case 5:
			case 9:
			case 10:
				flags |= 1;
				break;
			default:
				break;
		}

		// Values are read from the operation node itself, not from a fetched instance.
		return RuleUtil.getValues(node, name, flags);
	}
}
