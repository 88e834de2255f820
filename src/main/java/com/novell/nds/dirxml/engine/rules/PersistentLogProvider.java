package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.rules.util.XDASEvent;

/**
 * Receives the user events that policies generate, in place of the engine's
 * persistent log (see RuleStaticContext.setAltPersistentLog).
 */
public interface PersistentLogProvider
{
	void logEvent(RuleStaticContext staticContext, RuleDynamicContext dynamicContext, int eventID,
		int level, String target, long targetType, String subTarget, String text1, String text2, String text3,
		long value1, long value3, long mimeType, String data);

	/** Logs an XDAS event; a provider that keeps none ignores it. */
	default void logXDASEvent(RuleStaticContext staticContext, RuleDynamicContext dynamicContext, XDASEvent event)
	{
	}
}
