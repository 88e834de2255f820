// Stand-in for the SOAP runtime's binding input stream (com.novell.soa.ws.binding.InputStream):
// reads document/literal elements of a parsed SAAJ message back into objects, through the
// marshaler the type mapping names, else by matching child elements to the bean's properties.
package com.novell.soa.ws.binding;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InputStream {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    protected DefaultTypeMappingRegistry registry;
    protected String encodingStyleURI;
    /** The next unread node among the children of the element being read. */
    private Node next;
    private final Map<String, Object> objects = new HashMap<>();

    /** Reads the child elements of parent. */
    protected InputStream(Element parent) {
        next = parent == null ? null : parent.getFirstChild();
    }

    public void setTypeMappingRegistry(DefaultTypeMappingRegistry registry) {
        this.registry = registry;
    }

    public void setEncodingStyleURI(String uri) {
        encodingStyleURI = uri;
    }

    /** Records the object being filled from the current element (under its id, if it has one). */
    public void setObject(String id, Object object) {
        if (id != null)
            objects.put(id, object);
    }

    private Element nextElement() {
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE)
            next = next.getNextSibling();
        return (Element) next;
    }

    private static String localName(Node e) {
        String l = e.getLocalName();
        return l != null ? l : e.getNodeName().substring(e.getNodeName().indexOf(':') + 1);
    }

    /** The name of the next element, or null at the end of the current element. */
    public QName peek() {
        Element e = nextElement();
        return e == null ? null : new QName(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), localName(e));
    }

    /**
     * Reads the next element if its local name is local; otherwise returns null and leaves the
     * stream where it is. An array type takes all following elements of that name.
     */
    public Object readObject(Class javaType, String ns, String local, String typeNs, String typeLocal) throws IOException {
        if (javaType.isArray() && javaType != byte[].class) {
            List<Object> items = new ArrayList<>();
            for (QName q = peek(); q != null && q.getLocalPart().equals(local); q = peek())
                items.add(readObject(javaType.getComponentType(), ns, local, typeNs, typeLocal));
            if (items.isEmpty())
                return null;
            Object a = Array.newInstance(javaType.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++)
                if (items.get(i) != null)
                    Array.set(a, i, items.get(i));
            return a;
        }
        Element e = nextElement();
        if (e == null || !localName(e).equals(local))
            return null;
        next = e.getNextSibling();
        if ("true".equals(e.getAttributeNS(XSI, "nil")))
            return null;
        try {
            if (Beans.isSimple(javaType)) {
                String text = e.getTextContent();
                return text.trim().isEmpty() && javaType != String.class ? null : Beans.fromText(text, javaType);
            }
            Node after = next;
            next = e.getFirstChild();
            try {
                Marshaler m = registry == null ? null : registry.getMarshaler(javaType);
                if (m != null)
                    return m.deserialize(this, javaType);
                Object obj = javaType.getDeclaredConstructor().newInstance();
                setObject(e.hasAttribute("id") ? e.getAttribute("id") : null, obj);
                for (Element c = nextElement(); c != null; c = nextElement()) {
                    PropertyDescriptor p = Beans.property(javaType, localName(c));
                    if (p == null) {
                        next = c.getNextSibling();
                        continue;
                    }
                    Object v = readObject(p.getPropertyType(), c.getNamespaceURI(), localName(c), null, null);
                    if (v != null)
                        p.getWriteMethod().invoke(obj, v);
                }
                return obj;
            } finally {
                next = after;
            }
        } catch (ReflectiveOperationException | IllegalArgumentException ex) {
            throw new IOException("cannot read " + local + " as " + javaType.getName() + ": " + ex, ex);
        }
    }

    public void close() throws IOException {
        next = null;
        objects.clear();
    }
}
