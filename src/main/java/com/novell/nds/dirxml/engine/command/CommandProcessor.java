package com.novell.nds.dirxml.engine.command;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.events.values.DSEValueTimeStamp;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.xpath.XPathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Process XML command documents and generate the corresponding response
 * document.
 * <P>
 * This class is driver independent and does all the processing and plumbing
 * needed to dispatch commands to handlers.
 * <P>
 * To enable driver specific command processing, register your handlers using
 * the addHandler() method.  Your handler will be called in the same context
 * as the base handlers.
 */
public class CommandProcessor
{
	/** Tag name for DirXML command elements */
	public static final String TAG_DIRXML_COMMAND = "dirxml-command";

	/** Tag name for DirXML response elements */
	public static final String TAG_DIRXML_RESPONSE = "dirxml-response";

	/** Attribute for command identifier. */
	public static final String ATTR_COMMAND_ID = "command-id";

	/** Encoding used for the response document */
	private static final String VAL_UTF8 = "UTF-8";

	/** MessageSource for this class */
	protected static LocalizedMessageSource messageSource =
		new LocalizedMessageSource(
			"com.novell.nds.dirxml.engine.command.CommandProcessor");

	/*
	messages
	*/
	/** message identifier : processing a command element */
	protected static final String PROCESSING_COMMAND_ELEMENT = "cpt_prcmde";

	/** message identifier : no detail provided */
	protected static final String NO_DETAIL_PROVIDED = "cpt_prnod";

	/** message identifier : status trace */
	protected static final String PROCESSING_SUCCESS = "cpt_prnsuc";

	/** message identifier : status trace */
	protected static final String PROCESSING_WARNING = "cpt_prnsuc";

	/** message identifier : status trace */
	protected static final String PROCESSING_ERROR = "cpt_prnsuc";

	/** message identifier : unknown command id */
	protected static final String UNKNOWN_CMD_ID = "cpt_unkn";

	/** message identifier : input document could not be processed */
	protected static final String MSG_BAD_DOCUMENT = "cpr_invdoc";

	/** message identifier : invalid command element */
	protected static final String MSG_INVALID_COMMAND = "cpr_invel";

	/** Command handler dispatch table */
	private Map handlers;

	/**
	 * Construct a CommandProcessor object.
	 */
	public CommandProcessor()
	{
		handlers = new HashMap();
	}

	/**
	 * Add a handler for its command.
	 */
	public void addHandler(CommandHandler handler)
	{
		// Locked because handlers can be added or removed while commands are being dispatched.
		synchronized (handlers)
		{
			// Keyed by command name, so a second handler for the same name replaces the first.
			handlers.put(handler.getCommandName(), handler);
		}
	}

	/**
	 * Remove the handler for its command.
	 */
	public void removeHandler(CommandHandler handler)
	{
		synchronized (handlers)
		{
			// Removes whatever is registered under that name, even a different handler instance.
			handlers.remove(handler.getCommandName());
		}
	}

	/**
	 * Process the given XML command document.
	 */
	public byte[] processCommand(byte[] data,DSEValueTimeStamp timeStamp)
	{
		// Construct a skeletal response document.  The handler will populate
		// the response as needed.
		Element response = constructResponse();

		// Parse the buffer to a document.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		XMLParser parser = XMLParserFactory.newParser();
		Document doc = parser.parse(bais);

		// An unparsable document gets one status at level 3 with no command-id.
		if (parser.anyErrors())
		{
			addStatus(response,3,timeStamp,
					null, messageSource.getMessageString(MSG_BAD_DOCUMENT));
		}
		else
		{
			// Only the first top-level dirxml-command element is used; without one, the response
			// has no status at all.
			Node child = doc.getFirstChild();

			while (child != null)
			{
				if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().equals(TAG_DIRXML_COMMAND))
					break;

				child = child.getNextSibling();
			}

			// Pull the command nodes from the dirxml-command document.
			if (child != null)
			{
				// Invoke the command handler for each child in turn.
				for (child = child.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (child.getNodeType() == Node.ELEMENT_NODE)
					{
						Element commandElement = (Element)child;
						// A missing command-id reads as an empty string and is replaced by a
						// localized placeholder, so each status still carries an id.
						String commandID = commandElement.getAttribute(ATTR_COMMAND_ID);
						CommandHandler handler;

						if (commandID.length() <= 0)
							commandID = messageSource.getMessageString(UNKNOWN_CMD_ID);

						synchronized (handlers)
						{
							// The element's tag name picks the handler, so <driver-start> goes to
							// the handler named "driver-start".
							handler = (CommandHandler)handlers.get(
									child.getNodeName());
						}

						// Called outside the lock, so a slow handler does not block registration.
						if (handler != null)
						{
							EngineTrace.staticTracer.trace(PROCESSING_COMMAND_ELEMENT,
									messageSource, child.getNodeName(), commandID);
							handler.handleCommand(commandElement, commandID, response,timeStamp);
						}
						else
						{
							addStatus(response,3,timeStamp,
									commandID,
									messageSource.getMessageString(MSG_INVALID_COMMAND));
						}
					}
				}
			}
		}
		// Each handler adds its own status to the shared response, in the order of the command
		// elements.
		traceResponse(response);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		try
		{
	 		DOMWriter domWriter = new DOMWriter(response.getOwnerDocument(), baos, VAL_UTF8);
			domWriter.write();
			domWriter.flush();
		}
		catch (Throwable t)
		{
			// On a write failure the error is logged and whatever bytes were already written,
			// possibly none, are returned.
			StatusLog.logError(Errors.E_COMMAND_PROC_INTERNAL, t);
		}

		return baos.toByteArray();
	}

	/**
	 * Add a status block to the specified response element.
	 */
	public static Element addStatus(Element responseElement,int level,DSEValueTimeStamp timeStamp,
			String id, String msg)
	{
		Document doc = responseElement.getOwnerDocument();
		Element status = doc.createElementNS(null, "status");
		responseElement.appendChild(status);
		status.setAttributeNS(null, "level",NdsDtd.getLevelString(level));

		if (id != null)
			status.setAttributeNS(null, ATTR_COMMAND_ID, id);
		
    // Form is seconds#event: 1000500 ms with event 7 gives "1000#7". Without a timestamp, the
    // current time and event 0 are used.
    String tsVal;
		if (timeStamp != null)
			tsVal = 
				Long.toString(timeStamp.getTime().getTime()/1000)+'#'+timeStamp.getEvent();
		else
			tsVal = 
				Long.toString(new Date().getTime()/1000)+"#0";
		status.setAttributeNS(null, "timestamp", tsVal);

		if (msg != null)
			status.appendChild(doc.createTextNode(msg));

		return status;
	}

	/**
	 * Map a DN format name to its delimiter set.
	 */
	public static String getDNDelims(String dnFormat)
	{
// Names match without case; null or unknown formats fall back to the default set below.
if (dnFormat != null)
{
	if (dnFormat.equalsIgnoreCase("qualified-dot"))
		return "10..+=*\\";
	else if (dnFormat.equalsIgnoreCase("slash"))
		return "00.\\+=*'";
	else if (dnFormat.equalsIgnoreCase("qualified-slash"))
		return "10.\\+=*'";
	else if (dnFormat.equalsIgnoreCase("ldap"))
		return "10,,+=*\\\r<>#;\"";
}

		return "00..+=*\\";
	}



	/**
	 * Create an empty response document.
	 */
	private Element constructResponse()
	{
		Document document = DocumentFactory.newDocument();

		Element response = document.createElementNS(null, TAG_DIRXML_RESPONSE);

		document.appendChild(response);

		return response;
	}

	/**
	 * Trace the response data to the status log.
	 */
	private void traceResponse(Node root)
	{
		// The tree is walked only when tracing is on.
		if (EngineTrace.staticTracer.getLevel() > 0)
		{
			Node node = root;

			while (node != null)
			{
				// Level 0 is traced in color 10, levels 1 and 2 in 14, all others in 12; empty
				// status text is traced as the no-detail message.
				if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("status"))
				{
					Element status = (Element)node;
					int level = NdsDtd.getStatusLevel(status);
					String msg = XPathUtil.getNodeValue(status);

					if (level == 0)
					{
						EngineTrace.staticTracer.pushColor(10);
						EngineTrace.staticTracer.trace(PROCESSING_SUCCESS,
								messageSource,
								msg.length() == 0
								? messageSource.getMessageString(NO_DETAIL_PROVIDED)
										: msg);
						EngineTrace.staticTracer.popColor();
					}
					else if (level == 2 || level == 1)
					{
						EngineTrace.staticTracer.pushColor(14);
						EngineTrace.staticTracer.trace(PROCESSING_SUCCESS,
								messageSource,
								msg.length() == 0
								? messageSource.getMessageString(NO_DETAIL_PROVIDED)
										: msg);
						EngineTrace.staticTracer.popColor();
					}
					else
					{
						EngineTrace.staticTracer.pushColor(12);
						EngineTrace.staticTracer.trace(PROCESSING_SUCCESS,
								messageSource,
								msg.length() == 0
								? messageSource.getMessageString(NO_DETAIL_PROVIDED)
										: msg);
						EngineTrace.staticTracer.popColor();
					}
				}

				// Recursion covers children and the loop covers siblings, so a status at any depth
				// is traced.
				traceResponse(node.getFirstChild());
				node = node.getNextSibling();
			}
		}
	}

}
