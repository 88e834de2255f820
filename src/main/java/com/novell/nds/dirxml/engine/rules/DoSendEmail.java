/*
 * Sends one e-mail per apply, built from the action's arguments. The constructor reads server, id,
 * password and type from the action element and rejects any argument that is not a string argument
 * or a leading password argument. apply evaluates each named argument into recipients (to, cc,
 * bcc), headers or body, and logs an error if there is no recipient or the server is empty. It
 * also logs an error if sending throws. It records any error text in the local variable
 * ERROR_VARIABLE, which it clears at the start of every call, so policy can test it afterwards.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.mail.SMTPPassword;
import com.novell.nds.dirxml.util.mail.SendMail;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

class DoSendEmail extends Action
{
	/* INSTANCE DATA */

	private Arg[] args = null;

	/**
	 * Expanded per apply, so the server and user id can depend on the current operation.
	 */
	private VarString server = null;
	private VarString id = null;

	/**
	 * Decoded once at construction, and null when the attribute is empty. A password argument can
	 * override it per apply.
	 */
	private String pwd = null;

	private boolean doHtml = false;

	/* CLASS DATA */

	private static Pattern splitPattern = Pattern.compile(" *, *");

	/**
	 * Message texts are looked up once per class load and reused for both logging and the error
	 * variable.
	 */
	static String toMsg 
	= RuleConstants.messageSource.getMessageString("rct_noemailto");
	static String srvrMsg 
	= RuleConstants.messageSource.getMessageString("rct_nosmtpsrvr");

	/**
	 * Local variable name set only when a send fails; it stays absent after a successful call.
	 */
	public static final String ERROR_VARIABLE = "error.do-send-email";

	/* METHODS */

	public DoSendEmail(
		DirXMLScriptProcessor policy,
		Element actionElement) throws VRDException
	{
		super(policy, actionElement);

		server = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement,"server",null));
		id = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement,"id", ""));
		pwd = RuleUtil.getAttrString(actionElement, "password", "");
		String type = RuleUtil.getAttrString(actionElement,"type", "text");

		// An empty password becomes null so that "no password" is passed on as null, not "".
		if (pwd.length() == 0)
		{
			pwd = null;
		}
		else
		{
			pwd = SMTPPassword.decode(pwd);
		}
		doHtml = false;
		// Any type other than "html", in any case, leaves plain text.
		if (type.equalsIgnoreCase("html"))
		{
			doHtml = true;
		}
		args = Arg.getArgs(policy, actionElement);
		// At least one argument is required, because the recipients can only come from arguments.
		if (args == null || args.length == 0)
		{
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
		}
		for (int i=0; i<args.length; i++)
		{
			// only string args are allowed, plus an optional leading password
			if (args[i].getType() != 6 &&
				(i != 0 || args[i].getType() != 13))
			{
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
					args[i].getTypeElementName(), actionElement.getNodeName());
			}
		}
	}

	boolean apply(
		Element operation,
		RuleDynamicContext dynamicContext) throws VRDException
	{
		String fromAddress = null;
		String replyAddress = null;
		String subject = "";
		String message = "";
		String encoding = null;
		String serverString = server.expand(dynamicContext);
		String idString = id.expand(dynamicContext);
		// Starts from the configured password; a later password argument replaces it for this call
		// only.
		String password = pwd;
		// Sized to the argument count, though one argument can add several addresses.
		ArrayList toCcBccList =  new ArrayList(args.length);
		ArrayList customHeaders = null;
		boolean haveToAddress = false;

		// Clears the previous call's error so that a stale value cannot be mistaken for this
		// call's result.
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		for (int i=0; i < args.length; i++)
		{
			if (args[i].getType() == 13)
			{
				password = args[i].evaluate(operation, dynamicContext).toString();
				if (password.length() == 0)
				{
					password = null;
				}
			}
			else
			{
				String stringName = args[i].getName(dynamicContext);
				// An argument whose name does not resolve is skipped silently.
				if (stringName == null) 
				{
					continue;
				}
				if (stringName.equalsIgnoreCase("to"))
				{
					String toAddress = args[i].evaluate(
						operation,dynamicContext).toString();
					
					if(toAddress == null || toAddress.length() == 0) continue;

					String[] split = splitPattern.split(toAddress);

					for(int j=0; j < split.length; j++)
					{
						if(split[j].length() == 0) continue;
						haveToAddress = true;
						// The second constructor value is 0 in the to branch, 1 for cc and 2 for
						// bcc.
						toCcBccList.add(
							new SendMail.EmailAddress(
								split[j], 0));
					}
				}
				else if (stringName.equalsIgnoreCase("cc"))
				{
					String ccAddress = args[i].evaluate(
						operation,dynamicContext).toString();
					
					if(ccAddress == null || ccAddress.length() == 0) continue;
					
					String[] split = splitPattern.split(ccAddress);

					for(int j=0; j < split.length; j++)
					{
						if(split[j].length() == 0) continue;
						// A cc or bcc address alone is enough to count as having a recipient.
						haveToAddress = true;
						toCcBccList.add(
							new SendMail.EmailAddress(
								split[j], 1));
					}
				}
				else if (stringName.equalsIgnoreCase("bcc"))
				{
					String bcAddress = args[i].evaluate(
						operation,dynamicContext).toString();
					
					if(bcAddress == null || bcAddress.length() == 0) continue;
					
					String[] split = splitPattern.split(bcAddress);

					for(int j=0; j < split.length; j++)
					{
						if(split[j].length() == 0) continue;
						haveToAddress = true;
						toCcBccList.add(
							new SendMail.EmailAddress(
								split[j], 2));
					}
				}
				else if (stringName.equalsIgnoreCase("from"))
				{
					fromAddress = args[i].evaluate(
						operation, dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase("reply-to"))
				{
					replyAddress = args[i].evaluate(
						operation, dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase("subject"))
				{
					subject = args[i].evaluate(
						operation,dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase("message"))
				{
					message = args[i].evaluate(
						operation,dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase("encoding"))
				{
					encoding = args[i].evaluate(
						operation,dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase(
					"custom-smtp-header"))
				{
					// The list is created only when a header is present, so null is passed when
					// there are none.
					if(customHeaders == null)
					{
						customHeaders = new ArrayList();
					}
					customHeaders.add(args[i].evaluate(
						operation,dynamicContext).toString());
				}

			}
		}

		// Recipients are checked before the server; with neither present, only the recipient error
		// is recorded.
		if(! haveToAddress) 
		{
			// log error and return
			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				toMsg
			);

			dynamicContext.localVariables.put(ERROR_VARIABLE, toMsg);

			return false;
		}

		// Only emptiness is tested; an unreachable server surfaces as a throwable from the send
		// below.
		if(serverString.length() == 0)
		{
			// log error and return

			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				srvrMsg
			);

			dynamicContext.localVariables.put(ERROR_VARIABLE, srvrMsg);

			return false;
		}

		try
		{
			SendMail.generateEMail(
				serverString, fromAddress, replyAddress,
				(SendMail.EmailAddress[])
					toCcBccList.toArray(
					new SendMail.EmailAddress[toCcBccList.size()]),
				subject, message, idString, password, encoding, customHeaders,
				doHtml);
		}
		catch(Throwable t)
		{
			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				t.toString()
			);

			dynamicContext.localVariables.put(ERROR_VARIABLE, t.toString());
		}

		// Returns false on every path, whether the mail was sent or not.
		return false;
	}

}
