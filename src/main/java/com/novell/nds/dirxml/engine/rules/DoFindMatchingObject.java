package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
	A do-find-matching-object action.
*/
class DoFindMatchingObject extends Action {
	//
	// Instance data
	//

	private String scopeString;
	/**
	 * This is the scope's index in SCOPE_TABLE, 0 when absent. scopeString keeps the raw text that
	 * is sent in the query.
	 */
	private int scopeInt;
	private Arg args[];

	//
	// Construction
	//

	public DoFindMatchingObject(DirXMLScriptProcessor policy,
			Element actionElement) throws VRDException {
		super(policy, actionElement);

		scopeString = RuleUtil.getAttrString(actionElement, "scope", "subtree");
		scopeInt = RuleUtil.getAttrIndex(actionElement, "scope", 0,
				RuleConstants.SCOPE_TABLE);

		// Create a list of args.
		args = Arg.getArgs(policy, actionElement);

		// Verify that the args present are allowable.
		// The first arg must be arg-dn if present.
		// Subsequent args must be arg-match-attr.
		if (args == null || args.length == 0) {
			// Zero args is an error naming the arg the chosen scope needs.
			throw new VRDException(Errors.E_MISSING_ELEMENT, location,
					scopeInt == 2 ? "arg-dn"
							: "arg-match-attr");
		} else {
			for (int i = 0; i < args.length; i += 1) {
				switch (args[i].getType()) {
				case 4: // arg-match-attr
					break;
				case 3: // arg-dn
					// An arg-dn is accepted only in first position.
					if (i > 0) {
						throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
								args[i].getTypeElementName(),
								actionElement.getNodeName());
					}
					break;
				default:
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
							args[i].getTypeElementName(),
							actionElement.getNodeName());
				}
			}

			// Scope 2 requires an arg-dn, other scopes require at least one arg-match-attr.
			if (scopeInt == 2
					&& args[0].getType() != 3) {
				throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
			}
			// Outside scope 2, the last arg must be an arg-match-attr. A lone arg-dn satisfies
			// only scope 2.
			if (scopeInt != 2
					&& args[args.length - 1].getType() != 4) {
				throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-match-attr");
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

		// It's only appropriate for an add.
		if (operation.getNamespaceURI() == null
				&& operation.getLocalName().equals("add")) {
			// Marking happens before any early return, so it applies even when no query is made.
			RuleUtil.markOperationEntitlements(dynamicContext, operation);

			// For apps the action must be suppressed if there is already an association.
			// For drivers it must be suppressed if there is already a dest-dn.
			if (staticContext.fromNDS
					&& XdsUtil.getAssociationValue(operation).length() != 0
					|| !staticContext.fromNDS && operation.getAttributeNS(null,
							"dest-dn").length() != 0) {
				// && binds tighter than ||, so the association test applies only when fromNDS is
				// set and the dest-dn test only when it is not.
				return retVal;
			}

			String searchClass = RuleUtil.getAttrString(operation,
					"class-name", null);
			// i counts the args already consumed. It skips the arg-dn so the search-attr loop
			// starts at the first arg-match-attr.
			int i = 0;
			Element inputElement = NdsDtd.createDoc("input");
			Document queryDoc = inputElement.getOwnerDocument();
			Element match;

			// Construct the query document.
			Element queryElement = queryDoc.createElementNS(null, "query");
			inputElement.appendChild(queryElement);
			queryElement.setAttributeNS(null, "class-name", searchClass);

			// Set the scope.
			queryElement.setAttributeNS(null, "scope", scopeString);

			// Specify the dest DN if there is an arg-dn.
			if (args[0].getType() == 3) {
				i += 1;
				String destDN = args[0].evaluate(operation, dynamicContext)
						.toString();
				// An empty evaluated DN is an error rather than a query without a base.
				if (destDN.length() == 0) {
					throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
				}
				queryElement.setAttributeNS(null, "dest-dn", destDN);
			}

			// Create the search-class op attr.
			Element searchClassElement = queryDoc.createElementNS(null,
					"search-class");
			queryElement.appendChild(searchClassElement);
			searchClassElement.setAttributeNS(null, "class-name", searchClass);

			// Create the search-attr elements.
			for (; i < args.length; i += 1) {
				Element searchAttrElement = queryDoc.createElementNS(null,
						"search-attr");
				queryElement.appendChild(searchAttrElement);
				searchAttrElement.setAttributeNS(null, "attr-name",
						args[i].getName(dynamicContext));
				// A null result means the arg gave no value, so the operation's own values for
				// that attribute are used.
				Element value = (Element) args[i].evaluate(operation,
						dynamicContext);
				if (value != null) {
					searchAttrElement
							.appendChild(queryDoc.importNode(value, true));
				} else {
					Element values[] = RuleUtil.getValues(operation,
							args[i].getName(dynamicContext), 1);
					if (values == null) {
						// If the operation lacks the attribute, the action quietly gives up
						// without querying.
						return retVal;
					}
					for (int j = 0; j < values.length; j += 1) {
						searchAttrElement.appendChild(
								queryDoc.importNode(values[j], true));
					}
				}
			}

			// Put in the read-attr element.
			Element readAttrElement = queryDoc.createElementNS(null,
					"read-attr");
			queryElement.appendChild(readAttrElement);

			Document resultDoc = dynamicContext.destQueryProcessor
					.query(queryDoc);

			// Look for results.
			NodeList instances = XdsUtil.getElementsByTagNameNS(
					resultDoc.getDocumentElement(), null, "instance");
			int instanceCount = instances.getLength();

			// If there were no results, don't do anything.
			if (instanceCount == 0) {
				staticContext.tracer.trace(3,
						"rct_no_matches", RuleConstants.messageSource);
				return retVal;
			}

			// If we're talking to an app then associate with as many objects as we found.
			if (staticContext.fromNDS) {
				// Start fresh for associations.
				Element oldAssociation = XdsUtil
						.getFirstChildElementByTagNameNS(operation, null,
								"association");
				// Every existing association is removed before the found ones are added.
				while (oldAssociation != null) {
					operation.removeChild(oldAssociation);
					oldAssociation = XdsUtil.getFirstChildElementByTagNameNS(
							operation, null, "association");
				}

				// Create the associations.
				for (i = 0; i < instanceCount; i += 1) {
					match = (Element) instances.item(i);
					// If the class is the same for all matches, then we're OK, otherwise, give up.
					if (scopeInt == 2
							&& searchClass.length() != 0 && !searchClass
									.equalsIgnoreCase(RuleUtil.getAttrString(
											match, "class-name", null))) {
						// This returns with the old associations already removed and any earlier
						// matches already added.
						return retVal;
					}
					String associationValue = XdsUtil
							.getAssociationValue(match);
					Element associationElement = operation.getOwnerDocument()
							.createElementNS(null, "association");
					XdsUtil.setNodeText(associationElement, associationValue);
					// Each association is inserted first, so after the loop they appear in reverse
					// result order.
					operation.insertBefore(associationElement,
							operation.getFirstChild());
					if (staticContext.tracer
							.getLevel() >= 3) {
						staticContext.tracer.trace("rct_match_found_app",
								RuleConstants.messageSource,
								match.getAttributeNS(null, "src-dn"),
								associationValue);
					}
				}

				return retVal;
			}

			// We're talking to eDir; give up if the class of the first result doesn't match.
			if (scopeInt == 2
					&& searchClass.length() != 0
					&& !searchClass.equalsIgnoreCase(RuleUtil.getAttrString(
							(Element) instances.item(0), "class-name", null))) {
				// On this side only the first result's class is checked.
				return retVal;
			}

			// Trace the results.
			if (staticContext.tracer.getLevel() >= 3) {
				for (i = 0; i < instanceCount; i += 1) {
					match = (Element) instances.item(i);
					staticContext.tracer.trace("rct_match_found_edir",
							RuleConstants.messageSource,
							match.getAttributeNS(null, "src-dn"));
				}
			}

			// We'll use the first as a basis.
			match = (Element) instances.item(0);

			if (instanceCount > 1) {
				// There was more than one match, return an error (from the engine).
				operation.setAttributeNS(null, "dest-dn", "\ufffd");
				operation.setAttributeNS(null, "dest-entry-id",
						String.valueOf(-1L));
			} else if (XdsUtil.getAssociationValue(match).length() > 0
					|| XdsUtil.getAssociationState(match).equals("disabled")) {
				// The only match is already associated, remove it (from the engine).
				operation.setAttributeNS(null, "dest-dn", "\ufffc");
				// This uses the same -1 entry id as the multiple-match case. Only the marker DN
				// tells the two apart.
				operation.setAttributeNS(null, "dest-entry-id",
						String.valueOf(-1L));
			} else {
				// It's a valid association, so do it (in the engine).
				operation.setAttributeNS(null, "dest-dn",
						match.getAttributeNS(null, "src-dn"));
				// The match's src-dn and src-entry-id become the operation's dest-* values.
				operation.setAttributeNS(null, "dest-entry-id",
						match.getAttributeNS(null, "src-entry-id"));
			}
		} else {
			// Any operation other than an unnamespaced add is an error, not a no-op.
			throw new VRDException(Errors.E_ACTION_NOT_VALID, location,
					"do-find-matching-object", operation.getNodeName());
		}

		return retVal;
	}
}
