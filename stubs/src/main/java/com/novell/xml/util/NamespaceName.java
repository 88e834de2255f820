// Stand-in for the maker's XML library: a namespace URI as a value (null or "" is the null namespace).
package com.novell.xml.util;

public class NamespaceName implements java.io.Serializable
{
	public static final NamespaceName NULL_NAMESPACE = new NamespaceName(null);

	private final String uri;

	public NamespaceName(String uri)
	{
		this.uri = (uri == null || uri.length() == 0) ? null : uri;
	}

	/** The URI, or null for the null namespace. */
	public String getString()
	{
		return uri;
	}

	public boolean isEmpty()
	{
		return uri == null;
	}

	public boolean equals(Object o)
	{
		return o instanceof NamespaceName && java.util.Objects.equals(uri, ((NamespaceName) o).uri);
	}

	public int hashCode()
	{
		return uri == null ? 0 : uri.hashCode();
	}

	public String toString()
	{
		return uri == null ? "" : uri;
	}
}
