// Stand-in for the SOAP runtime's client response (com.novell.soa.ws.portable.ClientResponse):
// the body (or fault detail) of a reply, read through the binding InputStream.
package com.novell.soa.ws.portable;

import com.novell.soa.ws.binding.InputStream;

import org.w3c.dom.Element;

public class ClientResponse extends InputStream {
    public ClientResponse(Element parent) {
        super(parent);
    }
}
