package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Maintain a named password.
 */
class DoSetNamedPassword extends Action
{
	/**
	 * The arguments to the action: the object DN, the password and
	 * named strings for the name and display name of the password.
	 */
	private Arg[]	args					= null;
	private Arg		argDN					= null;
	private Arg		argPassword				= null;
	public static final String	ERROR_VARIABLE = "error.do-set-named-password";

	/**
	 * Creates the action.
	 * @param policy 		The class reader object used to read this policy.
	 * @param actionElement  The element node associated with this policy in the XML.
	 * @throws VRDException Thrown when there is an error creating the policy.
	 */
	public DoSetNamedPassword(DirXMLScriptProcessor policy, Element actionElement)
		throws VRDException
	{
		super(policy, actionElement);
					
		args = Arg.getArgs(policy, actionElement);

		if (args == null || args.length == 0)
		{
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
		}
		else
		{
			for (int i = 0; i < args.length; i++)
			{
				switch (args[i].getType())
				{
				// Named strings are accepted here and read from args in apply. A later dn or
				// password argument replaces an earlier one.
				case 6:
					break;
					
				case 3:
					argDN = args[i];
					break;
				
				case 13:
					argPassword = args[i];
					break;
				
				default:
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
				}
			}
		}
		
		if (argPassword == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");

		if (argDN == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
	}

	@Override
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		//
		// Now determine the name of the password from the arguments
		//
		String namedPwdName = null;
		String displayName = null;

		String objectDN = argDN.evaluate(operation, dynamicContext).toString();
		String password = argPassword.evaluate(operation, dynamicContext).toString();
	
		
		// Only named-string arguments are scanned for name and display-name. Empty values are
		// ignored.
		for(int j = 0; j < args.length; j++)
		{    		   			
			if (args[j].getType() != 6)
				continue;
			String name = args[j].getName(dynamicContext);		
			String value = (args[j].evaluate(operation, dynamicContext)).toString();
			
			if (null != value && !value.isEmpty()) {
			
    			if(name.equalsIgnoreCase("name"))
    			{
    				namedPwdName = value;
    			}
    			else if(name.equalsIgnoreCase("display-name"))
    			{
    				displayName = value;
    			}
			}
			
		}

		if (namedPwdName == null)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "name");

		// The display name defaults to the password name.
		if (displayName == null)
			displayName = namedPwdName;
		
		try
		{
			long entryID = DDSServ.getLocalEntryID("\\" + MiscDS.getTreeName() + "\\" + objectDN);

	        ConfigAbstraction.setNamedPassword(entryID, namedPwdName, password, displayName);
		}
				
		catch(Throwable t)
		{
			// Failures are logged and stored in ERROR_VARIABLE. The action returns false either
			// way.
			StatusLog.logError(9240, location, t.toString());
			dynamicContext.localVariables.put(ERROR_VARIABLE, t.toString());
		}

		return false;
	}
}
