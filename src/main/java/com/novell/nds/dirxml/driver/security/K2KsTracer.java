/*
 * Wraps a Trace so callers need no null check; with no Trace, messages are silently dropped.
 */
package com.novell.nds.dirxml.driver.security;

import com.novell.nds.dirxml.driver.Trace;

public class K2KsTracer 
{
	private Trace m_tracer = null;
	public K2KsTracer(Trace tracer) {
		this.m_tracer = tracer;
	}
	
	public void trace(String str,int level) {
		if(null != m_tracer) {
			m_tracer.trace(str, level);
		}
	}
}
