/*
 * Runs an XML input document of directory operations against the directory through the JClient API
 * and builds an XML output document of results and status elements. process walks each element
 * child of the input element and maps its tag name through nameToOpMap to an operation code.
 * processOperationElement then resolves the target entries from a dest-dn or an association and
 * hands each one to a new OperationProcessor subclass. The processors write into the outer
 * instance's warnings and logEvents lists, which process clears before each operation and
 * afterwards turns into warning status elements and persistent log events. Most processors reset
 * state in the base process, build JCValue lists from value elements and call makeCall, which
 * duplicates the shared context into tempContext around doJClientCall.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.JCHelper;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.engine.event.DSEObjectACL;
import com.novell.nds.dirxml.engine.event.DSEPath;
import com.novell.nds.dirxml.engine.event.DSEStream;
import com.novell.nds.dirxml.engine.rules.Filter;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMQuery;
import com.novell.xml.util.Base64Codec;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import novell.jclient.JCAclValue;
import novell.jclient.JCBacklinkValue;
import novell.jclient.JCBooleanValue;
import novell.jclient.JCCIstringValue;
import novell.jclient.JCClassDef;
import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCCounterValue;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCHoldValue;
import novell.jclient.JCIntegerValue;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCReplicapointerValue;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCTypednameValue;
import novell.jclient.JCValue;
import novell.jclient.JClient;
import novell.jclient.NWFile;
import novell.jclient.NWFileRestriction;
import novell.jclient.NWFileTrustee;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * One instance holds mutable per-operation state (warnings, logEvents, tempContext, trustee
 * fields), and the inner processor classes it creates read and write that state directly instead
 * of receiving it as arguments.
 */
public class XmlInputProcessor {
   /**
    * Base directory context supplied by the caller. makeCall, template reads, rights checks and
    * link-backs work on duplicates of it, while association lookups and association edits use it
    * directly; shutdown frees it.
    */
   private JCContext context;

   /**
    * Duplicate of context that exists only while makeCall runs doJClientCall; helpers such as
    * writeStreamValues, processLinkBack and addTemplateRights rely on it being positioned on the
    * current entry. setTrusteeDN declares a local variable of the same name that hides this field.
    */
   private JCContext tempContext;

   /**
    * Directory entry ID of the trustee, or -1 when no trustee is set or its lookup failed; passed
    * as the requesting object to the SPMAgent distribution-password reads.
    */
   private long trusteeEntryID = -1L;
   
   // This is the trusteeDN used by the driver.  This is NDS-style.
   private String trusteeDN = "";
   
   // This is the trusteeDN used by the driver, but in LDAP style.  Some
   // attributes, such as the creatorsName, must be written in LDAP DN 
   // syntax.
   private String ldapTrusteeDN = null;
  
   /**
    * When a driver is present, the constructor pulls replicationWaitMax and setCreatorsName from
    * its registry ECVs, and event IDs, persistent logging, sensitive-data decryption and pooled
    * remote contexts become active.
    */
   private Driver  driver;  // The driver on behalf of which we're operating.
                            // Null if not VR.

   protected EngineTrace tracer;

   /**
    * Resolves the trace keys declared below into localized messages; built once in the first
    * static block before any instance exists.
    */
   protected static LocalizedMessageSource messageSource;
   /**
    * When true, processOperationElement rejects every operation whose code is not listed in
    * QUERY_ALLOWED with E_UNSUPPORTED_OP.
    */
   private  boolean queryOnly = false;
   
   static {
      messageSource = new LocalizedMessageSource(
                                              "com.novell.nds.dirxml.engine.XmlInputProcessor");
   }

   // To keep warnings returned during operation processing
   private ArrayList  warnings  = new ArrayList();

   // To gather events during operation processing
   private ArrayList  logEvents = new ArrayList();

   /**
    * Maps input element names to operation codes; filled once in the static block and only read
    * afterwards by getOperationFromString, so a name missing here yields a null lookup.
    */
   private static Map nameToOpMap;

   // Names of the classes written into query tokens; only these are read back.
   private static final Set queryTokenClasses =
      Collections.synchronizedSet(new HashSet());

   /**
    * Upper bound on retry iterations while waiting for replication: the file-system retries sleep
    * one second per try and the move waits use it as a loop limit. It defaults to 180 and is
    * replaced by the driver's ECV value when a driver is given.
    */
   private int        replicationWaitMax = 180;
   /**
    * When true, and ldapTrusteeDN was resolved, AddProcessor writes creatorsName onto each newly
    * created entry right after creation.
    */
   private boolean    setCreatorsName = false;

   // Constants for tracing
   protected static final String PUMPING_XDS                 = "xit_pump";
   /**
    * Message keys handed to tracer.trace together with messageSource, which turns them into the
    * traced text; the grouped RETRYING and TIMED_OUT keys belong to the retry loops in
    * AddProcessor.
    */
   protected static final String PERFORMING_OP_FOR           = "xit_pfmopf";
   protected static final String SKIPPING_REMOVE_ALL_OC      = "xit_skraoc";
   protected static final String SKIPPING_REMOVE_NAMING      = "xit_skrnma";
   protected static final String FIXING_LINK_FROM            = "xit_fixlnk";
   protected static final String IGNORING_EXTRA_PASSWORDS    = "xit_igxpwe";
   protected static final String ADDING_ENTRY                = "xit_addent";
   protected static final String CREATING_RDN                = "xit_crdn";
   protected static final String SETTING_INITIAL_PASSWORD    = "xit_sipwd";
   protected static final String USING_TEMPLATE              = "xit_utmpl";
   protected static final String CREATING_HOME_DIRECTORY     = "xit_crthd";
   protected static final String GRANTING_DIRECTORY_RIGHTS   = "xit_grhdr";
   protected static final String RETRYING_DIRECTORY_RIGHTS   = "xit_rgrhdr";
   protected static final String TIMED_OUT_DIRECTORY_RIGHTS  = "xit_tgrhdr";
   protected static final String GRANTING_RIGHTS_TO          = "xit_grrght";
   protected static final String RETRYING_GRANTING_RIGHTS_TO = "xit_rgrrght";
   protected static final String TIMED_OUT_GRANTING_RIGHTS_TO = "xit_tgrrght";
   protected static final String SETTING_VOLUME_SPACE_RESTRICTION   = "xit_svsres";
   protected static final String RETRYING_VOLUME_SPACE_RESTRICTION  = "xit_rvsres";
   protected static final String TIMED_OUT_VOLUME_SPACE_RESTRICTION = "xit_tvsres";
   protected static final String REMOVING_ENTRY              = "xit_rmvent";
   protected static final String MODIFYING_ENTRY             = "xit_modent";
   protected static final String RENAME_NOT_NEEDED           = "xit_rennn";
   protected static final String RENAMING_ENTRY              = "xit_renent";
   protected static final String MODIFYING_PASSWORD_FOR_ENTRY= "xit_modpwd";
   protected static final String MOVE_NOT_NEEDED             = "xit_movnn";
   protected static final String MOVING_ENTRY                = "xit_movent";
   protected static final String WAITING_SYNCED_TO_MASTER    = "xit_wastm";
   protected static final String WAITING_SYNCED_FROM_MASTER  = "xit_wamvr";
   protected static final String OPTIMIZE_PASSWORD           = "xit_oppwd";

   /**
    * Attribute names compared case-insensitively by the template, home-directory and rights logic
    * in AddProcessor.
    */
   private static final String HOME_DIRECTORY = "Home Directory";
   private static final String MEMBERS_OF_TEMPLATE = "Members Of Template";
   private static final String UNIQUE_ID = "uniqueID";
   private static final String NEW_OBJECTS_DS_RIGHTS = "New Object's DS Rights";
   private static final String NEW_OBJECTS_FS_RIGHTS = "New Object's FS Rights";
   private static final String NEW_OBJECTS_SELF_RIGHTS = "New Object's Self Rights";
   private static final String TRUSTEES_OF_NEW_OBJECT = "Trustees Of New Object";
   private static final String HOME_DIR_RIGHTS = "Home Directory Rights";
   private static final String VOLUME_SPACE_RESTRICTIONS = "Volume Space Restrictions";
   private static final String ACL = "ACL";
   private static final String LOGIN_GRACE_LIMIT = "Login Grace Limit";
   private static final String LOGIN_GRACE_REMAINING = "Login Grace Remaining";
   private static final String HOST_SERVER = "Host Server";
   private static final String HOST_RESOURCE_NAME = "Host Resource Name";

   /**
    * Read by CheckObjectPasswordProcessor to decide whether an object may log in before its
    * password is verified.
    */
   private static final String LOGIN_DISABLED = "Login Disabled";
   private static final String GUID = "GUID";
   /**
    * LDAP-style attribute written with ldapTrusteeDN, which is why setTrusteeDN converts the
    * trustee DN into LDAP syntax.
    */
   private static final String CREATORS_NAME = "creatorsName";

   /**
    * Delimiter set used by XdsDN to parse and rebuild the DNs handled here; setTrusteeDN passes
    * the same characters as a literal to setBaseDN, so the two stay in step.
    */
   private static final char[] delims = "10.\\+=*'".toCharArray();

   /**
    * Attributes removed from the class's allowed-attribute set in addAttributesFromTemplate, so
    * the general copy loop skips template values for them; auxiliary Object Class values are added
    * separately before that removal.
    */
   private final static CaseIgnoreStringKey[] templateIgnoreAttrs = {
      new CaseIgnoreStringKey("Object Class"),
      new CaseIgnoreStringKey("DirXML-Associations"),
      new CaseIgnoreStringKey(UNIQUE_ID),
      new CaseIgnoreStringKey(MEMBERS_OF_TEMPLATE),
      new CaseIgnoreStringKey(GUID)
   };

   // All operations that are allowed in query-only-mode
   static final int[] QUERY_ALLOWED = {
      NdsConstants.DSV_SEARCH, NdsConstants.DSV_SEARCH_EX, NdsConstants.DSV_CHECK_OBJECT_PASSWORD, NdsConstants.DSV_GET_NAMED_PASSWORD, NdsConstants.DSV_QUERY_SCHEMA
   };

   // Initialize it... just once.
   static {
      // Any element name absent from this map makes getOperationFromString throw
      // E_XDS_BAD_ELEMENT. init-params maps to IGNORE_ELEMENT, so processOperationElement returns
      // at once and process still records a success status for it.
      nameToOpMap = new HashMap();
      nameToOpMap.put("query",                  new Integer(NdsConstants.DSV_SEARCH));
      nameToOpMap.put("query-ex",               new Integer(NdsConstants.DSV_SEARCH_EX));
      nameToOpMap.put("add",                    new Integer(NdsConstants.DSV_ADD_ENTRY));
      nameToOpMap.put("delete",                 new Integer(NdsConstants.DSV_REMOVE_ENTRY));
      nameToOpMap.put("modify",                 new Integer(NdsConstants.DSV_MODIFY_ENTRY));
      nameToOpMap.put("rename",                 new Integer(NdsConstants.DSV_RENAME));
      nameToOpMap.put("move",                   new Integer(NdsConstants.DSV_MOVE));
      nameToOpMap.put("add-association",        new Integer(NdsConstants.DSV_ADD_ASSOCIATION));
      nameToOpMap.put("remove-association",     new Integer(NdsConstants.DSV_REMOVE_ASSOCIATION));
      nameToOpMap.put("modify-association",     new Integer(NdsConstants.DSV_MODIFY_ASSOCIATION));
      nameToOpMap.put("status",                 new Integer(NdsConstants.DSV_STATUS));
      nameToOpMap.put("query-schema",           new Integer(NdsConstants.DSV_QUERY_SCHEMA));
      nameToOpMap.put("check-password",         new Integer(NdsConstants.DSV_CHECK_PASSWORD));
      nameToOpMap.put("check-object-password",  new Integer(NdsConstants.DSV_CHECK_OBJECT_PASSWORD));
      nameToOpMap.put("get-named-password",     new Integer(NdsConstants.DSV_GET_NAMED_PASSWORD));
      nameToOpMap.put("init-params",            new Integer(NdsConstants.IGNORE_ELEMENT));
      nameToOpMap.put("modify-password",        new Integer(NdsConstants.DSV_CHANGE_PASSWORD));
   }

   /**
    * Delegates with neither context nor driver, so driver-only behaviour is off and any path that
    * duplicates the context needs a context from elsewhere.
    */
   public XmlInputProcessor(EngineTrace tracer) {
      this(null, null, tracer);
   }

   public XmlInputProcessor(JCContext context, EngineTrace tracer)
   {
      this(context, null, tracer);
   }

   public XmlInputProcessor(Driver driver, EngineTrace tracer)
   {
      this(null, driver, tracer);
   }

   /**
    * All other constructors funnel here. Without a driver the field defaults stay: a 180-iteration
    * replication wait and no creatorsName writing.
    */
   public XmlInputProcessor(JCContext context, Driver driver, EngineTrace tracer)
   {
      this.context = context;
      this.driver  = driver;
      this.tracer  = tracer;
      if (driver != null)
      {
         replicationWaitMax = driver.registry.getECVs().getReplicationWait();
         setCreatorsName = driver.registry.getECVs().getSetCreatorsName();
      }
   }

   /**
    * Frees only the base context; the duplicates made by processors are freed where they are
    * created.
    */
   protected void shutdown() {
      if (context != null)
         context.free();
   }

   public void setQueryOnly(boolean flag) {
      queryOnly = flag;
   }

   public boolean getQueryOnly() {
      return queryOnly;
   }

   /**
    * Stores the trustee DN and derives trusteeEntryID and ldapTrusteeDN from it by resolving the
    * name in the directory. Any lookup failure leaves the two derived fields at their reset values
    * while trusteeDN keeps the given string, so rights checks still use the DN.
    */
   public void setTrusteeDN(String dn) {
      trusteeDN = dn;
      // Reset previous value of ldapTrusteeDN and trusteeEntryID
      ldapTrusteeDN = null;
      trusteeEntryID = -1L;
      // A null or empty DN leaves no trustee; checkRights then grants everything, and the
      // association and query filters skip trustee handling.
      if ((trusteeDN == null) || (trusteeDN.length() == 0)) {
         return;
      }

      JCContext tempContext = null;
      try {
         // Works on a duplicate so that the setBaseDN change below does not alter the shared base
         // context.
         tempContext = context.duplicate();
         tempContext.setBaseDN(null, "10.\\+=*'");
         // Resolves the DN to an entry on the duplicate; the entry ID read next comes from that
         // resolution.
         tempContext.nameToID(1, trusteeDN);
         trusteeEntryID = tempContext.getEntryID();

         // Now get the true name of the object.
         JCEntryInfo entryInfo = JClient.getEntryInfo(tempContext, 8192);
         // The entry-info DN is standardized so that the converter below receives one consistent
         // form whatever spelling the caller passed in.
         String qDN = tempContext.standardizeDN(entryInfo.getEntryDN().toString(), null);
         
         // Treename may not be valid
         XdsDN converter = new XdsDN(qDN, delims);
         // The tree name is dropped so that the LDAP form contains only the object's own path.
         converter.removeTreeName();
         // Rebuilds the DN with a second delimiter set in place of delims, producing the
         // LDAP-style string later written as creatorsName.
         ldapTrusteeDN = converter.getDN(new char[]{ '1', '0', ',', ',', '+',
                                                  '=', '*', '\\', '\r', '<',
                                                  '>', '#', ';', '"' });
      } catch (Exception e) {
         // All exceptions are ignored; on failure there is simply no
         // trustee entry ID and no LDAP-style trustee DN.
      } finally {
         // The duplicate is freed on every path, including when resolution threw and the catch
         // above swallowed it.
         if (tempContext != null)
            tempContext.free();
      }
   }

   /**
    * Alias for setTrusteeDN; the driver DN and the trustee DN are the same value in this class.
    */
   public void setDriverDN(String dn) {
      setTrusteeDN(dn);
   }

   public String getTrusteeDN() {
      return trusteeDN;
   }

   public String getDriverDN() {
      return getTrusteeDN();
   }

   /**
    * Runs every operation element under the first input element and returns the document that owns
    * the new output element. Each operation is independent: a VRDException from one becomes an
    * error status and the loop moves on to the next sibling.
    */
   public Document process(Document doc) {
      // All status elements and results, including what processors append, go under this output
      // element.
      Element output = NdsDtd.createDoc("output");
      Element ndOp = null;
      int     result = 0;
      int     statusLevel = 0;
      String strOp;
      OperationData opData;

      tracer.trace(PUMPING_XDS, messageSource);

      // Verify that we have an input element.
      ndOp = XdsUtil.getFirstElementByTagNameNS(doc, null, "input");
      // Without an input element, the output holds a single level-2 status naming the missing tag
      // and no operation runs.
      if (ndOp == null) {
         NdsDtd.addStatusElement(
                            output,
                            2,
                            null,
                            Warnings.getMessage(Warnings.W_MISSING_TAG_IN_DOCUMENT, "input"));
         return output.getOwnerDocument();
      }

      // Text, comments and other non-element children of input are skipped; only element children
      // count as operations.
      for (Node operation = ndOp.getFirstChild();
           operation != null;
           operation = operation.getNextSibling()) {
         if (operation.getNodeType() == Node.ELEMENT_NODE) {
            // Built before the try so that the catch block can still attach the operation's
            // identifiers to an error status.
            opData = new OperationData((Element)operation);
            int iOperation = 0;

            try {
               strOp = operation.getNodeName();
               // An unknown element name throws here, before the warnings are cleared, and goes
               // straight to the VRDException handler as an error status.
               iOperation = getOperationFromString(strOp);
               // Per-operation state is reset so that warnings and log events from the previous
               // operation do not leak into this one's status.
               warnings.clear();
               logEvents.clear();
               result = 0;
               statusLevel = 0;

               // The thread event ID covers only processOperationElement; the inner finally resets
               // it even when the operation throws.
               setThreadEventID(opData);
               try {
                  processOperationElement(output, (Element)operation, iOperation);
               }
               finally {
                  resetThreadEventID();
               }
               // The success status is added before the warnings, so each warning status follows
               // the success element in the output.
               NdsDtd.addStatusElement(
                          output,
                          0, opData, null);
               // Each warning collected by the processors becomes its own level-2 status carrying
               // the same operation data.
               for (int i = 0; i < warnings.size(); i++) {
                  NdsDtd.addStatusElement(
                      output,
                      2,
                      opData,
                      (String)warnings.get(i));
                  // If processing a password set operation remember it
                  // in status.
                  if (iOperation == NdsConstants.DSV_CHANGE_PASSWORD) {
                     // The status element just appended is the output's last child, so the marker
                     // lands on that warning; for a failed password change the catch block below
                     // does the same.
                     Element lastElement = (Element)output.getLastChild();
                     lastElement.setAttributeNS(null, "type", 
                                          "password-set-operation");
                  }
               }
            } catch (VRDException vrde) {
               // The error code and severity are kept in locals so that the finally block can log
               // the batched events with this operation's level and result.
               result = vrde.getErrorCode();
               statusLevel = vrde.getSeverity();
               // The failure is also logged on its own, named by the currentObject thread
               // variable, independent of the batched logEvents below.
               PersistentLog.logEvent(38, 
                                      Events.convertLevel(statusLevel),
                                      (String)ThreadVars.get("currentObject"),
                                      0L, null, vrde.getMessage(), null, null,
                                      result, 0L, "");
               NdsDtd.addStatusElement(output, vrde, opData);
               // If processing a password set operation remember it
               // in status.
               if (iOperation == NdsConstants.DSV_CHANGE_PASSWORD) {
                  Element lastElement = (Element)output.getLastChild();
                  lastElement.setAttributeNS(null, "type", "password-set-operation");
               }
            } finally {
               // Warnings are cleared on every path. Batched log events are written only with a
               // driver, using statusLevel, which stays 0 on success.
               warnings.clear();
               if (driver != null && logEvents.size() > 0) {
                  PersistentLog.logEvents(logEvents, 
                                          Events.convertLevel(statusLevel),
                                          result);
                  logEvents.clear();
               }
            }
         }
      }

      return output.getOwnerDocument();
   }

   /**
    * This routine sets the thread event ID as needed.
    */   
   protected void setThreadEventID(OperationData opData) {
      // Builds and installs the thread event ID used in driver logging. An all-digit or empty
      // operation ID is prefixed with the driver RDN and channel so the origin is visible; an ID
      // containing any non-digit is used as it is. Example: RDN "D", channel "Sub", empty ID at
      // time 1000 gives "D#Sub#1000".
      if (driver != null) {
         try {
            boolean nonDigit = false;
            String eventID = opData.getOperationID();

            // A null or empty ID leaves nonDigit false, so it takes the prefixed path below and
            // receives a timestamp.
            if ((eventID != null) && (eventID.length() > 0)) {
               for (int i = 0; i < eventID.length(); i++) {
                  char c = eventID.charAt(i);
                  if (c > '9' || c < '0') {
                     nonDigit = true;
                     break;
                  }
               }
            }

            if (!nonDigit) {
               // Generate an event ID that is clear about where it originated
               // from.
               Transformer channel = (Transformer) ThreadVars.get("channel");
                  // With no channel thread variable the channel part and its '#' are both left
                  // out, for example "D#12345".
                  String channelName = (channel == null ? "" : 
                                    channel.getChannelName() + '#');
               if ((eventID == null) || (eventID.length() == 0)) {
                  eventID = Long.toString(new Date().getTime());
               }
               eventID = (String)ThreadGroupVars.get("vrDriverRDN") + 
                                    '#' + channelName + eventID;
            }
            // A DSErr from installing the ID only logs a warning; the operation still runs without
            // an event ID.
            ConfigAbstraction.setThreadEventID(eventID);
         } catch (DSErr err) {
            StatusLog.logWarning(Warnings.W_UNABLE_TO_SET_THREAD_EVENT_ID);
         }
      }
   }

   /**
    * This routine resets the thread event ID.  It only has an effect when
    * running as a driver.
    */
   protected void resetThreadEventID() {
      // Only meaningful with a driver, where setThreadEventID may have installed an ID; errors
      // while clearing it are ignored.
      if (driver != null) {
         try {
            ConfigAbstraction.setThreadEventID(null);
         } catch (DSErr err) {
         }
      }
   }

   /**
    * Unboxing a null map lookup throws NullPointerException, which is turned into
    * E_XDS_BAD_ELEMENT naming the element and its input parent.
    */
   protected int getOperationFromString(String strOp) throws VRDException {
      try {
         return((Integer)nameToOpMap.get(strOp)).intValue();
      } catch (java.lang.NullPointerException npe) {
         throw new VRDException(Errors.E_XDS_BAD_ELEMENT, strOp, "input");
      }
   }

   /**
    * Resolves the target entries for one operation, enforces query-only mode, picks the matching
    * processor and runs it once per entry. The status element for the operation is added
    * afterwards by process.
    */
   protected void processOperationElement(Element output, Node opNode,
                                          int iOperation)
   throws VRDException {
      OperationProcessor proc;
      String strClass;
      Element ndOp = (Element) opNode;
      Entry[] entryList = null;
      Entry entry;

      // Handle the easy exception first.
      if (iOperation == NdsConstants.IGNORE_ELEMENT) {
          return;
      }

      // A null entry here means there was no usable destination DN; the switch below falls back to
      // an association lookup for the operations that allow it.
      entry = XdsUtil.getDestEntry(ndOp);
      strClass = ndOp.getAttributeNS(null, "class-name");

      // The level check avoids building the entry-DN argument when tracing is off.
      if (tracer.getLevel() > 0) {
         tracer.trace(PERFORMING_OP_FOR, messageSource, ndOp.getNodeName(),
                      ((entry != null) ? entry.getDN() : ""));
      }

      // In query-only mode only the allowed operations may be processed.
      if (queryOnly) {
         // The empty-bodied loop stops at the first matching code, so i equals
         // QUERY_ALLOWED.length exactly when the operation is not allowed.
         int i;
         for (i = 0; i < QUERY_ALLOWED.length &&
                     QUERY_ALLOWED[i] != iOperation; i++)
            ;

         if (i >= QUERY_ALLOWED.length)
         {
            throw(new VRDException(Errors.E_UNSUPPORTED_OP, opNode.getNodeName()));
         }
      }

      // It is possible to do a lookup by association for queries, modifies,
      // renames, moves or deletes.
      switch(iOperation) {
         // These operations may target entries found by association instead of dest-dn; an
         // association can resolve to several entries, and each gets its own processor call.
         case NdsConstants.DSV_SEARCH:
         case NdsConstants.DSV_SEARCH_EX:
         case NdsConstants.DSV_MODIFY_ENTRY:
         case NdsConstants.DSV_RENAME:
         case NdsConstants.DSV_REMOVE_ENTRY:
         case NdsConstants.DSV_MOVE:
            if (entry != null) {
               entryList = new Entry[]{entry};
            } else {
               // Returns null for an empty association value, otherwise whatever
               // Association.lookupEntry finds for this trustee.
               entryList = lookupAssociation(ndOp);
               // If we have an entry by the given association, or it's a
               // query using an empty association
               // (return driver obj and filter to all sub objects) 
               //
               // then considering this a valid operation.  If the entry list is
               // null AND the association was not empty, then we error.
               if (entryList != null && entryList.length != 0) {
                  // we're good.  we have a list of entries to search.
               } 
               else if ((iOperation == NdsConstants.DSV_SEARCH || iOperation == NdsConstants.DSV_SEARCH_EX) &&
                        XdsUtil.getAssociationValue(ndOp).length() == 0) {
                  // we have an empty association on a query.. this is
                  // good.
                  entryList = new Entry[]{new Entry("\\")};
               }
               else {
                  // Reached when the association matched nothing, or when a non-query operation
                  // had neither a dest-dn nor a usable association.
                  throw new VRDException(Errors.E_XDS_NO_ASSOCIATION, ndOp.getNodeName());
               }
            }
            break;
         default:
            // Every other operation gets a one-element list, possibly holding null; processors
            // such as AddProcessor and CheckObjectPasswordProcessor reject a null entry
            // themselves.
            entryList = new Entry[] {entry};
            break;
      }

      // Operation codes with no case below (none besides IGNORE_ELEMENT are mapped) return without
      // output, so process reports plain success.
      proc = null;
      switch(iOperation) {
         case NdsConstants.DSV_SEARCH:
         case NdsConstants.DSV_SEARCH_EX:
            proc = new SearchProcessor(iOperation);
            break;
         case NdsConstants.DSV_ADD_ENTRY:
            proc = new AddProcessor();
            break;
         case NdsConstants.DSV_REMOVE_ENTRY:
            proc = new DeleteProcessor();
            break;
         case NdsConstants.DSV_MODIFY_ENTRY:
            proc = new ModifyProcessor();
            break;
         case NdsConstants.DSV_RENAME:
            proc = new RenameProcessor();
            break;
         case NdsConstants.DSV_MOVE:
            proc = new MoveProcessor();
            break;
         case NdsConstants.DSV_ADD_ASSOCIATION:
            proc = new AddAssociationProcessor();
            break;
         case NdsConstants.DSV_REMOVE_ASSOCIATION:
            proc = new RemoveAssociationProcessor();
            break;
         case NdsConstants.DSV_MODIFY_ASSOCIATION:
            proc = new ModifyAssociationProcessor();
            break;
         case NdsConstants.DSV_STATUS:
            proc = new StatusProcessor();
            break;
         case NdsConstants.DSV_QUERY_SCHEMA:
            proc = new QuerySchemaProcessor();
            break;
         case NdsConstants.DSV_CHECK_PASSWORD:
            proc = new CheckPasswordProcessor();
            break;
         case NdsConstants.DSV_CHECK_OBJECT_PASSWORD:
            proc = new CheckObjectPasswordProcessor();
            break;
      case NdsConstants.DSV_CHANGE_PASSWORD:
         proc = new ModifyPasswordProcessor();
         break;
         case NdsConstants.DSV_GET_NAMED_PASSWORD:
            proc = new GetNamedPasswordProcessor();
            break;
         default:
            return;
      }
      
      // One processor instance serves every resolved entry; the base process resets its per-call
      // lists and context before each call.
      for (int i = 0; i < entryList.length; i++) {
         proc.process(output, ndOp, entryList[i], strClass);
      }

   }

   /**
    * Resolves the element's association value into entries owned by this trustee. An empty
    * association returns null without a directory lookup, which callers read as "no association
    * given".
    */
   Entry[] lookupAssociation(Element ndOp) throws VRDException {
      String assocValue = XdsUtil.getAssociationValue(ndOp);

      if (assocValue.length() == 0)
         return null;

      return Association.lookupEntry(context, trusteeDN, assocValue);
   }

   /**
    * Base class for all operation handlers. process sets the per-call fields; subclasses then fill
    * values and streamValues through fillValueSlot and perform the directory call in
    * doJClientCall, which makeCall wraps with a temporary context. Password attributes are
    * diverted into distPasswordOp and simplePasswordOp instead of values.
    */
   abstract class OperationProcessor {
      /**
       * JCValues sent in one JClient call. Order matters, because getValuesArray passes them as
       * they stand and ModifyProcessor inserts remove-all values ahead of counter values.
       */
      protected ArrayList values = null;
      /**
       * Stream-syntax values written one by one after the main call by writeStreamValues, since
       * they are not carried in values except by AddProcessor.
       */
      protected ArrayList streamValues = null;
      protected String strDN = null;
      protected Entry  entry = null;
      protected String strClass = null;
      protected Element output = null;
      protected Element ndOp = null;
      /**
       * The entry's naming component taken from strDN with delims; RenameProcessor compares it
       * with the new name and home-directory paths append it.
       */
      protected String name = null;
      /**
       * Set by fillValueSlot when an nspmDistributionPassword value is met and consumed by
       * processSPMPassword; a later value of that attribute replaces an earlier one.
       */
      protected SPMPasswordOperation distPasswordOp = null;     
      protected SimplePasswordOperation simplePasswordOp = null;

      // this represents a remote context that we /might/ get for performing
      // needed remote operations.
      protected JCContext remoteContext = null;

      /**
       * Resets the per-call state for one entry. Subclasses call it before anything else, except
       * those that first reject a null entry.
       */
      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         this.output = output;
         this.ndOp = ndOp;

         if (entry != null) {
            strDN = entry.getDN();
            // When a DN is not available, do not obtain a name.
            if (strDN != null) {
               // strDN is parsed with delims so that getName returns the last naming component in
               // the same notation the input used.
               XdsDN dn = new XdsDN(strDN, delims);

               name = dn.getName(delims);
            }
            else {
               name = null;
            }
         } else {
            strDN = null;
            name  = null;
         }

         // Set the class name
         this.strClass = strClass;		  
         this.entry = entry;

         // Initialize everything we'll need
         if (values == null) {
            values = new ArrayList();
         } else {
            values.clear();
         }

         distPasswordOp = null;
         simplePasswordOp = null;

         if (streamValues == null) {
            streamValues = new ArrayList();
         } else {
            streamValues.clear();
         }

         // Only the reference is dropped here; a context from a previous call must already have
         // been released through cleanupRemoteContext.
         remoteContext = null;
      }

      /**
       * Copies values into an array in list order, which is the order JClient applies them in.
       */
      protected JCValue[] getValuesArray() {
         JCValue[] array = new JCValue[values.size()];
         values.toArray(array);
         return array;
      }

      /**
       * Default operation code for values; AddProcessor, ModifyProcessor and SearchProcessor
       * supply their own codes.
       */
      protected int doSetValueOperation(Element ndValue, String attrName) {
         return 0;
      }

      /**
       * Runs while tempContext is a fresh duplicate of context; implementations position it on
       * their target entry themselves.
       */
      protected abstract void doJClientCall() throws JCException, 
                                                     VRDException;

      /**
       * Gives doJClientCall a private duplicate of the base context and frees it afterwards.
       * JCExceptions become VRDExceptions for process, while VRDExceptions pass through unchanged.
       */
      protected void makeCall() throws VRDException {
         try {
            tempContext = context.duplicate();
            doJClientCall();
         } catch (JCException jce) {
            throw new VRDException(jce);
         } finally {
            if (tempContext != null)
               tempContext.free();
         }
      }

      /**
       * Return values are ignored because fillValueSlot appends to values, streamValues or the
       * password fields itself; a skipped value leaves only a warning or trace.
       */
      protected void fillValueArray(NodeList valList) throws VRDException {
         for (int j = 0; j < valList.getLength(); j++)
            fillValueSlot((Element)valList.item(j));
      }

      protected void fillValueArray(NodeSet valSet) throws VRDException {
         for (Node node = valSet.first(); node != null; node = valSet.next())
            fillValueSlot((Element)node);
      }

      /**
       * Finds the attribute name on the nearest ancestor carrying an attr-name attribute. Example:
       * for modify-attr attr-name="Surname" containing add-value containing value, the name is
       * "Surname". A value element without such an ancestor fails the whole operation.
       */
      protected DSEAttributeValue fillValueSlot(Element ndValue) throws VRDException {
         Element attrElement;

         attrElement = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(ndValue,
                                                      "*", "*", null, "attr-name");

         if (attrElement == null) {
            throw new VRDException(Errors.E_XDS_ELEMENT_MISSING_ATTR, ndValue.getNodeName(),
                                   "attr-name");
         }

         return fillValueSlot(attrElement.getAttributeNS(null, "attr-name"),
                              ndValue);
      }


      /*
       * Returns the new JCValue that was just created
       */
      protected DSEAttributeValue fillValueSlot(String attrName,
                                                Element ndValue) throws VRDException {
         // Converts one value element into a DSEAttributeValue, assigns its operation code and
         // routes it to values, streamValues or a password operation. A null return means the
         // value was blocked, skipped or diverted, and a warning, trace or log event records
         // which.
         DSEAttributeValue value;
         Element attrElement;

         // create the JCValue
         try {
            // The factory decides the syntax from the attribute name; a conversion failure is
            // turned into a warning below rather than ending the operation.
            value = DSEAttributeValueFactory.createValue(attrName, ndValue);
            // Check for sensitive attributes
            if (!ndValue.getNodeName().equals("remove-all-values")
                && Driver.isSensitiveData(((JCValue)value).attributeName)) {
               // Sensitive attributes are accepted only from a trusted driver; otherwise the value
               // is dropped with a warning naming the attribute.
               if (driver == null || !driver.isTrustedDriver()) {
                  warnings.add(Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED,
                               ((JCValue)value).attributeName));
                  return null;
               }
               else {
                  // A trusted driver's sensitive values are decrypted with its inbound key before
                  // they go any further.
                  value.decrypt(driver.getInKey());
               }
            }
         }
         catch (VRDException vrde) {
            // The warning names the enclosing attribute element when one exists and falls back to
            // the bare exception text when none is found.
            attrElement =
               XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(ndValue,
               "*", "*", null, "attr-name");
            if (attrElement != null) {
               warnings.add(Warnings.getMessage(Warnings.W_ERROR_PROCESSING_ELEMENT, 
                               attrElement.getNodeName(), vrde.toString()));
            }
            else {
               warnings.add(vrde.toString());
            }
            return null;
         }

         // Remove-all-values is represented by a value with operation 6.
         // Removing all values of Object Class is skipped.
         if (ndValue.getNodeName().equals("remove-all-values")) {

            if (((JCValue)value).attributeName.
                  equalsIgnoreCase("Object Class")) {

               // The skipped remove-all of Object Class is recorded as a log event only with a
               // driver, and traced in every case.
               if (driver != null) {
                  Events.LogEvent logEvent = new Events.LogEvent(
                        39, 6,
                        "Object Class", 
                        messageSource.getMessageString(SKIPPING_REMOVE_ALL_OC));
                  logEvents.add(logEvent);
               }
               tracer.trace(SKIPPING_REMOVE_ALL_OC, messageSource);
               return null;
            } else {
               ((JCValue)value).operation = 6;
            }
         }
         else {
            ((JCValue)value).operation = doSetValueOperation(ndValue,
                                                        ((JCValue)value).attributeName);
         }

         // Do not attempt to delete naming attributes.
         if (
             // Are we handling a naming value?
             ((ndValue.getAttributeNS(null, "naming")).equals("true") &&
             // Does this belong to a remove-value?
             ((ndValue.getParentNode()).getNodeName()).equals("remove-value"))
         ) {
            // A value flagged naming="true" directly under remove-value is dropped and logged, so
            // the entry keeps its naming attribute; this check runs after the operation code has
            // been assigned.
            Events.LogEvent logEvent = new Events.LogEvent(
                  39, 6,
                  ((JCValue)value).attributeName, 
                  messageSource.getMessageString(SKIPPING_REMOVE_NAMING));
            logEvents.add(logEvent);
            tracer.trace(SKIPPING_REMOVE_NAMING, messageSource);
            return null;
         }

         // Distribution-password values never reach values; the operation code is kept in
         // distPasswordOp for processSPMPassword.
         if (((JCValue)value).attributeName.equalsIgnoreCase("nspmDistributionPassword")) {
            // we are going to have to handle this ourselves.  
            distPasswordOp = new SPMPasswordOperation(ndValue, ((JCValue)value).operation);
            return null;
         }
         else if (((JCValue)value).attributeName.equalsIgnoreCase("SAS:Login Configuration")) {
            // gotta use the SAS library to handle this one.
            simplePasswordOp = new SimplePasswordOperation(ndValue, ((JCValue)value).operation);
            // SAS:Login Configuration values are likewise held back for processSimplePassword, and
            // a later value replaces an earlier one.
            return null;
         }
         
         // If this is an ACL value, verify that the protected attribute
         // (before the #) is a real attribute in the schema.  If it isn't, we
         // issue a warning and do not write this ACL value.
         //
         // If the protected portion of the ACL is [All Attributes Rights] 
         // or [Entry Rights] then it need not be checked.
         if (((JCValue)value).syntax == 17) {
            // Syntax 17 values are cast to JCAclValue here and in getReferenceFromValue. An ACL
            // protecting an attribute missing from the schema is dropped with a warning naming the
            // attribute, the entry and the ACL attribute.
            JCAclValue acl = (JCAclValue)value;
            String protectedName = acl.getAttributeName();
            if ((protectedName != null) && 
                SchemaCache.getAttributeDef(protectedName) == null &&
                !protectedName.equals("[All Attributes Rights]") &&
                !protectedName.equals("[Entry Rights]")) {
               warnings.add(Warnings.getMessage(Warnings.W_IGNORING_ACL, 
                                               protectedName,
                                               strDN,
                                               acl.attributeName));
               return null;
            }
         }
         
         // A stream replaces every earlier value of the same attribute in both lists, so only the
         // last stream value in the input takes effect.
         if (value instanceof DSEStream) {
            // Remove any earlier value of this attribute from both lists;
            // the latest one wins.
            removeAttrFromList(values, ((JCValue)value).attributeName);
            removeAttrFromList(streamValues, ((JCValue)value).attributeName);

            // Operations 2 and 5 write the stream; operations 6 and 7
            // become a remove of all values.
            switch(((JCValue)value).operation) {
               case 2:
               case 5:
                  // Only AddProcessor adds the DSEstream attribute in the
                  // values ArrayList (along with streamValues ArrayList).
                  if (this instanceof AddProcessor)
                     values.add(value);
                  // Outside AddProcessor the stream sits only in streamValues, so the main JClient
                  // call does not carry it and writeStreamValues writes it after that call.
                  streamValues.add(value);
                  break;
               case 6:
               case 7:
                  ((JCValue)value).operation = 6;
                  values.add(value);
                  break;
               default:
                  break;
            }
         } else {
            // Non-stream values are appended in document order.
            values.add(value);
         }

         return value;
      }

      /**
       * Removes every entry whose attribute name matches ignoring case. Walking from the end keeps
       * indexes valid after each removal; for example [A, B, a] with "A" ends as [B].
       */
      void removeAttrFromList(List list, String attrName) {
         JCValue tmpValue;
         for (int i = list.size(); i > 0; i--) {
            tmpValue = (JCValue)list.get(i-1);
            if (tmpValue.attributeName.equalsIgnoreCase(attrName)) {
               list.remove(i-1);
            }
         }
      }

      /**
       * This routine takes a peek into the driver's application password and 
       * if it exists, sends it back as a write-back of the distribution password. 
       */
      void resetAppPassword() {
         String eDirPassword;
         try {            
            // The stored distribution password is read on behalf of trusteeEntryID; its value
            // becomes the add-value of the write-back.
            SPMAgent.SPMPassword spmPassword = SPMAgent.getSPMDistPassword("Agent Dirxml",
                              trusteeEntryID, entry.getEntryID(), 0L);
            eDirPassword = spmPassword.getValue();
         }
         catch (DSErr dsErr) {
            int err = dsErr.getCode();
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_NMAS_PASSWORD,
                                             err + " " + SPMAgent.getErrorName(err)));
            return;
         }
         
         // Code to create the modify to overwrite the password.
         Element input = NdsDtd.createDoc("input");
         Document doc = input.getOwnerDocument();
         Element modify = doc.createElementNS(null, "modify");
         // The write-back reverses the direction of the failed operation: its dest-dn is the
         // original src-dn and its src-dn the original dest-dn, so it addresses the system the
         // password came from.
         if (distPasswordOp.getSrcDN() != null) {
            modify.setAttributeNS(null, "dest-dn", distPasswordOp.getSrcDN());
         }
         if (distPasswordOp.getDestDN() != null) {
            modify.setAttributeNS(null, "src-dn", distPasswordOp.getDestDN());
         }
         if (distPasswordOp.getClassName() != null) {
            modify.setAttributeNS(null, "class-name", distPasswordOp.getClassName());
         }
         input.appendChild(modify);

         if (distPasswordOp.getAssociation() != null) {
            modify.appendChild(NdsDtd.createAssociationElement(doc, 
                                       distPasswordOp.getAssociation(), -1));
         }
         
         Element modifyAttr = doc.createElementNS(null, "modify-attr");
         // The modify-attr is marked failed-sync="true" and names nspmDistributionPassword.
         modifyAttr.setAttributeNS(null, "failed-sync", "true");
         modifyAttr.setAttributeNS(null, "attr-name", "nspmDistributionPassword");
         modify.appendChild(modifyAttr);
         
         // The attempted password is removed first, and only when it had a value; the add-value of
         // the stored password always follows.
         if (distPasswordOp.getPassword() != null &&
             distPasswordOp.getPassword().getValue() != null) {
            // First, remove the pre-existing distribution password.
            Element removeValue = doc.createElementNS(null, "remove-value");
            modifyAttr.appendChild(removeValue);
            Element value = doc.createElementNS(null, "value");
            removeValue.appendChild(value);
            Text oldPassword = doc.createTextNode(distPasswordOp.getPassword().getValue());
            value.appendChild(oldPassword);
         }

         Element addValue = doc.createElementNS(null, "add-value");
         modifyAttr.appendChild(addValue);
         
         Element value = doc.createElementNS(null, "value");
         addValue.appendChild(value);
         // With no stored password, the add-value holds an empty value element.
         if (eDirPassword != null) {
            value.appendChild(doc.createTextNode(eDirPassword));
         }
      
         tracer.trace(doc);
         ThreadVars.put("pwdWriteBack", doc);

         // now log a distribution password resync event.
         PersistentLog.logEvent(37, 
                                7, 
                                distPasswordOp.getDestDN(), 1L, 
                                "nspmDistributionPassword",
                                Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED, "nspmDistributionPassword"),
                                distPasswordOp.getSrcDN(), null, 0L, 0L);
         
      }
      /**
       * Sets the diverted distribution password on the entry through SPMAgent, with the entry's
       * own ID as both arguments and the flags from the value's parent elements. A DSErr becomes a
       * warning plus a write-back from resetAppPassword; any other Throwable becomes a warning and
       * no event is logged.
       */
      void processSPMPassword() {
         int err = 0;

         if (distPasswordOp == null) {
            return;
         }
         
         try {
            try {
               SPMAgent.setSPMDistPassword("Agent Dirxml", entry.getEntryID(),
                                 entry.getEntryID(), distPasswordOp.getPassword(),
                                 distPasswordOp.getSetFlags());
            }
            catch (DSErr dse) {
               err = dse.getCode();
               String errorMessage = err + " " + SPMAgent.getErrorName(err);
               warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_NMAS_PASSWORD, errorMessage));
               resetAppPassword();
            }
            
            // Log an event.  Success or failure.
            int level;
            // The event is logged at level 7 when err stayed 0 and at level 5 when setting the
            // password failed.
            level = (err == 0) ? 7 : 5;
            PersistentLog.logEvent(36, level,
                                   MiscDS.getEntryDN(entry.getEntryID()),
                                   1L, "nspmDistributionPassword",
                                   Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED, "nspmDistributionPassword"),
                                   null, null, 0L, err);
         }
         catch (Throwable t) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_NMAS_PASSWORD, t.toString()));
         }
         return;
      }

      /**
       * Replaces the entry's SAS simple password: the existing one is deleted first, then the new
       * one is set when the operation carried a value. Error codes become a warning and a lower
       * event level, and an event is logged whatever the outcome.
       */
      void processSimplePassword() {
         int err = 0;
         int level = 7;

         if (simplePasswordOp == null) {
            return;
         }
         
         try {
            // step one - always delete the pre-existing pwd
            try {
               SPMAgent.deleteSimplePassword(entry.getEntryID());
            } catch (DSErr dse) {
               err = dse.getCode();
            } catch (Throwable t) {
                // Ignored; go ahead and set the pwd
            }
               
            // step two - set the new pwd, if there is one
            if (simplePasswordOp.getPassword() != null) {
               try {
                  SPMAgent.setSimplePassword(entry.getEntryID(), simplePasswordOp.getPassword());
               } catch (DSErr dse) {
                  err = dse.getCode();
               }
            }

            if (err != 0) {
               String errorMessage = err + " " + SPMAgent.getErrorName(err);
               warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_NMAS_PASSWORD, errorMessage));
               level = 5;                  
            }
         }
         catch (Throwable t) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_NMAS_PASSWORD, t.toString()));
         }

         // log event for success and failure.
         PersistentLog.logEvent(36, level,
                                MiscDS.getEntryDN(entry.getEntryID()),
                                1L, "SAS:Login Configuration",
                                Warnings.getMessage(Warnings.W_SENSITIVE_DATA_BLOCKED, "SAS:Login Configuration"),
                                null, null, 0L, err);
         return;
      }

      /**
       * Write all of the values of the streamValues list to the entry.
       * This must be a list of only stream values.
       */
      void writeStreamValues() {
         int size = streamValues.size();
         DSEStream streamAttr;

         // Each stream is written through tempContext, which must already point at the target
         // entry. A failing stream becomes a warning and the rest are still written.
         for (int i = 0; i < size; i++) {
            streamAttr = (DSEStream)streamValues.get(i);
            try {
               streamAttr.writeValue(tempContext);
            } catch (JCException jce) {
               warnings.add(Warnings.getMessage(Warnings.W_ERROR_WRITING_STREAM, jce.toString(), 
                                                streamAttr.attributeName));
            }
         }
      }

      /**
       * Writes the backward-link attribute on the entry a forward-link value points to, with this
       * entry's DN and the forward value's operation. The caller chooses the attribute pair from
       * VRSchema.CROSS_REFERENCE_ATTRIBUTES. Failures, including missing rights, end as warnings
       * so the main operation still succeeds.
       */
      void processLinkBack(JCDistnameValue forwardLink,
                           String backwardLinkName, int operation) {
         JCContext lbContext = null;

         try {
            if (tracer.getLevel() > 0) {
               tracer.trace(FIXING_LINK_FROM, messageSource, entry.getDN() +
                                          '#' + forwardLink.attributeName);
            }

            JCValue[] backwardLink = new JCValue[1];
            // A new timestamp, the current time, is given to the backward value, and its operation
            // mirrors the forward one, so an added link is added back and a removed link removed.
            backwardLink[0] = new JCDistnameValue(backwardLinkName, operation,
                                            0L,
                                            new JCTimestamp(), // current time 
                                            entry.getDN());
            // A separate duplicate is resolved to the referenced entry, so tempContext stays on
            // the entry being processed.
            lbContext= tempContext.duplicate();
            lbContext.nameToID(1,
                               forwardLink.getDistname());

            // The trustee needs rights on the backward attribute of the referenced entry, not on
            // this entry.
            if (!checkRights(lbContext, backwardLinkName,
                             4L)) {
               throw new JCException("modifyEntry", DSErr.ERR_NO_ACCESS);
            }

            JClient.modifyEntry(lbContext, backwardLink);
         } catch (JCException jce) {
            warnings.add(Warnings.getMessage(Warnings.W_ERROR_PROCESSING_LINK_BACK, jce.toString(), 
                                             forwardLink.getDistname(),
                                             backwardLinkName));
         } finally {
            if (lbContext != null)
               lbContext.free();
         }
      }

      /**
       * Runs after the main call: each value of a cross-reference attribute, except remove-all
       * values, triggers processLinkBack with the paired backward attribute. The value is cast to
       * JCDistnameValue, so those attributes are expected to carry DN values.
       */
      void processSpecialValues() throws JCException, VRDException {
         int valueCount = values.size();
         JCValue value;
         String attrName;

         for (int i = 0; i < valueCount; i++) {
            value = (JCValue)values.get(i);
            attrName = value.attributeName;

            // Values with operation 6 (remove all) are not back linked.
            if (value.operation != 6) {
               // Only the first matching pair is used for an attribute because the loop breaks
               // after the match.
               for (int j = 0; j < VRSchema.CROSS_REFERENCE_ATTRIBUTES.length; j++) {
                  if (attrName.equalsIgnoreCase(
                              VRSchema.CROSS_REFERENCE_ATTRIBUTES[j][0])) {
                     processLinkBack((JCDistnameValue)value,
                                     VRSchema.CROSS_REFERENCE_ATTRIBUTES[j][1],
                                     value.operation);
                     break;
                  }
               }
            }
         }
      }

      /**
       * Returns true without a directory check when no trustee is set; otherwise asks MiscDS
       * whether trusteeDN holds the given privileges on the attribute of the entry context points
       * to. A DSErr is rethrown as a JCException so callers inside makeCall see a single exception
       * type.
       */
      boolean checkRights(JCContext context, String attributeName, long privileges) 
                         throws JCException {
         try {
            return (trusteeDN == null || 
                    trusteeDN.length() == 0 ||
                    MiscDS.hasRights(context, trusteeDN, attributeName, 
                                     privileges));
         } catch (DSErr dse) {
            throw new JCException(dse.getCode());
         }
      }

      /**
       * Drops values that point at other entries on which the trustee lacks write rights, for
       * attributes whose definition has constraint bit 0x200 set. Only values with operation 2 or
       * 5 are checked. A denied value is removed with a warning, and the operation continues with
       * the rest.
       */
      void checkWriteManaged(String jclientOpName) {
         JCContext wmContext = null;
         try {
            // Walking backwards keeps indexes valid when values.remove(i) runs inside the loop.
            for (int i = values.size() - 1; i >= 0; i--) {
               JCValue value = (JCValue)values.get(i);
               String attrName = value.attributeName;
               if ((value.operation == 2 ||
                    value.operation == 5) &&
                    ((SchemaCache.getAttributeDef(attrName).getConstraints() & 
                      0x200L) != 0L)) {
                  String ref = getReferenceFromValue(value);
                  if (ref != null) {
                     try {
                        String checkAttrName = ACL;

                        if (attrName.equalsIgnoreCase("Group Membership")) {
                           checkAttrName = "Member";
                        }
                        else if (attrName.equalsIgnoreCase("Security Equals")) {
                           checkAttrName = "Equivalent To Me";
                        }
                        
                        // One duplicate is created on first need and reused, re-resolved for every
                        // reference, then freed in the finally block.
                        if (wmContext == null) wmContext = context.duplicate();
                        
                        wmContext.nameToID(1, ref);
        
                        // Group Membership is checked against Member and Security Equals against
                        // Equivalent To Me, each falling back to ACL; every other attribute is
                        // checked against ACL once. Example: a Group Membership value passes when
                        // the trustee can write either Member or ACL on the group.
                        if (!checkRights(wmContext, checkAttrName, 4L) &&
                            (checkAttrName == ACL || 
                              !checkRights(wmContext, ACL, 4L))) {
                           throw new JCException(jclientOpName,
                                                   DSErr.ERR_NO_ACCESS);
                        }
                     } catch (JCException jce) {
                        values.remove(i);
                        warnings.add(Warnings.getMessage(Warnings.W_ERROR_PROCESSING_ATTR, 
                           jce.toString(), strDN, attrName));
                     }
                  }
               }
            }
         }
         finally {
            if (wmContext != null) {
               wmContext.free();
            }
         }
      }
      /**
       * Returns the DN a value refers to, picked by syntax with the matching JClient value class;
       * syntaxes without a reference return null and are not rights-checked.
       */
      String getReferenceFromValue(JCValue value) {
         switch (value.syntax) {
            case 1:
               return ((JCDistnameValue)value).getDistname();
            case 15:
               return ((JCPathValue)value).getVolumeDN();
            case 16:
               return ((JCReplicapointerValue)value).getServerDN();
            case 17:
               return ((JCAclValue)value).getTrusteeDN();
            case 23:
               return ((JCBacklinkValue)value).getServerDN();
            case 25:
               return ((JCTypednameValue)value).getEntryDN();
            case 26:
                return((JCHoldValue)value).getEntryDN();
            default:
               return null;
         }
      }

      /**
       * Returns a JCContext that is authenticated.  It defaults to the
       * driver's context if a driver exists.
       */
      protected JCContext getRemoteContext() throws VRDException{
         if (remoteContext == null) {
            try {
               // Running as part of the VR.  We will want to grab the authenticated
               // context if possible.
               if (driver != null) {
                  remoteContext = driver.registry.getRemoteContext();
               }
               else {
                  // Running as a test, just duplicate the thread context.
                  remoteContext = context.duplicate();
               }
            }
            catch (Throwable t) {
               throw new VRDException(t);
            }
         }
         return remoteContext;
      }

      /**
       * If you call getRemoteContext, call this when you're done w/the context.
       */
      protected void cleanupRemoteContext() throws VRDException {
         // A pooled context goes back to the registry while a duplicate is freed; nulling the
         // field lets repeated calls do nothing.
         if (remoteContext != null) {
            // Running as part of the VR.  Release our authenticated context.
            if (driver != null) {
               driver.registry.releaseRemoteContext();
            }
            else {
               remoteContext.free();
            }
            remoteContext = null;
         }
      }
   }

   // Process a query and query-ex operation
   class SearchProcessor extends OperationProcessor {
      /**
       * Attributes to read, taken from read-attr elements; stays null when there are none.
       */
      protected String[] attNames;
      /**
       * 0 for entry, 1 for subordinates, 2 for subtree, the last also for a missing or unknown
       * scope attribute.
       */
      protected int       scope;
      protected OperationData opData;
      /**
       * Read-attr names with type="xml" map to 1 and are passed to NDSReader.readObjects; the map
       * is cleared and refilled for each call.
       */
      protected Map interpretationMap = null;
      protected int op;
      /**
       * Limits query-ex results; plain queries keep Integer.MAX_VALUE.
       */
      protected int maxResultCount = Integer.MAX_VALUE;
      protected boolean cancelQueryEx = false;
      /**
       * Continuation state returned by NDSReader; when non-null after a read it is serialized into
       * a query-token element so a later query-ex can resume.
       */
      protected Object token = null;

      SearchProcessor(int op) {
         this.op = op;
      }
      
      /**
       * Collects search criteria, classes, read attributes and query-ex paging settings from the
       * query element, then runs the read through makeCall. Driver identification queries are
       * answered without touching the directory.
       */
      protected void process(Element output, Element ndOp, Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);

         attNames = null;
         opData = new OperationData(ndOp);

         // Check if this is a driver identification query
         if (handleIdentificationQuery(ndOp)) {
            return;
         }

         // grab scope
         String scopeString = ndOp.getAttributeNS(null, "scope");
         if (scopeString.equals("entry")) {
            scope = 0;
         } else if (scopeString.equals("subordinates")) {
            scope = 1;
         } else if (scopeString.equals("subtree")) {
            scope = 2;
         } else {
            scope = 2;
         }

         // Max result count and query token are only used for query-ex
         if (op == NdsConstants.DSV_SEARCH_EX) {

            // try to read a query token
            token = retrieveQueryToken(ndOp);

            if (token == null) {
               // Get the max result count from the operation.
               String countStr =
                  ndOp.getAttributeNS(null, "max-result-count");
               // Example: max-result-count="0", an empty attribute or "ten" all end as
               // E_PROCESSING_QUERY quoting the attribute, for instance max-result-count="0".
               try {
                  maxResultCount = Integer.parseInt(countStr);

                  if (maxResultCount < 1) {
                     throw new IllegalArgumentException();
                  }
               }
               catch (Throwable t) {
                  throw new VRDException(Errors.E_PROCESSING_QUERY, "max-result-count=\"" +
                                         countStr + '"');
               }
            } else {

               // cancel this query?
               String cancelStr = ndOp.getAttributeNS(null, "cancel");
               // Only the exact string "true" cancels the continued query.
               if (cancelStr.equals("true")) {
                  cancelQueryEx = true;
               }
            }
         }
   
         if (driver != null) {
            logEvents.clear();
            // Replaces the list with the search events for this operation, so later warnings and
            // events attach to it.
            logEvents = Events.getOperationEvents(7,
                                                  ndOp, 2);
         }

         NodeList valList = ndOp.getElementsByTagNameNS(null,
                                                        "value");
         // Value elements become search criteria; any warning from them aborts the query with the
         // first warning as the error text.
         fillValueArray(valList);
         if (warnings.size() > 0) {
            throw new VRDException(Errors.E_PROCESSING_QUERY, (String) warnings.get(0));
         }

         // Set class name if provided. If not provided, search will
         // be interpreted by the DS as against all objects. 
         Element[] searchClasses = XdsUtil.getChildElementsByTagNameNS(
                                                      ndOp, null, "search-class");
         // Each non-empty search-class adds its own Object Class value with operation 17; with
         // none, the search covers every class.
         for (int i = 0; i < searchClasses.length; i++) {
            String searchClassName = searchClasses[i].getAttributeNS(null, 
                                                            "class-name");
            if (searchClassName.length() != 0) {
               JCClassnameValue classValue = new JCClassnameValue(
                        "Object Class", 17, 0L,
                        new JCTimestamp(), searchClassName);
               values.add(classValue);
            }
         }

         // Always clear the interpretationMap before building a new one.
         if (interpretationMap != null)
            interpretationMap.clear();

         // Every read-attr element anywhere under the query counts, in document order.
         NodeList attList = ndOp.getElementsByTagNameNS(null, "read-attr");
         int attCount = attList.getLength();
         if (attCount > 0) {
            attNames = new String[attCount];
            for (int i = 0; i < attCount; i++) {
               Element readAttr = (Element)attList.item(i);
               attNames[i] = readAttr.getAttributeNS(null, "attr-name");
               String type = readAttr.getAttributeNS(null, "type");
               if (type != null && type.equals("xml")) {
                  if (interpretationMap == null) {
                     interpretationMap = new HashMap();
                  }
                  interpretationMap.put(attNames[i], new Integer(1));
               }
            }
         }
         makeCall();
      }
      /**
       * Search criteria take their operator from the pseudo-attribute mapping in NdsConstants
       * instead of the add and remove codes.
       */
      protected int doSetValueOperation(Element ndValue, String attrName) {
         return (NdsConstants.getPseudoAttrSearchOperator(attrName));
      }

      /**
       * Reads objects into a fragment, filters it by trustee rights, appends any continuation
       * token, then attaches the fragment to output. When the entry is the driver object itself,
       * its base key pair stays locked during the read.
       */
      protected void doJClientCall() throws JCException, VRDException {
         DocumentFragment fragment = output.getOwnerDocument().createDocumentFragment();
         // Checking to see if the entry being queried is the driver so we can lock
         // it during the read.  
         boolean keyPairLocked = false;
         if (driver != null && entry.getEntryID() == driver.registry.getDriverID()) {
            driver.registry.lockBaseKeyPair();
            keyPairLocked = true;
         }
         try {
         // Without a token a fresh read starts from the entry with the collected criteria; with
         // one, the reader resumes or cancels that query.
         if (token == null) {

            token = NDSReader.readObjects(tempContext, entry,
                                          getValuesArray(), attNames, scope,
                                          fragment, opData, interpretationMap,
                                          driver, maxResultCount);
         } else {
            token = NDSReader.readObjects(token, fragment, opData,
                                          driver, cancelQueryEx);
         }
         } finally {
            if (keyPairLocked) {
               driver.registry.unlockBaseKeyPair();
            }
         }
         
         // Apply any trustee-based rights filters.
         if (trusteeDN != null && trusteeDN.length() > 0) {

            // Results the trustee may not see are filtered out of the fragment before it reaches
            // output.
            Filter.filterByTrusteeRights(tempContext, trusteeDN,
                                         fragment, tracer);
         }
         
         // If there is an outstanding query token, we must append it to the output
         // document fragment.
         if (token != null) {
            // The token goes inside the fragment, so it is appended after the instances it
            // follows.
            appendQueryToken(fragment, token);
         }
         
         output.appendChild(fragment);
      }

      /**
       * Reads the first query-token element anywhere under the operation, Base64-decodes it and
       * deserializes it. Class and proxy-interface names must already be in queryTokenClasses,
       * which appendQueryToken fills in this class loader, so a token produced in another process
       * is refused. Every failure becomes a VRDException.
       */
      private Object retrieveQueryToken(Element parent) throws VRDException {
         Object token = null;
         Element queryToken = (Element)parent.getElementsByTagNameNS(null,
                                                            "query-token").item(0);
         if (queryToken != null) {
            try {
               String base64TokenData = XdsUtil.getNodeText(queryToken);
               byte[] tokenData = Base64Codec.decode(base64TokenData);
               ByteArrayInputStream bais = new ByteArrayInputStream(tokenData);
               ObjectInputStream ois = new ObjectInputStream(bais) {
                  protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                     // The name check runs before resolveClass loads anything, so an unlisted
                     // class ends the read with InvalidClassException.
                     if (!queryTokenClasses.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                                        "unexpected query token class");
                     }
                     return super.resolveClass(desc);
                  }

                  protected Class resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                     // Each interface of a proxy class must be in the set as well.
                     for (int i = 0; i < interfaces.length; i++) {
                        if (!queryTokenClasses.contains(interfaces[i])) {
                           throw new InvalidClassException(interfaces[i],
                                                           "unexpected query token class");
                        }
                     }
                     return super.resolveProxyClass(interfaces);
                  }
               };
               token = ois.readObject();
            } catch (Throwable t) {
               throw new VRDException(t);
            }
         }
         return token;
      }      

      /**
       * Serializes the token, records every class and proxy interface written through the annotate
       * hooks, and appends the Base64 text as a query-token element under node. Recording during
       * the write is what lets retrieveQueryToken accept the token later.
       */
      private void appendQueryToken(Node node, Object token) throws VRDException {
         try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos) {
               protected void annotateClass(Class cl) throws IOException {
                  queryTokenClasses.add(cl.getName());
               }

               protected void annotateProxyClass(Class cl) throws IOException {
                  Class[] interfaces = cl.getInterfaces();
                  for (int i = 0; i < interfaces.length; i++) {
                     queryTokenClasses.add(interfaces[i].getName());
                  }
               }
            };
            oos.writeObject(token);
            oos.close();
            byte[] tokenData = baos.toByteArray();
            // The Base64 text is the only content of the query-token element.
            String base64TokenData = new String(Base64Codec.encode(tokenData));
            Document doc = node.getOwnerDocument();
            Element queryToken = doc.createElementNS(null, "query-token");
            node.appendChild(queryToken);            
            queryToken.appendChild(doc.createTextNode(base64TokenData));
         } catch (Throwable t) {
            throw new VRDException(t);
         }
      }

      /**
       * When a search-class names __driver_identification_class__, appends an instance reporting
       * the driver ID "DirXML", the product version and query-ex support, with opData copied onto
       * it, and returns true; otherwise returns false and adds nothing.
       */
      private boolean handleIdentificationQuery(Element ndOp) {
         Element[] elements = XdsUtil.getElementsByTagNameWithAttrValueNS(
                                       ndOp, null, "search-class", null,
                                       "class-name",
                                       "__driver_identification_class__");
         if (elements == null || elements.length == 0)
            return false;

         Document doc = output.getOwnerDocument();
         Element instance = doc.createElementNS(null, "instance");
         output.appendChild(instance);
         instance.setAttributeNS(null, "class-name", 
                                "__driver_identification_class__");

         Element attr = doc.createElementNS(null, "attr");
         instance.appendChild(attr);
         attr.setAttributeNS(null, "attr-name", "driver-id");
         Element value = doc.createElementNS(null, "value");
         attr.appendChild(value);
         value.setAttributeNS(null, "type", "string");
         Text text = doc.createTextNode("DirXML");
         value.appendChild(text);

         attr = doc.createElementNS(null, "attr");
         instance.appendChild(attr);
         attr.setAttributeNS(null, "attr-name", "driver-version");
         value = doc.createElementNS(null, "value");
         attr.appendChild(value);
         value.setAttributeNS(null, "type", "string");
         text = doc.createTextNode(NdsDtd.VRDRIVER_PROD_VER);
         value.appendChild(text);

         attr = doc.createElementNS(null, "attr");
         instance.appendChild(attr);
         attr.setAttributeNS(null, "attr-name", "query-ex-supported");
         value = doc.createElementNS(null, "value");
         attr.appendChild(value);
         value.setAttributeNS(null, "type", "state");
         text = doc.createTextNode("true");
         value.appendChild(text);

         opData.setTo(instance);
         return true;
      }
   }

   // Process an add operation
   class AddProcessor extends OperationProcessor {
      /**
       * Template values that need the new entry's DN (new-object rights, home-directory rights,
       * volume space restrictions), held back until processSpecialValues runs after creation.
       */
      protected ArrayList specialTemplateValues = null;
      String templateDN = null;
      String password = null;
      /**
       * The driver filter's settings for the class being added; null without a driver, which turns
       * off template-member tracking but not home-directory creation.
       */
      com.novell.nds.dirxml.engine.rules.Filter.ClassEntry filterClassEntry;

      AddProcessor() {
      }

      /**
       * Builds the value list for a new entry: Object Class, the input values, the driver
       * association, then template attributes, plus an optional initial password. Creation and all
       * follow-up writes happen in doJClientCall. A missing dest-dn fails before any state is
       * reset.
       */
      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         if (entry == null) {
            throw new VRDException(Errors.E_XDS_ELEMENT_MISSING_ATTR, ndOp.getNodeName(),
                                   "dest-dn");
         }
         super.process(output, ndOp, entry, strClass);
         if (driver != null)
         {
            filterClassEntry = driver.registry.getFilter().getClassEntry(strClass);
         }
         else
         {
            filterClassEntry = null;
         }

         if (specialTemplateValues == null) {
            specialTemplateValues = new ArrayList();
         } else {
            specialTemplateValues.clear();
         }
         templateDN = null;
         password = null;
         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(8,
                                                  ndOp, 2);
         }
         NodeList valList = ndOp.getElementsByTagNameNS(null, "value");
         String assocString = XdsUtil.getAssociationValue(ndOp);
         // Object Class goes first with operation 5, the same code every other add value gets from
         // doSetValueOperation.
         values.add(new JCClassnameValue("Object Class",
                                         5, 0L,
                                         new JCTimestamp(),
                                         strClass));
         fillValueArray(valList);
         // A DirXML-Associations value naming this trustee is added only when both the trustee DN
         // and the association value are non-empty.
         if (trusteeDN != null && trusteeDN.length() > 0 
                && assocString.length() > 0) {
                    values.add(new JCPathValue("DirXML-Associations", 
                      5, 0L, new JCTimestamp(),
                      trusteeDN, assocString, 1));
         }
         // Runs after the input values are in place, so the template only fills attributes the
         // input did not already set.
         addAttributesFromTemplate();
         // Only the first password child is used; extra ones are traced and ignored.
         Element[] passwordElement = XdsUtil.getChildElementsByTagNameNS(ndOp, null, "password");
         if (passwordElement.length > 0) {
            if (passwordElement.length > 1) {
               tracer.trace(IGNORING_EXTRA_PASSWORDS, messageSource);
            }
            password = XdsUtil.getChildText(passwordElement[0]);
         }

         makeCall();
      }

      /**
       * Creates the entry under its container after rights checks, moves tempContext to it, then
       * sets the password, creatorsName, streams, password attributes and special values in that
       * order. Everything after creation needs the new entry's ID or DN.
       */
      protected void doJClientCall() throws JCException, VRDException {
         tracer.trace(ADDING_ENTRY, messageSource, strDN);

         XdsDN dn = new XdsDN(strDN, delims);
         // split returns the container part first and the RDN second, both in delims notation.
         String[] pieces = dn.split(delims);
         String strCX = pieces[0];
         String strRDN = pieces[1];

      	 // An empty container part is replaced with ".", which then also shows in the trace
      	 // instead of [Root].
      	 if (strCX.length() == 0)
				   strCX = ".";
         strDN = dn.getDN(delims);

         // Let the trace level determine if we create the string.
         if (tracer.getLevel() > 0) {
            tracer.trace(CREATING_RDN, messageSource, strRDN,
                         ((strCX != null) ? strCX : "[Root]"));
         }

         // Make sure there is permission to add an entry.
         tempContext.nameToID(1, strCX);

         // The trustee needs entry rights on the container, not on the new entry, to create a
         // child.
         if (!checkRights(tempContext, "[Entry Rights]", 2L)) {
            throw new JCException("createEntry", DSErr.ERR_NO_ACCESS);
         }

         // These will be managed by the server, so do not attempt to write them.
         checkWriteManaged("createEntry");

         // Check the length of the rdn, throw exception if > 128.
         if (strRDN.length() > 128) {
           // Example: a 129-character RDN fails here with ERR_RDN_TOO_LONG before createEntry is
           // attempted.
           throw new JCException("createEntry", DSErr.ERR_RDN_TOO_LONG);
         }

         // After creation, goTo repositions tempContext from the container to the new entry, which
         // all later writes use.
         JClient.createEntry(tempContext, strRDN, getValuesArray());
         entry.goTo(tempContext);

         if (password != null) {
            tracer.trace(SETTING_INITIAL_PASSWORD, messageSource);
            // The initial password is set with generateKeyPair right after creation and before any
            // other modify.
            tempContext.generateKeyPair(password);
         }
         
         // Now, if it has been configured we will also set the creators name.
         if (setCreatorsName 
            && ldapTrusteeDN != null && ldapTrusteeDN.length() > 0) {
            // Written in a separate modify after creation, and only when setCreatorsName is on and
            // the LDAP trustee DN was resolved.
            JClient.modifyEntry(tempContext, 
                                new JCValue[] {new JCCIstringValue(
                                                          CREATORS_NAME,
                                                          5,
                                                          0L,
                                                          new JCTimestamp(),
                                                          ldapTrusteeDN)
            });
         }
         
         writeStreamValues();
         
         processSPMPassword();
         
         processSimplePassword();

         processSpecialValues();
      }

      /**
       * Copies a template entry's values into the add when the operation names a template-dn. The
       * template's attributes are intersected with the class's allowed attributes, widened by the
       * template's auxiliary classes, minus attributes the add already sets and
       * templateIgnoreAttrs. Values that need the new DN go to specialTemplateValues instead. Any
       * exception becomes one warning and values already added stay.
       */
      protected void addAttributesFromTemplate() {
         int loginGraceLimit = -1;
         int loginGraceRemaining = -1;
         templateDN = ndOp.getAttributeNS(null, "template-dn");

         // An empty template-dn, including a missing attribute, means no template.
         if (templateDN.length() == 0) {
            return;
         }

         JCContext templateContext = null;
         try {

            tracer.trace(USING_TEMPLATE, messageSource, templateDN);

            Entry templateEntry = new Entry(templateDN);

            templateContext = context.duplicate();
            templateEntry.goTo(templateContext);

            templateContext.setFlags(128, 0);

            // First read the list of attrs, as this will throw an exception if there are no attrs.
            JCValue[] templateAttrNames = JClient.readEntry(templateContext, 0L, JCReadFilter.allAttributes());
            // Members Of Template and ACL are left out of the value read, so the template's own
            // ACL is not copied; Trustees Of New Object supplies ACL values below instead.
            ArrayList attrNames = new ArrayList();
            for (int i = 0; i < templateAttrNames.length; i++) {
               if (!templateAttrNames[i].attributeName.
                     equalsIgnoreCase(MEMBERS_OF_TEMPLATE)
                  && !templateAttrNames[i].attributeName.
                     equalsIgnoreCase(ACL)) {
                  attrNames.add(templateAttrNames[i].attributeName);
               }
            }

            // Read the template entry's values.
            JCValue[] templateValues = JClient.readEntry(templateContext,
                              3L, new JCReadFilter(false,
                              new JCTimestamp(),
                              (String[]) attrNames.toArray(new String[attrNames.size()])));
            // Get a set of attrs that can appear on this class entry.
            HashSet attrSet = (HashSet) (SchemaCache.getClassAttrs(
                                         strClass)).clone();

            // Find aux classes. Add aux's attrs to attr hash set.
            // Then remove these attrs from the ADD list being built.
            
            for (int i = 0; i < templateValues.length; i++) {
               // Object Class values whose class definition has characteristic bit 0x20 add their
               // class's attributes to the allowed set and are themselves copied with operation 5.
               JCValue templateValue = templateValues[i];
               String attrName = templateValue.attributeName;
               if (attrName.equalsIgnoreCase("Object Class")) {
                  String templateClassName = ((JCClassnameValue)
                    templateValue).getClassname();
                  JCClassDef templateClassDef =
                    SchemaCache.getClassDef(templateClassName);
                  if ((templateClassDef.getCharacteristics() &
                       0x20L) != 0L) {
                        attrSet.addAll(SchemaCache.getClassAttrs(templateClassName));
                        templateValue.operation = 5;
                        values.add(templateValue);
                  }
               }
            }           

            // Attributes already present in the add are removed from the allowed set so that
            // template values never duplicate or override input values; with a driver each one
            // also gets a log event.
            for (int i = 0; i < values.size(); i++) {
               String attrName = ((JCValue)values.get(i)).attributeName;

               if (driver != null) {
                  Events.LogEvent logEvent = new Events.LogEvent(
                        41, -1, attrName, null);
                  logEvents.add(logEvent);
               }
               attrSet.remove(new CaseIgnoreStringKey(attrName));
            }

            for (int i = 0; i < templateIgnoreAttrs.length; i++) {
               attrSet.remove(templateIgnoreAttrs[i]);
            }

            // Second pass over the template values: the rights and restriction attributes are held
            // for after creation, and the rest are copied if allowed.
            for (int i = 0; i < templateValues.length; i++) {
               JCValue templateValue = templateValues[i];
               String attrName = templateValue.attributeName;

               if (attrName.equalsIgnoreCase(NEW_OBJECTS_DS_RIGHTS) ||
                   attrName.equalsIgnoreCase(NEW_OBJECTS_FS_RIGHTS) ||
                   attrName.equalsIgnoreCase(NEW_OBJECTS_SELF_RIGHTS) ||
                   attrName.equalsIgnoreCase(HOME_DIR_RIGHTS) ||
                   attrName.equalsIgnoreCase(VOLUME_SPACE_RESTRICTIONS)) {
                  // If this is one of these special values, then we save up, then
                  // process the values after we've created the entry,
                  // so that we have the DN of the new entry.
                  specialTemplateValues.add(templateValue);

               } else {
                  // Trustees Of New Object values are renamed to ACL, so they land on the new
                  // entry as ACL values if the class allows ACL and the input did not set it.
                  if (attrName.equalsIgnoreCase(TRUSTEES_OF_NEW_OBJECT)) {
                     attrName = ACL;
                     templateValues[i].attributeName = ACL;
                  } else if (attrName.equalsIgnoreCase(HOME_DIRECTORY) &&
                             templateValue instanceof JCPathValue) {
                     JCPathValue homeDirValue = (JCPathValue)templateValue;
                     // Append user name to the home directory path
                     String basePath = homeDirValue.getVolumePath();
                     if (!basePath.endsWith("\\")) {
                        basePath += "\\";
                     }
                     homeDirValue.setVolumePath(basePath + name);
                  }
                  // Allowed template values are copied only when flag bit 1 is clear on the value.
                  if (attrSet.contains(new CaseIgnoreStringKey(attrName)) &&
                        (templateValue.flags & 1L) == 0L) {
                     // This class has the attribute and the value isn't
                     // flagged.
                     Element tmpElement = NdsDtd.createDoc("value");
                     DSEAttributeValue attrValue = 
                             DSEAttributeValueFactory.createValue(templateValue);
                     attrValue.toXML(tmpElement);
                     if (driver != null) {                                    
                        String text1 = 
                               Events.getElementContent(templateValue.attributeName,
                                                              tmpElement, false);
                        Events.LogEvent logEvent = new Events.LogEvent(
                              47,-1,templateValue.attributeName,text1);
                        logEvents.add(logEvent);
                     }

                     // Stream values are read from the template through templateContext and placed
                     // in both lists, so createEntry carries them and writeStreamValues writes
                     // them again.
                     if (templateValue instanceof JCStreamValue) {
                        DSEStream streamValue = new DSEStream((JCStreamValue)
                           templateValue);
                        streamValue.readValue(templateContext);
                        values.add(streamValue);
                        streamValues.add(streamValue);
                     }
                     else {
                        // The grace limit and remaining counter are remembered so the remaining
                        // count can be set when the template lacks it.
                        if (attrName.equalsIgnoreCase(LOGIN_GRACE_LIMIT))
                           loginGraceLimit = (int)((JCIntegerValue)
                              templateValue).getInteger();
                        else if (attrName.equalsIgnoreCase(LOGIN_GRACE_REMAINING))
                           loginGraceRemaining =
                              ((JCCounterValue)templateValue).getCounter();
                        templateValue.operation = 5;
                        values.add(templateValue);
                     }
                  }
               }
            }
            // Make sure that the "remaining" limit is explicitly set if
            // the class supports it and it wasn't in the template.
            if (attrSet.contains(new CaseIgnoreStringKey(LOGIN_GRACE_REMAINING))) {
               // Example: a template limit of 6 with no remaining value adds Login Grace Remaining
               // = 6, but only when the class allows that attribute and the input did not set it.
               if (loginGraceLimit > -1 && loginGraceRemaining == -1) {
                  values.add(new JCCounterValue(LOGIN_GRACE_REMAINING,
                                                5, 0L, new JCTimestamp(),
                                                loginGraceLimit));
               }
            }
         } catch (Exception e) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_READ_TEMPLATE, templateDN));
         } finally {
            if (templateContext != null)
               templateContext.free();
         }
      }

      /**
       * Runs after creation: base link-backs first, then template membership, home directories
       * from the values, and finally the held-back template rights and restrictions. The finally
       * block releases any remote context the file-system steps obtained.
       */
      void processSpecialValues() throws JCException, VRDException {
         super.processSpecialValues();
         int valueCount;
         JCValue value;
         String attrName;

         if (templateDN != null && templateDN.length() > 0) {
            addTemplateMember();
         }

         try {
            valueCount = values.size();
            for (int i = 0; i < valueCount; i++) {
               value = (JCValue)values.get(i);

               attrName = value.attributeName;
               // Every Home Directory path value in the final list, whether from input or
               // template, gets a directory created.
               if (attrName.equalsIgnoreCase(HOME_DIRECTORY) &&
                   (value instanceof JCPathValue)) {
                  addHomeDirectory((JCPathValue)value);
               }
            }

            valueCount = specialTemplateValues.size();

            for (int i = 0; i < valueCount; i++) {
               value = (JCValue)specialTemplateValues.get(i);
               attrName = value.attributeName;
               Element tmpElement = NdsDtd.createDoc("value");

               // New Object's DS Rights grants the new entry the stored rights on the entry named
               // as the value's trustee, written there as an ACL value.
               if (attrName.equalsIgnoreCase(NEW_OBJECTS_DS_RIGHTS)) {
                  DSEObjectACL objectACL = new DSEObjectACL((JCAclValue)value);
                  objectACL.toXML(tmpElement);
                  if (driver != null) {
                     String text1 = 
                            Events.getElementContent(attrName,tmpElement,false);
                     Events.LogEvent logEvent = new Events.LogEvent(
                           47,-1,attrName,text1);
                     logEvents.add(logEvent);
                  }
                  addTemplateRights((JCAclValue)value);
               }
               else if (attrName.equalsIgnoreCase(NEW_OBJECTS_SELF_RIGHTS)) {
                  DSEObjectACL objectACL = new DSEObjectACL((JCAclValue)value);
                  objectACL.toXML(tmpElement);
                  if (driver != null) {
                     String text1 = 
                            Events.getElementContent(attrName,tmpElement,false);
                     Events.LogEvent logEvent = new Events.LogEvent(
                           47,-1,attrName,text1);
                     logEvents.add(logEvent);
                  }
                  // For self rights the new entry is also the trustee, so addTemplateRights writes
                  // the ACL on the new entry itself.
                  JCAclValue rights = (JCAclValue)value;
                  // The new entry itself is the trustee.
                  addTemplateRights(new JCAclValue(
                                    rights.attributeName,
                                    5,
                                    0L,
                                    new JCTimestamp(),
                                    rights.getAttributeName(),
                                    entry.getDN(),
                                    rights.getPrivileges()));
               } else if (attrName.equalsIgnoreCase(NEW_OBJECTS_FS_RIGHTS)) {
                  DSEPath path = new DSEPath((JCPathValue)value);
                  path.toXML(tmpElement);
                  if (driver != null) {
                     String text1 = 
                            Events.getElementContent(attrName,tmpElement,false);
                     Events.LogEvent logEvent = new Events.LogEvent(
                           47,-1,attrName,text1);
                     logEvents.add(logEvent);
                  }
                  addTemplateFSRights((JCPathValue)value);
               } else if (attrName.equalsIgnoreCase(VOLUME_SPACE_RESTRICTIONS)) {
                  DSEPath path = new DSEPath((JCPathValue)value);
                  path.toXML(tmpElement);
                  // For volume restrictions the event text is built even without a driver, though
                  // it is logged only with one.
                  String text1 = 
                            Events.getElementContent(attrName,tmpElement,false);
                  if (driver != null) {
                     Events.LogEvent logEvent = new Events.LogEvent(
                           47,-1,attrName,text1);
                     logEvents.add(logEvent);
                  }
                  addTemplateVolumeSpaceRestrictions((JCPathValue)value);
               }
            }
         }
         finally {
            // Make sure we release our open remote context if there is one.
            cleanupRemoteContext();
         }
      }

      // Add rights to the newly created entry
      void addTemplateRights(JCAclValue rights) {
         JCContext lbContext = null;

         try {
            JCValue[] addRights = new JCValue[1];
            addRights[0] = new JCAclValue(
                                          ACL,
                                          5,
                                          0L,
                                          new JCTimestamp(),
                                          rights.getAttributeName(),
                                          entry.getDN(),
                                          rights.getPrivileges());
            lbContext = tempContext.duplicate();

            lbContext.nameToID(1,
                               rights.getTrusteeDN());
            JClient.modifyEntry(lbContext, addRights);
         } catch (JCException jce) {
            warnings.add(Warnings.getMessage(Warnings.W_ERROR_PROCESSING_TEMPLATE_RIGHTS, jce.toString(),
                rights.getTrusteeDN() + '#' + rights.getAttributeName()));
         } finally {
            if (lbContext != null)
               lbContext.free();
         }
      }

      /**
       * Adds the new entry's DN to the template's Members Of Template, but only when the driver
       * filter for the class enables template tracking; without a driver nothing is written.
       */
      void addTemplateMember() throws JCException {
         if (filterClassEntry == null || !filterClassEntry.getPubTrackTemplate())
         {
            // Only add the member if the filter allows it.
            return;
         }
         
         JCContext lbContext = null;

         try {
            JCValue[] backwardLink = new JCValue[1];
            backwardLink[0] = new JCDistnameValue(MEMBERS_OF_TEMPLATE,
                                                  5, 0L,
                                                  new JCTimestamp(), strDN);
            lbContext = tempContext.duplicate();

            lbContext.nameToID(1, templateDN);
            JClient.modifyEntry(lbContext, backwardLink);
         } catch (JCException jce) {
            warnings.add(Warnings.getMessage(Warnings.W_ERROR_ADDING_TEMPLATE_MEMBER, jce.toString(),
                                             templateDN, MEMBERS_OF_TEMPLATE));
         } finally {
            if (lbContext != null)
               lbContext.free();
         }
      }

      // Create home directory on the file system, and
      // set the home directory rights for it.
      void addHomeDirectory(JCPathValue value) {
         if (filterClassEntry != null && !filterClassEntry.getPubCreateHomeDir())
         {
            // If the filter doesn't allow the creation of the home
            // directory, don't do it.
            return;
         }
         
         JCContext fsContext = null;
         try {
            // A duplicate of the authenticated remote context is used because
            // getVolumeNameAndConnectToServer reconnects it to another server.
            fsContext = getRemoteContext().duplicate();

            String volumeName =
               getVolumeNameAndConnectToServer(fsContext,
                                               value.getVolumeDN());                                       

            // Convert segment separator to backslashes.
            String dirName = value.getVolumePath();
            dirName = dirName.replace('/', '\\');

            while (dirName.startsWith("\\")) {
               dirName = dirName.substring(1);
            }
            dirName = volumeName + ":" + dirName;
            tracer.trace(CREATING_HOME_DIRECTORY, messageSource, dirName);
            try {
               // open for creation. if it exists, that's fine.
               NWFile.open(fsContext, dirName, (byte) 8,
                           (short) 16, 16,
                           (short) 507);
            } catch (JCException jce) {
               // Error code -255 from the open is swallowed, so an existing directory is no
               // failure; every other code propagates.
               if (jce.getErrorCode() != -255) {
                  throw jce;
               }
            }

            // Check for rights that were included in the template.
            boolean foundRights = false;
            short rights = 0;
            int valueCount = specialTemplateValues.size();

            JCValue rightsValue;
            String rightsAttrName;

            // All Home Directory Rights integer values in the template are OR-ed together; if
            // there are none the default mask 507 is used.
            for (int i = 0; i < valueCount; i++) {
               rightsValue = (JCValue)specialTemplateValues.get(i);
               rightsAttrName = rightsValue.attributeName;
               if (rightsAttrName.equalsIgnoreCase(HOME_DIR_RIGHTS) &&
                   (rightsValue instanceof JCIntegerValue)) {
                  foundRights = true;
                  rights |= (short)((JCIntegerValue)rightsValue).getInteger();
               }
            }

            // If rights are not included, then assign full rights.
            if (foundRights == false) {
               rights = 507;
            }
            tracer.trace(GRANTING_DIRECTORY_RIGHTS, messageSource);

            // Retry while the trustee is not found yet (-601).
            for(int i=0; ;) {
               try {
                  NWFile.addTrustees(fsContext, dirName, (short) 16,
                    new NWFileTrustee[] { new NWFileTrustee(entry.getDN(), rights) });
                  break;
               }
               catch(JCException jce) {
                  if(jce.getErrorCode() == DSErr.ERR_NO_SUCH_ENTRY) {
                     if(i++ <= replicationWaitMax) {
                        try {
                           Thread.sleep(1000L);
                           tracer.trace(RETRYING_DIRECTORY_RIGHTS, messageSource);
                           continue;
                        }
                        catch(InterruptedException ie) {
                        }
                     }
                     else {
                        // Timed out.
                        tracer.trace(TIMED_OUT_DIRECTORY_RIGHTS, messageSource);
                     }
                  }
                  throw jce;
               }
            }
         } catch (Exception e) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_ADD_HOME_DIR, e.toString()));
         } finally {
            if (fsContext != null)
               fsContext.free();
         }
      }

      // Add the file system rights on a given path value.
      void addTemplateFSRights(JCPathValue value) {
         JCContext fsContext = null;
         try {
            fsContext = getRemoteContext().duplicate();

            // Get volume name. Attempt to connect to server that holds volume.
            String volumeName =
               getVolumeNameAndConnectToServer(fsContext,
                                               value.getVolumeDN());
            // Get relative path and rights.
            String fName = value.getVolumePath();
            short rights = (short)value.getNameSpace();

            // Convert segment separator to backslashes.
            fName = fName.replace('/', '\\');

            while (fName.startsWith("\\")) {
               fName = fName.substring(1);
            }
            fName = volumeName + ":" + fName;
            tracer.trace(GRANTING_RIGHTS_TO, messageSource, fName);

            // Retry while the trustee is not found yet (-601).
            for(int i=0; ;) {
               try {
                  NWFile.addTrustees(fsContext, fName, (short) 16,
                     new NWFileTrustee[] { new NWFileTrustee(entry.getDN(), rights) });
                  break;
               }
               catch(JCException jce) {
                  if(jce.getErrorCode() == DSErr.ERR_NO_SUCH_ENTRY) {
                     if(i++ <= replicationWaitMax) {
                        try {
                           Thread.sleep(1000L);
                           tracer.trace(RETRYING_GRANTING_RIGHTS_TO, messageSource, fName);
                           continue;
                        }
                        catch(InterruptedException ie) {
                        }
                     }
                     else {
                        // Timed out.
                        tracer.trace(TIMED_OUT_GRANTING_RIGHTS_TO, messageSource, fName);
                     }
                  }
                  throw jce;
               }
            }
         } catch (Exception e) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_GRANT_RIGHTS_TO, value.getVolumePath(),
                                             e.toString()));
         } finally {
            if (fsContext != null) {
               fsContext.free();
            }
         }
      }

      // Set the file system volume space restrictions for a given path value.
      void addTemplateVolumeSpaceRestrictions(JCPathValue value) {
         JCContext fsContext = null;
         try {
            fsContext = getRemoteContext().duplicate();

            // Get volume name. Attempt to connect to server that holds volume.
            String volumeName =
               getVolumeNameAndConnectToServer(fsContext,
                                               value.getVolumeDN());
            // Restriction is handled in units of 4.
            int limit = value.getNameSpace()/4;

            if (tracer.getLevel() > 0) {
               tracer.trace(SETTING_VOLUME_SPACE_RESTRICTION, messageSource,
                            value.getVolumeDN(), new Integer(limit * 4));
            }

            // Retry while the trustee is not found yet (-601).
            for(int i=0; ;) {
               try {
                  JCHelper.NWFile_addDiskSpaceRestrictions(fsContext, volumeName, new NWFileRestriction[] {
                     new NWFileRestriction(entry.getDN(), limit) });
                  break;
               }
               catch(JCException jce) {
                  if(jce.getErrorCode() == DSErr.ERR_NO_SUCH_ENTRY) {
                     if(i++ <= replicationWaitMax) {
                        try {
                           Thread.sleep(1000L);
                           if (tracer.getLevel() > 0) {
                              tracer.trace(RETRYING_VOLUME_SPACE_RESTRICTION,
                                           messageSource,
                                           value.getVolumeDN(), new Integer(limit * 4));
                           }
                           continue;
                        }
                        catch(InterruptedException ie) {
                        }
                     }
                     else {
                        // Timed out.
                        if (tracer.getLevel() > 0) {
                           tracer.trace(TIMED_OUT_VOLUME_SPACE_RESTRICTION,
                                        messageSource,
                                        value.getVolumeDN(), new Integer(limit * 4));
                        }
                     }
                  }
                  throw jce;
               }
            }
         } catch (Exception e) {
            warnings.add(Warnings.getMessage(Warnings.W_UNABLE_TO_SET_SPACE_RESTRICTION, value.getVolumeDN(),
                                             e.toString()));
         } finally {
            if (fsContext != null) {
               fsContext.free();
            }
         }
      }

      /**
       * Resolves the volume object, reads its first Host Server DN and Host Resource Name, then
       * connects fsContext to that server, authenticates it again and licenses the connection.
       * Returns the volume name that callers prefix to paths; either value missing fails with
       * E_XDS_FIND_VOLUME.
       */
      String getVolumeNameAndConnectToServer(JCContext fsContext, String volumeDN)
                                                  throws JCException, VRDException {
         // Retrieve the volume object and use that to determine the host server
         // and its resource name.
         
         fsContext.resolve(2, volumeDN);

         // Authentication is retried up to replicationWaitMax so that a newly replicated context
         // can still succeed.
         ConfigAbstraction.stubbornAuthenticate(fsContext, replicationWaitMax);

         JCReadFilter filter = new JCReadFilter(false, new JCTimestamp(),
                                new String[] {
                                               HOST_SERVER,
                                               HOST_RESOURCE_NAME});

         JCValue[] values = JClient.readEntry(fsContext, 1L,
                                              filter);
         String serverDN     = null;
         String volumeName   = null;
         
         for (int i = 0; i < values.length; i++) {
            if ((serverDN == null) &&
                values[i].attributeName.equalsIgnoreCase(HOST_SERVER) &&
                 values[i] instanceof JCDistnameValue) {               
               serverDN = ((JCDistnameValue)values[i]).getDistname();
            }
            else if ((volumeName == null) &&
                     values[i].attributeName.equalsIgnoreCase(HOST_RESOURCE_NAME) &&
                     values[i] instanceof JCCIstringValue) {
               volumeName = ((JCCIstringValue)values[i]).getString();
            }
         }
         
         if ((serverDN == null) || (volumeName == null)) {
            throw new VRDException(Errors.E_XDS_FIND_VOLUME, volumeDN);
         }
         // Connect and authenticate to the remote host.  Then obtain a license
         // connection.
         fsContext.setFlags(2, 0);
         fsContext.connect(serverDN);
         ConfigAbstraction.stubbornAuthenticate(fsContext, replicationWaitMax);

         fsContext.licenseConnection();
         
         return volumeName;
      }

      /**
       * Every value of an add is written with operation 5, whatever element it came from.
       */
      protected int doSetValueOperation(Element ndValue, String attrName) {
         return 5;
      }
   }

   // Process a delete operation
   class DeleteProcessor extends OperationProcessor {

      DeleteProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);       
         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(9, 
                                                  ndOp, 2);
         }
         makeCall();
      }

      /**
       * Positions on the entry and checks entry rights with privilege 4 before removing it.
       */
      protected void doJClientCall() throws JCException, VRDException {
         tracer.trace(REMOVING_ENTRY, messageSource, strDN);
         entry.goTo(tempContext);

         if (!checkRights(tempContext, "[Entry Rights]", 4L)) {
            throw new JCException("modifyRDN", DSErr.ERR_NO_ACCESS);
         }
         JClient.removeEntry(tempContext);
      }
   }

   class ModifyProcessor extends OperationProcessor {

      /**
       * Set in doJClientCall before the values are filled so that fillValueSlot can skip the
       * per-attribute rights checks for a trustee holding the broader entry right.
       */
      protected boolean trusteeIsSupervisor = false;
      /**
       * Records that at least one attribute was refused, so an operation left with nothing to
       * write is reported as an access error rather than success.
       */
      protected boolean accessWarning = false;
      protected Set accessWarningAttrs = null;
      /**
       * Set when a counter value is collected, which triggers the counter adjustment before the
       * modify.
       */
      protected boolean haveCounters = false;

      ModifyProcessor() {
      }

      /**
       * Unlike most processors, values are not collected here: doJClientCall gathers them once
       * tempContext points at the entry, because the rights checks need that position.
       */
      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);
         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(10,
                                                  ndOp, 2);
         }
         makeCall();
      }

      /**
       * Checks write rights on the attribute before converting the value unless the trustee is
       * supervisor; a refused value is dropped and warned about once per attribute name.
       */
      protected DSEAttributeValue fillValueSlot(Element ndValue) throws VRDException {
         Element attrElement = 
                 XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(ndValue, 
                                                           "*", "*", null, "attr-name");
         if (attrElement == null)
            throw new VRDException(Errors.E_XDS_ELEMENT_MISSING_ATTR, ndValue.getNodeName(), "attr-name");

         String attrName = attrElement.getAttributeNS(null, "attr-name");

         try {
            if (!trusteeIsSupervisor && 
                !checkRights(tempContext, attrName, 4L)) {
               addAccessWarning(attrName);
               return null;
            }
         } catch (JCException jce) {
            throw new VRDException(jce);
         }

         DSEAttributeValue value = fillValueSlot(attrName, ndValue);
         if (value instanceof JCCounterValue)
            haveCounters = true;
         return value;
      }

      /**
       * Maps the value's parent element: remove-value gives 7, add-value gives 5 and any other
       * parent, such as remove-all-values handling, gives 0.
       */
      protected int doSetValueOperation (Element ndValue, String attrName) {
         String strValueOp = ndValue.getParentNode().getNodeName();
         if (strValueOp.equals("remove-value")) {
            return 7;
         } else if (strValueOp.equals("add-value")) {
            return 5;
         }
         return 0;
      }

      /**
       * The case-insensitive set makes repeated refusals of the same attribute produce a single
       * warning.
       */
      protected void addAccessWarning(String attrName) {
         if (accessWarningAttrs != null) {
            if (accessWarningAttrs.contains(new CaseIgnoreStringKey(attrName)))
               return;
         } else {
            accessWarningAttrs = new TreeSet();
         }
         accessWarningAttrs.add(new CaseIgnoreStringKey(attrName));

         JCException jce = new JCException("modifyEntry",
                                             DSErr.ERR_NO_ACCESS);
         warnings.add(Warnings.getMessage(Warnings.W_ERROR_PROCESSING_ATTR, jce.toString(), strDN, attrName));
         accessWarning = true;
      }

      protected void doJClientCall() throws JCException, VRDException {

         // Must come before the supervisor check and value collection, because both read rights on
         // the entry tempContext points to.
         entry.goTo(tempContext);

         // See if this trustee is supervisor, so that we don't need to
         // check each one.
         trusteeIsSupervisor = checkRights(tempContext, "[Entry Rights]",
                                           16L);

         // Create the array of JClient values
         try {
            // The XPath union returns value and remove-all-values elements anywhere under the
            // modify, in document order, so removals and additions keep their input order.
            fillValueArray(DOMQuery.query(ndOp, "(.//value)|(.//remove-all-values)"));
         } catch (XPathEvaluationException xpee) {
            throw new VRDException(xpee);
         }

         // These must be managed by the server, so do not allow them in
         checkWriteManaged("modifyEntry");

         // Exit now if no values.

         if (values.size() == 0 && streamValues.size() == 0 
           && distPasswordOp == null && simplePasswordOp == null) {
            // With nothing left to write, a refused attribute turns the operation into an access
            // error; otherwise it succeeds without a directory call.
            if (accessWarning)
               throw new VRDException(
                     new JCException("modifyEntry", DSErr.ERR_NO_ACCESS));
            else
               return;
         }

         tracer.trace(MODIFYING_ENTRY, messageSource, strDN);

         // see if we need to handle distribution password synchronization
         processSPMPassword();
         
         // handle the "traditional" simple password operation.
         processSimplePassword();
         
         // With a driver, each added counter value that is not already preceded by a remove-all of
         // the same attribute gets one inserted before it, and counter removals become
         // remove-alls. Example: [add Login Grace Remaining 3] becomes [remove-all Login Grace
         // Remaining, add 3].
         if (haveCounters) {
            if (driver != null) {
               // Only done when running as a driver.
               for (int i = values.size() - 1; i >= 0; i--) {
                  if (values.get(i) instanceof JCCounterValue) {
                     JCCounterValue counterValue =
                                          (JCCounterValue)values.get(i);
                     switch(counterValue.operation) {
                        case 2:
                        case 5:
                           if (i == 0 ||
                               (((JCValue)values.get(i-1)).operation !=
                                            6 ||
                                !((JCValue)values.get(i-1)).attributeName.
                                    equalsIgnoreCase(
                                           counterValue.attributeName))) {
                              // Insert a remove-all of the counter before
                              // the new value
                              values.add(i, new JCCounterValue(
                                          counterValue.attributeName,
                                          6, 0L,
                                          new JCTimestamp(), 0));
                              i++;
                           }
                           break;
                        case 7:
                           counterValue.operation = 6;
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
         }
         // The main modify runs only when values remain; an operation carrying only passwords or
         // streams skips it.
         if (values.size() > 0) {
            JClient.modifyEntry(tempContext, getValuesArray());
         }

         writeStreamValues();

         processSpecialValues();
      }

      /**
       * Skips the SPM set when the stored distribution password already equals the new one. A
       * failed read of the stored password counts as different, so the set still happens.
       */
      void processSPMPassword() {
         if (distPasswordOp == null) {
            return;
         }
         SPMAgent.SPMPassword currentSPMPassword = null;
         try {
            currentSPMPassword = SPMAgent.getSPMDistPassword(
                                       "Agent Dirxml",
                                       trusteeEntryID, entry.getEntryID(), 0L);
         }
         catch (Throwable t) {}
         String newPassword = (distPasswordOp.getPassword() != null) ? 
                                 distPasswordOp.getPassword().getValue() : null;
                                 
         String currentPassword = (currentSPMPassword != null) ? 
                                    currentSPMPassword.getValue() : null;
         
         // If the new password and existing password are exactly the same,
         // then don't bother calling the 'set' on the distribution password.
         if (currentPassword != null && 
             newPassword != null &&
             currentPassword.equals(newPassword)) {
            tracer.trace(OPTIMIZE_PASSWORD, messageSource);
            return;
         }
         super.processSPMPassword();
         return;
      }
   }

   class RenameProcessor extends OperationProcessor {

      /**
       * Text of the new-name element; the rename is skipped when it equals the current naming
       * component.
       */
      String newNameString;
      boolean removeOldName;

      RenameProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);

         Element newNameElement = 
                           XdsUtil.getFirstElementByTagNameNS(ndOp, null, "new-name");      

         if (newNameElement == null)
            throw new VRDException(Errors.E_XDS_MISSING_CHILD, ndOp.getNodeName(), "new-name");

         newNameString = XdsUtil.getChildText(newNameElement);

         // The entry must have been derived from a dest-dn or an association.
         // Find out which one.
         long targetType = 1L;
         // The target type recorded in the skip event is 1 when the operation names a dest-dn and
         // 4 when it falls back to the association.
         String target = ndOp.getAttributeNS(null, "dest-dn");
         if (target == null || target.length() == 0) {
            target = XdsUtil.getAssociationValue(ndOp);
            targetType = 4L;
         }

         // Short-circuit the rename if the new name is identical to the old.
         if (newNameString.equals(name)) {
            tracer.trace(RENAME_NOT_NEEDED, messageSource);
            if (driver != null) {
               Events.LogEvent logEvent = new Events.LogEvent(
                     39,
                     6, 
                     ndOp.getAttributeNS(null, "dest-dn"),
                     targetType,
                     null, 
                     messageSource.getMessageString(RENAME_NOT_NEEDED), 
                     ndOp.getAttributeNS(null, "src-dn"),
                     ndOp.getAttributeNS(null, "event-id"), 0L, ndOp);
               logEvents.add(logEvent);
            }
         } else {

            // The new name is really different from the old.  Rename it.
            if (driver != null) {
               logEvents.clear();
               logEvents = Events.getOperationEvents(11, 
                                                     ndOp, 2);
            }

            // If "remove-old-name" is not specifically defined to be "false",
            // then we assume we're supposed to delete the old name.

            removeOldName = 
                          !ndOp.getAttributeNS(null, "remove-old-name").equals("false"); 

            // remove-old-name keeps the old naming value only when set exactly to "false"; any
            // other value, or none, removes it.
            makeCall();
         }
      }

      protected void doJClientCall() throws JCException, VRDException {
         tracer.trace(RENAMING_ENTRY, messageSource, strDN, newNameString);

         entry.goTo(tempContext);

         // Rename requires entry rights with privilege 8 on the entry itself.
         if (!checkRights(tempContext, "[Entry Rights]", 8L)) {
            throw new JCException("modifyRDN", DSErr.ERR_NO_ACCESS);
         }

         JClient.modifyRDN(tempContext, newNameString, removeOldName);
      }
   }

   class MoveProcessor extends OperationProcessor {

      /**
       * The new parent, resolved in process from the parent element's dest-dn or, failing that,
       * from an association that matches exactly one entry.
       */
      Entry parentEntry;

      MoveProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {

         super.process(output, ndOp, entry, strClass);
         // get parent info now. It must be present and be resolved.
         Element parentElement = 
           XdsUtil.getFirstChildElementByTagNameNS(ndOp, null, "parent");
         if (parentElement == null)
            throw new VRDException(Errors.E_XDS_MISSING_CHILD, ndOp.getNodeName(), "parent");

         // More than one associated parent is an error, and so is none at all.
         parentEntry = XdsUtil.getDestEntry(parentElement);
         if (parentEntry == null) {
            Entry[] entryList = lookupAssociation(parentElement);
            if (entryList != null) {
               if (entryList.length > 1) {
                  throw new VRDException(Errors.E_XDS_RESOLVE_TO_MULTIPLE, parentElement.getNodeName());
               }
               if (entryList.length == 1) {
                  parentEntry = entryList[0];
               }
            }
            if (parentEntry == null) {
               throw new VRDException(Errors.E_XDS_NO_ASSOCIATION, parentElement.getNodeName());
            }
         }
         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(12, 
                                                  ndOp, 2);
         }
         makeCall();
      }

      /**
       * Moves the entry under parentEntry unless it is already there. The source and destination
       * contexts are switched to remote authenticated contexts where the replica types require,
       * waiting for the source to reach the master first. After a move with a nonzero destination
       * replica type, it polls until the local view shows the move.
       */
      protected void doJClientCall() throws JCException, VRDException {
         JCContext destContext = null;
         JCContext srcContext = tempContext; // Default to the current entry.
         String srcDN  = tempContext.standardizeDN(entry.getDN(), null);
         String destDN = tempContext.standardizeDN(parentEntry.getDN(), null);

         JCContext remoteContext = null; // a remote context, if applicable.
         
         try {
            destContext = context.duplicate();
            // With a driver both contexts are positioned by name resolution; without one each is
            // resolved and authenticated on its own.
            if (driver != null) {
               entry.goTo(tempContext);
               destContext.nameToID(16, destDN);
            } else {
               srcContext.resolve(8, srcDN);
               srcContext.authenticate();
               destContext.resolve(8, destDN);
               destContext.authenticate();
            }

            // Find out if the parent of the source is the same as the
            // destination. If so, we don't need to do the move.
            JCEntryInfo srcEntryInfo = JClient.getEntryInfo(tempContext,
                                             1280);
            // ...and for the destination.
            JCEntryInfo destEntryInfo = 
                   JClient.getEntryInfo(destContext,
                                             1024);

            // A move happens only when the current parent ID differs from the new parent's entry
            // ID.
            if (srcEntryInfo.getParentID() != parentEntry.getEntryID()) {
               int srcReplicaType  = srcEntryInfo.getReplicaType();
               int destReplicaType = destEntryInfo.getReplicaType();

               // Rights are checked locally only where the replica type is 0: removal rights on
               // the source and creation rights on the destination.
               if ((srcReplicaType == 0 &&
                  !checkRights(tempContext, "[Entry Rights]", 4L)) ||
                  (destReplicaType == 0 &&
                  !checkRights(destContext, "[Entry Rights]", 2L))) {
                     throw new JCException("moveEntry", DSErr.ERR_NO_ACCESS);
               }

               // Use the remote context for the source when running as a
               // driver, and for the destination, when the replica type
               // calls for it.
               if ((driver != null && srcReplicaType != 0) ||
                   destReplicaType != 0) {

                  // The shared remote context is obtained once and duplicated for each side, so
                  // the two sides can be resolved independently.
                  remoteContext = getRemoteContext();

                  if (srcReplicaType != 0) {
                     // Before the move the loop waits up to replicationWaitMax tries, sleeping one
                     // second each, for MoveUtil to report the object synced to the master.
                     srcContext = remoteContext.duplicate();

                     // First wait until the object has completely been synched to the
                     // master.
                     for (int i = 0; i < replicationWaitMax
                        && !MoveUtil.isSyncedToMaster(tempContext, 
                                  srcContext, replicationWaitMax); i++) {
                        try {
                           tracer.trace(WAITING_SYNCED_TO_MASTER,
                                        messageSource, srcDN);
                           Thread.sleep(1000L);
                        } catch (InterruptedException ie) {}
                     }

                     srcContext.resolve(8, srcDN);
                     ConfigAbstraction.stubbornAuthenticate(srcContext,
                                                    replicationWaitMax);
                  }  
                  if (destReplicaType != 0) {
                     // The local destination duplicate is freed before being replaced, so only one
                     // destination context is left for the finally block.
                     destContext.free();
                     
                     // Just use our already authenticated context.
                     destContext = remoteContext.duplicate();
   
                     destContext.resolve(8, destDN);
                     ConfigAbstraction.stubbornAuthenticate(destContext,
                                                    replicationWaitMax);
                  }
               }

               // Now just perform the move.
               tracer.trace(MOVING_ENTRY, messageSource, srcDN, destDN);
               // After the move, the source context is the object moved and the destination
               // context is the new parent.
               JClient.moveEntry(srcContext, destContext, 0L, null);
               if (destReplicaType != 0) {
                  // The remote context is released before the wait because the wait only reads the
                  // local view through tempContext.
                  cleanupRemoteContext();
               
                  // Try and verify that the source object was successfully moved.
                  for (int i = 0; i < replicationWaitMax
                     && !MoveUtil.hasMoved(tempContext, srcDN); i++) {
                     try {
                        tracer.trace(WAITING_SYNCED_FROM_MASTER,
                                     messageSource, destDN);
                        Thread.sleep(2000L);
                     } catch (InterruptedException ie) {}
                  }
               }
            } else {
               tracer.trace(MOVE_NOT_NEEDED, messageSource);
            }
         } catch (JCEntryInfoEmptyFieldException jceiefe) {
            // An empty field in the entry info, such as a missing parent ID or replica type, fails
            // the operation as a VRDException.
            throw new VRDException(jceiefe);
         } finally {
            if (destContext != null) {
               destContext.free();
            }
            // The source context is freed only when it is a remote duplicate; tempContext belongs
            // to makeCall and is freed there.
            if (srcContext != null && srcContext != tempContext) {
               srcContext.free();
            }

            // Release the remote context back to the pool if it was from a
            // driver's pool.
            cleanupRemoteContext();
         }
      }
   }

   class AddAssociationProcessor extends OperationProcessor {

      AddAssociationProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         // No makeCall: the association is written through Association with the base context,
         // using the operation's text as the association value and state 1.
         super.process(output, ndOp, entry, strClass);

         if (entry == null) {
            throw new VRDException(Errors.E_XDS_ELEMENT_MISSING_ATTR, ndOp.getNodeName(), "dest-dn");
         }
         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(13,
                                                  ndOp, 2);
         }
         Association.addAssociation(context, trusteeDN, entry,
                                    XdsUtil.getChildText(ndOp), 1);
      }
      protected void doJClientCall() throws JCException, VRDException {}
   }

   class RemoveAssociationProcessor extends OperationProcessor {

      RemoveAssociationProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);
         if (driver != null) {
            logEvents.clear();
            logEvents = 
               Events.getOperationEvents(14,
                                         ndOp, 2);
         }
         // The entry is not used; Association.modifyAssociation looks the link up by the
         // operation's text and removes it by passing no new value with state 0.
         Association.modifyAssociation(context, trusteeDN,
                            XdsUtil.getChildText(ndOp), null, 0);
      }
      protected void doJClientCall() throws JCException, VRDException {}
   }

   class ModifyAssociationProcessor extends OperationProcessor {

      ModifyAssociationProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);

         Element[] associations = 
            XdsUtil.getChildElementsByTagNameNS(ndOp, null, "association");
         // Exactly two association children are required: the first is the current value and the
         // second the replacement.
         if (associations.length != 2) {
            throw new VRDException(Errors.E_XDS_BAD_ELEMENT_CONTENT, ndOp.getNodeName());
         }

         // The change is logged as a removal of the old value followed by an addition of the new
         // one, using the same event codes as remove-association (14) and add-association (13).
         if (driver != null) {
            // We're running as a driver.  Save the old and new input before
            // we attempt to make any modifications.
            Events.LogEvent logEvent = new Events.LogEvent(
                         14,
                         strDN,
                         1L,
                         "DirXML-Associations",
                         XdsUtil.getChildText(associations[0]), 
                         null,
                         ndOp.getAttributeNS(null, "event-id"), 0L, ndOp);
            logEvents.add(logEvent);

            logEvent = new Events.LogEvent(
                         13,
                         strDN,
                         1L,                         
                         "DirXML-Associations",
                         XdsUtil.getChildText(associations[1]), 
                         null,
                         ndOp.getAttributeNS(null, "event-id"), 0L, ndOp);
            logEvents.add(logEvent);
         }

         Association.modifyAssociation(context, trusteeDN,
                         XdsUtil.getChildText(associations[0]),
                         XdsUtil.getChildText(associations[1]), 1);
      }

      protected void doJClientCall() throws JCException, VRDException {}
   }

   class StatusProcessor extends OperationProcessor {

      StatusProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);
         // Passes the status element to StatusLog; nothing is written to the directory and no
         // output is added.
         StatusLog.log(ndOp);
      }
      
      protected void doJClientCall() throws JCException, VRDException {}
   }

   // Process a query-schema operation
   class QuerySchemaProcessor extends OperationProcessor {

      QuerySchemaProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);

         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(15, 
                                                  ndOp, 2);
         }
         makeCall();
      }

      protected void doJClientCall() throws JCException, VRDException {
         // Writes the directory schema into output through NDSReader, using tempContext.
         NDSReader.readSchema(tempContext, output);
      }
   }

   // Process a check-password operation
   class CheckPasswordProcessor extends OperationProcessor {

      protected String passwordValue;

      CheckPasswordProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);

         // The element's child text is the password to verify against the trustee object, not
         // against the entry.
         passwordValue = XdsUtil.getChildText(ndOp);

         if (trusteeDN == null) {
            throw new VRDException(Errors.E_XDS_NO_DRIVER, ndOp.getNodeName());
         }

         if (driver != null) {
            logEvents.clear();
            logEvents = Events.getOperationEvents(17,
                                                  ndOp, trusteeDN,
                                                  2);
         }

         makeCall();
      }

      /**
       * Positions tempContext on the trustee object itself and verifies the password there; with a
       * driver the base key pair stays locked during verification. A mismatch becomes
       * E_XDS_INVALID_PASSWORD.
       */
      protected void doJClientCall() throws JCException, VRDException {
         // get trustee handle based on trusteeDN
         tempContext.nameToID(1, trusteeDN);
         // Lock the driver's key pair while verifying the password.
         if (driver != null) {
            driver.registry.lockBaseKeyPair();
         }
         
         try {
            if (!tempContext.verifyPassword(passwordValue)) {
               throw new VRDException(Errors.E_XDS_INVALID_PASSWORD, ndOp.getNodeName());
            }
         }
         finally {
            if (driver != null) {
               driver.registry.unlockBaseKeyPair();
            }
         }
      }
   }

   // Process a check-object-password operation
   class CheckObjectPasswordProcessor extends OperationProcessor {

      protected String passwordValue = null;

      CheckObjectPasswordProcessor() {
      }

      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         // The object to check is required, so a missing dest-dn or association fails before
         // anything else happens.
         if (entry == null) {
            throw new VRDException(Errors.E_XDS_NO_OBJECT_SPECIFIED, ndOp.getNodeName());
         }

         super.process(output, ndOp, entry, strClass);

         Element passwordElement = 
           XdsUtil.getFirstChildElementByTagNameNS(ndOp, null, "password");
         if (passwordElement != null) {
            passwordValue = XdsUtil.getChildText(passwordElement);
            if (driver != null) {
               logEvents.clear();
               logEvents = 
                  Events.getOperationEvents(17,
                                            ndOp, 2);
            }
            makeCall();
         } else {
            throw new VRDException(Errors.E_XDS_MISSING_CHILD, ndOp.getNodeName(), "password");
         }
      }

      /**
       * A disabled account fails with E_XDS_ACCOUNT_DISABLED before the password is tried;
       * otherwise a password that does not verify fails with E_XDS_INVALID_PASSWORD.
       */
      protected void doJClientCall() throws JCException, VRDException {
         entry.goTo(tempContext);

         // First check to see if the object is able to login, meaning that
         // it doesn't have the Login Disabled attribute set.
         if (!objectCanLogin(tempContext)) {
            throw new VRDException(Errors.E_XDS_ACCOUNT_DISABLED, ndOp.getNodeName());
         }
         
         // If the object is able to login, then we verify the password.
         if (!tempContext.verifyPassword(passwordValue)) {
            throw new VRDException(Errors.E_XDS_INVALID_PASSWORD, ndOp.getNodeName());
         }
      }

      /**
       * Reads Login Disabled from the entry: true means no login, and a missing value or attribute
       * means login is allowed. Other read errors propagate.
       */
      protected boolean objectCanLogin(JCContext context) throws JCException {
         String attrs[] = new String[] { LOGIN_DISABLED };
         boolean canLogin = false;
         
         try {
            JCValue[] templateValues = JClient.readEntry(context,
                                         1L, new JCReadFilter(false,
                                               new JCTimestamp(), attrs));
            canLogin = !((JCBooleanValue)templateValues[0]).getState();
         } catch (JCException jce) {
            if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE 
                || jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) {
               // The object was never disabled. This is legal.
               canLogin = true;
            }
            else {
               throw jce;
            }
         }
         
         return canLogin;
      }
   }

   // Process a modify-password operation.
   class ModifyPasswordProcessor extends OperationProcessor {
      String newPassword;
      String oldPassword;

      ModifyPasswordProcessor() {
      }

      /**
       * Reads optional old-password and password children; with no password child the operation
       * does nothing and process reports success.
       */
      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         super.process(output, ndOp, entry, strClass);
         oldPassword = null;
         newPassword = null;

         Element oldPasswordElement = 
              XdsUtil.getFirstChildElementByTagNameNS(ndOp, null, "old-password");

         if (oldPasswordElement != null) {
            oldPassword = XdsUtil.getChildText(oldPasswordElement);
         }
         Element newPasswordElement = 
              XdsUtil.getFirstChildElementByTagNameNS(ndOp, null, "password");
         if (newPasswordElement != null) {
            newPassword = XdsUtil.getChildText(newPasswordElement);
         }

         if (newPassword != null) {
            if (driver != null) {
               logEvents.clear();
               logEvents = 
                  Events.getOperationEvents(18,
                                            ndOp, 2);
            }
            makeCall();
         }
      }

      protected void doJClientCall() throws JCException, VRDException {
         entry.goTo(tempContext);

         // Verify that this trustee has the privs to set the password.
         // If the trustee is null or empty, then no check is made.
         try {
           // The password may be set when no trustee is configured or when MiscDS confirms the
           // trustee manages this entry's password; otherwise the error names changePassword or
           // generateKeyPair, depending on whether an old password was given.
           if (trusteeDN == null || trusteeDN.length() == 0 ||
               MiscDS.trusteeManagesPassword(tempContext, 
                       entry.getEntryID(), 
                       DDSServ.getLocalEntryID(trusteeDN))) {
            
               // If an old password exists, try a change password first;
               // if that fails with -602, generate the key instead.
               if (!isPasswordSameAsExisting()) {
                  // Setting is skipped when isPasswordSameAsExisting finds the new password
                  // already in effect.
                  tracer.trace(MODIFYING_PASSWORD_FOR_ENTRY, messageSource, 
                               strDN);
                  
                  if (oldPassword != null) {
                     try {
                        // With an old password, a normal change is tried first; ERR_NO_SUCH_VALUE
                        // falls back to generating a key pair with the new password, and any other
                        // error propagates.
                        tempContext.changePassword(oldPassword, newPassword);
                     }
                     catch (JCException jce) {
                        if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_VALUE) {
                           throw jce;
                        }
                        tempContext.generateKeyPair(newPassword);
                     }
                  }
                  else {
                     tempContext.generateKeyPair(newPassword);
                  }
               } else {
                  tracer.trace(OPTIMIZE_PASSWORD, messageSource);
               }
               
           } else {
               String param = (oldPassword == null) ? "generateKeyPair" : "changePassword";
               throw new JCException(param, DSErr.ERR_NO_ACCESS);
           }
        } catch (DSErr dse) {
           // A DSErr from the management check or the local ID lookup is rethrown as a
           // JCException, which makeCall turns into a VRDException.
           throw new JCException(dse.getCode());
        }
     } 
     
     /**
      * This method compares the new password to the existing nspmDistributionPassword,
      * and if they match, verifies it against the object.
      */
      protected boolean isPasswordSameAsExisting() {
         // Any failure, including a missing stored password, yields false, so the password is set
         // as usual.
         boolean result = false;
         try {
            SPMAgent.SPMPassword spmPassword = SPMAgent.getSPMDistPassword(
                                                     "Agent Dirxml",
                                                     trusteeEntryID, 
                                                     entry.getEntryID(), 0L);
            // If the value of the nspmDistributionPassword was the same as the
            // new password, then we'll verify the password against the
            // object.  If it matches, then we can avoid the set.
            if (spmPassword.getValue() != null &&
                spmPassword.getValue().equals(newPassword)) {
               if (tempContext.verifyPassword(newPassword)) {
                  result = true;
               }
            }
         }
         // Ignore any exceptions.
         catch (Throwable t) {}
         return result;
      }
   }

   // Process a get-named-password operation
   class GetNamedPasswordProcessor extends OperationProcessor {

      GetNamedPasswordProcessor() {
      }

      /**
       * Returns the value of a driver named password whose key is the operation element's text. It
       * needs a driver and appends the result as a password element directly under output, without
       * touching the directory.
       */
      protected void process(Element output,
                             Element ndOp,
                             Entry entry,
                             String strClass) throws VRDException {
         String passwordName = XPathUtil.getNodeValue(ndOp);
         if ((passwordName == null) || (passwordName.length() == 0))
            throw new VRDException(Errors.E_COMMAND_MISSING_PASSWORD_KEY);

         if (driver != null) {
            logEvents.clear();
            logEvents =
               Events.getOperationEvents(45,
                                         ndOp, 2);
         }
         // Without a driver there is no registry to read named passwords from, so the operation
         // fails here.
         if (driver == null)
            throw new VRDException(new IllegalStateException(
                                   "get-named-password requires a driver"));
         String password = driver.registry.getNamedPassword(passwordName);

         Document doc = output.getOwnerDocument();
         Element pwdElement = doc.createElementNS(null, "password");
         output.appendChild(pwdElement);
         Text text = doc.createTextNode(password);
         pwdElement.appendChild(text);
      }

      protected void doJClientCall() throws JCException, VRDException {
      }
   }
   
   /**
    * Used to facilitate the parsing between the raw XML document and the SPM interface.
    */
   protected class SPMPasswordOperation {
      /**
       * The password parsed from the value element, or null for operation codes other than 0, 2,
       * 3, 4 and 5.
       */
      private final SPMAgent.SPMPassword password;
      private final boolean remove;
      private final String assocValue;
      private final String srcDN;
      private final String destDN;
      private final String className;
      /**
       * 8 when the enclosing attribute element has enforce-password-policy="false", otherwise 0;
       * passed unchanged to setSPMDistPassword.
       */
      private final long setFlags;
      
      /**
       * Captures the password for the operation code and the identifiers of the enclosing
       * operation element for a possible write-back. Codes 0, 2, 4 and 5 keep the password as a
       * set; code 3 keeps it marked as a removal; every other code records a removal with no
       * password.
       */
      SPMPasswordOperation(Element value, long operation) {
         switch ((int) operation) {
            case 0:
            case 2:
            case 4:
            case 5:
               password = SPMAgent.SPMPassword.construct(value);
               remove = false;
               break;
            case 3:
               password = SPMAgent.SPMPassword.construct(value);
               remove = true;
               break;
            default:
               password = null;
               remove = true;
               break;
         }         
         
         // Look to see if the element contains the enforce-password-policy
         // attribute. If it's false, then we'll set flag 8 on the SPM set.
         Element attrElement = (Element)value.getParentNode();         
         // Go one level up unless the parent is an add-attr
         if ((attrElement != null) && 
             (!attrElement.getNodeName().equals("add-attr"))) {
            // For value under add-value or remove-value the attribute element is the grandparent
            // (modify-attr); for value directly under add-attr it is the parent.
            attrElement = (Element)attrElement.getParentNode();
         }
         if ((attrElement != null) && 
             attrElement.getAttributeNS(null, "enforce-password-policy").equals("false")) {
            setFlags = 8L;
         }
         else {
            setFlags = 0L;
         }
         
         // The parent of the attribute element is the add or modify element whose association,
         // src-dn, dest-dn and class-name feed the write-back built by resetAppPassword.
         Element opElement = (Element)attrElement.getParentNode();
         
         if (opElement != null) {
            assocValue = XdsUtil.getAssociationValue(opElement);
            srcDN = opElement.getAttributeNS(null, "src-dn");
            destDN = opElement.getAttributeNS(null, "dest-dn");
            className = opElement.getAttributeNS(null, "class-name");
         } else {
            assocValue = null;
            srcDN = null;
            destDN = null;
            className = null;
         }
      }
      
      SPMAgent.SPMPassword getPassword() {
         return password;
      }
      
      long getSetFlags() {
         return setFlags;
      }
      
      String getAssociation() {
         return assocValue;
      }
      
      String getSrcDN() {
         return srcDN;
      }
      
      String getDestDN() {
         return destDN;
      }
      
      String getClassName() {
         return className;
     }
     
      boolean isRemove() {
         return remove;
      }
   }

   /**
    * Use to facilitate the parsing between the raw XML document and the SAS interface.
    */
   protected class SimplePasswordOperation {
      private final SPMAgent.SimplePassword password;
      
      /**
       * Codes 0, 2, 4 and 5 carry a password to set; any other code leaves it null, so
       * processSimplePassword only deletes the existing password.
       */
      SimplePasswordOperation(Element value, long operation) {
         switch ((int) operation) {
            case 0:
            case 2:
            case 4:
            case 5:
               password = SPMAgent.SimplePassword.construct(value);
               break;
            default:
               password = null;
               break;
         }         
      }
      
      SPMAgent.SimplePassword getPassword() {
         return password;
      }
   }
}
