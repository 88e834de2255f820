/*
 * Sets the template-dn attribute from the inherited DN argument, but only on an add element with
 * no namespace. Any other operation raises E_ACTION_NOT_VALID. Unlike the parent apply, it removes
 * no entry id.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoSetOpTemplateDn extends DoSetOpDestDn
{

  public DoSetOpTemplateDn(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    if(operation.getNamespaceURI() == null && operation.getLocalName().equals("add"))
    {
        operation.setAttributeNS(null, "template-dn", argDN.evaluate(operation, dynamicContext).toString());
        RuleUtil.markOperationEntitlements(dynamicContext, operation);
        return false;
    } else
    {
        throw new VRDException(Errors.E_ACTION_NOT_VALID, location, "do-set-op-template-dn", operation.getNodeName());
    }
  }
}
