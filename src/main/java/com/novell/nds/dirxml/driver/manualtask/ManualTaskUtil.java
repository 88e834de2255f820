package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.ThreadGroupLocal;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.util.Util;

import java.net.InetAddress;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Static helpers only; driver state is read from ThreadGroupLocal under fixed string keys rather
 * than held in fields.
 */
public abstract class ManualTaskUtil 
{
    /**
     * Indexed by the STATUS_* constants below, so the order of these strings must stay in step
     * with their values.
     */
    protected static final String [] STATUS_LEVELS =
    {
        "success",
        "fatal",
        "error",
        "warning",
        "retry"
    };

    /**
     * Each value is an index into STATUS_LEVELS; a new level needs both a constant and a string at
     * that index.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FATAL   = 1;
    public static final int STATUS_ERROR   = 2;
    public static final int STATUS_WARNING = 3;
    public static final int STATUS_RETRY   = 4;

    public static final int TYPE_APP_GENERAL        = 0;
    public static final int TYPE_APP_AUTHENTICATION = 1;
    public static final int TYPE_APP_CONNECTION     = 2;
    public static final int TYPE_DRIVER_GENERAL     = 3;
    public static final int TYPE_DRIVER_STATUS      = 4;

    /**
     * Indexed by the TYPE_* constants; index 5 has a string but no named constant.
     */
    protected static final String [] TYPE_STRINGS =
    {
        "app-general",
        "app-authentication",
        "app-connection",
        "driver-general",
        "driver-status",
        "password-set-operation",
    };

    private ManualTaskUtil()
    {
        // cannot be instantiated
    }

    /**
     * Returns true iff driver configured to use SSL.
     * 
     * @return true iff driver configured to use SSL
     */
    
    public static boolean usingSSL()
    {
        // SSL is inferred from either a KMO name or a keystore name being non-empty; false also
        // when no driver parameters are stored.
        ShimParams dparams = getDriverParams();
        
        if (dparams != null)
        {
            String kmoName = dparams.getStringParam("kmo-name");
            String ksName = dparams.getStringParam("keystore-name");
            
            return ((kmoName != null && kmoName.length() > 0) ||
                    (ksName != null && ksName.length() > 0));
        }
        
        return false;
    }

	/**
	 * This class is used to hold application authentication parameters obtained
	 * from the driver initialization document.
	 */

	public static class AuthenticationParams
	{
		public String authenticationId = null;
		public String applicationPassword = null;
		public String authenticationContext = null;
	}

    /**
     * @return driver parameters
     */

    public static ShimParams getDriverParams()
    {
        // The key must match the one used when the value was stored; a value of another type makes
        // the cast throw.
        return (ShimParams) ThreadGroupLocal.get("driverParameters");
    }

    /**
     * @return authentication parameters
     */

    public static AuthenticationParams getAuthParams()
    {
        return (AuthenticationParams) ThreadGroupLocal.get("driverAuthParameters");
    }

    /**
     * @return driver initialization document
     */

    public static Document getDriverInitDoc()
    {
        return (Document) ThreadGroupLocal.get("driverInitDocument");
    }

    /**
     * @return subscriber initialization document
     */

    public static Document getSubscriberInitDoc()
    {
        return (Document) ThreadGroupLocal.get("subscriberInitDocument");
    }

    /**
     * @return publisher initialization document
     */

    public static Document getPublisherInitDoc()
    {
        return (Document) ThreadGroupLocal.get("publisherInitDocument");
    }

    /**
     * @return version display string from initialization properties
     */

    public static String getBuildString()
    {
        return (String) ThreadGroupLocal.get("buildString");
    }

    /**
     * @return marketing display string from initialization properties
     */

    public static String getMarketingString()
    {
        return (String) ThreadGroupLocal.get("marketingString");
    }

    /**
     * Create a success status document that can be returned by
     * the Shim's execute method to indicate success.
     * 
     * @return XmlDocument representation of the document
     */

    public static XmlDocument createSuccessDocument()
    {
        return createStatusDocument(STATUS_SUCCESS, null);
    }

    /**
     * This is a convenience method that can be called by the Shim
     * to generate an error document to return to the Driver framework.
     * 
     * @param level STATUS_* value
     * @param message message string
     * @return XmlDocument representation of the document
     */

    public static XmlDocument createStatusDocument(int level, String message)
    {
        Element eOutput = createOutputDocument();
        // Always typed driver-general and without an event-id; use addStatusElement directly for
        // other types.
        addStatusElement(eOutput, level, message, null, TYPE_DRIVER_GENERAL);
        return new XmlDocument(eOutput.getOwnerDocument());
    }

    /**
     * Append a status element as the last child of the provided Output
     * element.
     * <p>
     * The status element has the form:
     * <PRE>
     * <status
     *   level="warning"
     *   event-id="1234"
     *   type="app-general">Object 1234 not found</status>
     * </PRE>
     * @param eOutput the output Element to which the status is added
     * @param level to indicate success, fatal, error, warning or
     *   retry
     * @param message the status message
     * @param eventID the event-id
     * @param type to identify the status/error type
     * @return Element to which caller can add auxiliary elements
     */

    public static Element addStatusElement(
        Element eOutput,
        int level,
        String message,
        String eventID,
        int type)
    {
        Document doc = eOutput.getOwnerDocument();
        Element eStatus = doc.createElement("status");
        eOutput.appendChild(eStatus);
        // An out-of-range level throws ArrayIndexOutOfBoundsException after the status element is
        // already appended, unlike an invalid type.
        eStatus.setAttribute("level", ManualTaskUtil.STATUS_LEVELS[level]);
        
        // A null or empty event-id leaves the attribute off.
        if (eventID != null && eventID.length() > 0)
            eStatus.setAttribute("event-id", eventID);
        
        try
        {
            // An unknown type index leaves the type attribute off instead of failing.
            eStatus.setAttribute("type", TYPE_STRINGS[type]);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // don't set invalid type
        }
        
        // A null or empty message yields an empty status element.
        if (message != null && message.length() > 0)
            eStatus.appendChild(doc.createTextNode(message));
        
        return eStatus;
    }
    
    /**
     * Construct the shell of an XDS document.  Source information is
     * copied from Driver initialization metadata.
     * 
     * @return Element that is the document root
     */

    public static Element createXdsDocument()
    {
        Document doc = DocumentFactory.newDocument();
        Element eNds = doc.createElement("nds");
        doc.appendChild(eNds);
        
        // These version attributes are fixed and do not come from the initialization metadata.
        eNds.setAttribute("ndsversion", "8.6");
        eNds.setAttribute("dtdversion", "1.0");

        Element eSource = doc.createElement("source");
        eNds.appendChild(eSource);
        
        Element eProduct = doc.createElement("product");
        eSource.appendChild(eProduct);
        eProduct.appendChild(doc.createTextNode("DirXML Manual Task Driver"));
        eProduct.setAttribute("build", getBuildString());
        eProduct.setAttribute("instance", (String) ThreadGroupLocal.get("driverName"));
        eProduct.setAttribute("version", getMarketingString());

        Element eContact = doc.createElement("contact");
        eSource.appendChild(eContact);
        eContact.appendChild(doc.createTextNode("Novell, Inc."));

        return eNds;
    }
    
    /**
     * Construct the shell of an XDS Output document.
     * Source information is copied from Driver initialization
     * metadata.  An Output element is created and the nds/output
     * Element is returned.
     * 
     * @return Element that is the nds/output element.
     */

    public static Element createOutputDocument()
    {
        Element eNds = createXdsDocument();
        
        Element eOutput = eNds.getOwnerDocument().createElement("output");
        // Appended after source, so nds/source always precedes nds/output.
        eNds.appendChild(eOutput);
        
        return eOutput;
    }

    /**
     * Construct the shell of an XDS Input document.
     * Source information is copied from Driver initialization
     * metadata.  An Input element is created and the nds/input
     * Element is returned.
     * 
     * @return Element that is the nds/input element.
     */

    public static Element createInputDocument()
    {
        Element eNds = createXdsDocument();
        
        Element eInput = eNds.getOwnerDocument().createElement("input");
        eNds.appendChild(eInput);
        
        return eInput;
    }

    /**
     * Create an Item Element belonging to the specified Document,
     * with the specified name and value.
     * 
     * @param doc Document
     * @param name item name
     * @param value item value
     * @return created item
     */
    
    public static Element createItem(Document doc, String name, String value)
    {
        Element eItem = doc.createElement("item");
        eItem.setAttribute("name", name);
        
        // Case-sensitive substring test: "app-password" is marked sensitive, "Password" is not; a
        // null name throws.
        if (name.indexOf("password") != -1)
            eItem.setAttribute("is-sensitive", "true");
        
        eItem.appendChild(doc.createTextNode(value));
        
        return eItem;
    }
    
    /**
     * Return first item Element portion with matching name or null.
     * 
     * @param name item name to match
     * @param node Element on which to search for the item
     * @return first item with a matching name
     */

    public static Element findItem(String name, Node node)
    {
        NodeList nlItems;
        
        // Any other node type, such as an attribute, finds nothing.
        if (node.getNodeType() == Node.ELEMENT_NODE)
            nlItems = ((Element) node).getElementsByTagName("item");
        else if (node.getNodeType() == Node.DOCUMENT_NODE)
            nlItems = ((Document) node).getElementsByTagName("item");
        else
            return null;
        
        Element eItem;
        int i = 0;

        for (;;)
        {
            eItem = (Element) nlItems.item(i++);
            
            // item() returns null past the end of the list, which ends the loop.
            if (eItem == null)
                return null;
            
            // getAttribute gives "" when the name attribute is absent, so such an item never
            // matches a non-empty name; a null name throws.
            if (name.equals(eItem.getAttribute("name")))
                return eItem;
        }
    }
        
    /**
     * Return the value of the first item with a matching name or null.
     * 
     * @param node Element on which to search for the item
     * @param name item name to match
     * @return value of the first item with a matching name
     */

    public static String getItemValue(String name, Node node)
    {
        Element eItem = findItem(name, node);
        
        if (eItem == null)
            return null;
        
        return XPathUtil.getNodeValue(eItem);
    }
        
    /**
     * Return the first association Element child if any.
     * 
     * @param e Element on which to search for the association Element
     * @return value of the first association Element child
     */

    public static String getAssociation(Element e)
    {
        // Only direct children are examined, unlike findItem, which searches all descendants.
        Node node = e.getFirstChild();
        
        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equals("association"))
            {
                return Util.getXSLStringValue(node);
            }
            
            node = node.getNextSibling();
        }

        return null;
    }
        
    /**
     * Return an add-association Element with matching value, creating
     * one with the specified value if an existing add-association Element
     * is not found.
     * 
     * @param eOutput output element to which add-association is added
     * @param source element against which association is being asserted
     * @param association of the assertion
     * @return add-association element with matching value
     */

    public static Element addAddAssociation(
        Element eOutput,
        Element source,
        String association)
        throws Exception
    {
        Document doc = eOutput.getOwnerDocument();
        
        // Look for an existing add-association that has already been
        // output to the document
        
        Node node = eOutput.getFirstChild();
        
        // Only direct children of eOutput are checked; a match is returned as is, keeping the
        // dest-dn and event-id of whichever source created it.
        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equals("add-association"))
            {
                String value = XPathUtil.getNodeValue(node);
                
                if (association.equals(value))
                    return (Element) node;
            }
            
            node = node.getNextSibling();
        }
        
        Element eAddAssociation = doc.createElement("add-association");

        String srcDn = source.getAttribute("src-dn");
        
        // getAttribute returns "" when src-dn is absent, so this throws before anything is
        // appended.
        if (srcDn.length() < 1)
            throw new Exception("No src-dn on element");
        
        eAddAssociation.setAttribute("dest-dn", srcDn);

        String eventId = source.getAttribute("event-id");
        
        // An absent event-id yields "" and is not copied.
        if (eventId.length() > 0)
            eAddAssociation.setAttribute("event-id", eventId);

        eAddAssociation.appendChild(doc.createTextNode(association));
            
        eOutput.appendChild(eAddAssociation);

        return eAddAssociation;
    }
    
    /**
     * Generate an UID for association.
     *
     * @param srcDn fully qualified DN of the object under consideration
     * @return the association value to assigned to the object
     */

    public static String generateAssociation(String srcDn)
    {
        // The same srcDn gets the same value until the table is cleared; locking the table makes
        // lookup and insert one step for callers sharing it.
        Map assocTable = getAssociationTable();
        String association = null;
        
        synchronized (assocTable)
        {
            association = (String) assocTable.get(srcDn);
            
            if (association == null)
            {
                try
                {
                    // Value is the UID text, a colon, then the local host address; only if that
                    // lookup throws is the bare UID used.
                    association = new StringBuffer()
                        .append(new UID().toString())
                        .append(":")
                        .append(InetAddress.getLocalHost().getHostAddress())
                        .toString();
                }
                catch (Exception e)
                {
                    association = new UID().toString();
                }
                                    
                assocTable.put(srcDn, association);
            }
        }
       
        return association;
    }
    
    /**
     * Empty the table.
     */

    public static void clearTransientAssociationTable()
    {
        Map assocTable = getAssociationTable();
        
        synchronized (assocTable)
        {
            assocTable.clear();
        }
    }
    
    /**
     * Return a Map which is used to cache transient associations
     * so that consistent associations are generated for the same
     * source DN, creating it on first use.
     * 
     * @return Map of a srcDn to an allocated, opaque value.
     */

    private static synchronized Map getAssociationTable()
    {
        Object oTransientAssociationTable =
            ThreadGroupLocal.get("associationTable");
        
        // Created lazily on first use; the check and the put run under the class lock.
        if (oTransientAssociationTable == null)
        {
            oTransientAssociationTable = new HashMap();
            
            ThreadGroupLocal.put(
                "associationTable",
                oTransientAssociationTable);
        }
        
        return (Map) oTransientAssociationTable;
    }

    /**
     * Clone a DOM node heirarchy for insertion into some specified
     * document.  The source heirarchy is left unmodified.
     * 
     * @param doc parent document for cloned nodes
     * @param node source document heirarchy to be cloned
     * @return cloned heiararchy
     */

    public static Node cloneSubtree(Document doc, Node node)
    {
        // Any DOMException, from this node or any descendant, makes the whole call return null.
        try
        {
            Node newNode = null;
            
            switch (node.getNodeType())
            {
                // CDATA sections have their own node type and are handled below, so this case
                // covers plain text only.
                case Node.TEXT_NODE:
                {
                    newNode = doc.createTextNode(((Text) node).getData());
                    break;
                }
                case Node.ATTRIBUTE_NODE:
                {
                    // The attribute is created unattached; the caller must set it on an element.
                    newNode = doc.createAttribute(((Attr) node).getName());
                    ((Attr) newNode)
                        .setValue(((Attr) node).getValue());
                    break;
                }
                case Node.CDATA_SECTION_NODE:
                {
                    newNode = 
                        doc.createCDATASection(((CDATASection) node).getData());
                    break;
                }
                case Node.COMMENT_NODE:
                {
                    newNode = doc.createComment(node.getNodeValue());
                    break;
                }
                case Node.DOCUMENT_FRAGMENT_NODE:
                {
                    DocumentFragment newDocumentFragment = doc.createDocumentFragment();
                    NodeList children = node.getChildNodes();

                    for (int i = 0; i < children.getLength(); i++)
                    {
                        newDocumentFragment.appendChild(
                            cloneSubtree(doc, children.item(i)));
                    }
                    newNode = newDocumentFragment;
                    break;
                }
                case Node.ELEMENT_NODE:
                {
                    // Created with the plain node name through createElement, so namespace
                    // information is not carried across.
                    Element newElement = doc.createElement(node.getNodeName());
                    Attr attr;
                    
                    NamedNodeMap attrs = node.getAttributes();

                    for (int i = 0; i < attrs.getLength(); i++)
                    {
                        attr = (Attr) attrs.item(i);
                        // Attribute values are copied as strings, so any entity references inside
                        // an attribute are flattened.
                        newElement.setAttribute(attr.getName(), attr.getValue());
                    }
                    
                    NodeList children = node.getChildNodes();

                    for (int i = 0; i < children.getLength(); i++)
                    {
                        newElement.appendChild(
                            cloneSubtree(doc, children.item(i)));
                    }
                    
                    newNode = newElement;
                    break;
                }
                case Node.ENTITY_REFERENCE_NODE:
                {
                    newNode = doc.createEntityReference(node.getNodeName());
                    break;
                }
                case Node.PROCESSING_INSTRUCTION_NODE:
                {
                    newNode = doc.createProcessingInstruction(
                        node.getNodeName(),
                        node.getNodeValue());
                    
                    break;
                }
                default:
                {
                    // unsupported node types are not cloned
                }
            }
            
            return newNode;
        }
        catch (DOMException e)
        {
            return null;
        }
    }

    /**
     * Extract authentication parameters from the driver initialization document.
     *@param startupDoc driver initialization document
     *@return object containing application connection authentication parameters
     */

    public static AuthenticationParams getAuthenticationParams(Document startupDoc)
    {
        // Fields stay null for anything absent, so callers must check each one.
        AuthenticationParams params = new AuthenticationParams();

        // Handle case where there is no initParams
        Element initParamsElement = (Element) startupDoc.getElementsByTagName("init-params").item(0);
        if ( initParamsElement == null)
        {
                return params;
        }
        // Searched across the whole document, not only under init-params; that element only has to
        // exist somewhere.
        Element authIdElement =
                (Element) startupDoc.getElementsByTagName("authentication-info").item(0);
        if ( authIdElement == null)
        {
                return params;
        }
        
        Element serverElement = (Element) authIdElement.getElementsByTagName("server").item(0);
        if (serverElement != null)
        {
            params.authenticationContext = Util.getXSLStringValue(serverElement);
        }
        Element userElement = (Element) authIdElement.getElementsByTagName("user").item(0);
        if (userElement != null)
        {
            params.authenticationId = Util.getXSLStringValue(userElement);
        }
        Element passwordElement =
             (Element) authIdElement.getElementsByTagName("password").item(0);
        if (passwordElement != null)
        {
            params.applicationPassword = Util.getXSLStringValue(passwordElement);
        }
        return params;
    }


    /**
     * paramType should be one of the *_TYPE constants; extractValues treats anything other than
     * string or int as boolean.
     */
    public static class ShimParamDesc
    {
        static final public int STRING_TYPE  = 0;
        static final public int INT_TYPE     = 1;
        static final public int BOOLEAN_TYPE = 2;

        public String paramName;
        public int paramType;
        public boolean required;

        public ShimParamDesc(String paramName, int paramType, boolean required)
        {
            this.paramName = paramName;
            this.paramType = paramType;
            this.required = required;
        }
    }

    /**
     * This class is used to hold parameters obtained from the driver and
     * subscriber configuration objects.  They are intended to be generic
     * such that future new parameters can be easily accommodated.
     */

    public static class ShimParams
    {
        /**
         * Tri-state results of getBooleanParam; NOT_SPECIFIED means the name was never stored as a
         * boolean.
         */
        static final public int FALSE         = 0;
        static final public int TRUE          = 1;
        static final public int NOT_SPECIFIED = 2;

        public void putStringParam(String name, String value)
        {
            paramMap.put(name, value);
        }

        public String getStringParam(String name)
        {
            // A name stored as an int or boolean makes this cast throw ClassCastException.
            return (String)paramMap.get(name);
        }

        public void putIntParam(String name, int value)
        {
            paramMap.put(name, new Integer(value));
        }

        public int getIntParam(String name)
        {
            // -1 means absent, so a stored -1 cannot be told apart; use haveParam when that
            // matters.
            int returnValue = -1;
            Integer value = (Integer)paramMap.get(name);
            if (value != null)
            {
                returnValue = value.intValue();
            }

            return returnValue;
        }

        public void putBooleanParam(String name, boolean value)
        {
            paramMap.put(name, (value) ? Boolean.TRUE : Boolean.FALSE);
        }

        public int getBooleanParam(String name)
        {
            int returnValue = NOT_SPECIFIED;
            Boolean value = (Boolean)paramMap.get(name);
            if (value != null)
            {
                returnValue = (value.booleanValue()) ? TRUE : FALSE;
            }

            return returnValue;
        }

        public boolean haveParam(String name)
        {
            return paramMap.containsKey(name);
        }

        private Map paramMap = new HashMap();
    }

    /**
     * Get driver options and state parameters.
     * <p>
     * Values are read from the &lt;prefix-options&gt; element and then
     * from the &lt;prefix-state&gt; element of the initialization document.
     * 
     * @param startupDoc driver initialization document
     * @param optionPrefix the XML initialization document element name prefix for options.
     *          e.g. "driver" results in "driver-options" and "driver-state".
     * @param paramDescs list of included parameter names, their expected type, and
     *   whether or not the parameter is required and must exist.
     * @return driver and/or client options
     * @throws IllegalArgumentException if a required parameter is missing
     *   or a value has the wrong type
     */

    public static ShimParams getShimParams(
        Document startupDoc,
        String optionPrefix,
        ShimParamDesc[] paramDescs)
            throws IllegalArgumentException
    {
        // Options are read first and state second; a state value replaces an option of the same
        // name. Either element may be missing.
        ShimParams params = new ShimParams();

        String optionElementName = optionPrefix + "-options";
        // Only the first element with this name anywhere in the document is used.
        Element optionsElement = (Element)startupDoc.getElementsByTagName(optionElementName).item(0);
        // A malformed int or boolean throws from here at once, before any required check.
        extractValues(optionsElement, params, paramDescs);

        optionElementName = optionPrefix + "-state";
        optionsElement = (Element)startupDoc.getElementsByTagName(optionElementName).item(0);
        extractValues(optionsElement, params, paramDescs);

        // verify that all required parameters are specified

        int missingParamCount = 0;
        // Every missing name is collected; e.g. missing a and b gives "\nmissing required option:
        // 'a'\nmissing required option: 'b'".
        StringBuffer errorLocation = new StringBuffer(128);
        for ( int i=0 ; i < paramDescs.length ; i++ )
        {
            if (paramDescs[i].required && !params.haveParam(paramDescs[i].paramName))
            {
                missingParamCount++;
                errorLocation.append('\n');
                errorLocation.append("missing required option: '" + paramDescs[i].paramName + "'");
            }
        }
        if (missingParamCount > 0)
        {
            throw new IllegalArgumentException(errorLocation.toString());
        }

        return params;
    }

    private static void extractValues(Element optionsElement, ShimParams params, ShimParamDesc[] paramDescs)
    {
        if (optionsElement != null)
        {
            for (int i=0 ; i < paramDescs.length ; i++)
            {
                // Searched among all descendants, so a nested element of the same name also
                // counts; only the first is read.
                Element paramElement =
                    (Element)optionsElement.getElementsByTagName(paramDescs[i].paramName).item(0);
                if (paramElement != null)
                {
                    String stringValue = Util.getXSLStringValue(paramElement);

                    // An empty value is treated as absent and not stored, so a required parameter
                    // with empty text is reported missing.
                    if (stringValue != null && stringValue.length() != 0)
                    {
                        if (paramDescs[i].paramType == ShimParamDesc.STRING_TYPE)
                        {
                            params.putStringParam(paramDescs[i].paramName, stringValue);
                        }
                        else if (paramDescs[i].paramType == ShimParamDesc.INT_TYPE)
                        {
                            try
                            {
                                int intValue = Integer.parseInt(stringValue);
                                params.putIntParam(paramDescs[i].paramName, intValue);
                            }
                            catch (NumberFormatException nfe)
                            {
                                throw new IllegalArgumentException("option '" + paramDescs[i].paramName
                                    + "' must be integer type");
                            }
                        }
                        else    // boolean type
                        {
                            // Matching ignores case, so "TRUE", "Yes" and "1" all read as true.
                            stringValue = stringValue.toLowerCase();
                            if (stringValue.equals("true") || stringValue.equals("yes") ||
                                stringValue.equals("1"))
                            {
                                params.putBooleanParam(paramDescs[i].paramName, true);
                            }
                            else if (stringValue.equals("false") || stringValue.equals("no") ||
                                stringValue.equals("0"))
                            {
                                params.putBooleanParam(paramDescs[i].paramName, false);
                            }
                            else
                            {
                                throw new IllegalArgumentException("option '" +
                                                                   paramDescs[i].paramName +
                                                                   "' must be yes|no|true|false|1|0");
                            }
                        }
                    }
                }
            }
        }
    }
    
}
