package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * The do-while Action.
 *<br>
 * The do-while Action allows repeated processing of actions as long as a conditional condition is true.
 *
 * <dl dt="xml.schema">
 * <dt class="label">XML Schema:</dt>
 * <dd>
 * <pre class="code">
 *  &lt;xsd:element name="do-while" type="do-while"/&gt;
 * 
 *  &lt;xsd:complexType name="do-while"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *  &lt;/xsd:complexType&gt;
 * 
 *  &lt;xsd:group name="instructions"&gt;
 *   &lt;xsd:sequence&gt;
 *    &lt;xsd:element ref="arg-boolean"/&gt;
 *    &lt;xsd:element ref="arg-actions"/&gt;
 *   &lt;/xsd:sequence&gt;
 *  &lt;/xsd:group&gt;
 * </pre></dd></dl>
 * The do-while instruction executes a set of actions repeatedly as long
 * as the condition is true.  If the rule never changes the result of
 * the condition test, it will loop until the driver is asked to stop.<br>
 * <br>
 * Generally the condition is based on an actions, such as
 * <i>do-set-op-attr</i>, in the action set of the do-while.  The updates
 * then cause the condition test to return false once the value has been set.<br>
 * <br>
 * The <i>arg-boolean</i> is evaluated as the condition for the loop.<br>
 * <br>
 * The <i>arg-actions</i> is the action set to execute.
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoWhile extends Action
{
	// grace period after which time the driver can be stopped. 10 seconds
	private static final int CHECK_ABORT_GRACE_PERIOD = 10 * 1000;

	// [0] = boolean condition
	// [1] = action set
    private Arg[] args;

    
	/**
	 * Exactly two arguments are accepted: type code 11 first, then type code 0. Anything beyond
	 * them gives 9124.
	 */
	public DoWhile( DirXMLScriptProcessor policy, Element actionElement ) throws VRDException
	{
		super( policy, actionElement );
		
		args = Arg.getArgs( policy, actionElement );
		// check that they provided arguments
		if ( args == null || args.length == 0 || args[0].getType() != 11 )
			throw new VRDException( Errors.E_MISSING_ELEMENT, location, "arg-conditions" );
		else if ( args.length < 2 || args[1].getType() != 0 )
			throw new VRDException( Errors.E_MISSING_ELEMENT, location, "arg-actions" );
		else if ( args.length > 2 )
			throw new VRDException( Errors.E_ELEMENT_NOT_ALLOWED, args[2].location, args[2].getTypeElementName(), actionElement.getNodeName() );
	}
	

	/**
	 * The loop ends when the condition is false, when the action set returns true, or by exception
	 * on driver shutdown.
	 */
	boolean apply ( Element operation, RuleDynamicContext dynamicContext )
			throws VRDException
	{
		boolean retVal = false;
		int counter = 0;
		// Shutdown requests are ignored for the first 10 seconds of the loop. When
		// DirXML.isExternal() is true, the grace period counts as already expired.
		long endGracePeriod = System.currentTimeMillis() + CHECK_ABORT_GRACE_PERIOD;
		boolean gracePeriodExpired = DirXML.isExternal();;
		while ( !retVal )
		{
			ActionSet actions;
			staticContext.tracer.trace( 3, "rct_ev_cnd",
					RuleConstants.messageSource );
			// The condition is re-evaluated before every pass, so a condition that is false at the
			// start runs the actions zero times. The argument must yield a Boolean.
			if ( ( (Boolean) args[ 0 ].evaluate( operation, dynamicContext ) )
					.booleanValue( ) == false )
			{
				// the condition test failed, so exit the loop
				break;
			}

			// The action set is re-evaluated on every pass.
			actions = (ActionSet) args[1].evaluate( operation, dynamicContext );
			
			staticContext.tracer.trace( 3, "rct_while_actions",
					RuleConstants.messageSource );
			staticContext.tracer.pushIndent( 1 );
			try
			{
				// A true result, for example from a veto inside the set, ends the loop and is
				// returned so that outer processing stops too.
				retVal = actions.apply( operation, dynamicContext );
			}
			finally
			{
				staticContext.tracer.popIndent( );
			}
			// Once the grace period has expired it stays expired, so the clock is not read again.
			if ( gracePeriodExpired == false )
			{
				gracePeriodExpired = endGracePeriod <= System
						.currentTimeMillis( );
			}

			// check to see if there is a request to shutdown the driver, do
			// this only after the grace period has expired
			if ( gracePeriodExpired == true
					&& staticContext.checkAbort.abortPolicy( ) == true )
			{
				// the driver shutdown was requested, return a condition failure
				// exception
				throw new VRDException( Errors.E_POLICY_RETRY_ERROR, RuleConstants.messageSource
						.getMessageString( "rct_abort_shutdown" ) );
			}
		}
		// Returns false when the loop ended because the condition failed.
		return retVal;
	}
}
