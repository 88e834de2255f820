package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Reuses DoAddDestAttrValue with needsClear set, bit 4 added to baseFlags, and directFlags
 * replaced by 4.
 */
class DoSetSrcAttrValue extends DoAddDestAttrValue
{

  public DoSetSrcAttrValue(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    needsClear = true;
    baseFlags |= 4;
    directFlags = 4;
  }
}
