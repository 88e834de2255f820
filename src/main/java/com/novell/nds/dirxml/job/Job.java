package com.novell.nds.dirxml.job;

import java.util.Locale;

/**
 * The base interface for a job run by a job manager.
 *
 @see java.util.Locale
 @see com.novell.nds.dirxml.job.JobManager
 */

public interface Job
{
    /**
     * Called to allow a job object to perform any configuration checks before
     * running a job instance against target objects. Can be used to detect
     * conditions that may prevent the job from performing its work, or generate
     * non-fatal warnings that should be presented to a job administrator. 
     *
     * @param  jobManager a manager object that provides services to the job.
     * @param  defaultLocale The default locale of the job host or calling tool. 
     * 
     * @return Array of results to report back to the calling job host or tool
     */
    JobResult[] checkConfig(JobManager jobManager, Locale defaultLocale);

    /**
     * Runs the job and returns any result objects that should be reported back
     * to the job host or calling tool.
     * 
     * @param jobManager a manager object that provides services to the job
     * @return Array of results to report back to the calling job host or tool
     */
    JobResult[] execute(JobManager jobManager);
}
