/*
 * Supplies a variable's value for a condition test, looking it up by the expanded name first among
 * the local variables of the dynamic context and then among the driver variables of the static
 * context. Ops 1, 5, 9 and 10 are accepted, each with a name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class IfLocalVariable extends Condition
{
	public IfLocalVariable(DirXMLScriptProcessor policy, 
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
		String nme = name.expand(dynamicContext);

		if (!XMLUtil.isXMLName(nme))
		{ // A local variable must be referred to by a valid XML name
			throw new VRDException(Errors.E_INVALID_VAR_NAME, location, nme);
		}

		// A local entry shadows a driver variable of the same name. The value object is returned
		// as stored, without conversion to a string.
		Object localV = dynamicContext.localVariables.get(nme);
		if ((localV == null)) {
			localV = staticContext.driverVariables.get(nme);
			if (localV == null) {
				return null;
			}
		}
		return new Object[] {localV};
	}
}
