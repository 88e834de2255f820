/*
 * Sends an e-mail whose server, user and sender come from a notification object and whose subject
 * and body come from a template object, both read by DN from the directory. readObjectStringAttrs
 * does the reads, through a query processor when running externally or otherwise through a direct
 * directory connection. It returns a map in which a missing or unreadable attribute is simply
 * absent. apply loads both objects, decides HTML or text by parsing the template body, and
 * evaluates the arguments into recipients, headers and replacement tokens. It then hands
 * everything to the template sender and records any failure in ERROR_VARIABLE.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dhutil.JCHelper;
import com.novell.nds.dirxml.driver.XdsQueryProcessor;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.mail.SMTPPassword;
import com.novell.nds.dirxml.util.mail.SendMail;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

import novell.jclient.JCCEstringValue;
import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoSendEmailFromTemplate extends Action
{
	/* INSTANCE DATA */

	private Arg[] args = null;

	/**
	 * DNs of the notification and template objects, expanded per apply.
	 */
	private VarString sNotificationDN;
	private VarString sTemplateDN;

	/**
	 * Decoded once at construction and null when empty; a leading password argument overrides it
	 * per apply.
	 */
	private String sPassword = null;

	/**
	 * Instance state reset and recomputed on each apply from the template text, not configured on
	 * the action.
	 */
	private boolean bHtml = false;

	/* CLASS DATA */

	// Attribute names
	private static final String SMTP_FROM_ATTR		= "notfSMTPEmailFrom";
	/**
	 * Directory attribute names read from the notification object (server, user, from) and the
	 * template object (subject, data).
	 */
	private static final String SMTP_SERVER_ATTR	= "notfSMTPEmailHost";
	private static final String SMTP_USER_ATTR		= "notfSMTPEmailUserName";
	private static final String SUBJECT_ATTR		= "notfMergeTemplateSubject";
	private static final String MESSAGE_ATTR		= "notfMergeTemplateData";

	private static Pattern splitPattern = Pattern.compile(" *, *");

	/**
	 * Selects which string value class readObjectStringAttrs casts each read value to.
	 */
	private static final int
		TYPE_CI_STRING = 0,
		TYPE_CE_STRING	= 1;

	static String toMsg =
		RuleConstants.messageSource.getMessageString("rct_noemailto");
	static String srvrMsg =
		RuleConstants.messageSource.getMessageString("rct_nosmtpsrvr");

	public static final String ERROR_VARIABLE = "error.do-send-email-from-template";

	/* METHODS */

	public DoSendEmailFromTemplate(
		DirXMLScriptProcessor policy,
		Element actionElement) throws VRDException
	{
		super(policy, actionElement);

		sNotificationDN = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement,"notification-dn",null));
		sTemplateDN = new VarString(staticContext,
			RuleUtil.getAttrString(actionElement,"template-dn", null));
		sPassword = RuleUtil.getAttrString(actionElement, "password", "");
		if (sPassword.length() == 0)
		{
			sPassword = null;
		}
		else
		{
			sPassword = SMTPPassword.decode(sPassword);
		}
		// Unlike the plain send-email action, no arguments is allowed here. apply then treats args
		// as length 0 and fails only on the missing recipient.
		args = Arg.getArgs(policy, actionElement);

		if (args != null)
		{
			// Every argument must be named, because the name decides whether it is a recipient,
			// header or replacement token.
			for (int i=0; i<args.length; i++)
			{
				// only named string args are allowed, plus an optional leading password
				if ((args[i].getType() != 6 ||
					 !args[i].hasName()) &&
					(i != 0 || args[i].getType() != 13))
				{
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
						 args[i].location, args[i].getTypeElementName(),
						 actionElement.getNodeName());
				}
			}
		}
	}

	boolean apply(
		Element operation,
		RuleDynamicContext dynamicContext) throws VRDException
	{
		int length = 0;
		NotificationAttrs notificationAttrs = null;
		TemplateAttrs templateAttrs = null;
		String sReplyAddress = null;
		String encoding = null;
		String password = sPassword;
		boolean haveToAddress = false;
		// Maps each unrecognised argument name to its value for substitution into the template.
		Hashtable hReplacementData = new Hashtable();

		dynamicContext.localVariables.remove(ERROR_VARIABLE);
		
		// Go get the data for the notification.
		notificationAttrs = new NotificationAttrs(dynamicContext);
		// Both objects are read before any check, so a bad template DN still costs a read; missing
		// values come back as null fields.
		templateAttrs = new TemplateAttrs(dynamicContext);
		
		// The server comes from the notification object, so a missing attribute or a failed read
		// both end here.
		if(notificationAttrs.sServer == null || 
				notificationAttrs.sServer.length() == 0)
		{
			// log error

			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				srvrMsg
			);

			dynamicContext.localVariables.put(
				ERROR_VARIABLE, 
				srvrMsg
			);

			// Get out of this rule.
			return false;
		}

		// A body that parses with an html root is sent as HTML unchanged. Other well-formed XML is
		// stripped of whitespace and reduced to its text. A body that fails to parse is kept
		// verbatim as plain text.
		if (templateAttrs.sMessage != null)
		{
			StringReader sr = new StringReader(templateAttrs.sMessage);
			XMLParser parser = XMLParserFactory.newParser();
			Document doc = parser.parse(sr);
		
			bHtml = false;
			if (!parser.anyErrors())
			{
				if (doc.getDocumentElement().getNodeName().equalsIgnoreCase(
					"html"))
				{
					bHtml = true;
				}
				else
				{
					DOMUtil.stripWhitespace(doc);
					templateAttrs.sMessage = XdsUtil.getNodeText(doc);
				}
			}
		}

		ArrayList customHeaders = null;
		if (args != null)
		{
			length = args.length;
		}
		// The extra slot allows a zero-length args array to still give a positive capacity.
		ArrayList toCcBcc =  new ArrayList(length + 1);
		
		for (int i=0; i < length; i++)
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
						
						toCcBcc.add(
							new SendMail.EmailAddress(
								split[j], 
								0
							)
						);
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
						haveToAddress = true;
						
						toCcBcc.add(
							new SendMail.EmailAddress(
								split[j], 
								1
							)
						);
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
						
						toCcBcc.add(
							new SendMail.EmailAddress(
								split[j],
								2
							)
						);
					}
				}
				else if (stringName.equalsIgnoreCase("reply-to"))
				{
					sReplyAddress = args[i].evaluate(
						operation, dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase("encoding"))
				{
					encoding = args[i].evaluate(
						operation,dynamicContext).toString();
				}
				else if (stringName.equalsIgnoreCase(
					"custom-smtp-header"))
				{
					if(customHeaders == null)
					{
						customHeaders = new ArrayList();
					}
					customHeaders.add(args[i].evaluate(
						operation,dynamicContext).toString());
				}
				else
				{
					// any other named arg is a template replacement token
					String token = args[i].evaluate(
						operation,dynamicContext).toString();
					
					// Empty token values are not stored, so the template keeps whatever the sender
					// does for unmatched tokens.
					if (token.length() != 0)
					{
						hReplacementData.put(stringName,token);
					}
				}
			}
		}

		// Checked after the server, so a missing server is reported even when recipients are
		// missing too.
		if(! haveToAddress) 
		{
			// log error and return
			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				toMsg
			);

			dynamicContext.localVariables.put(
				ERROR_VARIABLE, 
				toMsg
			);
			return false;
		}

		// Null subject or body, from an absent attribute, is sent as an empty string.
		if(templateAttrs.sSubject == null) templateAttrs.sSubject = "";
		if(templateAttrs.sMessage == null) templateAttrs.sMessage = "";

		try
		{
			SendMail.generateEMailFromTemplate(
				notificationAttrs.sFromAddress,
				sReplyAddress, 
				(SendMail.EmailAddress[])
				toCcBcc.toArray(
					new SendMail.EmailAddress[toCcBcc.size()]), 
				templateAttrs.sSubject, 
				templateAttrs.sMessage, 
				notificationAttrs.sServer,
				notificationAttrs.sUserID, 
				password, 
				encoding,
				hReplacementData,
				customHeaders,
				bHtml);
		}
		catch(Throwable t)
		{
			StatusLog.logError(
				Errors.E_NO_EMAIL, 
				location, 
				t.toString()
			);

			dynamicContext.localVariables.put(
				ERROR_VARIABLE,
				t.toString()
			);

		}

		// Always false, even after a logged failure.
		return false;
	}

	/**
	 * Reads the first value of each named attribute of one object and returns a map from attribute
	 * name to string. Failures are logged and the partly filled map is returned, never null.
	 */
	HashMap readObjectStringAttrs(
		RuleDynamicContext dynamicContext,
		String objectDN,
		String[] attrNames,
		int type)
	{

		HashMap values = new HashMap();

		if (DirXML.isExternal())
		{
			StringBuffer names = new StringBuffer();
			Element instance = null;
			int i;

			// Joins names with commas, e.g. {"a","b"} gives "a,b".
			for (i=0; i<attrNames.length; i++) {
				if (i > 0) {
					names.append(',');
				}
				names.append(attrNames[i]);
			}

			// The side of the query processor follows the policy's fromNDS flag.
			XdsQueryProcessor queryProcessor 
			= staticContext.fromNDS ? dynamicContext.srcQueryProcessor 
			                        : dynamicContext.destQueryProcessor;

			try {
				// A failed read leaves instance null, giving an empty map.
				instance = queryProcessor.readObject(null, objectDN, "", names.toString());
			} catch (VRDException vrde) {
				StatusLog.logError(
					Errors.E_NO_EMAIL, 
					location, 
					vrde.toString()
				);
			}

			if (instance != null) {
				for (i=0; i<attrNames.length; i++) {
					Element valueElements[] =
						RuleUtil.getValues(instance, attrNames[i],
											 5);
					if (valueElements != null) {
						values.put(attrNames[i],
								 XdsUtil.getNodeText(valueElements[0]));
					}
				}
			}
		}
		else
		{
			JCContext cx = null;
			JCContext localCx = null;

			try
			{
				String treeName = MiscDS.getTreeName();
				cx = new JCContext(
					0, treeName, "00.\\+=*'");
				localCx = MiscDS.createLocalContext();
				cx.connect(0L, localCx.getServerReferral());

				// e.g. "\cn=Admin" becomes "cn=Admin" before the DN is standardized; other DNs
				// pass through.
				String tempDN = objectDN;

				// objectDN can have "\cn=" prepended

				if( objectDN.startsWith( "\\cn=" ))
				{
					tempDN = objectDN.substring(1);
				}

				String dnString = cx.standardizeDN(tempDN, null);
				try
				{
					// If server login fails the context is switched by setLocal(0) and the code
					// carries on rather than aborting.
					JCHelper.loginAsServer(cx);
				}
				catch(Throwable t)
				{
					cx.setLocal(0);
				}

				cx.resolve(2, dnString);
				cx.authenticate();

				// Each attribute is read separately so one failing read skips only that attribute.
				for (int i=0; i<attrNames.length; i++) 
				{
					String[] attrList = new String[1];
					attrList[0] = attrNames[i];

           			JCReadFilter jcFilt 
					= new JCReadFilter();
					jcFilt.attributeNames = attrList;

					JCValue[] valArray = null;	
					try 
					{
						valArray = JClient.readEntry(cx, 1L, jcFilt);
					} 
					catch (Throwable t)
					{
						// ignore - null or 0 length will be checked
						continue;
					}
					if (valArray != null && valArray.length != 0) 
					{
						String value;
						if (type == TYPE_CE_STRING) 
						{
							value = ((JCCEstringValue)(Object)valArray[0]).getString();
						}
						else 
						{
							value = ((JCCIstringValue)valArray[0]).getString();
						}
						// Keyed by the attribute name reported on the value, which callers look up
						// by the requested names.
						values.put(valArray[0].attributeName, value);
					}
				}
			} 
			catch (Throwable t)
			{
				StatusLog.logError(
					Errors.E_NO_EMAIL, 
					location, 
					t.toString()
				);

				// Connection or resolve failures return the values gathered so far; the finally
				// block still frees both contexts.
				return values;
			} 
			finally 
			{
				// Both contexts are freed on every path, including early return and exceptions.
				if (cx != null) 
				{
					cx.free();
				}
				if (localCx != null) 
				{
					localCx.free();
				}
			}
		}

		return values;
	}

	/**
	 * Snapshot of the notification object's SMTP settings; each field is null when the attribute
	 * was not read.
	 */
	private class NotificationAttrs 
	{
		String sServer;
		String sUserID;
		String sFromAddress;

		NotificationAttrs(RuleDynamicContext dynamicContext)
		{
			String[] attrNames = { SMTP_SERVER_ATTR, SMTP_USER_ATTR,
									 SMTP_FROM_ATTR };

			HashMap values = readObjectStringAttrs(dynamicContext, 
				sNotificationDN.expand(dynamicContext), attrNames, TYPE_CI_STRING);

			sServer = (String)values.get(SMTP_SERVER_ATTR);
			sUserID = (String)values.get(SMTP_USER_ATTR);
			sFromAddress = (String)values.get(SMTP_FROM_ATTR);
		}
	}

	/**
	 * Subject and body of the template object; apply may replace sMessage with its text-only form.
	 */
	private class TemplateAttrs 
	{
		String sSubject;
		String sMessage;

		TemplateAttrs(RuleDynamicContext dynamicContext)
		{
			String[] attrNames = { SUBJECT_ATTR, MESSAGE_ATTR };
			
			HashMap values = readObjectStringAttrs(dynamicContext, 
				sTemplateDN.expand(dynamicContext), attrNames, TYPE_CE_STRING);

			sSubject = (String)values.get(SUBJECT_ATTR);
			sMessage = (String)values.get(MESSAGE_ATTR);
		}
	}
}
