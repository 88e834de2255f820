package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Entitlements;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The do-veto instruction.
 *<br>
 * The do-veto Action causes the operation to be unconditionally discarded.
 * <br>
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd><pre class="code">
 *  &lt;xsd:element name="do-veto" type="do-veto"/&gt;
 * 
 *  &lt;xsd:complexType name="do-veto"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence/&gt;
 *  &lt;/xsd:group&gt;
 * </pre></dd></dl>
 * This action causes the operation to be removed from the processing stream.
 * The conditions and filters are both exited at this point and the only
 * following actions that will execute are the notification of Entitlements.<br>
 *
 * @see DoInstructionGroup
 *
 */
class DoVeto extends Action
{
	/** Constructor from the action element.
	 * The caller passes in an element that has a
	 * local name matching one of the supported elements.
	 *
	 * @param policy DirXMLScriptProcessor rule segment object.
	 * @param actionElement the rule element to process
	 * @exception VRDException if a script-related exception occurs.
	 */
	public DoVeto(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{	super(policy, actionElement);
	}


	/** This method implements the Action-specific behavior for the do-veto.
	 *
	 * @param operation the Element to process
	 * @param dynamicContext the current dynamic context of the script engine.
	 * @return returns true if further rule processing should be aborted.  This is always true.
	 * @exception VRDException when a script-related exception occurs.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// remove the whole operation from the operation stream
		Node parent = operation.getParentNode();

		// The operation must have a parent here. It is detached first, and the detached element is
		// still used for the marking and results below.
		parent.removeChild( operation );

		// mark the entitlements of the removed operation
		RuleUtil.markOperationEntitlements( dynamicContext, operation );

		// Writing entitlement results from the removed operation keeps entitlement notification
		// going even though the operation is discarded.
		Entitlements.writeEntitlementResultsFromOperationData( new OperationData( operation ), 2, Warnings.getMessage( Warnings.W_VETOED_BY_POLICY ) );
		
		// veto always stops the action processing
		return true;
	}
}
