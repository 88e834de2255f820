/*
 * Exchanges XML documents between a driver side and a loader side over a stream, each document
 * framed with a command byte. The receiver thread runs run(), which reads frames through the
 * private receive(byte[]) and files each document on a queue chosen by the top three bits of its
 * command. Callers then block in the public receive methods to take documents from the subscriber,
 * publisher or subscriber-service queue. Writes from send() and sendKeepAlive() are serialized on
 * sendGate. connect() starts a monitor thread, opens the stream, starts the receiver, runs the
 * password handshake unless mutual authentication is set, and in driver mode exchanges a composite
 * start document. The open field moves from CLOSED to INIT, ESTABLISHED and OPEN, and close()
 * returns it to CLOSED and wakes every queue waiter.
 */
package com.novell.nds.dirxml.remote;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMtoSAX;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.sax.SAXtoDOM;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Its run() is the body of the receiver thread that connect() and connectForSchema() start. One
 * instance can be reconnected, because reset() clears the per-connection state first.
 */
public class Connection implements Runnable
{
    /*
     * Command values used for the connection to between driver and shim
     */
    public static final byte CONNECTION_SUBSCRIBER_CHANNEL  = 0;  
    /**
     * The three high bits of a command (mask 0xE0) pick the channel and the low bits pick the
     * operation. For example, 4 & 0xE0 = 0 puts SUBSCRIBER_EXECUTE on the subscriber channel.
     */
    public static final byte CONNECTION_DRIVER_START        = 1;
    public static final byte CONNECTION_DRIVER_STOP         = 2;
    public static final byte CONNECTION_DRIVER_GET_SCHEMA   = 3;
    public static final byte CONNECTION_SUBSCRIBER_EXECUTE  = 4;
    public static final byte CONNECTION_SUBSCRIBER_QUERY    = 5;
    public static final byte CONNECTION_SUBSCRIBER_REPLY    = 10;

    /**
     * The service channel is 0x20. For example, SERVICE_EXECUTE 36 is 0x24, and 0x24 & 0xE0 = 0x20
     * = 32.
     */
    public static final byte CONNECTION_SUBSCRIBER_SERVICE_CHANNEL  = 32;  
    public static final byte CONNECTION_SUBSCRIBER_SERVICE_START    = 33;
    public static final byte CONNECTION_SUBSCRIBER_SERVICE_EXECUTE  = 36;
    public static final byte CONNECTION_SUBSCRIBER_SERVICE_QUERY    = 37;
    public static final byte CONNECTION_SUBSCRIBER_SERVICE_REPLY    = 42;

    /**
     * The publisher channel is 0x80 seen as a signed byte. For example, PUBLISHER_EXECUTE -124 is
     * 0x84, and 0x84 & 0xE0 = 0x80, which casts back to -128.
     */
    public static final byte CONNECTION_PUBLISHER_CHANNEL   = -128; 
    public static final byte CONNECTION_PUBLISHER_EXECUTE   = -124;
    public static final byte CONNECTION_PUBLISHER_QUERY     = -123;
    public static final byte CONNECTION_PUBLISHER_REPLY     = -118;

    /**
     * These are not channels of their own: 64 & 0xE0 = 64 and 96 & 0xE0 = 96, and getQueue routes
     * both to the subscriber queue.
     */
    public static final byte CONNECTION_HANDSHAKE           = 64;
    public static final byte CONNECTION_LOCAL_STOP          = 96;

    /**
     * The thread that runs run(). close() joins it unless close() is called from this thread
     * itself.
     */
    private Thread receiveThread                    = null;

    // Commands on the Subscriber channel are queued on subscriberQueue;
    // commands on the Publisher channel are queued on publisherQueue:

    private List subscriberQueue                    = new ArrayList();
    /**
     * Each list doubles as its own monitor. Producers add under the lock and call notifyAll, and
     * consumers wait inside synchronized(queue).
     */
    private List publisherQueue                     = new ArrayList();
    /**
     * Holds documents whose command masks to CONNECTION_SUBSCRIBER_SERVICE_CHANNEL.
     */
    private List subscriberServiceQueue = new ArrayList();

    /**
     * Keeps the full command byte next to the document, so a consumer can still tell the operation
     * after the channel has been used for routing. run() queues a null document with command 0 to
     * mark end of stream.
     */
    private static class QueuedDocument
    {
        private Document doc;
        private byte command;

        public QueuedDocument( Document doc, byte command )
        {
            this.doc = doc;
            this.command = command;
        }

        public Document getDocument()
        {
            return doc;
        }

        public byte getCommand()
        {
            return command;
        }
    }

    /**
     * Called by the constructor and at the start of connect() and connectForSchema(), after any
     * close(). Setting open to CLOSED means a later close() skips the stream teardown. Each queue
     * is cleared under its own lock, so a receiver thread still adding to it cannot interleave.
     */
    private void reset()
    {
        is                      = null;
        os                      = null;
        receiveThread           = null;
        quit                    = false;
        open                    = CONNECTION_CLOSED;
        streamIsInit            = false;
        synchronized( subscriberQueue )
        {
            subscriberQueue.clear();
        }
        synchronized( publisherQueue )
        {
            publisherQueue.clear();
        }
        synchronized( subscriberServiceQueue )
        {
            subscriberServiceQueue.clear();
        }
    }

    /**
     * Trace levels: XML bodies at level 3, raw hex dumps at level 10.
     */
    private static final int TRACE_CONNECTION_XML   = 3;
    private static final int TRACE_CONNECTION_RAW   = 10;

    /**
     * The receiver thread writes these in receive(byte[]), and the monitor thread reads them in
     * keepYourselfAlive() to measure how long the current read has been idle.
     */
    private boolean         inReceive               = false;
    private long            startReceiveTime        = 0;

    /**
     * Equals the 4-byte size header that receive(byte[]) reads. A keep-alive is a header that
     * decodes to size 0 and carries no body.
     */
    private static final int KEEP_ALIVE_SIZE        = 4;

    /**
     * Lock that send() and sendKeepAlive() both hold while writing and flushing os, so a
     * keep-alive header never lands inside a document.
     */
    private Object          sendGate                = new Object();

    // keep alive interval (2 minutes)
    private static final long DEFAULT_TIMEOUT_INTERVAL      = 120000;

    private static final int TRACE_KEEP_ALIVE               = 9;
    /**
     * Idle time in milliseconds before the monitor sends a keep-alive. setKeepAliveInterval() can
     * change it.
     */
    private long            timeoutInterval                 = DEFAULT_TIMEOUT_INTERVAL;
    /**
     * Key looked up in the parsed connection parameters. The constructor only reads it when
     * useMutualAuth is absent.
     */
    private final String    HANDSHAKE_TIMEOUT_NAME          = "handshaketimeout";
    private static final long DEFAULT_HANDSHAKE_TIMEOUT     = 1000L;
    /**
     * Time in milliseconds the loader-mode monitor allows between ESTABLISHED and OPEN. A value of
     * 0 skips the timeout.
     */
    private long            handshakeTimeout                = DEFAULT_HANDSHAKE_TIMEOUT;
    private final String    MUTUAL_AUTH_NAME                = "useMutualAuth";

    /**
     *  Are we using mutual authentication instead of the
     *  password handshake
     */
    private boolean                                                         useMutualAuth                   = false;

    /**
     * Wake period of the monitor loop. With the 120000 ms keep-alive interval, a receive that
     * starts at t=0 gets its first keep-alive at the first wake after 120 s, which is t=150 s when
     * the wakes fall on multiples of 30 s.
     */
    private static final int DEFAULT_CHECK_CONNECTION_INTERVAL      = 30000;        // 30 seconds
    private static final int TRACE_CONNECTION_MONITOR               = 9;
    /**
     * Set only by checkServiceChannelCapability() from the start reply. reset() leaves it
     * unchanged.
     */
    private int                             svcChannelCapability    = RL_NOT_SUPPORTED;
    private String                  connectionString;

    /**
     * Built in the constructor from the connection string by StreamInterfaceFactory.
     */
    StreamInterface stream                  = null;
    /**
     * Makes stream.init() run at most once between closes. close() clears it, so the next
     * connectStream() initializes again.
     */
    private boolean                 streamIsInit    = false;

    public static final int MODE_DRIVER     = 0;
    public static final int MODE_LOADER     = 1;

    /**
     * MODE_DRIVER sends the handshake password first and the start documents. MODE_LOADER answers
     * the handshake and gets the monitor's handshake timeout.
     */
    private int                     mode;

    /**
     * Filled by the setters after cleaning. In driver mode connect() needs all three, while
     * connectForSchema() needs only the driver one.
     */
    private Document                cachedDriverInitDocument        = null;
    private Document                cachedSubscriberInitDocument    = null;
    private Document                cachedPublisherInitDocument     = null;

    /**
     * Taken from the stream in connectStream(). Only the receiver thread reads is.
     */
    private InputStream     is;
    private OutputStream    os;

    /**
     * Set by close() so the run() loop stops before its next read.
     */
    private boolean quit            = false;

    /**
     * The order matters, because the monitor tests open < CONNECTION_ESTABLISHED and open <
     * CONNECTION_OPEN.
     */
    private static final int CONNECTION_CLOSED      = 0;
    private static final int CONNECTION_INIT        = 1;
    private static final int CONNECTION_ESTABLISHED = 2;
    private static final int CONNECTION_OPEN        = 3;

    /**
     * Values that svcSupported() reports, as set from the start reply.
     */
    public static final int RL_NOT_SUPPORTED   = 10;
    public static final int DRIVER_NOT_SUPPORTED   = 20;
    public static final int SVC_SUPPORTED   = 30;

    /**
     * Written by the caller of connect(), the monitor thread, the receiver thread (through
     * close()) and the stream notification receiver.
     */
    private int                     open                            = CONNECTION_CLOSED;

    private MonitorThread           monitorThread                   = null;

    private Trace                   tracer;

    /**
     * Localized source for the "rlcon_reccmd" trace. traceCommandInfo() passes the command names
     * below to it as arguments.
     */
    private static LocalizedMessageSource   messageSource = new LocalizedMessageSource( "com.novell.nds.dirxml.remote.Connection" );
    private static final String             RECEIVED_COMMAND        = "rlcon_reccmd";
    private static final String             DRIVER_START            = "DRIVER START";
    private static final String             DRIVER_STOP             = "DRIVER STOP";
    private static final String             DRIVER_GET_SCHEMA       = "DRIVER GET SCHEMA";
    private static final String             SUB_EXECUTE             = "SUBSCRIBER EXECUTE";
    private static final String             SUB_QUERY               = "SUBSCRIBER QUERY";
    private static final String             SUB_REPLY               = "SUBSCRIBER REPLY";
    private static final String             SVC_EXECUTE             = "SUBSCRIBER SERVICE EXECUTE";
    private static final String             SVC_QUERY               = "SUBSCRIBER SERVICE QUERY";
    private static final String             SVC_REPLY               = "SUBSCRIBER SERVICE REPLY";
    private static final String             SVC_START               = "SUBSCRIBER SERVICE START";
    private static final String             PUB_EXECUTE             = "PUBLISHER EXECUTE";
    private static final String             PUB_QUERY               = "PUBLISHER QUERY";
    private static final String             PUB_REPLY               = "PUBLISHER REPLY";
    private static final String             HANDSHAKE               = "HANDSHAKE";
    private static final String             LOCAL_STOP              = "LOCAL STOP";
    private static final String             UNKNOWN                 = "UNKNOWN";

    /**
     * Creates the connection; the method connect() is called later to
     * open it.
     *
     * @param connectionString the string representing the type and parameters for
     *                         the connection
     * @param mode either MODE_DRIVER or MODE_LOADER
     * @exception ConnectionConfigException thrown for invalid parameters
     */

    public Connection( String connectionString, int mode, Trace tracer ) throws ConnectionConfigException
    {
        // When useMutualAuth is present, handshaketimeout is neither parsed nor validated.
        this.mode       = mode;

        // Check client timeout and/or mutual authentication parameters

        Map parms = SocketStream.parseParms( connectionString );
        if( parms.containsKey( MUTUAL_AUTH_NAME ) )
        {
            // Boolean.parseBoolean yields true only for "true" in any case, so any other value
            // leaves the password handshake on.
            useMutualAuth = Boolean.parseBoolean( (String) parms.get( MUTUAL_AUTH_NAME ) );
        }
        else
        {
            if ( parms.containsKey( HANDSHAKE_TIMEOUT_NAME ) )
            {
                String timeoutString            = (String) parms.get( HANDSHAKE_TIMEOUT_NAME );
                try
                {
                    // A negative number is thrown as a NumberFormatException so that it takes the
                    // same path as bad text. For example, "-5" gives "Invalid handshaketimeout
                    // value: -5". A value of 0 is accepted.
                    handshakeTimeout    = Long.parseLong( timeoutString );
                    if ( handshakeTimeout < 0 )
                    {
                        throw ( new NumberFormatException() );
                    }
                }
                catch( NumberFormatException nfe )
                {
                    throw( new ConnectionConfigException( "Invalid " + HANDSHAKE_TIMEOUT_NAME + " value: " + timeoutString ) );
                }
            }
        }

        // The stream gets the tracer before this.tracer is assigned below.
        stream = StreamInterfaceFactory.getStream( connectionString );
        stream.setTracer( tracer );

        // The hostname check and the sslmode prefix apply only to socket streams.
        if ( stream instanceof SocketStream )
        {
            // This is a plain substring test. In driver mode any text containing "hostname"
            // passes.
            if ( mode == MODE_DRIVER && connectionString.indexOf( "hostname" ) == -1 )
            {
                throw ( new ConnectionConfigException( "Missing \"hostname=<ip or name>\" specification in Remote Loader connection parameters" ) );
            }

            // Check and do extra encryption settings

            if (    ( connectionString.indexOf( "kmo" ) != -1 ||
                    connectionString.indexOf( "keystore" ) != -1 )
                    &&
                    connectionString.indexOf( "sslmode" ) == -1 )
            {
                // Key material named without an explicit sslmode gets a mode prefix: server on the
                // driver side, client on the loader side. For example, "keystore=k.ks" in loader
                // mode becomes "sslmode=client keystore=k.ks".
                if ( mode == MODE_DRIVER )
                {
                    this.connectionString = "sslmode=server " + connectionString;
                }
                else
                {
                    this.connectionString = "sslmode=client " + connectionString;
                }
            }
            else 
            {
                this.connectionString = connectionString;
            }
        }

        // reset() leaves the connection CLOSED with empty queues, ready for connect().
        this.tracer     = tracer;
        reset();
    }

    /**
     * Uses the same kmo/keystore substring test that decided the sslmode prefix in the
     * constructor. Non-socket streams always report false.
     */
    public boolean isSecure()
    {
        if ( stream != null && stream instanceof SocketStream )
        {
            return( connectionString.indexOf( "kmo" ) != -1 ||
                    connectionString.indexOf( "keystore" ) != -1 );
        }

        return( false );
    }

    /**
     * Returns the string as stored, including any sslmode prefix added by the constructor.
     */
    public String getString()
    {
        return connectionString;
    }

    /**
     * Get a status string describing the connection
     *
     * @return status string
     */
    public String getDescription() throws IllegalArgumentException, IOException
    {
        // Initializes the stream if needed, so this works before connect(). Because streamIsInit
        // is then set, connectStream() does not call init() a second time.
        initStream();

        return stream.getDescription();
    }

    public void setDriverInitDocument( Document initDocument )
    {
        // Strips REMOTE(...) parts in place, so the caller's document is changed as well as
        // cached.
        cleanInitDocument( initDocument );
        this.cachedDriverInitDocument = initDocument;
    }

    public void setSubscriberInitDocument( Document initDocument )
    {
        cleanInitDocument( initDocument );
        this.cachedSubscriberInitDocument = initDocument;
    }

    public void setPublisherInitDocument( Document initDocument )
    {
        cleanInitDocument( initDocument );
        this.cachedPublisherInitDocument = initDocument;
    }

    /**
     * Cleans the document in place but caches nothing, so buildStartDocument() never includes it.
     */
    public void setSubscriberServiceInitDocument( Document initDocument )
    {
        cleanInitDocument( initDocument );
    }

    /**
     * Takes the channel from the top three bits. For example, PUBLISHER_REPLY -118 is 0x8A, which
     * masks to 0x80 and goes to the publisher queue. notifyAll wakes every waiter. A channel that
     * getQueue does not map gives null, and synchronizing on null throws NullPointerException,
     * which run() traces before closing.
     */
    public void queueDocument( byte command, Document document )
    {
        byte channel    = (byte) ( command & 0xE0 );
        List queue              = getQueue( channel );

        synchronized( queue )
        {
            queue.add( new QueuedDocument( document, command ) );
            queue.notifyAll();
        }
    }

    /**
     * Called by both public receive methods after dequeuing. Commands with no case are traced as
     * UNKNOWN with their byte value.
     */
    private void traceCommandInfo( byte command )
    {
        Byte cmd = Byte.valueOf( command );

        switch ( command )
        {
        case CONNECTION_PUBLISHER_EXECUTE:
            tracer.trace( RECEIVED_COMMAND, messageSource, PUB_EXECUTE, cmd );
            break;
        case CONNECTION_PUBLISHER_QUERY:
            tracer.trace( RECEIVED_COMMAND, messageSource, PUB_QUERY, cmd );
            break;
        case CONNECTION_PUBLISHER_REPLY:
            tracer.trace( RECEIVED_COMMAND, messageSource, PUB_REPLY, cmd );
            break;
        case CONNECTION_DRIVER_START:
            tracer.trace( RECEIVED_COMMAND, messageSource, DRIVER_START, cmd );
            break;
        case CONNECTION_DRIVER_STOP:
            tracer.trace( RECEIVED_COMMAND, messageSource, DRIVER_STOP, cmd );
            break;
        case CONNECTION_DRIVER_GET_SCHEMA:
            tracer.trace( RECEIVED_COMMAND, messageSource, DRIVER_GET_SCHEMA, cmd );
            break;
        case CONNECTION_SUBSCRIBER_EXECUTE:
            tracer.trace( RECEIVED_COMMAND, messageSource, SUB_EXECUTE, cmd );
            break;
        case CONNECTION_SUBSCRIBER_QUERY:
            tracer.trace( RECEIVED_COMMAND, messageSource, SUB_QUERY, cmd );
            break;
        case CONNECTION_SUBSCRIBER_REPLY:
            tracer.trace( RECEIVED_COMMAND, messageSource, SUB_REPLY, cmd );
            break;
        case CONNECTION_SUBSCRIBER_SERVICE_START:
            tracer.trace(RECEIVED_COMMAND, messageSource, SVC_START, cmd);
            break;
        case CONNECTION_SUBSCRIBER_SERVICE_QUERY:
            tracer.trace(RECEIVED_COMMAND, messageSource, SVC_QUERY, cmd);
            break;
        case CONNECTION_SUBSCRIBER_SERVICE_EXECUTE:
            tracer.trace(RECEIVED_COMMAND, messageSource, SVC_EXECUTE, cmd);
            break;
        case CONNECTION_SUBSCRIBER_SERVICE_REPLY:
            tracer.trace(RECEIVED_COMMAND, messageSource, SVC_REPLY, cmd);
            break;
        case CONNECTION_HANDSHAKE:
            tracer.trace( RECEIVED_COMMAND, messageSource, HANDSHAKE, cmd );
            break;
        case CONNECTION_LOCAL_STOP:
            tracer.trace( RECEIVED_COMMAND, messageSource, LOCAL_STOP, cmd );

            break;
        default:
            tracer.trace( RECEIVED_COMMAND, messageSource, UNKNOWN, cmd );
            break;
        }
    }

    /**
     * Open the connection.
     *
     * @param checkPassword        callback used to make sure the driver (from the loader's perspective)
     *                             and loader (from the driver's perspective) are approved
     * @param returnDriverPassword callback supplying the password to send to the other side
     * @exception IOException thrown for I/O or protocol problems
     * @exception IllegalArgumentException missing init documents or invalid arguments
     * @exception SecurityException Something was wrong with the password exchange
     */
    public void connect( CheckPassword checkPassword, ReturnPassword returnDriverPassword )
        throws IOException, FatalRemoteException, IllegalArgumentException, SecurityException
    {
        // Stays true until the very end of the try, so any exception on the way makes the finally
        // call close(), which stops the monitor, the receiver and the stream.
        boolean doClose = true;
        if ( open != CONNECTION_CLOSED )
        {
            close();
        }

        reset();

        // The monitor starts before the stream opens, so it is waiting when the stream signals
        // ESTABLISHED. The ready flag is checked inside the monitor's lock, the same lock under
        // which run() sets it and calls notifyAll, so the notification cannot be missed.
        monitorThread = new MonitorThread();
        monitorThread.startMonitor();

        // Wait for the monitor thread to be ready

        synchronized ( monitorThread )
        {
            if ( !monitorThread.isReady() )
            {
                try
                {
                    monitorThread.wait();
                }
                catch (Throwable ignore)
                {
                }
            }
        }

        try
        {
            // The receiver starts only after connectStream() has set is and os. Its loop also
            // requires open to be not CLOSED, which connectStream() guarantees.
            connectStream();
            quit = false;
            receiveThread = new Thread( this, "Receiver(RL)" );
            receiveThread.start();

            if ( mode == MODE_DRIVER )
            {
                // This check runs after the receiver has started. Throwing here still reaches the
                // finally, which closes everything.
                if ( cachedDriverInitDocument == null ||
                        cachedSubscriberInitDocument == null ||
                        cachedPublisherInitDocument == null )
                {
                    throw new IllegalArgumentException( "Can't start remote driver, missing one or more init documents" );
                }

                if ( !useMutualAuth )
                {
                    performDriverHandshake( checkPassword, returnDriverPassword );
                }

                // The receiver thread is already queuing replies, so the reply is read from the
                // subscriber queue with a blocking receive.
                Document startDoc = buildStartDocument();

                tracer.trace( "Sending composite driver init documents.", TRACE_CONNECTION_RAW );

                send( Connection.CONNECTION_DRIVER_START, startDoc );

                // Wait for the reply

                byte[] command = new byte[1];
                // This overload does not throw on the end-of-stream marker. It returns a null
                // document instead, which the check below turns into ConnectionClosedException.
                // The command byte is kept for the re-tagging further down.
                Document resultDoc = receive( CONNECTION_SUBSCRIBER_CHANNEL, command );
                if ( resultDoc == null )
                {
                    throw new ConnectionClosedException( "Connection was closed" );
                }
                // Any status with level "fatal" aborts connect() with FatalRemoteException, and
                // the finally closes the connection.
                checkStartResult( resultDoc );

                // Records whether the service channel is supported and strips that element, so the
                // forwarded reply does not carry it.
                checkServiceChannelCapability(resultDoc);

                // Move results from initialization output section to subscriber input section

                outputToInput( resultDoc );

                // Indicate this is an internal document to make it easier to throw away

                tagAsInternal( resultDoc );

                // There might be one pending publisher document queued.  We need to make sure
                // that our start result goes in front of it, so we have to temporarily remove
                // the pending publisher document from the queue, add our start result, and put
                // the pending publisher document result back on the queue.  messy.

                List queue = getQueue( CONNECTION_PUBLISHER_CHANNEL );

                // Only an exact single pending document is moved behind the start result. With two
                // or more pending documents, the result is appended after all of them.
                Object queuedDoc = null;
                synchronized ( queue )
                {
                    if ( queue.size() == 1 )
                    {
                        queuedDoc = queue.remove( 0 );
                    }
                }

                // OR-ing 0x80 moves the reply onto the publisher channel and keeps its operation.
                // For example, SUBSCRIBER_REPLY 10 | -128 = 0x8A = -118, which is PUBLISHER_REPLY.
                queueDocument( (byte) ( command[0] | Connection.CONNECTION_PUBLISHER_CHANNEL ), resultDoc );

                if ( queuedDoc != null )
                {
                    synchronized ( queue )
                    {
                        queue.add( queuedDoc );
                        queue.notifyAll();
                    }
                }
            }
            else
            {
                if ( !useMutualAuth )
                {
                    performLoaderHandshake( checkPassword, returnDriverPassword );
                }
            }
            // OPEN is set only after every step has succeeded. The loader-mode monitor closes the
            // connection if it sees any other state when the handshake timeout expires.
            doClose = false;
            open = CONNECTION_OPEN;
        }
        finally
        {
            if ( doClose )
            {
                close();
            }
        }
    }

    /**
     * No element gives RL_NOT_SUPPORTED. Text "true" gives SVC_SUPPORTED, and any other text gives
     * DRIVER_NOT_SUPPORTED. Only the first such element is examined and then removed.
     */
    private void checkServiceChannelCapability(Document resultDoc) {
        Element serviceSupported = (Element) resultDoc.getElementsByTagName("subscriber-service-supported").item(0);
        if (serviceSupported == null) {
            svcChannelCapability = RL_NOT_SUPPORTED;
        } else {
            if (Boolean.parseBoolean(XdsUtil.getNodeText(serviceSupported))) {
                svcChannelCapability = SVC_SUPPORTED;
            } else {
                svcChannelCapability = DRIVER_NOT_SUPPORTED;
            }
            Element parent = (Element) serviceSupported.getParentNode();
            parent.removeChild(serviceSupported);
        }
    }

    /**
     * Connect to the driver, get it to send us the schema, then close.
     * <p/>
     * This method can only be called in MODE_DRIVER.
     *
     * @param checkPassword        callback used to make sure the driver (from the loader's perspective)
     *                             and loader (from the driver's perspective) are approved
     * @param returnDriverPassword callback supplying the password to send to the other side
     * @return schema doc
     */
    public Document connectForSchema( CheckPassword checkPassword, ReturnPassword returnDriverPassword )
        throws IOException, IllegalArgumentException, SecurityException
    {
        // Unlike connect(), this starts no monitor thread, so this exchange has neither
        // keep-alives nor a handshake timeout.
        if ( mode != MODE_DRIVER )
        {
            throw new IllegalArgumentException( "Connection.connectForSchema() called with invalid mode" );
        }

        if ( cachedDriverInitDocument == null )
        {
            throw new IOException( "Can't start remote driver, missing driver init document" );
        }

        if ( open != CONNECTION_CLOSED )
        {
            close();
        }

        reset();

        // This call is outside the try, so a failure to open the stream skips the closing finally.
        connectStream();

        try
        {
            quit = false;
            receiveThread = new Thread( this, "Receiver(RL)" );
            receiveThread.start();

            if ( !useMutualAuth )
            {
                performDriverHandshake( checkPassword, returnDriverPassword );
            }

            // The finally below always closes, so the connection never outlives this call, even
            // when it succeeds.
            open = CONNECTION_OPEN;

            Document startDoc = buildStartDocument();
            send( CONNECTION_DRIVER_GET_SCHEMA, startDoc );
            // Throws ConnectionClosedException if the end-of-stream marker is dequeued instead of
            // a reply.
            return( receive( CONNECTION_SUBSCRIBER_CHANNEL ) );
        }
        finally
        {
            // Errors from close() are swallowed so they cannot replace the returned schema or the
            // original exception.
            try
            {
                close();
            }
            catch( Throwable ignore ) { }
        }
    }

    /**
     * In driver mode the driver speaks first: it sends a version-1.0 handshake carrying the
     * password from returnPassword(null). A status reply means the loader rejected it. Otherwise
     * the reply's handshake carries the driver password, which is checked, and a success or error
     * status is sent back. Both char arrays are overwritten with spaces in finally blocks.
     */
    private void performDriverHandshake( CheckPassword checkPassword, ReturnPassword returnDriverPassword )
        throws IOException, SecurityException
    {
        Document doc = DocumentFactory.newDocument();
        // Fetched before the try so that the outer finally can always blank it.
        char[] loaderPassword = returnDriverPassword.returnPassword( null );

        try
        {
            Element handshake = doc.createElementNS( null, "handshake" );
            doc.appendChild( handshake );
            handshake.setAttributeNS( null, "version", "1.0" );
            Element password = doc.createElementNS( null, "password" );
            handshake.appendChild( password );
            Text text = doc.createTextNode( CharBuffer.wrap( loaderPassword ).toString() );
            password.appendChild( text );

            send( CONNECTION_HANDSHAKE, doc );

            // The loader's reply should contain the driver password for us to check.
            // If we get a status document instead, the loader rejected our password.
            Document resultDoc = receive( CONNECTION_SUBSCRIBER_CHANNEL );
            // A status element anywhere in the reply means rejection, and its text is put into the
            // SecurityException message.
            Element status = (Element) resultDoc.getElementsByTagNameNS( null, "status" ).item( 0 );
            if ( status != null )
            {
                throw new SecurityException( "Authentication handshake failed, Remote Loader message: '"
                    + XmlUtil.getTextValue( status ) + "'" );
            }

            handshake = (Element) resultDoc.getElementsByTagNameNS( null, "handshake" ).item( 0 );
            if ( handshake == null )
            {
                throw new SecurityException( "Authentication handshake failed: Invalid response to handshake document" );
            }

            // getAttributeNS returns an empty string for a missing attribute, so a handshake
            // without a version fails here as well.
            if ( !handshake.getAttributeNS( null, "version" ).equals( "1.0" ) )
            {
                throw new SecurityException( "Authentication handshake failed: Invalid handshake version" );
            }

            password = (Element) handshake.getElementsByTagNameNS( null, "password" ).item( 0 );

            // Read as a char array so it can be blanked in the inner finally.
            char[] driverPassword = XmlUtil.getNodeCharArrayValue( password );
            try
            {
                Element output = XmlUtil.constructXds( "output" );
                // On rejection, an error status is sent before throwing, so the loader learns the
                // reason instead of just seeing the stream drop.
                if ( !checkPassword.checkPassword( driverPassword ) )
                {
                    XmlUtil.setStatus( output, "Invalid driver object password", XmlUtil.SL_ERROR );
                    send( CONNECTION_HANDSHAKE, output.getOwnerDocument() );
                    throw new SecurityException( "Authentication handshake failed: Received invalid driver object password" );
                }

                XmlUtil.setStatus( output, null, XmlUtil.SL_SUCCESS );
                send( CONNECTION_HANDSHAKE, output.getOwnerDocument() );
            }
            finally
            {
                Arrays.fill( driverPassword, ' ' );
            }
        }
        finally
        {
            Arrays.fill( loaderPassword, ' ' );
        }
    }

    /**
     * In loader mode the loader answers. It reads the driver's handshake, checks the loader
     * password, replies with its own handshake carrying the driver password, and then expects a
     * status whose level is exactly "success".
     */
    private void performLoaderHandshake( CheckPassword checkPassword, ReturnPassword returnDriverPassword )
        throws IOException, SecurityException
    {
        Document handshakeDoc = receive( CONNECTION_SUBSCRIBER_CHANNEL );
        if ( handshakeDoc == null )
        {
            throw new SecurityException( "Authentication handshake failed: no handshake document received" );
        }

        Element handshake = (Element) handshakeDoc.getElementsByTagNameNS( null, "handshake" ).item( 0 );
        if ( handshake == null )
        {
            throw new SecurityException( "Authentication handshake failed: no handshake element" );
        }

        if ( !handshake.getAttributeNS( null, "version" ).equals( "1.0" ) )
        {
            throw new SecurityException( "Authentication handshake failed: Invalid handshake version" );
        }

        Element password = (Element) handshake.getElementsByTagNameNS( null, "password" ).item( 0 );
        if ( password == null )
        {
            throw new SecurityException( "Authentication handshake failed: no password received" );
        }

        // Built before the check because only the rejection path below sends it.
        Element output = XmlUtil.constructXds( "output" );
        char[] loaderPassword = XmlUtil.getNodeCharArrayValue( password );
        try
        {
            if ( !checkPassword.checkPassword( loaderPassword ) )
            {
                XmlUtil.setStatus( output, "Invalid loader password", XmlUtil.SL_ERROR );
                send( CONNECTION_HANDSHAKE, output.getOwnerDocument() );
                throw new SecurityException( "Authentication handshake failed: Received invalid loader password" );
            }

            handshakeDoc = DocumentFactory.newDocument();
            handshake = handshakeDoc.createElementNS( null, "handshake" );
            handshakeDoc.appendChild( handshake );
            handshake.setAttributeNS( null, "version", "1.0" );
            password = handshakeDoc.createElementNS( null, "password" );
            handshake.appendChild( password );

            // The callback receives the checked loader password, so the driver password it returns
            // may depend on it.
            char[] driverPassword = returnDriverPassword.returnPassword( loaderPassword );
            try
            {
                Text text = handshakeDoc.createTextNode( CharBuffer.wrap( driverPassword ).toString() );
                password.appendChild( text );

                send( CONNECTION_HANDSHAKE, handshakeDoc );

                Document resultDoc = receive( CONNECTION_SUBSCRIBER_CHANNEL );
                Element status = (Element) resultDoc.getElementsByTagNameNS( null, "status" ).item( 0 );
                if ( status == null )
                {
                    throw new SecurityException( "Authentication handshake failed: Expected status document" );
                }

                // Any other level, or a missing level attribute (read as an empty string), fails,
                // and the status text goes into the message.
                if ( !status.getAttributeNS( null, "level" ).equals( "success" ) )
                {
                    throw new SecurityException( "Authentication handshake failed: driver returned '"
                        + XdsUtil.getNodeText( status ) + "'" );
                }
            }
            finally
            {
                Arrays.fill( driverPassword, ' ' );
            }
        }
        finally
        {
            Arrays.fill( loaderPassword, ' ' );
        }
    }

    /**
     * The value is in milliseconds and is compared against the idle time of the current receive.
     */
    void setKeepAliveInterval( long value )
    {
        timeoutInterval = value;
    }

    /**
     * Open the actual stream connection for the connection--don't send any
     * document.
     *
     * @exception IOException thrown for I/O problems
     */
    public void connectStream() throws IOException, IllegalArgumentException
    {
        // Moves open to INIT and then ESTABLISHED. The notification receiver passed to
        // stream.connect() may also set ESTABLISHED and wake the monitor when the stream reports
        // it is connected.
        tracer.trace( "Opening connection..." );

        open = CONNECTION_INIT;

        initStream();

        stream.connect( new StreamNotificationReceiver() );

        is = stream.getInputStream();
        os = stream.getOutputStream();

        tracer.trace( "Connection established..." );

        open = CONNECTION_ESTABLISHED;
    }

    private void initStream() throws IllegalArgumentException, IOException
    {
        // Only the first call after construction or a close() reaches stream.init().
        if ( !streamIsInit )
        {
            stream.init( connectionString );
            streamIsInit = true;
        }
    }

    public void close()
    {

        // close() can be called more than once: the stream part runs only when not already CLOSED,
        // while the monitor shutdown below runs every time.
        if ( open != CONNECTION_CLOSED )
        {
            tracer.trace( "Closing connection..." );

            // Set first so that the receiver loop stops after its current read.
            quit = true;

            try
            {
                stream.disconnect();
                streamIsInit = false;
                // Waking every queue lets blocked consumers find their queue empty and raise
                // ConnectionClosedException.
                synchronized( subscriberQueue )
                {
                    subscriberQueue.notifyAll();
                }
                synchronized( publisherQueue )
                {
                    publisherQueue.notifyAll();
                }
                synchronized( subscriberServiceQueue )
                {
                    subscriberServiceQueue.notifyAll();
                }
                if ( receiveThread != null && receiveThread.isAlive() )
                {
                    // The receiver closes itself on end of stream or error. Joining from that
                    // thread could not succeed, so it is skipped.
                    if ( Thread.currentThread() != receiveThread )
                    {
                        tracer.trace( "Waiting for connection receive thread to exit...", TRACE_CONNECTION_MONITOR );
                        // Waits at most 15 seconds. Whether the thread exited is only traced, at
                        // monitor level.
                        receiveThread.join( 15000 );
                        if ( tracer.getTraceLevel() >= TRACE_CONNECTION_MONITOR )
                        {
                            if ( receiveThread.isAlive() )
                            {
                                tracer.trace( "Connection receive thread did NOT exit.", TRACE_CONNECTION_MONITOR );
                            }
                            else
                            {
                                tracer.trace( "Connection receive thread exited.", TRACE_CONNECTION_MONITOR );
                            }
                        }
                    }
                }
            }
            catch( Throwable ignore )
            {
            }
            finally
            {
                // In the finally, so the state becomes CLOSED even if disconnect or the join
                // throws.
                open = CONNECTION_CLOSED;
                tracer.trace( "Connection closed" );
            }
        }

        // Also covers a close() called from the monitor thread itself: stop is set and that
        // thread's loop ends.
        if ( monitorThread != null )
        {
            try
            {
                monitorThread.shutdownMonitor();
                monitorThread = null;
            }
            catch ( Throwable ignore )
            {
            }
        }
    }

    /**
     * INIT and ESTABLISHED count as closed here, so this is not the same as open !=
     * CONNECTION_CLOSED.
     */
    public boolean isClosed()
    {
        return ( open != CONNECTION_OPEN );
    }

    public boolean isOpen()
    {
        return ( open == CONNECTION_OPEN );
    }

    /**
     * Runs on the monitor thread. A keep-alive goes out only while the receiver is blocked in a
     * read whose idle time exceeds timeoutInterval. Sending does not reset startReceiveTime, so
     * with no incoming data a keep-alive goes out at every later monitor wake. A failed send
     * closes the connection.
     */
    public void keepYourselfAlive()
    {
        if ( open != CONNECTION_CLOSED && inReceive )
        {
            long now = new Date().getTime();
            if ( ( now - startReceiveTime ) > timeoutInterval )
            {
                try
                {
                    sendKeepAlive();
                }
                catch ( Throwable t )
                {
                    tracer.trace( "Exception in keepYourselfAlive(): " + t.toString() );
                    close();
                }
            }
        }
    }

    /**
     * The receiver loop reads one framed document at a time and queues it with its command.
     */
    public void run()
    {
        byte[] command = new byte[1];
        Document receivedDoc;

        while( !quit && open != CONNECTION_CLOSED )
        {
            try
            {
                receivedDoc = receive( command );
                // The end-of-stream marker (command 0, null document) is queued too, so a consumer
                // waiting on the subscriber queue wakes and sees the closure before close() runs.
                queueDocument( command[0], receivedDoc );
                receivedDoc = null;
                // Command byte 0 means the other side closed the stream
                if ( command[0] == CONNECTION_SUBSCRIBER_CHANNEL )
                {
                    close();
                    break;
                }
            }
            catch ( IOException ignore )
            {
                close();
                break;
            }
            catch ( Throwable t )
            {
                StringWriter writer = new StringWriter();
                t.printStackTrace( new PrintWriter( writer, true ) );
                tracer.trace( "Exception in Connection.run(): "
                        + t.toString() + "\n" + writer.toString() );
                close();
                break;
            }
        }
    }

    /**
     * Send an XDS DOM document to the receiving entity.
     *
     * @param command one of the CONNECTION_XXX values--this value will be sent
     *                as part of the protocol
     * @param document XDS document to send
     * @exception IOException thrown for I/O problems
     */
    public void send( byte command, org.w3c.dom.Document document ) throws IOException
    {
        // Only CLOSED is rejected, so sends already work in INIT and ESTABLISHED, which the
        // handshake relies on before open becomes OPEN.
        if ( open == CONNECTION_CLOSED )
        {
            throw new ConnectionClosedException( "Connection is closed. Unable to send." );
        }

        tracer.trace( "Sending..." );
        tracer.trace( document, TRACE_CONNECTION_XML );

        // DOMtoSAX walks the tree and feeds SAX events into SendDocumentHandler, which writes the
        // frame for this command to os.
        SendDocumentHandler sendHandler = new SendDocumentHandler( command, os );
        DOMtoSAX domToSAX = new DOMtoSAX( document );

        domToSAX.setDocumentHandler( sendHandler );

        // The whole serialization, finish() and flush() run under sendGate, so a keep-alive cannot
        // be written inside a frame.
        synchronized ( sendGate )
        {
            try
            {
                domToSAX.parse( (InputSource) null );
                sendHandler.finish();
            }
            catch ( org.xml.sax.SAXException e )
            {
                // SAX failures are reported to callers as IOException.
                throw new IOException( e.toString() );
            }

            os.flush();
        }

        tracer.trace( "Document sent." );
    }

    /**
     * Convert a character to its hex equivalent.
     *
     * @param i an integer in the range of 0 to 15
     * @return character in the range of '0' through 'F'
     */
    static char toHex( int i )
    {
        // Maps 0 to 9 onto digits and 10 to 15 onto 'A' to 'F'. For example, 11 gives 'B'.
        if ( i < 10 )
        {
            return (char) ( i + '0' );
        }
        else
        {
            return (char) ( i - 10 + 'A' );
        }
    }

    /**
     * Dump incoming/outgoing buffers
     *
     * @param ba byte array containing the buffer
     */
    void dumpBuffer( byte[] ba )
    {
        // We will dump eight characters at a time

        char[] buffer = new char[ 8 * 6 ];
        int i, j, k;

        // Each row holds up to 8 bytes as "HH " (24 chars), then two spaces, then up to 8
        // characters. That is at most 34 of the 48 buffer slots. For example, bytes 0x41 0x0A give
        // "41 0A   A ".
        for ( i = 0; i < ba.length; i += 8 )
        {
            for ( j = i, k = 0; j < i + 8 && j < ba.length; ++j, k += 3 )
            {
                buffer[k] = toHex( ( ba[j] & 0xF0 ) >> 4);
                buffer[k + 1] = toHex( ba[j] & 0x0F );
                buffer[k + 2] = ' ';
            }

            buffer[k++] = ' ';
            buffer[k++] = ' ';

            for ( j = i; j < i + 8 && j < ba.length; ++j, ++k )
            {
                char c = (char) ba[j];
                // A negative byte cast to char becomes 0xFF80 or higher, so bytes of 0x80 and
                // above fail this test and print as spaces.
                if ( c >= ' ' && c <= 127 )
                {
                    buffer[k] = c;
                }
                else
                {
                    buffer[k] = ' ';
                }
            }

            // Only the first k characters are traced, so a short last row shows no stale text from
            // the row before.
            tracer.trace( new String( buffer, 0, k ), TRACE_CONNECTION_RAW);
        }
    }

    /**
     * Send a keep alive packet.
     *
     * @exception IOException thrown for I/O problems
     */
    public void sendKeepAlive() throws IOException
    {

        // Writes the zero-size header that the peer's receive loop skips. It holds the same lock
        // as send(), so it never splits a document.
        synchronized ( sendGate )
        {
            os.write( keepAliveData );
            os.flush();
        }

        tracer.trace( "'keep-alive' packet sent.", TRACE_KEEP_ALIVE );
    }

    /**
     * Blocking receive from a given (Primary, or Secondary) channel queue.
     *
     * @param channel the channel to receive from.
     * @return DOM document containing document.
     * @exception IOException thrown for I/O problems
     */
    public Document receive( byte channel ) throws IOException
    {
        // Used by connect(), connectForSchema() and the handshakes to take documents from a
        // channel queue.
        Document doc;
        List queue = getQueue( channel );

        synchronized( queue )
        {
            // A single wait. Either a queueDocument() or a close() can end it.
            if ( queue.isEmpty() )
            {
                tracer.trace( "Waiting for receive..." );

                try
                {
                    queue.wait();
                }
                catch ( InterruptedException event )
                {
                }
            }
            // An empty queue after waking means close() woke this thread, or another consumer took
            // the document, so receiving ends with ConnectionClosedException.
            if ( queue.isEmpty() )
            {
                throw( new ConnectionClosedException( "No document received" ) );
            }

            QueuedDocument queuedDocument = (QueuedDocument) queue.remove( 0 );

            // Command 0 is only queued by run() as the end-of-stream marker, so this overload
            // turns it into an exception.
            if ( queuedDocument.getCommand() == CONNECTION_SUBSCRIBER_CHANNEL )
            {
                tracer.trace( "Connection.receive(): command byte == 0, connection was closed" );
                throw new ConnectionClosedException( "Connection was closed" );
            }

            doc = queuedDocument.getDocument();

            tracer.trace( "Received" );
            tracer.trace( doc, TRACE_CONNECTION_XML );
            traceCommandInfo( queuedDocument.getCommand() );
        }

        return doc;
    }

    /**
     * Blocking receive from a given (Primary, or Secondary) channel queue.
     *
     * @param channel the channel to receive from.
     * @param command array in which the received command is returned.
     * @return DOM document containing document.
     * @exception IOException thrown for I/O problems
     */
    public Document receive( byte channel, byte[] command ) throws IOException
    {
        // Same as the one-argument receive, except that the end-of-stream marker is not an
        // exception: it yields a null document with command[0] set to 0. Callers must check for
        // null, as connect() does. command needs a length of at least 1.
        Document doc;
        List queue = getQueue( channel );

        synchronized( queue )
        {
            if ( queue.isEmpty() )
            {
                tracer.trace( "Waiting for receive..." );

                try
                {
                    queue.wait();
                }
                catch ( InterruptedException event )
                {
                }
            }
            if ( queue.isEmpty() )
            {
                throw( new ConnectionClosedException( "No document received" ) );
            }

            QueuedDocument queuedDocument = (QueuedDocument) queue.remove( 0 );

            command[0] = queuedDocument.getCommand();

            doc = queuedDocument.getDocument();

            tracer.trace( "Received" );
            tracer.trace( doc, TRACE_CONNECTION_XML );
            traceCommandInfo( queuedDocument.getCommand() );
        }

        return doc;
    }


    /**
     * Check to see if we use mutual authentication for this connection
     *
     * @return true if mutual auth occurs, false if handshake
     */
    public boolean useMutualAuth( )
    {
        return useMutualAuth;
    }

    /**
     * Receives an XDS DOM document from the other side of the connection.  The
     * document received will be a collection of XDS commands, but to this lower
     * level we do not have to be concerned with their XDS specific content.  We
     * are only concerned with receiving the entire DOM tree.
     *
     * @param command an array of bytes from which the received command will be returned
     * @return a DOM document containing the received XDS command(s)
     * @exception IOException thrown for any I/O or protocol problems
     */
    private Document receive( byte[] command ) throws IOException
    {
        // Reads one frame: a 4-byte big-endian size, then the body. A size of 0 is a keep-alive
        // and is skipped. A -1 on the first byte means end of stream and yields command 0 with a
        // null document.
        Document doc;

        if ( open == CONNECTION_CLOSED )
        {
            throw new ConnectionClosedException( "Connection closed" );
        }

        try
        {
            // Stays true across waiting and parsing. The monitor uses it to send keep-alives only
            // while a read is in progress.
            inReceive = true;

            int b;
            int size;

            while( true )
            {
                // Refreshed before each header read, so a keep-alive arriving from the peer
                // restarts the idle clock.
                startReceiveTime = new Date().getTime();
                b = is.read();
                if ( b == -1 )
                {
                    // End of stream: report command byte 0
                    command[ 0 ] = CONNECTION_SUBSCRIBER_CHANNEL;
                    doc = null;
                    break;
                }

                // Assembles the size high byte first. For example, the bytes 00 00 01 2C give 300.
                size = b << 24;
                size |= is.read() << 16;
                size |= is.read() << 8;
                size |= is.read();
                if ( size != 0 )
                {
                    SAXtoDOM saxToDOM = new SAXtoDOM( DocumentFactory.newDocument() );
                    // ReceiveDocumentHandler gets the stream and the size, drives SAX events into
                    // SAXtoDOM, and supplies the command byte of the frame.
                    ReceiveDocumentHandler rdh = new ReceiveDocumentHandler( is );
                    rdh.setDataSize( size );
                    rdh.setDocumentHandler( saxToDOM );
                    rdh.parse();

                    command[ 0 ] = rdh.getCommand();

                    doc = saxToDOM.getResult();
                    break;
                }
                // Otherwise, if it was a 'keep-alive' header with zero-length packet
                // just go around the while() loop to continue waiting for the packet.
                tracer.trace( "Received a 'keep-alive' packet.", TRACE_KEEP_ALIVE );
            }
        }
        catch ( SAXException e )
        {
            // This is really an I/O or protocol problem
            throw new IOException( e.toString() );
        }
        finally
        {
            // Cleared on every exit, so the monitor never sends keep-alives while the receiver is
            // not reading.
            inReceive = false;
        }

        return doc;
    }

    /**
     * Builds top containing driver-init, then subscriber-init and publisher-init when cached, each
     * holding a clone of the first nds element of its init document.
     */
    private Document buildStartDocument()
    {
        Document doc = DocumentFactory.newDocument();
        Element top = doc.createElementNS( null, "top" );
        doc.appendChild( top );

        // Graft the driver init document as the first part of the top document

        Element driverInit = doc.createElementNS( null, "driver-init" );
        top.appendChild( driverInit );

        driverInit.appendChild( XdsUtil.cloneSubtree( doc, cachedDriverInitDocument.getElementsByTagNameNS( null, "nds" ).item( 0 ) ) );

        // If there is a subscriber init document, graft it as the second part of the top document

        if ( cachedSubscriberInitDocument != null )
        {
            Element subscriberInit = doc.createElementNS( null, "subscriber-init" );
            top.appendChild( subscriberInit );
            subscriberInit.appendChild( XdsUtil.cloneSubtree( doc, cachedSubscriberInitDocument.getElementsByTagNameNS( null, "nds" ).item( 0 ) ) );
        }

        // If there is a publisher init document, graft it as the next part of the top document

        if ( cachedPublisherInitDocument != null )
        {
            Element publisherInit = doc.createElementNS( null, "publisher-init" );
            top.appendChild( publisherInit );
            publisherInit.appendChild( XdsUtil.cloneSubtree( doc, cachedPublisherInitDocument.getElementsByTagNameNS( null, "nds" ).item( 0 ) ) );
        }


        return doc;
    }

    /**
     * Scans every status element. The first one whose level is "fatal" throws with the whole
     * document, and other levels are ignored. item() returns null past the end, which ends the
     * loop.
     */
    private void checkStartResult( Document doc ) throws FatalRemoteException
    {
        NodeList statusElements = doc.getElementsByTagNameNS( null, "status" );
        int i = 0;
        Element statusElement;
        while ( ( statusElement = (Element) statusElements.item( i++ ) ) != null )
        {
            String level = statusElement.getAttributeNS( null, "level" );
            if ( level != null && level.equals( "fatal" ) )
            {
                throw new FatalRemoteException( doc );
            }
        }
    }

    /**
     * Replaces the first output element with a new input element. Each child of output is grafted
     * into input in turn. Returns false, leaving the document unchanged, when there is no output
     * element.
     */
    private boolean outputToInput( Document doc )
    {
        Element output = (Element) doc.getElementsByTagNameNS( null, "output" ).item( 0 );
        if ( output == null )
        {
            return( false );
        }

        Element input = doc.createElementNS( null, "input" );
        Node child = output.getFirstChild();
        while ( child != null )
        {
            XdsUtil.graftSubtree( input, child );
            child = child.getNextSibling();
        }

        output.getParentNode().replaceChild( input, output );
        return( true );
    }

    /**
     * Marks the first nds element with remote-interface="yes". Does nothing when there is none.
     */
    private void tagAsInternal( Document doc )
    {
        Element nds = (Element) doc.getElementsByTagNameNS( null, "nds" ).item( 0 );
        if ( nds != null )
        {
            nds.setAttributeNS( null, "remote-interface", "yes" );
        }
    }

    /**
     * Runs only when the document has both an init-params and an authentication-info element. Each
     * of the server, user and password values loses its REMOTE(...) part. authentication-info is
     * detached once it has no child nodes. Any mutual-auth-password inside it is removed as well.
     */
    private void cleanInitDocument( Document initDocument )
    {
        // Strip the REMOTE(...) parts from the authentication info and
        // remove the authentication info when nothing is left of it.

        Element initParams = (Element) initDocument.getElementsByTagNameNS( null, "init-params" ).item( 0 );
        if ( initParams == null )
        {
            return;
        }

        Element authInfo = (Element) initDocument.getElementsByTagNameNS( null, "authentication-info" ).item( 0 );
        if ( authInfo == null )
        {
            return;
        }

        Element server = (Element) authInfo.getElementsByTagNameNS( null, "server" ).item( 0 );
        cleanElement( server );

        Element user = (Element) authInfo.getElementsByTagNameNS( null, "user" ).item( 0 );
        cleanElement( user );

        Element password = (Element) authInfo.getElementsByTagNameNS( null, "password" ).item( 0 );
        cleanElement( password );

        // Whitespace text also counts as a child, so an element that still holds only whitespace
        // is kept.
        if ( authInfo.getFirstChild() == null )
        {
            authInfo.getParentNode().removeChild( authInfo );
        }

        // This search still works after the detach above, because authInfo keeps its own subtree.
        Element mutualAuthPassword = (Element) authInfo.getElementsByTagNameNS( null, "mutual-auth-password" ).item( 0 );
        if ( mutualAuthPassword != null )
        {
            mutualAuthPassword.getParentNode().removeChild( mutualAuthPassword );
        }
    }

    /**
     * Removes the first REMOTE(...) span from the element's first text child, ending at the first
     * ')' after it. For example, "cn=a REMOTE(b)" becomes "cn=a ", "xREMOTE(b)y" becomes "xy", and
     * "REMOTE(b)" alone removes the element. Text with no closing parenthesis is left as it is.
     */
    private void cleanElement( Element element )
    {
        if ( element == null )
        {
            return;
        }

        Node child = element.getFirstChild();
        // Skips element and other non-text children, so only the first text node is looked at.
        for ( ; child != null && child.getNodeType() != Node.TEXT_NODE; child = child.getNextSibling() ) { ; }

        if ( child != null )
        {
            String value = child.getNodeValue();
            int startRemove = value.indexOf( "REMOTE(" );
            if ( startRemove == -1 )
            {
                return;
            }

            // The +7 skips the seven characters of "REMOTE(", so the search starts inside the
            // parentheses.
            int endRemove = value.indexOf( ')', startRemove + 7 );
            if ( endRemove == -1 )
            {
                return;
            }

            if ( startRemove == 0 && endRemove == value.length() - 1 )
            {
                // If we are removing the identifier/context in its entirety, just remove
                // the whole element

                element.getParentNode().removeChild( element );
            }
            else
            {
                StringBuffer newValue = new StringBuffer();
                newValue.append( value.substring( 0, startRemove ) );
                newValue.append( value.substring( endRemove + 1 ) );

                child.setNodeValue( newValue.toString() );
            }
        }
    }

    /**
     * Runs on its own thread. In loader mode it first enforces the handshake timeout, and then it
     * calls keepYourselfAlive() every checkConnectionInterval until stopped. semaphore carries the
     * sleeps and wake-ups. The ready flag is guarded by this object's own lock for the startup
     * wait in connect().
     */
    private class MonitorThread implements Runnable
    {
        /**
         * Each call starts a new thread running run().
         */
        public void startMonitor()
        {
            ( new Thread( this, "Monitor(RL)" ) ).start();
        }

        /**
         * stop is set before the notify, so a waiter that wakes up sees it and leaves its loop.
         */
        public void shutdownMonitor()
        {
            stop = true;
            synchronized ( semaphore )
            {
                semaphore.notifyAll();
            }
        }

        /**
         * Called by the stream notification receiver to end the wait for ESTABLISHED.
         */
        public void signal()
        {
            synchronized ( semaphore )
            {
                semaphore.notifyAll();
            }
        }

        public boolean isReady()
        {
            boolean ready;
            synchronized ( this )
            {
                ready = this.ready;
            }

            return( ready );
        }

        public void run()
        {
            tracer.trace( "Connection monitor thread starting.", TRACE_CONNECTION_MONITOR );

            // Set and announced under this object's lock, which connect() holds while it checks
            // isReady() and waits.
            synchronized ( this )
            {
                ready = true;
                notifyAll();
            }

            // If we are the loader, we have a timeout for receiving the driver's
            // handshake document

            if ( !stop && mode == MODE_LOADER )
            {
                // Wait for the connection to pass into Established state

                while ( !stop && open < CONNECTION_ESTABLISHED )
                {
                    // Only signal() and shutdownMonitor() notify semaphore, so this loop rechecks
                    // the state after each wake.
                    synchronized ( semaphore )
                    {
                        try
                        {
                            semaphore.wait();
                        }
                        catch ( InterruptedException ignore ) { }
                    }
                }

                // The timeout applies only while the handshake is still pending, and only with the
                // password handshake and a positive handshakeTimeout.
                if ( !stop && open < CONNECTION_OPEN && !useMutualAuth && handshakeTimeout > 0 )
                {
                    // Wait for the handshake timeout interval to expire

                    synchronized ( semaphore )
                    {
                        try
                        {
                            // One timed wait. A signal or a shutdown can end it early, and then
                            // the state is tested anyway.
                            semaphore.wait( handshakeTimeout );
                        }
                        catch ( InterruptedException ignore ) { }
                    }

                    // Any state other than OPEN at this point closes the connection. That close()
                    // also stops this monitor, so the loop below exits.
                    if ( !stop && open != CONNECTION_OPEN )
                    {
                        tracer.trace( "%14CWarning: Handshake timeout - closing connection" );
                        tracer.trace( "calling close from MonitorThread" );
                        close();
                    }
                }
            }
            // Exceptions are traced and the loop keeps going, so one failed check does not end the
            // monitor.
            while ( !stop )
            {
                try
                {
                    synchronized ( semaphore )
                    {
                        tracer.trace( "Connection monitor thread going to sleep.", TRACE_CONNECTION_MONITOR );
                        semaphore.wait( checkConnectionInterval );
                    }
                    tracer.trace( "Connection monitor thread waking up.", TRACE_CONNECTION_MONITOR );
                    if ( !stop )
                    {
                        keepYourselfAlive();
                    }
                }
                catch ( Throwable t )
                {
                    tracer.trace( "Exception in connection monitor thread: " + t.toString() );
                }
            }

            tracer.trace( "Connection monitor thread exiting.", TRACE_CONNECTION_MONITOR );
        }

        private boolean stop = false;
        private Object semaphore = new Object();
        private int checkConnectionInterval = DEFAULT_CHECK_CONNECTION_INTERVAL;
        private boolean ready = false;
    }

    private class StreamNotificationReceiver implements StreamInterface.NotificationReceiver
    {
        /**
         * Only type 0, meaning connected, is handled. It raises the state to ESTABLISHED and wakes
         * the monitor's wait, and other types are ignored.
         */
        public void notify( int type )
        {
            // Type 0 signals that the stream is connected
            if ( type == 0 )
            {
                open = CONNECTION_ESTABLISHED;
                if ( monitorThread != null )
                {
                    monitorThread.signal();
                }
            }
        }
    }

    /**
     * HANDSHAKE and LOCAL_STOP share the subscriber queue, which is why the handshakes read
     * replies with receive(CONNECTION_SUBSCRIBER_CHANNEL). Any unmapped value returns null.
     */
    private List getQueue( byte channel )
    {
        List queue = null;
        switch ( channel )
        {
        case CONNECTION_PUBLISHER_CHANNEL:
            queue = publisherQueue;
            break;
        case CONNECTION_SUBSCRIBER_CHANNEL:
        case CONNECTION_HANDSHAKE:
        case CONNECTION_LOCAL_STOP:
            queue = subscriberQueue;
            break;
        case CONNECTION_SUBSCRIBER_SERVICE_CHANNEL:
            queue = subscriberServiceQueue;
        }

        return queue;
    }
    /**
     * Get the subscriber channel capability.
     *
     * @return capability.
     */
    public int svcSupported()
    {
        // Stays RL_NOT_SUPPORTED until connect() has processed a start reply in driver mode.
        return svcChannelCapability;
    }

    /**
     * Four zero bytes, which read as a size-0 frame header. Java already zero-fills new arrays, so
     * the static loop stores the same values.
     */
    static byte[] keepAliveData = new byte[KEEP_ALIVE_SIZE];
    static
    {
        for ( int i = 0; i < keepAliveData.length; ++i )
        {
            keepAliveData[i] = 0;
        }
    }
}
