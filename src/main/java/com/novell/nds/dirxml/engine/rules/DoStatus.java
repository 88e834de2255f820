package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rule element do-status.
 *<br>
 * The do-status Action allows an instruction to issue a status message.
 *
 * <dl>
 * <dt class="label">XML Schema:</dt>
 * <dd><pre class="code">
 *  &lt;xsd:element name="do-status" type="do-status" /&gt;
 *  &lt;xsd:complexType name="do-status"&gt;
 *   &lt;xsd:group ref="instructions"/&gt;
 *   &lt;xsd:attribute name="level" type="xsd:string"/&gt;
 *  &lt;/xsd:complexType&gt;
 * </pre></dd>
 * </dl>
 * The arg-string is the message text for the status message.<br>
 * <br>
 * The level attribute is any string and is recorded in the status element.  It is
 * used to indicate the severity of the message.  Predefined values include:<br>
 * <dl>
 *   <dt>fatal</dt>  <dd>Terminate this Driver (CBE 9173)</dd>
 *   <dt>retry</dt>  <dd>Abort this attempt (CBE 9174)</dd>
 *   <dt>warning</dt><dd>Warnings message</dd>
 *   <dt>notice</dt> <dd>Informational only</dd>
 *   <dt>info</dt>   <dd>Informational only</dd>
 * </dl>
 * <br>
 * The "fatal" and "retry" levels are handled as the named condition code would.
 *
 * @see DoInstructionGroup
 * @see Arg#evaluate
 *
 */
class DoStatus extends Action
{
	private Arg argString = null;
	private VarString level;


	/**
	 * Constructor from XdsAction.createAction().
	 *
	 * @param policy		DirXMLScriptProcessor rule segment object.
	 * @param actionElement	Element from policy to process.
	 * @exception VRDException if rule has script-related errors.
	 */
	public DoStatus ( DirXMLScriptProcessor policy, Element actionElement ) throws VRDException
	{
		super( policy, actionElement );

		// The level is expanded on every apply, so it may be computed per operation.
		level = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "level", null ));

		// verify the presence of one data operand argument
		Arg[] args = Arg.getArgs( policy, actionElement );
		// Exactly one argument is accepted, and it must have type code 6. A missing argument gives
		// 9127; an extra or wrongly typed one gives 9124.
		if ( args == null || args.length == 0 )
			// if there are no arguments, it is an error
			throw new VRDException( Errors.E_MISSING_ELEMENT, location, "arg-string" );
		else
		{	// if there are arguments, there must be one, and it must be an arg-string
			for ( int i = 0; i < args.length; i++ )
				if ( i > 0 )
				{	// no other than the first argument is acceptable
					throw new VRDException(  Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
						args[i].getTypeElementName(), actionElement.getNodeName() );
				}
				else
				{	// this is the first argument
					switch ( args[i].getType() )
					{
						case 6:
							// this is the only acceptable type
							argString = args[i];
							break;

						// handle all non-matching types
						default:
							throw new VRDException(  Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
								args[i].getTypeElementName(), actionElement.getNodeName() );
					}
				}
		}
		// make sure we got a value
		if ( argString == null )
			throw new VRDException( Errors.E_MISSING_ELEMENT, location, "arg-string" );

		return;
	}


	/**
	 * Write a status message to the status log.
	 *
	 * @param operation			Element operation to process.
	 * @param dynamicContext	Dynamic context for this operation.
	 * @return					False (input parameter never changed).
	 * @exception VRDException	if the level is "fatal" or "retry".
	 */
	boolean apply ( Element operation, RuleDynamicContext dynamicContext ) throws VRDException
	{
		// evaluate the argument
		String message = argString.evaluate( operation, dynamicContext ).toString( );

		// create a new status element with the message as content and the level as an attribute
		Document doc = operation.getOwnerDocument( );
		// The status element is created in the operation's document but never inserted into it. It
		// exists only to be logged and sent to notifications.
		Element status = doc.createElementNS( null, "status" );

		// The checks for "fatal" and "retry" below are exact and case-sensitive. Any other value
		// just continues.
		String levelString = level.expand(dynamicContext);
		status.setAttributeNS( null, "level", levelString );
		// The operation's event-id is copied so the status can be related to the operation it
		// reports on.
		XdsUtil.copyAttributeNS( operation, null, "event-id", status );
		// Logging and notification run before the level check, so a fatal or retry message is
		// always recorded before its exception is thrown.
		XdsUtil.setNodeText( status, message );

		// mark the entitlements for the status
		RuleUtil.markOperationEntitlements( dynamicContext, status );

		// log the status message
		StatusLog.log( status );
		// pass the status message to any remote statistic collectors
		dynamicContext.statusNotify( status );

		// if the level is fatal, then throw a VRD (like condition fail)
		if( levelString.equals("fatal") )
			throw new VRDException( Errors.E_POLICY_FATAL_ERROR, message );
		else if( levelString.equals("retry") )
			// if the level is retry, then throw a VRD (like condition retry)
			throw new VRDException( Errors.E_POLICY_RETRY_ERROR, message );
		else
			// don't stop rule processing
			return false;
	}
}
