package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Document;

/**
 * A policy on a channel: rule script, style sheet or schema mapping. Policies are
 * chained, and each hands its result on to the next.
 */
public interface RuleProcessor
{
	/**
	 * Applies the policy, and those chained after it, to a document.
	 *
	 * @return the transformed document
	 */
	Document applyRules(Document doc, RuleDynamicContext dynamicContext) throws VRDException;

	/** Sets the policy that is applied to this one's result. */
	void setNextRule(RuleProcessor nextRule);
}
