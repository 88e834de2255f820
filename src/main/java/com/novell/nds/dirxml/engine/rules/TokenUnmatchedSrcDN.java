package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/**
 The <unmatched-src-dn> token.
*/
class TokenUnmatchedSrcDN extends Token
{
    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenUnmatchedSrcDN( DirXMLScriptProcessor policy,
                          Element      tokenElement,
                          boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        convert = RuleUtil.getAttrBoolean( tokenElement, "convert", false );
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
       XdsDN dn;
        if ( convert)
        {
            dn = RuleUtil.getSrcDN( operation, staticContext );
        }
        else
        {
            String srcDnStr = operation.getAttributeNS( null, "src-dn" );

            dn = RuleUtil.parseDN( srcDnStr, staticContext.srcDelims );
        }

        // -1 means the dynamic context set no count, so every component of the DN is used.
        int count = dynamicContext.unmatchedSrcDnComponentCount;
        if ( count == -1  )
        {
            count = dn.getComponentCount();
        }

        // A converted DN is rendered with destination delimiters, otherwise with source
        // delimiters.
        return
            dn.getRDN(
                convert ? staticContext.destDelims : staticContext.srcDelims,
                count );

    }

    private boolean convert;
}
