/*
 * Builds and sends SMTP mail through JavaMail, as plain text or as HTML. Both generateEMail
 * overloads end in the eleven-argument version, which sets the sender, reply-to, recipients,
 * subject, body and custom headers on a MimeMessage, then connects a transport with or without
 * credentials and sends it. generateEMailFromTemplate fills $name$ placeholders with
 * simpleReplaceData and reuses generateEMail for text mail. For HTML it instead builds an XML mail
 * request, including image files the template references by cid:, and passes that to MailHandler.
 * encodeHTML turns an HTML body into bytes in the chosen charset, escaping characters that charset
 * cannot hold.
 */
package com.novell.nds.dirxml.util.mail;

import com.novell.io.CharEncodingException;
import com.novell.io.EncodingStreamWriter;
import com.novell.nds.dirxml.driver.manualtask.HandlerException;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.dom.DOMQuery;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.xpath.NodeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**************************************************************************
 * This class defines how to send mail.

 **************************************************************************/
public class SendMail
{
	/**
	 *  Inner class that defines the email addresses.
	 */
	public static class EmailAddress
	{

		/** Constant for the "to" message recipient type. */
		public static final int TO = 0;

		/** Constant for the "cc" message recipient type. */
		public static final int CC = 1;

		/** Constant for the "bcc" message recipient type. */
		public static final int BCC = 2;

		/** The email address.
		 */
		protected String address;

		/** The type of this address -- TO, CC, or BCC.
		 */
		protected int type;

		/** Constructor for EmailAddress.
		 *
		 */
		public EmailAddress(String address, int type)
		{
			// The type is not checked here: generateEMail drops an address whose type is not TO,
			// CC or BCC, while generateEMailFromTemplate's HTML path sends it as "to".
			this.type = type;
			this.address = address;
		}

		/** Get the type of this address.  Will be one of TO, CC, or BCC.
		 */
		public int getType()
		{
			return type;
		}

		/** Get the email address.
		 */
		public String getAddress()
		{
			return address;
		}
	} //class EmailAddress.

	/**
	*
	* @param sGateway
	* @param sFrom
	* @param sReply
	* @param toAddrs
	* @param sSubject
	* @param sMessage
	* @param sUserID
	* @param sPassword
	* @param sEncoding
	* @param bHtml
	* @throws Exception
	*/
	public static void generateEMail( String sGateway,  String sFrom, String sReply,
		EmailAddress[] toAddrs, String sSubject, String sMessage,
		String sUserID, String sPassword, String sEncoding, boolean bHtml)
		throws Exception
	{
		generateEMail(sGateway, sFrom, sReply,
			toAddrs, sSubject, sMessage,
			sUserID, sPassword, sEncoding, null /*customHeaders*/, bHtml);
	}

	/**
	*
	* @param sGateway
	* @param sFrom
	* @param sUserID
	* @param sPassword
	* @param sSubject
	* @param sMessage
	* @param toAddrs
	* @param bHtml
	* @throws Exception
	*/
	public static void generateEMail( String sGateway,  String sFrom, String sReply,
		EmailAddress[] toAddrs, String sSubject, String sMessage,
		String sUserID, String sPassword, String sEncoding, List customHeaders,
		boolean bHtml )
		throws Exception
	{
		// The system properties serve as defaults, so the host and auth entries set here apply to
		// this call only.
		Properties prop = new Properties(System.getProperties());
		prop.put("mail.smtp.host", sGateway);
		// Authentication is enabled only when both user ID and password are non-null, the same
		// test that later chooses the credentialed connect.
		if (sUserID != null && sPassword != null)
			prop.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(prop, null);
		MimeMessage msg = new MimeMessage(session);

		if (sFrom != null)
			msg.setFrom(new InternetAddress(sFrom));

		if (sReply != null)
		{
			InternetAddress[] replyTo = new InternetAddress[1];
			replyTo[0] = new InternetAddress(sReply);
			msg.setReplyTo(replyTo);
		}

		int length = 0;
		if (toAddrs != null)
			length = toAddrs.length;
		// The loop ends at the first null entry, so for {a, null, b} only a is added; an entry
		// with an unknown type is skipped without error.
		for (int i = 0 ; i < length && toAddrs[i] != null; i++)
		{
			if (toAddrs[i].type == EmailAddress.CC) {
				msg.addRecipient(Message.RecipientType.CC, new InternetAddress(toAddrs[i].address));
			} else if (toAddrs[i].type == EmailAddress.BCC) {
				msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(toAddrs[i].address));
			} else if (toAddrs[i].type == EmailAddress.TO) {
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddrs[i].address));
			}
		}

		// A null encoding falls back to the platform default, and that one charset is then used
		// for the subject, the text body and the HTML charset label.
		if (sEncoding == null)
			sEncoding = System.getProperty("file.encoding");

		if (sSubject != null)
			msg.setSubject(sSubject, sEncoding);

		if (bHtml)
		{
			// The bytes come from encodeHTML in the same charset named in the content type, so the
			// declared and the actual encoding match.
			msg.setDataHandler(new DataHandler
				(new ByteArrayDataSource
				( encodeHTML( sMessage, sEncoding ),
			  "text/html; charset="+sEncoding)));
		} else {
			// The concatenation turns the message into a string and appends a trailing newline.
			msg.setText("" + sMessage + '\n' ,sEncoding);
		}

		if (customHeaders != null)
		{
			Iterator it = customHeaders.iterator();
			while (it.hasNext())
			{
				// Each entry must be a whole "Name: value" header line. Only the value after the
				// first colon is encoded.
				String line = it.next().toString();
				int colon = line.indexOf(':');
				// For "X-Priority:  1" the name keeps its colon and the trimmed value "1" follows
				// one space; a line without a colon is encoded whole.
				msg.addHeaderLine(colon < 0 ? MimeUtility.encodeText(line)
					: line.substring(0, colon + 1) + " " + MimeUtility.encodeText(line.substring(colon + 1).trim()));
			}
		}
		msg.setHeader("X-Mailer", "Novell DirXML Engine");
		msg.setSentDate(new Date());

		// Normally we should call msg.saveChanges() before sending...
		// That's done for us by transport.sendMessage().
		Transport trans = session.getTransport("smtp");
		// Closing in finally releases the transport even when connect or sendMessage throws.
		try
		{
			// With credentials the gateway is passed explicitly; without them connect() relies on
			// the mail.smtp.host property set above.
			if (sUserID != null && sPassword != null)
				trans.connect(sGateway, sUserID, sPassword);
			else
				trans.connect();
			// Recipients are read back from the message, so CC and BCC addresses are delivered as
			// well.
			trans.sendMessage(msg, msg.getAllRecipients());
		}
		finally
		{
			trans.close();
		}
	}

	/**
	*
	* @param sFrom
	* @param sReply
	* @param toAddrs
	* @param sSubject
	* @param sMsgTemplate
	* @param sGateway
	* @param sUserID
	* @param sPassword
	* @param sEncoding
	* @param hReplacementData
	* @param bHtml
	* @throws Exception
	*/
	public static void generateEMailFromTemplate(
		String sFrom, String sReply, EmailAddress[] toAddrs, String sSubject,
		String sMsgTemplate, String sGateway, String sUserID, String sPassword,
		String sEncoding, Map hReplacementData, boolean bHtml)
		throws Exception
	{
		generateEMailFromTemplate(
			sFrom,  sReply, toAddrs, sSubject,
			sMsgTemplate, sGateway, sUserID, sPassword,
			sEncoding, hReplacementData, null/*customHeaders*/, bHtml);

	}

	/**
	*
	* @param sFrom
	* @param sReply
	* @param toAddrs
	* @param sSubject
	* @param sMsgTemplate
	* @param sGateway
	* @param sUserID
	* @param sPassword
	* @param sEncoding
	* @param hReplacementData
	* @param customHeaders
	* @param bHtml
	* @throws Exception
	*/
	public static void generateEMailFromTemplate(
		String sFrom, String sReply, EmailAddress[] toAddrs, String sSubject,
		String sMsgTemplate, String sGateway, String sUserID, String sPassword,
		String sEncoding, Map hReplacementData, List customHeaders,
		boolean bHtml)
		throws Exception
	{
		// HTML mail goes through MailHandler with a stylesheet; text mail is substituted here and
		// sent through generateEMail.
		if (bHtml)
		{
			String sTemplateDir = System.getProperty("com.novell.nds.dirxml.util.mail.templatepath");
			// The system property is used only if it names an existing directory; otherwise the
			// fixed locations below are probed for process_template.xsl in order, the first hit
			// wins, and the current directory is the last resort.
			if (sTemplateDir == null || sTemplateDir.length() == 0 || !new File(sTemplateDir).isDirectory())
			{
				final String unixPath = "/usr/lib/dirxml/rules/manualtask/mt_files";
				final String unixPath88 = "/opt/novell/eDirectory/lib/dirxml/rules/manualtask/mt_files";
				final String winPath = "\\novell\\nds\\mt_files";
				final String nwPath = "\\system\\mt_files";
				final String templateName = "process_template.xsl";
				final File unixFile = new File(unixPath, templateName);
				final File unixFile88 = new File(unixPath88, templateName);
				final File winFile = new File(winPath, templateName);
				final File nwFile = new File(nwPath, templateName);
				if (unixFile.exists())
				{
					sTemplateDir = unixPath;
				} else if (unixFile88.exists())
				{
					sTemplateDir = unixPath88;
				} else if (winFile.exists())
				{
					sTemplateDir = winPath;
				} else if (nwFile.exists())
				{
					sTemplateDir = nwPath;
				} else
				{
					sTemplateDir = ".";
				}
			}

			// The mail element built here carries recipients, from, reply-to, subject and the
			// message, and it is the node handed to MailHandler at the end.
			Element output = NdsDtd.createDoc("input");
			Document doc = output.getOwnerDocument();
			Element mail = doc.createElementNS(null, "mail");
			output.appendChild(mail);
			if (sEncoding != null)
				mail.setAttributeNS(null, "charset", sEncoding);
			int length = 0;
			if (toAddrs != null)
				length = toAddrs.length;
			// Unlike generateEMail, null entries are skipped instead of ending the loop, and any
			// type other than CC or BCC becomes "to".
			for (int i = 0; i < length; i++)
			{
				if (toAddrs[i] != null && toAddrs[i].address != null)
				{
					String type = "to";
					if (toAddrs[i].type == EmailAddress.CC)
						type = "cc";
					else if (toAddrs[i].type == EmailAddress.BCC)
						type = "bcc";
					Element element = doc.createElementNS(null, type);
					mail.appendChild(element);
					element.appendChild(doc.createTextNode(toAddrs[i].address));
				}
			}
			if (sFrom != null)
			{
				Element from = doc.createElementNS(null, "from");
				mail.appendChild(from);
				from.appendChild(doc.createTextNode(sFrom));
			}
			if (sReply != null)
			{
				Element replyTo = doc.createElementNS(null, "reply-to");
				mail.appendChild(replyTo);
				replyTo.appendChild(doc.createTextNode(sReply));
			}
			if (sSubject != null)
			{
				Element subject = doc.createElementNS(null, "subject");
				mail.appendChild(subject);
				// Only the subject has its placeholders replaced here; the body template is stored
				// unchanged, with the replacement values listed separately as items.
				subject.appendChild(doc.createTextNode(simpleReplaceData(sSubject, hReplacementData)));
			}
			Element message = doc.createElementNS(null, "message");
			if (sEncoding != null)
				message.setAttributeNS(null, "charset", sEncoding);
			mail.appendChild(message);
			message.setAttributeNS(null, "mime-type", "text/html");
			Element stylesheet = doc.createElementNS(null, "stylesheet");
			message.appendChild(stylesheet);
			stylesheet.appendChild(doc.createTextNode("process_template.xsl"));
			Element template = doc.createElementNS(null, "template");
			message.appendChild(template);
			template.appendChild(doc.createTextNode(sMsgTemplate));
			Element replacementData = doc.createElementNS(null, "replacement-data");
			message.appendChild(replacementData);
			// The map must be non-null on this path; entries with a null key or value are skipped,
			// and keys and values are cast to String.
			for (Iterator it = hReplacementData.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)it.next();
				if (entry.getKey() != null && entry.getValue() != null)
				{
					Element item = doc.createElementNS(null, "item");
					item.setAttributeNS(null, "name", (String)entry.getKey());
					replacementData.appendChild(item);
					item.appendChild(doc.createTextNode((String)entry.getValue()));
				}
			}

			// The template is parsed only when the template directory holds image files, so a
			// template that is not well-formed XML fails only in that case.
			File[] arFiles = MailImageScanner.getInstance(sTemplateDir).getImageFiles();
			if (arFiles != null && arFiles.length != 0)
			{
				XMLParser parser = XMLParserFactory.newParser();
				Document htmlTemplate = parser.parse(new StringReader(sMsgTemplate));
				if (parser.anyErrors())
				{
					String errorMsg = parser.getErrorMsgString();
					throw new HandlerException("Error constructing template data document:\n" + errorMsg);
				}
				// The attribute names are listed in both cases because XPath name tests are
				// case-sensitive.
				NodeSet refsNodeSet = resourceQuery.evaluate(htmlTemplate);
				Set refs = new TreeSet(StringUtil.getCaseIgnoreComparator());
				for (Node ref = refsNodeSet.first(); ref != null; ref = refsNodeSet.next())
				{
					refs.add(((Attr)ref).getValue());
				}

				for (int i = 0; i < arFiles.length; i++)
				{
					String resourceName = arFiles[i].getName();
					// A file is attached only when the template refers to it as "cid:" plus its
					// file name, for example logo.gif needs src="cid:logo.gif".
					if (refs.contains("cid:" + resourceName))
					{
						Element resource = doc.createElementNS(null, "resource");
						resource.setAttributeNS(null, "cid", resourceName);
						message.appendChild(resource);
						resource.appendChild(doc.createTextNode(resourceName));
					}
				}
			}
			// Reply-to, recipients and subject reach MailHandler only through the mail element;
			// the constructor receives the directory, gateway, sender, credentials and custom
			// headers.
			MailHandler mh = new MailHandler(sTemplateDir, sGateway, 80, sFrom, sUserID, sPassword, customHeaders);
			mh.handle(mail);
		} else
		{
			// On the text path both subject and body are substituted before sending.
			generateEMail(sGateway, sFrom, sReply, toAddrs,
							simpleReplaceData(sSubject, hReplacementData),
							simpleReplaceData(sMsgTemplate, hReplacementData),
							sUserID, sPassword, sEncoding, customHeaders,
							false/*bHtml*/);
		}

	}

	/**
	*
	* @param input
	* @param encoding
	* @throws IOException
	*/
	public static byte[] encodeHTML( String input, String encoding)
		throws IOException
	{
		//Escape the input data for encoding
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The catch below handles characters this writer reports, through CharEncodingException,
		// as not encodable in the charset.
		EncodingStreamWriter writer = new EncodingStreamWriter(os, encoding);
		int i = 0;
		int len = input.length();
		boolean addedMeta = false;
		while (i < len)
		{
			try
			{
				char c = input.charAt(i);
				// The META tag is inserted once, before the first "</head" or "<body" in any case;
				// for "<html><body>" it lands just before "<body". Requiring more than six
				// remaining characters keeps both substrings in bounds.
				if (!addedMeta && c == '<' && len - i > 6 &&
					(input.substring(i+1, i+6).equalsIgnoreCase("/head") ||
					input.substring(i+1, i+5).equalsIgnoreCase("body")))
				{
					writer.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=" + encoding + "\">");
					addedMeta = true;
				}
				// The current character is written after any inserted META, so the tag precedes
				// the '<'.
				writer.write(c);
				i++;
			}
			catch (CharEncodingException e)
			{
				writer.write("&#x");
				int charValue = e.getValue();
				writer.write(Integer.toHexString(charValue));
				writer.write(';');
				// Code points beyond the 16-bit range occupy a surrogate pair, so two chars are
				// consumed. For example, U+1F600 is written as "&#x1f600;".
				i = i + (charValue < 0xFFFF ? 1:2);
			}
		}
		// Closing flushes the writer into the byte stream before its bytes are taken.
		writer.close();
		return os.toByteArray();
	}

	/**
	 * One static query is shared by all calls and selects every src and href attribute anywhere in
	 * the template.
	 */
	static private DOMQuery resourceQuery = new DOMQuery("//*/@src | //*/@href | //*/@SRC | //*/@HREF");

	/**
	 * Splits on '$' with the delimiters kept. "$$" gives a literal "$", "$name$" becomes the map
	 * value or nothing if none, and an unclosed "$name" at the end stays as written. For "Hi
	 * $first$, cost $$5" with first=Ann the result is "Hi Ann, cost $5".
	 */
	protected static String simpleReplaceData(String s, Map hReplacementData)
	{
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(s, "$", true);
		while (st.hasMoreTokens()) {
			String t1 = st.nextToken();
			if (t1.equals("$")) {
				// A lone "$" as the last token produces no output.
				if (st.hasMoreTokens()) {
					String t2 = st.nextToken();
					if (t2.equals("$")) {
						buf.append(t2);
					} else {
						if (st.hasMoreTokens()) {
							st.nextToken(); // read the remaining "$"
							// The skipped token is always "$", because the tokenizer returns
							// maximal runs between delimiters, so the text before it is the whole
							// placeholder name.
							String replacement = (String) hReplacementData.get(t2);
							if (replacement != null) {
								buf.append(replacement);
							}
						} else {
							buf.append(t1);
							buf.append(t2);
						}
					}
				}
			} else {
				buf.append(t1);
			}
		}
		return buf.toString();
	}

}
