package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.xpath.NodeSet;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 The <xml-serialize> token; serialize the node argument(s) to an XML string.

 <token-xml-serialize>
 <do-..............> <!-- some arg which evaluates to a node or nodeset -->
 </token-xml-serialize>
 */
class TokenXMLSerialize extends Token
{
   /**
    Constructor

    @param policy the stylesheet processor to
    which this instruction belongs
    @param tokenElement the token element
    @param nodesetContext true if context requires a nodeset;
    false if context requires a string
    */
    public TokenXMLSerialize( DirXMLScriptProcessor policy,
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
        Object obj = arg.evaluate( operation, dynamicContext );
        try
        {
            // The argument must evaluate to a NodeSet; any other result fails this cast.
            NodeSet argNodeSet = (NodeSet)obj;
            StringWriter writer = new StringWriter();
            // Nodes are written back to back into one writer with no separator, each indented and
            // without an XML declaration; an empty set yields "".
            for (Node node = argNodeSet.first(); node != null; node = argNodeSet.next()) 
            {
                DOMWriter domWriter = new DOMWriter(node, writer);
                domWriter.setIndent(true);
                domWriter.setWriteDeclaration(false);
                domWriter.write();
            }

            return writer.toString();            
        }
        catch (IOException ioe)
        {
            throw new VRDException( ioe );
        }
    }
        
    private Arg arg;
}
