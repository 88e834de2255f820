/*
 * Runs a nested action set once for each node of a node set, binding the local variable
 * current-node to a one-node set during each pass. The constructor accepts exactly an arg-node-set
 * followed by an arg-actions. Entitlement-impl nodes are added to a copied entitlement set for
 * their own pass only. A query-token node is swapped for the next batch fetched by TokenQuery. The
 * loop ends when the set is exhausted or a pass returns true, and the previous current-node
 * binding is restored afterwards.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathUtil;

import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
	A do-for-each action.
*/
class DoForEach extends Action {
	//
	// Instance data
	//

	private Arg args[];

	//
	// Construction
	//

	public DoForEach(DirXMLScriptProcessor policy, Element actionElement)
			throws VRDException {
		super(policy, actionElement);

		args = Arg.getArgs(policy, actionElement);
		// Requires an arg-node-set (type 5) followed by an arg-actions (type 0).
		if (args == null || args.length == 0
				|| args[0].getType() != 5) {
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-node-set");
		} else if (args.length < 2 || args[1].getType() != 0) {
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-actions");
		} else if (args.length > 2) {
			throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[2].location,
					args[2].getTypeElementName(), actionElement.getNodeName());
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

		// Evaluation happens once; the node set is walked afterwards with first and next.
		NodeSet nodeSet = (NodeSet) args[0].evaluate(operation, dynamicContext);
		ActionSet actions = (ActionSet) args[1].evaluate(operation,
				dynamicContext);

		// The caller's binding is saved so that nested for-each actions do not lose their own
		// current-node.
		Object savedValue = dynamicContext.localVariables.get("current-node");

		try {
			Node node = nodeSet.first();

			// For each node
			while (!retVal && node != null) {
				// A fresh set per node keeps earlier passes' nodes out of current-node.
				NodeSet currentNode = new InsertionOrderNodeSet();
				currentNode.add(node);
				dynamicContext.localVariables.put("current-node",
						currentNode);
				// The saved set is restored in the finally below, so an entitlement added for one
				// node never leaks into the next pass.
				TreeSet saveEntitlementSet = dynamicContext.entitlementSet;
				TreeSet entitlementSet = null;

				// If it's entitlement-impl, add it to the entitlement set.

				if (node.getNodeType() == Node.ELEMENT_NODE
						&& node.getNamespaceURI() == null) {
					if (!node.getLocalName().equals("entitlement-impl")) {
						// For query-token, set current-node to the nodes in the next batch
						// rather than the nodes in the one just processed.
						int stuckDetector = 10;
						while (stuckDetector-- > 0 && node.getLocalName()
								.equals("query-token")
								&& RuleUtil.getAttrIndex((Element) node,
										"datastore", -2,
										RuleConstants.DATASTORE_TABLE) != -2) {
							// The token is replaced in current-node by the first node of the
							// fetched batch.
							currentNode.remove(node);
							nodeSet = TokenQuery
									.getNextBatch((Element) node,
											dynamicContext);
							node = nodeSet.first();
							if (node == null) {
								break;
							}
							currentNode.add(node);
						}

						// Stop if there is no more work to do.
						if (node == null) {
							// An empty batch ends the whole loop, not just this pass.
							break;
						}
					} else {
						// Copying avoids changing the caller's set; the deep node comparator makes
						// nodes that compare equal collapse into one entry.
						entitlementSet = new TreeSet(
								DOMUtil.getDeepNodeComparator());
						if (dynamicContext.entitlementSet != null) {
							entitlementSet
									.addAll(dynamicContext.entitlementSet);
						}
						entitlementSet.add(node);
						dynamicContext.entitlementSet = entitlementSet;
					}
				}

				staticContext.tracer.trace(3,
						"rct_performing_actions_for_node",
						RuleConstants.messageSource, XPathUtil.describeNode(node));

				staticContext.tracer.pushIndent(1);
				try {
					retVal = actions.apply(operation, dynamicContext);
				}
				catch (Throwable t) {
					// Non-VRD throwables are wrapped so callers see one exception type, and
					// entitlements are re-marked before the rethrow.
					VRDException vrde = (t instanceof VRDException) ? (VRDException)t : new VRDException( t );
					RuleUtil.markOperationEntitlements( dynamicContext, operation );
					throw vrde;
				}
				finally {
					// Popping here balances the pushIndent above even when the actions throw.
					staticContext.tracer.popIndent();
					dynamicContext.entitlementSet = saveEntitlementSet;
				}

				node = nodeSet.next();
			}
		} finally {
			// When no binding existed before the loop, the variable is removed rather than left
			// pointing at the last node.
			if (savedValue != null) {
				dynamicContext.localVariables.put("current-node",
						savedValue);
			} else {
				dynamicContext.localVariables.remove("current-node");
			}
		}

		// The result is true only when the last pass's actions returned true, which is also what
		// stopped the loop.
		return retVal;
	}
}
