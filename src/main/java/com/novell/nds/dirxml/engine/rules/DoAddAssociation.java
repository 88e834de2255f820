/*
 * Parses and runs an action that adds an add-association element next to the current operation,
 * built from an association value and a destination DN. The constructor validates the action's
 * arguments once. apply evaluates them for each operation, takes the DN from an argument or from
 * the operation's src-dn or dest-dn attribute, and marks the new element for direct sending where
 * required.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoAddAssociation
	extends Action
{
	/**
	 * Optional; when absent, apply takes the DN from the current operation.
	 */
	protected Arg     argDN          = null;
	protected Arg     argAssociation = null;

	public DoAddAssociation(DirXMLScriptProcessor policy, Element actionElement)
		throws VRDException
	{
		super(policy, actionElement);

		Arg[]  args = Arg.getArgs(policy, actionElement);

		if (args == null || args.length == 0)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-association");

		// At most two arguments are accepted: type 1 is the association argument, required and
		// unique; type 3 is the DN argument, unique and accepted only before the association
		// argument; any other type is rejected.
		for (int i = 0; i < args.length; i++)
		{
			if (i > 1)
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
					args[i].getTypeElementName(), actionElement.getNodeName());

			switch(args[i].getType())
			{
				case 1:
					if (argAssociation != null)
						throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[i].location,
							args[i].getTypeElementName());
					argAssociation = args[i];
					break;

				case 3:
					if (argDN != null)
						throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[i].location,
							args[i].getTypeElementName());
					if (argAssociation != null)
						throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
							args[i].getTypeElementName(),
							actionElement.getNodeName());
					argDN = args[i];
					break;

				default:
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
						args[i].getTypeElementName(), actionElement.getNodeName());
			}
		}

		if (argAssociation == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-association");
	}

	boolean apply(Element curOp, RuleDynamicContext dynamicContext)
		throws VRDException
	{
		String association = argAssociation.evaluate(curOp, dynamicContext).toString();
		// An empty association or DN leaves nothing to add, so the action fails instead of
		// emitting an empty element.
		if (association.length() == 0)
			throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);

		String     destDN;

		if (argDN != null)
			destDN = argDN.evaluate(curOp, dynamicContext).toString();
		else if (staticContext.fromNDS)
			destDN = curOp.getAttributeNS(null, "src-dn");
		else
			destDN = curOp.getAttributeNS(null, "dest-dn");

		if (destDN.length() == 0)
			throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);

		Document   doc = curOp.getOwnerDocument();
		Element    addAssociation = doc.createElementNS(null, "add-association");
		// With when equal to 2 the element goes just before the operation; otherwise insertBefore
		// with null appends it after the parent's last child.
		curOp.getParentNode().insertBefore(addAssociation,
			(when == 2) ? curOp : null);

		addAssociation.setAttributeNS(null, "dest-dn", destDN);
		XdsUtil.setNodeText(addAssociation, association);
		XdsUtil.copyAttributeNS(curOp, null, "event-id", addAssociation);
		// Any operation from NDS is marked direct=src; otherwise direct=dest is set only when when
		// is 3 or forceDirect is on, and applyRules then sends the element separately.
		if (when == 3 || dynamicContext.forceDirect || staticContext.fromNDS)
		{
			if (staticContext.fromNDS)
				addAssociation.setAttributeNS(null, "direct", "src");
			else
				addAssociation.setAttributeNS(null, "direct", "dest");
		}

		RuleUtil.markOperationEntitlements(dynamicContext, addAssociation);
		// Returning false lets the remaining rules run on this operation.
		return false;
	}
}
