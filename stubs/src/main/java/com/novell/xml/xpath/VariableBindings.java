// Stand-in for the maker's XML library: supplies the values of XPath variables.
package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

public interface VariableBindings
{
	/** The variable's expression, or null if there is no such variable. */
	Expression getVariable(ExpandedQName name);
}
