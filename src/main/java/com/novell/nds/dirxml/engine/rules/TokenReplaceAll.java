/*
 * Same regex replacement as TokenReplaceFirst; setting replaceAll after the superclass constructor
 * makes expand replace every match instead of only the first.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class TokenReplaceAll extends TokenReplaceFirst
{
    // Constructor
    public TokenReplaceAll(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        replaceAll = true;
    }
}
