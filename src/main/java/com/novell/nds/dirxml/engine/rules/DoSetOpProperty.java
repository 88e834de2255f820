/*
 * Writes a named attribute on the operation-data child of the current operation, creating that
 * child when it is missing. The constructor stores the name template and requires exactly one
 * type-6 argument. apply expands and checks the name, then sets the attribute to the evaluated
 * string and marks entitlements.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class DoSetOpProperty extends Action
{
  private Arg arg = null;
  private VarString name;

  public DoSetOpProperty
    (
    DirXMLScriptProcessor  dxssr,
    Element  actionElement
    )
    throws VRDException
  {
    super (dxssr, actionElement);

    name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));

    // Process all of the sub-parameters

    Arg args[] = Arg.getArgs(dxssr, actionElement);

    if (args == null || args.length == 0)
      throw new VRDException(Errors.E_MISSING_ELEMENT,location,"arg-string");

    for (int i=0; i<args.length; i++)
    {
      if (i > 0)
        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,args[i].getTypeElementName(),actionElement.getNodeName());

      switch (args[i].getType())
      {
      case 6:
        arg = args[i];
        break;

      default:
        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,args[i].getTypeElementName(),actionElement.getNodeName());
      }
    }

    // Check for required parameters

    if (arg == null)
      throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
  }

  boolean apply
    (
    Element               operation,
    RuleDynamicContext    dynamicContext
    ) throws VRDException
  {

    // Get the operation data element

    OperationData od = new OperationData(operation);
    // A null result means the operation has no operation-data yet; that case is handled below.
    Element odElement = od.getOpData();

    String nameString = name.expand(dynamicContext);
    // An invalid name throws here, before any element is created.
    if (!(com.novell.xml.util.XMLUtil.isXMLName(nameString)))
      throw new VRDException(Errors.E_INVALID_XML_NAME,location,nameString);

    if (odElement == null)
    {
      // Create the operation data

      odElement = operation.getOwnerDocument().createElementNS(null,"operation-data");

      // The new operation-data is appended as the last child; the password actions insert their
      // password before this element.
      operation.appendChild(odElement);
    }

    // Set the data in the operation element

    odElement.setAttributeNS
      (
      null,
      nameString,
      arg.evaluate(operation,dynamicContext).toString()
      );

    RuleUtil.markOperationEntitlements(dynamicContext,operation);

    return false;
  }
};
