/*
 * Reuses DoSetOpDestDn unchanged; that class's instanceof check makes apply write src-dn and
 * remove src-entry-id.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoSetOpSrcDn extends DoSetOpDestDn
{

  public DoSetOpSrcDn(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
  }
}
