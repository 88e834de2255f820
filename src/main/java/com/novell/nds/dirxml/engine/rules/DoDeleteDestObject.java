package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
	A do-delete-dest-object action.
*/
class DoDeleteDestObject extends Action  {
	//
	// Instance data
	//

	private VarString className;
	/**
	 * Null means there is no arg, so apply takes the DN, association and class from the operation
	 * itself.
	 */
	private Arg arg = null;

	//
	// Construction
	//

	public DoDeleteDestObject(DirXMLScriptProcessor policy,
			Element actionElement) throws VRDException {
		super(policy, actionElement);

		className = new VarString(staticContext,
				RuleUtil.getAttrString(actionElement, "class-name", ""));

		Arg args[];

		args = Arg.getArgs(policy, actionElement);

		// The only allowed arg is an arg-dn or an arg-association.
		if (args != null) {
			if (args.length != 1) {
				throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[1].location,
						args[1].getTypeElementName());
			}

			// The single arg decides whether apply fills the DN or the association.
			arg = args[0];

			switch (args[0].getType()) {
			case 1: // arg-association
			case 3: // arg-dn
				break;
			default:
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, arg.location,
						arg.getTypeElementName(), actionElement.getNodeName());
			}
		}
	}

	//
	// Action method implementations
	//

	/**
		Apply the action.
	*/
	boolean apply(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		boolean retVal = false;
		String destDN = "";
		String association = "";

		String classNameString = className.expand(dynamicContext);
		// The configured class name is used with an arg. Without one, the operation's class-name
		// wins and this is only the fallback.
		String targetClassName = classNameString;

		Document doc = operation.getOwnerDocument();

		// The target object is the destination for do-delete-dest-object and the source for do-delete-src-object.
		boolean targetIsSrc = (this instanceof DoDeleteSrcObject);

		if (arg != null) {
			// Try to use the arg value.
			String argString = arg.evaluate(operation, dynamicContext)
					.toString();
			if (arg.getType() == 3) { // arg-dn
				destDN = argString;
			} else {
				association = argString;
			}
		} else {
			// There is no arg value, try to use the op attrs.
			association = XdsUtil.getAssociationValue(operation);
			// For DoDeleteSrcObject the operation's src-dn names the target, yet it is still
			// written as the delete's dest-dn.
			destDN = operation.getAttributeNS(null,
					targetIsSrc ? "src-dn" : "dest-dn");
			targetClassName = operation.getAttributeNS(null, "class-name");
			if (targetClassName.length() == 0) {
				targetClassName = classNameString;
			}
		}

		// It is an error if there is neither a dn nor an association.
		if (destDN.length() == 0 && association.length() == 0) {
			// Checked before anything is inserted, so a failing call leaves the document
			// unchanged.
			throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
		}

		// The delete is placed ahead of the operation when 'when' is 2. Otherwise it is appended
		// after all siblings under the same parent.
		Element delete = doc.createElementNS(null, "delete");

		// Put the delete into the input document.
		operation.getParentNode().insertBefore(delete,
				when == 2 ? operation : null);
		if (targetClassName.length() != 0) {
			delete.setAttributeNS(null, "class-name", targetClassName);
		}
		if (destDN.length() != 0) {
			delete.setAttributeNS(null, "dest-dn", destDN);
		}
		if (association.length() != 0) {
			Element associationElement = doc.createElementNS(null,
					"association");
			delete.appendChild(associationElement);
			XdsUtil.setNodeText(associationElement, association);
		}

		// Copy the event-id.
		XdsUtil.copyAttributeNS(operation, null, "event-id", delete);

		// Add the correct direct attribute.
		if (targetIsSrc) {
			delete.setAttributeNS(null, "direct", "src");
		} else if (when == 3
				|| dynamicContext.forceDirect) {
			// A destination delete is only marked direct when 'when' is 3 or forceDirect is set.
			delete.setAttributeNS(null, "direct", "dest");
		}

		// Only use op attrs if there were no arg values.
		if (arg == null) {
			// Match base document if we can.
			XdsUtil.copyAttributeNS(operation, null,
					targetIsSrc ? "dest-dn" : "src-dn", delete, null, "src-dn");
			// For a source target the sides swap. The operation's dest-dn and dest-entry-id become
			// the delete's src-*, and its src-entry-id becomes dest-entry-id.
			XdsUtil.copyAttributeNS(operation, null,
					targetIsSrc ? "dest-entry-id" : "src-entry-id", delete,
					null, "src-entry-id");
			XdsUtil.copyAttributeNS(operation, null,
					targetIsSrc ? "src-entry-id" : "dest-entry-id", delete,
					null, "dest-entry-id");
		}

		// Allow access to new elements.
		RuleUtil.markOperationEntitlements(dynamicContext, delete);

		return retVal;
	}
}
