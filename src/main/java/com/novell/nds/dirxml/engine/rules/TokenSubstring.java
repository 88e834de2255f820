package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.StringUtil;

import org.w3c.dom.Element;

/**
 The <substring> token.
*/
class TokenSubstring extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenSubstring( DirXMLScriptProcessor policy,
                       Element      tokenElement,
                       boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        // The single argument is evaluated and turned into a string on each expansion.
        arg = new Arg( policy, tokenElement );
        // start defaults to 0 and length to -1 when absent; both are fixed here and passed
        // unchanged to StringUtil.substring.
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
        return StringUtil.substring(
                   arg.evaluate( operation, dynamicContext ).toString(),
                   start,
                   length );
    }

    private Arg arg;
    private int start;
    private int length;
}
