// Stand-in for the SOAP runtime's XML attribute holder (com.novell.soa.ws.binding.Attribute),
// returned by Marshaler.getAttributes and written onto the bean's element.
package com.novell.soa.ws.binding;

import javax.xml.namespace.QName;

public class Attribute {
    private final QName name;
    private final String value;

    public Attribute(QName name, String value) {
        this.name = name;
        this.value = value;
    }

    public QName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
