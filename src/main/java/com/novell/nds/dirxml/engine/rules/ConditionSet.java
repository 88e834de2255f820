/*
 * Parses a policy's conditions element into a tree of Condition objects and evaluates that tree
 * against an input element. The package-visible constructor reads the top-level element, and each
 * of its and/or children becomes a nested ConditionSet built by the private constructor. That
 * constructor turns each leaf child into a Condition through the static name-to-class map.
 * Evaluation recurses through the tree and stops early where the operator allows.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ConditionSet extends Condition
  implements RuleConstants
{
  /**
   * Combining mode read by evaluateCondition: 1 returns true on the first true member (any-of),
   * and 0 returns false on the first false member (all-of).
   */
  private int operator;
  private Condition[] conditions;
  /**
   * Maps each allowed leaf element local name to the Condition class built for it; a name missing
   * from the map is rejected as not allowed.
   */
  private static Map conditionClasses;
  private static Class[] handlerSignature;

  static
  {
    conditionClasses = RuleUtil.createMap(new Object[] { "if-association", 
      IfAssociation.class, 
      "if-attr", 
      IfAttr.class, 
      "if-class-name", 
      IfClassName.class, 
      "if-dest-attr", 
      IfDestAttr.class, 
      "if-dest-dn", 
      IfDestDn.class, 
      "if-entitlement", 
      IfEntitlement.class, 
      "if-global-variable", 
      IfGlobalVariable.class, 
      "if-local-variable", 
      IfLocalVariable.class, 
      "if-named-password", 
      IfNamedPassword.class, 
      "if-op-attr", 
      IfOpAttr.class, 
      "if-op-property", 
      IfOpProperty.class, 
      "if-operation", 
      IfOperation.class, 
      "if-password", 
      IfPassword.class, 
      "if-src-attr", 
      IfSrcAttr.class, 
      "if-src-dn", 
      IfSrcDn.class, 
      "if-xml-attr", 
      IfXMLAttr.class, 
      "if-xpath", 
      IfXpath.class });

    handlerSignature = new Class[2];
    handlerSignature[0] = DirXMLScriptProcessor.class;
    handlerSignature[1] = Element.class;
  }

  /**
   * Builds one and/or group from leaf conditions only, so a nested and/or element fails the map
   * lookup; the caller passes 0 for an and element and 1 for an or element.
   */
  private ConditionSet(DirXMLScriptProcessor policy, Element conditionsElement, int operator)
    throws VRDException
  {
    super(policy);
    this.operator = operator;
    this.noTrace = RuleUtil.getAttrBoolean(conditionsElement, "notrace", false);

    ArrayList conditionList = null;
    try
    {
      conditionList = new ArrayList();
      for (Node child = conditionsElement.getFirstChild(); child != null; child = 
        child.getNextSibling()) {
        // Node type 1 is an element; text, comments and disabled elements are skipped, so an
        // all-disabled group ends up empty.
        if ((child.getNodeType() != 1) || 
          (RuleUtil.getAttrBoolean((Element)child, "disabled", false)))
        {
          continue;
        }
        String ns = child.getNamespaceURI();

        if (ns != null) {
          throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, 
            RuleUtil.getNodeLocation(child), child.getNodeName(), conditionsElement.getNodeName());
        }

        String localName = child.getLocalName();
        Object condition = 
          RuleUtil.instantiateFromMap(conditionClasses, 
          localName, handlerSignature, new Object[] { policy, child });

        // A null result for an unmapped name and a non-Condition object are both reported as an
        // element not allowed under this group.
        if ((condition == null) || (!(condition instanceof Condition)))
        {
          throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, 
            RuleUtil.getNodeLocation(child), child.getNodeName(), conditionsElement.getNodeName());
        }

        conditionList.add(condition);
      }

      this.conditions = ((Condition[])conditionList.toArray(new Condition[conditionList.size()]));
    }
    catch (VRDException vrde)
    {
      // VRDExceptions pass through unchanged; any other Throwable raised while building a leaf is
      // wrapped.
      throw vrde;
    } catch (Throwable t) {
      throw new VRDException(t);
    }
  }

  /**
   * The children must be all and elements or all or elements, and the first one fixes this set's
   * operator: for example, <and/><and/> gives operator 1 with two all-of children, so the groups
   * are OR'd. With no usable children the operator stays 0 and the set is empty.
   */
  ConditionSet(DirXMLScriptProcessor policy, Element conditionsElement)
    throws VRDException
  {
    super(policy);

    this.operator = 0;
    this.noTrace = RuleUtil.getAttrBoolean(conditionsElement, "notrace", false);

    ArrayList conditionList = new ArrayList();
    for (Node child = conditionsElement.getFirstChild(); child != null; child = 
      child.getNextSibling()) {
      if ((child.getNodeType() != 1) || 
        (RuleUtil.getAttrBoolean((Element)child, "disabled", false)))
      {
        continue;
      }
      String ns = child.getNamespaceURI();

      if (ns != null) {
        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, 
          RuleUtil.getNodeLocation(child), child.getNodeName(), "conditions");
      }

      String localName = child.getLocalName();
      if (localName.equals("and"))
      {
        // Only the first group may pick the operator; an and after an or group conflicts and
        // aborts parsing.
        if (conditionList.size() == 0) {
          this.operator = 1;
        }
        else if (this.operator != 1) {
          throw new VRDException(Errors.E_CONFLICTING_ELEMENTS, 
            RuleUtil.getNodeLocation(child), "and", "or");
        }

        conditionList.add(new ConditionSet(policy, (Element)
          child, 
          0));
      }
      else if (localName.equals("or"))
      {
        if (conditionList.size() == 0) {
          this.operator = 0;
        }
        else if (this.operator != 0) {
          throw new VRDException(Errors.E_CONFLICTING_ELEMENTS, 
            RuleUtil.getNodeLocation(child), "and", "or");
        }

        conditionList.add(new ConditionSet(policy, (Element)
          child, 
          1));
      }
      else
      {
        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, 
          RuleUtil.getNodeLocation(child), child.getNodeName(), "conditions");
      }
    }

    this.conditions = ((Condition[])conditionList.toArray(new Condition[conditionList.size()]));
  }

  /**
   * Members are evaluated in order and later ones are skipped once the outcome is known; when
   * notrace is set, tracing is muted and the finally block restores it on every exit, including
   * exceptions.
   */
  boolean evaluateCondition(Element inputElement, RuleDynamicContext dynamicContext)
    throws VRDException
  {
    int count = this.conditions.length;

    if (this.noTrace) {
      this.staticContext.tracer.suppress();
    }
    try
    {
      // An empty set, for example one whose children are all disabled, is true for either
      // operator.
      if (count == 0) {
        return true;
      }

      if (this.operator == 1)
      {
        for (int i = 0; i < count; i++)
        {
          boolean ret = 
            this.conditions[i].evaluateCondition(inputElement, dynamicContext);

          if (ret) {
            return true;
          }
        }
        return false;
      }
      if (this.operator == 0)
      {
        for (int i = 0; i < count; i++)
        {
          boolean ret = 
            this.conditions[i].evaluateCondition(inputElement, dynamicContext);

          if (!ret) {
            return false;
          }
        }
        return true;
      }
    }
    finally
    {
      if (this.noTrace) {
        this.staticContext.tracer.unsuppress();
      }
    }

    return false;
  }
}
