/*
 * Parses one argument element of a policy rule into a numeric type code and a content array, then
 * evaluates it per operation. The constructor runs once at parse time. It picks the type from the
 * element's local name and turns the children into tokens, nested Args, or a single ActionSet or
 * ConditionSet. evaluate switches on the same type code and returns a string ValueObject, a list,
 * a new value or component element, a node set, an action set or a raw token result. While it does
 * so it traces each step and masks values judged sensitive. getArgs builds one Arg for each
 * element child of a parent element.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NodesetValueObject;
import com.novell.xml.xpath.XPathUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

class Arg implements RuleConstants {

	/**
	 * Type code set once in the constructor from the element's local name, from 0 to 13; evaluate
	 * dispatches on it, so the two switches must stay in step.
	 */
	private int type;

	/**
	 * Stays null when no child was kept; otherwise holds tokens, nested Args, or exactly one
	 * ActionSet or ConditionSet at index 0.
	 */
	private Object[] contents = null;

	/**
	 * Filled from the name attribute for arg-component, arg-match-attr and arg-string, and from
	 * the type attribute for arg-value; it is expanded against the dynamic context on each
	 * evaluation.
	 */
	private VarString name = null;

	private String argName;

	/**
	 * Package-visible so callers such as actions can report this arg's position in their own
	 * errors.
	 */
	String location;

	/**
	 * Left null for arg-actions and arg-conditions, so evaluate writes no header trace line for
	 * them.
	 */
	private String display;

	private RuleStaticContext staticContext;

	/**
	 * Printed in trace output in place of any value found to be sensitive.
	 */
	private static final String suppressedString;

	private DirXMLScriptProcessor policy;

	static {
		suppressedString = messageSource
				.getMessageString("rct_suppressed");
	}

	Arg(DirXMLScriptProcessor policy, Element arg) throws VRDException {

		this.policy = policy;
		staticContext = policy.staticContext;

		ArrayList contentList = new ArrayList();

		location = RuleUtil.getNodeLocation(arg);

		// Only elements without a namespace are accepted as arguments.
		if (arg.getNamespaceURI() != null) {
			throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(arg), arg
					.getNodeName(), arg.getParentNode().getNodeName());
		}

		String argName;
		argName = arg.getLocalName();
		this.argName = argName;

		String _display;
		_display = null;
		if (!argName.equals("arg-actions")
				&& !argName.equals("arg-conditions")) {
			_display = displayString.getArgString(arg);
		} else {
			_display = null;
		}
		String name = null;

		// select the type of arg from the element name
		if (argName.equals("arg-actions")) {
			type = 0;
		} else if (argName.equals("arg-association")) {
			type = 1;
		} else if (argName.equals("arg-component")) {
			type = 2;
			name = RuleUtil.getAttrString(arg, "name", null);
		} else if (argName.equals("arg-dn")) {
			type = 3;
		} else if (argName.equals("arg-match-attr")) {
			type = 4;
			name = RuleUtil.getAttrString(arg, "name", null);
		} else if (argName.equals("arg-node-set")) {
			type = 5;
		} else if (argName.equals("arg-string")) {
			type = 6;
			// Defaults to the empty string, so an arg-string always gets a non-null name VarString
			// and hasName is true even without the attribute.
			name = RuleUtil.getAttrString(arg, "name", "");
			if (name.length() == 0) {
				// With name "foo" and a display of "x", the trace label becomes "foo(x)"; without
				// a name it becomes "arg-string(x)".
				_display = "arg-string(" + _display + ')';
			} else {
				_display = name + '(' + _display + ')';
			}
		} else if (argName.equals("arg-value")) {
			// The type attribute picks the variant: "structured" selects type 8, and anything
			// else, including absent, selects type 7; for type 7 the same string later becomes the
			// value element's type attribute.
			name = RuleUtil.getAttrString(arg, "type", "");
			if (name.equals("structured")) {
				type = 8;
			} else {
				type = 7;
			}
			_display = "arg-string(" + _display + ')';
		} else if (argName.equals("arg-object")) {
			type = 10;
		} else if (argName.equals("token-escape-for-dest-dn")
				|| argName.equals("token-escape-for-dest-dn")
				|| argName.equals("token-escape-for-src-dn")
				|| argName.equals("token-lower-case")
				|| argName.equals("token-replace-all")
				|| argName.equals("token-replace-first")
				|| argName.equals("token-substring")
				|| argName.equals("token-upper-case")
				|| argName.equals("token-parse-dn")
				|| argName.equals("token-base64-encode")
				|| argName.equals("token-base64-decode")
				|| argName.equals("token-convert-time")
				|| argName.equals("token-xml-parse")
				|| argName.equals("token-split")
				|| argName.equals("token-map")
				|| argName.equals("token-map-source-col")) {
			type = 9;
		} else if (argName.equals("token-xml-serialize")
				|| argName.equals("token-join")) {
			type = 12;
		} else if (argName.equals("arg-conditions")) {
			type = 11;
		} else if (argName.equals("arg-password")) {
			type = 13;
		} else {
			throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(arg), arg
					.getNodeName(), arg.getParentNode().getNodeName());
		}

		// Action and condition sets take the whole element, so its children are not walked here.
		if (type == 0) {
			contentList.add(new ActionSet(policy, arg));
		} else if (type == 11) {
			contentList.add(new ConditionSet(policy, arg));
		} else {

			Node child;
			for (child = arg.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					// Token.createToken gets true as its last argument only for the node-set types
					// 5 and 12, and false for the string-valued types.
					switch (type) {
					case 1: // arg-association
					case 2: // arg-component
					case 3: // arg-dn
					case 6: // arg-string
					case 7: // arg-value
					case 9: // string-valued token used as arg
					case 13: // arg-password
						contentList.add(Token.createToken(policy,
								(Element) child, false));
						break;
					case 5: // arg-node-set
					case 12: // node-set-valued token used as arg
						contentList.add(Token.createToken(policy,
								(Element) child, true));
						break;
					case 10: // arg-object
						// arg-object takes exactly one element child, and that child must build a
						// TokenXPath or a TokenLocalVariable.
						if (contentList.size() != 0) {
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
									.getNodeLocation(child), child.getNodeName(),
									arg.getNodeName());
						}
						Token token = Token.createToken(policy, (Element) child,
								false);
						if (token instanceof TokenXPath
								|| token instanceof TokenLocalVariable) {
							contentList.add(token);
						} else {
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
									.getNodeLocation(child), child.getNodeName(),
									arg.getNodeName());
						}
						break;
					case 4: // arg-match-attr
						/*
						 * match-attr accepts only a single arg-value child;
						 * the child type is checked at parse time.
						 */
						Arg subArg = new Arg(policy, (Element) child);
						if ((subArg.type != 7)
								&& (subArg.type != 8)) {

							// Not arg-value -> error
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
									.getNodeLocation(child), child.getNodeName(),
									arg.getNodeName());
						}
						// The kind check runs before the count check, so a second child that is
						// not arg-value is reported as not allowed, not as too many.
						if (contentList.size() != 0) {
							throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, RuleUtil
									.getNodeLocation(child), child.getNodeName());
						}
						contentList.add(subArg);
						break;
					case 8: // structured arg-value
						/*
						 * A structured arg-value accepts only arg-component
						 * children; the child type is checked at parse time.
						 */
						Arg subArg2 = new Arg(policy, (Element) child);
						// Only arg-component children (type 2) may appear inside a structured
						// value, because evaluate casts each one's result to a Node.
						if (subArg2.type == 2) {
							contentList.add(subArg2);
						} else {

							// Not arg-component -> error
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
									.getNodeLocation(child), child.getNodeName(),
									arg.getNodeName());
						}
						break;
					default:
						break;
					}
				} else if (child instanceof Text) {
					String value = child.getNodeValue();

					// Whitespace-only text is ignored, as are comments and other non-element
					// nodes; any other text is rejected.
					if (value.trim().length() != 0) {
						throw new VRDException(Errors.E_TEXT_NOT_ALLOWED, RuleUtil
								.getNodeLocation(child), XdsUtil
								.getNodeText(child), arg.getNodeName());
					}
				}
			}
		}

		this.display = _display;

		// An element with no kept children leaves contents null, which most evaluate branches
		// check for.
		if (contentList.size() != 0) {
			contents = contentList.toArray();
		}
		if (name != null) {
			this.name = new VarString(staticContext, name);
		}
	}

	int getType() {
		return type;
	}

	/**
	 * Returns "" when no name attribute applied, so callers can compare lengths without a null
	 * check.
	 */
	String getName(RuleDynamicContext dynamicContext) {
		if (name != null) {
			return name.expand(dynamicContext);
		}
		return "";
	}

	boolean hasName() {
		return name != null;
	}

	String getTypeElementName() {
		return argName;
	}

	/**
	 * Returns null rather than an empty array when the element has no element children, so callers
	 * must test for null.
	 */
	static Arg[] getArgs(DirXMLScriptProcessor policy, Element element)
			throws VRDException {

		ArrayList argList = new ArrayList();

		Node child;
		for (child = element.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				argList.add(new Arg(policy, (Element) child));
			} else if (child instanceof Text) {
				String value = child.getNodeValue();

				if (value.trim().length() != 0) {
					throw new VRDException(Errors.E_TEXT_NOT_ALLOWED, RuleUtil.getNodeLocation(child),
							XdsUtil.getNodeText(child), element.getNodeName());
				}
			}
		}

		if (argList.size() == 0) {
			return null;
		}
		return (Arg[]) argList.toArray(new Arg[argList.size()]);
	}

	Object evaluate(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		if (display != null) {
			staticContext.tracer.trace(3, display);
		}

		// Matched by the popIndent in the outer finally, so the trace indentation is restored even
		// when evaluation throws.
		staticContext.tracer.pushIndent(1);

		Object result;
		// Sensitivity only ever grows: it starts from the context's counter and is raised by a
		// name containing "password" in any case (e.g. "userPassword"), by arg-password, by
		// password tokens, or by sensitive ValueObjects.
		boolean sensitive = (dynamicContext.sensitive > 0) ? true : false;
		String nameString = getName(dynamicContext);
		sensitive |= (StringUtil.indexOfIgnoreCase(nameString, "password") != -1);
		sensitive |= (type == 13);

		try {
			switch (type) {
			case 11: // arg-conditions
				// arg-conditions evaluate to whatever the nested ConditionSet reports for this
				// operation.
				result = ((ConditionSet) contents[0]).evaluateCondition(
						operation, dynamicContext);
				break;
			case 0: // arg-actions

				/*
				 * arg-actions are returned unevaluated as the action set
				 */

				result = contents[0];
				break;

			case 13:
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 9:

				// String-valued types join the string forms of all token expansions, in child
				// order.
				StringBuffer buf = new StringBuffer();
				List listValues = null;
				if (contents != null) {
					for (int i = 0; i < contents.length; i++) {
						sensitive |= (contents[i] instanceof TokenPassword || contents[i] instanceof TokenNamedPassword);
						staticContext.tracer
								.trace(3, ((Token) contents[i]).display);
						staticContext.tracer.pushIndent(1);
						if (((Token) contents[i]).noTrace == true) {
							staticContext.tracer.suppress();
						}
						try {
							Object expandedObject = ((Token) contents[i])
									.expand(operation, dynamicContext);
							// For token-map, each TokenMapSrcCol expansion is kept as its own list
							// entry, and text gathered before it is flushed as one string. Tokens
							// "a", srcCol X, "b" give the list ["a", X, "b"].
							if (argName.equals("token-map")) {
								if (listValues == null) {
									listValues = new ArrayList();
								}
								if (contents[i] instanceof TokenMapSrcCol) {
									if (buf.length() != 0) {
										listValues.add(buf.toString());
										buf.setLength(0);
									}
									listValues.add(expandedObject);
								}
							}

							if (expandedObject instanceof NodeSet) {
								// Convert nodeset to valueobject
								NodesetValueObject nsvo = ((NodeSet) expandedObject)
										.getValueObject();
								expandedObject = new ValueObject(nsvo);
							}

							if (expandedObject instanceof ValueObject) {
								sensitive |= ((ValueObject) expandedObject)
										.isSensitive();
							}
							String expandedValue = expandedObject.toString();
							// Plain text tokens are not echoed again, since their display line
							// already shows the text.
							if (!(contents[i] instanceof TokenText)) {
								staticContext.tracer.trace(3,
										"rct_token_expands_to", messageSource,
										sensitive ? suppressedString
												: expandedValue);
							}
							// Source-column values live only in listValues and are kept out of the
							// joined string.
							if (!(contents[i] instanceof TokenMapSrcCol)) {
								buf.append(expandedValue);
							}
						} finally {
							if (((Token) contents[i]).noTrace == true) {
								staticContext.tracer.unsuppress();
							}
							staticContext.tracer.popIndent();
						}
					}
				}
				ValueObject valueString = null;
				if (argName.equals("token-map")) {
					if (buf.length() != 0) {
						// Flushes the text that follows the last source column, e.g. "b" in the
						// example above.
						listValues.add(buf.toString());
						buf.setLength(0);
					}

					StringBuffer strBuf = new StringBuffer();
					for (int i = 0; i < listValues.size(); i++) {
						strBuf.append(listValues.get(i).toString());
						strBuf.append(",");
					}
					String tmpStrVal = strBuf.toString();
					// Drops the trailing comma, so ["a", X, "b"] traces as "a,X,b"; an empty list
					// stays "".
					if (tmpStrVal.length() > 0) {
						tmpStrVal = tmpStrVal.substring(0,
								tmpStrVal.length() - 1);
					}
					valueString = new ValueObject(tmpStrVal, sensitive);
				} else {
					valueString = new ValueObject(buf.toString(), sensitive);
				}

				if (staticContext.tracer.getLevel() >= 3) {
					staticContext.tracer.trace(3, "rct_arg_expands_to",
							messageSource,
							sensitive ? suppressedString : valueString);
				}
				// Picks the result by kind: token-map returns the list, arg-value returns a new
				// value element, arg-component returns a component element, and the other string
				// types return the ValueObject itself.
				if (argName.equals("token-map")) {
					result = listValues;
				} else if (type == 7) {
					Element value = operation.getOwnerDocument()
							.createElementNS(null, "value");
					// The type attribute is written only when the arg-value had a non-empty type
					// attribute.
					if (nameString.length() != 0) {
						value.setAttributeNS(null, "type",
								nameString);
					}
					ValueObject.setSensitiveValue(valueString, value, 4);
					result = value;
				} else if (type == 2) {
					Element component = operation.getOwnerDocument()
							.createElementNS(null, "component");
					component.setAttributeNS(
							null, "name", getName(dynamicContext));
					ValueObject.setSensitiveValue(valueString, component, 4);
					result = component;
				} else {
					result = valueString;
				}
			break;
			case 4: // arg-match-attr
				// arg-match-attr hands off to its single nested arg-value, or yields null when it
				// has none.
				if (contents != null) {
					result = ((Arg) contents[0]).evaluate(operation,
							dynamicContext);
				} else {
					result = null;
				}
				break;
			case 5:
			case 12:

				RuleUtil.updateSandboxDocumentOrder(dynamicContext);
				// An insertion-order set keeps the nodes in the order the tokens produce them.
				NodeSet nodeSet = new InsertionOrderNodeSet();
				if (contents != null) {
					for (int i = 0; i < contents.length; i++) {
						staticContext.tracer.trace(3,
								((Token) contents[i]).display);
						staticContext.tracer.pushIndent(1);
						sensitive |= (contents[i] instanceof TokenPassword || contents[i] instanceof TokenNamedPassword);

						if (((Token) contents[i]).noTrace == true) {
							staticContext.tracer.suppress();
						}

						Object expandedValue;
						try {
							Object expandedObject = ((Token) contents[i]).expand(
									operation, dynamicContext);

							expandedValue = expandedObject;
							// A ValueObject is unwrapped to its underlying value so that Nodes and
							// NodeSets inside it are recognised below.
							if (expandedObject instanceof ValueObject) {
								sensitive |= ((ValueObject) expandedObject)
										.isSensitive();
								expandedValue = ((ValueObject) expandedObject)
										.getValue();
							}
						} finally {
							if (((Token) contents[i]).noTrace == true) {
								staticContext.tracer.unsuppress();
							}
							staticContext.tracer.popIndent();
						}

						// Nodes are added, node sets are merged with union, and any other value
						// becomes a text node in the sandbox document.
						if (expandedValue instanceof Node) {
								if (staticContext.tracer.getLevel() >= 3) {
									staticContext.tracer
										.trace(
												3,
												"rct_token_expands_to_ns",
												messageSource,
												sensitive ? suppressedString
														: XPathUtil
																.describeNode((Node) expandedValue));
								}
							nodeSet.add((Node) expandedValue);
						} else if (expandedValue instanceof NodeSet) {
								if (staticContext.tracer.getLevel() >= 3) {
									staticContext.tracer
										.trace(
												3,
												"rct_token_expands_to_ns",
												messageSource,
												sensitive ? suppressedString
														: describeNodeSet((NodeSet) expandedValue));
								}
							nodeSet.union((NodeSet) expandedValue);
						} else {
							String expandedStringValue = expandedValue
									.toString();

								staticContext.tracer.trace(3,
										"rct_token_expands_to", messageSource,
										sensitive ? suppressedString
												: expandedStringValue);

								nodeSet.add(RuleUtil.createSandboxTextNode(
										expandedStringValue, dynamicContext));
						}
					}
				}

					if (staticContext.tracer.getLevel() >= 3) {
						staticContext.tracer.trace(3,
							"rct_arg_expands_to_ns",
								messageSource,
						sensitive ? suppressedString
								: describeNodeSet(nodeSet));
					}
				result = nodeSet;
				break;
			case 8: // structured arg-value
				// Builds a value element with type "structured" whose children are the component
				// elements returned by each nested arg-component.
				Element structuredValue = operation.getOwnerDocument()
						.createElementNS(null, "value");
				structuredValue.setAttributeNS(null,
						"type", "structured");

				if (contents != null) {
					for (int i = 0; i < contents.length; i++) {
						structuredValue.appendChild((Node) ((Arg) contents[i])
								.evaluate(operation, dynamicContext));
					}
				}
				result = structuredValue;
				break;

			case 10: // arg-object
				// arg-object returns the token's expansion unchanged, without converting it to a
				// string; with no child it yields "".
				if (contents != null) {

					staticContext.tracer.trace(3,
							((Token) contents[0]).display);
					staticContext.tracer.pushIndent(1);
					if (((Token) contents[0]).noTrace == true) {
						staticContext.tracer.suppress();
					}
					try {
						result = ((Token) contents[0]).expand(operation,
								dynamicContext);
					} finally {
						if (((Token) contents[0]).noTrace == true) {
							staticContext.tracer.unsuppress();
						}
						staticContext.tracer.popIndent();
					}

				} else {
					result = "";
				}
				break;
			default:
				result = "";
				break;
			}
		} finally {
			staticContext.tracer.popIndent();
		}
		return result;
	}

	/**
	 * Renders the set as "{n1,n2}" from each node's description; an empty set gives "{}".
	 */
	String describeNodeSet(NodeSet ns) {
		StringBuffer buf = new StringBuffer();

		Node node;
		buf.append('{');

		node = ns.first();
		if (node != null) {
			buf.append(XPathUtil.describeNode(node));
		}

		while ((node = ns.next()) != null) {
			buf.append(',');
			buf.append(XPathUtil.describeNode(node));
		}

		buf.append('}');
		return buf.toString();
	}
}
