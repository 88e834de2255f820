/*
 * Renames attributes inside an operation: on apply it expands the source name and finds every
 * child of the operation whose attr-name matches it, ignoring case. It then rewrites each match's
 * attr-name to the expanded destination name and re-marks the operation's entitlements. apply
 * always returns false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

class DoRenameOpAttr extends Action
{

	//	argument

	private VarString srcName;
	private VarString destName;


	//	methods


	public DoRenameOpAttr(
		DirXMLScriptProcessor policy,
		Element actionElement) throws VRDException
	{
		super(policy, actionElement);
		srcName = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement, "src-name", null));
		destName = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement, "dest-name", null));
	}


	boolean apply(
		Element operation,
		RuleDynamicContext dynamicContext) throws VRDException
	{

		// Both wildcards accept a child of any namespace and tag, so every kind of attribute
		// element can match; no match gives an empty loop.
		Element opAttrs[] =
			XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(
				operation, "*", "*", null, "attr-name",
				srcName.expand(dynamicContext));

		String destNameString = destName.expand(dynamicContext);

		for (int i = 0; i < opAttrs.length; i++) {
			opAttrs[i].setAttributeNS(null, "attr-name", destNameString);
		}
		// Called even when nothing was renamed.
		RuleUtil.markOperationEntitlements(dynamicContext, operation);
		return false;
	}

}
