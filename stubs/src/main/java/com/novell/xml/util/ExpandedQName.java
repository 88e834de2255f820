// Stand-in for the maker's XML library: a namespace-qualified name, equal by namespace URI and local part.
package com.novell.xml.util;

import javax.xml.namespace.QName;

public class ExpandedQName extends QName
{
	public ExpandedQName(String ns, String local)
	{
		this(ns, local, null);
	}

	public ExpandedQName(NamespaceName ns, String local)
	{
		this(ns == null ? null : ns.getString(), local, null);
	}

	/** With the prefix the name was written with (kept for getQName). */
	public ExpandedQName(String ns, String local, String prefix)
	{
		super(ns, local, prefix == null ? "" : prefix);
	}

	public NamespaceName getNamespaceName()
	{
		String ns = getNamespaceURI();
		return ns.length() == 0 ? NamespaceName.NULL_NAMESPACE : new NamespaceName(ns);
	}

	/** prefix:local, or the local part when there is no prefix. */
	public String getQName()
	{
		String p = getPrefix();
		return p.length() == 0 ? getLocalPart() : p + ":" + getLocalPart();
	}
}
