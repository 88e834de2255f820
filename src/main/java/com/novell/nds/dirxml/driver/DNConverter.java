package com.novell.nds.dirxml.driver;

/**
 * Converts a DN between the named formats ("slash", "qualified-slash", "dot", "ldap", ...).
 */
public interface DNConverter
{
    public String convert(String dn, String srcFormat, String destFormat);
}
