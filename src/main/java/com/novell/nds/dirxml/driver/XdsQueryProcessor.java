package com.novell.nds.dirxml.driver;

import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.VRDExceptionListener;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.process.ResultTreeFragment;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class polymorphs the query method of
 * XdsQueryProcessor and adds read, search and named password helpers.
 * It layers the driver error event framework over
 * these calls, so that calling failures are passed to the registered
 * exception listener.
 * It also adds trace events when queries and their results are processed.
 * @see VRDExceptionListener
 * @see Trace
 */
public class XdsQueryProcessor
{
    /*****************************************************************************
     **
     **	VARIABLES
     **
     *****************************************************************************/

    /** The low level query processor object */
    private com.novell.nds.dirxml.engine.XdsQueryProcessor processor;

    /** Our trace object */
    private Trace trace;

    /** The registered exception listener, if any */
    private VRDExceptionListener exceptionListener;

    /** Trace message strings */
    private static String   queryMsg;
    /**
     * Loaded once per class initialisation and shared by all instances.
     */
    private static String resultMsg;

    // TRACE PROPERTY NAMES
    private static final String MSG_QUERY = "xqp_query";
    private static final String MSG_RESULT = "xqp_result";

    static
    {
        LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.driver.XdsQueryProcessor");

        queryMsg = messageSource.getMessageString (MSG_QUERY);
        resultMsg = messageSource.getMessageString (MSG_RESULT);
    }

    /*****************************************************************************
     **
     **	CONSTRUCTORS
     **
     *****************************************************************************/

    /** Sets up the query processor to send query and returned results events.
     */
    public XdsQueryProcessor (com.novell.nds.dirxml.engine.XdsQueryProcessor low_level, VRDExceptionListener listener)
    {
        // Remember our state
        this.processor = low_level;
        // A null processor is allowed here. query then returns null without tracing or notifying
        // the listener, and the helpers below turn that null into null, an empty set or an empty
        // string.
        this.exceptionListener = listener;

        // Get our trace object
        trace = new Trace (null);
    }

    /*****************************************************************************
     **
     **	QUERY PROCESSING
     **
     *****************************************************************************/

    /** Execute an XDS query document; returns null if there is no processor.
     */
    public Document query (Document command)
        throws VRDException
    {
        Document	result = null;

        try {	
            // Unlike the command processor, a missing processor is not an error.
            if (processor != null)
            {
                // Trace
                trace.trace (queryMsg, 2);
                trace.trace (command, 2);
    
                // Execute the command
                result = processor.query (command);
    
                // Trace result
                trace.trace (resultMsg, 2);
                // The result is traced before the shim error check, so failing responses still
                // appear in the trace.
                trace.trace (result, 2);
    
                // Check for and raise any returned shim error
                Driver.checkShimError (result, false);
            }
        }
        catch (VRDException vrde)
        {
            // Pass exception on to listener
            if (exceptionListener != null)
                exceptionListener.exceptionNotify (vrde);
            // Every VRDException reaches the listener first and is then rethrown unchanged.
            throw vrde;
        }

        return result;
    }

    public Document query (ResultTreeFragment fragment)
        throws VRDException
    {
        Document	command;
        Node	container;
        Node    cloneRoot;
        Node    child;

        // Copy the result tree fragment into a Document
        command = DocumentFactory.newDocument();
        container = command;
        cloneRoot = XdsUtil.cloneSubtree (command, fragment.getRoot());

        // Find and/or create the <nds> and <input> elements.
        Element rootElement;

        // Only the first element child decides the wrapping. Nodes before it are skipped here, and
        // later siblings share the same container.
        child = cloneRoot.getFirstChild();
        while (child != null)
        {
            if (child instanceof Element)
            {
                // Example: a first element <query> gets <nds><input> around it, <input> gets only
                // <nds>, and <nds> is kept with the document as container.
                if (!child.getNodeName().equals("nds"))
                {
                    // Create the <nds> element 
                    rootElement = command.createElementNS (null,"nds");
                        rootElement.setAttributeNS (null,"ndsversion", "8.x");
                        rootElement.setAttributeNS (null,"dtdversion", "3.5");
                    container.appendChild (rootElement);
                    container = rootElement;

                     // Now check for the <input> element
                    if (!child.getNodeName().equals("input"))
                    {
                        // Create the <input> element 
                        rootElement = command.createElementNS (null, "input");
                        container.appendChild (rootElement);
                        container = rootElement;
                    }
                }
                break;
            }
            else
                child = child.getNextSibling();
        }
        
        // Move all the flattened command elements to the <input> element
        while ((child = cloneRoot.getFirstChild()) != null)
        {
            // appendChild moves the node out of cloneRoot, so the loop ends once cloneRoot is
            // empty.
            container.appendChild (child);			// move to new command
            DOMUtil.addNamespaceDecls (child);
        }

        return query (command);
    }

    public Document query (NodeSet nodeSet)
        throws VRDException
    {
        Document 	command;
        Node 	container;
        Node	child;

        // Copy the NodeSet fragment into a Document
        command = DocumentFactory.newDocument();
        container = command;

        // If the nodeset is a Document node, get the element node it contains
        child = nodeSet.first();
        while (child != null)
        {
        	// A Document in the set is replaced by a set holding only its document element. Other
        	// nodes in the original set are dropped.
        	if (child instanceof Document)
        	{
        		nodeSet = new NodeSet();
        		nodeSet.add (((Document)child).getDocumentElement());
        		child = nodeSet.first();
        	}
        	if (child instanceof Element)
        	{
	            // Find and/or create the <nds> and <input> elements.
	            Element rootElement;
	
	            // Same wrapping rule as for fragments: <nds> is kept as is, <input> gets <nds>,
	            // and anything else gets <nds><input>.
	            if (!child.getNodeName().equals("nds"))
	            {
	                // Create the <nds> element 
	                rootElement = command.createElementNS (null,"nds");
                        rootElement.setAttributeNS (null,"ndsversion", "8.x");
                        rootElement.setAttributeNS (null,"dtdversion", "3.5");
	                container.appendChild (rootElement);
	                container = rootElement;
	
	                // Now check for the <input> element
	                if (!child.getNodeName().equals("input"))
	                {
	                    // Create the <input> element 
	                    rootElement = command.createElementNS (null, "input");
	                    container.appendChild (rootElement);
	                    container = rootElement;
	                }
	            }
	            break;
        	}
        	else
                child = nodeSet.next();
		}
        
        // Restarts from the first node, so skipped non-element nodes are imported as well.
        // importNode deep-copies and leaves the set's nodes unchanged.
        for (child = nodeSet.first(); child != null; child = nodeSet.next())
        {
            Node clonedChild = command.importNode(child, true);       // clone to current command Document
            container.appendChild (clonedChild);          	      // insert new command into existing Document
            DOMUtil.addNamespaceDecls (clonedChild);
        }

        return query (command);
    }

    public Document query (ExpressionValue input)
        throws VRDException, XPathConversionException
    {
        // Fragments go first. getNodeSetValue may throw XPathConversionException for other value
        // types.
        if (input instanceof ResultTreeFragment)
            return (query ((ResultTreeFragment)input));
        else
            return query (input.getNodeSetValue());
    }

    /*****************************************************************************
     **
     **	CONVENIENCE METHODS
     **
     *****************************************************************************/

    /** Read an object from the subscriber application.
     * @param association The association of the object.
     * @param destDN The dest-dn of the object.
     * @param className The class-name of the object.
     * @param attrNames A comma separated list of attributes to read,
     * * for all attributes.
     * @return The instance element of the object, or null
     * if the object wasn't found.
     */
    public Element readObject (String association, String destDN, String className, String attrNames)
	throws VRDException
    {
        // Build the query
        Element input = NdsDtd.createDoc("input");
        // The query is built in the document made by NdsDtd.createDoc, and that whole document is
        // sent. A null response gives null; otherwise the first instance element anywhere in the
        // response is returned.
        Document doc = input.getOwnerDocument();
        Element query;
        
        query = doc.createElementNS (null,"query");
        input.appendChild (query);
        // readObject always uses entry scope; search takes the scope from its caller.
        query.setAttributeNS (null,"scope", "entry");
    
        // Null and empty strings both leave the attribute or element out.
        if (className != null && className.length() != 0)
            query.setAttributeNS (null,"class-name", className);
    
        if (destDN != null && destDN.length() != 0)
            query.setAttributeNS (null,"dest-dn", destDN);
    
        if (association != null && association.length() != 0)
        {
            Element assoc = doc.createElementNS (null, "association");
            query.appendChild (assoc);
            XdsUtil.setNodeText (assoc, association);
        }
    
        if (attrNames != null && attrNames.length() != 0)
        {
            // attrNames sets the read-attr list. "*" adds none, null or empty adds one read-attr
            // with no attr-name, and anything else adds one per comma-separated name. Example:
            // "CN, Surname" yields "CN" and "Surname", and "CN,,Surname" gives the same two
            // because StringTokenizer skips empty tokens.
            if (!attrNames.equals ("*"))
            {
                StringTokenizer st = new StringTokenizer (attrNames, ",");
                while (st.hasMoreTokens())
                {
                    Element read = doc.createElementNS (null,"read-attr");
                    query.appendChild (read);
                    read.setAttributeNS (null, "attr-name", st.nextToken().trim());
                }
            }
        }
        else
        {
            Element read = doc.createElementNS (null,"read-attr");
            query.appendChild (read);
        }

        // Perform the query
        Document result = query (doc);

        // Look for the instance node
        if (result == null)
            return null;
        else
            return XdsUtil.getFirstElementByTagNameNS (result, null, "instance");
    }

    /** Perform a query on the subscriber application.
     * @param scope The query scope.
     * @param association The association of the object.
     * @param destDN The dest-dn of the object.
     * @param className The class-name of the object.
     * @param searchAttr A single attribute to search on.
     * @param searchValue A single value to search for.
     * @param attrNames A comma separated list of attributes to read,
     * * for all attributes.
     * @return A NodeSet containing instances found by the query.
     */
    public NodeSet search (String scope, String association, String destDN, String className, String searchAttr, String searchValue, String attrNames)
	throws VRDException
    {
        // Build the query
        Element input = NdsDtd.createDoc("input");
        Document doc = input.getOwnerDocument();
        Element query;
    
        query = doc.createElementNS (null,"query");
        input.appendChild (query);
        // The scope is copied as given; no default is applied here.
        query.setAttributeNS (null,"scope", scope);
    
        if (className != null && className.length() != 0)
            query.setAttributeNS (null,"class-name", className);
    
        if (destDN != null && destDN.length() != 0)
            query.setAttributeNS (null,"dest-dn", destDN);
    
        if (association != null && association.length() != 0)
        {
            Element assoc = doc.createElementNS (null, "association");
            query.appendChild (assoc);
            XdsUtil.setNodeText (assoc, association);
        }
    
        // className is sent twice: as the class-name attribute above and as a search-class
        // element.
        if (className != null && className.length() != 0)
        {
            Element search_class = doc.createElementNS (null,"search-class");
            query.appendChild (search_class);
            search_class.setAttributeNS (null,"class-name", className);
        }
    
        if (searchAttr != null && searchAttr.length() != 0)
        {
            Element search_attr = doc.createElementNS (null,"search-attr");
            query.appendChild (search_attr);
            search_attr.setAttributeNS (null,"attr-name", searchAttr);
    
            // The value element is added even when searchValue is null.
            Element value = doc.createElementNS (null,"value");
            search_attr.appendChild (value);
    
            // A null value is represented by a <value> element with no children.
            if (searchValue != null)
                XdsUtil.setNodeText (value, searchValue);
        }
    
        if (attrNames != null && attrNames.length() != 0)
        {
            if (!attrNames.equals ("*"))
            {
                StringTokenizer st = new StringTokenizer (attrNames, ",");
                while (st.hasMoreTokens())
                {
                    Element read = doc.createElementNS (null,"read-attr");
                    query.appendChild (read);
                    read.setAttributeNS (null,"attr-name", st.nextToken().trim());
                }
            }
        }
        else
        {
            Element read = doc.createElementNS (null,"read-attr");
            query.appendChild (read);
        }

        // Perform the query
        Document result = query (doc);
    
        // Look for instance nodes
        NodeSet set = new NodeSet();
        // A null result, as when there is no processor, gives an empty set rather than null.
        if (result != null)
        {
            NodeList instances = XdsUtil.getElementsByTagNameNS (result, null, "instance");
            Node instance;
    
            // Instances are added in document order. The loop ends when item returns null past the
            // last index.
            for (int i=0; (instance = instances.item(i)) != null; ++i)
                set.add (instance);
        }

        return set;
    }

    /** Queries for a secret
     * @param passwordName The name of the secret to retrieve
     */
    public String getNamedPassword (String passwordName)
	throws VRDException
    {
        // Build the query
        Element input = NdsDtd.createDoc("input");
        Document doc = input.getOwnerDocument();
        Element gnp = doc.createElementNS (null,"get-named-password");
        input.appendChild (gnp);
    
        // The password name travels as the text content of get-named-password.
        Text text = doc.createTextNode (passwordName);
        gnp.appendChild (text);
    
        // Perform the query
        Document result = query (doc);
        // Stays null when there is no response or no password element.
        String pwd = null;
    
        // Look for password node
        if (result != null)
        {
            // Only the first password element is read; any further ones are ignored.
            Element password = (Element) XdsUtil.getElementsByTagNameNS (result, null, "password").item (0);
    
            if (password != null)
                pwd = XPathUtil.getNodeValue(password);
        }
        // A missing password is returned as an empty string
        if (pwd == null)
            pwd = new String();
        // Callers cannot tell a missing password from an empty one.
        return pwd;
    }

}
