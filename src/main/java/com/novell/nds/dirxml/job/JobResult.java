package com.novell.nds.dirxml.job;

/**
 * The methods for the job result object
 *
 */

public interface JobResult
{

    /**
     * Result levels used in job responses.
     */
    static final int SUCCESS = 0x00;
    /**
     * Levels run from 0 to 3. setLevel throws IllegalArgumentException for a level it does not
     * recognise.
     */
    static final int WARNING = 0x01;
    static final int ERROR = 0x02;
    /**
     * JobUtil maps XDS status levels only onto SUCCESS, WARNING and ERROR, never onto ABORTED.
     */
    static final int ABORTED = 0x03;

    /**
     * Accesses the result level, an assessment of the success or failure
     * of the operation.
     *
     * @return  The result level.
     */
    int getLevel();

    /**
     * Assigns the result level, an assessment of the success or failure
     * of the operation.
     *
     * @param level - The result level.
     * @throws  IllegalArgumentException - The result level is not a recognized
     * value.
     */
    void setLevel(int level) throws IllegalArgumentException;

    /**
     * Accesses the error code associated with the current result.
     *
     * @return  error code that is associated with the current result.
     */
    int getCode();

    /**
     * Sets the error code to be associated with the current result.
     *
     * @param errCode - The error code integer to be associated with the current
     *                  result.
     */
    void setCode(int errCode);

    /**
     * Accesses the text associated with the current result.
     *
     * @return  The text associated with the current result.
     */
    String getMessage();

    /**
     * Assign the text associated with the current result or error.
     *
     * @param string - The text to associate with the current result.
     */
    void setMessage(String string);

    /**
     * Accesses the object the result applies to. The value may be
     * null if this is not set.
     *
     * @return  The target object.
     */
    DirectoryObject getObject();

    /**
     * Associate an object with the result for which it applies.
     *
     * @param object - The object with which the result should be associated.
     */
    void setObject(DirectoryObject object);
}
