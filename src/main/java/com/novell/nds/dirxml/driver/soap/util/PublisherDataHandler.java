package com.novell.nds.dirxml.driver.soap.util;

/**
 * The interface which the driver implements to process Publisher requests
 */
public interface PublisherDataHandler
{
    /**
     * This is the method which the driver calls to process the SOAP 
	 * request given by the Publisher transport.
     *
     * @param source The SOAP request as seen by the transport 
     * @return A SOAP response created by the driver
     */
    byte[] send(byte[] source);
	
}
