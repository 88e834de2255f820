package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.StringUtil;

import org.w3c.dom.Element;

/**
 The <uppercase> token.
*/
class TokenUpperCase extends Token
{
    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenUpperCase( DirXMLScriptProcessor policy,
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

        // The argument is evaluated to a string on every expansion, and case mapping is left to
        // StringUtil.toUpperCaseChars.
        return StringUtil.toUpperCaseChars(
                arg.evaluate( operation, dynamicContext ).toString() );

    }

    private Arg arg;
}
