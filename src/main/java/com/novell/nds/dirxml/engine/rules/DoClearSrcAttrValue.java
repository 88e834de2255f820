/*
 * The source-side clear: setting baseFlags to 4 makes targetIsSrc true in apply, so src-dn is used
 * and the same remove-all-values modify-attr goes to the source.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class  DoClearSrcAttrValue extends DoAddDestAttrValue
{

    /**
     * Constructor and syntax generator
     */
    public	DoClearSrcAttrValue(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement, false);
        needsClear = true;
        baseFlags = 4;
        directFlags = 4;
    }
}
