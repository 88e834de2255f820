/*
 * Builds a rename command element next to the current operation, giving the object and its new
 * name. The constructor accepts up to two arguments: an optional type 1 or 3 target, allowed only
 * in first position, and one required type 6 name. apply resolves the object from the target
 * argument or from the operation itself and inserts a rename element into the operation's parent.
 * It fills class-name, dest-dn, association, event-id and direct, then appends a new-name element
 * holding the evaluated name. DoRenameSrcObject is detected by instanceof to read the source side
 * instead.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoRenameDestObject
    extends Action
{
    /**
     * Class name expanded on each call; it is replaced by the operation's own class-name when no
     * target argument is given and that attribute is non-empty.
     */
    protected VarString className;
    /**
     * The required new-name expression.
     */
    protected Arg argName = null;
    /**
     * Optional explicit target; null means the operation's own object is renamed.
     */
    protected Arg arg = null;


    public DoRenameDestObject(DirXMLScriptProcessor policy, Element actionElement)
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

                    // A second type 6 argument fails with E_TOO_MANY_ELEMENTS instead of replacing
                    // the first.
                    case 6:
                        if (argName != null)
                        {
                            throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,
                                args[i].location, args[i].getTypeElementName());
                        }
                        else
                        {
                            argName = args[i];
                        }
                        break;

                    case 1:
                    case 3:
                        // The target must come first: [type 3, type 6] is accepted, while [type 6,
                        // type 3] fails here because the target sits at index 1.
                        if (i > 0)
                        {
                            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                                        args[i].location,
                                                        args[i].getTypeElementName(),
                                                        actionElement.getNodeName());
                        }
                        arg = args[i];
                        break;
                }
            }
        }

        // Check for the required name argument
        if (argName == null)
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-string");
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        String destDN = "";
        String association = "";
        String classNameString = className.expand(dynamicContext);
        String targetClassName = classNameString;
        Document doc = operation.getOwnerDocument();
        // Which subclass is running decides whether src-dn or dest-dn is read and how direct is
        // set.
        boolean targetIsSrc = (this instanceof DoRenameSrcObject);
        
        if (arg != null)
        {
            String argString = arg.evaluate(operation, dynamicContext).toString();
            // A type 3 target fills dest-dn; a type 1 target becomes the association text.
            if (arg.getType() == 3)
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
            // Without a target, both the association and the side-specific DN come from the
            // operation; either may be empty, as the next check allows.
            association = XdsUtil.getAssociationValue(operation);
            destDN = operation.getAttributeNS(null, targetIsSrc ? "src-dn" : "dest-dn");

            // Use the operation's class name, falling back to the configured one
            targetClassName = operation.getAttributeNS(null, "class-name");
            if (targetClassName.length() == 0)
            {
                targetClassName = classNameString;
            }
        }
        // Both empty means the rename has no object, so E_NO_TARGET_FOR_ACTION is thrown before
        // the document changes and before the name expression runs.
        if ((destDN.length() == 0) && (association.length() == 0))
        {
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
        }

        // Build a rename object
        Element rename = doc.createElementNS(null, "rename");
        // insertBefore with a null reference appends, so the rename lands directly before the
        // operation only when when is 2.
        operation.getParentNode().insertBefore(rename, (when == 2 ? operation : null));
        if (targetClassName.length() != 0)
        {
            rename.setAttributeNS(null, "class-name", targetClassName);
        }
        if (destDN.length() != 0)
        {
            rename.setAttributeNS(null, "dest-dn", destDN);
        }
        if (association.length() != 0)
        {
            Element associationElement = doc.createElementNS(null, "association");
            rename.appendChild(associationElement);
            XdsUtil.setNodeText(associationElement, association);
        }
        XdsUtil.copyAttributeNS(operation, null, "event-id", rename);

        // Set the direct flag as needed
        if (targetIsSrc)
        {
            // The source variant is always direct to src; the destination variant is direct to
            // dest only when when is 3 or forceDirect is set.
            rename.setAttributeNS(null, "direct", "src");
        }
        else if ((when == 3) || (dynamicContext.forceDirect))
        {
            rename.setAttributeNS(null, "direct", "dest");
        }

        // If destination object wasn't explicitly provided
        if (arg == null)
        {
            // The operation's identifiers are passed across. The destination variant keeps src-dn,
            // src-entry-id and dest-entry-id under the same names. The source variant passes
            // dest-dn and dest-entry-id as src-dn and src-entry-id, and src-entry-id as
            // dest-entry-id.
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-dn" : "src-dn", rename, null, "src-dn");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-entry-id" : "src-entry-id", rename, null, "src-entry-id");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "src-entry-id" : "dest-entry-id", rename, null, "dest-entry-id");
        }

        // Add new name to rename command
        String nameString = argName.evaluate(operation, dynamicContext).toString();
        // The name's string result becomes the text of a new-name child, placed after any
        // association child.
        Element newName = doc.createElementNS(null, "new-name");
        rename.appendChild(newName);
        XdsUtil.setNodeText(newName, nameString);
        // Entitlements are marked on the rename element rather than on the operation.
        RuleUtil.markOperationEntitlements(dynamicContext, rename);
        return(false);
    }
}
