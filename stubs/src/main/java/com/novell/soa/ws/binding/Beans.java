// Part of the stand-in SOAP runtime (com.novell.soa.ws.binding): text forms of the simple XML
// Schema types and the bean properties used when a class has no generated marshaler.
package com.novell.soa.ws.binding;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

final class Beans {
    private static final Map<Class, List<PropertyDescriptor>> PROPS = new ConcurrentHashMap<>();
    private static DatatypeFactory dtf;

    private Beans() {
    }

    /** A class written as element text: XML Schema simple types, enums and enum-like classes with a static fromValue(String). */
    static boolean isSimple(Class c) {
        return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class
                || c == Character.class || Calendar.class.isAssignableFrom(c) || c == Date.class || c == byte[].class
                || c.isEnum() || fromValue(c) != null;
    }

    private static Method fromValue(Class c) {
        try {
            Method m = c.getMethod("fromValue", String.class);
            return Modifier.isStatic(m.getModifiers()) && c.isAssignableFrom(m.getReturnType()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static DatatypeFactory dtf() {
        if (dtf == null) {
            try {
                dtf = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                throw new IllegalStateException(e);
            }
        }
        return dtf;
    }

    static String toText(Object v) {
        if (v instanceof Calendar) {
            Calendar c = (Calendar) v;
            GregorianCalendar g = c instanceof GregorianCalendar ? (GregorianCalendar) c : new GregorianCalendar(c.getTimeZone());
            if (g != c)
                g.setTimeInMillis(c.getTimeInMillis());
            return dtf().newXMLGregorianCalendar(g).toXMLFormat();
        }
        if (v instanceof Date) {
            GregorianCalendar g = new GregorianCalendar();
            g.setTime((Date) v);
            return toText(g);
        }
        if (v instanceof byte[])
            return Base64.getEncoder().encodeToString((byte[]) v);
        if (v instanceof Enum)
            return ((Enum) v).name();
        return v.toString();
    }

    static Object fromText(String s, Class c) throws ReflectiveOperationException {
        s = c == String.class ? s : s.trim();
        if (c == String.class)
            return s;
        if (c == boolean.class || c == Boolean.class)
            return Boolean.valueOf("true".equals(s) || "1".equals(s));
        if (c == int.class || c == Integer.class)
            return Integer.valueOf(s);
        if (c == long.class || c == Long.class)
            return Long.valueOf(s);
        if (c == short.class || c == Short.class)
            return Short.valueOf(s);
        if (c == byte.class || c == Byte.class)
            return Byte.valueOf(s);
        if (c == double.class || c == Double.class)
            return Double.valueOf(s);
        if (c == float.class || c == Float.class)
            return Float.valueOf(s);
        if (c == char.class || c == Character.class)
            return s.isEmpty() ? null : s.charAt(0);
        if (c == BigDecimal.class)
            return new BigDecimal(s);
        if (c == BigInteger.class)
            return new BigInteger(s);
        if (Calendar.class.isAssignableFrom(c))
            return dtf().newXMLGregorianCalendar(s).toGregorianCalendar();
        if (c == Date.class)
            return dtf().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
        if (c == byte[].class)
            return Base64.getDecoder().decode(s);
        if (c.isEnum())
            return Enum.valueOf(c, s);
        return fromValue(c).invoke(null, s);
    }

    /** Read/write properties of a bean, in the order its fields are declared. */
    static List<PropertyDescriptor> properties(Class c) {
        List<PropertyDescriptor> l = PROPS.get(c);
        if (l != null)
            return l;
        Class stop = c;
        while (stop != null && !stop.getName().startsWith("java."))
            stop = stop.getSuperclass();
        Map<String, PropertyDescriptor> byName = new LinkedHashMap<>();
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(c, stop).getPropertyDescriptors())
                if (p.getReadMethod() != null && p.getWriteMethod() != null)
                    byName.put(p.getName().toLowerCase(), p);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(c.getName(), e);
        }
        l = new ArrayList<>();
        List<Class> chain = new ArrayList<>();
        for (Class k = c; k != stop; k = k.getSuperclass())
            chain.add(0, k);
        for (Class k : chain)
            for (Field f : k.getDeclaredFields()) {
                PropertyDescriptor p = byName.remove(f.getName().replace("_", "").toLowerCase());
                if (p != null)
                    l.add(p);
            }
        l.addAll(byName.values());
        PROPS.put(c, l);
        return l;
    }

    /** The property whose name matches an element's local name, ignoring case. */
    static PropertyDescriptor property(Class c, String local) {
        for (PropertyDescriptor p : properties(c))
            if (p.getName().equalsIgnoreCase(local))
                return p;
        return null;
    }
}
