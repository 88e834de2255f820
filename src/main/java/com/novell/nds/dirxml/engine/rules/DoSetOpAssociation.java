/*
 * Replaces the association of the current operation with the evaluated value of its single type-1
 * argument. The constructor requires exactly that one argument. apply evaluates it first and
 * removes every existing association child. It then inserts a new association as the first child,
 * sets its text and marks entitlements.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoSetOpAssociation extends Action
{

  private Arg argAssociation;

  public DoSetOpAssociation(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    Arg args[] = Arg.getArgs(dxssr, actionElement);
    // No arguments and more than one argument both fail, so argAssociation is the only one.
    if(args == null || args.length == 0)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-association");
    for(int i = 0; i < args.length; i++)
    {
        if(i > 0)
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
        switch(args[i].getType())
        {
        default:
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());

        case 1:
            argAssociation = args[i];
            break;
        }
    }

    if(argAssociation == null)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-association");
  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    Document doc = operation.getOwnerDocument();
    // Evaluated before any removal, so an expression that reads the current association still sees
    // the old value.
    String newAssociation = argAssociation.evaluate(operation, dynamicContext).toString();
    // The first association child is fetched again after each removal until none remain.
    for(Element oldAssociation = XdsUtil.getFirstChildElementByTagNameNS(operation, null, "association"); oldAssociation != null; oldAssociation = XdsUtil.getFirstChildElementByTagNameNS(operation, null, "association"))
        operation.removeChild(oldAssociation);
    Element association = doc.createElementNS(null, "association");
    // When the operation has no children, getFirstChild is null and the element is simply
    // appended.
    operation.insertBefore(association, operation.getFirstChild());
    XdsUtil.setNodeText(association, newAssociation);
    RuleUtil.markOperationEntitlements(dynamicContext, operation);
    return false;
  }
}
