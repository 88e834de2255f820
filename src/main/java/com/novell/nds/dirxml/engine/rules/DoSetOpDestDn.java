/*
 * Overwrites the dest-dn attribute of the current operation with the evaluated DN argument and
 * drops dest-entry-id. The DoSetOpSrcDn subclass does the same with src-dn and src-entry-id. The
 * constructor accepts exactly one type-3 argument, and DoSetOpTemplateDn reuses that check with
 * its own apply.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * DoSetOpSrcDn and DoSetOpTemplateDn extend this class and reuse its constructor checks.
 */
class DoSetOpDestDn extends Action
{

  /**
   * Protected so DoSetOpTemplateDn can evaluate it in its own apply.
   */
  protected Arg argDN;

  public DoSetOpDestDn(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    Arg args[] = Arg.getArgs(dxssr, actionElement);
    if(args == null || args.length == 0)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
    for(int i = 0; i < args.length; i++)
    {
        if(i > 0)
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
        switch(args[i].getType())
        {
        default:
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());

        case 3:
            argDN = args[i];
            break;
        }
    }

    if(argDN == null)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    boolean isSrc = this instanceof DoSetOpSrcDn;
    operation.setAttributeNS(null, isSrc ? "src-dn" : "dest-dn", argDN.evaluate(operation, dynamicContext).toString());
    // Only the entry id of the same side is removed, so afterwards that side carries the new DN
    // with no entry id.
    operation.removeAttributeNS(null, isSrc ? "src-entry-id" : "dest-entry-id");
    RuleUtil.markOperationEntitlements(dynamicContext, operation);
    return false;
  }
}
