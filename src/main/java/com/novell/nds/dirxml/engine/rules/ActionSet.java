/*
 * Builds an ordered list of rule actions from the child elements of one XML element and runs them
 * against an operation. The constructor looks up each child's local name in a static name-to-class
 * map, then creates the action reflectively with the policy processor and the child element.
 * Children that are not elements or are marked disabled are skipped, and any other unusable child
 * is rejected with a VRDException. apply runs the children in document order until one returns
 * true, and re-reads the current operation from the dynamic context between steps. Tracer
 * suppression and indentation are paired in finally blocks so that they stay balanced on every
 * exit path.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An Action that owns other actions. noTrace and staticContext are inherited from Action;
 * staticContext.tracer is the only shared state touched here, so the child actions are set up once
 * and then only read.
 */
class ActionSet extends Action
    implements
        RuleConstants
{

    /**
     * Child actions in document order, assigned once by the constructor. The array is empty, never
     * null, when no child qualifies; apply then returns false without tracing anything.
     */
    private Action[] actions;

    /**
     * Maps the local name of an action element to the class that implements it. Each Class is
     * looked up once and cached in the matching static field below; the later actions at the end
     * name their class directly.
     */
    private static Map actionClasses = RuleUtil.createMap(new Object[] {
        "do-add-association", (ActionSet.doAddAssociationClass == null ? (ActionSet.doAddAssociationClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAddAssociation")) : ActionSet.doAddAssociationClass), // #$NON-NLS-1$
        "do-add-dest-attr-value", (ActionSet.doAddDestAttrValueClass == null ? (ActionSet.doAddDestAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAddDestAttrValue")) : ActionSet.doAddDestAttrValueClass), // #$NON-NLS-1$
        "do-add-dest-object", (ActionSet.doAddDestObjectClass == null ? (ActionSet.doAddDestObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAddDestObject")) : ActionSet.doAddDestObjectClass), // #$NON-NLS-1$
        "do-add-src-attr-value", (ActionSet.doAddSrcAttrValueClass == null ? (ActionSet.doAddSrcAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAddSrcAttrValue")) : ActionSet.doAddSrcAttrValueClass), // #$NON-NLS-1$
        "do-add-src-object", (ActionSet.doAddSrcObjectClass == null ? (ActionSet.doAddSrcObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAddSrcObject")) : ActionSet.doAddSrcObjectClass), // #$NON-NLS-1$
        "do-append-xml-element", (ActionSet.doAppendXMLElementClass == null ? (ActionSet.doAppendXMLElementClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAppendXMLElement")) : ActionSet.doAppendXMLElementClass), // #$NON-NLS-1$
        "do-append-xml-text", (ActionSet.doAppendXMLTextClass == null ? (ActionSet.doAppendXMLTextClass = loadClass("com.novell.nds.dirxml.engine.rules.DoAppendXMLText")) : ActionSet.doAppendXMLTextClass), // #$NON-NLS-1$
        "do-break", (ActionSet.doBreakClass == null ? (ActionSet.doBreakClass = loadClass("com.novell.nds.dirxml.engine.rules.DoBreak")) : ActionSet.doBreakClass), // #$NON-NLS-1$
        "do-clear-dest-attr-value", (ActionSet.doClearDestAttrValueClass == null ? (ActionSet.doClearDestAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoClearDestAttrValue")) : ActionSet.doClearDestAttrValueClass), // #$NON-NLS-1$
        "do-clear-op-property", (ActionSet.doClearOpPropertyClass == null ? (ActionSet.doClearOpPropertyClass = loadClass("com.novell.nds.dirxml.engine.rules.DoClearOpProperty")) : ActionSet.doClearOpPropertyClass), // #$NON-NLS-1$
        "do-clear-src-attr-value", (ActionSet.doClearSrcAttrValueClass == null ? (ActionSet.doClearSrcAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoClearSrcAttrValue")) : ActionSet.doClearSrcAttrValueClass), // #$NON-NLS-1$
        "do-clear-sso-credential", (ActionSet.doClearSSOCredentialClass == null ? (ActionSet.doClearSSOCredentialClass = loadClass("com.novell.nds.dirxml.engine.rules.DoClearSSOCredential")) : ActionSet.doClearSSOCredentialClass), // #$NON-NLS-1$
        "do-clone-op-attr", (ActionSet.doCloneOpAttrClass == null ? (ActionSet.doCloneOpAttrClass = loadClass("com.novell.nds.dirxml.engine.rules.DoCloneOpAttr")) : ActionSet.doCloneOpAttrClass), // #$NON-NLS-1$
        "do-clone-xpath", (ActionSet.doCloneXPathClass == null ? (ActionSet.doCloneXPathClass = loadClass("com.novell.nds.dirxml.engine.rules.DoCloneXPath")) : ActionSet.doCloneXPathClass), // #$NON-NLS-1$
        "do-delete-dest-object", (ActionSet.doDeleteDestObjectClass == null ? (ActionSet.doDeleteDestObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoDeleteDestObject")) : ActionSet.doDeleteDestObjectClass), // #$NON-NLS-1$
        "do-delete-src-object", (ActionSet.doDeleteSrcObjectClass == null ? (ActionSet.doDeleteSrcObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoDeleteSrcObject")) : ActionSet.doDeleteSrcObjectClass), // #$NON-NLS-1$
        "do-find-matching-object", (ActionSet.doFindMatchingObjectClass == null ? (ActionSet.doFindMatchingObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoFindMatchingObject")) : ActionSet.doFindMatchingObjectClass), // #$NON-NLS-1$
        "do-for-each", (ActionSet.doForEachClass == null ? (ActionSet.doForEachClass = loadClass("com.novell.nds.dirxml.engine.rules.DoForEach")) : ActionSet.doForEachClass), // #$NON-NLS-1$
        "do-generate-event", (ActionSet.doGenerateEventClass == null ? (ActionSet.doGenerateEventClass = loadClass("com.novell.nds.dirxml.engine.rules.DoGenerateEvent")) : ActionSet.doGenerateEventClass), // #$NON-NLS-1$
        "do-if", (ActionSet.doIfClass == null ? (ActionSet.doIfClass = loadClass("com.novell.nds.dirxml.engine.rules.DoIf")) : ActionSet.doIfClass), // #$NON-NLS-1$
        "do-implement-entitlement", (ActionSet.doImplementEntitlementClass == null ? (ActionSet.doImplementEntitlementClass = loadClass("com.novell.nds.dirxml.engine.rules.DoImplementEntitlement")) : ActionSet.doImplementEntitlementClass), // #$NON-NLS-1$
        "do-move-dest-object", (ActionSet.doMoveDestObjectClass == null ? (ActionSet.doMoveDestObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoMoveDestObject")) : ActionSet.doMoveDestObjectClass), // #$NON-NLS-1$
        "do-move-src-object", (ActionSet.doMoveSrcObjectClass == null ? (ActionSet.doMoveSrcObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoMoveSrcObject")) : ActionSet.doMoveSrcObjectClass), // #$NON-NLS-1$
        "do-reformat-op-attr", (ActionSet.doReformatOpAttrClass == null ? (ActionSet.doReformatOpAttrClass = loadClass("com.novell.nds.dirxml.engine.rules.DoReformatOpAttr")) : ActionSet.doReformatOpAttrClass), // #$NON-NLS-1$
        "do-remove-association", (ActionSet.doRemoveAssociationClass == null ? (ActionSet.doRemoveAssociationClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRemoveAssociation")) : ActionSet.doRemoveAssociationClass), // #$NON-NLS-1$
        "do-remove-dest-attr-value", (ActionSet.doRemoveDestAttrValueClass == null ? (ActionSet.doRemoveDestAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRemoveDestAttrValue")) : ActionSet.doRemoveDestAttrValueClass), // #$NON-NLS-1$
        "do-remove-src-attr-value", (ActionSet.doRemoveSrcAttrValueClass == null ? (ActionSet.doRemoveSrcAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRemoveSrcAttrValue")) : ActionSet.doRemoveSrcAttrValueClass), // #$NON-NLS-1$
        "do-rename-dest-object", (ActionSet.doRenameDestObjectClass == null ? (ActionSet.doRenameDestObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRenameDestObject")) : ActionSet.doRenameDestObjectClass), // #$NON-NLS-1$
        "do-rename-op-attr", (ActionSet.doRenameOpAttrClass == null ? (ActionSet.doRenameOpAttrClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRenameOpAttr")) : ActionSet.doRenameOpAttrClass), // #$NON-NLS-1$
        "do-rename-src-object", (ActionSet.doRenameSrcObjectClass == null ? (ActionSet.doRenameSrcObjectClass = loadClass("com.novell.nds.dirxml.engine.rules.DoRenameSrcObject")) : ActionSet.doRenameSrcObjectClass), // #$NON-NLS-1$
        "do-send-email", (ActionSet.doSendEmailClass == null ? (ActionSet.doSendEmailClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSendEmail")) : ActionSet.doSendEmailClass), // #$NON-NLS-1$
        "do-send-email-from-template", (ActionSet.doSendEmailFromTemplateClass == null ? (ActionSet.doSendEmailFromTemplateClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSendEmailFromTemplate")) : ActionSet.doSendEmailFromTemplateClass), // #$NON-NLS-1$
        "do-set-default-attr-value", (ActionSet.doSetDefaultAttrValueClass == null ? (ActionSet.doSetDefaultAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetDefaultAttrValue")) : ActionSet.doSetDefaultAttrValueClass), // #$NON-NLS-1$
        "do-set-dest-attr-value", (ActionSet.doSetDestAttrValueClass == null ? (ActionSet.doSetDestAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetDestAttrValue")) : ActionSet.doSetDestAttrValueClass), // #$NON-NLS-1$
        "do-set-dest-password", (ActionSet.doSetDestPasswordClass == null ? (ActionSet.doSetDestPasswordClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetDestPassword")) : ActionSet.doSetDestPasswordClass), // #$NON-NLS-1$
        "do-set-local-variable", (ActionSet.doSetLocalVariableClass == null ? (ActionSet.doSetLocalVariableClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetLocalVariable")) : ActionSet.doSetLocalVariableClass), // #$NON-NLS-1$
        "do-set-op-association", (ActionSet.doSetOpAssociationClass == null ? (ActionSet.doSetOpAssociationClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpAssociation")) : ActionSet.doSetOpAssociationClass), // #$NON-NLS-1$
        "do-set-op-class-name", (ActionSet.doSetOpClassNameClass == null ? (ActionSet.doSetOpClassNameClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpClassName")) : ActionSet.doSetOpClassNameClass), // #$NON-NLS-1$
        "do-set-op-dest-dn", (ActionSet.doSetOpDestDnClass == null ? (ActionSet.doSetOpDestDnClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpDestDn")) : ActionSet.doSetOpDestDnClass), // #$NON-NLS-1$
        "do-set-op-property", (ActionSet.doSetOpPropertyClass == null ? (ActionSet.doSetOpPropertyClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpProperty")) : ActionSet.doSetOpPropertyClass), // #$NON-NLS-1$
        "do-set-op-src-dn", (ActionSet.doSetOpSrcDnClass == null ? (ActionSet.doSetOpSrcDnClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpSrcDn")) : ActionSet.doSetOpSrcDnClass), // #$NON-NLS-1$
        "do-set-op-template-dn", (ActionSet.doSetOpTemplateDnClass == null ? (ActionSet.doSetOpTemplateDnClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetOpTemplateDn")) : ActionSet.doSetOpTemplateDnClass), // #$NON-NLS-1$
        "do-set-src-attr-value", (ActionSet.doSetSrcAttrValueClass == null ? (ActionSet.doSetSrcAttrValueClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetSrcAttrValue")) : ActionSet.doSetSrcAttrValueClass), // #$NON-NLS-1$
        "do-set-src-password", (ActionSet.doSetSrcPasswordClass == null ? (ActionSet.doSetSrcPasswordClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetSrcPassword")) : ActionSet.doSetSrcPasswordClass), // #$NON-NLS-1$
        "do-set-sso-credential", (ActionSet.doSetSSOCredentialClass == null ? (ActionSet.doSetSSOCredentialClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetSSOCredential")) : ActionSet.doSetSSOCredentialClass), // #$NON-NLS-1$
        "do-set-sso-passphrase", (ActionSet.doSetSSOPassphraseClass == null ? (ActionSet.doSetSSOPassphraseClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetSSOPassphrase")) : ActionSet.doSetSSOPassphraseClass), // #$NON-NLS-1$
        "do-set-xml-attr", (ActionSet.doSetXMLAttrClass == null ? (ActionSet.doSetXMLAttrClass = loadClass("com.novell.nds.dirxml.engine.rules.DoSetXMLAttr")) : ActionSet.doSetXMLAttrClass), // #$NON-NLS-1$
        "do-start-workflow", (ActionSet.doStartWorkflowClass == null ? (ActionSet.doStartWorkflowClass = loadClass("com.novell.nds.dirxml.engine.rules.DoStartWorkflow")) : ActionSet.doStartWorkflowClass), // #$NON-NLS-1$
        "do-status", (ActionSet.doStatusClass == null ? (ActionSet.doStatusClass = loadClass("com.novell.nds.dirxml.engine.rules.DoStatus")) : ActionSet.doStatusClass), // #$NON-NLS-1$
        "do-strip-op-attr", (ActionSet.doStripOpAttrClass == null ? (ActionSet.doStripOpAttrClass = loadClass("com.novell.nds.dirxml.engine.rules.DoStripOpAttr")) : ActionSet.doStripOpAttrClass), // #$NON-NLS-1$
        "do-strip-xpath", (ActionSet.doStripXPathClass == null ? (ActionSet.doStripXPathClass = loadClass("com.novell.nds.dirxml.engine.rules.DoStripXPath")) : ActionSet.doStripXPathClass), // #$NON-NLS-1$
        "do-trace-message", (ActionSet.doTraceMessageClass == null ? (ActionSet.doTraceMessageClass = loadClass("com.novell.nds.dirxml.engine.rules.DoTraceMessage")) : ActionSet.doTraceMessageClass), // #$NON-NLS-1$
        "do-veto", (ActionSet.doVetoClass == null ? (ActionSet.doVetoClass = loadClass("com.novell.nds.dirxml.engine.rules.DoVeto")) : ActionSet.doVetoClass), // #$NON-NLS-1$
        "do-veto-if-op-attr-not-available", (ActionSet.doVetoIfOpAttrNotAvailableClass == null ? (ActionSet.doVetoIfOpAttrNotAvailableClass = loadClass("com.novell.nds.dirxml.engine.rules.DoVetoIfOpAttrNotAvailable")) : ActionSet.doVetoIfOpAttrNotAvailableClass), // #$NON-NLS-1$
        "do-while", (ActionSet.doWhileClass == null ? (ActionSet.doWhileClass = loadClass("com.novell.nds.dirxml.engine.rules.DoWhile")) : ActionSet.doWhileClass), // #$NON-NLS-1$
        "do-add-resource", DoAddResource.class, "do-add-role", DoAddRole.class,
        "do-create-resource", DoCreateResource.class, "do-create-role", DoCreateRole.class,
        "do-delete-resource", DoDeleteResource.class, "do-delete-role", DoDeleteRole.class,
        "do-generate-xdas-event", DoGenerateXDASEvent.class, "do-invoke-rest-endpoint", DoInvokeRestEndpoint.class,
        "do-modify-resource", DoModifyResource.class, "do-modify-role", DoModifyRole.class,
        "do-remove-named-password", DoRemoveNamedPassword.class, "do-remove-resource", DoRemoveResource.class,
        "do-remove-role", DoRemoveRole.class, "do-set-named-password", DoSetNamedPassword.class,
    });

    /**
     * Constructor parameter types passed to RuleUtil.instantiateFromMap, in the same order as the
     * argument array the constructor builds (policy, then the child element). Each class named in
     * actionClasses is looked up with this signature. Both entries use the same lazy cache pattern
     * as the map. The cache fields are declared later without initializers, so values stored
     * during class initialization are not reset to null afterwards.
     */
    private static Class[] handlerSignature = new Class[] {
        (ActionSet.dirXMLScriptProcessorClass == null ? (ActionSet.dirXMLScriptProcessorClass = loadClass("com.novell.nds.dirxml.engine.rules.DirXMLScriptProcessor")) : ActionSet.dirXMLScriptProcessorClass), // #$NON-NLS-1$
        (ActionSet.elementClass == null ? (ActionSet.elementClass = loadClass("org.w3c.dom.Element")) : ActionSet.elementClass), // $NON-NLS-1$
    };

    /**
     * Parses the element's direct children only; nested content such as the body of an if or loop
     * is left to the child action's own constructor. The first bad child stops construction, and
     * no partial array is kept.
     */
    ActionSet(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        // Every failure leaves as a VRDException. Existing ones pass through unchanged, and
        // anything else thrown while walking the DOM or instantiating a child is wrapped.
        try {
            ArrayList actionList = new ArrayList();
            for (Node actionNode = actionElement.getFirstChild(); actionNode != null; actionNode =
                actionNode.getNextSibling()) {
                // Text, whitespace, comments and processing instructions between actions are
                // ignored, so formatting in the policy XML never causes an error.
                if (actionNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                // A child with disabled set true is dropped before its class is looked up or
                // instantiated. An absent attribute counts as false, so the action is kept.
                if (RuleUtil.getAttrBoolean((Element)actionNode, "disabled", false)) { // #$NON-NLS-1$
                    continue;
                }
                // Only elements with no namespace are eligible. A namespaced child, for example
                // one in an XSLT or custom namespace, is rejected even if its local name matches a
                // map key.
                if (actionNode.getNamespaceURI() == null) {
                    String actionName = actionNode.getLocalName();
                    // The local name is the map key. For example, a child named do-veto resolves
                    // to DoVeto and is constructed with (policy, that element), matching
                    // handlerSignature position by position.
                    Object action = RuleUtil.instantiateFromMap(actionClasses,
                        actionName, handlerSignature, new Object[] {
                            policy,
                            actionNode
                        });
                    // A null result or an object that is not an Action is reported as
                    // E_ELEMENT_NOT_ALLOWED. The error carries the child's location, the child's
                    // name and this parent's name, so the message shows which element appeared
                    // where.
                    if (action == null || !(action instanceof Action)) {
                        throw new VRDException(
                            Errors.E_ELEMENT_NOT_ALLOWED,
                            RuleUtil.getNodeLocation(actionNode),
                            actionNode.getNodeName(),
                            actionElement.getNodeName());
                    }
                    // Appending in loop order keeps the execution order equal to the order in the
                    // XML, which apply relies on.
                    actionList.add(action);
                }
                else {
                    // Same error as an unrecognised child: the namespaced element is reported as
                    // not allowed under this parent.
                    throw new VRDException(
                        Errors.E_ELEMENT_NOT_ALLOWED,
                        RuleUtil.getNodeLocation(actionNode),
                        actionNode.getNodeName(),
                        actionElement.getNodeName());
                }
            }
            // The array is sized exactly, so its length equals the number of accepted children.
            // For example, five element children with one disabled give a length of four.
            actions =
                (Action[])actionList.toArray(new Action[actionList.size()]);
        }
        catch (VRDException vrde) {
            // Rethrown as is, so the error code and node location set above are not lost by being
            // wrapped again.
            throw vrde;
        }
        catch (Throwable t) {
            // Covers runtime exceptions and errors, such as reflection failures while a child is
            // constructed, turning them into the engine's checked exception type.
            throw new VRDException(t);
        }
    }

    /**
     * Returns true as soon as any child returns true, and the remaining children are skipped. It
     * returns false only after every child has run. For example, with children A, B and C where B
     * returns true, C never runs and the result is true; if all three return false, the result is
     * false.
     */
    boolean apply(Element op, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        // The length is read once. actions is not changed after construction, so the bound stays
        // valid for the whole loop.
        final int count = actions.length;
        // When noTrace is set, tracing for this whole set is silenced. The matching unsuppress
        // sits in the outer finally, so an exception or early return cannot leave the tracer
        // suppressed for later rules.
        if (noTrace)
            staticContext.tracer.suppress();
        try {
            for (int i = 0; i < count; i++) {
                // Level-3 trace entry naming each child before it runs, using the child's display
                // text as the message argument.
                staticContext.tracer.trace(3, "rct_performing_action", RuleConstants.messageSource, actions[i].display); // #$NON-NLS-1$
                
                // Indents the child's own trace output one step under the performing-action line.
                // The inner finally pops it on normal completion, early return or exception, so
                // pushes and pops stay matched.
                staticContext.tracer.pushIndent(1);
                try {
                    // Returning from inside both try blocks still runs popIndent first and then
                    // the outer unsuppress, in that order.
                    if (actions[i].apply(op, dynamicContext))
                        return true;
                    // A child may replace the current operation held in the dynamic context.
                    // Re-reading it here means the next child acts on that operation rather than
                    // on the element this method was first given.
                    op = RuleUtil.getCurrentOp(dynamicContext);
                }
                finally
                {
                    staticContext.tracer.popIndent();
                }
            }
            // Reached when no child returned true, including when the array is empty.
            return false;
        }
        finally {
            if (noTrace)
                staticContext.tracer.unsuppress();
        }
    }

    /**
     * Loads a class by name for the static caches. The one-argument Class.forName also initializes
     * the class. The checked ClassNotFoundException is converted to an unchecked error so this can
     * be called inside static field initializer expressions, which cannot throw checked
     * exceptions.
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Because this is an Error thrown during ActionSet's own static initialization, the
            // failure surfaces where ActionSet is first used rather than in the constructor's
            // catch blocks. The exception's message is carried over to the new error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // class variables
    static Class doAddAssociationClass, doAddDestAttrValueClass,
        doAddDestObjectClass, doAddSrcAttrValueClass, doAddSrcObjectClass,
        doAppendXMLElementClass, doAppendXMLTextClass, doBreakClass,
        doClearDestAttrValueClass, doClearOpPropertyClass,
        doClearSrcAttrValueClass, doClearSSOCredentialClass,
        doCloneOpAttrClass, doCloneXPathClass, doDeleteDestObjectClass,
        doDeleteSrcObjectClass, doFindMatchingObjectClass, doForEachClass,
        doGenerateEventClass, doIfClass, doImplementEntitlementClass,
        doMoveDestObjectClass, doMoveSrcObjectClass, doReformatOpAttrClass,
        doRemoveAssociationClass, doRemoveDestAttrValueClass,
        doRemoveSrcAttrValueClass, doRenameDestObjectClass,
        doRenameOpAttrClass, doRenameSrcObjectClass, doSendEmailClass,
        doSendEmailFromTemplateClass, doSetDefaultAttrValueClass,
        doSetDestAttrValueClass, doSetDestPasswordClass,
        doSetLocalVariableClass, doSetOpAssociationClass,
        doSetOpClassNameClass, doSetOpDestDnClass, doSetOpPropertyClass,
        doSetOpSrcDnClass, doSetOpTemplateDnClass, doSetSrcAttrValueClass,
        doSetSrcPasswordClass, doSetSSOCredentialClass,
        doSetSSOPassphraseClass, doSetXMLAttrClass, doStartWorkflowClass,
        doStatusClass, doStripOpAttrClass, doStripXPathClass,
        doTraceMessageClass, doVetoClass, doVetoIfOpAttrNotAvailableClass,
        doWhileClass, dirXMLScriptProcessorClass, elementClass;

}
