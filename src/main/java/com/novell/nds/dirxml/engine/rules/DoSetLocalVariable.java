/*
 * Stores an evaluated value under a name, either in the dynamic context's local variables or in
 * the static context's driver variables. The constructor reads the name template and the scope,
 * and accepts exactly one argument of type 5, 6 or 10. apply expands the name, rejects non-XML
 * names and read-only names, and evaluates the argument. It limits current-op to a single element
 * held directly in the sandbox, then puts the value in the chosen map.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.NodeSet;

import java.util.Map;

import org.w3c.dom.Element;

class DoSetLocalVariable extends Action
{
  private VarString name;
  /**
   * Index from VARSCOPE_TABLE, default 1; at apply, 1 selects the local map and any other value
   * selects the driver map.
   */
  private int scope = 0;
  private Arg arg = null;

  public DoSetLocalVariable
    (
    DirXMLScriptProcessor  dxssr,
    Element  actionElement
    )
    throws VRDException
  {
    super (dxssr, actionElement);

    name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));

    scope = RuleUtil.getAttrIndex
      (
      actionElement,
      "scope",
      1,
      RuleConstants.VARSCOPE_TABLE
      );

    // Process all of the sub-parameters

    Arg args[] = Arg.getArgs(dxssr, actionElement);

    // An empty list is rejected before the loop, and the loop rejects any second argument, so
    // exactly one remains.
    if (args == null || args.length == 0)
      throw new VRDException(Errors.E_MISSING_ELEMENT,location,"arg-string");

    for (int i=0; i<args.length; i++)
    {
      if (i > 0)
        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,args[i].getTypeElementName(),actionElement.getNodeName());

      switch (args[i].getType())
      {
      case 5:
      case 6:
      case 10:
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
    // The name may depend on runtime values, so its validity is checked on each call rather than
    // in the constructor.
    String nameString = name.expand(dynamicContext);
    if (!(com.novell.xml.util.XMLUtil.isXMLName(nameString)))
      throw new VRDException(Errors.E_INVALID_VAR_NAME,location,nameString);

    // Check for predefined variables

    if (RuleConstants.VARS_READ_ONLY.contains(nameString))
      throw new VRDException(Errors.E_READ_ONLY_VAR,location,nameString);

    // Evaluate the argument

    Object argValue = arg.evaluate(operation,dynamicContext);

    // current-op may only be set to a single element directly in the sandbox

    if (nameString.equals("current-op") &&
         (arg.getType() != 5 ||
         ((NodeSet)argValue).count() != 1 ||
         ((NodeSet)argValue).first().getNodeType() != org.w3c.dom.Node.ELEMENT_NODE ||
         ((NodeSet)argValue).first().getParentNode() != dynamicContext.sandBox))
       throw new VRDException(Errors.E_INVALID_VAR_VALUE,location,nameString);

    // Store the variable in the local or driver scope

    Map varMap = (scope == 1) ?
      dynamicContext.localVariables : staticContext.driverVariables;

    // put replaces any earlier value under the same name; the evaluated object, such as a node
    // set, is stored as returned.
    varMap.put(nameString,argValue);

    return false;
  }
};
