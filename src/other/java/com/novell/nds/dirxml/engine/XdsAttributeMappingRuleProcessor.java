package com.novell.nds.dirxml.engine;

import com.novell.xsl.util.Util;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** DirXML-AttributeMapping rule. Maps class names and attribute names. */
public class XdsAttributeMappingRuleProcessor implements XdsRuleProcessor
{
	/**
	 * The rule needs an <attr-name-map> element; fromNDS picks whether nds-name or app-name is the
	 * lookup side.
	 */
	public XdsAttributeMappingRuleProcessor(
		Document rule,	// DOM version of rule
		boolean fromNDS // true if moving from NDS to application
		) throws VRDException
	{
		this.fromNDS = fromNDS;

		Element root = XdsUtil.getFirstElementByTagName(rule, "attr-name-map");
		if (root == null)
			throw new VRDException("Invalid mapping rule: "
				+"missing <attr-name-map>");

		// fromTag is the tag name of the element with the from mapping.
		// toTag is the tag name of the element with the to mapping.
		// default is map from application to NDS.
		String fromTag, toTag;
		if (fromNDS){
			fromTag = "nds-name";
			toTag = "app-name";
		}
		else{
			fromTag = "app-name";
			toTag = "nds-name";
		}

		// build classMap from <class-name> elements
		NodeList nodelist = rule.getElementsByTagName("class-name");
		// Class names are keyed case-insensitively, so two entries differing only in case count as
		// duplicates and throw.
		for (int irec = 0; irec < nodelist.getLength(); irec++){
			Element xel = (Element) nodelist.item(irec);
			// get map values from DOM
			CaseIgnoreStringKey fromName = new CaseIgnoreStringKey(
				getMapName(xel, fromTag));
			String toName = getMapName(xel, toTag);
			if (classMap.containsKey(fromName))
				throw new VRDException("Error in DirXML-MappingRule: "
					+"duplicate values for class-name "+fromName.toString());
			classMap.put(fromName, toName);
		}// each class-name element

		// build attrMap from <attr-name> elements
		nodelist = rule.getElementsByTagName("attr-name");
		for (int irec = 0; irec < nodelist.getLength(); irec++){
			Element xel = (Element) nodelist.item(irec);
			// get class name
			String className = xel.getAttribute("class-name");
			// get map values from DOM
			String fromName = getMapName(xel, fromTag);
			String toName = getMapName(xel, toTag);
			// key is class-name::attribute-name
			CaseIgnoreStringKey key = new CaseIgnoreStringKey(
				className + "::" + fromName);
			if (attrMap.containsKey(key))
				throw new VRDException("Error in DirXML-MappingRule: "
					+"duplicate values for attr-name "+key.toString());
			attrMap.put(key, toName);
		}// each attr-name element
	}// ctor

	/** Run the rule to map class and attribute names. Rules change the input
		document. The rule always succeeds and the next rule is called, via
		nextRule.
	*/
	public Document applyRules (
		Document inputDoc,				// input document
		XdsQueryProcessor appQueryProcessor,
		XdsQueryProcessor ndsQueryProcessor,
		XdsCommandProcessor appCommandProcessor,
		XdsCommandProcessor ndsCommandProcessor) throws VRDException
	{
		try{
			// map attribute names according to class
			Element[] eldoc = XdsUtil.getElementsByTagNameWithAttr(
				inputDoc, "*", "attr-name");

			// map class names from app to NDS
			if (!fromNDS)
				fixClassNames(inputDoc);

			for (int irec = 0; irec < eldoc.length; irec++){
				String attrName = eldoc[irec].getAttribute("attr-name");
				Element elClass = XdsUtil.getFirstAncestorElementByTagNameWithAttr(
					eldoc[irec], "*", "class-name");
				// use empty string if no source class name
				String className = elClass==null
					? "" : elClass.getAttribute("class-name");
				// try class-specific mapping
				String mapValue = (String)
					attrMap.get(new CaseIgnoreStringKey(className+"::"+attrName));
				if (mapValue != null){
					eldoc[irec].setAttribute("attr-name", mapValue);
					if (Trace.traceLevel > 2)
						Trace.trace("Mapping attr-name='"+attrName+"' to '"+mapValue+"'");
				}
				// no class-specific match
				else if (className.length() != 0){
					// try generic mapping
					mapValue = (String)
						attrMap.get(new CaseIgnoreStringKey("::"+attrName));
					if (mapValue != null){
						eldoc[irec].setAttribute("attr-name", mapValue);
						if (Trace.traceLevel > 2)
							Trace.trace("Mapping attr-name='"+attrName+"' to '"+mapValue+"'");
					}
				}
				else{
					if (Trace.traceLevel > 2)
						Trace.trace("No mapping for class-name='"+attrName+"'");
				}
			}// each attr-name element

			// map class names from NDS to app
			if (fromNDS)
				fixClassNames(inputDoc);
		}// try to rename

		catch (Exception e){ throw new VRDException(e); }

		// call the next rule
		if (nextRule != null)
			inputDoc = nextRule.applyRules(inputDoc, appQueryProcessor,
				ndsQueryProcessor, appCommandProcessor, ndsCommandProcessor);

		return(inputDoc);
	}// applyRules

	/** Map class names of all elements in a document. */
	void fixClassNames(Document inputDoc){
		// map class names from NDS to app or vice versa
		Element[] eldoc = XdsUtil.getElementsByTagNameWithAttr(
			inputDoc, "*", "class-name");
		for (int irec = 0; irec < eldoc.length; irec++){
			String className = eldoc[irec].getAttribute("class-name");
			String mapValue = (String)classMap.get(new CaseIgnoreStringKey(className));
			if (mapValue != null){
				eldoc[irec].setAttribute("class-name", mapValue);
				if (Trace.traceLevel > 2)
					Trace.trace("Mapping class-name='"+className+"' to '"+mapValue+"'");
			}
			else{
				if (Trace.traceLevel > 2)
					Trace.trace("No mapping for class-name='"+className+"'");
			}
		}// each class-name element
	}// fixClassNames

	/** Get text from an element child of a given element. */
	private static String getMapName(Element parent, String tagName)
		throws VRDException
	{
		// get the child element
		Element xel = XdsUtil.getFirstChildElementByTagName(
			parent,
			tagName);
		if (xel == null)
			throw new VRDException("Error in DirXML-MappingRule: "
				+"missing <" + tagName + ">");
		String mapName = Util.getXSLStringValue(xel);
		// An empty mapping name is rejected rather than mapping a name to "".
		if (mapName.length() == 0)
			throw new VRDException("Error in DirXML-MappingRule: "
				+"<" + tagName + "> is empty"
			);
		return mapName;
	}// getMapName

	public void setNextRule(XdsRuleProcessor rp){ nextRule = rp; }

	private Hashtable classMap = new Hashtable(); // names are CaseIgnoreStringKey
	private Hashtable attrMap = new Hashtable();  // names are CaseIgnoreStringKey
	private boolean fromNDS;
	private XdsRuleProcessor nextRule;
}// class XdsAttributeMappingRuleProcessor
