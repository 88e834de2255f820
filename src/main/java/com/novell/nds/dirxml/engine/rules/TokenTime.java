package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 The <time> token.
*/
class TokenTime extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenTime( DirXMLScriptProcessor policy,
                      Element      tokenElement,
                      boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );
        // format has no default (null when absent); lang and tz default to empty strings. All
        // three are expanded again on each call.
        format = new VarString(
                     staticContext,
                     RuleUtil.getAttrString( tokenElement, "format", null ) );

        lang = new VarString(
                   staticContext,
                   RuleUtil.getAttrString( tokenElement, "lang", "" ) );

        tz = new VarString(
                 staticContext,
                 RuleUtil.getAttrString( tokenElement, "tz", "" ) );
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
        String fmt = format.expand( dynamicContext );
        String lng = lang.expand( dynamicContext );
        String t = tz.expand( dynamicContext );

        // The clock is read at every expansion, so two time tokens in one rule can see different
        // instants.
        String retVal = TimeUtil.convert( System.currentTimeMillis(), fmt, lng, t );

        return retVal;
    }

    private VarString format;
    private VarString lang;
    private VarString tz;
}
