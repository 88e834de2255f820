/*
 * Reads an XML attribute of the current element, named by the expanded name, in the namespace the
 * policy maps that name to. Ops 1, 5, 9 and 10 are accepted, and each needs a name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

class IfXMLAttr extends Condition {
	public IfXMLAttr(DirXMLScriptProcessor policy, Element node)
			throws VRDException {
		super(policy, node);

		switch (op) {
		case 1:
		case 5:
		case 9:
		case 10:
			if (name == null) {
				throw new VRDException(Errors.E_MISSING_ATTR_VALUE,
						RuleUtil.getNodeLocation(node), "name", node
								.getNodeName());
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
		String attrName = name.expand(dynamicContext);
		// An invalid XML name yields null here, unlike the variable conditions, which throw.
		if (!XMLUtil.isXMLName(attrName)) {
			return null;
		}

		// XXX should search in all namespaces
		String nsURI = policy.getNamespaceURI(attrName);
		Attr attrNode = null;
		// A DOMException from the lookup is caught, leaving attrNode null, so the attribute counts
		// as absent.
		try {
			attrNode = node.getAttributeNodeNS(nsURI, attrName);
		} catch (DOMException de) {
		}
		if (attrNode == null) { // null means the attr isn't present
			return null;
		}

		return new Object[] { attrNode.getValue() };
	}
}
