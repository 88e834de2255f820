package com.novell.nds.dirxml.driver;

/**
 * The trace sink behind Trace. The implementation is registered with Trace.registerImpl
 * and created by reflection through a public no-argument constructor.
 */
public interface TraceInterface
{
    public int getLevel();

    public void trace(int level, String message);

    public void trace(int level, XmlDocument document);
}
