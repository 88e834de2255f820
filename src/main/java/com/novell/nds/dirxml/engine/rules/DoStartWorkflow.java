package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.soa.af.impl.soap.DataItem;
import com.novell.soa.af.impl.soap.DataItemArray;
import com.novell.soa.af.impl.soap.StringArray;
import com.novell.soa.af.impl.soap.cli.AFAdminClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Class for the <start-workflow> action.
 * <p>
 * This class has the following instance variables:<br>
 * <dl>
 *  <dt>policy</dt>
 *     <dd>The DirXMLScriptProcessor associated with the rule segment.</dd>
 *  <dt>location</dt>
 *     <dd>The XML element location within the document where this object was
 *         created.</dd>
 *  <dt>display</dt>
 *     <dd>This is a string used to identify the object in tracing.</dd>
 * </dl>
 */
class DoStartWorkflow extends Action
{

	/**
	 * All three values are VarStrings expanded on every apply, so they may differ per operation.
	 */
	protected		VarString	url = null;
	protected		VarString	user = null;
	protected		VarString	workflowID = null;

	// [0] = password, [1] = recipient DN, [2..] = named data items
	protected		Arg[]	args = null;


	/**
	 * The client persists across apply calls and is replaced only when URL, user or password
	 * change.
	 */
	protected		AFAdminClient	wfServer = null;
	// simplistic connection caching
	protected		String lastURL = null;
	protected		String lastUser = null;
	protected		String lastPassword = null;



	/**
	 * Variable used to set an error status.
	 */
	public	static	final	String	ERROR_VARIABLE = "error.do-start-workflow";


	/**
	 * Constructor from XdsAction.createAction().
	 *
	 * @param policy			DirXMLScriptProcessor rule segment object.
	 * @param actionElement		Element from policy to process.
	 * @exception VRDException	if rule has script-related errors.
	 */
	public DoStartWorkflow ( DirXMLScriptProcessor policy, Element actionElement )
			throws VRDException
	{
		super( policy, actionElement );

		// the target addresses and selection
		url = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "url", null ));
		user = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "id", null ));
		workflowID = new VarString(staticContext, RuleUtil.getAttrString( actionElement, "workflow-id", null ));

		// The argument order is fixed. Index 0 must have type code 13 and index 1 type code 3.
		// Every later argument must have type code 6 and carry a name, which becomes a data item
		// name.
		args = Arg.getArgs(policy, actionElement);
		// we need at least two parameters (password and DN), any further ones are named data items
		if(args == null || args.length == 0 || args[0].getType() != 13)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");

		if(args.length < 2 || args[1].getType() != 3)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");

		for(int i = 2; i < args.length; i++)
			if(args[i].getType() != 6)
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			else if(!args[i].hasName())
				throw new VRDException(Errors.E_MISSING_ATTR_VALUE, args[i].location, "name", args[i].getTypeElementName());
	}




	/**
	 * Start a process on the workflow server.
	 *
	 * On failure the error is stored in the local variable
	 * error.do-start-workflow so the policy can check it.
	 *
	 * @param operation			Element operation to process.
	 * @param dynamicContext	Dynamic context for this operation.
	 * @return					False (input parameter never changed).
	 * @exception VRDException	if there is an error.
	 */
	boolean apply ( Element operation, RuleDynamicContext dynamicContext ) throws VRDException
	{
		// status is never changed, so this action never aborts later rules, even when starting the
		// workflow fails.
		boolean status=false;

		// clear the variables so we don't get any stale status info
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		// get all the values for this do-object
		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String processIDString = workflowID.expand( dynamicContext );

		// get the password and the recipient DN
		String password = args[0].evaluate( operation, dynamicContext ).toString( );
    	// Arguments are evaluated outside the try, so a failure here propagates as an exception
    	// instead of being stored in the error variable.
    	String recipient = args[1].evaluate( operation, dynamicContext ).toString( );
		
		// - build the data storage for the workflow
		ArrayList items = new ArrayList();
		String itemName;
		String itemValue;
		for(int i = 2; i < args.length; i++)
		{
			// get the name for this arg
			itemName = args[i].getName(dynamicContext);
			// save that name with the new evaluated value
			itemValue = args[i].evaluate( operation, dynamicContext).toString();
			// Each data item wraps one value in a single-element array. Items with the same name
			// are all sent, in argument order.
			items.add(new DataItem(itemName, new StringArray(new String[]{itemValue})));
		}

		// Objects.equals tolerates a null URL or user. The password comes from toString above and
		// is compared directly.
		try
		{
			// make the connection, reusing the last one if nothing changed
			if (wfServer == null || !Objects.equals(urlString, lastURL)
					|| !Objects.equals(userString, lastUser) || !password.equals(lastPassword)) 
			{
				// The JVM default locale is sent, not a per-operation one.
				wfServer = new AFAdminClient( urlString, userString, password, Locale.getDefault( ).toString( ) );
				lastURL = urlString;
				lastUser = userString;
				lastPassword = password;
			}
			
			// put together a data item array and send the query
			DataItemArray dia = new DataItemArray((DataItem[]) items.toArray(new DataItem[items.size()]) );
			String instanceID = 
					wfServer.start( processIDString, recipient, dia);

			// tell them how well it worked
			StatusLog.log(NdsDtd.createStatusDocument(
					0, null,
					RuleConstants.messageSource.getMessage("rct_st_wf", new Object[]{processIDString, recipient, instanceID})));
		}
		// gather up all the errors and store them up for script access if wanted
		catch (Exception e)
		{
			// Any exception is logged and stored for the policy to test. The cached client is kept
			// even when the failure came from it.
			StatusLog.logError(Errors.E_ERROR_START_WORKFLOW, new Object[]{location, processIDString, recipient, e.toString()});
			dynamicContext.localVariables.put(ERROR_VARIABLE, e.toString());
		}
		return status;
	}
}
