/*
 * Renames class and attribute names in an XDS document using the entries of an attr-name-map rules
 * element. The constructor reads every class-name and attr-name entry once into two
 * case-insensitive maps, and the static context's direction decides which child text is looked up
 * and which replaces it. applyRules then rewrites the class-name and attr-name attributes in place
 * and passes the document on to the next processor, if one is set. An attribute entry is keyed by
 * its class name, then "::", then its source name; an empty class name makes a mapping that
 * applies under any class.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.CaseIgnoreStringKey;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.NodeImpl;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchemaMappingRuleProcessor implements RuleProcessor, RuleConstants {

	private RuleStaticContext staticContext;
	/**
	 * Source class name, compared without case, to target class name.
	 */
	private HashMap classMap = new HashMap(); // Maps CaseIgnoreStringKey to String
	/**
	 * Keys look like "User::Surname"; an attr-name entry without a class-name attribute gets an
	 * empty class part ("::Surname"), and applyRules uses that key as a fallback for any class.
	 */
	private HashMap attrMap = new HashMap(); // Maps CaseIgnoreStringKey to String
	private RuleProcessor nextRule;
	private String policyDescription = null;

	public SchemaMappingRuleProcessor(Element rulesElement, RuleStaticContext staticContext) throws VRDException {

		this.staticContext = staticContext;

		// Only a root element with no namespace and the name attr-name-map is accepted; any other
		// root fails with E_MISSING_ELEMENT.
		if (rulesElement.getNamespaceURI() == null && rulesElement.getLocalName().equals("attr-name-map")) {

			String fromTag, toTag;

			// Going from NDS, the nds-name text is the lookup key and app-name the replacement;
			// the other direction reverses them, so one rules element serves both directions.
			if (staticContext.fromNDS) {
				fromTag = "nds-name";
				toTag = "app-name";
			}
			else {
				fromTag = "app-name";
				toTag = "nds-name";
			}

			Element classNameElement;
			// Finds class-name descendants at any depth, in document order.
			NodeList classNames = rulesElement.getElementsByTagNameNS(null, "class-name");
			for (int i = 0; i < classNames.getLength(); i++) {
				classNameElement = (Element)classNames.item(i);
				CaseIgnoreStringKey fromClass = new CaseIgnoreStringKey(
					getMapName(classNameElement, fromTag));
				String toClass = getMapName(classNameElement, toTag);
				// A repeated key is only a warning; the put below keeps the later entry.
				if (classMap.containsKey(fromClass)) {
					StatusLog.logWarning(Warnings.W_MAPPING_RULE_DUP_VALUES, "class-name", fromClass.toString());
				}
				classMap.put(fromClass, toClass);
			}

			Element attrNameElement;
			NodeList attrNames = rulesElement.getElementsByTagNameNS(null, "attr-name");
			for (int i = 0; i < attrNames.getLength(); i++) {
				attrNameElement = (Element)attrNames.item(i);
				String className = attrNameElement.getAttributeNS(null, "class-name");
				String fromAttr = getMapName(attrNameElement, fromTag);
				String toAttr = getMapName(attrNameElement, toTag);
				// Example: class-name="User" with nds-name Surname and app-name sn, going from
				// NDS, stores "User::Surname" mapped to "sn".
				CaseIgnoreStringKey key = new CaseIgnoreStringKey(className + "::" + fromAttr);
				if (attrMap.containsKey(key)) {
					StatusLog.logWarning(Warnings.W_MAPPING_RULE_DUP_VALUES, "attr-name", key.toString());
				}
				attrMap.put(key, toAttr);
			}
			// The base URI is read only from NodeImpl nodes; for any other DOM the description
			// stays empty.
			if (rulesElement instanceof NodeImpl) {
				NodeImpl node = (NodeImpl)rulesElement;
				policyDescription = node.getBaseURI();
				if (policyDescription != null && policyDescription.length() > 0) {
					// Keeps the last path segment and drops a trailing #XmlData, so
					// "file:/dir/map.xml#XmlData" becomes "map.xml".
					Pattern p = Pattern.compile("^.*?([^/\\#]+)(#XmlData)?$");
					Matcher m = p.matcher(policyDescription);
					if (m.matches()) {
						policyDescription = m.replaceFirst("$1");
					}
				}
			}
			// The trace calls in applyRules expect a string here, so null becomes empty.
			if (policyDescription == null) {
				policyDescription = "";
			}
		}
		else {
			throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(rulesElement), "attr-name-map");
		}
	}

	/**
	 * Returns the text of the first child element with the given name, and throws if that child is
	 * missing or its text is empty, so every map entry has a non-empty name on both sides.
	 */
	private static String getMapName(Element parent, String child) throws VRDException {

		Element element = XdsUtil.getFirstChildElementByTagNameNS(parent, null, child);
		if (element == null) {
			throw new VRDException(Errors.E_MAPPING_RULE_MISSING_ELEMENT, child);
		}

		String name = XdsUtil.getNodeText(element);
		if (name.length() == 0) {
			throw new VRDException(Errors.E_MAPPING_RULE_EMPTY_ELEMENT, child);
		}

		return name;
	}

	//--------------------------------------------
	// RuleProcessor methods
	//--------------------------------------------

	public Document applyRules(Document doc, RuleDynamicContext dynamicContext) throws VRDException {

		staticContext.tracer.trace("rct_applying_rules", messageSource, policyDescription);
		staticContext.tracer.pushIndent(1);
		try {
			// The attr-name elements are gathered once, but each ancestor's class-name is read
			// inside the loop, so it already reflects any class renaming done before the loop.
			Element[] namedElements = XdsUtil.getElementsByTagNameWithAttrNS(doc, "*", "*", null, "attr-name");
			// When going app-to-nds, we need to map class names *before* attempting to map attribute names
			if (!staticContext.fromNDS) {
				fixClassNames(doc);
			}
			for (int i = 0; i < namedElements.length; i++) {
				String value = namedElements[i].getAttributeNS(null, "attr-name");
				Element classElement = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(namedElements[i], "*", "*", null, "class-name");
				String className = classElement == null ? "" : classElement.getAttributeNS(null, "class-name");
				// The class-specific key is tried first; e.g. "User::Surname" wins over
				// "::Surname".
				String mappedValue = (String)attrMap.get(new CaseIgnoreStringKey(className + "::" + value));
				if (mappedValue != null) {
					namedElements[i].setAttributeNS(null, "attr-name", mappedValue);
					staticContext.tracer.trace(3, "rct_matto", messageSource, value, mappedValue);
				}
				else if (className.length() != 0) {
					mappedValue = (String)attrMap.get(new CaseIgnoreStringKey("::" + value));
					if (mappedValue != null) {
						namedElements[i].setAttributeNS(null, "attr-name", mappedValue);
						staticContext.tracer.trace(3, "rct_matto", messageSource, value, mappedValue);
					}
				}
				else {
					// no class name, no global mapping
					staticContext.tracer.trace(3, "rct_nmatt", messageSource, value);
				}
			}
			// Class names are renamed after the attribute pass when going from NDS, and before it
			// in the other direction, so in both directions the class part of each key is compared
			// with the NDS class name.
			if (staticContext.fromNDS) {
				fixClassNames(doc);
			}
		}
		catch(Exception e) {
			// Every exception, including a VRDException, is wrapped again here; the finally block
			// still pops the indent pushed above.
			throw new VRDException(e);
		}
		finally {
			staticContext.tracer.popIndent();
		}

		// The next processor runs after the indent is popped and outside the try, so its
		// exceptions pass through unwrapped.
		if (nextRule != null) {
			doc = nextRule.applyRules(doc, dynamicContext);
		}
		return doc;
	}

	void fixClassNames(Document doc) {

		// Matches a class-name attribute on elements in any namespace; unmapped values are left as
		// they are and only traced.
		Element[] namedElements = XdsUtil.getElementsByTagNameWithAttrNS(doc, "*", "*", null, "class-name");
		for (int i = 0; i < namedElements.length; i++) {
			String value = namedElements[i].getAttributeNS(null, "class-name");
			String mappedValue = (String)classMap.get(new CaseIgnoreStringKey(value));
			if (mappedValue != null) {
				namedElements[i].setAttributeNS(null, "class-name", mappedValue);
				staticContext.tracer.trace(3, "rct_mclsto", messageSource, value, mappedValue);
			}
			else {
				staticContext.tracer.trace(3, "rct_nmcls", messageSource, value);
			}
		}
	}

	public void setNextRule(RuleProcessor nextRule) {
		this.nextRule = nextRule;
	}
}
