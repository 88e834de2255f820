package com.novell.nds.dirxml.driver;

/**
 * The subscriber channel of a driver shim: takes the engine's commands and events.
 */
public interface SubscriptionShim
{
    public XmlDocument init(XmlDocument initParameters);

    public XmlDocument execute(XmlDocument document, XmlQueryProcessor query);
}
