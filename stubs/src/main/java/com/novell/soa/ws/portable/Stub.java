// Stand-in for the SOAP runtime's client stub base (com.novell.soa.ws.portable.Stub): holds the
// JAX-RPC stub properties (endpoint, user, password) and sends the generated stubs' requests.
package com.novell.soa.ws.portable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;

public abstract class Stub implements javax.xml.rpc.Stub {
    /** Read and connect timeout in milliseconds (an Integer or its text). */
    public static final String TIMEOUT_PROPERTY = "com.novell.soa.ws.timeout";
    /** Locale sent as the request's Accept-Language. */
    public static final String LOCALE_PROPERTY = "com.novell.soa.ws.locale";

    private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<>());
    /** No handlers are run: the handler chain is not used. */
    protected Stub(String xsdNamespace, String protocol, List handlerChain) {
    }

    public void _setProperty(String name, Object value) {
        if (name == null)
            throw new JAXRPCException("property name is null");
        properties.put(name, value);
    }

    public Object _getProperty(String name) {
        return properties.get(name);
    }

    public Iterator _getPropertyNames() {
        return properties.keySet().iterator();
    }

    protected ClientRequest _createClientRequest() {
        return new ClientRequest();
    }

    protected ClientResponse _invoke(ClientRequest request) throws ApplicationException, IOException {
        return request.send((String) properties.get(ENDPOINT_ADDRESS_PROPERTY), (String) properties.get(USERNAME_PROPERTY),
                (String) properties.get(PASSWORD_PROPERTY), (String) properties.get(LOCALE_PROPERTY),
                timeout(properties.get(TIMEOUT_PROPERTY)));
    }

    static int timeout(Object v) {
        return v == null ? 0 : Integer.parseInt(v.toString().trim());
    }
}
