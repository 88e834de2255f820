package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/**
 The <src-dn> token.
*/
class TokenSrcDN extends Token
{
    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenSrcDN( DirXMLScriptProcessor policy,
                       Element      tokenElement,
                       boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        // convert defaults to false, start to 0 and length to -1 when the attributes are absent.
        convert = RuleUtil.getAttrBoolean( tokenElement, "convert", false );
        start = RuleUtil.getAttrInt( tokenElement, "start", 0 );
        length = RuleUtil.getAttrInt( tokenElement, "length", -1 );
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
            // A converted DN is in destination form, so the fragment below uses destination
            // delimiters; otherwise source delimiters are used throughout.
            dn = RuleUtil.getSrcDN( operation, staticContext );
        }
        else
        {
            String srcDnStr = operation.getAttributeNS( null, "src-dn" );

            // With the defaults, the raw src-dn text is returned unparsed; an absent attribute
            // gives "". This shortcut is never taken when convert is true.
            if ( start == 0 && length == -1 )
            {
                return srcDnStr;
            }

            dn = RuleUtil.parseDN( srcDnStr, staticContext.srcDelims );
        }

        return dn.getDNFragment(
                  convert ? staticContext.destDelims : staticContext.srcDelims,
                  start,
                  length,
                  true );
    }

    private boolean convert;
    private int start;
    private int length;
}
