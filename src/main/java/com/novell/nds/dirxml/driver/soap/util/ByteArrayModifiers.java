package com.novell.nds.dirxml.driver.soap.util;

/**
 * Provides methods for the ability to modify the SOAP request and response
 * messages at the byte level, as opposed to the Document level given by
 * the DocumentModifiers.
 * 
 */
public interface ByteArrayModifiers extends Extension
{
    /**
     * When the driver receives a inbound transaction, the transaction is 
	 * XPath'd into a series of nodes, each contained within a ~complete~ 
	 * XML document.  For each node, it gives the byte[] form of that 
	 * document to the implementer to modify and return a modified 
	 * byte[].  This allows the implementer to munge the request
     *
     * @param data A complete Document converted to a byte[], for the node  
     * @return a byte array reflecting the modifications made by the 
	 *     implementer 
     */
    byte[] modifyPublisherRequest(byte[] data);
    
    /**
     * When a modified byte[] is returned from the implementers 
	 * modifyPublisherRequest() method, the driver gives the resulting
	 * response to the implementer to modify again, and return a
     * modified byte array.
     *
     * @param data The byte[] form of the Publisher response
     * @return a byte array reflecting the modifications made by the 
	 *     implementer to the byte[] on input
     */
    byte[] modifyPublisherResponse(byte[] data);	
    
    
    /**
     * When the driver receives an outbound transaction, it converts the 
     * transaction to a Document, converts that Document to 
	 * a byte[], and gives that byte[] to the implementer to modify and
     * return the modified byte[].
     *
     * @param data The complete Document for the outbound transaction, as a
     *     byte[]
     * @return a byte array reflecting the modifications made by the 
	 *     implementer to the byte[] on input
     */
    byte[] modifySubscriberRequest(byte[] data);
    
    /**
     * The response from the receiver is a byte[].  This gives the implementer
     * a chance to modify it.
     * 
     * @param data A byte[] representing the SOAP response from the receiver
     * @return A byte[] representing the modified response from the receiver
     */
    byte[] modifySubscriberResponse(byte[] data);	
}
