package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The do-strip-xpath Action.
 * <br>
 * The do-strip-xpath Action allows removal of the nodes selected by an XPath expression.
 *
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd>
 * <pre class="code">
 *  &lt;xsd:element name="do-strip-xpath" type="do-strip-xpath"/&gt;
 * 
 *  &lt;xsd:complexType name="do-strip-xpath"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *   &lt;xsd:attribute name="expression" type="xpath.type" use="required"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence/&gt;
 *  &lt;/xsd:group&gt;
 * </pre>
 * </dd>
 * </dl>
 * Do-strip-xpath is used to strip portions of an operation.<br>
 * <br>
 * The <i>expression</i> attribute is an XPath expression to choose what
 * parts of the operation are to be removed.  The XPath is evaluated from
 * the context of the operation element.<br>
 * <br>
 *
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoStripXPath extends Action implements VariableBindings, RuleContextProvider
{
	/** This is the 'expression' attribute string.
	 */
	private String expressionString;

	/** This is the 'expression' XPath object.
	 */
	private DOMEvaluator expression;

	/** This is the current dynamic context.  It is used when calling the evaluator.
	 */
	private RuleDynamicContext currentDynamicContext;


	/** Constructor from the rule element.
	 * The caller, Action.createAction(), passes in an element that has a
	 * local name matching one of the supported elements.
	 *
	 * @param policy DirXMLScriptProcessor rule segment object.
	 * @param actionElement the rule element to process
	 * @exception VRDException if a script-related exception occurs.
	 */
	public DoStripXPath(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{

		// The fields staticContext, location and display used below come from the Action base
		// class.
		super(policy, actionElement);

		// The expression is compiled once. A bad XPath is reported as 9130 when the policy is
		// loaded.
		expressionString = RuleUtil.getAttrString(actionElement, "expression", null);

		// compile the expression
		try
		{	expression = new DOMEvaluator(expressionString, policy, staticContext.loader, this, staticContext.XPathProperties);
		}
		catch (IllegalArgumentException iae)
		{	throw new VRDException(Errors.E_INVALID_XPATH, location, expressionString, iae.toString());
		}
	}

	/** This method implements the Action-specific behavior.
	 *
	 * @param operation the Element to process
	 * @param dynamicContext the current dynamic context of the script engine.
	 * @return returns true if further rule processing should be aborted
	 * @exception VRDException if a script-related exception occurs.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// grab the dynamic content for the duration of this call
		currentDynamicContext = dynamicContext;

		// Only XPath evaluation errors are converted to 9131. DOM exceptions from the removals
		// pass through unchanged.
		try
		{	// evaluate the selection expression
			// The whole node set is produced before any removal. A node whose ancestor was removed
			// earlier in the loop is still removed, but from a detached subtree.
			NodeSet value = dynamicContext.evaluateXPath(expression, operation).getNodeSetValue();

			Node node;
			// For attributes, getParentNode is null in DOM, so parent is replaced by the owner
			// element below.
			Node parent;
			// remove each of the selected nodes
			for(node = value.first(); node != null; node = value.next())
			{	parent = node.getParentNode();
				// if this is an attribute, then remove it from the element
				if(node.getNodeType() == Node.ATTRIBUTE_NODE)
				{	Element parentElement = ((Attr)node).getOwnerElement();
					// An attribute with no owner element is left alone, and with parent null no
					// entitlements are marked for it.
					if(parentElement != null)
						parentElement.removeAttributeNode((Attr)node);
					// an attribute has no parent node, so continue from its owner element
					parent = parentElement;
				}
				// otherwise, remove it from its parent node
				else
					if (parent != null)
						parent.removeChild(node);

				// mark the entitlements of the affected operation
				if (dynamicContext.entitlementSet != null && parent != null) {
					// Marking is done on the ancestor directly under the operation's parent, which
					// is where the climb below stops.
					Node targetOperation = operation.getParentNode();

					// get to the first node below the <instructions> node.  This could be the <operation> node,
					// but could be some other node.
					while ((parent.getParentNode() != null) && (parent.getParentNode() != targetOperation)) {
						parent = parent.getParentNode();
					}

					// If the climb ended at a node with no parent, the change was outside the
					// operation's parent, or in a removed subtree, so nothing is marked.
					if (parent.getParentNode() != null) {
						RuleUtil.markOperationEntitlements( dynamicContext, (Element) parent);
					}
				}
			}
		}
		// handle any evaluation exceptions
		catch (XPathEvaluationException xee)
		{	throw new VRDException(Errors.E_XPATH_EVALUATION, location, display, xee.toString());
		}

		// don't stop rule processing
		return false;
	}


	/** This implements the RuleContextProvider method to return a dynamic context.
	 *
	 * @return the dynamic context object which provides the variable bindings.
	 */
	public RuleDynamicContext getDynamicContext()
	{	return currentDynamicContext;
	}


	/** This implements the RuleContextProvider method to return a static context.
	 *
	 * @return the static context object which provides the variable bindings.
	 */
	public RuleStaticContext getStaticContext()
	{	return staticContext;
	}


	/** This implements the variable binding method to resolve the variable.
	 * This is called back from DOMEvaluator.evaluate().
	 * A non-empty namespace URI in the name is treated as an unknown variable.
	 * Otherwise the variable is resolved by its local name.
	 *
	 * @param name the variable name
	 * @return the Expression implementing the requested variable.
	 */
	public Expression getVariable(ExpandedQName name)
	{
		// Variables whose name has a namespace are not bound here and return null. Unqualified
		// names are resolved later through this object's contexts.
		if (!name.getNamespaceName().isEmpty()) 
		{	return null;
		}
		else
		{	return new XPathVariable(name.getLocalPart(), this);
		}
	}
}
