/*
 * Adds or replaces the password of an object by writing a single password child into an operation
 * element. The constructor checks the child arguments: at most two, an optional association
 * argument or DN argument in first place, and a required value argument. apply chooses how the
 * target is identified, builds a flag set, and asks RuleUtil.findOrCreateModOperation for the
 * target operation. It then copies identifying attributes into any new operation, evaluates the
 * password while the context's sensitive counter is raised, swaps in the new password element and
 * marks entitlements. DoSetSrcPassword reuses all of this, and the instanceof test on
 * DoSetSrcPassword switches src and dest handling.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoSetDestPassword extends Action
{
  /**
   * Value argument that yields the password text; the constructor refuses to finish without it.
   */
  protected Arg argString = null;
  /**
   * Explicit DN of the target; the constructor lets at most one of this and argAssociation be set.
   */
  protected Arg argDN = null;
  protected Arg argAssociation = null;
  /**
   * Expanded on each apply; it is the class name used when the target comes from argDN or
   * argAssociation, and the fallback when the operation has no class-name.
   */
  protected VarString className;

  public DoSetDestPassword
    (
    DirXMLScriptProcessor dxssr,
    Element actionElement
    )
    throws VRDException
  {
    super (dxssr, actionElement);

    // A missing class-name attribute defaults to the empty string, so expansion then gives "".
    className = new VarString(staticContext, RuleUtil.getAttrString(actionElement,"class-name",""));

    // Process all of the sub-parameters

    Arg args[] = Arg.getArgs(dxssr, actionElement);

    if (args != null)
    {
      for (int i=0; i<args.length; i++)
      {
        // Any argument at index 2 or later is rejected whatever its type, so at most two arguments
        // are accepted.
        if (i > 1)
          throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,args[i].getTypeElementName(),actionElement.getNodeName());

        switch (args[i].getType())
        {
          case 1:
            // Type 1 is the argument reported as arg-association; a repeat, or one after a DN
            // argument, is refused.
            if (argAssociation != null)
              throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,args[i].location,"arg-association");
            if (argDN != null)
                throw new VRDException(Errors.E_CONFLICTING_ELEMENTS,args[i].location,"arg-association","arg-dn");

            // The identity argument must come first: [value, association] fails here at i=1, while
            // [association, value] passes.
            if (i > 0)
              throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,"arg-association",actionElement.getNodeName());

            argAssociation = args[i];

            break;

          case 3:
            if (argDN != null)
              throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,args[i].location,"arg-dn");
            if (argAssociation != null)
                throw new VRDException(Errors.E_CONFLICTING_ELEMENTS,args[i].location,"arg-dn","arg-association");

            if (i > 0)
              throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,"arg-dn",actionElement.getNodeName());

            argDN = args[i];

            break;

          // The value argument may sit at index 0 or 1, but only once.
          case 6:
            if (argString != null)
              throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,args[i].location,"arg-value");

            argString = args[i];

            break;

          default:
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,args[i].location,args[i].getTypeElementName(),actionElement.getNodeName());
        }
      }
    }

    // Check for required parameters

    if (argString == null)
      throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
  }

  boolean apply
    (
    Element operation,
    RuleDynamicContext dynamicContext
    )
    throws VRDException
  {
    String destDN = "";
    String association = "";
    String classNameString = className.expand(dynamicContext);
    String targetClassName = classNameString;

    // Determine the target operation

    Document doc = operation.getOwnerDocument();
    // True only for the DoSetSrcPassword subclass, which reads src-dn and swaps the copied
    // attribute names below.
    boolean targetIsSrc = this instanceof DoSetSrcPassword;

    int forceCurrent = 0;

    // The constructor allows only one of argDN and argAssociation, so these branches never
    // compete; with neither, the target comes from the operation itself.
    if (argDN != null)
    {
      // Direct DN reference

      destDN=argDN.evaluate(operation, dynamicContext).toString();
    }
    else if (argAssociation != null)
    {
      // Direct Association reference

      association=argAssociation.evaluate(operation, dynamicContext).toString();
    }
    else
    {
      // Operative DN reference

      association = XdsUtil.getAssociationValue(operation);

      // The DN is read from the side this action targets: dest-dn here, src-dn for the subclass.
      destDN = operation.getAttributeNS
        (
          null,
          (targetIsSrc) ? "src-dn" : "dest-dn"
        );

      targetClassName = operation.getAttributeNS
        (
          null,
          "class-name"
        );

      // An operation without class-name falls back to the expanded class-name attribute of the
      // action.
      if (targetClassName.length()==0)
        targetClassName = classNameString;

      // Only on the dest side, and only when neither association nor DN exists, is bit 16 added.
      // The source side never receives it.
      if (targetIsSrc == false && association.length() == 0 && destDN.length() == 0)
      {
        // Nothing identifies the target, so use the current operation

        forceCurrent = 16;

      }
    }

    // Worked value: on the dest side with no identity, when not 1 to 3 and forceDirect false,
    // flags = 9|16 = 25. For the source side, flags = 9|4 = 13.
    int flags = 9 | forceCurrent;

    if (targetIsSrc)
    {
      flags |= 4;
    }
    else
    {
      // forceDirect on the context takes the same branch as when==3 and adds 2; the 0x20 and 0x40
      // bits are then never set.
      if (when==3 || dynamicContext.forceDirect)
      {
        flags |= 2;
      }
      else
      {
        if (when==2)
           flags |= 0x20;
        else if (when==1)
           flags |= 0x40;
      }
    }

    Element targetOperation = null;

    targetOperation = RuleUtil.findOrCreateModOperation
      (
      operation,
      association,
      destDN,
      targetClassName,
      flags
      );

    // A null result from findOrCreateModOperation aborts the action with E_NO_TARGET_FOR_ACTION
    // and this action's display text.
    if (targetOperation == null)
      throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION,location,display);

    // If this is a new operation
    // then tack on our data

    if (argDN == null && argAssociation == null && targetOperation != operation)
    {
      XdsUtil.copyAttributeNS
        (
        operation,
        null,
        (targetIsSrc) ? "dest-dn" : "src-dn",
        targetOperation,
        null,
        "src-dn"
        );

      XdsUtil.copyAttributeNS
        (
        operation,
        null,
        (targetIsSrc) ? "dest-entry-id" : "src-entry-id",
        targetOperation,
        null,
        "src-entry-id"
        );

      XdsUtil.copyAttributeNS
        (
        operation,
        null,
        (targetIsSrc) ? "src-entry-id" : "dest-entry-id",
        targetOperation,
        null,
        "dest-entry-id"
        );
    }

    String passwordString;

    try
    {
      // The counter is raised only while the value is evaluated; the finally block lowers it even
      // if evaluation throws, so the context stays balanced.
      dynamicContext.sensitive++;

      // The value is evaluated against the original operation, not the target operation.
      passwordString = argString.evaluate(operation, dynamicContext).toString();
    }
    finally
    {
      dynamicContext.sensitive--;
    }

    // The first password child is fetched again after each removal until none is left, so after
    // insertion the target holds exactly one password element.
    for
      (
      Element oldPassword = XdsUtil.getFirstChildElementByTagNameNS
        (
        targetOperation,
        null,
        "password"
        );
      oldPassword != null;
      oldPassword = XdsUtil.getFirstChildElementByTagNameNS
        (
        targetOperation,
        null,
        "password"
        )
      )
    {
      targetOperation.removeChild(oldPassword);
    }

    Element password = doc.createElementNS
      (
      null,
      "password"
      );

    // insertBefore with a null reference appends, so the password goes before operation-data when
    // present and last otherwise.
    targetOperation.insertBefore
      (
      password,
      XdsUtil.getFirstChildElementByTagNameNS
        (
        targetOperation,
        null,
        "operation-data"
        )
      );

    XdsUtil.setNodeText(password,passwordString);

    // Entitlements are marked on the target operation, which may differ from the operation passed
    // in.
    RuleUtil.markOperationEntitlements(dynamicContext,targetOperation);

    return false;
  }
};
