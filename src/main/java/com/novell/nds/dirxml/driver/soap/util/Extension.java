package com.novell.nds.dirxml.driver.soap.util;

import java.util.Properties;

/**
 * The Extension interface is the base for all the classes which can plug into
 * the driver implementation
 *
 */
public interface Extension
{
    /*
     * The init method is used by the driver to initialize the extension.
     *
     * @param param
     *        Arbitrary set of parameters configured by the user. One example
     *        is that the name and password to be used for web services
     *        authentication. Format can be determined by the driver developer.
     * @param tracer which allows unified tracing with the driver
     * @throws StatusException
     */   
    Properties init(String param, Tracer tracer) 
		throws StatusException;
}
