package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 The <xml-parse> token; parse the string argument to XML expression
 Result is placed in a new document, which is its own context
*/
class TokenXMLParse extends Token
{
   /**
    Constructor

    @param policy the stylesheet processor to
    which this instruction belongs
    @param tokenElement the token element
    @param nodesetContext true if context requires a nodeset;
    false if context requires a string
    */
    public TokenXMLParse( DirXMLScriptProcessor policy,
                      Element      tokenElement,
                      boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        arg = new Arg( policy, tokenElement );
    }

   /**
    Expands the token.

    @param operation the dummy operation element for expression
    execution context
    @param dynamicContext the rule's dynamic context
    */
    Object expand( Element operation, RuleDynamicContext dynamicContext )
    throws VRDException
    {
        NodeSet retVal = new InsertionOrderNodeSet();
        String argString = arg.evaluate( operation, dynamicContext ).toString();
        // Each call parses into a new document, so the result never shares a document with the
        // operation.
        XmlDocument xdoc = new XmlDocument(argString);
        
        Document doc = xdoc.getDocument();

        // A parse failure is logged as a warning with the parser message and yields an empty
        // nodeset, not an exception.
        if( doc != null)
        {
            retVal.add( doc );
        }
        else
        {
            StatusLog.logWarning(
                Warnings.W_NO_DOCUMENT,
                new Object [] { location, "token-xml-parse", xdoc.getParserErrorMsgString() } );
        }
            
        return retVal;
    }

    private Arg arg;
}
