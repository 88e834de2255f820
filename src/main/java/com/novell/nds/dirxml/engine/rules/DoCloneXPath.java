/*
 * Clones the nodes chosen by a source XPath into each element chosen by a destination XPath,
 * optionally placing them before children chosen by a before XPath. The constructor compiles up to
 * three DOMEvaluators and passes itself as their variable bindings; a syntax error becomes
 * E_INVALID_XPATH. apply first stores its dynamic context in a field so that getDynamicContext and
 * getVariable can serve variable lookups while the expressions run. It then evaluates source and
 * destination once, and the before expression once per destination element.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
	A do-clone-xpath action.
*/
class DoCloneXPath extends Action
		implements VariableBindings, RuleContextProvider {
	//
	// Instance data
	//

	protected DOMEvaluator srcExpression;
	protected DOMEvaluator destExpression;
	/**
	 * Stays null when the before attribute is missing or empty; apply treats null as appending at
	 * the end.
	 */
	protected DOMEvaluator beforeExpression;
	/**
	 * Set at the start of each apply and returned by getDynamicContext, so lookups see the current
	 * call's context.
	 */
	protected RuleDynamicContext currentDynamicContext;

	//
	// Construction
	//

	public DoCloneXPath(DirXMLScriptProcessor policy, Element actionElement)
			throws VRDException {
		super(policy, actionElement);
		String srcExpressionString, destExpressionString,
				beforeExpressionString;

		srcExpressionString = RuleUtil.getAttrString(actionElement,
				"src-expression", null);

		destExpressionString = RuleUtil.getAttrString(actionElement,
				"dest-expression", null);

		// The empty default, rather than null, lets the length check below skip compiling a before
		// expression.
		beforeExpressionString = RuleUtil.getAttrString(actionElement, "before",
				"");

		try {
			srcExpression = new DOMEvaluator(srcExpressionString, policy,
					staticContext.loader, this, staticContext.XPathProperties);
		} catch (IllegalArgumentException iae) {
			throw new VRDException(Errors.E_INVALID_XPATH, location, srcExpressionString,
					iae.toString());
		}
		try {
			destExpression = new DOMEvaluator(destExpressionString, policy,
					staticContext.loader, this, staticContext.XPathProperties);
		} catch (IllegalArgumentException iae) {
			throw new VRDException(Errors.E_INVALID_XPATH, location, destExpressionString,
					iae.toString());
		}

		if (beforeExpressionString.length() > 0) {
			try {
				beforeExpression = new DOMEvaluator(beforeExpressionString,
						policy, staticContext.loader, this,
						staticContext.XPathProperties);
			} catch (IllegalArgumentException iae) {
				throw new VRDException(Errors.E_INVALID_XPATH, location, beforeExpressionString,
						iae.toString());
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

		// This must come before any evaluation, because variable references resolve through this
		// object.
		currentDynamicContext = dynamicContext;

		try {
			// Get the source node set.
			NodeSet src = dynamicContext.evaluateXPath(srcExpression, operation)
					.getNodeSetValue();

			// Get the destination node set.
			NodeSet dest = dynamicContext
					.evaluateXPath(destExpression, operation).getNodeSetValue();

			// For each destination element
			for (Node destNode = dest.first(); destNode != null; destNode = dest
					.next()) {
				// Verify that node is an element.
				if (destNode.getNodeType() != Node.ELEMENT_NODE) {
					// Destinations handled earlier in the loop keep their inserted copies when a
					// later non-element aborts the action.
					throw new VRDException(Errors.E_XPATH_NOT_ELEMENT, location, display);
				}

				Element destElement = (Element) destNode;
				NodeSet before = null;
				// A null beforeNode after the search means no before node is a child of this
				// destination; the do loop then runs once and insertBefore(null) appends.
				Node beforeNode = null;

				// If there is a before-expression
				if (beforeExpression != null) {
					// Get the before node set.
					before = dynamicContext
							.evaluateXPath(beforeExpression, destNode)
							.getNodeSetValue();

					// Find the first before node that is a child of the
					// destination.
					for (beforeNode = before
							.first(); beforeNode != null && beforeNode
									.getParentNode() != destElement; beforeNode = before
											.next())
						;
				}

				// For each before node (or once if there is no before
				// expression)
				do {
					// If there is no before expression, or there is a before
					// node, and it is a child of the destination
					if (beforeNode == null
							|| beforeNode.getParentNode() == destElement) {
						// For each source node
						for (Node srcNode = src
								.first(); srcNode != null; srcNode = src
										.next()) {
							// Each pass over the source set starts again from src.first(), so
							// every before position receives a full copy of the source nodes.
							switch (srcNode.getNodeType()) {
							case Node.ATTRIBUTE_NODE:
								// Imported attributes are set on the destination element, so
								// setAttributeNode replaces any attribute of the same name.
								destElement.setAttributeNode((Attr) destElement
										.getOwnerDocument()
										.importNode(srcNode, true));
								break;

							// A fragment or document contributes its children rather than itself,
							// since neither can be inserted as a child element.
							case Node.DOCUMENT_FRAGMENT_NODE:
							case Node.DOCUMENT_NODE:
								for (Node child = srcNode
										.getFirstChild(); child != null; child = child
												.getNextSibling()) {
									insertNode(child, beforeNode, destElement,
											dynamicContext);
								}
								break;

							default:
								insertNode(srcNode, beforeNode, destElement,
										dynamicContext);
								break;
							}
						}
					}

					// The loop advances to the next before node and re-enters; nodes that are not
					// children of the destination are skipped by the parent check above. For
					// example, two matching children c1 and c2 with one source element yield two
					// copies, one before each.
					if (beforeNode != null && before != null) {
						beforeNode = before.next();
					}
				} while (beforeNode != null);

				// This runs once per destination, after all of its insertions.
				DOMUtil.addNamespaceDecls(destElement);
				RuleUtil.markElementEntitlements(dynamicContext, destElement);
			}
		} catch (XPathEvaluationException xee) {
			throw new VRDException(Errors.E_XPATH_EVALUATION, location, display, xee.toString());
		} catch (DOMException de) {
			// DOM faults such as an illegal insertion are rethrown as VRDException.
			throw new VRDException(de);
		}

		return retVal;
	}

	private void insertNode(Node node, Node beforeNode, Element parent,
			RuleDynamicContext dynamicContext) {
		// Importing deep-copies the node into the destination's document, so sources from another
		// document or from the operation itself can be inserted.
		Node newNode = parent.getOwnerDocument().importNode(node, true);
		parent.insertBefore(newNode, beforeNode);
		// Entitlements are marked per inserted element only when the parent is the dynamic
		// context's sandBox.
		if (parent == dynamicContext.sandBox
				&& newNode.getNodeType() == Node.ELEMENT_NODE) {
			RuleUtil.markElementEntitlements(dynamicContext,
					(Element) newNode);
		}
	}

	public RuleStaticContext getStaticContext() {
		return staticContext;
	}

	public RuleDynamicContext getDynamicContext() {
		return currentDynamicContext;
	}

	public Expression getVariable(ExpandedQName varName) {
		// Only names without a namespace are bound; a qualified name returns null.
		if (varName.getNamespaceName().isEmpty()) {
			return new XPathVariable(varName.getLocalPart(), this);
		}
		return null;
	}
}
