package com.novell.nds.dirxml.engine.rules;

/**
 * Gives an XPath variable the contexts its name is looked up in.
 */
public interface RuleContextProvider
{
	RuleStaticContext getStaticContext();

	RuleDynamicContext getDynamicContext();
}
