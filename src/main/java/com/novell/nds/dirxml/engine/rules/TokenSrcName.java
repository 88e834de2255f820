package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 The <src-name> token.
*/
class TokenSrcName extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenSrcName( DirXMLScriptProcessor policy,
                       Element      tokenElement,
                       boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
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
        String srcDnStr = operation.getAttributeNS( null, "src-dn" );

        // The src-dn is parsed with source delimiters but its name is rendered with destination
        // delimiters, and the parse repeats on every expansion.
        return RuleUtil.parseDN(
                  srcDnStr,
                  staticContext.srcDelims ).
                  getName( staticContext.destDelims );
    }

}
