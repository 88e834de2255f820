/*
 * Loads and serves the directory-held configuration of one driver: tree, DN and entry IDs, its
 * subscriber and publisher, log and trace settings, global configuration values (GCVs), engine
 * control values, named passwords, filter, policy lists and persistent counters. A constructor
 * resolves the tree and driver and opens an authenticated shared context. It then runs initLog,
 * initTracer, initNamedPasswords, initECVs and initGCVs in that order before locating the
 * subscriber and publisher, so later reads can trace and substitute GCVs. Most readers duplicate
 * the shared context, position the copy on an entry, read, then free the copy. getInitParams
 * weaves options, state, credentials and filter into one init-params document. Static members
 * share driver-set log settings and XSL trace redirection across all instances, each guarded by
 * its own lock object.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.JCHelper;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.controls.ControlValues;
import com.novell.nds.dirxml.engine.gcv.GCDefinitions;
import com.novell.nds.dirxml.engine.gcv.GCStringValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.nds.dirxml.engine.gcv.GCValueNotFoundException;
import com.novell.nds.dirxml.engine.gcv.ShimParams;
import com.novell.nds.dirxml.engine.rules.Filter;
import com.novell.nds.dirxml.engine.rules.util.FilterUpgrader;
import com.novell.nds.dirxml.io.SplitterOutputStream;
import com.novell.nds.dirxml.io.TimestampedOutputStream;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.io.NDSStreamAttributeInputStream;
import com.novell.nds.io.NDSStreamAttributeOutputStream;
import com.novell.xml.dom.DOMQuery;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XmlHook;
import com.novell.xsl.debug.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCIntegerValue;
import novell.jclient.JCListFilter;
import novell.jclient.JCOctetlistValue;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCTypednameValue;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Instance state is filled during construction and cleared by shutdown; getters that dereference
 * driver, driverSet or context assume construction succeeded and shutdown has not yet run.
 */
public class ConfigAbstraction
    implements XmlHook
{
    /**
     * Zero until setIsNative or setIsJava runs, so a fresh instance reports false from both
     * isNativeDriver and isJavaDriver.
     */
    private int iDriverType;
    private static final int NATIVE_DRIVER = 1;
    private static final int JAVA_DRIVER = NATIVE_DRIVER + 1;

    /**
     * Shared authenticated context created by setContext; readers below duplicate it instead of
     * moving it, so its own position is left alone. Freed and nulled by shutdown.
     */
    private JCContext context = null;

    private Entry driver = null;
    private Entry subscriber = null;
    private Entry publisher = null;
    private Entry driverSet = null;
    private EngineTrace tracer;
    private TraceChangeMonitor traceChangeMonitor = null;
    private String driverName = null;
    /**
     * Resolves the message keys defined below into localized trace and log text; shared by static
     * and instance code.
     */
    private static LocalizedMessageSource messageSource =
        new LocalizedMessageSource("com.novell.nds.dirxml.engine.ConfigAbstraction");
    /**
     * Cached by getDriverGUID on first use; the ascii-hex form below is filled from the same
     * octets in the same step.
     */
    private String driverGUID = null;
    private String driverGUIDAsciiHex = null;

    /**
     * A field rather than a local because the anonymous listing callbacks in commonConstruct
     * increment it, and an inner class cannot assign to a captured local variable.
     */
    private int subPubCount;

    private String tree = null;

    /**
     * Single-name attribute lists for JCReadFilter; getInitParams reads the user from initAttr1
     * and the server from initAttr2, and passes the same name to replaceGCVRefs for its trace and
     * error text.
     */
    private static final String[] initAttr1 =
    {
        "DirXML-ShimAuthID"
    };
    private static final String[] initAttr2 =
    {
        "DirXML-ShimAuthServer"
    };
    /**
     * Read through getDriverName by getJavaDriverName; cdriverAttrNames below is used the same way
     * by getCDriverName.
     */
    private static final String[] jdriverAttrNames =
    {
        "DirXML-JavaModule"
    };
    private static final String[] cdriverAttrNames =
    {
        "DirXML-NativeModule"
    };
    /**
     * Read by loadPolicyList; each value there carries a policy DN plus a set number and a
     * sequence number.
     */
    private static final String[] policyListAttr =
    {
        "DirXML-Policies"
    };

    /**
     * -1 until commonConstruct resolves the driver entry, and again after shutdown.
     */
    private long driverID = -1;

    /**
     * Per-driver log settings built by initLog from the driver-set settings overlaid with the
     * driver's own attributes.
     */
    private LogSettings logSettings;

    /**
     * Guards driverSetLogSettings, which every instance shares and which getDriverSetLogSettings
     * reads lazily.
     */
    private static Object settingsGate = new Object();
    private static LogSettings driverSetLogSettings = null;

    /**
     * Built lazily by getFilter; reloadFilter and shutdown null it, so the next getFilter call
     * reads the directory again.
     */
    private Filter filter = null;
    protected static final String DEFAULT_SEARCH_BASE_ENV =
        "dirxml.default_search_base";
    /**
     * Read once when the class loads; getContext positions every new context here. With the
     * property unset the base is a single backslash.
     */
    protected static String DEFAULT_SEARCH_BASE = System.getProperty(DEFAULT_SEARCH_BASE_ENV, "\\");

    // Global Configuration Values definitions
    private GCDefinitions gcvDefs = null;
    /**
     * Engine control values read from the driver entry by initECVs.
     */
    private ControlValues ecvDefs = null;

    // Named Passwords tables
    private Map namedPasswords = null;

    /**
     * Console streams captured by updateXSLTrace before redirection and restored by resetXSLTrace;
     * null whenever no redirection is active. These and the XSL fields below are static and
     * guarded by xslGate, so XSL tracing is one setting shared by all instances.
     */
    private static PrintStream originalOut = null;
    private static PrintStream originalErr = null;
    /**
     * The timestamped file stream both console splitters write to; closed and nulled by
     * resetXSLTrace.
     */
    private static OutputStream xslOutputStream = null;
    private static Object xslGate = new Object();

    /**
     * Registered by initializeXSLTrace for changes to the driver set's XSL trace level and trace
     * file attributes, and unregistered by cleanupXSLTrace.
     */
    private static XslTraceChange xslTraceChangeHandler = null;

    static final boolean loginAsDriver = true;
    /**
     * Driver-authenticated context shared by callers of getRemoteContext, counted by
     * remoteContextUseCount and freed once the count falls below one.
     */
    private JCContext remoteContext = null;
    /**
     * Serves as the lock and wait monitor for the remote context, while its single slot counts
     * outstanding lockBaseKeyPair calls; getRemoteContext waits while that count is non-zero.
     */
    private int[] remoteContextGate = { 0 };
    private int remoteContextUseCount = 0;
    /**
     * The driver's Public Key and Private Key values as saved by getRemoteContext before a driver
     * login; non-null while such a remote context is outstanding, then written back and cleared by
     * releaseRemoteContext.
     */
    protected byte[][] keyPair = null;

    /**
     * Only stored here; callers set it through setAppSchema and read it through getAppSchema.
     */
    private AppSchema appSchema = null;

    /**
     * Cached driver identity, filled by setDriverIdentity or lazily by loadDriverIdentity.
     */
    private String driverIdentityName = null;
    private String driverIdentityVersion = null;

    /**
     * Policy set numbers 0 through 13, matching the set number of each DirXML-Policies value;
     * getPolicyList indexes the loaded table with them and getPolicyName builds message keys from
     * them.
     */
    protected static final int POLICY_SCHEMA = 0;
    protected static final int POLICY_INPUT = POLICY_SCHEMA + 1;
    protected static final int POLICY_OUTPUT = POLICY_INPUT + 1;
    protected static final int POLICY_ECMASCRIPT = POLICY_OUTPUT + 1;
    protected static final int POLICY_SUB_EVENT = POLICY_ECMASCRIPT + 1;
    protected static final int POLICY_PUB_EVENT = POLICY_SUB_EVENT + 1;
    protected static final int POLICY_SUB_MATCHING = POLICY_PUB_EVENT + 1;
    protected static final int POLICY_PUB_MATCHING = POLICY_SUB_MATCHING + 1;
    protected static final int POLICY_SUB_CREATION = POLICY_PUB_MATCHING + 1;
    protected static final int POLICY_PUB_CREATION = POLICY_SUB_CREATION + 1;
    protected static final int POLICY_SUB_COMMAND = POLICY_PUB_CREATION + 1;
    protected static final int POLICY_PUB_COMMAND = POLICY_SUB_COMMAND + 1;
    protected static final int POLICY_SUB_PLACEMENT = POLICY_PUB_COMMAND + 1;
    protected static final int POLICY_PUB_PLACEMENT = POLICY_SUB_PLACEMENT + 1;
    /**
     * Highest set number, 13, so loadPolicyList's working table has POLICY_MAX_ID + 1 = 14 slots.
     */
    protected static final int POLICY_MAX_ID = POLICY_PUB_PLACEMENT;

    /**
     * Loaded lazily by loadPolicyList; each slot holds that set's policy DNs in ascending sequence
     * order, or null when the set has none.
     */
    private String[][] policies = null;

    /**
     * Message keys resolved through messageSource for trace lines and errors.
     */
    protected static final String FOUND_PUBLISHER = "ct_fndpub";
    protected static final String FOUND_SUBSCRIBER = "ct_fndsub";
    protected static final String READING_DRIVER_INFO = "ct_rddinfo";
    protected static final String READING_XML_ATTR = "ct_rdxmlat";
    protected static final String WRITING_XML_ATTR = "ct_wtxmlat";
    protected static final String WRITING_DRIVER_STATE = "ct_wtdrvst";
    protected static final String LOADED_FILTER = "ct_ldflter";
    protected static final String GCV_REPLACEMENTS_MADE = "ct_gcvrepl";
    protected static final String GCV_TRACE_HEADER = "ct_gcvhdr";
    protected static final String GCV_TRACE_VALUE = "ct_gcvdump";
    protected static final String GCV_ATTR_REPLACEMENT_MADE = "ct_gcvrstr";
    protected static final String READING_NAMED_PASSWORDS = "ct_rkeypwd";
    protected static final String USING_NAMED_PASSWORD = "ct_skeypwd";
    protected static final String GETTING_NAMED_PASSWORD = "ct_gkeypwd";

    protected static final String ERROR_WRITING_DRIVER_ID = "vt_errdrvid";
    protected static final String NO_NAMED_PASSWORD = "ct_errnmpwd";

    /**
     * Serializes writeDriverState's read, merge and write of DirXML-DriverStorage within this
     * instance.
     */
    private Object stateGate = new Object();

    boolean isNativeDriver()
    {
        return (iDriverType == NATIVE_DRIVER);
    }

    void setIsNative()
    {
        iDriverType = NATIVE_DRIVER;
    }

    boolean isJavaDriver()
    {
        return (iDriverType == JAVA_DRIVER);
    }

    void setIsJava()
    {
        iDriverType = JAVA_DRIVER;
    }

    boolean hasSubscriber()
    {
        return (subscriber != null);
    }

    boolean hasPublisher()
    {
        return (publisher != null);
    }

    /**
     * Returns an empty string rather than null when there is no subscriber, so callers can pass it
     * on without a check; getSubscriberID uses -1 for the same case.
     */
    String getSubscriberDN()
    {
        return (subscriber != null) ? subscriber.getDN() : "";
    }

    Entry getSubscriber()
    {
        return subscriber;
    }

    long getSubscriberID()
    {
        return subscriber == null ? -1 : subscriber.getEntryID();
    }

    String getPublisherDN()
    {
        return (publisher != null) ? publisher.getDN() : "";
    }

    Entry getPublisher()
    {
        return publisher;
    }

    long getPublisherID()
    {
        return publisher == null ? -1 : publisher.getEntryID();
    }

    String getDriverDN()
    {
        return driver.getDN();
    }

    /**
     * Synchronized so that concurrent first calls compute and store one cached RDN; later calls
     * return the cached name.
     */
    synchronized String getDriverObjectName()
    {
        if (driverName == null)
        {
            driverName = MiscDS.getEntryRDN(getDriverID());
        }

        return driverName;
    }

    public long getDriverID()
    {
        return driverID;
    }

    long getDriverSetID()
    {
        return driverSet.getEntryID();
    }

    String getDriverSetDN()
    {
        return driverSet.getDN();
    }

    Entry getDriver()
    {
        return driver;
    }

    public String getTreeName()
    {
        return tree;
    }

    EngineTrace getTracer()
    {
        return tracer;
    }

    /**
     * Replaces the shared context: the old one is freed first so it is not leaked, and the new one
     * is bound to this tree and authenticated before use. With fSetLocal the context also gets
     * setLocal.
     */
    protected void setContext(boolean fSetLocal)
        throws VRDException
    {
        try
        {
            if (context != null)
            {
                context.free();
            }

            // This delimiter string is passed to every context and XdsDN this class creates, so
            // DNs parse and print consistently across them.
            context = new JCContext(0, tree, "00.\\+=*'");
            if (fSetLocal)
            {
                context.setLocal(0);
            }

            context.authenticate();
        }
        catch (JCException jce)
        {
            throw new VRDException(jce);
        }
    }

    /**
     * Builds the configuration from a bare entry ID: a throwaway context reads the driver's full
     * DN, which must carry a tree name, and the rest of setup is shared with the tree-and-DN
     * constructor through commonConstruct.
     */
    ConfigAbstraction(long driverEntryID)
        throws VRDException
    {
        try
        {
            JCContext tempContext = new JCContext();
            try
            {
                tempContext.setFlags(4, 128);
                tempContext.setBaseDN("\\", "00.\\+=*'");
                tempContext.setLocal(0);
                tempContext.setEntryID(driverEntryID);

                JCEntryInfo entryInfo =
                    JClient.getEntryInfo(tempContext, 10240);

                String driverDN = entryInfo.getEntryDN().toString();
                char[] delims = "00.\\+=*'".toCharArray();
                XdsDN xdsDN = new XdsDN(driverDN, delims);
                // Without a tree component there is no tree for commonConstruct, so construction
                // fails with both the DN and the entry ID in the error.
                if (!xdsDN.hasTreeName())
                {
                    throw new VRDException(Errors.E_DRIVER_DN_MISSING_TREE, driverDN,
                        Long.toString(driverEntryID));
                }

                // Keeps only the first DN component, the tree; commonConstruct strips a leading T=
                // from it when present.
                String treeName = xdsDN.getDNFragment(delims, 0, 1, false);
                commonConstruct(treeName, driverDN);
            }
            finally
            {
                // Freed on every path, including when commonConstruct throws.
                tempContext.free();
            }
        }
        catch (JCEntryInfoEmptyFieldException jce)
        {
            throw new VRDException(jce);
        }
        catch (JCException jce)
        {
            throw new VRDException(jce);
        }
    }

    ConfigAbstraction(String treeName, String driverDN)
        throws VRDException
    {
        // Common construction
        commonConstruct(treeName, driverDN);
    }

    // And another common construction helper:
    private void commonConstruct(String treeName, String driverDN)
        throws VRDException
    {
        // Order matters here: the shared context must exist before any read, and initLog and
        // initTracer run before initNamedPasswords, initECVs and initGCVs because those trace and
        // the GCVs need the driver set found here. The subscriber and publisher are located last;
        // each may be absent or single, but not both absent.
        try
        {
            tree = treeName;

            // Skip the T= if present
            if (tree.toUpperCase().startsWith("T="))
            {
                // The check is case-insensitive: "T=MYTREE" and "t=MYTREE" both become "MYTREE",
                // while "MYTREE" is kept as given.
                tree = tree.substring(2);
            }

            driver = new Entry(driverDN);
            setContext(true);

            // A duplicate is moved around from here on so the shared context keeps its position.
            JCContext tempContext = context.duplicate();

            try
            {
                driver.goTo(tempContext);
                // The entry ID is taken from the context after goTo, which is why goTo comes
                // first.
                driverID = tempContext.getEntryID();

                JCEntryInfo entryInfo =
                    JClient.getEntryInfo(tempContext, 256);

                // The driver set is the driver's parent entry.
                driverSet = new Entry(entryInfo.getParentID());
                driverSet.initDN(tempContext);
                // initDN just ran on tempContext, so the context is put back on the driver before
                // the listings below start from it.
                driver.goTo(tempContext);

                initLog();
                initTracer();
                initNamedPasswords();

                initECVs();
                initGCVs();

                JCListFilter jcFilt = new JCListFilter(false, true,
                    false, false, "DirXML-Subscriber", "",
                    new JCTimestamp());

                // Reset before each listing so the count covers only that listing; more than one
                // match aborts construction.
                subPubCount = 0;
                JClient.listToCB(tempContext, jcFilt, 8194,
                    new JCEntryInfoCB()
                    {
                        public int entryInfoCallback(JCContext context, JCEntryInfo entryInfo)
                        {
                            try
                            {
                                // With several matches each callback overwrites the field, but the
                                // count check after the listing rejects that case.
                                subPubCount++;
                                subscriber = new Entry(entryInfo.getEntryDN().toString(),
                                    entryInfo.getEntryID());

                                tracer.trace(FOUND_SUBSCRIBER, messageSource, entryInfo.getEntryDN());
                            }
                            catch (JCEntryInfoEmptyFieldException jce)
                            {
                                // A listed entry without a DN ends this callback with
                                // E_MISSING_REQUIRED_ATTR returned to listToCB rather than an
                                // exception.
                                return Errors.E_MISSING_REQUIRED_ATTR;
                            }

                            return 0;
                        }
                    });

                if (subPubCount > 1)
                {
                    throw new VRDException(Errors.E_MULTIPLE_SUBSCRIBERS);
                }

                jcFilt = new JCListFilter(false, true,
                    false, false, "DirXML-Publisher", "",
                    new JCTimestamp());

                subPubCount = 0;
                JClient.listToCB(tempContext, jcFilt, 8192,
                    new JCEntryInfoCB()
                    {
                        public int entryInfoCallback(JCContext context, JCEntryInfo entryInfo)
                        {
                            try
                            {
                                subPubCount++;
                                publisher = new Entry(entryInfo.getEntryDN().toString(),
                                    entryInfo.getEntryID());

                                tracer.trace(FOUND_PUBLISHER, messageSource, entryInfo.getEntryDN());
                            }
                            catch (JCEntryInfoEmptyFieldException jce)
                            {
                                return Errors.E_MISSING_REQUIRED_ATTR;
                            }

                            return 0;
                        }
                    });

                if (subPubCount > 1)
                {
                    throw new VRDException(Errors.E_MULTIPLE_PUBLISHERS);
                }

                // Neither a subscriber nor a publisher
                if ((subscriber == null) && (publisher == null))
                {
                    throw new VRDException(Errors.E_NO_SUBSCRIBER_OR_PUBLISHER);
                }
            }
            finally
            {
                // Freed on every path; the shared context stays open for the life of the instance.
                tempContext.free();
            }
        }
        catch (JCEntryInfoEmptyFieldException jce)
        {
            throw new VRDException(jce);
        }
        catch (JCException jce)
        {
            throw new VRDException(jce);
        }
    }

    /**
     * Teardown order matters: the tracer goes first, then the remote context, whose release needs
     * the shared context to write the saved key pair back, and only then the shared context
     * itself.
     */
    protected void shutdown()
    {
        cleanupTracer();

        try
        {
            // Forcing the count to zero makes the release below reach its cleanup branch however
            // many users are outstanding. Example: with three users the decrement gives -1, which
            // is below one, so the key pair is restored and the remote context freed.
            remoteContextUseCount = 0;
            releaseRemoteContext();
        }
        catch (VRDException vrde)
        {
            // Tolerated
        }

        if (context != null)
        {
            context.free();
        }

        // After this the instance holds no context or entries, so methods that read the directory
        // must not be called again.
        context = null;
        driver = null;
        subscriber = null;
        publisher = null;
        driverSet = null;
        tree = null;
        driverID = -1;
        filter = null;
    }

    /**
     * The trace name, level, file and size limit each fall back to the driver-set value or a
     * default when the driver has none; the TraceChangeMonitor then watches this driver for
     * changes applied to the new tracer.
     */
    protected void initTracer()
    {
        tracer = new EngineTrace(getDriverID(), getDriverTraceName());
        tracer.setLevel(getDriverTraceLevel());
        tracer.setTraceFile(getDriverTraceFilename());
        tracer.setMaxTraceFileSize(getDriverTraceSizeLimit());

        traceChangeMonitor = new TraceChangeMonitor(getDriverID(), tracer);
    }

    /**
     * Each part is skipped when already null, so a second call does nothing. If close throws, the
     * error goes to the status log and the tracer field keeps its value.
     */
    protected void cleanupTracer()
    {
        if (traceChangeMonitor != null)
        {
            traceChangeMonitor.cleanup();
            traceChangeMonitor = null;
        }

        if (tracer != null)
        {
            // Flush and close trace file.
            try
            {
                tracer.close();
                tracer = null;
            }
            catch (Throwable t)
            {
                // Log it but don't cough up an error.
                try
                {
                    StatusLog.logError(Errors.E_CLEANUP_DRIVER_TRACE, MiscDS.getEntryDN(getDriverID()), t);
                }
                catch (Throwable t1)
                {
                    // Eat it
                }
            }
        }
    }

    /**
     * Needs the tracer, so it runs after initTracer; the control values are read from the driver
     * entry by its ID.
     */
    protected void initECVs()
        throws VRDException
    {
        ecvDefs = new ControlValues(tracer);
        ecvDefs.readFromDriver(getDriverID());
    }

    public ControlValues getECVs()
    {
        return ecvDefs;
    }

    /**
     * Builds gcvDefs from the driver's DirXML-ConfigValues merged with the driver set's, from
     * whichever of the two exists, or as an empty set when neither does. Then
     * dirxml.auto.treename, dirxml.auto.driverdn and dirxml.auto.driverguid are appended, so these
     * three names are defined for every driver. An invalid definition document fails with a
     * driver-set or a driver error code depending on which object held it.
     */
    protected void initGCVs()
        throws VRDException
    {
        // Start out with none
        gcvDefs = null;

        // Pick up the driver set items
        GCDefinitions dsDefs = null;
        Document driverDoc = null;
        Document driverSetDoc = null;

        try
        {
            // getAttributeStream turns directory errors into IOException, which the catch below
            // treats as no driver-set definitions.
            driverSetDoc =
                getAttributeXML(driverSet, "DirXML-ConfigValues");
        }
        catch (IOException ioe)
        { /* Tolerate no config values, do nothing for now */
        }

        if (driverSetDoc != null)
        {
            try
            {
                dsDefs = GCDefinitions.construct(driverSetDoc);
            }
            catch (GCVException gcve)
            {
                throw new VRDException(Errors.E_GCV_DRIVER_SET_DEF_INVALID, gcve.getMessage());
            }
        }

        //
        // Retrieve the driver object values.
        //
        try
        {
            driverDoc =
                getAttributeXML(driver, "DirXML-ConfigValues");
        }
        catch (IOException ioe)
        { /* Tolerate no config values, do nothing for now */
        }

        if (driverDoc == null)
        {
            // If no driver GCVs but there are DS GCVs
            if (dsDefs != null)
            {
                gcvDefs = dsDefs;
            }

            // otherwise start an empty collection
            else
            {
                gcvDefs = new GCDefinitions();
            }
        }

        else
        {
            try
            {
                gcvDefs = GCDefinitions.construct(driverDoc);
            }
            catch (GCVException gcve)
            {
                throw new VRDException(Errors.E_GCV_DRIVER_DEF_INVALID, gcve.getMessage());
            }

            // If there are DS level GCVs then merge
            if (dsDefs != null)
            {
                // The driver-set definitions are merged into the driver's own set; how clashing
                // names resolve is decided by GCDefinitions.merge.
                gcvDefs.merge(dsDefs);
            }
        }

        // Add in a few GCVs that all drivers have
        try
        {
            GCStringValue gcValue;

            gcValue = new GCStringValue("dirxml.auto.treename");
            gcValue.setValue(getTreeName());
            gcvDefs.appendValue(gcValue);

            gcValue = new GCStringValue("dirxml.auto.driverdn");
            gcValue.setValue(getDriverDN());
            gcvDefs.appendValue(gcValue);

            gcValue = new GCStringValue("dirxml.auto.driverguid");
            // getDriverGUID reads and caches the GUID here if not done yet, so a failure reading
            // it ends initGCVs with a VRDException.
            gcValue.setValue(getDriverGUID());
            gcvDefs.appendValue(gcValue);
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }

        // Trace it out if all is well.
        if (tracer.getLevel() > 0)
        {
            tracer.trace(GCV_TRACE_HEADER, messageSource);
            tracer.pushIndent(1);
            Iterator it = gcvDefs.iterator();
            while (it.hasNext())
            {
                GCValue value = (GCValue)it.next();
                tracer.trace(GCV_TRACE_VALUE, messageSource,
                    value.getName(), value.getValue());
            }

            tracer.popIndent();
        }
    }

    // No analog to "processDocument" since we need
    // the attribute name.
    private String replaceGCVRefs(String target, String attrName)
        throws VRDException
    {
        // Returns target with GCV references replaced, or target itself when it is null or holds
        // none. The one-element array is apply's in/out parameter: when apply returns true the
        // replaced text is in arg[0]. A reference to an undefined GCV becomes an error naming both
        // that GCV and attrName.
        if (target != null)
        {
            String[] arg = { target };
            try
            {
                if (gcvDefs.apply(arg))
                {
                    // Only traces if it makes a difference and then
                    // only with the decoded value.
                    target = arg[0];
                    if (tracer.getLevel() > 0)
                    {
                        tracer.trace(GCV_ATTR_REPLACEMENT_MADE,
                            messageSource, attrName, target);
                    }
                }
            }
            catch (GCValueNotFoundException gcvnf)
            {
                throw new VRDException(Errors.E_GCV_ATTR_REPLACEMENT_ERROR, gcvnf.getValueName(), attrName);
            }
        }

        return target;
    }

    GCDefinitions getGCVs()
    {
        return gcvDefs;
    }

    /**
     * Reads the GCVs stored on one object (DirXML-ConfigValues), without merging or the
     * dirxml.auto values. Returns null when the object has none; an invalid set fails with 9029.
     */
    public static GCDefinitions getGCVResourceDefs(Entry object, JCContext context, EngineTrace tracer)
        throws VRDException
    {
        try
        {
            return GCDefinitions.construct(getAttributeXML(context, object, "DirXML-ConfigValues", tracer));
        }
        catch (IOException ioe)
        {
            return null;
        }
        catch (GCVException gcve)
        {
            // The driver-set error code is used here even when object is a driver entry.
            throw new VRDException(Errors.E_GCV_DRIVER_SET_DEF_INVALID, gcve.getMessage());
        }
    }

    // Does not apply GCV substitution to the driver name.
    String getDriverName(String[] attrNames)
        throws VRDException
    {
        // Reads the first value of the named attribute as a case-ignore string. An entry without
        // the attribute gives null; any other directory error becomes a VRDException. The copy
        // context is freed on each path.
        JCContext tempContext = null;

        try
        {
            tracer.trace(READING_DRIVER_INFO, messageSource, driver.getDN());

            tempContext = context.duplicate();
            driver.goTo(tempContext);

            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames = attrNames;

            JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);

            return ((JCCIstringValue)valArray[0]).getString();
        }
        catch (JCException jce)
        {
            if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE)
            {
                return null;
            }

            throw new VRDException(jce);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    String getCDriverName()
        throws VRDException
    {
        return getDriverName(cdriverAttrNames);
    }

    public String getJavaDriverName()
        throws VRDException
    {
        return getDriverName(jdriverAttrNames);
    }

    /**
     * Starts from the driver-set settings when there are any, then lets the driver's
     * DirXML-DriverTraceLevel, DirXML-LogLimit and DirXML-LogEvents override them. The first
     * DirXML-LogEvents value clears the inherited list, so a driver listing any events replaces
     * the driver set's list instead of adding to it. Example: driver set events {10, 20} and
     * driver events {30} give {30}; a driver with no events keeps {10, 20}.
     */
    synchronized void initLog()
    {
        JCContext tempContext = null;
        int level = 0;
        int limit = 50;
        boolean clearList = true;

        // First get the DriverSet Log settings
        LogSettings setSettings = getDriverSetLogSettings();

        // Then Overwrite with Driver Level settings
        logSettings = new LogSettings();

        // Use System Level setting if defined
        if (setSettings != null)
        {
            logSettings.setLimit(setSettings.getLimit());
            logSettings.setLevel(setSettings.getLevel());
            logSettings.setEventList(setSettings.getEventList());
        }

        // On a directory error the settings keep whatever was applied before it, including the
        // driver-set values copied above.
        try
        {
            tempContext = context.duplicate();
            driver.goTo(tempContext);

            JCReadFilter readFilter = new JCReadFilter(false, new JCTimestamp(),
                new String[]{"DirXML-DriverTraceLevel", "DirXML-LogLimit", "DirXML-LogEvents"});
            JCValue[] valArray = JClient.readEntry(tempContext, 1, readFilter);

            for (int i = 0; i < valArray.length; i++)
            {
                if (valArray[i].attributeName.equalsIgnoreCase("DirXML-DriverTraceLevel"))
                {
                    level = (int)((JCIntegerValue)valArray[i]).getInteger();
                    logSettings.setLevel(level);
                }
                else if (valArray[i].attributeName.equalsIgnoreCase("DirXML-LogLimit"))
                {
                    limit = (int)((JCIntegerValue)valArray[i]).getInteger();
                    logSettings.setLimit(limit);
                }
                else if (valArray[i].attributeName.equalsIgnoreCase("DirXML-LogEvents"))
                {
                    if (clearList)
                    {
                        logSettings.clearEventList();
                        clearList = false;
                    }

                    int eventID = (int)((JCIntegerValue)valArray[i]).getInteger();

                    logSettings.addEvent(eventID);
                }
            }
        }
        catch (JCException jce)
        {
            /** Ignore */
            // do nothing, go with the defaults
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    LogSettings getLogSettings()
    {
        return logSettings;
    }

    /**
     * Rebuilds the shared driver-set log settings from the driver set entry, starting at level 0
     * and limit 50. Each DirXML-LogEvents value first sets level 5; an event ID of 0 then sets
     * level 3 and -1 sets level 2, and any other ID is added to the list. The level follows the
     * last value read: events [0, 7] end at level 5 with list {7}, and [7, -1] at level 2 with
     * list {7}.
     */
    static void initDriverSetLog()
    {
        synchronized (settingsGate)
        {
            int limit = 50;
            JCContext tempContext = null;

            // Assigned before the read, so a failure below still leaves usable defaults rather
            // than null.
            driverSetLogSettings = new LogSettings();
            driverSetLogSettings.setLevel(0);
            driverSetLogSettings.setLimit(limit);

            try
            {
                tempContext = MiscDS.createLocalContext();
                tempContext.setEntryID(DirXML.getDriverSetID());

                JCReadFilter readFilter = new JCReadFilter(false, new JCTimestamp(),
                    new String[]{"DirXML-LogLimit", "DirXML-LogEvents"});
                JCValue[] valArray = JClient.readEntry(tempContext, 1, readFilter);

                for (int i = 0; i < valArray.length; i++)
                {
                    if (valArray[i].attributeName.equalsIgnoreCase("DirXML-LogLimit"))
                    {
                        limit = (int)((JCIntegerValue)valArray[i]).getInteger();
                        driverSetLogSettings.setLimit(limit);
                    }
                    else if (valArray[i].attributeName.equalsIgnoreCase("DirXML-LogEvents"))
                    {
                        driverSetLogSettings.setLevel(5);

                        int eventID = (int)((JCIntegerValue)valArray[i]).getInteger();

                        if (eventID == 0)
                        {
                            driverSetLogSettings.setLevel(3);
                        }
                        else if (eventID == -1)
                        {
                            driverSetLogSettings.setLevel(2);
                        }
                        else
                        {
                            driverSetLogSettings.addEvent(eventID);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                /** Ignore */
                // do nothing, go with the defaults
            }
            finally
            {
                if (tempContext != null)
                {
                    tempContext.free();
                }
            }
        }
    }

    /**
     * Reads the settings on first use; Java monitors are reentrant, so the nested synchronized
     * block in initDriverSetLog does not deadlock on settingsGate.
     */
    static LogSettings getDriverSetLogSettings()
    {
        synchronized (settingsGate)
        {
            if (driverSetLogSettings == null)
            {
                initDriverSetLog();
            }

            return driverSetLogSettings;
        }
    }

    /**
     * The next getDriverSetLogSettings call rereads the driver set entry; instances already built
     * keep the LogSettings their initLog produced.
     */
    static void resetDriverSetLogSettings()
    {
        synchronized (settingsGate)
        {
            driverSetLogSettings = null;
        }
    }

    /**
     * Opens the named stream attribute of object for reading through a duplicate of context,
     * leaving context's own position unchanged; directory errors become IOException carrying the
     * error text.
     */
    static InputStream getAttributeStream(JCContext context, Entry object, String attribute)
        throws IOException
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            object.goTo(tempContext);

            return new NDSStreamAttributeInputStream(tempContext, attribute);
        }
        catch (JCException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Counterpart of getAttributeStream for writing, with the same duplicate-context handling and
     * error conversion.
     */
    static OutputStream setAttributeStream(JCContext context, Entry object, String attribute)
        throws IOException
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            object.goTo(tempContext);

            return new NDSStreamAttributeOutputStream(tempContext, attribute);
        }
        catch (JCException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Builds the entry's stream URL followed by '#' and the attribute name, e.g. ending in
     * "#DirXML-ConfigValues". It serves as a document's base URI and in trace lines, so GCV and
     * parse errors can name where a document came from.
     */
    static String getAttributeURI(JCContext context, Entry object, String attribute)
        throws JCException
    {
        // Make sure the entry has its DN initialized, using a separate context.
        String dnString = object.getDN();
        if (null == dnString)
        {
            JCContext tempContext = context.duplicate();
            try
            {
                object.initDN(tempContext);
                dnString = object.getDN();
            }
            finally
            {
                tempContext.free();
            }
        }

        // The DN is put into the context's standard form before being parsed with the class's
        // usual delimiters.
        dnString = context.standardizeDN(object.getDN(), null);
        
        XdsDN dn = new XdsDN(dnString, "00.\\+=*'".toCharArray());
        
        return (new StringBuffer().append(dn.getNDSStreamURL()).append('#').append(attribute)).toString();
    }
    
    Document getAttributeXML(Entry object, String attribute)
        throws VRDException, IOException
    {
        return getAttributeXML(context, object, attribute, tracer);
    }
    
    /**
     * Reads the attribute stream, rejects an empty one before parsing with
     * EmptyStreamAttributeException, and parses the rest into a DOM, closing the stream on each
     * path out. A parse that yields no document fails with the parser's messages. Otherwise the
     * stream URL becomes the document's base URI when the DOM is a NodeImpl, which processDocument
     * and gcvToConfig later report in trace and error text.
     */
    public static Document getAttributeXML(JCContext context, Entry object, String attribute, EngineTrace tracer)
        throws VRDException, IOException
    {
        XmlDocument xmlDocument = new XmlDocument();
        Document document = null;
        InputStream attributeStream = getAttributeStream(context, object, attribute);
        
        // An empty stream attribute is reported ahead of parsing
        if (((NDSStreamAttributeInputStream) attributeStream).available() == 0)
        {
            attributeStream.close();
            throw new EmptyStreamAttributeException();
        }

        try
        {
            String attributeURI = getAttributeURI(context, object, attribute);

            tracer.trace(READING_XML_ATTR, messageSource, attributeURI);
            xmlDocument.readDocument(attributeStream, attributeURI);
            document = xmlDocument.getDocumentNS();

            attributeStream.close();
            if (document == null)
            {
                throw new VRDException(Errors.E_PARSING_XML_ATTR, xmlDocument.getParserErrorMsgString());
            }

            // Associate the attribute stream name to the document.
            if (document instanceof NodeImpl)
            {
                ((NodeImpl)document).setBaseURI(attributeURI);
            }

        }
        catch (Exception e)
        {
            attributeStream.close();
            throw new VRDException(e);
        }

        return document;
    }

    /**
     * Reads an XML attribute and applies GCV substitution to it; a VRDException from
     * processDocument passes through as it is and any other exception is wrapped.
     */
    Document getXMLwithReplacement(Entry object, String attribute)
        throws VRDException, IOException
    {
        Document doc = getAttributeXML(object, attribute);

        try
        {
            return processDocument(doc);
        }
        catch (VRDException vrde)
        {
            throw vrde;
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }
    }

    void setAttributeXML(Entry object, String attribute, Node node)
        throws VRDException, IOException
    {
        setAttributeXML(context, object, attribute, node, tracer);
    }

    /**
     * Serializes node as UTF-8 with an XML declaration and no indentation into the attribute
     * stream, closing the stream even when writing fails. A null node writes nothing. IOException
     * reaches the caller unchanged; every other failure becomes a VRDException.
     */
    public static void setAttributeXML(JCContext context, Entry object, String attribute, Node node, EngineTrace tracer)
        throws VRDException, IOException
    {
        try
        {
            if (node != null)
            {
                // The URI is computed only for the trace line, so it is skipped when tracing is
                // off.
                if (tracer.getLevel() > 0)
                {
                    tracer.trace(WRITING_XML_ATTR, messageSource, 
                        getAttributeURI(context, object, attribute));
                }
                    
                OutputStream os = setAttributeStream(context, object, attribute);
                try
                {
                    DOMWriter dw = new DOMWriter(node, os, "UTF-8");
                    dw.setWriteDeclaration(true);
                    dw.setIndent(false);
                    dw.write();
                }
                finally
                {
                    os.close();
                }
            }
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }
    }

    /**
     * A rule is the XmlData attribute of the object that ruleAttr on refObj points to.
     */
    Document getRule(Entry refObj, String ruleAttr, long[] xmlEntryID)
        throws VRDException
    {
        return getReferencedXML(refObj, ruleAttr, "XmlData", xmlEntryID);
    }

    /**
     * Follows a DN-valued attribute: reads refAttr from taoObjName and returns null when it is
     * absent; otherwise returns the referenced entry's xmlAttr with GCV substitution. When
     * xmlEntryID has at least one slot, slot 0 receives the referenced entry's ID; null or an
     * empty array skips that extra goTo.
     */
    Document getReferencedXML(
        Entry taoObjName, String refAttr, String xmlAttr, long[] xmlEntryID)
        throws VRDException
    {
        JCContext tempContext = null;
        Document doc = null;

        try
        {
            tempContext = context.duplicate();
            taoObjName.goTo(tempContext);

            JCReadFilter jcFilt = new JCReadFilter(false, null, refAttr);
            String ref;

            try
            {
                JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
                ref = ((JCDistnameValue)valArray[0]).getDistname();

            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    return null;
                }

                throw jce;
            }

            Entry refEntry = new Entry(ref);
            if ((xmlEntryID != null) && (xmlEntryID.length > 0))
            {
                refEntry.goTo(tempContext);
                xmlEntryID[0] = refEntry.getEntryID();
            }

            doc = getXMLwithReplacement(refEntry, xmlAttr);

        }
        catch (Exception e)
        {
            // Any failure reaches the caller as a VRDException, wrapped only if it was not one
            // already.
            if (!(e instanceof VRDException))
            {
                e = new VRDException(e);
            }

            throw (VRDException) e;
        }
        finally
        {
            tempContext.free();
        }

        return doc;
    }

    /**
     * Builds the document handed to a driver shim: an input element holding init-params with
     * src-dn, optional authentication-info, the filter written by toV1FilterXML for one channel,
     * and the chosen option and state elements. For configName and stateName, null includes
     * nothing, an empty string includes the driver, subscriber and publisher elements, and any
     * other value names one element.
     */
    Document getInitParams(String configName, String stateName)
        throws VRDException
    {
        JCContext tempContext = null;
        String server = null; // authentication-server
        String user = null; // authentication-user
        String password = null; // authentication-password

        try
        {
            tempContext = context.duplicate();
            driver.goTo(tempContext);

            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames = initAttr1;

            try
            {
                // An absent attribute leaves user null; any other directory error ends the method.
                JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
                user = ((JCCIstringValue)valArray[0]).getString();
            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    throw jce;
                }
            }

            // GCV references in the stored user value are resolved; null stays null.
            user = replaceGCVRefs(user, initAttr1[0]);

            // The password is not read from an attribute and gets no GCV substitution
            password = getDriverPassword();

            jcFilt.attributeNames = initAttr2;
            try
            {
                JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
                server = ((JCCIstringValue)valArray[0]).getString();
            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    throw jce;
                }
            }

            server = replaceGCVRefs(server, initAttr2[0]);

            // Now work on the Shim Config and Storage values
            Element[] configElements = null;
            // Defaults to the driver DN and is switched to the subscriber or publisher DN below
            // when that channel's options are requested.
            String initDN = driver.getDN();

            if (configName != null)
            {
                try
                {
                    // A failure to open DirXML-ShimConfigInfo is tolerated through the IOException
                    // catch below and leaves configElements null, so init-params is built without
                    // options; other failures become VRDException.
                    Document shimConfig =
                        getAttributeXML(driver, "DirXML-ShimConfigInfo");

                    // The requested elements might not be present,
                    // so configElements entries may be null.
                    if (shimConfig != null)
                    {
                        int noConfig = 1;
                        if (configName.equals(""))
                        {
                            // Example: configName "" gives three slots for driver-options,
                            // subscriber-options and publisher-options, while "subscriber-options"
                            // gives one slot. Slots stay null when the element is missing.
                            noConfig = 3;
                        }

                        configElements = new Element[noConfig];

                        // Determine which element(s)
                        if (configName.equals(""))
                        {
                            configElements[0] =
                                XdsUtil.getFirstElementByTagNameNS(shimConfig, null, "driver-options");
                            configElements[1] =
                                XdsUtil.getFirstElementByTagNameNS(shimConfig, null, "subscriber-options");
                            configElements[2] =
                                XdsUtil.getFirstElementByTagNameNS(shimConfig, null, "publisher-options");
                        }
                        else
                        {
                            configElements[0] =
                                XdsUtil.getFirstElementByTagNameNS(shimConfig, null, configName);
                        }

                        // Order matters: configuration-values are first turned into shim
                        // parameters with GCV references resolved, then the whole document gets
                        // text GCV substitution, and only then are password-ref names looked up,
                        // so a name written as a GCV reference is looked up by its substituted
                        // value.
                        gcvToConfig(configElements);
                        processDocument(shimConfig);

                        // Named passwords expansion
                        replaceNamedPasswords(configElements);
                    }
                }
                catch (IOException ioe)
                {
                    // Tolerated
                }
                catch (Exception e)
                {
                    throw new VRDException(e);
                }

                // 1)  We've created and transformed the parameters
                //     so now fix the init-dn.
                if (configName.equals("subscriber-options"))
                {
                    // The DN is empty when that channel does not exist, since getSubscriberDN and
                    // getPublisherDN return "" then.
                    initDN = getSubscriberDN();
                }
                else if (configName.equals("publisher-options"))
                {
                    initDN = getPublisherDN();
                }
            }

            // 2)  Process whatever config object elements might be
            //     in the config data.
            getConfigObjects(configElements);

            // Now the state if requested
            Element[] stateElements = null;
            if (stateName != null)
            {
                try
                {
                    // State is taken as stored: no GCV substitution or named password lookup is
                    // applied to DirXML-DriverStorage.
                    Document shimState = getAttributeXML(driver, "DirXML-DriverStorage");

                    // Since requested state elements might not be
                    // present we must allow for null elements.
                    if (shimState != null)
                    {
                        int noState = 1;
                        if (stateName.equals(""))
                        {
                            noState = 3;
                        }

                        stateElements = new Element[noState];

                        if (stateName.equals(""))
                        {
                            stateElements[0] =
                                XdsUtil.getFirstElementByTagNameNS(shimState, null, "driver-state");
                            stateElements[1] =
                                XdsUtil.getFirstElementByTagNameNS(shimState, null, "subscriber-state");
                            stateElements[2] =
                                XdsUtil.getFirstElementByTagNameNS(shimState, null, "publisher-state");
                        }
                        else
                        {
                            stateElements[0] =
                                XdsUtil.getFirstElementByTagNameNS(shimState, null, stateName);
                        }
                    }
                }
                catch (IOException ioe)
                {
                    // Tolerated
                }
            }

            // Now do the weaving.
            Element input = NdsDtd.createDoc("input");
            // Everything below is built in the document that owns input; option and state elements
            // are grafted in from their own documents.
            Document doc = input.getOwnerDocument();

            Element shimInit = doc.createElementNS(null, "init-params");
            input.appendChild(shimInit);

            // Set the requested init-dn
            if (initDN != null)
            {
                // src-dn carries the DN in the context's standard form.
                shimInit.setAttributeNS(null, "src-dn",
                    tempContext.standardizeDN(initDN, null));
            }

            // Possibly add the authentication stuff
            if ((server != null) || (user != null) || (password != null))
            {
                // authentication-info appears only when at least one of server, user or password
                // is set, and each child only for a non-null value.
                Element auth = doc.createElementNS(null, "authentication-info");
                shimInit.appendChild(auth);

                if (server != null)
                {
                    Element serverElement = doc.createElementNS(null, "server");
                    auth.appendChild(serverElement);
                    XdsUtil.setNodeText(serverElement, server);
                }

                if (user != null)
                {
                    Element userElement = doc.createElementNS(null, "user");
                    auth.appendChild(userElement);
                    XdsUtil.setNodeText(userElement, user);
                }

                if (password != null)
                {
                    Element passwordElement = doc.createElementNS(null, "password");
                    auth.appendChild(passwordElement);
                    XdsUtil.setNodeText(passwordElement, password);
                }
            }

            // Channel 0 is used for subscriber options and 1 for publisher options, the same order
            // getFilterDocument uses for its subscriber and publisher filter slots; other config
            // names get no filter.
            if ("subscriber-options".equals(configName))
            {
                getFilter().toV1FilterXML(shimInit, 0);
            }
            else if ("publisher-options".equals(configName))
            {
                getFilter().toV1FilterXML(shimInit, 1);
            }

            // Graft on the config and state elements
            // if they exist
            if (configElements != null)
            {
                // Config elements go in before state elements, each in slot order, and null slots
                // are skipped.
                for (int i = 0; i < configElements.length; i++)
                {
                    if (configElements[i] != null)
                    {
                        XdsUtil.graftSubtree(shimInit, configElements[i]);
                    }
                }
            }

            if (stateElements != null)
            {
                for (int i = 0; i < stateElements.length; i++)
                {
                    if (stateElements[i] != null)
                    {
                        XdsUtil.graftSubtree(shimInit, stateElements[i]);
                    }
                }
            }

            return doc;
        }
        catch (JCException jce)
        {
            throw new VRDException(jce);
        }
        finally
        {
            tempContext.free();
        }
    }
    
    /**
     * Decrypts and resolves any named password references
     * @param configElements
     * @throws VRDException
     */
    void replaceNamedPasswords(Element[] configElements)
    	throws VRDException
    {
        // Relies on namedPasswords having been filled by initNamedPasswords during construction; a
        // null array and null slots are skipped.
        if (configElements == null)
        {
            return;
        }

        for (int i = 0; i < configElements.length; i++)
        {
        	if (configElements[i] == null)
        		continue;
        	
        	// Get all elements with type="password-ref"
        	Element[] elements = XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(
        			configElements[i], "*", "*", null, "type", "password-ref");
        	
        	for (int j = 0; j < elements.length; j++)
        	{
                // The value of this element is the name to look up in the passwords table
                String passwordName = XPathUtil.getNodeValue(elements[j]);
                // A password-ref element without text has no name to look up, so it is an error
                // naming the element's display-name and local name.
                if (passwordName == null || passwordName.length() == 0)
                {
                    // Invalid password name
                	throw new VRDException(Errors.E_NULL_KEY_FOR_PASSWORD, 
                			elements[j].getAttributeNS(null, "display-name"), 
                			elements[j].getLocalName());
                }
                
                // Look up the named password and replace the value of the element
                byte[] pwdBytes = (byte[]) namedPasswords.get(passwordName); 
        		// An unknown name does not fail: it is traced, and the element is emptied and
        		// flagged is-sensitive, so the shim receives an empty sensitive value.
        		if (pwdBytes == null)
       			{        				
                    tracer.trace(NO_NAMED_PASSWORD, messageSource, 
                    		elements[j].getAttributeNS(null, "display-name"),
                   			elements[j].getLocalName(), passwordName);
                                        
                    // Remove the element's children and mark it sensitive
                    XdsUtil.removeAllChildren(elements[j]);
                    elements[j].setAttributeNS(null, "is-sensitive", "true");
       			}
       			else
       			{
	                String pwdString;
	    			
	                try
	    			{
	    				// The map keeps each value in its stored form; it is turned into text
	    				// through c23 only here, at the moment of use, and any DSErr becomes an
	    				// error naming the password.
	    				pwdString = c23(pwdBytes);
	    			}
	    			catch (DSErr dse)
	    			{
	                    throw new VRDException(Errors.E_DECRYPTING_NAMED_PASSWORD, passwordName, dse.toString());
	    			}
	    				
	                tracer.trace(USING_NAMED_PASSWORD, messageSource, passwordName);

	    			Text tNode = elements[j].getOwnerDocument().createTextNode(pwdString);
	                XdsUtil.removeAllChildren(elements[j]);
	                elements[j].appendChild(tNode);
                    elements[j].setAttributeNS(null, "is-sensitive", "true");
       			}
 				
        	}
        }
    }

    /**
     * For each non-null element whose first child element is configuration-values, replaces all
     * its children with the equivalent shim parameters from ShimParams, resolving GCV references
     * through getGCVs(). Other elements are left alone. Example: subscriber-options holding
     * configuration-values is rewritten in place; subscriber-options whose first child element is
     * anything else is untouched. DOM and GCV errors become E_GCV_TO_SHIM_PARAM.
     */
    void gcvToConfig(Element[] configElements)
        throws VRDException
    {
        try
        {
            for (int i = 0; i < configElements.length; i++)
            {
                if (configElements[i] != null)
                {
                    // See whether the first child element is a
                    // configuration-values element that needs to be
                    // converted with the ShimParams information.
                    Node node;
                    // Skips leading non-element children, such as whitespace text, to reach the
                    // first element child.
                    for (node = configElements[i].getFirstChild(); (node != null) && (node.getNodeType() != Node.ELEMENT_NODE);
                            node = node.getNextSibling());
                    if ((node != null) && (node.getNodeName().equals("configuration-values")))
                    {
                        // At this point we have a config-values value so
                        // we do the merge and conversion.
                        ShimParams shimParams = ShimParams.constructShimParams(configElements[i]);

                        // Clear out the old elements
                        while (configElements[i].hasChildNodes())
                        {
                            // ShimParams is built from the element before its children are
                            // removed, and the emptied element is then the container
                            // toShimInitParams writes into.
                            configElements[i].removeChild(configElements[i].getFirstChild());
                        }

                        // A final one-slot array lets the anonymous resolver record which name
                        // failed; the error below takes the name from here rather than from the
                        // exception.
                        final String[] badName = { null };

                        try
                        {
                            shimParams.toShimInitParams(
                                configElements[i],
                        		new ShimParams.ReferenceResolver()
                                {
                        			public GCValue getReferencedValue(String name)
                        			{
                                        // A null value means the name is undefined; it is recorded
                                        // before null is returned.
                                        GCValue value = getGCVs().getValue(name);
                                        if (value == null)
                                        {
                                            badName[0] = name;
                                        }
                        
                        				return value;
                        			}
                        		});
                        }
                        catch (ShimParams.NoSuchReferenceException nsre)
                        {
                        	// The message names the missing GCV and the element's base URI, with
                        	// an empty line-number argument.
                        	throw new VRDException(
                        			Errors.E_GCV_REPLACEMENT_ERROR, badName[0], ((NodeImpl)configElements[i]).getBaseURI(), "");
                        }
                    }
                }
            }
        }
        catch (DOMException de)
        {
            throw new VRDException(Errors.E_GCV_TO_SHIM_PARAM, de.getMessage());
        }
        catch (GCVException gcve)
        {
            throw new VRDException(Errors.E_GCV_TO_SHIM_PARAM, gcve.getMessage());
        }
    }

    /**
     * Expands each config-object child of the option elements in place: its query child is run
     * through an XmlInputProcessor and the result's instance elements replace the config-object. A
     * result without nds and output, or with a status of level 3 or 4, aborts with a VRDException.
     * Each option element that has config objects gets its own context from getContext, freed once
     * that element is done.
     */
    void getConfigObjects(Element[] configElements)
        throws VRDException
    {
        if (configElements == null)
        {
            return;
        }

        for (int i = 0; i < configElements.length; i++)
        {
            if (configElements[i] == null)
            {
                continue;
            }

            // Get the list of config objects from the element
            Element[] configObjects =
                XdsUtil.getChildElementsByTagNameNS(configElements[i], null, "config-object");

            if ((configObjects == null) || (configObjects.length == 0))
            {
                continue;
            }

            // Append these objects to the shim initialization data.
            JCContext processorContext = getContext();
            try
            {
            XmlInputProcessor processor =
                new XmlInputProcessor(processorContext, null, tracer);

            processor.setDriverDN(getDriverDN());

            for (int j = 0; j < configObjects.length; j++)
            {
                // Build a query document for our embedded query
                Element queryElement =
                    XdsUtil.getFirstChildElementByTagNameNS(configObjects[j], null, "query");

                Element input = NdsDtd.createDoc("input");
                Document queryDoc = input.getOwnerDocument();

                // The query is copied into a new input document, so processing it does not touch
                // the source document.
                Element query = (Element) XdsUtil.cloneSubtree(queryDoc, queryElement);
                input.appendChild(query);

                // Process the query document to get the output document
                Document result = processor.process(queryDoc);

                // Handle any error responses from the command
                Element element = XdsUtil.getFirstChildElementByTagNameNS(result, null, "nds");
                if (element == null)
                {
                    // The document is generated by us, so this should never be null
                    throw new VRDException(Errors.E_BAD_QUERY_RESULT);
                }

                element = XdsUtil.getFirstChildElementByTagNameNS(element, null, "output");
                if (element == null)
                {
                    // The document is generated by us, so this should never be null
                    throw new VRDException(Errors.E_BAD_QUERY_RESULT);
                }

                Element[] statusList = XdsUtil.getChildElementsByTagNameNS(element, null, "status");
                if (statusList != null)
                {
                    for (int k = 0; k < statusList.length; k++)
                    {
                        int level = NdsDtd.getStatusLevel(statusList[k]);
                        if ((level == 3) || (level == 4))
                        {
                            throw new VRDException(Errors.E_READING_CONFIG_OBJECT, StatusLog.getStatusMessage(statusList[k]));
                        }
                    }
                }

                // Insert all the instance element results before the config object element
                NodeList instances = result.getElementsByTagNameNS(null, "instance");
                Element instance;
                int k = 0;
                Node parent = configObjects[j].getParentNode();
                // instances is a live list over the result document; cloning instead of moving
                // leaves it unchanged during the loop, and the clone belongs to the option
                // element's document because DOM refuses nodes owned by another document. Example:
                // a query returning two instances inserts two elements, in result order, where the
                // config-object was.
                while ((instance = (Element) instances.item(k++)) != null)
                {
                    // Insure elements under the instance element are from the source document.
                    Element instanceClone = (Element) XdsUtil.cloneSubtree(parent.getOwnerDocument(), instance);
                    parent.insertBefore(instanceClone, configObjects[j]);
                }

                // Get rid of the config object element
                parent.removeChild(configObjects[j]);
            }
            }
            finally
            {
                processorContext.free();
            }
        }
    }

    /**
     * Saves the driver-state, subscriber-state and publisher-state found under init-params in the
     * first containingElement of document into DirXML-DriverStorage. When all three are present
     * the stored document is replaced outright; otherwise the stored one is read and only the
     * supplied elements are swapped in. Example: only subscriber-state keeps the stored
     * driver-state and publisher-state. A null document or missing containing element, init-params
     * or state element writes nothing.
     */
    void writeDriverState(Document document, String containingElement)
        throws VRDException
    {
        if (document == null)
        {
            return;
        }

        // Get the local node tree
        Element output = (Element) document.getElementsByTagNameNS(null, containingElement).item(0);
        if (output == null)
        {
            return;
        }

        Element initParams = XdsUtil.getFirstChildElementByTagNameNS(output, null, "init-params");
        if (initParams == null)
        {
            return;
        }

        // Create an array to make things easier to handle all with same logic
        Element[] stateElements = null;
        // Slots are 0 for driver, 1 for subscriber and 2 for publisher; a repeated element name
        // overwrites its slot, so the last one wins.
        for (Node child = initParams.getFirstChild(); (child != null); child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                String nodeName = child.getNodeName();
                int index = -1;
                if (nodeName.equals("driver-state"))
                {
                    index = 0;
                }
                else if (nodeName.equals("subscriber-state"))
                {
                    index = 1;
                }
                else if (nodeName.equals("publisher-state"))
                {
                    index = 2;
                }

                if (index != -1)
                {
                    if (stateElements == null)
                    {
                        stateElements = new Element[3];
                        stateElements[2] = stateElements[1] = stateElements[0] = null;
                    }

                    stateElements[index] = (Element) child;
                }
            }
        }

        if (stateElements == null)
        {
            return;
        }

        Document stateDocument = null;
        // Read, merge and write form one step under stateGate, so two channels saving state at
        // once on this instance cannot overwrite each other's element.
        synchronized (stateGate)
        {
            if ((stateElements[0] == null) || (stateElements[1] == null) || (stateElements[2] == null))
            {
                // Get the stored document
                try
                {
                    stateDocument = getAttributeXML(driver, "DirXML-DriverStorage");
                }
                catch (IOException ioe)
                {
                    // tolerated
                }

                // Set the requested state into it, replacing any present element
                if (stateDocument != null)
                {
                    initParams = XdsUtil.getFirstChildElementByTagNameNS(stateDocument, null, "init-params");
                    if (initParams != null)
                    {
                        for (int i = 0; i < stateElements.length; i++)
                        {
                            if (stateElements[i] != null)
                            {
                                Element oldElement =
                                    XdsUtil.getFirstChildElementByTagNameNS(initParams, null,
                                        stateElements[i].getNodeName());

                                // oldElement was looked up before grafting, so it is the
                                // previously stored element that gets removed, not the copy just
                                // added.
                                XdsUtil.graftSubtree(initParams, stateElements[i]);

                                if (oldElement != null)
                                {
                                    initParams.removeChild(oldElement);
                                }
                            }
                        }
                    }
                    else
                    {
                        // A stored document without a top-level init-params is discarded and a new
                        // one is built below.
                        stateDocument = null;
                    }
                }
            }

            // If we do not have an existing document to use, create one
            if (stateDocument == null)
            {
                stateDocument = DocumentFactory.newDocument();
                initParams = stateDocument.createElementNS(null, "init-params");

                stateDocument.appendChild(initParams);
                for (int i = 0; i < stateElements.length; i++)
                {
                    if (stateElements[i] != null)
                    {
                        XdsUtil.graftSubtree(initParams, stateElements[i]);
                    }
                }
            }

            tracer.trace(WRITING_DRIVER_STATE, messageSource);
            try
            {
                setAttributeXML(driver, "DirXML-DriverStorage", stateDocument);
            }
            catch (IOException ioe)
            {
                throw new VRDException(ioe);
            }
        }
    }

    /**
     * Returns a new local context on this tree, authenticated and positioned at
     * DEFAULT_SEARCH_BASE; the caller owns it and must free it. On failure it is freed here before
     * the error is thrown.
     */
    JCContext getContext()
        throws VRDException
    {
        JCContext cx = new JCContext(0, tree, "00.\\+=*'");

        try
        {
            cx.setLocal(0);
            cx.nameToID(1, DEFAULT_SEARCH_BASE);

            cx.authenticate();

            return cx;
        }
        catch (JCException jce)
        {
            cx.free();
            throw new VRDException(jce);
        }
    }

    /**
     * Opens a context logged in as the driver itself. A random 16-byte value, encoded as 32 hex
     * characters, is a one-time password: a key pair is generated for the driver under it through
     * a local context, and the new context logs in with it. getRemoteContext saves the driver's
     * Public Key and Private Key values before calling this, and releaseRemoteContext writes them
     * back.
     */
    JCContext getDriverAuthenticatedContext()
        throws VRDException
    {
        JCContext cx = new JCContext(8388608, tree, "00.\\+=*'");
        JCContext localCx = getContext();

        try
        {
            // Log in as the driver with a generated key pair and a one-time password.
            byte[] passwordBytes = new byte[16];
            new SecureRandom().nextBytes(passwordBytes);
            String password = StringUtil.encodeAsciiHex(passwordBytes);

            // The new context connects using the local context's server referral, then both
            // contexts are placed on the driver entry.
            cx.connect(0L, localCx.getServerReferral());

            driver.goTo(localCx);
            driver.goTo(cx);

            // Retry while the login fails with -684.
            while (true)
            {
                // On ERR_SECURE_NCP_VIOLATION a fresh key pair is generated with the same password
                // and the login tried again, with no limit on attempts. Any other error frees the
                // new context and becomes a VRDException.
                try
                {
                    localCx.generateKeyPair(password);
                    cx.login(password);
                    cx.authenticate();

                    break;
                }
                catch (JCException jce1)
                {
                    if (jce1.getErrorCode() == DSErr.ERR_SECURE_NCP_VIOLATION)
                    {
                        continue;
                    }

                    throw jce1;
                }
            }

            return cx;
        }
        catch (JCException jce)
        {
            cx.free();
            throw new VRDException(jce);
        }
        finally
        {
            // The local context is freed on each path; only cx is handed back to the caller.
            localCx.free();
        }
    }

    /**
     * Reads the Public Key and Private Key of the entry context is on into slots 0 and 1. A
     * missing attribute or value is not an error: the pair comes back with null in any slot not
     * read.
     */
    static byte[][] getKeyPair(JCContext context)
        throws JCException
    {
        byte[][] keyPair = { null, null };

        try
        {
            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames =
                new String[]{"Public Key", "Private Key"};

            JCValue[] valArray = JClient.readEntry(context, 1, jcFilt);

            for (int i = 0; i < valArray.length; i ++)
            {
                if (valArray[i].attributeName.equalsIgnoreCase("Public Key"))
                {
                    keyPair[0] = ((JCOctetstringValue)valArray[i]).getOctets();
                }
                else if (valArray[i].attributeName.equalsIgnoreCase("Private Key"))
                {
                    keyPair[1] = ((JCOctetstringValue)valArray[i]).getOctets();
                }
            }
        }
        catch (JCException jce)
        {
            int code = jce.getErrorCode();

            // Don't care, return null pair
            if ((code == DSErr.ERR_NO_SUCH_VALUE) || (code == DSErr.ERR_NO_SUCH_ATTRIBUTE))
            {
                // Fall through, return what was read
            }

            // Rethrow others
            else
            {
                throw jce;
            }
        }

        return keyPair;
    }

    /**
     * Writes both halves in one modify; a half that is null is still sent, with its operation set
     * to 6.
     */
    static void setKeyPair(JCContext context, byte[][] keyPair)
        throws JCException
    {
        JCValue[] values =
            {
                null,
                null
            };

        values[0] =
            new JCOctetstringValue("Public Key", 5, 0L, 
                new JCTimestamp(), keyPair[0]);
        values[1] =
            new JCOctetstringValue("Private Key", 5, 0L, 
                new JCTimestamp(), keyPair[1]);

        if (keyPair[0] == null)
        {
            values[0].operation = 6;
        }

        if (keyPair[1] == null)
        {
            values[1].operation = 6;
        }

        JClient.modifyEntry(context, values);
    }

    /**
     * Returns a new context logged in with the server's identity through JCHelper; on failure it
     * is freed before the error, otherwise the caller owns it.
     */
    JCContext getServerAuthenticatedContext()
        throws VRDException
    {
        JCContext cx = new JCContext(8388608, tree, "00.\\+=*'");
        try
        {
            JCHelper.loginAsServer(cx);
            cx.authenticate();

            return cx;
        }
        catch (JCException jce)
        {
            cx.free();
            throw new VRDException(jce);
        }
    }

    /**
     * Hands out one shared driver-authenticated context and counts its users. It first waits until
     * no base key pair lock is held; the first user then saves the driver's key pair and opens the
     * context, and later users get the same one. Every successful call must be matched by one
     * releaseRemoteContext.
     */
    protected JCContext getRemoteContext()
        throws VRDException
    {
        synchronized (remoteContextGate)
        {
            while (remoteContextGate[0] != 0)
            {
                try
                {
                    // An interrupt is swallowed and the wait resumed, so it does not end the wait.
                    remoteContextGate.wait();
                }
                catch (InterruptedException ie)
                {
                    // Wait again.
                }
            }

            if (remoteContext == null)
            {
                // A new context starts with no users; the increment below makes the first caller's
                // count 1.
                remoteContextUseCount = 0;

                JCContext keyContext = null;

                try
                {
                    // Save the driver's current key pair before logging in
                    // as the driver; it is restored on release.
                    keyContext = context.duplicate();

                    // Get the entry into the new context
                    getDriver().goTo(keyContext);
                    keyPair = getKeyPair(keyContext);

                    remoteContext = getDriverAuthenticatedContext();
                }
                catch (Throwable t)
                {
                    // A failure after the key pair was saved still goes through release, which
                    // writes the saved pair back; the count is zero here, so the decrement lands
                    // below one and cleanup runs.
                    releaseRemoteContext();
                    throw new VRDException(t);
                }
                finally
                {
                    if (keyContext != null)
                    {
                        keyContext.free();
                    }
                }
            }

            // bump the remotecontext counter
            remoteContextUseCount++;

            return remoteContext;
        }
    }

    /**
     * Drops one use; at zero it writes the saved key pair back to the driver, wakes threads in
     * lockBaseKeyPair and frees the remote context. Example: with two users, the first release
     * takes the count from 2 to 1 and does nothing else, the second from 1 to 0 and cleans up.
     */
    protected void releaseRemoteContext()
        throws VRDException
    {
        synchronized (remoteContextGate)
        {
            // If the use count is now 0 then clean up
            if ((--remoteContextUseCount) < 1)
            {
                // A count that went negative, as when shutdown forces it to zero first, is reset
                // so the next getRemoteContext starts from zero.
                remoteContextUseCount = 0; // Defensive

                JCContext keyContext = null;
                try
                {
                    // If we have any keypair values then set them down
                    if (keyPair != null)
                    {
                        keyContext = context.duplicate();

                        getDriver().goTo(keyContext);
                        setKeyPair(keyContext, keyPair);

                        keyPair = null;
                        // lockBaseKeyPair waits for keyPair to become null, so its waiters are
                        // woken right after that happens.
                        remoteContextGate.notifyAll();
                    }

                    if (remoteContext != null)
                    {
                        remoteContext.free();
                        remoteContext = null;
                    }
                }
                catch (JCException jce)
                {
                    throw new VRDException(jce);
                }
                finally
                {
                    if (keyContext != null)
                    {
                        keyContext.free();
                    }
                }
            }
        }
    }

    /**
     * Blocks new remote contexts by raising the count in remoteContextGate[0], then waits until
     * any outstanding remote context has been released and the driver's key pair restored. Must be
     * paired with unlockBaseKeyPair, or getRemoteContext callers wait indefinitely.
     */
    protected void lockBaseKeyPair()
    {
        synchronized (remoteContextGate)
        {
            remoteContextGate[0]++;

            while (keyPair != null)
            {
                try
                {
                    remoteContextGate.wait();
                }
                catch (InterruptedException ie)
                {
                    // Wait again.
                }
            }
        }
    }

    protected void unlockBaseKeyPair()
    {
        synchronized (remoteContextGate)
        {
            // Lowers the lock count and wakes getRemoteContext callers, which continue once it
            // reaches zero.
            remoteContextGate[0]--;
            remoteContextGate.notifyAll();
        }
    }

    // Retries authentication while it fails with -632, waiting a
    // second between tries, up to replicationWaitMax retries.
    protected static void stubbornAuthenticate(JCContext context, int replicationWaitMax)
        throws VRDException
    {
        // Example: replicationWaitMax 3 allows four attempts with three one-second sleeps between
        // them, and 0 allows a single attempt. Any error other than ERR_SYSTEM_FAILURE fails at
        // once, wrapped as E_EDIR_RETRY.
        for (int i = 0; ; i++)
        {
            try
            {
                context.authenticate();
                break;
            }
            catch (JCException jce)
            {
                if ((i >= replicationWaitMax) || (jce.getErrorCode() != DSErr.ERR_SYSTEM_FAILURE))
                {
                    throw new VRDException(Errors.E_EDIR_RETRY, jce);
                }
            }

            try
            {
                Thread.sleep(1000);
            }
            catch (java.lang.InterruptedException ie)
            {
                // Ignore
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build a single Filter; the filter document is traced
     * once, when it is loaded.
     */
    synchronized Filter getFilter()
        throws VRDException
    {
        if (filter == null)
        {
            Document filterDoc = getFilterDocument();

            filter = new Filter(filterDoc, tracer);

            tracer.trace(LOADED_FILTER, messageSource);
            tracer.trace(filterDoc);
        }

        return filter;
    }

    /**
     * Only clears the cache; the filter is read from the directory again on the next getFilter
     * call.
     */
    synchronized void reloadFilter()
    {
        filter = null;
    }

    int getDriverTraceLevel()
    {
        return getObjectTraceLevel(context, driver.getEntryID());
    }

    /**
     * Uses the object's DirXML-TraceLevel when set, otherwise the driver set's
     * DirXML-DriverTraceLevel through getGlobalTraceLevel; any failure gives level 0.
     */
    public static int getObjectTraceLevel(JCContext context, long objectEntryID)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            tempContext.setEntryID(objectEntryID);

            JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"DirXML-TraceLevel"});
            JCValue[] valArray = null;

            try
            {
                valArray = JClient.readEntry(tempContext, 1, jcFilt);
            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    throw jce;
                }
            }

            if ((valArray != null) && (valArray.length != 0))
            {
                return (int)((JCIntegerValue)valArray[0]).getInteger();
            }

            // Get global level
            return getGlobalTraceLevel(context);
        }
        catch (Throwable t)
        {
            // Anything goes wrong, just return the level 0
            return 0;
        }
        finally
        {
            // Free driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    long getDriverTraceSizeLimit()
    {
        return getObjectTraceSizeLimit(context, driver.getEntryID());
    }

    /**
     * Uses the object's DirXML-TraceSizeLimit when set, otherwise the driver set's value through
     * getGlobalTraceSizeLimit; any failure gives 0.
     */
    public static long getObjectTraceSizeLimit(JCContext context, long objectEntryID)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            tempContext.setEntryID(objectEntryID);

            // get the object's trace size limit
            JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"DirXML-TraceSizeLimit"});
            JCValue[] valArray = null;

            try
            {
                valArray = JClient.readEntry(tempContext, 1, jcFilt);
            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    throw jce;
                }
            }

            if ((valArray != null) && (valArray.length != 0))
            {
                // The stored value is masked to its low 32 bits as unsigned and multiplied by
                // 1024. Example: 100 gives 102400 bytes, and a stored -1 gives 4294967295 * 1024 =
                // 4398046510080 bytes.
                return (((JCIntegerValue)valArray[0]).getInteger() & 0x000000FFFFFFFFL) * 1024L;
            }

            // Get global setting
            return getGlobalTraceSizeLimit(context);
        }
        catch (Throwable t)
        {
            // If something goes wrong
            return 0L;
        }
        finally
        {
            // Free driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    String getDriverTraceFilename()
    {
        return getObjectTraceFilename(context, driver.getEntryID());
    }

    /**
     * Uses the object's DirXML-TraceFile, otherwise the driver set's DirXML-JavaTraceFile; null
     * means no trace file, including after any failure.
     */
    public static String getObjectTraceFilename(JCContext context, long objectEntryID)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            tempContext.setEntryID(objectEntryID);

            JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"DirXML-TraceFile"});
            JCValue[] valArray = null;

            try
            {
                valArray = JClient.readEntry(tempContext, 1, jcFilt);
            }
            catch (JCException jce)
            {
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    throw jce;
                }
            }

            if ((valArray != null) && (valArray.length != 0))
            {
                return ((JCCIstringValue)valArray[0]).getString();
            }

            // Get global file setting
            return getGlobalTraceFilename(context);
        }
        catch (Throwable t)
        {
            // If something goes wrong, just return no trace file
            return null;
        }
        finally
        {
            // Free driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    String getDriverTraceName()
    {
        return getObjectTraceName(context, driver.getEntryID());
    }

    /**
     * Returns the object's DirXML-TraceName, or its RDN when the attribute is missing, empty or
     * unreadable, or null when even the RDN lookup fails.
     */
    public static String getObjectTraceName(JCContext context, long objectEntryID)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            tempContext.setEntryID(objectEntryID);

            JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"DirXML-TraceName"});
            JCValue[] valArray = null;

            valArray = JClient.readEntry(tempContext, 1, jcFilt);

            if ((valArray != null) && (valArray.length != 0))
            {
                return ((JCCIstringValue)valArray[0]).getString();
            }

            // Throwing here sends the no-value case through the same RDN fallback as a read error.
            throw new Exception();
        }
        catch (Throwable t)
        {
            try
            {
                // Return the driver RDN
                return MiscDS.getEntryRDN(objectEntryID);
            }
            catch (Throwable t1)
            {
                // If something goes wrong just return null
                return null;
            }
        }
        finally
        {
            // Free driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Opens and frees its own local context; any failure, including creating that context, gives
     * level 0.
     */
    public static int getGlobalTraceLevel()
    {
        try
        {
            JCContext context = MiscDS.createLocalContext();
            try
            {
                return getGlobalTraceLevel(context);
            }
            finally
            {
                context.free();
            }
        }
        catch (Throwable t)
        {
            // Anything goes wrong, just return the level 0
            return 0;
        }
    }

    /**
     * Reads DirXML-DriverTraceLevel from the entry given by DirXML.getDriverSetID() rather than
     * this instance's driverSet; 0 when unset or on any error.
     */
    public static int getGlobalTraceLevel(JCContext context)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();

            // get global driver set trace setting
            JCReadFilter jcFilt =
                new JCReadFilter(false, null, new String[]{"DirXML-DriverTraceLevel"});
            JCValue[] valArray = null;

            tempContext.setEntryID(DirXML.getDriverSetID());
            valArray = JClient.readEntry(tempContext, 1, jcFilt);

            if ((valArray == null) || (valArray.length == 0))
            {
                // Return Level 0 if no Drive Set trace level set
                return 0;
            }

            // Return global Driver Set trace level
            return (int)((JCIntegerValue)valArray[0]).getInteger();
        }
        catch (Throwable t)
        {
            // If something goes wrong, just return the level 0
            return 0;
        }
        finally
        {
            // Free the context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Opens and frees its own local context; any failure gives a limit of 0.
     */
    public static long getGlobalTraceSizeLimit()
    {
        try
        {
            JCContext context = MiscDS.createLocalContext();
            try
            {
                return getGlobalTraceSizeLimit(context);
            }
            finally
            {
                context.free();
            }
        }
        catch (Throwable t)
        {
            // If something goes wrong
            return 0L;
        }
    }

    /**
     * Reads DirXML-TraceSizeLimit from the driver set entry and converts it to bytes the same way
     * as getObjectTraceSizeLimit; 0 when unset or on any error.
     */
    public static long getGlobalTraceSizeLimit(JCContext context)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();

            // get global driver set trace size limit setting
            JCReadFilter jcFilt =
                new JCReadFilter(false, null, new String[]{"DirXML-TraceSizeLimit"});
            JCValue[] valArray = null;

            tempContext.setEntryID(DirXML.getDriverSetID());
            valArray = JClient.readEntry(tempContext, 1, jcFilt);

            if ((valArray == null) || (valArray.length == 0))
            {
                // Return a limit of 0 if no Drive Set trace size limit set
                return 0L;
            }

            // Return global Driver Set trace size limit in bytes
            return (((JCIntegerValue)valArray[0]).getInteger() & 0x000000FFFFFFFFL) * 1024L;
        }
        catch (Throwable t)
        {
            // If something goes wrong
            return 0L;
        }
        finally
        {
            // Free the driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Opens and frees its own local context; any failure gives null, meaning no trace file.
     */
    public static String getGlobalTraceFilename()
    {
        try
        {
            JCContext context = MiscDS.createLocalContext();
            try
            {
                return getGlobalTraceFilename(context);
            }
            finally
            {
                context.free();
            }
        }
        catch (Throwable t)
        {
            // If something goes wrong, just return no trace file
            return null;
        }
    }

    /**
     * Reads DirXML-JavaTraceFile from the driver set entry; this single file serves both as the
     * fallback driver trace file and as the XSL trace file in updateXSLTrace.
     */
    public static String getGlobalTraceFilename(JCContext context)
    {
        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();

            // get global file setting
            JCReadFilter jcFilt =
                new JCReadFilter(false, null, new String[]{"DirXML-JavaTraceFile"});
            JCValue[] valArray = null;

            tempContext.setEntryID(DirXML.getDriverSetID());
            valArray = JClient.readEntry(tempContext, 1, jcFilt);

            if ((valArray == null) || (valArray.length == 0))
            {
                // Return no file if none is set
                return null;
            }

            // Return global file for tracing XSL stuff
            return ((JCCIstringValue)valArray[0]).getString();
        }
        catch (Throwable t)
        {
            // If something goes wrong, just return no trace file
            return null;
        }
        finally
        {
            // Free the driver context duplicate.
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Sets up XSL tracing for all instances: clears any earlier redirection and registrations,
     * applies the current driver set settings, and registers one handler for changes to either
     * setting so they are applied when changed. Any failure undoes it all through cleanupXSLTrace.
     */
    static void initializeXSLTrace()
    {
        synchronized (xslGate)
        {
            cleanupXSLTrace();

            try
            {
                updateXSLTrace();

                JCContext tempContext = null;

                try
                {
                    tempContext = MiscDS.createLocalContext();

                    xslTraceChangeHandler = new XslTraceChange();

                    // Watch both the trace level and the trace file
                    // attributes on the driver set.
                    long driverSetID = DirXML.getDriverSetID();

                    DriverEventMonitor.registerForChange(
                        driverSetID, "DirXML-XSLTraceLevel", xslTraceChangeHandler, null);
                    DriverEventMonitor.registerForChange(
                        driverSetID, "DirXML-JavaTraceFile", xslTraceChangeHandler, null);
                }
                finally
                {
                    if (tempContext != null)
                    {
                        tempContext.free();
                    }
                }
            }
            catch (Throwable t)
            {
                // Just forget it
                // If something goes wrong
                cleanupXSLTrace();
            }
        }
    }

    /**
     * Restores the console streams, then unregisters the handler from both attributes and drops
     * it; failures while unregistering are ignored.
     */
    static void cleanupXSLTrace()
    {
        synchronized (xslGate)
        {
            resetXSLTrace();

            JCContext tempContext = null;

            try
            {
                tempContext = MiscDS.createLocalContext();
                long driverSetID = DirXML.getDriverSetID();

                // Cancel XSL trace monitoring
                DriverEventMonitor.unregisterForChange(
                    driverSetID, "DirXML-JavaTraceFile", xslTraceChangeHandler, null);
                DriverEventMonitor.unregisterForChange(
                    driverSetID, "DirXML-XSLTraceLevel", xslTraceChangeHandler, null);
            }
            catch (Throwable t)
            {
                // Tolerated.
            }
            finally
            {
                if (tempContext != null)
                {
                    tempContext.free();
                }
            }

            xslTraceChangeHandler = null;
        }
    }

    /**
     * Undoes updateXSLTrace: closes the trace file, restores the original System.out and
     * System.err, points the XSL Trace writer back at the original out and sets its level to 0.
     * The originals are nulled only after being restored, so the next updateXSLTrace captures the
     * restored streams and not a splitter.
     */
    private static void resetXSLTrace()
    {
        synchronized (xslGate)
        {
            // Drop the XSL output tied
            // through the original output stream.
            if (xslOutputStream != null)
            {
                try
                {
                    xslOutputStream.close();
                }
                catch (Throwable t)
                {
                    // Discard
                }
                xslOutputStream = null;
            }

            if (originalOut != null)
            {
                System.setOut(originalOut);
                Trace.setPrintWriter(new PrintWriter(originalOut, true));
                try
                {
                    Trace.setTraceLevel(0);
                }
                catch (Throwable t)
                {
                    // Defensive
                }
                originalOut = null;
            }

            if (originalErr != null)
            {
                System.setErr(originalErr);
                originalErr = null;
            }
        }
    }

    /**
     * Reads DirXML-XSLTraceLevel from the driver set and, when it has a value, sends XSL trace
     * output at that level to the console and, if DirXML-JavaTraceFile names a file, also to that
     * file with timestamps by splitting System.out and System.err. Any failure in the read or
     * setup resets to the original streams.
     */
    private static void updateXSLTrace()
    {
        synchronized (xslGate)
        {
            // If not already setup, get the current
            // out and err values for safekeeping.
            if (originalOut == null)
            {
                // Captured only when no redirection is active, so repeated calls keep splitting
                // from the real console streams rather than from earlier splitters.
                originalOut = System.out;
                originalErr = System.err;
            }

            PrintStream out = originalOut;
            PrintStream err = originalErr;
            
            JCContext tempContext = null;

            try
            {
                // Now get the desired trace level and output file.
                tempContext = MiscDS.createLocalContext();
                // get global Driver Set trace setting
                JCReadFilter jcFilt =
                    new JCReadFilter(false, null, new String[]{"DirXML-XSLTraceLevel"});
                JCValue[] valArray = null;

                tempContext.setEntryID(DirXML.getDriverSetID());
                
                valArray = JClient.readEntry(tempContext, 1, jcFilt);

                if ((valArray != null) && (valArray.length != 0))
                {
                    int xslTraceLevel = (int)((JCIntegerValue)valArray[0]).getInteger();
                    String filename = getGlobalTraceFilename(tempContext);

                    if (filename != null)
                    {
                        try
                        {
                            // FileOutputStream(String) truncates an existing file, so each setup
                            // starts the trace file afresh; a failure to open is logged and
                            // tracing continues to the console only.
                            xslOutputStream = new FileOutputStream(filename);
                        }
                        catch (Throwable t)
                        {
                            // Log the problem opening the output stream
                            StatusLog.logError(Errors.E_UNABLE_TO_OPEN_TRACE_FILE, filename, t);
                        }
                    }

                    if (xslOutputStream != null)
                    {
                        // Create and assign to print streams.  Output is
                        // done to both the original outputstream and the
                        // output associated with the file.
                        xslOutputStream = new TimestampedOutputStream(xslOutputStream); // Time stamp it.

                        // Both console streams write to the same timestamped file stream, so out
                        // and err lines interleave in one file.
                        SplitterOutputStream outSplitterStream =
                            new SplitterOutputStream(originalOut, xslOutputStream);

                        SplitterOutputStream errSplitterStream =
                            new SplitterOutputStream(originalErr, xslOutputStream);

                        // print streams on top of splitters
                        out = new PrintStream(outSplitterStream, true);
                        err = new PrintStream(errSplitterStream, true);

                        System.setErr(err);
                        System.setOut(out);
                    }

                    // The XSL Trace writer follows out, which is the split stream when a file is
                    // open and the original console stream otherwise.
                    Trace.setPrintWriter(new PrintWriter(out, true));
                    Trace.setTraceLevel(xslTraceLevel);
                }
            }
            catch (Throwable t)
            {
                // If something goes wrong revert to
                // the original out and err.
                resetXSLTrace();
            }
            finally
            {
                // Free the driver context duplicate.
                if (tempContext != null)
                {
                    tempContext.free();
                }
            }
        }
    }

    /**
     * Returns the first schema-def element of the driver's DirXML-ApplicationSchema, or null when
     * the attribute cannot be opened; any other failure becomes a VRDException.
     */
    Element loadAppSchemaDef()
        throws VRDException
    {
        Element appSchema = null;

        try
        {
            Document schemaDoc =
                getAttributeXML(driver, "DirXML-ApplicationSchema");

            appSchema = XdsUtil.getFirstElementByTagNameNS(schemaDoc, null, "schema-def");
        }
        catch (IOException ioe)
        {
            // Leave it null
        }
        catch (Exception e)
        {
            if (!(e instanceof VRDException))
            {
                e = new VRDException(e);
            }

            throw (VRDException) e;
        }

        return appSchema;
    }

    void setAppSchema(AppSchema _appSchema)
    {
        appSchema = _appSchema;
    }

    AppSchema getAppSchema()
    {
        return appSchema;
    }

    /**
     * Reads the GUID octets once and caches both their GUID string and ascii-hex forms; later
     * calls return the cache. A failure becomes a VRDException and leaves the cache empty, so the
     * next call reads again.
     */
    String getDriverGUID()
        throws VRDException
    {
        JCContext tempContext = null;

        if (driverGUID == null)
        {
            try
            {
                String[] attrNames = { "GUID" };
                tempContext = context.duplicate();
                driver.goTo(tempContext);
    
                JCReadFilter jcFilt = new JCReadFilter();
                jcFilt.attributeNames = attrNames;
                JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
    
                driverGUID = StringUtil.GUIDToString(((JCOctetstringValue)valArray[0]).getOctets());
                driverGUIDAsciiHex = StringUtil.encodeAsciiHex(((JCOctetstringValue)valArray[0]).getOctets());
            }
            catch (Exception jce)
            {
                throw new VRDException(jce);
            }
            finally
            {
                if (tempContext != null)
                {
                    tempContext.free();
                }
            }
        }

        return driverGUID;
    }

    String getDriverGUIDAsciiHex()
    	throws VRDException
    {
        // The hex form is filled as a side effect of getDriverGUID, which is why that method is
        // called when it is missing.
        if (driverGUIDAsciiHex == null)
        {
        	getDriverGUID();
        }

        return driverGUIDAsciiHex;
    }

    native void setDriverThreadID(long driverID, boolean enabled);

    static native void setThreadEventID(String eventName)
        throws DSErr;

    /**
     * The password comes from native code by driver ID; a DSErr becomes E_READING_APP_PASSWORD
     * carrying the error text.
     */
    protected String getDriverPassword()
    	throws VRDException
    {
		try 
		{
			return getDriverPassword(getDriverID());
		} 
		catch (DSErr dse)
		{
            throw new VRDException(Errors.E_READING_APP_PASSWORD, dse.toString());
		}
    }

    private native String getDriverPassword(long driverID)
        throws DSErr;

    /**
     * Loads the driver's DirXML-NamedPasswords into namedPasswords, keyed by the first octet
     * string decoded as UTF-8, with the second octet string kept in its stored form. Values with
     * fewer than two octet strings are skipped, and a repeated name keeps the last value read. A
     * missing attribute or value leaves the map empty; other failures become
     * E_FETCHING_NAMED_PASSWORDS.
     */
    void initNamedPasswords()
        throws VRDException
    {
        // Created before the read, so the map exists even when the read fails or returns early.
        namedPasswords = new HashMap();

        JCContext tempContext = null;
    
        try
        {
            tracer.trace(READING_NAMED_PASSWORDS, messageSource);
    
            tempContext = context.duplicate();
            driver.goTo(tempContext);
    
            JCReadFilter jcFilt = new JCReadFilter();
    		jcFilt.attributeNames = new String[] {"DirXML-NamedPasswords"};
            
            JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
    		for (int i = 0; i < valArray.length; i++)
    		{
	            JCOctetlistValue value = (JCOctetlistValue) valArray[i];
	            byte[][] strings = value.getOctetstrings();

	            if (strings.length >= 2)
    			{
    				String key = new String(strings[0], "UTF-8");
    			    namedPasswords.put(key, strings[1]);
	    		}
    		}
    	}
        catch (JCException jce)
        {
            // Ignore No Such Attribute or No Such Value
            if ((jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) || (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE))
            {
            	return;
            }
            
            throw new VRDException(Errors.E_FETCHING_NAMED_PASSWORDS, jce);
        }
        catch (Throwable t)
        {
            throw new VRDException(Errors.E_FETCHING_NAMED_PASSWORDS, t);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Looks the name up in the map filled at construction and converts its stored bytes through
     * c23; an unknown name fails with E_PASSWORD_KEY_NOT_FOUND.
     */
    public String getNamedPassword(String key)
    	throws VRDException
    {       
    	byte[] cryptPwd = (byte[]) namedPasswords.get(key);
    	if (cryptPwd == null)
		{
    		throw new VRDException(Errors.E_PASSWORD_KEY_NOT_FOUND, key);
    	}
    	
		try
		{
            tracer.trace(GETTING_NAMED_PASSWORD, messageSource, key);

			return c23(cryptPwd); 
		}
		catch (DSErr dse)
		{
			throw new VRDException(Errors.E_DECRYPTING_NAMED_PASSWORD, key, dse.toString());
		}
    }

    /**
     * Reads any entry's named passwords fresh from the directory and returns the first whose name
     * equals key. A missing attribute, a missing value and no match all end in
     * E_PASSWORD_KEY_NOT_FOUND, because the catch lets the first two fall through to the final
     * throw.
     */
    public static String getNamedPassword(long entryID, String key, JCContext context)
    	throws VRDException
    {
        JCContext tempContext = null;
    
        try
        {
            tempContext = context.duplicate();
            tempContext.setEntryID(entryID);
            
            JCReadFilter jcFilt = new JCReadFilter();
    		jcFilt.attributeNames = new String[] {"DirXML-NamedPasswords"};
            
            JCValue[] valArray = JClient.readEntry(tempContext, 1, jcFilt);
    		for (int i = 0; i < valArray.length; i++)
    		{
	            JCOctetlistValue value = (JCOctetlistValue) valArray[i];
	            byte[][] strings = value.getOctetstrings();

	            if (strings.length >= 2)
    			{
    				String valueKey = new String(strings[0], "UTF-8");
    				if (valueKey.equals(key))
    				{
    					return c23(strings[1]);
    				}
	    		}
    		}
    	}
        catch (JCException jce)
        {
            // Ignore No Such Attribute or No Such Value
            if ((jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE) && (jce.getErrorCode() != DSErr.ERR_NO_SUCH_VALUE))
            {
            	throw new VRDException(Errors.E_FETCHING_NAMED_PASSWORDS, jce);
            }
        }
		catch (DSErr dse)
		{
			throw new VRDException(Errors.E_DECRYPTING_NAMED_PASSWORD, key, dse.toString());
		}
        catch (Throwable t)
        {
            throw new VRDException(Errors.E_FETCHING_NAMED_PASSWORDS, t);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
        
    	throw new VRDException(Errors.E_PASSWORD_KEY_NOT_FOUND, key);  	
    }
    
    public String getNamedPassword(String dn, String key)
    	throws VRDException
    {
		try
		{
			// The DN is resolved to a local entry ID, and the read goes through a duplicate of
			// this instance's shared context.
			return getNamedPassword(DDSServ.getLocalEntryID(dn), key, context);
		}
		catch (DSErr dse)
		{
			throw new VRDException(Errors.E_FETCHING_NAMED_PASSWORDS, dse);
		}
    }

    // Decrypts a stored named password value
    private static native String c23(byte[] encryptedPassword)
		throws DSErr;

    public static native byte[] c89(byte[] data)
		throws DSErr;

    public static native byte[] c90(byte[] data)
		throws DSErr;

    /**
     * Stores a named password on an entry; the directory protects the value with its
     * own scheme. A value of the same name is replaced.
     */
    public static native void setNamedPassword(long entryID, String name, String password, String displayName)
		throws DSErr;

    /**
     * Removes the named password values of the given name from an entry. No such
     * attribute or value is not an error.
     */
    public static void removeNamedPassword(long entryID, String name)
        throws DSErr, JCException, IOException
    {
        JCContext tempContext = MiscDS.createLocalContext();
        try
        {
            tempContext.setEntryID(entryID);
            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames = new String[] {"DirXML-NamedPasswords"};
            JCValue[] valArray;
            try
            {
                valArray = JClient.readEntry(tempContext, 1, jcFilt);
            }
            catch (JCException jce)
            {
                if ((jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) || (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE))
                {
                    return;
                }
                throw jce;
            }
            // Matching values get operation 3 and are compacted to the front of valArray; count
            // never passes i, so no value is overwritten before it is checked. Example: values
            // named a, b, a with name a give count 2 and a removal list of the first and third
            // values. With no match no modify is sent.
            int count = 0;
            for (int i = 0; i < valArray.length; i++)
            {
                byte[][] strings = ((JCOctetlistValue) valArray[i]).getOctetstrings();
                if ((strings.length >= 1) && new String(strings[0], "UTF-8").equals(name))
                {
                    valArray[i].operation = 3;
                    valArray[count++] = valArray[i];
                }
            }
            if (count > 0)
            {
                JCValue[] removals = new JCValue[count];
                System.arraycopy(valArray, 0, removals, 0, count);
                JClient.modifyEntry(tempContext, removals);
            }
        }
        finally
        {
            tempContext.free();
        }
    }

    /** The stream attribute that holds a driver's persistent data (operation counters). */
    private static final String PERSISTENT_DATA_ATTR = "DirXML-PersistentData";

    /**
     * Both are loaded lazily by the synchronized getters below and kept for the life of the
     * instance.
     */
    private PersistentData persistentData = null;
    private OpCounters opCounters = null;

    /**
     * Any failure, including no stored attribute, an empty stream or a DOM that is not a
     * DocumentImpl, yields a new PersistentData instead of an error.
     */
    private static PersistentData readPersistentData(JCContext context, Entry object, EngineTrace tracer)
    {
        try
        {
            return new PersistentData((com.novell.xml.dom.DocumentImpl)
                getAttributeXML(context, object, PERSISTENT_DATA_ATTR, tracer));
        }
        catch (Exception e)
        {
            // Nothing stored yet, or not readable: start afresh.
            return new PersistentData();
        }
    }

    private synchronized PersistentData getPersistentData()
    {
        if (persistentData == null)
        {
            persistentData = readPersistentData(context, driver, tracer);
        }
        return persistentData;
    }

    /** Returns the running driver's operation counters. */
    public synchronized OpCounters getOpCounters()
    {
        // Built once from the persistent data, which is read on first use; counter changes reach
        // the directory only through updatePersistentData followed by savePersistentData.
        if (opCounters == null)
        {
            opCounters = new OpCounters(getPersistentData());
        }
        return opCounters;
    }

    /** Copies the operation counters into the persistent data. */
    public synchronized void updatePersistentData()
    {
        getOpCounters().save(getPersistentData());
    }

    /** Writes the persistent data to the driver object. */
    public synchronized void savePersistentData()
        throws VRDException
    {
        try
        {
            // Writes whatever the in-memory data holds, so updatePersistentData must run first for
            // the latest counters to be stored.
            setAttributeXML(driver, PERSISTENT_DATA_ATTR, getPersistentData().toXml());
        }
        catch (IOException ioe)
        {
            throw new VRDException(ioe);
        }
    }

    /** Reads the stored operation counters of a driver that is not running. */
    public static OpCounters getOpCounters(long driverEntryID)
        throws VRDException
    {
        return new OpCounters(getPersistentData(driverEntryID));
    }

    /** Reads the stored persistent data of a driver that need not be running. */
    public static PersistentData getPersistentData(long driverEntryID)
        throws VRDException
    {
        // Opens its own local context and traces through the static tracer, so no running instance
        // is needed. Failing to find the entry's DN or open the context becomes a VRDException,
        // while an unreadable attribute just gives fresh data.
        try
        {
            JCContext tempContext = MiscDS.createLocalContext();
            try
            {
                return readPersistentData(tempContext, new Entry(MiscDS.getEntryDN(driverEntryID), driverEntryID),
                    EngineTrace.staticTracer);
            }
            finally
            {
                tempContext.free();
            }
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }
    }

    /** Stores the operation counters of a driver that is not running. */
    public static void putOpCounters(long driverEntryID, OpCounters counters)
        throws VRDException
    {
        // Starts from the stored data rather than an empty document, applies the counters, then
        // writes the result back through a separate local context.
        PersistentData data = getPersistentData(driverEntryID);
        counters.save(data);
        try
        {
            JCContext tempContext = MiscDS.createLocalContext();
            try
            {
                setAttributeXML(tempContext, new Entry(MiscDS.getEntryDN(driverEntryID), driverEntryID),
                    PERSISTENT_DATA_ATTR, data.toXml(), EngineTrace.staticTracer);
            }
            finally
            {
                tempContext.free();
            }
        }
        catch (VRDException vrde)
        {
            throw vrde;
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }
    }

    /**
     * On a change to either watched driver set attribute, drops the current redirection and
     * rebuilds it from the current settings; errors are swallowed and not passed back to the
     * monitor.
     */
    private static class XslTraceChange implements DriverEventMonitor.ChangeHandler
    {
        public void reportChange(long entryID, long attrID, Object data)
        {
            try
            {
                resetXSLTrace();
                updateXSLTrace();
            }
            catch (Throwable t)
            {
                // Tolerate eventfilter problems
            }
        }
    }

    /**
     * Prefers the driver's DirXML-DriverFilter with GCV substitution. If that cannot be opened,
     * the raw DirXML-DriverFilter bytes of the subscriber (slot 0) and publisher (slot 1) are read
     * and combined by FilterUpgrader into one document. A missing channel, attribute, value or
     * entry contributes null; other read errors fail with E_READING_EVENT_FILTER naming that
     * channel's DN.
     */
    private Document getFilterDocument()
        throws VRDException
    {
        JCContext tempContext = null;

        try
        {
            try
            {
                // First, try to get the filter from the driver object
                return getXMLwithReplacement(driver, "DirXML-DriverFilter");
            }
            catch (IOException ioe)
            {
                // Do the upgrade-one-from-the-other routine
                Entry[] objects = { subscriber, publisher };
                byte[][] filters = { null, null };
                tempContext = context.duplicate();

                for (int i = 0; i < objects.length; i++)
                {
                    if (objects[i] == null)
                    {
                        continue;
                    }

                    objects[i].goTo(tempContext);

                    boolean streamOpen = false;
                    try
                    {
                        long byteBufferSize =
                            JClient.openStream(tempContext, "DirXML-DriverFilter", 1);

                        streamOpen = true;
                        // The size from openStream sizes the buffer, and the whole stream is read
                        // into it with one readStream call.
                        filters[i] = new byte[(int) byteBufferSize];
                        JClient.readStream(tempContext, 0, byteBufferSize, filters[i]);
                    }
                    catch (JCException jce)
                    {
                        switch (jce.getErrorCode())
                        {
                            case DSErr.ERR_NO_SUCH_ATTRIBUTE:
                            case DSErr.ERR_NO_SUCH_VALUE:
                            case DSErr.ERR_NO_SUCH_ENTRY:
                                break;

                            default:
                                throw new VRDException(Errors.E_READING_EVENT_FILTER, jce, objects[i].getDN());
                        }
                    }
                    finally
                    {
                        // Closed only when openStream succeeded; errors while closing are
                        // discarded so they do not hide the read result.
                        if (streamOpen)
                        {
                            try
                            {
                                JClient.closeStream(tempContext);
                            }
                            catch (JCException jce)
                            {
                                // Discard
                            }
                        }
                    }
                }

                return (new FilterUpgrader()).upgradeFilters(filters[0], filters[1]);
            }
        }
        catch (VRDException vrde)
        {
            throw vrde;
        }
        catch (Exception e)
        {
            throw new VRDException(Errors.E_READING_EVENT_FILTER, e, driver.getDN());
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
     * Caches the name and version first, then writes DirXML-DriverId and DirXML-DriverVersion in
     * one modify with a shared timestamp. A retryable error is thrown; any other is only traced,
     * so the cached values stand even if the directory write failed.
     */
    void setDriverIdentity(String nameString, String versionString)
        throws VRDException
    {
        driverIdentityName = nameString;
        driverIdentityVersion = versionString;

        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();

            Entry driver = getDriver();
            driver.goTo(tempContext);

            JCTimestamp ts = new JCTimestamp();
            JClient.modifyEntry(
                tempContext,
                new JCValue[]
                {
                    new JCCIstringValue("DirXML-DriverId", 5, 0L, ts, nameString),
                    new JCCIstringValue("DirXML-DriverVersion", 5, 0L, ts, versionString)
                });
        }
        catch (Exception jce)
        {
            VRDException vrde = new VRDException(jce);

            if (vrde.isRetry())
            {
                throw vrde;
            }

            // Report the problem but tolerant of lack of attributes.
            tracer.trace(ERROR_WRITING_DRIVER_ID, messageSource);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    String getDriverIdentityName()
    {
        // Loads from the directory while the cached value is null, so an entry without the
        // attribute is read again on each call.
        if (driverIdentityName == null)
        {
            loadDriverIdentity();
        }

        return driverIdentityName;
    }

    String getDriverIdentityVersion()
    {
        if (driverIdentityVersion == null)
        {
            loadDriverIdentity();
        }

        return driverIdentityVersion;
    }

    /**
     * Fills whichever of the two values the entry holds; on any failure both fields stay as they
     * were.
     */
    private void loadDriverIdentity()
    {
        JCContext tempContext = null;
        try
        {
            tempContext = context.duplicate();

            Entry driver = getDriver();
            driver.goTo(tempContext);

            JCReadFilter jcReadFilt = new JCReadFilter();
    		jcReadFilt.attributeNames = new String[] {"DirXML-DriverId", "DirXML-DriverVersion"};
            
            JCValue[] valArray = JClient.readEntry(tempContext, 1, jcReadFilt);

            if ((valArray == null) || (valArray.length == 0))
            {
                return;   // Nothing to do
            }

            for (int i = 0; i < valArray.length; i++)
            {
                if (valArray[i].attributeName.equalsIgnoreCase("DirXML-DriverId"))
                {
                    driverIdentityName = ((JCCIstringValue) valArray[i]).getString();
                }
                else if (valArray[i].attributeName.equalsIgnoreCase("DirXML-DriverVersion"))
                {
                    driverIdentityVersion = ((JCCIstringValue) valArray[i]).getString();
                }
            }

            return;
        }
        catch (Exception jce)
        {
            // Just go with the defaults
            return;
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    // Substitutes GCV references in the document.
    public Document processDocument(Document doc)
        throws Exception
    {
        // Returns doc itself, changed in place by apply; a null doc, or gcvDefs not yet built,
        // passes through untouched. The trace line names the base URI when the document has one,
        // and above level 3 the whole substituted document is traced. An undefined reference fails
        // with the value name, document URI and line number.
        if ((doc != null) && (gcvDefs != null))
        {
            try
            {
                if (gcvDefs.apply(doc))
                {
                    // Only traces if it makes a difference and then
                    // only with the decoded value.
                    if (tracer.getLevel() > 0)
                    {
                        if (doc instanceof NodeImpl)
                        {
                            tracer.trace(GCV_REPLACEMENTS_MADE, messageSource,
                                ((NodeImpl)doc).getBaseURI());
                        }
                        else
                        {
                            tracer.trace(GCV_REPLACEMENTS_MADE, messageSource, "");
                        }

                        if (tracer.getLevel() > 3)
                        {
                            tracer.trace(doc);
                        }
                    }
                }
            }
            catch (GCValueNotFoundException gcvnf)
            {
                throw new VRDException(Errors.E_GCV_REPLACEMENT_ERROR, gcvnf.getValueName(),
                    gcvnf.getDocumentURI(),
                    Integer.toString(gcvnf.getLineNumber()));
            }
        }

        return doc;
    }

    void checkDriverNeedUpgrade()
        throws VRDException
    {
        // Fails with E_OLD_ENTITLEMENTS when the driver's DirXML-ConfigManifest has an
        // entitlements capability holding entitlement elements; a manifest that cannot be opened
        // means no check.
        try
        {
            Document doc =
                getAttributeXML(driver, "DirXML-ConfigManifest");

            if (DOMQuery.queryFirst(doc, "/manifest/capability[@name='entitlements']/entitlement") != null)
            {
                throw new VRDException(Errors.E_OLD_ENTITLEMENTS);
            }
        }
        catch (IOException ioe)
        {
            // No manifest, ignore.
        }
        catch (XPathEvaluationException e)
        {
            throw new VRDException(e);
        }
    }

    String[] getPolicyList(int policyID)
        throws VRDException
    {
        // Loads the table on first use. Returns null for a set with no policies, which is every
        // set when the driver has no DirXML-Policies.
        if (policies == null)
        {
            loadPolicyList();
        }

        return policies[policyID];
    }

    void loadPolicyList()
        throws VRDException
    {
        // Groups the DirXML-Policies values by set number and orders each group by sequence
        // number, keeping the policy DNs. Example: (set 1, sequence 20, A) and (set 1, sequence
        // 10, B) give policies[1] = {B, A}. Two values with the same set and sequence fail with
        // E_DUPLICATE_SEQ and leave policies null, so the next getPolicyList call loads again.
        TreeMap[] tempPolicies = new TreeMap[POLICY_MAX_ID + 1];
        // The result table has (13 + 1) * 2 + 2 = 30 slots, of which only set numbers 0 through 13
        // are filled here; the rest stay null.
        policies = new String[(POLICY_MAX_ID + 1) * 2 + 2][];

        JCContext tempContext = null;

        try
        {
            tempContext = context.duplicate();
            driver.goTo(tempContext);

            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames = policyListAttr;

            JCValue[] valArray =
                JClient.readEntry(tempContext, 1, jcFilt);

            for (int i = 0; i < valArray.length; i++)
            {
                JCTypednameValue value = (JCTypednameValue) valArray[i];
                int set = value.getInterval();
                TreeMap setValues = tempPolicies[set];
                if (setValues == null)
                {
                    setValues = new TreeMap();
                    tempPolicies[set] = setValues;
                }

                // TreeMap keeps its keys ascending, so the values iterator below yields the DNs in
                // sequence order.
                Integer sequence = new Integer(value.getLevel());
                if (setValues.get(sequence) != null)
                {
                    policies = null;
                    throw new VRDException(Errors.E_DUPLICATE_SEQ, sequence.toString(), getPolicyName(set));
                }

                setValues.put(sequence, value.getEntryDN());
            }

            for (int i = 0; i < tempPolicies.length; i++)
            {
                TreeMap setValues = tempPolicies[i];
                if (setValues != null)
                {
                    int count = setValues.size();
                    String[] stringValues =
                        new String[count];

                    Iterator it = setValues.values().iterator();
                    for (int j = 0; j < count; j++)
                    {
                        stringValues[j] = (String)it.next();
                    }

                    policies[i] = stringValues;
                }
            }
        }
        catch (JCException jce)
        {
            // A driver without DirXML-Policies is not an error: the table stays allocated with
            // every slot null.
            if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE)
            {
                return;
            }

            throw new VRDException(jce);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    protected static String getPolicyName(int policyID)
    {
        // The key is "set" followed by the number, e.g. "set4" for POLICY_SUB_EVENT.
        return messageSource.getMessageString("set" + policyID);
    }
}
