/*
 * Supplies the dest-dn attribute of the current element as the single value for a condition test.
 * Only ops 1, 5, 6 and 7 are accepted, and a name setting is rejected.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfDestDn extends Condition
{
	public IfDestDn(DirXMLScriptProcessor policy, 
							Element node)
		throws VRDException
	{
		super(policy, node);

		switch (op) {
			case 1:
			case 5:
			case 6:
			case 7:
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
		String destDN = node.getAttributeNS(null, "dest-dn");
		// An absent dest-dn reads as an empty string under DOM, so missing and empty both return
		// null.
		if (destDN.length() != 0) {
			return new Object[] { destDN };
		}

		return null;
	}
}
