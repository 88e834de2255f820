/*
 * Sends the documents given to a directory synchronization subscriber out over JMS: to a
 * point-to-point queue, a publish/subscribe topic, or both, as text, bytes or stream messages.
 * init reads the subscriber parameters and builds the sessions and senders, with separate paths
 * for the "oracle" vendor (AQ sessions) and the "bea" vendor (JNDI lookups). execute answers the
 * driver identification query, dispatches the commands under input to handlers that write status
 * or association elements, and then sends the whole document. Inline {name|value} markers become
 * message properties, correlation ids, inserted characters or a redirect to a command queue or
 * topic. Query commands go to a query queue, and the reply is wrapped in a status document.
 */
package com.novell.nds.dirxml.driver.JMS;

import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQTopic;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xsl.util.Util;

import java.util.Random;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.NamingException;

import oracle.jms.AQjmsSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This Java file implements a JMS (Java Messaging Services) Subscriber driver
 * shim. This driver allows native Java Messaging servers to send messages
 * using queuing or Pub/Sub messaging. These object implementations allow
 * agents to provide Raw Messages in addition to DirXML commands.
 * 
 */
public class JMSDirXMLSubscriptionShim extends CommonImpl implements
		SubscriptionShim {
	// Setup Global Variables
	//
	String commandName = "";
	/**
	 * JNDI context, used only when vendor is "bea", to look up queues and topics by name instead
	 * of creating them from a session.
	 */
	Context context = null;
	ShimParams params = null;
	/**
	 * Set only when the CorrID parameter equals "true", in any case; any other value, or no value,
	 * leaves it false.
	 */
	boolean UseCorrelationID = false;

	/**
	 * Compared case-insensitively against "oracle", "bea" and "MQSeries" to choose the session
	 * setup, the destination lookup and the commit behaviour; any other value takes the generic
	 * JMS path.
	 */
	private String vendor;

	/**
	 * The queue table and owner are the schema names passed to the Oracle AQ session calls in
	 * OraclesetQsend_objs and OraclesetTpub_objs.
	 */
	private String queueTableName;

	private String owner;

	/**
	 * Turned on by any value of the reflection parameter, even "false". When on, a pending query
	 * returns the query processor's result instead of the query-queue reply.
	 */
	private boolean reflection = false;

	/**
	 * Marker-free copy of the last parsed text. Both JMSMessageParser overloads write it; sendMsg
	 * reads it when a marker parameter is set, and the command send reads it too.
	 */
	String altmsg = "";

	/**
	 * Any non-null value makes sendMsg send the marker-stripped text instead of the original body;
	 * the value itself is never read.
	 */
	private String marker = null;

	/**
	 * Set by queryHandler during dispatch and cleared early in execute, so it only routes the
	 * current document to the query queue.
	 */
	private boolean queryPending = false;
	private String subQueryQueue = null;

	/**
	 * Queue read for replies to query messages; when it is null, the query answer is an empty
	 * success status.
	 */
	private String subQueryReplyQueue;

	/**
	 * Wait passed to QueueReceiver.receive, which JMS reads as milliseconds, so the default of 10
	 * waits ten milliseconds; a configured 0 makes receive block until a reply arrives.
	 */
	private long subQueryTimeout = 10;
	// PubSub Priority List
	//
	String PublisherPriority = null;
	/**
	 * Read from the pri parameter and applied to queue senders and topic publishers by SetOptions,
	 * so it must parse as an int.
	 */
	String SubscriberPriority = null;

	// Time To Live List
	//
	String TimeToLive = null;

	// The JMS client attribute
	//
	String jmsclient = "";

	// JMS Queue
	//
	private QueueConnection queueConnection;
	/**
	 * The second constructor sets this to the same object as queueConnection. It is only
	 * null-checked before command messages are sent, and setQconn does not change it.
	 */
	private QueueConnection cmdQueueConnection;
	/**
	 * Command message built from the whole input text by the String parser. Marker properties are
	 * set on it, and it is sent to the CmdQueue and/or CmdTopic destination.
	 */
	private TextMessage cmdTextMessage;
	private TopicConnection topicConnection;
	/**
	 * Session and sender for ordinary queue sends, rebuilt by SetupQueueSession or
	 * OraclesetQsend_objs. qsess also creates the queues and senders for query and command
	 * messages.
	 */
	public QueueSession qsess;
	/**
	 * Created on the queue connection by the first command parse or command send, then reused for
	 * later calls.
	 */
	private QueueSession cmdQueueSession = null;
	private TopicSession topicSession;
	public QueueSender qsend;

	// JMS PUB/SUB Topic
	private TopicPublisher topicPublisher;

	/**
	 * Send queue name from the qsend parameter; null or empty means no queue sender is built.
	 */
	private String qsendName = null;

	/**
	 * Null means sends ask for no reply; an empty string means a temporary reply queue; any other
	 * text names the reply queue. Only sendByteMsg(String, long) reads it.
	 */
	private String replyQueue = null;

	/**
	 * Topic name from the tpub parameter; null or empty means no publisher is built.
	 */
	private String tpubName = null;

	private int unusedMode = 1;

	/**
	 * Setting nonper to true switches it to NON_PERSISTENT.
	 */
	private int deliveryMode = DeliveryMode.PERSISTENT;

	/**
	 * Used for command messages.
	 */
	private int cmdDeliveryMode = DeliveryMode.NON_PERSISTENT;

	/**
	 * Set from qreplytimeout, which is given in seconds and multiplied by 1000, so "7" gives 7000.
	 */
	private long qreplyTimeoutMs = 5000;

	/**
	 * The CCSID and encoding are applied to MQ queues only when vendor is "MQSeries" and the
	 * configured value differs from these defaults.
	 */
	private int ccsid = 1208;

	private int encoding = 547;

	private boolean unusedFlag = false;

	/**
	 * When both byte and stream messaging are enabled, execute checks streamMessaging first, so
	 * stream messages are used.
	 */
	private boolean byteMessaging = false;

	private boolean streamMessaging = false;

	/**
	 * Root of the output document for the current execute call; the handlers append status and
	 * add-association elements to it.
	 */
	private org.w3c.dom.Element outputElement = null;

	/**
	 * Stored by setState. init overwrites it from the current-association parameter unless that
	 * parameter reads as -1.
	 */
	private int currentAssociation = 1;

	private AuthenticationParams authParams = null;

	/**
	 * True when the String parser found a CmdQueue or CmdTopic marker. execute then skips command
	 * dispatch and the normal send, because the text has already gone to the command destination.
	 */
	private boolean isCommand = false;

	// Time Stamp Check
	private long subscriberStartTime = 0;

	/**
	 * Both time stamps stay 0 in this class, yet sendMsg still writes them as long properties on
	 * every non-empty message.
	 */
	private long subscriberEndTime = 0;
	/**
	 * Prefix put before the marker-stripped text in queue text messages and queue command
	 * messages; init turns null into an empty string.
	 */
	private String xmlDecl = null;

	/**
	 * Set by SubSetReconnectFlag; it makes the next execute rebuild the queue and topic sessions
	 * before any processing.
	 */
	private boolean reconnect = false;

	/**
	 * Subscriber parameter names read by init through getShimParams. current-association is the
	 * only one declared as an int; the others are read as strings and parsed where needed.
	 */
	private static final ShimParamDesc[] PARAM_DESCS = {
			new ShimParamDesc("qsend", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("subqueryq", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("subqueryreplyq", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("subquerytimeout", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("tpub", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("nonper", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("bytemessaging", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("streammessaging", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("jmsclient", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("ttl", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("pri", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("CorrID", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("mqccsid", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("mqencoding", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("marker", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("reflection", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("xmldecl", ShimParamDesc.STRING_TYPE, false),
			new ShimParamDesc("current-association", ShimParamDesc.INT_TYPE,
					false) };

	/**
	 * Constructor
	 * 
	 * @param params
	 *            <AuthenticationParams>
	 */
	JMSDirXMLSubscriptionShim(AuthenticationParams params) {
		// Connections stay null until setQconn, setTconn or SubSetReconnectFlag supplies them.
		super("JMSDirXMLSubscriptionShim");
		this.authParams = params;

	}

	/**
	 * Takes the connections, the vendor name, the Oracle queue-table and owner names, and the JNDI
	 * context up front.
	 */
	JMSDirXMLSubscriptionShim(AuthenticationParams params, QueueConnection qCon,
			TopicConnection tCon, boolean reCon, String vendor, String queueTN,
			String owner, Context cont) {
		super("JMSDirXMLSubscriptionShim");

		this.authParams = params;
		this.queueConnection = qCon;
		// queueConnection was assigned on the line before, so both fields hold the same connection
		// object.
		this.cmdQueueConnection = queueConnection;
		this.topicConnection = tCon;
		this.vendor = vendor;
		this.queueTableName = queueTN;
		this.owner = owner;
		this.context = cont;
	}

	/**
	 * Adds an add-association element to the output for the incoming add
	 * command.
	 * 
	 * @param addCommand
	 *            <Element>
	 * 
	 */
	private void addHandler(Element addCommand) throws Exception {
		// Unlike the other handlers, the add handler writes an add-association element instead of
		// a status. Its dest-dn is the command's src-dn, and its text is the command's own
		// association child, so the association echoes what the caller sent.
		String className = addCommand.getAttribute("class-name");
		String eventID = addCommand.getAttribute("event-id");
		String src_dn = addCommand.getAttribute("src-dn");
		if (super.tracer.getTraceLevel() >= 1) {
			super.tracer.trace("addHandler: class == '" + className + "'");
		}

		// outputElement must already exist; execute creates it before dispatching any command.
		Document doc = outputElement.getOwnerDocument();
		Element addElement = doc.createElement("add-association");
		outputElement.appendChild(addElement);
		String assocValue = getAssociationValue(addCommand);
		addElement.setAttribute("dest-dn", src_dn);
		addElement.setAttribute("event-id", eventID);
		addElement.appendChild(doc.createTextNode(assocValue));
	}

	/**
	 * Create Identity Document
	 */
	Document createIdentityDocument() {
		// The identity is fixed: driver-id JMSMQ, driver-version 4.0 and min-activation-version 4,
		// each an attr/value pair under an instance of class __driver_identification_class__.
		String shimName = "JMSMQ", shimVersion = "4.0";

		// createOutputDocument returns the output element, so the document is reached through its
		// owner.
		Element rootElement = createOutputDocument();
		Document identityDocument = rootElement.getOwnerDocument();

		Element instanceElement = identityDocument.createElement("instance");
		rootElement.appendChild(instanceElement);
		instanceElement.setAttribute("class-name",
				"__driver_identification_class__");

		Element attrElement = identityDocument.createElement("attr");
		instanceElement.appendChild(attrElement);
		attrElement.setAttribute("attr-name", "driver-id");
		Element valueElement = identityDocument.createElement("value");
		attrElement.appendChild(valueElement);
		valueElement.setAttribute("type", "string");
		valueElement.appendChild(identityDocument.createTextNode(shimName));

		attrElement = identityDocument.createElement("attr");
		instanceElement.appendChild(attrElement);
		attrElement.setAttribute("attr-name", "driver-version");
		valueElement = identityDocument.createElement("value");
		attrElement.appendChild(valueElement);
		valueElement.setAttribute("type", "string");
		valueElement.appendChild(identityDocument.createTextNode(shimVersion));

		attrElement = identityDocument.createElement("attr");
		instanceElement.appendChild(attrElement);
		attrElement.setAttribute("attr-name", "min-activation-version");
		valueElement = identityDocument.createElement("value");
		attrElement.appendChild(valueElement);
		valueElement.setAttribute("type", "int");
		valueElement.appendChild(identityDocument.createTextNode("4"));

		return identityDocument;
	}

	/**
	 * Deletes are not processed; a success status is reported
	 * 
	 * @param deleteCommand
	 *            <Element>
	 */
	private void deleteHandler(Element deleteCommand) throws Exception {
		super.tracer
				.trace("~JMSDirXMLSubscriberShim:deleteHandler(Element:delete) called");
		// Nothing is deleted or sent here. The status only records success for the event id; the
		// class name and association are used for tracing at most, and the document itself goes
		// out after dispatch in execute.
		String className = deleteCommand.getAttribute("class-name");
		String eventID = deleteCommand.getAttribute("event-id");
		String assocValue = getAssociationValue(deleteCommand);
		if (super.tracer.getTraceLevel() >= 1) {
			super.tracer.trace("deleteHandler: class == '" + className + "'");
		}
		super.tracer
				.trace("~JMSDirXMLSubscriberShim:deleteHandler(Element:delete) calling addStatusElement()");
		addStatusElement(outputElement, STATUS_SUCCESS, null, eventID);
	}

	/**
	 * Determine which command has been issued. Call the command method for
	 * processing.
	 * 
	 * @param commandElement
	 *            <Element>
	 * @param strXMLDocument
	 *            <String>
	 */
	private void dispatchCommand(Element commandElement, String strXMLDocument)
			throws Exception {
		// Kept in a field, so after the dispatch loop commandName holds the last element's name;
		// execute uses it to decide whether to return the association document.
		commandName = commandElement.getNodeName();

		super.tracer.trace("Command is  :" + commandName);
		if (commandName.equals("add")) {
			addHandler(commandElement);
		} else if (commandName.equals("modify")) {
			modifyHandler(commandElement);
		} else if (commandName.equals("delete")) {
			deleteHandler(commandElement);
		} else if (commandName.equals("rename")) {
			renameHandler(commandElement);
		} else if (commandName.equals("move")) {
			moveHandler(commandElement);
		} else if (commandName.equals("query")) {
			// The query handler receives the whole document string, not just the query element.
			queryHandler(commandElement, strXMLDocument);
		} else {
			// An unknown element name gets an error status, but execute still sends the whole
			// document afterwards.
			addStatusElement(outputElement, STATUS_ERROR,
					"Unsupported command: '" + commandName + "'",
					commandElement.getAttribute("event-id"));
		}
	}

	/**
	 * execute
	 * 
	 * @param xmlDoc
	 *            <XmlDocument>
	 * @param queryProc
	 *            <XmlQueryProcessor>, used for query reflection
	 * 
	 * @return XmlDocument
	 * 
	 */
	public XmlDocument execute(XmlDocument xmlDoc, XmlQueryProcessor queryProc) {
		String strXMLDocument = "";
		super.tracer.trace("execute");
		super.tracer.trace("Sub Reconnect flag  :" + reconnect, 3);

		// Check Connections
		if (queueConnection != null) {
			super.tracer.trace("Sub Reconnect flag :"
					+ queueConnection.toString(), 3);
		}
		if (qsess != null) {
			super.tracer.trace("Sub Reconnect flag :" + qsess.toString(), 3);
		}
		if (qsend != null) {
			super.tracer.trace("Sub Reconnect flag :" + qsend.toString(), 3);
		}
		if (topicConnection != null) {
			super.tracer.trace(
					"Sub Reconnect flag :" + topicConnection.toString(), 3);
		}
		if (topicSession != null) {
			super.tracer.trace("JMS Topic Session flag :"
					+ topicSession.toString(), 3);
		}
		if (topicPublisher != null) {
			super.tracer.trace("JMS Topic Publisher  flag :"
					+ topicPublisher.toString(), 3);
		}

		// After SubSetReconnectFlag sets the flag, the queue and topic sessions are rebuilt on the
		// new connections with the non-Oracle setup. If the queue setup throws, the topic setup is
		// skipped and the exception is only traced.
		if (reconnect == true) {
			try {
				super.tracer.trace("Reconnect Flag is TRUE");
				super.tracer.trace("Setting Queue Session");
				super.tracer.trace("Queue Connection"
						+ queueConnection.toString());
				super.tracer.trace("Topic Connection"
						+ topicConnection.toString());
				SetupQueueSession();
				SetupTopicSession();
			} catch (javax.jms.JMSException Jm) {
				super.tracer.trace("Sub Reconnect Exception" + Jm.toString());
				super.tracer.trace("Sub Reconnect Exception"
						+ queueConnection.toString());
				super.tracer.trace("Sub Reconnect Exception"
						+ topicConnection.toString());

			}
			super.tracer.trace("End of Reconnection Check");
			// These checks return a retry status while a session is missing. reconnect is cleared
			// once a queue session exists and before the topic checks run, so a missing topic
			// session gives a retry on this call only.
			if (queueConnection == null && qsend != null) {
				return createStatusDocument(STATUS_RETRY,
						"Queue Connection is Null");
			}
			if (qsess == null) {
				return createStatusDocument(STATUS_RETRY,
						"Queue Connection is Null");
			}
			reconnect = false;
			if (topicConnection == null && topicPublisher != null) {
				return createStatusDocument(STATUS_RETRY,
						"Topic Connection is Null");
			}
			if (topicSession == null) {
				return createStatusDocument(STATUS_RETRY,
						"Topic Session  is Null");
			}

		}

		Document inputDoc = null;
		Element inputElement =null;
		
		Node snode = null;

		// Check for Driver Identification Command
		// Driver identification will be send as either query or command
		super.tracer.trace("Execute Module");
		strXMLDocument = xmlDoc.getDocumentString();

		// Looking for Raw Messages

		super.tracer.trace("Enter Commannd Process Check");
		boolean highescape = true;
		isCommand = true;
		if (highescape == true) {
			isCommand = false;
		}
		// may set isCommand when the document carries command markers
		JMSMessageParser(strXMLDocument);

		super.tracer.trace("intial Document is :  "
				+ xmlDoc.getDocumentString());
		// Cleared before dispatch, so only a query in this document can switch the send path to
		// the query queue.
		queryPending = false;
		// Driver identification: only when the whole document has exactly one query element whose
		// event-id is query-driver-ident is the identity document returned, before any dispatch or
		// send.
		if (xmlDoc.getDocument() != null) {
			NodeList nlist = xmlDoc.getDocument().getElementsByTagName("query");
			if (nlist != null && nlist.getLength() == 1) {
				Node node1 = nlist.item(0);
				if (node1 != null) {
					NamedNodeMap attrs = node1.getAttributes();
					if (attrs != null) {
						Node node2 = attrs.getNamedItem("event-id");
						if (node2 != null) {
							String idName = node2.getNodeValue();
							if (idName.equals("query-driver-ident")) {
								return new XmlDocument(createIdentityDocument());
							}
						}

					}
				}
			}
		}
		super.tracer.trace("End of Driver Identification Check");
		// Process DirXML Commands

		inputDoc = xmlDoc.getDocument();

		// A fresh output document for each call, which the handlers write into.
		outputElement = createOutputDocument();

		// Only the first input element is processed. With no input element, nothing is dispatched,
		// but the document is still sent below.
		inputElement = (Element) inputDoc.getElementsByTagName("input").item(0);
		if (isCommand == false && inputElement != null) {

			// go through each child element
			for (snode = inputElement.getFirstChild(); snode != null; snode = snode
					.getNextSibling()) {
				// Non-element children such as whitespace text are skipped. A handler exception is
				// traced, and the loop goes on to the next command.
				if (snode.getNodeType() == Node.ELEMENT_NODE) {
					try {
						// dispatch the command

						dispatchCommand((Element) snode, xmlDoc
								.getDocumentString());
					} catch (Exception e) {
						super.tracer.trace("Dispatch Exeption :" + e.toString());
					}
				}
			}
		}
		super.tracer.trace("qconn and tconn check");
		try {

			super.tracer.trace("qconn :" + queueConnection);
			super.tracer.trace("tconn :" + topicConnection);

			super.tracer.trace("qsend :" + qsend);
			super.tracer.trace("tpub :" + topicPublisher);

			// Sending needs a connection and also a sender or publisher; when this test fails,
			// nothing is sent and a plain success document is returned at the end.
			if ((queueConnection != null || topicConnection != null)
					&& (qsend != null || topicPublisher != null)) {
				super.tracer
						.trace("Ensure we have all valid object states to send a message to a queue or topic");
				// We've Processed All commands in the input element process
				// the initial document and return it to queue
				//
				if (isCommand == false) {
					// An ordinary document is sent whole. In byte and stream mode its markers stay
					// in the body; in text mode sendMsg parses them.
					if (queryPending == false) {
						//
						// Check Marker so determine what to do with input
						// message
						//
						if (streamMessaging) {
							sendStreamMsg(xmlDoc.getDocumentString());

						} else if (byteMessaging) {
							sendByteMsg(xmlDoc.getDocumentString());
						} else {
							super.tracer.trace("Default send message");
							sendMsg(xmlDoc.getDocumentString());
						}

						isCommand = false;
						//
						// Return the association document for an add command
						//
						super.tracer
								.trace("Checking for an add document to return assocation");
						// The output document with its add-association element is returned only
						// when the last dispatched command was add. commandName is reset so a
						// later call without dispatch does not repeat it. Statuses from the other
						// handlers are replaced by a fresh success document.
						if (commandName.equalsIgnoreCase("add")) {
							commandName = "";
							return new XmlDocument(
									outputElement.getOwnerDocument());
						} else {
							return createSuccessDocument();
						}
					} else {
						//
						// JMS Query
						//
						queryPending = false;
						super.tracer.trace("Jms Driver query");
						XmlDocument altDoc = new XmlDocument();
						String altmsg = xmlDoc.getDocumentString();
						String CorrelationID = null;
						// The reply text is spliced inside a fixed success status element; with no
						// reply queue configured, the status stays empty.
						String output = "<nds dtdversion=\"1.1\" ndsversion=\"8.5\"><source><product version=\"1.1\">DirXML</product><contact>Novell, Inc.</contact></source><output><status event-id=\"0\" level=\"success\">";
						super.tracer.trace("sending document to query queue"
								+ subQueryQueue);
						try {
							if (reflection) {
								super.tracer.trace("Executing Query Reflection");
								altDoc = queryProc.query(xmlDoc);
							}

							// The message id returned by sendQueryMsg is the correlation id the
							// reply must carry. When subQueryQueue is null it stays null, and the
							// selector becomes JMSCorrelationID='null'.
							if (subQueryQueue != null) {
								CorrelationID = sendQueryMsg(altmsg,
										subQueryQueue);
							}

							super.tracer.trace("Correlation id is :"
									+ CorrelationID);
							if (subQueryReplyQueue != null) {
								output += RecQueryMsg(subQueryReplyQueue,
										CorrelationID);
							}
						} catch (JMSException ej) {
							// A JMS failure during the query is traced, and the empty success
							// wrapper is still returned.
							super.tracer.trace("Exception on Query Send Message :"
									+ ej.toString());
						}
						output += "</status></output></nds>";
						XmlDocument queryDoc = new XmlDocument(output);
						// With reflection on, the query still goes to the query queue, but the
						// query processor's document is what is returned.
						if (reflection) {
							queryDoc = altDoc;
						}
						super.tracer.trace("Query Document :"
								+ queryDoc.getDocumentString());
						return queryDoc;

					}

				}

			}
			super.tracer.trace("Return Message Check");

			super.tracer.trace("JMS Exception Catcher");

		} catch (JMSException e) {
			// The sender and session are closed and set up again, so later calls can send. Status
			// 4 is returned with the exception text.
			try {
				super.tracer.trace(" Stopping queue sender");
				if (qsend != null)
					qsend.close();
				super.tracer.trace("JMS closing queue session");
				if (qsess != null) {
					qsess.close();
					// Oracle sessions are rebuilt with the transacted AQ setup and others with
					// SetupQueueSession; the topic session and publisher are left as they are.
					if (vendor.equalsIgnoreCase("oracle")) {
						OraclesetQsend_objs();
					} else {
						SetupQueueSession();
					}
				}
			} catch (JMSException ej) {
				super.tracer.trace("JMS Exception Closing Session"
						+ ej.toString());
			}
			int returnStatusCode = STATUS_RETRY;
			super.tracer.trace("JMS Exception on Send Message" + e.toString());
			return createStatusDocument(returnStatusCode, e.toString());
		} catch (Throwable t) {
			super.tracer.trace("Unresolvable Error Happened please contact support"
					+ t.getMessage());
			return createStatusDocument(STATUS_RETRY, t.getMessage());
		}
		super.tracer.trace("output Element return:");
		return createSuccessDocument();

	}

	/**
	 * Get the string value of the association element under a command.
	 * 
	 * @param command
	 *            <Element> an <add>, <modify>, <rename> or <move> Element
	 * 
	 * @return <String> or null
	 */
	private String getAssociationValue(Element command) {
		// Only direct children are searched, and the first association element wins;
		// Util.getXSLStringValue gives its text value, and null means none was found.
		Node snode = null;
		for (snode = command.getFirstChild(); snode != null; snode = snode
				.getNextSibling()) {
			if ((snode.getNodeType() == Node.ELEMENT_NODE)
					&& snode.getNodeName().equals("association")) {
				return Util.getXSLStringValue(snode);
			}
		}
		return null;
	}

	/**
	 * init
	 * 
	 * @param xDoc
	 *            <XmlDocument>
	 * 
	 * @return <XmlDocument>
	 * 
	 */
	public XmlDocument init(XmlDocument xDoc) {

		try {
			super.tracer.trace("init");

			Document doc = xDoc.getDocument();

			// The parameters come from the subscriber section of the init document.
			params = getShimParams(doc, "subscriber", PARAM_DESCS);

			// Retrieve query parameters
			//
			this.subQueryQueue = params.getStringParam("subqueryq");
			super.tracer.trace("~params.getStringParam(subqueryq) = "
					+ this.subQueryQueue);
			this.subQueryReplyQueue = params.getStringParam("subqueryreplyq");
			super.tracer.trace("~params.getStringParam(subqueryreplyq) = "
					+ this.subQueryReplyQueue);
			String sTmp = params.getStringParam("subquerytimeout");
			super.tracer.trace("~params.getStringParam(subquerytimeout) = "
					+ sTmp);
			// A non-numeric timeout throws NumberFormatException, which the final catch turns into
			// a fatal status; an empty or missing value falls back to 10.
			if (sTmp != null && !sTmp.equals("")) {
				this.subQueryTimeout = Long.parseLong(sTmp);
			} else {
				this.subQueryTimeout = 10;
			}
			// Correlation ID
			//
			String corrId = params.getStringParam("CorrID");
			if (corrId != null && corrId.equalsIgnoreCase("true")) {
				this.UseCorrelationID = true;
			}

			super.tracer
					.trace("~params.getStringParam(CorrID) = " + UseCorrelationID);

			// Subscriber JMS Priority
			this.SubscriberPriority = params.getStringParam("pri");
			super.tracer.trace("~params.getStringParam(qsend) = "
					+ SubscriberPriority);

			// Subscriber Time To Live
			this.TimeToLive = params.getStringParam("ttl");
			super.tracer.trace("~params.getStringParam(qsend) = " + TimeToLive);

			// Get the send queue (qsend) name
			//
			this.qsendName = params.getStringParam("qsend");
			super.tracer.trace("~params.getStringParam(qsend) = " + qsendName);

			// Get the topic publish (tpub) name
			//
			this.tpubName = params.getStringParam("tpub");
			super.tracer.trace("~params.getStringParam(tpub) = " + tpubName);

			// Retrieve marker
			//
			this.marker = params.getStringParam("marker");
			super.tracer.trace("~params.getStringParam(marker) = " + marker);

			// Query reflection flag
			//
			String reflect = params.getStringParam("reflection");
			super.tracer.trace("~params.getStringParam(reflection) = "
					+ reflect);
			// Any value at all, including "false", enables reflection.
			if (reflect != null) {
				reflection = true;
			}

			String tempString = params.getStringParam("mqccsid");
			super.tracer.trace("~params.getStringParam(mqccsid) = "
					+ tempString);
			// mqccsid and mqencoding must parse as ints, otherwise init ends with a fatal status.
			if (tempString != null)
				ccsid = Integer.parseInt(tempString);

			tempString = params.getStringParam("mqencoding");
			super.tracer.trace("~params.getStringParam(mqencoding) = "
					+ tempString);
			if (tempString != null)
				encoding = Integer.parseInt(tempString);

			// GET XMLDeclaration Sting
			//
			xmlDecl = params.getStringParam("xmldecl");
			super.tracer.trace("~params.getStringParam(XML Declaration) = "
					+ xmlDecl);
			if (xmlDecl == null)
				xmlDecl = "";

			//
			// Check whether a queue or topic is configured
			//
			super.tracer
					.trace("Checking if Qsends and Topic Publisher Not Equal to NULL",
							3);
			// With neither qsend nor tpub set, the subscriber stays inactive: jmsclient, byte,
			// stream and nonper are not read, and no sessions are built.
			if (qsendName == null && tpubName == null) {

				super.tracer.trace("~JMS QSend" + qsendName + " " + " tpub"
						+ tpubName + ". Subscriber Inactive");

			} else {
				//
				// RETRIEVE JMS CLIENT ATTRIBURTE
				//
				if (params.getStringParam("jmsclient") != null) {
					super.tracer
							.trace("params.getStringParam(jmsclient) = "
									+ params.getStringParam("jmsclient"));
					jmsclient = params.getStringParam("jmsclient");
				}

				String s;

				// Message Type
				//
				if (params.getStringParam("bytemessaging") != null
						&& params.getStringParam("bytemessaging")
								.equalsIgnoreCase("true")) {
					super.tracer
							.trace("~params.getStringParam(bytemessaging) = "
									+ params.getStringParam("bytemessaging"));
					byteMessaging = true;
				}
				// Stream Messaging
				//
				if (params.getStringParam("streammessaging") != null
						&& params.getStringParam("streammessaging")
								.equalsIgnoreCase("true")) {
					super.tracer
							.trace("params.getStringParam(streammessaging) = "
									+ params.getStringParam("streammessaging"));
					streamMessaging = true;
				}
				//
				// RETRIVE DELIVERY PROPERTY
				//
				s = params.getStringParam("nonper");
				// Only "true" in any case switches queue sends to non-persistent delivery; command
				// and query messages set their own mode.
				if (s != null && s.equalsIgnoreCase("true")) {
					super.tracer.trace("~params.getStringParam(nonper) = " + s);

					deliveryMode = DeliveryMode.NON_PERSISTENT;

				}
			}
			//
			// SETUP p2p REPLY PROPERTIES
			//
			if (qsendName != null) {
				// The reply setting only affects sendByteMsg(String, long), which sends a bytes
				// message and waits for an answer.
				replyQueue = params.getStringParam("qreply");
				super.tracer.trace("~params.getStringParam(qreply) = "
						+ replyQueue);
				//
				// qSend object settings
				//
				super.tracer.trace("~Qsend$ params");
				if (replyQueue == null) {
					//
					// Asynchronous, no reply-to
					//
					super.tracer.trace("~. Asynchronous, messages delivery to "
							+ qsendName);
				} else {
					// The literal two-character value "" counts as an empty reply name, which
					// selects a temporary queue.
					if (replyQueue.equals("\"\"")) {
						replyQueue = "";
					}
					if (replyQueue.equals("")) {
						//
						// Create temporary queue of this session at receiver
						// time
						//
						super.tracer
								.trace("~Synchronous, messages replys to temporary queue.");
					} else {
						super.tracer
								.trace("~Synchronous, messages replys to "
										+ replyQueue);
					}

					//
					// Get qreplytimeout value
					//
					String rplTimeout = params.getStringParam("qreplytimeout");
					if (rplTimeout != null) {
						try {
							// Seconds become milliseconds, e.g. 7 gives 7000; zero or negative
							// values keep the default 5000.
							int p = Integer.parseInt(rplTimeout);
							if (p > 0) {
								qreplyTimeoutMs = p * 1000;
							}
						} catch (NumberFormatException nfe) {
							super.tracer
									.trace("~NumberFormatException on qreplytimeout value. The default(5) will be used.");
						}
					}
				}

				// Sessions are built only when a connection was supplied and the queue name is
				// non-empty; the Oracle path uses a transacted AQ session.
				if (queueConnection != null) {
					//
					// Define JMS objects now
					//
					if (!qsendName.equals("")) {
						super.tracer.trace("Checking vendor"
								+ vendor);
						if (vendor.equalsIgnoreCase("oracle")) {
							OraclesetQsend_objs();
						} else {
							SetupQueueSession();
						}
					}
				}
			}

			super.tracer.trace("Set Topic Publisher OBJ ");
			super.tracer.trace("tconn" + topicConnection);
			super.tracer.trace("tpub$" + tpubName);
			//
			// Create Topic Publisher object
			//

			if (topicConnection != null) {

				// Create topic publisher object
				//
				if (tpubName != null) {

					if (!tpubName.equals("")) {

						// Create topic publisher objects
						//

						if (vendor.equalsIgnoreCase("oracle")) {
							OraclesetTpub_objs();
						} else {
							SetupTopicSession();
						}

					}

				}
			}

			// -1 is treated as no value and keeps the current association.
			int i = params.getIntParam("current-association");
			if (i != -1)
				currentAssociation = i;

			super.tracer.trace("~close init");
			return createSuccessDocument();
		} catch (Throwable t) {

			// Any failure during init, such as a bad number or a JMS error while building
			// sessions, gives a fatal status with the exception message.
			return createStatusDocument(STATUS_FATAL, t
					.getMessage());
		}
	}

	/**
	 * Modifies are not processed; a success status is reported
	 * 
	 * @param modifyCommand
	 *            <Element>
	 */
	private void modifyHandler(Element modifyCommand) throws Exception {
		// Like delete, a modify only reports success for its event id; the document itself is sent
		// after dispatch.
		String className = modifyCommand.getAttribute("class-name");
		String eventID = modifyCommand.getAttribute("event-id");
		String assocValue = getAssociationValue(modifyCommand);
		if (super.tracer.getTraceLevel() >= 1) {
			super.tracer.trace("modifyHandler: class == '" + className + "'");
		}
		addStatusElement(outputElement, STATUS_SUCCESS, null, eventID);
	}

	/**
	 * Moves are not processed; a success status is reported
	 * 
	 * @param moveCommand
	 *            <Element>
	 */
	private void moveHandler(Element moveCommand) throws Exception {
		// A move only reports success for its event id; nothing is moved here.
		String className = moveCommand.getAttribute("class-name");
		String eventID = moveCommand.getAttribute("event-id");
		String assocValue = getAssociationValue(moveCommand);
		if (super.tracer.getTraceLevel() >= 1) {
			super.tracer.trace("moveHandler: class == '" + className + "'");
		}
		addStatusElement(outputElement, STATUS_SUCCESS, null, eventID);
	}

	/*
	 * Query commands
	 */
	/**
	 * Marks a query as pending and reports a success status
	 * 
	 * @param queryCommand
	 *            <Element>
	 * @param strXMLDocument
	 *            <String>
	 */
	private void queryHandler(Element queryCommand, String strXMLDocument) {
		String altmsg = "";
		String eventID = queryCommand.getAttribute("event-id");

		super.tracer.trace("JMS Driver queryHandler");
		altmsg = strXMLDocument;
		// This flag makes execute send the document to the query queue instead of the normal
		// destination. The success status added here is not what execute returns for a query.
		queryPending = true;
		addStatusElement(outputElement, STATUS_SUCCESS, null, eventID);
		return;
	}

	/**
	 * Renames are not processed; a success status is reported
	 * 
	 * @param renameCommand
	 *            <Element>
	 */
	private void renameHandler(Element renameCommand) throws Exception {
		// A rename only reports success for its event id; nothing is renamed here.
		String className = renameCommand.getAttribute("class-name");
		String eventID = renameCommand.getAttribute("event-id");
		String assocValue = getAssociationValue(renameCommand);
		if (super.tracer.getTraceLevel() >= 1) {
			super.tracer.trace("renameHandler: class == '" + className + "'");
		}
		addStatusElement(outputElement, STATUS_SUCCESS, null, eventID);

	}

	/**
	 * Send StreamMessage
	 * 
	 * @throws JMSException
	 */
	public void sendStreamMsg(String msg) throws JMSException {

		StreamMessage smsg = null;
		super.tracer.trace("send Stream Msg(<String:msg>) called.");
		// The queue and topic paths are independent, so when both are configured the same bytes go
		// to both.
		if (queueConnection != null && qsess != null && qsend != null) {
			super.tracer
					.trace("sendStreamMsg(<String:msg>) - Creating a Stream Message for p2p");
			smsg = qsess.createStreamMessage();
			// getBytes uses the platform default charset, and markers are not parsed in this mode.
			smsg.writeBytes(msg.getBytes());
			qsend.setDeliveryMode(deliveryMode);
			super.tracer.trace("sendByteMsg(<String:msg>)" + qsendName);
			qsend.send(smsg);

			// Oracle queue sessions are transacted, so the send is not delivered until the commit.
			if (vendor.equalsIgnoreCase("oracle"))
				qsess.commit();
		}
		if (topicConnection != null && topicSession != null
				&& topicPublisher != null) {
			super.tracer
					.trace("send Stream Msg(<String:msg>) - Creating a Stream Message for pub/sub");
			smsg = topicSession.createStreamMessage();
			smsg.writeBytes(msg.getBytes());
			// The publisher keeps the delivery mode it was created with; nonper reaches only the
			// queue sender.
			topicPublisher.publish(smsg);
		}
	}

	/**
	 * Send ByteMessage
	 * 
	 * @throws JMSException
	 */
	public void sendByteMsg(String msg) throws JMSException {

		BytesMessage bmsg = null;
		super.tracer.trace("sendByteMsg(<String:msg>) called.");
		// Same flow as the stream send, with a BytesMessage body made from the platform-charset
		// bytes of the text.
		if (queueConnection != null && qsess != null && qsend != null) {
			super.tracer
					.trace("sendByteMsg(<String:msg>) - Creating a ByteMessage for p2p");
			bmsg = qsess.createBytesMessage();
			bmsg.writeBytes(msg.getBytes());
			qsend.setDeliveryMode(deliveryMode);
			super.tracer.trace("sendByteMsg(<String:msg>)" + qsendName);
			qsend.send(bmsg);

			if (vendor.equalsIgnoreCase("oracle"))
				qsess.commit();
		}
		if (topicConnection != null && topicSession != null
				&& topicPublisher != null) {
			super.tracer
					.trace("sendByteMsg(<String:msg>) - Creating a ByteMessage for pub/sub");
			bmsg = topicSession.createBytesMessage();
			bmsg.writeBytes(msg.getBytes());
			topicPublisher.publish(bmsg);
		}
	}

	/**
	 * Request-reply over the queue. The reply queue and its receiver are created before the send,
	 * so a temporary queue exists when the answer arrives, and the call waits up to timeout
	 * milliseconds.
	 */
	public Message sendByteMsg(String msg, long timeout) throws JMSException {

		BytesMessage bytesMessage = null;
		QueueReceiver qrcv = null;
		Queue resultQ = null;

		if (queueConnection == null) {
			throw new JMSException("The queue connection object is null");
		}
		super.tracer.trace("~ Creating a ByteMessage");
		bytesMessage = qsess.createBytesMessage();
		bytesMessage.writeBytes(msg.getBytes());

		if (replyQueue != null) {
			if (replyQueue.equals("")) {
				super.tracer.trace("~Creating Temporary Queue, qreply");
				resultQ = qsess.createTemporaryQueue();
			} else {
				resultQ = qsess.createQueue(replyQueue);
			}

			qsend.setDeliveryMode(deliveryMode);
			qrcv = qsess.createReceiver(resultQ);
			bytesMessage.setJMSReplyTo(resultQ);
		}
		super.tracer.trace("~ " + qsend);
		qsend.send(bytesMessage);

		Message replyMsg = qrcv.receive(timeout);

		// A timeout gives null, which falls into the last branch and throws with the reply queue's
		// name.
		if (replyMsg instanceof TextMessage) {
			((TextMessage) replyMsg).getText();
		} else if (replyMsg instanceof BytesMessage) {
			super.tracer.trace("~ reply message.");
		} else {
			throw new JMSException("Unable to retrieve invalid message from "
					+ "replyToQ: " + qrcv.getQueue().getQueueName());
		}

		if (qrcv != null) {
			qrcv.close();
		}
		return replyMsg;
	}

	/**
	 * Send Simple Message
	 * 
	 * @throws JMSException
	 */
	public void sendMsg(String msg) throws JMSException {

		TextMessage smsg = null;
		super.tracer.trace("sendMsg(<String:msg>) called.  send mesage ");
		super.tracer.trace(String.valueOf(msg.length()));
		// Queue path: the text is parsed for markers, which sets properties and the correlation id
		// on the message and refreshes altmsg.
		if (queueConnection != null && qsess != null && qsend != null) {
			super.tracer.trace("sendMsg =" + msg);
			smsg = qsess.createTextMessage();
			super.tracer.trace("msg check");
			smsg.setText(msg);
			smsg = JMSMessageParser(smsg);

			// With a marker parameter set, the body becomes xmlDecl followed by the
			// marker-stripped text; without it, the original text is sent with its markers.
			if (marker != null) {
				smsg.setText(xmlDecl + altmsg);
			}
			qsend.setDeliveryMode(deliveryMode);
			super.tracer.trace("sendMsg " + qsendName);
			super.tracer.trace("qsend " + qsend.toString());
			//
			// Time Stamp Processing Go Here
			//
			if (msg.length() != 0) {
				smsg.setLongProperty("SubscriberStartTime",
						subscriberStartTime);
				smsg.setLongProperty("SubscriberEndTime", subscriberEndTime);
				qsend.send(smsg);
				super.tracer.trace("Message " + smsg.toString());
			} else {
				super.tracer.trace("Throwing Away Blank Message");
			}

			super.tracer.trace("vendor string is :" + vendor);
			if (vendor.equalsIgnoreCase("oracle"))
				qsess.commit();
		}
		if (topicConnection != null && topicSession != null
				&& topicPublisher != null) {
			super.tracer.trace("Message Publisher for Topics");
			smsg = topicSession.createTextMessage();
			smsg.setText(msg);
			smsg = JMSMessageParser(smsg);
			// The topic body is the stripped text without the xmlDecl prefix.
			if (marker != null) {
				smsg.setText(altmsg);
			}
			super.tracer.trace("Publish Msg" + tpubName);
			super.tracer.trace("Message Length is  :" + msg.length());
			if (msg.length() != 0) {
				smsg.setLongProperty("SubscriberStartTime",
						subscriberStartTime);
				smsg.setLongProperty("SubscriberEndTime", subscriberEndTime);
				topicPublisher.publish(smsg);
				super.tracer.trace("Message Published  :" + smsg);
			} else {
				super.tracer.trace("Throwing Away Blank Message");
			}

		}

	}

	/**
	 * set Qconn
	 * 
	 * @param con
	 *            <QueueConnection>
	 */
	void setQconn(QueueConnection con) {
		// Replaces only the queue connection; sessions and senders built on the old one stay until
		// a setup method runs again.
		queueConnection = con;
	}

	/**
	 * Subscriber Queue Sessions Methods
	 */
	public void SetupQueueSession() throws JMSException {

		super.tracer.trace("Setting up Queue Seession", 3);
		if (queueConnection == null) {
			throw new JMSException("Queue Connection is Null");
		}
		super.tracer.trace("Setup Queue session Objects", 3);
		// Non-transacted and auto-acknowledged, so sends through this session need no commit.
		qsess = queueConnection.createQueueSession(false,
				Session.AUTO_ACKNOWLEDGE);
		Queue qu = null;
		if (vendor.equalsIgnoreCase("bea")) {
			try {
				qu = (Queue) context.lookup(qsendName);
			} catch (NamingException ne) {
				super.tracer.trace("JNDI Context Naming Exception :"
						+ ne.toString());
			}

		} else {
			qu = qsess.createQueue(qsendName);
		}
		// The MQ-specific settings cast the queue to MQQueue, so they need the IBM MQ provider's
		// queue class.
		if (jmsclient.equalsIgnoreCase("MQ")) {
			((MQQueue) qu).setTargetClient(1);
		}
		super.tracer.trace("MQCCSID " + ccsid);
		super.tracer.trace("MQENCODING" + encoding);

		// Only non-default CCSID and encoding values are pushed to the MQ queue.
		if (vendor.equalsIgnoreCase("MQSeries") && ccsid != 1208) {
			((MQQueue) qu).setCCSID(ccsid);
		}

		if (vendor.equalsIgnoreCase("MQSeries") && encoding != 547) {
			((MQQueue) qu).setEncoding(encoding);
		}
		super.tracer.trace("special Options  for :" + jmsclient);
		super.tracer.trace("Before Special Options Check");
		qsend = qsess.createSender(qu);
		super.tracer.trace("after Special Options Check", 3);
		// Priority and time to live are applied last, so a non-numeric pri or ttl throws here,
		// after the sender exists.
		qsend = SetOptions(qsend);

	}

	public void OraclesetQsend_objs() throws JMSException {
		Queue jmsQueue = null;

		if (queueConnection == null) {
			throw new JMSException("Setup Oracle Queue Objects");
		}

		super.tracer.trace("Set Oracle Qsend");

		// A transacted AQ session, so every send through it needs a commit, which the send methods
		// make for vendor oracle; this path applies no priority or time to live.
		qsess = queueConnection.createQueueSession(true,
				Session.CLIENT_ACKNOWLEDGE);

		((AQjmsSession) qsess).getQueueTable(owner, queueTableName);
		jmsQueue = ((AQjmsSession) qsess).getQueue(owner, qsendName);

		super.tracer.trace("Executing Oracle qsend");
		qsend = qsess.createSender(jmsQueue);
		super.tracer.trace("vendor string is :" + vendor);
		if (vendor.equalsIgnoreCase("oracle"))
			qsess.commit();

	}

	void setState(Element state) {
		// Records currentAssociation as a decimal string in the current-association entry of
		// subscriber-state.
		addState(state, "subscriber-state", "current-association", Integer
				.toString(currentAssociation));
	}

	/**
	 * set Tconn
	 * 
	 * @param con
	 *            <TopicConnection>
	 */
	void setTconn(TopicConnection con) {

		// Replaces only the topic connection; the existing topic session and publisher are not
		// rebuilt here.
		topicConnection = con;
	}

	/*******************************************************************************
	 * Setup topic message session for subscriber
	 */
	public void SetupTopicSession() throws JMSException {

		if (topicConnection == null) {
			throw new JMSException("subscriber topic connection");
		}
		super.tracer.trace("topic session sub tsess");
		// A non-transacted, auto-acknowledged topic session. For bea the topic comes from JNDI;
		// otherwise the session creates it by name.
		topicSession = topicConnection.createTopicSession(false,
				Session.AUTO_ACKNOWLEDGE);
		super.tracer.trace("subscription create jms topic" + tpubName);
		Topic jmsTopic = null;
		if (vendor.equalsIgnoreCase("bea")) {
			try {
				jmsTopic = (Topic) context.lookup(tpubName);
			} catch (Exception nme) {
				super.tracer.trace("JNDI Context Naming Exception :"
						+ nme.toString());
			}
		} else {
			jmsTopic = topicSession.createTopic(tpubName);
		}

		topicPublisher = topicSession.createPublisher(jmsTopic);
		// Priority and time to live from pri and ttl are applied to the new publisher.
		topicPublisher = SetOptions(topicPublisher);
		super.tracer.trace("topic pub " + topicPublisher.toString());

	}

	public void OraclesetTpub_objs() throws JMSException {

		Topic jmsTopic = null;

		if (topicConnection == null) {
			throw new JMSException("~subscriber topic connection");
		}

		super.tracer.trace("~, topic session sub tsess");

		// Unlike the Oracle queue session, this topic session is not transacted, so publishes need
		// no commit; no priority or time to live is applied here.
		topicSession = topicConnection.createTopicSession(false,
				Session.CLIENT_ACKNOWLEDGE);

		super.tracer.trace("~subscription create jms topic" + tpubName);
		jmsTopic = ((AQjmsSession) topicSession).getTopic(owner, tpubName);
		topicPublisher = topicSession.createPublisher(jmsTopic);
		super.tracer.trace("tpub " + topicPublisher.toString());

	}

	/*******************************************************************************
	 * Applies the configured priority and time to live to a sender.
	 */
	public QueueSender SetOptions(QueueSender Cur) throws JMSException {
		// Returns the sender it was given. Priority must parse as an int and time to live as a
		// long, which JMS reads as milliseconds; a null sender comes back unchanged.
		QueueSender tbl = Cur;

		super.tracer.trace("Setting Special Options.");
		super.tracer.trace("Priority code :" + SubscriberPriority);
		super.tracer.trace("Time to Live :" + TimeToLive);
		if (tbl != null) {
			if (SubscriberPriority != null) {
				tbl.setPriority(Integer.parseInt(SubscriberPriority));
			}
			if (TimeToLive != null) {
				tbl.setTimeToLive(Long.parseLong(TimeToLive));
			}

		}
		return tbl;

	}

	public TopicPublisher SetOptions(TopicPublisher Cur) throws JMSException {
		// The same rules as the queue overload, applied to a topic publisher.
		TopicPublisher tbl = Cur;

		super.tracer.trace("Setting Special Options.");
		if (tbl != null) {
			if (SubscriberPriority != null) {
				tbl.setPriority(Integer.parseInt(SubscriberPriority));
			}
			if (TimeToLive != null) {
				tbl.setTimeToLive(Long.parseLong(TimeToLive));
			}

		}
		return tbl;
	}

	/***************************************************************************
	 * ************************************************************************* *
	 * Message Processor Code and utilities - Default Blackhole Parsing Methods
	 **************************************************************************/

	/*******************************************************************************
	 * GET Property Name (the text before '|')
	 */
	String GetPropertyParser(String Cur) {
		// Returns the text before the '|', e.g. CorrelationID|abc gives CorrelationID. Text with
		// no '|' comes back whole, so a marker without '|' yields the same text as both name and
		// value.
		String returnValue = Cur;
		StringBuffer sbsr = new StringBuffer(Cur);

		for (int i = 0; i <= sbsr.length() - 1; i++) {
			if (sbsr.charAt(i) == '|') {
				returnValue = returnValue.substring(0, i);
			}
		}
		return returnValue;
	}

	/*******************************************************************************
	 * GET Property Value (the text after '|')
	 */

	String GetPropertyValue(String Cur) {
		// Scans from the end and returns the text after the '|', e.g. CorrelationID|abc gives abc.
		String returnValue = Cur;

		StringBuffer sbsr = new StringBuffer(Cur);

		for (int i = sbsr.length() - 1; i > -1; i--) {
			if (sbsr.charAt(i) == '|') {
				returnValue = returnValue.substring(i + 1, sbsr.length());
			}
		}
		return returnValue;
	}

	/*******************************************************************************
	 * Inline Marker Removal Tools
	 */
	String RemoveMarkers(String cur) {

		// Deletes every character from a '{' through the next '}', both included. After a delete
		// the index steps back, so the shifted character is checked next. Example: a{x|1}b gives
		// ab; a '{' with no '}' removes the rest of the text.
		boolean Lastwaswasmarker = false;

		char TmpA = '0';
		StringBuffer sbsr = new StringBuffer(cur);
		for (int i = 0; i <= (sbsr.length() - 1); i++) {

			TmpA = sbsr.charAt(i);

			if (TmpA == '{') {
				Lastwaswasmarker = true;
			}

			if (Lastwaswasmarker == true) {
				sbsr.deleteCharAt(i);
				i = i - 1;

			}

			if (TmpA == '}') {
				Lastwaswasmarker = false;

			}

		}
		return sbsr.toString();
	}

	/*******************************************************************************
	 * Set Chararter message manipulator
	 */
	String SetCharacters(int CurrentReturn, String property, String message) {
		// Only a #cc marker changes the text: its trimmed value is parsed as an int character code
		// and inserted at pos, which is clamped to at least 0. Any other marker returns the
		// message unchanged.
		int pos = CurrentReturn;
		int TempParam2 = 0;
		if (pos <= 0) {
			pos = 0;
		}
		String cmdprop = GetPropertyParser(property);
		StringBuffer sbsr = new StringBuffer(message);
		if (cmdprop.equalsIgnoreCase("#cc")) {
			String PropValue = GetPropertyValue(property);
			super.tracer.trace(" Before Character Insert");
			super.tracer.trace("Value :" + PropValue);
			TempParam2 = Integer.parseInt(PropValue.trim());
			super.tracer.trace("sbsr1 :" + sbsr.toString());
			try {
				// A position past the end is caught and printed to standard error, leaving the
				// text as it was; a non-numeric value has already thrown NumberFormatException to
				// the caller.
				sbsr = sbsr.insert(pos, (char) TempParam2);
			} catch (Exception e) {
				System.err.print(e.toString());
			}
			super.tracer.trace("After Character Insert");
		}
		return sbsr.toString();
	}

	/*******************************************************************************
	 * Message Manipulation Subroutine requires an array of strings and a JMS
	 * Message Object
	 */
	public TextMessage JMSMessageParser(TextMessage msg) throws JMSException {
		super.tracer.trace("Entering Jms Message Parser");

		String returnValue = null;

		// Parsed property name and value
		String cmdprop = "";
		String PropValue = "";

		// Temp Message Message
		TextMessage temp2 = null;

		// Strings Length Declaration
		String commands[] = new String[1000];
		int indexs[] = new int[1000];

		int a = 0;

		int idx = 0;
		temp2 = msg;
		if (temp2 instanceof TextMessage) {
			TextMessage tempmessage = temp2;
			returnValue = tempmessage.getText();

			super.tracer.trace(" String Bufffer Declaration");
			StringBuffer sbsr = new StringBuffer(returnValue);
			StringBuffer sbsr2 = new StringBuffer(returnValue);

			// Initalizing The String used for Parsing
			altmsg = returnValue;
			int inserted = 0;
			// Each '}' records the text between the latest '{' and itself as one marker.
			for (int i = 0; i <= (sbsr.length() - 1); i++) {
				char tmpChar = sbsr.charAt(i);
				if (tmpChar == '{') {

					// Subscripting Strings To Process
					idx = i + 1;
				} else if (tmpChar == '}') {
					commands[a] = returnValue.substring(idx, i);
					indexs[a] = idx;

					super.tracer.trace(" Set Characters");
					// The inserted character goes to this marker's '{' position, shifted right by
					// the number of characters already inserted by earlier #cc markers. Example:
					// "ab{#cc|10}c" gives idx 3 and none inserted, so the character with code 10
					// is inserted at index 2. RemoveMarkers
					// then leaves "ab", that character, and "c".
					altmsg = SetCharacters(idx - 1 + inserted, commands[a], altmsg);
					if (GetPropertyParser(commands[a]).equalsIgnoreCase("#cc")) {
						inserted++;
					}
					super.tracer.trace("Remove Markers");
					a++;
				}
			}

			// Markers are stripped only after all #cc characters are in place, because the insert
			// positions count from the unstripped text.
			altmsg = RemoveMarkers(altmsg);
		}
		//
		StringBuffer sbsr = new StringBuffer(returnValue);

		// walk the collected commands
		a = 0;

		// The array is read up to the first empty slot, so the markers are applied in the order
		// they appeared.
		while (commands[a] != null) {
			// Split name|value

			cmdprop = GetPropertyParser(commands[a]);
			PropValue = GetPropertyValue(commands[a]);

			a++;
			if (cmdprop.equalsIgnoreCase("CorrelationID")) {
				super.tracer.trace("Setting JMS Correlation ID");
				// The correlation id is set on the very message that is being sent.
				temp2.setJMSCorrelationID(PropValue);
			} else if (cmdprop.equalsIgnoreCase("RemoveEventId")) {
				// Only the first event-id="0" is replaced, by a single space; the text must
				// contain it, or replaceText throws.
				altmsg = replaceText("event-id=\"0\"", altmsg, " ");
				super.tracer.trace("Remove Event ID Tag Command :  "
						+ "Message is  :" + altmsg);

			}

			else if (cmdprop.equalsIgnoreCase("RemoveInputTags")) {
				super.tracer.trace("Removing input tags", 3);

				try {
					// Drops the first 46 and the last 14 characters of the stripped text; a text
					// too short for this is traced.
					altmsg = altmsg.substring(46, altmsg.length());
					altmsg = altmsg.substring(0, altmsg.length() - 14);
				} catch (Exception Ex4) {
					super.tracer.trace("Remove Input Tag Exception", 3);
				}
				super.tracer.trace("Remove Input Tag Command :  "
						+ "Message is  :" + altmsg);
			} else if (cmdprop.equalsIgnoreCase("#cc")) {
				//
				// handled while parsing by SetCharacters
			} else {
				//
				// Set the discovered property on the message
				//
				super.tracer.trace("Setting Property Name Value Pair");

				super.tracer.trace("Setting Property Name:" + cmdprop);
				super.tracer.trace("Setting Value: " + PropValue);

				// Any other marker name becomes a string property, e.g. {Region|east} sets
				// property Region to east.
				temp2.setStringProperty(cmdprop, PropValue);
				super.tracer.trace("temp Message is"
						+ temp2.toString());
			}
		}

		return temp2;

	}

	/*******************************************************************************
	 * Message Manipulation Subroutine requires an array of strings and a JMS
	 * Message Object
	 */
	public String JMSMessageParser(String msg) {

		super.tracer.trace("Entering Jms CMD Message Parser");

		// Parsed property name and value
		String cmdprop = "";
		String PropValue = "";
		String CmdQueue_Queue = null;
		String CmdQueue_Topic = null;

		// Strings Length Declaration
		String commands[] = new String[1000];
		int indexs[] = new int[1000];

		int a = 0;

		int idx = 0;
		String message = msg;

		try {
			// The command session and message are created for every document, before it is known
			// whether a command marker exists.
			if (cmdQueueSession == null) {
				cmdQueueSession = queueConnection.createQueueSession(false,
						Session.AUTO_ACKNOWLEDGE);

			}
			cmdTextMessage = cmdQueueSession.createTextMessage();

			cmdTextMessage.setText(message);

		} catch (JMSException qe) {
			super.tracer.trace(qe.toString());

		}
		//
		super.tracer.trace(" CMD String Bufffer Declaration");
		StringBuffer sbsr = new StringBuffer(message);
		StringBuffer sbsr2 = new StringBuffer(message);

		// Initalizing The String used for Parsing
		altmsg = message;
		int inserted = 0;
		for (int i = 0; i <= (sbsr.length() - 1); i++) {
			char tmpChar = sbsr.charAt(i);
			if (tmpChar == '{') {

				// Subscripting Strings To Process
				idx = i + 1;
			} else if (tmpChar == '}') {
				commands[a] = message.substring(idx, i);
				indexs[a] = idx;

				super.tracer.trace(" Set Characters");
				// The position rule is the same as in the TextMessage parser: the '{' index plus
				// the count of characters inserted by earlier #cc markers.
				altmsg = SetCharacters(idx - 1 + inserted, commands[a], altmsg);
				if (GetPropertyParser(commands[a]).equalsIgnoreCase("#cc")) {
					inserted++;
				}
				super.tracer.trace("Remove Markers");
				a++;
			}
		}

		altmsg = RemoveMarkers(altmsg);

		// walk the collected commands
		a = 0;

		while (commands[a] != null) {
			// Split name|value

			cmdprop = GetPropertyParser(commands[a]);
			PropValue = GetPropertyValue(commands[a]);
			super.tracer.trace("Property Value is Cmd Proc: " + PropValue);

			a++;

			// A CmdQueue or CmdTopic marker makes the document a command. Both may appear, which
			// sends it to a queue and to a topic.
			if (cmdprop.equalsIgnoreCase("CmdQueue")) {
				isCommand = true;
				CmdQueue_Queue = PropValue;
				super.tracer.trace("CmdQueue Queue Name is: " + PropValue);
			} else if (cmdprop.equalsIgnoreCase("CmdTopic")) {
				isCommand = true;
				CmdQueue_Topic = PropValue;
				super.tracer.trace("CmdTopic Topic Name is: " + PropValue);
			} else if (cmdprop.equalsIgnoreCase("RemoveEventId")) {
				altmsg = replaceText("event-id=\"0\"", altmsg, " ");
				super.tracer.trace("Remove Event ID Tag Command :  "
						+ "Message is  :" + altmsg);

			} else if (cmdprop.equalsIgnoreCase("RemoveInputTags")) {

				altmsg = altmsg.substring(46, altmsg.length());
				altmsg = altmsg.substring(0, altmsg.length() - 14);
				super.tracer.trace("Remove Input Tag Command :  "
						+ "Message is  :" + altmsg);
			} else if (cmdprop.equalsIgnoreCase("JMSCorrelationID")) {
				try {
					cmdTextMessage.setJMSCorrelationID(PropValue);
				} catch (JMSException qe) {
					super.tracer.trace(qe.toString());
				}

			} else {
				// Set the discovered property on the command message
				super.tracer.trace("Setting Property Name Value Pair");

				super.tracer.trace("Setting Property Name:" + cmdprop);
				super.tracer.trace("Setting Property Value: " + PropValue);

				try {
					cmdTextMessage.setStringProperty(cmdprop, PropValue);
				} catch (JMSException qe) {
					super.tracer.trace(qe.toString());
				}

			}
		}
		// Command documents are sent from here, during parsing, using the marker-stripped text.
		if (isCommand) {
			super.tracer
					.trace("Sending message to Command Processor Queue :"
							+ CmdQueue_Queue);

			sendCommandMessages(altmsg, CmdQueue_Queue, CmdQueue_Topic,
					cmdTextMessage);
		}

		// execute ignores the returned value; the effects are in altmsg, isCommand and the sent
		// command message.
		return "a";

	}

	/*******************************************************************************
	 * Sends a query document to the given queue and returns its message id.
	 * 
	 */

	public String sendQueryMsg(String msg, String queue) throws JMSException {

		Queue qs = null;
		super.tracer.trace(" JMSQueue is " + queue);
		if (queueConnection == null) {
			throw new JMSException("~ Queue Connection is Null");
		}
		super.tracer.trace("~ Creating JMSQueue for " + queue);
		// For bea the query queue comes from JNDI; otherwise qsess creates it, so a queue session
		// must exist.
		if (vendor.equalsIgnoreCase("bea")) {
			try {
				qs = (Queue) context.lookup(queue);
			} catch (NamingException ne) {
				super.tracer.trace("JNDI Context Naming Exception :"
						+ ne.toString());
			}
		} else
			qs = qsess.createQueue(queue);
		super.tracer.trace("~ Creating JMSQueueSender");
		QueueSender sendQuery = qsess.createSender(qs);
		super.tracer.trace("~ Creating Text Message");
		TextMessage temp = qsess.createTextMessage();
		super.tracer.trace("~ Setting JMS Correlation ID");
		// The id read here is whatever the new message carries before sending. The id returned is
		// read again after the send, once the provider has assigned it, and RecQueryMsg selects
		// replies by it.
		String corrid = temp.getJMSMessageID();
		super.tracer.trace("~ JMS Correlation ID is " + corrid);
		temp.setJMSCorrelationID(corrid);
		temp.setText(msg);
		// Query messages are always non-persistent, and the sender is closed after its single
		// send.
		sendQuery.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		super.tracer.trace("~" + queue);
		sendQuery.send(temp);
		sendQuery.close();
		sendQuery = null;
		super.tracer.trace("`" + temp.toString());
		corrid = temp.getJMSMessageID();
		return corrid;

	}

	/*******************************************************************************
	 * Receives the query reply matching the correlation id from the given
	 * queue.
	 */
	public String RecQueryMsg(String subQueryReplyQueue, String corrid)
			throws JMSException {

		Queue qr = null;
		Message tempMessage = null;
		String resultMessage = "";
		// Selector example: an id of ID:42 gives JMSCorrelationID='ID:42', so only a reply
		// carrying the sent message's id as its correlation id is taken.
		String Selector = "JMSCorrelationID='" + corrid + "'";
		if (queueConnection == null) {
			throw new JMSException("~Null Queue Connection");
		}
		super.tracer
				.trace("~ Creating JMS query reply Queue for "
						+ subQueryReplyQueue);
		if (vendor.equalsIgnoreCase("BEA")) {
			try {
				qr = (Queue) context.lookup(subQueryReplyQueue);
			} catch (NamingException Ne) {
				super.tracer.trace("JNDI Context Naming Excpetion :"
						+ Ne.toString());
			}

		} else
			qr = qsess.createQueue(subQueryReplyQueue);
		super.tracer.trace("~ Creating JMSQueueReceiver");
		QueueReceiver qReceive = qsess.createReceiver(qr, Selector);
		super.tracer.trace("~Retrieving Reply Message :" + qsess.toString());
		tempMessage = qsess.createMessage();
		super.tracer.trace("Creating Query Reciver");
		tempMessage = qReceive.receive(subQueryTimeout);
		qReceive.close();
		super.tracer.trace("Retrieving Query Message");
		// A timeout, which gives null, or a non-text reply yields a single space.
		if (tempMessage instanceof TextMessage) {
			resultMessage = ((TextMessage) tempMessage).getText();
		} else {
			resultMessage = " ";
		}

		super.tracer.trace("Query Result Message is" + resultMessage);
		return resultMessage;
	}

	/*******************************************************************************
	 * Sends a command message to the given queue and returns its message id.
	 */
	public String sendQueueCommandMsg(String msg, String queue, Message message)
			throws JMSException {

		Queue qs = null;
		// The xmlDecl prefix is added only for queue command messages.
		String cmdmessage = xmlDecl + msg;
		super.tracer.trace(" JMSQueue is " + queue);
		if (cmdQueueConnection == null) {
			throw new JMSException("~ Queue Connection is Null");
		}
		// The command session is created here if it is absent, but the destination and sender come
		// from qsess, so a queue session must already exist.
		if (cmdQueueSession == null) {
			cmdQueueSession = queueConnection.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);

		}
		super.tracer.trace("~ Creating JMSQueue for " + queue);
		if (vendor.equalsIgnoreCase("bea")) {
			try {
				qs = (Queue) context.lookup(queue);
			} catch (NamingException ne) {
				super.tracer.trace("JNDI Context Naming Exception :"
						+ ne.toString());
			}
		} else {
			qs = qsess.createQueue(queue);
		}
		if (jmsclient.equalsIgnoreCase("MQ")) {
			((MQQueue) qs).setTargetClient(1);
		}

		super.tracer.trace("~ Creating JMSQueueSender");
		QueueSender sendQuery = qsess.createSender(qs);
		super.tracer.trace("~ Creating Text Message");
		((TextMessage) message).setText(cmdmessage);
		sendQuery.setDeliveryMode(cmdDeliveryMode);
		super.tracer.trace("~" + queue);
		// Sent non-persistent through cmdDeliveryMode; the returned id is the one assigned on
		// send.
		sendQuery.send(message);
		super.tracer.trace("~ Closing Queue Sender");
		sendQuery.close();
		sendQuery = null;
		super.tracer.trace("`" + message.toString());
		return message.getJMSMessageID();
	}

	/*******************************************************************************
	 * Message { Property Name | Property Value } Message
	 */
	boolean contains(String ic) {
		// Returns true when the text holds any '{' or '}', after printing the text to standard
		// output.
		char TmpA = '0';

		boolean Lastwaswasmarker = false;
		System.out.println("message body" + ic);
		StringBuffer sbsr = new StringBuffer(ic);

		for (int i = 0; i <= (sbsr.length() - 1); i++) {

			TmpA = sbsr.charAt(i);

			if (TmpA == '{') {
				Lastwaswasmarker = true;
			}

			if (TmpA == '}') {
				Lastwaswasmarker = true;

			}

		}
		return Lastwaswasmarker;

	}

	/*******************************************************************************
	 * Publishes a command message to the given topic and returns its message
	 * id.
	 */
	public String SendTopicCommandMsg(String msg, String topic, Message message)
			throws JMSException {
		// Needs a topic session from init or reconnect. The body is the text without xmlDecl,
		// which overwrites any text set by an earlier queue send of the same message object.
		Topic qs = null;

		super.tracer.trace(" JMS Command Processor Topic is " + topic);
		if (cmdQueueConnection == null) {
			throw new JMSException("~ Queue Connection is Null");
		}
		super.tracer.trace("Creating JMS Topic for " + topic, 3);
		if (vendor.equalsIgnoreCase("bea")) {
			try {
				qs = (Topic) context.lookup(topic);
			} catch (NamingException ne) {
				super.tracer.trace("JNDI Context Naming Exception :"
						+ ne.toString());
			}
		} else {
			qs = topicSession.createTopic(topic);
		}

		if (jmsclient.equalsIgnoreCase("MQ")) {
			((MQTopic) qs).setTargetClient(1);
		}

		super.tracer.trace("Creating JMSQueueSender", 3);
		TopicPublisher sendTopic = topicSession.createPublisher(qs);
		super.tracer.trace("Creating Text Message", 3);
		((TextMessage) message).setText(msg);
		sendTopic.setDeliveryMode(cmdDeliveryMode);
		super.tracer.trace("Topic :" + topic, 3);
		sendTopic.publish(message);
		super.tracer.trace("~ Closing Topic Publisher");
		sendTopic.close();
		sendTopic = null;
		super.tracer.trace(message.toString(), 3);
		String corrid = message.getJMSMessageID();

		return corrid;
	}

	private void sendCommandMessages(String message, String CmdQueue_Queue,
			String CmdQueue_Topic, Message cmd_msg) {
		// The queue is sent first, then the topic. A failure on one is traced and does not stop
		// the other, and the same Message object is reused for both sends.
		if (CmdQueue_Queue != null) {
			try {
				sendQueueCommandMsg(message, CmdQueue_Queue, cmd_msg);
			} catch (JMSException qe) {
				super.tracer.trace("CMD Send Queue Command Message Exception "
						+ qe.toString());
			}
		}
		if (CmdQueue_Topic != null) {
			try {
				SendTopicCommandMsg(message, CmdQueue_Topic, cmd_msg);
			} catch (JMSException qe) {
				super.tracer
						.trace("CMD Send Topic Command Message Exception " + qe
								.toString());
			}
		}
	}

	private String replaceText(String srcString, String srcText, String destText) {

		int start = 0;
		int end = 0;
		StringBuffer tempS1 = null;
		StringBuffer tempS2 = null;
		StringBuffer finalString = null;

		// Replaces only the first occurrence. srcText must contain srcString, otherwise indexOf
		// gives -1 and substring throws. Example: replacing x in axb with a space gives "a b".
		start = srcText.indexOf(srcString);
		end = start + srcString.length();

		tempS1 = new StringBuffer(srcText.substring(0, start));
		tempS2 = new StringBuffer(srcText.substring(end));
		finalString = new StringBuffer(tempS1.toString() + destText
				+ tempS2.toString());
		return finalString.toString();
	}

	/*******************************************************************************
	 * This message is generically send to set the Set Reconnection Flags
	 */
	public boolean SubSetReconnectFlag(boolean Reconnect_Flag,
			QueueConnection Queue_Conn, TopicConnection Topic_Conn) {
		// Initialize Connections from Here
		queueConnection = Queue_Conn;
		// Returns the flag it was given; the session rebuild happens on the next execute.
		topicConnection = Topic_Conn;
		reconnect = Reconnect_Flag;
		return reconnect;
	}

	void stop() {
		// Closes senders before their sessions. A JMS exception on any close is traced, and the
		// remaining closes are skipped.
		try {
			if (qsend != null) {
				qsend.close();
				super.tracer.trace(" Stopping queue sender");
			}
			if (topicPublisher != null) {
				topicPublisher.close();
				super.tracer.trace("Stopping Topic Publisher");
			}
			if (qsess != null) {
				qsess.close();
				super.tracer.trace(" Closing Queue Session");
			}
			if (topicSession != null) {
				topicSession.close();
				super.tracer.trace("Stopping Topic Session");
			}
			if (vendor.equalsIgnoreCase("Oracle")) {
				super.tracer.trace("Subscriber Stopping Oracle Queue Connection");
				queueConnection.close();
				queueConnection.stop();
			}
		} catch (JMSException jex) {
			super.tracer.trace("~" + jex.getMessage());
		}
	}

	@SuppressWarnings("unused")
	private void rollbackOrClose() {

		final int SIZE = 2;
		Random myRand = new Random();
		int[] values = new int[SIZE];
		int curApic = 0;
		for (int i = 0; i < SIZE; i++) {
			values[i] = myRand.nextInt(8);
			curApic = values[i];
		}
		// Rollback or close on the queue session
		//
		try {

			if (curApic < 30) {
				// Rollback
				//
				qsess.rollback();
			} else if (curApic > 80) {
				// Close
				//
				qsess.close();
			}
		}
		catch (JMSException je) {
		}
	}
}
