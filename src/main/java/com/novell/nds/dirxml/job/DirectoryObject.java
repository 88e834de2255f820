package com.novell.nds.dirxml.job;

/**
 * Corresponds to a reference to an object in the directory.
 *
 */

public interface DirectoryObject
{

    // DN formats
    static final int LDAP = 0;
    /**
     * These values are the dnFormat accepted by getDN and the format taken by
     * JobManager.allocateDirectoryObject(String, int); getDN throws IllegalArgumentException when
     * the DN cannot be given in the requested format.
     */
    static final int SLASH = 1;
    static final int QUALIFIED_SLASH = 2;
    static final int DOT = 3;
    static final int QUALIFIED_DOT = 4;

    /**
     * Retrieves the object's DN in the specified format.
     *
     * @param   dnFormat - The desired format of the DN string. Possible values
     *          are:
     *          - LDAP - LDAP format.
     *          - SLASH - Names delimited with slashes.
     *          - QUALIFIED_SLASH - Qualified names delimited with slashes.
     *          - DOT - Names delimited with dots.
     *          - QUALIFIED_DOT - Qualified names delimited with dots.
     * @return  The object's DN in the specified format.
     *
     * @throws  IllegalArgumentException - The object's DN could not be
     *          retrieved in the specified format.
     */

    public String getDN(int dnFormat) throws IllegalArgumentException;

    /**
     * Retrieves the entry ID of the referenced object.
     *
     * @return  The entry ID of the object.
     */
    public long getEntryID();
}
