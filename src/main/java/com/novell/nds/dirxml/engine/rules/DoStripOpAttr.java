package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

/**
 * Rule element do-strip-op-attr.
 *<br>
 * The do-strip-op-attr Action allows an instruction to remove attributes from an operation.
 *
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd><pre class="code">
 *  &lt;xsd:element name="do-strip-op-attr" type="do-strip-op-attr"/&gt;
 *  &lt;xsd:complexType name="do-strip-op-attr"&gt;
 *   &lt;xsd:attribute name="name" type="attr-name.type" use="required"/&gt;
 *  &lt;/xsd:complexType&gt;
 * </pre></dd>
 * </dl>
 *
 * The "name" attribute identifies an attribute of the operation that is
 * to be removed.  All child elements of the operation whose attr-name
 * matches the name, ignoring case, are removed.
 * <br>
 *
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoStripOpAttr extends Action
{
	private VarString name;


	/**
	 * Constructor from XdsAction.createAction().
	 *
	 * @param policy		DirXMLScriptProcessor rule segment object.
	 * @param actionElement	Element from policy to process.
	 * @exception VRDException if rule has script-related errors.
	 */
	public DoStripOpAttr ( DirXMLScriptProcessor policy, Element actionElement ) throws VRDException
	{
		super( policy, actionElement );

		// The name is expanded on every apply, so it may vary per operation.
		name = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "name", null ));
	}


	/**
	 * Remove a specific operation attribute.
	 *
	 * @param operation			Element operation to process.
	 * @param dynamicContext	Dynamic context for this operation.
	 * @return					False (input parameter never changed).
	 * @exception VRDException	if a script-related exception occurs.
	 */
	boolean apply ( Element operation, RuleDynamicContext dynamicContext ) throws VRDException
	{
		// get the children that are attributes with the given name
		Element[] opAttrs = XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS( operation, "*", "*", null, "attr-name", name.expand(dynamicContext) );
		// Matching children are collected into an array first and removed afterwards, so removing
		// them does not disturb the search. The name match ignores case. With no match nothing is
		// removed, but entitlements are still marked.
		for( int i = 0; i < opAttrs.length; i++)
			// and remove them from the operation
			operation.removeChild( opAttrs[i] );
		
		// update the entitlements marked for the operation
		RuleUtil.markOperationEntitlements( dynamicContext, operation );

		// continue the rules
		return false;
	}
}
