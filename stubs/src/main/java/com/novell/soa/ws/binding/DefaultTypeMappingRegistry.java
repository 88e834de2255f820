// Stand-in for the SOAP runtime's type mapping registry (com.novell.soa.ws.binding.DefaultTypeMappingRegistry):
// keeps the service's "javaClass serializer deserializer namespace localName encoding" records and
// hands out the marshaler named for a class; a class with no loadable marshaler is read and written
// through its bean properties by InputStream/OutputStream.
package com.novell.soa.ws.binding;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class DefaultTypeMappingRegistry implements TypeMappingRegistry {
    private static final Object NONE = new Object();

    private final Map<String, String[]> records = new ConcurrentHashMap<>();
    private final Map<String, TypeMapping> mappings = new ConcurrentHashMap<>();
    private TypeMapping defaultMapping;
    private transient Map<Class, Object> marshalers;

    /** Reads records of the form "javaClass serializer deserializer namespace localName encoding". */
    public void importTypeMappings(Properties props) {
        for (Object v : props.values()) {
            String[] f = v.toString().trim().split("\\s+");
            if (f.length < 5)
                throw new IllegalArgumentException("bad type mapping: " + v);
            records.put(f[0], f);
        }
    }

    /** The marshaler named for the class, or null when none is named or it cannot be loaded. */
    public Marshaler getMarshaler(Class cls) {
        if (marshalers == null)
            marshalers = new ConcurrentHashMap<>();
        Object m = marshalers.get(cls);
        if (m == null) {
            m = NONE;
            String[] f = records.get(cls.getName());
            if (f != null) {
                try {
                    m = Class.forName(f[1], true, cls.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    // no generated marshaler: the bean's properties are used
                }
            }
            marshalers.put(cls, m);
        }
        return m instanceof Marshaler ? (Marshaler) m : null;
    }

    /** The XML type registered for the class, or null. */
    public QName getXmlType(Class cls) {
        String[] f = records.get(cls.getName());
        return f == null ? null : new QName(f[3], f[4]);
    }

    public TypeMapping register(String encodingStyleURI, TypeMapping mapping) {
        return mappings.put(encodingStyleURI, mapping);
    }

    public void registerDefault(TypeMapping mapping) {
        defaultMapping = mapping;
    }

    public TypeMapping getDefaultTypeMapping() {
        return defaultMapping;
    }

    public String[] getRegisteredEncodingStyleURIs() {
        return mappings.keySet().toArray(new String[0]);
    }

    public TypeMapping getTypeMapping(String encodingStyleURI) {
        TypeMapping m = mappings.get(encodingStyleURI);
        return m != null ? m : defaultMapping;
    }

    public TypeMapping createTypeMapping() {
        throw new UnsupportedOperationException("JAX-RPC serializer factories are not supported; use importTypeMappings");
    }

    public TypeMapping unregisterTypeMapping(String encodingStyleURI) {
        return mappings.remove(encodingStyleURI);
    }

    public boolean removeTypeMapping(TypeMapping mapping) {
        return mappings.values().remove(mapping);
    }

    public void clear() {
        mappings.clear();
        records.clear();
        defaultMapping = null;
        marshalers = null;
    }
}
