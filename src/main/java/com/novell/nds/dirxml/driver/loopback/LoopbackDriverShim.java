package com.novell.nds.dirxml.driver.loopback;

import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.ThreadBridge;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xml.dom.DocumentFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DirXML loopback driver that passes commands received on the Subscriber channel back to the Publisher.
 */

public class LoopbackDriverShim implements DriverShim, PublicationShim,
        XmlQueryProcessor, SubscriptionShim, Runnable {

    public XmlDocument init(XmlDocument initDoc) {
        setDriverRDN(initDoc.getDocumentNS());
        //Read the publisher heartbeat interval, if configured.
        if (heartbeatInterval == 0) {
            heartbeatInterval = getHeartbeatInterval(initDoc.getDocumentNS());
            if (heartbeatInterval < 0) {
                heartbeatInterval = 0;
                // The driver still starts, just without a heartbeat.
                return createStatusDocument(STATUS_WARNING,"Ignoring invalid value for <pub-heartbeat-interval>");
            }
        }
        return createSuccessDocument();
    }

    public XmlDocument shutdown(XmlDocument appParms) {
        try {
            //Say goodbye to the publisher.  Release any publisher functions waiting to be serviced.
            synchronized (bridge) {
                bridge.close();
                // The heartbeat thread is not interrupted here. It sees the false flag and exits
                // only when its current wait ends, up to one interval later.
                bridgeOpen = false;
            } //sync
            return createSuccessDocument();
        } catch (Throwable t) {
            // getMessage() may be null; addStatusElement() then adds no text.
            return createStatusDocument(STATUS_FATAL,t.getMessage());
        }
    }

    public SubscriptionShim getSubscriptionShim() { return this; }
    public PublicationShim getPublicationShim() { return this; }

    public XmlDocument getSchema(XmlDocument schemaDoc) {
        setDriverRDN(schemaDoc.getDocumentNS());
        Element outputElem = createOutputDocument();
        //Put schema definitions here if you'd like to define any valid class names and attributes.
        Element schemaElem = outputElem.getOwnerDocument().createElementNS(null,"schema-def");
        outputElem.appendChild(schemaElem);
        addStatusElement(outputElem, STATUS_SUCCESS, null, null);
        return new XmlDocument(outputElem.getOwnerDocument());
    }

    public XmlDocument execute(XmlDocument commandDoc, XmlQueryProcessor queryProcessor) {
        try {
            Element queryDataElem = (Element)commandDoc.getDocumentNS().getElementsByTagNameNS(null,"query").item(0);
            //Check for the special "driver identification" query...
            if (queryDataElem != null) {
                Element searchClassElem = (Element)queryDataElem.getElementsByTagNameNS(null,"search-class").item(0);
                if (searchClassElem != null) {
                    String className = searchClassElem.getAttributeNS(null, "class-name");
                    // This query is answered locally, so it works before start() and after
                    // shutdown().
                    if ((className != null) && (className.equals("__driver_identification_class__"))) {
                        Element outputElem = createOutputDocument();
                        addDriverIdentification(outputElem);
                        addStatusElement(outputElem, STATUS_SUCCESS, null, queryDataElem.getAttributeNS(null,"event-id"));
                        return new XmlDocument(outputElem.getOwnerDocument());
                    } //if
                } //if
            } //if
            //Make sure publisher is present and still running.
            // The heartbeat gate is taken before the bridge lock, in the same order as the
            // heartbeat thread: bridge.call() gives up the bridge lock while it waits, not the gate.
            Object gate;
            synchronized (bridge) {
                gate = (heartbeatGate != null) ? heartbeatGate : bridge;
            } //sync
            synchronized (gate) {
                synchronized (bridge) {
                    // RETRY lets the engine resubmit once the Publisher has started.
                    if (bridgeOpen)
                        return invokePublisher(commandDoc, queryProcessor, true);
                    else
                        return createStatusDocument(STATUS_RETRY, "Publisher not initialized");
                } //sync
            } //sync - gate
        }
        catch (Throwable e) {
            return  createStatusDocument(STATUS_ERROR,e.getMessage());
        }
    } //execute

    //Add information to the output document about this driver.
    void addDriverIdentification(Element outputElem) {
        Document outDoc = outputElem.getOwnerDocument();
        Element instElem = outDoc.createElementNS(null,"instance");
        outputElem.appendChild(instElem);
        instElem.setAttributeNS(null,"class-name","__driver_identification_class__");

        Element attrElem = outDoc.createElementNS(null,"attr");
        instElem.appendChild(attrElem);
        attrElem.setAttributeNS(null,"attr-name","driver-id");
        Element valueElem = outDoc.createElementNS(null,"value");
        attrElem.appendChild(valueElem);
        valueElem.setAttributeNS(null,"type","string");
        valueElem.appendChild(outDoc.createTextNode(DRIVER_ID_VALUE));

        attrElem = outDoc.createElementNS(null,"attr");
        instElem.appendChild(attrElem);
        attrElem.setAttributeNS(null,"attr-name","driver-version");
        valueElem = outDoc.createElementNS(null,"value");
        attrElem.appendChild(valueElem);
        valueElem.setAttributeNS(null,"type","string");
        valueElem.appendChild(outDoc.createTextNode(DRIVER_VERSION_VALUE));

        attrElem = outDoc.createElementNS(null,"attr");
        instElem.appendChild(attrElem);
        attrElem.setAttributeNS(null,"attr-name","min-activation-version");
        valueElem = outDoc.createElementNS(null,"value");
        attrElem.appendChild(valueElem);
        valueElem.setAttributeNS(null,"type","int");
        valueElem.appendChild(outDoc.createTextNode(DRIVER_MIN_ACTIVATION_VERSION));
    }

    public XmlDocument start(XmlCommandProcessor commandProcessor) {
        publisher = commandProcessor;

        //Look up the publisher's execute() method so it can be invoked through the bridge.
        try {
            // The method is looked up on the runtime class so that bridge.call() can invoke it on
            // the Publisher thread.
            invokePublisherMethod = commandProcessor.getClass().getMethod("execute", new Class[] {
                Class.forName("com.novell.nds.dirxml.driver.XmlDocument"), Class.forName("com.novell.nds.dirxml.driver.XmlQueryProcessor")});

            //Open the bridge to the publisher.
            //Also start the heartbeat thread if the user requested it.
            synchronized (bridge) {
                // Set before startHeartbeat() so the new thread's loop does not exit at once.
                // startHeartbeat() also creates heartbeatGate before the thread runs.
                bridgeOpen = true;
                startHeartbeat();
                bridge.open();
            } //sync
        }
        catch (Exception e) {
            return  createStatusDocument(STATUS_ERROR,e.toString());
        }
        return createSuccessDocument();
    }

    /* invokePublisher calls the publisher's execute() method through the thread bridge.
     * When interruptHeartBeat is set, the heartbeat thread is interrupted and kept waiting
     * until the call completes.
     */
    protected XmlDocument invokePublisher(XmlDocument doc, XmlQueryProcessor query, boolean interruptHeartBeat) {
        Object[] parms = null;
        try {
            parms = new Object[] { doc, query };
            if (interruptHeartBeat && (heartbeatThread != null)) {
                //Arrange to prevent the heartbeat thread from waking while the Subscriber is busy.
                synchronized (heartbeatGate) {
                    // The gate is held for the whole call, so the interrupted heartbeat thread
                    // stays parked until the Publisher returns. If the heartbeat thread is sending
                    // at that moment, this waits for the send; the pending interrupt then cuts its
                    // next wait short.
                    heartbeatThread.interrupt();
                    return (XmlDocument)bridge.call(publisher,invokePublisherMethod,parms);
                }
            }
            else
                return (XmlDocument)bridge.call(publisher,invokePublisherMethod,parms);
        }
        catch (Exception e) {
            return  createStatusDocument(STATUS_ERROR,e.toString());
        }
    }

    //Queries from the Publisher are not serviced; report success.
    public XmlDocument query(XmlDocument queryDoc) {
        return createSuccessDocument();
    }

    /* Helper methods for building XDS documents.
     */

    protected XmlDocument createSuccessDocument() {
        return createStatusDocument(STATUS_SUCCESS, null);
    }
    protected XmlDocument createStatusDocument(int level, String text) {
        Element outputElem = createOutputDocument();
        addStatusElement(outputElem, level, text, null);
        return new XmlDocument(outputElem.getOwnerDocument());
    }
    protected Element addStatusElement(Element inputElem, int level, String text, String eventID) {
        Document xds = inputElem.getOwnerDocument();
        Element statusElem = xds.createElementNS(null,"status");
        inputElem.appendChild(statusElem);
        // level indexes STATUS_LEVELS, so the STATUS_ constants must keep the same order as that
        // array.
        statusElem.setAttributeNS(null,"level",STATUS_LEVELS[level]);
        if (eventID != null && eventID.length() > 0)
            statusElem.setAttributeNS(null,"event-id",eventID);
        if (text != null && text.length() > 0)
            statusElem.appendChild(xds.createTextNode(text));
        return statusElem;
    }
    protected Element createXdsDocument() {
        Document xds = DocumentFactory.newDocument();
        Element ndsElem = xds.createElementNS(null,"nds");
        xds.appendChild(ndsElem);
        ndsElem.setAttributeNS(null,"dtdversion","2.0");
        Element srcElem = xds.createElementNS(null,"source");
        ndsElem.appendChild(srcElem);
        Element prodElem = xds.createElementNS(null,"product");
        srcElem.appendChild(prodElem);
        prodElem.appendChild(xds.createTextNode("DirXML Loopback Driver"));
        prodElem.setAttributeNS(null,"instance",driverRDN);
        prodElem.setAttributeNS(null,"version",DRIVER_VERSION_VALUE);
        Element contactElem = xds.createElementNS(null,"contact");
        srcElem.appendChild(contactElem);
        contactElem.appendChild(xds.createTextNode("Novell, Inc."));
        return ndsElem;
    }
    protected Element createOutputDocument() {
        Element xdsElem = createXdsDocument();
        Element outputElem = xdsElem.getOwnerDocument().createElementNS(null,"output");
        xdsElem.appendChild(outputElem);
        return outputElem;
    }
    protected Element createInputDocument() {
        Element xdsElem = createXdsDocument();
        Element inputElem = xdsElem.getOwnerDocument().createElementNS(null,"input");
        xdsElem.appendChild(inputElem);
        return inputElem;
    }
    protected void setDriverRDN(Document doc) {
        // The RDN is set only once, from the first document that carries init-params with a
        // src-dn.
        if (driverRDN.length() == 0) {
            //Note: This is called from init() and getSchema(), whose documents carry
            //      the "init-params" element.
            Element paramsElem = (Element)doc.getElementsByTagNameNS(null,"init-params").item(0);
            if (paramsElem != null) {
                String dn = paramsElem.getAttributeNS(null,"src-dn");
                driverRDN = getRDN(dn);
            } //if
        } //if
    } //setDriverRDN
    protected static String getRDN(String dn) {
       /*
        * Keep only the part of the dn after the last backslash.
        */
       String rdn = dn;
       int idx = rdn.lastIndexOf("\\");
       // idx is always below the length when found. "A\\B\\Loopback" gives "Loopback", a dn with
       // no backslash is returned whole, and a trailing backslash gives "".
       if ((idx != -1) && (idx < rdn.length()))
           rdn = rdn.substring(idx + 1);
       return rdn;
    }

    //Heartbeat methods.

    private static String getVersionFromManifest() {
        String version = "?.?.?.?";
        try {
            Class driverClass = Class.forName(DRIVER_CLASS_NAME);
            URL driverURL = driverClass.getResource("LoopbackDriverShim.class");
            // Six levels up from the package directory (com/novell/nds/dirxml/driver/loopback)
            // reach the archive root that holds the manifest.
            URL manifestURL = new URL(driverURL, "../../../../../../" + JarFile.MANIFEST_NAME);
            InputStream inStream = manifestURL.openStream();
            Manifest manifest;
            try {
                manifest = new Manifest(inStream);
            } finally {
                inStream.close();
            }
            String revision = manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            if (revision != null && revision.length() != 0) {
                version = revision;
            }
        } catch (Throwable ignore) {
        }
        return version;
    }

    //getHeartbeatInterval extracts the <pub-heartbeat-interval> option, if present, and converts
    //it to milliseconds in preparation for use in Object.wait().  Returns -1 if processing error.
    protected int getHeartbeatInterval(Document doc) {
        Element pubOptsElem =(Element) doc.getElementsByTagNameNS(null,"publisher-options").item(0);
        if (pubOptsElem == null)
            return 0;
        Element hbElem = (Element)pubOptsElem.getElementsByTagNameNS(null,"pub-heartbeat-interval").item(0);
        if (hbElem == null)
            return 0;
        // A missing or non-numeric value returns -1 and produces the init() warning. An empty
        // element means 0 is never reached from here.
        String value = com.novell.xsl.util.Util.getXSLStringValue(hbElem);
        long interval = 0;
        try {
            interval = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
        // Minutes become milliseconds, e.g. 5 gives 300000. 35791 is the largest value that fits
        // an int (2147460000); 35792 and above return -1. Negative input stays negative, and
        // init() turns it into a warning.
        interval *= 60 * 1000; // Convert to milliseconds for wait() call.
        if (interval > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int)interval;
        }
    }

    protected void startHeartbeat() {
        // 0 means no heartbeat. heartbeatThread then stays null, and invokePublisher() skips the
        // gate.
        if (heartbeatInterval == 0)
            return;
        heartbeatGate = new Object();
        heartbeatThread = new Thread(this);
        heartbeatThread.start();
    }
    public void run() {
        Element xdsElem;
        Element statusElem;

        //Loop around until the driver shuts down.
        while (bridgeOpen) {
            //Wait for the heartbeat interval; an interrupt restarts the wait.
            synchronized (heartbeatGate) {
                try {
                    // wait() gives up heartbeatGate while waiting. An interrupt from
                    // invokePublisher() cannot end the wait until the Subscriber call returns and
                    // the gate is released. The continue then starts a full new interval, so a
                    // heartbeat is sent only after a whole interval with no Subscriber traffic.
                    heartbeatGate.wait(heartbeatInterval);
                }
                catch (InterruptedException ignore) {
                    continue;
                }
                synchronized (bridge) {
                    // Checked again under the bridge lock because shutdown() may have closed the
                    // bridge while this thread waited.
                    if (bridgeOpen) {
                        //Generate a heartbeat event and send it over to the Publisher.
                        xdsElem = createInputDocument();
                        statusElem = addStatusElement(xdsElem, STATUS_SUCCESS, null, null);
                        statusElem.setAttributeNS(null,"type","heartbeat");
                        // false stops the heartbeat thread from interrupting itself. This object
                        // serves as the query processor for the event.
                        invokePublisher(new XmlDocument(xdsElem.getOwnerDocument()), this, false);
                    } //if
                } //sync
            } //sync - gate
        } //while
    } //run

    //Fields
    protected ThreadBridge bridge = new ThreadBridge();
    protected boolean bridgeOpen = false;
    protected Method invokePublisherMethod;
    protected XmlCommandProcessor publisher = null;
    protected String driverRDN = "";
    protected int heartbeatInterval = 0;
    protected Object heartbeatGate = null;
    protected Thread heartbeatThread = null;

    //Constants
    protected static final int STATUS_SUCCESS = 0;
    protected static final int STATUS_FATAL = 1;
    protected static final int STATUS_ERROR = 2;
    protected static final int STATUS_WARNING = 3;
    protected static final int STATUS_RETRY = 4;
    protected static final String[] STATUS_LEVELS = { "success", "fatal", "error", "warning", "retry" };
    private static final String DRIVER_ID_VALUE = "LBACK"; // The driver identifier.
    private static final String DRIVER_CLASS_NAME = "com.novell.nds.dirxml.driver.loopback.LoopbackDriverShim";
    /**
     * This is computed once when the class loads and also appears in every document header.
     */
    private static final String DRIVER_VERSION_VALUE = getVersionFromManifest(); // This is the driver version.
    private static final String DRIVER_MIN_ACTIVATION_VERSION = "0"; // The minimum activation version.

}
