package com.novell.nds.dirxml.remote.driver;

import com.novell.nds.dirxml.driver.DriverShimV1;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionServiceShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.remote.CheckPassword;
import com.novell.nds.dirxml.remote.Connection;
import com.novell.nds.dirxml.remote.FatalRemoteException;
import com.novell.nds.dirxml.remote.ReturnPassword;
import com.novell.nds.dirxml.remote.XmlUtil;

import java.io.IOException;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Remote Interface driver shim.
 *
 * Reads the connection parameters from the init document and sets up the
 * Subscription and Publication shims that talk to the Remote Loader.
 */

final public class DriverShimImpl extends CommonImpl
implements DriverShimV1, CheckPassword, ReturnPassword
{

        // Constructors:

        /**
         * Default constructor.
         *
         */
        public DriverShimImpl()
{
tracer = new Trace ("Remote Interface Driver");
}

        // Public methods:
        
        /**
         * @see com.novell.nds.dirxml.driver.DriverShimV1#init
         */
        public XmlDocument init (XmlDocument initParams)
{
try {

    initReturnDocument();

    String[] connectionString = new String[1];
    String[] loaderPassword = new String[1];
    String[] driverDN = new String[1];

    // Fish out host name, port number, and loader password
    
    getConnectionParams (connectionString, loaderPassword, driverDN,
			 initParams.getDocumentNS());
    connection = new Connection (connectionString[0], Connection.MODE_DRIVER, tracer);

    // Extract any DirXML Drivers class extensions specifc to the driver
    // and store it in the connection for later retrieval by Publication
    // and/or Subscription producers/consumers.

    connection.setDriverInitDocument (initParams.getDocumentNS());

    subscriptionShim = new SubscriptionShimImpl (this, connection);
    publicationShim = new PublicationShimImpl (this, driverDN[0],
					       loaderPassword[0], connection );
    subscriptionShim.setPublisher (publicationShim);

    XmlDocument returnDocument = getReturnDocument();

    //
    // Tell the engine whether the connection provides a secure channel.
    // In essence; this capability is per-connection.

    // returnDocument should be in the form of an output wrapper and
    // should have a populated status element.

    Element output;
    output = (Element) returnDocument.getDocumentNS()
	.getElementsByTagNameNS (null, "output").item (0);
    if (output != null) {
	Element status;
	status =  (Element) output
	    .getElementsByTagNameNS (null, "status").item (0);
	if (status == null) {
	    status = XmlUtil.setStatus (output, null, SL_SUCCESS);
	}
	Document doc = status.getOwnerDocument();
	Element providesSecureChannel = doc.createElementNS
	    (null, "provides-secure-channel");
	status.appendChild (providesSecureChannel);
	Text value = doc.createTextNode
	    (connection.isSecure() ? "true" : "false");
	providesSecureChannel.appendChild (value);
    }

    return returnDocument;

} catch (IllegalArgumentException e) { 
    return returnError ("Invalid parameter: " + e.getMessage(), SL_FATAL);
} catch (Throwable t) { 
    return returnError (t, SL_FATAL);
} finally {
    releaseReturnDocument();
}
}

        /**
         * @see com.novell.nds.dirxml.driver.DriverShimV1#shutdown
         */
        public XmlDocument shutdown (XmlDocument shutdownDocument)
{
Document returnDocument = null;
try {
    if (connection.isOpen()) {
	Document rDoc;
	if (shutdownDocument == null) {
	    rDoc = XmlUtil.constructXds ("input").getOwnerDocument();
	}
	else {
	    rDoc = shutdownDocument.getDocumentNS();
	}
        connection.send (Connection.CONNECTION_DRIVER_STOP, rDoc);
        returnDocument =
	    connection.receive (Connection.CONNECTION_SUBSCRIBER_CHANNEL);
    }
} catch (Exception e) {
    tracer.trace ("Exception during shutdown: " + e.toString());
}
tracer.trace ("Notifying publisher to shutdown.");
publicationShim.shutdown();
connection.close();
XmlDocument retDoc;
if (returnDocument == null) {
    initReturnDocument();
    retDoc = defaultReturnDocument();
    releaseReturnDocument();
} else {
    retDoc = new XmlDocument( returnDocument );
}
return retDoc;

}

        /**
         * @see com.novell.nds.dirxml.driver.DriverShimV1#getSubscriptionShim
         */
        public SubscriptionShim getSubscriptionShim()
{
    return subscriptionShim;
}

        /**
         * @see com.novell.nds.dirxml.driver.DriverShimV1#getPublicationShim
         */
        public PublicationShim getPublicationShim()
{
    return publicationShim;
}

        /**
         * @see com.novell.nds.dirxml.driver.DriverShimV1#getSchema
         */
        public XmlDocument getSchema (XmlDocument schemaParams)
{
try {
    tracer.trace ("start getSchema()");
    String[] connectionString = new String[1];
    String[] loaderPassword = new String[1];
    String[] driverDN = new String[1];
    getConnectionParams (
	connectionString, loaderPassword, driverDN,
	schemaParams.getDocumentNS());
    connection = new Connection (connectionString[0], Connection.MODE_DRIVER, tracer);

    schemaLoaderPassword = loaderPassword[0].toCharArray();

    // Extract any DirXML Drivers class extensions specifc to the
    // driver. Store it in the connection for later retrieval by
    // schema producer/consumers.

    connection.setDriverInitDocument (schemaParams.getDocumentNS());

    return new XmlDocument (connection.connectForSchema (this, this));

} catch (IllegalArgumentException e) { 
    return returnError ("Invalid parameter: " + e.getMessage(), SL_FATAL);
} catch (SecurityException e) { 
    return returnError (e.getMessage(), SL_FATAL);
} catch (Throwable t) { 
    return returnError (t, SL_FATAL);
} finally {
    if (connection != null) {
	connection.close();
    }
    if (schemaLoaderPassword != null) {
	Arrays.fill (schemaLoaderPassword, ' ');
    }
    tracer.trace("end getSchema()");
}

}

        /**
         * @see com.novell.nds.dirxml.remote.CheckPassword#checkPassword
         */
        public boolean checkPassword (char[] password)
{

    // We're all accepted
    // The remote loader must check the password for us
    return true;
}

        /**
         * @see com.novell.nds.dirxml.remote.ReturnPassword#returnPassword
         */
        public char[] returnPassword (char[] testPassword)
{
        return schemaLoaderPassword;
}

    // Inspect init parameters
    // return remote loader password and host address string
    void getConnectionParams (
	String[] connectionString, String[] loaderPassword, String[] driverDN,
	Document document)
 throws IllegalArgumentException
{
boolean useMutualAuth = false;
loaderPassword[0] = null;
connectionString[0] = "hostname=localhost port=" + DEFAULT_PORT;

// Fish out driver dn
Element initParams =
    (Element) document.getElementsByTagNameNS (null, "init-params").item (0);
if( initParams == null ) {
    throw new IllegalArgumentException ("Missing <init-params> element");
}
driverDN[0] = initParams.getAttributeNS (null, "src-dn");

//
//	Fish out the authentication info, which also tells whether
//	to use mutual authentication.
//
NodeList list = document.getElementsByTagNameNS (null, "authentication-info");
Element authInfo = (Element) list.item (0);
if (authInfo == null) {
    tracer.trace ("No <authentication-info> element");
    throw new IllegalArgumentException (
        "Missing authentication-info element in the init document");
}

// Fish out connection string
String serverString = null;
Element server = 
    (Element) authInfo.getElementsByTagNameNS (null, "server").item (0);
if( server != null ) {
    serverString = XmlUtil.getTextValue(server);
    int remoteParmStart = serverString.indexOf("REMOTE(");
    if( remoteParmStart != -1 ) {
	remoteParmStart += 7;
	int remoteParmEnd = serverString.indexOf ( ')', remoteParmStart );
	if (remoteParmEnd == -1) {
	    throw new IllegalArgumentException ("Malformed REMOTE(connection string)");
	}
	connectionString[0] = serverString.substring (remoteParmStart, remoteParmEnd);
    } else {
	serverString = null;
    }
}
if( serverString == null ) {
    tracer.trace (
	"Missing <server> element or 'REMOTE()' data, defaulting to " +
	"localhost, port " + DEFAULT_PORT);
}
int remoteParmStart = connectionString[0].indexOf("useMutualAuth=");
if (remoteParmStart != -1) {
    remoteParmStart += 14;
    int remoteParmEnd = Math.min (remoteParmStart + 4, connectionString[0].length());
    String useMutualAuthStr =
	connectionString[0].substring (remoteParmStart, remoteParmEnd);
    useMutualAuth = useMutualAuthStr.equalsIgnoreCase ("true");
}

// Fish out loader password
Element password =
   (Element) authInfo.getElementsByTagNameNS (null, "password" ).item (0);
if( password != null) {
    String passwordString = XmlUtil.getTextValue(password);
    remoteParmStart = passwordString.indexOf("REMOTE(");
    if( remoteParmStart != -1 ) {
	remoteParmStart += 7;
	int remoteParmEnd = passwordString.indexOf (')', remoteParmStart);
	if (remoteParmEnd == -1) {
	    throw new IllegalArgumentException ("Malformed REMOTE(loader password)");
	}
	loaderPassword[0] =
	    passwordString.substring (remoteParmStart, remoteParmEnd);
	if (loaderPassword[0].contains ("AZBY")) {
	    String repLoaderPassword = loaderPassword[0].replaceAll ("AZBY", ")");
	    loaderPassword[0] = repLoaderPassword;
	}
    }
}

// With mutual authentication, append the key store and key passwords
// to the connection string.

String mutualAuthKSPwd = null;
String mutualAuthKeyPwd = null;
if (useMutualAuth) {
    // fish out the string, and get out the mAuthKS, and mAuthKeyPwd.
    Element mutualAuthPassword = 
      (Element) authInfo.getElementsByTagNameNS (null, "mutual-auth-password").item (0);
    if( mutualAuthPassword != null ) {
        String passwordString = XmlUtil.getTextValue(mutualAuthPassword);
        remoteParmStart = passwordString.indexOf("MUTUAL(");
        if( remoteParmStart != -1 ) {
            remoteParmStart += 7;
    	    int remoteParmEnd = passwordString.indexOf (')', remoteParmStart);
    	    if (remoteParmEnd == -1) {
    	    	throw new IllegalArgumentException ("Malformed MUTUAL(storepass)keypass");
    	    }
    	    mutualAuthKSPwd = passwordString.substring(remoteParmStart, remoteParmEnd);
            mutualAuthKeyPwd = passwordString.substring(remoteParmEnd+1);
            connectionString[0] += (" storepass="+mutualAuthKSPwd);
            connectionString[0] += (" keypass="+mutualAuthKeyPwd);
        }
    }
}

if (loaderPassword[0] == null) {
        if (!useMutualAuth) {
    	throw new IllegalArgumentException ("Missing password for Remote Loader");
        }
        loaderPassword[0] = "";
}
}

        // -- SvcShim implementation --

    /**
     * Check to see if the connection to the remote loader is alive.
     * @return true if the connection is alive, false otherwise.
     */
    public boolean isConnected ()
{
    if (connection != null) {
	return connection.isOpen();
    }
    return false;
}

    /**
     * Creates the subscriber service shim on the current connection.
     * <p>
     * @return a SubscriptionService for communication with a remote loader.
     */
    public SubscriptionServiceShim getSubscriptionServiceShim ()
{
    subscriptionServiceShim = 
	new SubscriptionServiceShimImpl (this, connection);
    subscriptionServiceShim.setPublisher (publicationShim);
    return subscriptionServiceShim;
}

    /**
     * Initialize the subscriber service channel.
     */
    void startSvcChannel()
 throws IOException, FatalRemoteException, VRDException
{
String msg;
tracer.trace ("Remote drivershim configuration supports subscriber service channel.");
StatusLog.logSuccess ("Remote drivershim configuration supports subscriber service channel.");
if (parent.isSubscriberSvcCapable()) {
    if (subscriptionServiceShim == null) {
	tracer.trace ("Subscriber service channel not started.", 5);
	tracer.trace ("Starting subscriber service channel.", 5);
	parent.startSubscriberService();
    } else {
	tracer.trace ("Subscriber service channel already available.", 5);
    }

    subscriptionServiceShim.sendInitDocument();
    msg = "Subscriber service channel started successfully.";
    tracer.trace (msg);
    tracer.trace ("Out-of-Band queries will be processed via subscriber service channel.", 3);
    StatusLog.logSuccess (msg);
}
}

    /**
     * Stop the subscriber service channel.
     */
void stopSvcChannel()
{
String msg = null;
if (connection.svcSupported() == 10) {
    msg = "RemoteLoader does not support service channel capability. ";
} else {
    msg = "RemoteLoader supports service channel capability but remote drivershim does not. ";
}

tracer.trace (msg);
StatusLog.logWarning (msg);

if (subscriptionServiceShim != null) {
    tracer.trace ("Shutting down subscriber service channel.", 5);
    parent.stopSubscriberService();
    subscriptionServiceShim = null;
    msg = "Subscriber service channel shutdown successfully.";
    tracer.trace (msg);
    tracer.trace ("Out-of-Band queries will be processed via subscriber channel.", 3);
    StatusLog.logSuccess (msg);
} else if ( parent.isSubscriberSvcCapable() ) {
    tracer.trace ("Subscriber service channel would not be started.");
    tracer.trace ("Out-of-Band queries will be processed via subscriber channel.", 3);
    StatusLog.logWarning (msg);
}
}

    /**
     * Sets handle to the Driver class that driver shim is attached to.
     * @param handle handle to the Driver class.
     */
    public void setParent (Driver handle)
{
parent = handle;
}

    // Instance Data:
    
        private final static int DEFAULT_PORT = 8090;

    private SubscriptionShimImpl subscriptionShim;
    private PublicationShimImpl publicationShim;
    private SubscriptionServiceShimImpl subscriptionServiceShim;
    private Connection connection = null;
    private char[] schemaLoaderPassword = null;
    private Driver parent;
    private Trace tracer;
}
