package com.novell.nds.dirxml.remote.driver;

import com.novell.nds.dirxml.driver.SubscriptionServiceShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.remote.Connection;
import com.novell.nds.dirxml.remote.FatalRemoteException;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * This is the Publisher side subscriber service shim. It receives calls
 * from the Engine and transmits the appropriate data back to the loader.
 */

public class SubscriptionServiceShimImpl extends CommonImpl 
                    implements SubscriptionServiceShim {

    private Trace tracer = new Trace("Remote Interface Subscriber Service");
    private Connection connection;

    private static final int TRACE_CONNECTION = 4;

    private Document initDocument;

    private DriverShimImpl driver;
    private PublicationShimImpl publisher;

    /**
     * Initialize the object.
     *
     * @param driver the owning driver shim
     * @param connection the connection that will be used to talk to the other side
     */

    SubscriptionServiceShimImpl(DriverShimImpl driver, Connection connection) {
	this.driver = driver;
	this.connection = connection;
    }


    /**
     * Called by Engine to initialize the Subscriber shim.
     *
     * @param initParameters the document associated with the init
     *
     */
    public XmlDocument init(XmlDocument initParameters) {

	try {
	    //  Keep the init document for sending to the loader later.

	    initDocument = initParameters.getDocumentNS();
	    initReturnDocument();

	    return defaultReturnDocument();
	}
	catch (Exception e) {
	    return returnError(e, SL_FATAL);
	}
	finally {
	    // This runs on every return path, including the error returns.
	    releaseReturnDocument();
	}
    }

    /**
     * Called by Engine to execute a subscriber command.
     *
     * @param sendXml the command to send remotely to the loader.
     * @param query the query processor that links back to the engine.
     *
     */
    public XmlDocument execute(XmlDocument sendXml, XmlQueryProcessor query) {

	try {
	    Document sendDOM = sendXml.getDocumentNS();
	    Document receiveDOM;

	    // A closed connection gets one reconnect attempt through the publisher and one second to
	    // come up. If it is still closed, an error document is returned instead of an exception.
	    // The publisher must have been set through setPublisher before this point.
	    if (connection.isClosed()) {
		publisher.tryConnection();
		Thread.sleep(1000); // See if anythings happening.
		if (connection.isClosed()) {
		    return returnErrors("No connection to remote loader", SL_ERROR, sendDOM);
		}
	    }

	    // The loader's reply document is handed back to the Engine as the result, unchanged.
	    connection.send(Connection.CONNECTION_SUBSCRIBER_SERVICE_EXECUTE, sendDOM);
	    receiveDOM = connection.receive(Connection.CONNECTION_SUBSCRIBER_SERVICE_CHANNEL);

	    return new XmlDocument(receiveDOM);
	}
	catch (IOException e) {
	    return returnError(e, SL_RETRY);
	}
	catch (Throwable e) {
	    return returnError(e, SL_ERROR);
	}
	finally {
	    releaseReturnDocument();
	}
    }

    void setPublisher(PublicationShimImpl publisher) {
        this.publisher = publisher;
    }

    /**
     * Send the initialization document over the wire on this connection
     * and check the loader's response for a fatal error.
     */

    public void sendInitDocument() throws IOException, FatalRemoteException {
	tracer.trace("Submitting subscriber service init document.");
	// initDocument is only assigned in init, so this must run after init.
	connection.send(Connection.CONNECTION_SUBSCRIBER_SERVICE_START, initDocument);
	Document response = connection.receive(Connection.CONNECTION_SUBSCRIBER_SERVICE_CHANNEL);
	publisher.checkForFatal(response);
    }


}
