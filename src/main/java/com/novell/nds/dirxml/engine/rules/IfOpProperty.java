/*
 * Reads one attribute, named by the expanded name, from the op-data element that OperationData
 * extracts from the current element. Ops 1, 5, 9 and 10 are accepted, and each needs a name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class IfOpProperty extends Condition
{
	public IfOpProperty(DirXMLScriptProcessor policy, 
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
		OperationData od = new OperationData(node);
		String nme = name.expand(dynamicContext);
		// An invalid XML name throws, whereas a missing property only returns null.
		if (!XMLUtil.isXMLName(nme)) {
			throw new VRDException(Errors.E_INVALID_XML_NAME, location, nme);
		}
		Element opData = od.getOpData();
		// hasAttributeNS is checked because getAttributeNS returns an empty string for a missing
		// attribute. This keeps an absent property (null) distinct from an empty one (an array
		// holding "").
		if (opData != null && opData.hasAttributeNS(null, nme)) {
			return new Object[] { opData.getAttributeNS(null, nme) };
		}
		return null;
	}
}
