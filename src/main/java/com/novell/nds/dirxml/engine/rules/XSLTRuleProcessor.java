/*
 * Compiles a rules element into a Stylesheet once in the constructor, then applyRules runs it over
 * each source document, passing the query and command processors, a shared DN converter and the
 * driver variables as stylesheet parameters, and hands the result to the next RuleProcessor if one
 * is set. The instance is its own error handler and exception listener: stylesheet errors raise
 * errorCount, while the first VRDException reported through exceptionNotify is kept in
 * queryException and rethrown once processing ends. The finally block of applyRules clears the
 * counts and that exception after each run.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.VRDExceptionListener;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.NodeImpl;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.MessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.result.DOMResultHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Class for processing a document through a set of XSLT rules
//
public class XSLTRuleProcessor implements RuleProcessor, RuleConstants,
											ErrorHandler, VRDExceptionListener

{

    //==========================================================================
    // Public Constructors
    //==========================================================================

	public XSLTRuleProcessor(Element rules, RuleStaticContext staticContext)
		throws VRDException
	{
		this.staticContext = staticContext;
        ConfigAbstraction c;
		try
		{
			// The registry may be null, in which case the XML hook and broken mode are left at the
			// stylesheet's defaults.
			c = (ConfigAbstraction)ThreadGroupVars.get("registry");
            DocumentImpl doc = null;
			styleSheet = new Stylesheet(staticContext.loader);

			// The handler is set before load so that errors reported while loading go through
			// error() and are counted for the errorCount check at the end of the constructor.
			styleSheet.setErrorHandler(this);

			if (c != null)
            {
                styleSheet.setXmlHook(c);
                styleSheet.setBrokenMode(c.getECVs().getXSLTBrokenMode());
            }


            // If the rules element is wrapped in its own document, then use that
            // document to create a stylesheet. Otherwise, create a new document
            // and import/add the rule element to create a stylesheet.
            Document document = rules.getOwnerDocument();
            // When the rules element is not the direct child of its owner document, it is
            // deep-copied into a fresh document so the stylesheet is loaded from a document whose
            // root is the rules element.
            if( document != rules.getParentNode() )
            {
                doc = (DocumentImpl)DocumentFactory.newDocument();
                Node child = doc.importNode(rules, true);
                doc.appendChild(child);

                // Ensure all namespace definitions are propagated to top node.
                DOMUtil.addNamespaceDecls(doc);

                // The copy keeps the source element's base URI, which is then read back below as
                // the policy description.
                if (rules instanceof NodeImpl)
                    doc.setBaseURI( ((NodeImpl)(rules)).getBaseURI());

                document = doc;
            }

            if (document instanceof NodeImpl)
			{
                NodeImpl docImpl = (NodeImpl) document;
                if( docImpl.getBaseURI() != null )
                {
                	policyDescription = docImpl.getBaseURI();
					styleSheet.setBaseURI(policyDescription);
                }
			}

			// Now it's time to create that stylesheet
			styleSheet.load(document);


        	// Create the policyDescription from the baseUri, if any.
			if (policyDescription != null && policyDescription.length() > 0)
			{
    			// The name is reduced to its last segment that contains no slash, backslash or
    			// hash, dropping a trailing "#XmlData": "a/b/MyPolicy#XmlData" becomes "MyPolicy"
    			// and "a/b/c" becomes "c". A value ending in "/" does not match and is kept whole.
    			Pattern p = Pattern.compile("^.*?([^/\\#]+)(#XmlData)?$");
    			Matcher m = p.matcher(policyDescription);
    			if (m.matches())
    				policyDescription = m.replaceFirst("$1");
			}
			// A missing base URI leaves the description empty rather than null, so it can be
			// traced safely.
			if (policyDescription == null)
				policyDescription = "";
        }
		catch (Exception e)
		{
			// Every failure during setup, loading included, is wrapped in a single VRDException.
			throw(new VRDException(e));
		}
		// Errors reported through error() during load do not throw, so they are caught here.
		if (errorCount > 0)
			throw(new VRDException(Errors.E_PARSING_STYLESHEET, ""));
	}

    //==========================================================================
    // Public Methods
    //==========================================================================

	// applyRules
	//
	// Applies an XSLT stylesheet to a document.
	//
	// source -- A Document representing the source document.
	//
	// dynamicContext -- The dynamic context to execute against.
	//
	// Returns: The result Document of the application of the stylesheet
	//          on the source document.

	public Document applyRules(Document source, RuleDynamicContext dynamicContext)
									throws VRDException
	{
		// Construct the result document

		Document doc = DocumentFactory.newDocument();
		DOMResultHandler rh = new DOMResultHandler(doc);

    	staticContext.tracer.trace("rct_appsty", messageSource, policyDescription);

		// Apply the stylesheet

		dynamicContext.exceptionListener = this;
		// queryException is copied in the finally block because resetCounts clears it before it
		// can be rethrown.
		VRDException saveQueryException = null;
	    staticContext.tracer.pushIndent(1);
        try
		{
			styleSheet.setResultHandler(rh);
			styleSheet.setParameter("fromNds", new Boolean(staticContext.fromNDS));
			styleSheet.setParameter("srcQueryProcessor",
								dynamicContext.srcQueryProcessor);
			styleSheet.setParameter("destQueryProcessor",
								dynamicContext.destQueryProcessor);
			styleSheet.setParameter("srcCommandProcessor",
								dynamicContext.srcCommandProcessor);
			styleSheet.setParameter("destCommandProcessor",
								dynamicContext.destCommandProcessor);
			styleSheet.setParameter("dnConverter", dnConverter);
			// Each driver variable becomes a stylesheet parameter named after its key.
			if (staticContext.driverVariables != null)
			{
				Iterator it = staticContext.driverVariables.keySet().iterator();
				while (it.hasNext())
				{
					String name = (String) it.next();
					styleSheet.setParameter(name, staticContext.driverVariables.get(name));
				}
			}
			// The listener is bound to this run's dynamic context so status elements in messages
			// can notify it; an idle listener with a null context replaces it in the finally
			// block.
			styleSheet.setMessageHandler(new MessageListener(dynamicContext));
			styleSheet.setErrorHandler(this);
		    styleSheet.process(source, null);
    		// If an exception was recorded, the generic processing error is skipped so the
    		// recorded one is thrown after cleanup.
    		if (errorCount > 0 && queryException == null)
    			throw(new VRDException(Errors.E_PROCESSING_STYLESHEET));
		}
        catch (XSLException xsle)
		{
		    // Once an exception is recorded, error() throws an empty XSLException to stop
		    // processing, so that exception is swallowed here in favor of the recorded one.
		    if (queryException == null)
		    	throw(new VRDException(xsle));
		}
        finally
		{
		    saveQueryException = queryException;
		    resetCounts();
			styleSheet.setMessageHandler(new MessageListener(null));
			styleSheet.clearParameters();
			styleSheet.setResultHandler(null);
			staticContext.tracer.popIndent();
			dynamicContext.exceptionListener = null;
		}
		// The saved exception takes priority over any result; the document is discarded.
		if (saveQueryException != null)
			throw(saveQueryException);

		// The result document is only traced at trace level 3 or higher.
		if (staticContext.tracer.getLevel() >= 3)
			{
				staticContext.tracer.trace("rct_rulret", messageSource);
				staticContext.tracer.trace(doc);
			}

		// Now apply any next rule, if any

		if (nextRule != null)
			doc = nextRule.applyRules(doc, dynamicContext);
		return(doc);
	}

	// Set Next Rule
	//
	// Sets the "next" rule to be executed after the current rule.
	//
	// next -- The RuleProcessor of the next rule to execute.

	public void setNextRule(RuleProcessor next)
	{
		nextRule = next;
	}

	/**
	 * With no recorded exception, errors are counted and logged and processing continues. After
	 * one is recorded, any further error aborts the stylesheet by throwing.
	 */
	public void error(String message) throws com.novell.xsl.XSLException
	{
		if (queryException == null)
		{
		    errorCount++;
			StatusLog.log(new VRDException(Errors.E_STYLESHEET_ERROR, message));
		}
		else
			throw new com.novell.xsl.XSLException("");
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	/**
	 * applyRules calls this in its finally block, so after a run completes both counts read zero.
	 */
	public void resetCounts()
	{
	    errorCount =
		warningCount = 0;
		queryException = null;
	}

	public void warning(String message)
	{
	    warningCount++;
		StatusLog.logWarning(Warnings.W_STYLESHEET_WARNING, message);
	}

	/**
	 * Only the first exception per run is kept; later ones are ignored until resetCounts.
	 */
	public void exceptionNotify(VRDException vrdException)
	{
	    if (queryException == null)
	    	queryException = vrdException;
	}

	class MessageListener implements MessageHandler
	{
		MessageListener(RuleDynamicContext dc)
		{
			this.dynamicContext = dc;
		}

		/**
		 * A document or fragment holding one text node is traced on one line as "-> text". Any
		 * other node is printed in full on the following lines.
		 */
		public void message(Node n)
		{           int i;
		            Element e;
                try
                {
                    StringWriter w = new StringWriter();
                    w.write("%13Cxsl:message");
                    i = n.getNodeType();
                    if (i != Node.DOCUMENT_NODE && i != Node.DOCUMENT_FRAGMENT_NODE)
                    {
						w.write("\n");
						DOMUtil.printFragment(w,n);
                    }
                    else
                    {
                        Node child = n.getFirstChild();
                        if (child != null && child.getNextSibling() == null && child.getNodeType() == Node.TEXT_NODE)
                        {
							w.write(" -> ");
							w.write(child.getNodeValue());
                        }
                        else
                        {
							w.write("\n");
							DOMUtil.printFragment(w,n);
                        }
                    }
    		        staticContext.tracer.trace(0,w.toString());
    		        // Only direct "status" element children of a document or fragment are
    		        // examined; a message that is itself an element is traced but not treated as a
    		        // status.
    		        if (i == Node.DOCUMENT_NODE || i == Node.DOCUMENT_FRAGMENT_NODE)
    		        {
    		            for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
    		            {
    		                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("status"))
    		                {
    		                    e = (Element)child;
                    			StatusLog.log(e);
								if (dynamicContext != null) dynamicContext.statusNotify(e);
                    			// A "fatal" or "retry" level is turned into a recorded
                    			// VRDException, which applyRules throws after processing. Other
                    			// levels are only logged and passed to the dynamic context.
                    			String stat = e.getAttributeNS(null, "level");
                    			if (stat.equals("fatal"))
                    				exceptionNotify(new VRDException(Errors.E_POLICY_FATAL_ERROR, StatusLog.getStatusMessage(e)));
                    			else
                    			if (stat.equals("retry"))
                    				exceptionNotify(new VRDException(Errors.E_POLICY_RETRY_ERROR, StatusLog.getStatusMessage(e)));
    		                }
    		            }
    		        }
                }
                catch (IOException ioe)
                {
                    StatusLog.log(ioe);
                }
		}

		/**
		 * Null for the idle listener installed after each run, in which case status elements are
		 * logged but not passed to a context.
		 */
		private final RuleDynamicContext dynamicContext;
	}

    //==========================================================================
    // Private data
    //==========================================================================

	private RuleStaticContext staticContext;
    private Stylesheet styleSheet;
	private RuleProcessor nextRule;
	private String policyDescription = null;

	private int warningCount = 0;
	private int errorCount = 0;
	/**
	 * Holds the first exception reported during the current run, and null between runs.
	 */
	private VRDException queryException = null;
	
	// Static DNConverter instance shared by all processors.
	private static DNConverterImpl dnConverter = new DNConverterImpl();
}
