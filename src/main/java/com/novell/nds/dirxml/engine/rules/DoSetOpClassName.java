/*
 * Sets the class-name attribute of the current operation to the evaluated string of its single
 * type-6 argument, then marks entitlements. The constructor rejects no arguments, a second
 * argument, or any other type.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoSetOpClassName extends Action
{

  private Arg argString;

  public DoSetOpClassName(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    Arg args[] = Arg.getArgs(dxssr, actionElement);
    if(args == null || args.length == 0)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
    for(int i = 0; i < args.length; i++)
    {
        if(i > 0)
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
        switch(args[i].getType())
        {
        default:
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());

        case 6:
            argString = args[i];
            break;
        }
    }

    if(argString == null)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    // setAttributeNS overwrites an existing class-name; an empty evaluation result leaves the
    // attribute present but empty.
    operation.setAttributeNS(null, "class-name", argString.evaluate(operation, dynamicContext).toString());
    RuleUtil.markOperationEntitlements(dynamicContext, operation);
    return false;
  }
}
