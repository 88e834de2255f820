package com.novell.nds.dirxml.driver;

import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.VRDExceptionListener;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xsl.process.ResultTreeFragment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This class polymorphs the execute method of
 * XdsCommandProcessor.  It layers the driver error event framework over
 * these calls, so that calling failures are passed to the registered
 * exception listener.
 * It also adds trace events when commands and their results are processed.
 * @see VRDExceptionListener
 * @see Trace
 */
public class XdsCommandProcessor
{
    /*****************************************************************************
     **
     **	VARIABLES
     **
     *****************************************************************************/

    /** The low level command processor object */
    private com.novell.nds.dirxml.engine.XdsCommandProcessor processor;

    /** Our trace object */
    private Trace trace;

    /** The registered exception listener, if any */
    private VRDExceptionListener exceptionListener;

    /** Trace message strings */
    private static String   cmdMsg;
    /**
     * Trace text is looked up once, when the class is initialised, and is shared by every
     * instance.
     */
    private static String resultMsg;

    // TRACE PROPERTY NAMES
    private static final String MSG_CMD = "xcp_cmd";
    private static final String MSG_RESULT = "xcp_result";

    static
    {
        LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.driver.XdsCommandProcessor");

        cmdMsg = messageSource.getMessageString (MSG_CMD);
        resultMsg = messageSource.getMessageString (MSG_RESULT);
    }

    /*****************************************************************************
     **
     **	CONSTRUCTORS
     **
     *****************************************************************************/

    /** Sets up the command processor to send command and results events.
     */
    public XdsCommandProcessor (com.novell.nds.dirxml.engine.XdsCommandProcessor low_level, VRDExceptionListener listener)
    {
        // Remember our state
        this.processor = low_level;
        // Either argument may be null. A null processor makes every execute call fail with a
        // VRDException, and a null listener only skips the notification.
        this.exceptionListener = listener;

        // Get our trace object
        trace = new Trace (null);
    }

    /*****************************************************************************
     **
     **	COMMAND PROCESSING
     **
     *****************************************************************************/

    /** Execute an XDS command document.
     */
    public Document execute (Document command)
        throws VRDException
    {
        Document	result = null;

        try {
            // Thrown inside the try so that the listener also hears about a missing processor.
            if (processor == null)
        	throw new VRDException (Errors.E_NOT_ALLOWED_DURING_DRIVER_STARTUP);

            // Trace
            trace.trace (cmdMsg, 2);
            trace.trace (command, 2);

            // Execute the command
            result = processor.execute (command);

            // Trace result
            trace.trace (resultMsg, 2);
            // The result is traced before the shim error check, so failing responses still appear
            // in the trace.
            trace.trace (result, 2);

            // Check for and raise any returned shim error
            Driver.checkShimError (result, false);
        }
        catch (VRDException vrde)
        {
            // Pass exception on to listener
            if (exceptionListener != null)
                exceptionListener.exceptionNotify (vrde);
            // Every VRDException, whether from the processor or from checkShimError, reaches the
            // listener first and is then rethrown unchanged.
            throw vrde;
        }

        return result;
    }

    /** Execute an XDS command document, passed as a result tree fragment.
     */
    public Document execute (ResultTreeFragment fragment)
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

        // Only the first element child decides the wrapping. Text or other nodes before it are
        // skipped here, and later siblings go into the same container.
        child = cloneRoot.getFirstChild();
        while (child != null)
        {
            if (child instanceof Element)
            {
                // Example: a first element <add> gets <nds><input> around it, a first element
                // <input> gets only <nds>, and a first element <nds> is kept as is, with the
                // document itself as container.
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
            // appendChild moves the node out of cloneRoot, so getFirstChild advances and the loop
            // ends once cloneRoot is empty. Nodes skipped while choosing the wrapper are moved
            // too.
            container.appendChild (child);			// move to new command
            DOMUtil.addNamespaceDecls (child);
        }

        return execute (command);
    }

    /** Execute an XDS command document, passed as a NodeSet tree fragment.
     */
    public Document execute (NodeSet nodeSet)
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
        	// A Document in the set is replaced by a set holding only its document element. Any
        	// other nodes in the original set are dropped.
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
        
        // The copy restarts from the first node, so non-element nodes skipped above are imported
        // too. importNode makes deep copies and leaves the set's nodes unchanged. An empty set
        // leaves an empty Document, which is still executed.
        for (child = nodeSet.first(); child != null; child = nodeSet.next())
        {
            Node clonedChild = command.importNode(child, true);       // clone to current command Document
            container.appendChild (clonedChild);          	      // insert new command into existing Document
            DOMUtil.addNamespaceDecls (clonedChild);
        }

        return execute (command);
    }

    /** Execute an XDS command document, passed as a ExpressionValue object.
     * If the expression value is a ResultTreeFragment or NodeSet object, is converted to a 
     * Document type XDS command document and then executed.
     */
    public Document execute (ExpressionValue input)
        throws VRDException, XPathConversionException
    {
        // Result tree fragments are handled before getNodeSetValue, which may throw
        // XPathConversionException for other value types.
        if (input instanceof ResultTreeFragment)
            return execute ((ResultTreeFragment)input);
        else
            return execute (input.getNodeSetValue());
    }

}
