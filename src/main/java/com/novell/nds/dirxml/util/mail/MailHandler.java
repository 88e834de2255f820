/*
 * Builds one MIME message from a mail element and sends it over SMTP. handle reads the address,
 * subject and message children, calls render to turn the message's template into HTML bytes
 * through a stylesheet from the template directory, and then sends those bytes either as the whole
 * body or as the first part of a multipart/related message followed by inline file parts. Each
 * handle call creates its own Session and Transport, so the fields hold only fixed settings and
 * nothing carries over from one mail to the next.
 */
package com.novell.nds.dirxml.util.mail;

import com.novell.nds.dirxml.driver.manualtask.HandlerException;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.result.DOMResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**************************************************************************
 * Sends a <code>&lt;mail&gt;</code> document as an HTML mail. The message's
 * template is an XML (XHTML) document; the stylesheet named in the message,
 * read from the template directory, turns it into the body and gets the
 * <code>&lt;replacement-data&gt;</code> element as its parameter
 * <code>replacement-data</code>. Each <code>&lt;resource cid="..."&gt;</code>
 * names a file of the template directory that goes along as an inline part.
 **************************************************************************/
public class MailHandler
{
	/**
	 * Used to load the stylesheet document and to resolve the file name of each resource part.
	 */
	private final XmlDocumentSource source;
	private final String host;
	private final int port;
	private final String from;
	private final String user;
	private final String password;
	private final List customHeaders;

	/**
	 * @param templateDir   directory of the stylesheets and images
	 * @param host          SMTP host (its port comes from mail.smtp.port, as for plain mail)
	 * @param port          web port that links in the message use; given to the stylesheet as
	 *                      its parameter <code>port</code>
	 * @param from          sender, unless the mail names one
	 * @param user          SMTP user, or null
	 * @param password      SMTP password, or null
	 * @param customHeaders whole "Name: value" header lines, or null
	 */
	public MailHandler(String templateDir, String host, int port, String from,
		String user, String password, List customHeaders)
	{
		this.source = new XmlDocumentSource(null, new File(templateDir));
		this.host = host;
		this.port = port;
		this.from = from;
		this.user = user;
		this.password = password;
		this.customHeaders = customHeaders;
	}

	public void handle(Element mail)
		throws HandlerException, IOException, MessagingException
	{
		// The system properties act only as defaults, so the host and auth entries set here belong
		// to this session alone.
		Properties prop = new Properties(System.getProperties());
		prop.put("mail.smtp.host", host);
		// Authentication is on only when both user and password are set, and the same test later
		// picks the three-argument connect.
		if (user != null && password != null)
			prop.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(prop, null);
		MimeMessage msg = new MimeMessage(session);

		// getAttributeNS gives an empty string, not null, for a missing attribute, so the length
		// test catches the absent case.
		String charset = mail.getAttributeNS(null, "charset");
		if (charset.length() == 0)
			charset = System.getProperty("file.encoding");

		String sender = from;
		Element message = null;
		// Each to, cc or bcc element adds one more recipient, a later from replaces an earlier
		// one, and only the first message element is kept. Addresses are trimmed, but the subject
		// keeps its text as written.
		for (Node n = mail.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// Elements created without namespace support have a null local name, so the node name
			// is used for them.
			String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			String text = XPathUtil.getNodeValue(n).trim();
			if (name.equals("to"))
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(text));
			else if (name.equals("cc"))
				msg.addRecipient(Message.RecipientType.CC, new InternetAddress(text));
			else if (name.equals("bcc"))
				msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(text));
			else if (name.equals("from"))
				sender = text;
			else if (name.equals("reply-to"))
				msg.setReplyTo(new InternetAddress[] { new InternetAddress(text) });
			else if (name.equals("subject"))
				msg.setSubject(XPathUtil.getNodeValue(n), charset);
			else if (name.equals("message") && message == null)
				message = (Element) n;
		}
		// Checked before any sender is set, so a mail without a message fails without sending
		// anything.
		if (message == null)
			throw new HandlerException("The mail has no message");
		// sender stays null when neither the constructor nor the mail gives one, and then no From
		// header is set here.
		if (sender != null)
			msg.setFrom(new InternetAddress(sender));

		String msgCharset = message.getAttributeNS(null, "charset");
		if (msgCharset.length() == 0)
			msgCharset = charset;
		String mimeType = message.getAttributeNS(null, "mime-type");
		if (mimeType.length() == 0)
			mimeType = "text/html";
		// The body is built before the resource scan so that it can become the first part of a
		// related multipart.
		DataHandler body = new DataHandler(new ByteArrayDataSource(
			render(message, msgCharset), mimeType + "; charset=" + msgCharset));

		MimeMultipart related = null;
		for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Unlike the scan above, resources are matched by local name only, with no node-name
			// fallback.
			if (n.getNodeType() != Node.ELEMENT_NODE || !"resource".equals(n.getLocalName()))
				continue;
			// The multipart is created on the first resource found. Without any resource, the
			// single-part branch below uses body directly.
			if (related == null)
			{
				related = new MimeMultipart("related");
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(body);
				related.addBodyPart(part);
			}
			String fileName = XPathUtil.getNodeValue(n).trim();
			String cid = ((Element) n).getAttributeNS(null, "cid");
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new FileDataSource(source.resolveFilename(fileName))));
			// An empty cid falls back to the file name. For example, a resource "logo.gif" with no
			// cid gets Content-ID "<logo.gif>", which matches src="cid:logo.gif" in the HTML.
			part.setContentID("<" + (cid.length() > 0 ? cid : fileName) + ">");
			part.setDisposition(Part.INLINE);
			// Only the last path component is shown as the attachment name.
			part.setFileName(new File(fileName).getName());
			related.addBodyPart(part);
		}
		if (related != null)
			msg.setContent(related);
		else
			msg.setDataHandler(body);

		if (customHeaders != null)
		{
			for (Iterator it = customHeaders.iterator(); it.hasNext(); )
			{
				String line = it.next().toString();
				// A line without a colon is encoded and added whole. Otherwise it is split at the
				// first colon and only the value is encoded. For example, "X-Tag: a:b" gives the
				// name "X-Tag" and the value "a:b".
				int colon = line.indexOf(':');
				if (colon < 0)
					msg.addHeaderLine(MimeUtility.encodeText(line));
				else
					msg.addHeader(line.substring(0, colon).trim(),
						MimeUtility.encodeText(line.substring(colon + 1).trim()));
			}
		}
		msg.setSentDate(new Date());

		// connect sits outside the try, so close runs only once a connection has been made.
		Transport trans = session.getTransport("smtp");
		if (user != null && password != null)
			trans.connect(host, user, password);
		else
			trans.connect();
		try
		{
			// getAllRecipients returns the to, cc and bcc addresses together, so bcc receivers get
			// the mail even though they are not shown in the headers.
			trans.sendMessage(msg, msg.getAllRecipients());
		}
		finally
		{
			trans.close();
		}
	}

	/**
	 * Applies the message's stylesheet to its template and returns the result as HTML in the
	 * given character set.
	 */
	private byte[] render(Element message, String charset)
		throws HandlerException, IOException
	{
		// These are the defaults when the message has no stylesheet or template child. If a name
		// repeats, the later element wins.
		String sheetName = "process_template.xsl";
		String template = "";
		Element data = null;
		for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if ("stylesheet".equals(n.getLocalName()))
				sheetName = XPathUtil.getNodeValue(n).trim();
			else if ("template".equals(n.getLocalName()))
				template = XPathUtil.getNodeValue(n);
			else if ("replacement-data".equals(n.getLocalName()))
				data = (Element) n;
		}

		XMLParser parser = XMLParserFactory.newParser();
		// The template text must be a well-formed XML document. An empty or missing template fails
		// to parse and raises HandlerException.
		Document templateDoc = parser.parse(new StringReader(template));
		if (parser.anyErrors())
			throw new HandlerException("Error parsing the mail template:\n" + parser.getErrorMsgString());

		Document sheetDoc = source.getXmlDocument(sheetName);
		XSLTHandler handler = new XSLTHandler();
		Stylesheet stylesheet = new Stylesheet(getClass().getClassLoader());
		stylesheet.setErrorHandler(handler);
		stylesheet.setMessageHandler(handler);
		Document result = DocumentFactory.newDocument();
		try
		{
			// The base URI is taken from the loaded stylesheet document, and the cast requires
			// that document to be a NodeImpl.
			stylesheet.setBaseURI(((NodeImpl) sheetDoc).getBaseURI());
			stylesheet.load(sheetDoc);
			// replacement-data is passed only when the message has that element, while port is
			// always passed, as a string.
			if (data != null)
				stylesheet.setParameter("replacement-data", data);
			stylesheet.setParameter("port", Integer.toString(port));
			stylesheet.setResultHandler(new DOMResultHandler(result));
			stylesheet.process(templateDoc, null);
		}
		catch (XSLException e)
		{
			throw new HandlerException("Error processing the mail template with " + sheetName + ":\n" + e.getMessage());
		}

		try
		{
			// The DOM result is serialized with the html output method, in the same charset that
			// handle writes into the Content-Type.
			Transformer out = TransformerFactory.newInstance().newTransformer();
			out.setOutputProperty(OutputKeys.METHOD, "html");
			out.setOutputProperty(OutputKeys.ENCODING, charset);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			out.transform(new DOMSource(result), new StreamResult(bytes));
			return bytes.toByteArray();
		}
		catch (TransformerException e)
		{
			throw new HandlerException("Error writing the mail body: " + e.getMessage());
		}
	}
}
