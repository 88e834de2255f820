// Stand-in for the SOAP runtime's fault exception (com.novell.soa.ws.portable.ApplicationException):
// a SOAP fault in a reply; its detail entry can be read back as the service's declared exception.
package com.novell.soa.ws.portable;

import com.novell.soa.ws.binding.DefaultTypeMappingRegistry;
import com.novell.soa.ws.binding.InputStream;

import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Element;

public class ApplicationException extends Exception {
    private final String faultString;
    private final Detail detail;
    private final QName qname;
    private final ClientResponse stream;

    public ApplicationException(SOAPFault fault, DefaultTypeMappingRegistry registry) {
        super(fault.getFaultString());
        faultString = fault.getFaultString();
        detail = fault.getDetail();
        QName q = null;
        if (detail != null) {
            for (Iterator i = detail.getChildElements(); i.hasNext() && q == null;) {
                Object o = i.next();
                if (o instanceof Element) {
                    Element e = (Element) o;
                    q = new QName(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), e.getLocalName());
                }
            }
        }
        qname = q;
        stream = new ClientResponse(detail);
        stream.setTypeMappingRegistry(registry);
    }

    /** A stream over the entries of the fault's detail. */
    public InputStream getInputStream() {
        return stream;
    }

    /** The name of the first detail entry, or null when the fault has no detail. */
    public QName getQName() {
        return qname;
    }

    public Object getDetail() {
        return detail;
    }

    public String getFaultString() {
        return faultString;
    }

    public static RemoteException mapToRemote(Throwable t) {
        if (t instanceof RemoteException)
            return (RemoteException) t;
        return new RemoteException(t.getMessage() != null ? t.getMessage() : t.toString(), t);
    }
}
