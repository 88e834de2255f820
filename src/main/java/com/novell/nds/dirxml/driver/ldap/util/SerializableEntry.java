/*
 * Records an LDAP entry's DN and class name with an Adler-32 checksum fed the DN, then each
 * attribute's base name and byte values in the order the attribute set yields them. Options are
 * stripped before hashing, so cn;lang-en and cn give the same name bytes. The changes field is
 * only set to null here.
 */
package com.novell.nds.dirxml.driver.ldap.util;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;

import java.io.Serializable;
import java.util.Iterator;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class SerializableEntry implements Serializable
{
    public String dn;
    public String className;
    public long checksum;
    public String changes = null;

    public SerializableEntry(String className, LDAPEntry entry)
    {
        this.className = className;
        String attributeName;
        byte[] attributeValueByte;
        byte[][] attributeValueByteArray;
        Checksum chksum = new Adler32();

        this.dn = entry.getDN();
        // getBytes uses the platform default charset, so the checksum of non-ASCII DNs or names
        // can differ between platforms.
        attributeValueByte = this.dn.getBytes();
        chksum.update(attributeValueByte, 0, attributeValueByte.length);

        for (Iterator i = entry.getAttributeSet().iterator(); i.hasNext();)
        {
            LDAPAttribute ldapAttr = (LDAPAttribute) i.next();

            attributeName = Common.getBaseName(ldapAttr.getName());
            attributeValueByte = attributeName.getBytes();
            chksum.update(attributeValueByte, 0, attributeValueByte.length);

            // Attribute value in bytes
            attributeValueByteArray = ldapAttr.getByteValueArray();
            for (int n = 0; n < attributeValueByteArray.length; n++)
            {
                chksum.update(attributeValueByteArray[n], 0, attributeValueByteArray[n].length);
            }
        }

        checksum = chksum.getValue();
    }
}
