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

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The do-set-xml-attr Action.
 *<br>
 * The Do-set-xml-attr Action allows setting attribute values.
 *
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd>
 * <pre class="code">
 *  &lt;xsd:element name="do-set-xml-attr" type="do-set-xml-attr"/&gt;
 * 
 *  &lt;xsd:complexType name="do-set-xml-attr"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *   &lt;xsd:attribute name="name" type="attr-name.type" use="required"/&gt;
 *   &lt;xsd:attribute name="expression" type="xpath.type" use="required"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence&gt;
 *    &lt;xsd:element ref="arg-string"/&gt;
 *   &lt;/xsd:sequence&gt;
 *  &lt;/xsd:group&gt;
 * </pre>
 * </dd>
 * </dl>
 * The Do-set-xml-attr action is used to set attribute values.<br>
 * <br>
 * The <i>expression</i> attribute specifies an XPath Expression identifying one or more
 * Elements whose attributes are to be modified.
 * <br>
 * The <i>name</i> attribute specifies the name of the attribute to be modified.  If the
 * name-specified attribute doesn't exist, then it is added.  The result is the
 * name-specified attribute having the value specified by the arg-string value.
 * <br>
 *
 *
 * This class has the following instance variables:<br>
 * <br>
 * <dl>
 *  <dt>policy</dt> <dd>The DirXMLScriptProcessor associated with the rule segment.</dd>
 *  <dt>location</dt> <dd>The XML element location within the document where this object was created.</dd>
 *  <dt>display</dt> <dd>This is a string used to identify the object in tracing.</dd>
 *  <dt>expression</dt> <dd>The XPath <i>expression</i> attribute.</dd>
 *  <dt>currentDynamicContext</dt> <dd>The current script engine dynamic context.</dd>
 *  <dt>argString</dt> <dd>This contains the source argument value.</dd>
 * </dl>
 * <br>
 *
 *
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoSetXMLAttr extends Action implements VariableBindings, RuleContextProvider
{
	/** This is the XPath source attribute for the action.
	 */
	protected String expressionString;

	/** This is the XPath name attribute for the action.
	 */
	protected VarString name;

	/** This is the XPath expression for the expression attribute.
	 */
	protected DOMEvaluator expression;

	/** This is the current script engine dynamic content object.
	 */
	protected RuleDynamicContext currentDynamicContext;

	/** This is the content of the script <i>arg-string</i> element.
	 */
	protected Arg argString = null;


	/** Constructor from the rule element.
	 * The caller, Action.createAction(), passes in an element that has a
	 * local name matching one of the supported elements.
	 *
	 * @param policy the DirXMLScriptProcessor
	 * @param actionElement the rule element to process
	 * @exception VRDException if a script-related exception occurs.
	 */
	public DoSetXMLAttr(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{
		// The inherited fields staticContext, location and display used below come from the Action
		// base class.
		super(policy, actionElement);

		// The expression is compiled once, here. Passing this as the variable bindings means its
		// variables are resolved through getVariable each time it is evaluated.
		expressionString = RuleUtil.getAttrString(actionElement, "expression", null);
		// The name is kept as a VarString and expanded on every apply, so it can change from one
		// operation to the next.
		name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));

		// A malformed XPath is reported with code 9130 when the policy is loaded, not when the
		// rule runs.
		try
		{	expression = new DOMEvaluator(expressionString, policy, staticContext.loader, this, staticContext.XPathProperties);
		}
		catch (IllegalArgumentException iae)
		{	throw new VRDException(Errors.E_INVALID_XPATH, location, expressionString, iae.toString());
		}

		// verify the presence of one data operand argument
		Arg[] args = Arg.getArgs(policy, actionElement);
		// Exactly one argument is accepted. A missing argument gives 9127. Any argument past index
		// 0, or a first argument whose type code is not 6, gives 9124.
		if(args == null || args.length == 0)
			// if there are no arguments, it is an error
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
		else
		{	// if there are arguments, there must be one, and it must be an arg-string
			for(int i = 0; i < args.length; i++)
				if(i > 0)
				{	// no other than the first argument is acceptable
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
				}
				else
				{	// this is the first argument
					switch(args[i].getType())
					{
						case 6:
							// this is the only acceptable type
							argString = args[i];
							break;

						// handle all non-matching types
						default:
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
					}
				}
		}
		// make sure we got a value
		if(argString == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");

	}


	/** This method implements the Action-specific behavior.
	 * Running this action causes the target attributes to be set to the value of the arg-string.
	 * The attribute is added to each selected element, or replaced if it already exists.
	 *
	 * @param operation the Element to process
	 * @param dynamicContext the current dynamic context of the script engine.
	 * @return returns true if further rule processing should be aborted
	 * @exception VRDException if a script-related exception occurs.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// The context is stored so that getDynamicContext can hand it to the XPathVariable objects
		// resolved during this evaluation. It stays set after apply returns.
		currentDynamicContext = dynamicContext;

		// evaluate the argument
		String stringValue = argString.evaluate(operation, dynamicContext).toString();


		// The value is evaluated once, before the loop, so every selected element receives the
		// same string.
		try
		{
			// perform substitution handling on the name
			String nameString = name.expand(dynamicContext);
			// The namespace URI is resolved once from the expanded name. If the selection holds a
			// non-element, 9147 is thrown after earlier elements have already been changed.
			String namespaceURI = policy.getNamespaceURI(nameString);

			// evaluate the expression
			NodeSet value = dynamicContext.evaluateXPath(expression, operation).getNodeSetValue();
	
			// for each selected node, add the specified attribute to it
			for(Node node = value.first(); node != null; node = value.next())
			{
				// check that we have an element
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					// add the attribute to the node, replace it if it is already there
					((Element)node).setAttributeNS(namespaceURI, nameString, stringValue);
		
					// make sure the namespace declarations exist at the point of new attribute
					com.novell.xml.dom.DOMUtil.addNamespaceDecls(node);
				} 
				else 
				{
					// if this is not an Element, then it is an error
					throw new VRDException(Errors.E_XPATH_NOT_ELEMENT, location, display);
				}

				// make sure the operation create entitlements appropriately
				if (dynamicContext.entitlementSet != null) 
				{
					// Entitlements are marked on the ancestor of the changed node that sits
					// directly under the operation's parent, not on the node itself.
					Node boundaryOperation = operation.getParentNode();
					Node collapsedNode = node;

					// Climb until the next parent is the boundary or there is no parent. Example:
					// for an attribute set on a value element two levels inside the operation, the
					// climb stops at the operation element.
					while ((collapsedNode.getParentNode() != null) && (collapsedNode.getParentNode() != boundaryOperation)) 
					{
						collapsedNode = collapsedNode.getParentNode();
					}

					// If the climb ran out at a root, the node was not below the operation's
					// parent, and nothing is marked.
					if (collapsedNode.getParentNode() != null) 
					{
						RuleUtil.markOperationEntitlements(dynamicContext, (Element) collapsedNode);
					}
				}
			}
		}

		// handle any evaluation exceptions
		catch (XPathEvaluationException xee)
		{	throw new VRDException(Errors.E_XPATH_EVALUATION, location, display, xee.toString());
		}

		catch ( DOMException de )
		{
		    // DOM errors from setAttributeNS, such as an invalid or namespace-inconsistent name,
		    // are wrapped rather than passed through raw.
		    throw new VRDException( de );
		}

		// don't abort rules
		return false;
	}


	/** This implements the RuleContextProvider method to return a static context.
	 *
	 * @return the static context object which provides the variable bindings.
	 */
	public RuleStaticContext getStaticContext()
	{	return staticContext;
	}


	/** This implements the RuleContextProvider method to return a dynamic context.
	 *
	 * @return the dynamic context object which provides the variable bindings.
	 */
	public RuleDynamicContext getDynamicContext()
	{	return currentDynamicContext;
	}


	/** This implements the variable binding method to resolve the variable.
	 * This is called back from DOMEvaluator.evaluate().
	 * A non-empty namespace URI in the name is treated as an unknown variable.
	 * Otherwise the variable is resolved by its local name.
	 *
	 * @param name the expanded-name of the requested variable
	 * @return the XPath expression value for the variable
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
