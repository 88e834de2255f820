package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import novell.jclient.JCCEstringValue;
import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTypednameValue;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;

/**
	Manages the configuration of one or all of the Job Server
	notification email templates and the SMTP server information.

*/

class EmailConfig
{
	// Constant notification attribute definitions
    private static final String NOTF_SMTP_EMAIL_HOST = "notfSMTPEmailHost";
    private static final String NOTF_SMTP_EMAIL_FROM = "notfSMTPEmailFrom";
    private static final String NOTF_SMTP_EMAIL_USER_NAME = "notfSMTPEmailUserName";
    private static final String NOTF_MERGE_TEMPLATE_DATA = "notfMergeTemplateData";
    private static final String NOTF_MERGE_TEMPLATE_SUBJECT = "notfMergeTemplateSubject";

    private static final String SMTP_PASSWORD_KEY = "dirxml.engine.smtp";

	private SMTPServerInfo serverInfo = null;
	private EmailTemplate[] notfTemplates = null;

	/**
		Attempt to read the email configuration for the Job Server.
		Returns null if the configuration object is not found.
	*/
	static EmailConfig readConfig(long entryID, JCContext context) throws JCException
	{
		EmailConfig ec;

		try
		{
			ec = new EmailConfig(entryID, context);
		}
		catch (JCException jce)
		{
			// These two codes mean the configuration object or its values are absent. The caller
			// then gets null instead of an exception, and any other code propagates.
			if ((jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE) || (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE))
				ec = null;
			else
				throw jce;
		}
		return ec;
	}

	/**
		Read the email config values that we need
	*/
	private EmailConfig(long entryID, JCContext context) throws JCException
	{
		JCContext tempContext = null;

		try
		{
			// duplicate the context with the .\+=*' separator
            tempContext = context.duplicate();
			tempContext.setBaseDN( "\\", "00.\\+=*'" );
			tempContext.setEntryID( entryID );

			// Filter on the E-mail server and the email Templates
            JCReadFilter jcFilt = new JCReadFilter(false, null,
			 											new String[] {"DirXML-EmailServer",
						   										  "DirXML-EmailTemplates"});

			JCValue[] valArray = null;
			// read the config object
			valArray = JClient.readEntry (tempContext, 1L, jcFilt);

			// An object with neither attribute reports the same code that readConfig turns into
			// null.
			if (valArray == null || valArray.length == 0)
				throw new JCException( DSErr.ERR_NO_SUCH_VALUE );

			List templateList = new ArrayList(valArray.length);

			for (int i=0;i<valArray.length;i++)
			{
				// Distname values come from DirXML-EmailServer, and every other value is taken as
				// a typed-name template reference. If several server values arrive, the last one
				// wins.
				if (valArray[i] instanceof JCDistnameValue)
				{
					serverInfo = new SMTPServerInfo(DDSServ.getLocalEntryID(((JCDistnameValue)valArray[i]).getDistname()));
				}
				else
				{
					// Add the template to our list
					templateList.add(new EmailTemplate(
							DDSServ.getLocalEntryID(((JCTypednameValue)(Object)valArray[i]).getEntryDN()),
			                 ((JCTypednameValue)(Object)valArray[i]).getLevel()));
				}
			}

			// Convert the list to an array
			if (!templateList.isEmpty())
			{
				// Slots are indexed by each template's level, so levels must lie in 0..7, or this
				// constructor throws. When two templates share a level, the later one replaces the
				// earlier. Unused slots stay null.
				notfTemplates = new EmailTemplate[8];

				Iterator it = templateList.iterator();
				EmailTemplate template;

				while (it.hasNext())
				{
					template = (EmailTemplate)it.next();
					notfTemplates[template.getUse()] = template;
				}
			}

			// Initialize the stored password, if available

			if (serverInfo != null) {
				try {
					String smtpPwd = ConfigAbstraction.getNamedPassword( entryID,
																   SMTP_PASSWORD_KEY,
																   context );
					// An empty stored password is treated the same as none.
					if ( smtpPwd != null && smtpPwd.length() > 0 )
						serverInfo.setPassword(smtpPwd);
				} catch ( VRDException vrde ) {
					// Only this code is ignored silently. Others are logged, and the config is
					// still built without a password.
					if ( vrde.getErrorCode() == Errors.E_PASSWORD_KEY_NOT_FOUND ) {
						// This error code is ignored.
					} else {
						// Log the error but continue without password
						StatusLog.log( vrde );
					}
				}
			}
		}
		catch (DSErr dse)
		{
			// Keeps the directory error code so readConfig can apply its absent-object check.
			throw new JCException( dse.getCode() );
		}
		finally
		{
			if ( tempContext != null )
				tempContext.free();
		}
	}

	/**
		Reset the cached values.
	*/
	synchronized void reset()
	{
		// Clears cached values only. The entry IDs and template slots remain, so the next getter
		// call reloads from the directory.
		// The stored SMTP password is kept, since initData never reads it back.
		if (serverInfo != null)
		{
			String pwd = serverInfo.getPassword();
			serverInfo.reset();
			serverInfo.setPassword(pwd);
		}
		if (notfTemplates != null)
		{
			for (int i=0;i<notfTemplates.length;i++)
			{
				if (notfTemplates[i] != null)
					notfTemplates[i].reset();
			}
		}
	}

	/**
		Get the server info and (re)load the server data
		if necessary.
	*/
	synchronized SMTPServerInfo getServerInfo(JCContext context) throws JCException
	{
		if (serverInfo != null)
			serverInfo.initData(context);
		return serverInfo;
	}

	/**
		Get the specified template and (re)load the template data if
		necessary.
	*/
	EmailTemplate getTemplate(int use, JCContext context) throws JCException
	{
		if (notfTemplates == null)
			return null;

		try
		{
			// A use outside 0..7 throws here. Like any failure in the load below, it yields null
			// rather than an exception.
			EmailTemplate template = notfTemplates[use];

			if (template != null)
				template.initData(context);

			return template;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Builds a fresh, uncached template with use -1, so reset() never reaches it.
	 */
	EmailTemplate getTemplate(long entryID,JCContext context) throws JCException
	{
		EmailTemplate template = new EmailTemplate(entryID);
		template.initData(context);
		return template;
	}


	/**
		Class to hold a set of SMTP server values
	*/
	static class SMTPServerInfo
	{
		private final long entryID;
		private String server = null;
		private String from = null;
		private String user = null;
		private String password = null;

		SMTPServerInfo(long entryID)
		{
			this.entryID = entryID;
		}

		long getEntryID()
		{
			return entryID;
		}

		synchronized String getServer()
		{
			return server;
		}

		synchronized String getFrom()
		{
			return from;
		}

		synchronized String getUser()
		{
			return user;
		}

		synchronized String getPassword()
		{
			return password;
		}

		synchronized void setPassword(String pwd)
		{
			password = pwd;
		}

		synchronized void reset()
		{
			server = null;
			from = null;
			user = null;
			password = null;
		}

		/**
			Read in the values we need from the mail server.
		*/
		synchronized void initData(JCContext context) throws JCException
		{
			// Any one loaded value counts as loaded, so a partial read is not retried until
			// reset(). The password is never read here; only the EmailConfig constructor sets it.
			if (server != null || from != null || user != null )
				return;

            JCContext tempContext = null;

           	try
            {
				// duplicate the context
                tempContext = context.duplicate();
				tempContext.setEntryID( getEntryID() );

              	// we need the mail server, the From: and the user name
				JCReadFilter jcFilt = new JCReadFilter(false, null,
									       new String[] { NOTF_SMTP_EMAIL_HOST,
													      NOTF_SMTP_EMAIL_FROM,
													      NOTF_SMTP_EMAIL_USER_NAME } );


				JCValue[] valArray = JClient.readEntry( tempContext,
													  1L, jcFilt );

				if (valArray == null || valArray.length == 0)
					return;

				for (int i=0;i<valArray.length;i++)
				{
					// The filter requests only three attributes, so anything that is not host or
					// From is taken as the user name.
					if (valArray[i].attributeName.equalsIgnoreCase(NOTF_SMTP_EMAIL_HOST))
						server = ((JCCIstringValue)valArray[i]).getString();
					else if (valArray[i].attributeName.equalsIgnoreCase(NOTF_SMTP_EMAIL_FROM))
						from = ((JCCIstringValue)valArray[i]).getString();
					else
						user = ((JCCIstringValue)valArray[i]).getString();
				}
			}
			catch (JCException jce)
			{
				int code = jce.getErrorCode();

				// A missing entry or attribute leaves the fields null, so the next call reads
				// again.
				if ((code == DSErr.ERR_NO_SUCH_ATTRIBUTE) || (code == DSErr.ERR_NO_SUCH_VALUE))
					return;
				else
					throw jce;
			}
			finally
			{
				if ( tempContext != null )
					tempContext.free();
			}
		}
	}

	/**
		Class to hold the information of a single email template
	*/
	static class EmailTemplate
	{
		private final long entryID;
		private final int use;
		private String templateData = null;
		private String templateSubject = null;
		private boolean asHTML = false;

		EmailTemplate(long entryID, int use)
		{
			this.entryID = entryID;
			this.use = use;
		}

		EmailTemplate(long entryID)
		{
			this.entryID = entryID;
			this.use = -1;
		}

		synchronized void reset()
		{
			templateData = null;
			templateSubject = null;
			asHTML = false;
		}

		long getEntryID()
		{
			return entryID;
		}

		int getUse()
		{
			return use;
		}

		/**
			Load in the template values from DirXML, if
			we don't already have the values.
		*/
		synchronized void initData(JCContext context) throws JCException
		{
			// Only the body marks the template as loaded. A template with a subject but no body is
			// read again on every call.
			if (templateData != null)
				return;

            JCContext tempContext = null;

           	try
            {
				// duplicate the context
                tempContext = context.duplicate();
				tempContext.setEntryID( getEntryID() );

              	// we need the data and the subject
				JCReadFilter jcFilt = new JCReadFilter(false, null,
														new String[] {NOTF_MERGE_TEMPLATE_DATA,
																      NOTF_MERGE_TEMPLATE_SUBJECT} );
				JCValue[] valArray = JClient.readEntry( tempContext,
													  1L, jcFilt );

				if (valArray == null || valArray.length == 0)
					return;

				for (int i=0;i<valArray.length;i++)
				{
					// The filter names only these two attributes, so any value that is not the
					// body is the subject.
					if (valArray[i].attributeName.equalsIgnoreCase(NOTF_MERGE_TEMPLATE_DATA))
						templateData = ((JCCEstringValue)(Object)valArray[i]).getString();
					else
						templateSubject = ((JCCEstringValue)(Object)valArray[i]).getString();
				}

				// Must run after the loop, because it may rewrite templateData.
				checkHTML();
			}
			catch (JCException jce)
			{
				if ((jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) || (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE))
					return;
				else
					throw jce;
			}
			finally
			{
				if ( tempContext != null )
					tempContext.free();
			}
		}

		/**
			Returns the data template to be merged.  The data
			will either be a String or an XML document.
		*/
		synchronized String getData()
		{
			return templateData;
		}

		/**
			Returns the template subject to be used for the
			email message.
		*/
		synchronized String getSubject()
		{
			return templateSubject;
		}

		/**
			Returns whether or not the template is stored
			as HTML.
		*/
		boolean isHTML()
		{
			return asHTML;
		}

		/**
		 * Text that does not parse as XML stays as read. An XML document with an html root is kept
		 * verbatim and flagged. Any other XML is reduced to its node text with whitespace
		 * stripped, so getData returns text rather than markup.
		 */
		private void checkHTML()
		{
			if (templateData != null)
			{
				StringReader sr = new StringReader(templateData);
                XMLParser parser = XMLParserFactory.newParser();

				Document doc = parser.parse(sr);

				// if the file is HTML or a string, we're done
				asHTML = false;

				if (!parser.anyErrors())
				{
					if (doc.getDocumentElement().getNodeName().equalsIgnoreCase("html"))
						asHTML = true;
                    else
                    {
                        DOMUtil.stripWhitespace(doc); // remove extraneous whitespace
                        templateData = XdsUtil.getNodeText(doc);
                    }
                }

			}
        }
	}
}
