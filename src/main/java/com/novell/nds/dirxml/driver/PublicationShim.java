package com.novell.nds.dirxml.driver;

/**
 * The publisher channel of a driver shim. start() runs until the shim is shut down and
 * hands the application's events to the engine through the command processor.
 */
public interface PublicationShim
{
    public XmlDocument init(XmlDocument initParameters);

    public XmlDocument start(XmlCommandProcessor processor);
}
