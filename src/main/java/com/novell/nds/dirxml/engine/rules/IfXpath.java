/*
 * Returns the current element itself, not a string, as the only value of a condition test. Only op
 * 8 is accepted, and a name setting is rejected.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfXpath extends Condition {
	public IfXpath(DirXMLScriptProcessor policy, Element node)
			throws VRDException {
		super(policy, node);

		switch (op) {
		case 8:
			if (name != null) {
				throw new VRDException(Errors.E_INVALID_ATTR_VALUE,
						RuleUtil.getNodeLocation(node), node.getAttributeNS(
								null, "name"), "name",
						node.getNodeName());
			}
			break;
		default:
			throw new VRDException(Errors.E_INVALID_ATTR_VALUE,
					RuleUtil.getNodeLocation(node), node.getAttributeNS(null,
							"op"), "op", node
							.getNodeName());
		}
	}

	@Override
	Object[] getPrimaryValues(Element node, RuleDynamicContext dynamicContext)
			throws VRDException {
		// The element reference is returned, not a copy, so whatever evaluates it sees the current
		// element and its descendants.
		return new Object[] { node };
	}
}
