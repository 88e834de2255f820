// Stand-in for the SOAP runtime's binding output stream (com.novell.soa.ws.binding.OutputStream):
// writes objects as document/literal elements under the current SAAJ element, through the
// marshaler the type mapping names, else through the bean's properties.
package com.novell.soa.ws.binding;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class OutputStream {
    protected DefaultTypeMappingRegistry registry;
    protected String encodingStyleURI;
    /** The element the next object is written into. */
    protected SOAPElement parent;
    private final Map<String, String> prefixes = new HashMap<>();

    public void setTypeMappingRegistry(DefaultTypeMappingRegistry registry) {
        this.registry = registry;
    }

    public void setEncodingStyleURI(String uri) {
        encodingStyleURI = uri;
    }

    /** Writes value as element {ns}local; null is left out, an array gives one element per item. */
    public void writeObject(Object value, String ns, String local, String typeNs, String typeLocal) throws IOException {
        if (value == null)
            return;
        Class c = value.getClass();
        if (c.isArray() && c != byte[].class) {
            for (int i = 0, n = Array.getLength(value); i < n; i++)
                writeObject(Array.get(value, i), ns, local, typeNs, typeLocal);
            return;
        }
        SOAPElement outer = parent;
        try {
            SOAPElement e;
            if (ns == null || ns.isEmpty()) {
                e = outer.addChildElement(local);
            } else {
                String p = prefixes.computeIfAbsent(ns, k -> "ns" + (prefixes.size() + 1));
                e = outer.addChildElement(local, p, ns);
            }
            if (Beans.isSimple(c)) {
                e.addTextNode(Beans.toText(value));
                return;
            }
            parent = e;
            Marshaler m = registry == null ? null : registry.getMarshaler(c);
            if (m != null) {
                m.serialize(this, value);
                Attribute[] attrs = m.getAttributes(value);
                if (attrs != null)
                    for (Attribute a : attrs)
                        e.addAttribute(a.getName(), a.getValue());
            } else {
                QName t = registry == null ? null : registry.getXmlType(c);
                String pns = t != null ? t.getNamespaceURI() : ns;
                for (PropertyDescriptor p : Beans.properties(c))
                    writeObject(p.getReadMethod().invoke(value), pns, p.getName(), null, null);
            }
        } catch (SOAPException | ReflectiveOperationException ex) {
            throw new IOException("cannot write " + local + ": " + ex, ex);
        } finally {
            parent = outer;
        }
    }
}
