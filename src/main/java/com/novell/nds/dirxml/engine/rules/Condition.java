package com.novell.nds.dirxml.engine.rules;

import com.novell.io.Base64InputStream;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base of the if-* conditions. The constructor reads op, mode and value from the element.
 * evaluateCondition tests the values a subclass supplies, and applies the negation once at the
 * end.
 */
abstract class Condition implements RuleConstants, VariableBindings, RuleContextProvider {
	static final int OP_ASSOCIATED = 0;
	static final int OP_AVAILABLE = 1;
	static final int OP_CHANGING = 2;
	static final int OP_CHANGING_FROM = 3;
	static final int OP_CHANGING_TO = 4;
	static final int OP_EQUAL = 5;
	static final int OP_IN_CONTAINER = 6;
	static final int OP_IN_SUBTREE = 7;
	static final int OP_TRUE = 8;
	static final int OP_LT = 9;
	static final int OP_GT = 10;
	/**
	 * Each entry must stay in lockstep with the OP_* constants: entry 2*k is operator k and entry
	 * 2*k+1 is its negation. For example, "not-lt" is index 19, which gives not = true and op = 9
	 * (OP_LT).
	 */
	static final String[] OP_TABLE = {"associated", "not-associated", "available", "not-available", "changing", "not-changing", "changing-from", "not-changing-from", "changing-to", "not-changing-to", "equal", "not-equal", "in-container", "not-in-container", "in-subtree", "not-in-subtree", "true", "not-true", "lt", "not-lt", "gt", "not-gt"};

	static final int MODE_CASE = 0;
	static final int MODE_NOCASE = 1;
	static final int MODE_REGEX = 2;
	static final int MODE_SRC_DN = 3;
	static final int MODE_DEST_DN = 4;
	static final int MODE_NUMERIC = 5;
	static final int MODE_OCTET = 6;
	static final int MODE_STRUCTURED = 7;
	/**
	 * The index into this table is the MODE_* constant, so the order must match MODE_CASE through
	 * MODE_STRUCTURED.
	 */
	static final String[] MODE_TABLE = {"case", "nocase", "regex", "src-dn", "dest-dn", "numeric", "octet", "structured"};

	protected DirXMLScriptProcessor policy;
	protected RuleStaticContext staticContext;
	protected int op;
	protected int mode;
	protected boolean not;
	protected Object value;
	protected VarString name = null;
	// text describing this condition, used in trace output
	protected String display;
	// currentDynamicContext variable is used in XPath variable evaluation
	protected RuleDynamicContext currentDynamicContext = null;
	// The element location corresponding to this condition.
	protected String location;
	// Should this condition is traced or not
	protected boolean noTrace = false;
	// to know if an If block has arguments
	protected boolean isConditionWithArgs = false;

	Condition(DirXMLScriptProcessor policy, Element element) throws VRDException {
		this.policy = policy;
		staticContext = policy.staticContext;
		location = RuleUtil.getNodeLocation(element);
		// instanceof on this already sees the concrete subclass here. This flag must be set before
		// the display string and getContentString use it.
		isConditionWithArgs = isConditionWithArgs(element);
		displayString.setIsConditionWithArgs(isConditionWithArgs);
		// to get the display string for the condition
		display = "(" + displayString.getConditionString(element) + ")";

		noTrace = RuleUtil.getAttrBoolean(element, "notrace", false);

		/*
		 * OP_TABLE holds each operator followed by its negated form, so the
		 * index's lowest bit is the negation flag and index / 2 is the operator.
		 */
		op = RuleUtil.getAttrIndex(element, "op", -1, OP_TABLE);

		not = (op & 1) == 1;
		// Java division truncates toward zero, so an index of -1 yields not = true and op 0.
		op = op / 2;

		int defaultMode = MODE_NOCASE;

		// DN conditions default to DN comparison, operation/association/password to case-sensitive
		if ((this instanceof IfSrcDn)) {
            defaultMode = MODE_SRC_DN;
        } else if ((this instanceof IfDestDn)) {
            defaultMode = MODE_DEST_DN;
        } else if ((this instanceof IfOperation) || (this instanceof IfAssociation) || (this instanceof IfPassword)) {
            defaultMode = MODE_CASE;
        }

        switch (op) {
		case OP_CHANGING_FROM:
		case OP_CHANGING_TO:
		case OP_EQUAL:
		case OP_LT:
		case OP_GT:
			// Only value-comparing operators read the mode attribute. All other operators keep the
			// class default.
			mode = RuleUtil.getAttrIndex(element, "mode", defaultMode, MODE_TABLE);
			// Structured mode is accepted only on if-attr, if-src-attr, if-dest-attr and
			// if-op-attr. Any other element fails with 9128.
			if (mode == MODE_STRUCTURED) {
				String opName = element.getLocalName();
				if (opName.equals("if-attr") || opName.equals("if-src-attr") 
					|| opName.equals("if-dest-attr") || opName.equals("if-op-attr")) {
				} else {
					throw new VRDException(Errors.E_INVALID_ATTR_VALUE, RuleUtil
							.getNodeLocation(element), element.getAttributeNS(null, "mode"),
							"mode", element.getNodeName());
				}
			}
			// lt/gt outside case, nocase and numeric mode is accepted only on DN conditions.
			if (op == OP_LT || op == OP_GT) {
				switch (mode) {
				/* case-sensitive and numeric comparisen are always allowed */
				case MODE_CASE:
				case MODE_NOCASE:
				case MODE_NUMERIC:
					break;

				default:
					/* DN conditions accept any mode */
					switch (defaultMode) {
					case MODE_SRC_DN:
					case MODE_DEST_DN:
						break;

					default:
						throw new VRDException(Errors.E_INVALID_ATTR_VALUE, RuleUtil
								.getNodeLocation(element), MODE_TABLE[mode], "mode", element
								.getNodeName());
					}
				}
			}
			break;

		default:
			mode = defaultMode;
			break;
		}

		// name stays null when the attribute is absent or empty.
		String nameString = element.getAttributeNS(null, "name");
		if (nameString.length() != 0) {
			name = new VarString(staticContext, nameString);
		}

		switch (op) {
		case OP_ASSOCIATED:
		case OP_AVAILABLE:
		case OP_CHANGING: {
			// Value-less operators allow no text unless arguments are present. As a child, they
			// allow only arg-dn or arg-association, and only on if-src-attr or if-dest-attr.
			boolean isIfSrcorDestAttr = (this instanceof IfSrcAttr || this instanceof IfDestAttr);
			// check whether there are any arguments, and the if-attr element is empty
			if (!isConditionWithArgs && XdsUtil.getNodeText(element).trim().length() > 0) {
				// text content is not allowed here
				throw new VRDException(Errors.E_TEXT_NOT_ALLOWED, RuleUtil
					.getNodeLocation(element), XdsUtil.getNodeText(element), element.getNodeName());
			}
			// check whether the elements are as expected or not.
			Element child = XdsUtil.getFirstChildElement(element);
			// Only the first child element is checked.
			if (child!= null && 
				(!isIfSrcorDestAttr || 
				!(child.getLocalName().equals("arg-dn") 
					|| child.getLocalName().equals("arg-association")))) {
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
						.getNodeLocation(child), child.getNodeName(), element.getNodeName());
			}
			break;
		}
		case OP_IN_CONTAINER:
		case OP_IN_SUBTREE:
		case OP_CHANGING_FROM:
		case OP_CHANGING_TO:
		case OP_EQUAL:
		case OP_LT:
		case OP_GT: {
			String contentString = getContentString(element,isConditionWithArgs);

			/* prepare value representation according to mode */
			switch (mode) {
			case MODE_CASE:
			case MODE_NOCASE:
			case MODE_SRC_DN:
			case MODE_DEST_DN:
			case MODE_NUMERIC:
			case MODE_OCTET:
				// Kept unexpanded; it is expanded against the dynamic context on every evaluation.
				value = new VarString(staticContext, contentString);
				break;

			case MODE_REGEX:
				value = new VarString(staticContext, contentString, 1);
				// A pattern without variable parts is compiled once, so a syntax error fails at
				// load with 9129. Otherwise it is compiled on each evaluation.
				if (((VarString) value).isStringOnly()) {
					try {
						value = Pattern.compile(contentString,
								Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
					} catch (PatternSyntaxException pse) {
						throw new VRDException(Errors.E_INVALID_REGEX, RuleUtil
								.getNodeLocation(element), contentString, pse.toString());
					}
				}
				break;

			case MODE_STRUCTURED: {
				// Filled as alternating name, content entries, so the resulting array always has
				// an even length.
				ArrayList componentList = new ArrayList(5);

				for (Node child = element.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					/* disallow non-blank text between children */
					if (child instanceof Text) {
						if (child.getNodeValue().trim().length() != 0) {
							throw new VRDException(Errors.E_TEXT_NOT_ALLOWED, RuleUtil
								.getNodeLocation(element), XdsUtil.getNodeText(element), element.getNodeName());
						}
						continue;
					}

					if (child.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					if (child.getNamespaceURI() != null) {
						throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
								.getNodeLocation(child), child.getNodeName(), element
								.getNodeName());
					}

					String localName = child.getLocalName();

					if (localName.equals("component")) {
						/*
						 * check for illegal (non-text) children - no tail-recursive validation
						 */
						Element childToken = XdsUtil.getFirstChildElement((Element) child);
						if (childToken != null) {
							throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
									.getNodeLocation(childToken), childToken.getNodeName(), child
									.getNodeName());
						}
						// A component without a name attribute passes null as its name.
						String componentName = RuleUtil
								.getAttrString((Element) child, "name", null);

						String componentValue = XdsUtil.getNodeText(child);
						componentList.add(new VarString(staticContext, componentName));
						componentList.add(new VarString(staticContext, componentValue));
						continue;
					}
					// besides components, only arg-dn or arg-association are allowed,
					// and only for if-src-attr and if-dest-attr
					if ((this instanceof IfSrcAttr || this instanceof IfDestAttr)
							&& (localName.equals("arg-dn") || localName
									.equals("arg-association"))) {
						continue;
					}
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil
							.getNodeLocation(child), child.getNodeName(), element
							.getNodeName());
				}

				VarString[] v = new VarString[componentList.size()];
				value = componentList.toArray(v);
				break;
			}
			} // mode

			break;
		} // op

		case OP_TRUE:
			// The element text is an XPath expression. Passing this as VariableBindings makes
			// $variables resolve through getVariable.
			String contentString = XdsUtil.getNodeText(element);
			try {
				value = new DOMEvaluator(contentString, policy, staticContext.loader, this,
						staticContext.XPathProperties);
			} catch (IllegalArgumentException iae) {
				throw new VRDException(Errors.E_INVALID_XPATH, RuleUtil
						.getNodeLocation(element), contentString, iae.toString());
			}
			break;
		} // op
	} // <ctor(DirXMLScriptProcessor, Element)>

	/**
	 * Used by ConditionSet, which overrides evaluateCondition. op, mode and value keep their
	 * defaults.
	 */
	Condition(DirXMLScriptProcessor policy) {
		this.policy = policy;
		this.staticContext = policy.staticContext;
	}

	/**
	 * True if any primary value matches, or, failing that, any secondary value. With both arrays
	 * null, the result is false before negation, so a "not-" operator then yields true.
	 */
	boolean evaluateCondition(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		boolean retVal = false;
		// this condition is true, if the current condition requires no tracing
		if (noTrace) {
			staticContext.tracer.suppress();
		}

		try {
			// expose the dynamic context to XPath variable lookups
			currentDynamicContext = dynamicContext;

			// first pass tests the primary values, second pass the secondary values
			// if nothing matched yet
			for (int pass = 0; !retVal && pass < 2; ++pass) {
				Object[] values;

				if (pass == 0) {
					values = getPrimaryValues(operation, dynamicContext);
				} else {
					values = getSecondaryValues(operation, dynamicContext);
				}

				// if value is null we have nothing to evaluate so continue
				if (values == null) {
					continue;
				}

				// Stops at the first matching value.
				for (int i = 0; !retVal && i < values.length; ++i) {
					try {
						String stringValue = null;

						switch (op) {
						case OP_ASSOCIATED:
						case OP_AVAILABLE:
						// Here the subclass decides by what it returns: any non-empty array means
						// true, null or empty means false.
						case OP_CHANGING:
							/* condition was already evaluated in subclass */
							retVal = true;
							break;

						case OP_CHANGING_FROM:
						case OP_CHANGING_TO:
						case OP_EQUAL:
							// for mode structured, values[i] is always a DSEValue
							if (mode != MODE_STRUCTURED) {
								if (values[i] instanceof Node) {
									stringValue = XdsUtil.getNodeText((Node) values[i]);
								} else {
									stringValue = values[i].toString();
								}
							}

							switch (mode) {

							case MODE_CASE:
								// both constant value and given value are same
								// checked
								retVal = ((VarString) value).expand(dynamicContext).equals(
										stringValue);
								break;

							case MODE_NOCASE:
								// boolean checking for constant value with given
								// value ignoring the case
								retVal = ((VarString) value).expand(dynamicContext)
										.equalsIgnoreCase(stringValue);
								break;

							// if mode = regularExpression is given a expression to
							// check whether the given string is matched is done
							case MODE_REGEX: {
								if (value instanceof Pattern) {
									retVal = ((Pattern) value).matcher(stringValue).matches();
									break;
								}

								String patternString = ((VarString) value)
										.expand(dynamicContext);

								try {
									// the pattern can't be cached because the expanded
									// value might vary
									Pattern pattern = Pattern.compile(patternString,
											Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
									retVal = pattern.matcher(stringValue).matches();
								} catch (PatternSyntaxException pse) {
									throw new VRDException(
											Errors.E_INVALID_REGEX, location,
											patternString, pse.toString());
								}
								break;
							}
							// if mode dn given -> check with delimiters
							case MODE_SRC_DN:
							case MODE_DEST_DN: {
								char[] delims = mode == MODE_SRC_DN ? staticContext.srcDelims
										: staticContext.destDelims;
								XdsDN dnValue = RuleUtil.parseDN(stringValue, delims);
								XdsDN dnConstvalue = RuleUtil.parseDN(((VarString) value)
										.expand(dynamicContext), delims);
								// Scope 2 is used for equal and changing. In-container uses 1 and
								// in-subtree uses 0.
								retVal = dnValue.checkScope(dnConstvalue, 2);
								break;
							}

							case MODE_NUMERIC:
								// Compared as numbers, so "10" equals "10.0". Non-numeric text
								// throws NumberFormatException and counts as no match.
								retVal = Double.valueOf(stringValue).equals(
										Double.valueOf(((VarString) value)
												.expand(dynamicContext)));
								break;

							case MODE_OCTET:
								// Compares the decoded bytes rather than the Base64 text.
								retVal = Arrays.equals(Base64InputStream
										.decode(((VarString) value).expand(dynamicContext)),
										Base64InputStream.decode(stringValue));
								break;

							case MODE_STRUCTURED: {
								// value holds alternating component names and contents
								VarString[] pieces = (VarString[]) value;
								Document doc = DocumentFactory.newDocument();
								Element valueElement = doc.createElementNS(null, "value");
								valueElement.setAttributeNS(null, "type", "structured");

								/*
								 * build a component element for each name/content pair
								 */
								int syntax = 0;

								// pieces holds name/content pairs, so j + 1 is always in range.
								for (int j = 0; j < pieces.length; j += 2) {
									String componentName = pieces[j].expand(dynamicContext);
									String componentValue = pieces[j + 1]
										.expand(dynamicContext);

									if (syntax == 0) {
										syntax = RuleUtil.guessStructuredSyntaxFromComponentName(componentName);
									}

									Element componentElement = doc.createElementNS(null,
											"component");
									valueElement.appendChild(componentElement);
									componentElement.setAttributeNS(null, "name", componentName);
									XdsUtil.setNodeText(componentElement, componentValue);
								}

								DSEAttributeValue condValue = DSEAttributeValueFactory
										.createValue(syntax, name.expand(dynamicContext));

								/* fromXML() fails for missing or invalid components */
								condValue.fromXML((ElementImpl) valueElement);
								// In structured mode values[i] must be an ElementImpl. Anything
								// else throws and counts as no match.
								retVal = condValue.equals((ElementImpl) values[i]);
								break;
							}
							} // mode
							break;

						case OP_IN_CONTAINER:
						case OP_IN_SUBTREE:
							// Any mode other than src-dn uses the destination delimiters. Here
							// mode is the class default, so only if-src-dn uses the source
							// delimiters.
							char[] delims = mode == MODE_SRC_DN ? staticContext.srcDelims
									: staticContext.destDelims;
							XdsDN dnValue = RuleUtil.parseDN(values[i].toString(), delims);
							XdsDN dnConstvalue = RuleUtil.parseDN(((VarString) value)
									.expand(dynamicContext), delims);
							retVal = dnValue.checkScope(dnConstvalue,
									op == OP_IN_CONTAINER ? 1 : 0);
							// for untrusted drivers retry with the tree name assumed on the
							// constant DN
							if (!retVal
									&& (this instanceof IfSrcDn)
									&& !staticContext.fromNDS
									&& (staticContext.driver != null)
									&& !(staticContext.driver.isTrustedDriver())
									&& !dnConstvalue.hasTreeName() && dnValue.hasTreeName()) {
								dnConstvalue.setHasTreeName(true);
								retVal = dnValue.checkScope(dnConstvalue,
										op == OP_IN_CONTAINER ? 1 : 0);
							}
							if (retVal) {
								if (this instanceof IfSrcDn) {
									// A DN without a tree name counts one extra component. For
									// example, a 4-component value with a tree name against a
									// 2-component constant without one gives 4 - (2 + 1) = 1.
									dynamicContext.unmatchedSrcDnComponentCount = (dnValue
											.getComponentCount() + (dnValue.hasTreeName() ? 0 : 1))
											- (dnConstvalue.getComponentCount() + (dnConstvalue
													.hasTreeName() ? 0 : 1));
								}
							}
							break;

						case OP_TRUE:
							retVal = dynamicContext.evaluateXPath((DOMEvaluator) value,
									(Node) values[i]).getBooleanValue();
							break;

						case OP_LT:
						case OP_GT: {
							// A mode without a case below leaves relVal at 0, so neither lt nor gt
							// holds.
							int relVal = 0;
							if (values[i] instanceof Node) {
								stringValue = XdsUtil.getNodeText((Node) values[i]);
							} else {
								stringValue = values[i].toString();
							}
							switch (mode) {
								case MODE_CASE:
									relVal = stringValue.compareTo(((VarString) value)
										.expand(dynamicContext));
									break;
								case MODE_NOCASE:
									relVal = stringValue.compareToIgnoreCase(((VarString) value)
										.expand(dynamicContext));
									break;
								case MODE_NUMERIC:
									// compare as doubles so large numbers work
									relVal = Double.valueOf(stringValue).compareTo
										(Double.valueOf(((VarString) value)
										.expand(dynamicContext)));
									break;
							}
							// Equal values (relVal 0) satisfy neither lt nor gt.
							retVal = op == OP_GT ? relVal > 0 : relVal < 0;
							break;
						}
						} // op
					} catch (XPathEvaluationException xee) {
						// XPath failures and invalid regular expressions are the only per-value
						// errors that abort evaluation. XPath failures are reported with the
						// display text.
						throw new VRDException(Errors.E_XPATH_EVALUATION, 
								location, display, xee.toString());
					} catch (VRDException vrde) {
						if (vrde.getErrorCode() == Errors.E_INVALID_REGEX)
							throw vrde;
					} catch (Throwable ncime) {
						// any other failure on a value counts as no match
					}
				} // for i values
			} // for pass
			// check for not tags
			if (not) {
				// Negation is applied once, after both passes, so "not-equal" holds only if no
				// value matched.
				retVal = !retVal;
			}
		} finally {
			currentDynamicContext = null;
			if (noTrace) {
				staticContext.tracer.unsuppress();
			}
		}

		// trace string based on return value" condition is ___"
		staticContext.tracer.trace(3,
				retVal ? "rct_condition_true" : "rct_condition_false", messageSource, display);

		return retVal;
	} // evaluateCondition

	/* values to test; subclasses override, null means nothing to evaluate */
	Object[] getPrimaryValues(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		// The default supplies nothing, so a subclass that does not override this is skipped in
		// the first pass.
		return null;
	}

	/* values to test; subclasses override, null means nothing to evaluate */
	Object[] getSecondaryValues(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		return null;
	}

	@Override
	public RuleStaticContext getStaticContext() {
		return staticContext;
	}

	@Override
	public RuleDynamicContext getDynamicContext() {
		return currentDynamicContext;
	}

	/**
	 * Only variables without a namespace are bound. XPathVariable reads the current dynamic
	 * context through this provider when evaluated.
	 */
	public Expression getVariable(ExpandedQName name) {
		if (!(name.getNamespaceName().isEmpty()))
        {
            return null;
        }
		return new XPathVariable(name.getLocalPart(), this);
	}

	/**
	 * get content string of the current condition element: the text of its single
	 * value element if arguments are present, otherwise the element's own text.
	 * 
	 * @param element
	 *            the condition element
	 * @param isConditionWithArgs
	 *            whether the condition has arguments
	 * @return contentString a string
	 * 
	 */
	private String getContentString(Element element, boolean isConditionWithArgs)
			throws VRDException {
		// getElementsByTagNameNS searches all descendants, not only direct children.
		String contentString = "";

		if (isConditionWithArgs) {
			// Structured values are built from component children, so there is no single value
			// text.
			if (mode == MODE_STRUCTURED) {
				return contentString;
			}

			// get value elemenents of the condition
			NodeList valueList = element.getElementsByTagNameNS(null, "value");
			int valueCount = valueList.getLength();

			// check if there is one and only one value element is present
			if (valueCount == 1) {
				contentString = XdsUtil.getNodeText(valueList.item(0));
			} else if (valueCount == 0) {
				throw new VRDException(Errors.E_MISSING_ELEMENT,
						RuleUtil.getNodeLocation(element), "value");
			} else if (valueCount > 1) {
				throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,
						RuleUtil.getNodeLocation(element), "value");
			}
		} else { // if there is no args
			contentString = XdsUtil.getNodeText(element);
		}
		return contentString;
	}

	/**
	 * Only if-src-attr and if-dest-attr can take arguments. An arg element found at any depth
	 * counts.
	 */
	private boolean isConditionWithArgs(Element element) {
		// determine whether there are any arguments
		NodeList nl;
		if ((this instanceof IfSrcAttr) || (this instanceof IfDestAttr)) {
			nl = element.getElementsByTagNameNS(null, "arg-association");
			NodeList nl2 = element.getElementsByTagNameNS(null, "arg-dn");
			// any arg-association or arg-dn element counts as an argument
			if ((nl.getLength() > 0) || nl2.getLength() > 0) {
				return true;
			}
		}
		return false;
	}
} // class Condition
