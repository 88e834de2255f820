/*
 * Reuses the added-entitlement token's evaluation but overwrites its lookup flags after the
 * superclass constructor so that removed entitlements are matched, with only the first value
 * outside node-set context.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class TokenRemovedEntitlement extends TokenAddedEntitlement
{
    // Constructor
    public TokenRemovedEntitlement(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        //look for removed entitlements
        flags = 2;
        if (!_nodesetContext)
            flags |= 4;     // first value only
    }
}
