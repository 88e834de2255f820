/*
 * Builds an ordered list of enabled rules from a policy element and applies them to every
 * operation of an input or output document. Each enabled include is expanded in place, with the
 * referenced policy's children spliced into the element tree. During construction the constructor
 * walks the policy's children while includePolicy inserts new siblings ahead of a pop_include
 * marker, so the same walk reaches the included rules next. At run time applyRules moves one
 * operation at a time into a sandbox and lets each Rule evaluate its conditions and apply its
 * actions against the shared RuleDynamicContext. It then puts the results back, or sends those
 * marked direct to a command processor. Prefixes in rule expressions are resolved through the
 * NamespaceContext methods, which consult the policy's declarations, then a fixed default table,
 * then loadable class names.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Entitlements;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.NodeSet;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DirXMLScriptProcessor
	implements RuleProcessor, RuleConstants, NamespaceContext
{
	/**
	 * One converter instance is shared by all processors, and applyRules exposes it to each
	 * operation as the local variable dnConverter.
	 */
	private static DNConverterImpl dnConverter = new DNConverterImpl();

	protected RuleStaticContext staticContext;

	/**
	 * Enabled rules in document order, with included rules at the position of their include;
	 * applyRules runs them in this order for each operation.
	 */
	protected Rule[]            rules;

	/**
	 * Processor run on the document after this one's rules finish; null ends the chain.
	 */
	protected RuleProcessor nextRule         = null;

	/**
	 * Quoted description text, else the file name taken from the base URI, else empty; here it is
	 * used in trace output.
	 */
	protected String        policyDescription = null;

	/**
	 * Prefix-to-URI declarations of the policy, widened by each included policy, where
	 * declarations already present win over the included ones.
	 */
	protected Map namespaceMap             = null;

	/**
	 * Keyed case-insensitively; the constructor creates it empty.
	 */
	protected Map srcQueryPrefetch;

	protected Map destQueryPrefetch;

	// A DirXMLScriptProcessor is initialized from a policy element; included
	// policies are expanded in place into the policy element's children.

	public DirXMLScriptProcessor(Element policyElement,
	                             RuleStaticContext staticContext)
		throws VRDException
	{
		this.staticContext = staticContext;

		// Include URLs on the current include path, which includePolicy checks to detect cycles.
		TreeSet                     included     = new TreeSet();
		// Holds a copy of included saved at each include and restored at its pop_include marker,
		// so its depth is the current include nesting depth.
		Stack                       includeStack = new Stack();
		ArrayList                   ruleList     = new ArrayList();

		namespaceMap = RuleUtil.getNamespaceDecls(policyElement);

		Node    n;

		// Counts only enabled rules, so the first enabled rule gets 0 and a default description of
		// #1.
		int     ord = 0;
		
		// The root must be an un-namespaced policy element; anything else is reported as a missing
		// policy element.
		if (policyElement.getNamespaceURI() != null ||
			!(policyElement.getLocalName().equals("policy")))
		{
			throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(policyElement),
				"policy");
		}

		// getNextSibling is read on each pass, so elements that includePolicy inserts right after
		// the current include are visited next, followed by their pop_include marker.
		for (n = policyElement.getFirstChild(); n != null;
			n = n.getNextSibling())
		{
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if (n.getNamespaceURI() != null)
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
					n.getNodeName(), "policy");

			String localName = n.getLocalName();

			if (localName.equals("description"))
			{
				// At most one description is allowed, and it must come before any rule, including
				// rules brought in by an earlier include.
				if (policyDescription != null)
					throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, RuleUtil.getNodeLocation(n),
						n.getNodeName());

				if (ruleList.size() != 0)
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
						n.getNodeName(), "policy");

				String descString = XdsUtil.getNodeText(n);
				if (descString.length() != 0)
					policyDescription = new StringBuffer().append("'").append(descString).append("'").toString();
			}
			else if (localName.equals("rule"))
			{
				// Disabled rules are dropped here and take no ordinal.
				if (!RuleUtil.getAttrBoolean((Element)n, "disabled", false))
					ruleList.add(new Rule((Element)n, ord++));
			}
			else if (localName.equals("include"))
			{
				if (!RuleUtil.getAttrBoolean((Element)n, "disabled", false))
				{
					// The check runs before the push, so 101 nested includes are accepted and the
					// next nested one fails.
					if (includeStack.size() > 100)
						throw new VRDException(Errors.E_POLICY_INCLUDE_TOO_DEEP,
							RuleUtil.getNodeLocation(n), n.getNodeName());

					// The copy is saved before includePolicy adds this URL, so after the marker
					// the URL is forgotten; including the same policy twice as siblings is
					// allowed, while including it inside itself is a cycle.
					includeStack.push(new TreeSet(included));

					Node popNode =
						policyElement.getOwnerDocument().createElementNS(null,
							"pop_include");

					// The included policy's children are inserted between the
					// include and this marker; reaching the marker restores
					// the set of included names saved above.

					policyElement.insertBefore(popNode, n.getNextSibling());

					includePolicy((Element)n, included);
				}
			}
			else if (localName.equals("pop_include"))
			{
				// A pop_include with no matching include has no saved set and is rejected.
				if (includeStack.empty())
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
						n.getNodeName(), "policy");

				included = (TreeSet)includeStack.pop();
			}
			else
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
					n.getNodeName(), "policy");
		}

		// Without a description, the last path segment of the base URI is used; for a base URI
		// ending in /dir/My%20Policy#XmlData the captured group is My%20Policy, which is then
		// passed to XdsDN.decodeURL.
		if (policyDescription == null)
		{
			if (policyElement instanceof NodeImpl) {
				policyDescription = ((NodeImpl)policyElement).
				    getBaseURI();
				if (policyDescription != null &&
				    policyDescription.length() > 0) {
					Pattern p = Pattern.compile(
					    "^.*?([^/\\#]+)(#XmlData)?$");
					Matcher m = p.matcher(policyDescription);
					if (m.matches())
					    policyDescription =
						XdsDN.decodeURL(
						    m.replaceFirst("$1"));
				}
			}
		}

		if (policyDescription == null) {
			policyDescription = "";
		}
		
		rules = (Rule[])ruleList.toArray(new Rule[ruleList.size()]);

		srcQueryPrefetch = new TreeMap(StringUtil.getCaseIgnoreComparator());
		destQueryPrefetch = new TreeMap(StringUtil.getCaseIgnoreComparator());
	}

	//---- interface RuleProcessor --------------------------------------------

	public Document applyRules(Document doc, RuleDynamicContext dynamicContext)
		throws VRDException
	{
		staticContext.tracer.trace("rct_applying_rules", messageSource,
			policyDescription);
		staticContext.tracer.pushIndent(1);

		// Saved so the finally block can restore the caller's value after it is set for output
		// documents.
		boolean                     saveForceDirect = dynamicContext.forceDirect;
		Element                     root            =
			doc.getDocumentElement();

		try
		{
			// Finds the element whose children are the operations: an nds root uses its input
			// child, or its output child if there is no input; a bare input or output root is used
			// as is; any other root leaves nothing to process.
			if (root != null)
			{
				if (root.getNamespaceURI() == null)
				{
					if (root.getLocalName().equals("nds"))
					{
						Element input =
							XdsUtil.getFirstChildElementByTagNameNS(root, null,
								"input");
						if (input != null)
							root = input;
						else
							root = XdsUtil.getFirstChildElementByTagNameNS(
								root, null, "output");
					}
					else if (root.getLocalName().equals("input") ||
						root.getLocalName().equals("output"))
					{
					}
					else
						root = null;
				}
				else
					root = null;
			}

			if (root != null)
			{
				Element[] opElements = XdsUtil.getChildElements(root);
				// A shallow copy of the container, so an operation placed in it still has an input
				// or output parent when actions insert siblings through that parent.
				Element   sandbox    = (Element)root.cloneNode(false);
				dynamicContext.sandBoxFragment = doc.createDocumentFragment();
				dynamicContext.sandBox         = sandbox;

				// Keep the sandbox (under a copy of the top-level element
				// when needed) in the sandbox fragment, followed by an
				// empty text node.

				if (root != doc.getDocumentElement())
				{
					Element top =
						(Element)doc.getDocumentElement().cloneNode(false);
					top.appendChild(sandbox);
					dynamicContext.sandBoxFragment.appendChild(top);
				}
				else
					dynamicContext.sandBoxFragment.appendChild(sandbox);
				dynamicContext.sandBoxFragment.appendChild(
					doc.createTextNode(""));

				// Operations in an output document get forceDirect, which makes actions such as
				// add-association mark their results for direct sending.
				if (root.getLocalName().equals("output"))
					dynamicContext.forceDirect = true;

				for (int ii = 0; ii < opElements.length; ii++)
				{
					//---- Apply rules to opElements[ii] ----------------------

					staticContext.tracer.trace(3, "rct_applying_to",
						messageSource, opElements[ii].getNodeName(),
						new Integer(ii + 1));
					staticContext.tracer.pushIndent(1);

					// Remembers where the operation sat, so the results can be put back in the
					// same place after it has moved into the sandbox.
					Node    followNode = opElements[ii].getNextSibling();

					sandbox.appendChild(opElements[ii]);

					Element[] resultElements;

					try
					{
						// Local variables and query caches are fresh for each operation and
						// cleared in the finally below, so nothing one operation's rules set is
						// seen by the next.
						dynamicContext.localVariables = new TreeMap();
						dynamicContext.localVariables.put("fromNds", new Boolean(staticContext.fromNDS));
						dynamicContext.localVariables.put("srcQueryProcessor", dynamicContext.srcQueryProcessor);
						dynamicContext.localVariables.put("destQueryProcessor", dynamicContext.destQueryProcessor);
						dynamicContext.localVariables.put("srcCommandProcessor", dynamicContext.srcCommandProcessor);
						dynamicContext.localVariables.put("destCommandProcessor", dynamicContext.destCommandProcessor);
						dynamicContext.localVariables.put("dnConverter", dnConverter);
						dynamicContext.srcQueryCache = new QueryCache();
						dynamicContext.destQueryCache = new QueryCache();

						Element  currentOp    = opElements[ii];
						// current-op is exposed as a one-node set holding the operation being
						// processed.
						NodeSet  currentOpSet = new InsertionOrderNodeSet();

						currentOpSet.add(currentOp);
						dynamicContext.localVariables.put("current-op",
													currentOpSet);
									
						for (int j = 0; j < rules.length; j++)
						{
							// Reset before each rule's conditions are evaluated.
							dynamicContext.unmatchedSrcDnComponentCount = -1;

							//---- Evaluate condition -------------------------------

							Rule    rule = rules[j];

							if ( rule.evaluateConditions(currentOp, dynamicContext) )
							{

								//---- Apply actions ------------------------------------
	
								staticContext.tracer.trace(3,
									"rct_applying_rule", messageSource,
									rule.description);
								staticContext.tracer.pushIndent(1);
								// Suppress and unsuppress are paired through finally, so the
								// tracer state is restored even when an action throws.
								if (rule.noTrace)
									staticContext.tracer.suppress();
								try
								{
									// A true result from the actions stops the remaining rules for
									// this operation.
									if (rule.actions.apply(currentOp, dynamicContext))
									{
										break;
									}
								}
								finally
								{
									if (rule.noTrace)
										staticContext.tracer.unsuppress();
									staticContext.tracer.popIndent();
								}
								// Actions may replace the operation, so the next rule works on
								// whatever the context now names as the current operation.
								currentOp = RuleUtil.getCurrentOp(dynamicContext);
							}
						}
					}

					finally
					{
						// Operations left in the sandbox go back in place of
						// the original operation.  Those with the "direct"
						// attribute set are taken out to be sent directly.

						resultElements =
							XdsUtil.getChildElements(sandbox);
						// Results without a direct attribute move back before followNode and are
						// nulled in the array, so the loop after this block sees only the direct
						// ones; for example, a modify plus an add-association with direct=dest
						// leaves the modify in the document and queues the other.
						for (int jj = 0; jj < resultElements.length; jj++)
						{
							String direct = resultElements[jj].getAttributeNS(
								null, "direct");

							if (direct.length() == 0)
							{
								root.insertBefore(resultElements[jj], followNode);
								resultElements[jj] = null;
							}
							else
								sandbox.removeChild(resultElements[jj]);
						}
						
						// Cleared even on failure, so neither the next operation nor the caller
						// sees this operation's caches.
						dynamicContext.destQueryCache = null;
						dynamicContext.srcQueryCache = null;
						dynamicContext.localVariables = null;

						staticContext.tracer.popIndent();
					}

					// Send the commands marked "direct" to the source or
					// destination command processor

					for (int jj = 0; jj < resultElements.length; jj++)
					{
						if (resultElements[jj] == null)
							continue;

						String direct = resultElements[jj].getAttributeNS(null,
							"direct");
						resultElements[jj].removeAttributeNS(null, "direct");

						// Each direct command is wrapped in its own new input document with the
						// direct attribute removed, and is sent to the source processor when
						// direct is src and to the destination processor for any other value.
						Element input = NdsDtd.createDoc("input");
						Document directDoc = input.getOwnerDocument();
						input.appendChild(directDoc.importNode(
							resultElements[jj], true));
						DOMUtil.addNamespaceDecls(resultElements[jj]);

						if (direct.equals("src"))
							dynamicContext.srcCommandProcessor.execute(
								directDoc);
						else
							dynamicContext.destCommandProcessor.execute(
								directDoc);
					}
				}
			}
		}
		catch(Throwable t)
		{
			// On failure, each operation still under the container gets an entitlement result
			// carrying the exception text, and the error is rethrown as a VRDException, wrapping
			// any other throwable.
			Element[] opElements = XdsUtil.getChildElements(root);
			VRDException vrde = t instanceof VRDException ? (VRDException) t : new VRDException(t);
			String message = vrde.toString();
			for (int ii = 0; ii < opElements.length; ii++)
			{
				Entitlements.writeEntitlementResultsFromOperationData(
					new OperationData(opElements[ii]), 3, message);
			}
			throw vrde;
		}
		finally
		{
			// Sandbox references are dropped and forceDirect is restored on every exit path.
			dynamicContext.cleanQueryTokens();
			staticContext.tracer.popIndent();
			dynamicContext.sandBoxFragment = null;
			dynamicContext.sandBox = null;
			dynamicContext.forceDirect = saveForceDirect;
		}

		if ( staticContext.tracer.getLevel() >= 3 )
		{
			staticContext.tracer.trace("rct_rulret", messageSource);
			staticContext.tracer.trace(doc);
		}

		// Chained processors receive the document this one modified, so policies run in chain
		// order.
		if (nextRule != null)
			doc = nextRule.applyRules(doc, dynamicContext);

		return doc;
	}

	public void setNextRule(RuleProcessor nextRule)
	{
		this.nextRule = nextRule;
	}

	//---- inner classes ------------------------------------------------------

	protected class Rule
	{
		/**
		 * Both are parsed from the rule element, and the constructor throws if either is missing,
		 * so neither is null after construction.
		 */
		ConditionSet conditions  = null;
		ActionSet    actions     = null;
		int          ordinal;
		String       description = null;
		/**
		 * Taken from the notrace attribute; it silences tracing while this rule's conditions and
		 * actions run.
		 */
		boolean      noTrace     = false;

		/**
		 * Child order is enforced: description comes before conditions and actions, conditions
		 * before actions, and each appears at most once, while comment elements are skipped.
		 */
		protected Rule(Element ruleElement, int ordinal)
			throws VRDException
		{
			this.ordinal = ordinal;

			noTrace = RuleUtil.getAttrBoolean(ruleElement, "notrace",
				false);

			Node n;

			for (n = ruleElement.getFirstChild(); n != null;
				n = n.getNextSibling())
			{
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				if (n.getNamespaceURI() != null)
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
						n.getNodeName(), "policy");

				String localName = n.getLocalName();
				if (localName.equals("description"))
				{
					if (description != null)
						throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,
							RuleUtil.getNodeLocation(n), n.getNodeName());

					if (conditions != null || actions != null)
						throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
							RuleUtil.getNodeLocation(n), n.getNodeName(),
							"rule");

					String descString = XdsUtil.getNodeText(n);
					if (descString.length() != 0)
						description = new StringBuffer().append("'").append(descString).append("'").toString();
				}
				else if (localName.equals("comment"))
				{
					// comments are ignored
				}
				else if (localName.equals("conditions"))
				{
					if (conditions != null)
						throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,
							RuleUtil.getNodeLocation(n), n.getNodeName());

					if (actions != null)
						throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
							RuleUtil.getNodeLocation(n), n.getNodeName(),
							"rule");

					conditions = new ConditionSet(DirXMLScriptProcessor.this, (Element)n);
				}
				else if (localName.equals("actions"))
				{
					if (actions != null)
						throw new VRDException(Errors.E_TOO_MANY_ELEMENTS,
							RuleUtil.getNodeLocation(n), n.getNodeName());

					actions = new ActionSet(DirXMLScriptProcessor.this, (Element)n);
				}
				else
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
						n.getNodeName(), "rule");
			}

			// An unnamed rule is traced by its position among enabled rules, for example ordinal 2
			// gives #3.
			if (description == null)
				description = new StringBuffer().append("#").append(ordinal + 1).toString();

			if (conditions == null)
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleElement),
					"conditions");

			if (actions == null)
				throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(ruleElement),
					"actions");
		}

		/**
		 * Tracing is suppressed when either the rule or its condition set has notrace, and the
		 * selected or rejected message is written only when neither does and the trace level is at
		 * least 3.
		 */
		protected boolean evaluateConditions(Element element, RuleDynamicContext dynamicContext)
			throws VRDException
		{
			boolean     retVal = true;

			if ( noTrace || conditions.noTrace )
				staticContext.tracer.suppress();
			staticContext.tracer.trace(3, "rct_eval_select", messageSource, description);
			staticContext.tracer.pushIndent(1);
			try
			{
				retVal = conditions.evaluateCondition(element, dynamicContext);
			}
			finally
			{
				staticContext.tracer.popIndent();
				if ( noTrace || conditions.noTrace )
					staticContext.tracer.unsuppress();
			}
			if ( !noTrace && !conditions.noTrace && staticContext.tracer.getLevel() >= 3 )
			{
				if ( retVal )
					staticContext.tracer.trace("rct_rule_selected", messageSource);
				else
					staticContext.tracer.trace("rct_rule_rejected", messageSource);
			}
			return retVal;
		}
	}

	/**
	 * Resolves the name attribute against the including node's URL and refuses a URL already on
	 * the include path. It then reads the document, passes it through the thread group's registry
	 * when one is set, and inserts copies of its element children, except description, right after
	 * the include element.
	 */
	public void includePolicy(Element include, TreeSet included)
		throws VRDException
	{
		String includeName = RuleUtil.getAttrString(include, "name", null);
		ConfigAbstraction registry =
			(ConfigAbstraction) ThreadGroupVars.get("registry");

		try
		{
			URL includeURL =
				RuleUtil.resolveRelativeDNToURL(RuleUtil.getNodeURL(include),
												includeName);

			includeName = includeURL.toString();

			if (included.contains(includeName))
			{
				throw new VRDException(Errors.E_POLICY_INCLUDE_CYCLE, RuleUtil.getNodeLocation(include),
									   includeName);
			}
			// Added to the caller's set; the constructor restores that set at the matching
			// pop_include.
			included.add(includeName);

			XmlDocument includedXmlDoc = new XmlDocument();
			includedXmlDoc.readDocument(includeURL);

			Document includedDoc = includedXmlDoc.getDocument();
			if (includedDoc == null)
			{
				throw new VRDException(Errors.E_PARSING_XML_ATTR,
									   includedXmlDoc.getParserErrorMsgString());
			}
			if (includedDoc instanceof NodeImpl) {
				((NodeImpl)includedDoc).setBaseURI(includeName);
			}
			
			if (registry != null)
			{
				try
				{
					includedDoc = registry.processDocument(includedDoc);
				}
				catch(VRDException vrde)
				{
					throw vrde;
				}
				catch(Exception e)
				{
					throw new VRDException(e);
				}
			}

			Element   policyElement = includedDoc.getDocumentElement();
			Node      n;

			if (policyElement.getNamespaceURI() != null ||
				!(policyElement.getLocalName().equals("policy")))
			{
				throw new VRDException(Errors.E_MISSING_ELEMENT,
					RuleUtil.getNodeLocation(policyElement), "policy");
			}

			// nextNode is the pop_include marker the constructor inserted just after the include,
			// so the imported children land before it.
			Node      nextNode = include.getNextSibling();
			Node      tgt      = include.getParentNode();
			Document  tgtDoc   = include.getOwnerDocument();

			for (n = policyElement.getFirstChild(); n != null;
				n = n.getNextSibling())
			{
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				if (n.getNamespaceURI() != null)
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, RuleUtil.getNodeLocation(n),
						n.getNodeName(), "policy");

				String localName = n.getLocalName();
				if (!localName.equals("description"))
					tgt.insertBefore(tgtDoc.importNode(n, true), nextNode);
			}

			// Existing declarations are copied over the included ones, so an outer prefix keeps
			// its URI when both policies declare it.
			Map includedNamespaceMap = RuleUtil.getNamespaceDecls(policyElement);
			includedNamespaceMap.putAll(namespaceMap);
			namespaceMap = includedNamespaceMap;
		}
		catch(IOException ioe)
		{
			// includeName holds the resolved URL only once resolution has returned; before that it
			// is the raw name attribute.
			throw new VRDException(Errors.E_POLICY_INCLUDE_IO_ERROR, RuleUtil.getNodeLocation(include),
								   includeName, ioe.toString());
		}
	}

	//---- NamespaceContext interface methods ---------------------------------

	private static Map defaultNamespaces = RuleUtil.createMap(
		new Object[] {
				"js",        new NamespaceName("http://www.novell.com/nxsl/ecmascript"),
				"es",        new NamespaceName("http://www.novell.com/nxsl/ecmascript"),
				"query",     new NamespaceName("http://www.novell.com/nxsl/java/com.novell.nds.dirxml.driver.XdsQueryProcessor"),
				"cmd",       new NamespaceName("http://www.novell.com/nxsl/java/com.novell.nds.dirxml.driver.XdsCommandProcessor"),
				"jdbc",      new NamespaceName("urn:dirxml:jdbc"),
		}
	);

	/**
	 * For a non-empty prefix the lookup tries the policy's declarations, then the fixed default
	 * table, then a class of that name loadable by the policy's loader, which maps to the java
	 * namespace URI plus the prefix. A prefix matching none of these, or an empty or null prefix,
	 * gives the null namespace.
	 */
	public NamespaceName getNamespaceName(String prefix)
	{
		NamespaceName nsName = null;

		if (prefix != null && prefix.length() > 0)
		{
			String uri = (String)namespaceMap.get(prefix);
			if (uri != null)
			{
				nsName = new NamespaceName(uri);
			}
			else
			{
				nsName = (NamespaceName) defaultNamespaces.get(prefix);
				if (nsName == null)
				{
					// An undeclared prefix that names a class loadable by the
					// policy's class loader maps to that Java class.

					try
					{
						// initialize is false, so looking the class up runs no static initializer.
						if (Class.forName(prefix, false/*initialize*/,
								staticContext.loader) != null)
						{
							nsName = new NamespaceName(
									"http://www.novell.com/nxsl/java/" + prefix);
						}
					}
					catch(ClassNotFoundException cnfe)
					{
					}
					finally
					{
						if (nsName == null)
							nsName = NamespaceName.NULL_NAMESPACE;
					}
				}
			}
		}
		else
			nsName = NamespaceName.NULL_NAMESPACE;

		return nsName;
	}

	/**
	 * Splits at the first colon only when it is not the first character: query:search gives prefix
	 * query, while :x is kept whole as a local name with the empty prefix.
	 */
	public ExpandedQName getExpandedName(String qName)
	{
		String            prefix;
		String            localPart;
		
		int               index = qName.indexOf(':');
		if (index > 0)
		{
			prefix    = qName.substring(0, index);
			localPart = qName.substring(index + 1);
		}
		else
		{
			prefix    = "";
			localPart = qName;
		}

		NamespaceName nsName = getNamespaceName(prefix);

		return new ExpandedQName(nsName, localPart);
	}

	public String getNamespaceURI(String qName)
	{
		String uri = getExpandedName(qName).getNamespaceURI();
		// The null namespace has an empty URI, which is returned as null.
		return uri.length() > 0 ? uri : null;
	}
}
