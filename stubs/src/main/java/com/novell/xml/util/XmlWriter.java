// Stand-in for the maker's XML library: the base of the DOM serializer.
package com.novell.xml.util;

import java.io.IOException;

public abstract class XmlWriter
{
	protected boolean indent = false;

	public void setIndent(boolean indent)
	{
		this.indent = indent;
	}

	public abstract void write() throws IOException;
}
