/*
 * Builds and sends SMTP email messages through Jakarta Mail, either from a ready subject and body
 * or from a template with replacement data. The public generateEMail overloads split a "host:port"
 * gateway string once and funnel into the private generateEMail with an explicit port. That method
 * picks basic-auth or XOAUTH2 session properties, fills sender, reply-to, recipients and subject,
 * and builds the body as plain text, HTML, or a multipart with inline cid resources and file
 * attachments. connectToTransport then sends the message and logs the recipients. For HTML,
 * generateEMailFromTemplate instead builds an XML mail document and hands it to MailHandler; the
 * plain-text template path substitutes $name$ tokens and sends directly.
 */
package com.novell.nds.dirxml.util.mail;

import com.novell.io.CharEncodingException;
import com.novell.io.EncodingStreamWriter;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.job.EmailConfig;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.dom.DOMQuery;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.activation.FileDataSource;
import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static, so calls share no per-call state; the only shared field is the compiled
 * resourceQuery, which both the content-ID extraction and the HTML template path evaluate.
 */
public class SendMail
{

    /**
     * Keys matched by the switch in addMultiPartContent; the order they appear in the argument
     * array decides whether inline cid parts or attachments are added to the multipart first.
     */
    public static final String CONTENT_IDS = "content_ids";
    public static final String ATTACHMENTS = "attachMents";
    /**
     * Compared case-insensitively against ModernAuthConfig.getAuthMechanism() to choose the
     * token-based path, and also written into mail.smtp.auth.mechanisms when that path is taken.
     */
    public static final String OAUTH_MECHANISM = "XOAUTH2";

    /**
     * Pairs one address string with a recipient kind; SendMail reads the protected fields directly
     * rather than through the getters.
     */
    public static class EmailAddress
    {

        /**
         * Type codes for the type field; populateMessage ignores any other value, while the HTML
         * template path writes any other value as a "to" element.
         */
        public static final int TO = 0;
        public static final int CC = 1;
        public static final int BCC = 2;

        protected String address;
        protected int type;

        public EmailAddress(String address, int type)
        {
            super();
            this.type = type;
            this.address = address;
        }

        public int getType()
        {
            return type;
        }

        public String getAddress()
        {
            return address;
        }
    }

    /**
     * This method is very similar to the one below but splits out the actual
     * hostname and port.
     */
    public static void generateEMail(String sGateway
            , boolean bUseTLS
            , int timeout
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMessage
            , String sUserID
            , String sPassword
            , String sEncoding
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // Splits "host:port" into the host before the first colon and a port from
        // checkForCustomPort, e.g. "smtphost:2525" gives host "smtphost" and port 2525, and
        // "smtphost" alone gives the default port. It then calls the explicit-port overload with
        // no custom headers.
        generateEMail(sGateway.split(":")[0]
                , bUseTLS
                , timeout
                , checkForCustomPort(sGateway)
                , sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMessage
                , sUserID
                , sPassword
                , sEncoding
                , null
                , bHtml
                , maConfig
                , smtpProtocol);
    }

    public static void generateEMail(String sGateway
            , boolean bUseTLS
            , int timeout
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMessage
            , String sUserID
            , String sPassword
            , String sEncoding
            , List customHeaders
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // Same split as the overload above, but the caller's custom header lines are passed on.
        generateEMail(sGateway.split(":")[0]
                , bUseTLS
                , timeout
                , checkForCustomPort(sGateway)
                , sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMessage
                , sUserID
                , sPassword
                , sEncoding
                , customHeaders
                , bHtml
                , maConfig
                , smtpProtocol);
    }

    public static void generateEMail(String sGateway
            , boolean bUseTLS
            , int timeout
            , int smtpPort
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMessage
            , String sUserID
            , String sPassword
            , String sEncoding
            , List customHeaders
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // The gateway here must already be a bare host, since this overload receives the port
        // separately; attachments are passed as null, so only cid resources from an HTML body can
        // produce a multipart.
        generateEMail(sGateway
                , bUseTLS
                , timeout
                , smtpPort
                , sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMessage
                , sUserID
                , sPassword
                , sEncoding
                , customHeaders
                , bHtml
                , null
                , maConfig
                , smtpProtocol);
    }

    /**
     * Opens the SMTP transport, sends to every recipient already set on the message, and records
     * the send in the persistent log. In the XOAUTH2 path the caller passes the access token as
     * sPassword.
     */
    private static void connectToTransport(Session session
            , String sUserID, String sPassword
            , String sGateway
            , MimeMessage msg
            , int smtpPort
            , String sFrom)
            throws MessagingException
    {
        // Named "smtp" explicitly, so the mail.smtp.* properties built by setProperties or
        // setModerAuthProperties are the ones that apply.
        Transport trans = session.getTransport("smtp");
        try
        {
        // Credentials are used only when both are non-null; otherwise connect() relies purely on
        // the session properties, so a user ID with a null password connects without
        // authenticating.
        if (sUserID != null && sPassword != null)
        {
            trans.connect(sGateway, sUserID, sPassword);
        } else
        {
            trans.connect();
        }
        // The recipient list comes from the message headers (To, Cc and Bcc), so populateMessage
        // must have run before this call.
        Address[] addresses = msg.getAllRecipients();
        trans.sendMessage(msg, addresses);

        // The comma-joined list is built only after sendMessage returns, so a failed send throws
        // before anything is logged.
        String allRecipients = "";
        if(addresses.length != 0) {
            allRecipients = addresses[0].toString();
        }
        // The logged server is the host plus the numeric port, e.g. "smtphost:587".
        String smtpServer = sGateway + ":"+ Integer.toString(smtpPort);
        for(int i=1; i<addresses.length; i++) {
            allRecipients = allRecipients + "," + addresses[i];
        }
        PersistentLog.logEvent(53, 7, "", 0L, "", allRecipients, sFrom, smtpServer, 0L, 0L);
        } finally
        {
            // Closing in finally releases the connection whether the connect, the send or the log
            // call fails.
            trans.close();
        }
    }

    /**
     * Each list element's toString() must be a complete "Name: value" header line; it is added as
     * a raw line after encoding.
     */
    private static MimeMessage addCustomHeaders(List customHeaders
            , MimeMessage msg)
            throws UnsupportedEncodingException, MessagingException
    {
        Iterator it = customHeaders.iterator();
        while (it.hasNext())
        {
            // MimeUtility.encodeText leaves pure ASCII unchanged and otherwise applies RFC 2047
            // encoded-word encoding to the text it is given.
            msg.addHeaderLine(MimeUtility.encodeText(it.next().toString()));
        }
        return msg;
    }

    /**
     * Varargs convenience form with no file attachments, so only cid resources found in an HTML
     * body can make it return a multipart.
     */
    private static MimeMultipart addMultiPartContent(String sMessage
            , String sEncoding
            , boolean bHtml
            , String... vArgs)
            throws XPathEvaluationException, MessagingException
            , IOException, HandlerException
    {
        return addMultiPartContent(null, sMessage, sEncoding, bHtml, vArgs);
    }

    /**
     * Builds a "mixed" multipart whose first part is the message body, followed by the groups
     * named in varArgs. It returns null when the body is plain text or references no cid resources
     * and there are no attachments; the caller then sets the body itself, and the body part built
     * here is dropped.
     */
    private static MimeMultipart addMultiPartContent(ArrayList<String> attachments
            , String sMessage, String sEncoding, boolean bHtml, String[] varArgs)
            throws MessagingException, IOException, XPathEvaluationException, HandlerException
    {
        MimeBodyPart messagePart = new MimeBodyPart();
        MimeMultipart multiPart = new MimeMultipart("mixed");
        multiPart.addBodyPart(messagePart);
        ArrayList<String> contentIDs = null;
        if (bHtml)
        {

            // HTML is turned into bytes by encodeHTML, so characters the charset cannot hold
            // become numeric references and a META charset tag is inserted. The same charset is
            // declared in the part's content type.
            messagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(encodeHTML(sMessage, sEncoding), "text/html; charset=" + sEncoding)));
            // Content IDs are only looked for in HTML bodies; this parse throws HandlerException
            // if the HTML is not well-formed XML.
            contentIDs = extractContenIdsFromHtml(sMessage);
        } else
        {
            // A newline is appended so the text part ends with a line break.
            messagePart.setText(sMessage + "\n", sEncoding);
        }

        // Both null and empty lists count as nothing to add, which triggers the null return
        // described above.
        if ((contentIDs == null || contentIDs.isEmpty()) && (attachments == null || attachments.isEmpty()))
        {
            return null;
        }

        // Strings other than the two keys fall through the switch and are ignored, and repeating a
        // key would add its parts twice.
        for (String arg : varArgs)
        {
            switch (arg)
            {
                case SendMail.CONTENT_IDS:
                    multiPart = addContentIds(contentIDs, multiPart);
                    break;
                case SendMail.ATTACHMENTS:
                    multiPart = addAttachments(attachments, multiPart);
                    break;
            }
        }
        return multiPart;
    }

    /**
     * Adds each attachment as a file-backed part; names that resolve to no existing file are
     * skipped silently. The cast assumes the caller passed a MimeMultipart, which
     * addMultiPartContent always does.
     */
    private static MimeMultipart addAttachments(ArrayList<String> attachments
            , Multipart multiPart) throws MessagingException
    {

        if (attachments != null)
        {
            for (String attachment : attachments)
            {
                // Resource type 0 marks a plain attachment: no Content-ID is set, only an inline
                // disposition.
                MimeBodyPart attachemntPart = constructResourcePart(attachment
                        , 0);
                if (attachemntPart != null)
                {
                    multiPart.addBodyPart(attachemntPart);
                }
            }
        }
        return (MimeMultipart) multiPart;
    }

    /**
     * Adds one file-backed part per cid name found in the HTML, so the body's "cid:" references
     * resolve to these parts; a name listed twice produces two parts.
     */
    private static MimeMultipart addContentIds(ArrayList<String> contentIDs
            , Multipart multiPart)
            throws MessagingException
    {
        if (contentIDs != null)
        {
            for (String contentId : contentIDs)
            {
                // Resource type 1 sets the Content-ID to the bare name, which is what the HTML
                // references after the "cid:" prefix.
                MimeBodyPart contentIdPart = constructResourcePart(contentId, 1);
                if (contentIdPart != null)
                {
                    multiPart.addBodyPart(contentIdPart);
                }
            }
        }
        return (MimeMultipart) multiPart;
    }

    /**
     * Creates the message on the given session and sets sender, a single reply-to address,
     * recipients and subject. Each address goes through the InternetAddress constructor, which
     * throws AddressException on malformed input.
     */
    private static MimeMessage populateMessage(Session session
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sEncoding
            , String sSubject)
            throws AddressException, MessagingException
    {
        MimeMessage msg = new MimeMessage(session);
        // A null sender leaves From unset, so the session's defaults decide what is sent.
        if (sFrom != null)
        {
            msg.setFrom(new InternetAddress(sFrom));
        }
        if (sReply != null)
        {
            InternetAddress[] replyTo = new InternetAddress[1];
            replyTo[0] = new InternetAddress(sReply);
            msg.setReplyTo(replyTo);
        }
        int length = 0;
        if (toAddrs != null)
        {
            length = toAddrs.length;
        }
        // A null array means no recipients are added here.
        for (int i = 0; i < length; i++)
        {
            // The loop stops at the first null entry, so entries after it are not added; the HTML
            // template path instead skips null entries and continues.
            if (toAddrs[i] == null)
            {            	
            	break;
            }
            
            // Entries whose type is none of TO, CC or BCC fall through every branch and are not
            // added.
            if (toAddrs[i].type == EmailAddress.CC)
            {
                msg.addRecipient(Message.RecipientType.CC, new InternetAddress(toAddrs[i].address));
            } else if (toAddrs[i].type == EmailAddress.BCC)
            {
                msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(toAddrs[i].address));
            } else if (toAddrs[i].type == EmailAddress.TO)
            {
                msg.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddrs[i].address));
            }
        }
        // With no encoding given, the JVM's file.encoding property is used as the subject charset.
        if (sEncoding == null)
        {
        	sEncoding = System.getProperty("file.encoding");
        }

        if (sSubject != null)
        {
            msg.setSubject(sSubject, sEncoding);
        }
        return msg;
    }

    /**
     * Builds session properties for plain or password-authenticated SMTP. Starting from a copy of
     * the system properties lets JVM-wide mail settings through, and the explicit puts and removes
     * below override the keys this method controls.
     */
    private static Properties setProperties(String sUserID
            , String sPassword
            , boolean bUseTLS
            , String sGateway
            , int smtpPort
            , int timeout, String smtpProtocol)
    {
        Properties prop = new Properties();
        // Copying, rather than passing System.getProperties() itself, keeps the put and remove
        // calls below from changing the JVM's properties.
        prop.putAll(System.getProperties());
        prop.put("mail.smtp.host", sGateway);
        prop.put("mail.smtp.port", smtpPort);        
        // The SMTP protocol string is checked by EmailConfig.validateSMTPProtocol and only the
        // value it returns is used as the allowed TLS protocols.
        if (bUseTLS)
        {
            prop.put("mail.smtp.starttls.enable", true);
            String protocol = EmailConfig.validateSMTPProtocol(smtpProtocol);
            prop.put("mail.smtp.ssl.protocols", protocol);
        } else
        {
            // Removing the key stops a STARTTLS setting inherited from the system properties from
            // turning TLS back on.
            prop.remove("mail.smtp.starttls.enable");
        }

        // The timeout is given in seconds and JavaMail expects milliseconds, e.g. 30 becomes
        // 30000; zero removes both keys so that inherited timeouts do not apply.
        if (timeout != 0)
        {
            //JavaMail property values are in Milliseconds
            prop.put("mail.smtp.connectiontimeout", timeout * 1000);
            prop.put("mail.smtp.timeout", timeout * 1000);
        } else
        {
            prop.remove("mail.smtp.connectiontimeout");
            prop.remove("mail.smtp.timeout");
        }

        // Removing userset and auth.mechanisms drops settings an XOAUTH2 configuration may have
        // left in the system properties, so password authentication is not limited to that
        // mechanism.
        if (sUserID != null && sPassword != null)
        {
            prop.put("mail.smtp.auth", "true");
            prop.remove("mail.smtp.userset");
            prop.remove("mail.smtp.auth.mechanisms");
        }

        return prop;
    }

    /**
     * Builds session properties for the token-based path. Authentication and STARTTLS are enabled
     * in every case, whatever bUseTLS says, and the validated protocol list applies just as in
     * setProperties.
     */
    private static Properties setModerAuthProperties(boolean bUseTLS, String sGateway
            , int smtpPort, int timeout, String authMechanism, String smtpProtocol)
    {
        Properties prop = new Properties();
        prop.putAll(System.getProperties());
        prop.put("mail.smtp.host", sGateway);
        prop.put("mail.smtp.port", smtpPort);
        // Set for the token-based login, which connectToTransport performs with the user ID and
        // the access token as the password.
        prop.put("mail.smtp.userset", "true");
        if (authMechanism != null)
        {
            prop.put("mail.smtp.auth.mechanisms", authMechanism);
        }
        // Enabled unconditionally, so this path always asks the server for STARTTLS.
        prop.put("mail.smtp.starttls.enable", true);
        String protocol = EmailConfig.validateSMTPProtocol(smtpProtocol);
        prop.put("mail.smtp.ssl.protocols", protocol);
        if (timeout != 0)
        {
            //JavaMail property values are in Milliseconds
            prop.put("mail.smtp.connectiontimeout", timeout * 1000);
            prop.put("mail.smtp.timeout", timeout * 1000);
        } else
        {
            prop.remove("mail.smtp.connectiontimeout");
            prop.remove("mail.smtp.timeout");
        }
        // Authentication is always on here, because the token is the only credential this path
        // sends.
        prop.put("mail.smtp.auth", "true");
        return prop;
    }

    /**
     * This method extracts the content IDs from the Html message body. Content
     * Ids begin with cid:
     */
    public static ArrayList<String> extractContenIdsFromHtml(String sMessage) throws HandlerException, XPathEvaluationException
    {
        // The returned list keeps document order and duplicates, and holds names without the
        // "cid:" prefix.
        ArrayList<String> contentIdList = new ArrayList<>();
        XMLParser parser = XMLParserFactory.newParser();
        // The HTML is parsed as XML, so markup that is not well-formed is reported through
        // anyErrors and turned into a HandlerException.
        Document html = parser.parse(new StringReader(sMessage));
        if (parser.anyErrors())
        {
            String errorMsg = parser.getErrorMsgString();
            throw new HandlerException("Error constructing html message document:\n" + errorMsg);
        }

        String value = null;
        String resourceName = null;
        // The query also returns href attributes and upper-case SRC; the name check below keeps
        // only src, in any case.
        NodeSet refsNodeSet = resourceQuery.evaluate(html);
        Node ref = refsNodeSet.first();
        while (ref != null)
        {
            Attr temp = (Attr) ref;
            //Now check if the attribute has cid and add it to the list.
            if(temp.getName().equalsIgnoreCase("src") && temp.getValue().startsWith("cid:")) {
                value = temp.getValue();
                // Dropping the four-character prefix turns "cid:logo.png" into "logo.png", the
                // name later looked up as a file and used as the Content-ID.
                resourceName = value.substring(4);
                contentIdList.add(resourceName);
            }
            ref = refsNodeSet.next();
        }
        return contentIdList;
    }

    /**
     * For embeded content in the HTML message body this method checks the
     * resource type to determine how the file is to be processed
     */
    private static MimeBodyPart constructResourcePart(String resoruceName
            , int resourceType)
            throws MessagingException
    {
        // Returns null when no file is found, which callers treat as "skip this part".
        MimeBodyPart resourcePart = null;
        File resourceFile = getResourceFile(resoruceName);

        if (resourceFile != null)
        {
            resourcePart = new MimeBodyPart();
            DataSource ds = new FileDataSource(resourceFile);
            resourcePart.setDataHandler(new DataHandler(ds));
            // The part's file name is the name as given, which may include a directory if the
            // caller passed a path.
            resourcePart.setFileName(resoruceName);
            // Both known types get an inline disposition, but only type 1 gets a Content-ID; any
            // other type gets neither.
            if (resourceType == 1)
            {
                resourcePart.setContentID(resoruceName);
                resourcePart.setDisposition("inline");
            }
            if (resourceType == 0)
            {
                resourcePart.setDisposition("inline");
            }
        }
        return resourcePart;
    }

    /**
     * Looks the name up first as given, either absolute or relative to the working directory, and
     * then under the default resource directory; null means neither exists.
     */
    private static File getResourceFile(String resourceName)
    {
        File tempFile = new File(resourceName);
        if (tempFile.exists())
        {
            return tempFile;
        }
        // The directory is probed again on each lookup, so a directory created while the process
        // runs is picked up.
        File resourceDirectory = getDefaultResourceDirectory();
        if (resourceDirectory != null)
        {
            tempFile = new File(resourceDirectory, resourceName);
            if (tempFile.exists())
            {
                return tempFile;
            }
        }

        return null;
    }

    /**
     * Checks four fixed directories in order and returns the first that exists, or null. The
     * relative candidate is resolved against the process's working directory.
     */
    private static File getDefaultResourceDirectory()
    {
        String unixPath = "/usr/lib/dirxml/rules/manualtask/mt_files";
        String unixPath88 = "/opt/novell/eDirectory/lib/dirxml/rules/manualtask/mt_files";
        String win_RelativePath = ".." + File.separator + "mt_files";
        String nwPath = File.separator + "system" + File.separator + "mt_files";
        File dir = new File(unixPath);
        if (dir.exists())
        {
            return dir;
        }
        dir = new File(unixPath88);
        if (dir.exists())
        {
            return dir;
        }
        dir = new File(win_RelativePath);
        if (dir.exists())
        {
            return dir;
        }
        dir = new File(nwPath);
        if (dir.exists())
        {
            return dir;
        }
        return null;
    }
    /**
     * An XPath union selecting every src and href attribute in lower or upper case; mixed-case
     * names such as "Src" are not matched.
     */
    private static DOMQuery resourceQuery = new DOMQuery("//*/@src | //*/@href | //*/@SRC | //*/@HREF");

    public static void generateEMailFromTemplate(String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMsgTemplate
            , String sGateway
            , boolean bUseTLS
            , int timeout
            , String sUserID
            , String sPassword
            , String sEncoding
            , Map hReplacementData
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // Passes null custom headers and otherwise forwards unchanged.
        generateEMailFromTemplate(sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMsgTemplate
                , sGateway
                , bUseTLS
                , timeout
                , sUserID
                , sPassword
                , sEncoding
                , hReplacementData
                , null
                , bHtml
                , maConfig
                , smtpProtocol);
    }

    public static void generateEMailFromTemplate(String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMsgTemplate
            , String sGateway
            , boolean bUseTLS
            , int timeout
            , String sUserID
            , String sPassword
            , String sEncoding
            , Map hReplacementData
            , List customHeaders
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // Passes null attachments, so only the attachments overload below builds attachment
        // elements or parts.
        generateEMailFromTemplate(sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMsgTemplate
                , sGateway
                , bUseTLS
                , timeout
                , sUserID
                , sPassword
                , sEncoding
                , hReplacementData
                , null
                , customHeaders
                , bHtml
                , maConfig
                , smtpProtocol);
    }

    /**
     * This method reads the message attachments in a list and passes
     * the list on to generate the email.
     */
    public static void generateEMailFromTemplate(String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMsgTemplate
            , String sGateway
            , boolean bUseTLS
            , int timeout
            , String sUserID
            , String sPassword
            , String sEncoding
            , Map hReplacementData
            , ArrayList<String> attachments
            , List customHeaders
            , boolean bHtml
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws Exception
    {
        // HTML mail is handed to MailHandler as an XML document; plain text is substituted here
        // and sent through the private generateEMail.
        if (bHtml)
        {
            // The system property wins only when it names an existing directory; otherwise the
            // first candidate directory holding process_template.xsl is used.
            String sTemplateDir = System.getProperty("com.novell.nds.dirxml.util.mail.templatepath");
            if (sTemplateDir == null || sTemplateDir.length() == 0 || !(new File(sTemplateDir).isDirectory()))
            {
                String unixPath = "/usr/lib/dirxml/rules/manualtask/mt_files";
                String unixPath88 = "/opt/novell/eDirectory/lib/dirxml/rules/manualtask/mt_files";
                String win_RelativePath = "..\\mt_files";
                String nwPath = "\\system\\mt_files";
                String templateName = "process_template.xsl";
                File unixFile = new File(unixPath, templateName);
                File unixFile88 = new File(unixPath88, templateName);
                File win_RelativeFile = new File(win_RelativePath, templateName);
                File nwFile = new File(nwPath, templateName);
                if (unixFile.exists())
                {
                    sTemplateDir = unixPath;
                } else if (unixFile88.exists())
                {
                    sTemplateDir = unixPath88;
                } else if (win_RelativeFile.exists())
                {
                    sTemplateDir = win_RelativePath;
                } else if (nwFile.exists())
                {
                    sTemplateDir = nwPath;
                } else
                {
                    // If no candidate holds the stylesheet, the current working directory is used.
                    sTemplateDir = ".";
                }
            }

            // The document built here becomes the input to MailHandler. Recipients, from,
            // reply-to, subject and attachment elements go directly under mail, while message
            // carries charset, mime-type, stylesheet, template, replacement-data and resource
            // children.
            Element output = NdsDtd.createDoc("input");
            Document doc = output.getOwnerDocument();
            Element mail = doc.createElementNS(null, "mail");
            output.appendChild(mail);
            if (sEncoding != null)
            {
                mail.setAttributeNS(null, "charset", sEncoding);
            }

            int length = 0;
            if (toAddrs != null)
            {
                length = toAddrs.length;
            }
            // Unlike populateMessage, null entries and null addresses are skipped and the loop
            // continues.
            for (int i = 0; i < length; i++)
            {
                if (toAddrs[i] == null || toAddrs[i].address == null)
                {
                    continue;
                }
                // Any type value other than CC or BCC is written as "to".
                String type = "to";
                if (toAddrs[i].type == EmailAddress.CC)
                {
                    type = "cc";
                } else if (toAddrs[i].type == EmailAddress.BCC)
                {
                    type = "bcc";
                }

                Element element = doc.createElementNS(null, type);
                mail.appendChild(element);

                element.appendChild(doc.createTextNode(toAddrs[i].address));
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
                // Only the subject is substituted here; the template text is passed as is, and its
                // values travel in the replacement-data items for the stylesheet to apply.
                subject.appendChild(doc.createTextNode(simpleReplaceData(sSubject, hReplacementData)));
            }

            Element message = doc.createElementNS(null, "message");
            if (sEncoding != null)
            {
                message.setAttributeNS(null, "charset", sEncoding);
            }

            mail.appendChild(message);
            // The mime-type is fixed to text/html because only the HTML path reaches this code.
            message.setAttributeNS(null, "mime-type", "text/html");

            Element stylesheet = doc.createElementNS(null, "stylesheet");
            message.appendChild(stylesheet);
            stylesheet.appendChild(doc.createTextNode("process_template.xsl"));

            Element template = doc.createElementNS(null, "template");
            message.appendChild(template);
            template.appendChild(doc.createTextNode(sMsgTemplate));
            /**
             * Generate attachment elements and append them to the mail element.
             */
            if (null != attachments && !attachments.isEmpty())
            {
                // Attachment elements are appended to mail after the message element, not inside
                // it.
                for (String attach : attachments)
                {
                    Element attachEle = doc.createElementNS(null, "attachment");
                    mail.appendChild(attachEle);
                    attachEle.appendChild(doc.createTextNode(attach));
                }
            }
            Element replacementData = doc.createElementNS(null, "replacement-data");
            message.appendChild(replacementData);

            // The map is iterated without a null check, so the HTML path needs a non-null
            // replacement map; keys and values are cast to String.
            Iterator it = hReplacementData.entrySet().iterator();
            Element item = null;
            String stringValue = null;
            String htmlTag = "<use-html>";
            XMLParser parser = XMLParserFactory.newParser();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                // Entries with a null key or value produce no item at all.
                if (entry.getKey() == null || entry.getValue() == null)
                {
                    continue;
                }

                item = doc.createElementNS(null, "item");
                item.setAttributeNS(null, "name", (String) entry.getKey());
                replacementData.appendChild(item);

                stringValue = (String) entry.getValue();

                // A value starting with "<use-html>", in any case, is parsed as XML and its root's
                // children are copied in as nodes, so markup survives. For example,
                // "<use-html><b>Hi</b></use-html>" adds a b element. Other values become escaped
                // text.
                if (StringUtil.startsWithIgnoreCase(stringValue, htmlTag))
                {
                    // One parser instance is reused for every value and later for the template.
                    Document htmlDoc = parser.parse(new StringReader(stringValue));
                    NodeList childNodes = htmlDoc.getDocumentElement().getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++)
                    {
                        // importNode with deep=true copies each child and its subtree into this
                        // document, since nodes from another document cannot be appended directly.
                        item.appendChild(doc.importNode(childNodes.item(i), true));
                    }
                } else
                {
                    // Text nodes are escaped on output, so any markup in a plain value shows as
                    // literal text.
                    item.appendChild(doc.createTextNode(stringValue));
                }
            }
            //Get the image files and add a resource element for each one the template references.
            File[] arFiles = MailImageScanner.getInstance(sTemplateDir).getImageFiles();
            // The template is parsed and scanned only when the template directory holds image
            // files, so a malformed template fails here only in that case.
            if (arFiles != null && arFiles.length != 0)
            {
                //Get the names of the images used in the html templates.
                Document htmlTemplate = parser.parse(new StringReader(sMsgTemplate));
                // Errors from this template parse stop the send with a HandlerException before any
                // mail is handed on.
                if (parser.anyErrors())
                {
                    String errorMsg = parser.getErrorMsgString();
                    throw new HandlerException("Error constructing template data document:\n" + errorMsg);
                }
                // Every src or href value is collected, not just cid references; the "cid:" prefix
                // is checked per file below.
                NodeSet refsNodeSet = resourceQuery.evaluate(htmlTemplate);
                Node ref = refsNodeSet.first();
                // The case-insensitive set lets an image file "Logo.PNG" match a template
                // reference "cid:logo.png".
                Set refs = new TreeSet(StringUtil.getCaseIgnoreComparator());
                while (ref != null)
                {
                    refs.add(((Attr) ref).getValue());
                    ref = refsNodeSet.next();
                }
                Element resource = null;
                String resourceName = "";
                for (int i = 0; i < arFiles.length; i++)
                {
                    resourceName = arFiles[i].getName();
                    // Only images the template actually references as cid: become resource
                    // elements, so unused files in the directory are not attached.
                    if (refs.contains("cid:" + resourceName))
                    {
                        resource = doc.createElementNS(null, "resource");
                        resource.setAttributeNS(null, "cid", resourceName);
                        message.appendChild(resource);
                        resource.appendChild(doc.createTextNode(resourceName));
                    }
                }
            }

            String accessToken = null;
            // The token is fetched only for the XOAUTH2 mechanism and handed to MailHandler along
            // with the configuration.
            if (maConfig != null && maConfig.getAuthMechanism() != null && maConfig.getAuthMechanism().equalsIgnoreCase(OAUTH_MECHANISM))
            {
                AccessTokenService tokenService = new AccessTokenService();
                accessToken = tokenService.getAccessToken(maConfig);
            }
            // The gateway is split here because MailHandler takes host and port separately.
            MailHandler mh = new MailHandler(sTemplateDir, sGateway.split(":")[0]
                    , checkForCustomPort(sGateway)
                    , bUseTLS
                    , timeout
                    , sFrom
                    , sUserID
                    , sPassword
                    , customHeaders
                    , maConfig,
                    accessToken,
                    smtpProtocol);
            // The mail element, not the document root, is handed to the handler; the reply-to and
            // recipients reach it only through this element.
            mh.handle(mail);
        } else
        {
            // The plain-text path replaces $name$ tokens in both subject and body, then sends with
            // bHtml false; a null subject stays null.
            generateEMail(sGateway
                    , bUseTLS
                    , timeout
                    , sFrom
                    , sReply
                    , toAddrs
                    , sSubject == null ? null : simpleReplaceData(sSubject, hReplacementData)
                    , simpleReplaceData(sMsgTemplate, hReplacementData)
                    , sUserID
                    , sPassword
                    , sEncoding
                    , customHeaders
                    , false
                    , attachments,maConfig ,smtpProtocol);
        }
    }

    private static void generateEMail(String sGateway
            , boolean bUseTLS
            , int timeout
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMessage
            , String sUserID
            , String sPassword
            , String sEncoding
            , List customHeaders
            , boolean bHtml
            , ArrayList<String> attachments
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws AddressException, XPathEvaluationException
            , MessagingException, IOException, HandlerException
    {
        // Splits the gateway the same way as the public overloads before reaching the
        // explicit-port sender.
        generateEMail(sGateway.split(":")[0], bUseTLS
                , timeout
                , checkForCustomPort(sGateway)
                , sFrom
                , sReply
                , toAddrs
                , sSubject
                , sMessage
                , sUserID
                , sPassword
                , sEncoding
                , customHeaders
                , bHtml
                , attachments
                , maConfig,
                smtpProtocol);
    }

    private static void generateEMail(String sGateway
            , boolean bUseTLS
            , int timeout
            , int smtpPort
            , String sFrom
            , String sReply
            , EmailAddress[] toAddrs
            , String sSubject
            , String sMessage
            , String sUserID
            , String sPassword
            , String sEncoding
            , List customHeaders
            , boolean bHtml
            , ArrayList<String> attachments
            , ModernAuthConfig maConfig,
            String smtpProtocol)
            throws AddressException, MessagingException
            , XPathEvaluationException, IOException, HandlerException
    {
        // Central sender that all other send paths reach: build properties, create a session,
        // populate headers, set the body, add custom and fixed headers, then connect and send.
        Properties prop = null;
        Session session = null;

        // The token-based property set is chosen only when the configured mechanism equals
        // XOAUTH2, ignoring case; any other mechanism or a null configuration uses password
        // properties.
        if (maConfig != null && maConfig.getAuthMechanism() != null && maConfig.getAuthMechanism().equalsIgnoreCase(SendMail.OAUTH_MECHANISM))
        {
            prop = setModerAuthProperties(bUseTLS, sGateway, smtpPort, timeout, maConfig.getAuthMechanism(), smtpProtocol);
        } else
        {
            prop = setProperties(sUserID, sPassword, bUseTLS, sGateway, smtpPort, timeout, smtpProtocol);
        }
        // A new session is created per call with no Authenticator, so credentials reach the server
        // only through the connect call in connectToTransport.
        session = Session.getInstance(prop, null);

        if (sEncoding == null)
        {
        	sEncoding = System.getProperty("file.encoding");
        }

        // The encoding has already been defaulted above, so the subject and the body use the same
        // charset.
        MimeMessage msg = populateMessage(session
                , sFrom
                , sReply
                , toAddrs
                , sEncoding
                , sSubject);
        String[] multiPartComponents =
                {
                    SendMail.CONTENT_IDS,
                    SendMail.ATTACHMENTS
                };
        if (sSubject != null)
        {
            msg.setSubject(sSubject, sEncoding);
        }

        // Content IDs are listed before attachments, so inline resources come right after the body
        // part.
        MimeMultipart multiPart = addMultiPartContent(attachments
                , sMessage
                , sEncoding
                , bHtml
                , multiPartComponents);
        // Without a multipart, the body is set directly: HTML as a string with the charset, which
        // skips the META insertion and character escaping done by encodeHTML, and plain text with
        // a trailing newline.
        if (multiPart != null)
        {
            msg.setContent(multiPart);
        } else if (bHtml)
        {
            msg.setHeader("Content-Type", "text/html");
            msg.setContent(sMessage, "text/html; charset=" + sEncoding);
        } else
        {
            msg.setHeader("Content-Type", "text/plain");
            msg.setText(sMessage + "\n", sEncoding);
        }
        // Custom headers are added after the content is set, so they are added to whatever headers
        // the content calls left in place.
        if (customHeaders != null)
        {
            msg = addCustomHeaders(customHeaders, msg);
        }
        // Every message gets a fixed X-Mailer header and the current time as its sent date.
        msg.setHeader("X-Mailer", "RaltaRex DirXML Engine");
        msg.setSentDate(new Date());
        // The token is fetched again here, just before connecting, and is sent as the password for
        // the XOAUTH2 login.
        if (maConfig != null && maConfig.getAuthMechanism() != null && maConfig.getAuthMechanism().equalsIgnoreCase(OAUTH_MECHANISM))
        {
            AccessTokenService tokenService = new AccessTokenService();
            String accessToken = tokenService.getAccessToken(maConfig);
            connectToTransport(session, sUserID, accessToken, sGateway, msg, smtpPort, sFrom);
        } else
        {
            connectToTransport(session, sUserID, sPassword, sGateway, msg, smtpPort, sFrom);
        }
    }

    private static int checkForCustomPort(String sGateway)
    {
        // Falls back to MailHandler's default port unless the gateway has exactly one colon
        // followed by an integer.
        int port = MailHandler.SMTP_DEFAULT_PORT;
        String[] serverInfo = sGateway.split(":");
        sGateway = serverInfo[0];
        // "host:587" gives 587, while "host", "host:abc" and "a:b:c" all keep the default port.
        if (serverInfo.length == 2)
        {
            try
            {
                // A non-numeric port is ignored by the empty catch, leaving the default.
                port = Integer.parseInt(serverInfo[1]);
            } catch (NumberFormatException e)
            {
            }
        }
        return port;
    }

    /** encodeHTML
     * @param input
     * @return byte array encoded as sEncoding
     * @throws IOException
     */
    public static byte[] encodeHTML( String input, String encoding ) throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        EncodingStreamWriter writer = null;
        char c = 0;

        int i = 0;
        int len = input.length();
        // Each character goes through the encoding writer one at a time so that a character the
        // charset cannot hold raises CharEncodingException and can be replaced on its own.
        writer = new EncodingStreamWriter(os, encoding);
        boolean addedMeta = false;
        while (i < len)
        {
            try
            {
                c = input.charAt(i);
                // More than six characters must remain, which keeps both substring calls in range.
                // A tag too close to the end is therefore not matched: for "<body>" alone, len - i
                // is 6 and no META is inserted.
                if( addedMeta==false
                    && c == '<'
                    && (len - i) > 6
                    && (input.substring(i+1,i+6).equalsIgnoreCase("/head")
                        || input.substring(i+1,i+5).equalsIgnoreCase("body")))
                {
                    // Insert a META charset tag once, before the closing head or the body tag.
                    writer.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=" + encoding +"\">");
                    addedMeta = true;
                }
                writer.write(c);
                i++;
            }
            catch (CharEncodingException e)
            {
                // Convert error to hexadecimal html reference, and continue.
                writer.write("&#x");
                // The failing value is written as a hexadecimal character reference, e.g. a value
                // of 233 becomes "&#xe9;".
                int charValue = e.getValue();
                writer.write(Integer.toHexString(charValue));
                writer.write(';');
                // Values of 65535 or more advance by two chars, stepping over both halves of a
                // surrogate pair; smaller values advance by one.
                i += ( charValue < 65535 ? 1 : 2 );
            }
        }
        // Closing the writer flushes any buffered bytes into the stream before toByteArray reads
        // it.
        writer.close();

        return os.toByteArray();
    }

    /**
     * Replaces $name$ tokens with values from the map, turns "$$" into a single "$", and drops
     * names with no value. For example, "Hi $first$, cost $$5" with first=Ann gives "Hi Ann, cost
     * $5".
     */
    protected static String simpleReplaceData(String value, Map hReplacementData)
    {
        StringBuffer result = new StringBuffer();
        // Returning the "$" delimiters as tokens makes delimiters and text runs alternate, which
        // the pairing logic below relies on.
        StringTokenizer tokenizer = new StringTokenizer(value, "$", true);

        while (tokenizer.hasMoreTokens())
        {
            String token1 = tokenizer.nextToken();
            // A lone "$" as the last token has no following token and is dropped.
            if (token1.equals("$"))
            {
                if (tokenizer.hasMoreTokens())
                {
                    String token2 = tokenizer.nextToken();
                    // Two delimiters in a row produce one literal "$".
                    if (token2.equals("$"))
                    {
                        result.append(token2);
                    } else
                    {
                        // Because tokens alternate, the token after a name is always the closing
                        // "$", so it is consumed without being checked. The map is consulted only
                        // here, so a null map fails only when a $name$ appears.
                        if (tokenizer.hasMoreTokens())
                        {
                            tokenizer.nextToken();
                            String replacement = (String) hReplacementData.get(token2);
                            if (replacement != null)
                            {
                                result.append(replacement);
                            }
                        } else
                        {
                            // An unclosed name at the end, such as "cost $amount", is kept
                            // literally as "$amount".
                            result.append(token1);
                            result.append(token2);
                        }
                    }
                }
            } else
            {
                result.append(token1);
            }
        }

        return result.toString();
    }
}
