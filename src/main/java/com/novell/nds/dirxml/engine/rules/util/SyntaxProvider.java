package com.novell.nds.dirxml.engine.rules.util;

/**
 * Tells a rule upgrader the syntax of an attribute in the directory schema.
 */
public interface SyntaxProvider
{
	/** Returns the syntax number of the named attribute, or -1 if it is unknown. */
	int getSyntax(String schemaName);
}
