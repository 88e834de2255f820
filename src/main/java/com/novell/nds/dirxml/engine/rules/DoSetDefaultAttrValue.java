/*
 * Adds a default attribute to an add operation when the operation has no value for it. The
 * constructor requires at least one argument and accepts only argument types 7 and 8. apply
 * evaluates each argument to a value element, appends them under a new add-attr and inserts it
 * into the operation. When write-back is set, it also queues a modify operation carrying the same
 * values so the source object receives them. The operation's entitlements are re-marked only when
 * a default was added.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoSetDefaultAttrValue extends Action
{

	//	instance data


	private VarString	name;
	private boolean		writeBack;
	private Arg[] 		args;


	//	methods


	public DoSetDefaultAttrValue(
		DirXMLScriptProcessor policy,
		Element	actionElement) throws VRDException
	{

		super(policy, actionElement);
		name = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement, "name", null));
		// Defaults to false, so write-back happens only when requested explicitly.
		writeBack = RuleUtil.getAttrBoolean(actionElement, "write-back", false);
		args = Arg.getArgs(policy, actionElement);
		if (args == null || args.length == 0) {
				throw new VRDException(Errors.E_MISSING_ELEMENT,
					location, "arg-value");
		}

		for (int i=0; i<args.length; i++) {

			switch (args[i].getType()) {
			case 7:
			case 8:
				break;
			default:
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
					args[i].location, args[i].getTypeElementName(),
					actionElement.getNodeName());
			}
		}
	}


	boolean apply(
		Element operation,
		RuleDynamicContext dynamicContext) throws VRDException
	{

		String	nameString = name.expand(dynamicContext);

		// Only a plain add without a namespace is valid; any other operation throws rather than
		// being skipped.
		if (operation.getNamespaceURI() != null
			 || !operation.getLocalName().equals("add")) {
			throw new VRDException(Errors.E_ACTION_NOT_VALID,
				location, "do-set-default-attr-value", operation.getNodeName());
		}

		// An attribute that already has values is left untouched and nothing else happens.
		if (RuleUtil.getValues(operation, nameString,
								 5) == null) {

			// attribute doesn't exist, go ahead and add it in

			Document doc = operation.getOwnerDocument();
			Element addAttr = doc.createElementNS(null, "add-attr");
			addAttr.setAttributeNS(null, "attr-name", nameString);
			Element value[] = new Element[args.length];

			for (int i=0; i<args.length; i++) {

				// Each argument must evaluate to an Element; the result is both appended here and
				// kept for cloning into the write-back.
				value[i] = (Element)args[i].evaluate(operation, dynamicContext);
				addAttr.appendChild(value[i]);
			}
			RuleUtil.addAttr(operation, addAttr);

			if (writeBack) {

				// write the default value back to the source object

				String destDN =
					operation.getAttributeNS(null, "src-dn");
				String association =
					XdsUtil.getAssociationValue(operation);
				String targetClassName =
					 operation.getAttributeNS(null, "class-name");
				// The modify operation is addressed with the add's src-dn and association, so it
				// targets the object the add came from.
				Element wbOperation = RuleUtil.findOrCreateModOperation(operation,
					 association, destDN, targetClassName,
					 4);

				// No write-back operation available is treated as an error for the whole action.
				if (wbOperation == null) {
					throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION,
						location, display);
				}
				XdsUtil.copyAttributeNS(operation, null, "src-dn",
										  wbOperation);
				XdsUtil.copyAttributeNS(operation, null, "src-entry-id",
										  wbOperation);
				// The source entry id is copied twice, once as src-entry-id and once renamed to
				// dest-entry-id.
				XdsUtil.copyAttributeNS(operation, null, "src-entry-id",
										  wbOperation, null, "dest-entry-id");
				Element modAttr =
					 doc.createElementNS(null, "modify-attr");
				wbOperation.appendChild(modAttr);
				modAttr.setAttributeNS(null, "attr-name", nameString);
				Element addValue =
					 doc.createElementNS(null, "add-value");
				modAttr.appendChild(addValue);
				for (int i=0; i<args.length; i++) {
					// Deep clones are required because each original value node already belongs to
					// the add-attr element.
					addValue.appendChild(value[i].cloneNode(true));
				}
			}
			RuleUtil.markOperationEntitlements(dynamicContext, operation);
		}
		return false;
	}

}
