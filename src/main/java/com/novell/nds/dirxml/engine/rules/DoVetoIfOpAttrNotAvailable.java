package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Entitlements;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The do-veto-if-op-attr-not-available instruction.
 *<br>
 * The do-veto-if-op-attr-not-available Action causes the operation to be discarded
 * when an operation attribute does not exist.
 * <br>
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd><pre class="code">
 *  &lt;xsd:element name="do-veto-if-op-attr-not-available" type="do-veto-if-op-attr-not-available"/&gt;
 * 
 *  &lt;xsd:complexType name="do-veto-if-op-attr-not-available"&gt;
 *   &lt;xsd:attribute name="name" type="attr-name.type" use="required"/&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence/&gt;
 *  &lt;/xsd:group&gt;
 * </pre></dd></dl>
 * This action causes the operation to be removed from the processing stream
 * UNLESS the specified operation attribute exists.
 * The conditions and filters are both exited at this point and the only following
 * actions that will execute are the notification of Entitlements.<br>
 * <br>
 * This action allows a filter definition to reject an operation that
 * does not have some value.
 * <br>
 *
 * @see DoInstructionGroup
 *
 */
class DoVetoIfOpAttrNotAvailable extends Action
{
	private VarString name;

	/**
	 * Class constructor.
	 *
	 * @param policy DirXMLScriptProcessor rule segment object.
	 * @param actionElement the rule element to process
	 * @exception VRDException when a script-related exception occurs.
	 */
	public DoVetoIfOpAttrNotAvailable (	DirXMLScriptProcessor policy, Element actionElement )
			throws VRDException
	{
		super( policy, actionElement );

		// The name is expanded on every apply, so the tested attribute may vary per operation.
		name = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "name", null ));
	}


	/** This method implements the Action-specific behavior.
	 * Just like a condition test for the operation attribute, except if the value doesn't exist then the
	 * operation is vetoed.
	 *
	 * @param operation the Element to process
	 * @param dynamicContext the current dynamic context of the script engine.
	 * @return returns true if the operation was vetoed and further rule processing should be aborted.
	 * @exception VRDException when a script-related exception occurs.
	 */
	boolean apply ( Element operation, RuleDynamicContext dynamicContext ) throws VRDException
	{
		// if the attribute doesn't exist, then veto the operation
		if ( RuleUtil.getValues(operation, name.expand(dynamicContext), 5) == null )
		{
			// remove the whole operation from the operation stream
			Node parent = operation.getParentNode();

			// Only a null result from getValues counts as not available. An attribute that is
			// present keeps the operation. The operation must have a parent.
			parent.removeChild( operation );

			// mark the entitlements of the removed operation
			RuleUtil.markOperationEntitlements( dynamicContext, operation );

			// Entitlement results are written from the detached operation, so entitlement
			// notification still happens for the vetoed operation.
			Entitlements.writeEntitlementResultsFromOperationData( new OperationData( operation ), 2, Warnings.getMessage( Warnings.W_VETOED_BY_POLICY ) );

			// Returning true stops all further actions for the operation that was just removed.
			return true;
		}
		else
			return false;
	}
}
