package com.novell.nds.dirxml.driver.soap.util;

import java.util.ArrayList;

/**
 * The interface which the driver implementation uses to plug a transport into
 * the driver.
 */
public interface SubscriberTransport extends Extension
{
    /**
     * This is the method which the driver calls to send a SOAP request.
     *
     * @param source A byte[] representing the SOAP request
     * @param headers A list of HTTP headers the driver wants to 
     *     add to the outbound request  (to set the SOAPAction, for example)
     * @return A byte[] representing the SOAP response 
     * @throws StatusException
     */
    byte[] send(byte[] source, ArrayList headers)
	    throws StatusException;
}
