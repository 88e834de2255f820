// Stand-in for the maker's XML library: maps the prefixes of an XPath expression to namespaces.
package com.novell.xml.xpath;

import com.novell.xml.util.NamespaceName;

public interface NamespaceContext
{
	NamespaceName getNamespaceName(String prefix);
}
