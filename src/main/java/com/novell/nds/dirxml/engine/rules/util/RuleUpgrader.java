/*
 * Converts an old create, matching or placement rule document into a new policy document with one
 * rule element per old rule. upgradeRules chooses which child elements to convert from the root's
 * name and numbers them from 1. upgradeRule then builds two things: an "and" group of shared
 * conditions, and an actions element. It copies the group once per class named by the rule. The
 * helpers create elements with no namespace in the owner document of the parent they are given.
 * Any failure, including IllegalArgumentException for an unknown element, reaches the caller as
 * UpgradeException.
 */
package com.novell.nds.dirxml.engine.rules.util;

import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.xml.dom.DocumentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the old create, matching and placement rule documents into rule-script
 * policies with the same effect:
 * <ul>
 * <li>create-rule: match on class and attribute values; set the template, veto when
 *     a required attribute without default values is missing, else add its defaults;</li>
 * <li>matching-rule: for an object that is not associated (and below match-path, if
 *     given), find a matching object by the listed attributes;</li>
 * <li>placement-rule: set the destination DN from text, copy-name, copy-path,
 *     copy-path-suffix and copy-attr.</li>
 * </ul>
 * The first rule that applies ends the policy for the operation, as the old rules did.
 */
public class RuleUpgrader
{
	/**
	 * Consulted only by upgradeRequiredAttr, and only for a value element that has no type
	 * attribute.
	 */
	private final SyntaxProvider syntaxProvider;

	public RuleUpgrader(SyntaxProvider syntaxProvider)
	{
		this.syntaxProvider = syntaxProvider;
	}

	public Document upgradeRules(Document rules) throws UpgradeException
	{
		// Catching Throwable means every failure, from bad input or from a runtime error, is
		// wrapped as UpgradeException.
		try {
			Element root = rules.getDocumentElement();
			String kind = root.getNodeName();
			String ruleName;
			// Children of the root whose name is not the chosen rule name are skipped without
			// error.
			if (kind.equals("create-rules"))
				ruleName = "create-rule";
			else if (kind.equals("matching-rules"))
				ruleName = "matching-rule";
			else if (kind.equals("placement-rules"))
				ruleName = "placement-rule";
			else
				throw new IllegalArgumentException("not a create, matching or placement rule: <" + kind + ">");

			Document doc = DocumentFactory.newDocument();
			Element policy = doc.createElementNS(null, "policy");
			doc.appendChild(policy);
			// Only converted rules are counted, so the descriptions read "create-rule 1",
			// "create-rule 2" and so on, even when other elements lie between the rules.
			int count = 0;
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(ruleName))
					upgradeRule(policy, (Element) n, ruleName, ++count);
			}
			return doc;
		}
		catch (Throwable t) {
			throw new UpgradeException(t);
		}
	}

	private void upgradeRule(Element policy, Element oldRule, String ruleName, int number)
	{
		Document doc = policy.getOwnerDocument();
		Element rule = append(policy, "rule");
		Element description = append(rule, "description");
		description.appendChild(doc.createTextNode(ruleName + " " + number));

		// Conditions common to every class the rule names
		Element common = doc.createElementNS(null, "and");
		// The if-operation test must stay the first child of the group, because the class test is
		// later inserted right after it.
		Element operation = append(common, "if-operation");
		operation.setAttribute("op", "equal");
		operation.appendChild(doc.createTextNode("add"));
		if (ruleName.equals("matching-rule"))
			append(common, "if-association").setAttribute("op", "not-associated");

		Element actions = doc.createElementNS(null, "actions");
		// The action is created lazily on the first match-attr, so every match-attr of the rule
		// becomes an argument of the same do-find-matching-object.
		Element find = null;
		// A class-name on the rule itself counts as one class; match-class children add more to
		// the list.
		String createClass = oldRule.getAttribute("class-name");
		java.util.List classes = new java.util.ArrayList();
		if (createClass.length() > 0)
			classes.add(createClass);

		for (Node n = oldRule.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element) n;
			String name = e.getNodeName();
			String attrName = e.getAttribute("attr-name");
			if (name.equals("match-class")) {
				classes.add(e.getAttribute("class-name"));
			}
			else if (name.equals("match-path")) {
				Element ifDN = append(common, "if-src-dn");
				ifDN.setAttribute("op", "in-subtree");
				ifDN.appendChild(doc.createTextNode(e.getAttribute("prefix")));
			}
			else if (name.equals("match-attr") && ruleName.equals("matching-rule")) {
				find = findAction(actions, find);
				append(find, "arg-match-attr").setAttribute("name", attrName);
			}
			else if (name.equals("match-attr")) {
				// Each value element adds a separate equal test to the same "and" group; a
				// match-attr with no values adds nothing.
				for (Node v = e.getFirstChild(); v != null; v = v.getNextSibling()) {
					if (v.getNodeType() == Node.ELEMENT_NODE && v.getNodeName().equals("value")) {
						Element ifAttr = append(common, "if-op-attr");
						ifAttr.setAttribute("name", attrName);
						ifAttr.setAttribute("op", "equal");
						ifAttr.appendChild(doc.createTextNode(v.getTextContent()));
					}
				}
			}
			else if (name.equals("template")) {
				append(actions, "do-set-op-template-dn").appendChild(argDN(doc, e.getAttribute("template-dn")));
			}
			else if (name.equals("required-attr")) {
				upgradeRequiredAttr(actions, e, attrName);
			}
			else if (name.equals("placement")) {
				append(actions, "do-set-op-dest-dn").appendChild(placementDN(doc, e, oldRule));
			}
			else {
				// An unknown element aborts the conversion of the whole document, not just this
				// rule.
				throw new IllegalArgumentException("unknown element <" + name + "> in <" + ruleName + ">");
			}
		}
		// do-break is added last, after every other action, so a rule that applies ends the policy
		// for the operation.
		append(actions, "do-break");

		// One condition group per class: the groups are alternatives.
		Element conditions = append(rule, "conditions");
		// With no class, the group is used as it is; otherwise only clones of it are attached.
		if (classes.isEmpty()) {
			conditions.appendChild(common);
		}
		for (int i = 0; i < classes.size(); i++) {
			// Each class needs a deep copy, because an element can have only one parent.
			Element group = (Element) common.cloneNode(true);
			Element ifClass = doc.createElementNS(null, "if-class-name");
			ifClass.setAttribute("op", "equal");
			ifClass.setAttribute("mode", "nocase");
			ifClass.appendChild(doc.createTextNode((String) classes.get(i)));
			// The class test goes second. For a matching rule for class User, the group reads
			// if-operation, if-class-name, if-association, then any if-src-dn tests.
			group.insertBefore(ifClass, group.getFirstChild().getNextSibling());
			conditions.appendChild(group);
		}
		// Appending the actions last gives the rule its child order: description, conditions,
		// actions.
		rule.appendChild(actions);
	}

	private static Element findAction(Element actions, Element find)
	{
		if (find == null) {
			find = append(actions, "do-find-matching-object");
			find.setAttribute("scope", "subtree");
		}
		return find;
	}

	private void upgradeRequiredAttr(Element actions, Element required, String attrName)
	{
		Document doc = actions.getOwnerDocument();
		Element setDefault = null;
		// Only value elements are read. The set-default action is created on the first one, so all
		// of the defaults share one action.
		for (Node v = required.getFirstChild(); v != null; v = v.getNextSibling()) {
			if (v.getNodeType() != Node.ELEMENT_NODE || !v.getNodeName().equals("value"))
				continue;
			if (setDefault == null) {
				setDefault = append(actions, "do-set-default-attr-value");
				setDefault.setAttribute("name", attrName);
				if (required.getAttribute("write-back").equals("true"))
					setDefault.setAttribute("write-back", "true");
			}
			Element value = (Element) v;
			String type = value.getAttribute("type");
			// The type comes from the attribute's syntax through the syntax provider.
			if (type.length() == 0)
				type = DSEAttributeValueFactory.getTypeName(syntaxProvider.getSyntax(attrName));
			Element argValue = append(setDefault, "arg-value");
			argValue.setAttribute("type", type);
			// If any component child is present, the type is set to structured and the value's own
			// text is not used.
			boolean components = false;
			for (Node c = value.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equals("component")) {
					components = true;
					Element argComponent = append(argValue, "arg-component");
					argComponent.setAttribute("name", ((Element) c).getAttribute("name"));
					appendText(append(argComponent, "token-text"), c.getTextContent());
				}
			}
			if (components)
				argValue.setAttribute("type", "structured");
			else
				appendText(append(argValue, "token-text"), value.getTextContent());
		}
		// If the attribute has no default values, the rule vetoes the operation when the attribute
		// is absent.
		if (setDefault == null) {
			append(actions, "do-veto-if-op-attr-not-available").setAttribute("name", attrName);
		}
	}

	private static Element placementDN(Document doc, Element placement, Element oldRule)
	{
		Element argDN = doc.createElementNS(null, "arg-dn");
		// The children become tokens in document order; text is trimmed, and text that is only
		// whitespace is dropped. For example, copy-name followed by ".Users" gives token-src-name,
		// then token-text ".Users".
		for (Node n = placement.getFirstChild(); n != null; n = n.getNextSibling()) {
			short type = n.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				if (n.getNodeValue().trim().length() > 0)
					appendText(append(argDN, "token-text"), n.getNodeValue().trim());
				continue;
			}
			if (type != Node.ELEMENT_NODE)
				continue;
			String name = n.getNodeName();
			if (name.equals("copy-name")) {
				append(argDN, "token-src-name");
			}
			else if (name.equals("copy-path")) {
				append(argDN, "token-src-dn").setAttribute("convert", "true");
			}
			else if (name.equals("copy-path-suffix")) {
				Element srcDN = append(argDN, "token-src-dn");
				srcDN.setAttribute("convert", "true");
				// The start is the number of components in the match-path prefix, so only the part
				// of the source DN that lies below the prefix is copied.
				srcDN.setAttribute("start", Integer.toString(prefixLength(oldRule)));
			}
			else if (name.equals("copy-attr")) {
				String attrName = ((Element) n).getAttribute("attr-name");
				if (attrName.length() == 0)
					throw new IllegalArgumentException("<copy-attr> without attr-name");
				// The attribute value is escaped before it becomes part of the destination DN.
				append(append(argDN, "token-escape-for-dest-dn"), "token-op-attr").setAttribute("name", attrName);
			}
			else {
				throw new IllegalArgumentException("unknown element <" + name + "> in <placement>");
			}
		}
		return argDN;
	}

	/** Counts the components of the rule's match-path prefix (0 if none). */
	private static int prefixLength(Element oldRule)
	{
		for (Node n = oldRule.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("match-path")) {
				String prefix = ((Element) n).getAttribute("prefix");
				// A leading backslash marks the slash form. Otherwise a prefix with "=" is
				// comma-separated and any other prefix is dot-separated.
				char sep = prefix.startsWith("\\") ? '\\' : (prefix.indexOf('=') >= 0 ? ',' : '.');
				int count = 0;
				boolean inName = false;
				for (int i = 0; i < prefix.length(); i++) {
					char c = prefix.charAt(i);
					// A separator escaped with a backslash does not end a name, except in the
					// slash form. Runs of separators add nothing, so "ou=Users,o=Org" counts 2 and
					// "\Tree\Org\Unit" counts 3, which is returned as 2.
					if (c == sep && (i == 0 || prefix.charAt(i - 1) != '\\' || sep == '\\'))
						inName = false;
					else if (!inName) {
						inName = true;
						count++;
					}
				}
				// A slash DN starts with the tree name, which is not a component.
				return (sep == '\\') ? Math.max(0, count - 1) : count;
			}
		}
		// A rule with no match-path starts the copy at component 0.
		return 0;
	}

	private static Element argDN(Document doc, String dn)
	{
		Element argDN = doc.createElementNS(null, "arg-dn");
		appendText(append(argDN, "token-text"), dn);
		return argDN;
	}

	private static Element append(Element parent, String name)
	{
		Element child = parent.getOwnerDocument().createElementNS(null, name);
		parent.appendChild(child);
		return child;
	}

	private static void appendText(Element parent, String text)
	{
		parent.appendChild(parent.getOwnerDocument().createTextNode(text));
	}
}
