/*
 * Supplies a named password from the registry object that ThreadGroupVars holds under "registry".
 * Only op 1 is accepted, and it needs a name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class IfNamedPassword extends Condition
{
	public IfNamedPassword(DirXMLScriptProcessor policy, 
								Element node)
		throws VRDException
	{
		super(policy, node);

		switch (op) {
			case 1:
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
		String password = null;

		String name = this.name.expand(dynamicContext);

		ConfigAbstraction registry = (ConfigAbstraction) 
			ThreadGroupVars.get("registry");
		// When ThreadGroupVars holds no registry, no lookup is made and the result is null.
		if (registry != null) {
			// A VRDException from the lookup is caught and leaves password null, so a failed
			// lookup looks the same as an unknown name.
			try {
				password = registry.getNamedPassword(name);
			} catch (VRDException x) {
			}

			if (password != null) {
				return new Object[] { password };
			}
		}

		return null;
	}
}
