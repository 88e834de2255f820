/*
 * Supplies the class-name attribute of the current element as the single value for a condition
 * test. The constructor accepts ops 1, 5, 9 and 10 and rejects a name setting, because the value
 * is taken from the element itself.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfClassName extends Condition
{
	public IfClassName(DirXMLScriptProcessor policy, 
							Element node)
		throws VRDException
	{
		super(policy, node);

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
		String className = node.getAttributeNS(null, "class-name");
		// DOM returns an empty string for a missing attribute, so a missing class-name and an
		// empty one both yield null.
		if (className.length() != 0) {
			return new Object[] { className };
		}

		return null;
	}
}
