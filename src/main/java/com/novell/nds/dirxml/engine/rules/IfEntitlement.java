/*
 * Tests an entitlement, identified by a DN built from the expanded name, against
 * DirXML-EntitlementRef values. getPrimaryValues reads them from the current element, but only
 * when staticContext.fromNDS is set. getSecondaryValues reads them from the source instance when
 * fromNDS is set and from the destination instance otherwise. Both map op to flags and hand the
 * reference elements to RuleUtil.getEntitlementValues.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

class IfEntitlement extends Condition
{
	public IfEntitlement(DirXMLScriptProcessor policy, 
							  Element node)
		throws VRDException
	{
		super(policy, node);

		// Ops 2, 3 and 4 are accepted here in addition to 1, 5, 9 and 10; all of them require a
		// name.
		switch (op) {
			case 1:
			case 2:
			case 3:
			case 4:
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

		// This check comes before the name is expanded, so a context without fromNDS returns null
		// without evaluating the name.
		if (!staticContext.fromNDS)
		{
			return null;
		}

		String name = this.name.expand(dynamicContext);
		XdsDN entName = RuleUtil.buildEntitlementDN(
			staticContext, name);

		// Op 1 gives flags 5, op 2 gives 7, op 3 gives 2, and ops 4, 5, 9 and 10 give 1.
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

		// The reference values are always fetched with flags 1; the op-specific flags take effect
		// only in getEntitlementValues.
		Element [] etl = RuleUtil.getValues(node, 
										    "DirXML-EntitlementRef",
										    1);
		if (etl == null)
		{
			return null;
		}

		return RuleUtil.getEntitlementValues(dynamicContext, node, 
											 etl, entName, flags);
	}

	Object[] getSecondaryValues(Element node, 
										RuleDynamicContext dynamicContext)
		throws VRDException
	{
		int flags = 0;

		String name = this.name.expand(dynamicContext);
		XdsDN entName = RuleUtil.buildEntitlementDN(
			staticContext, name);
		Element inst;

		// Ops 2, 3 and 4 pass validation but have no secondary values, so they return null before
		// any instance lookup, after the DN is already built.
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
				return null;
		}

		if (staticContext.fromNDS) {
			inst = RuleUtil.getSrcInstance(node, 
										   "DirXML-EntitlementRef",
										   staticContext,
										   dynamicContext, 
										   policy);
		} else {
			inst = RuleUtil.getDestInstance(node, "DirXML-EntitlementRef",
				staticContext, dynamicContext, policy);
		}

		if (inst == null) {
			return null;
		}

		Element [] etl = RuleUtil.getValues(inst, 
											"DirXML-EntitlementRef",
											1);
		if (etl == null)
		{
			return null;
		}

		return RuleUtil.getEntitlementValues(dynamicContext, inst, 
											 etl, entName, flags);		
	}
}
