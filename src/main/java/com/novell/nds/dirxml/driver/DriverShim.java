package com.novell.nds.dirxml.driver;

/**
 * A driver shim as the engine (or the remote loader) loads it: created by reflection with a
 * no-argument constructor, then initialised, asked for its channels and shut down.
 */
public interface DriverShim
{
    public XmlDocument init(XmlDocument initParameters);

    public XmlDocument shutdown(XmlDocument reason);

    public SubscriptionShim getSubscriptionShim();

    public PublicationShim getPublicationShim();

    public XmlDocument getSchema(XmlDocument initParameters);
}
