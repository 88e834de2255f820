/*
 * Reuses DoAddDestAttrValue's parsing and behaviour, then overrides baseFlags to 0, directFlags to
 * 2 and subOp to remove-value.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoRemoveDestAttrValue
    extends DoAddDestAttrValue
{
    public DoRemoveDestAttrValue(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        baseFlags = 0;
        directFlags = 2;
        subOp = "remove-value";
    }
}
