package com.novell.nds.dirxml.job;

/**
 * The Job scope corresponds to the list of target objects the job works on.
 *
 */

public interface JobScope
{
    /**
     * Returns the next object in the scope.
     *
     * @return  Next object, or null at the end of the scope.
     */
    DirectoryObject getNextObject();
}
