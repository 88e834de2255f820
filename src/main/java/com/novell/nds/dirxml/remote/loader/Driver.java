package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.DriverShimV1;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionServiceShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.ThreadGroupLocal;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.engine.CaseIgnoreStringKey;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.classloader.DriverClassLoader;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.remote.Connection;
import com.novell.nds.dirxml.remote.ConnectionClosedException;
import com.novell.nds.dirxml.remote.XmlUtil;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Driver runs a driver shim on behalf of DirXML, which talks to it
 * through a Connection.
 * <p>
 * Errors are logged and, where the state of the conversation allows it,
 * reported to the other side as a status document.
 *
 */
public class Driver implements Runnable
	{
	/**
	 * Creates a Driver and instantiates the named driver shim.
	 *
	 * @param shimName			Name of the driver shim to instantiate.
	 * @param connection 	  	Connection to communicate with DirXML.  
	 * @param tracer			Whom to receive trace messages
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 */
	@SuppressWarnings("unchecked")
	public Driver(String shimName, Connection connection, Trace tracer)
				throws ClassNotFoundException, NoSuchMethodException,
						IllegalAccessException, InstantiationException, 
						InvocationTargetException
		{
		// Reset the thread context class loader to the system class
		// loader, then install the driver class loader.
		
		try
			{
			// Any exception, such as a security refusal, is swallowed here, so the constructor
			// goes on with whatever context loader is in place.
			Thread.currentThread().setContextClassLoader
				(ClassLoader.getSystemClassLoader());
			
			driverClassLoader.refresh();
			driverClassLoader.setAsCurrentThreadContextClassLoader();
			}
		catch (Exception ignored)
			{
			// Ignore all exceptions, such as security exceptions
			}
		
		this.connection  = connection;
		this.tracer      = tracer;
		commandProcessor = new XmlCommandProcessorImpl();
		queryProcessor   = new XmlQueryProcessorImpl();

		// instantiate the driver shim
		
		Class shimClass;
		
		// The loader is static and shared by every Driver. Class.forName is used only if it has
		// been set to null.
		if (driverClassLoader != null)
			{
			shimClass = driverClassLoader.loadClass(shimName);
			}
		else
			{
			shimClass = Class.forName(shimName);
			}
		
		// The driver class MUST have a zero-arg constructor
		final Class[] sigArray = new Class[0];
		// Only a zero-argument constructor is accepted. A non-public or abstract class fails with
		// the declared reflection exceptions. A class that is not a DriverShim fails at the cast
		// with ClassCastException.
		Constructor constructor = shimClass.getDeclaredConstructor(sigArray);
		driverShim = (DriverShim)constructor.newInstance();
		}// end of Driver()

	
	/**
	 * Processes commands from DirXML. Normally, you call this version of the
	 * driverStart method, which uses init documents from DirXML.
	 *
	 * @param doc The InstanceDocument containing the initialization data
	 * to send to the Drivershim Init() method
	 */
	public void driverStart ( Document doc )
		{
		try
			{
			if ( !startDriver( doc ) )
				return;
	
			// Must follow startDriver(), which puts "driverDN" into ThreadGroupLocal through
			// setDriverDn().
			Thread.currentThread().setName(ThreadGroupLocal.get("driverDN") + "-Subscriber(RL)");

			Document cmdDoc = null;	
			// One-element array used as an out parameter: receive() stores the command code in
			// cmd[0].
			byte[] cmd = new byte[1];
	        
			// Process incoming documents
			// Note: publisher thread is also running, use a try-catch block to
			// handle all errors so publisher is also stopped
			try
				{
				while ( !shuttingDown )
					{
					cmdDoc = connection.receive( Connection.CONNECTION_SUBSCRIBER_CHANNEL, cmd );

					// close, stop

					if ( cmd[0] == Connection.CONNECTION_DRIVER_STOP || cmd[0] == Connection.CONNECTION_LOCAL_STOP )
						{
						// Send command to shim
	
						tracer.trace("Calling DriverShim.shutdown()");
						tracer.trace( cmdDoc );
						// Set before calling shutdown so that, when the shim's shutdown makes
						// PublicationShim.start() return, the publisher thread does not report a
						// premature end.
						shuttingDown = true;        // Before calling shutdown
						XmlDocument replyDoc;
						try
							{
							replyDoc = driverShim.shutdown( new XmlDocument( cmdDoc ) );
							if ( tracer.getTraceLevel() >= 2)
								{
								tracer.trace("DriverShim->shutdown() returned:");
								tracer.trace( replyDoc );
								}
							}
						catch ( Throwable t )
							{
							throw new DriverFatalException( MSG_DRIVER_SHUTDOWN_EXCEPTION, t );
							}
	
						// Shutdown has been called, so it is not called again on error.
						calledDriverInit = false;
	
						// If we have a reply, send it
	
						driverState.setState( replyDoc );   
						// Wait for the publisher first so that state it records after start()
						// returns is included in what writeState() saves.
						waitForPublisher();
						driverState.writeState();
	
						// Command 2 comes from the other side and gets the shim's reply with state
						// attached. Command 96 is the one queued locally by stop(), so it gets
						// only an <input> status, and only if the connection is still open.
						if ( cmd[0] == Connection.CONNECTION_DRIVER_STOP )
							sendReply( Connection.CONNECTION_SUBSCRIBER_REPLY, replyDoc, true );
						else
							if ( connection.isOpen() )
								sendStatus( Connection.CONNECTION_PUBLISHER_EXECUTE, XmlUtil.SL_WARNING, MSG_REMOTE_STOPPED, true );
						}
				
					// event
					
					else if ( cmd[0] == Connection.CONNECTION_SUBSCRIBER_EXECUTE )
						{
						registerObjectDn( cmdDoc );
						tracer.trace("Calling SubscriptionShim.execute()");
						tracer.trace ( cmdDoc );
						XmlDocument replyDoc;
						try
							{
							replyDoc = subscriptionShim.execute( new XmlDocument( cmdDoc ), queryProcessor );
							if ( tracer.getTraceLevel() >= 2)
								{
								tracer.trace("SubscriptionShim.execute() returned:");
								tracer.trace( replyDoc );
								}
							}
						catch ( Throwable t )
							{
							throw new DriverFatalException( MSG_SUBSCRIBER_EXECUTE_EXCEPTION, t );
							}
	
						// Set state before checking for error, since the driver may
						// have updated it.
						driverState.setState( replyDoc );
						driverState.writeState();
						// The shim's reply is sent before it is checked, so the other side
						// receives it even when it carries a fatal status. The fatal path then
						// sends a second reply through sendFatalReply().
						sendReply( Connection.CONNECTION_SUBSCRIBER_REPLY, replyDoc, false );
						checkShimError( replyDoc, true );  // could throw DriverFatal
	
						unregisterObjectDn();
						}
	
					// broken connection or unknown
	
					else
						{
						// A command code of 0 is taken as a broken connection. Any other unknown
						// code is fatal too.
						if ( cmd[0] == 0 )
							{
							throw new DriverFatalException( "Connection was broken" );
							}
						throw new DriverFatalException( "Received invalid command " + cmd[0] );
						}
	
					cmdDoc = null;
					}
				}
		
			catch ( DriverFatalException dfe )
				{
				StatusLog.log( dfe );
				sendFatalReply( Connection.CONNECTION_SUBSCRIBER_REPLY, dfe );
				}
			catch ( Throwable t )
				{
				String msg = addStackTrace( MSG_LOADER_ERROR, t );
				StatusLog.log( StatusLog.STATUS_LEVEL_ERROR, msg );
				if ( connection.isOpen() )
					{
					try { replyStatus( Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_RETRY, msg, false ); }
					catch ( IOException ignored ) {}
					}
				}
		
			// End the publisher, if running
		
			shuttingDown = true;
		
			// Only a shim whose init() succeeded, and whose shutdown() has not yet been called, is
			// shut down here. The status it returns is discarded.
			if ( calledDriverInit )
				{
				try
					{
					tracer.trace("Calling DriverShim.shutdown() because of error"); 
					driverShim.shutdown( null );    // ignore status from error shutdown
					}
				catch ( Throwable ignored )
					{
					}
				calledDriverInit = false;
				}
		
			cmdDoc = null;
			// Runs after the error shutdown, which is what lets a running publisher return from
			// start().
			waitForPublisher();
		
			unregisterObjectDn();
			resetDriverDn();
			}
		catch (Throwable t)
			{
			StatusLog.log(StatusLog.STATUS_LEVEL_ERROR,
						  addStackTrace(MSG_LOADER_ERROR, t));
			}
		}


	/**
	 * Sets a driver DN into the appropriate places for subsequent logging.
	 * 
	 * @param doc Composite init document containing an <init-params> element.
	 */
	protected void setDriverDn (Document doc)
		{
		// With no document, or no <init-params> below, driverState stays as it was (null after
		// resetDriverDn), and the state calls that follow depend on it.
		if (doc == null)
			{
			return;
			}
		
		// get init-params element
		
		Element initParams = (Element)doc.getElementsByTagNameNS(null, "init-params").item(0);
		
		if (initParams == null)
			{
			return;
			}

		// Get source DN, which is the driver DN

		String dn = initParams.getAttributeNS(null, "src-dn");
		
		// Every later StatusLog message for this run is tagged with this DN until resetDriverDn()
		// clears it.
		StatusLog.setDriverDn(dn);
		
		// Create DriverState object
		
		driverState = new DriverState(dn, tracer);

		// Make the driver DN available to the thread group
		ThreadGroupLocal.put("driverDN", dn);
		}// end of setDriverDn()

	
	/**
	 * Clears the driver DN, writes any pending state and cleans up
	 * thread group values.
	 */
	protected void resetDriverDn ()
		{
		// Also called on every failed start and at the end of getSchema, so the next run starts
		// with no driver DN and no state object.
		StatusLog.clearDriverDn();

		// If the state isn't written, write it
		
		if (driverState != null)
			{
			driverState.writeState();
			}
		
		driverState = null;

		// cleanup ThreadGroupLocal registered values for the current
		// thread for loggers and such.
		ThreadGroupLocal.cleanup();
		}// end of resetDriverDn()


	/**
	 * Gets Schema, instead of running driver.
	 */
	public void getSchema ( Document doc )
		{
		try
			{
			setDriverDn( doc );
	
			XmlDocument[] driverInitDoc = new XmlDocument[1];
			XmlDocument[] subscriberInitDoc = new XmlDocument[1];
			// Assigned to the field, not a local, because the publisher thread's run() reads it.
			publisherInitDoc = new XmlDocument[1];
	
			getInitDocs( doc, driverInitDoc, subscriberInitDoc, publisherInitDoc );
	
			// Get state if there is any
	
			driverState.getState( driverInitDoc[0] );
	
			// Get the schema from the driver
	
			XmlDocument replyDoc;
			tracer.trace("Calling DriverShim.getSchema()");
			tracer.trace( driverInitDoc[0] );
			try
				{
				replyDoc = driverShim.getSchema( driverInitDoc[0] );
				if ( tracer.getTraceLevel() >= 2)
					{
					tracer.trace("DriverShim.getSchema() returned:");
					tracer.trace( replyDoc );
					}
				}
			catch ( Throwable t )
				{
				throw new DriverFatalException( MSG_DRIVER_GETSCHEMA_EXCEPTION, t );
				}
			checkShimError( replyDoc, false );  // Could throw DriverFatal
	
			// Send reply to DirXML
	
			sendReply( Connection.CONNECTION_SUBSCRIBER_REPLY, replyDoc, false );
			}
		catch ( DriverFatalException dfe )
			{
			sendFatalReply( Connection.CONNECTION_SUBSCRIBER_REPLY, dfe );
			}
		catch ( Throwable t )
			{
			String msg = addStackTrace( MSG_LOADER_ERROR, t );
		    StatusLog.log( StatusLog.STATUS_LEVEL_ERROR, msg );
			if ( connection.isOpen() )
				{
				try { replyStatus( Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_FATAL, msg, false ); }
				catch ( IOException ignored ) {}
				}
			}
		
		// Make sure that the StatusLog driver DN is in sync and the
		// DriverState is properly cleaned up.
		resetDriverDn();
		}

	
	/**
	 * Runs Driver, and keeps it running until DirXML closes.
	 * 
	 * @param	doc		Composite Driver-Init document
	 * @return	false	If driver DOES NOT get started properly.
	 * 
	 * @throws  IOException
	 *			I/O error in the connection or knowledge of it. 
	 */
	public boolean startDriver(Document doc) throws IOException
		{
		tracer.trace("Starting driver with composite driver init documents.", 10);
		tracer.trace(doc, 10);
		
		// Cleared so that a failure before this run's init() succeeds never calls shutdown() on
		// the shim.
		calledDriverInit = false;
		
		try
			{
			setDriverDn( doc );
			tracer.trace("Starting driver...");
			// Construct <driver-init>, <subscriber-init>, and <publisher-init>

			XmlDocument[] driverInitDoc = new XmlDocument[1];
			XmlDocument[] subscriberInitDoc = new XmlDocument[1];
			publisherInitDoc = new XmlDocument[1];

			getInitDocs( doc, driverInitDoc, subscriberInitDoc, publisherInitDoc );

			// Setup trace suppression from the sensitive attributes of the driver filter
			setupTraceSuppression(subscriberInitDoc[0],publisherInitDoc[0]);

			// Get state if there is any

			driverState.getState( driverInitDoc[0] );
			// STATE_ELEMENTS index 0 is used for the driver, 1 for the subscriber and 2 for the
			// publisher init document.
			driverState.setStartUpState( driverInitDoc[0].getDocumentNS(), driverState.STATE_ELEMENTS[0] );

			// Start the driver

			XmlDocument replyDoc;
			tracer.trace("Calling DriverShim.init()");
			tracer.trace( driverInitDoc[0] );
			try
				{
				replyDoc = driverShim.init( driverInitDoc[0] );
				if ( tracer.getTraceLevel() >= 2)
					{
					tracer.trace("DriverShim.init() returned:");
					tracer.trace( replyDoc );
					}
				}
			catch ( Throwable t )
				{
				throw new DriverFatalException( MSG_DRIVER_INIT_EXCEPTION, t );
				}
			driverInitDoc[0] = null;	// to free memory sooner and also catch any attempt to reuse it
			driverState.setState( replyDoc );
			checkShimError( replyDoc, false );  // Could throw DriverFatal
			calledDriverInit = true;	  	  	// Actual call succesful, so shutdown is needed on error

			// Get subcription and publication shims

			try
				{
				subscriptionShim = driverShim.getSubscriptionShim();
				}
			catch ( Throwable t )
				{
				throw new DriverFatalException(
						  MSG_DRIVER_GETS_EXCEPTION,t );
				}
			try
				{
				publicationShim = driverShim.getPublicationShim();
				}
			catch ( Throwable t )
				{
				throw new DriverFatalException( MSG_DRIVER_GETP_EXCEPTION, t );
				}

			// Initialize subscriber

			driverState.getState( subscriberInitDoc[0] );
			driverState.setStartUpState( subscriberInitDoc[0].getDocumentNS(), driverState.STATE_ELEMENTS[1] );
			tracer.trace("Calling SubscriptionShim.init()");
			tracer.trace( subscriberInitDoc[0] );
			try
				{
				replyDoc = subscriptionShim.init( subscriberInitDoc[0] );
				if ( tracer.getTraceLevel() >= 2)
					{
					tracer.trace("SubscriptionShim.init() returned:");
					tracer.trace( replyDoc );
					}
				}
			catch ( Throwable t )
				{
				throw new DriverFatalException(
						MSG_SUBSCRIBER_INIT_EXCEPTION, t );
				}
			subscriberInitDoc[0] = null;	// to free memory sooner and also catch any attempt to reuse it
			driverState.setState( replyDoc );
			checkShimError( replyDoc, false ); // Could throw DriverFatal

			// Start publisher in separate thread

			publisherThread = new Thread( this );
			// Reset before the thread starts so an error flag left from an earlier run cannot
			// abort this one.
			publisherFatalError = false;
			publisherThread.start();

			// Now wait in this thread until the publisher thread tells us
			// that its init() is done.

			synchronized( publisherGate )
				{
				// The timed wait re-checks the flag every 500 ms, so a notify that happens before
				// this thread waits is not missed. run() sets the flag in a finally block, so this
				// loop ends even when publisher init fails.
				while ( !publisherStarted )
					{
					publisherGate.wait(500);
					}
				}

			// Done with the state document, so write it

			driverState.writeState();

			// If the publisher init() had an error, get out.

			if ( publisherFatalError )
				{
				// Prefer the shim's own reply document, so its status elements reach the other
				// side unchanged.
				if (publisherErrorDoc != null)
					throw new DriverFatalException( publisherErrorDoc);
				else
					throw new DriverFatalException( publisherErrorMsg );
				}
			
			// If the driver shim provides a SubscriptionServiceShim, start
			// the subscriber service channel.
			if ( driverShim instanceof DriverShimV1 )
				{
				// Only DriverShimV1 can provide the service shim. A null return means the channel
				// is not supported, and queries then go over the subscriber channel.
				subscriptionServiceShim = ((DriverShimV1)driverShim).getSubscriptionServiceShim();
				svcChannelSupported = (subscriptionServiceShim != null);
				if (svcChannelSupported)
					{
					// Set the subscriber service channel supported
					// and run/start the thread.
					subscriptionServiceThread = new Thread(new SubscriberServiceThread(), "SubscriberService(RL)");
					subscriptionServiceThread.start();
					}
				}
			// Sent after the service thread is started. The reply carries the
			// subscriber-service-supported capability flag, so it must follow the assignment to
			// svcChannelSupported.
			replyDriverStartStatus();
			
			if (!svcChannelSupported)
				{
				String msg = "Subscriber service channel not supported by drivershim.";
				tracer.trace(msg);
				tracer.trace("Out-of-Band queries will be processed via subscriber channel.",
				             3);
				StatusLog.log(StatusLog.STATUS_LEVEL_WARNING, msg);
				}

			return true;
			}

        catch ( InitDocumentException e )
            {
            // Do not send a fatal reply; just report the status.
            if (connection.isOpen())
                {
                // A malformed init document is reported at level 4 without state, and the shim's
                // shutdown is not called, because init() was never reached.
                replyStatus( Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_RETRY, e.getMessage(), false );
                }
            }
		catch ( DriverFatalException dfe )
			{
			StatusLog.log( dfe );
			sendFatalReply( Connection.CONNECTION_SUBSCRIBER_REPLY, dfe );
			}
		catch ( Throwable t )
			{
			String msg = addStackTrace( MSG_LOADER_ERROR, t );
		    StatusLog.log( StatusLog.STATUS_LEVEL_ERROR, msg );
			if ( connection.isOpen() )
				{
				replyStatus( Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_RETRY, msg, false );
				}
			}
		// conditions under which we return false, no start
		// we are shutting down since we could not start for some reason
		shuttingDown = true;

		// The publisher thread is started only after init() succeeds, so waiting for it is needed
		// only in this branch.
		if ( calledDriverInit )
			{
			try
				{
				tracer.trace("Calling DriverShim.shutdown() because of error in driver startup.");
				driverShim.shutdown( null );    // ignore status from error shutdown
				}
			catch ( Throwable ignored )
				{
				}
			
			// Wait for the publisher thread to end.
			waitForPublisher();
			calledDriverInit = false;
			}
		
		// On a failed start the connection is closed, and driverStart() returns without entering
		// its command loop.
		connection.close();
		resetDriverDn();
		
		return false;
		}// end of startDriver()


	/**
	 * Sends a status to the other side indicating that the start was OK.
	 * 
	 * @throws IOException
	 */
	private void replyDriverStartStatus() throws IOException
		{
		Element replyElement = XmlUtil.constructXds("output");
		Element status = XmlUtil.setStatus(replyElement,
										   MSG_REMOTE_STARTED, 
				               			   XmlUtil.SL_SUCCESS, STATUS_EVENT_ID);
		
		StatusLog.log (status);
		
		if (driverState != null)
			{
			driverState.addState( replyElement.getOwnerDocument() );
			}

		// Indicate support at start time of the subscriber service channel.
		Element subSvcSupported = replyElement.getOwnerDocument().createElement("subscriber-service-supported");
		subSvcSupported.setAttribute("type", "capability");
		// Text is "true" or "false", from String.valueOf(boolean).
		XdsUtil.setNodeText((Node)subSvcSupported, String.valueOf(svcChannelSupported));
		replyElement.appendChild(subSvcSupported);

		connection.send (Connection.CONNECTION_SUBSCRIBER_REPLY, replyElement.getOwnerDocument());
		}

	
	/**
	 * Sets up trace suppression for the attributes marked as sensitive
	 * in the driver filter.
	 * 
	 * @param subDoc The subscriber init document
	 * @param pubDoc The publisher init document
	 */
	protected void setupTraceSuppression( XmlDocument subDoc, XmlDocument pubDoc)
		{	
		XmlDocument [] docArray = new XmlDocument[2]; // There are two docs
		docArray[0] = subDoc; 
		docArray[1] = pubDoc; 
	
		// Collect the sensitive attribute names from the driver filters
	
		Set allInitParamsSet = new HashSet();
	
		for (int i = 0; i < docArray.length ; i++ )
			{
			if (docArray[i] == null)
				{
				// A missing <subscriber-init> or <publisher-init> leaves its slot null in
				// getInitDocs().
				continue; // null document is allowed.
				}
	
			Element driverFilter =
				(Element)docArray[i].getDocument().
							getElementsByTagNameNS(null,
												   "driver-filter").item(0);
			
			if (driverFilter == null)
				{
				continue; // no driver filter in this document
				}

			// get all allowed attributes
		
			Element allowAttr = null;
		
			NodeList attrNodeList = driverFilter.getElementsByTagNameNS(null, "allow-attr");
			int index = 0;

			// NodeList.item() returns null past the end, which ends the loop. The index is
			// post-incremented, so item(0) is read first.
			while ((allowAttr = (Element)attrNodeList.item(index++)) != null)
				{
				// only attributes with is-sensitive="true" are suppressed

				if ( allowAttr.getAttributeNS(null, "is-sensitive").equalsIgnoreCase("true"))
					{
					// the set ignores an attribute that is added more than once
					allInitParamsSet.add(new CaseIgnoreStringKey(
							allowAttr.getAttributeNS(null, "attr-name")));
					}
				}
			}

		// convert set into an array

		String [] allInitParamsArray  = new String [allInitParamsSet.size()];
		Iterator setIterator = allInitParamsSet.iterator();

	
		// The array was sized from the set, so each slot is filled exactly once.
		int index = 0;
		while (setIterator.hasNext())
			{
			allInitParamsArray[index++] = setIterator.next().toString();
			}

		// Called even with an empty array when no filter marks an attribute as sensitive.
		TraceImpl.setSuppressionMap(allInitParamsArray);
		}

	
	/**
	 * Does all we can to make sure we can not return to our caller
	 * until the publisher has ended.
	 */
	protected void waitForPublisher ()
		{
		// End the publisher, if running

		if ( publisherThread != null && publisherThread.isAlive() )
			{
			tracer.trace("Waiting for publisher thread to exit...");
			try
				{
				// Waits at most MAX_WAIT_FOR_PUBLISHER (30 000 ms). An interruption just ends the
				// wait early.
				publisherThread.join( MAX_WAIT_FOR_PUBLISHER );
				}
			catch ( InterruptedException e )
				{}

			if ( publisherThread != null && publisherThread.isAlive() )
				{
				// The publisher may still be running here. The method returns anyway, so callers
				// cannot assume the thread has ended.
				tracer.trace("Publisher thread did NOT return after 30 seconds.");
				}
			}
		}// end of waitForPublisher()


	/**
	 * Sends an <output> status document with the given command.
	 */
	protected void replyStatus (byte cmd, int level, String msg, boolean saveState)
			throws IOException
		{
		// Builds an <output> document, while sendStatus() builds <input>. Either way the status is
		// also written to StatusLog before sending.
		Element replyElement = XmlUtil.constructXds("output");
		Element status = XmlUtil.setStatus(replyElement,
										   msg, level, STATUS_EVENT_ID );
		
		StatusLog.log(status);
		
		if (saveState && driverState != null)
			{
			driverState.addState( replyElement.getOwnerDocument() );
			}
		
		connection.send(cmd, replyElement.getOwnerDocument());
		}

	
	/**
	 * Sends an <input> status document with the given command.
	 */
	protected void sendStatus (byte cmd, int level, String msg, boolean saveState)
			throws IOException
		{
		Element replyElement = XmlUtil.constructXds("input");
		Element status = XmlUtil.setStatus(replyElement,
										   msg, level, STATUS_EVENT_ID);
		StatusLog.log(status);

		if (saveState && driverState != null)
			{
			driverState.addState( replyElement.getOwnerDocument() );
			}
		
		connection.send(cmd, replyElement.getOwnerDocument());
		}

	
	/**
	 * Sends status specified in the passed in document to the other side.
	 * Null documents are just ignored.
	 * 
	 * @param replyDoc The document in which to get the status element from.
	 * @param saveState true if you should write the state to the document sent, false otherwise
	 */
	protected void sendStatus (XmlDocument replyDoc, boolean saveState)
			throws IOException
		{
		// A null reply sends nothing at all.
		if (replyDoc == null)
			{
			return;
			}
		
		Element replyElement = XmlUtil.constructXds("input");
		NodeList list = replyDoc.getDocumentNS().getElementsByTagNameNS(null, "status");
		int index = 0;
		Element statusElement;
		
		while ((statusElement = (Element)list.item(index++)) != null)
			{
			// Add status to document
			
			replyElement.appendChild(XdsUtil.cloneSubtree(replyElement.getOwnerDocument(), statusElement));
			// Namespace declarations are added to the cloned status so it carries them in its new
			// document.
			com.novell.xml.dom.DOMUtil.addNamespaceDecls(replyElement.getLastChild());
			}

		if (saveState && driverState != null)
			{	
			driverState.addState( replyElement.getOwnerDocument() );
			}

		// Always sent with command -124, the same command the publisher uses to send its
		// documents.
		connection.send(Connection.CONNECTION_PUBLISHER_EXECUTE, replyElement.getOwnerDocument());
		}

	
	protected void sendReply(byte command, XmlDocument replyDoc, boolean withState) throws IOException
		{
		if (replyDoc != null)
			{
			if (withState && driverState != null)
				{
				// State is added to a clone, so the shim's own reply document is left unchanged.
				Document doc = XdsUtil.cloneDocument(replyDoc.getDocumentNS());
				driverState.addState (doc);
				connection.send(command, doc);
				}
			else
				{
				connection.send(command, replyDoc.getDocumentNS());
				}
			}
		else
			{
			// A null reply still produces an empty <output> document, so the other side always
			// receives an answer for the command.
			Element replyElement = XmlUtil.constructXds("output");
			
			if (withState && driverState != null)
				{
				driverState.addState (replyElement.getOwnerDocument());
				}

			connection.send(command, replyElement.getOwnerDocument());
			}
		}


	/**
	 * Attempts to send the DriverFatalException back to the other side.
	 *          
	 * @param cmd The command to use when sending back to the other side.
	 * @param dfe The exception to look through.
	 */
	protected void sendFatalReply(byte cmd, DriverFatalException dfe)
		{
        // Runs on error paths only. It sends nothing if the connection is closed and ignores I/O
        // failures.
        if( connection.isOpen())
            {
            try
                {
                // A shim-reported fatal status is forwarded as is, with state. Otherwise the
                // exception message is sent at level 3.
                if( dfe.getDocument() != null)
                    {
                    sendReply (cmd, dfe.getDocument(), true);
                    }
                else
                    {
                    replyStatus(cmd, XmlUtil.SL_FATAL, dfe.getMessage(), true);
                    }
                }
            catch ( IOException ignored ) {}
            }
		}// end of sendFatalReply()

	
	/**
	 * Gets the 3 types of init documents from a composite init document.
	 *          
	 * @param doc		Document containing a <top> element.
	 * @param driverInitDoc		Set to the driver document.
	 * @param subscriberInitDoc Set to the subscriber document.
	 * @param publisherInitDoc	Set to the publisher document.
	 */
	protected void getInitDocs (Document doc, XmlDocument[] driverInitDoc,
								XmlDocument[] subscriberInitDoc,
								XmlDocument[] publisherInitDoc )
								throws InitDocumentException
		{
		Document initDoc = null;
		Document subscriberDoc = null;
		Document subscriberSvcDoc = null;
		Document publisherDoc = null;
		
		// Only the first <top>, <driver-init>, <subscriber-init> and <publisher-init> are used.
		// Later duplicates are ignored.
		Element top = (Element)doc.getElementsByTagNameNS(null,
														  "top").item(0);
		if (top == null)
			{
			throw new InitDocumentException("Invalid init document - missing <top>");
			}
				
		Element driver = (Element)top.getElementsByTagNameNS(null,
															 "driver-init").item(0);

		if (driver == null)
			{
			throw new InitDocumentException("Invalid init document - missing <driver-init>");
			}
		
		Element subscriber =  (Element)top.getElementsByTagNameNS(null,
														 "subscriber-init").item(0);
		Element publisher =  (Element)top.getElementsByTagNameNS(null,
														"publisher-init").item(0);
		Element ndsElement = null;
		
		// Each init document is built from a copy of the first <nds> element in its section,
		// cloned into a new document.
		ndsElement = (Element)driver.getElementsByTagNameNS(null, "nds").item(0);
		initDoc = DocumentFactory.newDocument();
		initDoc.appendChild(XdsUtil.cloneSubtree(initDoc, ndsElement));
		DOMUtil.addNamespaceDecls(initDoc.getLastChild());
		driverInitDoc[0] = new XmlDocument(initDoc);
		
		// A missing <subscriber-init> or <publisher-init> leaves that output slot unset.
		if (subscriber != null)
			{
			ndsElement = (Element)subscriber.getElementsByTagNameNS(null, "nds").item(0);
			subscriberDoc = DocumentFactory.newDocument();
			subscriberDoc.appendChild(XdsUtil.cloneSubtree(subscriberDoc, ndsElement));
			DOMUtil.addNamespaceDecls(subscriberDoc.getLastChild());
			subscriberInitDoc[0] = new XmlDocument(subscriberDoc);
			}

		if (publisher != null)
			{
			ndsElement = (Element)publisher.getElementsByTagNameNS(null, "nds").item(0);
			publisherDoc = DocumentFactory.newDocument();
			publisherDoc.appendChild(XdsUtil.cloneSubtree(publisherDoc, ndsElement));
			DOMUtil.addNamespaceDecls(publisherDoc.getLastChild());
			publisherInitDoc[0] = new XmlDocument(publisherDoc);
			}
		}// end of getInitDocs()
	
	
	/**
	 * Asks the subscriber and publisher threads to shutdown at the next available point.
	 * They may not actually shut down if a call is made to a provided service and does not 
	 * return.
	 */
	public void stop()
		{
		shuttingDown = true;
		// The queued command 96 wakes the receive in driverStart(), which treats it as a stop
		// request.
		connection.queueDocument(Connection.CONNECTION_LOCAL_STOP, null);
		}// end of stop()

	
	/**
	 * Runs the publisher thread.
	 */
	public void run ()
		{
			Thread.currentThread().setName(ThreadGroupLocal.get("driverDN") + "-Publisher(RL)");
			
		// Registered so StatusLog messages from this thread are tagged "Publisher". It is
		// unregistered in the outer finally on every exit.
		StatusLog.registerThreadId(Thread.currentThread(), "Publisher");
		try
			{
			try
				{
			
				// Initialize publisher.
			
				driverState.getState( publisherInitDoc[0] );
				driverState.setStartUpState( publisherInitDoc[0].getDocumentNS(),
											 driverState.STATE_ELEMENTS[2] );
				tracer.trace("Calling publicationShim->init()");
				tracer.trace( publisherInitDoc[0] );
				XmlDocument replyDoc;
				try
					{
					replyDoc = publicationShim.init( publisherInitDoc[0] );
					}
				catch ( Throwable t )
					{
					throw new DriverFatalException(
								 MSG_PUBLISHER_INIT_EXCEPTION, t );
					}
				if ( tracer.getTraceLevel() >= 2)
					{
					tracer.trace("PublicationShim.init() returned:");
					tracer.trace( replyDoc );
					}
				publisherInitDoc[0] = null;	// to free memory sooner and also catch any attempt to reuse it
				driverState.setState( replyDoc );
				checkShimError( replyDoc, false );	// could throw DriverFatal
			
				}
			catch ( DriverFatalException dfe )
				{
				// The error is saved in fields because it is rethrown by startDriver() on the
				// parent thread, not handled here.
				publisherFatalError = true;
				publisherErrorMsg = dfe.getMessage();
				publisherErrorDoc = dfe.getDocument();
				}
			catch ( Throwable t )
				{
				publisherErrorMsg = MSG_LOADER_ERROR;
				publisherFatalError = true;
				// An unexpected error also queues a stop, as well as setting the flag the parent
				// checks.
				stop();
				}
			finally
				{
				// Now inform the parent thread that we're ready.  This
				// prevents the parent thread from executing a publisher
				// init() at the same time as a subscriber execute().
			
				synchronized ( publisherGate )
					{
					// Must be set even on failure, or startDriver() would wait forever on
					// publisherGate.
					publisherStarted = true;
					publisherGate.notifyAll();
					}
				}
			
			// If init() had an error (or was stopped), bail out
		
			if ( publisherFatalError )
				{
				// The parent thread reports an init failure, so nothing is sent from here.
				return;
				}		
			
			// Start the publisher
		
			try
				{
				XmlDocument replyDoc;
				tracer.trace("Calling PublicationShim.start()");
				try
					{
					replyDoc = publicationShim.start( commandProcessor );
					}
				catch ( Throwable t )
					{
					throw new DriverFatalException(
							  MSG_PUBLISHER_START_EXCEPTION, t );
					}
				if ( tracer.getTraceLevel() >= 2)
					{
					tracer.trace("PublicationShim.start() returned:");
					tracer.trace( replyDoc );
					}
				driverState.setState( replyDoc );
			
				// Check to see if the returned reply document has an error.
				// If so, throw a DriverFatalException (which will send the
				// reply status document back to DirXML).
				checkShimError( replyDoc, false );
			
				// If the publisher ends without error, that is pretty weird
			
				if ( !shuttingDown )
					{
					throw new DriverFatalException( MSG_PUBLISHER_PREMATURE_END );
					}
				return;
				}
			catch ( DriverFatalException dfe )
				{
				StatusLog.log( dfe );
				if ( connection.isOpen() )
					{
					try
						{
						if( dfe.getDocument() != null)
							{
							sendStatus (dfe.getDocument(), true);
							}
						else
							{
							// Publisher errors go out as <input> documents with command -124 and
							// state attached.
							sendStatus( Connection.CONNECTION_PUBLISHER_EXECUTE, XmlUtil.SL_FATAL, dfe.getMessage(), true );
							}
						}
					catch ( IOException ignored ) {}
					}
				}
			catch ( Throwable e )
				{
				String msg = addStackTrace( MSG_LOADER_ERROR, e );
				StatusLog.log( StatusLog.STATUS_LEVEL_FATAL, msg );
				if ( connection.isOpen() )
					{
					try { sendStatus( Connection.CONNECTION_PUBLISHER_EXECUTE, XmlUtil.SL_FATAL, msg, false ); }
					catch ( IOException ignored ) {}
					}
				}
		
			// Stop the driver after a publisher error.
		
			stop();
			}
		finally
			{
			StatusLog.unregisterThreadId( Thread.currentThread() );
			}	
		}// end of run()

	
	/**
	 * Returns the exception stack trace including the messagae prepended to the trace.
	 *          
	 * @param	msg	Secondary message to add.
	 * @param	t	Throwable whose stack trace should be returned.
	 */
	public static String addStackTrace( String msg, Throwable t )
		{
		StringWriter trace = new StringWriter();
		// The buffer is the StringWriter's own, so it holds everything printed once the writers
		// are flushed.
		StringBuffer buff = trace.getBuffer();
		PrintWriter pw = new PrintWriter( trace );
		pw.println( msg );
		t.printStackTrace( pw );

		pw.flush();
		trace.flush();

		return buff.toString();
		}// end of addStackTrace()

	
	/**
	 * Runs the status document and checks for error.
	 * If the status is not fatal, and logSuccess is false,
	 * then success statuses are not logged.
	 * 
	 * @param doc		Document to check for error.
	 * @param logSuccess	Whether to log success statuses.
	 * @throws DriverFatalException on fatal errors
	 */
	protected void checkShimError (XmlDocument doc,
								   boolean logSuccess) throws DriverFatalException
		{
		if (doc == null)
			{
			return;
			}
		
		Element statusElement;
		NodeList list = doc.getDocumentNS().getElementsByTagNameNS(null, "status");
		int index = 0;
		
		while ((statusElement = (Element)list.item(index++)) != null)
			{
			String level = statusElement.getAttributeNS(null, "level");
			
			// "fatal" is not "success", so a fatal status is always logged before the throw below.
			if (logSuccess ||
				! level.equals("success"))
				{
				StatusLog.log(statusElement);
				}
			
			if (level.equals("fatal"))
				{
				// Stops at the first fatal status. Statuses after it are neither logged nor
				// checked.
				throw new DriverFatalException(doc);
				}
			}
		}// end of checkShimError()

	
	/**
	 * Runs document and checks for error.
	 * If the status is not fatal, and logSuccess is false,
	 * then success statuses are not logged.
	 * 
	 * @param doc		Document to check for error.
	 * @param logSuccess	Whether to log success statuses.
	 * @throws DriverFatalException if a fatal error is found
	 */
	protected void checkRemoteError (Document doc, boolean logSuccess) throws DriverFatalException
		{
		if (doc == null)
			return;
		
		Element statusElement;
		NodeList list = doc.getElementsByTagNameNS(null, "status");
		int index = 0;
		while ((statusElement = (Element)list.item(index++)) != null)
			{
			String level = statusElement.getAttributeNS(null, "level");
			if (logSuccess || !level.equals("success"))
				StatusLog.log(statusElement);
			// Carries only a fixed message, not the document, so sendFatalReply() sends a plain
			// level 3 status.
			if (level.equals("fatal"))
				throw new DriverFatalException("Fatal error returned from DirXML");
			}
		}// end of checkRemoteError()

	
	/**
	 * Looks only at the direct children of the first <input>. Every modify, add, delete, move or
	 * rename element with a DN is registered in turn.
	 */
	void registerObjectDn ( Document doc )
		{
		Node node;
		if ( doc == null )
			return;
		Element input = (Element)doc.getElementsByTagNameNS(null, "input").item(0);
		if ( input == null )
			return;
		node = input.getFirstChild();
		while ( node != null )
			{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
				{
				String modName = node.getNodeName();
				if ( modName.equals("modify") || modName.equals("add") ||
					 modName.equals("delete") || modName.equals("move") ||
					 modName.equals("rename") )
					{
					String srcDN = ((Element)node).getAttributeNS(null, "src-dn" );
					String destDN = ((Element)node).getAttributeNS(null, "dest-dn" );
					String dn = null;
					// With both DNs set the text combines them. For example, src-dn "A" and
					// dest-dn "B" give "A (B)".
					if ( destDN.length() > 0 && srcDN.length() > 0 )
						{
						dn = srcDN;
						dn += DN_DELIM_PREFIX;
						dn += destDN;
						dn += DN_DELIM_SUFFIX;
						}
					else if ( srcDN.length() > 0 )
						dn = srcDN;
					else if ( destDN.length() > 0 )
						dn = destDN;

					// Elements with neither DN are not registered.
					if ( dn != null && dn.length() != 0 )
						{
						String workId = ((Element)node).getAttributeNS(null, "event-id" );
						StatusLog.registerObjectDn(Thread.currentThread(), dn, workId);
						}
					}
				}
			node = node.getNextSibling();
			}
		}


	protected void unregisterObjectDn()
		{
		StatusLog.unregisterObjectDn(Thread.currentThread());
		}

	
	/**
	 * Subscriber service channel thread.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	protected class SubscriberServiceThread implements Runnable
		{
		/**
		 * Handshake: the other side sends command 33 with the init document, this thread answers
		 * with command 42, and each command 36 is then executed and answered with 42.
		 */
		public void run ()
			{

			Thread.currentThread().setName(ThreadGroupLocal.get("driverDN") + "-Subscriber Service(RL)");
			StatusLog.registerThreadId(Thread.currentThread(), "Subscriber Service");
	 		XmlDocument replyDoc;
	 		Document doc = null;
            boolean subscriberServiceFatalError = false;
			try 
				{
				try
					{
	                // Wait for the init document, then send back the result of
                    // the init to signal that we are ready for queries
	                doc = getStartDocument();		 		
			 		XmlDocument initDoc = new XmlDocument(doc);

				 	tracer.trace("Calling SubscriptionServiceShim.init()");
					tracer.trace(initDoc);
						
					try
						{
						replyDoc = subscriptionServiceShim.init(initDoc);
						if ( tracer.getTraceLevel() >= 2)
							{
							tracer.trace("SubscriptionServiceShim.init() returned:");
							tracer.trace( replyDoc );
							}
						}
					catch ( Throwable t )
						{
						throw new DriverFatalException(
								MSG_SUBSCRIBER_SERVICE_INIT_EXCEPTION, t );
						}

					// Send back the <output> document
					checkShimError( replyDoc, false );  // Could throw DriverFatal
					// The reply is sent only after the check passes. A fatal status is answered
					// through sendFatalReply() instead.
					connection.send(Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, replyDoc.getDocument());
					}

                catch ( ConnectionClosedException cce )
                    {
                    // Connection was closed by other side which is really not an error here.
                    // do not call stop() because it sends a stop even to the publisher 
                    subscriberServiceFatalError = true;
                    // Ends only this thread. The publisher and the subscriber loop are left
                    // running.
                    return;
                    }
                
                catch ( DriverFatalException dfe )
					{
                    subscriberServiceFatalError = true;
				    sendFatalReply( Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, dfe );
				 	return;
					}
				catch ( Throwable t )
					{
                    subscriberServiceFatalError = true;
				    try
                        {
                        replyStatus(Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, XmlUtil.SL_FATAL, t.getMessage(), false);
                        }
				    catch (IOException ignored){}

					// Stop the Publisher Thread.
				    stop();
				 	return;
					}
				if (subscriberServiceFatalError)
                    {
                    return;
                    }
                
	 			String msg1 = "Subscriber service channel started successfully.";
				tracer.trace(msg1);
				tracer.trace("Out-of-Band queries will be processed via subscriber service channel.",
				             3);
				StatusLog.log(StatusLog.STATUS_LEVEL_SUCCESS, msg1);

				// Main loop for subscriber thread.
				tracer.trace("Starting event loop for subscriber service thread.");
				while (!shuttingDown)
					{
					// Wait for event command requests.
					byte[] cmd = new byte[1];

					try
						{
						// Each pass allocates a new cmd array, and the loop ends only when
						// shuttingDown is seen between receives.
						doc = connection.receive(Connection.CONNECTION_SUBSCRIBER_SERVICE_CHANNEL, cmd );		
						if ( cmd[0] == Connection.CONNECTION_SUBSCRIBER_SERVICE_EXECUTE )
							{
	
							// Process command.
							
							registerObjectDn( doc );
							tracer.trace("Calling SubscriptionServiceShim.execute()");
							tracer.trace ( doc );
							try
								{
								XmlDocument xmlDoc = new XmlDocument( doc );
								replyDoc = subscriptionServiceShim.execute( xmlDoc, queryProcessor );
								if ( tracer.getTraceLevel() >= 2)
									{
									tracer.trace("SubscriptionServiceShim.execute() returned:");
									tracer.trace( replyDoc );
									}
								}
							catch ( Throwable t )
								{
								throw new DriverFatalException(
										MSG_SUBSCRIBER_EXECUTE_SERVICE_EXCEPTION, t );
								}
			
						// Send the return document.
						sendReply( Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, replyDoc, false );
						unregisterObjectDn();
					
						}
					else
						{
							tracer.trace("Received invalid command: " + cmd[0]);
							tracer.trace("Ignoring..");
							// Any code other than 36 gets a level 2 warning, and the loop keeps
							// running.
							replyStatus(Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, XmlUtil.SL_ERROR, 
										"Ignoring command received out-of-sequence", false);
						}
							
							doc = null;
							
					}
					catch ( ConnectionClosedException cce )
						{
							// Connection was closed by other side which is really not an error here.
							// do not call stop() because it sends a stop even to the publisher 
							doc = null;
						}
					
					catch (DriverFatalException dfe)
						{
						// A fatal error from one request is answered but does not end this thread.
						StatusLog.log( dfe );
						sendFatalReply( Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, dfe );
						}
					catch (Throwable t)
						{
						String msg = addStackTrace( MSG_LOADER_ERROR, t );
		 				StatusLog.log( StatusLog.STATUS_LEVEL_ERROR, msg );		 		 		
						try
							{
							replyStatus( Connection.CONNECTION_SUBSCRIBER_SERVICE_REPLY, XmlUtil.SL_ERROR, msg, false );
							}
						catch (IOException ignored) { }
						// Note: We do not stop the subscriber service thread here.
						}	
				 	}
				
				tracer.trace("Leaving event loop for subscriber service thread.");
				}
			finally
				{
				StatusLog.unregisterThreadId(Thread.currentThread());
				}
			}


		/**
	 		 * Waits for the subscriber service init document.
	 		 * 
	 		 * @throws DriverFatalException if another command is received
	 		 * @throws IOException
	 		 */
	 	private Document getStartDocument() throws IOException, DriverFatalException
	 		{
	 		// Wait for the driver to tell me to begin.
	 		Document doc = null;
		 	tracer.trace("Waiting to receive subscriber service init document...");
	 		byte[] cmd = new byte[1];
	 		doc = connection.receive(Connection.CONNECTION_SUBSCRIBER_SERVICE_CHANNEL, cmd );
	 		// Any code other than 33 ends the thread through the fatal path, before the event loop
	 		// starts.
	 		if (cmd[0] != Connection.CONNECTION_SUBSCRIBER_SERVICE_START)
	 			throw new DriverFatalException ("Subscriber Service init document is missing.");
	 		return doc;
	 		}
		}

	
	/**
	 * Implements calls by the publisher back to the connection.
	 * An attempt is made to try to run all calls and log all errors, then
	 * shutdown the driver.
	 */
	protected class XmlCommandProcessorImpl implements XmlCommandProcessor
		{
		/**
		 * Forwards a publisher document with command -124. Each reply with command -123 is a query
		 * from the other side, which is answered through the shim's query processor and sent back
		 * in the next pass.
		 */
		public XmlDocument execute (XmlDocument doc, XmlQueryProcessor query )
			{
			int type;
			String errMsg = null;
			Document resultDoc = null;
			try
				{
				tracer.trace("Received document from publication shim.");
				tracer.trace(doc);
	
				registerObjectDn(doc.getDocumentNS());
				// Loop, since we might get a query response
		
				byte[] cmd = new byte[1];
				boolean done = false;
				boolean first = true;
				while ( !done )
					{
					// Set state. A first document that consists only of state
					// is not sent to the other side.
	                
	                driverState.setState( doc );
					driverState.writeState();
					
					// Only the first document can be skipped. Query answers later in the loop are
					// always sent.
					if ((first) && (DriverState.isOnlyState(doc)))
					    {
					    tracer.trace("Document consists only of state; not sending to remote side");
					    Element replyElement = XmlUtil.constructXds("output");
					    // The publisher gets a level 0 status in place of a reply from the other
					    // side.
					    XmlUtil.setStatus(replyElement, null, XmlUtil.SL_SUCCESS);
					    resultDoc = replyElement.getOwnerDocument();
					    if ( tracer.getTraceLevel() >= 2)
					        {
					        tracer.trace( "Returning to publisher:");
					        tracer.trace(resultDoc);
					        }
					    done = true;
					    }
					else
					    {
					    first = false;
					    
					    // Send document to Dirxml
	
					    connection.send(Connection.CONNECTION_PUBLISHER_EXECUTE, doc.getDocumentNS());
					    	
					    // Get response
					    
					    resultDoc = connection.receive(Connection.CONNECTION_PUBLISHER_CHANNEL, cmd);
					    
					    if ( tracer.getTraceLevel() >= 2)
						    {
						    tracer.trace( "DirXML returned:");
						    tracer.trace(resultDoc);
						    }
	
					    checkRemoteError( resultDoc, true );    // Could throw DriverFatal
	
					    // -123 means a query. Any other non-zero code ends the loop with resultDoc
					    // as the answer.
					    if ( cmd[0] == Connection.CONNECTION_PUBLISHER_QUERY )
						    {
					
						    // If another query, do the query and loop
						    try
							    {
							    doc = query.query( new XmlDocument( resultDoc ) );
							    }
						    catch ( Throwable t )
							    {
							    throw new DriverFatalException( MSG_PUBLISHER_QUERY_EXCEPTION, t );
							    }
						    // Cleared so a failure later in this pass does not leave the query
						    // document as the result.
						    resultDoc = null;   
						    }// end of query
					    else if (cmd[0] == 0)
						    {
						    throw new DriverFatalException("Connection was broken");
						    }
					    else
						    {
						    done = true;
						    }
					    }
					}
				unregisterObjectDn();
				return new XmlDocument( resultDoc );
				}
			catch( IOException ioe )
				{
				// A closed connection is not logged here. All IOExceptions still return level 4
				// and stop the driver.
				if ( !(ioe instanceof ConnectionClosedException) )
					StatusLog.log( ioe );
				errMsg = ioe.toString();
				type = XmlUtil.SL_RETRY;
				}
			catch ( DriverFatalException dfe )
				{
				StatusLog.log( dfe );
				sendFatalReply (Connection.CONNECTION_PUBLISHER_EXECUTE, dfe);
				errMsg = dfe.toString();
				type = XmlUtil.SL_ERROR;
				}
			catch ( Throwable t )
				{
				errMsg = t.toString();
				StatusLog.log( StatusLog.STATUS_LEVEL_ERROR, MSG_LOADER_ERROR + " \n" + errMsg );
				type = XmlUtil.SL_ERROR;
				}
			// Reached only after an error, and stops both the subscriber and the publisher.
			stop( );  // stop subscriber and publisher when we get an error here
				
			// The publisher always receives a document, never an exception, even on failure.
			Element replyElement = XmlUtil.constructXds("output");
			XmlUtil.setStatus(replyElement, errMsg, type);
			resultDoc = replyElement.getOwnerDocument();
				
			return new XmlDocument( resultDoc );
			}
		}

	
	/**
	 * Implements calls by the subscriber back to the connection.
	 */
	protected class XmlQueryProcessorImpl implements XmlQueryProcessor
		{
		/**
		 * Sends with command 5. Errors are only logged. resultDoc is assigned before
		 * checkRemoteError(), so even a fatal reply is returned to the shim, and it stays null
		 * when the send or receive fails.
		 */
		public XmlDocument query (XmlDocument doc)
			{
			Document resultDoc = null;
			try
				{
				tracer.trace("Received query from subscription shim.");
				tracer.trace(doc);
				// Send the query and wait for its result
				connection.send(Connection.CONNECTION_SUBSCRIBER_QUERY, doc.getDocumentNS());
				byte[] cmd = new byte[1];
				resultDoc = connection.receive(Connection.CONNECTION_SUBSCRIBER_CHANNEL, cmd);
				if (cmd[0] == 0)
					{
					throw new DriverFatalException("Connection was broken");
					}
				checkRemoteError( resultDoc, false );    // Could throw DriverFatal				
					}
				catch ( Throwable t )
					{
					StatusLog.log( t );
					}
			return new XmlDocument( resultDoc );
			}
		}

	
	@SuppressWarnings("serial")
	protected static class DriverFatalException extends Exception
		{
		public DriverFatalException( String msg )
			{
			super( msg );
			}

		public DriverFatalException( String msg, Throwable t )
			{
			// The message holds the stack trace of t, so it appears in full wherever getMessage()
			// is logged or sent.
			super( addStackTrace( msg, t ) );
			}

		/**
		 * Used when the shim itself reported a fatal status. getDocument() returns null for the
		 * other two constructors.
		 */
		public DriverFatalException( XmlDocument doc )
			{
			super( "Fatal error returned from shim" );
			document = doc;
			}

		public XmlDocument getDocument ()
			{
			return document;
			}

		private XmlDocument document = null;
		}

	@SuppressWarnings("serial")
	protected static class InitDocumentException extends Exception
    {
        public InitDocumentException( String msg )
            {
            super( msg );
            }
    }

    /**
     * Runs once per class load, before any Driver is created.
     */
    static
		{
		// Turn on nds URL support
		NDSURLConnection.enableURLHandlers();
		}

	protected Connection connection;
	protected Trace tracer;
	protected boolean shuttingDown = false;
	protected boolean calledDriverInit = false;
	protected XmlCommandProcessor commandProcessor;
	protected XmlQueryProcessor queryProcessor;
	/**
	 * One-element holder written by startDriver() or getSchema() and read by the publisher thread.
	 */
	protected XmlDocument[] publisherInitDoc = new XmlDocument[1];	// The publisher starts up in a separate
																				// thead so we need this space
	protected DriverShim driverShim;
	protected SubscriptionShim subscriptionShim;
	protected PublicationShim publicationShim;
	
	protected SubscriptionServiceShim subscriptionServiceShim;

	protected boolean svcChannelSupported = false; 
	protected Thread subscriptionServiceThread;

	protected Thread publisherThread;
	protected boolean publisherFatalError = false;
	protected Object publisherGate = new Object();
	protected boolean publisherStarted = false;
	protected String publisherErrorMsg;
	protected XmlDocument publisherErrorDoc = null;
	protected DriverState driverState = null;

	/**
	 * Static: one loader is shared by every Driver in this JVM and refreshed by each constructor.
	 */
	protected static DriverClassLoader driverClassLoader =
		new DriverClassLoader();     // class loader for the driver shim classes

	protected final static String MSG_REMOTE_STARTED = "Remote driver successfully started";
	protected final static String MSG_REMOTE_STOPPED = "Remote driver stopped";
	protected final static String MSG_DRIVER_INIT_EXCEPTION = "Exception caused by DriverShim.init()";
	protected final static String MSG_DRIVER_GETS_EXCEPTION = "Exception caused by DriverShim.getSubscriptionShim()";
	protected final static String MSG_DRIVER_GETP_EXCEPTION = "Exception caused by DriverShim.getPublicationShim()";
	protected final static String MSG_DRIVER_SHUTDOWN_EXCEPTION = "Exception caused by DriverShim.shutdown()";
	protected final static String MSG_DRIVER_GETSCHEMA_EXCEPTION = "Exception caused by DriverShim.getSchema()";		
	protected final static String MSG_SUBSCRIBER_INIT_EXCEPTION = "Exception caused by SubscriptionShim.init()";
	protected final static String MSG_SUBSCRIBER_EXECUTE_EXCEPTION = "Exception caused by SubscriptionShim.execute()";
	protected final static String MSG_PUBLISHER_INIT_EXCEPTION = "Exception caused by PublicationShim.init()";
	protected final static String MSG_PUBLISHER_START_EXCEPTION = "Exception caused by PublicationShim.start()";
	protected final static String MSG_PUBLISHER_QUERY_EXCEPTION = "Exception caused by PublicationShim query()";
	protected final static String MSG_PUBLISHER_PREMATURE_END =
		"Premature return from PublicationShim.start()";
	protected final static String MSG_LOADER_ERROR = "Internal error in remote loader";
	protected static final String STATUS_EVENT_ID = "report status";
	protected static final String DN_DELIM_PREFIX = " (";
	protected static final String DN_DELIM_SUFFIX = ")";
	/**
	 * 30 000 ms, the 30 seconds named in the waitForPublisher() trace message.
	 */
	protected static final int MAX_WAIT_FOR_PUBLISHER = 30 * 1000;

	protected static final String MSG_DRIVER_GETSS_EXCEPTION = "Exception caused by DriverShim.getSubscriptionServiceShim()";

	protected static final String MSG_SUBSCRIBER_SERVICE_INIT_EXCEPTION = "Exception caused by SubscriptionServiceShim.init()";

	protected static final String MSG_SUBSCRIBER_EXECUTE_SERVICE_EXCEPTION = "Exception caused by SubscriptionShimService.execute()";

	}// end of class Driver
