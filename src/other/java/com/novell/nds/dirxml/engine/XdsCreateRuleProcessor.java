package com.novell.nds.dirxml.engine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Processor for the DirXML-CreateRule object. Create rules check an add
 * event against class and attribute conditions, then add a template and
 * default attribute values to it, optionally writing the defaults back.
 */
public class XdsCreateRuleProcessor implements XdsRuleProcessor
{
	/**
	 * Constructs a create rule processor.
	 * @param rules The DirXML-CreateRule rules object.
	 * @param fromNDS True if the create rule is applied to an event document
	 * 	from NDS.
	 */
	public XdsCreateRuleProcessor(
		Document rules,	// DirXML-CreateRule object
		boolean fromNDS // true if events come from NDS
	) throws VRDException{
		this.rules = rules;
		this.fromNDS = fromNDS;
		createRulesElem = XdsUtil.getFirstElementByTagName(rules, "create-rules");
		if (createRulesElem == null)
			throw new VRDException("Invalid create rule: "
				+"missing <create-rules>");
	}// ctor

	/**
	 * Returns false if the class or a match-attr value does not fit. Returns true once the rule is
	 * applied, including when it removed the add.
	 */
	boolean applyRule(
		Element rule,       // create rule
		String objectClass,                // class of the object to be added
		Element addDoc,     // document with the add command
		XdsCommandProcessor commandProcessor
	){
		// check that the rule applies
		String ruleClass = rule.getAttribute("class-name");
		Document mdoc = null;
		Element modEl = null;
		// An empty class-name matches any class; the comparison ignores case.
		if (ruleClass.length() != 0 && !ruleClass.equalsIgnoreCase(objectClass)){
			// ruleClass=="" means any object class
			if (Trace.traceLevel > 2)
				Trace.trace("\tRule rejected: didn't match class "+objectClass);
			return false;
		}

		// check that add object meets some attribute condition -- nested match-attr
		Element[] attrlist = XdsUtil.getChildElementsByTagName(rule, "match-attr");
		// Every value of every match-attr must be present in the add; a rule with no match-attr
		// matches on class alone.
		for (int iattr = 0; iattr < attrlist.length; iattr++){
			// every value of the match-attr must be matched
			Element[] vallist = XdsUtil.getChildElementsByTagName(attrlist[iattr], "value");
			for (int iv = 0; iv < vallist.length; iv++)
				// be sure the add has a value matching the required value
				if (XdsUtil.getFirstMatchingValue(addDoc, vallist[iv]) == null){
					// at least one attr does not match
					if (Trace.traceLevel > 2)
						Trace.trace("\tRule rejected: didn't match attribute value for "
							+attrlist[iattr].getAttribute("attr-name"));
					return false;
				}
				else{
					if (Trace.traceLevel > 2)
						Trace.trace("\tMatched attribute value for "
							+attrlist[iattr].getAttribute("attr-name"));
				}
		}
		if (Trace.traceLevel > 2)
			Trace.trace("\tRule selected");

		// rule applies -- modify the add element

		// get template DN from the rule
		Element xel = XdsUtil.getFirstChildElementByTagName(rule, "template");
		// DOM getAttribute returns "" when absent, so a <template> without template-dn sets an
		// empty template-dn.
		if (xel != null){
			// set template-dn on the add element
			addDoc.setAttribute(
				"template-dn",
				xel.getAttribute("template-dn")
			);
			if (Trace.traceLevel > 2)
				Trace.trace("\tAdding template: " +
					xel.getAttribute("template-dn")
				);
		}

		/* For each required-attr missing from the add:
			If no attribute values are specified,
				Remove the add event and stop.
			Else
				Add the default values to the command
				Optionally write back
		*/
		attrlist = XdsUtil.getChildElementsByTagName(rule, "required-attr");
		for (int iattr = 0; iattr < attrlist.length; iattr++){
			// is there an add-attr element for this required attribute?
			String attrName = attrlist[iattr].getAttribute("attr-name");
			// The add-attr name is matched ignoring case, so a differently cased name counts as
			// present.
			xel = XdsUtil.getFirstChildElementByTagNameWithAttrValueIgnoreCase(
				addDoc, "add-attr", "attr-name", attrName);
			// attribute missing from the add
			if (xel == null){
				Element[] vallist = XdsUtil.getChildElementsByTagName(
					attrlist[iattr],
					"value");
				// no values recorded
				if (vallist.length == 0){
					if (Trace.traceLevel > 2)
						Trace.trace("\tMissing require attribute "+attrName);
					// remove event
					addDoc.getParentNode().removeChild(addDoc);
					// Clearing mdoc keeps a modify from being sent for an add that no longer
					// exists.
					mdoc = null;
					modEl = null;
					break;
				}
				else{
					if (Trace.traceLevel > 2)
						Trace.trace("\tAdding default value(s) for "+attrName);
					/* Create the add-attr with the default values and write back
						if requested in the rule. */
					Element xadd = addDoc.getOwnerDocument().createElement("add-attr");
					xadd.setAttribute("attr-name", attrName);
					addDoc.appendChild(xadd);
					for (int iv = 0; iv < vallist.length; iv++)
						XdsUtil.graftSubtree(xadd, vallist[iv]);
					// write back if requested
					if (attrlist[iattr].getAttribute("write-back").equals("true")){
						// One modify document is built on first need and shared by all write-back
						// attributes of this rule.
						if (mdoc == null){
							Node xsyn = NdsDtd.createDoc("input");
							mdoc = xsyn.getOwnerDocument();	// command document
							modEl = mdoc.createElement("modify");
							xsyn.appendChild(modEl);
							// set DNs and object class from the add
							XdsUtil.copyAttribute(addDoc, "src-dn", modEl, "dest-dn");
							XdsUtil.copyAttribute(addDoc, "src-entry-id",
								modEl, "dest-entry-id");
							// copy correct object class
							XdsUtil.copyAttribute(addDoc, "class-name", modEl);
							// add association to mods for NDS
							if (!fromNDS){
								String xassoc = XdsUtil.getAssociationValue(addDoc);
								if (xassoc.length() != 0){
									// add association for write-back
									modEl.appendChild(
										NdsDtd.createAssociationElement(mdoc, xassoc, -1));
								}
							}
						}
						// copy add-value to modify-attr
						Element xmod = mdoc.createElement("modify-attr");
						modEl.appendChild(xmod);
						xmod.setAttribute("attr-name", attrName);
						Element xvals = mdoc.createElement("add-value");
						xmod.appendChild(xvals);
						for (int iv = 0; iv < vallist.length; iv++)
							XdsUtil.graftSubtree(xvals, vallist[iv]);
					}
				}
			}
		}// required-attr
		// issue a modify command if needed
		if (commandProcessor != null && mdoc != null)
			commandProcessor.execute(mdoc);
		// rule was applied
		return true;
	}// applyRule

	public Document applyRules (
		Document inputDoc,
		XdsQueryProcessor appQueryProcessor,
		XdsQueryProcessor ndsQueryProcessor,
		XdsCommandProcessor appCommandProcessor,
		XdsCommandProcessor ndsCommandProcessor) throws VRDException
	{
		// Only the first <add> in the document is considered.
		Element addel = XdsUtil.getFirstElementByTagName(inputDoc, "add");
		if (addel != null){
			// find the object class name
			String className = addel.getAttribute("class-name");
			// try each of the create rules
			Element[] crlist = XdsUtil.getChildElementsByTagName(createRulesElem, "create-rule");
			for (int icr = 0; icr < crlist.length; icr++){
				if (Trace.traceLevel > 2)
					Trace.trace("Trying create rule "+String.valueOf(icr+1));
				// The first rule that returns true ends the search, so rule order sets priority.
				if (applyRule(crlist[icr], className, addel, appCommandProcessor))
					break;
			}
		}// have add element

		if (nextRule != null)
			inputDoc = nextRule.applyRules(inputDoc, appQueryProcessor,
				ndsQueryProcessor, appCommandProcessor, ndsCommandProcessor);
		return(inputDoc);
	}// applyRules

	public void setNextRule(XdsRuleProcessor rp){ nextRule = rp; }

	private boolean fromNDS;                    // traversal rule
	private Document rules;                     // create rules object
	private Element createRulesElem;            // create-rules element
	private XdsRuleProcessor nextRule;
}// XdsCreateRuleProcessor
