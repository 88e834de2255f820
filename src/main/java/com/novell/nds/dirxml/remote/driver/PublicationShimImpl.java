/*
 * Runs the Publisher channel against a remote loader. start() keeps the engine's command
 * processor, requires mutual authentication or a non-empty driver object password, then loops
 * until shutdown() clears the open flag: it reconnects every POLL_RATE milliseconds while the
 * connection is closed, and once connected it calls publish() repeatedly. publish() receives one
 * document from the loader, passes it to the engine and sends the engine's reply back. Connection
 * errors close the connection so the loop reconnects. The semaphore is shared by the retry wait,
 * shutdown() and tryConnection(), and a notify on it cuts the wait short.
 */
package com.novell.nds.dirxml.remote.driver;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.remote.CheckPassword;
import com.novell.nds.dirxml.remote.Connection;
import com.novell.nds.dirxml.remote.ConnectionClosedException;
import com.novell.nds.dirxml.remote.FatalRemoteException;
import com.novell.nds.dirxml.remote.ReturnPassword;
import com.novell.nds.dirxml.remote.XmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.nio.CharBuffer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

final class PublicationShimImpl extends CommonImpl
implements PublicationShim, XmlQueryProcessor, 
	   CheckPassword, ReturnPassword 
{

/**
 * Fields are assigned before open is set to true; returnPassword later hands out copies of the
 * char array made here.
 */
PublicationShimImpl ( DriverShimImpl driver, 
		 String driverDN, String loaderPassword, Connection connection) 
 throws Exception
{
	super();
	open = false;
	this.driver = driver;
	this.loaderPassword = loaderPassword.toCharArray();
	this.connection = connection;
	this.driverDN = driverDN;
	ndsCommandProcessor = null;
	queryBack = new QueryBack();
	open = true;
}
public XmlDocument init( XmlDocument initParams)
{

	try {
	// The publisher init document is stored on the shared connection before any connect attempt is
	// made.
	connection.setPublisherInitDocument(initParams.getDocumentNS());
	return defaultReturnDocument();
	} catch (Exception e) {
	    return returnError( e, SL_FATAL);
	} finally {
		releaseReturnDocument();
	}
}
public XmlDocument start( XmlCommandProcessor execute)
{
// Must be set first, because isDriverPassword, publishStatus and checkPassword all run through
// this processor.
ndsCommandProcessor = execute;

try {
	// Neither condition holding raises IllegalArgumentException, which the outer catch turns into
	// a fatal error after a one-second sleep.
	if( connection.useMutualAuth() || isDriverPassword() ) {
		while( open ) {
			try {
				while( open && connection.isClosed()) {
					try {
						tracer.trace("Trying to connect to remote loader...",TRACE_WAKE_CYCLE);
							// This shim is passed both as the password checker and as the source
							// of the loader password.
							connection.connect( this, this);
							// Start or stop the subscriber service channel
							// depending on what the remote loader supports.
							if (connection.svcSupported() == 30) {
								driver.startSvcChannel();
							} else {
								driver.stopSvcChannel();
							}
							// Cleared so that a security failure after a later disconnect is
							// reported again, even if its message is unchanged.
							lastReportedStatus = null;
							// A successful connect leaves the retry loop at once and skips the
							// POLL_RATE wait.
							break; // do not re-enter 'synchronized'
					}
					catch (SecurityException e) {
					        tracer.trace (e.toString(),TRACE_CONNECTION);
						String eMsg = e.getMessage();
						// A security message is published only when it differs from the last one,
						// so a bad password retried every 15 seconds is reported once.
						if ( (lastReportedStatus == null) || !(lastReportedStatus.equals(eMsg)) ) {
							publishStatus( e.getMessage(), SL_ERROR);
							lastReportedStatus = eMsg;
						}
					}
					catch (ConnectException e) {
					        tracer.trace (e.toString(),TRACE_CONNECTION);
						// this happens very often so don't print it unless
						// the trace is set high; the remote loader may just
						// not be listening yet.
					}
					catch (NoRouteToHostException e) {
					        tracer.trace (e.toString(),TRACE_CONNECTION);
						// this can happen very often so don't print it unless
						// the trace is set high.
					}
					catch (ConnectionClosedException e) {
					        tracer.trace (e.toString(),TRACE_CONNECTION);
					}
					catch (BindException e) {
						/* driver shim could not allocate a socket */
						return returnError( e.toString(), SL_FATAL);
					}
					catch (IOException e) {
					        // BindException, ConnectException and NoRouteToHostException are
					        // IOException subclasses, so their catches must stay above this one. A
					        // stack trace is published only at trace level 4 (TRACE_CONNECTION) or
					        // higher.
					        String msg;
					        if (tracer.getTraceLevel() >= TRACE_CONNECTION) {
						    StringWriter sw = new StringWriter();
						    e.printStackTrace (new PrintWriter (sw, true));
						    msg = sw.toString();
						} else {
						    msg = e.toString();
						}
						publishStatus( msg, SL_ERROR);
					}
					// Wait POLL_RATE milliseconds before trying again.
					synchronized( semaphore ) {
						try {
							// Waits up to 15000 ms; shutdown() or tryConnection() can wake it
							// early. An interrupt is ignored, and the loop tests open again.
							semaphore.wait( POLL_RATE );
							tracer.trace("Waking up...",TRACE_WAKE_CYCLE);
						} catch (InterruptedException e) { }
					}
				}
				// open is tested again because shutdown() may have run while connecting. Each
				// outer pass handles one received document.
				if( open ) {
					publish();
				}
			}				
			catch (ConnectionClosedException e) {
                                tracer.trace (e.toString(),TRACE_CONNECTION);
                                // Closing makes isClosed() true, so the next outer pass goes back
                                // to the reconnect loop.
                                connection.close();
			}
			catch (SocketException se) {
				tracer.trace (se.toString());
				connection.close();
			}
			catch (FatalRemoteException e) {
				// any other place that might throw a FatalRemoteException.
				return (new XmlDocument(e.getDocument()));
			}
			catch (IllegalArgumentException e) { 
				// This path returns at once, without the one-second sleep used by the outer
				// handler.
				return returnError( e.getMessage(), SL_FATAL); 
			} 
			catch (Exception e ) {
			        // An unexpected failure is reported to the engine as an error, and the loop
			        // then reconnects instead of ending.
			        connection.close();
				publishStatus( e.toString(), SL_ERROR);
			}
		}
		
	} else {
		throw new IllegalArgumentException( "A non-empty driver object password must be set");
	}
	// Reached only after shutdown() has cleared open.
	return defaultReturnDocument();
} catch (IllegalArgumentException e) {
	try { Thread.sleep(1000); } catch (InterruptedException ee) { }
	return returnError( e.getMessage(), SL_FATAL); 
} catch (Exception e ) {
	return returnError( e.getMessage(), SL_FATAL);
} finally {
	try {
		// The connection is closed on every way out of start(); failures while closing are
		// ignored.
		connection.close();
	} catch (Throwable t) {
	}
	releaseReturnDocument();
}
}

public void publish() 
 throws IOException, FatalRemoteException, Exception
{
// Blocks until the loader sends on the publisher channel. checkForFatal runs before the engine
// sees the document, and its FatalRemoteException makes start() return that document.
Document receiveDOM = connection.receive (Connection.CONNECTION_PUBLISHER_CHANNEL);
checkForFatal (receiveDOM);
try {
	Document sendDOM =
	    ndsCommandProcessor.execute( new XmlDocument( receiveDOM ), this).getDocumentNS();

	// don't send a reply if this was remote-interface - we don't want to 
	// reply and confuse the engine which isn't at the other-end of the pipe.
	Element nds =
	    (Element)receiveDOM.getElementsByTagNameNS(null,"nds").item(0);
	// No reply is sent only when the first nds element carries remote-interface="yes"; a document
	// without an nds element is always answered.
	if (nds == null || !nds.getAttributeNS(null,"remote-interface").equals("yes")) {
	    connection.send (Connection.CONNECTION_PUBLISHER_REPLY, sendDOM);
	}
}
catch (Throwable t) {
	// IOExceptions reach start() so they are handled as connection failures. Any other failure is
	// sent back to the loader as an error reply, but only while the connection is open.
	if( t instanceof IOException ) throw (IOException)t;
	if (connection.isOpen()) { // exceptions came from command processor
	    connection.send (Connection.CONNECTION_PUBLISHER_REPLY,
			     returnError( t.toString(), SL_ERROR).getDocumentNS());
	}
}
}

void checkForFatal( Document doc)
 throws FatalRemoteException
{
Element statusElement;
int i=0;
NodeList statusElements = doc.getElementsByTagNameNS( null, "status");
// item() returns null past the end, which ends the scan. The first status with level "fatal"
// throws.
while((statusElement = (Element)statusElements.item(i++)) != null ) {
        String level = statusElement.getAttributeNS(null,"level");
	if( level != null && level.equals("fatal") ) {
		throw new FatalRemoteException( doc);
	}
} 

}

public XmlDocument query( XmlDocument doc)
{
tracer.trace("Querying remote Publisher...");
try {
    connection.send (Connection.CONNECTION_PUBLISHER_QUERY, doc.getDocumentNS());

    Document resultDoc =
        connection.receive(Connection.CONNECTION_PUBLISHER_CHANNEL);
    return new XmlDocument(resultDoc);
} catch (IOException e) {
    return returnError( e, SL_ERROR);
} catch (Exception e) {
    return returnError( e, SL_ERROR);
} finally {
    releaseReturnDocument();
}
}

void publishStatus( String msg, int level)
{
// The engine's result is discarded; the status only reports to the engine.
Element inputElement = XmlUtil.constructXds("input");
XmlUtil.setStatus( inputElement, msg, level);

ndsCommandProcessor.execute( new XmlDocument( inputElement.getOwnerDocument()), this);
}

public boolean checkPassword( char[] password)
{

return checkPasswordInt (password, false);

}

private boolean checkPasswordInt( char[] password, boolean checkingEmpty)
{
Element input = XmlUtil.constructXds("input");
Document submitDocument = input.getOwnerDocument();
Element checkPassword = submitDocument.createElementNS( null, "check-password");
if (checkingEmpty)
    checkPassword.setAttribute ("event-id", NOT_AN_ERROR);
input.appendChild( checkPassword);
Text passwordValue = submitDocument.createTextNode(CharBuffer.wrap(password).toString());
checkPassword.appendChild( passwordValue);
Document result =
    ndsCommandProcessor.execute(
	new XmlDocument( submitDocument), this).getDocumentNS();

// Returned status level should be success:

Element resultStatus =
    (Element)result.getElementsByTagNameNS(null,"status").item(0);
// A missing status counts as rejection; only level "success" accepts the password.
if (resultStatus == null) {
    return false;
}
return resultStatus.getAttributeNS(null,"level").equals("success");

}

    public char[] returnPassword( char[] testPassword )
{
	// A copy is returned so the caller can wipe it without clearing the stored loader password.
	char[] copy = new char[loaderPassword.length];
	System.arraycopy( loaderPassword, 0, copy, 0, loaderPassword.length );
	return copy;
}
/**
 * Reads the Public Key attribute of the driver object. A non-success status or no attr gives
 * false, and a missing status or instance throws. If the attribute exists, an empty password is
 * tried: rejection means the real password is non-empty, so the result is true.
 */
boolean isDriverPassword()
 throws Exception
{
Element query = constructQuery();
query.setAttributeNS( null, "dest-dn", driverDN);
query.setAttributeNS( null, "scope", "entry");
Element readAttr = query.getOwnerDocument().createElementNS(null,"read-attr");
query.appendChild( readAttr);
readAttr.setAttributeNS( null, "attr-name", "Public Key");
Document result = 
	ndsCommandProcessor.execute( new XmlDocument( query.getOwnerDocument() ), this).getDocumentNS();
Element resultStatus =
    (Element)result.getElementsByTagNameNS(null,"status").item(0);
if (resultStatus == null) {
    throw new Exception (BAD_RESULT1_MSG);
}
if (!resultStatus.getAttributeNS(null,"level").equals("success")) {
    return( false);
} else {
    Element instance =
	(Element)result.getElementsByTagNameNS(null,"instance").item(0);
    if (instance != null) { // has attribute called Public Key
	Element attr = 
	    (Element)instance.getElementsByTagNameNS(null,"attr").item(0);
	if (attr != null) {
	    // the driver password is non-empty only if checking an
	    // empty password fails.
	    return !checkPasswordInt (new char[0], true);
	} else {
	    return false;
	}
    } else {
	throw new Exception (BAD_RESULT1_MSG);
    }
}
}

public void shutdown()
{
// Cleared before the notify so that the woken loop sees false and exits; volatile makes the change
// visible to the start() thread.
open = false;
synchronized(semaphore) {
	semaphore.notifyAll();
}
}
public void tryConnection()
{
synchronized(semaphore) {
	// Only a closed connection triggers a wake-up, so a loop blocked in receive() is unaffected.
	if(connection.isClosed()) {
		semaphore.notifyAll();
	}
}
}
    private Object semaphore = new Object();
    private XmlCommandProcessor ndsCommandProcessor;
    private QueryBack queryBack;
    private Connection connection;
    private String driverDN;
    private char[] loaderPassword;
	private volatile boolean open;
	private DriverShimImpl driver;
    private Trace tracer = new Trace ("Remote Interface Publisher");
    private String lastReportedStatus = null;

    private class QueryBack
implements XmlQueryProcessor
{
    public XmlDocument query( XmlDocument queryDoc )
{
    return ndsCommandProcessor.execute( queryDoc, PublicationShimImpl.this );
}
}

    private static final String BAD_RESULT1_MSG =
"Unable to validate that there is " +
"a non-empty driver object password (a Publisher-channel Policy may be incorrect)";
    private static final String NOT_AN_ERROR =
"driver-object-check-password";
    /**
     * Milliseconds between reconnect attempts while the loader is unreachable.
     */
    private final static int POLL_RATE = 15000;
    /**
     * Trace level at which connect and wake-up messages appear.
     */
    private final static int TRACE_WAKE_CYCLE = 9;
        private final static int TRACE_CONNECTION = 4;
}
