package com.novell.nds.dirxml.driver;

/**
 * The subscriber service channel of a driver shim (see DriverShimV1).
 */
public interface SubscriptionServiceShim
{
    public XmlDocument init(XmlDocument initParameters);

    public XmlDocument execute(XmlDocument document, XmlQueryProcessor query);
}
