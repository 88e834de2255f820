// Stand-in for the SOAP runtime's marshaler contract (com.novell.soa.ws.binding.Marshaler):
// a generated class that writes one bean as child elements and reads it back.
package com.novell.soa.ws.binding;

import java.io.IOException;

public interface Marshaler {
    void serialize(OutputStream os, Object object) throws IOException;

    Object deserialize(InputStream is, Class javaType) throws IOException;

    Attribute[] getAttributes(Object object);

    String getMechanismType();
}
