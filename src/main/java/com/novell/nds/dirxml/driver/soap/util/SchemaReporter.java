package com.novell.nds.dirxml.driver.soap.util;

import org.w3c.dom.Element;

/**
 * The SchemaReporter class is called by the driver when it's time to respond
 * to a getSchema() request from the engine.	 
 */
public interface SchemaReporter extends Extension
{
    /*
     * This is called by the driver to get the schema from the implementer.
     *
     * @param schema This needs to be filled in with the schema of the SOAP
     *    service being driven
     */   
    void getSchema(Element schema);
}
