package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Specializes DoAddDestAttrValue to act on the source. See DoAddDestAttrValue
 */

class  DoAddSrcAttrValue extends DoAddDestAttrValue
{

    public	DoAddSrcAttrValue(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
        // Bit 4 makes apply target the source. directFlags becomes 4, already set, so direct runs
        // add no further bit.
        baseFlags |= 4;
        directFlags = 4;
    }
}
