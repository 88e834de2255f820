package com.novell.nds.dirxml.job;

/**
 * Contains the result of a privilege check.
 *
 */

public interface CheckPrivilegesResult extends JobResult
{
    /**
     * Accesses the trustee object that is the subject of the privilege check
     * that created this result.  This object specifies the identity of a
     * user or other entry whose privileges are being checked.
     *
     * @return The trustee object.
     */
    DirectoryObject getTrusteeObject();

    /**
     * Assigns the trustee object of the privilege check that created
     * this result. Specifies the identity of a user or entry whose privileges
     * are being checked.
     *
     * @param trusteeObject - The trustee object.
     */
    void setTrusteeObject(DirectoryObject trusteeObject);

    /**
     * Accesses the target object of the privilege check that
     * created this result. This object specifies the entry on which the trustee
     * privileges are being checked.
     *
     * @return The target object.
     */
    DirectoryObject getTargetObject();

    /**
     * Assigns the target object of the privilege check that created
     * this result. This object specifies the entry on which the trustee
     * privieleges are being checked.
     *
     * @param targetObject - The target object.
     */
    void setTargetObject(DirectoryObject targetObject);

    /**
     * Accesses the attribute name of the privilege check that
     * created this result. This name indicates the attribute on the target entry
     * on which the trustee privileges are being checked.
     *
     * @return name of the attribute.
     */
    String getAttributeName();

    /**
     * Assigns the attribute name of the privilege check that
     * created this result.  This name indicates the attribute on the target
     * entry on which privileges are being checked.
     *
     * @param attributeName - name of the attribute.
     */
    void setAttributeName(String attributeName);

    /**
     * Accesses the needed privileges of the privilege check
     * that created this result.  This parameter indicates the set of
     * privileges that have been checked.
     *
     * @return The needed privileges parameter.
     */
    int getNeededPrivileges();

    /**
     * Assigns the needed privileges of the privilege check that
     * created this result.  This parameter indicates the set of privileges that
     * have been checked.
     *
     * @param neededPrivileges - The needed privileges parameter.
     */
    void setNeededPrivileges(int neededPrivileges);
}
