/*
 * Parses one argument element of a rules document into a typed holder, then evaluates it when a
 * rule runs. The constructor maps the element's local name to one of the ARG_ type codes and may
 * read a name or value-type attribute into a VarString. It then fills contents with an ActionSet
 * or ConditionSet, or with tokens and nested Arg objects built from the child elements. evaluate
 * switches on the type to return a string, a value or component element, a node set, a raw object,
 * the ActionSet, or a condition result. Along the way it traces each token's expansion and prints
 * a suppressed message instead of values when the argument counts as sensitive. getArgs builds an
 * Arg for each child element of a token element.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class to represent all arguments in a rules document.
 */
class Arg implements RuleConstants
  {
  // Arg types

  private final static int ARG_ACTIONS = 0;
  private final static int ARG_ASSOCIATION = 1;
  private final static int ARG_COMPONENT = 2;
  private final static int ARG_DN = 3;
  private final static int ARG_MATCH_ATTR = 4;
  private final static int ARG_NODE_SET = 5;
  private final static int ARG_NODE_TOKEN = 6;
  private final static int ARG_VALUE = 7;
  /**
   * No element name selects this type directly; it is chosen when an arg-value element carries
   * type="structured".
   */
  private final static int ARG_VALUE_STRUCTURED = 8;
  /**
   * Used for bare string token elements that stand where an argument is expected; an arg-string
   * element maps to ARG_NODE_TOKEN instead.
   */
  private final static int ARG_STRING = 9;
  private final static int ARG_OBJECT = 10;
  private final static int ARG_CONDITIONS = 11;
  /**
   * Used for bare token-xml-serialize and token-join elements, whose children are parsed as
   * node-producing tokens, the same as for ARG_NODE_SET.
   */
  private final static int ARG_XML = 12;
  private final static int ARG_PASSWORD = 13;

  /**
   * Argument type one of the ARG_ constants.
   */
  private int type;

  /**
   * The stuff inside the argument.
   */
  private Object[] contents = null;

  /**
   * Name (or value type) of the argument.
   */
  private VarString name = null;

  /**
   * Argument type's element name.
   */
  private String argName;

  /**
   * Location of this element, for traces and for errors
   */
  String location;

  /**
   * Header text traced when evaluation starts; it is null for arg-actions and arg-conditions, so
   * evaluate prints no header for those two.
   */
  private String display;
  private RuleStaticContext staticContext;

  /**
   * Looked up once for the class and traced in place of any expanded value whenever the argument
   * is sensitive.
   */
  private static final String suppressedString = RuleConstants.messageSource.getMessageString( "rct_suppressed");

  /**
   * The policy.
   */
  private DirXMLScriptProcessor policy;

  /**
   * Constructor
   *
   * @param dxp the policy.
   * @param arg the arg element.
   *
   * @exception VRDException if the element has invalid content.
   */
  Arg( DirXMLScriptProcessor dxp, Element arg) throws VRDException
    {
    policy = dxp;
    staticContext = dxp.staticContext;
    // Collects the parsed children; if it stays empty, contents stays null, and evaluate checks
    // for that case on most types.
    ArrayList contentList = new ArrayList();
    String nameString = null;

    // Arg elements must not be namespace qualified.
    //
    location = RuleUtil.getNodeLocation( arg);
    // Any namespace on the argument element is rejected with the same error 9124 as an unknown
    // element name.
    if (arg.getNamespaceURI() != null)
      throw new VRDException( 9124, RuleUtil.getNodeLocation( arg), arg.getNodeName(), arg.getParentNode().getNodeName());

    String localName = arg.getLocalName();
    argName = localName;

    // Only the actions and conditions forms lack a display string; the arg-string and arg-value
    // branches below wrap the display text further.
    if (localName.equals( "arg-actions") || localName.equals( "arg-conditions"))
      display = null;
    else
      display = RuleConstants.displayString.getArgString( arg);

    if (localName.equals( "arg-actions"))
      type = ARG_ACTIONS;
    else if (localName.equals( "arg-association"))
      type = ARG_ASSOCIATION;
    else if (localName.equals( "arg-component"))
      {
      type = ARG_COMPONENT;
      // The default is null, so an arg-component without a name attribute has no name and hasName
      // returns false.
      nameString = RuleUtil.getAttrString( arg, "name", null);
      }
    else if (localName.equals( "arg-dn"))
      type = ARG_DN;
    else if (localName.equals( "arg-match-attr"))
      {
      type = ARG_MATCH_ATTR;
      nameString = RuleUtil.getAttrString( arg, "name", null);
      }
    else if (localName.equals( "arg-node-set"))
      type = ARG_NODE_SET;
    else if (localName.equals( "arg-string"))
      {
      // The default is the empty string, so an arg-string always gets a VarString name; for
      // example, name="given" gives the display "given(...)", and no name gives "arg-string(...)".
      type = ARG_NODE_TOKEN;
      nameString = RuleUtil.getAttrString( arg, "name", "");
      if (nameString.length() == 0)
        display = "arg-string(" + display + ')';
      else
        display = nameString + '(' + display + ')';
      }
    else if (localName.equals( "arg-value"))
      {
      // The type attribute is kept as the name; evaluate later copies it into the value element's
      // type attribute. The empty default means arg-value also always has a name.
      nameString = RuleUtil.getAttrString( arg, "type", "");
      if (nameString.equals( "structured"))
        type = ARG_VALUE_STRUCTURED;
      else
        type = ARG_VALUE;
      display = "arg-string(" + display + ')';
      }
    else if (localName.equals( "arg-object"))
      type = ARG_OBJECT;
    else if (localName.equals( "token-escape-for-dest-dn")
      || localName.equals( "token-escape-for-dest-dn")
      || localName.equals( "token-escape-for-src-dn")
      || localName.equals( "token-lower-case")
      || localName.equals( "token-replace-all")
      || localName.equals( "token-replace-first")
      || localName.equals( "token-substring")
      || localName.equals( "token-upper-case")
      || localName.equals( "token-parse-dn")
      || localName.equals( "token-base64-encode")
      || localName.equals( "token-base64-decode")
      || localName.equals( "token-convert-time")
      || localName.equals( "token-xml-parse")
      || localName.equals( "token-split")
      || localName.equals( "token-map"))
      {
      // String tokens not wrapped in an arg-string are treated as string arguments.
      //
      type = ARG_STRING;
      }
    else if (localName.equals( "token-xml-serialize")
      || localName.equals( "token-join"))
      {
      // These are treated like XML tokens.
      //
      type = ARG_XML;
      }
    else if (localName.equals( "arg-conditions"))
      type = ARG_CONDITIONS;
    else if (localName.equals( "arg-password"))
      type = ARG_PASSWORD;
    else
      throw new VRDException( 9124, RuleUtil.getNodeLocation( arg), arg.getNodeName(), arg.getParentNode().getNodeName());

    // ActionSet and ConditionSet parse the argument element themselves, so the child loop below
    // runs only for the other types, and these two types always have exactly one contents entry.
    if (type == ARG_ACTIONS)
      {
      // Keep the ActionSet.
      //
      contentList.add( new ActionSet( dxp, arg));
      }
    else if (type == ARG_CONDITIONS)
      {
      contentList.add( new ConditionSet( dxp, arg));
      }
    else
      {
      // Parse contents into tokens.
      //
      for (Node node = arg.getFirstChild(); node != null; node = node.getNextSibling())
        {
        // Only element children become contents; whitespace-only text is skipped and any other
        // non-blank text raises error 9141.
        if (node.getNodeType() == Node.ELEMENT_NODE)
          {
          switch (type)
            {
            case ARG_ASSOCIATION:
            case ARG_COMPONENT:
            case ARG_DN:
            case ARG_NODE_TOKEN:
            case ARG_VALUE:
            case ARG_STRING:
            case ARG_PASSWORD:
              // For string-producing types, each child element becomes one token, and evaluate
              // concatenates their expansions in document order.
              contentList.add( Token.createToken( dxp, (Element) node, false));
              break;

            // A match-attr argument takes exactly one nested arg-value, plain or structured. Any
            // other argument type raises 9124, and a second child raises 9126.
            case ARG_MATCH_ATTR:
              Arg subArg = new Arg( policy, (Element) node);
              if (subArg.type != ARG_VALUE && subArg.type != ARG_VALUE_STRUCTURED)
                throw new VRDException( 9124, RuleUtil.getNodeLocation( node), node.getNodeName(), arg.getNodeName());
              if (contentList.size() != 0)
                throw new VRDException( 9126, RuleUtil.getNodeLocation( node), node.getNodeName());
              contentList.add( subArg);
              break;

            // Node-producing types build their tokens with the flag set to true, unlike the
            // string-producing types above.
            case ARG_NODE_SET:
            case ARG_XML:
              contentList.add( Token.createToken( dxp, (Element) node, true));
              break;

            // Each child must be an arg-component; its nested Arg evaluates to a component element
            // that is appended to the structured value.
            case ARG_VALUE_STRUCTURED:
              subArg = new Arg( policy, (Element) node);
              if (subArg.type != ARG_COMPONENT)
                throw new VRDException( 9124, RuleUtil.getNodeLocation( node), node.getNodeName(), arg.getNodeName());
              contentList.add( subArg);
              break;

            // An object argument allows a single child, which must be an XPath or local-variable
            // token; a second child or any other token type raises 9124.
            case ARG_OBJECT:
              if (contentList.size() != 0)
                throw new VRDException( 9124, RuleUtil.getNodeLocation( node), node.getNodeName(), arg.getNodeName());
              Token t = Token.createToken( dxp, (Element) node, false);
              if (t instanceof TokenXPath || t instanceof TokenLocalVariable)
                contentList.add( t);
              else
                throw new VRDException( 9124, RuleUtil.getNodeLocation( node), node.getNodeName(), arg.getNodeName());
              break;
            }
          }
        else if ((node instanceof Text) && (node.getNodeValue().trim().length() != 0))
          throw new VRDException( 9141, RuleUtil.getNodeLocation( node), XdsUtil.getNodeText( node), arg.getNodeName());
        }
      }

    // Stays null when no child was parsed; for the string types this makes evaluate produce an
    // empty string.
    if (contentList.size() != 0)
      contents = contentList.toArray();

    // Set up name string
    //
    if (nameString != null)
      name = new VarString( staticContext, nameString);
    }


  /**
   * Accessor for argument type.
   *
   * @return the argument type.
   */
  int getType()
    {
    return type;
    }


  /**
   * Get the name of the argument.
   *
   * @param dynamicContext The context.
   *
   * @return the expanded name, or an empty string if there is none.
   */
  String getName( RuleDynamicContext dynamicContext)
    {
    // The name is expanded again on every call, so the result can differ between dynamic contexts.
    if (name != null)
       return name.expand( dynamicContext);
    else
       return "";
    }


  /**
   * Accessor to determine if this argument has an associated name.
   *
   * @return true if there is a name.
   */
  boolean hasName()
    {
    // True for every arg-string and arg-value, even without the attribute, because those branches
    // default the name to the empty string.
    return name != null;
    }


  /**
   * Accessor for the argument's element name.
   *
   * @return the local name of the argument element.
   */
  String getTypeElementName()
    {
    // This is the local name as written, such as arg-dn or a bare token name like
    // token-upper-case.
    return argName;
    }



  /**
   * Parse and static normalize any child arg elements.
   *
   * @param dxp the enclosing policy.
   * @param tokenElement the element that contains any arg elements.
   *
   * @exception VRDException - if contents are not valid.
   */
  static Arg[] getArgs( DirXMLScriptProcessor dxp, Element tokenElement) throws VRDException
    {
    // Returns null, not an empty array, when the element has no element children, so callers must
    // check for null.
    ArrayList args = new ArrayList();

    for (Node node = tokenElement.getFirstChild(); node != null; node = node.getNextSibling())
      {
      if (node.getNodeType() == Node.ELEMENT_NODE)
        args.add( new Arg( dxp, (Element) node));
      else if ((node instanceof Text) && (node.getNodeValue().trim().length() != 0))
        throw new VRDException( 9141, RuleUtil.getNodeLocation( node), XdsUtil.getNodeText( node), tokenElement.getNodeName());
      }

    if (args.size() == 0)
      return null;
    return (Arg[]) args.toArray( new Arg[ args.size()]);
    }


  /**
   * Evaluate the argument.
   *
   * @param xpathContext The XPath context node element.
   * @param dynamicContext the context.
   *
   * @return the evaluated argument.
   *
   * @exception VRDException if the element has invalid content.
   */
  Object evaluate( Element xpathContext, RuleDynamicContext dynamicContext) throws VRDException
    {
    // Start tracing information for this argument token.
    //
    if (display != null)
      staticContext.tracer.trace( 3, display);
    // This indent is popped in the outer finally block, so the trace indent is restored even when
    // a token expansion throws.
    staticContext.tracer.pushIndent( 1);

    // The flag starts true when the dynamic context's sensitive counter is positive. It also
    // becomes true when the expanded name contains "password" in any case, for example
    // "userPassword", or when this is an arg-password.
    boolean sensitive = dynamicContext.sensitive > 0;
    String nameString = getName( dynamicContext);

    sensitive |= StringUtil.indexOfIgnoreCase( nameString, "password") != -1;
    sensitive |= type == ARG_PASSWORD;

    try
      {
      switch (type)
        {
        case ARG_COMPONENT:
        case ARG_ASSOCIATION:
        case ARG_DN:
        case ARG_NODE_TOKEN:
        case ARG_VALUE:
        case ARG_STRING:
        case ARG_PASSWORD:
          // These all return strings.
          //
          StringBuffer buf = new StringBuffer();

          // Any password token sensitizes its arg.
          //
          if (contents != null)
            for (int i = 0; i < contents.length; i++)
              {
              // The flag is OR-ed in as the loop goes, so once a password token is met, that
              // token's trace and every later trace line in this argument show the suppressed
              // text.
              sensitive |= (contents[i] instanceof TokenPassword || contents[i] instanceof TokenNamedPassword);
              staticContext.tracer.trace( 3, ((Token)contents[i]).display);
              staticContext.tracer.pushIndent( 1);

              // Suppression is undone in the finally block below, so a throwing token never leaves
              // the tracer suppressed.
              if (((Token)contents[i]).noTrace)
                staticContext.tracer.suppress();
              try
                {
                String stringValue = ((Token)contents[i]).expand( xpathContext, dynamicContext).toString();
                // Literal text tokens get no separate expands-to trace line; every other token's
                // expanded string is traced.
                if (!(contents[i] instanceof TokenText))
                  {
                  staticContext.tracer.trace( 3, "rct_token_expands_to", messageSource, (sensitive) ? suppressedString : stringValue);
                  }
                buf.append( stringValue);
                }
              finally
                {
                if (((Token)contents[i]).noTrace)
                  staticContext.tracer.unsuppress();
                staticContext.tracer.popIndent();
                }
              }
          String argValue = buf.toString();

          if (staticContext.tracer.getLevel() >= 3)
            {
            staticContext.tracer.trace( 3, "rct_arg_expands_to", messageSource, (sensitive) ? suppressedString : argValue);
            }

          // Builds a new value element in the context node's document. For example, type="string"
          // with tokens expanding to "Jo" and "hn" gives a value element with type="string" and
          // text "John"; an empty type adds no attribute.
          if (type == ARG_VALUE)
            {
            Element v = xpathContext.getOwnerDocument().createElementNS( null, "value");
            if (nameString.length() != 0)
              v.setAttributeNS( null, "type", nameString);
            XdsUtil.setNodeText( v, argValue);
            return v;
            }
          else if (type == ARG_COMPONENT)
            {
            // When no name attribute was given, getName returns the empty string, so the
            // component's name attribute is set to "".
            Element c = xpathContext.getOwnerDocument().createElementNS( null, "component");
            c.setAttributeNS( null, "name", getName( dynamicContext));
            XdsUtil.setNodeText( c, argValue);
            return c;
            }
          else
            return argValue;

        // Returns whatever the single nested arg-value evaluates to, a value element, or null when
        // there was no child.
        case ARG_MATCH_ATTR:
          // Evaluates the single value argument.
          //
          if (contents != null)
            return ((Arg)contents[0]).evaluate( xpathContext, dynamicContext);
          return null;

        // The ActionSet is returned without being applied; running it is left to the caller.
        case ARG_ACTIONS:
          // There are no tokens. Returns the ActionSet.
          //
          return contents[0];

        // The token's expansion is returned as is, not converted to a string, so the result may be
        // a node set or another object; with no child the result is "".
        case ARG_OBJECT:
          // A single XPath or local variable token.
          //
          if (contents != null)
            {
            staticContext.tracer.trace( 3, ((Token)contents[0]).display);
            staticContext.tracer.pushIndent( 1);

            if (((Token)contents[0]).noTrace)
              staticContext.tracer.suppress();
            try
              {
              Object result = ((Token)contents[0]).expand( xpathContext, dynamicContext);
              return result;
              }
            finally
              {
              if (((Token)contents[0]).noTrace)
                staticContext.tracer.unsuppress();
              staticContext.tracer.popIndent();
              }
            }
          else
            {
            return "";
            }

        case ARG_CONDITIONS:
          // There are no tokens.
          //
          return ((ConditionSet)(contents[0])).evaluateCondition( xpathContext, dynamicContext);

        // Each token's result is merged into one node set: a single Node is added, a NodeSet is
        // unioned in, and any other value is turned into a string and added as a sandbox text
        // node.
        case ARG_NODE_SET:
        case ARG_XML:
          // These all return nodes.
          //
          RuleUtil.updateSandboxDocumentOrder( dynamicContext);
          NodeSet ns = new InsertionOrderNodeSet();
          if (contents != null)
            for (int i = 0; i < contents.length; i++)
              {
              staticContext.tracer.trace( 3, ((Token)contents[i]).display);
              staticContext.tracer.pushIndent( 1);

              Object token;

              sensitive |= (contents[i] instanceof TokenPassword || contents[i] instanceof TokenNamedPassword);

              if (((Token)contents[i]).noTrace)
                staticContext.tracer.suppress();
              try
                {
                token = ((Token)contents[i]).expand( xpathContext, dynamicContext);
                }
              finally
                {
                if (((Token)contents[i]).noTrace)
                  staticContext.tracer.unsuppress();
                staticContext.tracer.popIndent();
                }

              // The node description is computed only when trace level 3 is on, so describeNode is
              // skipped otherwise.
              if (token instanceof Node)
                {
                if (staticContext.tracer.getLevel() >= 3)
                  staticContext.tracer.trace( 3, "rct_token_expands_to_ns", messageSource, (sensitive) ? suppressedString : XPathUtil.describeNode( (Node)token));
                ns.add( (Node)token);
                }
              else if (token instanceof NodeSet)
                {
                if (staticContext.tracer.getLevel() >= 3)
                  staticContext.tracer.trace( 3, "rct_token_expands_to_ns", messageSource, (sensitive) ? suppressedString : describeNodeSet( (NodeSet)token));
                ns.union( (NodeSet)token);
                }
              else
                {
                // For example, a token expanding to the string "abc" adds one sandbox text node
                // holding "abc".
                String tokenStringValue = token.toString();
                staticContext.tracer.trace( 3, "rct_token_expands_to", messageSource, (sensitive) ? suppressedString : tokenStringValue);
                ns.add( RuleUtil.createSandboxTextNode( tokenStringValue, dynamicContext));
                }
              }
          if (staticContext.tracer.getLevel() >= 3)
            staticContext.tracer.trace( 3, "rct_arg_expands_to_ns", messageSource, (sensitive) ? suppressedString : describeNodeSet( ns));
          return ns;

        // With no component children, the result is a value element that carries only
        // type="structured".
        case ARG_VALUE_STRUCTURED:
          // This returns a value element containing component elements.
          //
          Element structuredValue = xpathContext.getOwnerDocument().createElementNS( null, "value");
          structuredValue.setAttributeNS( null, "type", "structured");
          if (contents != null)
            for (int i = 0; i < contents.length; i++)
              structuredValue.appendChild( (Node) ((Arg)contents[i]).evaluate( xpathContext, dynamicContext));
          return structuredValue;

        default:
          return "";
        }
      }
    finally
      {
      // Matches the pushIndent made before the switch, on both normal return and exception.
      staticContext.tracer.popIndent();
      }
    }

  /**
   * Builds a trace string such as "{a,b}" by walking the set with first and then next until null,
   * joining each node's description with commas; an empty set gives "{}".
   */
  String describeNodeSet( NodeSet ns)
    {
    StringBuffer buf = new StringBuffer();
    buf.append( '{');
    Node node = ns.first();
    if (node != null)
      buf.append( XPathUtil.describeNode( node));
    while ((node = ns.next()) != null)
      {
      buf.append( ',');
      buf.append( XPathUtil.describeNode( node));
      }
    buf.append( '}');
    return buf.toString();
    }
  }
