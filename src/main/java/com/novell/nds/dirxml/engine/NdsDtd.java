package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Constants from the DirXML DTD file.
 *
 * These are the element, attribute and value names used in DirXML
 * documents.  Names that are also needed as qualified names have an
 * ExpandedQName equivalent prefixed with EX_.
 */
public final class NdsDtd
{
  
  /************************************************************************
   * Localized message strings.
   ***********************************************************************/

  /** Message source. */
  protected static LocalizedMessageSource messageSource = new LocalizedMessageSource(NdsDtd.class.getName());
  
  // Localized severity levels. 
  protected static final String LOC_SUCCESS = "ndt_suc";
  protected static final String LOC_RETRY   = "ndt_ret";
  protected static final String LOC_WARNING = "ndt_war";
  protected static final String LOC_ERROR   = "ndt_err";
  protected static final String LOC_FATAL   = "ndt_fat";  
  /**
   * This key is the fallback for level numbers outside LOC_LEVEL_MAP.
   */
  protected static final String LOC_UNKNOWN = "ndt_ukn";

  /************************************************************************
  /* VENDOR CONTACTS 
   ***********************************************************************/

  /***
   * Vendor contact written into the source element.
   */
  public static final String CURRENT_CONTACT = "Example Vendor";
  
  /**
   * This becomes the text content of the product element in each document from createDoc.
   */
  public static final String VRDRIVER_PROD_NAME = "DirXML";
  
  /**
   * This runs once while the class is being loaded, so the manifest is read before any document is
   * built. Every later createDoc call reuses this value.
   */
  public static final String VRDRIVER_PROD_VER = getVersionFromManifest();
    
  /** Real DTD version.
   * <P>
   * The actual source DTD.
   */
  public static final String ACTUAL_DTD_VERSION = "nds.dtd";  

  /************************************************************************
   * Types 
   * <P>
   * The association values are used as the state attribute of the
   * &lt;association> element.
  ***********************************************************************/
   
  public static final String NOT_ASSOCIATED = "not-associated";
  /**
   * createAssociationElement can produce all of these except not-associated.
   */
  public static final String ASSOCIATED     = "associated";
  public static final String DISABLED       = "disabled";
  public static final String MIGRATE        = "migrate";
  public static final String PENDING        = "pending";
  public static final String MANUAL         = "manual";
  
  public static final String ENTRY        = "entry";
  public static final String SUBORDINATES = "subordinates";
  public static final String SUBTREE      = "subtree";

  /** Operation status levels. */
  public static final String SUCCESS = "success";
  public static final String RETRY   = "retry";
  public static final String WARNING = "warning";
  public static final String ERROR   = "error";
  public static final String FATAL   = "fatal";
  
  /** Numeric status levels, used as indexes into LEVEL_MAP. */
  public static final int SL_SUCCESS = 0;
  /**
   * These values must stay equal to the positions of the matching names in LEVEL_MAP and
   * LOC_LEVEL_MAP, which are filled in the same order.
   */
  public static final int SL_RETRY   = 1;
  public static final int SL_WARNING = 2;
  public static final int SL_ERROR   = 3;
  public static final int SL_FATAL   = 4;

  /**
   * This is the level name for anything outside LEVEL_MAP. It is not itself in that array.
   */
  public static final String UNKNOWN = "unknown";

  /**
   * This is deliberately outside the LEVEL_MAP range, so both getLevelString and
   * getLocalizedLevelString send it to their unknown fallbacks.
   */
  public static final int SL_UNKNOWN = Integer.MAX_VALUE;
  
  /** Booleans. */
  public static final String TRUE  = "true";
  public static final String FALSE = "false";

  /** Defaulted value. */
  public static final String DEFAULT = "default";

  /** XML document type. */
  public static final String XML = "xml";

  /** Document root.
   * <P>
   * Documents built by createDoc are rooted on an element of this name.
   */
  public static final String ROOT = "nds";
  
  /** NDS root type. */
  public static final String NDS = "nds";
  
  /** Root element version attributes. */
  public static final String ROOT_NDS_VER = "ndsversion";
  public static final String ROOT_DTD_VER = "dtdversion";
  
  /** Version values written to the root element. */
  public static final String CURRENT_NDS_VER = "8.x";
  /**
   * These values go into the ndsversion and dtdversion attributes of every root built by
   * createDoc.
   */
  public static final String CURRENT_DTD_VER = "3.5";

  /** Instructs not to modify data. */
  public static final String DO_NOT_MODIFY = "do-not-modify";  
  
  /************************************************************************
  /* DOCUMENT HEADER ELEMENTS
  ***********************************************************************/
  
  /** Source header.
   * <P>
   * This supplies information about the caller.
   */
  public static final String SOURCE = "source";

  /** Product element.
   * <P>
   * This contains originator product information.
   */
  public static final String PRODUCT = "product";
  
  /** Product version.
   * <P>
   * Used as an attribute of PRODUCT.
   */
  public static final String PRODUCT_VER = "version";
  
  /** Product ASN1 ID.
   * <P>
   * Used as an attribute of PRODUCT.
   */
  public static final String PRODUCT_ASN1 = "asn1id";

  /** Contact element.
   * <P>
   * This contains vendor contact information.
   */
  public static final String CONTACT = "contact";
   
  /** Input header. */
  public static final String INPUT = "input";
  
  /** Output header. */
  public static final String OUTPUT = "output";

  /************************************************************************
  /* OPTIONAL PARAMETER SUPPORT ELEMENTS
  ***********************************************************************/
  
  public static final String VALUE         = "value";
  
  public static final String TYPE            = "type";
  
  public static final String ASSOCIATION_REF = "association-ref";
  
  public static final String COMPONENT       = "component";
  
  public static final String NAME            = "name";
  
  public static final String TIMESTAMP       = "timestamp";
  
  /** Association element. */
  public static final String ASSOCIATION       = "association";
  
  public static final String STATE             = "state";

  /************************************************************************
  /* QUERY ELEMENTS
  ***********************************************************************/
  public static final String PARENT           = "parent";
  public static final String QUERY            = "query";
  public static final String QUERY_EX         = "query-ex";
  public static final String DEST_DN          = "dest-dn";
  public static final String DEST_ENTRY_ID    = "dest-entry-id";
  public static final String SCOPE            = "scope";
  public static final String EVENT_ID         = "event-id";
  public static final String MAX_RESULT_COUNT = "max-result-count";
  public static final String CANCEL           = "cancel";

  public static final String QUERY_TOKEN         = "query-token";
  
  /************************************************************************
  /* <query-schema>
  ***********************************************************************/
  public static final String QUERY_SCHEMA = "query-schema";
  public static final String SEARCH_CLASS = "search-class";
  public static final String CLASS_NAME   = "class-name";
  public static final String SEARCH_ATTR  = "search-attr";
  public static final String ATTR_NAME    = "attr-name";

  /************************************************************************
  /* BASIC PROTOCOL COMMANDS
  /* <add>,<rename>,<move>,<modify>,<delete>,<modify-password>
  ***********************************************************************/
  public static final String READ_ATTR    = "read-attr";
  public static final String READ_PARENT  = "read-parent"; 
  public static final String ADD          = "add";         
  public static final String SRC_DN       = "src-dn";
  public static final String QUALIFIED_SRC_DN = "qualified-src-dn";
  public static final String SRC_ENTRY_ID = "src-entry-id";
  public static final String TEMPLATE_DN  = "template-dn"; 
  public static final String ADD_ATTR     = "add-attr";    
  public static final String DELETE       = "delete";      
  public static final String MODIFY       = "modify";      

  // Modification reasons.
  public static final String FROM_MERGE = "from-merge";
  public static final String FROM_RESET = "from-reset";
  public static final String FROM_MOVE  = "from-move";
  
  public static final String MODIFY_ATTR  = "modify-attr"; 
  public static final String REMOVE_ALL_VALUES = "remove-all-values";
  public static final String REMOVE_VALUE = "remove-value";
  public static final String ADD_VALUE    = "add-value";
  public static final String MODIFY_PASSWORD = "modify-password";
  public static final String OLD_PASSWORD = "old-password";
  public static final String RENAME       = "rename";    
  public static final String NEW_NAME     = "new-name";    
  public static final String OLD_SRC_DN   = "old-src-dn"; 
  public static final String QUALIFIED_OLD_SRC_DN = "qualified-old-src-dn"; 
  public static final String REMOVE_OLD_NAME  = "remove-old-name";
  public static final String MOVE         = "move"; 

  /** Instance command. */
  public static final String INSTANCE         = "instance";
  public static final String ATTR             = "attr";
  
  /** Resync request and its starting time. */
  public static final String REQUEST_RESYNC   = "request-resync";
  public static final String STARTING_TIME    = "starting-time";
  
  /************************************************************************
  /* <output>
  ***********************************************************************/

  /** Status element and its attributes. */
  public static final String STATUS           = "status";
  public static final String LEVEL            = "level";
  public static final String CODE             = "code";
  public static final String DESCRIPTION      = "description";
  public static final String ENCODED_DATA      = "encoded-data"; 

  /************************************************************************
  /* <application>
  ***********************************************************************/
  public static final String MODULE         = "module";
  public static final String OBJECT_DN      = "object-dn";
  
  /************************************************************************
  /* APPLICATION Elements
  ***********************************************************************/
  
  public static final String APPLICATION          = "application";
  public static final String REMOTELOADER         = "remoteloader";
      
  /** Application elements */
  public static final String APP_GENERAL            = "app-general";
  public static final String APP_AUTHENTICATION     = "app-authentication";
  public static final String APP_CONNECTION         = "app-connection";  
      
  public static final String DRIVER_GENERAL         = "driver-general";
  public static final String DRIVER_STATUS          = "driver-status";
  public static final String PASSWORD_SET_OPERATION = "password-set-operation";
  
  /** Application-intent operations */
  public static final String ADD_ASSOCIATION         = "add-association";
  public static final String MODIFY_ASSOCIATION      = "modify-association";
  public static final String REMOVE_ASSOCIATION      = "remove-association";
  public static final String INIT_PARAMS             = "init-params";
  public static final String CHECK_PASSWORD          = "check-password";
  public static final String CHECK_OBJECT_PASSWORD   = "check-object-password";
  public static final String GET_NAMED_PASSWORD      = "get-named-password";

  /** Authentication info elements */
  public static final String AUTHENTICATION_INFO = "authentication-info";
  public static final String SERVER              = "server";
  public static final String USER                = "user";
  public static final String PASSWORD            = "password";
    
  /** DRIVER_FILTER Elements */
  public static final String DRIVER_FILTER  = "driver-filter";
  public static final String ALLOW_CLASS    = "allow-class";
  public static final String ALLOW_ATTR     = "allow-attr";

  public static final String PUBLISHER    = "publisher";
  public static final String SUBSCRIBER   = "subscriber";
  public static final String DRIVER       = "driver";

  /** SCHEMA_DEF Elements */
  public static final String SCHEMA_DEF  = "schema-def";
  public static final String HIERARCHICAL = "hierarchical";
  public static final String APPLICATION_NAME = "application-name";
  
  /** CLASS_DEF Elements */
  public static final String CLASS_DEF  = "class-def";
  public static final String CONTAINER  = "container";

  /** ATTR_DEF Elements */
  public static final String ATTR_DEF    = "attr-def";
  public static final String REQUIRED    = "required";
  public static final String NAMING      = "naming";
  public static final String MULTI_VALUED = "multi-valued";
  public static final String CASE_SENSITIVE = "case-sensitive";
  public static final String SYNC         = "sync";
  public static final String CLASS_ID     = "class-id";
  public static final String READ_ONLY    = "read-only";
      
  /** DN format Elements */
  public static final String DN_FORMAT     = "dn-format";
  public static final String DN_DELIMS     = "dn-delims";
  public static final String SLASH         = "slash";
  public static final String DOT           = "dot";
  public static final String LDAP          = "ldap";
  public static final String QSLASH        = "qualified-slash";
  public static final String QDOT          = "qualified-dot";
  
  public static final String GENERATED_PASSWORD = "generated-password";
      
  public static final String MATCHING_RULES = "matching-rules";

  /** Rule Elements */
  public static final String MATCHING_RULE   = "matching-rule";
  public static final String PLACEMENT_RULES = "placement-rules";
  public static final String PLACEMENT_RULE  = "placement-rule";

  public static final String MATCH_CLASS       = "match-class";
  public static final String MATCH_ATTR        = "match-attr";
  public static final String MATCH_PATH        = "match-path";
  public static final String COPY_NAME         = "copy-name";
  public static final String COPY_PATH         = "copy-path";
  public static final String COPY_PATH_SUFFIX  = "copy-path-suffix";
  public static final String COPY_ATTR         = "copy-attr";
  
  public static final String PLACEMENT         = "placement";
  public static final String PREFIX            = "prefix";

  /** DN format and name map definitions */
  public static final String SRC_DN_FORMAT  = "src-dn-format";
  public static final String DEST_DN_FORMAT = "dest-dn-format";
  public static final String SRC_DN_DELIMS  = "src-dn-delims";
  public static final String DEST_DN_DELIMS = "dest-dn-delims";
  public static final String ATTR_NAME_MAP  = "attr-name-map";

  public static final String NDS_NAME = "nds-name";
  public static final String APP_NAME = "app-name";

  /** Create rule elements */
  public static final String CREATE_RULES  = "create-rules";
  public static final String CREATE_RULE   = "create-rule";
  public static final String REQUIRED_ATTR = "required-attr";
  public static final String WRITE_BACK    = "write-back";
  public static final String TEMPLATE   = "template";

  /** DRIVER CONFIGURATION DOCUMENT ELEMENTS */
  public static final String DRIVER_CONFIG   = "driver-config";

  /** Driver option elements */
  public static final String DRIVER_OPTIONS     = "driver-options";
  public static final String SUBSCRIBER_OPTIONS = "subscriber-options";
  public static final String PUBLISHER_OPTIONS  = "publisher-options";

  /** Driver state elements */
  public static final String DRIVER_STATE     = "driver-state";
  public static final String SUBSCRIBER_STATE = "subscriber-state";
  public static final String PUBLISHER_STATE  = "publisher-state";

  /** Driver state info */
  public static final String CONFIG_OBJECT = "config-object";
  public static final String DISPLAY_NAME  = "display-name";
  public static final String PASSWORD_REF  = "password-ref";
  
  /** Password policy attribute */
  public static final String VALIDATE_PASSWORD = "enforce-password-policy";

  public static final String FAILED_SYNC     = "failed-sync";
  public static final String OPERATION_DATA  = "operation-data";
  public static final String PROVIDES_SECURE_CHANNEL = "provides-secure-channel";
  
  /** Structured value component names */
  public static final String STRUCTURED       = "structured";
  public static final String SERVERDN         = "serverDn";
  public static final String REMOTEID         = "remoteId";
  public static final String STRING           = "string";
  public static final String CLASSNAME        = "className";
  public static final String COUNTER          = "counter";
  public static final String DN               = "dn";
  public static final String EMAILTYPE        = "eMailType";
  public static final String EMAILADDR        = "eMailAddr";
  public static final String FAXNBR           = "faxNumber";
  public static final String FAXBITCNT        = "faxBitCount";
  public static final String FAXPARM          = "faxParameters";
  public static final String HOLDOBJ          = "holdEntryDn";
  public static final String HOLDAMT          = "holdAmount";
  public static final String INT              = "int";
  public static final String INTERVAL         = "interval";
  public static final String NETTYPE          = "netAddrType";
  public static final String NETADDR          = "netAddr";
  public static final String PROTECTEDNAME    = "protectedName";
  public static final String TRUSTEE          = "trustee";
  public static final String PRIVILEGES       = "privileges";
  public static final String OCTET            = "octet";
  public static final String PATHNAMESPACE    = "nameSpace";
  public static final String VOLUME           = "volume";
  public static final String PATH             = "path";
  public static final String REPLICATYPE      = "replicaType";
  public static final String REPLICANUMBER    = "replicaNumber";
  public static final String COUNT            = "count";
  public static final String STREAM           = "stream";
  public static final String TELEPHONENUMBER  = "teleNumber";
  public static final String TIME             = "time";  
  public static final String TSSECONDS        = "seconds";
  /**
   * This is the same string as REPLICANUMBER, so a lookup by value cannot tell the two apart.
   */
  public static final String TSREPLICNR       = "replicaNumber";
  public static final String TSEVENTID        = "eventId";
 
  /** Driver identification class name. */
  public static final String DRIVER_IDENT_CLASS = "__driver_identification_class__";
  
  /** Driver identifier. */
  public static final String DRIVER_ID = "driver-id";
  
  /** Driver version. */
  public static final String DRIVER_VERSION = "driver-version";
  
  /** Minimum activation version. */
  public static final String MIN_ACTIVATION_VERSION = "min-activation-version";
  
  /** Query-ex support flag. */
  public static final String QUERY_EX_SUPPORTED = "query-ex-supported";

  /** Sensitive data flag. */
  public static final String IS_SENSITIVE = "is-sensitive";
  
  /*************************************************************************/
  
  /***
   * ExpandedQNames in the null namespace for the names above.
   */
  /* BASIC PROTOCOL COMMANDS. */
  public static final ExpandedQName EX_ADD = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ADD);
  public static final ExpandedQName EX_NDS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.NDS);
  public static final ExpandedQName EX_INPUT = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.INPUT);
  public static final ExpandedQName EX_OUTPUT = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.OUTPUT);
  public static final ExpandedQName EX_SUBSCRIBER_OPTIONS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.SUBSCRIBER_OPTIONS);
  public static final ExpandedQName EX_SUBSCRIBER_STATE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.SUBSCRIBER_STATE);
  public static final ExpandedQName EX_REQUEST_RESYNC = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.REQUEST_RESYNC);
  /**
   * Each qualified name is built from the plain name above it, so renaming the string constant
   * also renames the qualified name.
   */
  public static final ExpandedQName EX_MODIFY = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MODIFY);
  public static final ExpandedQName EX_RENAME = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.RENAME);
  public static final ExpandedQName EX_MOVE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MOVE);
  public static final ExpandedQName EX_DELETE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.DELETE);
  public static final ExpandedQName EX_QUERY = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.QUERY);
  public static final ExpandedQName EX_QUERY_EX = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.QUERY_EX);
  public static final ExpandedQName EX_GENERATED_PASSWORD = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.GENERATED_PASSWORD);
  public static final ExpandedQName EX_MODIFY_PASSWORD = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MODIFY_PASSWORD);
  
  public static final ExpandedQName EX_SYNC = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.SYNC);
  
  public static final ExpandedQName EX_STATUS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.STATUS);
  public static final ExpandedQName EX_INSTANCE = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.INSTANCE);

  /* Application-specific defined operations */
  public static final ExpandedQName EX_CHECK_OBJECT_PASSWORD = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.CHECK_OBJECT_PASSWORD);
  public static final ExpandedQName EX_CHECK_PASSWORD        = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.CHECK_PASSWORD);
  public static final ExpandedQName EX_GET_NAMED_PASSWORD    = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.GET_NAMED_PASSWORD);
  
  /* Rule elements */
  public static final ExpandedQName EX_ATTR_NAME_MAP      = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ATTR_NAME_MAP);
  public static final ExpandedQName EX_CREATE_RULES       = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.CREATE_RULES);
  public static final ExpandedQName EX_PLACEMENT_RULES    = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.PLACEMENT_RULES);
  public static final ExpandedQName EX_MATCHING_RULES     = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MATCHING_RULES); 
  
  /* Attribute and value elements */  
  public static final ExpandedQName EX_REMOVE_ALL_VALUES = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.REMOVE_ALL_VALUES);
  public static final ExpandedQName EX_REMOVE_VALUE      = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.REMOVE_VALUE);
  public static final ExpandedQName EX_ADD_VALUE         = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ADD_VALUE);
  public static final ExpandedQName EX_VALUE             = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.VALUE);
  public static final ExpandedQName EX_COMPONENT         = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.COMPONENT);
  public static final ExpandedQName EX_MODIFY_ATTR = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MODIFY_ATTR);
  public static final ExpandedQName EX_ADD_ATTR = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ADD_ATTR);
  public static final ExpandedQName EX_ATTR = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ATTR);
  public static final ExpandedQName EX_OPERATION_DATA = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.OPERATION_DATA);
  public static final ExpandedQName EX_ADD_ASSOCIATION   = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.ADD_ASSOCIATION);
  public static final ExpandedQName EX_REMOVE_ASSOCIATION = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.REMOVE_ASSOCIATION);
  public static final ExpandedQName EX_MODIFY_ASSOCIATION = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.MODIFY_ASSOCIATION);
  public static final ExpandedQName EX_QUERY_SCHEMA = new ExpandedQName(NamespaceName.NULL_NAMESPACE, NdsDtd.QUERY_SCHEMA);
  
  /** Constructs an NDS document.
   * <P>
   * The document root carries the NDS and DTD versions and a source
   * element with the product name, product version and vendor contact.
   * An element of the given type is appended to the root.
   *
   * @param strType type of the element appended to the root.
   * @return the appended element.
   */
  public static Element createDoc( String strType )
  {
    // Each call starts a new document, so separate calls never share a tree.
    Document ndsDoc = DocumentFactory.newDocument();

    // The root and all header elements use the null namespace, matching the EX_ qualified names.
    Element rootElement = ndsDoc.createElementNS( null, NdsDtd.ROOT );
    // The NDS and DTD version attributes are written on every root built here.
    rootElement.setAttributeNS( null, NdsDtd.ROOT_NDS_VER, NdsDtd.CURRENT_NDS_VER );
    rootElement.setAttributeNS( null, NdsDtd.ROOT_DTD_VER, NdsDtd.CURRENT_DTD_VER);
    ndsDoc.appendChild(rootElement);

    Element source = ndsDoc.createElementNS( null, NdsDtd.SOURCE );
    rootElement.appendChild(source);

    Element product = ndsDoc.createElementNS( null, NdsDtd.PRODUCT );
    // The version attribute holds the manifest value, or "?.?.?.?" when the manifest could not be
    // read.
    product.setAttributeNS( null, NdsDtd.PRODUCT_VER, VRDRIVER_PROD_VER);
    source.appendChild(product);
    product.appendChild(ndsDoc.createTextNode(VRDRIVER_PROD_NAME));

    Element contact = ndsDoc.createElementNS( null, NdsDtd.CONTACT );
    source.appendChild(contact);
    contact.appendChild(ndsDoc.createTextNode(CURRENT_CONTACT));

    // strType becomes the element's local name, so it must be a legal XML name.
    Element modification = ndsDoc.createElementNS( null, strType);
    rootElement.appendChild(modification);

    // The caller gets the element appended to the root, not the document, and reaches the document
    // through getOwnerDocument().
    return(modification);
  } //createDoc(String)

  /**
   * Create an association element containing value with the given
   * state.  The element is created in the given document but not
   * appended.  States 0 to 4 map to disabled, associated, pending,
   * manual and migrate; other values set no state attribute.
   *
   * @param doc document that owns the new element
   * @param value associated text value, or null for none
   * @param state constant state value
   * @return association element
   */
  public static Element createAssociationElement(
                          Document doc,
                          String value,
                          int state)
  {
    // The element is created in doc but left detached, so the caller has to append it.
    Element assoc = doc.createElementNS( null, NdsDtd.ASSOCIATION );
    String stateString = null;
    // The cases reuse the SL_ status constants only for their numbers 0 to 4, so the mapping is 0
    // disabled, 1 associated, 2 pending, 3 manual, 4 migrate. For example, passing SL_RETRY (1)
    // gives state="associated". Changing an SL_ value changes which association state that number
    // yields.
    switch(state) {
    case SL_SUCCESS:
      stateString = NdsDtd.DISABLED;
      break;
    case SL_RETRY:
      stateString = NdsDtd.ASSOCIATED;
      break;
    case SL_WARNING:
      stateString = NdsDtd.PENDING;
      break;
    case SL_ERROR:
      stateString = NdsDtd.MANUAL;
      break;
    case SL_FATAL:
      stateString = NdsDtd.MIGRATE;
      break;
    }
    // Any state outside 0 to 4, SL_UNKNOWN included, leaves stateString null, and the element then
    // has no state attribute at all rather than "not-associated".
    if (stateString != null) {
      assoc.setAttributeNS( null, NdsDtd.STATE, stateString);
    }
    // A null value leaves the element with no text content.
    if (value != null) {
      assoc.appendChild(doc.createTextNode(value));
    }
    return(assoc);
  } //createAssociationElement(Document, String, int)

  /** 
   * Creates an output document holding a status element built from
   * the given parameters.
   *
   * @param t exception from which the element will be constructed.
   * @param opData operation data to be added or null.
   * @return the output document holding the status element
   */
  public static Document createStatusDocument(
                                 Throwable t,
                                 OperationData opData)
  {
    Element output = NdsDtd.createDoc(NdsDtd.OUTPUT);
    addStatusElement(output, t, opData);
    // createDoc returns the output element, so the document is taken from its owner.
    return(output.getOwnerDocument());
  } //createStatusDocument(Throwable, OperationData)
  
  /** 
   * Creates an output document holding a status element built from
   * the given parameters.
   *
   * @param level severity level
   * @param opData operation data
   * @param message message to be added to the status element
   * @return the output document holding the status element
   */
  public static Document createStatusDocument(
                                 int level,
                                 OperationData opData,
                                 String message)
  {
    Element output = NdsDtd.createDoc(NdsDtd.OUTPUT);
    addStatusElement(output, level, opData, message);
    // This is the same pattern as the Throwable overload: the owner document of the output
    // element.
    return(output.getOwnerDocument());
  } //createStatusDocument(int, OperationData, String)
  
  /** 
   * Creates a status element from the given exception and appends it
   * to the given parent.
   *
   * @param parent the parent element to which the new status element will
   * be added.
   * @param t exception from which the element will be constructed.
   * @param opData operation data to be added or null.
   */
  public static void addStatusElement(
                                 Element parent,
                                 Throwable t,
                                 OperationData opData)
  {
    // Convert if necessary to get the severity for the status element.
    if (!(t instanceof VRDException)) {
      // Wrapping guarantees t is a VRDException from here on, so the cast in the call below cannot
      // fail. A non-VRDException gets whatever severity the wrapper assigns.
      t = new VRDException(t);
    }
    
    // Get the toString() version of the exception if no message was thrown
    String message = t.getLocalizedMessage();
    // An exception with a null or empty message still leaves some text in the status element,
    // taken from its toString().
    if (message == null || message.length() == 0) {
      message = t.toString();
    }
    
    // Set the status element with the given parameters.
    addStatusElement(parent, 
                     ((VRDException)t).getSeverity(),
                     opData,
                     message);
  } //addStatusElement(Element, Throwable, OperationData)
  
  /** 
   * Creates a status element from the given parameters and appends it
   * to the given parent.
   *
   * @param parent the parent element to which the new status element will
   * be added.
   * @param level severity level
   * @param opData operation data
   * @param message message to be added to the status element
   */
  public static void addStatusElement(
                                 Element parent,
                                 int level,
                                 OperationData opData,
                                 String message)
  {
    Document doc = parent.getOwnerDocument();
    Element status = doc.createElementNS(null, NdsDtd.STATUS);
    parent.appendChild(status);
    // An out-of-range level still produces a level attribute, with the value "unknown".
    status.setAttributeNS(null, NdsDtd.LEVEL, getLevelString(level));
    // event-id is written only when opData exists and has a non-null operation ID.
    if (opData != null) {
      if (opData.getOperationID() != null) {
        status.setAttributeNS(null, NdsDtd.EVENT_ID,
                              opData.getOperationID());
      }
    }
    // The message text is appended before any operation data element, so it always comes first
    // among the status element's children.
    status.appendChild(doc.createTextNode(message));
    
    if (opData != null){
      if (opData.getOpData() != null){
        // The result is created against doc, the status element's own document, and is appended
        // after the message text.
        Element tmp = (Element) XdsUtil.cloneSubtree(doc, opData.getOpData());
        status.appendChild( tmp );
        // Namespace declarations are added only once the subtree sits under the status element.
        DOMUtil.addNamespaceDecls( tmp );
      }
    }
  } //addStatusElement(Element, int, OperationData, String)
  
  /** 
   * Returns the numerical Severity of a status element.  
   * 
   * @param statusElement element to be evaluated.
   */
  public static int getStatusLevel(Element statusElement) {
    // An absent or unrecognized level attribute gives SL_UNKNOWN rather than an error.
    return(getLevelInt(statusElement.getAttributeNS(null, NdsDtd.LEVEL)));
  } //getStatusLevel(Element)

  /** 
   * Returns the NdsDtd String for the given Severity integer.  
   * 
   * @param levelInt integer level of the status element.
   */
  public static String getLevelString(int levelInt) {
    try {
      // Any index outside 0 to 4 falls into the catch. That covers negatives and SL_UNKNOWN
      // (Integer.MAX_VALUE). For example, getLevelString(7) returns "unknown".
      return(LEVEL_MAP[levelInt]);
    }
    catch (ArrayIndexOutOfBoundsException ae) {
      return (NdsDtd.UNKNOWN);
    }
  } //getLevelString(int)
  
  /** 
   * Returns the localized message string for the given Severity integer.
   * 
   * @param statusLevel integer level of the status element.
   */
  public static String getLocalizedLevelString(int statusLevel) {
    String id;
    try {
      // Indexes outside LOC_LEVEL_MAP use LOC_UNKNOWN, so SL_UNKNOWN produces the localized
      // unknown text.
      id = LOC_LEVEL_MAP[statusLevel];
    }
    catch (ArrayIndexOutOfBoundsException e) {
      id = LOC_UNKNOWN;
    }
    // The value returned is the message source's text for the key, not the key itself.
    return(messageSource.getMessageString(id));
  } //getLocalizedLevelString(int)

  /** 
   * Returns the Severity integer for the given NdsDtd String.
   * 
   * @param levelStr level String as contained in a status element.
   */
  public static int getLevelInt(String levelStr) {
    // The position of a name in LEVEL_MAP is its numeric level. Reordering that array changes the
    // numbers in both directions and puts it out of step with the SL_ constants and LOC_LEVEL_MAP.
    for (int i=0;i < LEVEL_MAP.length;i++) {
      if (LEVEL_MAP[i].equals(levelStr)){
        return (i);
      }
    }
    // A null, missing or unrecognized level string matches no entry and ends up here. "unknown"
    // also lands here, because it is not in LEVEL_MAP. So getLevelString(getLevelInt(x)) yields
    // "unknown" for any such x.
    return(SL_UNKNOWN);
  } //getLevelInt(String)
  
  /** Reads the product version written into the source element.
   * <p>
   * The version is the implementation version from the manifest of
   * the archive holding this class.
   * @return the version, or "?.?.?.?" if it cannot be read.
   */
  private static String getVersionFromManifest()
  {
    // This default is returned whenever the manifest, its main attributes or the implementation
    // version cannot be obtained.
    String version = "?.?.?.?";
    
    try {
      // The literal name must match this class's real name. If it does not, the lookup throws, the
      // catch below swallows it, and the version stays at the default.
      Class c = Class.forName("com.novell.nds.dirxml.engine.NdsDtd");
      // The resource name is relative, so it resolves within this class's own package directory.
      URL url = c.getResource("NdsDtd.class");
    
      // Locate the manifest relative to the class file
      url = new URL(url, "../../../../../META-INF/MANIFEST.MF");
      
      InputStream in = url.openStream();
      Manifest mf;
      try {
        mf = new Manifest(in);
      }
      finally {
        in.close();
      }
      
      Attributes atts = mf.getMainAttributes();
      // Only the main section is read. An absent or empty value keeps the default.
      String value = atts.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
      if (value != null && value.length() != 0) {
        version = value;
      }
    }
    catch (Throwable t) {
              // Ignore any errors; the default version is kept.
    }

    return(version);
  } //getVersionFromManifest()
  
  
  /************************************************************************
   * Names used by constructSuppressionMap to keep sensitive data out
   * of trace output.
   ***********************************************************************/
  
  /** List of the elements that should be suppressed from tracing */
  public static final String SENSITIVE_ELEMENT_NAMES[] = {
    NdsDtd.PASSWORD,
    NdsDtd.CHECK_PASSWORD,
    NdsDtd.OLD_PASSWORD,
  };

  /** Array of attribute elements to be checked for additional elements to
   * suppress.
   */
  public static final String ATTRIBUTE_ELEMENT_NAMES[] = {
    NdsDtd.ADD_ATTR,
    NdsDtd.MODIFY_ATTR,
    NdsDtd.SEARCH_ATTR,
    NdsDtd.ATTR,
  };
  
  /** Construct a tracing entry map using a collection of sensitive attribute
   * names. See {@link Trace_DOMWriter} for information on the entry classes.
   *
   * @param sensitiveAttrNames collection of sensitive attribute names.  An
   * element with any of these values for the attr-name attribute should have
   * its contents suppressed in trace.
   * @return map of element names to {@link Trace_DOMWriter.ElementEntry} objects.
   */
  public static Map constructSuppressionMap (Collection sensitiveAttrNames) {
    // With an empty collection this array has length zero, but the attribute elements below still
    // get entries in the map.
    Trace_DOMWriter.AttributeEntry attrs[] = new Trace_DOMWriter.AttributeEntry[sensitiveAttrNames.size()];
    Iterator it = sensitiveAttrNames.iterator();
    int i =0;
    
    while (it.hasNext()){
      // The iterator must yield no more entries than size() reported, or the array index
      // overflows. Each entry must be a String, or the cast fails.
      attrs[i++] = new Trace_DOMWriter.AttributeEntry(NdsDtd.ATTR_NAME, (String) it.next());
    }
    // There is one slot per listed name, currently 3 + 4 = 7.
    Trace_DOMWriter.ElementEntry elements[] = new Trace_DOMWriter.ElementEntry[SENSITIVE_ELEMENT_NAMES.length + ATTRIBUTE_ELEMENT_NAMES.length];
    
    for (i =0; i < SENSITIVE_ELEMENT_NAMES.length; i++) {
      // Elements named here get no attribute entries, unlike the attribute elements below, which
      // carry attrs.
      elements [i] = new Trace_DOMWriter.ElementEntry(new ExpandedQName ("", SENSITIVE_ELEMENT_NAMES[i]),
                                                      null);
    }
    
    // After the first loop i equals SENSITIVE_ELEMENT_NAMES.length (3), so the attribute entries
    // start at index 3.
    int offset = i;
    
    for (i =0; i < ATTRIBUTE_ELEMENT_NAMES.length; i++) {
      // Every attribute-element entry shares the same attrs array instance.
      elements [i+offset] = new Trace_DOMWriter.ElementEntry(new ExpandedQName ("", ATTRIBUTE_ELEMENT_NAMES[i]),
                                                                   attrs);
    }
    
    // Create the HashMap using the element names as keys
    Map elementMap = new HashMap();
    
    for (i = 0; i < elements.length; i++) {
      // Keys come from each entry's getName(). If two names were equal, the later entry would
      // replace the earlier one. The seven current names are all distinct, so the map has seven
      // keys.
      elementMap.put(elements[i].getName(), elements[i]);
    }
    
    return (elementMap);
  } // constructSuppressionMap(Collection)


// Severity level tables
  
  /** Severity levels.
   * <P>
   * These are the valid values for the LEVEL attribute of the
   * STATUS element type, indexed by the SL_ constants.
   */
  protected static final String[] LEVEL_MAP =
  {
    NdsDtd.SUCCESS,
    NdsDtd.RETRY,
    NdsDtd.WARNING,
    NdsDtd.ERROR,
    NdsDtd.FATAL,
  };
  
  /** Localized Severity levels. */
  protected static final String[] LOC_LEVEL_MAP = {
    NdsDtd.LOC_SUCCESS,
    NdsDtd.LOC_RETRY,
    NdsDtd.LOC_WARNING,
    NdsDtd.LOC_ERROR,
    NdsDtd.LOC_FATAL,
  };

  
}
