/*
 * Supplies the value of a global configuration variable, named by the expanded name, for a
 * condition test. Ops 1, 5, 9 and 10 are accepted, and each needs a name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class IfGlobalVariable extends Condition
{
	public IfGlobalVariable(DirXMLScriptProcessor policy, 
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
		String [] values = null;
		String nme = name.expand(dynamicContext);
		if (!XMLUtil.isXMLName(nme))
		{ // A global variable must be referred to by a valid XML name
			// A bad name is reported as an error instead of being treated as an undefined
			// variable.
			throw new VRDException(Errors.E_INVALID_VAR_NAME, location, nme);
		}

		GCValue gcv = staticContext.gcvDefs.getValue(nme);
		// An undefined variable leaves values null, so the caller gets null rather than an empty
		// array.
		if (gcv != null)
		{
			values = new String[] { gcv.getValue() };
		}

		return values;
	}
}
