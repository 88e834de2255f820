/*
 * Clears an attribute on the destination by reusing DoAddDestAttrValue without a value argument.
 * With needsClear set, a modify target gets a modify-attr holding only remove-all-values.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class  DoClearDestAttrValue extends DoAddDestAttrValue
{
	protected	String		name;
	protected	String		className;
	protected	Arg			argDN  = null;
	protected	Arg			argAssociation  = null;

    /**
     * Constructor and syntax generator
     */
    public	DoClearDestAttrValue(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement, false);
        // Replaces the default 1, so only the forceCurrent and timing bits reach
        // findOrCreateModOperation; bit 4 stays clear, so the target is the destination.
        baseFlags = 0;
        needsClear = true;
    }
}
