package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.content.DocumentResponseReader;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * SOAP response reader that extracts the SOAP body payload into a new DOM document, raising a SOAP Fault if present.
 */
public class SOAPResponseReader extends DocumentResponseReader {

    /**
     * When false, a response without a payload element, or an IOException while reading, yields a
     * null document instead of an exception.
     */
    private final boolean m_responseRequired;

    /**
     * Construct a SOAP response reader.
     * <p>
     * Defaults to a response is required and thus expected.
     * </p>
     */
    public SOAPResponseReader() {
        this(true);
    }

    /**
     * Construct a SOAP response reader.
     * 
     * @param responseRequired
     *            true if a response is required and expected; otherwise, false.
     */
    public SOAPResponseReader(boolean responseRequired) {
        m_responseRequired = responseRequired;
    }

    /**
     * Is a response required?
     * 
     * @return true if a response is required and expected; otherwise, false.
     */
    public boolean isResponseRequired() {
        return m_responseRequired;
    }

    /**
     * De-serialize a SOAP document from an input stream.
     * 
     * @param in
     *            input stream of a SOAP document.
     * @param charset
     *            character set used to encode the input stream.
     * @throws IOException
     *             Unable to construct a SOAP document from an input stream, or the response is required to be non-null.
     * @see internal.atlaslite.jcce.net.content.DocumentResponseReader#constructResponse(java.io.InputStream, java.nio.charset.Charset)
     */
    @Override
    public Document constructResponse(InputStream in, final Charset charset) throws IOException {
        Document xmlDocument;
        try {
            // try to create a new SOAPMessage from the given input stream...
            final MimeHeaders mimeHeaders = new MimeHeaders();
            // MessageFactory parses the stream according to this Content-Type header. The default
            // factory builds SOAP 1.1 messages, whose media type is text/xml, and the charset in
            // the header sets how the stream is decoded.
            mimeHeaders.addHeader("Content-Type", MediaType.TEXT_XML.toContentType(charset));
            final SOAPMessage soapMessage = MessageFactory.newInstance().createMessage(mimeHeaders, in);

            // if there is a SOAP Fault...
            if (soapMessage.getSOAPBody().hasFault()) {
                // The fault check comes before any payload lookup, so a fault body is never
                // returned as a document.
                throw new SOAPFaultException(soapMessage.getSOAPBody().getFault()); // throw SOAP Fault
            } else { // otherwise, try to find the SOAP payload
                final Iterator<?> iter = soapMessage.getSOAPBody().getChildElements();
                SOAPElement soapElement = null;

                // if there is an element in the SOAP Payload...
                if (iter.hasNext()) {
                    // Only the first element child becomes the payload. Whitespace text and other
                    // non-element children before it are skipped, and any later sibling elements
                    // are dropped.
                    Node node = (Node)iter.next();

                    // loop through SOAP Payload...
                    while ((node != null) && (node.getNodeType() != Node.ELEMENT_NODE) && (iter.hasNext())) {
                        node = (Node)iter.next();
                    }

                    if (node instanceof SOAPElement) {
                        soapElement = (SOAPElement)node;
                    }
                }

                // if there is a SOAP payload element...
                if (soapElement != null) {
                    xmlDocument = XMLUtil.newDocument();
                    Node newChild = null, oldChild = soapElement;

                    // Adoption moves the node into the new document without copying it. A null
                    // result is turned into NOT_SUPPORTED_ERR so the import fallback below treats
                    // it like an implementation that throws.
                    try {
                        // try to adopt the SOAP Payload first
                        if ((newChild = xmlDocument.adoptNode(oldChild)) == null) {
                            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Unable to adopt SOAP payload.");
                        }
                    } catch (DOMException e) {
                        // fall back to importing SOAP Payload since adoption is not supported...
                        try {
                            newChild = xmlDocument.importNode(oldChild, true);
                            if (newChild == null) {
                                throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Unable to import SOAP payload.");
                            }
                        } catch (DOMException e1) {
                            // Only NOT_SUPPORTED_ERR goes on to the manual deep copy. Any other
                            // DOM error propagates and is wrapped as an IOException below.
                            if (e1.code != DOMException.NOT_SUPPORTED_ERR) {
                                throw e1; // unrecoverable DOM exception during import of SOAP Payload
                            }
                            // finally, there is hope with a by hand deep copy...
                            newChild = XMLUtil.deepCopy(xmlDocument, oldChild);
                        }
                    }

                    // append new child after all adoption/import/deep copy efforts...
                    xmlDocument.appendChild(newChild);
                } else if (isResponseRequired()) { // unless a response is not required...
                    // This is wrapped into an IOException by the catch below.
                    throw new SOAPException("No SOAP payload found");
                } else { // response is not required
                    xmlDocument = null;
                }
            }
        } catch (IOException e) {
            // if a response required, just pass the exception through...
            if (!isResponseRequired()) {
                // A read failure is swallowed only when no response is required.
                xmlDocument = null; // response not required, so null it
            } else {
                throw e; // response is required, let exception be thrown
            }
        } catch (SOAPException | DOMException e) {
            // SOAP and DOM errors, including the missing payload above, always surface as
            // IOException, whatever m_responseRequired says.
            throw new IOException(e); // not able to process the response...
        }
        // This is null only when no response is required.
        return xmlDocument;
    }
}
