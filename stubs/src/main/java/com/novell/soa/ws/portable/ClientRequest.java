// Stand-in for the SOAP runtime's client request (com.novell.soa.ws.portable.ClientRequest):
// builds a SOAP 1.1 envelope with SAAJ and posts it over HTTP to the endpoint.
package com.novell.soa.ws.portable;

import com.novell.soa.ws.binding.OutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class ClientRequest extends OutputStream {
    private SOAPMessage message;
    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    public void startEnvelope() throws IOException {
        try {
            message = MessageFactory.newInstance().createMessage();
            if (encodingStyleURI != null)
                message.getSOAPPart().getEnvelope().setEncodingStyle(encodingStyleURI);
        } catch (SOAPException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void startBody() throws IOException {
        try {
            parent = message.getSOAPBody();
        } catch (SOAPException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void endBody() {
        parent = null;
    }

    public void endEnvelope() throws IOException {
        try {
            if (action != null)
                message.getMimeHeaders().setHeader("SOAPAction", action);
            message.saveChanges();
        } catch (SOAPException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Posts the envelope to endpoint (basic authentication when user is set, timeout in ms when
     * above 0) and returns the reply's body; a fault comes back as ApplicationException.
     */
    public ClientResponse send(String endpoint, String user, String password, String locale, int timeout)
            throws ApplicationException, IOException {
        if (endpoint == null)
            throw new RemoteException("no endpoint address set");
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (timeout > 0) {
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
            }
            for (Iterator i = message.getMimeHeaders().getAllHeaders(); i.hasNext();) {
                MimeHeader h = (MimeHeader) i.next();
                c.setRequestProperty(h.getName(), h.getValue());
            }
            if (user != null)
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)));
            if (locale != null)
                c.setRequestProperty("Accept-Language", locale.replace('_', '-'));
            try (java.io.OutputStream o = c.getOutputStream()) {
                message.writeTo(o);
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String type = c.getContentType();
            if (in == null || type == null || !type.contains("xml"))
                throw new RemoteException("HTTP " + code + " " + c.getResponseMessage() + " from " + endpoint);
            SOAPBody body;
            try (InputStream is = in) {
                MimeHeaders mh = new MimeHeaders();
                mh.addHeader("Content-Type", type);
                body = MessageFactory.newInstance().createMessage(mh, is).getSOAPBody();
            } catch (SOAPException e) {
                throw new RemoteException("HTTP " + code + ": unreadable SOAP reply from " + endpoint, e);
            }
            if (body.hasFault())
                throw new ApplicationException(body.getFault(), registry);
            if (code >= 300)
                throw new RemoteException("HTTP " + code + " " + c.getResponseMessage() + " from " + endpoint);
            ClientResponse r = new ClientResponse(body);
            r.setTypeMappingRegistry(registry);
            return r;
        } catch (SOAPException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            c.disconnect();
        }
    }
}
