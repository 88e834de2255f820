package com.novell.nds.dirxml.driver;

/**
 * A driver shim that also offers a subscriber service channel.
 */
public interface DriverShimV1 extends DriverShim
{
    public SubscriptionServiceShim getSubscriptionServiceShim();
}
