package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Inherits DoSetDestPassword unchanged; its instanceof check there makes apply read src-dn, skip
 * bit 16, and add bit 4.
 */
class DoSetSrcPassword extends DoSetDestPassword
{
  public DoSetSrcPassword
    (
    DirXMLScriptProcessor dxssr,
    Element actionElement
    )
    throws VRDException
  {
    super(dxssr,actionElement);
  }

}
