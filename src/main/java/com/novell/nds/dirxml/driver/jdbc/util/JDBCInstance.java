/*
 * Holds a class name, an association string and attributes appended in call order; getAttributes
 * returns the internal list itself, so changes made through it alter this instance.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.LinkedList;
import java.util.List;

public class JDBCInstance {
    private String className;
    private String association;
    private LinkedList attributes;

    public JDBCInstance(String className, String association) {
        this.className = className;
        this.association = association;
        attributes = new LinkedList();
    }

    public String getAssociation() {
        return association;
    }

    public String getClassName() {
        return className;
    }

    public void addAttributes(List attribs) {
        attributes.addAll(attribs);
    }

    public LinkedList getAttributes() {
        return attributes;
    }
}
