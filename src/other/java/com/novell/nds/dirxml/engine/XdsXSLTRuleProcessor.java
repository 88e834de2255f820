package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.engine.classloader.OurLoader;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.MessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.result.DOMResultHandler;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * This class is a rule processor which implements XSLT based rules.
  * The given stylesheet is compiled and any input document processed using the stylesheet.
  * The output document is then passed to the next rule in the rule list.
  *
  */

public class XdsXSLTRuleProcessor implements XdsRuleProcessor, com.novell.xsl.ErrorHandler, com.novell.xsl.MessageHandler, VRDExceptionListener {

    private Stylesheet styleSheet;
    private XdsRuleProcessor nextRule;
    boolean fromNDS;
    private int warningCount;
    private int errorCount;
    /**
     * First VRDException reported by a query processor wrapper during the current run. Only the
     * first is kept, and resetCounts clears it.
     */
    private VRDException queryException;

    /**
      * Creates a rule which applies the given stylesheet.
      *
      * @param styleSheetDoc          A Document containing the stylesheet.
      * @param fromNDS                Passed to the stylesheet as the <code>fromNds</code> parameter.
      * @exception VRDException       If errors parsing stylesheet.
      */

    public XdsXSLTRuleProcessor(Document styleSheetDoc, boolean fromNDS) throws VRDException {
        this.fromNDS = fromNDS;
        try {
            styleSheet = new Stylesheet(OurLoader.getLoader());
            styleSheet.setMessageHandler(this);
            styleSheet.setErrorHandler(this);
            // The base URI is only set when the document is a NodeImpl that carries one. Otherwise
            // the stylesheet loads without it.
            if(styleSheetDoc instanceof NodeImpl) {
                String baseURI = ((NodeImpl)styleSheetDoc).getBaseURI();
                if(baseURI != null) {
                    styleSheet.setBaseURI(baseURI);
                }
            }
            styleSheet.load(styleSheetDoc);
        } catch (Exception e) {
            throw new VRDException(e);
        }
        // This object is the error handler during load, so load can return normally while error()
        // has counted problems. Any counted error rejects the stylesheet.
        if (errorCount > 0)
            {
            throw new VRDException("Errors parsing stylesheet");
        }
    }

    /**
      * Apply the rule to the document and pass the document to the next rule.
      *
      * @param doc The document to which to apply the rule.
      * @param srcQueryProcessor The query processor for the source directory.
      * @param destQueryProcessor The query processor for the destination directory.
      * @param srcCommandProcessor The command processor for the source directory.
      * @param destCommandProcessor The command processor for the destination directory.
      * @exception VRDException if errors encountered processing the document.
      */
    public Document applyRules(Document doc, XdsQueryProcessor srcQueryProcessor,XdsQueryProcessor destQueryProcessor, XdsCommandProcessor srcCommandProcessor,XdsCommandProcessor destCommandProcessor) throws VRDException {
        // Each call gets a fresh output document, so results never carry over between runs.
        Document oDoc = DocumentFactory.newDocument();
        DOMResultHandler domHandler = new DOMResultHandler(oDoc);

        if (Trace.traceLevel > 0)
            Trace.trace("Applying stylesheet based rule.");

        VRDException ve = null;
        try {
            styleSheet.setResultHandler(domHandler);
            styleSheet.setParameter("fromNds",new Boolean(fromNDS));
            // The query wrappers get this object as listener, so a query failure inside the
            // stylesheet arrives in exceptionNotify.
            styleSheet.setParameter("srcQueryProcessor",new com.novell.nds.dirxml.driver.XdsQueryProcessor(srcQueryProcessor,this));
            styleSheet.setParameter("destQueryProcessor",new com.novell.nds.dirxml.driver.XdsQueryProcessor(destQueryProcessor,this));
            styleSheet.setParameter("srcCommandProcessor",new com.novell.nds.dirxml.driver.XdsCommandProcessor(srcCommandProcessor));
            styleSheet.setParameter("destCommandProcessor",new com.novell.nds.dirxml.driver.XdsCommandProcessor(destCommandProcessor));
            styleSheet.setMessageHandler(this);
            styleSheet.setErrorHandler(this);
            styleSheet.process(doc, null);
            // A recorded query exception wins over the generic error. It is rethrown after the
            // finally block.
            if (errorCount > 0 && queryException == null)
                {
                throw new VRDException("Errors processing stylesheet");
            }
        } catch (XSLException xe) {
            // If a query exception caused the abort, this XSLException is dropped in favour of the
            // query exception.
            if (queryException == null)
                throw new VRDException(xe);
        } finally {
            // Capture before resetCounts, which clears queryException. Swapping these lines would
            // lose the exception.
            ve = queryException;
            resetCounts();
            // Drops the processor wrappers so they are not held between calls.
            styleSheet.clearParameters();
        }

        if (ve != null)
            throw ve;

        if (Trace.traceLevel > 2) {
            Trace.trace("Rule stylesheet returned:");
            Trace.trace(oDoc);
        }

        // This rule's output becomes the next rule's input. Exceptions from later rules propagate
        // unchanged.
        if (nextRule != null)
            oDoc = nextRule.applyRules(oDoc,srcQueryProcessor,destQueryProcessor,srcCommandProcessor,destCommandProcessor);

        return oDoc;
    }

    /**
     * Until a query exception is seen, errors are counted and logged. After one, every further
     * error aborts processing with an empty XSLException instead.
     */
    public void error(String msg) throws XSLException {

        if (queryException == null) {
            errorCount++;
            StatusLog.log("error", msg);
        } else {
            throw new XSLException("");
        }
    }

    /**
     * Later exceptions are ignored, so the first failure is the one reported.
     */
    public void exceptionNotify(VRDException exception)
    {
        if(queryException == null)
            queryException = exception;
    }

    /**
     * Counts are reset at the end of every applyRules, so outside a run this returns 0.
     */
    public int getErrorCount()
    {
        return errorCount;
    }

    public int getWarningCount()
    {
        return warningCount;
    }

    /**
     * A document or fragment with exactly one text child is printed inline after " -> ". Anything
     * else is printed as a fragment on the following lines.
     */
    public void message(org.w3c.dom.Node node) {
        try {
            StringWriter strWriter = new StringWriter();
            strWriter.write("%13Cxsl:message");
            short nodeType = node.getNodeType();
            if (nodeType == Node.DOCUMENT_NODE || nodeType == Node.DOCUMENT_FRAGMENT_NODE) {
                Node fNode = node.getFirstChild();
                if (fNode != null && fNode.getNextSibling() == null && fNode.getNodeType() == Node.TEXT_NODE) {
                    strWriter.write(" -> ");
                    strWriter.write(fNode.getNodeValue());
                } else {
                    strWriter.write("\n");
                    DOMUtil.printFragment(strWriter, node);
                }
            } else {
                strWriter.write("\n");
                DOMUtil.printFragment(strWriter, node);
            }
            System.out.println(strWriter.toString());

            // Only top-level status elements of a document or fragment are logged. Nested ones and
            // other node types are not scanned.
            if (nodeType == Node.DOCUMENT_NODE || nodeType == Node.DOCUMENT_FRAGMENT_NODE) {
                Node fNode = node.getFirstChild();
                while (fNode != null) {
                    if (fNode.getNodeType() == Node.ELEMENT_NODE && fNode.getNodeName().equals("status")) {
                        StatusLog.log((Element)fNode);
                    }
                    fNode = fNode.getNextSibling();
                }
            }
        } catch(IOException e) {
            StatusLog.log(e);
        }
    }

    public void resetCounts()
    {
        warningCount = 0;
        errorCount = 0;
        queryException = null;
    }

    public void setNextRule(XdsRuleProcessor nextRule) {
        this.nextRule = nextRule;
    }

    /**
     * Warnings are counted and logged but never fail a run.
     */
    public void warning(String msg) {
        warningCount++;
        StatusLog.log("warning", msg);
    }
}
