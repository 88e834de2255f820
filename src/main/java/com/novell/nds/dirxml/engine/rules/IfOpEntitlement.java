package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/** Class to handle if-op-entitlement condition.
 * 
 */
class IfOpEntitlement extends Condition
{
	/** Constructor for IfOpEntitlement.
	 * 
	 * @param policy
	 *            is a reference to the operation applying the policy
	 * @param element
	 *            the XDS element for this rule
	 * @throws VRDException
	 *             if rule format is invalid
	 */
	public IfOpEntitlement(DirXMLScriptProcessor policy, Element element)
			throws VRDException
	{
		super(policy, element);

		// This op set is wider than the attribute conditions accept. Each value here needs a case
		// in the switch in getPrimaryValues.
		switch (op)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 9:
		case 10:
			break;
		default:
			throw new VRDException(
					Errors.E_INVALID_ATTR_VALUE,
					RuleUtil.getNodeLocation(element), element.getAttributeNS(
							null, "op"), "op", element.getNodeName());
		}

		// The name is required because it is expanded to build the entitlement DN.
		if (name == null) {
			throw new VRDException(
					Errors.E_MISSING_ATTR_VALUE,
					RuleUtil.getNodeLocation(element), "name", element
							.getNodeName());
		}
	}

	// ------------------------------------------------
	// Getter Methods
	// ------------------------------------------------

	/**
	 * Method to get the primary values that match the requested conditions into
	 * an array. The primary values are the values to which conditions are
	 * applied.
	 * 
	 * @param operation
	 *            is the XDS Element for the operation under consideration
	 * @param dynamicContext
	 *            provides properties about the dynamic context for this
	 *            application of the policy
	 * @return an Object[] containing primary values
	 * @throws VRDException
	 *             if the policy is malformed
	 */
	@Override
	Object[] getPrimaryValues(Element operation,
			RuleDynamicContext dynamicContext) throws VRDException
	{
		int cacheInfo = 0;

		// Only policies with a fromNDS static context ever see values. Everywhere else the
		// condition gets null.
		if (!this.staticContext.fromNDS) {
			return null;
		}

		String nameString = name.expand(dynamicContext);

		// Build the entitlement DN.
		XdsDN entitlementDN = RuleUtil.buildEntitlementDN(staticContext,
				nameString);

		switch (op) {
		case 1:
			cacheInfo |= 5;
			break;
		case 2:
			cacheInfo |= 7;
			break;
		case 3:
			cacheInfo |= 2;
			break;
		case 4:
		case 5:
		case 9:
		case 10:
			cacheInfo |= 1;
			break;
		default:
			break;
		}

		// Build a list of attributevalues from all of the entitlement grants
		// listed to the entitlementrefs in the Operation document, which
		// apply to our entitlement DN.
		Element[] entitlements = RuleUtil.getValues(operation,
				"DirXML-EntitlementRef", 1);
		// With no DirXML-EntitlementRef values on the operation there is nothing to match against
		// the entitlement DN.
		if (entitlements == null) {
			return null;
		}

		return RuleUtil.getEntitlementValues(dynamicContext, operation,
				entitlements, entitlementDN, cacheInfo);
	}
}
