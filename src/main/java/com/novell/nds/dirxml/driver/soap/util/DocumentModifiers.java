package com.novell.nds.dirxml.driver.soap.util;

import org.w3c.dom.Document;

/**
 * Provides methods which allow the implementer to 
 * modify the SOAP request and response messages going out, and request 
 * and response messages coming back by changing the Document objects
 * which the driver gives in and out of the methods.
 */
public interface DocumentModifiers extends Extension
{
	// these methods specify the stages at which modification can take place
	
    /**
     * When the driver receives a inbound transaction, the transaction is 
	 * XPath'd into a series of nodes, each contained within a ~complete~ 
	 * XML document.  For each node, it gives the Document to the 
	 * implementer to modify and return a modified Document.
     *
     * @param source A complete Document for the node  
     * @return Document object reflecting the modifications made by the 
	 *     implementer to the Document given to modifyPublisherRequest()
     */
    Document modifyPublisherRequest(Document source);		
    
    /**
     * When a modified Document is returned from the implementers 
	 * modifyPublisherRequest() method, the driver gives the resulting
	 * response to the implementer to modify again, and return a modified
	 * Document.
     *
     * @param source A Document to modify
     * @return Document object reflecting the modifications made by the 
	 *     implementer to the Document given to modifyPublisherResponse()
     */
    Document modifyPublisherResponse(Document source);	
    
    
    /**
     * When the driver receives an outbound transaction, it converts the 
     * transaction to a Document, and gives that Document to 
	 * the implementer to modify and return the modified Document.
     *
     * @param source The complete Document for the outbound transaction
     * @return Document reflecting the modifications made by the implementer 
	 *     to the Document given to modifySubscriberRequest()
     */
    Document modifySubscriberRequest(Document source);
    
    /**
     * When the driver receives a response to an outbound request, it will
     * give this response Document to the implementer for modification before
     * processing the response.
     *
     * @param source The response Document for the outbound transaction
     * @return A Document reflecting the modifications made by the 
     *     implementer to the Document given to modifySubscriberResponse()
     */
    Document modifySubscriberResponse(Document source);	
}
