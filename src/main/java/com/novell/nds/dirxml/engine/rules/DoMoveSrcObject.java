/*
 * Source-side move action: all of its work is inherited, and DoMoveDestObject.apply detects this
 * subclass by instanceof.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoMoveSrcObject
    extends DoMoveDestObject
{
    public DoMoveSrcObject(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
    }

}
