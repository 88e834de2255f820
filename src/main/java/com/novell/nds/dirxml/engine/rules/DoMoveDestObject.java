/*
 * Builds a move command element next to the current operation, naming the object to move and its
 * new parent container. The constructor accepts at most two arguments of type 1 or 3: the last one
 * is the parent, and any earlier one is the object to move. apply resolves the object either from
 * that argument or from the operation itself, inserts a move element into the operation's parent,
 * fills its attributes and association, and appends a parent element. DoMoveSrcObject reuses all
 * of this, and an instanceof check in apply switches which side of the operation is read and how
 * direct is set.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoMoveDestObject
    extends Action
{
    /**
     * Class name text expanded on each call; it is used for the move unless the operation's own
     * class-name attribute is taken instead.
     */
    protected VarString className;
    /**
     * Optional explicit object to move; null means the operation's own object is moved.
     */
    protected Arg argTarget = null;
    /**
     * Required new parent; it is always the last argument.
     */
    protected Arg argParent = null;


    public DoMoveDestObject(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        className = new VarString(staticContext,
            RuleUtil.getAttrString(actionElement, "class-name", ""));
        Arg[] args = Arg.getArgs(policy, actionElement);
        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                // A third argument is rejected before its type is checked.
                if (i > 1)
                {
                    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                                args[i].location,
                                                args[i].getTypeElementName(),
                                                actionElement.getNodeName());
                }
                
                switch (args[i].getType())
                {
                    default:
                        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                                    args[i].location,
                                                    args[i].getTypeElementName(),
                                                    actionElement.getNodeName());

                    case 1:
                    case 3:
                        // Position decides the role: with one argument it is the parent, and with
                        // two the first is the object to move and the second the parent.
                        if (i == args.length - 1)
                        {
                            argParent = args[i];
                        }
                        else
                        {
                            argTarget = args[i];
                        }
                        break;
                }
            }
        }

        // Check for all the required arguments
        if (argParent == null)
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-dn");
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        // Empty strings rather than null let the later length checks decide which parts of the
        // move element are written.
        String destDN = "";
        String association = "";
        String classNameString = className.expand(dynamicContext);
        String targetClassName = classNameString;
        Document doc = operation.getOwnerDocument();
        // Subclass identity selects the source-side behaviour.
        boolean targetIsSrc = (this instanceof DoMoveSrcObject);
        
        if (argTarget != null)
        {
            String argString = argTarget.evaluate(operation, dynamicContext).toString();
            // A type 3 argument fills the dest-dn attribute; a type 1 argument becomes the
            // association text.
            if (argTarget.getType() == 3)
            {
                destDN = argString;
            }
            else
            {               
                association = argString;
            }
        }
        else
        {
            // Without an explicit target, the operation's association and its src-dn or dest-dn
            // are used, and the operation's class-name overrides the configured one when it is
            // present.
            association = XdsUtil.getAssociationValue(operation);
            destDN = operation.getAttributeNS(null, targetIsSrc ? "src-dn" : "dest-dn");

            // Use the operation's class name, falling back to the configured one
            targetClassName = operation.getAttributeNS(null, "class-name");
            if (targetClassName.length() == 0)
            {
                targetClassName = classNameString;
            }
        }
        // At least one of the DN and the association must be known; otherwise
        // E_NO_TARGET_FOR_ACTION is thrown before anything is added to the document.
        if ((destDN.length() == 0) && (association.length() == 0))
        {
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
        }
        // The parent is evaluated only after the target check, so its expression does not run when
        // the target is missing.
        String parentString = argParent.evaluate(operation, dynamicContext).toString();

        // The new parent location is required
        if (parentString.length() == 0)
        {
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
        }

        // Build a move object
        Element move = doc.createElementNS(null, "move");
        // DOM insertBefore with a null reference appends, so the move goes directly before the
        // operation when when is 2, and after all of the parent's existing children otherwise.
        operation.getParentNode().insertBefore(move, (when == 2 ? operation : null));
        if (targetClassName.length() != 0)
        {
            move.setAttributeNS(null, "class-name", targetClassName);
        }
        if (destDN.length() != 0)
        {
            move.setAttributeNS(null, "dest-dn", destDN);
        }
        if (association.length() != 0)
        {
            Element associationElement = doc.createElementNS(null, "association");
            move.appendChild(associationElement);
            XdsUtil.setNodeText(associationElement, association);
        }
        XdsUtil.copyAttributeNS(operation, null, "event-id", move);

        // Set the direct flag as needed
        if (targetIsSrc)
        {
            // The source variant always marks the move direct to src. The destination variant
            // marks it direct to dest only when when is 3 or the dynamic context forces direct,
            // and otherwise leaves the attribute off.
            move.setAttributeNS(null, "direct", "src");
        }
        else if ((when == 3) || (dynamicContext.forceDirect))
        {
            move.setAttributeNS(null, "direct", "dest");
        }

        // If destination object wasn't explicitly provided
        if (argTarget == null)
        {
            // The operation's identifiers are passed across. For the destination variant, src-dn,
            // src-entry-id and dest-entry-id keep their names. For the source variant, dest-dn and
            // dest-entry-id are passed as src-dn and src-entry-id, and src-entry-id as
            // dest-entry-id.
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-dn" : "src-dn", move, null, "src-dn");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-entry-id" : "src-entry-id", move, null, "src-entry-id");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "src-entry-id" : "dest-entry-id", move, null, "dest-entry-id");
        }

        // Add parent container to move command
        Element parent = doc.createElementNS(null, "parent");
        move.appendChild(parent);
        // The parent follows the same rule as the target: type 3 gives a dest-dn attribute,
        // otherwise an association child holds the text.
        if (argParent.getType() == 3)
        {
            parent.setAttributeNS(null, "dest-dn", parentString);
        }
        else
        {
            Element associationElement = doc.createElementNS(null, "association");
            parent.appendChild(associationElement);
            XdsUtil.setNodeText(associationElement, parentString);
        }
        // Entitlements are marked on the new move element, not on the original operation.
        RuleUtil.markOperationEntitlements(dynamicContext, move);
        return(false);
    }
}
