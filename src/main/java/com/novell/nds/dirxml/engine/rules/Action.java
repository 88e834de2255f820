package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
 * Abstract base class for all action elements.
 */
abstract class Action implements RuleConstants
  {
  /**
   * The static context.
   */
  protected RuleStaticContext staticContext;

  /**
   * The enclosing policy.
   */
  protected DirXMLScriptProcessor policy;

  /**
   * Location of this element in the XML tree.
   */
  protected String location;

  /**
   * Display string for element trace.
   */
  protected String display;

  /**
   * Describes when the action should be run.
   *
   * @see #WHEN_TABLE
   */
  protected int when;

  /**
   * If true, don't echo the action tag.
   */
  protected boolean noTrace = false;

  /**
   * Constructor
   *
   * @param dxp the enclosing policy.
   * @param e the action element.
   *
   * @exception VRDException if the element has invalid content.
   */
  protected Action( DirXMLScriptProcessor dxp, Element e) throws VRDException
    {
    // The element is only read here; no reference to it is kept, only the derived location and
    // trace strings.
    policy = dxp;
    staticContext = dxp.staticContext;
    location = RuleUtil.getNodeLocation( e);
    // An action set traces as its bare element name; every other action gets the full display
    // string built from its element.
    if (this instanceof ActionSet)
        display = e.getNodeName();
    else
        display = RuleConstants.displayString.getActionString( e, false);

    // The direct attribute only picks which WHEN_TABLE index is the default (3 instead of 0); an
    // explicit when attribute still wins.
    boolean defaultDirect = RuleUtil.getAttrBoolean( e, "direct", false);
    // Direct actions default to a different "when" index than ordinary ones.
    when = RuleUtil.getAttrIndex( e, "when", defaultDirect ? 3 : 0, RuleConstants.WHEN_TABLE);

    // When set, the trace skips echoing this action's tag.
    noTrace = RuleUtil.getAttrBoolean( e, "notrace", false);
    }

  /**
   * Apply an action.
   *
   * @param xpathContext The XPath context node element.
   * @param dynamicContext The context.
   *
   * @return the result of applying the action.
   * @exception VRDException if something goes wrong.
   */
  abstract boolean apply( Element xpathContext, RuleDynamicContext dynamicContext) throws VRDException;
  }
