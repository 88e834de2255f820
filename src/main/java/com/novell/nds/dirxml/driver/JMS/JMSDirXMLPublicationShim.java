package com.novell.nds.dirxml.driver.JMS;

import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQTopic;
import com.novell.nds.dirxml.driver.DriverFilter;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;

import oracle.jms.AQjmsSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers the same instance as the MessageListener on both the queue receiver and the topic
 * subscriber. onMessage is synchronized, so deliveries from the two consumers are handled one at a
 * time; they share the per-message fields Header, errorDetails and resubmitDocument and the timing
 * fields.
 */
public class JMSDirXMLPublicationShim extends CommonImpl implements PublicationShim, XmlQueryProcessor,MessageListener {

	/**
	 * Naming context used only when vendor equals "bea" ignoring case, to look destinations up by
	 * name instead of creating them from the session.
	 */
	Context context = null;
	
	/**
	 * When true, query discards the queue reply and returns the command processor's result for the
	 * original query document.
	 */
	private boolean queryPassthrough = false;

    /**
     * Compared ignoring case against "bea", "oracle" and "TibcoJMS" on almost every path, so it
     * has to be non-null before messages or sends are handled.
     */
    private String vendor = null;
    
    /**
     * Queue table name that OracleQrec_name passes to getQueueTable together with queueSchema.
     */
    private String queueTableName = null;
    
    /**
     * Taken from the authentication parameters; setOracleTpub_objs passes it as the owner when
     * looking up the publish topic.
     */
    private String authenticationId = null;
    
    /**
     * Schema passed to both the queue table lookup and the receive queue lookup on the oracle
     * path.
     */
    private String queueSchema = null;

	/**
	 * Holds the JMS headers of the current message as XML elements. onMessage builds it and clears
	 * it at the end, and processMessageText closes it with a JMSHeader end tag when header
	 * wrapping is on.
	 */
	public String Header = "";

	public String Headers;

//  Receive Queue Declarations
	public String QueryQ$;

	/**
	 * Destination of the metrics document sent when a text message's body equals "<Performance
	 * Metrics/>" ignoring case.
	 */
	private String performanceQueue = null;

	private String schemaQuery = null;

public String QueryReplyQ$;
/**
 * Queue that receives an echo of every incoming message; when it is null, sendReplyMessage only
 * traces and nothing is sent.
 */
public String ackqueue$;
/**
 * Name of the string property whose value becomes the JMSCorrelationID of the acknowledgement.
 */
public String ackheader$;


// Query , Message Properties
public long QueryTimeOut;

// Message Formatting Variables/Flags
public boolean header = false;
/**
 * Any non-null value here, even an empty one, turns on the header flag in init.
 */
public String header$ = null; 	// if passing header
/**
 * When this equals "MQ" ignoring case, each destination is cast to MQQueue or MQTopic before
 * sending, so the provider classes must match.
 */
public String jmsclient$ = null;
/**
 * When non-null, processMessageText appends "|" and the receive time in milliseconds to the source
 * and reply strings, for example "...</nds>|12345".
 */
private String correlationId = null;

/**
 * Concatenated StatusReport fragments from the most recent parseErrorStatus call; they are
 * embedded in the resubmit and audit documents.
 */
private String errorDetails = "";

/**
 * Filled by ParseDelimiterString(String); 50 slots, so a list with more than 50 comma-terminated
 * entries throws ArrayIndexOutOfBoundsException.
 */
String [] Delimiters = new String [50];

/**
 * Passed to createReceiver on the non-oracle queue path; a null or empty selector means every
 * message on the queue is delivered, and the oracle path never applies it.
 */
private String messageSelector = "";

//message Delimter Parmas
 String delimiter$ = null;

//Performance & Audit Counters
long TotalNumberofMessages = 0;
/**
 * Incremented only when the parsed reply status is "Success" ignoring case.
 */
long TotalSuccessMessages = 0;
/**
 * Incremented for non-success replies and for the NullPointerException path in processMessageText.
 */
long TotalErrorMessages = 0;
/**
 * Recomputed each time metrics are requested, as the current time minus DriverStartTime.
 */
long DriverUptime = 0;
/**
 * Set by init; it is the base for the uptime metric.
 */
long DriverStartTime = 0;
/**
 * Set at the top of each onMessage; processMessageText and addTimingProperties measure the
 * message's duration from it.
 */
long MessageProcessingStartTime = 0;
/**
 * Set by processMessageText once the engine has replied, before the audit messages go out.
 */
long MessageProcessingEndTime = 0;
/**
 * Sum of the per-message durations; getPerformanceMetrics divides it by TotalNumberofMessages to
 * get the average.
 */
long TotalMessageProcessingTime = 0;

// Oracle Receiver Track delayed start
private boolean delayed = false;
private boolean oracleRecReady = false;

//JMS Topic
private String publishTopic = null;

/**
 * Rebuilt by setTpub_objs or setOracleTpub_objs on start and on reconnect, and closed by stop.
 */
private TopicSubscriber topicSubscriber;

/**
 * Transacted topic session; both commit helpers commit it whenever it exists, and
 * sendTopicAuditMsg needs it to publish.
 */
private TopicSession topicSession;

/**
 * Replaceable through setTconn or SubSetReconnectFlag; stop stops and closes whichever connection
 * is current.
 */
private TopicConnection topicConnection;

//JMS Queue
private QueueConnection queueConnection;


/**
 * Separate connection used on the oracle path; OracleAckandCommit commits the queue session only
 * when this is non-null.
 */
private QueueConnection oracleQueueConnection;
	
	//For Optional Queue Audit Message Logging
private String auditQueue = null;

/**
 * Receives the resubmit document whenever the engine's reply status is not success.
 */
private String trackingQueue = null;


	// For Optional Topic Audit Message Logging
private String auditTopic = null;

/**
 * Topic that receives the resubmit document after a successful reply.
 */
private String successTopic = null;


/**
 * Transacted session shared by the receiver, the audit and acknowledgement senders and query.
 * Because it is transacted, anything sent on it stays invisible to consumers until commit, which
 * is why onMessage commits after processing and query commits before it waits for a reply.
 */
private QueueSession queueSession;

/**
 * Queue name read from the "qrec" parameter; start sets up a queue receiver only when this and
 * queueConnection are both non-null.
 */
private String receiveQueue = null;

/**
 * Consumer whose listener is this object; it is replaced on every reconnect and closed by stop.
 */
private QueueReceiver queueReceiver;


/**
 * Set first thing in start, before any listener is registered, so deliveries never reach
 * processMessageText ahead of it.
 */
XmlCommandProcessor commandProcessor;

/**
 * Set by stop; start's wait loop checks it each time it wakes.
 */
boolean shutdown = false;

private int retryCount = 1;

int pollingInterval = 30;

/**
 * Monitor for start's timed waits; stop notifies it so the loop notices shutdown without waiting
 * out the full ten seconds.
 */
Object semaphore = new Object();

/**
 * Publisher filter chosen in init, or an empty filter when the init document has none.
 */
DriverFilter filter = null;

private AuthenticationParams authParams = null;

/**
 * When non-null, onMessage resubmits an error document through the command processor once
 * processing has finished.
 */
String processerr$ = null;

/**
 * Number of delimiters that ParseDelimiterString(String) stored; onMessage passes it to
 * readBytesMessage.
 */
int index = 0;

/**
 * Last description that getErrorDescription read; it keeps its old value when a later element's
 * first child has no node value.
 */
String errordesc = null;


/**
    if defined, submitted for resubmission if the command processor
    returns an error for a publisher event.
 **/
private String resubmitDocument = null;

private boolean unusedFlag = false;
/*-------------------- Reconnect & Shutdown Controllers -------------*/

private boolean reconnectPending = false;


/*-------------------- shim configuration parameters ----------------*/

private static final ShimParamDesc SHIM_PARAM_DESCS[] =
{
	new ShimParamDesc("qrec"		, ShimParamDesc.STRING_TYPE, false),       		//0
	new ShimParamDesc("trec"		, ShimParamDesc.STRING_TYPE, false),						//1
	new ShimParamDesc("queryq"		, ShimParamDesc.STRING_TYPE, false),         		//2
	new ShimParamDesc("queryreplyq"	, ShimParamDesc.STRING_TYPE, false),     			//3
	new ShimParamDesc("queryreplyq"	, ShimParamDesc.STRING_TYPE, false),     			//4
	new ShimParamDesc("jmsclient"	, ShimParamDesc.STRING_TYPE, false),					//5
	new ShimParamDesc("auditq"		, ShimParamDesc.STRING_TYPE, false),				//6
	new ShimParamDesc("trackingq"	, ShimParamDesc.STRING_TYPE, false),     			//7
	new ShimParamDesc("correlationid"	, ShimParamDesc.STRING_TYPE, false),     		//8
	new ShimParamDesc("processerr"	, ShimParamDesc.STRING_TYPE, false),			//9
	new ShimParamDesc("headers"		, ShimParamDesc.STRING_TYPE, false),					//10
	new ShimParamDesc("ackqueue"	, ShimParamDesc.STRING_TYPE, false),					//11
	new ShimParamDesc("ackheader"	, ShimParamDesc.STRING_TYPE, false),					//12
	new ShimParamDesc("performance"	, ShimParamDesc.STRING_TYPE, false),					//13
	new ShimParamDesc("SuccessTopic", ShimParamDesc.STRING_TYPE, false),					//14
	new ShimParamDesc("AuditTopic"	, ShimParamDesc.STRING_TYPE, false),					//15
	new ShimParamDesc("MessageSelector", ShimParamDesc.STRING_TYPE, false),
	new ShimParamDesc("SchemaQuery", ShimParamDesc.STRING_TYPE, false),

};

/**
    Creates a publication shim tied to the application's
    authentication parameters.

    @param newAuthParams authentication parameters for this session.
 */
JMSDirXMLPublicationShim( AuthenticationParams newAuthParams )
{
    // Stores only the authentication parameters; the connections must be supplied through setQconn
    // and setTconn, otherwise start skips setting up the listeners.
    super("JMSDirXMLPublicationShim");
    authParams = newAuthParams;
}

/**
 * Takes every connection and vendor setting up front; newAuthParams has to be non-null because its
 * authenticationId is read here.
 */
JMSDirXMLPublicationShim( AuthenticationParams newAuthParams, QueueConnection newQueueConnection, TopicConnection newTopicConnection,boolean flase, String qvendor,
		String tname, QueueConnection oracleqConnection, String schema, Context conx )
{
    super("JMSDirXMLPublicationShim");
    authParams = newAuthParams;
    
    // The trace only records a missing topic connection; construction carries on, and start later
    // skips the topic subscriber.
    if (newTopicConnection == null)
    	 super.tracer.trace( "Topic Connection publication shim: " );

    topicConnection = newTopicConnection;
    queueConnection = newQueueConnection;
    vendor = qvendor;
    queueTableName = tname;
    authenticationId = newAuthParams.authenticationId;
    oracleQueueConnection = oracleqConnection;
    queueSchema = schema;
    
    context = conx;

}


/**
    The init command provides configuration information from the driver
    object on eDirectory.

    @param   initDoc     a <code>XmlDocument</code> containing driver
                         configuration data.

    @return  XmlDocument Reply that should be sent to eDirectory
 */
public XmlDocument init( XmlDocument initDoc )
{
    // Must run before start, because start depends on receiveQueue, publishTopic and
    // messageSelector, which are set only here.
    super.tracer.trace( "init" );
    // Baseline for the UpTime and StartTime values in the performance document.
    this.DriverStartTime = System.currentTimeMillis();

    Document doc = initDoc.getDocument();

//Extract configuration parameters from the document.

    ShimParams params = getShimParams( doc, "publisher", SHIM_PARAM_DESCS);

    // Name of the queue to listen on; a null value means start never creates a queue receiver.
    receiveQueue = params.getStringParam("qrec");
//	Receive Queue

    publishTopic = params.getStringParam("trec");
// 	Topic to Publish Messages


	QueryQ$ = params.getStringParam("queryq");
//	Queue for Sending Query Messages

	QueryReplyQ$ = params.getStringParam("queryreplyq");
//    Reply Queue for Query


	String QueryTimeOut$ = params.getStringParam("querytimeout");
//	Query TimeOut ( Amount of Time to wait for a Query Reply Message)

	auditQueue = params.getStringParam("auditq");
//	Audit Queue for Message Logging

	trackingQueue = params.getStringParam("trackingq");
//	Tracking Message Queue


	if(QueryTimeOut$ == null || QueryTimeOut$.length() == 0 )
		QueryTimeOut = 10;
	else
		 QueryTimeOut = Long.parseLong( QueryTimeOut$);


	super.tracer.trace( SHIM_PARAM_DESCS.toString());
	super.tracer.trace( "~params.getStringParam(qrec) = " + receiveQueue );
	super.tracer.trace( "~params.getStringParam(trec) = " + publishTopic );
	super.tracer.trace( "~params.getStringParam(queryq) = " + QueryQ$ );
	super.tracer.trace( "~params.getStringParam(queryreplyq) = " + QueryReplyQ$ );
	super.tracer.trace( "~params.getStringParam(jmsclient) = " + jmsclient$);

	// Read here, before any send, because every send method checks this value to decide whether to
	// cast to the MQ classes.
	jmsclient$ = params.getStringParam("jmsclient");
	correlationId = params.getStringParam("correlationid");
	super.tracer.trace( "~params.getStringParam(correlationid) = " + correlationId );


	super.tracer.trace( "~params.getStringParam(ackqueue) = " + ackqueue$ );
	// A null value leaves acknowledgements off, since sendReplyMessage skips null queue names.
	ackqueue$ = params.getStringParam("ackqueue");


	super.tracer.trace( "~params.getStringParam(ackheader) = " + ackheader$ );
	ackheader$ = params.getStringParam("ackheader");


	// Only whether this is null matters; its content is traced and never parsed.
	processerr$ = params.getStringParam("processerr");
	super.tracer.trace( "~params.getStringParam(processerr) = " +processerr$);


	// A non-null value makes processMessageText wrap every message body with the extracted JMS
	// headers.
	header$ = params.getStringParam("headers");
	super.tracer.trace( "~params.getStringParam(headers) = " + header$ );
	if ( header$ != null )
		header = true;

	super.tracer.trace( "~params.getStringParam(tpub) = " + publishTopic );


// Perf and Audit
	performanceQueue = params.getStringParam("performance");
	super.tracer.trace( "~params.getStringParam(PeformanceQueue) = " + performanceQueue);


//	Schema Query
	schemaQuery = params.getStringParam("SchemaQuery");
	super.tracer.trace( "~params.getStringParam(SchemaQuery) = " + schemaQuery);


// Topic Based Audit Logging
	auditTopic = params.getStringParam("AuditTopic");
	super.tracer.trace( "~params.getStringParam(AuditTopic)  = " + auditTopic);

	successTopic = params.getStringParam("SuccessTopic");
	super.tracer.trace( "~params.getStringParam(SuccessTopic) = " + successTopic);


	messageSelector = params.getStringParam("MessageSelector");
	super.tracer.trace( "~params.getStringParam(MessageSelector) = " + messageSelector);




    // Picks the first driver-filter element whose type attribute is empty or "publisher"; DOM
    // getAttribute returns an empty string for a missing attribute, so an untyped filter also
    // qualifies.
    NodeList nodes = doc.getElementsByTagName( "driver-filter" );

    int i = 0;
    Element filterElement = null;
    // The loop relies on NodeList.item returning null past the last index, which ends the search.
    while ( (filterElement = (Element)nodes.item(i++)) != null ) {
        String type = filterElement.getAttribute("type");
        if ( type.length() == 0 || type.equals("publisher") ) {
            filter = new DriverFilter(filterElement);
            break;
        }
    }

    // Falls back to an empty filter so later code never finds filter null.
    if ( filter == null )
        filter = new DriverFilter();

    // Reports success whether or not a filter was found.
    return createSuccessDocument();
}


/**
    Receives a JMS message, publishes its content to the engine and
    commits the receiving session.
 */
public synchronized void onMessage(  Message jmsMessage )
{

// Cleared on each message; only the disabled start-up delay block below ever sets it.
delayed = false;

// Start-up delay, currently disabled
if(false)
{
super.tracer.trace( "Sleeping for 10 seconds to allows the Dirxml Engine to initialize before processing Message", 3);
 	try
       {
               Thread.sleep(10000);
       }
        catch (InterruptedException e)
        {
         	super.tracer.trace(e.toString(), 3);
    	}
  	delayed = true;
}


// Stays null for stream and object messages, which are only traced and never sent to the engine.
String DocumentString = null;

// Counted before the type dispatch, so the total includes messages that fail or are of an
// unhandled type, and the average in the metrics covers them too.
TotalNumberofMessages = TotalNumberofMessages + 1;

// Start of this message's timing window; processMessageText closes it, and addTimingProperties
// reports it on audit messages.
MessageProcessingStartTime = System.currentTimeMillis();

super.tracer.trace( "~onMessage() called" );

try
   {
	// If extraction throws, Header keeps the empty value that the end of the previous call left,
	// so the body is still processed without headers.
	Header = GetStringHeaders(jmsMessage);
	}

catch(JMSException e)
{
	super.tracer.trace("On Message Header Retrieval Exception:" + e.toString());
}


// The echo goes out before the body is processed, so it is sent even when processing later fails;
// because it uses the transacted queue session, it becomes visible at the commit below.
try
{
// Send Acknowledgement Queue
	sendReplyMessage( jmsMessage, ackqueue$, ackheader$);
}
catch ( JMSException jx )
{
  	super.tracer.trace("Acknowledgement Queue Exception :" + jx.toString());
}


// Dispatch on the concrete message type; only the text, bytes and map types produce a document for
// the engine.
if ( jmsMessage instanceof TextMessage )
{
	try
	{
		super.tracer.trace("Message Type Text");
    	DocumentString = ((TextMessage)jmsMessage).getText();
		super.tracer.trace("Message Text is :" + DocumentString);
		super.tracer.trace("Message header is :" + Header);
		// On the oracle path the sessions are committed here, before processing, and again after
		// the type dispatch.
		if(vendor.equalsIgnoreCase("oracle"))
			OracleAckandCommit(jmsMessage);

		super.tracer.trace("Before sendget Type Text");

		// A text body equal to "<Performance Metrics/>" ignoring case is answered with the metrics
		// document sent to performanceQueue instead of going to the engine; it changes neither the
		// success nor the error counter.
		if(DocumentString.equalsIgnoreCase("<Performance Metrics/>"))
		{
 			 sendAuditMsg( getPerformanceMetrics(), performanceQueue);
		}
		else
		{
    			processMessageText(DocumentString);
		}

	        super.tracer.trace("After send JMSMessage to Dirxml");
  	}
      catch (JMSException ex)
      {
                super.tracer.trace("~ JMS Text Exception" + ex.getMessage());
      }
}
else if(jmsMessage instanceof BytesMessage)
	{
      	try
	      {
	      System.out.println("byte messages");
          	// Returns the whole body as hexadecimal text inside an nds input element.
          	DocumentString = readBytesMessage(jmsMessage, index, Delimiters);

           super.tracer.trace("~(byte): " + DocumentString );

             processMessageText(DocumentString);

           }
	      	catch ( JMSException ex )
	      {
        		super.tracer.trace("~" + ex.getMessage());
       	}//byte messages
	}
	else if(jmsMessage instanceof MapMessage)
		{
	    	try
	      {
	        super.tracer.trace("Message type of Map Message");
            DocumentString = getStringFromMapMessage(jmsMessage);

            // The map content is wrapped in a MapMessage element so that one root element reaches
            // the engine.
            DocumentString = "<MapMessage>" + DocumentString +"</MapMessage>";


	        super.tracer.trace("Map Message:"+ DocumentString);

		  processMessageText(DocumentString);
         }
		catch ( Exception ex )
		{

        	super.tracer.trace("~" + ex.getMessage());
       	}

	}
	else if(jmsMessage instanceof StreamMessage)
	{
	    // Stream and object bodies are only traced; no document reaches the engine, and the commit
	    // below still consumes the message.
	    try
	      {
        	    super.tracer.trace("Message type of Stream Message");
	      }
	      catch (Exception ex)
	      {
        	    super.tracer.trace("~" + ex.getMessage());
	      }
	}
	else if(jmsMessage instanceof ObjectMessage)
	{
	    try
	      {
        	    super.tracer.trace("Message type of Object Message");
	      }
	      catch (Exception ex)
	      {
            super.tracer.trace("~" + ex.getMessage());
	      }
	}

		super.tracer.trace("Before JMS Commmit Logic");

	try
  	{
  	    // Chooses the commit routine by vendor; either way the receive and any acknowledgement or
  	    // audit sends made on the same session become final together.
  	    if(vendor.equalsIgnoreCase("oracle"))
  			OracleAckandCommit(jmsMessage);

	    else
		{
		super.tracer.trace("Standared JMS Ack and Commmit");
	       	StandardJMSAckamdCommit(jmsMessage);
	 	}

  	}
	catch(JMSException jx)
	{
  	super.tracer.trace("JMS Exeption" + jx.toString() );
	}


// Bring in errors after they have been packaged and added to the error document
	if( processerr$!= null && resubmitDocument != null)
	{

		super.tracer.trace(" Processing Resubmit Request" );

// Add Orig Document to the Packaged Errors
	 	resubmitDocument = "<Error>" + errorDetails +  "<Originalmessage>" + DocumentString + "</Originalmessage></Error>";

 		XmlDocument dsq =
						new XmlDocument( resubmitDocument );

		super.tracer.trace( "Resubmitted xmldoc" + dsq.getDocumentString() );
		// The result of the resubmission is discarded.
		commandProcessor.execute( dsq, this ).getDocumentString();
	}

	// Cleared so the next message does not inherit these headers.
	Header = "";
}

public XmlDocument query(XmlDocument queryXmlDoc)
{

	super.tracer.trace("Jms Driver query");
	String results = "";
	String queryDocumentStr = queryXmlDoc.getDocumentString();

	super.tracer.trace("Raw Query document is   :" + queryDocumentStr);

	super.tracer.trace("sending document to query queue");

	try
    {
		// With no query queue configured, no request is sent and results stays an empty string.
		if ( QueryQ$ != null)
		{
			// A fresh temporary queue per query means only the reply to this request can arrive
			// there; queueSession must already exist, so start has to have set up the receiver.
			TemporaryQueue dsq_queue = queueSession.createTemporaryQueue();

			QueueReceiver qs_recQuery	= queueSession.createReceiver(dsq_queue);
			Message replyMsg;
			try
			{
		    // Send Query Message, the reply is expected on the temporary queue
			sendQueryMsg(queryDocumentStr, QueryQ$, dsq_queue);
			// The session is transacted, so without this commit the request would not be delivered
			// until a later commit and the wait below would time out.
			queueSession.commit();

   			// Retrieve Query Reply Message
        	replyMsg= qs_recQuery.receive( QueryTimeOut);
			}
			finally
			{
			// Closing the receiver and deleting the temporary queue in finally frees them even
			// when the send or the receive throws.
			qs_recQuery.close();
			dsq_queue.delete();
			}

			// receive returns null when QueryTimeOut, in milliseconds, passes without a reply;
			// null fails this test, so the query yields an empty result. With the default of 10,
			// the wait is 10 ms.
			if( replyMsg instanceof TextMessage)
   			{
                results = ((TextMessage)replyMsg).getText();
		   }
		 	else
		   {
	 			super.tracer.trace("Query Reply Message is Invalid Type It must of a type text message");
		   }
      	}
	}
	catch( JMSException ex)
 	{
    	super.tracer.trace( "Exception on Query Send Message" + ex.toString());
	}

	// Built from whatever text came back, which is an empty string on timeout, on a non-text reply
	// or on a JMS failure.
	XmlDocument queryDoc = new XmlDocument(results);

	// Pass-through discards the queue reply entirely and lets the command processor answer the
	// original query document.
	if(queryPassthrough)
    {
         queryDoc = commandProcessor.execute(queryXmlDoc, this);
    }

	super.tracer.trace( queryDoc.getDocumentString());

	return queryDoc;
}

// Send and Log Messages For Audit, Performance
public void SendJMSByteMsg (String writebyte, String TopicName) throws JMSException
{
	    // Throws when there is no queue connection; on the "bea" path a failed lookup is only
	    // traced and q stays null.
	    Queue q = null;

	if (queueConnection != null)
	{
		super.tracer.trace("~ Creating JMSQueueSession");

		super.tracer.trace("~ Byte Creating JMSQueue for " + TopicName );

		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    q = (Queue)context.lookup(TopicName);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}
		else
		{

			q = queueSession.createQueue(TopicName);
		}

		super.tracer.trace("~ Creating JMSQueueSender");

		QueueSender qs = queueSession.createSender(q);

	  	BytesMessage datamsg = queueSession.createBytesMessage();
	    // String.getBytes uses the platform default charset, so the bytes depend on the JVM's
	    // default encoding.
	    datamsg.writeBytes(writebyte.getBytes());

		// Persistent delivery so the logged message survives a provider restart.
		qs.setDeliveryMode(DeliveryMode.PERSISTENT);
	    super.tracer.trace("~ " + TopicName);
		qs.send(datamsg);

		qs.close();
	    super.tracer.trace("~, qsend");
  	}
	else
	{
		throw new JMSException("~");
   	}
}


/**
    Processes a message to create the published XDS document and sends
    an audit message with the result.

    @param  source  the string containing the message.

    @return the reply of the command processor. The resubmit document
    kept for the message has the form:
    <pre>
     &lt;Error&gt;
            &lt;StatusReport&gt; ... &lt;/StatusReport&gt;
            &lt;Originalmessage&gt;
                &lt;nds&gt; ...  &lt;/nds&gt;
            &lt;/Originalmessage&gt;
        &lt;/Error&gt;
    </pre>
 */
private String processMessageText(String source)
{
    // Empty unless the command processor replies, or the NullPointerException path builds an error
    // document.
    String returnDoc = "";

    // Receive time in milliseconds; it is appended to the strings when a correlation id is
    // configured.
    long msgdate = System.currentTimeMillis();

	// The shim itself is passed to execute as the query processor for the engine's callbacks.
	JMSDirXMLPublicationShim localpubshim = this;

try{

	super.tracer.trace("Header$:" + header$);

	// Wraps the body and the headers under one root; for example body "<a/>" with Header
	// "<JMSType>t</JMSType>" becomes "<JMSHeader><a/><JMSType>t</JMSType></JMSHeader>". This also
	// appends the end tag to the Header field itself, which onMessage clears afterwards.
	if(header)
	{
		Header = Header + "</JMSHeader>";

		source =  "<JMSHeader>" + source + Header;

		super.tracer.trace("Message with JMSHeaders$:" + source);
	}

   XmlDocument dsq = new XmlDocument( source );
	super.tracer.trace("DirXmlDoc String Reprenstation :" + dsq.getDocumentString() );

  	// The engine's reply is the status document that parseErrorStatus inspects below.
  	XmlDocument disp = commandProcessor.execute( dsq, localpubshim );
	returnDoc = disp.getDocumentString();

	super.tracer.trace("~Output Messages is : " + returnDoc );

	// The suffix is added after execution, so the engine never sees it; it only appears in the
	// resubmit and audit documents.
	if(correlationId != null)
	{
		source = source + "|" + msgdate;
		returnDoc = returnDoc + "|" + msgdate;
	}

	// Cleared before parsing so the status reports of an earlier message are not carried over.
	errorDetails = "";
	// Returns "Success" when no leading status has any other level; otherwise it returns the last
	// non-success level it found.
	String ReturnedErrorStatus = parseErrorStatus(returnDoc);
	ReturnedErrorStatus.toLowerCase();

	super.tracer.trace("Packaged Error doc is :" + errorDetails );

	// Stored on every processed message, successful or not, and sent as the audit payload below.
	resubmitDocument =  "<Error>" + errorDetails +  "<Originalmessage>" + source + "</Originalmessage></Error>";

	super.tracer.trace("Returned error status is  :" + ReturnedErrorStatus );
	super.tracer.trace("Resubmit Document is  :" + resubmitDocument );

    // On success the audit queue and the success topic receive the document; otherwise the
    // tracking queue and the audit topic do.
    if( ReturnedErrorStatus.equalsIgnoreCase("success") )
	{
		TotalSuccessMessages = TotalSuccessMessages + 1;

		// Closes the timing window; the difference from MessageProcessingStartTime is added to the
		// total and stamped on the audit messages.
		MessageProcessingEndTime = System.currentTimeMillis();

		TotalMessageProcessingTime = TotalMessageProcessingTime + (MessageProcessingEndTime - MessageProcessingStartTime);

		 super.tracer.trace("send audit message to the Audit Queue");
		try
		{
	    	// Audit failures are only traced; they change neither the counters nor the returned
	    	// document.
	    	sendAuditMsg(resubmitDocument,auditQueue);
		}
		catch(JMSException jx)
 		{
		   super.tracer.trace("JMS  Audit Exception : " + jx.toString());
		}
		try
		{
		   sendTopicAuditMsg(resubmitDocument,successTopic);
		}
		catch(JMSException jx)
 		{
		    super.tracer.trace("JMS  Audit Exception : " + jx.toString());
		}

    }
    else
    {
		// Any level other than success, including "error", "warning" or an unrecognised value,
		// lands here.
		TotalErrorMessages = TotalErrorMessages + 1;

		MessageProcessingEndTime = System.currentTimeMillis();

		TotalMessageProcessingTime = TotalMessageProcessingTime + (MessageProcessingEndTime - MessageProcessingStartTime);

		super.tracer.trace("send audit message to Tracking Queue");

		try
		{
		    sendAuditMsg(resubmitDocument,trackingQueue);
		}
      	catch (JMSException e)
		{
		   super.tracer.trace("JMS Audit Exception : "+e.toString() );

		}

		try
		{
		    sendTopicAuditMsg(resubmitDocument,auditTopic);
		}
      	catch (JMSException e)
		{
		   super.tracer.trace("JMS  Audit Exception : "+e.toString() );

		}

   	}

    }
	catch(NullPointerException Snull)
 	{
	// Catches a NullPointerException from anywhere in the try block, for example when
	// commandProcessor is still null or a configured value is missing.
	TotalErrorMessages = TotalErrorMessages + 1;

		MessageProcessingEndTime = System.currentTimeMillis();

		TotalMessageProcessingTime = TotalMessageProcessingTime + (MessageProcessingEndTime - MessageProcessingStartTime);

			// Builds a synthetic error reply that carries the exception text as its status, so
			// that parseErrorStatus fills errorDetails just as it would for a real engine reply.
			returnDoc = "<nds dtdversion=\"1.1\" ndsversion=\"8.x\"><source><product version=\"1.1\">DirXML</product><contact>Novell, Inc.</contact></source><output><status event-id=\"0\" level=\"error\">" + Snull.toString() + "</status></output></nds>";
			parseErrorStatus(returnDoc);

				// source may already carry the header wrapping, and the correlation suffix when
				// the exception came after it was added.
				resubmitDocument = "<Error>" + errorDetails +  "<Originalmessage>" + source + "</Originalmessage></Error>";
				super.tracer.trace("Packaged Error doc is :" + errorDetails );

			if(correlationId != null)
			{
				returnDoc = returnDoc + "|" + msgdate;
			}

							try
							{
    						  // On this path the document goes to auditQueue and auditTopic rather
    						  // than to the tracking queue.
    						  sendAuditMsg(resubmitDocument,auditQueue);
							}
							catch (JMSException jx)
   							{
   							  super.tracer.trace("JMS Success Audit Exception : "+ jx.toString() );

   							}

   							try
							{
    						  sendTopicAuditMsg(resubmitDocument,auditTopic);
							}
							catch (JMSException jx)
   							{
   							  super.tracer.trace("JMS  Audit Exception : "+ jx.toString() );

   							}

	}

return returnDoc;

}

/* *********************************************************************************
Query RespondQueue Connection Section
Queue Connection Generic
*/

public String sendQueryMsg(String queryDoc, String TopicName, Destination dsq_queue) throws JMSException
{
	// This local shadows the correlationId field; the method returns the provider-assigned message
	// id of the request.
	String correlationId = "";
	Queue q = null;

	if (queueConnection != null)
	{
	    super.tracer.trace("Query Creating JMSQueue for " + TopicName );

		// On the "bea" path a failed lookup is traced and q stays null.
		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    q = (Queue)context.lookup(TopicName);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}
		else
		{

			q = queueSession.createQueue(TopicName);
		}

	    super.tracer.trace("~ Creating JMSQueueSender");

	    QueueSender qs = queueSession.createSender(q);

		if(jmsclient$ != null && jmsclient$.equalsIgnoreCase("MQ"))
		{
			MQQueue mq = (MQQueue)q; //cast queue to MQQueue
			mq.setTargetClient(1); // Configure the target client format.
		}

	    TextMessage txtmsg = queueSession.createTextMessage();

	    txtmsg.setText(queryDoc);

		txtmsg.setJMSCorrelationID( txtmsg.getJMSCorrelationID());

	    // Tells the responder to answer on the temporary queue that query is listening on.
	    txtmsg.setJMSReplyTo(dsq_queue);

	    // Non-persistent, since a query request is of no use after the caller's timeout.
	    qs.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
	    super.tracer.trace(TopicName );
		// On the transacted session this send stays pending until the caller commits.
		qs.send(txtmsg);
	    qs.close();
	    super.tracer.trace("`"+txtmsg.toString() );
		// JMSMessageID is assigned by the provider during send, so it is read only afterwards.
		correlationId = txtmsg.getJMSMessageID();

  	}
  	else
	{
		throw new JMSException("~");
	}
	return correlationId;
}

public void sendAuditMsg(String dsqerr, String qname) throws JMSException
{
	// A null queue name means the message is skipped with a trace; a null connection throws
	// instead.
	Queue qErrs = null;
	super.tracer.trace("Entering Send Audit Message");

	if (queueConnection != null)
	{
		if( qname == null)
		{
    		super.tracer.trace(" The Queue is Null");
		}
		else
		{

		super.tracer.trace("~ Audit Creating JMSQueue for : " + qname );

  		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    qErrs = (Queue)context.lookup(qname);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}

	  	else
	  	{
	  		// On non-"bea" vendors the destination is created by name from the shared queue
	  		// session.
	  		qErrs = queueSession.createQueue(qname);
	  	}
		super.tracer.trace("After Audit Q Session");

		super.tracer.trace("Audit jmsclient :"+ jmsclient$);

		if(jmsclient$ != null && jmsclient$.equalsIgnoreCase("MQ"))
		{
			MQQueue mqErrs = (MQQueue)qErrs; //cast queue to MQQueue
			mqErrs.setTargetClient(1); // Configure the target client format.
		}
		super.tracer.trace("~ Creating JMSQueueSender");

		QueueSender qsErrSend = queueSession.createSender(qErrs);
		// Stamps the current message's start time, end time and duration on the audit message.
		TextMessage msg = addTimingProperties(queueSession.createTextMessage());


		msg.setText(dsqerr);
		qsErrSend.setDeliveryMode(DeliveryMode.PERSISTENT);
		// Sent on the transacted queue session, so the audit message appears only when onMessage
		// commits, together with the consumed message.
		qsErrSend.send(msg);

		qsErrSend.close();

		super.tracer.trace("Checking Audit SEnd Message"+ msg.toString() );

		}
  	}
	else
	{
		throw new JMSException("~JMS Queue Connection is Null");
   	}
}

public void sendTopicAuditMsg(String dsqerr, String qname) throws JMSException
{
	// Same flow as sendAuditMsg but on topicSession, which exists only after start has set up the
	// topic subscriber.
	Topic tErrs = null;
	super.tracer.trace("Entering Send Topic Audit Message");

	if (topicConnection != null)
	{
		if( qname == null)
		{
    		super.tracer.trace(" The Topic is Null");
		}
		else
		{

		super.tracer.trace("~ Audit Creating JMS Topic for : " + qname );

  		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    tErrs = (Topic)context.lookup(qname);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}

	  	else
	  	{
	  		tErrs = topicSession.createTopic(qname);

	  	}
		super.tracer.trace("After Create Audit Topic");

		super.tracer.trace("Audit jmsclient :"+ jmsclient$);

		if(jmsclient$ != null && jmsclient$.equalsIgnoreCase("MQ"))
		{
			MQTopic mqErrs = (MQTopic)tErrs; //cast Topic to MQTopic
			mqErrs.setTargetClient(1); // Configure the target client format.
		}
		super.tracer.trace("Creating JMS Topic Publisher");

		// A new publisher is created for each call and closed right after the publish.
		TopicPublisher qsErrSend = topicSession.createPublisher(tErrs);
		TextMessage msg = addTimingProperties(topicSession.createTextMessage());


		msg.setText(dsqerr);
		qsErrSend.setDeliveryMode(DeliveryMode.PERSISTENT);
		qsErrSend.publish(msg);

		qsErrSend.close();

		super.tracer.trace("Checking Audit Topic Publish Message"+ msg.toString() );

		}
  	}
	else
	{
		throw new JMSException("~JMS Topic Connection is Null");
   	}

}


// Send Acknowledgement Reply Messages
public void sendReplyMessage(Message msg, String qname, String Ack_Header) throws JMSException
{
	// Echoes a received message to qname; a null qname skips the send and a null connection
	// throws.
	Queue qError = null;
	super.tracer.trace("Entering Acknowledgement Reply Messag"+ msg.toString());
	super.tracer.trace("Entering Send Reply Message");

	if (queueConnection != null)
	{
	    if(qname == null)
	    {
	    	super.tracer.trace(" The Queue is Null");
	    }
	    else
	    {
	    	super.tracer.trace("~ Send Acknowledgement Creating JMSQueue for " + qname );

		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    qError = (Queue)context.lookup(qname);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}

	  	else
	  	{

			qError = queueSession.createQueue(qname);
		}

		super.tracer.trace("After Acknowledge Q Session");

		super.tracer.trace("Acknowledge jmsclient :"+ jmsclient$);

		if(jmsclient$ != null && jmsclient$.equalsIgnoreCase("MQ"))
		{
			MQQueue mq$err = (MQQueue)qError; //cast queue to MQQueue
			mq$err.setTargetClient(1); // Configure the target client format.
		}


	  	super.tracer.trace("~ Creating Acknowledge JMS QueueSender");

	    QueueSender qs = queueSession.createSender(qError);

	    Message msgErrs = queueSession.createMessage();

		 msgErrs = msg;

		// The received message itself is what gets sent, with its correlation ID replaced by the
		// value of the string property named by Ack_Header.
		msgErrs.setJMSCorrelationID(msg.getStringProperty(Ack_Header)); // correlation id is taken from the configured header property

	    qs.setDeliveryMode(DeliveryMode.PERSISTENT);
		// Persistent delivery on the transacted queue session, so the echo becomes visible at the
		// next commit.
		qs.send(msgErrs);
	    qs.close();
	    super.tracer.trace("After Acknowledgement Reply Messag"+ msgErrs.toString() );

		}
  	}
  	else
	{
		throw new JMSException("~JMS Queue Connection is Null");
   	}
}

/**
 * Sets the queue connection used by the shim
 */
void setQconn(QueueConnection qc)
{
    // Replaces the connection without touching sessions or receivers; start or a reconnect builds
    // those.
    queueConnection = qc;
}
/**
 * Set up queue monitor instances (queue, message listener and receiver)
 */
public void setQrec_name() throws JMSException
{
	// Throws when no connection is set; otherwise this replaces queueSession and queueReceiver.
	if( queueConnection == null)
	{
	throw new JMSException("~");
	}

	super.tracer.trace("Queue Session");
	// Transacted session, so the acknowledge mode has no effect and messages count as consumed
	// only when the session commits.
	queueSession = queueConnection.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);

	Queue qrec = null;

	super.tracer.trace("Settting Up Queue Connection");

  	if (vendor.equalsIgnoreCase("bea"))
  	{
      	 try{
      		 qrec = (Queue)context.lookup(receiveQueue);
      	}catch(Exception iex){
      	  	super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
      	}

  	}

  	else
  		{
  		// On non-"bea" vendors the receive queue is created by name.
  		qrec = queueSession.createQueue(receiveQueue);
  	}

	super.tracer.trace("queue start");

	// The connection is started before the listener is registered; deliveries begin as soon as
	// setMessageListener returns.
	queueConnection.start();

	super.tracer.trace("Setup Queue Reciverc");
	// The configured selector filters which queue messages reach onMessage.
	queueReceiver = queueSession.createReceiver(qrec,messageSelector);

	// From here on onMessage runs on the provider's delivery thread for every matching message.
	queueReceiver.setMessageListener(this);
	queueReceiver.getMessageSelector();

	super.tracer.trace("~,Set Q Rec Name End");
}

public void OracleQrec_name() throws JMSException {

	Queue oQue = null;

	// Requires the oracle connection; this replaces queueSession with a transacted session taken
	// from it.
	if( oracleQueueConnection == null)
	{
		super.tracer.trace("Oracle Queue Connection is Null");
		throw new JMSException("~");
	}

	super.tracer.trace("~ Oracle Qeueue qsess");
	queueSession = oracleQueueConnection.createQueueSession(true,Session.AUTO_ACKNOWLEDGE);

	super.tracer.trace("Oracle Queue table : User"+authenticationId);

	((AQjmsSession)queueSession).getQueueTable(queueSchema,queueTableName);

	super.tracer.trace("~, oQue");
	// Looks the receive queue up by schema and name through the provider session instead of
	// creating it.
	oQue = ((AQjmsSession)queueSession).getQueue(queueSchema,receiveQueue);

	super.tracer.trace("Oracle queue start");

	oracleQueueConnection.start();

	super.tracer.trace("Oracle qrec");

	// No message selector is applied on this path.
	queueReceiver = queueSession.createReceiver(oQue);


try{

	oracleRecReady = false;

	// A failure to register the listener is only traced, leaving a receiver that delivers nothing
	// to onMessage.
	queueReceiver.setMessageListener(this);

	super.tracer.trace("Oracle Queue Recieve Set Message Listener");
}catch(JMSException jex)
{
	super.tracer.trace("Message Listener :"+jex.toString());

}
}


public XmlDocument start(XmlCommandProcessor cmdProc)
{

    // Stored before any listener exists, so no delivery can reach processMessageText before the
    // command processor is known.
    commandProcessor = cmdProc;
    super.tracer.trace( "start" );

// The listeners are set up here, once the command processor is known, so no message reaches
// onMessage before it can be passed on.
//Set Parameters for Topic Based Publication
 try
    {
	if(topicConnection == null)
		super.tracer.trace( "~Topic Connection is null" );

        super.tracer.trace( "tconn" + topicConnection );
	super.tracer.trace( "tpub$  :" + publishTopic );

        // A topic subscriber is set up only when a connection exists and the publish topic is
        // non-empty.
        if( topicConnection != null && publishTopic != null && !publishTopic.equals("") )
        {
		if( vendor.equalsIgnoreCase("Oracle") )
		{
			super.tracer.trace("oracle publisher topic");
			setOracleTpub_objs();
		}
		else
		{
       		setTpub_objs();
        }
        }
    }
    catch (Throwable e)
    {
	super.tracer.trace("Fatal Jms  Exception - " + e.getMessage());
    }

	// The queue receiver is set up only when both a receive queue name and a queue connection are
	// present.
	if (receiveQueue != null && queueConnection != null)
	{
        super.tracer.trace( "Connection to queue:" + receiveQueue );

	    try
	    {
			if( vendor.equalsIgnoreCase("ORACLE"))
			{
				super.tracer.trace("Oracle Qrec name");
				OracleQrec_name();
			}
			else
			{
				setQrec_name();
			}
		}
	    catch(JMSException e)
		{
		 	super.tracer.trace("Fatal Jms  Exception - " + e.getMessage());
			synchronized(this) { notifyAll(); }
		}
	}

	// Standard polling logic
	while(!shutdown)
	{
		try
        {
			synchronized(semaphore)
			{
			    // Example: SubSetReconnectFlag sets the flag without notifying, so the loop sees
			    // it at its next wake, up to 10 s later, waits another 10 s, then rebuilds; the
			    // rebuild therefore happens 10 to 20 s after the flag is set.
			    if( reconnectPending  )
	            {
    	            super.tracer.trace("Waiting for JMS Provider to Establish Connection Resources (10 Seconds)");
    	            // wait releases the semaphore lock, so stop can still acquire it and notify
    	            // during this pause.
    	            semaphore.wait(10000);
					// Cleared before the rebuild, so a failed rebuild is not retried until the
					// flag is set again.
					reconnectPending = false;

				//setup up the connection Receiver
				if (receiveQueue != null && queueConnection != null)
				{
        		super.tracer.trace( "Connection to queue:" + receiveQueue );

			    try
                {
				if( vendor.equalsIgnoreCase("ORACLE"))
				{
						super.tracer.trace("Oracle Qrec name");

						OracleQrec_name();
				}
				else
				{
					setQrec_name();
				}
			    }
          		catch(JMSException jx)
				{

				super.tracer.trace("Fatal Jms  Exception - " + jx.getMessage());
				synchronized(this) { notifyAll(); }
				}
				} // END of IF RecQueue && QConn and Not NULL

				// The topic connection is replaced on reconnect too, so the topic subscriber is
				// set up again on the new one.
				if (topicConnection != null && publishTopic != null && !publishTopic.equals(""))
				{
				try
				{
					if( vendor.equalsIgnoreCase("Oracle"))
						setOracleTpub_objs();
					else
						setTpub_objs();
				}
				catch(JMSException jx)
				{
				super.tracer.trace("Fatal Jms  Exception - " + jx.getMessage());
				}
				}
	            	}

            // Timed wait so the loop rechecks shutdown and the reconnect flag at least every ten
            // seconds.
            semaphore.wait(10000);
     		}
		}
		catch( InterruptedException ix )
		{
			super.tracer.trace(ix.toString());
        }
	}

    super.tracer.trace( "stopping" );
    // Reached only after stop has set shutdown.
    return createSuccessDocument();
}

/* ********************************************************************************
    Topic  Connection methods/Section
*/

/*
 * Sets the topic connection used by the shim
 */
void setTconn(TopicConnection tc)
{
    // Replaces the connection without rebuilding the subscriber; start or a reconnect does that.
    topicConnection = tc;
}

public void setTpub_objs() throws JMSException {
	if(topicConnection == null)
  	{
		throw new JMSException("~subscriber topic connection");
  	}

    super.tracer.trace("~, topic session sub tsess");
	// Replaces topicSession with a new transacted session, which the commit helpers then commit
	// after each message.
	topicSession = topicConnection.createTopicSession(true,
			 Session.AUTO_ACKNOWLEDGE);

	Topic tpub = null;
	super.tracer.trace("~Publisher create jms topic"+ publishTopic);
  	if (vendor.equalsIgnoreCase("bea"))
  	{
      		 try{
      		 	tpub = (Topic)context.lookup(publishTopic);
      		}catch(Exception iex){
	 	    	super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
	 		}

  	}

  	else
  	{
  			// On non-"bea" vendors the topic is created by name from the new session.
  			tpub = topicSession.createTopic(publishTopic);
  	}

  	super.tracer.trace("~subscription create jms topic"+ publishTopic);

   	// Non-durable subscriber, so it receives only messages published while it is active.
   	topicSubscriber = topicSession.createSubscriber( tpub  );

	// Topic messages now arrive at the same synchronized onMessage as queue messages.
	topicSubscriber.setMessageListener( this );
	super.tracer.trace( "~, tpub "+ topicSubscriber.toString() );

}


/*
 * Add additional message listener after init.
 */
public void setOracleTpub_objs() throws JMSException
{
    	if(topicConnection == null)
    	{
		throw new JMSException("~subscriber topic connection");
  	}

	super.tracer.trace("topic session sub tsess");

	topicSession = topicConnection.createTopicSession(true,
			Session.AUTO_ACKNOWLEDGE);

    	Topic T_from_db = null;

  	super.tracer.trace("~Publisher create jms topic"+ publishTopic);

	// The topic is looked up with authenticationId as its owner.
	T_from_db = ((AQjmsSession)topicSession).getTopic(authenticationId,publishTopic);

	super.tracer.trace("Publisher Topic Set");

   	topicSubscriber = topicSession.createSubscriber( T_from_db  );

	topicSubscriber.setMessageListener( this );

	// The connection is started after the listener is registered, so delivery begins only once
	// onMessage is in place.
	topicConnection.start();
	super.tracer.trace( "~, tpub "+ topicSubscriber.toString() );

}

// Oracle Acknowledgement and Committs

public void OracleAckandCommit(Message msg) throws JMSException
{

 	// Commits the topic session whenever one exists; the queue session is committed only when the
 	// oracle connection is also present.
 	if(topicSession != null)
	{
		msg.acknowledge();

		topicSession.commit();
    }
	if(oracleQueueConnection != null && queueSession != null)
	{

	 	 super.tracer.trace("Oracle Message Acknowledgement");
 		 super.tracer.trace("Oracle session committ");

		// Commits the receive together with any acknowledgement and audit sends made on this
		// session.
		queueSession.commit();

	}

}

public void StandardJMSAckamdCommit(Message msg) throws JMSException
{

 	// The topic session is committed whether the message came from the queue or from the topic.
 	if(topicSession != null)
	{
		super.tracer.trace( " Topic Session Check" + topicSession.toString());

		topicSession.commit();
    }
	if(queueSession != null)
	{

	  	super.tracer.trace("Queue Session Check" + queueSession.toString());
 		super.tracer.trace("Standard Message Acknowledgement");
	 	super.tracer.trace("Queue Session Check" + queueSession.toString());
 		 // For the "TibcoJMS" vendor the message is also acknowledged before the commit.
 		 if(vendor.equalsIgnoreCase("TibcoJMS"))
 		 msg.acknowledge();
 		 super.tracer.trace("Standard session committ");

		// The commit is what consumes the message and releases the echo and audit messages sent on
		// this session.
		queueSession.commit();

	}

}


// Extracting Standard JMSHeaders
String GetStringHeaders(Message m) throws JMSException
{

		String prop = null;
		String ReturnedHeaders = "";
	    // These are read before the try block, so a failure here propagates to onMessage as a
	    // JMSException.
	    int msgpriority = m.getJMSPriority();
	    long msgexpire = m.getJMSExpiration();
	    long msgtimestamp = m.getJMSTimestamp();
		m.getJMSDestination();

		 try
		 {
			// Each value is escaped, so characters such as < or & in an id cannot break the XML
			// that goes to the engine.
			ReturnedHeaders = ReturnedHeaders +  "<JMSMessageID>" + escapeXmlText(m.getJMSMessageID()) +
								 "</JMSMessageID>";

			ReturnedHeaders = ReturnedHeaders +  "<JMSType>" + escapeXmlText(m.getJMSType()) +
								 "</JMSType>";

 			ReturnedHeaders = ReturnedHeaders +  "<JMSPriority>" + Integer.toString(msgpriority) +
								 "</JMSPriority>";

 			ReturnedHeaders = ReturnedHeaders +  "<JMSExpiration>" + Long.toString(msgexpire) +
								 "</JMSExpiration>";

 			ReturnedHeaders = ReturnedHeaders +  "<JMSTimeStamp>" + Long.toString(msgtimestamp) +
								 "</JMSTimeStamp>";

			// Each application property becomes one element named after the property.
			Enumeration propertyNames = m.getPropertyNames();

			while(propertyNames.hasMoreElements())
			{

				Object name = propertyNames.nextElement();

				super.tracer.trace(name.toString());

				if(name instanceof String)
				{
  					prop = (String) name;

     				if( prop != null )
     				{
      					// JMS converts numeric and boolean properties to strings on request, so
      					// this branch handles any property; for example region " east " yields
      					// "<region>east</region>". The property name is used as the element name
      					// without escaping.
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + escapeXmlText(m.getStringProperty(prop).trim()) +
									 "</" + prop + '>'  ;
     				}

					super.tracer.trace("Header String value  :"+ m.getStringProperty(prop).trim());

 				 }
				else if (name instanceof Integer)
				{
				  	prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Integer.toString(m.getIntProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

				 }
				else if (name instanceof Long)
				{
				  	prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Long.toString(m.getLongProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

				 }
				else if (name instanceof Short)
				{
  					prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Short.toString(m.getShortProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

 				 }
				else if (name instanceof Double)
				{
				  	prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Double.toString(m.getDoubleProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

				 }
 				else if (name instanceof Float)
				{
  					prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Float.toString(m.getFloatProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

				 }
  				else if (name instanceof Boolean)
				{
  					prop = (String) name;
     				if( prop != null )
     				{
      					ReturnedHeaders = ReturnedHeaders +  '<' + prop + '>' + Boolean.toString(m.getBooleanProperty(prop)) +
									 "</" + prop + '>'  ;
     				}

  				 }

			} // Additional Properties Enum


			// The cast requires the reply-to destination, when present, to be a Queue; its name is
			// added as JMSReplyToQueue.
			Queue rplyQue = (Queue)m.getJMSReplyTo();
			 if(rplyQue != null)
			 {

				String rQueue = rplyQue.getQueueName();
				ReturnedHeaders = ReturnedHeaders + "<JMSReplyToQueue>" + escapeXmlText(rQueue.trim()) + "</JMSReplyToQueue>";
			 }
			 // The correlation id element is added only when one is set.
			 if(m.getJMSCorrelationID() != null)
			 {
			 	ReturnedHeaders = ReturnedHeaders + "<JMSCorrelationID>" + escapeXmlText(m.getJMSCorrelationID()) + "</JMSCorrelationID>";
			 }

	   	}

		catch (MessageEOFException mx)
	  	{
			// Only an end-of-message exception is caught here; the headers gathered so far are
			// still returned.
			super.tracer.trace("Header Processing Exception" + mx.toString());

	  	}
	 	super.tracer.trace("Returned Header String  :" + ReturnedHeaders);
		return ReturnedHeaders;
}


private String escapeXmlText(String value)
{
	// String.valueOf turns null into "null", so a missing header becomes that text instead of
	// throwing.
	String text = String.valueOf(value);
	StringBuffer out = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++)
	{
		char c = text.charAt(i);
		switch (c)
		{
			// Escapes the five XML special characters; for example "a<b&c" becomes "a&lt;b&amp;c".
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
		}
	}
	return out.toString();
}

private String getPerformanceMetrics()
{
	String perfDoc = null;
	long currenttime = System.currentTimeMillis();
	String  CurrentTime;
	String  UpTime;
	String  StartTime;
	String	TotalMessages;
	String  TotalSuccessMessages$;
	String  TotalErrorMessages$;
	String  AverageMessageProcessingTime;

	String	Status;
// Calculate Average Message Processing Time
	long AverageTime = 0;

	// The guard avoids division by zero. The average uses integer division over every counted
	// message, so 1000 ms over 3 messages gives 333.
	if(TotalMessageProcessingTime >= 1 && TotalNumberofMessages >= 1 )
	{
		AverageTime  = TotalMessageProcessingTime/TotalNumberofMessages;
	}

 	// Stored in the field as well as reported.
 	DriverUptime =  currenttime - DriverStartTime;

	CurrentTime = "<CurrentTime>" + currenttime +
				     "</CurrentTime>";

	UpTime ="<UpTime>" + DriverUptime +
				     "</UpTime>";

	StartTime  = "<StartTime>" + DriverStartTime  +
				     "</StartTime>";

    TotalMessages = "<TotalMessages>" + TotalNumberofMessages +
				     "</TotalMessages>";

	TotalSuccessMessages$ = "<TotalSuccessMessages>" + TotalSuccessMessages +
				     "</TotalSuccessMessages>";

	TotalErrorMessages$ = "<TotalErrorMessages>" + TotalErrorMessages +
				     "</TotalErrorMessages>";

	AverageMessageProcessingTime = "<AverageMessageProcessingTime>" + AverageTime +
				     "</AverageMessageProcessingTime>";

 	// Elements appear in this order: CurrentTime, UpTime, StartTime, TotalMessages,
 	// AverageMessageProcessingTime, TotalSuccessMessages, TotalErrorMessages.
 	Status = CurrentTime + UpTime + StartTime  + TotalMessages  + AverageMessageProcessingTime +
			 TotalSuccessMessages$  + TotalErrorMessages$ ;

	perfDoc =  "<Performance>" +  Status  + "</Performance>";

	return perfDoc;
}


/**
          * Adds the message processing timing properties to an audit message.
          **/
private TextMessage addTimingProperties( TextMessage msg ) throws JMSException
{
	// Uses the fields set for the current message; for example a start of 1000 and an end of 1250
	// give a TotalProcessingTime of 250.
	msg.setLongProperty( "ProcessingStartTime", MessageProcessingStartTime );
	msg.setLongProperty("ProcessingEndTime",MessageProcessingEndTime);
	long processingtime = MessageProcessingEndTime - MessageProcessingStartTime;
	msg.setLongProperty("TotalProcessingTime",processingtime);

return msg;
}


/**
          * Parses a return XDS document for error information.
          * Collects a status report for each leading status element into
          * errorDetails and returns the first level that is not success.
          **/

private String parseErrorStatus(String statusDoc)
{
	 // Parses the engine reply into a DOM so that the status elements under output can be read.
	 XmlDocument dirxml_status = new XmlDocument( statusDoc );
	 Document dom = dirxml_status.getDocument();

	super.tracer.trace( "Get Error : OutPut Document is" + dirxml_status.getDocumentString() );

	String event_id$ = " ";
	String Error$level = " ";

	String Error_status_desc$ = " ";

	// Resets the shared details string; each status found below appends one StatusReport to it.
	errorDetails = " ";
	 String ReturnStatus = "Success";

	 String event$ = "";
	 // Only the first output element is read; without one, the result is "Success" and the details
	 // stay a single space.
	 Element SrcEle  = (Element)dom.getElementsByTagName("output").item(0);

	 if( SrcEle != null && SrcEle.getFirstChild() != null )
     {
			// The scan covers only consecutive status siblings starting at the first child.
			// Whitespace text before the first status, whose node name is #text, ends the scan at
			// once.
			Node child = SrcEle.getFirstChild();

  			// only the leading status elements are examined
  			while (child != null && child.getNodeName().equalsIgnoreCase("status"))
  			{
				super.tracer.trace("Err doc :Status Element in Output Document");

				if (child.getNodeType() == Node.ELEMENT_NODE)
        		{
  					try
  					{
	  					Element e = (Element)child;
						// DOM getAttribute returns an empty string for a missing attribute, so
						// both values are overwritten for every status element.
						if(e.getAttribute( "event-id") != null)
						{
						 	event_id$ = e.getAttribute( "event-id");
							}

	  					if(e.getAttribute( "level") != null)
	  					{
				  			Error$level = e.getAttribute( "level");
						}

						super.tracer.trace("Get Description From Status Document");
          				super.tracer.trace( "Children   :" + child.hasChildNodes());


		  				// The description is taken from the first child's node value. When that
		  				// child has none, the description from the previous status is kept,
		  				// because these variables live outside the loop.
		  				if(child.hasChildNodes() && child.getFirstChild().getNodeValue() != null)
			  			{
						    super.tracer.trace("Error Description Element in Status Document");

			  				Error_status_desc$  = child.getFirstChild().getNodeValue();
						}

		  			    super.tracer.trace("Status Event-ID       is  :" + event_id$ );
		  			    super.tracer.trace("Status Level          is  :" + Error$level );
		  				super.tracer.trace("Status Description   is  :" + Error_status_desc$ );

	  				}
	  				catch( Exception xde)
	  				{
	  	   				super.tracer.trace("Error Processing Exeption :" + xde.toString());

	  			}

          		}

				String level = "Unknown";
 				if(Error$level != "" && Error$level != " " && Error$level != null)
				 	level = Error$level;

				// Any non-success level overwrites ReturnStatus, so a later success status does
				// not reset it; for example statuses success, warning, success return "warning".
				if( !level.equalsIgnoreCase("Success"))
				{
					ReturnStatus = Error$level;
				}

				// Every leading status, including a successful one, produces a StatusReport.
				event$ = BuildResubmitErrorReturnDocument(event_id$ , Error$level, Error_status_desc$ );

         	// For example one error status leaves errorDetails as "
         	// <StatusReport>...</StatusReport>", with the leading space kept from the reset.
         	errorDetails = errorDetails + event$;

		 	child = child.getNextSibling();

		}
	}
 	return ReturnStatus;
}

private String getErrorLevel(Element level$)	throws Exception
{

	// Missing attributes come back as an empty string.
	String Level = level$.getAttribute("level");
	super.tracer.trace("Error Level is :"+ Level);

	return Level;

}

private String getErrorDescription(Element Desc$)	throws Exception
{

	// Throws a NullPointerException when the element has no children; a null node value keeps the
	// previous description.
	if(Desc$.getFirstChild().getNodeValue() != null)
 	{
		errordesc = Desc$.getFirstChild().getNodeValue();
	}
	super.tracer.trace("Error Description is   :  " + errordesc );


	return errordesc;

}


public String RecQueryMsg(String queryreply$,String qreply$corr$id) throws JMSException
{
	// Returns a single space when no text reply arrives.
	Queue recQ = null;
	String msg_txt = " ";
	//  Set Correlation ID
	String corrid$ = "JMSCorrelationID='" + qreply$corr$id + "'" ;

	// A null connection throws; otherwise the named reply queue is read with a correlation
	// selector.
	if( queueConnection != null)
	{
		super.tracer.trace("~ Creating JMS query reply Queue for " + queryreply$ );

		if (vendor.equalsIgnoreCase("bea"))
		{
          	 try{
		 	    recQ = (Queue)context.lookup(queryreply$);
		 	}catch(Exception iex){
		 	    super.tracer.trace("JNDI Context Naming Exception :" + iex.toString());
		 	}

		}
		else
		{

			recQ = queueSession.createQueue(queryreply$);
		}


		super.tracer.trace("~ Creating JMSQueueReceiver");

		// The selector string, such as JMSCorrelationID='abc', makes the receiver accept only the
		// reply to one request.
		QueueReceiver  qrec =  queueSession.createReceiver(recQ, corrid$);

    	super.tracer.trace("~Retrieving Reply Message :" +  queueSession.toString());

		Message msgQ =queueSession.createMessage();

        super.tracer.trace("Creating Query Reciver");
        // Waits at most QueryTimeOut milliseconds; a null result fails the TextMessage test and
        // leaves the single space.
        msgQ = qrec.receive(QueryTimeOut);

	 	super.tracer.trace("Retrieving Query Message");

	 	if( msgQ instanceof TextMessage)
	 	{
	 		msg_txt=((TextMessage)msgQ).getText();
		}

	  super.tracer.trace("Query Result Message is"+ msg_txt);
	   	}

	   	else
	   	{
	   		throw new JMSException("~Null Queue Connection");
		}

	   	return	msg_txt;

	}

/*
 * Replaces each delimiter given as comma separated hex codes with a Delim tag.
 */
String ParseDelimiterString(String delimiterList, String msg$)
{
	// Each comma-terminated hex code is applied to the message in turn through tagDelimiter; text
	// after the last comma is not applied. For example "0A,1F" applies only "0A".
	StringBuffer buffer = new StringBuffer(delimiterList);
	int start = 0;

	for (int i = 0; i <= buffer.length() - 1; i++)
	{
		if (buffer.charAt(i) == ',')
		{
			int end = i;
			super.tracer.trace("Delimter is :" + start + " " + end + " " + delimiterList.substring(start, end));
			msg$ = tagDelimiter(delimiterList.substring(start, end), msg$);
			super.tracer.trace("Delimter is :" + delimiterList.substring(start, end));
			start = i + 1;
		}
	}
	return msg$;
}

private String tagDelimiter(String hexDelimiter, String msg$)
{
	// Every character whose code equals the parsed hex value is replaced by a Delim element
	// holding the hex text; a non-hex code throws NumberFormatException.
	StringBuffer buffer = new StringBuffer(msg$);
	super.tracer.trace("msg$ is :" + msg$);

	for (int i = 0; i <= buffer.length() - 1; i++)
	{
		char current = buffer.charAt(i);
		if (Integer.parseInt(hexDelimiter, 16) == current)
		{
			buffer.deleteCharAt(i);
			int insertAt = i - 1;
			if (insertAt <= 0)
				insertAt = 0;

			String hexTag = "<Delim>" + hexDelimiter + "</Delim>";
			super.tracer.trace("HexTag :" + hexTag);
			buffer.insert(insertAt, hexTag);
			i = insertAt + 14;
		}
	}
	return buffer.toString();
}

/*
 * Splits comma separated delimiters into the Delimiters array.
 */
void ParseDelimiterString(String delimiterList)
{
	StringBuffer buffer = new StringBuffer(delimiterList);
	// Resets the count before filling Delimiters, so a second call overwrites the earlier entries
	// from slot 0 on.
	index = 0;
	int start = 0;

	for (int i = 0; i <= buffer.length() - 1; i++)
	{
		// Only comma-terminated entries are stored; for example "0A,1F," stores two entries and
		// sets index to 2, while "0A,1F" stores one.
		if (buffer.charAt(i) == ',')
		{
			int end = i;
			Delimiters[index] = delimiterList.substring(start, end);
			System.out.println(delimiterList.substring(start, end));
			start = i + 1;
			index++;
		}
	}
}

/*
 * Reads a bytes message completely and wraps its content as hex in an input document.
 */
private String readBytesMessage(Message message, int delimiterCount, String[] delimiters) throws JMSException
{
	// Collects the body byte by byte, because the total length is not known in advance.
	StringBuffer buffer = new StringBuffer();
	Vector<Byte> vector = new Vector<Byte>();

	try
	{
		// readByte throws MessageEOFException at the end of the body, and that exception is what
		// ends the loop and triggers the conversion below.
		while (true)
		{
			byte readByte = ((BytesMessage) message).readByte();
			vector.addElement(Byte.valueOf(readByte));
		}
	}
	catch (MessageEOFException e)
	{
		byte[] bytes = new byte[vector.size()];
		for (int i = 0; i < vector.size(); i++)
		{
			bytes[i] = vector.elementAt(i);
		}
		// Each byte becomes two uppercase hex digits, so bytes 0x4F and 0x0A yield "4F0A".
		for (int i = 0; i < vector.size(); i++)
		{
			buffer = buffer.append(BytetoHex(bytes[i]));
		}
		// The hex text is the only content of the input element.
		return "<nds dtdversion=\"1.1\" ndsversion=\"8.x\"><source><product version=\"1.1\">DirXML</product><contact>Novell, Inc.</contact></source><input>" + buffer.toString() + "</input></nds>";
	}
}

protected String BytetoHex(byte b)
{
	// Masking with 0xff removes sign extension, so byte -85 becomes 171, giving high digit 10 and
	// low digit 11 and the result "AB".
	int value = b & 0xff;
	int low = value & 0xf;
	int high = value >>> 4 & 0xf;
	char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	char[] hex = new char[2];
	hex[0] = hexDigits[high];
	hex[1] = hexDigits[low];
	return String.valueOf(hex);
}

protected String processMsgChunks(String chunk, int delimiterCount, String[] delimiters)
{
	String openTag = "<Delim>";
	String closeTag = "</Delim>";
	boolean isDelimiter = false;

	// Compares the chunk, ignoring case, with the first delimiterCount entries only.
	for (int i = 0; i < delimiterCount; i++)
	{
		if (chunk.equalsIgnoreCase(delimiters[i]))
			isDelimiter = true;
	}

	String result;
	if (isDelimiter)
	{
		result = openTag + chunk + closeTag;
	}
	else
	{
		// Any other chunk is parsed as a hex code and turned into the single character with that
		// code; for example "41" parses to 65. A non-hex chunk throws NumberFormatException.
		int parseInt = Integer.parseInt(chunk, 16);
		result = Character.toString((char) parseInt);
	}
	return result;
}

protected String BuildErrReturnDocument(String originalDocument, String errorType, String errorDescription)
{
	// Builds an Error element holding ErrorType, ErrorDesc and OriginalDocument, with the values
	// inserted without escaping.
	String errorTypeXml = "<Error> <ErrorType>" + errorType + "  </ErrorType>";
	String errorDescXml = "<ErrorDesc>" + errorDescription + "</ErrorDesc>";
	String originalXml = "<OriginalDocument>" + originalDocument + "</OriginalDocument> </Error>";
	return errorTypeXml + errorDescXml + originalXml;
}

protected String BuildResubmitErrorReturnDocument(String eventId, String level, String description)
{
	// For example ("7", "error", "bad") gives
	// "<StatusReport><Event-ID>7</Event-ID><Error>error</Error><Description>bad</Description></StatusReport>";
	// the values are inserted without escaping.
	String errorXml = "<Error>" + level + "</Error>";
	String descriptionXml = "<Description>" + description + "</Description>";
	String eventXml = "<Event-ID>" + eventId + "</Event-ID>";
	return "<StatusReport>" + eventXml + errorXml + descriptionXml + "</StatusReport>";
}

protected void QueueExistenceCheck()
{
		try{

		queueSession.createQueue("aa") ;

		}

		catch(JMSException jEx)
		{

		}

}

/**
    Replaces the connections and flags the start loop to reconnect.

 */
public void SubSetReconnectFlag( boolean ReconnectFlag, QueueConnection pQconn, TopicConnection pTconn)
{
	// Only the queue and topic connections are replaced; oracleQueueConnection and the existing
	// sessions are left as they are.
	queueConnection = pQconn;
	topicConnection = pTconn;
	// Nothing is notified here, so the wait loop in start picks the flag up at its next timed
	// wake.
	reconnectPending = ReconnectFlag;

}

/**
    publication stop command

 */
void stop()
{
	// Closes consumers first, then sessions, then connections; a JMSException at any step skips
	// the remaining closes.
	super.tracer.trace( "Stopping the Publication Shim" );
	try
 	{
		if ( queueReceiver != null )
		{
            super.tracer.trace( "Closing the Queue receiver" );
    		queueReceiver.close();
		}
		if ( topicSubscriber != null )
		{
            super.tracer.trace( "(Publication Shim)Closing the Topic  Publisher" );
    		topicSubscriber.close();
		}
		if ( queueSession != null )
		{
            super.tracer.trace( "Closing and stopping the Queue session" );
    		queueSession.close();
		}
		if ( topicSession != null )
		{
            super.tracer.trace( "Closing and stopping the Queue session" );
    		topicSession.close();
		}
		if ( queueConnection != null )
		{
            super.tracer.trace( "Stopiing the Queue Connection" );
    		queueConnection.stop();
    		queueConnection.close();
		}

		if ( topicConnection != null )
		{
            super.tracer.trace( "Stopiing the Topic Connection" );
    		topicConnection.stop();
    		topicConnection.close();
		}


	}
	catch(JMSException e)
   	{
          super.tracer.trace("~" + e.getMessage());
        }


	// Set even when closing failed, so the loop in start always ends.
	shutdown = true;

 	// Wakes the loop in start immediately instead of letting it sit out the rest of its ten-second
 	// wait.
 	synchronized( semaphore )
	{
		semaphore.notifyAll();
	}
}

}
