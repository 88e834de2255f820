package com.novell.nds.dirxml.driver.soap.util;

import java.util.Properties;

/**
 * The interface which the driver implementation uses to plug a transport into
 * the driver.
 */
public interface PublisherTransport
{
    /*
     * The init method is used by the driver to initialize the transport.
     *
     * @param param
     *        Arbitrary set of parameters configured by the user. One example
     *        is that the name and password to be used for web services
     *        authentication. Format and transport-specific meaning can be
     *        determined by the developer.
	 * @param tracer which allows unified tracing with the driver
	 * @param handler which is called by the transport when a SOAP request
	 *    arrives
   	 * @throws StatusException
     */   
    Properties init(String param, Tracer tracer, PublisherDataHandler handler)
	    throws StatusException;
	
    /**
     * This is the method which a main polling loop in the driver will call
     * to give the transport a chance to process a SOAP request if any are
	 * waiting.
    **/
	public void poll();
	
	/**
	 * Stops the transport.
	 */
	public void stop();
}
