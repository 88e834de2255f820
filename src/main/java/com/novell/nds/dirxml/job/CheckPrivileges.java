package com.novell.nds.dirxml.job;

/**
 * Methods for checking privileges of trustees on directory entries,
 * attributes and the driver.
 * Access is provided using a JobManager object's getCheckPrivileges() method.
 *
 */

public interface CheckPrivileges
{

    // Privilege for migrating the application through the driver
    static final int DRIVER_MIGRATE_APP = 0x01;

    // Privilege for submitting a command to the driver
    static final int DRIVER_SUBMIT_COMMAND = 0x02;

    // Privilege for running the driver.
    static final int DRIVER_RUN = 0x04;

    // Privilege for changing the driver's configuration.
    static final int DRIVER_CONFIGURE = 0x08;

    // Privilege for checking an object's password.
    static final int DRIVER_CHECK_OBJECT_PASSWORD = 0x10;

    // Privilege for managing the driver.
    static final int DRIVER_MANAGE = 0x20;

    // Pseudo attribute names for checking all-attributes rights and entry rights.
    static final String ALL_ATTRS_NAME = "[All Attributes Rights]";
    /**
     * Pass one of these two names as attributeName to trusteeHasPrivilege to test entry rights or
     * the rights on all attributes, instead of the rights on one named attribute.
     */
    static final String ENTRY_RIGHTS_NAME = "[Entry Rights]";

    // Entry rights
    static final int ENTRY_BROWSE = 0x01;
    /**
     * Each right is a separate bit, so several can be required at once with OR, e.g. ENTRY_BROWSE
     * | ENTRY_ADD is 0x03.
     */
    static final int ENTRY_ADD = 0x02;
    static final int ENTRY_DELETE = 0x04;
    static final int ENTRY_RENAME = 0x08;
    static final int ENTRY_SUPERVISOR = 0x10;
    /**
     * Bit 0x20 has no entry right here; ENTRY_INHERIT_CTL uses 0x40, the same bit as
     * ATTR_INHERIT_CTL.
     */
    static final int ENTRY_INHERIT_CTL = 0x40;

    // Attribute rights flags
    static final int ATTR_COMPARE = 0x01;
    /**
     * Attribute rights reuse the same low bits as entry rights (ATTR_READ and ENTRY_ADD are both
     * 0x02), so use the set that matches the attributeName given. Bit 0x10 has no attribute right
     * here.
     */
    static final int ATTR_READ = 0x02;
    static final int ATTR_WRITE = 0x04;
    static final int ATTR_SELF = 0x08;
    static final int ATTR_SUPERVISOR = 0x20;
    static final int ATTR_INHERIT_CTL = 0x40;

    /**
     * Checks if the job has the specified driver privilege
     *
     * @param  privilege - The privilege for which to check, one of the
     *         DRIVER_ constants.
     * @return True if the specified privilege is held; otherwise, false.
     */
    public boolean checkPrivilegeToDriver(int privilege);

    /******************************************************************************
     *
     * Checks if a trustee object has specified privileges on the target
     * object and attribute.
     *
     * @param  trusteeObject - The object whose privileges are checked.
     * @param  targetObject - The object on which the privileges are
     *         checked.
     * @param attributeName - The attribute on the target object for which the
     *        privileges are checked. Possible values:
     *         - ENTRY_RIGHTS_NAME = "[Entry Rights]";
     *         - ALL_ATTRS_NAME = "[All Attributes Rights]";
     *         - Attribute name
     * @param requiredRights - The needed privileges.
     * @return True if the trustee has the specified privileges; otherwise, false.
     */
    public boolean trusteeHasPrivilege(DirectoryObject trusteeObject, DirectoryObject targetObject, String attributeName, int requiredRights);

    /**
     * Determines if a trustee manages the password of the target object.
     *
     * @param trusteeObject The DirectoryObject to be evaluated against the
     *        target object
     * @param targetObject The object whose password is managed.
     * @return True if the trustee manages the password; otherwise, false.
     */
    public boolean trusteeManagesPassword(DirectoryObject trusteeObject, DirectoryObject targetObject);
}
