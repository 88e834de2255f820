package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Stops processing of the remaining actions.
 */
class DoBreak extends Action
{

    /**
     * Constructor and syntax generator
     */
    public	DoBreak(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
    }

    /**
     * Action executor
     */
    boolean		apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
    	// True stops the remaining actions; every other action here returns false.
    	return true;
    }

}
