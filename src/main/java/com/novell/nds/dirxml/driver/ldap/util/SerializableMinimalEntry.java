/*
 * Holds a DN, class name and checksum in serializable public fields set by the constructor, the
 * same three values SerializableEntry keeps.
 */
package com.novell.nds.dirxml.driver.ldap.util;

import java.io.Serializable;

public class SerializableMinimalEntry implements Serializable
{
    public String dn;
    public String className;
    public long checksum;

    public SerializableMinimalEntry(String dn,
                                    String className,
                                    long checksum)
    {
        this.dn = dn;
        this.className = className;
        this.checksum = checksum;
    }
}
