/*
 * Queues a remove-association command beside the current operation. The constructor requires
 * exactly one argument, of type 1. apply evaluates it to the association text and inserts a
 * remove-association element holding that text into the operation's parent. It also copies the
 * operation's event-id onto the new element, sets a direct attribute when the context calls for
 * one, and marks entitlements on that element.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoRemoveAssociation
    extends Action
{
    /**
     * The association expression; it is always set once construction succeeds.
     */
    protected Arg argAssociation = null;


    public DoRemoveAssociation(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        Arg[] args = Arg.getArgs(policy, actionElement);
        if ((args == null) || (args.length == 0))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-association");
        }
        // A second argument is rejected regardless of its type, and the single argument must be of
        // type 1.
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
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
                    argAssociation = args[i];
                    break;
            }
        }
        if (argAssociation == null)
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-association");
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        String association = argAssociation.evaluate(operation, dynamicContext).toString();
        // An empty association leaves nothing to remove, so the action fails before touching the
        // document.
        if (association.length() == 0)
        {
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);
        }

        Document doc = operation.getOwnerDocument();

        // Build a remove-association command to add to the operation chain
        Element removeAssociation = doc.createElementNS(null, "remove-association");
        // When when equals 2 the command is placed just before the operation; otherwise the null
        // reference makes insertBefore append it after the parent's last child.
        operation.getParentNode().insertBefore(removeAssociation, (when == 2 ? operation : null));
        XdsUtil.setNodeText(removeAssociation, association);
        XdsUtil.copyAttributeNS(operation, null, "event-id", removeAssociation);
        // When fromNDS is true, direct is src regardless of the other two conditions. Otherwise,
        // when being 3 or forceDirect gives dest, and if none of the three holds, no direct
        // attribute is written.
        if ((when == 3) || (dynamicContext.forceDirect) || (staticContext.fromNDS))
        {
            if (staticContext.fromNDS)
            {
                removeAssociation.setAttributeNS(null, "direct", "src");
            }
            else
            {
                removeAssociation.setAttributeNS(null, "direct", "dest");
            }
        }
        RuleUtil.markOperationEntitlements(dynamicContext, removeAssociation);
        return(false);
    }
}
