package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

/**
 The <text> token.
*/
class TokenText extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenText( DirXMLScriptProcessor policy,
                      Element      tokenElement,
                      boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        // The element text is read once at construction, and only its VarString expansion runs per
        // call.
        value = new VarString(
                    staticContext,
                    XdsUtil.getNodeText( tokenElement ) );
    }

    /**
     Expands the token.

     @param operation the dummy operation element for expression
            execution context
     @param dynamicContext the rule's dynamic context
    */
    Object expand( Element operation, RuleDynamicContext dynamicContext )
    {
        // This expansion throws no VRDException, unlike most tokens.
        return value.expand( dynamicContext );
    }

    private VarString value;

}
