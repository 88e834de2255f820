/*
 * Declares the tracing callback handed to extensions and Publisher transports through their init
 * methods.
 */
package com.novell.nds.dirxml.driver.soap.util;

public interface Tracer
{
	public void trace(String trace);

	public void trace(String trace, int level);
	
	public void setIndentLevel(int level);

}
