package com.novell.nds.dirxml.job;

import com.novell.nds.dirxml.driver.XmlCommandProcessor;

import java.util.Map;

/**
 * Provides methods to obtain information about a job during job execution.
 *
 */

public interface JobManager
{
    /**
     * Checks whether the job must abort.
     *
     * @return  true if the job must abort, otherwise false
     */
    public boolean mustAbort();
    /**
     * Returns the DirectoryObject of the job itself.
     *
     * @return The job object
     */
    public DirectoryObject getJobObject();
    /**
     * Returns the job parameters configured for this job.
     *
     * @return Map containing job parameters
     */
    public Map getJobParameters();
    /**
     * Accesses the command processor to which the job should submit commands.
     *
     * @return The command processor for the job.
     */
    public XmlCommandProcessor getCommandProcessor();
    /**
     * Accesses the JobScope object which returns the target objects to
     * process via the getNextObject() method.
     *
     * @return The scope of the job.
     */
    public JobScope getScope();
    /**
     * Creates an instance of the JobResult class for the job to return results.
     *
     * @return A new instance of JobResult
     */
    public JobResult allocateResult();
    /**
     * Creates an instance of the CheckParamResult class.
     *
     * @return Instance of CheckParamResult class.
     */
    public CheckParamResult allocateParamResult();
    /**
     * Creates an instance of the CheckPrivilegesResult class.
     *
     * @return Instance of CheckPrivilegesResult class.
     */
    public CheckPrivilegesResult allocatePrivilegesResult();
    /**
     * Creates an instance of the CheckPrivilegesResult class for a privilege
     * on the driver.
     *
     * @param   driverPrivilege one of the CheckPrivileges DRIVER_ constants
     * @return Instance of CheckPrivilegesResult class for the specified
     *          driver privilege.
     *
     * @throws  IllegalArgumentException
     *                  If the privilege is not valid.
     * @throws  IllegalStateException
     *                  If the result cannot be allocated in the current state.
     */
    public CheckPrivilegesResult allocateDriverPrivilegesResult(int driverPrivilege) throws IllegalArgumentException, IllegalStateException;
    /**
     * Reports a result to the JobManager.
     *
     * @param   result The result to report on the status of the job operation:
     * success, error, etc.
     */
    public void reportResult(JobResult result);
    /**
     * Allocates a DirectoryObject instance for an entry ID.
     *
     * @param   entryID Identifier for the object in the directory.
     * @return  A reference to a directory object
     */
    public DirectoryObject allocateDirectoryObject(long entryID);
    /**
     * Allocates a DirectoryObject instance for a DN.
     *
     * @param   objectDN Distinguished name of the object
     * @param format Specifies which DirectoryObject DN format the input
     *        objectDN is provided in.
     * @return A reference to a directory object
     * @throws  IllegalArgumentException Invalid objectDN.
     */
    public DirectoryObject allocateDirectoryObject(String objectDN, int format) throws IllegalArgumentException;
    /**
     * Gets the DriverInterface for the driver under which the job exists. The
     * methods in the driver interface can be used to manipulate the running
     * status of the driver, and to send event and command documents to the
     * driver.
     *
     * @return An interface for use in managing the driver of the job.
     */
    public DriverInterface getDriverInterface();
    /**
     * Gets an instance whose methods check privileges.
     *
     * @return An interface object to check privileges
     */
    public CheckPrivileges getCheckPrivileges();
    /**
     * Gets the JobEmail instance for the job. Methods in the JobEmail
     * interface can be used to send email with a configured email template, or
     * a provided message body.
     *
     * @return An instance for use with job email functions
     */
    public JobEmail getJobEmail();
    /**
     * Returns the container of the job object.
     *
     * @return  The job's container object
     */
    public DirectoryObject getJobContainer();
}
